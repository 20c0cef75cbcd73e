/*
 * Public fields only: short x, y and their maxima, four int edges, a count and a start flag.
 */
package com.zenledex.hystagelight.ModelLevel;

//形状点
public class ShapPoint {
    public short x;
    public short y;
    public short x_Max;
    public short y_Max;
    public int left,top,right,bottom;
    public int pointsNum;
    public boolean isStartPoint = false;
}
