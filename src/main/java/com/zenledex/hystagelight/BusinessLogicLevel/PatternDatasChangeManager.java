/*
 * Turns the points of all given graphicals, joined in list order, into little-endian 16-bit words
 * measured from the canvas centre, in two layouts. getPatternData_tf1 clips each segment to the
 * square 0..canvasWidth through getIntersectionPoint. That step marks outside points with
 * isOutPoint and adds black border points. For each point it sends, it writes one word of scaled
 * radius plus colour bits and one of polar angle plus included angle. getPatternData_tf2 skips
 * points past the right or bottom edge and writes radius, red plus polar angle, and green plus
 * blue for each point; the only shared state is the side length.
 */
package com.zenledex.hystagelight.BusinessLogicLevel;

import android.graphics.Color;

import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.MyPoint;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_DataType_Util;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Math_Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 图案数据转换管理者
 * 把画布上图形的点转换成两种格式的通信数据：</p>
 * tf1 格式包含夹角和颜色位</p>
 * tf2 格式不包含夹角，包含RGB颜色值</p>
 */

public class PatternDatasChangeManager {
    /**
     * 画布边长的长度
     */
    private int canvasWidth = 0;
    /**
     * 夹角的系数
     */
    private final int INCLUDED_ANGLE_CONSTANT = 63;
    /**
     * 极角的系数
     */
    private final int POLAR_ANGLE_CONSTANT = 1 << 10;

    /**
     * 4095 is the largest 12-bit value: the full side length maps to about 4095, so half the
     * canvas along one axis maps to about 2048, well below the colour bits from 8192 upward.
     */
    private final int CANVAS_WIDTH_CONSTANT = (1 << 12) - 1;

    /**
     * 图案数据转换管理者的构造函数
     *
     * @param canvasWidth 画布的边长
     */
    public PatternDatasChangeManager(int canvasWidth) {
        // The side length sets both the centre, at half of it, and the clipping square
        // 0..canvasWidth used by getIntersectionPoint.
        this.canvasWidth = canvasWidth;
    }

    /**
     * 获得画布的中心点
     *
     * @return 画布的中心点
     */
    private MyPoint getCanvasOrigin() {
        // A square canvas is assumed, so both coordinates are half the side; a width of 400 gives
        // (200.0, 200.0).
        return new MyPoint(canvasWidth / 2.0, canvasWidth / 2.0);
    }

    /**
     * 获取点的颜色的数值部分：R、G、B的值当中大于三者最大值一半的，
     * 对应的位为1（红为第13位，绿为第14位，蓝为第15位）。起点返回0
     *
     * @param point 点的详细信息
     * @return 返回值提前计算好符合输出的格式
     */
    private int getColorVaule_tf1(MyPoint point) {
        int r = Color.red(point.color);
        int g = Color.green(point.color);
        int b = Color.blue(point.color);
        int returnValue_RGB = 0;

        int max = r > g ? r : g;
        max = max > b ? max : b;
        // Integer half of the strongest channel; a channel counts only if it is strictly above it.
        // Example: (200, 120, 30) gives half 100, so red and green count and the result is 8192 +
        // 16384 = 24576. Black gives half 0 with no channel above it, so 0, which is why border
        // points painted black carry no colour bits.
        int half = max / 2;
        if (b > half)// 1 << 15 == 32768
            returnValue_RGB += 32768;
        if (g > half)// 1 << 14 == 16384
            returnValue_RGB += 16384;
        if (r > half)// 1 << 13 == 8192
            returnValue_RGB += 8192;
        // The bits are computed first, but a point flagged as start point yields 0 regardless.
        return point.isStartPoint ? 0 : returnValue_RGB;
    }

