/*
 * Gives one shared access point for the program folder, whose path is the laser-light base
 * directory plus Programs/. Program files there use the .BNC suffix. destroy clears the instance,
 * so the next getInstance call builds a new one with the Context it is given.
 */
package com.zenledex.hystagelight.BusinessLogicLevel.FilesManager;

import android.content.Context;

public class ProgramFilesManager extends LaserLightFilesManager {
    public static final String PROGRAM_DIRNAME = "Programs";
    private static ProgramFilesManager programFilesManager = null;
    public static final String PROGRAM_SUFFIXNAME = ".BNC";

    private ProgramFilesManager(Context mContext) {
        super(mContext);
    }
    public static ProgramFilesManager getInstance(Context mContext)
    {
        if(programFilesManager == null)
        {
            synchronized(ProgramFilesManager.class)
            {
                if (programFilesManager == null){
                    programFilesManager = new ProgramFilesManager(mContext);
                }
            }
        }
        return programFilesManager;
    }


    public String getProgramFileDirPath()
    {
        return getLaserLightDirPath()+PROGRAM_DIRNAME+"/";
    }



    public static void destroy()
    {
        programFilesManager = null;
    }
}
