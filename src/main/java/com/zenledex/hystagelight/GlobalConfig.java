package com.zenledex.hystagelight;

import com.zenledex.hystagelight.ModelLevel.DeviceConfig;
import com.zenledex.hystagelight.SystemDefinedLevel.DeciveManager.ScreenInfo;

/**
 * Static settings shared across the app; screenInfo is null until assigned, while deviceConfig is
 * created when the class loads.
 */
public class GlobalConfig {
    public static ScreenInfo screenInfo;
    public static DeviceConfig deviceConfig = new DeviceConfig();
    public static final float EDITTXT_PEN = 0.7f;
    public static final int SCENE_PLAYTIME_MAXVALUE = 999;
    public final static String DQF6_ID = "LB01";

    public static final String WEB_SERVER_IP_PORT_PATH = "http://www.vendor-server.example/";
    public static String deviceSoftVersion = "1.0";

    public static int charSpacing = 5;  //单个字符之间的间距

    public static int charRowSpacing = 2;  //多行文字之间的间距
    public static int charMaxNum_line = 8;   //每行最多可以添加的文字个数
}