    /**
     * 获取点半径的值，根据算出的比例乘以4095获得数据
     *
     * @param canvasOrigin 画布中心的点
     * @param point        被操作的点
     * @return 返回值提前计算好符合输出的格式
     */
    private int getPolarRadiusValue(MyPoint canvasOrigin, MyPoint point) {
        double widthX = Math.abs(canvasOrigin.dx - point.x);
        double heightY = Math.abs(canvasOrigin.dy - point.y);
        // Each axis distance is scaled by 4095 / (canvasWidth - 1), then the length is shrunk by
        // 0.98 and truncated. Example: width 400, centre 200, point (400, 200) gives 200 / 399 *
        // 4095 ≈ 2052.6, and 2052.6 * 0.98 ≈ 2011.5, so 2011.
        double rateX = (widthX / (canvasWidth - 1) * CANVAS_WIDTH_CONSTANT);
        double rateY = (heightY / (canvasWidth - 1) * CANVAS_WIDTH_CONSTANT);
        // For a point on the canvas the largest result is at a corner, about 2902.8 * 0.98 ≈ 2844
        // for width 400, below 8192, so adding the colour bits in getPatternData_tf1 leaves the
        // radius bits intact.
        return (int) (Math.sqrt(rateX * rateX + rateY * rateY) * 0.98);
    }

    /**
     * 获得图形上某点与前后两点的夹角
     * 算出两个向量的夹角的算法
     *
     * @param One   图形上前一点
     * @param Two   图形上自己这点
     * @param Three 图形上后一点
     * @return 左移10位后的夹角值，提前计算好，符合输出的格式
     */
    private int getIncludedAngleValue(MyPoint One, MyPoint Two, MyPoint Three) {
        // The angle from System_Math_Util, taken at Two between One and Three, is divided by π,
        // scaled by 63, truncated and shifted above the polar angle, which stays below 1024. A
        // result of π gives 63 << 10 = 64512; π/2 gives 31 << 10 = 31744.
        return ((int) (System_Math_Util.getAngleADegree(Two.x, Two.y, One.x, One.y, Three.x, Three.y)
                / Math.PI * INCLUDED_ANGLE_CONSTANT)) << 10;
    }

    /**
     * 获得极角
     *
     * @param canvasOrigin 画布中心的点
     * @param point        被操作的点
     * @return 返回值提前计算好符合输出的格式
     */
    private int getPolarAngleValue(MyPoint canvasOrigin, MyPoint point) {
        // One full turn is 1024 units, counted from the +x direction towards smaller y, since
        // screen y grows downward: right of the centre is 0, above 256, left 512, below 768.
        // Points on the centre or on an axis through it get these exact values without atan.
        if (canvasOrigin.x == point.x && canvasOrigin.y == point.y)
            return 0;
        else if (canvasOrigin.x == point.x)
            return canvasOrigin.y > point.y ? POLAR_ANGLE_CONSTANT / 4 : POLAR_ANGLE_CONSTANT / 4 * 3;
        else if (canvasOrigin.y == point.y)
            return canvasOrigin.x < point.x ? 0 : (POLAR_ANGLE_CONSTANT / 2);
        else {
            double widthX = Math.abs(canvasOrigin.dx - point.x);
            double heightY = Math.abs(canvasOrigin.dy - point.y);
            // atan gives the reference angle in (0, π/2); each branch below turns it into the full
            // angle for its quadrant with 2π mapped to 1024. Example: up and right at 45° gives
            // (1/4) / 2 * 1024 = 128, up and left gives (3/4) / 2 * 1024 = 384. Values just below
            // 2π stay under 1024, inside the 10 bits below the included angle.
            double degree = Math.atan(heightY / widthX);
            if (canvasOrigin.x < point.x && canvasOrigin.y > point.y)
                return (int) ((degree / Math.PI + 0) / 2 * POLAR_ANGLE_CONSTANT);
            else if (canvasOrigin.x > point.x && canvasOrigin.y > point.y)
                return (int) (((Math.PI - degree) / Math.PI + 0) / 2 * POLAR_ANGLE_CONSTANT);
            else if (canvasOrigin.x > point.x && canvasOrigin.y < point.y)
                return (int) (((degree + Math.PI) / Math.PI + 0) / 2 * POLAR_ANGLE_CONSTANT);
            else
                return (int) (((Math.PI * 2 - degree) / Math.PI + 0) / 2 * POLAR_ANGLE_CONSTANT);
        }
    }

