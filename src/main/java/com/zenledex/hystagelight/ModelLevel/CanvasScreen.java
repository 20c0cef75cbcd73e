/*
 * Holds a canvas size and its offset from the top and left edges.
 */
package com.zenledex.hystagelight.ModelLevel;

public class CanvasScreen {
	public int width;
	public int height;

	/** canvas边沿离上边界的高 */
	public int canvasTopEdgeHeight;
	/** canvas边沿离左边界的宽 */
	public int canvasLeftEdgeWidth;
}
