/*
 * Custom View that draws everything onto its own off-screen bitmap and only shows that bitmap in
 * onDraw. setCanvas must run before any drawing method, because it creates the bitmap and the
 * Canvas they all draw on. Two optional snapshots of the bitmap can be taken and painted back
 * later, so callers can restore a saved picture instead of drawing each shape again. Drawing calls
 * only change the bitmap and never invalidate the view, so the caller decides when it repaints.
 */
package com.zenledex.hystagelight.ModelLevel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Dimen_Util;

import java.util.List;

/**
 * 绘图视图
 */
public class MyDrawView extends View {

	/*****
	 * 内部画笔（应用内部）*
	 *****/
	private final int canvasBgColor = 0xff888888;
	/**
	 * Color of the selection frame and of the center point marker.
	 */
	private final int selectFrameColor = 0xff000000;
	/**
	 * Color mPaint is reset to after each drawPoints line run, and the starting color of the
	 * dashed and dot paints.
	 */
	private final int paintDefaultColor = 0xffff0000;
	/**
	 * Defaults in pixels; the constructor replaces both with what System_Dimen_Util.dip2px returns
	 * for 1 and 2.
	 */
	private int paintSize = 2;
	private int paintSelectedSize = 5;
	/**
	 * Shared stroke paint: drawPoints sets its width and color per segment and resets only the
	 * color afterwards.
	 */
	private Paint mPaint = null;
	/**
	 * Off-screen image that all drawing goes to and onDraw shows; created by setCanvas.
	 */
	private Bitmap mBitmap = null;
	private Canvas mBitmapCanvas = null;
	// 保存全部图案备份（描）
	private Bitmap backUpAllGrapBmp = null;
	// 保存全部不选择图案备份（不描）
	private Bitmap backUpAllUnSelGrapBmp = null;
	/**
	 * Dashed stroke used for selected shapes by the path form of drawPoints.
	 */
	private Paint dashedPaint = null;
	// 小点半径
	private int smallDotsRadius = 4;
	/**
	 * Fill paint for endpoint dots, recolored for each point drawn.
	 */
	private Paint smallDotsPaint;

