/*
 * Drives the Drawing tab of a device opened through AppRun under Robolectric. Each test taps tool
 * buttons, picks spinner values and feeds synthetic MotionEvents to the draw view, then checks the
 * shapes held by DrawingManager's static instance and the pixels AppRun renders. The helpers build
 * on one another: touch packs coordinate pairs into one multi-pointer event, drag and pinch are
 * built from it, and pick opens a dropdown and clicks the matching item in the newest window.
 * Because the manager is static, setup destroys any leftover instance before the tab opens and
 * teardown destroys it again. A screen started for a result is built with startedForResult and its
 * answer is delivered with giveBack, in that order.
 */
package com.zenledex.hystagelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenledex.hystagelight.BusinessLogicLevel.DrawingManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FlexibleGraphicals;
import com.zenledex.hystagelight.BusinessLogicLevel.RotatGraphicals;
import com.zenledex.hystagelight.ModelLevel.FileMessage;
import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.GraphicalType;
import com.zenledex.hystagelight.ModelLevel.MyDrawView;
import com.zenledex.hystagelight.ModelLevel.MyPoint;
import com.zenledex.hystagelight.ModelLevel.OperationType;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_Drawing_Activity;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_Main_Activity;
import com.zenledex.hystagelight.UILevel.LaserLight.Laserlight_Drawing_SelColor_Activity;
import com.zenledex.hystagelight.UILevel.LaserLight.Laserlight_Drawing_Selpointnum_Activity;
import com.zenledex.hystagelight.UILevel.System_FileSelect_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 11: the Drawing tab, driven through its tool views and touches on MyDrawView. */
@RunWith(RobolectricTestRunner.class)
public class DrawingJobsTest {
    /**
     * Host activity returned by AppRun.openDevice; its tab 0 is the Drawing screen that every
     * click and findViewById below addresses.
     */
    LaserLight_Main_Activity tabs;
    LaserLight_Drawing_Activity da;
    /**
     * The draw view that touch and drag target by default; it is set in open before any test runs.
     */
    View canvas;

    @Before
    public void open() throws Exception {
        // Destroys any manager left by an earlier test before the tab builds its own, so shapes
        // from that test never appear here.
        if (DrawingManager.getmDrawingManager() != null) DrawingManager.getmDrawingManager().destroy();
        // Fixes the screen at 360 by 740 dp; the canvas coordinates used below, up to 359, are
        // chosen to fit that size.
        RuntimeEnvironment.setQualifiers("w360dp-h740dp");
        AppRun.prepare();
        // The font dropdown is later picked by the names DejaVuSans and DejaVuSerif, so both files
        // go into this folder first. Files.copy without a replace option throws if a target
        // already exists.
        File fonts = new File(Environment.getExternalStorageDirectory(), "HYStageLight/JGDFiles/Font");
        fonts.mkdirs();
        Files.copy(AppRun.served.resolve("JGDFiles/Font/DejaVuSans.ttf"), new File(fonts, "DejaVuSans.ttf").toPath());
        Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf"), new File(fonts, "DejaVuSerif.ttf").toPath());
        // Opens the device and takes its first tab, cast to the Drawing activity.
        tabs = AppRun.openDevice("DQF6");
        da = (LaserLight_Drawing_Activity) AppRun.tab(tabs, 0);
        canvas = da.findViewById(R.id.myDrawView);
    }

    /** Its drawing (unsaved) must not reach the next test's tabs through the static manager. */
    @After
    public void close() {
        DrawingManager.getmDrawingManager().destroy();
    }

    /**
     * Read fresh on every call rather than cached, so each assertion sees the manager's list as it
     * stands after the last action.
     */
    List<Graphical> shapes() {
        return DrawingManager.getmDrawingManager().graphicalList();
    }

    void click(int id) {
        da.findViewById(id).performClick();
    }

