/*
 * Saves and loads a Scene as one UTF-16 JSON object. The object holds a SceneByteList array of
 * sceneByte objects, plus two pattern strings under PatternA and PatternB. getInstance returns one
 * shared instance and destroy clears it. A successful parse, or a write that completes without
 * throwing, records the path in the inherited openFileSrc field. A save that returns 0 then calls
 * deleteOldFile. The inherited filesManager does the text reading and writing.
 */
package com.zenledex.hystagelight.BusinessLogicLevel.FilesManager;

import android.content.Context;

import com.zenledex.hystagelight.ModelLevel.Scene;
import com.zenledex.hystagelight.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneFilesManager extends LaserLightFilesManager implements IFileOperation {

    public static SceneFilesManager sceneFilesManager = null;
    public static final String SCENEFILE_SUFFIXNAME_TF1 = ".sc1";
    public static String SCENEFILE_DEFAULTTEXT = "新建场景文件";
    public static final String SCENEFILE_DEFDIRNAME = "Scene";

    public static SceneFilesManager getInstance(Context mContext)
    {
        if(sceneFilesManager == null)
        {
            synchronized(SceneFilesManager.class)
            {
                if (sceneFilesManager == null){
                    sceneFilesManager = new SceneFilesManager(mContext);
                }
        }
        }
        return sceneFilesManager;
    }

    private SceneFilesManager(Context mContext){
        super(mContext);
        SCENEFILE_DEFAULTTEXT = mContext.getResources().getString(R.string.laserlight_sence_filename);
    }

    public String getSceneFilesDirPath()
    {
        return super.getLaserLightDirPath()+SCENEFILE_DEFDIRNAME+"/";
    }

    /**
     * The Scene is created before parsing, so a JSON error returns a non-null Scene holding
     * whatever was set before the failing key. In that case openFileSrc is left unchanged.
     */
    public Scene openFile(String fileSrc) {

        String contens = openFile(fileSrc,"utf-16");
        Scene mScene = null;
        try{
            mScene = new Scene();
            JSONObject mJSONObject = new JSONObject(contens);
            JSONArray jsonArray = mJSONObject.getJSONArray("SceneByteList");
            List<Integer> SceneByteList = new ArrayList<>();
            // Each array entry is an object, not a bare number; for example [{"sceneByte":5}]
            // becomes the list [5].
            for(int i=0;i<jsonArray.length();i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int sceneByte = jsonObject.getInt("sceneByte");
                SceneByteList.add(sceneByte);
            }
            mScene.setChannelByteList(SceneByteList);
            mScene.setPattrenAJsonStr(mJSONObject.getString("PatternA"));
            mScene.setPattrenBJsonStr(mJSONObject.getString("PatternB"));

            openFileSrc = fileSrc;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mScene;
    }


    /**
     * Returns the delegated save code, or -3 if building the JSON or writing throws. openFileSrc
     * is updated after the write even when the returned code is not 0.
     */
    public int saveFile(Scene mScene, String fileSrc){
        int res = 0;
        try{
            JSONObject mJSONObject = new JSONObject();
            JSONArray mJSONArray = new JSONArray();
            for(int i=0;i<mScene.getChannelByteList().size();i++)
            {
                int sceneByte = mScene.getChannelByteList().get(i);
                JSONObject sceneByteObject = new JSONObject();
                sceneByteObject.put("sceneByte",sceneByte);
                // Writing by index keeps the JSON array in the same order as the channel list.
                mJSONArray.put(i,sceneByteObject);
            }
            mJSONObject.put("SceneByteList",mJSONArray);
            mJSONObject.put("PatternA",mScene.getPattrenAJsonStr());
            mJSONObject.put("PatternB",mScene.getPattrenBJsonStr());

            res = saveFile(fileSrc,mJSONObject.toString(),"utf-16");
            openFileSrc = fileSrc;
        }catch(Exception e)
        {
            res = -3;
        }

        if(res==0)
        {
            // Unlike the pattern and sequence saves, this save sends any file name to
            // deleteOldFile, with no suffix check.
            deleteOldFile(fileSrc);
        }

        return res;
    }



    @Override
    public int saveFile(String fileSrc, String contents,String encodedName) {
        return filesManager.saveFile(fileSrc, contents,encodedName);
    }

    @Override
    public String openFile(String fileSrc,String encodedName) {
        return filesManager.openFile(fileSrc,encodedName);
    }

    public static void destroy()
    {
        sceneFilesManager = null;
    }

    public static String getSenceFileSuffixName()
    {
        return SCENEFILE_SUFFIXNAME_TF1;
    }
}
