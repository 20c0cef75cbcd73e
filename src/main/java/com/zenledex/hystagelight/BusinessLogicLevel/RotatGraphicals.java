/*
 * Turns a finger drag into a rotation angle about a centre and applies it to the selected
 * graphicals. The centre and the four corners of the selection rectangle come from the first
 * rectangle passed to getRotatAngle or to the Rect overload of rotatGraphicalsRect. They stay
 * fixed until denstroyRotatCenterPoint clears them, so one gesture runs between those calls. Each
 * rotatGraphicalsRect call rotates the selected graphicals' points through GeneratingGraphics and
 * recomputes each one's bounding rectangle and centre. On steps that are not final it also rotates
 * and draws the corners and the centre. backUnSelGraps redraws through drawingManager and backs up
 * the view's bitmap.
 */
package com.zenledex.hystagelight.BusinessLogicLevel;

import android.graphics.Rect;

import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.MyDrawView;
import com.zenledex.hystagelight.ModelLevel.MyPoint;
import com.zenledex.hystagelight.ModelLevel.OperationHelper;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Math_Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 旋转图形
 * <p>
 * 把手指拖动转成角度，其他处理根据返回的参数进行处理。
 * 不记录图形最终旋转多少度的角度</s>
 */

public class RotatGraphicals {
    /**
     * 一个MyDrawView类的对象
     */
    private MyDrawView myDrawView;
    /**
     * 一个OperationHelper类的对象
     */
    private OperationHelper operationHelper;
    /**
     * 一个DrawGraphicals类的对象
     */
    private DrawGraphicals drawGraphics;
    /**
     * 一个DrawingManager类的对象
     */
    private DrawingManager drawingManager;
    /**
     * 旋转中心
     */
    private MyPoint rotatCenterPoint;
    /**
     * Corners of the selection rectangle in outline order, rotated by each non-final step so they
     * follow the accumulated rotation; null when no gesture is running.
     */
    private List<MyPoint> rectPointList;

    public RotatGraphicals(MyDrawView myDrawView, OperationHelper operationHelper, DrawGraphicals drawGraphics,
                           DrawingManager drawingManager) {
        this.myDrawView = myDrawView;
        this.operationHelper = operationHelper;
        this.drawGraphics = drawGraphics;
        this.drawingManager = drawingManager;
    }

    /**
     * Corners are added top-left, top-right, bottom-right, bottom-left, so consecutive points walk
     * round the outline; Rect(10, 20, 110, 70) gives (10, 20), (110, 20), (110, 70), (10, 70).
     */
    public List<MyPoint> getRotatRect(Rect rotatRect) {
        List<MyPoint> lstRectPoint = new ArrayList<MyPoint>();
        MyPoint rePoint1 = new MyPoint(rotatRect.left, rotatRect.top);
        MyPoint rePoint2 = new MyPoint(rotatRect.right, rotatRect.top);
        MyPoint rePoint3 = new MyPoint(rotatRect.left, rotatRect.bottom);
        MyPoint rePoint4 = new MyPoint(rotatRect.right, rotatRect.bottom);
        lstRectPoint.add(rePoint1);
        lstRectPoint.add(rePoint2);
        lstRectPoint.add(rePoint4);
        lstRectPoint.add(rePoint3);
        return lstRectPoint;
    }

