/*
 * Stores drawing patterns as UTF-16 JSON files in a Pattern folder under the laser-light base
 * directory, with RevokeTmp and RedoTmp subfolders that hold numbered undo and redo snapshots.
 * getInstance returns one shared instance and destroy clears it. Loading and saving convert a
 * Graphical list to and from a JSON array using a width and height. The one-argument openFile and
 * the list-based saveFile read that size from the CanvasScreen, so setCanvasScreen must be called
 * before either. The inherited filesManager does the raw text reading and writing.
 */
package com.zenledex.hystagelight.BusinessLogicLevel.FilesManager;

import android.content.Context;

import com.zenledex.hystagelight.ModelLevel.CanvasScreen;
import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FileHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PatternFilesManager extends LaserLightFilesManager implements IFileOperation {
    /**
     * Built-in default name for a new pattern file. The constructor replaces it with the localized
     * string resource, so this literal is only seen before the first getInstance call.
     */
    public static String PATTENFILE_DEFAULTTEXT = "新建图案文件";
    public static final String PATTENFILE_DEFDIRNAME = "Pattern";
    public static final String PATTERNFILE_SUFFIXNAME = ".pa";
    private static PatternFilesManager patternFilesManager = null;

    public static final int REDO_COUNT = 10;
    public static final String REDOFILE_DIRNAME = "RedoTmp";
    public static final String REDOFILE_SUFFIXNAME = ".rd";
    public static final int REVOKE_COUNT = 10;
    public static final String REVOKEFILE_DIRNAME = "RevokeTmp";
    public static final String REVOKEFILE_SUFFIXNAME = ".rk";

    private CanvasScreen mCanvasScreen;

    private PatternFilesManager(Context mContext){
        super(mContext);
        PATTENFILE_DEFAULTTEXT = mContext.getResources().getString(R.string.laserlight_pattern_filename);
    }
    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from building two instances. The Context is
     * used only on the call that builds it.
     */
    public static PatternFilesManager getInstance(Context mContext)
    {
        if(patternFilesManager == null)
        {
            synchronized(PatternFilesManager.class)
            {
                if (patternFilesManager == null){
                    patternFilesManager = new PatternFilesManager(mContext);
                }
            }
        }
        return patternFilesManager;
    }

    public void setCanvasScreen(CanvasScreen mCanvasScreen)
    {
        this.mCanvasScreen = mCanvasScreen;
    }

    public String getPatternFilesDirPath()
    {
        return super.getLaserLightDirPath()+PATTENFILE_DEFDIRNAME+"/";
    }

    public String getRevokeFilesDirPath()
    {
        return getPatternFilesDirPath()+REVOKEFILE_DIRNAME+"/";
    }

    public String getRodoFilesDirPath()
    {
        return getPatternFilesDirPath()+REDOFILE_DIRNAME+"/";
    }

    public void initDir()
    {
        FileHelper.isExistCreatePath(getPatternFilesDirPath());
        FileHelper.isExistCreatePath(getRevokeFilesDirPath());
        FileHelper.isExistCreatePath(getRodoFilesDirPath());
    }

    /**
     * Reads the file as UTF-16 text and parses it as a JSON array. On a parse error the exception
     * is only printed, and a null array is passed on to getGraphicalList.
     */
    public List<Graphical> openFile(String fileSrc,int width,int height) {
        String contens = openFile(fileSrc,"utf-16");
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(contens);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return getGraphicalList(jsonArray,width,height);
    }

    public List<Graphical> openFile(String fileSrc) {
        return openFile(fileSrc,mCanvasScreen.width,mCanvasScreen.height);
    }


    /**
     * Returns 0 on success and -3 when the target file cannot be created or any step throws. Any
     * other code comes from the delegated text save.
     */
    public int saveFile(List<Graphical> graphicalList, String saveToSrc) {

        int res = -3;

        try{
            if(FileHelper.isExistCreateFile(saveToSrc))
            {
                String graphicalListJson = getGraphicalListJsonArray(graphicalList, mCanvasScreen.width, mCanvasScreen.height).toString();
                res = saveFile(saveToSrc,graphicalListJson,"utf-16");

            //保存成功就删除旧文件
                if(res==0&&saveToSrc.endsWith(PatternFilesManager.PATTERNFILE_SUFFIXNAME))
                {
                    // Only targets ending in .pa reach this call, so snapshot saves to .rk or .rd
                    // files skip deleteOldFile.
                    deleteOldFile(saveToSrc);
                }
            }
            else
            {
                res = -3;
            }
        }
        catch (Exception ex)
        {
            res = -3;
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

    /**
     * Shifts numbered temp files down one slot. With maxCount 3, prefix p and suffix .rk, it
     * renames p2.rk to p1.rk and then p3.rk to p2.rk. It works from the lowest slot upward, so
     * each later rename targets the name the previous one just vacated.
     */
    public void changeTmpFile(String fileSrc,int maxCount,String suffname) {
        for(int i=1;i<maxCount;i++)
        {
            String oldName = fileSrc+(i+1)+suffname;
            String newName = fileSrc+(i)+suffname;
            FileHelper.changeFileName(oldName, newName);
        }
    }


    public static void destroy()
    {
        patternFilesManager = null;
    }

}
