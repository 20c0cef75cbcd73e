/*
 * The footer row: a padded, centred TextView whose text follows a three-value STATE set through
 * setState, which WaterDropListView reads back to decide whether a load may start. It begins in
 * normal.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.WaterDropListView;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenledex.hystagelight.R;

/**
 * The "load more" row under WaterDropListView's items; its text follows the state.
 */
public class WaterDropListViewFooter extends LinearLayout {
    public enum STATE { normal, loading, nomore }

    private TextView mText;
    private STATE mState;

    public WaterDropListViewFooter(Context context) {
        super(context);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        // 16 dp of vertical padding converted to pixels; e.g. density 2 gives 32 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        mText.setPadding(0, pad, 0, pad);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setState(STATE.normal);
    }

    public void setState(STATE state) {
        mState = state;
        mText.setText(state == STATE.loading ? R.string.widget_loading
                : state == STATE.nomore ? R.string.widget_no_more : R.string.widget_load_more);
    }

    public STATE getState() {
        return mState;
    }

    /** Hidden, the row keeps its place in the list but takes no height. */
    public void show(boolean show) {
        // The state is kept while the text is hidden.
        mText.setVisibility(show ? VISIBLE : GONE);
    }
}
