/*
 * Makes rotated copies of the selected graphicals about the canvas centre. roundCopyGraphicals
 * starts a fresh list on each call and builds copyCount copies of every selected graphical with
 * roundCopyGraphical, drawing each one through drawGraphicals as it is made. Each copy is a new
 * unselected Graphical with the source's colours, type and closed flag, new rotated points, a
 * bounding rectangle, a centre, and an index counted on from firstNum by the copies already in the
 * list.
 */
package com.zenledex.hystagelight.BusinessLogicLevel;

import android.graphics.Rect;

import com.zenledex.hystagelight.ModelLevel.CanvasScreen;
import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.MyPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆周复制选取的图形
 */
public class RoundCopyGraphicals {
	/**
	 * 一个DrawGraphicals类的对象
	 */
	private DrawGraphicals drawGraphicals;
	/**
	 * 保存新图形的集合
	 */
	private List<Graphical> newCopyGrapList;
	/**
	 * 画布中心点
	 */
	private MyPoint canvasCenterPoint;

	public RoundCopyGraphicals(CanvasScreen canvasScreen, DrawGraphicals drawGraphicals) {
		double width = canvasScreen.width;
		double height = canvasScreen.height;
		this.drawGraphicals = drawGraphicals;
		// The centre is half of width and half of height, e.g. 400 by 300 gives (200.0, 150.0).
		canvasCenterPoint = new MyPoint(width / 2, height / 2);
	}

	/**
	 * 绕画布中心点旋转复制一个图形
	 * 
	 * @param canvasCenterPoint
	 *            画布中心点
	 * @param copyGraphical
	 *            被复制的图形
	 * @param angle
	 *            变化角度
	 * @param firstNum
	 *            新图形编号的起始值
	 * @return 复制后的新图形
	 */
	private Graphical roundCopyGraphical(MyPoint canvasCenterPoint, Graphical copyGraphical, double angle, int firstNum) {
		int minX = 0, minY = 0, maxX = 0, maxY = 0;
		Graphical returnGraps = new Graphical();
		returnGraps.setSelected(false);
		returnGraps.setClosed(copyGraphical.getIsClose());
		returnGraps.setStartColor(copyGraphical.getStartColor());
		returnGraps.setEndColor(copyGraphical.getEndColor());
		returnGraps.setCurGrapType(copyGraphical.getCurGrapType());
		// Numbering runs on across all selected graphicals of one call: with firstNum 5 the copies
		// get 6, 7, 8 and so on, because the list grows after each copy.
		returnGraps.setIndex(firstNum + newCopyGrapList.size() + 1);
		List<MyPoint> lstCurPointCopy = null;
		List<MyPoint> lstCurPoint = copyGraphical.getDrawGrapPointList();
		boolean isFirstPoint = true;
		if (lstCurPoint != null) {
			lstCurPointCopy = new ArrayList<MyPoint>();
			for (int i = 0; i < lstCurPoint.size(); i++) {
				MyPoint curPoint = lstCurPoint.get(i);
				MyPoint newPoint = GeneratingGraphics.angleRotationPoint(canvasCenterPoint, curPoint, angle);
				// The colour is set on the new point from the source point, so each copy keeps
				// per-point colours.
				newPoint.color = curPoint.color;
				lstCurPointCopy.add(newPoint);
				if (isFirstPoint) {
					minX = newPoint.x;
					minY = newPoint.y;
					maxX = newPoint.x;
					maxY = newPoint.y;
					isFirstPoint = false;
				} else {
					if (newPoint.x < minX)
						minX = newPoint.x;
					if (newPoint.x > maxX)
						maxX = newPoint.x;
					if (newPoint.y < minY)
						minY = newPoint.y;
					if (newPoint.y > maxY)
						maxY = newPoint.y;
				}
			}
		}
		// Bounds follow the same first-point seeding as in rotation; with a null point list the
		// copy gets Rect(0, 0, 0, 0), centre (0, 0) and a null point list.
		Rect caryRect = new Rect(minX, minY, maxX, maxY);
		returnGraps.setCurGrapRect(caryRect);
		returnGraps.setCenterPoint(new MyPoint(caryRect.centerX(), caryRect.centerY()));
		returnGraps.setDrawGrapPointList(lstCurPointCopy);
		return returnGraps;
	}

	/**
	 * 复制，选取的图形
	 * 
	 * @param lstCopyGrap
	 *            被复制的图形集合
	 * @param copyCount
	 *            复制数量
	 * @param firstNum
	 *            新图形编号的起始值
	 * @return 复制出的新图形列表
	 */
	public List<Graphical> roundCopyGraphicals(List<Graphical> lstCopyGrap, int copyCount, int firstNum) {
		newCopyGrapList = new ArrayList<Graphical>();
		// n runs 1..copyCount out of size = copyCount + 1 steps, so n = 0, the original position,
		// is skipped; copyCount 3 gives n = 1, 2, 3 with size 4, and copyCount 0 makes no copies.
		int size = copyCount + 1;
		for (int i = 0; i < lstCopyGrap.size(); i++) {
			Graphical caryGrap = lstCopyGrap.get(i);
			if (caryGrap.getIsSelected() == false)
				continue;
			for (int n = 1; n < size; n++) {
				double value = GeneratingGraphics.getAngleDegree(size, n);
				Graphical caryNewGrap = roundCopyGraphical(canvasCenterPoint, caryGrap, value, firstNum);
				newCopyGrapList.add(caryNewGrap);
				drawGraphicals.drawShape(caryNewGrap);
			}
		}
		return newCopyGrapList;
	}
}
