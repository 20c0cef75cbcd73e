/*
 * Serializable entry of a scene sequence: one Scene and its source path, with selection, check and
 * lock flags, play time, play count and a relation value. SceneSequence reads the lock state to
 * split items into groups and writes the relation value from the play count. Every accessor reads
 * or writes its field directly.
 */
package com.zenledex.hystagelight.ModelLevel;

import java.io.Serializable;

public class SceneItem implements Serializable {

	private boolean selected;

	private boolean selectSceneChk;

	private boolean lockState;

	private int playTime;

	private Scene scene;

	private String sceneFileSrc;

	/**
	 * Written by SceneSequence.updateRelationValue: this item's play count when the next item is
	 * locked, otherwise 0.
	 */
	private int relationValue;

	private int playCount;


	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean value) {
		selected = value;
	}

	public boolean getSelectSceneChk() {
		return selectSceneChk;
	}

	public void setSelectSceneChk(boolean value) {
		selectSceneChk = value;
	}

	public boolean getLockState() {
		return lockState;
	}

	public void setLockState(boolean value) {
		lockState = value;
	}

	public void setPlayTime(int value) {
		playTime = value;
	}

	public int getPlayTime() { return playTime; }

	public void setScene(Scene value) {
		scene = value;
	}

	public Scene getScene() {
		return scene;
	}

	public String getSceneFileSrc() {
		return sceneFileSrc;
	}

	public void setSceneFileSrc(String value) {
		sceneFileSrc = value;
	}

	public void setRelationValue(int value) {
		relationValue = value;
	}

	public int getRelationValue() {
		return relationValue;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
}
