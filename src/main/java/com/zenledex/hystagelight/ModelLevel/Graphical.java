/*
 * Holds the state of one drawn shape: its index, type, key points, bounding rect, center point,
 * start and end colors, text, and whether it is closed or selected. Every field is a plain getter
 * and setter pair with no checks. The setters keep the given references as they are, so a caller
 * that later changes a list, Rect or MyPoint it passed in changes this shape too.
 */
package com.zenledex.hystagelight.ModelLevel;

import android.graphics.Rect;

import java.util.List;

/**
 * 图形类
 */
public class Graphical implements Cloneable{
	private int index;
	private MyPoint centerPoint;
	/**
	 * Read through getIsClose and written through setClosed, so the two accessors do not share a
	 * name pattern.
	 */
	private boolean isClosed;
	private Rect curGrapRect;
	/**
	 * The list object is shared with the caller rather than copied on set or get.
	 */
	private List<MyPoint> drawGrapPointList;
	private GraphicalType curGrapType;
	private int startColor;
	private int endColor;
	private String textContent;
	/**
	 * Read through getIsSelected and written through setSelected.
	 */
	private boolean isSelected;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean getIsClose() {
		return isClosed;
	}

	public void setClosed(boolean isClose) {
		this.isClosed = isClose;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public MyPoint getCenterPoint() {
		return centerPoint;
	}

	public void setCenterPoint(MyPoint centerPoint) {
		this.centerPoint = centerPoint;
	}

	public Rect getCurGrapRect() {
		return curGrapRect;
	}

	public void setCurGrapRect(Rect curGrapRect) {
		this.curGrapRect = curGrapRect;
	}

	public List<MyPoint> getDrawGrapPointList() {
		return drawGrapPointList;
	}

	public void setDrawGrapPointList(List<MyPoint> drawGrapPointList) {
		this.drawGrapPointList = drawGrapPointList;
	}

	/**
	 * 基于drawInfo中关键点组成的图形类型
	 * 
	 * @return
	 */
	public GraphicalType getCurGrapType() {
		return curGrapType;
	}

	/**
	 * 基于drawInfo中关键点组成的图形类型
	 * 
	 * @param curGrapType
	 */
	public void setCurGrapType(GraphicalType curGrapType) {
		this.curGrapType = curGrapType;
	}

	public int getStartColor() {
		return startColor;
	}

	public void setStartColor(int startColor) {
		this.startColor = startColor;
	}

	public int getEndColor() {
		return endColor;
	}

	public void setEndColor(int endColor) {
		this.endColor = endColor;
	}
}
