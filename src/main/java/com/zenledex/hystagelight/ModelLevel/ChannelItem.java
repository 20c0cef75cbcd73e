/*
 * Named item value with upper and lower bounds; its fields are primitives or a String, so the
 * shallow super.clone is enough.
 */
package com.zenledex.hystagelight.ModelLevel;

/**
 * 通道子集的类
 */
public class ChannelItem implements Cloneable {

	/** 项名称 */
	public String name;

	/** 项值 */
	public int value;
	
	public int maxValue;
	
	public int minValue;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