    /**
     * 图片数据转换，适用于第一套协议
     *
     * @param lstGrap 迭加有控制曲线的图形
     * @return 符合通信协议的数据
     */
    public List<Byte> getPatternData_tf1(List<Graphical> lstGrap) {
        // Each point sent adds four bytes: the little-endian short of radius plus colour bits,
        // then that of polar angle plus included angle. A stored point may send nothing, one
        // point, or two when clipping adds a border point.
        List<Byte> lstData = new ArrayList<Byte>();
        MyPoint canvasOrigin = getCanvasOrigin();
        List<MyPoint> lstPoints = new ArrayList<MyPoint>();
        // Points of successive graphicals form one sequence, so the last point of one graphical
        // and the first of the next are neighbours for clipping and for the included angle;
        // graphicals with a null point list are skipped.
        for (Graphical caryGrap : lstGrap) {
            if (caryGrap.getDrawGrapPointList() != null) {
                // The list holds references to the graphicals' own points, so the flag writes below
                // change the stored points.
                lstPoints.addAll(caryGrap.getDrawGrapPointList());
            }
        }
        for (int i = 0; i < lstPoints.size(); i++) {
            // The flag is cleared before clipping, which sets it again if the point lies outside;
            // getIntersectionPoint reads the flag of point i - 1, which this ascending loop has
            // already settled in the same pass, so this order of steps matters.
            lstPoints.get(i).isOutPoint = false;
            // null means nothing to send for this point: the first point lies outside, or a
            // segment between two outside points misses the canvas.
            List<MyPoint> lstIntersectionPoints = getIntersectionPoint(lstPoints, i);
            if (lstIntersectionPoints != null) {
                for (MyPoint caryPoint : lstIntersectionPoints) {
                    // 颜色位，第一个点为0
                    int colorValue = (i > 0) ? getColorVaule_tf1(caryPoint) : 0;
                    // 半径
                    int polarRadiusValue = getPolarRadiusValue(canvasOrigin, caryPoint);
                    // The sum exceeds 32767 once bit 15 is set; the cast keeps the low 16 bits, so
                    // the bit layout survives as a negative short.
                    List<Byte> bytesArray1 = System_DataType_Util.shortToByteListSamllEndian(((short) (polarRadiusValue + colorValue)));
                    lstData.addAll(bytesArray1);

                    // 夹角，只有前后都有点时才计算
                    int includedAngleValue = (i > 0 && i < lstPoints.size() - 1) ? getIncludedAngleValue(lstPoints.get(i - 1), caryPoint, lstPoints.get(i + 1)) : 0;
                    // 极角
                    int polarAngleValue = getPolarAngleValue(canvasOrigin, caryPoint);
                    // The polar angle fills bits 0 to 9 and the included angle bits 10 to 15, so
                    // the sum merges the two fields without carry.
                    List<Byte> bytesArray2 = System_DataType_Util.shortToByteListSamllEndian(((short) (polarAngleValue + includedAngleValue)));
                    lstData.addAll(bytesArray2);
                }
            }
        }
        return lstData;
    }

