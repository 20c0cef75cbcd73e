/*
 * Thins a measured path by ranking its points. Each interior point gets a score from the angle its
 * neighbours form and the length of its two segments. Both end points get score 0. The constructor
 * builds this ranking once. removePoints then sets isHided on the lowest-ranked points, and
 * removeHidePoints deletes the flagged points from the list, which is the same list object the
 * caller passed in.
 */
package com.zenledex.hystagelight.BusinessLogicLevel;

import com.zenledex.hystagelight.ModelLevel.MyPoint;
import com.zenledex.hystagelight.ModelLevel.PointValue;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Math_Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 测量图形数据点精简处理类
 */

public class OptimizedPoints {

    private List<MyPoint> myPointList;

    /**
     * Holds every point's score entry, sorted by ascending value. Ties keep their insertion order.
     */
    private List<PointValue> lastPointValueList;

    /**
     * 给用户绘制图形提供超过两点的图像数据
     * @param myPointList 数据点
     * */
    public OptimizedPoints(List<MyPoint> myPointList){
        this.myPointList = myPointList;
        lastPointValueList = new ArrayList<>();
        createPointValueList();
    }

    /**
     * 保存测量路径上的点值
     * */
    private void createPointValueList(){
        // With fewer than two points the ranking stays empty, so removePoints hides nothing.
        if(myPointList.size() < 2){
            return;
        }
        List<PointValue> pointValueList = new ArrayList<>();
        PointValue startPoint = new PointValue();
        startPoint.pointIndex = 0;
        startPoint.distance = 0;
        startPoint.radian = 0;
        startPoint.value = 0;
        pointValueList.add(startPoint);

        double avgDegree = 0;// 测量图形点数据组成角的角度平均值
        double avgDistance = 0;//  测量图形点数据组成线段距离平均值
        for (int i = 1; i < myPointList.size() - 1; i++){
            MyPoint point1 = myPointList.get(i - 1);
            MyPoint point2 = myPointList.get(i);
            MyPoint point3 = myPointList.get(i + 1);
            //数据点组成角的角度
            double aDegree = System_Math_Util.getAngleBDegree(point1.x, point1.y, point2.x, point2.y, point3.x, point3.y);
            avgDegree += aDegree;
            //数据点组成线段距离
            double distance = System_Math_Util.getDistance(point1, point2) + System_Math_Util.getDistance(point2, point3);
            avgDistance += distance;
            PointValue pointValue = new PointValue();
            pointValue.pointIndex = i;
            pointValue.distance = distance;
            // The angle is stored negated, so a larger angle at a point gives a lower value, and
            // that point is hidden earlier.
            pointValue.radian = aDegree * -1;
            pointValueList.add(pointValue);
        }
        PointValue endPointValue = new PointValue();
        endPointValue.pointIndex = myPointList.size() - 1;
        endPointValue.distance = 0;
        endPointValue.radian = 0;
        endPointValue.value = 0;
        pointValueList.add(endPointValue);

        // Both averages are taken over the size - 2 interior points. With exactly two points the
        // averages are never read, because neither loop runs.
        avgDegree /= myPointList.size() - 2;
        avgDegree *= -1;
        avgDistance /= myPointList.size() - 2;
        for (int i = 1; i < pointValueList.size() - 1; i++){
            PointValue pointValue = pointValueList.get(i);
            double value = 0;
            value = pointValue.radian;
            // A point whose two segments together are shorter than average gets the negated
            // average angle added. Example: angles 170, 90 and 100 give an average of 120, so a
            // short-segment point with 170 scores -170 - 120 = -290.
            if(pointValue.distance < avgDistance){// 对于低于平均线长度的点加上平均角度值
                value += avgDegree;
            }
            pointValue.value = value;
        }

        // Because the start point is placed first, interior points with negative values are
        // inserted ahead of it. When all angles are positive, both end points therefore rank last.
        lastPointValueList.add(pointValueList.get(0));
        for (int i = 1; i < pointValueList.size(); i++){
            PointValue pointValue = pointValueList.get(i);
            // Each entry is inserted before the first kept entry with a larger value, or appended
            // when there is none. The ranking starts from the first point.
            for (int j = 0; j <= lastPointValueList.size(); j++){
                if(j == lastPointValueList.size() || pointValue.value < lastPointValueList.get(j).value){
                    lastPointValueList.add(j, pointValue);
                    break;
                }
            }
        }
    }

    /**
     * 按点值标记需要隐藏的点
     * @param keepPointCount 要保留的点个数
     * */
    public void removePoints(int keepPointCount){
        // The first hideCount ranked entries are hidden. Example: 10 points with keepPointCount 6
        // hide the 4 lowest values. A zero or negative count hides none.
        int hideCount = myPointList.size() - keepPointCount;
        List<Integer> hideIndexList = new ArrayList<>();// 要隐藏的对应点索引
        for (int i = 0; i < lastPointValueList.size(); i++){
            if(i < hideCount){
                hideIndexList.add(lastPointValueList.get(i).pointIndex);
            }
        }

        // Every flag is rewritten, so a later call with a smaller hide count shows points again.
        for (int i = 0; i < myPointList.size(); i++){
            if(hideIndexList.contains(i)){
                myPointList.get(i).isHided = true;
            }else {
                myPointList.get(i).isHided = false;
            }
        }
    }

    /**
     * 去除需要隐藏的点数据
     * */
    public void removeHidePoints(){
        // The iterator's remove deletes points without a ConcurrentModificationException. The
        // stored pointIndex values refer to positions before this removal.
        Iterator<MyPoint> iterator = myPointList.iterator();
        while (iterator.hasNext()){
            MyPoint pointData = iterator.next();
            if(pointData.isHided){
                iterator.remove();
            }
        }
    }

}
