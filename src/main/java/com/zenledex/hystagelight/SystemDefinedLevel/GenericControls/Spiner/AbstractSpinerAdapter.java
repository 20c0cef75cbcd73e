/*
 * Base adapter for the spinner popup's list: it holds the items and shows each one's toString in a
 * system_spinerpowspiner_listview_item row. Subclasses fix the item type, refreshData swaps the
 * list, and IOnItemSelectListener is the position callback through which SpinerPopWindow reports
 * taps.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Spiner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenledex.hystagelight.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of SpinerPopWindow: each item's toString. The list is kept as given, so a caller that
 * refills it only needs notifyDataSetChanged.
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

    public interface IOnItemSelectListener {
        void onItemClick(int pos);
    }

    private LayoutInflater mInflater;
    private List<T> mObjects = new ArrayList<T>();

    public AbstractSpinerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /** selIndex is the item shown as chosen; the rows do not mark it. */
    public void refreshData(List<T> objects, int selIndex) {
        // The adapter does not call notifyDataSetChanged itself; a null list would make getCount
        // throw.
        mObjects = objects;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int pos) {
        return mObjects.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; its text is set again on every
        // call, so reused rows show the right item.
        if (convertView == null) convertView = mInflater.inflate(R.layout.system_spinerpowspiner_listview_item, null);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(pos).toString());
        return convertView;
    }
}
