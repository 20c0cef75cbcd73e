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

    /** 服务器地址设置: system property whose value (e.g. "http://127.0.0.1:8080") replaces the scheme and host of the fixed server addresses. */
    public static final String SERVER_PROPERTY = "hystagelight.server";

    /** Returns url with its scheme and host replaced by the SERVER_PROPERTY value when that is set, else url unchanged. */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0) return url;
        return server.replaceAll("/+$", "") + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    public static int charSpacing = 5;  //单个字符之间的间距

    public static int charRowSpacing = 2;  //多行文字之间的间距
    public static int charMaxNum_line = 8;   //每行最多可以添加的文字个数
}
