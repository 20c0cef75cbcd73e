/*
 * Geometry helpers for a selection box. One method tests which side of the line through two points
 * a third point lies on. The others check for and widen a box whose width or height is below a
 * minimum, which the constructor reads once from a dimension resource.
 */
package com.zenledex.hystagelight.ModelLevel;

import android.content.Context;
import android.graphics.Rect;

import com.zenledex.hystagelight.R;

public class OperationHelper {

    /**
     * 选框最小宽高
     */
    private int selRectMinWH = 0;

    public OperationHelper(Context context) {
        selRectMinWH = (int) context.getResources().getDimension(R.dimen.laserlight_draw_selrectminwidthheight);
    }

    /**
     * 判断点p3位于p1、p2所成直线的哪一侧
     * @return 1或-1，表示p3所在的一侧
     */
    public int getRotatCoefficient(MyPoint p1, MyPoint p2, MyPoint p3) {

        // Vertical line: 1 when p3 is left of it with larger y than p1, or right of it with
        // smaller y. Any other case gives -1, including p3 on the line.
        if (p1.x == p2.x) { // 第一个点与第二个点在Y轴平行线上
            if ((p3.x < p2.x && p3.y > p1.y)
                    || (p3.x > p2.x && p3.y < p1.y)) {
                return 1;
            } else {
                return -1;
            }
        } else if (p1.y == p2.y) { // 第一个点与第二个点在X轴平行线上
            if ((p3.y > p1.y && p3.x > p1.x)
                    || (p3.y < p1.y && p3.x < p1.x)) {
                return 1;
            }else {
                return -1;
            }
        }
        // Slope k and intercept b come from p1 and p2, and lineY is the line's y at p3.x,
        // truncated. The result depends on the slope sign and on whether y grows from p1 to p2.
        // For example, p1=(0,0), p2=(2,2), p3=(2,0) gives k=1, lineY=2, and 0<2, so the result is
        // -1.
        float k = (float) (p1.y - p2.y) / (p1.x - p2.x);
        float b = p1.y - k * p1.x;
        int lineY = (int)(k * p3.x + b);
        if (k > 0) {
            if (p2.y > p1.y) {
                if (p3.y >= lineY) {
                    return 1;
                }
                return - 1;
            } else {
                if (p3.y <= lineY) {
                    return 1;
                }
                return - 1;
            }
        } else {
            if (p2.y > p1.y) {
                if (p3.y <= lineY) {
                    return 1;
                }
                return - 1;
            } else {
                if (p3.y >= lineY) {
                    return 1;
                }
                return - 1;
            }
        }
    }

    /**
     * 判断选框是否小于选框判断最小宽高
     */
    public boolean isMinRect(Rect rect) {
        // One side below the minimum is enough.
        return rect.width() < selRectMinWH
                || rect.height() < selRectMinWH;
    }

    /**
     * 选框宽或高小于最小值时，向两侧扩展后返回新矩形。
     */
    public Rect excludeMinRect(Rect rect) {
        int x1 = rect.left;
        int y1 = rect.top;
        int x2 = rect.right;
        int y2 = rect.bottom;

        // Each short axis grows by half the minimum plus 1 on both sides. With min 40 and left
        // 100, right 110, the new bounds are 79 and 131, width 52.
        if (rect.width() < selRectMinWH) {
            x1 -= (selRectMinWH / 2) + 1;
            x2 += (selRectMinWH / 2) + 1;
        }
        if (rect.height() < selRectMinWH) {
            y1 -= (selRectMinWH / 2) + 1;
            y2 += (selRectMinWH / 2) + 1;
        }
        return new Rect(x1, y1, x2, y2);
    }
}
