/*
 * Saves and loads a SceneSequence as a UTF-16 JSON object. Its SceneItemList array holds one
 * object per SceneItem: selection flags, lock state, play time, play count, scene file path and
 * relation value. The class also owns the SceneSequence folder under the laser-light base path,
 * plus its RevokeTmp and RedoTmp subfolders for numbered undo and redo snapshots. initDir creates
 * these folders and changeTmpFile shifts the numbered files inside them. getInstance returns one
 * shared instance and destroy clears it. The inherited filesManager does all text reading and
 * writing.
 */
package com.zenledex.hystagelight.BusinessLogicLevel.FilesManager;

import android.content.Context;

import com.zenledex.hystagelight.ModelLevel.SceneItem;
import com.zenledex.hystagelight.ModelLevel.SceneSequence;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FileHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneSequenceFilesManager extends LaserLightFilesManager implements IFileOperation {
    private static SceneSequenceFilesManager sceneSequenceFilesManager = null;
    /**
     * Two sequence suffixes are defined, but getSenceSequenceFileSuffixName returns only the .ss1
     * one, and saveFile checks targets against that.
     */
    public static final String SCENESEQUENCE_SUFFIXNAME_TF1 = ".ss1";
    public static final String SCENESEQUENCE_SUFFIXNAME_TF2 = ".ss2";
    /**
     * Built-in default name. The constructor replaces it with the localized resource the first
     * time getInstance builds the instance.
     */
    public static String SCENESEQUENCEFILE_DEFAULTTEXT = "新建序列文件";
    public static final String SCENESEQUENCE_DEFDIRNAME = "SceneSequence";

    public static final int REDO_COUNT = 10;
    public static final String REDOFILE_DIRNAME = "RedoTmp";
    public static final String REDOFILE_SUFFIXNAME = ".rd";
    public static final int REVOKE_COUNT = 10;
    public static final String REVOKEFILE_DIRNAME = "RevokeTmp";
    public static final String REVOKEFILE_SUFFIXNAME = ".rk";

    private SceneSequenceFilesManager(Context mContext) {
        super(mContext);
        SCENESEQUENCEFILE_DEFAULTTEXT = mContext.getResources().getString(R.string.laserlight_sencesequence_filename);
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance is built, and the
     * inner test stops two racing threads from both constructing it. Contexts passed on later
     * calls are ignored.
     */
    public static SceneSequenceFilesManager getInstance(Context mContext) {
        if (sceneSequenceFilesManager == null) {
            synchronized (SceneSequenceFilesManager.class) {
                if (sceneSequenceFilesManager == null) {
                    sceneSequenceFilesManager = new SceneSequenceFilesManager(mContext);
                }
            }
        }
        return sceneSequenceFilesManager;
    }


    public String getSenceSequenceFilesDirPath() {
        return super.getLaserLightDirPath() + SCENESEQUENCE_DEFDIRNAME + "/";
    }

    public String getRevokeFilesDirPath() {
        return getSenceSequenceFilesDirPath() + REVOKEFILE_DIRNAME + "/";
    }

    public String getRodoFilesDirPath() {
        return getSenceSequenceFilesDirPath() + REDOFILE_DIRNAME + "/";
    }


    public void initDir() {
        FileHelper.isExistCreatePath(getSenceSequenceFilesDirPath());
        FileHelper.isExistCreatePath(getRevokeFilesDirPath());
        FileHelper.isExistCreatePath(getRodoFilesDirPath());
    }


    /**
     * Returns 0 on success and -3 if building the JSON or writing throws. Any other code comes
     * from the delegated save.
     */
    public int saveFile(SceneSequence mSceneSequence, String fileSrc) {
        int res = 0;
        try {
            JSONObject mJSONObject = new JSONObject();
            JSONArray mJSONArray = new JSONArray();
            for (int i = 0; i < mSceneSequence.getSceneItemList().size(); i++) {
                SceneItem mItem = mSceneSequence.getSceneItemList().get(i);

                JSONObject itemObject = new JSONObject();
                itemObject.put("Selected", mItem.getSelected());
                itemObject.put("SelectSceneChk", mItem.getSelectSceneChk());
                itemObject.put("lockState", mItem.getLockState());
                itemObject.put("PlayTime", mItem.getPlayTime());
                itemObject.put("playCount", mItem.getPlayCount());
                itemObject.put("SceneFileSrc", mItem.getSceneFileSrc());
                itemObject.put("RelationValue", mItem.getRelationValue());

                // Writing by index keeps items in list order, so reloading rebuilds the sequence
                // in the same order.
                mJSONArray.put(i, itemObject);
            }
            mJSONObject.put("SceneItemList", mJSONArray);

            res = saveFile(fileSrc, mJSONObject.toString(), "utf-16");

            //保存成功就删除旧文件
            if (res == 0 && fileSrc.endsWith(getSenceSequenceFileSuffixName())) {
                // Only targets ending in .ss1 reach this call, so saving a .rk or .rd snapshot
                // skips deleteOldFile.
                deleteOldFile(fileSrc);
            }
        } catch (Exception ex) {
            res = -3;
        }
        return res;
    }

    /**
     * Any failure is swallowed, including unreadable text or a missing key. The result is then a
     * SceneSequence whose item list was never set, or null only if the SceneSequence constructor
     * itself throws.
     */
    public SceneSequence openFile(String fileSrc) {
        String contents = openFile(fileSrc, "utf-16");

        SceneSequence mSceneSequence = null;
        try {
            mSceneSequence = new SceneSequence();
            JSONObject mJSONObject = new JSONObject(contents);
            JSONArray jsonArray = mJSONObject.getJSONArray("SceneItemList");
            List<SceneItem> SceneItemList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.getJSONObject(i);

                SceneItem mSceneItem = new SceneItem();
                // Keys are read by the same names saveFile writes, so renaming one on only one
                // side breaks reloading existing files. Each getter throws when its key is absent
                // or the value cannot be read as that type.
                mSceneItem.setSelectSceneChk(itemObject.getBoolean("SelectSceneChk"));
                mSceneItem.setSelected(itemObject.getBoolean("Selected"));
                mSceneItem.setLockState(itemObject.getBoolean("lockState"));
                mSceneItem.setPlayTime(itemObject.getInt("PlayTime"));
                mSceneItem.setPlayCount(itemObject.getInt("playCount"));
                mSceneItem.setSceneFileSrc(itemObject.getString("SceneFileSrc"));
                mSceneItem.setRelationValue(itemObject.getInt("RelationValue"));
                SceneItemList.add(mSceneItem);
            }
            mSceneSequence.setSceneItemList(SceneItemList);
        } catch (Exception ex) {

        }
        return mSceneSequence;
    }

    @Override
    public int saveFile(String fileSrc, String contents, String encodedName) {
        return filesManager.saveFile(fileSrc, contents, encodedName);
    }

    @Override
    public String openFile(String fileSrc, String encodedName) {
        return filesManager.openFile(fileSrc, encodedName);
    }

    /**
     * With maxCount 10 it renames slot 2 to 1, 3 to 2 and so on up to 10 to 9, working from the
     * lowest slot upward. Each name is the fileSrc prefix plus the slot number plus the suffix, as
     * in prefix3.rk.
     */
    public void changeTmpFile(String fileSrc, int maxCount, String suffname) {
        for (int i = 1; i < maxCount; i++) {
            String oldName = fileSrc + (i + 1) + suffname;
            String newName = fileSrc + (i) + suffname;
            FileHelper.changeFileName(oldName, newName);
        }
    }

    public static void destroy() {
        sceneSequenceFilesManager = null;
    }

    public static String getSenceSequenceFileSuffixName() {
        return SCENESEQUENCE_SUFFIXNAME_TF1;
    }
}
