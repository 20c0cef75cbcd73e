package com.zenledex.hystagelight.ModelLevel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符字节数据类
 */
public class CharShape implements Cloneable {

	// 字符编码 换行：0x0A，空格：0x20
	public static final short CR = 0x0A;
	/**
	 * These codes are compared against the 2-byte charCode.
	 */
	public static final short SPACE = 0x20;

	// 字符编码：占2字节
	private short charCode;

	// 字符点数
	private int pointsNum;

	// 字符点集
	private List<MyPoint> pointList;

	// 字符顶线（显示字符的上基线，相当于字符绘制区域的最上边界）
	private int topLine;

	// 字符基准线（显示字符的参考线，相当于Y轴的基准0点）
	private int datumLine;

	// 字符高（（由字符的两基线算出字符高））
	private int charHeight;

	// 字符宽（由字符点最大X点算出字符宽！！！）
	private int charWidth;

	// 字符框（根据字符的宽高以及字符的点算出该字符的框）
	private Rect charRect;

	/**
	 * 返回字符编码
	 * 
	 * @return
	 */
	public short getCharCode() {
		return charCode;
	}

	/**
	 * 设置字符编码
	 * 
	 * @param charCode
	 */
	public void setCharCode(short charCode) {
		this.charCode = charCode;
	}

	/**
	 * 返回字符点数
	 * 
	 * @return
	 */
	public int getpointsNum() {
		return pointsNum;
	}

	/**
	 * 设置字符点数
	 * 
	 * @param pointsNum
	 */
	public void setpointsNum(int pointsNum) {
		// pointsNum is stored separately and is not updated by setPointList.
		this.pointsNum = pointsNum;
	}

	/**
	 * 返回字符点集
	 * 
	 * @return
	 */
	public List<MyPoint> getPointList() {
		return pointList;
	}

	/**
	 * 设置字符点集
	 * 
	 * @param pointList
	 */
	public void setPointList(List<MyPoint> pointList) {
		this.pointList = pointList;
	}

	/**
	 * 返回字符顶线
	 * 
	 * @return
	 */
	public int getTopLine() {
		return topLine;
	}

	/**
	 * 设置字符顶线
	 * 
	 * @param topLine
	 */
	public void setTopLine(int topLine) {
		this.topLine = topLine;
	}

	/**
	 * 返回字符基准线
	 * 
	 * @return
	 */
	public int getDatumLine() {
		return datumLine;
	}

	/**
	 * 设置字符基准线
	 * 
	 * @param datumLine
	 */
	public void setDatumLine(int datumLine) {
		this.datumLine = datumLine;
	}

	/**
	 * 返回字符高
	 * 
	 * @return
	 */
	public int getCharHeight() {
		return charHeight;
	}

	/**
	 * 设置字符高
	 * 
	 * @param charHeight
	 */
	public void setCharHeight(int charHeight) {
		this.charHeight = charHeight;
	}

	/**
	 * 返回字符宽
	 * 
	 * @return
	 */
	public int getCharWidth() {
		return charWidth;
	}

	/**
	 * 设置字符宽
	 * 
	 * @param charWidth
	 */
	public void setCharWidth(int charWidth) {
		this.charWidth = charWidth;
	}

	/**
	 * 返回字符框
	 * 
	 * @return
	 */
	public Rect getCharRect() {
		return charRect;
	}

	/**
	 * 设置字符框
	 * 
	 * @param charRect
	 */
	public void setCharRect(Rect charRect) {
		this.charRect = charRect;
	}

	/**
	 * Points are copied one by one, so the clone can be moved without changing the original.
	 * charRect stays shared with the original.
	 */
	@Override
	public CharShape clone() {
		CharShape charShape = null;
		// The class implements Cloneable, so super.clone() does not throw here. pointList must be
		// set, because the loop reads it.
		try {
			charShape = (CharShape) super.clone();
			List<MyPoint> points = new ArrayList<MyPoint>();
			for (MyPoint point : pointList) {
				points.add(point.clone());
			}
			charShape.pointList = points;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return charShape;
	}
}
