/*
 * Point that keeps double coordinates dx, dy beside the int x, y of android.graphics.Point, plus
 * colour and drawing flags; the double constructor and set(double, double) keep both pairs in
 * step.
 */
package com.zenledex.hystagelight.ModelLevel;

import android.graphics.Point;

public class MyPoint extends Point implements Cloneable{

    /**
     * double型的x,y坐标，比整型x,y更精确
     */
    public double dx;
    public double dy;
    public int color;
    public boolean isOriginalPoint;
    // 首末点 标志
    public boolean isStartPoint;

    // 是否在当前选框范围外
    public boolean isOutPoint;
    // 是否屏蔽点
    public boolean isHided;

    public MyPoint() {

    }

    public MyPoint(double dx, double dy) {
        super((int) dx, (int) dy);
        this.dx = dx;
        this.dy = dy;
    }

    /**
     * Stores the doubles, then calls Point's int overload; the cast truncates toward zero, so
     * (2.7, -1.5) gives x=2, y=-1.
     */
    public void set(double dx, double dy) {
        this.dx = dx;
        this.dy = dy;
        this.set((int) dx, (int) dy);
    }

    @Override
    public MyPoint clone() {
        MyPoint newPoint = null;
        try {
            newPoint = (MyPoint)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return newPoint;
    }
}
