/*
 * Serializable scene record: a file name, a list of integer channel values and two pattern JSON
 * strings. The setters store the given list and strings as the same references.
 */
package com.zenledex.hystagelight.ModelLevel;

import java.io.Serializable;
import java.util.List;

public class Scene implements Serializable {

    private String fileName;
    private List<Integer> channelByteList;
    private String pattrenAJsonStr;
    private String pattrenBJsonStr;

    public void setFileName(String value) {
        fileName = value;
    }

    public String getFileName() {
        return fileName;
    }

    public void setChannelByteList(List<Integer> value) {
        channelByteList = value;
    }

    public List<Integer> getChannelByteList() {
        return channelByteList;
    }

    public String getPattrenAJsonStr() {
        // Null reads back as an empty string. This lets SceneSequence.getPatternsCount count set
        // patterns with equals("") and no null check.
        if (pattrenAJsonStr == null) {
            return "";
        }
        return pattrenAJsonStr;
    }

    public void setPattrenAJsonStr(String pattrenAJsonStr) {
        this.pattrenAJsonStr = pattrenAJsonStr;
    }

    public String getPattrenBJsonStr() {
        // Same null-to-empty rule as pattern A.
        if (pattrenBJsonStr == null) {
            return "";
        }

        return pattrenBJsonStr;
    }

    public void setPattrenBJsonStr(String pattrenBJsonStr) {
        this.pattrenBJsonStr = pattrenBJsonStr;
    }
}
