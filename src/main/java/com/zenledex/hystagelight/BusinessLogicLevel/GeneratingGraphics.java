/*
 * Builds the point lists for drawable shapes: text glyphs decoded from a font file by a native
 * library, regular polygons, stars, involute spirals, free-drawn paths, lines and rectangles. Each
 * public builder fills a list of MyPoint and tracks a bounding rectangle as it goes. It then
 * colors the points along a hue gradient with setPointListColor, flags the first point as the
 * start point, and wraps the list in a Graphical with its type, center and rectangle. For text,
 * getChars reads the font bytes and splits the string into lines. It calls getCharShape for each
 * character, which gathers every page of native decodeChar output through getShapePoints, and then
 * scales and places each glyph in screen pixels. All members are static, and the class keeps no
 * mutable state between calls.
 */
package com.zenledex.hystagelight.BusinessLogicLevel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;

import com.zenledex.hystagelight.GlobalConfig;
import com.zenledex.hystagelight.ModelLevel.CharShape;
import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.GraphicalType;
import com.zenledex.hystagelight.ModelLevel.MyPoint;
import com.zenledex.hystagelight.ModelLevel.ShapPoint;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FilesManager;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Dimen_Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GeneratingGraphics {
    static {
        // The native library is loaded when the class initializes, and decodeChar is bound to it,
        // so any call to decodeChar depends on this load having succeeded.
        System.loadLibrary("DQStageLight");
    }
    /**
     * Degrees in a full turn, divided by spaceNum in the shape builders to get the angular step
     * between vertices.
     */
    private static final double roundDegree = 360.0 ;
    /**
     * Points per page of native glyph output, which getShapePoints compares against a glyph's
     * total point count to decide whether more pages remain.
     */
    private static final int maxPointsNum = 500;  //每页最多字符坐标点数
    private static final int STARTPOINT_COLOR = 0xFF000000;
    /**
     * Opaque red, the same value as Color.RED, which setPointListColor handles as one of its fixed
     * starting hues.
     */
    private static final int defStartColor = 0xFFFF0000;
    /**
     * Red 254 with blue 1. With defStartColor as the start, setPointListColor reaches its last
     * branch, giving maxDiff = 511 + 254 = 765 and then 766 after the increment, so the gradient
     * runs red, green, blue and back toward red over the whole list.
     */
    private static final int defEndColor = Color.argb(255,254,0,1);
    /**
     * Returns radians, not degrees: (360 / spaceNum) * countNum is converted to radians, so
     * spaceNum 6 with countNum 2 gives 120 degrees, about 2.094. Because roundDegree is a double,
     * a spaceNum of zero yields a non-finite value rather than an exception.
     */
    public static double getAngleDegree(int  spaceNum, int countNum){
        double angleSpace = (roundDegree / spaceNum) * countNum;
        return Math.toRadians(angleSpace);

    }

    /**
     * 多边形坐标点旋转
     * @param   cntPoint 旋转中心坐标点
     * @param  scoure 旋转点
     * @param radian 旋转弧度
     * @return 旋转后的坐标点
     */
    public static MyPoint  angleRotationPoint(MyPoint cntPoint,MyPoint scoure, double radian){
        // This is the standard 2D rotation about cntPoint: translate to the center, rotate by
        // radian, translate back. For example, center (0,0) with source (0,-10) and radian PI/2
        // gives (10,0). In the y-down coordinates used here, that moves the top point to the
        // right, so a positive angle turns clockwise on screen.
        double dx = cntPoint.dx + Math.cos(radian) * (scoure.dx - cntPoint.dx) - Math.sin(radian) * (scoure.dy - cntPoint.dy) ;
        double dy = cntPoint.dy + Math.sin(radian) * (scoure.dx - cntPoint.dx) + Math.cos(radian) * (scoure.dy - cntPoint.dy);
        // A new point is returned, and scoure is left unchanged.
        return  new MyPoint(dx,dy);
    }

    public static void  angleRotationPointVoid(MyPoint cntPoint,MyPoint scoure, double radian){

        // This is the same formula as angleRotationPoint, but both results are computed before
        // set, so the second line still reads the unrotated coordinates. The caller's point is
        // then overwritten in place.
        double dx = cntPoint.dx + Math.cos(radian) * (scoure.dx - cntPoint.dx) - Math.sin(radian) * (scoure.dy - cntPoint.dy) ;
        double dy = cntPoint.dy + Math.sin(radian) * (scoure.dx - cntPoint.dx) + Math.cos(radian) * (scoure.dy - cntPoint.dy);
        scoure.set(dx,dy);
    }

    /***
     *
     * @param localFontFile    本地字体文件名
     * @param filePathName     本地字体目录文件
     * @return 字体文件内容
     */
    private static byte[] openFontFile(String localFontFile , String filePathName) {

        // Only filePathName is read. getChars turns a null result or any thrown exception into a
        // null return.
        return FilesManager.readFile(filePathName);
    }

    /**
     * Each call returns one page of decoded points for code. Element 0 also carries the glyph-wide
     * total point count and the top and bottom metrics that getCharShape reads. The array must be
     * non-empty, because callers index element 0 without checking.
     */
    public static native ShapPoint[] decodeChar(short code, byte[] fontFileBuffer, short page);
    private static List<ShapPoint> getShapePoints(List<ShapPoint> points, short code, byte[] fontFileBuffer, short page) {
        // pointsSrc[0].pointsNum 为总坐标点数
        ShapPoint[] pointsSrc = decodeChar(code, fontFileBuffer, page);
        // 按指定页码获取点集
        for (ShapPoint p: pointsSrc) {
            // Pages are appended in order, so the caller's list holds page 0's points first, then
            // page 1's, and so on.
            points.add(p);
        }
        // For a total of 1200 points, pages are read as follows. Page 0 sees 500 < 1200 and
        // recurses to page 1. Page 1 sees 1000 < 1200 and recurses to page 2. Page 2 sees 1500 <
        // 1200 fail, so pages 0 to 2 are read. For a total of exactly 1000, page 1 sees 1000 <
        // 1000 fail, so only pages 0 and 1 are read.
        if (pointsSrc[0].pointsNum > maxPointsNum) { //如果超过1页，递归读取
            int pageNow = page;
            if ((pageNow+1)*maxPointsNum < pointsSrc[0].pointsNum) {
                pageNow += 1;
                getShapePoints(points, code, fontFileBuffer, (short) pageNow); //递归调用直到所有页都读完为止
            }
        }
        // The same list object passed in is returned, now holding every page's points.
        return points;
    }
    /*
     * 读取单个字的字型数据
     * @param  code  字的编码
     * @retrun
     *  CharShape 对象，包含已转换为项目坐标系的单字坐标点列表、字符编码、单字外接框、字宽、字底线（基线）数据信息
     * */
    private static CharShape getCharShape(short code, byte[] fontFileBuffer) {
        List<MyPoint> pointList;
        CharShape charShape = new CharShape(); //单个字的字型数据
        List<ShapPoint> pointListPages = new ArrayList<ShapPoint>();
        // Reading starts at page 0, and getShapePoints recurses through later pages, so
        // pointListPages ends up with the glyph's complete point sequence.
        pointListPages = getShapePoints(pointListPages, code, fontFileBuffer, (short) 0);

        // The shape is filled only when points came back. Otherwise the CharShape returned has no
        // code, rectangle or points set.
        if (pointListPages.size() > 0) {
            charShape.setCharCode(code);
            ShapPoint p = pointListPages.get(0);
            // The first point carries the glyph-wide metrics: its bottom field is stored as the
            // top line, and its top field as the datum line.
            charShape.setpointsNum(p.pointsNum);
            charShape.setTopLine(p.bottom); //设置字顶线
            charShape.setDatumLine(p.top);  //设置字底线（基线）

            pointList = new ArrayList<MyPoint>();
            MyPoint startPoint = new MyPoint();
            int maxX ;
            int minX ;
            int maxY ;
            int minY ;
            // Start points arrive with x shifted negative, and subtracting -32768 adds 32768 back.
            // For example, a stored x of -32668 becomes 100.
            int xMove = -32768; //起始点x坐标带有的标记偏移量
            int datumLine; //字基线定位值
            if(charShape.getDatumLine() < 0)
                datumLine = charShape.getTopLine();
            else
                datumLine = charShape.getDatumLine() + charShape.getTopLine();

            //计算单个字的外接框初始值
            maxX = p.x - xMove;
            minX = p.x - xMove;
            maxY = -(p.y -datumLine);
            minY = -(p.y -datumLine);

            // Index 0 is visited again here so that it is converted, flagged and added like every
            // other point. Re-checking it against the seeded box changes nothing.
            for (int m = 0; m < pointListPages.size(); m++) {
                p = pointListPages.get(m);
                MyPoint point = new MyPoint();
                int x, y;
                x = p.x;
                y = p.y;

                //x < 0 表示起始点，去掉标记偏移后得到实际坐标，同时置isStartPoint为true
                if (x < 0) {
                    point.isStartPoint = true;
                    x = x - xMove;
                }
                //注意，y坐标的转换，字库与项目使用不同的坐标系（项目：x向右为正，y向下为正；字库：x向右为正，y向上为正）
                y = -(y - datumLine);
                //添加当前点到point
                point.set(x, y);
                //记录起始点
                if (point.isStartPoint) {
                    // Only the most recent start point's coordinates are kept. Each new stroke
                    // overwrites them.
                    startPoint.set(x, y);
                }
                //计算绘制的图形左上右下坐标点
                if (x < minX) {
                    minX = x;
                } else if (x > maxX) {
                    maxX = x;
                }
                if (y > maxY) {
                    maxY = y;
                }else if (y < minY) {
                    minY = y;
                }
                pointList.add(point);
            }
            // After all points, a point is appended at the last start point's coordinates, so the
            // list ends where the final stroke began.
            pointList.add(startPoint);
            // The rectangle is built as (minX, maxY, maxX, minY), so top holds the larger y and
            // bottom the smaller. getChars relies on this when it takes row extremes from top and
            // bottom.
            charShape.setCharRect(new Rect(minX, maxY, maxX, minY));
            // The width is in font units. getChars later scales it by resize.
            charShape.setCharWidth(maxX - minX);
            charShape.setPointList(pointList);

        }
        return charShape;
    }

    /**
     * 将需要生成字型数据的文字转化为字的Ancii编码链表
     * @param   chars   需要生成字型数据的文字
     * @retrun  charList     字的Ancii编码链表
     * */
    private static List<char[]> getCharsList(String chars) {
        // Lines are split on the newline character only. Empty lines are dropped, so "AB\n\nC"
        // yields two rows, "AB" and "C", with no extra vertical gap for the blank line.
        List<char[]> charList = new LinkedList<char[]>();
        // 根据换行符分割源字符串，以数组方式返回
        String[] line = chars.split("\n");
        for (int i = 0;i < line.length; i++)
        {
            if (!line[i].equals("")) {
                charList.add(line[i].toCharArray());
            }

        }
        return charList;
    }

    /***
     *
     * @param charStr       生成字型点的文字
     * @param charPathname      文字字库文件路径名称
     * @param fontName      字库名称
     * @param point         绘制的起始点坐标
     * @param   view_Wide      View的宽度
     * @param   context     用于dp与px换算的上下文
     * @return 文字图形对象，字库读取失败时返回null
     */
    public static Graphical getChars(String charStr, String charPathname , String fontName, MyPoint point, int view_Wide, Context context){
        // 获取字体文件资源字节信息
        final byte[] mFontFileBuffer  ;


        //读取字库文件
        try {
            // Any exception while reading, as well as a null buffer below, ends the call with null
            // before any layout work starts.
            mFontFileBuffer = openFontFile(fontName, charPathname);
        }catch(Exception e){
            return null;
        }
        if (mFontFileBuffer == null ) {
            return null;
        }

        //文字间距
        int xGap = System_Dimen_Util.dip2px(context, GlobalConfig.charSpacing);
        //文字行间距
        int yGap = System_Dimen_Util.dip2px(context, GlobalConfig.charRowSpacing);
        //单行最大的文字个数
        int everyLine_maxChars = GlobalConfig.charMaxNum_line;
        //单个文字的临界宽度
        int beyond_wide = (view_Wide - everyLine_maxChars * xGap) / everyLine_maxChars;
        List<MyPoint> pointList_all =  new ArrayList<MyPoint>() ;
        List<char[]> charList = getCharsList(charStr);  //将字符编码转化为单个字的Ancii编码链表
        int minX_all = 0, minY_all = 0, maxX_all = 0, maxY_all = 0; //记录所有字的外接框
        // A negative value means the scale is not fixed yet. It is set once, from the first row
        // that contains a real glyph.
        float resize = -1.0F;                   //调整字型的缩放倍数
        int yOffSet = 0;                                                //绘制图形整体垂直偏移量
        boolean isFirstPoint = true;

        //开始根据字符数据获取字库坐标点
        for (int rows = 0; rows < charList.size(); rows++) {
            char[] rowChars = charList.get(rows);
            List<CharShape> shapeList = new LinkedList<CharShape>();

            int topLine = 0;
            int datumLine = 0;
            int char_width = 0;
            boolean topFlag = true;
            for (int i = 0; i < rowChars.length; i++) {
                // The char is narrowed to a short, so code points above 0x7FFF become negative
                // before they reach the native decoder.
                short code = (short) rowChars[i];
                //处理生僻字
                if (code >= 0x0600 && code <= 0x06FF) {
                    code = (short) (code - 0x0600);
                }
                // A space keeps this bare shape, which has only its code and no points or
                // rectangle. The placement loop must therefore never read a space's rectangle.
                CharShape charShape = new CharShape();
                charShape.setCharCode(code);

                if (code != CharShape.SPACE) {
                    charShape = getCharShape(code, mFontFileBuffer);
                    if (charShape.getCharWidth() > char_width) {
                        char_width = charShape.getCharWidth();
                    }
                    int top = charShape.getCharRect().top;
                    int bottom = charShape.getCharRect().bottom;
                    // The first non-space glyph seeds the row extremes. Later glyphs raise topLine
                    // to the largest rect.top and lower datumLine to the smallest rect.bottom, so
                    // the row spans every glyph in it.
                    if (topFlag) {
                        topLine = top;
                        datumLine = bottom;
                        topFlag = false;
                    } else {
                        if (top > topLine) {
                            topLine = top;
                        }
                        if (bottom < datumLine) {
                            datumLine = bottom;
                        }
                    }
                }
                shapeList.add(charShape);
            }
            // The row height is in font units and is zero for a row made only of spaces.
            int char_height = topLine - datumLine;
            //缩放倍数只在第一个有字型的行确定
            if (resize < 0 && char_width > 0) {
                resize = (float) beyond_wide / char_width ;
            }

            // This is the row's pixel height, added to yOffSet together with yGap after the row is
            // placed.
            int lastChar_high = (int) (char_height * resize);
            int xOffSet = 0;                                                //绘制图形每一行水平偏移量
            for (CharShape charShape : shapeList) {
                if (charShape.getCharCode() == CharShape.SPACE ) { //如果是空格则略过，不画任何点
                    // A space adds no points and moves the pen two character gaps to the right.
                    xOffSet += xGap * 2;
                } else {
                    //将原始字型点换算成定位后的坐标值
                    List<MyPoint> pointList = charShape.getPointList();
                    int left = charShape.getCharRect().left;
                    // The scaled width sets how far the next glyph starts: char_W plus one xGap.
                    int char_W = (int) (charShape.getCharWidth() * resize);
                    for (MyPoint p : pointList) {
                        // Subtracting the glyph's left edge puts it at x 0 before scaling. For
                        // example, p.x 350, left 100, resize 0.4, point.x 20 and xOffSet 0 give
                        // 100 + 20 = 120.
                        int x = (int) ((p.x - left) * resize) + (point.x + xOffSet);// 加上xOffset表示本行内的水平偏移量
                        // getCharShape already turned y downward: datumLine is the row's smallest
                        // y, so p.y - datumLine is never negative, and the glyph stays upright.
                        int y = (int) ((p.y - datumLine) * resize) + (point.y + yOffSet); //加上yOffSet表示换行后的垂直偏移量
                        // The glyph's own point objects are overwritten in pixel coordinates, and
                        // those same objects go into the combined list.
                        p.set((double) x, (double) y);
                        pointList_all.add(p);
                        // The overall box covers every placed point across all rows. An input with
                        // no glyphs leaves the list empty and the box at zero.
                        if (isFirstPoint) {
                            minX_all = x;
                            maxX_all = minX_all;
                            maxY_all = y;
                            minY_all = maxY_all;
                            isFirstPoint = false;
                        } else {
                            if (x < minX_all) {
                                minX_all = x;
                            } else if (x > maxX_all) {
                                maxX_all = x;
                            }
                            if (y < minY_all) {
                                minY_all = y;
                            } else if (y > maxY_all) {
                                maxY_all = y;
                            }
                        }
                    }
                    xOffSet += char_W + xGap;
                }
            }
            yOffSet += lastChar_high + yGap;
        }

        // Colors follow drawing order across the whole text, so the gradient runs from the first
        // glyph's first point to the last glyph's final point.
        setPointListColor(pointList_all, defStartColor, defEndColor);
        Graphical charsGraphical = new Graphical();
        charsGraphical.setDrawGrapPointList(pointList_all);
        charsGraphical.setTextContent(charStr);
        Rect r = new Rect(minX_all, minY_all, maxX_all, maxY_all);
        charsGraphical.setCurGrapType(GraphicalType.FONT);
        charsGraphical.setCenterPoint(new MyPoint(r.centerX(), r.centerY()));
        charsGraphical.setSelected(false);
        charsGraphical.setCurGrapRect(r);
        charsGraphical.setClosed(true);
        return charsGraphical;
    }

    /**
     * Every point in the given list is flagged in place, so the flags land on whichever list
     * object is passed.
     */
    private static void setOriginalPoint(List<MyPoint> pointList) {
        Iterator<MyPoint> iterator = pointList.iterator();
        while (iterator.hasNext()) {
            MyPoint originalPoint = iterator.next();
            originalPoint.isOriginalPoint = true;
        }
    }


    /**
     * Colors points along a red, green, blue, back-to-red hue path. maxDiff is how many steps
     * separate the start hue from the end hue on that path. Each middle point i sits i * maxDiff /
     * (size - 1) steps along it, while the first and last points get startColor and endColor
     * exactly. For example, with the defaults and 767 points, the step is 1.0, and point 300 gets
     * red 0, green 210 and blue 45.
     */
    public static void setPointListColor(List<MyPoint> bufferPoints, int startColor, int endColor) {
        int startRed = Color.red(startColor);
        int startGreen = Color.green(startColor);
        int startBlue = Color.blue(startColor);
        int endRed = Color.red(endColor);
        int endGreen = Color.green(endColor);
        int endBlue = Color.blue(endColor);
        //开始色到结束色之间的色值跨度
        int maxDiff = 511;
        // A pure red start counts steps from red. A green end gives 256, and a mixed end adds its
        // progress past the matching pure color.
        if (startColor == defStartColor ) {
            if (endColor == defStartColor) {
                maxDiff = 0;
            }
            else if (endColor == Color.GREEN) {
                maxDiff = 256;
            }
            else if (endColor != Color.BLUE) {
                if( endRed > 0 && endGreen > 0){
                    maxDiff = endGreen + 1;
                }else if(endGreen > 0 && endBlue > 0){
                    maxDiff = endBlue + 256;
                }
                else {
                    maxDiff = 511 + endRed ;
                }
            }
        }
        else if(startColor == Color.GREEN){
            if (endColor == Color.GREEN) {
                maxDiff = 0;
            }
            else if (endColor == Color.BLUE) {
                maxDiff = 256;
            }
            else if (endColor != Color.RED) {
                if(endGreen > 0 && endBlue > 0){
                    maxDiff = endBlue + 1;
                }else if( endRed > 0 && endBlue > 0){
                    maxDiff = endRed + 256;
                }
                else {
                    maxDiff = 511 + endGreen ;
                }
            }
        }
        else if (startColor == Color.BLUE){
            if (endColor == Color.RED) {
                maxDiff = 256;
            }
            else if (endColor == Color.BLUE) {
                maxDiff = 0;
            }
            else if (endColor != Color.GREEN) {
                if (endRed > 0 && endBlue > 0) {
                    maxDiff = endRed + 1;
                }
                else if (endRed > 0 && endGreen > 0) {
                    maxDiff = endGreen + 256;
                }
                else {
                    maxDiff = 511 + endBlue;
                }
            }
        }
        else if (startRed > 0 && startGreen > 0) { //开始色为红绿混合色
            if (endColor == Color.RED) {
                maxDiff = 765 - startGreen + 1;
            }
            else if (endColor == Color.GREEN) {
                maxDiff = 256 - startGreen;
            }
            else if (endColor == Color.BLUE) {
                maxDiff = 511 - startGreen;
            }
            else if (endRed > 0 && endGreen > 0) {
                maxDiff = endGreen - startGreen + 1;
            }
            else if (endGreen > 0 && endBlue > 0) {
                maxDiff = 256 - startGreen + endBlue;
            }
            else {
                maxDiff = 511 - startGreen + endRed;
            }
        }
        else if (startGreen > 0 && startBlue > 0) { //开始色为绿蓝混合色
            if (endColor == Color.RED) {
                maxDiff = 511 - startBlue;
            }
            else if (endColor == Color.GREEN) {
                maxDiff = 765 - startBlue + 1;
            }
            else if (endColor == Color.BLUE) {
                maxDiff = 256 - startBlue;
            }
            else if (endGreen > 0 && endBlue > 0) {
                maxDiff = endBlue + 1 - startBlue;
            }
            else if (endRed > 0 && endBlue > 0) {
                maxDiff = endRed + 1 + 255 - startBlue;
            }
            else {
                maxDiff = endGreen + 1 + 510 - startBlue;
            }
        }
        else { //开始色为红蓝混合色
            if (endColor == Color.RED) {
                maxDiff = 256 - startRed;
            }
            else if (endColor == Color.GREEN) {
                maxDiff = 511 - startRed;
            }
            else if (endColor == Color.BLUE) {
                maxDiff = 766 - startRed;
            }
            else if( endRed > 0 && endBlue > 0){
                maxDiff = endRed + 1 - startRed;
            }else if(endRed > 0 && endGreen > 0){
                maxDiff = endGreen + 1 + 255 - startRed;
            }else {
                maxDiff = endBlue + 1 + 510 - startRed;
            }
        }
        // With the increment, the default pair gives 766 and red to green gives 257.
        maxDiff++;

        // The division is in float, so a single point divides by zero without throwing. The loop
        // then only sets index 0 to startColor. An empty list skips the loop entirely.
        float stepLengh = (float) maxDiff /(bufferPoints.size() - 1);
        for (int i=0; i<bufferPoints.size(); i++) {
            MyPoint point= bufferPoints.get(i);
            if (i == 0) {
                point.color = startColor;
            } else if (i == (bufferPoints.size() - 1)) {
                point.color = endColor;
            } else {
                // The channels are reset from startColor on each pass, because the branches below
                // overwrite these variables.
                startRed = Color.red(startColor);
                startGreen = Color.green(startColor);
                startBlue = Color.blue(startColor);
                // The offset is truncated to whole steps. For example, a step of 1.5 gives point 3
                // a countNum of 4.
                int countNum = (int) (i * stepLengh);
                if (startColor == defStartColor) {
                    // Each band of 255 steps fades one channel out and the next one in. For
                    // example, countNum 600 falls in the last band and gives red 90, green 0 and
                    // blue 165.
                    if (countNum < 255) {                //红减绿增
                        startRed = startRed - countNum;
                        startGreen = countNum;
                        startBlue = 0;
                    } else if (countNum < 510) { //绿减蓝增
                        startRed = 0;
                        startGreen = 510 - countNum;
                        startBlue = countNum - 255;
                    }else {               //蓝减红增
                        startRed = countNum - 510;
                        startGreen = 0;
                        startBlue = 255 - (countNum - 510);
                    }
                } else if (startColor == Color.GREEN){
                    if(countNum < 255){                //绿减蓝增
                        startRed = 0;
                        startGreen = 255 - countNum;
                        startBlue = countNum;
                    }else if(countNum <  510){ //蓝减红增
                        startRed = countNum - 255;
                        startGreen = 0;
                        startBlue = 255 - (countNum - 255);
                    }else {               //红减绿增
                        startRed = 255 - (countNum - 510);
                        startGreen = countNum - 510;
                        startBlue = 0;
                    }
                } else if(startColor == Color.BLUE){
                    if(countNum < 255){                //蓝减红增
                        startRed = countNum;
                        startGreen = 0;
                        startBlue = 255 - countNum;
                    }else if(countNum < 510){ //红减绿增
                        startRed = 510 - countNum;
                        startGreen = countNum - 255;
                        startBlue = 0;
                    }else {               //绿减蓝增
                        startRed = 0;
                        startGreen = 255 - (countNum - 510);
                        startBlue = countNum - 510;
                    }
                } else if(startRed > 0 && startGreen > 0){  //以绿色分量为起点过渡
                    // Mixed starts begin partway along the path, so their own channel value is
                    // added to countNum before the same three-band mapping is applied.
                    int value = startGreen + countNum;
                    if (value < 255) {
                        startRed = 255 - value;
                        startGreen = value;
                        startBlue = 0;
                    } else if (value >= 510) {
                        startRed = value - 510;
                        startGreen = 0;
                        startBlue = 255 - (value - 510);
                    } else {
                        startRed = 0;
                        startGreen = 510 - value;
                        startBlue = value - 255;
                    }
                } else if(startGreen > 0 && startBlue > 0){ //以蓝色分量为起点过渡
                    int value = startBlue + countNum;
                    if (value < 255) {
                        startRed = 0;
                        startGreen = 255 - value;
                        startBlue = value;
                    } else if (value < 510) {
                        startRed = value - 255;
                        startGreen = 0;
                        startBlue = 255 - (value - 255);
                    } else {
                        startRed = 255 - (value - 510);
                        startGreen = value - 510;
                        startBlue = 0;
                    }
                } else {                //以红色分量为起点过渡
                    int value = startRed + countNum;
                    if (value < 255) {
                        startRed = value;
                        startGreen = 0;
                        startBlue = 255 - value;
                    } else if (value < 510) {
                        startRed = 255 - (value - 255);
                        startGreen = value - 255;
                        startBlue = 0;
                    } else {
                        startRed = 0;
                        startGreen = 255 - (value - 510);
                        startBlue = value - 510;
                    }
                }

                // Middle points are always fully opaque, whatever alpha startColor and endColor
                // carry.
                point.color = Color.argb(255, startRed, startGreen, startBlue);
            }
        }

    }

    public static void initPointColor(List<MyPoint> drawingPointsNeat) {
        //根据点数分配渐变颜色值
        setPointListColor(drawingPointsNeat, defStartColor, defEndColor);
    }
    //根据给定点构造多边形老图形数据（坐标）
    public static Graphical getPolygon(MyPoint point, int radius, int spaceNum) {
        // The first vertex sits radius pixels above the center in y-down coordinates. For example,
        // center (0,0) with radius 10 and spaceNum 4 gives (0,-10), (10,0), (0,10), (-10,0), then
        // a closing (0,-10).
        MyPoint cntpoint = new MyPoint(point.x ,  point.y - radius);// 首个绘制点，正上方的点（围绕中心点做旋转）

        double angleSpace = (roundDegree / spaceNum); // 将圆周划分的弧

        double angleCount = Math.toRadians(angleSpace);
        MyPoint cntMy = null ;
        List<MyPoint> Allpoints =  new ArrayList<MyPoint>();

        Allpoints.add(cntpoint);
        int minX = cntpoint.x;
        int minY = cntpoint.y;
        int maxX = cntpoint.x;
        int maxY = cntpoint.y;
        // The loop starts at 1 because vertex 0 is already in the list, giving spaceNum distinct
        // vertices in total.
        for( int i   = 1 ; i < spaceNum; i++){
            double d   = i *  angleCount ;
            cntMy = angleRotationPoint(point,cntpoint,d);
            if (cntMy.x < minX) {
                minX = cntMy.x;
            } else if (cntMy.x > maxX) {
                maxX = cntMy.x;
            }

            if (cntMy.y < minY) {
                minY = cntMy.y;
            } else if (cntMy.y > maxY) {
                maxY = cntMy.y;
            }
            Allpoints.add(cntMy);
        }
        // The closing vertex is a separate object, so flags and colors set on the first point do
        // not carry over to it.
        Allpoints.add(new MyPoint(cntpoint.x,cntpoint.y));
        // Flags are set first and colors second, and the start flag is set last on the first point
        // only.
        setOriginalPoint(Allpoints);

        initPointColor(Allpoints);
        Allpoints.get(0).isStartPoint = true;

        Rect r = new Rect(minX, minY, maxX, maxY);
        Graphical graphical = new Graphical();
        graphical.setCenterPoint(new MyPoint(r.centerX(), r.centerY()));
        graphical.setCurGrapRect(r);                //当前正确绘制顶点
        graphical.setDrawGrapPointList(Allpoints);
        graphical.setCurGrapType(GraphicalType.POLYGON);
        graphical.setSelected(false);
        graphical.setStartColor(defStartColor);
        graphical.setEndColor(defEndColor);
        graphical.setClosed(true);
        return graphical;
    }

    /**
     * 获取多角星图形数据，先获取多边形数据和中心部位一半生成的多边形点列，以及图形顶点范围，然后设置graphical对对象并返回
     * @param cntPoint 中心定位起点
     * @param radius  外接圆的半径
     * @param spaceNum   把1周（360度）均分几等等份数值
     * @return Graphical对象
     */
    public static Graphical  getAngles(MyPoint cntPoint,int radius,int spaceNum){
        // The outer vertices are reused as objects. Clearing the polygon's start flag keeps the
        // star from carrying a second start point once the lists are interleaved.
        Graphical pGragh = getPolygon(cntPoint, radius, spaceNum);
        pGragh.getDrawGrapPointList().get(0).isStartPoint = false;
        // The inner vertices lie on a circle one third the size, for example radius 90 gives 30.
        int innerRadius = radius/3;
        MyPoint innerPoint = new MyPoint(cntPoint.x , cntPoint.y - innerRadius);
        double angleSpace = (roundDegree / spaceNum); // 将圆周划分的弧
        double angleCount = Math.toRadians(angleSpace);

        // The inner point is rotated by half a step, so each inner vertex falls midway between two
        // outer vertices and forms the star's notches.
        innerPoint = angleRotationPoint(cntPoint , innerPoint , angleCount/2);
        List<MyPoint> innerAllPoint = new ArrayList<>();
        innerAllPoint.add(innerPoint);
        int minX = innerPoint.x;
        int minY = innerPoint.y;
        int maxX = innerPoint.x;
        int maxY = innerPoint.y;
        for (int i = 1; i < spaceNum; i++){
            double d = i * angleCount;
            MyPoint myPoint  = angleRotationPoint(cntPoint,innerPoint  , d);
            innerAllPoint.add(myPoint);
        }
        // The list alternates outer vertex i and inner vertex i. For example, spaceNum 5 gives 10
        // points plus a closing copy, 11 in all.
        List<MyPoint> bigPointsList = new ArrayList<>();
        for (int i = 0; i < spaceNum; i++){
            // The polygon list holds spaceNum + 1 points, so reading only the first spaceNum skips
            // its closing copy.
            MyPoint myPoint  = pGragh.getDrawGrapPointList().get(i);
            if (myPoint.x < minX) {
                minX = myPoint.x;
            }
            else if (myPoint.x > maxX) {
                maxX = myPoint.x;
            }
            if (myPoint.y < minY) {
                minY = myPoint.y;
            } else if (myPoint.y > maxY) {
                maxY = myPoint.y;
            }
            bigPointsList.add(myPoint);
            bigPointsList.add(innerAllPoint.get(i));
        }

        MyPoint myPoint = new MyPoint(bigPointsList.get(0).x ,bigPointsList.get(0).y );
        bigPointsList.add(myPoint);
        // Coloring here overwrites the colors getPolygon gave the reused outer vertices, so the
        // gradient follows the interleaved order.
        setPointListColor(bigPointsList,defStartColor,defEndColor);
        setOriginalPoint(bigPointsList);
        bigPointsList.get(0).isStartPoint= true;

        Rect r = new Rect(minX, minY, maxX, maxY);
        Graphical graphical = new Graphical();
        graphical.setCenterPoint(new MyPoint(r.centerX(), r.centerY()));
        graphical.setCurGrapRect(r);                //当前正确绘制顶点
        graphical.setDrawGrapPointList(bigPointsList);
        graphical.setCurGrapType(GraphicalType.ANGLES);
        graphical.setSelected(false);
        graphical.setStartColor(defStartColor);
        graphical.setEndColor(defEndColor);
        graphical.setClosed(true);
        return graphical;
    }

    /***
     * 生成渐开线形的螺旋图形
     * @param cntPoint 中心定位起点
     * @param radius 半径
     * @param spaceNum 螺旋圈数
     * @return Graphical对象
     */
    public static Graphical getCircles(MyPoint cntPoint , int radius , int spaceNum){
        List<MyPoint> pList = new ArrayList<MyPoint>();
        // This is the base radius of the involute, truncated to an int. For example, radius 300
        // with 2 turns gives 300 / (4 * PI), about 23.87, which becomes 23. When radius is below 2
        // * PI * spaceNum, it becomes 0 and every point collapses onto the center.
        int r_noWise = (int)(radius / (spaceNum * 2 * Math.PI));
        double angle = 0 ;
        double p_origin = 1.0 ;
        // Twelve points per turn at PI/6 apart cover spaceNum full turns. With 2 turns, that is 24
        // points, ending at angle 23 * PI / 6.
        int pNumSum = 1 * spaceNum * 12;   //每圈12个点
        MyPoint myPoint = null;
        boolean isFirstPoint = true;
        int maxX = 0, minX = 0, minY = 0, maxY = 0;
        for(int j = 0 ;j < pNumSum  ; j++ ){
            // These are the involute of a circle: x = r(cos t + t sin t) and y = r(sin t - t cos
            // t). The distance from the center is r * sqrt(1 + t^2), so with r 23 the last point,
            // at t about 12.04, lies about 278 pixels out.
            int p1_x = (int) (r_noWise * (p_origin * Math.cos(angle) + angle * Math.sin(angle)));
            int p1_y = (int) (r_noWise * ( p_origin * Math.sin(angle) - angle * Math.cos(angle)));
            myPoint = new MyPoint(cntPoint.x + p1_x , cntPoint.y + p1_y);

            if (isFirstPoint) {
                minX = myPoint.x;
                minY = myPoint.y;
                maxX = myPoint.x;
                maxY = myPoint.y;
                isFirstPoint = false;
            }else {
                if (myPoint.x < minX) {
                    minX = myPoint.x;
                }else if (myPoint.x > maxX) {
                    maxX = myPoint.x;
                }
                if (myPoint.y < minY) {
                    minY = myPoint.y;
                } else if (myPoint.y > maxY) {
                    maxY = myPoint.y;
                }
            }
            pList.add(myPoint);
            angle += Math.PI / 6;

        }
        setPointListColor(pList,defStartColor,defEndColor);
        setOriginalPoint(pList);
        // spaceNum must be positive, because with no points this get(0) throws.
        pList.get(0).isStartPoint = true;
        Rect rect = new Rect(minX,minY,maxX,maxY);
        Graphical graphical = new Graphical();
        graphical.setCurGrapType(GraphicalType.CIRCLES);
        graphical.setSelected(false);
        graphical.setCenterPoint(new MyPoint(rect.centerX(), rect.centerY()));
        graphical.setCurGrapRect(rect);
        graphical.setDrawGrapPointList(pList);
        graphical.setStartColor(defStartColor);
        graphical.setEndColor(defEndColor);
        return graphical;
    }

    /** 生成任意形状
     * @param myPicList   轨迹点链表接受到的点集
     * @return Graphical对象
     */
   public static Graphical getARBShape(List<MyPoint> myPicList){
       boolean first = true;
       int minX = 0;
       int maxX = 0;
       int minY = 0;
       int maxY = 0;
       List<MyPoint> recPoints =  new ArrayList<MyPoint>();
       // myPicList must not be empty, since get(0) is called on its copies below. The returned
       // shape holds copies of the points.
       for (int i = 0;i < myPicList.size();i++){
           MyPoint myPoint = myPicList.get(i);

           if (first) {
               minX = myPoint.x;
               minY = myPoint.y;
               maxX = myPoint.x;
               maxY = myPoint.y;
               first = false;
           }
           else {
               if (myPoint.x < minX) {
                   minX = myPoint.x;
               }else if (myPoint.x > maxX) {
                   maxX = myPoint.x;
               }
               if (myPoint.y < minY) {
                   minY = myPoint.y;
               }else if (myPoint.y > maxY) {
                   maxY = myPoint.y;
               }
           }
           MyPoint recPoint = new MyPoint(myPoint.x ,myPoint.y );
           recPoints.add(recPoint);
       }
       // The copies are colored in the order they were recorded, so the gradient follows the drawn
       // path from its first point to its last.
       setPointListColor(recPoints,defStartColor,defEndColor);
       recPoints.get(0).isStartPoint= true;
       Rect r = new Rect(minX, minY, maxX, maxY);
       Graphical graphical = new Graphical();
       graphical.setCurGrapType(GraphicalType.ARBSHAPE);
       graphical.setSelected(false);
       graphical.setCenterPoint(new MyPoint(r.centerX(), r.centerY()));
       graphical.setCurGrapRect(r);
       graphical.setDrawGrapPointList(recPoints);
       graphical.setStartColor(defStartColor);
       graphical.setEndColor(defEndColor);
       return graphical ;

   }

    public static Graphical getSerialLineShape(List<MyPoint> myPicList){
        boolean first = true;
        int minX = 0;
        int maxX = 0;
        int minY = 0;
        int maxY = 0;
        List<MyPoint> recPoints =  new ArrayList<MyPoint>();
        // The points are copied one by one while the box is tracked, the same way as in
        // getARBShape.
        for (int i = 0;i < myPicList.size();i++){
            MyPoint myPoint = myPicList.get(i);
            if (first) {
                minX = myPoint.x;
                minY = myPoint.y;
                maxX = myPoint.x;
                maxY = myPoint.y;
                first = false;
            }
            else {
                if (myPoint.x < minX) {
                    minX = myPoint.x;
                }else if (myPoint.x > maxX) {
                    maxX = myPoint.x;
                }
                if (myPoint.y < minY) {
                    minY = myPoint.y;
                }else if (myPoint.y > maxY) {
                    maxY = myPoint.y;
                }
            }
            MyPoint recPoint = new MyPoint(myPoint.x ,myPoint.y );
            recPoints.add(recPoint);
        }
        setPointListColor(recPoints,defStartColor,defEndColor);
        setOriginalPoint(myPicList);
        // An empty input list makes this get(0) throw.
        recPoints.get(0).isStartPoint= true;
        Rect r = new Rect(minX, minY, maxX, maxY);
        Graphical graphical = new Graphical();
        graphical.setCurGrapType(GraphicalType.SERIALLINE);
        graphical.setSelected(false);
        graphical.setCenterPoint(new MyPoint(r.centerX(), r.centerY()));
        graphical.setCurGrapRect(r);
        graphical.setDrawGrapPointList(recPoints);
        graphical.setStartColor(defStartColor);
        graphical.setEndColor(defEndColor);
        return graphical ;

    }



    /** 生成垂直线条
     * @param startX        线段 开始位置点x
     * @param startY        线段 开始位置点y
     * @param endX     线段 结束位置点x
     * @param endY     线段 结束位置点y
     * @return Graphical对象
     */
    public static Graphical getVLineShape(int startX , int startY , int endX , int endY){
        // The two points are kept in the given order, and the start flag is set both here and
        // again after coloring.
        List<MyPoint> pList = new ArrayList<MyPoint>();
        MyPoint startPoint = new MyPoint(startX ,startY );
        startPoint.isStartPoint=true;
        pList.add(startPoint);
        MyPoint endPoint = new MyPoint(endX ,  endY);
        pList.add(endPoint);
        // The center is the integer midpoint. For example, (10,5) and (10,20) give (10,12).
        int centerPoint_x = (startPoint.x + endPoint.x) / 2;
        int centerPoiny_y = (startPoint.y + endPoint.y) / 2;

        // The rectangle takes the arguments as given, so an end above the start leaves top greater
        // than bottom.
        Rect r = new Rect(startX,startY,endX,endY);
        setPointListColor(pList,defStartColor,defEndColor);
        setOriginalPoint(pList);
        pList.get(0).isStartPoint= true;
        Graphical graphical = new Graphical();
        graphical.setCurGrapType(GraphicalType.VLINE);
        graphical.setSelected(false);
        graphical.setCenterPoint(new MyPoint(centerPoint_x, centerPoiny_y));
        graphical.setCurGrapRect(r);
        graphical.setDrawGrapPointList(pList);
        graphical.setStartColor(defStartColor);
        graphical.setEndColor(defEndColor);
        return graphical ;

    }

    /**
     * 画倾斜线条
     * @param startX        线段 开始位置点x
     * @param startY        线段 开始位置点y
     * @param endX     线段 结束位置点x
     * @param endY     线段 结束位置点y
     * @return Graphical对象
     */
   public static Graphical getLineShape(int startX , int startY , int endX , int endY){
       List<MyPoint> pList = new ArrayList<MyPoint>();
       pList.add(new MyPoint(startX ,  startY));
       pList.add( new MyPoint(endX, endY));
       // The rectangle is normalized. For example, (30,40) to (10,5) gives Rect(10,5,30,40), so
       // its center is well defined whichever end comes first.
       int minX = startX < endX ? startX : endX;
       int maxX = startX > endX ? startX : endX;
       int minY = startY < endY ? startY : endY;
       int maxY = startY > endY ? startY : endY;

       Rect r = new Rect(minX,minY,maxX,maxY);
       setPointListColor(pList,defStartColor,defEndColor);
       setOriginalPoint(pList);
       pList.get(0).isStartPoint= true;
       Graphical graphical = new Graphical();
       graphical.setCurGrapType(GraphicalType.LINE);
       graphical.setSelected(false);
       graphical.setCenterPoint(new MyPoint(r.centerX(), r.centerY()));
       graphical.setCurGrapRect(r);
       graphical.setDrawGrapPointList(pList);
       graphical.setStartColor(defStartColor);
       graphical.setEndColor(defEndColor);
       return graphical ;

   }




    /**
     * 画横线
     * @param startX        线段 开始位置点x
     * @param startY        线段 开始位置点y
     * @param endX     线段 结束位置点x
     * @param endY     线段 结束位置点y
     * @return Graphical对象
     */
    public static Graphical getHLineShape(int startX , int startY , int endX , int endY){
        List<MyPoint> pList = new ArrayList<MyPoint>();
        pList.add(new MyPoint(startX ,startY));
        pList.add(new MyPoint(endX , endY));

        // As with the vertical line, the rectangle keeps the argument order, so its edges are
        // swapped when the end lies left of or above the start.
        Rect r = new Rect(startX , startY , endX , endY);
        setPointListColor(pList,defStartColor,defEndColor);
        setOriginalPoint(pList);
        pList.get(0).isStartPoint= true;
        Graphical graphical = new Graphical();
        graphical.setCurGrapType(GraphicalType.HLINE);
        graphical.setSelected(false);
        graphical.setCenterPoint(new MyPoint(r.centerX(), r.centerY()));
        graphical.setCurGrapRect(r);
        graphical.setDrawGrapPointList(pList);
        graphical.setStartColor(defStartColor);
        graphical.setEndColor(defEndColor);
        return graphical ;

    }

    /**
     * 画矩形数据（图形顶点，起点坐标等数据）, 根据给定点构造矩形老图形关键点坐标（列），
     * 需要老图形关键点坐标（列）、图形顶点等计算并设置，注意图形数据需要封装到graphical对象中
     * @param x1  图形开始点
     * @param y1
     * @param x2  图形对角点
     * @param y2
     * @return graphical对象
     */
    public static Graphical getRect(int x1 , int y1 , int x2 , int y2){
        // The corners are stored as start corner, same-row opposite, diagonal, then same-column
        // corner. This traces the outline in order, clockwise on screen when x2 > x1 and y2 > y1.
        List<MyPoint> pList = new ArrayList<MyPoint>();
        MyPoint p1 = new MyPoint(x1,y1);
        pList.add(p1);
        MyPoint p2 = new MyPoint(x2,y1);
        pList.add(p2);
        MyPoint p3 = new MyPoint(x2,y2);
        pList.add(p3);
        MyPoint p4 = new MyPoint(x1,y2);
        pList.add(p4);
        // The float cast applies to the sum, and the int cast to that sum before division, so the
        // result is integer-halved. For example, x1 1 and x2 4 give 5 / 2 = 2.
        MyPoint centerPoint = new MyPoint( (int) ((float) p1.x+p3.x) / 2 , (int) ((float) p1.y+p3.y) / 2);

        Rect roundRect = new Rect(x1,y1,x2,y2);  //当前正确绘制顶点
        // A fifth point repeats the first corner as a separate object, so the outline closes
        // without sharing flags with the start point.
        pList.add(new MyPoint(p1.x,p1.y));  //闭合图形

        setPointListColor(pList,defStartColor,defEndColor);
        setOriginalPoint(pList);
        pList.get(0).isStartPoint= true;
        Graphical graphical = new Graphical();
        graphical.setCurGrapType(GraphicalType.RECT);
        graphical.setSelected(false);
        graphical.setCenterPoint(centerPoint);
        graphical.setCurGrapRect(roundRect);
        graphical.setDrawGrapPointList(pList);
        graphical.setStartColor(defStartColor);
        graphical.setEndColor(defEndColor);
        graphical.setClosed(true);
        return graphical ;
    }

    /**
     * 圆形数据，以多边形点近似
     * @param point     中心点
     * @param radius    半径
     * @param spaceNum  把1周（360度）均分的份数
     * @return Graphical对象
     */
    public static Graphical getRound(MyPoint point , int radius ,int spaceNum){
        // A circle is just a polygon with many vertices. For example, spaceNum 36 gives 10-degree
        // steps and 37 points including the closing copy.
        Graphical graphical= getPolygon(point , radius , spaceNum);
        graphical.setCurGrapType(GraphicalType.ROUND);
        return graphical;
    }

}