    /**
     * 获得交点
     *
     * @param lstPoints 点组
     * @param forIndex  循环点组的目标
     * @return 需要输出的点，没有时返回null
     */
    private List<MyPoint> getIntersectionPoint(List<MyPoint> lstPoints, int forIndex) {
        // Decides what point i sends from whether it and point i - 1 lie inside the square
        // 0..canvasWidth, edges included: inside after inside sends the point; inside after
        // outside sends a black entry point on the border, then the point; outside after inside
        // sends only the exit point; outside after outside sends entry and exit points if the
        // segment crosses the canvas, else null.
        List<MyPoint> lstIntersection = new ArrayList<MyPoint>();
        MyPoint caryPoint = lstPoints.get(forIndex);
        if (caryPoint.x >= 0 && caryPoint.x <= canvasWidth && caryPoint.y >= 0 && caryPoint.y <= canvasWidth) {
            if (forIndex == 0 || !lstPoints.get(forIndex - 1).isOutPoint)
                lstIntersection.add(caryPoint);
            else {
                // Working on a clone keeps the stored previous point where it is; the black colour
                // makes getColorVaule_tf1 give 0 for this border point.
                MyPoint curPoint = lstPoints.get(forIndex - 1).clone();
                curPoint.color = Color.BLACK;
                curPoint.isOutPoint = false;
                // Equal x means a vertical segment: the entry is on the top edge when the previous
                // point is above the canvas, else on the bottom edge.
                if (caryPoint.x == curPoint.x) {
                    if (curPoint.y < 0)
                        curPoint.set(caryPoint.x, 0);
                    else
                        curPoint.set(caryPoint.x, canvasWidth);
                } else if (caryPoint.y == curPoint.y) {
                    if (curPoint.x < 0)
                        curPoint.set(0, caryPoint.y);
                    else
                        curPoint.set(canvasWidth, caryPoint.y);
                } else {
                    MyPoint preTempPoint = lstPoints.get(forIndex - 1);
                    // Line y = kx + b through both points. Its crossings are x0 at x = 0, xNum at
                    // x = canvasWidth, y0 at y = 0 and yNum at y = canvasWidth. The equal-x and
                    // equal-y branches above keep k finite and non-zero here. Example: previous
                    // (-10, 0) and current (10, 20) give k = 1, b = 10, so the entry point is (0, 10).
                    float k = ((float) (caryPoint.y - preTempPoint.y)) / ((float) (caryPoint.x - preTempPoint.x));
                    float b = caryPoint.y - k * caryPoint.x;
                    int x0 = (int) b;
                    int xNum = (int) (k * canvasWidth + b);
                    int y0 = (int) ((-1) * b / k);
                    int yNum = (int) ((canvasWidth - b) / k);
                    // The entry is taken on the edge the previous point lies beyond when the
                    // crossing there falls within 0..canvasWidth, checked left, right, then top;
                    // otherwise the bottom edge at yNum is used.
                    if (preTempPoint.x < 0 && x0 >= 0 && x0 <= canvasWidth)
                        curPoint.set(0, x0);
                    else if (preTempPoint.x > canvasWidth && xNum >= 0 && xNum <= canvasWidth)
                        curPoint.set(canvasWidth, xNum);
                    else if (preTempPoint.y < 0 && y0 >= 0 && y0 <= canvasWidth)
                        curPoint.set(y0, 0);
                    else
                        curPoint.set(yNum, canvasWidth);
                }
                lstIntersection.add(curPoint);
                lstIntersection.add(caryPoint);
            }
        } else {
            // The next iteration reads this flag as "previous point outside"; getPatternData_tf1
            // clears it again at the start of each point's turn.
            caryPoint.isOutPoint = true;
            // An outside first point has no segment before it, so nothing is sent.
            if (forIndex == 0)
                return null;
            if (forIndex != 0 && lstPoints.get(forIndex - 1).isOutPoint) {
                // Both ends are clones, so the stored points keep their positions; the entry end
                // is black and the exit end keeps this point's colour.
                MyPoint curPoint = lstPoints.get(forIndex - 1).clone();
                curPoint.color = Color.BLACK;
                MyPoint exitPoint = caryPoint.clone();
                // Only a segment that crosses the canvas produces output here. One parallel to an
                // axis that spans the canvas has both ends moved onto opposite borders; the stored
                // point itself stays where it is.
                if (caryPoint.x == curPoint.x && caryPoint.x >= 0 && caryPoint.x <= canvasWidth && (caryPoint.y < 0) != (curPoint.y < 0)) {
                    // Both ends lie outside with x inside the canvas and only one has y < 0, so
                    // the other is below the canvas. Coming from below, the entry is on the bottom
                    // edge and the exit on the top; otherwise the reverse.
                    if (caryPoint.y < 0 && curPoint.y > canvasWidth) {
                        curPoint.set(caryPoint.x, canvasWidth);
                        lstIntersection.add(curPoint);
                        exitPoint.set(caryPoint.x, 0);
                        lstIntersection.add(exitPoint);
                    } else {
                        curPoint.set(caryPoint.x, 0);
                        lstIntersection.add(curPoint);
                        exitPoint.set(caryPoint.x, canvasWidth);
                        lstIntersection.add(exitPoint);
                    }
                    return lstIntersection;
                } else if (caryPoint.y == curPoint.y && caryPoint.y >= 0 && caryPoint.y <= canvasWidth && (caryPoint.x < 0) != (curPoint.x < 0)) {
                    // The same reasoning along x: coming from the right, the entry is on the right
                    // edge and the exit on the left; otherwise the reverse.
                    if (caryPoint.x < 0 && curPoint.x > canvasWidth) {
                        curPoint.set(canvasWidth, caryPoint.y);
                        lstIntersection.add(curPoint);
                        exitPoint.set(0, caryPoint.y);
                        lstIntersection.add(exitPoint);
                    } else {
                        curPoint.set(0, caryPoint.y);
                        lstIntersection.add(curPoint);
                        exitPoint.set(canvasWidth, caryPoint.y);
                        lstIntersection.add(exitPoint);
                    }
                    return lstIntersection;
                } else if (caryPoint.x == curPoint.x || caryPoint.y == curPoint.y) {
                    // Parallel to an axis on one side of or beside the canvas: it never touches it.
                    return null;
                } else {
                    float k = ((float) (caryPoint.y - curPoint.y)) / ((float) (caryPoint.x - curPoint.x));
                    float b = caryPoint.y - k * caryPoint.x;
                    int x0 = (int) b;
                    int xNum = (int) (k * canvasWidth + b);
                    int y0 = (int) ((-1) * b / k);
                    int yNum = (int) ((canvasWidth - b) / k);
                    // The segment leaves through a border with this point on its outer side and the
                    // previous point on its inner side, and enters through one the other way round;
                    // without both it misses the canvas.
                    if (caryPoint.x < 0 && curPoint.x >= 0 && x0 >= 0 && x0 <= canvasWidth)
                        exitPoint.set(0, x0);
                    else if (caryPoint.x > canvasWidth && curPoint.x <= canvasWidth && xNum >= 0 && xNum <= canvasWidth)
                        exitPoint.set(canvasWidth, xNum);
                    else if (caryPoint.y < 0 && curPoint.y >= 0 && y0 >= 0 && y0 <= canvasWidth)
                        exitPoint.set(y0, 0);
                    else if (caryPoint.y > canvasWidth && curPoint.y <= canvasWidth && yNum >= 0 && yNum <= canvasWidth)
                        exitPoint.set(yNum, canvasWidth);
                    else
                        return null;
                    // Example on a canvas of 100: previous (-10, 50) and current (50, -10) give k
                    // = -1, b = 40, so x0 = 40 and y0 = 40; the exit is (40, 0) on the top edge,
                    // the entry (0, 40) on the left edge, and the pair is sent entry first.
                    if (curPoint.x < 0 && caryPoint.x >= 0 && x0 >= 0 && x0 <= canvasWidth)
                        curPoint.set(0, x0);
                    else if (curPoint.x > canvasWidth && caryPoint.x <= canvasWidth && xNum >= 0 && xNum <= canvasWidth)
                        curPoint.set(canvasWidth, xNum);
                    else if (curPoint.y < 0 && caryPoint.y >= 0 && y0 >= 0 && y0 <= canvasWidth)
                        curPoint.set(y0, 0);
                    else if (curPoint.y > canvasWidth && caryPoint.y <= canvasWidth && yNum >= 0 && yNum <= canvasWidth)
                        curPoint.set(yNum, canvasWidth);
                    else
                        return null;
                    lstIntersection.add(curPoint);
                    lstIntersection.add(exitPoint);
                    return lstIntersection;
                }
            } else {
                // Previous point inside, this one outside: only the exit point on the border is
                // sent, a clone carrying this point's colour; this point itself is not sent.
                MyPoint curPoint = caryPoint.clone();
                if (caryPoint.x == lstPoints.get(forIndex - 1).x) {
                    if (caryPoint.y < 0)
                        curPoint.set(caryPoint.x, 0);
                    else
                        curPoint.set(caryPoint.x, canvasWidth);
                } else if (caryPoint.y == lstPoints.get(forIndex - 1).y) {
                    if (caryPoint.x < 0)
                        curPoint.set(0, caryPoint.y);
                    else
                        curPoint.set(canvasWidth, caryPoint.y);
                } else {
                    MyPoint preTempPoint = lstPoints.get(forIndex - 1);
                    float k = ((float) (caryPoint.y - preTempPoint.y)) / ((float) (caryPoint.x - preTempPoint.x));
                    float b = caryPoint.y - k * caryPoint.x;
                    int x0 = (int) b;
                    int xNum = (int) (k * canvasWidth + b);
                    int y0 = (int) ((-1) * b / k);
                    int yNum = (int) ((canvasWidth - b) / k);
                    // The exit lies on the edge this point is beyond. Example on a canvas of 100:
                    // previous (50, 50) and current (150, 100) give k = 0.5, b = 25, xNum = 75, so
                    // the exit is (100, 75).
                    if (caryPoint.x < 0 && x0 >= 0 && x0 <= canvasWidth)
                        curPoint.set(0, x0);
                    else if (caryPoint.x > canvasWidth && xNum >= 0 && xNum <= canvasWidth)
                        curPoint.set(canvasWidth, xNum);
                    else if (caryPoint.y < 0 && y0 >= 0 && y0 <= canvasWidth)
                        curPoint.set(y0, 0);
                    else
                        curPoint.set(yNum, canvasWidth);
                }
                lstIntersection.add(curPoint);
            }
        }
        // Reached by the inside cases and by the inside-to-outside case; the outside-to-outside
        // case returns earlier.
        return lstIntersection;
    }

