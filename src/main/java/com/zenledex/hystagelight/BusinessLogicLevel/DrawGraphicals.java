/*
 * Turns touch input into Graphical shapes and draws them. Two-corner methods derive a center at
 * the midpoint and a radius of half the shorter side for GeneratingGraphics, while the line and
 * rectangle methods pass the corners as ints. Each result goes through drawShape to
 * MyDrawView.drawPoints. isCanDrawShape gates a drag by the MINRECT_SIZE dimension resource, and
 * reMakePointList spreads a target number of points between a shape's original points.
 */
package com.zenledex.hystagelight.BusinessLogicLevel;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.zenledex.hystagelight.ModelLevel.DrawGraphicsHelper;
import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.GraphicalType;
import com.zenledex.hystagelight.ModelLevel.MyDrawView;
import com.zenledex.hystagelight.ModelLevel.MyPoint;
import com.zenledex.hystagelight.R;

import java.util.ArrayList;
import java.util.List;

public class DrawGraphicals {
	private MyDrawView myDrawView;
	private final int MINRECT_SIZE;
	public DrawGraphicals(Context context,MyDrawView myDrawView) {
		MINRECT_SIZE = (int)context.getResources().getDimension(R.dimen.laserlight_draw_selrectminwidthheight); //矩形画出来的最小大小
		this.myDrawView = myDrawView;
	}
	
	public Graphical drawFont(String content,String typeface,String eventNameType,MyPoint centerPoint,int width,Context context){
		Graphical graphical  = GeneratingGraphics.getChars(content,typeface,eventNameType,centerPoint,width,context);
		// getChars may return null; then nothing is drawn and null is returned.
		if(graphical != null)drawShape(graphical);
		return graphical;
	}
	
	private MyPoint getCenterPoint(float x1,float y1,float x2,float y2){
		int centX = (int)((x1+x2)/2);
		int centY = (int)((y1+y2)/2);
		return new MyPoint(centX, centY);
	}
	
	/**
	 * Half the shorter side keeps round shapes inside the dragged box: corners (0,0) and (100,60)
	 * give r 30.
	 */
	private int getRadius(float x1,float y1,float x2, float y2){
		int r =0;
		float xr = Math.abs(x1 - x2);
		float yr = Math.abs(y1 - y2);
		if(xr > yr){  //x轴拉的大，y轴拉的小
			r = (int)(yr/2);
		}else{
			r = (int)(xr/2);
		}
		return r;
	}
	
	public Graphical drawPolygon(float x1,float y1,float x2,float y2,int side_count){
		Graphical graphical = GeneratingGraphics.getPolygon(getCenterPoint(x1, y1, x2, y2), getRadius(x1, y1, x2, y2), side_count);
		drawShape(graphical);
		return graphical;
	}
	
	public boolean isCanDrawShape(float x1,float y1,float x2,float y2){
		int l=0;
		int top=0;
		int r=0;
		int b=0;
		// Orders the two corners into left, top, right and bottom whatever the drag direction.
		if(x1<x2){
			l = (int)x1;
		}else{
			l = (int)x2;
		}
		
		if(y1<y2){
			top = (int)y1;
		}else{
			top = (int)y2;
		}
		
		if(x1>x2){
			r = (int)x1;
		}else{
			r = (int)x2;
		}
		
		if(y1>y2){
			b = (int)y1;
		}else{
			b = (int)y2;
		}
		
		Rect rect = new Rect(l, top, r, b);
		Log.i("draw", "l= "+l+",top="+top+",right="+r+",b="+b);
		boolean isCan = true;
		// A straight vertical or horizontal drag has zero extent on one axis, so only the other
		// side is checked; otherwise both sides must reach MINRECT_SIZE. Example with MINRECT_SIZE
		// 20: (0,0)-(0,30) passes and (0,0)-(50,10) fails.
		if(l==r){  //2点在同一竖线上
			if(rect.height() < MINRECT_SIZE){
				isCan = false;
			}
		}else if(top==b){
			if(rect.width() < MINRECT_SIZE){
				isCan = false;
			}
		}else{
			if(rect.width() < MINRECT_SIZE || rect.height() < MINRECT_SIZE){
				isCan = false;
			}
		}
		Log.i("draw", "isCanDrawShape: "+isCan);
		return isCan;
	}
	
	public Graphical drawAngles(float x1,float y1,float x2,float y2,int angle_count){
		Graphical graphical = GeneratingGraphics.getAngles(getCenterPoint(x1, y1, x2, y2), getRadius(x1, y1, x2, y2), angle_count);
		drawShape(graphical);
		return graphical;
	}
	
	public Graphical drawCircles(float x1,float y1,float x2,float y2,int circle_count){
		Graphical graphical= GeneratingGraphics.getCircles(getCenterPoint(x1, y1, x2, y2), getRadius(x1, y1, x2, y2), circle_count);
		drawShape(graphical);
		return graphical;
	}
	
	public Graphical drawARBShape(List<MyPoint> selectTraceList){
		Graphical graphical =  GeneratingGraphics.getARBShape(selectTraceList);
		drawShape(graphical);
		return graphical;
	}
	
	public Graphical drawSerialLine(List<MyPoint> selectTraceList){
		Graphical graphical = GeneratingGraphics.getSerialLineShape(selectTraceList);
		drawShape(graphical);
		return graphical;
	}
	
	public Graphical drawVLine(float x1,float y1,float x2,float y2){
		Graphical graphical = GeneratingGraphics.getVLineShape((int)x1, (int)y1, (int)x2, (int)y2);
		drawShape(graphical);
		return graphical;
	}
	
