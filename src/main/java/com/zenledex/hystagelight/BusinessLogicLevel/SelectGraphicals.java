/*
 * Picks which drawn shapes a touch gesture selects and computes the bounding rect of the
 * selection. The two segment-based modes turn the gesture endpoints into int points and cull each
 * shape with a bounding-box test (exclusionDisjointGraphics). They then walk the shape's edges
 * (isInterShape): each edge is rejected cheaply if a crossing is impossible, otherwise intersected
 * as an infinite line and kept only if the crossing lies within both segments. The distance from
 * the gesture start to the nearest crossing is the shape's score. Frame selection stops after the
 * bounding-box test, and each of the three selecting methods first clears every shape's selected
 * flag, which getSelRect reads afterwards.
 */
package com.zenledex.hystagelight.BusinessLogicLevel;

import android.content.Context;
import android.graphics.Rect;

import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.MyPoint;
import com.zenledex.hystagelight.ModelLevel.OperationHelper;
import com.zenledex.hystagelight.ModelLevel.OperationType;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图形 类
 */

public class SelectGraphicals {
    /**
     * Used for the minimum-size check and adjustment of returned rects, built from the Context
     * given to the constructor.
     */
    private OperationHelper operationHelper;

    public SelectGraphicals(Context context) {
        operationHelper = new OperationHelper(context);
    }

    /*******************************************************************************
     * 方法名：singleSelShape
     * 功能描述：单独选择图形
     * 返回：      Rect 被选择图形的外接矩形，未选中时为null
     ******************************************************************************/
    public Rect singleSelShape(List<Graphical> graphicalList,float prevX,float prevY,float currX,float currY){
        // The int cast truncates toward zero, so (12.9, 7.2) becomes (12, 7); all later tests work
        // in whole pixels.
        MyPoint prevPos=new MyPoint((int)prevX,(int)prevY);
        MyPoint currPos=new MyPoint((int)currX,(int)currY);
        Rect selGrapRect=null;
        int selShapeIndex=-1;
        // -1 means no hit yet; real distances are never negative, so the first hit always replaces
        // it.
        int crossoverPointToLineStartPointDisMin=-1;
        //将所有图形设置为未选择状态
        for (int i=0;i<graphicalList.size();i++) {
            // Cleared before the cull so that shapes skipped below also lose any earlier
            // selection; at most one shape ends up selected.
            graphicalList.get(i).setSelected(false);

            //剔除不可能相交的
            if (!exclusionDisjointGraphics(prevPos,currPos,graphicalList.get(i))) continue;

            //判断线段触碰与线段是否相交
            int crossoverPointToLineStartPointDis = isInterShape(prevPos, currPos, graphicalList.get(i));
            //有交点
            if (crossoverPointToLineStartPointDis >=0)
            {
                //该选择规则（初步），最前面的，线段起始点距离交点的距离最小的那个图形被选中；
                if (crossoverPointToLineStartPointDisMin==-1 || crossoverPointToLineStartPointDis < crossoverPointToLineStartPointDisMin) {
                    // The smaller distance from the gesture start wins: hits at 30 and then 12
                    // leave the shape hit at 12 selected, whatever the list order.
                    crossoverPointToLineStartPointDisMin=crossoverPointToLineStartPointDis;
                    selShapeIndex=i;
                }
                else if (crossoverPointToLineStartPointDis == crossoverPointToLineStartPointDisMin) {
                    // On an equal distance the shape with the larger getIndex() wins: two shapes
                    // both hit at 30 with index 2 and 5 select the index-5 one. Ties are common
                    // because getTwoPointsDis truncates to whole pixels.
                    int maxShapeIndex=selShapeIndex;
                    Graphical selShape=graphicalList.get(maxShapeIndex);
                    if (graphicalList.get(i).getIndex()>selShape.getIndex()) {
                        selShapeIndex=i;
                    }
                }
            }
        }
        //找到被选择的图形
        if (selShapeIndex>=0)
        {
            graphicalList.get(selShapeIndex).setSelected(true);
            //获得被选择图形的Rect
            selGrapRect=graphicalList.get(selShapeIndex).getCurGrapRect();
        }

        //处理太小的矩形
        if (selGrapRect!=null) {
            // The min-rect check runs only on a real selection; with no hit the method returns
            // null, and otherwise the result is whatever excludeMinRect yields for a too-small
            // rect.
            if (operationHelper.isMinRect(selGrapRect)) {
                selGrapRect=operationHelper.excludeMinRect(selGrapRect);
            }
        }
        return selGrapRect;
    }


