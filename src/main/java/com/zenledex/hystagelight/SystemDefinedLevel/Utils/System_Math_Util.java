/*
 * Static plane-geometry helpers for slope, angle and distance, computed from coordinates. Every
 * angle method returns radians, from acos, whatever its name says. getAngleADegree and
 * getAngleBDegree find the three side lengths through the int getDistance and apply the law of
 * cosines.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.Utils;

import android.graphics.Point;

import com.zenledex.hystagelight.ModelLevel.MyPoint;

/**
 * 这里专门用来实现常用的数学函数。
 */
public class System_Math_Util {
    /*
     * 用来实现两点决定的直线的斜率k。
     */
    public static float getLineSlope(MyPoint ptStart,MyPoint ptEnd){
        float dy = ptEnd.y - ptStart.y;
        float dx = ptEnd.x - ptStart.x;
        // Float division never throws: points on a vertical line give Infinity, and two equal
        // points give NaN; (0,0) to (2,4) gives 2.
        return dy/dx;
    }
    /**
     * 计算三个点形成的角度。
     * @param ptRefer 参考点
     * @param ptOne 第一个点。
     * @param ptTwo 第二个点。
     * @return 弧度表示的角度。
     */
    public static double Angle(MyPoint ptRefer,MyPoint ptOne,MyPoint ptTwo){
        float dx1 = ptOne.x  - ptRefer.x;
        float dy1 = ptOne.y - ptRefer.y;
        float dx2 = ptTwo.x - ptRefer.x;
        float dy2 = ptTwo.y  - ptRefer.y;
        float c = (float)Math.sqrt(dx1 * dx1 + dy1 * dy1) * (float)Math.sqrt(dx2 * dx2 + dy2 * dy2);
        // The product of the two lengths is 0 when either point sits on ptRefer, and 0 is then
        // returned instead of dividing by zero.
        if (c == 0) return 0;
        // The dot product divided by the product of the lengths is the cosine of the angle at
        // ptRefer: with ptRefer (0,0), ptOne (1,0) and ptTwo (0,1) it is 0, so the result is π/2.
        return Math.acos((dx1 * dx2 + dy1 * dy2) /c);
    }
    /**
     * 计算两点的距离。
     * @param ptOne 第一个点。
     * @param ptTwo 第二个点。
     * @return 结果。
     */
    public static double getDistance(Point ptOne,Point ptTwo){
        return getDistance(ptOne.x,ptOne.y,ptTwo.x,ptTwo.y);
    }
    /**
     * 计算两点的距离。
     */
    public static double getDistance(int xStr,int yStr,int xEnd,int yEnd) {
        // The subtraction is done in int before squaring: (0,0) to (3,4) gives 5.
        return Math.sqrt(Math.pow(xStr - xEnd, 2) + Math.pow(yStr - yEnd, 2));
    }
    /**
     * 计算两点的距离。
     */
    public static double getDistance(float xA, float yA, float xB, float yB) {
        return Math.sqrt(Math.pow(xB - xA, 2) + Math.pow(yB - yA, 2));
    }
    /**
     * 通过三点坐标计算出小于等于180度的角的值，A在BC的顶点上，返回值是a的弧度。
     * 另外方式的实现
     */
    public static double getAngleADegree(int x1, int y1, int x2, int y2, int x3, int y3) {
        double a, b, c;
        a = getDistance(x2, y2, x3, y3);
        b = getDistance(x1, y1, x3, y3);
        c = getDistance(x1, y1, x2, y2);
        // Side a lies opposite the first point, so this is the angle at (x1,y1): for (0,0), (1,0),
        // (0,1) it gives (1+1-2)/2 = 0, so π/2. Two equal points make b or c 0, and the result
        // becomes NaN.
        double degreeA = Math.acos((Math.pow(b, 2) + Math.pow(c, 2) - Math.pow(a, 2)) / (2 * b * c));
        return degreeA;
    }
    public static double getAngleBDegree(int x1, int y1, int x2, int y2, int x3, int y3) {
        double a, b, c;
        a = getDistance(x2, y2, x3, y3);
        b = getDistance(x1, y1, x3, y3);
        c = getDistance(x1, y1, x2, y2);
        // This is the angle at (x2,y2): for the same points it gives (1+2-1)/(2·√2) ≈ 0.7071, so
        // π/4.
        double degreeB = Math.acos((Math.pow(c, 2) + Math.pow(a, 2) - Math.pow(b, 2)) / (2 * a * c));
        return degreeB;
    }
}
