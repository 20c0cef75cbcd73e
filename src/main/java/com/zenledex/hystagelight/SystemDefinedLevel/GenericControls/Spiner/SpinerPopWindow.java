/*
 * Popup window holding the spinner list. The constructor inflates the list layout, sizes the
 * window to its content, makes it focusable with a transparent background and routes the list's
 * taps to this class. onItemClick closes the popup before passing on the tapped position, so the
 * listener runs with the popup already dismissed.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Spiner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenledex.hystagelight.R;

/**
 * CustemSpiner's popup list: a tap closes it and reports the position to the item listener.
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

    public SpinerPopWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.system_spinerpopwindow_listview, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A non-null background together with focus is what lets a tap outside the popup or the
        // back key close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
    }

    public void setAdatper(AbstractSpinerAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        dismiss();
        // The listener may be null; a tap then only closes the popup.
        if (mItemSelectListener != null) mItemSelectListener.onItemClick(pos);
    }
}
