/*
 * Locates device configuration files on local storage and on the server and parses their JSON into
 * a DeviceConfig. One shared instance is kept in a static field, created by getInstance and
 * released by destroy. File names join device name, device type and language tag with underscores
 * and add the .txt suffix. The no-argument variants take these three values from
 * GlobalConfig.deviceConfig, which must be set before they are called.
 */
package com.zenledex.hystagelight.BusinessLogicLevel.FilesManager;

import android.content.Context;

import com.zenledex.hystagelight.GlobalConfig;
import com.zenledex.hystagelight.ModelLevel.Channel;
import com.zenledex.hystagelight.ModelLevel.ChannelItem;
import com.zenledex.hystagelight.ModelLevel.DeviceConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置文件管理类
 */

public class ConfigFilesManager extends LaserLightFilesManager {

    /**
     * Set on the first getInstance call and cleared by destroy.
     */
    private static ConfigFilesManager configFilesManager;
    public static final String LASERLIGHT_CONFIGFILE_DIRNAME="ConfigFiles";
    public static final String LASERLIGHT_CONFIGFILE_SUFFIXNAME=".txt";//文件保存后缀名
    public static final String SERVER_DIR_PATH="UpDownLoadFiles/JGDFiles/ConfigFiles/";

    /**
     * 是DCL双重检验模式（double check)
     *
     * @return
     */
    public static ConfigFilesManager getInstance(Context context){
        // The context from the first call is kept, and contexts passed on later calls are ignored
        // until destroy clears the instance. The locked second null check stops two threads that
        // both saw null from each building an instance.
        if (configFilesManager == null) {
            synchronized (ConfigFilesManager.class) {
                if (configFilesManager == null) {
                    configFilesManager = new ConfigFilesManager(context);
                }
            }
        }
        return configFilesManager;
    }

    private ConfigFilesManager(Context context) {
        super(context);
    }

    /**
     * 获取SD卡上配置文件目录
     *
     */
    public String getConfigFilesDirPath() {
        // Built on getLaserLightDirPath, so config files sit in the ConfigFiles subfolder of the
        // laser light folder.
        return getLaserLightDirPath()+LASERLIGHT_CONFIGFILE_DIRNAME+"/";
    }

    /**
     * 获取SD卡上配置文件
     *
     * @param deviceName
     * @param deviceType
     * @param languageTag
     * @return
     */
    public String getConfigFileSrc(String deviceName,String deviceType,String languageTag) {
        // Example: device "A", type "B" and tag "en" give the name "A_B_en.txt" in the config
        // folder.
        String fileSrc =getConfigFilesDirPath()+deviceName+"_"+deviceType+"_"+languageTag+ConfigFilesManager.LASERLIGHT_CONFIGFILE_SUFFIXNAME;
        return fileSrc;
    }

    public String getConfigFileSrc() {
        String fileSrc =getConfigFileSrc(GlobalConfig.deviceConfig.deviceName,GlobalConfig.deviceConfig.deviceType,GlobalConfig.deviceConfig.languageTag);
        return fileSrc;
    }

    /**
     * 获取服务器上配置文件
     * @param deviceName
     * @param deviceType
     * @param languageTag
     * @return
     */
    public String getServerSrc(String deviceName,String deviceType,String languageTag){
        // The server path reuses the local file name under SERVER_DIR_PATH, appended to the base
        // returned by GlobalConfig.serverUrl.
        String fileSrc =GlobalConfig.serverUrl("http://files.example/")+SERVER_DIR_PATH+deviceName+"_"+deviceType+"_"+languageTag+ConfigFilesManager.LASERLIGHT_CONFIGFILE_SUFFIXNAME;

        return fileSrc;
    }

    public String getServerSrc(){
        String fileSrc =GlobalConfig.serverUrl("http://files.example/")+SERVER_DIR_PATH+GlobalConfig.deviceConfig.deviceName+"_"+GlobalConfig.deviceConfig.deviceType+"_"+GlobalConfig.deviceConfig.languageTag+ConfigFilesManager.LASERLIGHT_CONFIGFILE_SUFFIXNAME;
        return fileSrc;
    }

    /**
     * 从json字符串解析配置文件
     * @return
     */
    public DeviceConfig getDeviceConfig(String jsonstr){
        // Expects an object with comName, deviceName, deviceType, languageTag, controlConfig and a
        // channelList array. Each channel holds channelName, channelValue, pattern and a
        // channelItemList, whose items carry name, value, minValue and maxValue.
        DeviceConfig deviceConfig =null;
        // On JSONException, such as a missing key, the error is printed and the partly filled
        // DeviceConfig is returned, not null. Its channelList is assigned only after the whole
        // array is read, so an earlier failure leaves it unassigned.
        try {
            deviceConfig=new DeviceConfig();
            List<Channel> channelList=new ArrayList<Channel>();

            JSONObject jobj=new JSONObject(jsonstr);
            deviceConfig.comName = jobj.getString("comName");
            deviceConfig.deviceName = jobj.getString("deviceName");
            deviceConfig.deviceType = jobj.getString("deviceType");
            deviceConfig.languageTag = jobj.getString("languageTag");

            deviceConfig.controlConfig = jobj.getString("controlConfig");

            JSONArray jChannelarr = jobj.getJSONArray("channelList");
            for (int i=0;i<jChannelarr.length();i++){
                JSONObject jChannelObj = jChannelarr.getJSONObject(i);
                Channel channel=new Channel();
                channel.channelName = jChannelObj.getString("channelName");
                channel.channelValue = jChannelObj.getInt("channelValue");
                channel.pattern = jChannelObj.getString("pattern");

                JSONArray jChannelItemarr = jChannelObj.getJSONArray("channelItemList");
                List<ChannelItem> channelItemList=new ArrayList<ChannelItem>();
                for (int j=0;j<jChannelItemarr.length();j++){
                    JSONObject jChannelItemObj = jChannelItemarr.getJSONObject(j);
                    ChannelItem channelItem=new ChannelItem();
                    channelItem.name=jChannelItemObj.getString("name");
                    channelItem.value=jChannelItemObj.getInt("value");

                    channelItem.minValue = jChannelItemObj.getInt("minValue");
                    channelItem.maxValue = jChannelItemObj.getInt("maxValue");
                    channelItemList.add(channelItem);
                }

                channel.channelItemList=channelItemList;
                channelList.add(channel);
            }

            deviceConfig.channelList = channelList;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return deviceConfig;
    }

    /**
     * 销毁对象
     */
    public static void destroy(){
        // The next getInstance call then builds a new instance with the context given there.
        configFilesManager=null;
    }


}
