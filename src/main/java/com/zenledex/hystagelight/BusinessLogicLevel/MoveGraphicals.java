/*
 * Translates the selected graphics by the finger movement. The public moveGraphical has two modes.
 * In real-time mode it shifts every selected graphic's center and points by the step since the
 * previous finger position, redraws each one and returns their combined bounds. Otherwise it only
 * moves the given rect by the total displacement since the down position and leaves the graphics
 * untouched. The combined bounds are passed through OperationHelper, which may replace a rect it
 * flags as a minimum rect.
 */
package com.zenledex.hystagelight.BusinessLogicLevel;

import android.content.Context;
import android.graphics.Rect;

import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.MyPoint;
import com.zenledex.hystagelight.ModelLevel.OperationHelper;

import java.util.List;

/**
 * 移动图形
 */

public class MoveGraphicals {

    private DrawGraphicals drawGraphics;
    private OperationHelper operationHelper;

    /**
     * 初始化
     * */
    public MoveGraphicals(Context context, DrawGraphicals drawGraphics){
        this.drawGraphics = drawGraphics;
        operationHelper = new OperationHelper(context);
    }

    /**
     * 移动图形
     * */
    public Rect moveGraphical(List<Graphical> gapList, Rect curGapRect, float downX, float downY, float priorX
            , float priorY, float moveX, float moveY, boolean isRealTime){
        int curRectLockLeft = curGapRect.left;
        int curRectLockTop = curGapRect.top;

        // This is the rect's original corner plus the total displacement since the finger went
        // down, with each coordinate truncated separately. Example: left 50, downX 10.7 and moveX
        // 40.2 give 50 + (40 - 10) = 80.
        int x = curRectLockLeft + ((int)moveX - (int)downX);
        int y = curRectLockTop + ((int)moveY - (int)downY);
        //画矩形
        if(isRealTime){
            // The step since the previous finger position is used here, not the total since the
            // down position, because each call has already shifted the points once. Using the
            // total would add earlier movement again.
            float dx = moveX  - priorX;
            float dy = moveY - priorY;
            // In this branch the passed rect is left unchanged and a new rect is returned. In the
            // other branch offsetTo changes the caller's rect in place and returns it.
            curGapRect = showMovedGraphicals(gapList,dx,dy);
        }else {
            //在点击处画
            curGapRect.offsetTo(x,y);
        }
        return curGapRect;
    }

    /**
     * 移动某个图形点数据
     */
    private void moveGraphical(Graphical curGrap, float dx, float dy){
        MyPoint lockPoint =  curGrap.getCenterPoint();
        // The center moves by the same step as the points, so it stays aligned with the shifted
        // shape.
        MyPoint newLockPoint = new MyPoint(lockPoint.x + dx, lockPoint.y + dy);
        curGrap.setCenterPoint(newLockPoint);

        List<MyPoint> grapPoints = curGrap.getDrawGrapPointList();
        int maxX = 0, minX = 0;
        int maxY = 0, minY = 0;
        if(grapPoints != null){
            boolean isInit = true;
            for (int i = 0; i < grapPoints.size(); i++){
                MyPoint pointData = grapPoints.get(i);
                // Points are shifted in place. The bounding box is then rebuilt from the new
                // coordinates, and it stays (0,0,0,0) when the point list is null.
                pointData.set((double) pointData.x + dx, (double) pointData.y + dy);
                if(isInit){
                    maxX = pointData.x;
                    minX = pointData.x;
                    maxY = pointData.y;
                    minY = pointData.y;
                    isInit = false;
                }else {
                    if(pointData.x < minX){
                        minX = pointData.x;
                    }
                    if(pointData.x > maxX){
                        maxX = pointData.x;
                    }
                    if(pointData.y < minY){
                        minY = pointData.y;
                    }
                    if(pointData.y > maxY){
                        maxY = pointData.y;
                    }
                }
            }
        }
        Rect rect1 = new Rect(minX, minY, maxX, maxY);
        curGrap.setCurGrapRect(rect1);
    }

    /**
     * 移动所有选中的图形，返回其合并范围
     */
    public Rect showMovedGraphicals(List<Graphical> gapList,float dx,float dy){
        int maxX = 0, minX = 0;
        int maxY = 0, minY = 0;
        boolean isInit = true;
        for (int i = 0; i < gapList.size(); i++) {
            Graphical curGrap = gapList.get(i);
            if (curGrap.getIsSelected()) {
                moveGraphical(curGrap, dx, dy);
                //绘制当前图形
                drawGraphics.drawShape(curGrap);
                Rect rect1 = curGrap.getCurGrapRect();

                // The first selected graphic seeds the union. With no graphic selected, (0,0,0,0)
                // goes on to operationHelper.
                if (isInit) {
                    maxX = rect1.right;
                    minX = rect1.left;
                    maxY = rect1.bottom;
                    minY = rect1.top;
                    isInit = false;
                }
                if (rect1.left < minX) {
                    minX = rect1.left;
                }
                if (rect1.right > maxX) {
                    maxX = rect1.right;
                }
                if (rect1.top < minY) {
                    minY = rect1.top;
                }
                if (rect1.bottom > maxY) {
                    maxY = rect1.bottom;
                }
            }

        }
        Rect rect = new Rect(minX, minY, maxX, maxY);
        // When operationHelper flags the union as a minimum rect, the rect returned by
        // excludeMinRect replaces it.
        if(operationHelper.isMinRect(rect)){
            rect = operationHelper.excludeMinRect(rect);
        }
        return rect;
    }

}
