/*
 * Mirrors the selected shapes of a drawing vertically or horizontally, either moving them in place
 * or appending mirrored copies. symCopyGraphicals walks the drawing list and hands each selected
 * shape to symCopyGraphical together with the whole selection rect, so all shapes share one axis
 * placed copyObjDis pixels past the selection's bottom or right edge. Copies collect in
 * copyGraphicalList, which is cleared at the start of each call and appended to the drawing list
 * after the loop. In-place mirrors instead return a fresh union of the moved shapes' rects, and
 * the DrawingManager supplies the maximum index used to number copies.
 */
package com.zenledex.hystagelight.BusinessLogicLevel;

import android.graphics.Rect;

import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.MyPoint;
import com.zenledex.hystagelight.ModelLevel.OperationType;

import java.util.ArrayList;
import java.util.List;

public class SymCopyGraphicals {
	/**
	 * Gap between the selection edge and the mirror axis; with 1 the axis sits one pixel past the
	 * edge, so a point on the edge lands two pixels beyond it.
	 */
	private int copyObjDis=1;
	/**
	 * Holds only the copies made during the current symCopyGraphicals call.
	 */
	private List<Graphical> copyGraphicalList;
	private DrawingManager drawingManager;
	public SymCopyGraphicals(DrawingManager drawingManager){
		copyGraphicalList=new ArrayList<Graphical>();
		this.drawingManager=drawingManager;
	}
	/*******************************************************************************
	 * 方法名：symCopyGraphical
	 * 功能描述：实现对单个图形的镜像复制
	 * 参数：Rect grapRect 包含图形点集的外接矩形
	 *        Graphical原始图形
	 *        OperationType symCopyType镜像复制的方式
	 * 返回：      Graphical镜像复制得到的新图形，仅镜像时为null
	 ******************************************************************************/
	private Graphical symCopyGraphical(Rect grapRect,Graphical preGraphical,OperationType symCopyType){
		// Any symCopyType other than the four mirror types falls through and returns null with
		// nothing changed.
		List<MyPoint> pointlist =preGraphical.getDrawGrapPointList();
		if(symCopyType==OperationType.VREVERSALCOPY){//垂直方向镜像复制
			// Axis y = bottom + copyObjDis, and each point moves down by twice its distance to the
			// axis, which reflects any point at or above bottom: with bottom 100 the axis is 101,
			// and y 40 moves by 122 to 162 = 2*101 - 40; x is unchanged.
			int copyYLine=grapRect.bottom+copyObjDis;
			Graphical copyGraphical=new Graphical();
			copyGraphical.setSelected(false);
			copyGraphical.setClosed(preGraphical.getIsClose());
			copyGraphical.setStartColor(preGraphical.getStartColor());
			copyGraphical.setEndColor(preGraphical.getEndColor());
			copyGraphical.setCurGrapType(preGraphical.getCurGrapType());
			// The copy gets an index above the drawing's current maximum and above the copies made
			// before it in this call, which are appended only after the loop.
			copyGraphical.setIndex(drawingManager.getMaxIndex()+1+copyGraphicalList.size());
			List<MyPoint> copyPointlist =null;
			Rect copyRect = null;
			int newRectMaxX=0,newRectMinX=0,newRectMaxY=0,newRectMinY=0;
			boolean isFrist=true;
			if(pointlist!=null){
				copyPointlist = new ArrayList<MyPoint>();
				// Each copied point is a new object carrying the source point's isStartPoint,
				// isOriginalPoint and color, so the source shape's points are left as they were.
				for(int i=0;i<pointlist.size();i++){
					MyPoint curPoint=pointlist.get(i);
					double copyYdis = 2*Math.abs(copyYLine-curPoint.y);
					MyPoint copyPoint=new MyPoint(curPoint.x, curPoint.y+copyYdis);
					copyPoint.isStartPoint=curPoint.isStartPoint;
					copyPoint.isOriginalPoint=curPoint.isOriginalPoint;
					copyPoint.color=curPoint.color;
					copyPointlist.add(copyPoint);

					// The first point seeds the min/max bounds that give the copy's rect and
					// center; if the source has no point list, the copy keeps a null point list
					// and a rect of (0,0,0,0).
					if(isFrist){
						newRectMinX=newRectMaxX=copyPoint.x;
						newRectMinY=newRectMaxY=copyPoint.y;
						isFrist=false;
					}else {
						if(copyPoint.x<newRectMinX){
							newRectMinX=copyPoint.x;
						}
						if(copyPoint.x>newRectMaxX){
							newRectMaxX=copyPoint.x;
						}
						if(copyPoint.y<newRectMinY){
							newRectMinY=copyPoint.y;
						}
						if(copyPoint.y>newRectMaxY){
							newRectMaxY=copyPoint.y;
						}
					}
				}
			}
			copyRect = new Rect(newRectMinX, newRectMinY, newRectMaxX, newRectMaxY);
			//计算并且保存复制图形的中心点
			double copyCenterX=copyRect.centerX();
		    double copyCenterY=copyRect.centerY();
			MyPoint copyCenterPoint=new MyPoint(copyCenterX, copyCenterY);
			copyGraphical.setCenterPoint(copyCenterPoint);
			copyGraphical.setCurGrapRect(copyRect);
			copyGraphical.setDrawGrapPointList(copyPointlist);
			return copyGraphical;
		}else if(symCopyType==OperationType.VREVERSAL){//垂直方向镜像
			int copyYLine=grapRect.bottom+copyObjDis;
			Rect newRect=null;
			int newRectMaxX=0,newRectMinX=0,newRectMaxY=0,newRectMinY=0;
			boolean isFrist=true;
			if(pointlist!=null){
				for(int i=0;i<pointlist.size();i++){
					MyPoint curPoint=pointlist.get(i);
					// In-place variant: the same reflection is written back into the shape's own
					// point objects through set, so the source shape itself moves and no copy is
					// returned.
					double copyYdis = 2*Math.abs(copyYLine-curPoint.y);
					curPoint.set(curPoint.x, curPoint.y+copyYdis);

					if(isFrist){
						newRectMinX=newRectMaxX=curPoint.x;
						newRectMinY=newRectMaxY=curPoint.y;
						isFrist=false;
					}else {
						if(curPoint.x<newRectMinX){
							newRectMinX=curPoint.x;
						}
						if(curPoint.x>newRectMaxX){
							newRectMaxX=curPoint.x;
						}
						if(curPoint.y<newRectMinY){
							newRectMinY=curPoint.y;
						}
						if(curPoint.y>newRectMaxY){
							newRectMaxY=curPoint.y;
						}
					}
				}
			}
			newRect = new Rect(newRectMinX, newRectMinY, newRectMaxX, newRectMaxY);
			// Rect and center are refreshed here because symCopyGraphicals reads getCurGrapRect
			// right after this call.
			preGraphical.setCurGrapRect(newRect);
			//计算并且保存复制图形的中心点
			double newRectCenterX=newRect.centerX();
			double newRectCenterY=newRect.centerY();
			MyPoint newRectCenterPoint=new MyPoint(newRectCenterX, newRectCenterY);
			preGraphical.setCenterPoint(newRectCenterPoint);
			return null;
		}else if(symCopyType==OperationType.HREVERSALCOPY){//水平方向复制
			// Horizontal counterpart: axis x = right + copyObjDis, each x moves by twice its
			// distance to it and y is unchanged; with right 200, x 150 goes to 2*201 - 150 = 252.
			int copyXLine = grapRect.right+copyObjDis;
			Graphical copyGraphical=new Graphical();
			copyGraphical.setSelected(false);
			copyGraphical.setClosed(preGraphical.getIsClose());
			copyGraphical.setStartColor(preGraphical.getStartColor());
			copyGraphical.setEndColor(preGraphical.getEndColor());
			copyGraphical.setCurGrapType(preGraphical.getCurGrapType());
			copyGraphical.setIndex(drawingManager.getMaxIndex()+1+copyGraphicalList.size());
			List<MyPoint> copyPointlist =null;
			Rect copyRect = null;
			int newRectMaxX=0,newRectMinX=0,newRectMaxY=0,newRectMinY=0;
			boolean isFrist=true;
			if(pointlist!=null){
				copyPointlist =new ArrayList<MyPoint>();
				for(int i=0;i<pointlist.size();i++){
					MyPoint curPoint=pointlist.get(i);
					double copyXdis = 2*Math.abs(copyXLine-curPoint.x);
					MyPoint copyPoint=new MyPoint(curPoint.x+copyXdis, curPoint.y);
					copyPoint.isStartPoint=curPoint.isStartPoint;
					copyPoint.isOriginalPoint=curPoint.isOriginalPoint;
					copyPoint.color=curPoint.color;
					copyPointlist.add(copyPoint);

					if(isFrist){
						newRectMinX=newRectMaxX=copyPoint.x;
						newRectMinY=newRectMaxY=copyPoint.y;
						isFrist=false;
					}else {
						if(copyPoint.x<newRectMinX){
							newRectMinX=copyPoint.x;
						}
						if(copyPoint.x>newRectMaxX){
							newRectMaxX=copyPoint.x;
						}
						if(copyPoint.y<newRectMinY){
							newRectMinY=copyPoint.y;
						}
						if(copyPoint.y>newRectMaxY){
							newRectMaxY=copyPoint.y;
						}
					}
				}
			}
			copyRect = new Rect(newRectMinX, newRectMinY, newRectMaxX, newRectMaxY);
			//计算并且保存复制图形的中心点
			double copyCenterX=copyRect.centerX();
			double copyCenterY=copyRect.centerY();
			MyPoint copyCenterPoint=new MyPoint(copyCenterX, copyCenterY);
			copyGraphical.setCenterPoint(copyCenterPoint);

			copyGraphical.setCurGrapRect(copyRect);
			copyGraphical.setDrawGrapPointList(copyPointlist);
			return copyGraphical;
		}else if(symCopyType==OperationType.HREVERSAL){ //水平方向镜像
			int copyXLine = grapRect.right+copyObjDis;
			Rect newRect=null;
			int newRectMaxX=0,newRectMinX=0,newRectMaxY=0,newRectMinY=0;
			boolean isFrist=true;
			if(pointlist!=null){
				for(int i=0;i<pointlist.size();i++){
					MyPoint curPoint=pointlist.get(i);
					double copyXdis = 2*Math.abs(copyXLine-curPoint.x);
					curPoint.set(curPoint.x+copyXdis,curPoint.y);

					if(isFrist){
						newRectMinX=newRectMaxX=curPoint.x;
						newRectMinY=newRectMaxY=curPoint.y;
						isFrist=false;
					}else {
						if(curPoint.x<newRectMinX){
							newRectMinX=curPoint.x;
						}
						if(curPoint.x>newRectMaxX){
							newRectMaxX=curPoint.x;
						}
						if(curPoint.y<newRectMinY){
							newRectMinY=curPoint.y;
						}
						if(curPoint.y>newRectMaxY){
							newRectMaxY=curPoint.y;
						}
					}
				}
			}
			newRect = new Rect(newRectMinX, newRectMinY, newRectMaxX, newRectMaxY);
			// Same rect and center refresh as the vertical in-place branch; execution then reaches
			// the shared return null.
			preGraphical.setCurGrapRect(newRect);
			//计算并且保存复制图形的中心点
			double newRectCenterX=newRect.centerX();
			double newRectCenterY=newRect.centerY();
			MyPoint newRectCenterPoint=new MyPoint(newRectCenterX, newRectCenterY);
			preGraphical.setCenterPoint(newRectCenterPoint);
		}
		return null;
	}
	