    /**
     * 获得旋转的角度
     *
     * @param rotatRect 旋转的矩形，只在旋转中心尚未确定时使用
     * @param pointX    手指按下的横坐标
     * @param pointY    手指按下的纵坐标
     * @param tPointX   手指后来滑到的横坐标
     * @param tPointY   手指后来滑到的纵坐标
     * @return 旋转的角度
     */
    public double getRotatAngle(Rect rotatRect, float pointX, float pointY, float tPointX, float tPointY) {
        double returnValue = 0.0;
        MyPoint downPoint = new MyPoint(pointX, pointY);
        MyPoint movePoint = new MyPoint(tPointX, tPointY);
        // Only the first call of a gesture uses rotatRect; later rectangles are ignored until
        // denstroyRotatCenterPoint.
        if (rotatCenterPoint == null || rectPointList == null) {
            rotatCenterPoint = new MyPoint(rotatRect.centerX(), rotatRect.centerY());
            rectPointList = getRotatRect(rotatRect);
        }
        // 判断方向
        int direction = operationHelper.getRotatCoefficient(rotatCenterPoint, downPoint, movePoint);
        double angle = System_Math_Util.Angle(rotatCenterPoint, downPoint, movePoint);
        // 方向为正时直接取角度，否则取 2π 减去该角度
        if (angle <= Math.PI && angle >= -Math.PI) {
            if (direction > 0) {
                returnValue = angle;
            } else {
                // Example: an angle of 0.1 with a non-positive direction gives 2π - 0.1 ≈ 6.183.
                returnValue = Math.PI * 2 - angle;
            }
        } else {
            // An angle outside [-π, π] is replaced by a step of 0.01 in the drag direction, e.g.
            // -0.01 when the direction is -1.
            returnValue = direction * 0.01;
        }
        return returnValue;
    }

    /**
     * 旋转选取的图形
     *
     * @param lstCopyGrap       图形的集合
     * @param angle             被旋转角度
     * @param isEnd             是否为最后的绘图
     * @param isShowCenterPoint 是否一边旋转一边显示图形
     * @return 旋转后包含选取区域的范围
     */
    public Rect rotatGraphicalsRect(List<Graphical> lstCopyGrap, double angle, boolean isEnd, boolean isShowCenterPoint) {
        // Corners turn only on non-final steps; the final step rotates the graphicals but not the
        // outline.
        if (isEnd == false) {
            // Requires getRotatAngle or the Rect overload to have run since the last
            // denstroyRotatCenterPoint, otherwise rectPointList is null here.
            for (MyPoint caryPoint : rectPointList) {
                GeneratingGraphics.angleRotationPointVoid(rotatCenterPoint, caryPoint, angle);
            }
        }
        // The selected graphicals are rotated on every call, final or not; only a final call
        // returns their joined bounds, other calls get Rect(0, 0, 0, 0).
        Rect newTempRect = showRotatedGraphicals(lstCopyGrap, rotatCenterPoint, angle, isEnd, isShowCenterPoint);
        if (isEnd == false)
            showRotatRectCenterPoint();
        return newTempRect;
    }

    /**
     * 销毁旋转中心点
     */
    public void denstroyRotatCenterPoint() {
        // With both cleared, the next getRotatAngle or Rect overload takes its centre and corners
        // from the rectangle it is given.
        rotatCenterPoint = null;
        rectPointList = null;
    }

    /**
     * 显示旋转的中心点和旋转的矩形区域
     */
    public void showRotatRectCenterPoint() {
        if (rectPointList != null && rotatCenterPoint != null) {
            myDrawView.drawPoints(rectPointList, true, true);
            myDrawView.showCenterPoint(rotatCenterPoint);
        }
    }

    /**
     * 旋转选取的图形
     *
     * @param selRegion        即将进行选取的矩形，旋转中心尚未确定时取其中心
     * @param lstCopyGrap      图形的集合
     * @param angle            被旋转角度
     * @param isEnd            是否为最后的绘图
     * @param isShowCenterPoint 是否一边旋转一边显示图形
     * @return 旋转选取的图形
     */
    public Rect rotatGraphicalsRect(Rect selRegion, List<Graphical> lstCopyGrap, double angle, boolean isEnd, boolean isShowCenterPoint) {
        // Like getRotatAngle, this sets the centre and corners from selRegion when unset. The third
        // argument goes on as isEnd and the fourth as isShowCenterPoint.
        if (rotatCenterPoint == null || rectPointList == null) {
            rotatCenterPoint = new MyPoint(selRegion.centerX(), selRegion.centerY());
            rectPointList = getRotatRect(selRegion);
        }
        return rotatGraphicalsRect(lstCopyGrap, angle, isEnd, isShowCenterPoint);
    }