    /*******************************************************************************
     * 方法名：exclusionDisjointGraphics
     * 功能描述：剔除不可能相交的图形
     * 返回：      boolean false表示被剔除
     ******************************************************************************/
    private boolean exclusionDisjointGraphics(MyPoint prevPos, MyPoint currPos, Graphical otherGraphical)
    {
        // Overlap test between the gesture segment's bounding box and the shape's current rect,
        // edges inclusive. Example: a drag from (10,50) to (40,20) gives a box of x 10..40, y
        // 20..50; a shape with left 45 fails left<=40 and is culled, while one with left 40 is
        // kept because touching counts.
        boolean exclusionFlag=false;//false表示被剔除，true表示需要计算线段是否与该图形相交。
        //剔除与选择框不相交的图形
        int biggerX=prevPos.x;
        if (prevPos.x>currPos.x) {
            biggerX=prevPos.x;
        }
        else {
            biggerX=currPos.x;
        }

        int smallerX=prevPos.x;
        if (prevPos.x<currPos.x)
        {
            smallerX=prevPos.x;
        }
        else {
            smallerX=currPos.x;
        }

        int biggerY=prevPos.y;
        if (prevPos.y>currPos.y)
        {
            biggerY=prevPos.y;
        }
        else {
            biggerY=currPos.y;
        }

        int smallerY=prevPos.y;
        if (prevPos.y<currPos.y)
        {
            smallerY=prevPos.y;
        }
        else {
            smallerY=currPos.y;
        }

        Rect otherGrapRect =otherGraphical.getCurGrapRect();
        if (otherGrapRect.left<=biggerX && otherGrapRect.right>=smallerX
                && otherGrapRect.top<=biggerY && otherGrapRect.bottom>=smallerY) {
            exclusionFlag=true;
        }
        return exclusionFlag;
    }

    /*******************************************************************************
     * 方法名：isInterShape
     * 功能描述：判断 起始点为prevPos，终点为currPos的线段与 otherGraphical 图形是否有交点
     * 返回：      int 交点与线段起始点的最小距离，如果不相交则为-1
     ******************************************************************************/
    private int isInterShape(MyPoint prevPos, MyPoint currPos, Graphical otherGraphical) {
        // Stays -1 unless some edge yields a crossing, so a shape with an empty point list returns
        // -1.
        int minDistance=-1;
        List<MyPoint> shapePointList=new ArrayList<MyPoint>();
        shapePointList.addAll(otherGraphical.getDrawGrapPointList());

        int crossoverPointToLineStartPointDis=-1;
        for (int i=0;i<shapePointList.size();i++)
        {
            // Each point is joined to the next and the last wraps to index 0, so four points give
            // edges 0-1, 1-2, 2-3 and 3-0; the outline is treated as closed whatever getIsClose()
            // says.
            int j=i+1;
            MyPoint shapeP1=shapePointList.get(i);
            if (i==shapePointList.size()-1)
            {
                j=0;
            }
            MyPoint shapeP2=shapePointList.get(j);


            // An edge is dropped when its end point is flagged isStartPoint, so the jump into a
            // new stroke never counts as a hit, including the wrap edge if point 0 carries the
            // flag.
            if (shapeP2.isStartPoint) continue; //阴影线上的点不算

            //剔除2线段不可能相交的情况
            if (isImpossibleIntersection(prevPos,currPos,shapeP1,shapeP2)) continue;

            //计算2线段交点与线段起始点的距离
            crossoverPointToLineStartPointDis=getCrossoverPointToLineStartPointDis(prevPos,currPos,shapeP1,shapeP2);

            //得到交点与线段起始点的距离 crossoverPointToLineStartPointDis>=0表示有交点
            //找出与线段起始点距离最小的 交点，作为线段与图形相交的交点。
            if (crossoverPointToLineStartPointDis>=0) {
                if (minDistance==-1) {
                    minDistance=crossoverPointToLineStartPointDis;
                }
                else {
                    if (crossoverPointToLineStartPointDis<minDistance)
                    {
                        minDistance=crossoverPointToLineStartPointDis;
                    }
                }
            }
        }
        // The smallest distance over all edges is kept, so a gesture crossing the outline twice
        // scores the crossing nearer its start.
        return minDistance;
    }

