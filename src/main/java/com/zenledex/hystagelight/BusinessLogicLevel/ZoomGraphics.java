/*
 * Scales the selected graphics in a list, either step by step from a two-finger pinch or by a
 * given factor about the origin. Scaling moves each draw point toward or away from a base point,
 * then rebuilds the graphic's bounding rectangle and center from the moved points. For pinches,
 * setPreTwTouchPointDis must be given the starting finger distance before the first zoomGraphicals
 * call with touch points, because each call compares the new distance with the one kept from the
 * previous call.
 */
package com.zenledex.hystagelight.BusinessLogicLevel;

import android.content.Context;
import android.graphics.Rect;

import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.MyPoint;
import com.zenledex.hystagelight.ModelLevel.OperationHelper;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Math_Util;

import java.util.List;

/**
 * 缩放图形
 */
public class ZoomGraphics {

    private OperationHelper operationHelper;
    private DrawGraphicals drawGraphicals;
    /**
     * Zero until set. With zero, a nonzero distance gives an infinite ratio, which is clamped to
     * 1.01 below, and a zero distance gives NaN, which passes the clamps unchanged.
     */
    private double preTwTouchPointDis = 0;//上次两手指触点距离

    public ZoomGraphics(Context context, DrawGraphicals drawGraphicals) {
        this.operationHelper = new OperationHelper(context);
        this.drawGraphicals = drawGraphicals;
    }

    /**
     * 缩放单个图形
     *
     * @param baseMyPoint
     * @param scale
     * @param curGraphical
     */
    private void zoomGraphical(MyPoint baseMyPoint, double scale, Graphical curGraphical) {
        int minX = 0;
        int minY = 0;
        int maxX = 0;
        int maxY = 0;
        List<MyPoint> pointList = curGraphical.getDrawGrapPointList();
        if (pointList != null) {
            boolean isFirst = true;
            for (int i = 0; i < pointList.size(); i++) {
                MyPoint point = pointList.get(i);
                // Each point keeps its direction from the base while its distance is multiplied by
                // scale: base (100,100), point (200,100) and scale 1.01 give (201,100).
                double curX = baseMyPoint.dx + (point.dx - baseMyPoint.dx) * scale;
                double curY = baseMyPoint.dy + (point.dy - baseMyPoint.dy) * scale;
                //更新画点坐标点
                point.set(curX, curY);

                // The bounds start from the first point rather than from zero, so a shape away
                // from the origin gets a tight box. With a null or empty list the rectangle and
                // center stay at (0,0).
                if (isFirst) {
                    isFirst = false;

                    minX = point.x;
                    minY = point.y;
                    maxX = point.x;
                    maxY = point.y;

                } else {
                    if (point.x < minX) {
                        minX = point.x;
                    }
                    if (point.x > maxX) {
                        maxX = point.x;
                    }
                    if (point.y < minY) {
                        minY = point.y;
                    }
                    if (point.y > maxY) {
                        maxY = point.y;
                    }
                }
            }
        }

        // Rectangle and center are both replaced from the moved points, so they follow the scaled
        // shape.
        Rect rect = new Rect(minX, minY, maxX, maxY);
        MyPoint centerPoint = new MyPoint(rect.centerX(), rect.centerY());
        curGraphical.setCenterPoint(centerPoint);
        curGraphical.setCurGrapRect(rect);
    }

    /**
     * 设置刚开始两个触点的之间的距离
     *
     * @param startPreTwTouchPointDis
     */
    public void setPreTwTouchPointDis(double startPreTwTouchPointDis) {
        preTwTouchPointDis = startPreTwTouchPointDis;
    }

    /**
     * 根据两个触点的移动缩放选中的图形
     *
     * @param basePoint
     * @param graphicalList
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return
     */
    public Rect zoomGraphicals(MyPoint basePoint, List<Graphical> graphicalList, float x1, float y1, float x2, float y2) {
        double twTouchPointDis = System_Math_Util.getDistance(x1, y1, x2, y2);
        // Only the direction of the change is used: any growth in finger distance becomes 1.01 and
        // any shrink becomes 0.99, so each move event scales by one percent. Going from 200 to 260
        // pixels gives 1.01, not 1.3, and equal distances keep 1, which leaves the shapes as they
        // are.
        double scale = twTouchPointDis / preTwTouchPointDis;
        if (scale > 1) {
            scale = 1.01;
        }
        if (scale < 1) {
            scale = 0.99;
        }


        int minX = 0;
        int minY = 0;
        int maxX = 0;
        int maxY = 0;

        boolean isFirst = true;
        for (int h = 0; h < graphicalList.size(); h++) {
            Graphical curGraphical = graphicalList.get(h);
            // Unselected graphics are neither scaled, redrawn nor counted in the bounds.
            if (curGraphical.getIsSelected() == false) {
                continue;
            }
            zoomGraphical(basePoint, scale, curGraphical);
            drawGraphicals.drawShape(curGraphical);
            Rect curGrapRect = curGraphical.getCurGrapRect();

            // The returned rectangle is the union of the selected graphics' rectangles; with none
            // selected it is (0,0,0,0).
            if (isFirst) {
                isFirst = false;
                minX = curGrapRect.left;
                minY = curGrapRect.top;
                maxX = curGrapRect.right;
                maxY = curGrapRect.bottom;

            } else {
                if (curGrapRect.left < minX) {
                    minX = curGrapRect.left;
                }
                if (curGrapRect.right > maxX) {
                    maxX = curGrapRect.right;
                }

                if (curGrapRect.top < minY) {
                    minY = curGrapRect.top;
                }
                if (curGrapRect.bottom > maxY) {
                    maxY = curGrapRect.bottom;
                }
            }
        }

        Rect newRect = new Rect(minX, minY, maxX, maxY);
        // When operationHelper.isMinRect accepts the union, it is replaced by the result of
        // excludeMinRect.
        if (operationHelper.isMinRect(newRect)) {
            newRect = operationHelper.excludeMinRect(newRect);
        }

        //重置
        preTwTouchPointDis = twTouchPointDis;

        // The current distance has been stored by this point, so the next call measures its ratio
        // against this move rather than against the start of the pinch.
        return newRect;
    }

    /**
     * 缩放选中的图形
     *
     * @param graphicalList
     * @param scale
     */
    public List<Graphical> zoomGraphicals(List<Graphical> graphicalList, float scale) {
        // Scales about the origin by the given factor with no clamping, changing the graphics in
        // place and returning the same list: scale 0.5 moves a point at (400,300) to (200,150).
        // Nothing is redrawn here.
        MyPoint myPoint = new MyPoint(0.0, 0.0);

        for (int h = 0; h < graphicalList.size(); h++) {
            Graphical curGraphical = graphicalList.get(h);
            boolean isSelected = curGraphical.getIsSelected();
            if (isSelected) {
                zoomGraphical(myPoint, scale, curGraphical);
            }
        }

        return graphicalList;
    }
}
