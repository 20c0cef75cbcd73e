package com.zenledex.hystagelight.ModelLevel;

/**
 * 图形类型枚举类
 */
public enum GraphicalType {
	/**
	 * 字体
	 */
	FONT, 
	/**
	 * 折线多边形
	 */
	POLYGON, 
	/**
	 * 弧度
	 */
	ANGLES, 
	/**
	 * 圆或椭圆
	 */
	CIRCLES, 
	/**
	 * 不规则图形
	 */
	ARBSHAPE, 
	/**
	 * 横线
	 */
	HLINE, 
	/**
	 * 竖线
	 */
	VLINE, 
	/**
	 * 不规则线条
	 */
	LINE, 
	/**
	 * 矩形
	 */
	RECT, 
	/**
	 * 圆形
	 */
	ROUND, 
	/**
	 * 串点连线
	 */
	SERIALLINE;

	/**
	 * Returns the constant's declared name, e.g. "POLYGON", as Enum does by default.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
}
