package com.zenledex.hystagelight.ModelLevel.Event;

/**
 * EventBus 事件：请求读取设备参数（灯具信息到达或切到控制页时发出）
 */
public class GetDevicePatameters {
}
