/*
 * Resizes the selected graphics by dragging one corner handle of their selection box while the
 * opposite corner stays locked at a lock point, either top-left (LOCKTOP) or bottom-right
 * (LOCKBOTTOM). isSelectedSingleLine sets mIsSingleLine, which moveFlexRectLock then reads while
 * it checks and shifts the handle rect. flexibleGraphics rescales each selected graphic's points
 * relative to the lock point, redraws it and returns a combined box anchored at the lock point.
 * showSelectedGrapsRect paints a black marker at the lock point and a blue handle at the free
 * corner. backUnSelGraps draws the graphics drawingManager returns for the false flag and has the
 * view back up that bitmap. minFlexSize and operRectWidth are set once in the constructor and
 * shared by all these steps.
 */
package com.zenledex.hystagelight.BusinessLogicLevel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.zenledex.hystagelight.ModelLevel.CanvasScreen;
import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.GraphicalType;
import com.zenledex.hystagelight.ModelLevel.MyDrawView;
import com.zenledex.hystagelight.ModelLevel.MyPoint;
import com.zenledex.hystagelight.ModelLevel.OperationType;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Dimen_Util;

import java.util.List;

/**
  * 对所绘制的图形进行等比、非等比缩放，图形编辑处理类
 */

public class FlexibleGraphicals {

    /**选择框拖动点矩形宽*/
    private int operRectWidth = 10;
    /**缩放时的最小宽度或高度*/
    private int minFlexSize = 50;
    private DrawGraphicals drawGraphics;
    private DrawingManager drawingManager;
    private CanvasScreen mCanvasScreen;
    private MyDrawView myDrawView;
    /**锁定矩形框之一的颜色*/
    private final static int lockRectColor = Color.BLACK;
    /**松开矩形框之一的颜色*/
    private final static int unLockRectColor = Color.BLUE;
    private enum ZoomType{
        /**等比例*/
        SCALE,
        /**非等比例*/
        MAGNIFY,
    }

    /** 初始化 */
    public FlexibleGraphicals(Context context, MyDrawView myDrawView
            , CanvasScreen mCanvasScreen, DrawingManager drawingManager
            , DrawGraphicals drawGraphics){
        this.myDrawView = myDrawView;
        this.drawingManager = drawingManager;
        this.drawGraphics = drawGraphics;
        this.mCanvasScreen = mCanvasScreen;
        // The defaults of 10 and 50 are replaced here. minFlexSize comes from a dimension
        // resource, and the handle size is 30dp converted to pixels for this device.
        minFlexSize = (int) context.getResources().getDimension(R.dimen.laserlight_draw_selrectminwidthheight);
        operRectWidth = System_Dimen_Util.dip2px(context, 30);
    }

    /**
     * 显示选中时的特殊标记
     * @return 未锁定一端的拖动点矩形
     */
    public Rect showSelectedGrapsRect(Rect rectGap, OperationType operationType, MyPoint lockPoint){
        // Stays null for any operation type other than LOCKTOP or LOCKBOTTOM, and then nothing is
        // painted.
        Rect rect = null;
        if(rectGap == null){
            return null;
        }
        if(operationType == OperationType.LOCKTOP) {
            //左上锁定
            Rect rect1 = new Rect(lockPoint.x - operRectWidth,lockPoint.y - operRectWidth, lockPoint.x, lockPoint.y);
            rect = new Rect(rectGap.right, rectGap.bottom
                    , rectGap.right + operRectWidth, rectGap.bottom + operRectWidth);
            myDrawView.showRect(rect1, Paint.Style.FILL,lockRectColor);
            myDrawView.showRect(rect, Paint.Style.FILL,unLockRectColor);
        }else if(operationType == OperationType.LOCKBOTTOM){
            //右下锁定
            rect = new Rect(rectGap.left - operRectWidth, rectGap.top - operRectWidth
                    , rectGap.left, rectGap.top);
            Rect rect1 = new Rect(lockPoint.x, lockPoint.y, lockPoint.x + operRectWidth, lockPoint.y + operRectWidth);
            myDrawView.showRect(rect1, Paint.Style.FILL,lockRectColor);
            myDrawView.showRect(rect, Paint.Style.FILL,unLockRectColor);
        }
        // Only the free-corner handle is returned, so the caller can hit-test touches against it.
        return rect;
    }

