/*
 * Serializable ordered list of scene items with a file name and a completion flag that starts
 * true. A locked item joins the group of the item before it. Group counting and relation values
 * both walk adjacent pairs, and pattern counting totals the non-empty pattern strings.
 */
package com.zenledex.hystagelight.ModelLevel;

import java.io.Serializable;
import java.util.List;

public class SceneSequence implements Serializable {

	//文件名
	private String fileName;
	//场景组
	private List<SceneItem> sceneItemList;
	//记录是否完成
	private boolean mIsComplete = true;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public List<SceneItem> getSceneItemList() {
		return sceneItemList;
	}

	public void setSceneItemList(List<SceneItem> sceneItemList) {
		this.sceneItemList = sceneItemList;
	}

	public boolean getIsComplete() {
		return mIsComplete;
	}

	public void setmIsComplete(boolean isComplete) {
		mIsComplete = isComplete;
	}

	//获得组数
	public int getSceneGroupCount () {
		int groupCount = 0;
		if (sceneItemList != null) {
			for (int i = 0; i < sceneItemList.size() - 1; i++) {
				SceneItem leftSceneItem = sceneItemList.get(i);
				SceneItem rightSceneItem = sceneItemList.get(i + 1);
				// A new group starts at each pair whose right item is unlocked, and the ++ after
				// the loop counts the first group. Locks [F,T,F] give 0 then 1, for a result of 2.
				// A null list gives 0 and an empty list gives 1.
				if ((!leftSceneItem.getLockState() && !rightSceneItem.getLockState())
						|| (leftSceneItem.getLockState() && !rightSceneItem.getLockState())) {
					groupCount++;
				}
			}
			groupCount++;
		}
		return groupCount;
	}
	
	public int getPatternsCount() {
		int patternCount = 0;
		if (sceneItemList != null) {
			for (SceneItem sceneItem : sceneItemList) {
				Scene scene = sceneItem.getScene();
				if (scene != null) {
					// Each scene adds up to 2, one per non-empty pattern.
					if (!scene.getPattrenAJsonStr().equals("")) {
						patternCount++;
					}
					if (!scene.getPattrenBJsonStr().equals("")) {
						patternCount++;
					}
				}
			}
		}
		return patternCount;
	}

	//更新关联值：下一项锁定时取当前项的播放次数，否则为0
	public void updateRelationValue () {

		if (sceneItemList != null && !sceneItemList.isEmpty()) {
			for (int i = 0; i < sceneItemList.size() - 1; i++) {
				SceneItem rightSceneItem = sceneItemList.get(i + 1);
				if (rightSceneItem.getLockState()) {
					sceneItemList.get(i).setRelationValue(sceneItemList.get(i).getPlayCount());
				} else {
					sceneItemList.get(i).setRelationValue(0);
				}
			}
			// The last item has no successor, so it always gets 0.
			sceneItemList.get(sceneItemList.size() - 1).setRelationValue(0);
		}
	}


}