    /**
     * 旋转图形核心方法
     *
     * @param graphical      即将被选取的图形
     * @param rotatCenter    旋转中心
     * @param rotatRadian    旋转角度
     */
    private void rotatGraphical(Graphical graphical, MyPoint rotatCenter, double rotatRadian) {
        // Bounds start from the first rotated point rather than from 0, so a shape away from the
        // origin isn't stretched to include it; a null or empty point list leaves Rect(0, 0, 0, 0)
        // and centre (0, 0).
        int minX = 0, minY = 0, maxX = 0, maxY = 0;
        List<MyPoint> lstCurPoint = graphical.getDrawGrapPointList();
        boolean isFirstPoint = true;
        if (lstCurPoint != null) {
            for (int i = 0; i < lstCurPoint.size(); i++) {
                MyPoint curPoint = lstCurPoint.get(i);
                // Rotates about rotatCenter by rotatRadian through GeneratingGraphics; the bounds
                // below are read from curPoint after that call.
                GeneratingGraphics.angleRotationPointVoid(rotatCenter, curPoint, rotatRadian);
                if (isFirstPoint) {
                    minX = curPoint.x;
                    minY = curPoint.y;
                    maxX = curPoint.x;
                    maxY = curPoint.y;
                    isFirstPoint = false;
                } else {
                    if (curPoint.x < minX) {
                        minX = curPoint.x;
                    }
                    if (curPoint.x > maxX) {
                        maxX = curPoint.x;
                    }
                    if (curPoint.y < minY) {
                        minY = curPoint.y;
                    }
                    if (curPoint.y > maxY) {
                        maxY = curPoint.y;
                    }
                }
            }
        }
        Rect caryRect = new Rect(minX, minY, maxX, maxY);
        graphical.setCurGrapRect(caryRect);
        graphical.setCenterPoint(new MyPoint(caryRect.centerX(), caryRect.centerY()));
    }

    /**
     * 显示旋转后的图形
     *
     * @param lstCopyGrap  所有图形的集合
     * @param rotatCenter  图形选区的旋转中心
     * @param rotatRadian  图形选区旋转的角度
     * @param isEnd        是否为最后的绘图
     * @param isShowScreen 是否一边移动一边显示图形
     * @return 最后的绘图时返回旋转后包含选中图形的范围，否则返回空矩形
     */
    public Rect showRotatedGraphicals(List<Graphical> lstCopyGrap, MyPoint rotatCenter, double rotatRadian, boolean isEnd,
                                      boolean isShowScreen) {
        // Bounds are joined only when isEnd is set, and only over selected graphicals; otherwise,
        // or with none selected, the result is Rect(0, 0, 0, 0). Example: (0, 0, 10, 10) and (5,
        // -5, 20, 8) join to (0, -5, 20, 10).
        int left = 0, top = 0, right = 0, bottom = 0;
        boolean isFirstRect = true;
        for (int i = 0; i < lstCopyGrap.size(); i++) {
            Graphical curGrap = lstCopyGrap.get(i);
            if (curGrap.getIsSelected()) {
                // 图形类处理
                rotatGraphical(curGrap, rotatCenter, rotatRadian);
                // UI层绘图显示
                if (isShowScreen)
                    drawGraphics.drawShape(curGrap);
            }
            if (curGrap.getIsSelected() && isEnd) {
                Rect caryRect = curGrap.getCurGrapRect();
                if (isFirstRect) {
                    left = caryRect.left;
                    top = caryRect.top;
                    right = caryRect.right;
                    bottom = caryRect.bottom;
                    isFirstRect = false;
                } else {
                    if (caryRect.left < left)
                        left = caryRect.left;
                    if (caryRect.right > right)
                        right = caryRect.right;
                    if (caryRect.top < top)
                        top = caryRect.top;
                    if (caryRect.bottom > bottom)
                        bottom = caryRect.bottom;
                }
            }
        }
        return new Rect(left, top, right, bottom);
    }

    public void backUnSelGraps(List<Graphical> lstGrap) {
        // Uses the list drawingManager returns for false; when it is empty, nothing is drawn and
        // no bitmap is backed up.
        List<Graphical> lstUnSelGrap = drawingManager.getGraphicalList(lstGrap, false);
        if (lstUnSelGrap.size() > 0) {
            // 重画图形
            drawingManager.drawGraphics(lstUnSelGrap, false);
            myDrawView.backUpAllUnSelGrapBmp();
        }
    }
}
