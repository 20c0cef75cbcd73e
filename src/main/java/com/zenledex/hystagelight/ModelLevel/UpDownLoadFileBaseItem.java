/*
 * Plain data holder for one file row; list code reads and changes it only through these getters
 * and setters, with no logic of its own.
 */
package com.zenledex.hystagelight.ModelLevel;

/**
 * One file row of the send/upload/download lists. progress: 0 idle, 0..100 running, 100 done,
 * -1 failed. A new item is enabled, since the local upload list never sets it.
 */
public class UpDownLoadFileBaseItem {
    private String fileName;
    private String path;        //本地完整路径
    private boolean checked;
    private boolean enabled = true;
    private float progress;

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    /**
     * Returns the checked field; the getter is named getIsChecked rather than isChecked.
     */
    public boolean getIsChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean getEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public float getProgress() { return progress; }
    public void setProgress(float progress) { this.progress = progress; }
}
