/*
 * Converts drawn graphics to and from JSON and supplies path and name helpers for saved files.
 * getGraphicalListJsonArray divides every coordinate by the canvas width or height, so a saved
 * drawing holds fractions. getGraphicalList multiplies those fractions by the size of the canvas
 * it is loaded onto, so the same file fits screens of different resolution. Instances share
 * openFileSrc, the path of the file currently open, which isExistFile, deleteOldFile and the name
 * getters read; the empty string means no file is open.
 */
package com.zenledex.hystagelight.BusinessLogicLevel.FilesManager;

import android.content.Context;
import android.graphics.Rect;

import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.GraphicalType;
import com.zenledex.hystagelight.ModelLevel.MyPoint;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FileHelper;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FilesManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件管理类
 */

public abstract class BaseFilesManager {

    public static final String SYSTEM_MAINDIRNAME="HYStageLight";//系统默认目录名称
    public static final String charSetName = "utf-16";

    protected FilesManager filesManager;
    protected Context mContext;
    /**
     * Must not be null, because isExistFile and deleteOldFile call equals on it directly.
     */
    public String openFileSrc="";//打开的内容文件路径

    public BaseFilesManager(Context context) {
        this.mContext = context;
        this.filesManager = new FilesManager(context);
    }

    /**
     * 转为JSONArray数值,并转化为和屏幕分辨率无关的位置信息
     */
    public static JSONArray getGraphicalListJsonArray(List<Graphical> curGrapList, int canvasWidth, int canvasHeight) {
        JSONArray jsonArray=null;
        // Any JSONException is printed and the array built so far is returned, so a failure part
        // way leaves out the graphic being written and every one after it; callers get a shorter
        // array, not null.
        try {
            jsonArray = new JSONArray();
            for (int h = 0; h < curGrapList.size(); h++) {
                Graphical graphical = curGrapList.get(h);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("index", graphical.getIndex());//唯一标识
                jsonObject.put("startColor", graphical.getStartColor());//开始颜色
                jsonObject.put("endColor", graphical.getEndColor());//结束颜色
                jsonObject.put("isClosed", graphical.getIsClose());//封闭形状
                // A null text is stored as an empty string, so getGraphicalList reads it back as
                // "" rather than null.
                jsonObject.put("textContext",graphical.getTextContent() == null ? "" : graphical.getTextContent());//文本内容

                // Stored by enum name so getGraphicalList can restore it with
                // GraphicalType.valueOf; renaming a constant makes files saved under the old name
                // fail there.
                jsonObject.put("curGrapType", graphical.getCurGrapType().toString());//图形类型

                {
                    //和屏幕分辨率无关的位置信息
                    JSONObject centerPointObj = new JSONObject();
                    // Example: a center at x 540 on a canvas 1080 wide is saved as 0.5, and
                    // loading onto a canvas 720 wide gives 360. A zero width or height yields a
                    // non-finite double, which org.json rejects with JSONException.
                    double centerPointX = (double) graphical.getCenterPoint().x / (double) canvasWidth;
                    double centerPointY = (double) graphical.getCenterPoint().y / (double) canvasHeight;
                    centerPointObj.put("centerPointX", centerPointX);
                    centerPointObj.put("centerPointY", centerPointY);
                    jsonObject.put("centerPoint", centerPointObj);
                }

                {
                    //和屏幕分辨率无关的位置信息
                    JSONObject curGrapRectObj = new JSONObject();
                    double left = (double) graphical.getCurGrapRect().left/(double) canvasWidth;
                    double top = (double) graphical.getCurGrapRect().top/(double) canvasHeight;
                    double right = (double) graphical.getCurGrapRect().right/(double) canvasWidth;
                    double bottom = (double) graphical.getCurGrapRect().bottom/(double) canvasHeight;
                    curGrapRectObj.put("left", left);
                    curGrapRectObj.put("top", top);
                    curGrapRectObj.put("right", right);
                    curGrapRectObj.put("bottom", bottom);
                    jsonObject.put("curGrapRect", curGrapRectObj);
                }

                //绘图点数据部分
                {
                    JSONArray drawGrapPointListJArr = new JSONArray();
                    // A graphic with no point list is written with an empty array, which
                    // getGraphicalList turns back into a null list.
                    if (graphical.getDrawGrapPointList() != null) {
                        for (int i = 0; i < graphical.getDrawGrapPointList().size(); i++) {
                            MyPoint myPoint = graphical.getDrawGrapPointList().get(i);
                            JSONObject drawpointobj = new JSONObject();

                            //和屏幕分辨率无关的位置信息
                            double pointx = (double) myPoint.x / (double) canvasWidth;
                            double pointy = (double) myPoint.y / (double) canvasHeight;
                            drawpointobj.put("x", pointx);
                            drawpointobj.put("y", pointy);

                            drawpointobj.put("color", myPoint.color);
                            drawpointobj.put("startPoint", myPoint.isStartPoint);
                            drawpointobj.put("originalPoint", myPoint.isOriginalPoint);
                            drawGrapPointListJArr.put(i, drawpointobj);
                        }
                    }
                    jsonObject.put("drawGrapPointList", drawGrapPointListJArr);
                }

                jsonArray.put(h, jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    /**
     * 解析JSONArray
     * 根据屏幕分辨率转化绘图数据和渲染位置
     * @param canvasWidth 画布宽度
     * @param canvasHeight 画布高
     * @return
     */
    public static List<Graphical> getGraphicalList(JSONArray jsonArray, int canvasWidth, int canvasHeight) {
        List<Graphical> curGrapList = new ArrayList<Graphical>();
        // On JSONException, such as a missing key, parsing stops and the graphics read before it
        // are returned, while the one being read is dropped. GraphicalType.valueOf throws
        // IllegalArgumentException for an unknown type name, and this catch does not take it.
        try {
            for (int h = 0; h < jsonArray.length(); h++) {
                Graphical graphical = new Graphical();

                JSONObject jsonObject = jsonArray.getJSONObject(h);
                graphical.setIndex(jsonObject.getInt("index"));
                graphical.setStartColor(jsonObject.getInt("startColor"));
                graphical.setEndColor(jsonObject.getInt("endColor"));
                graphical.setClosed(jsonObject.getBoolean("isClosed"));
                // Selection is not saved, so every loaded graphic starts unselected.
                graphical.setSelected(false);
                graphical.setTextContent(jsonObject.getString("textContext"));

                graphical.setCurGrapType(GraphicalType.valueOf(jsonObject.getString("curGrapType")));

                {
                    JSONObject centerPointObj = jsonObject.getJSONObject("centerPoint");

                    double centerPointx = centerPointObj.getDouble("centerPointX") * (double) canvasWidth;
                    double centerPointy = centerPointObj.getDouble("centerPointY") * (double) canvasHeight;
                    graphical.setCenterPoint(new MyPoint(centerPointx, centerPointy));
                }

                {
                    JSONObject curGrapRectObj = jsonObject.getJSONObject("curGrapRect");
                    double leftx = curGrapRectObj.getDouble("left") * (double) canvasWidth;
                    double lefty= curGrapRectObj.getDouble("top") * (double) canvasHeight;
                    double rightx = curGrapRectObj.getDouble("right") * (double) canvasWidth;
                    double righty= curGrapRectObj.getDouble("bottom") * (double) canvasHeight;

                    // The int casts truncate the rectangle to whole pixels: a left of 0.3333 on a
                    // canvas 1000 wide becomes 333.
                    Rect curGrapRect = new Rect((int)leftx,(int)lefty,(int)rightx,(int)righty);
                    graphical.setCurGrapRect(curGrapRect);
                }

                {
                    //绘图点
                    JSONArray drawGrapPointListJArr = jsonObject.getJSONArray("drawGrapPointList");
                    List<MyPoint> drawGrapPointList = null;
                    // An empty point array leaves the list null rather than empty, which matches
                    // what the save side writes for a null list.
                    if (drawGrapPointListJArr != null && drawGrapPointListJArr.length() > 0) {
                        drawGrapPointList = new ArrayList<MyPoint>();
                        for (int i = 0; i < drawGrapPointListJArr.length(); i++) {
                            JSONObject drawpointobj = drawGrapPointListJArr.getJSONObject(i);

                            double pointx = drawpointobj.getDouble("x") * (double) canvasWidth;
                            double pointy = drawpointobj.getDouble("y") * (double) canvasHeight;
                            int color =drawpointobj.getInt("color");
                            boolean isStartPoint = drawpointobj.getBoolean("startPoint");
                            boolean isOriginalPoint = drawpointobj.getBoolean("originalPoint");
                            MyPoint point = new MyPoint(pointx, pointy);
                            point.color = color;
                            point.isStartPoint = isStartPoint;
                            point.isOriginalPoint = isOriginalPoint;
                            drawGrapPointList.add(point);
                        }
                    }
                    graphical.setDrawGrapPointList(drawGrapPointList);
                }

                curGrapList.add(graphical);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return curGrapList;
    }

    /**
     * 获取保存文件目录
     *
     * @return
     */
    public static String getDirPath() {
        // The result ends with a slash so callers can append a subfolder or file name directly, as
        // getLaserLightDirPath does.
        return FilesManager.getSDcardPath()+"/"+SYSTEM_MAINDIRNAME+"/";
    }

    /**
     * 是否存在文件
     *
     * @return
     */
    public boolean isExistFile(String fileSrc) {
        // True only when the file exists and either no file is open or its name with extension
        // differs from that of the open file; an existing file with the same name as the open one
        // gives false. The comparison uses the name only, so the same name in another folder also
        // gives false.
        boolean isfile = FileHelper.isExistFile(fileSrc);

        String curNameSuff = getFileNameSuff(fileSrc);
        String openNameSuff = getFileNameSuff(openFileSrc);

        if (isfile && openFileSrc.equals("")) {
            return true;
        } else if (isfile && !openNameSuff.equals(curNameSuff)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the part after the last slash, which is the name with its extension: "/a/b/show.txt"
     * gives "show.txt". Null, empty or slash-free input gives "".
     */
    public String getFileNameSuff(String fileSrc) {
        if (fileSrc != null && !fileSrc.equals("") && fileSrc.contains("/")) {
            return fileSrc.substring(fileSrc.lastIndexOf("/") + 1, fileSrc.length());
        } else {
            return "";
        }
    }

    /**
     * Returns the name between the last slash and the last dot: "/a/b/show.txt" gives "show". The
     * last dot must follow the last slash, because substring throws when its end index comes
     * before its start.
     */
    public String getFileName(String fileSrc) {
        if (fileSrc != null && !fileSrc.equals("") && fileSrc.contains("/") && fileSrc.contains(".")) {
            return fileSrc.substring(fileSrc.lastIndexOf("/") + 1, fileSrc.lastIndexOf('.'));
        } else {
            return "";
        }
    }

    public String getOpenedFileNameSuff() {
        return getFileNameSuff(openFileSrc);
    }

    public String getOpenFileName() {
        return getFileName(openFileSrc);
    }

    /**
     * 删除原始文件
     */
    protected void deleteOldFile(String newFileSrc) {
        // Deletes the open file only when one is open and the new path differs, so saving over the
        // same path keeps it. openFileSrc itself is not changed here.
        if (!openFileSrc.equals("") && !openFileSrc.equals(newFileSrc)) {
            filesManager.deleteFile(openFileSrc);
        }
    }
}
