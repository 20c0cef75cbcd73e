/*
 * Gallery subclass that left-aligns its items after each layout pass and turns item clicks into a
 * position-only callback. onLayout lets Gallery place the children first and then, only while
 * adapter item 0 is the first visible child, moves every child by the same amount so that item 0
 * starts at the left padding.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * A Gallery (the path bar) whose first item starts at the left edge instead of the centre, and
 * whose item clicks report only the position.
 */
public class AlignLeftGallery extends Gallery {

    public interface IOnItemClickListener {
        void onItemClick(int position);
    }

    public AlignLeftGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final IOnItemClickListener listener) {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Gallery centres the selected item; while the first item is shown, shift all left to it.
        if (getFirstVisiblePosition() != 0 || getChildCount() == 0) return;
        // Example: left padding 8 and a first child whose left is 140 give shift -132, moving
        // every child 132 px left; one shared offset keeps the spacing between them.
        int shift = getPaddingLeft() - getChildAt(0).getLeft();
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).offsetLeftAndRight(shift);
    }
}
