/*
 * ListView in which one row at a time can be dragged left to show its right-hand part. DOWN
 * records which row was hit; a move that is mostly horizontal and beyond the touch slop starts a
 * swipe, closes any other open row and cancels the list's own gesture; the row then follows the
 * finger by scrolling its content; on release it snaps open or shut at half the right width.
 * mShownView remembers the open row between gestures, and getShowState and hiddenRight let callers
 * ask about it or close it.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Swipelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.zenledex.hystagelight.R;

/**
 * A ListView whose rows slide left to show a right-hand view getRightViewWidth() wide (the row is
 * its left part at full width followed by the right part). One row is open at a time; a tap
 * while one is open only closes it.
 */
public class SwipeListView extends ListView {
    private int mRightViewWidth;
    private View mShownView;        //右侧已显示的行
    private View mTouchView;
    private float mDownX, mDownY;
    private boolean mSwiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRightViewWidth = getResources().getDimensionPixelSize(R.dimen.widget_swipe_rightwidth);
    }

    public boolean getShowState() {
        return mShownView != null;
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    public void hiddenRight() {
        if (mShownView != null) mShownView.scrollTo(0, 0);
        mShownView = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position turns it into a child index; when the touch hits no row the index is
                // out of range, getChildAt returns null, and the gesture cannot start a swipe.
                mTouchView = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mSwiping && mTouchView != null && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    if (mShownView != mTouchView) hiddenRight();
                    mSwiping = true;
                    cancelTouch(ev);
                }
                if (mSwiping) {
                    // A row that was already open starts from the full width, so dragging right
                    // closes it; e.g. width 160 and dx 40 give scrollX 120, and the result is kept
                    // between 0 and the width.
                    int base = mTouchView == mShownView ? mRightViewWidth : 0;
                    mTouchView.scrollTo((int) Math.max(0, Math.min(mRightViewWidth, base - dx)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // Snaps open only when more than half is showing: with width 160, scrollX 81
                    // opens and 80 closes.
                    boolean open = mTouchView.getScrollX() > mRightViewWidth / 2;
                    mTouchView.scrollTo(open ? mRightViewWidth : 0, 0);
                    mShownView = open ? mTouchView : null;
                    return true;
                }
                // When no swipe took place, a lift while a row is open only closes that row and
                // cancels the gesture, so no item click fires; a CANCEL goes on to ListView
                // instead.
                if (mShownView != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    hiddenRight();
                    cancelTouch(ev);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** The list stops tracking the gesture, so a swipe does not end in an item click. */
    private void cancelTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
