/*
 * Stores a flat string map as an XML file in the app's private storage and reads it back.
 * writeXmlFile writes one child element for each map entry under a single root element.
 * readXmlFile collects the name and text of each element below the root into a HashMap, so a file
 * written by one can be read by the other.
 */
package com.zenledex.hystagelight.DALLevel;

import android.content.Context;
import android.util.Xml;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class XmlFileManager {
    private Context currentContext;

    public XmlFileManager(Context oContext) {
        currentContext = oContext;
    }

    /**
     * xml文件读取，键值对
     */
    public HashMap<String, String> readXmlFile(String fileName) {
        InputStream is = null;
        try {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            is = currentContext.openFileInput(fileName);
            XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(is, "UTF-8");               //设置输入流 并指明编码方式
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        // Depth above 1 skips the root, so only its children become entries, and a
                        // repeated tag name keeps its last value. nextText needs a text-only
                        // element; a child holding nested elements makes it throw, so the whole
                        // read returns null.
                        if (parser.getDepth() > 1) {
                            String startTag = parser.getName();
                            String text = parser.nextText();
                            hashMap.put(startTag, text);
                        }
                        break;
                    case XmlPullParser.END_TAG:

                        break;
                }
                eventType = parser.next();
            }
            is.close();
            return hashMap;
        } catch (Exception ex) {
            // the stream opened before a parse error is closed too
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception closeEx) {
            }
            // null, not an empty map, signals a missing file or a parse failure.
            return null;
        }
    }

    /**
     * xml文件写
     */
    public boolean writeXmlFile(String fileName, String rootTag, HashMap<String, String> keyValue) {
        boolean isSuccess = true;
        try {
            StringWriter writer = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            // The declared UTF-8 encoding matches the one readXmlFile sets on its parser.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, rootTag);

            Iterator iter = keyValue.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();

                String tagName = entry.getKey().toString();
                String tagValue = entry.getValue().toString();

                serializer.startTag(null, tagName);
                serializer.text(tagValue);
                serializer.endTag(null, tagName);
            }

            serializer.endTag(null, rootTag);
            serializer.endDocument();

            // MODE_PRIVATE replaces any file of that name. The file is opened only after the whole
            // document is built in memory, so a serialization error leaves the old file untouched.
            FileOutputStream fos = currentContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, which is UTF-8 on Android, matching the
            // declared encoding.
            fos.write(writer.toString().getBytes());
            fos.close();
        } catch (Exception err) {
            // Any exception gives false, including one from a null key or value reaching toString.
            isSuccess = false;
        }
        return isSuccess;
    }
}
