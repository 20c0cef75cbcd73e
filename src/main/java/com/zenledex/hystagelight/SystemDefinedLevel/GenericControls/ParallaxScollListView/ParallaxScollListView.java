/*
 * ListView that turns a downward drag at the top of the list into a taller header image.
 * setParallaxImageView, and setZoomRatio when a stretch is wanted, must come first; until the
 * image view is set and laid out, touches go straight to ListView. The first handled touch records
 * the image's height as its resting height, moves then grow or shrink its layout height, and
 * lifting the finger animates it back to the resting height.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.ParallaxScollListView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A ListView whose header image stretches (up to zoomRatio times its height) while the list is
 * pulled down past its top, and springs back when the finger lifts.
 */
public class ParallaxScollListView extends ListView {
    private ImageView mImageView;
    /**
     * With the default ratio of 1 the cap equals the resting height, so the image cannot stretch.
     */
    private double mZoomRatio = 1;
    private int mImageHeight = -1;   //图片原始高度
    private float mLastY;
    private boolean mStretching;

    public ParallaxScollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomRatio(double zoomRatio) {
        mZoomRatio = zoomRatio;
    }

    public void setParallaxImageView(ImageView imageView) {
        mImageView = imageView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mImageView == null || mImageView.getHeight() == 0) return super.onTouchEvent(ev);
        // Captured once, on the first touch after the image has a height, and kept as the height
        // to spring back to.
        if (mImageHeight < 0) mImageHeight = mImageView.getHeight();
        // The current height is the explicit layout height once a stretch has set one, otherwise
        // the measured height.
        int height = mImageView.getLayoutParams().height > 0 ? mImageView.getLayoutParams().height : mImageView.getHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mStretching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                // At the top means item 0 is visible and its top has not scrolled above the list's
                // edge.
                boolean atTop = getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0;
                // Once the image is taller than at rest, upward moves also land here, so the image
                // shrinks back before the list scrolls.
                if (atTop && (dy > 0 || height > mImageHeight)) {
                    // Half the finger movement is added, then clamped between the resting height
                    // and resting height × ratio; e.g. resting 200, ratio 1.5, height 200 and dy
                    // 40 give min(300, 220) = 220.
                    int h = (int) Math.max(mImageHeight, Math.min(mImageHeight * mZoomRatio, height + dy / 2));
                    setImageHeight(h);
                    // The list's own gesture is cancelled once, at the start of a stretch, and
                    // returning true keeps the following moves here.
                    if (!mStretching) cancelTouch(ev);
                    mStretching = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (height > mImageHeight) {
                    // Animates from the current height down to the resting height over 300 ms,
                    // passing each value to setImageHeight.
                    ValueAnimator back = ValueAnimator.ofInt(height, mImageHeight).setDuration(300);
                    back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            setImageHeight((Integer) animation.getAnimatedValue());
                        }
                    });
                    back.start();
                }
                // A gesture that stretched the image is consumed to its end, so ListView never
                // sees its UP.
                if (mStretching) return true;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setImageHeight(int h) {
        ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
        lp.height = h;
        mImageView.setLayoutParams(lp);
    }

    /** The list stops tracking the gesture, so a stretch does not end in an item click. */
    private void cancelTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
