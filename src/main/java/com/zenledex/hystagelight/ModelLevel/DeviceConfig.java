/*
 * Device settings with default values and a channel list, copied in depth through clone.
 */
package com.zenledex.hystagelight.ModelLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备配置类
 */
public class DeviceConfig implements Cloneable {

	/** 控制卡信息，此处一定为十进制字符串 */
	public String controlConfig="16,16,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1";

	/** 设备名 */
	public String deviceName = "DQF6";

	/** 设备厂商 */
	public String comName = "Sample Lighting Corp.";

	/** 设备类型（如：LS01等） */
	public String deviceType = "LS01";
	
	/** 串口语言 */
	public String languageTag = "zh";

	/** 通道集 */
	public List<Channel> channelList;

	/**
	 * Each Channel is cloned in turn, and that clone copies its items too, so the copy shares no
	 * list, channel or item object with the original; a null channelList stays null.
	 */
	@Override
	public DeviceConfig clone() throws CloneNotSupportedException {
		// 存在自定义类引用，必须实现多层clone()来实现
		DeviceConfig deviceConfig = (DeviceConfig) super.clone();
		List<Channel> channels = channelList!=null?new ArrayList<Channel>():null;
		if (channelList != null) {
			for (Channel channel : channelList) {
				channels.add(channel.clone());
			}
		}
		deviceConfig.channelList = channels;
		return deviceConfig;
	}
}
