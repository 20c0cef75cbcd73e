/*
 * Backs a list with the given List of Menu objects, held by reference. getView inflates
 * widget_menu_item only when no recycled row is offered, then sets the icon from menuIcon and the
 * text from menuName for that position; item ids are the positions.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.Menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenledex.hystagelight.R;

import java.util.List;

/**
 * One row per Menu: its icon and its name.
 */
public class MenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Menu> menuList;

    public MenuAdapter(Context context, List<Menu> menuList) {
        inflater = LayoutInflater.from(context);
        this.menuList = menuList;
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params without adding it, because the ListView adds rows itself.
        if (convertView == null) convertView = inflater.inflate(R.layout.widget_menu_item, parent, false);
        Menu menu = menuList.get(position);
        ((ImageView) convertView.findViewById(R.id.widget_menu_icon)).setImageResource(menu.menuIcon);
        ((TextView) convertView.findViewById(R.id.widget_menu_name)).setText(menu.menuName);
        return convertView;
    }
}
