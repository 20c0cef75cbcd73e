/*
 * Named channel value with a list of items and a pattern string, copied in depth by clone.
 */
package com.zenledex.hystagelight.ModelLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * 通道类
 */
public class Channel implements Cloneable {

	/** 通道名 */
	public String channelName;

	/** 通道值 */
	public int channelValue;

	/** ChannelItem集 */
	public List<ChannelItem> channelItemList;
	
	public String pattern="";

	/**
	 * super.clone copies fields shallowly, so the item list is rebuilt from a clone of each item;
	 * a null list stays null in the copy.
	 */
	@Override
	public Channel clone() throws CloneNotSupportedException {
		Channel channel = (Channel)super.clone();
		List<ChannelItem> items = channelItemList!=null?new ArrayList<ChannelItem>():null;
		if (channelItemList != null) {
			for (ChannelItem item : channelItemList) {
				items.add((ChannelItem) item.clone());
			}
		}
		channel.channelItemList=items;
		return channel;
	}
}
