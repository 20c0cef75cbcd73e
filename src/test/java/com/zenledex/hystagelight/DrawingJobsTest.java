package com.zenledex.hystagelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.content.Context;

import com.zenledex.hystagelight.BusinessLogicLevel.DrawingManager;
import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.GraphicalType;
import com.zenledex.hystagelight.ModelLevel.MyPoint;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_Drawing_Activity;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_Main_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/** Issue 11: the Drawing tab, driven through its tool views and touches on MyDrawView. */
@RunWith(RobolectricTestRunner.class)
public class DrawingJobsTest {
    LaserLight_Main_Activity tabs;
    LaserLight_Drawing_Activity da;
    View canvas;

    @Before
    public void open() throws Exception {
        if (DrawingManager.getmDrawingManager() != null) DrawingManager.getmDrawingManager().destroy();
        RuntimeEnvironment.setQualifiers("w360dp-h740dp");
        AppRun.prepare();
        File fonts = new File(Environment.getExternalStorageDirectory(), "HYStageLight/JGDFiles/Font");
        fonts.mkdirs();
        Files.copy(AppRun.served.resolve("JGDFiles/Font/DejaVuSans.ttf"), new File(fonts, "DejaVuSans.ttf").toPath());
        tabs = AppRun.openDevice("DQF6");
        da = (LaserLight_Drawing_Activity) tabs.getLocalActivityManager().getCurrentActivity();
        canvas = da.findViewById(R.id.myDrawView);
    }

    List<Graphical> shapes() {
        return DrawingManager.getmDrawingManager().graphicalList();
    }

    void click(int id) {
        da.findViewById(id).performClick();
    }

    /** Opens a spinner's dropdown and taps the item showing value. */
    void pick(int dropdown, String value) {
        click(dropdown);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(da.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView list = windows.get(windows.size() - 1).findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(value)) list.performItemClick(null, i, i);
        }
    }

    void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 4; i++) touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    void shot(String name) throws Exception {
        View decor = tabs.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The canvas as drawn on screen. */
    Bitmap canvasBitmap() {
        Bitmap b = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new android.graphics.Canvas(b));
        return b;
    }

    @Test
    public void eachShapeToolAddsOneDrawnShape() throws Exception {
        int[] tools = {R.id.bt_dropdown1, R.id.bt_dropdown2, R.id.bt_dropdown3, R.id.drawPanBtn_linear, R.id.serialLineBtn_linear,
                R.id.hLineBtn_linear, R.id.vLineBtn_linear, R.id.lineBtn_linear, R.id.rectBtn_linear, R.id.roundBtn_linear};
        GraphicalType[] types = {GraphicalType.POLYGON, GraphicalType.ANGLES, GraphicalType.CIRCLES, GraphicalType.ARBSHAPE,
                GraphicalType.SERIALLINE, GraphicalType.HLINE, GraphicalType.VLINE, GraphicalType.LINE, GraphicalType.RECT, GraphicalType.ROUND};
        // points: hexagon closed 7, 8-tip star 17, 2-turn spiral 24, freehand trace 5, serial line 3 after its 2nd drag
        int[] points = {7, 17, 24, 5, 3, 2, 2, 2, 5, 51};
        for (int i = 0; i < tools.length; i++) {
            if (i < 3) pick(tools[i], new String[]{"6", "8", "2"}[i]);
            else click(tools[i]);
            float x = 10 + (i % 4) * 85, y = 10 + (i / 4) * 85;
            drag(x, y, x + 70, y + 70);
            if (i == 4) drag(x + 70, y + 70, x + 30, y + 75);
            assertEquals(i + 1, shapes().size());
            Graphical g = shapes().get(i);
            assertEquals(types[i], g.getCurGrapType());
            assertEquals(points[i], g.getDrawGrapPointList().size());
            MyPoint p = g.getDrawGrapPointList().get(1);
            assertTrue(types[i] + " drawn", canvasBitmap().getPixel(p.x, p.y) != 0xff888888);
        }
        shot("drawing-shapes");
    }
}
