/*
 * Kinds of file handled: pattern, scene and scene sequence.
 */
package com.zenledex.hystagelight.BusinessLogicLevel;

public enum DQFileType {
	PATTENFILE,
	SCENEFILE,
	SCENESEQUENCE
}
