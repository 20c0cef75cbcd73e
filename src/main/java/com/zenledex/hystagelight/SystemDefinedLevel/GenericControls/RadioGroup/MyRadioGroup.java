/*
 * Keeps one RadioButton checked among all the buttons anywhere inside it. Each child added through
 * addView is searched for RadioButtons, recursing through nested groups, and each one found gets
 * mTracker as its check listener; when a button becomes checked, mTracker unchecks the previous
 * one, remembers the new one and reports its id. Only buttons already inside a child's subtree
 * when that child is added get tracked.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.RadioGroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A LinearLayout that keeps one RadioButton checked among all the buttons under it, also those
 * nested in rows (android.widget.RadioGroup only handles its direct children).
 */
public class MyRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener mListener;
    private CompoundButton mChecked;
    /**
     * Set while mTracker unchecks the previous button, so a callback arriving during that
     * setChecked(false) returns at once.
     */
    private boolean mProtect;

    private CompoundButton.OnCheckedChangeListener mTracker = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (!isChecked || mProtect) return;
            mProtect = true;
            if (mChecked != null && mChecked != button) mChecked.setChecked(false);
            mProtect = false;
            mChecked = button;
            if (mListener != null) mListener.onCheckedChanged(MyRadioGroup.this, button.getId());
        }
    };

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        track(child);
    }

    private void track(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // A button holds only one check listener, so any listener set on it before this is
            // replaced.
            button.setOnCheckedChangeListener(mTracker);
            // A button already checked when added becomes the current choice through the same
            // path, so a second pre-checked button unchecks the first and the listener fires for
            // each.
            if (button.isChecked()) mTracker.onCheckedChanged(button, true);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) track(((ViewGroup) view).getChildAt(i));
        }
    }
}
