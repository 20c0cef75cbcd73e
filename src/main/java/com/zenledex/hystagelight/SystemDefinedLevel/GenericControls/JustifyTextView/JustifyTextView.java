/*
 * Draws its text itself instead of leaving it to TextView: once TextView has wrapped the text into
 * a Layout, onDraw walks the lines, draws paragraph-final and one-character lines as they are, and
 * spaces the characters of every other line evenly across the content width. Until a layout exists
 * the default drawing runs.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.JustifyTextView;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that stretches each wrapped line to the full width by spreading the gap between its
 * characters; the last line of a paragraph stays as it is.
 */
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // Colour and drawable state are copied onto the paint because super.onDraw is skipped, so
        // nothing else sets them for these drawText calls.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        String text = getText().toString();
        float width = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            String line = text.substring(layout.getLineStart(i), layout.getLineEnd(i));
            float x = getTotalPaddingLeft();
            float y = getTotalPaddingTop() + layout.getLineBaseline(i);
            boolean paragraphEnd = i == layout.getLineCount() - 1 || line.endsWith("\n");
            // Newlines and trailing whitespace are removed before measuring, so they are not
            // counted as characters to space out.
            line = line.replace("\n", "").replaceAll("\\s+$", "");
            if (paragraphEnd || line.length() < 2) {
                canvas.drawText(line, x, y, paint);
                continue;
            }
            // Example: width 300 and a 7-character line measuring 240 give a gap of 60 / 6 = 10 px
            // between each pair, so the last character ends at the right edge.
            float gap = (width - paint.measureText(line)) / (line.length() - 1);
            for (int c = 0; c < line.length(); c++) {
                String ch = String.valueOf(line.charAt(c));
                canvas.drawText(ch, x, y, paint);
                x += paint.measureText(ch) + gap;
            }
        }
    }
}