    /*******************************************************************************
     * 方法名：isImpossibleIntersection
     * 功能描述：剔除 线段P1P2 和 线段 P3P4 不可能相交的情况
     * 返回：      boolean true剔除，false不需剔除
     ******************************************************************************/
    private boolean isImpossibleIntersection(MyPoint P1, MyPoint P2, MyPoint P3, MyPoint P4)
    {
        // Two cheap rejections: the bounding boxes of P1P2 and P3P4 do not overlap, or the
        // segments are parallel. Rejecting parallels also means a gesture running along an edge,
        // even overlapping it, does not hit that edge.
        boolean isImpossible=false;

        int biggerX=P1.x;
        if (P1.x>P2.x)
        {
            biggerX=P1.x;
        }
        else {
            biggerX=P2.x;
        }
        int smallerX=P1.x;
        if (P1.x<P2.x)
        {
            smallerX=P1.x;
        }
        else {
            smallerX=P2.x;
        }

        int biggerY=P1.y;
        if (P1.y>P2.y)
        {
            biggerY=P1.y;
        }
        else {
            biggerY=P2.y;
        }

        int smallerY=P1.y;
        if (P1.y<P2.y)
        {
            smallerY=P1.y;
        }
        else {
            smallerY=P2.y;
        }

        ////////去除 线段P3到P4 与 P1到P2不可能相交的
        int biggerX2=P3.x;
        if (P3.x>P4.x)
        {
            biggerX2=P3.x;
        }
        else {
            biggerX2=P4.x;
        }

        int smallerX2=P3.x;
        if (P3.x<P4.x)
        {
            smallerX2=P3.x;
        }
        else {
            smallerX2=P4.x;
        }

        int biggerY2=P3.y;
        if (P3.y>P4.y)
        {
            biggerY2=P3.y;
        }
        else {
            biggerY2=P4.y;
        }

        int smallerY2=P3.y;
        if (P3.y<P4.y)
        {
            smallerY2=P3.y;
        }
        else {
            smallerY2=P4.y;
        }

        // Boxes touching at a single coordinate still count as overlapping, since only strict <
        // and > reject.
        if (biggerX<smallerX2 || smallerX>biggerX2
                || biggerY<smallerY2 || smallerY>biggerY2)
        {
            isImpossible=true;
        }

        //两条线平行
        if (isParallel(P1, P2, P3, P4))
        {
            isImpossible=true;
        }

        return isImpossible;
    }

    /*******************************************************************************
     * 方法名：isParallel
     * 功能描述：判断2条线段是否平行
     * 返回：      boolean
     ******************************************************************************/
    private boolean isParallel(MyPoint P1, MyPoint P2, MyPoint P3, MyPoint P4) {
        // Compares directions case by case: both vertical or both horizontal is parallel; exactly
        // one vertical stays false through the fall-through; one horizontal and one sloped is
        // false; otherwise the float slopes must be exactly equal.
        boolean parallel=false;
        //两条线段都是垂直于X轴的
        if (P1.x==P2.x && P3.x==P4.x)
        {
            //直线平行
            parallel=true;
        }
        else if (P1.y==P2.y && P3.y==P4.y) //两条线段都是平行X轴的
        {
            //直线平行
            parallel=true;
        }
        else if (P1.x!=P2.x && P3.x!=P4.x)
        {
            if (P1.y==P2.y || P3.y==P4.y)
            {
                parallel=false;
            }
            else//都是斜率不为0的线段
            {
                // The float cast on the numerator makes the division fractional; with int division
                // slopes 3/2 and 4/3 would both be 1. Example: (0,0)-(2,4) and (1,1)-(3,5) both
                // give 2.0 and are parallel.
                if (((float)(P1.y-P2.y)/(P1.x-P2.x))==((float)(P3.y-P4.y)/(P3.x-P4.x)))
                {
                    //直线平行
                    parallel=true;
                }
                else {
                    parallel=false;
                }
            }
        }
        return parallel;
    }
    /*******************************************************************************
     * 方法名：getCrossoverPointToLineStartPointDis
     * 功能描述：两线段交点到线段prevPos到currPos起始点的距离
     * 返回：      int 没有交点时为-1
     ******************************************************************************/
    private int getCrossoverPointToLineStartPointDis(MyPoint prevPos, MyPoint currPos, MyPoint P3, MyPoint P4) {
        // Intersects the infinite lines first, then accepts the point only if it lies inside both
        // segments' bounding boxes; since the point is on both lines, being inside each box means
        // being on each segment.
        int distance=-1;
        MyPoint crossoverPoint=getCrossoverPoint(prevPos,currPos,P3,P4);
        ///线段prevPos到currPos的范围
        int biggerX=prevPos.x;
        if (prevPos.x>currPos.x)
        {
            biggerX=prevPos.x;
        }
        else {
            biggerX=currPos.x;
        }
        int smallerX=prevPos.x;
        if (prevPos.x<currPos.x)
        {
            smallerX=prevPos.x;
        }
        else {
            smallerX=currPos.x;
        }

        int biggerY=prevPos.y;
        if (prevPos.y>currPos.y)
        {
            biggerY=prevPos.y;
        }
        else {
            biggerY=currPos.y;
        }

        int smallerY=prevPos.y;
        if (prevPos.y<currPos.y)
        {
            smallerY=prevPos.y;
        }
        else {
            smallerY=currPos.y;
        }

        ////////线段P3到P4的范围
        int biggerX2=P3.x;
        if (P3.x>P4.x)
        {
            biggerX2=P3.x;
        }
        else {
            biggerX2=P4.x;
        }

        int smallerX2=P3.x;
        if (P3.x<P4.x)
        {
            smallerX2=P3.x;
        }
        else {
            smallerX2=P4.x;
        }

        int biggerY2=P3.y;
        if (P3.y>P4.y)
        {
            biggerY2=P3.y;
        }
        else {
            biggerY2=P4.y;
        }

        int smallerY2=P3.y;
        if (P3.y<P4.y)
        {
            smallerY2=P3.y;
        }
        else {
            smallerY2=P4.y;
        }

        if (crossoverPoint==null)
        {
            return distance;
        }
        // Example: gesture (0,0)-(4,4) against edge (0,4)-(4,0) crosses at (2,2), inside both
        // boxes, giving distance 2 (2.83 truncated).
        if (crossoverPoint.x>=smallerX && crossoverPoint.x<=biggerX
                && crossoverPoint.x>=smallerX2 && crossoverPoint.x<=biggerX2
                && crossoverPoint.y>=smallerY && crossoverPoint.y<=biggerY
                && crossoverPoint.y>=smallerY2 && crossoverPoint.y<=biggerY2) //交点在区域内
        {
            //获取交点 到 线段起始点的距离
            distance=getTwoPointsDis(crossoverPoint,prevPos);

        }

        return distance;
    }

