/*
 * Static integer geometry helpers over MyPoint: distance between two points, the radius around a
 * center that covers a set of points, and a point a given length along a line.
 */
package com.zenledex.hystagelight.ModelLevel;

import java.util.List;

public class DrawGraphicsHelper {
	/**
	 * 获取两点之间的距离（勾股定理：a^2+b^2=c^2）
	 * 
	 * @param startPoint
	 * @param endPoint
	 * @return
	 */
	public static int getTwoPointDis(MyPoint startPoint, MyPoint endPoint) {
		int x = startPoint.x - endPoint.x;
		int y = startPoint.y - endPoint.y;

		// The result is truncated, not rounded: points (0,0) and (3,5) give sqrt(34) ≈ 5.83,
		// returned as 5.
		return (int) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
	}

	/**
	 * 获取以centerPoint为圆心以能包含点集points的最小圆的半径
	 * 
	 * @param centerPoint
	 * @param points
	 * @return
	 */
	public static int getCircumcircleRadius(MyPoint centerPoint,
			List<MyPoint> points) {
		// The largest truncated distance wins; an empty list gives radius 0.
		int calRadius = 0;
		for (int i = 0; i < points.size(); i++) {
			int dis = getTwoPointDis(centerPoint, points.get(i));
			if (dis > calRadius) {
				calRadius = dis;
			}
		}
		return calRadius;
	}

	/** 按两点与直线有无斜率得到直线上离起点length距离的点 **/
	public static MyPoint getLineFewPoint(MyPoint start, MyPoint end,
			int length, int twoPointDis) { // length为起始点到要目标点的距离
		// twoPointDis is taken as the start-to-end distance, and x moves by length times its share
		// of it; start (0,0), end (3,4), distance 5, length 10 gives x = 10*3/5 = 6 and y = 4/3*6
		// = 8, so a length past the distance lands beyond end.
		MyPoint moveP = new MyPoint();
		double newX, newY;
		if (start.x == end.x) { // 直线为竖直线
			newX = start.x;
			if (start.y < end.y) {
				// The cast to double keeps the ratio from truncating: a dy of 3 over a distance of
				// 5 would be 0 in integer division.
				newY = start.y + length * ((end.y - start.y) / (double)twoPointDis);
			} else {
				newY = start.y - length * ((start.y - end.y) / (double)twoPointDis);
			}
		} else if (start.y == end.y) { // 直线为水平线
			newY = start.y;
			if (start.x < end.x) {
				newX = start.x + length * ((end.x - start.x) / (double)twoPointDis);
			} else {
				newX = start.x - length * ((start.x - end.x) / (double)twoPointDis);
			}
		} else { // 有直线斜率
			double Rate = (end.y - start.y) / (double) (end.x - start.x);// 直线斜率
			double b = start.y - Rate * start.x;
			if (start.x < end.x) {
				newX = start.x + length * ((end.x - start.x) / (double)twoPointDis);
			} else {
				newX = start.x - length * ((start.x - end.x) / (double)twoPointDis);
			}
			newY = Rate * newX + b;
		}
		moveP.set(newX, newY);
		return moveP;
	}

}