	/**
	 * 构造函数
	 *
	 * @param context
	 * @param attrs
	 */
	public MyDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 防止不同尺寸手机的失真
		paintSize = System_Dimen_Util.dip2px(context, 1);
		paintSelectedSize = System_Dimen_Util.dip2px(context, 2);
		mPaint = new Paint();
		mPaint.setColor(paintDefaultColor);
		mPaint.setStrokeWidth(paintSize);
		mPaint.setStyle(Paint.Style.STROKE);
		dashedPaint = new Paint();
		dashedPaint.setColor(paintDefaultColor);
		dashedPaint.setStrokeWidth(paintSize);
		dashedPaint.setStyle(Paint.Style.STROKE);
		// Intervals of 10 on and 10 off, in pixels, repeated give an even dash pattern.
		dashedPaint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10, 10}, 0));

		smallDotsPaint = new Paint();
		smallDotsPaint.setColor(paintDefaultColor);
		smallDotsPaint.setStrokeWidth(paintSize);
		smallDotsPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * 获取画笔
	 *
	 * @return
	 */
	public Paint getmPaint() {
		return mPaint;
	}

	/**
	 * 获取虚线画笔
	 * @return
     */
	public Paint getDashedPaint() {
		return dashedPaint;
	}

	public Canvas getmBitmapCanvas() {
		return mBitmapCanvas;
	}

	/**
	 * 设置画布尺寸
	 *
	 * @param width
	 * @param height
	 */
	public void setCanvas(int width, int height, int smallDotsRadius) {
		// Replaces any earlier bitmap, so earlier drawing is lost; the snapshot bitmaps are left
		// alone and keep their old size.
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mBitmapCanvas = new Canvas(mBitmap);
		mBitmapCanvas.drawColor(canvasBgColor);
		this.smallDotsRadius = smallDotsRadius;
	}

	/**
	 * 显示虚线框
	 *
	 * @param startX
	 * @param startY
	 * @param endX
	 * @param endY
	 */
	public void showDashedRect(float startX, float startY, float endX,
			float endY) {
		// A new Paint per call keeps the dash style and frame color off mPaint and dashedPaint.
		Paint selectPaint = new Paint();
		selectPaint.setColor(selectFrameColor);
		selectPaint.setStrokeWidth(paintSize);
		selectPaint.setStyle(Paint.Style.STROKE);
		selectPaint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10, 10}, 0));
		mBitmapCanvas.drawRect(startX, startY, endX, endY, selectPaint);
	}

	/**
	 * 显示虚线框
	 *
	 * @param rect
	 */
	public void showDashedRect(Rect rect) {
		showDashedRect(rect.left, rect.top, rect.right, rect.bottom);
	}

	/**
	 * 显示线框
	 *
	 * @param rect
	 * @param style
	 * @param color
	 */
	public void showRect(Rect rect, Paint.Style style, int color) {
		Paint piantRect = new Paint();
		piantRect.setColor(color);
		piantRect.setStrokeWidth(paintSize);
		piantRect.setStyle(style);
		mBitmapCanvas.drawRect(rect, piantRect);
	}

	/**
	 * 显示中心点
	 *
	 * @param point
	 */
	public void showCenterPoint(MyPoint point) {
		Paint piantRect = new Paint();
		piantRect.setColor(selectFrameColor);
		piantRect.setStrokeWidth(paintSize);
		piantRect.setStyle(Paint.Style.FILL);
		// Fixed radius of 3 pixels, not smallDotsRadius.
		mBitmapCanvas.drawCircle(point.x, point.y, 3, piantRect);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Before setCanvas has run, the view draws nothing of its own.
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, mPaint);
		}
		super.onDraw(canvas);
	}

	/**
	 * 保存全部图案
	 */
	public void backUpAllGrapBmp() {
		// Only the first call takes a snapshot; later calls keep it until clearBackUpBmp or
		// clearAllGrapBackUpBmp sets the field back to null.
		if (backUpAllGrapBmp == null) {
			backUpAllGrapBmp = mBitmap.copy(mBitmap.getConfig(), true);
		}
	}

	/**
	 * 显示全部图案
	 */
	public void showBackUpAllGrapBmp() {
		if (backUpAllGrapBmp != null) {
			// Paints the snapshot over the current bitmap from the origin; without a snapshot
			// nothing changes.
			mBitmapCanvas.drawBitmap(backUpAllGrapBmp, 0, 0, mPaint);
		}
	}

	/**
	 * 获取全部不选择图案
	 *
	 * @return
	 */
	public Bitmap getBackUpAllUnSelGrapBmp() {
		return backUpAllUnSelGrapBmp;
	}

	/**
	 * 保存全部不选择图案
	 */
	public void backUpAllUnSelGrapBmp() {
		if (backUpAllUnSelGrapBmp == null) {
			// Same first-call-only rule as backUpAllGrapBmp, reset by clearBackUpBmp or
			// clearAllUnSelGrapBmp.
			backUpAllUnSelGrapBmp = mBitmap.copy(mBitmap.getConfig(), true);
		}
	}

	/**
	 * 显示全部不选择图案
	 */
	public void showBackUpAllUnSelGrapBmp() {
		if (backUpAllUnSelGrapBmp != null) {
			mBitmapCanvas.drawBitmap(backUpAllUnSelGrapBmp, 0, 0, mPaint);
		}
	}

	/**
	 * 清除备份位图
	 */
	public void clearBackUpBmp() {
		// Dropping both references lets the next backUp calls take fresh snapshots.
		backUpAllGrapBmp = null;
		backUpAllUnSelGrapBmp = null;
	}

	/**
	 * 清除全部图案位图
	 */
	public void clearAllGrapBackUpBmp() {
		backUpAllGrapBmp = null;
	}

	/**
	 * 清除全部不选择图案位图
	 */
	public void clearAllUnSelGrapBmp() {
		backUpAllUnSelGrapBmp = null;
	}

	/**
	 * 重新填充canvas颜色，用于重绘canvas（清屏）
	 */
	public void redraw() {
		Paint piantRect = new Paint();
		piantRect.setColor(canvasBgColor);
		piantRect.setStrokeWidth(1);
		piantRect.setStyle(Paint.Style.FILL);
		// Fills the whole bitmap with the background color, erasing every shape; the snapshots
		// stay as they were.
		mBitmapCanvas.drawRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
				piantRect);
	}

	/**
	 * Returns the first index from index on whose point is not hidden, or 0 when none is left;
	 * e.g. with points 0 to 3 and 2 hidden, getNextIndex(list, 2) gives 3, and with 3 hidden too
	 * it gives 0.
	 */
	private int getNextIndex(List<MyPoint> myPointList, int index) {
		for (int i = index; i < myPointList.size(); i++) {
			if (!myPointList.get(i).isHided) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 根据参数显示线条
	 *
	 * @param :点集
	 * @param isClose
	 * @param isLast 是否绘制端点小圆点
	 * @param notNeedUpdate 是否使用选中线宽
	 */
	public void drawPoints(List<MyPoint> myPointList, boolean isClose,
			boolean isLast, boolean notNeedUpdate) {
		int nextIndex;
		// Segments join consecutive visible points: with 2 hidden out of 0 to 3, segments 0-1 and
		// 1-3 are drawn, since the jump below plus i++ puts i on each next visible point.
		for (int i = 0; i < myPointList.size() - 1; i++) {
			nextIndex = getNextIndex(myPointList, i + 1);
			float startX = myPointList.get(i).x;
			float startY = myPointList.get(i).y;
			float endX = myPointList.get(nextIndex).x;
			float endY = myPointList.get(nextIndex).y;

			// A point flagged isStartPoint begins a new stroke, so no segment is drawn into it;
			// each drawn segment takes its end point's color.
			if (!myPointList.get(nextIndex).isStartPoint) {
				if (notNeedUpdate)
					mPaint.setStrokeWidth(paintSelectedSize);
				else
					mPaint.setStrokeWidth(paintSize);
				mPaint.setColor(myPointList.get(nextIndex).color);
				mBitmapCanvas.drawLine(startX, startY, endX, endY, mPaint);
				// Dots go on both ends of each drawn segment, so an inner point gets its dot
				// twice.
				if (isLast) {
					smallDotsPaint.setColor(myPointList.get(i).color);
					mBitmapCanvas.drawCircle(startX, startY, smallDotsRadius, smallDotsPaint);
					smallDotsPaint.setColor(myPointList.get(nextIndex).color);
					mBitmapCanvas.drawCircle(endX, endY, smallDotsRadius, smallDotsPaint);
				}
			}
			// 后面已无可见点，回绕到起点后结束
			if (nextIndex <= i) {
				break;
			}
			// 下一轮从下一个可见点开始
			i = nextIndex - 1;
		}
		// Only the color is reset; the stroke width stays as the last segment set it.
		mPaint.setColor(paintDefaultColor);
	}

	/**
	 * 根据参数显示线条
	 *
	 * @param :点集
	 * @param isClose
	 * @param isSelected
	 */
	public void drawPoints(List<MyPoint> myPointList, boolean isClose,
			boolean isSelected) {
		// Builds one path through every visible point in list order; hidden points are skipped and
		// isStartPoint is not checked here, so separate strokes are joined by lines.
		Path path = new Path();
		for (int i = 0; i < myPointList.size(); i++) {
			// 设置起点
			float x = myPointList.get(i).x;
			float y = myPointList.get(i).y;
			// 连起点到该点的线条
			if (!myPointList.get(i).isHided) {
				// This yields the first visible index, or 0 when every point is hidden, in which
				// case the path stays empty.
				if (i == getNextIndex(myPointList, 0)) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
		}
		if (isClose) {
			// close adds a segment from the last point back to the first visible one.
			path.close();
		}
		// Selected shapes get the dashed stroke; otherwise mPaint is used with whatever width and
		// color it holds at that moment.
		Paint paint = isSelected?dashedPaint:mPaint;
		mBitmapCanvas.drawPath(path, paint); // 画线
	}
}
