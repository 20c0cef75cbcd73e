/*
 * Draws a colour bar with a black triangle pointer on each side and reports the colour level with
 * each pointer's tip as the start and end colour. setCanvas must run before init, which builds an
 * offscreen bitmap, lays out the bar and triangles from the given size and writes the first
 * colours into the two TextViews. On ACTION_DOWN the touch is hit-tested against both triangles
 * and the bar. Later moves either shift one tip, kept within the bar and never past the other tip,
 * or rotate the bar's hues through the shared mColors and mPro stops. getColorValue then
 * recomputes the colours, and each accepted move repaints the offscreen bitmap that onDraw copies
 * to the screen.
 */
package com.zenledex.hystagelight.ModelLevel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SelColorsView extends View {
    /**
     * Offscreen bitmap that all painting goes into; it is null until init runs, and onDraw only
     * copies it.
     */
    private Bitmap canvasBmp;
    /**
     * Copy of canvasBmp taken in init while it is still plain white, before triangles and bar are
     * drawn; each repaint starts from it.
     */
    private Bitmap canvasBmpBack;
    private Canvas curCanvas;
    private int canvasWidth, canvasHeight;
    /**
     * Show the start and end colours as hex text and background; they are supplied by setCanvas
     * and written from init on.
     */
    private TextView selStartValue,selEndValue;
    /**
     * Three vertices of the left pointer; index 1 is the tip, whose y selects the start colour.
     */
    private List<Point> startTriPointList = new ArrayList<>();
    /**
     * Vertices of the right pointer, with its tip also at index 1.
     */
    private List<Point> endTriPointList = new ArrayList<>();
    final private float oneThird = 1.0f / 3;
    final private float twoThird = 2 * oneThird;
    int startColor;
    int endColor;
    /**
     * Gradient stop colours, paired by index with mPro; stop 1 always holds a pure primary, which
     * moveColorRect rotates, while stops 0 and 4 hold the mixed colours at the bar's two ends.
     */
    private int[] mColors = {
            0xFFFF0000, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFE0001
    };
    /**
     * Stop positions in 0..1; stops 0 and 1 start together at 0, and moveColorRect slides stops
     * 1-3 by one shared offset, so they always stay a third apart.
     */
    private float[] mPro = { 0.0f,0.0f, oneThird, twoThird, 1.0f };
    /**
     * Overwritten in init with 35% of the canvas width; each triangle is this wide and this tall.
     */
    private int selTriangleHei = 90;
    private Paint mPaint = null;
    /**
     * Allowed y range for both tips, half a triangle in from the top and bottom; a tip at minY
     * reads fraction 0 of the bar.
     */
    private int minY = 0;
    private int maxY = 0;
    /**
     * Set on ACTION_DOWN when the touch lands on the bar and cleared on ACTION_UP.
     */
    private boolean isChangeColorRect;
    private int colorRectHeight;
    /**
     * Y of the previous accepted touch; each move applies only the difference from it, so drags
     * add up step by step.
     */
    private float startY;
    private Rect colorRect;

    public SelColorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores its arguments; init reads the sizes and writes to both TextViews, so this must
     * come first.
     */
    public void setCanvas(int canvasWidth, int canvasHeight, TextView selStartValue, TextView selEndValue){
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;

        this.selStartValue = selStartValue;
        this.selEndValue = selEndValue;
    }

    public void init(){
        initPaint();
        // Sized from the values given to setCanvas, not from the view's measured size.
        canvasBmp = Bitmap.createBitmap(this.canvasWidth,this.canvasHeight, Bitmap.Config.ARGB_8888);
        curCanvas = new Canvas(canvasBmp);
        curCanvas.drawColor(0xFFFFFFFF);

        // Example with a 200x500 canvas: triangles of 70, minY 35, a bar 60 wide and 430 high
        // spanning (70,35)-(130,465), and maxY 465.
        selTriangleHei = (int)(canvasWidth * 0.35f);
        minY = selTriangleHei/2;
        int colorRectWidth = canvasWidth - 2 * selTriangleHei;
        colorRectHeight = canvasHeight - selTriangleHei;

        int left = selTriangleHei;
        int top = selTriangleHei/2;
        colorRect = new Rect(left, top, left + colorRectWidth, top + colorRectHeight);

        // Taken before drawTri, because a snapshot that held the triangles would show stale
        // triangles under every repaint.
        canvasBmpBack = canvasBmp.copy(canvasBmp.getConfig(),true);
        initTri();
        drawTri(); // 画首尾两个三角形
        showColorRect();  // 画色彩区

        // Equals the right triangle's tip y, since both subtract half the triangle size from the
        // height.
        maxY = canvasHeight - minY;

        startColor = mColors[0];
        endColor = mColors[mColors.length -1];

        // Matches the tips placed by initTri: the left tip at the top of the range, the right tip
        // at the bottom.
        startColorY = minY;
        endColorY = maxY;

        selStartValue.setBackgroundColor(startColor);
        selEndValue.setBackgroundColor(endColor);
        showSelColor(selStartValue,startColor);
        showSelColor(selEndValue, endColor);

        invalidate();
    }

    private void initPaint()
    {
        // Red stroke paint; here it is used only to copy bitmaps.
        mPaint = new Paint();
        mPaint.setColor(0xFFFF0000);
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    private void showColorRect(){
        Paint rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setStrokeWidth(2);

        // The gradient axis runs along the bar's diagonal from top-left to bottom-right corner;
        // mColors and mPro must be the same length.
        LinearGradient lg = new LinearGradient(colorRect.left, colorRect.top,
                colorRect.right, colorRect.bottom,
                mColors,
                mPro, Shader.TileMode.REPEAT);

        rectPaint.setShader(lg);
        curCanvas.drawRect(colorRect,rectPaint);
    }

    /**
     * The left triangle points right with its tip at (size, size/2), and the right one points left
     * with its tip at (width - size, height - size/2); size 70 on 200x500 gives tips (70,35) and
     * (130,465).
     */
    private void initTri(){
        int triLeft = 0;
        int triTop = 0;
        int triRight = selTriangleHei;
        int midY = minY;
        int triBottom = selTriangleHei;

        Point p1 = new Point(triLeft, triTop);
        Point p2 = new Point(triRight, midY);
        Point p3 = new Point(triLeft, triBottom);

        startTriPointList.add(p1);
        startTriPointList.add(p2);
        startTriPointList.add(p3);

        // 下面是第二个三角形

        triLeft = canvasWidth;
        triTop = canvasHeight - selTriangleHei;
        triRight = canvasWidth - selTriangleHei;
        triBottom = canvasHeight;
        midY = canvasHeight - selTriangleHei/2;

        Point p4 = new Point(triLeft, triTop);
        Point p5 = new Point(triRight, midY);
        Point p6 = new Point(triLeft, triBottom);

        endTriPointList.add(p4);
        endTriPointList.add(p5);
        endTriPointList.add(p6);

    }

    /**
     * Clamps the delta so the tip stays within minY..maxY and not below the end tip, stores the
     * tip's new y in startColorY, then shifts all three vertices by it. Example: tip 100, end tip
     * 300, inc 250 gives inc 200 and startColorY 300.
     */
    private void moveStartTri(int inc){
        Point hPoint = startTriPointList.get(1);
        // 不超过区域边界
        if(hPoint.y + inc < minY)
        {
            inc = minY - hPoint.y;
        }
        if(hPoint.y + inc  > maxY) // 范围上限
        {
            inc = maxY - hPoint.y;
        }
        // Checked last, so the end-tip limit overrides the range clamps above.
        if(hPoint.y + inc  > endColorY) // 范围上限
        {
            startColorY = endColorY;
            inc = endColorY - hPoint.y;
        }
        else
        {
            startColorY = hPoint.y + inc;
        }

        for(int i=0; i<startTriPointList.size(); i++){
            Point p = startTriPointList.get(i);
            p.set(p.x,p.y + inc);
        }
    }

    /**
     * Mirror of moveStartTri: the tip may not rise above the start tip, and endColorY gets its new
     * y.
     */
    private void moveEndTri(int inc){
        Point hPoint = endTriPointList.get(1);
        // 不超过区域边界
        if(hPoint.y + inc < minY)
        {
            inc = minY - hPoint.y;
        }
        if(hPoint.y + inc > maxY) // 范围上限
        {
            inc = maxY - hPoint.y;
        }
        if(hPoint.y + inc < startColorY) // 范围下限
        {
            endColorY = startColorY;
            inc = endColorY - hPoint.y;
        }
        else
        {
            endColorY = hPoint.y + inc;
        }
        for(int i=0; i<endTriPointList.size(); i++){
            Point p = endTriPointList.get(i);
            p.set(p.x,p.y + inc);
        }
    }

    /**
     * Fills both triangles black at their current vertices over whatever curCanvas holds, so
     * callers must clear the background first.
     */
    private void drawTri(){
        Paint triPaint = new Paint();
        triPaint.setColor(Color.BLACK);
        triPaint.setStrokeWidth(2);
        triPaint.setStyle(Paint.Style.FILL);

        Path startPath = new Path();
        for(int i=0;i<startTriPointList.size(); i++){
            Point p = startTriPointList.get(i);
            if(i==0){
                startPath.moveTo(p.x,p.y);
            }
            else{
                startPath.lineTo(p.x,p.y);
            }
        }
        startPath.close();
        curCanvas.drawPath(startPath,triPaint);

        //下面是第二个三角形
        Path endPath = new Path();
        for(int i=0;i<endTriPointList.size(); i++){
            Point p = endTriPointList.get(i);
            if(i==0){
                endPath.moveTo(p.x,p.y);
            }
            else{
                endPath.lineTo(p.x,p.y);
            }
        }
        endPath.close();
        curCanvas.drawPath(endPath,triPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before init creates the bitmap.
        if(canvasBmp!=null){
            canvas.drawBitmap(canvasBmp,0,0,this.mPaint);
        }
        super.onDraw(canvas);
    }

    /**
     * Only fills the offscreen bitmap white; it neither redraws content nor invalidates.
     */
    public void redraw(){
        Paint paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);

        curCanvas.drawRect(0,0,this.canvasWidth,this.canvasHeight,paint);
    }

    /**
     * Current tip y of each triangle, updated alongside the tip points; each move checks the other
     * value so the start tip never passes below the end tip.
     */
    private int startColorY = 0;
    private int endColorY = 0;

    /**
     * Hit test on the triangle's bounding box with exclusive edges; it only ever sets startCanMove
     * to true, which is why isCanMove clears it first.
     */
    private void isStartCanMove(int x, int y, float yInc){
        Point p1 = startTriPointList.get(0);
        Point p2 = startTriPointList.get(1);
        Point p3 = startTriPointList.get(2);
        Point p4 = new Point(p2.x,p3.y);

        // Where the start tip would land after yInc; from ACTION_DOWN yInc is 0, so this is simply
        // startColorY.
        int preStartColorY = (int)(startColorY + yInc);

        if(x > p1.x && x < p4.x &&
                y> p1.y && y< p4.y &&
                p2.y >=minY && p2.y <=maxY &&
                preStartColorY<=endColorY){
            startCanMove = true;
        }
    }

    private boolean startCanMove = false;
    private boolean endCanMove = false;
    private void isEndCanMove(int x, int y,float yInc){
        Point p1 = endTriPointList.get(0);
        Point p2 = endTriPointList.get(1);
        Point p3 = endTriPointList.get(2);
        Point p4 = new Point(p2.x,p1.y);
        Point p5 = new Point(p1.x,p3.y);

        // The order check applies only to negative yInc, so from ACTION_DOWN the bounding box
        // alone decides.
        boolean isCanSet = true;
        if(yInc <0)
        {
            isCanSet = endColorY >= (int)(startColorY + yInc);
        }
        if(x > p4.x && x < p5.x &&
                y> p4.y && y< p5.y && isCanSet){
            endCanMove = true;
        }
    }

    /**
     * cur_d is the tip's distance below minY; dividing by the bar height gives a fraction,
     * expected in 0..1. The first stop at or past it picks the segment to interpolate; past the
     * last stop (an odd triangle size puts the bottom tip one pixel below the bar) the last segment
     * is used. Example
     * with the initial stops: fraction 0.5 falls in the green-to-blue segment with part 0.5,
     * giving (0,128,127).
     */
    private int getColorValue(float cur_d){
        // A tip at minY gives 0 and one at minY + colorRectHeight gives 1.
        float baiFenPos = cur_d/colorRectHeight;

        // 找到参考的色彩段
        int index = mPro.length - 1;
        for(int i =1; i< mPro.length; i++){
            if(baiFenPos<=mPro[i]){
                index = i;
                break;
            }
        }

        int currentColor;

        // Each primary branch assumes the colour before this stop is a mix of the preceding
        // primary and this one, so the result keeps a channel sum of 255. Example after a 76-step
        // shift, with stop 0 at (179,0,76) and mPro[1] 0.0993: fraction 0.05 gives part 0.5035 and
        // (217,0,38).
        if(mColors[index] == 0xFFFF0000)
        {
            // At fraction 0 with stops 0 and 1 both at 0, part is 0/0, which is NaN, and Java
            // casts NaN to int as 0, so the previous stop's red comes back unchanged, e.g.
            // (255,0,0) at start.
            float part = (baiFenPos - mPro[index-1])/(mPro[index] - mPro[index-1]);
            int r = Color.red(mColors[index - 1]);
            int r_add = r + (int)(part*(255-r));

            currentColor = Color.argb(255, r_add,0 , 255-r_add);
        }
        else if(mColors[index] == 0xFF00FF00)
        {
            float part = (baiFenPos - mPro[index-1])/(mPro[index] - mPro[index-1]);
            int g = Color.green(mColors[index - 1]);
            int g_add = g + (int)(part*(255-g));

            currentColor = Color.argb(255,255-g_add, g_add, 0);
        }
        else if(mColors[index] == 0xFF0000FF)
        {
            float part = (baiFenPos - mPro[index-1])/(mPro[index] - mPro[index-1]);
            int b = Color.blue(mColors[index - 1]);
            int b_add = b + (int)(part*(255-b));

            currentColor = Color.argb(255,0, 255-b_add, b_add);
        }
        else
        {
            // Stop index is not a pure primary (stop 4, or stop 3 after a reset), so the channel
            // rises from 0 at the previous pure stop to its value in stop 4; initially fraction 1
            // gives (254,0,1).
            if(mColors[index-1] == 0xFFFF0000)
            {
                int g = Color.green(mColors[4]);
                int g_add = (int)(((baiFenPos - mPro[index-1])/(mPro[index] - mPro[index-1])) * g);

                currentColor = Color.argb(255,255-g_add, g_add, 0);
            }
            else if(mColors[index-1] == 0xFF00FF00)
            {
                int b = Color.blue(mColors[4]);
                int b_add = (int)(((baiFenPos - mPro[index-1])/(mPro[index] - mPro[index-1])) * b);

                currentColor = Color.argb(255, 0, 255-b_add, b_add);
            }
            else
            {
                int r = Color.red(mColors[4]);
                int r_add = (int)(((baiFenPos - mPro[index-1])/(mPro[index] - mPro[index-1])) * r);

                currentColor = Color.argb(255,r_add,0 , 255-r_add);
            }
        }
        return currentColor;
    }
    /**
     * Writes the colour as uppercase #RRGGBB with each channel padded to two hex digits, drops
     * alpha, and paints the TextView with it; (10,255,0) gives #0AFF00.
     */
    private void showSelColor(TextView tv, int color){

        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        String rStr = Integer.toHexString(r);
        if(rStr.length() == 1){
            rStr = "0" +rStr;
        }

        String gStr = Integer.toHexString(g);
        if(gStr.length() == 1){
            gStr = "0" +gStr;
        }

        String bStr = Integer.toHexString(b);
        if(bStr.length() == 1){
            bStr = "0" +bStr;
        }

        tv.setText(("#" + rStr + gStr + bStr).toUpperCase());
        tv.setBackgroundColor(color);
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }

    /**
     * Counts as a bar touch only when x lies strictly between the two triangle columns and y is
     * within minY..maxY.
     */
    private void isChangeColorRect(int x, int y) {
        isChangeColorRect = true;

        if(x <= selTriangleHei || x >= (canvasWidth - selTriangleHei)) {
            isChangeColorRect = false;
            return;
        }

        if(y < minY || y > maxY) {
            isChangeColorRect = false;
            return;
        }
    }

    /**
     * Only downward drags (cy > 0) shift the hues; otherwise stops 0 and 4 are written back
     * unchanged. A drag the full bar height is 3*255 steps, one full red-green-blue cycle.
     * Example: cy 43 on a 430-high bar gives hueShift 76.
     */
    private void moveColorRect(float cy) {
       // Truncated to whole steps per move event; because startY advances on every move, the
       // dropped fraction does not carry over.
       int hueShift = (int)((cy/colorRectHeight) * 255*3);
        // 参考色彩段的起始色
        int r1 = Color.red(mColors[1]);
        int g1 = Color.green(mColors[1]);
        int b1 = Color.blue(mColors[1]);

        // 首端色彩
        int r1_add = Color.red(mColors[0]);
        int g1_add = Color.green(mColors[0]);
        int b1_add = Color.blue(mColors[0]);

        // 尾端色彩
        int r2_add = Color.red(mColors[4]);
        int g2_add = Color.green(mColors[4]);
        int b2_add = Color.blue(mColors[4]);

        if(cy>0) {
            if (r1 <= 0)
            {
                // Stop 1 green: the top colour is a red-green mix, and moving down takes hueShift
                // from its green and adds it to red.
                if (g1 > 0) {
                    g1_add -= hueShift;
                    if (g1_add <= 0) {
                        // Green used up exactly: the top becomes pure red, stops 1-3 return to
                        // thirds, and stop 3 takes the end colour (254,0,1).
                        if(g1_add==0){
                            mColors[3] = Color.rgb(254, 0, 1);

                            mPro[1] = oneThird;
                            mPro[2] = twoThird;
                            mPro[3] = 1;

                            r1_add = 255;
                            b1_add = 0;
                            r2_add = 254;
                            g2_add = 0;
                            b2_add = 1;
                        }
                        else if(g1_add>-255 && g1_add < 0) { // 加蓝，减红
                            b1_add = hueShift - (255 - r1_add);
                            r1_add = 255 - b1_add;

                            mColors[1] = 0xFFFF0000;
                            mColors[2] = 0xFF00FF00;
                            mColors[3] = 0xFF0000FF;

                            mPro[1] = b1_add/(3*255f);
                            mPro[2] = oneThird + mPro[1];
                            mPro[3] = twoThird + mPro[1];

                            r2_add = r1_add - 1;
                            b2_add = b1_add + 1;
                            g1_add = 0;
                            g2_add = 0;
                        }
                    }
                    else {
                        // Green remains: move it into red and place stop 1 at the green lost so
                        // far. From top (0,255,0) with hueShift 76 this gives top (76,179,0),
                        // mPro[1] 76/765 and stop 4 (77,178,0).
                        r1_add += hueShift;

                        mPro[1] = (255 - g1_add)/(3*255f);
                        mPro[2] = oneThird + mPro[1];
                        mPro[3] = twoThird + mPro[1];

                        // Each branch that shifts sets stop 4 one step further along the shift
                        // direction than stop 0.
                        g2_add = g1_add - 1;
                        r2_add = r1_add + 1;
                        b1_add = b2_add = 0;
                    }
                } else if (b1 > 0) {
                    b1_add -= hueShift;
                    if (b1_add > 0) {
                        g1_add += hueShift;

                        mPro[1] = (255 - b1_add)/(3*255f);
                        mPro[2] = oneThird + mPro[1];
                        mPro[3] = twoThird + mPro[1];

                        g2_add = g1_add + 1;
                        b2_add = b1_add - 1;
                        r1_add = r2_add = 0;
                    }
                    else if (b1_add == 0){
                        mColors[3] = Color.rgb(1, 254, 0);

                        mPro[1] = oneThird;
                        mPro[2] = twoThird;
                        mPro[3] = 1;

                        r1_add = 0;
                        g1_add = 255;
                        r2_add = 1;
                        g2_add = 254;
                        b2_add = 0;
                    }
                    else if(b1_add>-255 && b1_add < 0) {
                        r1_add = hueShift - (255 - g1_add);
                        g1_add = 255 - r1_add;

                        mColors[1] = 0xFF00FF00;
                        mColors[2] = 0xFF0000FF;
                        mColors[3] = 0xFFFF0000;

                        mPro[1] = r1_add/(3*255f);
                        mPro[2] = oneThird + mPro[1];
                        mPro[3] = twoThird + mPro[1];

                        r2_add = r1_add + 1;
                        g2_add = g1_add - 1;
                        b1_add = b2_add = 0;
                    }
                }
            } else {
                // Stop 1 red, which is where a fresh view starts: the top is a blue-red mix, and
                // red is moved into blue.
                r1_add -= hueShift;
                if (r1_add > 0) {
                    b1_add += hueShift;

                    mPro[1] = (255 - r1_add)/(3*255f);
                    mPro[2] = oneThird + mPro[1];
                    mPro[3] = twoThird + mPro[1];

                    b2_add = b1_add + 1;
                    r2_add = r1_add - 1;
                    g1_add = g2_add = 0;
                }
                else if (r1_add == 0){
                    mColors[3] = Color.rgb(0, 1, 254);

                    mPro[1] = oneThird;
                    mPro[2] = twoThird;
                    mPro[3] = 1;

                    g1_add = 0;
                    b1_add = 255;
                    r2_add = 0;
                    g2_add = 1;
                    b2_add = 254;
                }
                else if(r1_add>-255 && r1_add < 0) {
                    g1_add = hueShift - (255 - b1_add);
                    b1_add = 255 - g1_add;

                    mColors[1] = 0xFF0000FF;
                    mColors[2] = 0xFFFF0000;
                    mColors[3] = 0xFF00FF00;

                    mPro[1] = g1_add/(3*255f);
                    mPro[2] = oneThird + mPro[1];
                    mPro[3] = twoThird + mPro[1];

                    g2_add = g1_add + 1;
                    b2_add = b1_add - 1;
                    r1_add = 0;
                    r2_add = 0;
                }
            }
        }

        mColors[0] = Color.argb(255,r1_add,g1_add,b1_add);
        mColors[4] = Color.argb(255,r2_add,g2_add,b2_add);
    }
    /**
     * Clears both flags, then tests both triangles; their x ranges (0, size) and (width - size,
     * width) cannot overlap with size at 35% of width, so at most one flag ends up true.
     */
    private void isCanMove(int x, int y,float yInc){
        startCanMove = false;
        endCanMove = false;

        isStartCanMove(x,y,yInc);
        isEndCanMove(x,y,yInc);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isGo = false;

        int action = event.getAction();
        switch(action)
        {
            case MotionEvent.ACTION_UP:
                startCanMove = false;
                endCanMove = false;
                isChangeColorRect = false;
                break;
            case MotionEvent.ACTION_DOWN:
                float startDownX = event.getX();
                float startDownY = event.getY();
                // Hit-testing happens only on press, so a drag keeps acting on its first target
                // even after the finger leaves it.
                isCanMove((int)startDownX,(int)startDownY,0);
                isChangeColorRect((int)startDownX,(int)startDownY);
                startY = startDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // Out-of-range moves are dropped without updating startY, so the next delta is
                // measured from the last accepted point.
                if(y < minY || y > maxY){
                    return true;
                }
                // Positive when moving down.
                float cy = y - startY;
                if(startCanMove){
                    moveStartTri((int) cy);
                    startColor = getColorValue(startTriPointList.get(1).y - minY);
                    showSelColor(selStartValue, startColor);
                    isGo = true;
                }
                else if(endCanMove) {
                    moveEndTri((int) cy);
                    endColor = getColorValue(endTriPointList.get(1).y - minY);
                    showSelColor(selEndValue, endColor);
                    isGo = true;
                }
                else if(isChangeColorRect) {
                    moveColorRect(cy);
                    // 设置首尾色彩
                    startColor = getColorValue(startTriPointList.get(1).y - minY);
                    endColor = getColorValue(endTriPointList.get(1).y - minY);
                    showSelColor(selStartValue, startColor);
                    showSelColor(selEndValue, endColor);

                    isGo = true;
                }
                startY = y;
                break;
        }

        if(isGo)
        {
            // Repaint order: white fill, clean snapshot, triangles, then bar, with invalidate last
            // so onDraw copies the result.
            redraw();

            if(canvasBmpBack !=null){
                curCanvas.drawBitmap(canvasBmpBack,0,0,this.mPaint);
            }
            drawTri();
            showColorRect();

            invalidate();
        }

        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }
}
