/*
 * Calls GeneratingGraphics' static builders directly and checks the Graphical each one returns.
 * getChars turns text in a font file into one FONT shape fitted to a square of the given size.
 * getARBShape and getSerialLineShape wrap a traced point list, and getPolygon builds a regular
 * outline round a centre. The tests check point bounds, stroke start flags and closure.
 */
package com.zenledex.hystagelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.zenledex.hystagelight.BusinessLogicLevel.GeneratingGraphics;
import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.GraphicalType;
import com.zenledex.hystagelight.ModelLevel.MyPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Text through the native font decoder, and a shape tool's path once GeneratingGraphics loads. */
@RunWith(RobolectricTestRunner.class)
public class GeneratingGraphicsTest {

    @Test
    public void textBecomesOneUprightFontShapeWithALinePerRow() {
        // Renders two rows into an 800 px square from origin (0,0), reading the font file from the
        // stub file server folder.
        Graphical g = GeneratingGraphics.getChars("iT\niT", "stubs/fileserver/files/JGDFiles/Font/DejaVuSans.ttf",
                "DejaVuSans", new MyPoint(0, 0), 800, RuntimeEnvironment.getApplication());
        assertEquals(GraphicalType.FONT, g.getCurGrapType());
        List<MyPoint> points = g.getDrawGrapPointList();
        // half splits the points into the first and second row's halves, and right tracks the
        // index of the rightmost point in the first half.
        int half = points.size() / 2, starts = 0, line1Bottom = 0, line2Top = 800, right = 0;
        for (int i = 0; i < points.size(); i++) {
            MyPoint p = points.get(i);
            assertTrue(p.x >= 0 && p.x < 800 && p.y >= 0 && p.y < 800);
            if (p.isStartPoint) starts++;
            if (i < half) line1Bottom = Math.max(line1Bottom, p.y);
            else line2Top = Math.min(line2Top, p.y);
            if (i < half && p.x > points.get(right).x) right = i;
        }
        // i has two strokes (dot and stem), T one; each line is i then T.
        assertEquals(6, starts);
        assertTrue(points.get(0).isStartPoint && points.get(half).isStartPoint);
        // The rows stack downward: every second-row point lies below every first-row point.
        assertTrue(line2Top > line1Bottom);
        // The right end of T's bar lies in the upper half of the first line.
        assertTrue(points.get(right).y < line1Bottom / 2);
    }

    @Test
    public void aFirstRowOfSpacesKeepsTheTextOnTheCanvas() {
        // A first row of only spaces must not push the second row's points outside the 800 px
        // square.
        Graphical g = GeneratingGraphics.getChars("  \niT", "stubs/fileserver/files/JGDFiles/Font/DejaVuSans.ttf",
                "DejaVuSans", new MyPoint(0, 0), 800, RuntimeEnvironment.getApplication());
        assertTrue(g.getDrawGrapPointList().size() > 0);
        for (MyPoint p : g.getDrawGrapPointList()) assertTrue(p.x >= 0 && p.x < 800 && p.y >= 0 && p.y < 800);
    }

    @Test
    public void freehandAndSerialLineShapesMarkTheirOwnFirstPoint() {
        List<MyPoint> trace = Arrays.asList(new MyPoint(10, 10), new MyPoint(40, 30), new MyPoint(70, 20));
        assertTrue(GeneratingGraphics.getARBShape(trace).getDrawGrapPointList().get(0).isStartPoint);
        assertTrue(GeneratingGraphics.getSerialLineShape(trace).getDrawGrapPointList().get(0).isStartPoint);
    }

    @Test
    public void polygonToolGivesAClosedRegularOutline() {
        // Four sides of radius 100 round (200,200) give five points, the last repeating the first
        // to close the outline. The bounding square spans 100..300.
        Graphical g = GeneratingGraphics.getPolygon(new MyPoint(200, 200), 100, 4);
        List<MyPoint> points = g.getDrawGrapPointList();
        assertEquals(5, points.size());
        assertTrue(points.get(0).isStartPoint);
        assertEquals(points.get(0), points.get(4));
        assertEquals(new Rect(100, 100, 300, 300), g.getCurGrapRect());
    }
}