    /*******************************************************************************
     * 方法名：getTwoPointsDis
     * 功能描述：获取2点间的距离
     * 返回：      int
     ******************************************************************************/
    private int getTwoPointsDis(MyPoint P1, MyPoint P2) {
        // Euclidean distance truncated toward zero by the int cast: (0,0) to (3,4) gives 5, (0,0)
        // to (2,2) gives 2.
        int distance=(int)Math.sqrt(Math.pow((P1.x-P2.x),2)+Math.pow((P1.y-P2.y),2));
        return distance;
    }

    /*******************************************************************************
     * 方法名：getCrossoverPoint
     * 功能描述：获取2条线段所在直线的交点
     * 返回：      MyPoint 直线都垂直于X轴时为null
     ******************************************************************************/
    private MyPoint getCrossoverPoint(MyPoint P1, MyPoint P2, MyPoint P3, MyPoint P4) {
        // Uses slope-intercept form y = kx + p for each non-vertical line; when one line is
        // vertical it fixes x and the other line supplies y.
        float x=(float)0.0;
        float y=x;
        MyPoint point =new MyPoint();
        if (P1.x==P2.x && P3.x==P4.x)
        {
            //直线平行
            return null;
        }
        else if (P1.x==P2.x)//直线P1P2垂直于X轴
        {
            float k2=(float)(P3.y-P4.y)/(P3.x-P4.x);//y=k2x+p2,p2=y-kx
            float p2=P3.y-k2*P3.x;
            x=P1.x;
            y=k2*x+p2;
        }
        else if (P3.x==P4.x)//直线P3P4垂直于X轴
        {
            float k1=(float)(P1.y-P2.y)/(P1.x-P2.x);//y=k1x+p1,p1=y-kx
            float p1=P1.y-k1*P1.x;
            x=P3.x;
            y=k1*x+p1;
        }
        else {
            //求两条线段交点
            float k1=(float)(P1.y-P2.y)/(P1.x-P2.x);//y=k1x+p1,p1=y-kx
            float p1=P1.y-k1*P1.x;
            float k2=(float)(P3.y-P4.y)/(P3.x-P4.x);//y=k2x+p2,p2=y-kx
            float p2=P3.y-k2*P3.x;
            // Example: P1(0,0) P2(4,4) gives k1=1, p1=0; P3(0,4) P4(4,0) gives k2=-1, p2=4;
            // x=(0-4)/(-1-1)=2, y=2. On the isInterShape path k2-k1 is nonzero because equal
            // slopes, computed the same way, were already rejected as parallel.
            x=(p1-p2)/(k2-k1);
            y=k1*x+p1;
        }
        // Both coordinates are rounded to the nearest pixel, so float error cannot move a crossing
        // off the edge it lies on.
        point.set(Math.round(x),Math.round(y));
        return point;
    }

