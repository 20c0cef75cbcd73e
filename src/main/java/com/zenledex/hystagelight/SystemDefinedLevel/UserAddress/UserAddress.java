/*
 * Fetches a location text over HTTP with a blocking call, decoded as GB2312, and pulls the IP and
 * city out of it. getAddressJson returns the raw body, or an empty string on any exception. The
 * other two methods each make their own request, cut the body down to a JSON object and read one
 * field from it, turning any failure into an empty string. On Android a call from the main thread
 * throws, which the catch also turns into an empty string.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.UserAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UserAddress {
    /*
     * 获取用户的地址信息（json格式字符串）
     * [return]""表示获取失败；其他表示获取成功。
     */
    public static String getAddressJson(){
        String text = "";
        InputStream inStream = null;
        URL url = null;
        try {
            url = new URL("http://pv.sohu.com/cityjson");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            inStream = urlConnection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inStream, "GB2312"/* 网页的编码格式 */);
            BufferedReader buffReader = new BufferedReader(inputStreamReader);
            StringBuffer strBuff = new StringBuffer();
            String line = null;
            // The lines are joined without their line breaks, which does not matter for the JSON
            // parsing done later.
            while ((line = buffReader.readLine()) != null) {
                strBuff.append(line);
            }
            text = strBuff.toString();
        } catch (Exception e) {
            text = "";
        }finally{//不管是否获取正确，将数据流关闭。
            try {
                if(inStream!=null){//可能给他传的参数是空的。
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return text;
    }
    /*
     * 获取用户的IP地址信息。
     * [return]""表示获取失败；其他表示获取成功。
     */
    public static String getWanIP(){
        String wanIP="";
        try {
            String ipMsg=getAddressJson();
            // The first 19 characters and the last character are cut away before parsing; a body
            // shorter than 19 characters, including the empty failure result, throws and returns
            // an empty string.
            ipMsg=ipMsg.substring(19, ipMsg.length() - 1);
            JSONObject obj = new JSONObject(ipMsg);
            wanIP=obj.getString("cip");
        } catch (Exception e) {
            wanIP="";
        }
        return wanIP;
    }
    /*
     * 获取用户的城市地址信息。
     * [return]""表示获取失败；其他表示获取成功。
     */
    public static String getUserCity(){
        String userCity="";
        try {
            String cityMsg=getAddressJson();
            cityMsg=cityMsg.substring(19, cityMsg.length() - 1);
            JSONObject obj = new JSONObject(cityMsg);
            userCity=obj.getString("cname");
            // The text is kept from just after the first '省' up to but not including its last
            // character; when there is no '省', indexOf gives -1 and the text is kept from the
            // start.
            userCity=userCity.substring(userCity.indexOf("省")+1,userCity.length()-1);
        } catch (Exception e) {
            userCity="";
        }
        return userCity;
    }

}