    public void backUnSelGraps(List<Graphical> graphicalList){
        // Nothing is drawn or backed up when drawingManager returns an empty list for the false
        // flag.
        List<Graphical> unSelGaps = drawingManager.getGraphicalList(graphicalList, false);
        if(unSelGaps.size() > 0){
            drawingManager.drawGraphics(unSelGaps,false);
            myDrawView.backUpAllUnSelGrapBmp();
        }
    }

    /**
     * Holds the result of the last isSelectedSingleLine call. Until that method runs it stays
     * false.
     */
    private boolean mIsSingleLine = false;
    /**
     * The flag is true only when exactly one graphic is selected and it is a VLINE or HLINE.
     * moveFlexRectLock reads it, so call this first.
     */
    public void isSelectedSingleLine(List<Graphical> graphicalList){
        List<Graphical> selGapList = drawingManager.getGraphicalList(graphicalList, true);
        if (selGapList.size() == 1) {
            Graphical gap = selGapList.get(0);
            if (gap.getCurGrapType() == GraphicalType.VLINE || gap.getCurGrapType() == GraphicalType.HLINE) {
                mIsSingleLine = true;
            }else {
                mIsSingleLine = false;
            }
        }else {
            mIsSingleLine = false;
        }
    }

    /**
     * 选择框移动 true: 移动成功
     * */
    public boolean moveFlexRectLock(Rect curRect,float downFingerX, float downFingerY,
                                    float fingerX, float fingerY, MyPoint lastDataPoint, OperationType operationType){
        // Finger displacement since the down position, truncated to whole pixels. If the move is
        // accepted, this same amount is used to offset curRect.
        int moveX = (int) (fingerX - downFingerX);
        int moveY = (int) (fingerY - downFingerY);
        int offsetX = 0;
        int offsetY = 0;
        boolean isMove = false;
        if(operationType == OperationType.LOCKTOP){
            // For LOCKTOP the handle's top-left corner may not come closer than minFlexSize to the
            // lock point. Example: lock (100,100) with minFlexSize 50 gives a lower limit of 150
            // on both axes.
            int dataX = lastDataPoint.x + minFlexSize;
            int dataY = lastDataPoint.y + minFlexSize;
            // 两边不能移动到起始点
            if(!mIsSingleLine){
                if(fingerX >= dataX && fingerX <= mCanvasScreen.width && fingerY <= mCanvasScreen.height) {
                    isMove = true;
                }else {
                    isMove = false;
                }
            }else{
                isMove = true;
                Log.i("draw", "单选横线或竖线");
            }
            // These are the largest left and top values that keep the whole handle rect inside the
            // canvas.
            int right = mCanvasScreen.width - curRect.width();
            int bottom = mCanvasScreen.height - curRect.height();
            offsetX = moveX + curRect.left;
            offsetY = moveY + curRect.top;
            // If the lock point lies on the handle's top row, only the horizontal range is
            // checked. If it lies on the handle's left column, only the vertical range is checked.
            // Otherwise both ranges are checked.
            if(lastDataPoint.y == curRect.top){
                if(offsetX < dataX || offsetX > right){
                    isMove = false;
                }
            }else if(lastDataPoint.x == curRect.left){
                if(offsetY < dataY || offsetY > bottom){
                    isMove = false;
                }
            }else {
                if(offsetX < dataX || offsetX > right || offsetY < dataY || offsetY > bottom){
                    isMove = false;
                }
            }
        }else if(operationType == OperationType.LOCKBOTTOM){
            // For LOCKBOTTOM the handle's bottom-right corner must stay at least minFlexSize
            // before the lock point. Example: lock (400,300) with minFlexSize 50 gives upper
            // limits of 350 and 250.
            int dataX = lastDataPoint.x - minFlexSize;
            int dataY = lastDataPoint.y - minFlexSize;
            if(!mIsSingleLine){
                // The finger is checked against zero on x only, and against the canvas width and
                // height.
                if(fingerX >= 0 && fingerX <= mCanvasScreen.width && fingerY <= mCanvasScreen.height){
                    isMove = true;
                }else {
                    isMove = false;
                }
            }else {
                isMove = true;
                Log.i("draw", "单选横线或竖线");
            }
            // The handle width and height serve as the lower limits, so that the handle, which
            // ends at this corner, cannot leave the canvas at the left or top.
            int left = curRect.width();
            int top = curRect.height();
            offsetX = moveX + curRect.right;
            offsetY = moveY + curRect.bottom;
            if(lastDataPoint.y == curRect.bottom){
                if(offsetX < left || offsetX > dataX){
                    isMove = false;
                }
            }else if(lastDataPoint.x == curRect.right){
                if(offsetY < top || offsetY > dataY){
                    isMove = false;
                }
            }else {
                if(offsetX < left || offsetX > dataX || offsetY < top || offsetY > dataY){
                    isMove = false;
                }
            }
        }
        // curRect moves by the finger step only when every bound passed. Any other operation type
        // returns false.
        if(isMove){
            curRect.offset(moveX, moveY);
        }
        return isMove;
    }