    /** Opens a spinner's dropdown and taps the item showing value. */
    void pick(int dropdown, String value) {
        click(dropdown);
        // The dropdown opens as a new window, and the most recently added view in the shadow
        // window manager is taken as that popup. Its R.id.listview holds the choices.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(da.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView list = windows.get(windows.size() - 1).findViewById(R.id.listview);
        // Every item whose text equals value is clicked. If none matches, nothing is clicked and
        // the assertions after the pick fail instead.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(value)) list.performItemClick(null, i, i);
        }
    }

    void touch(int action, float... xy) {
        touch(canvas, action, xy);
    }

    void touch(View on, int action, float... xy) {
        // xy holds x,y pairs, one per pointer, so pinch's four values make two pointers. An odd
        // trailing value is dropped by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0..n-1 in order, so pinch's second finger always has id 1.
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down and event time are both now. The remaining arguments give metaState and buttonState
        // 0, x and y precision 1, and device id, edge flags, source and flags all 0.
        on.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    void drag(float x0, float y0, float x1, float y1) {
        drag(canvas, x0, y0, x1, y1);
    }

    void drag(View on, float x0, float y0, float x1, float y1) {
        touch(on, MotionEvent.ACTION_DOWN, x0, y0);
        // Four evenly spaced moves end on the target. For example, a drag from (10,10) to (80,80)
        // moves through 27.5, 45, 62.5 and 80 on each axis before the up.
        for (int i = 1; i <= 4; i++) touch(on, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        touch(on, MotionEvent.ACTION_UP, x1, y1);
    }

    /** The canvas as drawn on screen. */
    Bitmap canvasBitmap() {
        return AppRun.drawn(canvas);
    }

    @Test
    public void eachShapeToolAddsOneDrawnShape() throws Exception {
        // tools and types are parallel arrays. The first three entries are spinners picked with a
        // value; the rest are plain tool buttons that are clicked.
        int[] tools = {R.id.bt_dropdown1, R.id.bt_dropdown2, R.id.bt_dropdown3, R.id.drawPanBtn_linear, R.id.serialLineBtn_linear,
                R.id.hLineBtn_linear, R.id.vLineBtn_linear, R.id.lineBtn_linear, R.id.rectBtn_linear, R.id.roundBtn_linear};
        GraphicalType[] types = {GraphicalType.POLYGON, GraphicalType.ANGLES, GraphicalType.CIRCLES, GraphicalType.ARBSHAPE,
                GraphicalType.SERIALLINE, GraphicalType.HLINE, GraphicalType.VLINE, GraphicalType.LINE, GraphicalType.RECT, GraphicalType.ROUND};
        // points: hexagon closed 7, 8-tip star 17, 2-turn spiral 24, freehand trace 5, serial line 3 after its 2nd drag
        int[] points = {7, 17, 24, 5, 3, 2, 2, 2, 5, 51};
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_CANCEL, 5, 5);   // a parent took the gesture: no finger stays counted
        for (int i = 0; i < tools.length; i++) {
            // Spinner values by index: 6 for the polygon, 8 for the star and 2 for the spiral,
            // matching the point counts noted above.
            if (i < 3) pick(tools[i], new String[]{"6", "8", "2"}[i]);
            else click(tools[i]);
            // Shapes are laid out on a grid four cells wide with 85 px cells and 70 px drags, so
            // they never overlap. For example, i=5 starts at (95,95) and i=9 at (95,180).
            float x = 10 + (i % 4) * 85, y = 10 + (i / 4) * 85;
            drag(x, y, x + 70, y + 70);
            // The serial line tool (i=4) gets a second drag starting where its first one ended,
            // which adds its third point.
            if (i == 4) drag(x + 70, y + 70, x + 30, y + 75);
            // Exactly one new shape appears per tool, so index i always holds the shape this tool
            // just made.
            assertEquals(i + 1, shapes().size());
            Graphical g = shapes().get(i);
            assertEquals(types[i], g.getCurGrapType());
            assertEquals(points[i], g.getDrawGrapPointList().size());
            // Point 1 rather than point 0 is sampled, and the canvas pixel there must differ from
            // the opaque grey 0xff888888.
            MyPoint p = g.getDrawGrapPointList().get(1);
            assertTrue(types[i] + " drawn", canvasBitmap().getPixel(p.x, p.y) != 0xff888888);
        }
    }

    @Test
    public void textInThePickedFontAndAnotherFontReRendersIt() throws Exception {
        // Picking a font opens a text box inside drawViewFLayout. Its EditText and finish Button
        // are found by type among the layout's children.
        pick(R.id.bt_dropdown, "DejaVuSans");
        ViewGroup box = da.findViewById(R.id.drawViewFLayout);
        EditText text = null;
        Button finish = null;
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof EditText) text = (EditText) box.getChildAt(i);
            else if (box.getChildAt(i) instanceof Button) finish = (Button) box.getChildAt(i);
        }
        text.setText("AB\nCD");
        finish.performClick();
        assertEquals(1, shapes().size());
        Graphical g = shapes().get(0);
        assertEquals(GraphicalType.FONT, g.getCurGrapType());
        assertEquals("AB\nCD", g.getTextContent());
        // Frame-selecting the whole canvas and then picking the other font re-renders the selected
        // text. The new outline has a different point count from the Sans one.
        click(R.id.frameSelectBtn_linear);
        drag(1, 1, 359, 359);
        pick(R.id.bt_dropdown, "DejaVuSerif");
        Graphical serif = shapes().get(0);
        assertEquals("AB\nCD", serif.getTextContent());
        assertTrue(serif.getDrawGrapPointList().size() != g.getDrawGrapPointList().size());
        // undo reloads the snapshot file taken before the change: the text survives the file
        click(R.id.revokeBtn_linear);
        assertEquals("AB\nCD", shapes().get(0).getTextContent());
        // The point count matches the Sans outline again, so undo restored the outline as well as
        // the text.
        assertEquals(g.getDrawGrapPointList().size(), shapes().get(0).getDrawGrapPointList().size());
    }

    @Test
    public void textIsDrawnAsTyped() throws Exception {
        // Same text-box route as the test above. The string mixes digits, symbols and spaces, and
        // it must come back exactly as typed.
        pick(R.id.bt_dropdown, "DejaVuSans");
        ViewGroup box = da.findViewById(R.id.drawViewFLayout);
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof EditText) ((EditText) box.getChildAt(i)).setText("1+1 = 2, 50%");
        }
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof Button) box.getChildAt(i).performClick();
        }
        assertEquals(1, shapes().size());
        assertEquals("1+1 = 2, 50%", shapes().get(0).getTextContent());
    }

    void pinch(float cx, float cy, float from, float to) {
        // The first finger goes down on the left, then the second on the right. Pointer index 1 is
        // shifted into the action so the view can tell which pointer went down.
        touch(MotionEvent.ACTION_DOWN, cx - from, cy);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - from, cy, cx + from, cy);
        for (int i = 1; i <= 10; i++) {
            // Finger spacing grows linearly from 'from' to 'to' over 10 moves. For example, from
            // 20 to 60 gives half-distances of 24, 28, ... up to 60.
            float d = from + (to - from) * i / 10;
            touch(MotionEvent.ACTION_MOVE, cx - d, cy, cx + d, cy);
        }
        // The second finger lifts first, then the first, mirroring the order they went down.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - to, cy, cx + to, cy);
        touch(MotionEvent.ACTION_UP, cx - to, cy);
    }

    int selected() {
        int n = 0;
        for (Graphical g : shapes()) if (g.getIsSelected()) n++;
        return n;
    }

    @Test
    public void selectAndEditTheSelection() throws Exception {
        // Two 80 px squares: A spans 40..120 on both axes and B spans 200..280.
        click(R.id.rectBtn_linear);
        drag(40, 40, 120, 120);
        drag(200, 200, 280, 280);
        Graphical a = shapes().get(0);
        click(R.id.selObjectBtn_linear);
        drag(20, 80, 60, 80);                       // swipe across A's left side
        assertTrue(a.getIsSelected());
        assertEquals(1, selected());
        drag(80, 80, 100, 90);                      // move
        // Dragging from (80,80) to (100,90) shifts A by 20 across and 10 down, so 40..120 becomes
        // 60..140 across and 50..130 down.
        assertEquals(new Rect(60, 50, 140, 130), shapes().get(0).getCurGrapRect());
        pinch(100, 90, 20, 60);                     // zoom in, 1 % a move
        Rect r = shapes().get(0).getCurGrapRect();
        // The zoom grows A past its 80 px width, while its centre stays within 2 px of the pinch
        // centre (100,90).
        assertTrue(r.width() > 85 && Math.abs(r.centerX() - 100) < 2 && Math.abs(r.centerY() - 90) < 2);
        click(R.id.tv_value6);
        // A 45 degree turn of a square widens its bounding box toward √2 times its side, which is
        // why more than 1.3 times r's width is expected.
        drag(190, 90, 164, 154);                    // about 45 degrees round the centre
        assertTrue(shapes().get(0).getCurGrapRect().width() > r.width() * 1.3);
        pick(R.id.bt_dropdown6, "45");              // and 45 more: a square again
        // Adding 45 degrees more makes 90 in all, so the box returns to r's width within 3 px.
        assertEquals(r.width(), shapes().get(0).getCurGrapRect().width(), 3);
        r = shapes().get(0).getCurGrapRect();
        click(R.id.lockTopBtn_linear);              // stretch by the bottom-right handle
        drag(r.right + 5, r.bottom + 5, r.right + 25, r.bottom + 25);
        Rect s = shapes().get(0).getCurGrapRect();
        // The top-left corner stays fixed, while right and bottom move by more than 15 of the 20
        // px dragged.
        assertTrue(s.left == r.left && s.top == r.top && s.right > r.right + 15 && s.bottom > r.bottom + 15);
        click(R.id.lockBottomBtn_linear);           // and by the top-left one
        drag(s.left - 5, s.top - 5, s.left - 15, s.top - 15);
        r = shapes().get(0).getCurGrapRect();
        // The right edge now stays within 1 px, while left and top move out by more than 8 of the
        // 10 px dragged.
        assertTrue(r.left < s.left - 8 && r.top < s.top - 8 && Math.abs(r.right - s.right) <= 1);
        pick(R.id.bt_dropdown4, "2");               // copy 2 towards the target below
        drag(r.centerX(), r.centerY(), r.centerX(), 330);
        // A copy count of 2 appends two shapes after A and B, four in all. Each copy keeps A's
        // width, and the second copy lies below the first.
        assertEquals(4, shapes().size());
        assertEquals(r.width(), shapes().get(3).getCurGrapRect().width());
        assertTrue(shapes().get(3).getCurGrapRect().top > shapes().get(2).getCurGrapRect().top);
        click(R.id.selObjectsBtn_linear);
        drag(20, 240, 300, 240);                    // crosses B and the first copy
        assertTrue(selected() == 2 && shapes().get(1).getIsSelected() && shapes().get(2).getIsSelected());
        click(R.id.frameSelectBtn_linear);
        drag(0, 0, 150, 150);                       // frames A alone
        assertTrue(selected() == 1 && a.getIsSelected());
        // With bt_dropdown5 set to 3, a short drag from A's centre appends three shapes, taking
        // the count from 4 to 7.
        pick(R.id.bt_dropdown5, "3");
        drag(r.centerX(), r.centerY(), r.centerX() + 5, r.centerY());
        assertEquals(7, shapes().size());
        // The plain mirror buttons move the selection across its own edge. Each copy button adds
        // one mirrored shape, so the two copy buttons take the count from 7 to 9.
        click(R.id.vSymBtn_linear);
        assertTrue(shapes().get(0).getCurGrapRect().top > r.bottom);
        r = shapes().get(0).getCurGrapRect();
        click(R.id.vSymCopyBtn_linear);
        click(R.id.hSymBtn_linear);
        assertTrue(shapes().get(0).getCurGrapRect().left > r.right);
        click(R.id.hSymCopyBtn_linear);
        assertEquals(9, shapes().size());
        // Delete removes the k selected shapes. Undo brings all n back, and redo removes the same
        // k again, so the whole deletion is recorded as a single step.
        int n = shapes().size(), k = selected();
        click(R.id.delObjBtn_linear);
        assertEquals(n - k, shapes().size());
        click(R.id.revokeBtn_linear);
        assertEquals(n, shapes().size());
        click(R.id.redoBtn_linear);
        assertEquals(n - k, shapes().size());
    }

    /**
     * Spread from A's left edge to B's right edge, the first two shapes in the list. Before any
     * zoom it is 280 - 40 = 240.
     */
    int width() {
        return shapes().get(1).getCurGrapRect().right - shapes().get(0).getCurGrapRect().left;
    }

    @Test
    public void slopedSwipeSelectsAndTwoSelectedShapesZoomAndMirrorCopy() throws Exception {
        click(R.id.rectBtn_linear);
        drag(40, 40, 120, 120);
        drag(200, 200, 280, 280);
        click(R.id.selObjectBtn_linear);
        drag(50, 20, 73, 50);                       // down across A's top edge, into A
        assertTrue(shapes().get(0).getIsSelected());
        click(R.id.selObjectsBtn_linear);
        // A sloped swipe from (20,80) to (300,240) crosses both squares and selects both.
        drag(20, 80, 300, 240);
        assertEquals(2, selected());
        pinch(160, 160, 130, 150);                  // each of the 10 moves zooms in 1 %
        int w = width();
        // Ten 1 % steps compound: 240 × 1.01^10 ≈ 265.1, and the check allows 2 px either way.
        assertEquals(240 * Math.pow(1.01, 10), w, 2);
        pinch(160, 160, 140, 150);                  // a closer start than the last pinch's end
        // The second pinch scales the already zoomed width rather than starting again from 240, so
        // ten more steps compound on w.
        assertEquals(w * Math.pow(1.01, 10), width(), 2);
        click(R.id.vSymCopyBtn_linear);
        assertEquals(4, shapes().size());
        // The two mirror copies are appended with index fields 2 and 3, matching their positions
        // in the list.
        assertTrue(shapes().get(2).getIndex() == 2 && shapes().get(3).getIndex() == 3);
    }

    @Test
    public void rotationByValueAndHandleStepOnTheirOwn() throws Exception {
        click(R.id.rectBtn_linear);
        drag(40, 40, 120, 120);
        click(R.id.frameSelectBtn_linear);
        drag(0, 0, 150, 150);
        DrawingManager dm = DrawingManager.getmDrawingManager();
        // The manager's private rotatGraphics and flexibleGraphics helpers are read by field name
        // so they can be called directly.
        RotatGraphicals rotat = ReflectionHelpers.getField(dm, "rotatGraphics");
        // Rotating the 80 px square by π/4 gives a bounding box 80√2 ≈ 113 px wide.
        rotat.rotatGraphicalsRect(new Rect(40, 40, 120, 120), shapes(), Math.PI / 4, false, true);   // a live step
        assertEquals(80 * Math.sqrt(2), shapes().get(0).getCurGrapRect().width(), 2);
        FlexibleGraphicals flex = ReflectionHelpers.getField(dm, "flexibleGraphics");
        Rect handle = new Rect(120, 120, 150, 150);
        // The handle moves by the pointer's delta from (135,135) to (145,140), which is 10 across
        // and 5 down, and the call returns true. So the handle at 120,120,150,150 ends at
        // 130,125,160,155.
        assertTrue(flex.moveFlexRectLock(handle, 135, 135, 145, 140, new MyPoint(40, 40), OperationType.LOCKTOP));
        assertEquals(new Rect(130, 125, 160, 155), handle);
    }

    /** The screen the Drawing tab started for a result, set up. */
    <T extends Activity> T startedForResult(Class<T> type) {
        // Peeks at the pending request without consuming it, checks that it targets the expected
        // class, then builds that screen from the same intent so its extras arrive.
        Intent intent = shadowOf(da).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The finished screen's result reaches the Drawing tab (on a device the host hands it on by the tab's id). */
    void giveBack(Activity screen) {
        // Here the request is consumed, so giveBack must follow startedForResult for the same
        // screen. The screen's result code and result intent are then delivered to the Drawing
        // tab.
        Intent request = shadowOf(da).getNextStartedActivityForResult().intent;
        shadowOf(da).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void pointCountPickerGivesTheSelectedShapeThatManyPoints() throws Exception {
        String single = da.getString(R.string.laserlight_draw_selectsingle_txt);
        click(R.id.rectBtn_linear);
        drag(40, 40, 120, 120);
        drag(200, 200, 280, 280);
        click(R.id.pointsBtn_linear);
        // With two shapes drawn and none picked, the points button only shows the select-one
        // toast.
        assertEquals(single, ShadowToast.getTextOfLatestToast());
        click(R.id.selObjectsBtn_linear);
        drag(20, 80, 300, 240);
        assertEquals(2, selected());
        ShadowToast.reset();
        click(R.id.pointsBtn_linear);
        // Two selected shapes also give the toast; the picker opens only after the single-shape
        // swipe below.
        assertEquals(single, ShadowToast.getTextOfLatestToast());
        click(R.id.selObjectBtn_linear);
        drag(20, 80, 60, 80);
        click(R.id.pointsBtn_linear);
        Laserlight_Drawing_Selpointnum_Activity picker = startedForResult(Laserlight_Drawing_Selpointnum_Activity.class);
        assertEquals(5, picker.getIntent().getIntExtra("minPointsNumber", 0));   // the closed rect's corners
        // Each add tap raises the value by one, so seven taps take it from 5 to 12.
        for (int i = 0; i < 7; i++) picker.findViewById(R.id.imgBtn_addValue).performClick();
        assertEquals("12", ((TextView) picker.findViewById(R.id.drawing_text_selVale)).getText().toString());
        picker.findViewById(R.id.drawing_btn_selpoints_selbtn).performClick();
        giveBack(picker);
        // Only the selected shape A is given 12 points; B keeps its 5.
        assertEquals(12, shapes().get(0).getDrawGrapPointList().size());
        assertEquals(5, shapes().get(1).getDrawGrapPointList().size());
    }

    @Test
    public void colourPickerGivesTheSelectedShapesAGradient() throws Exception {
        // Two circles, both selected by a frame dragged over the whole canvas.
        click(R.id.roundBtn_linear);
        drag(40, 40, 120, 120);
        drag(200, 200, 280, 280);
        click(R.id.frameSelectBtn_linear);
        drag(0, 0, 359, 359);
        click(R.id.colorsBtn_linear);
        Laserlight_Drawing_SelColor_Activity picker = startedForResult(Laserlight_Drawing_SelColor_Activity.class);
        View bar = picker.findViewById(R.id.drawing_view_selcolorview);
        drag(bar, 10, 20, 10, 200);                 // the start triangle down the bar
        picker.findViewById(R.id.drawing_btn_selcolors_selbtn).performClick();
        int start = shadowOf(picker).getResultIntent().getIntExtra("startColor", 0);
        int end = shadowOf(picker).getResultIntent().getIntExtra("endColor", 0);
        giveBack(picker);
        // The start colour has moved off opaque red and differs from the end colour.
        assertTrue(start != 0xffff0000 && start != end);
        for (Graphical g : shapes()) {
            List<MyPoint> p = g.getDrawGrapPointList();
            assertTrue(g.getStartColor() == start && g.getEndColor() == end);
            // On every shape the first point carries the start colour, the last point the end
            // colour, and point 25 neither. So the gradient is spread along the outline.
            assertTrue(p.get(0).color == start && p.get(p.size() - 1).color == end && p.get(25).color != start);
        }
    }

    @Test
    public void colourBarDragsKeepTheColoursRightOnAnOddSizedPicker() throws Exception {
        RuntimeEnvironment.setQualifiers("w300dp-h740dp");   // a 100 px wide picker: triangle size 35
        Laserlight_Drawing_SelColor_Activity picker = Robolectric.buildActivity(Laserlight_Drawing_SelColor_Activity.class).setup().get();
        View bar = picker.findViewById(R.id.drawing_view_selcolorview);
        TextView start = picker.findViewById(R.id.drawing_text_selstartvalue);
        drag(bar, 50, 30, 50, 400);                 // inside the bar: red to blue, then on past pure green
        // A second identical drag must carry on from where the first one left the start value. The
        // expected texts hold for this picker size only.
        assertEquals("#4AB500", start.getText().toString());
        drag(bar, 50, 30, 50, 400);                 // on past pure red, then blue
        assertEquals("#00946B", start.getText().toString());
    }

    /**
     * Position of the row whose FileMessage name matches, or -1 if there is none. getChildAt(-1)
     * then returns null.
     */
    int row(ListView files, String name) {
        for (int i = 0; i < files.getCount(); i++) {
            if (((FileMessage) files.getItemAtPosition(i)).fileName.equals(name)) return i;
        }
        return -1;
    }

    @Test
    public void saveNewOpenAndDeletePatternFiles() throws Exception {
        click(R.id.rectBtn_linear);
        drag(40, 40, 120, 120);
        click(R.id.tv_value1);
        drag(200, 200, 280, 280);
        EditText name = da.findViewById(R.id.fileNameTxt);
        // A name of a single space is rejected, and the enter-a-name toast appears.
        name.setText(" ");
        click(R.id.ll_saveFile);
        assertEquals(da.getString(R.string.laserlight_draw_write_patternname_txt), ShadowToast.getTextOfLatestToast());
        tabs.finish();                              // leaving unsaved (Robolectric's back press skips the host's finish)
        assertEquals(da.getString(R.string.laserlight_pattern_nosave_txt), ShadowToast.getTextOfLatestToast());
        // Finishing with unsaved work shows a toast and keeps the host open.
        assertTrue(!tabs.isFinishing());
        name.setText("job6");
        click(R.id.ll_saveFile);
        assertEquals(da.getString(R.string.laserlight_savesuccess_txt), ShadowToast.getTextOfLatestToast());
        // Copies the list before New empties it, so the shapes can be compared after job6 is
        // reopened.
        List<Graphical> saved = new ArrayList<>(shapes());
        click(R.id.ll_newFile);
        assertEquals(0, shapes().size());
        click(R.id.lineBtn_linear);
        drag(10, 10, 100, 10);
        name.setText("gone");
        click(R.id.ll_saveFile);
        // Saving writes the name plus .pa under HYStageLight/JGDFiles/Pattern on external storage.
        File gone = new File(Environment.getExternalStorageDirectory(), "HYStageLight/JGDFiles/Pattern/gone.pa");
        assertTrue(gone.exists());
        click(R.id.ll_openFile);
        System_FileSelect_Activity picker = startedForResult(System_FileSelect_Activity.class);
        ListView files = picker.findViewById(R.id.filesList);
        // The picker lists exactly the two patterns saved above.
        assertEquals(2, files.getCount());
        View row = files.getChildAt(row(files, "gone.pa"));
        // A leftward swipe across the row's middle reveals item_right. Clicking it removes the
        // file from disk and the row from the list.
        int y = row.getTop() + row.getHeight() / 2;
        drag(files, 300, y, 100, y);                // swipe the row open, tap its delete button
        row.findViewById(R.id.item_right).performClick();
        assertTrue(!gone.exists());
        assertEquals(1, files.getCount());
        // Choosing job6.pa and returning the result restores its name and every saved shape's type
        // and point count.
        files.performItemClick(null, row(files, "job6.pa"), 0);
        giveBack(picker);
        assertEquals("job6", name.getText().toString());
        assertEquals(saved.size(), shapes().size());
        for (int i = 0; i < saved.size(); i++) {
            Graphical a = saved.get(i), b = shapes().get(i);
            assertEquals(a.getCurGrapType(), b.getCurGrapType());
            assertEquals(a.getDrawGrapPointList().size(), b.getDrawGrapPointList().size());
            MyPoint p = b.getDrawGrapPointList().get(1);
            assertTrue(canvasBitmap().getPixel(p.x, p.y) != 0xff888888);
        }
    }

    @Test
    public void aHiddenFirstPointDrawsNoLineFromTheCorner() throws Exception {
        // Records the pixel at (50,50) before drawing, so it can be checked later for any stray
        // line.
        int corner = canvasBitmap().getPixel(50, 50);
        MyPoint hidden = new MyPoint(200, 200);
        hidden.isHided = true;
        ((MyDrawView) canvas).drawPoints(Arrays.asList(hidden, new MyPoint(100, 100), new MyPoint(150, 100)), false, false);
        // The hidden first point at (200,200) is skipped, while the segment between the visible
        // points along y=100 is painted. Its midpoint therefore differs from the pixel at
        // (125,150).
        assertTrue(canvasBitmap().getPixel(125, 100) != canvasBitmap().getPixel(125, 150));
        // No line from a corner reaches (50,50), so that pixel is unchanged.
        assertEquals(corner, canvasBitmap().getPixel(50, 50));
    }

    @Test
    public void pickerEmptiesTheListOfAFolderThatCannotBeListed() throws Exception {
        // An empty in.pa inside a sub folder of Pattern gives the picker a folder to enter.
        File sub = new File(Environment.getExternalStorageDirectory(), "HYStageLight/JGDFiles/Pattern/sub");
        sub.mkdirs();
        Files.write(new File(sub, "in.pa").toPath(), new byte[0]);
        click(R.id.ll_openFile);
        System_FileSelect_Activity picker = startedForResult(System_FileSelect_Activity.class);
        ListView files = picker.findViewById(R.id.filesList);
        files.performItemClick(null, row(files, "sub"), 0);
        // After entering sub, in.pa is the first row.
        assertEquals(0, row(files, "in.pa"));
        assertTrue(new File(sub, "in.pa").delete() && sub.delete());   // removed while the picker shows it
        ((android.widget.Gallery) picker.findViewById(R.id.filePath)).performItemClick(null, 4, 0);   // its breadcrumb
        // With the folder gone, the list is emptied rather than left showing the old rows.
        assertEquals(0, files.getCount());
    }

    @Test
    public void previewSendsThePatternToTheDevice() throws Exception {
        click(R.id.rectBtn_linear);
        drag(40, 40, 120, 120);
        // After connecting the simulated laser, preview is tapped and the test waits until last(6)
        // returns a message.
        AppRun.connectBle(tabs);
        click(R.id.btn_previewPattern);
        AppRun.waitFor(() -> AppRun.laser.last(6) != null);
        byte[] length = AppRun.laser.last(5), points = AppRun.laser.last(6);
        assertEquals(5 * 4, points.length);                    // the rect's 5 points, 4 bytes each
        // Bytes 0 and 1 of last(5) read low byte first give the point data length, so 20 is sent
        // as 0x14, 0x00.
        assertEquals(points.length, (length[0] & 0xFF) | (length[1] & 0xFF) << 8);
    }
}
