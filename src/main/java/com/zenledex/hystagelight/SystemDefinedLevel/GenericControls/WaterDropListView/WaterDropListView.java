/*
 * ListView with a pull-to-refresh header and a load-more footer, both driven from onTouchEvent and
 * reported through IWaterDropListViewListener. The header is a TextView inside a LinearLayout with
 * height 0 at first; downward moves at the top grow it, and on release it either locks at
 * widget_refresh_height and calls onRefresh or folds back to 0. The footer's state (normal,
 * loading, nomore) lets onLoadMore run once until stopLoadMore or setFooterState sets it back to
 * normal. Callers must call stopRefresh and stopLoadMore when their work ends, or no further
 * refresh or load can start.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.WaterDropListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenledex.hystagelight.R;

/**
 * A ListView with a pull-down header (list position 0, so rows start at 1) and a "load more"
 * footer. Pulling the header past widget_refresh_height and letting go calls onRefresh; tapping
 * the footer, or pushing up past it, calls onLoadMore. setSideState(false) turns both off.
 */
public class WaterDropListView extends ListView {

    public interface IWaterDropListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IWaterDropListViewListener mListener;
    private TextView mHeaderText;
    private WaterDropListViewFooter mFooter;
    private int mRefreshHeight;
    /**
     * mPullLoad turns the footer on, mSideEnabled gates both actions, mRefreshing holds the header
     * open, and mPulling marks a gesture the header has taken over.
     */
    private boolean mPullLoad, mSideEnabled = true, mRefreshing, mPulling;
    private float mLastY, mDownY;

    public WaterDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeight = getResources().getDimensionPixelSize(R.dimen.widget_refresh_height);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        LinearLayout header = new LinearLayout(context);
        // Height 0 hides the header text until a pull gives it a height through setHeaderHeight.
        header.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
        mFooter = new WaterDropListViewFooter(context);
        // The footer starts hidden; setPullLoadEnable(true) shows its text.
        mFooter.show(false);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooter, null, false);
    }

    public void setWaterDropListViewListener(IWaterDropListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoad = enable;
        mFooter.show(enable);
    }

    public void removeFooterView() {
        removeFooterView(mFooter);
    }

    /** false while a transfer runs: no pull refresh, no load more. */
    public void setSideState(boolean enabled) {
        mSideEnabled = enabled;
    }

    public void setFooterState(WaterDropListViewFooter.STATE state) {
        mFooter.setState(state);
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running, so a stray call cannot fold the header during
        // a pull.
        if (!mRefreshing) return;
        mRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        // Only a loading footer goes back to normal; a nomore footer stays as it is, so no further
        // load starts.
        if (mFooter.getState() == WaterDropListViewFooter.STATE.loading) mFooter.setState(WaterDropListViewFooter.STATE.normal);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                int height = mHeaderText.getLayoutParams().height;
                // A pull starts only at the top of the list, with actions enabled and no refresh
                // running; once the header has height, upward moves land here too and shrink it
                // before the list scrolls.
                if (mSideEnabled && !mRefreshing && getFirstVisiblePosition() == 0 && (dy > 0 || height > 0)) {
                    // Half the finger movement is applied, e.g. dy 30 adds 15 px, and the height
                    // never drops below 0.
                    setHeaderHeight(Math.max(0, height + (int) (dy / 2)));
                    if (!mPulling) cancelTouch(ev);
                    mPulling = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    // Example: with a refresh height of 120, releasing at 130 locks the header at
                    // 120 and calls onRefresh, while releasing at 100 folds it to 0.
                    if (mHeaderText.getLayoutParams().height >= mRefreshHeight) {
                        // Set before setHeaderHeight so the header shows the refreshing text;
                        // stopRefresh clears it first for the same reason.
                        mRefreshing = true;
                        setHeaderHeight(mRefreshHeight);
                        if (mListener != null) mListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                // Push-up load more: a footer is present, the last position (the footer) is
                // visible, and the finger has moved up more than the refresh height since DOWN.
                if (getFooterViewsCount() > 0 && getLastVisiblePosition() == getCount() - 1 && mDownY - ev.getY() > mRefreshHeight)
                    startLoadMore();
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startLoadMore() {
        // Runs only while load more is enabled, actions are allowed and the footer is normal, so
        // repeated taps or pushes start one load.
        if (!mPullLoad || !mSideEnabled || mFooter.getState() != WaterDropListViewFooter.STATE.normal) return;
        mFooter.setState(WaterDropListViewFooter.STATE.loading);
        if (mListener != null) mListener.onLoadMore();
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
        lp.height = height;
        mHeaderText.setLayoutParams(lp);
        // Text follows the state: refreshing while locked, release-to-refresh at or past the
        // threshold, pull-to-refresh below it.
        mHeaderText.setText(mRefreshing ? R.string.widget_refreshing
                : height >= mRefreshHeight ? R.string.widget_release_refresh : R.string.widget_pull_refresh);
    }

    /** The list stops tracking the gesture, so a pull does not end in an item click. */
    private void cancelTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
