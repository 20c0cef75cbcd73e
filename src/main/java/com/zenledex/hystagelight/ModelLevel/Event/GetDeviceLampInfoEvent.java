/*
 * Immutable event object carrying the lamp information string received from the device.
 */
package com.zenledex.hystagelight.ModelLevel.Event;

/**
 * EventBus 事件：设备返回的灯具信息（第一行）
 */
public class GetDeviceLampInfoEvent {
    private String lampInformation;

    public GetDeviceLampInfoEvent(String lampInformation) {
        this.lampInformation = lampInformation;
    }

    public String getLampInformation() {
        return lampInformation;
    }
}