    /**
     * @param mHeadPointData 锁点数据点
     * @param inDataPoint 处理的数据点
     * @param lockType 锁点类型
     * @param dataStartX 按下时的手指点X
     * @param dataStartY 按下时的手指点Y
     * @param fingerX 手指移动点X
     * @param fingerY 手指移动点Y
     * @return 处理后的数据点
     * */
    private MyPoint changeDataPoint(MyPoint mHeadPointData, MyPoint inDataPoint
            ,OperationType lockType, float dataStartX, float dataStartY, float fingerX, float fingerY){
        // 数据点与锁点在同一竖线上按y轴缩放，同一横线上按x轴缩放，否则两个方向都缩放
        double zoomRatioX = 1;
        double zoomRatioY = 1;
        // The ratio per axis is (finger - lock) / (down - lock). Example: lock x 100, down x 300
        // and finger x 400 give zoomRatioX = 300 / 200 = 1.5. A point in the lock's column scales
        // only in y, and a point in the lock's row scales only in x. A point equal to the lock
        // keeps both ratios at 1. A zero denominator also leaves that ratio at 1.
        if(mHeadPointData.x == inDataPoint.x && mHeadPointData.y != inDataPoint.y){
            //垂直方向
            if(dataStartY - mHeadPointData.y != 0){
                zoomRatioY = (fingerY - mHeadPointData.y) / (dataStartY - mHeadPointData.y);
            }
        } else if(mHeadPointData.y == inDataPoint.y && mHeadPointData.x != inDataPoint.x){
            //水平方向
            if(dataStartX - mHeadPointData.x != 0){
                zoomRatioX = (fingerX - mHeadPointData.x) / (dataStartX - mHeadPointData.x);
            }
        }else if(mHeadPointData.y != inDataPoint.y && mHeadPointData.x != inDataPoint.x){
            //两个方向
            if(dataStartX - mHeadPointData.x != 0){
                zoomRatioX = (fingerX - mHeadPointData.x) / (dataStartX - mHeadPointData.x);
            }
            if(dataStartY - mHeadPointData.y != 0){
                zoomRatioY = (fingerY - mHeadPointData.y) / (dataStartY - mHeadPointData.y);
            }
        }
        // 数据进行缩放点坐标计算
        double offDataX = Math.abs(inDataPoint.dx - mHeadPointData.dx);
        double offDataY = Math.abs(inDataPoint.dy - mHeadPointData.dy);
        double x = offDataX * zoomRatioX;
        double y = offDataY * zoomRatioY;
        // The point is changed in place and returned. For any lock type other than the two handled
        // here it keeps its old position.
        if(lockType == OperationType.LOCKTOP){
            //左上锁定
            inDataPoint.set(mHeadPointData.x + x, mHeadPointData.y + y);
        }else if(lockType == OperationType.LOCKBOTTOM){
            //右下锁定
            inDataPoint.set(mHeadPointData.x - x, mHeadPointData.y - y);
        }
        return inDataPoint;
    }

    /**
     * 手指是否再矩形内
     * */
    public boolean isFingerInRect(float fingerX, float fingerY, MyPoint lockPoint, OperationType operationType){
        boolean isInRect = false;
        // LOCKTOP accepts fingers at or to the right of and below the lock point, and LOCKBOTTOM
        // accepts fingers at or to the left of and above it. Any other type gives false.
        if(operationType == OperationType.LOCKTOP){
            if(fingerX >= lockPoint.x && fingerY >= lockPoint.y){
                isInRect = true;
            }
        }else if(operationType == OperationType.LOCKBOTTOM){
            if(fingerX <= lockPoint.x && fingerY <= lockPoint.y){
                isInRect = true;
            }
        }
        return isInRect;
    }

