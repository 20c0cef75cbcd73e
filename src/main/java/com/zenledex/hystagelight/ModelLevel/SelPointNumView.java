/*
 * Draws a column of 32 dots with a red horizontal marker line and turns the touch's y position
 * into a value from minValue to 255, shown in a TextView. setCanvas must come before init, which
 * writes minValue into that TextView and paints the dots into an offscreen bitmap. onDraw copies
 * the bitmap and draws the line at the last touch y. reduceAddValue steps the shown value, clamped
 * to the same range.
 */
package com.zenledex.hystagelight.ModelLevel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SelPointNumView extends View {
    private Bitmap canvasBmp;
    private int canvasWidth, canvasHeight;
    private Canvas curCanvas;
    private TextView selValue;

    private final int dotRadius = 5;
    private final int dotNumber = 32;
    private final int dotsInc = 2;

    /**
     * Lower end of the value range, replaced by init's argument.
     */
    private int minValue = 2;
    private final int maxValue = 255;

    /**
     * Last touch y and the marker line's position; onDraw clamps it to 0..canvasHeight.
     */
    float startY;

    private Paint mPaint = null;

    public SelPointNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(0xFFFF0000);
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setCanvas(int canvasWidth, int canvasHeight, TextView selValue){
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.selValue = selValue;
    }

    public void init(int minValue){
        this.minValue = minValue;

        selValue.setText(String.valueOf(this.minValue));

        canvasBmp = Bitmap.createBitmap(this.canvasWidth,this.canvasHeight, Bitmap.Config.ARGB_8888);
        curCanvas = new Canvas(canvasBmp);

        Paint paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        Rect d = new Rect(0,0,canvasWidth,canvasHeight);
        curCanvas.drawRect(d,paint);

        // Dots go top-down with gaps shrinking by dotsInc per step, from 60 + ry down to ry; a
        // height of 690 gives ky 20, ry 4, a first gap of 64 and a last of 4.
        int ky = (canvasHeight -10 - 60)/(this.dotNumber -1);
        int ry = ky/5;
        float cxl = canvasWidth/2f;
        float cyl = 5f;

        paint.setColor(Color.BLACK);

        for(int i= this.dotNumber - 1; i>=0;i--){
            if(i<this.dotNumber - 1){
               cyl +=  (i*dotsInc + ry);
            }
            curCanvas.drawCircle(cxl,cyl,dotRadius,paint);
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(canvasBmp!=null){
            canvas.drawBitmap(canvasBmp,0,0,this.mPaint);
        }

        if(startY<0){
            startY = 0;
        }

        if(startY>canvasHeight){
            startY = canvasHeight;
        }

        canvas.drawLine(0,startY,canvasWidth,startY,this.mPaint);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        startY = event.getY();

        // Maps y linearly, so the top gives minValue and the bottom 255; with minValue 2 and
        // height 500, y 250 gives 128. Touches outside the view leave the text unchanged.
        float sp = startY / canvasHeight;
        int cIndex = (int)((maxValue - minValue) * sp + minValue);

        if(cIndex >= minValue && cIndex <= maxValue){
            selValue.setText(String.valueOf(cIndex));
        }

        invalidate();
        return true;
    }

    public void reduceAddValue(int v){
        // Reads the value back from the TextView, so the text must hold a plain integer, as init
        // and onTouchEvent write; parseInt throws otherwise.
        int cv = Integer.parseInt(selValue.getText().toString());

        int currentV = cv + v;

        if(currentV < minValue){
            currentV = minValue;
        }

        if(currentV>maxValue){
            currentV = maxValue;
        }

        selValue.setText(String.valueOf(currentV));
    }
}