	/*************************************************************************************************************************
	 * 方法名：symCopyGraphicals
	 * 功能描述：实现镜像复制图形组合
	 * 参数：Rect selectedRect 已选择图形的外接长方形
	 * List<Graphical> drawingList 画布上的图形列表
	 * OperationType symCopyType镜像复制的方式
	 * 返回：Rect 镜像后已选择图形的外接矩形，镜像复制时为传入的selectedRect
	 *************************************************************************************************************************/
	public Rect symCopyGraphicals(Rect selectedRect,List<Graphical> drawingList,OperationType symCopyType){
	    // Cleared first, since a copy's index formula counts the copies already made in this call.
	    copyGraphicalList.clear();
		int newRectMaxX=0,newRectMinX=0,newRectMaxY=0,newRectMinY=0;
		boolean isFrist=true;
		Graphical graphical;
		for(int i=0;i<drawingList.size();i++){
			graphical=drawingList.get(i);
			if(graphical.getIsSelected()){
				// Every selected shape receives the same selectedRect, not its own rect, so all of
				// them mirror about one common axis and keep their layout relative to each other.
				Graphical copyGraphical=symCopyGraphical(selectedRect, graphical, symCopyType);
				if(copyGraphical!=null){
					copyGraphicalList.add(copyGraphical);
				}
				// For in-place mirrors the shape's rect was just refreshed, so it is folded into
				// the union of the moved selection.
				if(symCopyType==OperationType.VREVERSAL||symCopyType==OperationType.HREVERSAL){//对单个图形镜像完成后，计算已选择图形的外接矩形
					Rect grapRect = graphical.getCurGrapRect();
					if(isFrist){
						newRectMinX=grapRect.left;
						newRectMaxX=grapRect.right;
						newRectMinY=grapRect.top;
						newRectMaxY=grapRect.bottom;
						isFrist=false;
					}else {
						if(grapRect.left<newRectMinX){
							newRectMinX=grapRect.left;
						}
						if(grapRect.right>newRectMaxX){
							newRectMaxX=grapRect.right;
						}
						if(grapRect.top<newRectMinY){
							newRectMinY=grapRect.top;
						}
						if(grapRect.bottom>newRectMaxY){
							newRectMaxY=grapRect.bottom;
						}
					}
				}
			}
		}
		// If no shape was selected in an in-place mode, the bounds stay 0 and the result is
		// Rect(0,0,0,0); in copy modes the passed-in selectedRect is returned unchanged.
		if(symCopyType==OperationType.VREVERSAL||symCopyType==OperationType.HREVERSAL){
			 selectedRect = new Rect(newRectMinX, newRectMinY, newRectMaxX, newRectMaxY);
		}
		if(copyGraphicalList.size()>0){
			// Copies join the drawing list only after the loop, so the loop never walks shapes
			// added during it; each copy starts unselected.
			drawingList.addAll(copyGraphicalList);
		}
		return selectedRect;
	}
}