    /**
     * 改变当前图形数据点
     * */
    private void flexibleGraphic(Graphical gap, MyPoint lockPoint, OperationType operationType,
                                float dataStartX, float dataStartY, float fingerX, float fingerY){
        // Every point is rescaled, and the graphic's bounding box is rebuilt from the results. A
        // null point list leaves the box as (0,0,0,0) and the center as (0,0).
        List<MyPoint> pointDatas = gap.getDrawGrapPointList();
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        if(pointDatas != null){
            boolean isFirst = true;
            for (int i = 0; i < pointDatas.size(); i++) {
                MyPoint pointData = pointDatas.get(i);
                pointData = changeDataPoint(lockPoint, pointData, operationType
                        , dataStartX, dataStartY, fingerX, fingerY);//把数据点处理后的新数据点
                if(isFirst){
                    top = pointData.y;
                    left = pointData.x;
                    right = pointData.x;
                    bottom = pointData.y;
                    isFirst = false;
                }else {
                    // The else-if is enough because left never exceeds right, so a point cannot
                    // fall below left and above right at once.
                    if(pointData.x < left){
                        left = pointData.x;
                    }else if(pointData.x > right){
                        right = pointData.x;
                    }
                    if(pointData.y < top){
                        top = pointData.y;
                    }else if(pointData.y > bottom){
                        bottom = pointData.y;
                    }
                }
            }
        }
        // 单个修改对应的用户绘图矩形
        Rect rect = new Rect(left, top, right, bottom);
        // The stored box and center are replaced, so later hit tests and moves use the resized
        // geometry.
        gap.setCurGrapRect(rect);
        MyPoint centerPoint = new MyPoint(rect.centerX(), rect.centerY());
        gap.setCenterPoint(centerPoint);
    }

    /**
     * 把用户图形重新绘制
     * @param gapList 图形集合
     * @param dataStartX 按下时的手指点
     * @param fingerX 按下点后的手指点
     * @param lockType 锁点类型
     * @param mHeadPointData 对应的锁点数据点
     * @return 经过变形后的足迹范围
     */
    public Rect flexibleGraphics(List<Graphical> gapList, float dataStartX, float dataStartY, float fingerX, float fingerY
            , OperationType lockType, MyPoint mHeadPointData){
        // The union covers only selected graphics. Each one is resized and drawn before its new
        // box is read.
        boolean isFirst = true;
        int top = 0;
        int left = 0;
        int right = 0;
        int bottom = 0;
        for (int i = 0; i < gapList.size(); i++){
            Graphical curGrap = gapList.get(i);
            if(curGrap.getIsSelected()){
                //修改数据点后的绘图范围
                flexibleGraphic(curGrap, mHeadPointData, lockType
                        , dataStartX, dataStartY, fingerX, fingerY);//修改数据点，画图
                // 绘制用户图形到最上面
                drawGraphics.drawShape(curGrap);
                Rect curRect = curGrap.getCurGrapRect();
                if(isFirst){
                    top = curRect.top;
                    left = curRect.left;
                    right = curRect.right;
                    bottom = curRect.bottom;
                    isFirst = false;
                }else {
                    if(curRect.left < left){
                        left = curRect.left;
                    }
                    if(curRect.right > right){
                        right = curRect.right;
                    }
                    if(curRect.top < top){
                        top = curRect.top;
                    }
                    if(curRect.bottom > bottom){
                        bottom = curRect.bottom;
                    }
                }
            }
        }

        // The returned box is anchored at the lock point and not at the union's own near edge.
        // Example: LOCKTOP with lock (100,100) and union right/bottom (320,260) gives
        // (100,100,320,260). With nothing selected the far edges stay 0.
        if(lockType == OperationType.LOCKTOP){
            return new Rect(mHeadPointData.x, mHeadPointData.y, right, bottom);
        }
        return new Rect(left, top, mHeadPointData.x, mHeadPointData.y);
    }

}