	public Graphical drawHLine(float x1,float y1,float x2,float y2){
		Graphical graphical = GeneratingGraphics.getHLineShape((int)x1, (int)y1, (int)x2, (int)y2);
		drawShape(graphical);
		return graphical;
	}
	public Graphical drawLine(float x1,float y1,float x2,float y2){
		Graphical graphical = GeneratingGraphics.getLineShape((int)x1, (int)y1, (int)x2, (int)y2);
		drawShape(graphical);
		return graphical;
	}
	public Graphical drawRect(float x1,float y1,float x2,float y2){
		Graphical graphical = GeneratingGraphics.getRect((int)x1, (int)y1, (int)x2, (int)y2);
		drawShape(graphical);
		return graphical;
	}
	public Graphical drawRound(float x1,float y1,float x2,float y2){
		Graphical graphical = GeneratingGraphics.getRound(getCenterPoint(x1, y1, x2, y2), getRadius(x1, y1,x2,y2), 50);
		drawShape(graphical);
		return graphical;
	}
	public void drawShape(Graphical graphical){
		boolean isCirclePoint = true;
		// Font shapes are drawn without circle points, every other type with them.
		if(graphical.getCurGrapType() == GraphicalType.FONT) isCirclePoint =false;
		myDrawView.drawPoints(graphical.getDrawGrapPointList(), graphical.getIsClose(),isCirclePoint, graphical.getIsSelected());
	}
	
	/**
	 * 绘制多个图形
	 */
	public void drawShapes(List<Graphical> graphicals){
		for(Graphical g:graphicals){
			drawShape(g);
		}
	}
	
	/**
	 * Draws a raw trace that has no Graphical yet, always with circle points.
	 */
	public void drawShape(List<MyPoint> selectTraceList,boolean isClose,boolean isSelecte){
		myDrawView.drawPoints(selectTraceList,isClose,true, isSelecte);
	}
	/**
	 * 获取原来的点
	 */
	public List<MyPoint> getOriginalPointList(List<MyPoint> source){
	    // Keeps only points flagged original, in list order.
	    List<MyPoint> result = new ArrayList<>();
	    for(MyPoint point:source){
	    	if(point.isOriginalPoint){
	    		result.add(point);
	    	}
	    }
	    return result;
	}
	
	/**
	 * 图形重新生成，使其点均匀
	 * sourceOriginalList：原先的原始点列表
	 * 
	 */
	public void reMakePointList(Graphical graphical,int grap_point_count,List<MyPoint> sourceOriginalList){
		// sourceOriginalList is changed in place and becomes the graphical's draw list.
		List<MyPoint> currentTraceList = sourceOriginalList;
		List<MyPoint> tempPointList = null;
		int eachAddPoint = 0;
		int remainAddPoint = 0;
		if(graphical.getIsClose()){
			// Gives the number of points to add per gap between consecutive points; the remainder
			// goes one each to the first gaps. Example: 5 points and a target of 20 give 15 extra
			// over 4 gaps, 3 each with remainder 3, so the gaps get 4, 4, 4 and 3.
			eachAddPoint = (grap_point_count - sourceOriginalList.size())/(sourceOriginalList.size()-1);
			remainAddPoint = (grap_point_count - sourceOriginalList.size())%(sourceOriginalList.size()-1);
		}else{
			eachAddPoint = (grap_point_count - sourceOriginalList.size())/(sourceOriginalList.size()-1);
			remainAddPoint = (grap_point_count - sourceOriginalList.size())%(sourceOriginalList.size()-1);
		}

		// When there are fewer extra points than gaps, the first remainAddPoint gaps between two
		// original points get one point each, then the loop stops. Example: 10 points and a target
		// of 15 give 0 each with remainder 5. A target below the point count leaves the remainder
		// not positive, so nothing is added.
		if(eachAddPoint<=0){  //过于密集的点，1个点2个点添加。散开
			int index = 0;
			// size() is read again on each pass because insertions grow the list while it is
			// walked.
			for(int i=0;i<currentTraceList.size()-1;i++){
				MyPoint startPoint = currentTraceList.get(i);
				MyPoint endPoint = currentTraceList.get(i+1);
				index = i+1;
				if(startPoint.isOriginalPoint && endPoint.isOriginalPoint){
					if(remainAddPoint >0){
						remainAddPoint--;
						currentTraceList.add(index, DrawGraphicsHelper.getLineFewPoint(startPoint, endPoint, 1, 2));
					}else{
						break;
					}
				}
			}
		}else{
			int index = 0;
			for(int i=0;i<currentTraceList.size()-1;i++){
				tempPointList = new ArrayList<>();
				MyPoint startPoint = currentTraceList.get(i);
				MyPoint endPoint = currentTraceList.get(i+1);
				index = i+1;
				// Gaps are filled only between two points flagged original.
				if(startPoint.isOriginalPoint && endPoint.isOriginalPoint){
					int backupEachAddPoint = eachAddPoint;
					if(remainAddPoint >0){
						backupEachAddPoint++;
						remainAddPoint--;
					}
					// Makes one getLineFewPoint call per new point, passing j and
					// backupEachAddPoint+1; the batch is inserted right after startPoint.
					for(int j=1;j<=backupEachAddPoint;j++){
						tempPointList.add(DrawGraphicsHelper.getLineFewPoint(startPoint, endPoint, j, backupEachAddPoint+1));
					}
					currentTraceList.addAll(index, tempPointList);
				}
				
			}
		}
		
		// Colors are set again over the grown list from the graphical's start and end colors.
		GeneratingGraphics.setPointListColor(currentTraceList,graphical.getStartColor(), graphical.getEndColor());
		graphical.setDrawGrapPointList(currentTraceList);
	}
}
