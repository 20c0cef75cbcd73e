/*
 * Draws a seven-segment digit as a custom Android view, with each segment a six-point polygon laid
 * out in a 120 by 200 design box and scaled to the view's actual size. setValue turns a byte into
 * per-segment on/off flags through the remappable bitPaintIndexs table, then requests a redraw.
 * onDraw then has each segment method draw its polygon filled when on and outlined when off. The
 * visilitys flags hide a segment entirely, and all segment methods share one Paint whose style
 * each sets just before drawing.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.NumberView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_DataType_Util;

public class NumberView extends View {
    /**
     * 可见性，共7个位
     */
    private boolean[] visilitys = new boolean[]{true, true, true, true, true, true, true};
    /**
     * 是否画，true 画 false 不画
     */
    private boolean[] drawBooleans = new boolean[7];
    /**
     * 位索引顺序，共7个位
     * 可以设定每个段对应的位索引
     */
    private int[] bitPaintIndexs = new int[]{0, 1, 2, 3, 4, 5, 6};
    /**
     * Shared by all seven segment methods. Each one sets FILL or STROKE right before drawing, so
     * the style left by the previous segment never carries over.
     */
    private Paint paint;
    /**
     * 边界宽度
     */
    private final int paddingSize = 3;
    /**
     * 画笔颜色 black
     */
    private final int drawPaintColor = Color.BLACK;
    /**
     * 理想宽度和理想高度
     */
    private final int niceWidth = 120;
    private final int niceHeight = 200;

    public NumberView(Context context) {
        super(context);
        init();
    }

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NumberView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called from every constructor, so paint is set before any onDraw. The 2 px stroke width sets
     * how thick an off segment's outline is.
     */
    private void init() {
        paint = new Paint();
        paint.setColor(drawPaintColor);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 设置7个位的可见性
     */
    public void setVisilitys(boolean[] array) {
        // A null array or one of the wrong length is ignored silently. Values are copied one by
        // one, so later edits to the caller's array have no effect. No redraw is requested here,
        // so the change appears on the next draw.
        if (array == null || array.length != visilitys.length) {
            return;
        }
        for (int i = 0; i < array.length; i++) {
            visilitys[i] = array[i];
        }
    }

    /**
     * 设置每个段对应的位索引（从最低位 0 开始算起）
     */
    public void setBitPaintIndexs(int[] indexs) {
        // Follows the same length rule as setVisilitys. The indexes are only read inside setValue,
        // so set them before calling it.
        if (indexs == null || indexs.length != bitPaintIndexs.length) {
            return;
        }
        for (int i = 0; i < indexs.length; i++) {
            bitPaintIndexs[i] = indexs[i];
        }
    }

    /**
     * @param value 低7位决定各段是否绘制，最高位忽略
     */
    public void setValue(byte value) {
        // Drops the first character of the string from byteToBit. The loop then walks the
        // remaining characters, one per segment.
        char[] chars = System_DataType_Util.byteToBit(value).substring(1).toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int indexi = bitPaintIndexs[i];
            // Reads the string from its end, so bit index 0 picks the last character. For example,
            // with bitPaintIndexs[2] = 0, the bottom segment follows the last character: outlined
            // on '0' and filled on anything else.
            if (chars[chars.length - indexi - 1] == '0') {
                drawBooleans[i] = false;
            } else {
                drawBooleans[i] = true;
            }
        }
        // Schedules onDraw so the new flags are shown.
        invalidate();
    }

    private void drawTop(Canvas canvas) {
        if (!visilitys[0]) {
            return;
        }
        int mWidth = getWidth();
        int mHeight = getHeight();
        // Multiplying by 1.0f forces float division. Integer division would truncate, so a 100 px
        // wide view would give 0 instead of about 0.83.
        float widthX = mWidth * 1.0f / niceWidth;
        float heightX = mHeight * 1.0f / niceHeight;

        // Builds a flat bar with pointed left and right ends. For a 240 by 400 view this gives p1
        // (27,3), p2 (213,3), p3 (15,15), p4 (225,15), p5 (31,31) and p6 (209,31). Each right-side
        // point mirrors a left one as mWidth minus its x.
        Point p1 = new Point((int) (12 * widthX) + paddingSize, paddingSize);
        Point p2 = new Point(mWidth - p1.x, p1.y);
        Point p3 = new Point((int) (6 * widthX) + paddingSize, p1.y + (int) (6 * heightX));
        Point p4 = new Point(mWidth - p3.x, p3.y);
        Point p5 = new Point((int) (14 * widthX) + paddingSize, p3.y + (int) (8 * heightX));
        Point p6 = new Point(mWidth - p5.x, p5.y);

        // Traces the outline across the top edge, down to the right tip, back along the bottom
        // edge, then to the left tip.
        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p4.x, p4.y);
        path.lineTo(p6.x, p6.y);
        path.lineTo(p5.x, p5.y);
        path.lineTo(p3.x, p3.y);
        path.close();

        // A set bit fills the shape; a clear bit leaves only its outline.
        if (drawBooleans[0]) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        canvas.drawPath(path, paint);
    }

    private void drawMiddle(Canvas canvas) {
        if (!visilitys[1]) {
            return;
        }
        int mWidth = getWidth();
        int mHeight = getHeight();
        int midHeight = mHeight / 2;
        float widthX = mWidth * 1.0f / niceWidth;
        float heightX = mHeight * 1.0f / niceHeight;

        // Centred on midHeight, reaching 7 design units above and below it. In a 240 by 400 view
        // the left tip p3 is (15,200), the point where the top-left and bottom-left segments meet.
        Point p1 = new Point((int) (12 * widthX) + paddingSize, midHeight - (int) (7 * heightX));
        Point p2 = new Point(mWidth - p1.x, p1.y);
        Point p3 = new Point((int) (6 * widthX) + paddingSize, midHeight);
        Point p4 = new Point(mWidth - p3.x, p3.y);
        Point p5 = new Point(p1.x, midHeight + (int) (7 * heightX));
        Point p6 = new Point(mWidth - p5.x, p5.y);

        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p4.x, p4.y);
        path.lineTo(p6.x, p6.y);
        path.lineTo(p5.x, p5.y);
        path.lineTo(p3.x, p3.y);
        path.close();

        if (drawBooleans[1]) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        canvas.drawPath(path, paint);
    }

    private void drawBottom(Canvas canvas) {
        if (!visilitys[2]) {
            return;
        }
        int mWidth = getWidth();
        int mHeight = getHeight();
        float widthX = mWidth * 1.0f / niceWidth;
        float heightX = mHeight * 1.0f / niceHeight;

        // Mirrors drawTop vertically, measured up from mHeight. A 240 by 400 view gives p1
        // (31,369), p3 (15,385) and p5 (27,397).
        Point p1 = new Point((int) (14 * widthX) + paddingSize, mHeight - paddingSize - (int) (8 * heightX) - (int) (6 * heightX));
        Point p2 = new Point(mWidth - p1.x, p1.y);
        Point p3 = new Point((int) (6 * widthX) + paddingSize, mHeight - paddingSize - (int) (6 * heightX));
        Point p4 = new Point(mWidth - p3.x, p3.y);
        Point p5 = new Point((int) (12 * widthX) + paddingSize, mHeight - paddingSize);
        Point p6 = new Point(mWidth - p5.x, p5.y);

        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p4.x, p4.y);
        path.lineTo(p6.x, p6.y);
        path.lineTo(p5.x, p5.y);
        path.lineTo(p3.x, p3.y);
        path.close();

        if (drawBooleans[2]) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        canvas.drawPath(path, paint);
    }

    private void drawTopLeft(Canvas canvas) {
        if (!visilitys[3]) {
            return;
        }
        int mWidth = getWidth();
        int mHeight = getHeight();
        int midHeight = mHeight / 2;
        float widthX = mWidth * 1.0f / niceWidth;
        float heightX = mHeight * 1.0f / niceHeight;

        // Builds a vertical bar with pointed ends. In a 240 by 400 view, temp1 12, temp2 24 and
        // temp3 28 give p1 (15,15), p2 (31,31), p3 (31,184), p4 (15,200), p5 (3,188) and p6
        // (3,27). The top tip meets drawTop's left tip and the bottom tip meets drawMiddle's.
        int temp1 = (int) (6 * heightX);
        int temp2 = (int) (12 * heightX);
        int temp3 = (int) (14 * heightX);
        Point p1 = new Point((int) (6 * widthX) + paddingSize, paddingSize + temp1);
        Point p2 = new Point(p1.x + (int) (8 * widthX), paddingSize + temp3);
        Point p3 = new Point(p2.x, midHeight - temp3 + temp1);
        Point p4 = new Point(p1.x, midHeight);
        Point p5 = new Point(paddingSize, midHeight - temp2 + temp1);
        Point p6 = new Point(p5.x, paddingSize + temp2);

        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.lineTo(p4.x, p4.y);
        path.lineTo(p5.x, p5.y);
        path.lineTo(p6.x, p6.y);
        path.close();

        if (drawBooleans[3]) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        canvas.drawPath(path, paint);
    }

    private void drawTopRight(Canvas canvas) {
        if (!visilitys[4]) {
            return;
        }
        int mWidth = getWidth();
        int mHeight = getHeight();
        int midHeight = mHeight / 2;
        float widthX = mWidth * 1.0f / niceWidth;
        float heightX = mHeight * 1.0f / niceHeight;

        int temp1 = (int) (6 * heightX);
        int temp2 = (int) (12 * heightX);
        int temp3 = (int) (14 * heightX);
        // Builds exactly the top-left shape, which the next step mirrors.
        Point p1 = new Point((int) (6 * widthX) + paddingSize, paddingSize + temp1);
        Point p2 = new Point(p1.x + (int) (8 * widthX), paddingSize + temp3);
        Point p3 = new Point(p2.x, midHeight - temp3 + temp1);
        Point p4 = new Point(p1.x, midHeight);
        Point p5 = new Point(paddingSize, midHeight - temp2 + temp1);
        Point p6 = new Point(p5.x, paddingSize + temp2);

        // Mirrors each point horizontally, so x 15 becomes 225 in a 240 wide view, matching
        // drawTop's right tip.
        p1.set(mWidth - p1.x, p1.y);
        p2.set(mWidth - p2.x, p2.y);
        p3.set(mWidth - p3.x, p3.y);
        p4.set(mWidth - p4.x, p4.y);
        p5.set(mWidth - p5.x, p5.y);
        p6.set(mWidth - p6.x, p6.y);

        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.lineTo(p4.x, p4.y);
        path.lineTo(p5.x, p5.y);
        path.lineTo(p6.x, p6.y);
        path.close();

        if (drawBooleans[4]) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        canvas.drawPath(path, paint);
    }

    private void drawBottomLeft(Canvas canvas) {
        if (!visilitys[5]) {
            return;
        }
        int mWidth = getWidth();
        int mHeight = getHeight();
        int midHeight = mHeight / 2;
        float widthX = mWidth * 1.0f / niceWidth;
        float heightX = mHeight * 1.0f / niceHeight;

        int temp0 = (int) (6 * widthX);
        int temp1 = (int) (6 * heightX);
        int temp2 = (int) (12 * heightX);
        int temp3 = (int) (14 * heightX);
        // Moves the top-left shape down into the lower half. In a 240 by 400 view the shift is 200
        // - 3 - 12 = 185, so the top tip lands on y 200 (midHeight) and the bottom tip on 385,
        // which is drawBottom's left tip.
        int lowerHalfShift = midHeight - paddingSize - temp1;
        Point p1 = new Point(temp0 + paddingSize, paddingSize + temp1);
        Point p2 = new Point(p1.x + (int) (8 * widthX), paddingSize + temp3);
        Point p3 = new Point(p2.x, midHeight - temp3 + temp1);
        Point p4 = new Point(p1.x, midHeight);
        Point p5 = new Point(paddingSize, midHeight - temp2 + temp1);
        Point p6 = new Point(p5.x, paddingSize + temp2);

        p1.set(p1.x, p1.y + lowerHalfShift);
        p2.set(p2.x, p2.y + lowerHalfShift);
        p3.set(p3.x, p3.y + lowerHalfShift);
        p4.set(p4.x, p4.y + lowerHalfShift);
        p5.set(p5.x, p5.y + lowerHalfShift);
        p6.set(p6.x, p6.y + lowerHalfShift);

        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.lineTo(p4.x, p4.y);
        path.lineTo(p5.x, p5.y);
        path.lineTo(p6.x, p6.y);
        path.close();

        if (drawBooleans[5]) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        canvas.drawPath(path, paint);
    }

    private void drawBottomRight(Canvas canvas) {
        if (!visilitys[6]) {
            return;
        }
        int mWidth = getWidth();
        int mHeight = getHeight();
        int midHeight = mHeight / 2;
        float widthX = mWidth * 1.0f / niceWidth;
        float heightX = mHeight * 1.0f / niceHeight;

        int temp0 = (int) (6 * widthX);
        int temp1 = (int) (6 * heightX);
        int temp2 = (int) (12 * heightX);
        int temp3 = (int) (14 * heightX);
        int lowerHalfShift = midHeight - paddingSize - temp1;
        Point p1 = new Point(temp0 + paddingSize, paddingSize + temp1);
        Point p2 = new Point(p1.x + (int) (8 * widthX), paddingSize + temp3);
        Point p3 = new Point(p2.x, midHeight - temp3 + temp1);
        Point p4 = new Point(p1.x, midHeight);
        Point p5 = new Point(paddingSize, midHeight - temp2 + temp1);
        Point p6 = new Point(p5.x, paddingSize + temp2);

        // Mirrors first, then shifts down. The two steps change different coordinates, so their
        // order does not affect the result.
        p1.set(mWidth - p1.x, p1.y);
        p2.set(mWidth - p2.x, p2.y);
        p3.set(mWidth - p3.x, p3.y);
        p4.set(mWidth - p4.x, p4.y);
        p5.set(mWidth - p5.x, p5.y);
        p6.set(mWidth - p6.x, p6.y);

        p1.set(p1.x, p1.y + lowerHalfShift);
        p2.set(p2.x, p2.y + lowerHalfShift);
        p3.set(p3.x, p3.y + lowerHalfShift);
        p4.set(p4.x, p4.y + lowerHalfShift);
        p5.set(p5.x, p5.y + lowerHalfShift);
        p6.set(p6.x, p6.y + lowerHalfShift);

        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.lineTo(p4.x, p4.y);
        path.lineTo(p5.x, p5.y);
        path.lineTo(p6.x, p6.y);
        path.close();

        if (drawBooleans[6]) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each call checks its own visibility flag and sets the paint style itself, so the call
        // order only decides which shape paints over another where they overlap.
        drawTop(canvas);
        drawMiddle(canvas);
        drawBottom(canvas);
        drawTopLeft(canvas);
        drawTopRight(canvas);
        drawBottomLeft(canvas);
        drawBottomRight(canvas);
        super.onDraw(canvas);
    }
}