    /**
     * 图片数据转换，tf2格式
     *
     * @param lstGrap 迭加有控制曲线的图形
     * @return 符合通信协议的数据
     */
    public List<Byte> getPatternData_tf2(List<Graphical> lstGrap) {
        // Each point within range adds six bytes: radius, red plus polar angle, then green plus
        // blue, each a little-endian short. No clipping is done here and isOutPoint is left as it
        // is.
        List<Byte> lstData = new ArrayList<Byte>();
        MyPoint canvasOrigin = getCanvasOrigin();
        List<MyPoint> lstPoints = new ArrayList<MyPoint>();
        for (Graphical caryGrap : lstGrap) {
            if (caryGrap.getDrawGrapPointList() != null) {
                lstPoints.addAll(caryGrap.getDrawGrapPointList());
            }
        }
        for (int index = 0; index < lstPoints.size(); index++) {
            MyPoint caryPoint = lstPoints.get(index);
            if (caryPoint.x <= canvasWidth && caryPoint.y <= canvasWidth) {// 超出画布右边或下边的点不做处理
                // 半径
                int polarRadiusValue = getPolarRadiusValue(canvasOrigin, caryPoint);
                // No colour bits are added to the radius here, unlike tf1.
                List<Byte> bytesArray1 = System_DataType_Util.shortToByteListSamllEndian(((short) polarRadiusValue));
                lstData.addAll(bytesArray1);
                // 颜色各分量取高6位
                int rValue = Color.red(caryPoint.color) >> 2;
                int gValue = Color.green(caryPoint.color) >> 2;
                int bValue = Color.blue(caryPoint.color) >> 2;
                int includedAngleValue = 0;
                int rgbColorValue = 0, rgbColorValue_r = 0, rgbColorValue_g = 0, rgbColorValue_b = 0;
                // Point 0 keeps all colour fields at 0. The index also counts skipped points, so
                // if point 0 is skipped, the next kept point still carries its colour.
                if (index > 0) {
                    // Red takes bits 10 to 15 above the polar angle; red 255 gives 63 << 10 =
                    // 64512, plus at most 1023 for the angle.
                    rgbColorValue_r = (rValue << 10) + includedAngleValue;
                    rgbColorValue_g = gValue << 10;
                    rgbColorValue_b = bValue << 4;
                    // Green lands in bits 10 to 15 and blue in bits 4 to 9, with the low 4 bits
                    // zero: green 255 and blue 255 give 64512 + 1008 = 65520.
                    rgbColorValue = rgbColorValue_g + rgbColorValue_b;
                }
                // 红色分量和极角
                int polarAngleValue = getPolarAngleValue(canvasOrigin, caryPoint);
                List<Byte> bytesArray2 = System_DataType_Util.shortToByteListSamllEndian(((short) (rgbColorValue_r + polarAngleValue)));
                lstData.addAll(bytesArray2);

                // 绿色和蓝色分量
                List<Byte> bytesArray3 = System_DataType_Util.shortToByteListSamllEndian(((short) rgbColorValue));
                lstData.addAll(bytesArray3);
            }
        }
        return lstData;
    }
}