    /*******************************************************************************
     * 方法名：multiSelShape
     * 功能描述：多选图形
     * 返回：      void
     ******************************************************************************/
    public void multiSelShape(List<Graphical> graphicalList,float prevX,float prevY,float currX,float currY)
    {
        // Same cull and edge test as singleSelShape, but every shape crossed anywhere is selected
        // with no distance ranking, and no rect is returned; the bounds come from getSelRect.
        MyPoint prevPos=new MyPoint((int)prevX,(int)prevY);
        MyPoint currPos=new MyPoint((int)currX,(int)currY);
        //将所有图形设置为未选择状态
        for (int i=0;i<graphicalList.size();i++) 
        {
            graphicalList.get(i).setSelected(false);

            //剔除不可能相交的
            if (!exclusionDisjointGraphics(prevPos,currPos,graphicalList.get(i))) continue;

            //判断线段触碰与线段是否相交
            int crossoverPointToLineStartPointDis = isInterShape(prevPos, currPos, graphicalList.get(i));
            //有交点
            if (crossoverPointToLineStartPointDis >=0)
            {
                graphicalList.get(i).setSelected(true);
            }
        }
    }


    /**
     * Frame selection: the two points are opposite corners of a box, and each shape whose rect
     * overlaps that box, edges inclusive, is selected even if none of its outline lies inside.
     * Shapes are cleared first, so those outside the box end unselected.
     */
    public void frameSelectShape(List<Graphical> graphicalList,float prevX,float prevY,float currX,float currY)
    {
        MyPoint prevPos=new MyPoint((int)prevX,(int)prevY);
        MyPoint currPos=new MyPoint((int)currX,(int)currY);
        //与选择框相交的图形都被选中
        for (int i=0;i<graphicalList.size();i++)
        {
            graphicalList.get(i).setSelected(false);

            //剔除与选择框不相交的图形
            if (!exclusionDisjointGraphics(prevPos,currPos,graphicalList.get(i))) continue;
           //设置为选中状态
            graphicalList.get(i).setSelected(true);
        }
    }


    /*******************************************************************************
     * 方法名：getSelRect
     * 功能描述：计算选择到的图形外接矩形
     * 参数：      List<Graphical> graphicalList
     * 返回：      Rect
     ******************************************************************************/
    public Rect getSelRect(List<Graphical> graphicalList,OperationType curOperation)
    {
        // Unions the current rects of all selected shapes; null when nothing is selected.
        Rect selectRect=null;
        boolean isntInit=true;
        int left=0;
        int top=0;
        int right=0;
        int bottom=0;
        //合并所有已选择图形的矩形
        for (int i=0;i<graphicalList.size();i++)
        {
            Graphical graphical = graphicalList.get(i);
            if (graphical.getIsSelected()) {
                Rect grapRect=graphical.getCurGrapRect();
                // The first selected rect seeds all four bounds; starting from the zeros instead
                // would stretch the union to reach the origin.
                if(isntInit)
                {
                    left=grapRect.left;
                    top=grapRect.top;
                    right=grapRect.right;
                    bottom=grapRect.bottom;
                    isntInit=false;
                }
                else
                {
                    if (grapRect.left<left) {
                        left=grapRect.left;
                    }
                    if (grapRect.top<top) {
                        top=grapRect.top;
                    }
                    if (grapRect.right>right) {
                        right=grapRect.right;
                    }
                    if (grapRect.bottom>bottom) {
                        bottom=grapRect.bottom;
                    }
                }
            }
        }

        // With no selected shape all four bounds are still 0, so no rect is made and null is
        // returned.
        if (left>0 || top>0 || right>0 || bottom>0) {
            selectRect = new Rect(left,top,right,bottom);
        }


        //需要剔除过小的图形对象
        if (selectRect != null) {
            // The min-rect adjustment is skipped for LOCKTOP and LOCKBOTTOM operations, which get
            // the exact union.
            if (operationHelper.isMinRect(selectRect) && curOperation!=OperationType.LOCKTOP && curOperation!=OperationType.LOCKBOTTOM) {
                selectRect=operationHelper.excludeMinRect(selectRect);
            }
        }

        return selectRect;
    }
}
