/*
 * Builds shifted copies of the selected graphicals along a drag. copyGraphicals moves each
 * graphical's center by the drag point's offset from the selection rectangle's center to get a
 * stop point. copyGraphical splits the center-to-stop segment into grap_count steps, and
 * copyNewGraphical makes a shifted copy at each step. All copies collect in newCopyGrapList, whose
 * size together with grapMaxIndex numbers each copy, so copyGraphicals must set both fields before
 * the private methods run.
 */
package com.zenledex.hystagelight.BusinessLogicLevel;

import android.graphics.Rect;

import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.MyPoint;

import java.util.ArrayList;
import java.util.List;

public class CopyGraphicals {
	/**
	 * Reused across calls: copyGraphicals clears and returns this same list instance, so a result
	 * returned earlier is emptied by the next call.
	 */
	private List<Graphical> newCopyGrapList  = new ArrayList<>();
	private int grapMaxIndex;
	public CopyGraphicals() {
	 }
	/**
	 * 拷贝一个图形，先要计算中心结束点，然后复制图形
	 */
	private void copyGraphical(Graphical graphical,int stopX,int stopY,int grap_count){
		// Holds one target center per copy; the last target is pinned to the exact stop point so
		// integer division of the step never leaves the final copy short.
		List<MyPoint> targetPointList = new ArrayList<>();
		MyPoint center = graphical.getCenterPoint();
		int direction = 1;
		if(center.x == stopX){
			//竖线
			int yLength = Math.abs(stopY - center.y)/grap_count;
			if(stopY < center.y){
				direction = -1;
			}
			
			for(int i=1;i<=grap_count;i++){
				MyPoint tmp = new MyPoint();
				if(i< grap_count){
					tmp.set(stopX, center.y+direction*i*yLength);
				}else{
					tmp.set(stopX, stopY);
				}
				targetPointList.add(tmp);
			}
		}else  if(center.y == stopY){
			//水平线
			int xLength = Math.abs(stopX - center.x)/grap_count;
			if(stopX < center.x){
				direction = -1;
			}
			
			for(int i=1;i<=grap_count;i++){
				MyPoint tmp = new MyPoint();
				if(i < grap_count){
					tmp.set(center.x+direction*i*xLength, stopY);
				}else{
					tmp.set(stopX, stopY);
				}
				targetPointList.add(tmp);
			}
		}else{
			//不是竖线也不是水平线
			float k = (float)(stopY - center.y)/(stopX - center.x);
			float b = stopY - k *stopX;
			
			int xLength = Math.abs(stopX - center.x)/grap_count;
			if(stopX < center.x){
				direction = -1;
			}
			
			for(int i=1;i<=grap_count;i++){
				MyPoint tmp = new MyPoint();
				int x = center.x +direction*i*xLength;
				int y = (int)(k*x+b);
				if(i< grap_count){
					tmp.set(x, y);
				}else{
					tmp.set(stopX, stopY);
				}
				
				targetPointList.add(tmp);
			}
		}
	
		
		for(int i=0;i<targetPointList.size();i++){
			MyPoint curStopPoint = targetPointList.get(i);
			// The offset from the original center to each target moves the whole copy, its
			// rectangle and its points alike.
			Graphical newGrap = copyNewGraphical(graphical,curStopPoint.x - center.x,curStopPoint.y - center.y);
			newCopyGrapList.add(newGrap);
		}
	}
	
	private Graphical copyNewGraphical(Graphical copyGraphical,int addX,int addY){
		MyPoint center = copyGraphical.getCenterPoint();
		Rect copyRect = copyGraphical.getCurGrapRect();
		Rect newRect = new Rect(copyRect.left+addX,copyRect.top+addY,copyRect.right+addX,copyRect.bottom+addY);
		// Copies start unselected but keep closure, colors and shape type; each drawn point is
		// rebuilt at the offset with its color and start and original flags.
		Graphical newGraphical = new Graphical();
		
		newGraphical.setSelected(false);
		newGraphical.setClosed(copyGraphical.getIsClose());
		newGraphical.setStartColor(copyGraphical.getStartColor());
		newGraphical.setEndColor(copyGraphical.getEndColor());
		newGraphical.setCurGrapType(copyGraphical.getCurGrapType());
		
		// The list size counts copies already made in this run, so with grapMaxIndex 5 the copies
		// are numbered 6, 7, 8 and onward across all selected graphicals.
		newGraphical.setIndex(grapMaxIndex + newCopyGrapList.size() +1);
		newGraphical.setCenterPoint(new MyPoint(center.x+addX, center.y+addY));
		newGraphical.setCurGrapRect(newRect);
		List<MyPoint> drawGrapPointList = copyGraphical.getDrawGrapPointList();
		List<MyPoint> newGrapPointList = null;
		// A null point list stays null on the copy.
		if(drawGrapPointList != null){
			newGrapPointList = new ArrayList<>();
			for(int i=0;i<drawGrapPointList.size();i++){
				MyPoint old = drawGrapPointList.get(i);
				MyPoint newP = new MyPoint(old.x+addX, old.y+addY);
				newP.color = old.color;
				newP.isStartPoint = old.isStartPoint;
				newP.isOriginalPoint = old.isOriginalPoint;
				newGrapPointList.add(newP);
			}
		}
		newGraphical.setDrawGrapPointList(newGrapPointList);

		
		return newGraphical;
	}
	/**
	 * 计算停止复制的点
	 */
	private MyPoint getGraphicalStopPoint(Rect selRect,float x,float y,MyPoint curGrapCenter){
		MyPoint selecteRectCenter = new MyPoint(selRect.centerX(), selRect.centerY());
		float addY = 0;
		float addX = 0;
		int stopX=0;
		int stopY=0;
		// Moves the graphical's center by the drag's offset from the selection center. Example:
		// selection center (50,50), drag (80,80) and graphical center (10,10) give k 1, b 0 and
		// addX 30, so the stop is (40,40).
		if(x == selecteRectCenter.x){
			addY = y-selecteRectCenter.y;
			stopX = curGrapCenter.x;
			stopY = (int)(curGrapCenter.y + addY);
		}else if(y == selecteRectCenter.y){
			addX = x-selecteRectCenter.x;
			stopX= (int)(curGrapCenter.x+addX);
			stopY = curGrapCenter.y;
		}else{
			//不是竖线也不是水平线
			float k = (y - selecteRectCenter.y)/(x - selecteRectCenter.x);
			float b = curGrapCenter.y - k * curGrapCenter.x;
			addX = x-selecteRectCenter.x;
			stopX = (int)(curGrapCenter.x+addX);
			stopY = (int)(k * (curGrapCenter.x+addX) + b);
		}
		return new MyPoint(stopX,stopY);
	}

	/**
	 * 复制图形
	 */
	public List<Graphical> copyGraphicals(Rect selRect,float x,float y,List<Graphical> allGraphicals,int grap_count,int grapMaxIndex){
		newCopyGrapList.clear();
		MyPoint stopPoint = null;
		this.grapMaxIndex = grapMaxIndex;
		
		for(int i=0;i<allGraphicals.size();i++){
			Graphical graphical = allGraphicals.get(i);
			MyPoint grapCenterPoint = graphical.getCenterPoint();
			// A stop point is computed for every graphical, but only selected ones are copied.
			stopPoint = getGraphicalStopPoint(selRect, x, y, grapCenterPoint);
			if(graphical.getIsSelected()){
				copyGraphical(graphical, stopPoint.x, stopPoint.y, grap_count);
			}
				
		}
		
		return newCopyGrapList;
	}
	
	
}
