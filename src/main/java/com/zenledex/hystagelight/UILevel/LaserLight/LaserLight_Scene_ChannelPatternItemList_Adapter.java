/*
 * Backs a list of pattern thumbnails in which each entry is a JSON array string describing shapes.
 * Every row gets a square drawing view whose side is 55dp converted to pixels. getView parses that
 * row's JSON into graphical objects scaled to the same square, and a new DrawGraphicals paints
 * them. The adapter also keeps one selected position, which callers set and read and which only
 * changes the row background.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenledex.hystagelight.BusinessLogicLevel.DrawGraphicals;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.BaseFilesManager;
import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.MyDrawView;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_DataType_Util;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Dimen_Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LaserLight_Scene_ChannelPatternItemList_Adapter extends BaseAdapter
{
    private List<String> graphicalsList;
    private Context context;
    private LayoutInflater mInflater;
    private DrawGraphicals drawGraphicals;
    /**
     * Pixel side of each square thumbnail. It is reused for the layout size, the canvas size and
     * the shape scaling, so all three stay equal.
     */
    private int patternWidth = 0;
    /**
     * Starts at 0, so the first row is highlighted until a caller picks another one.
     */
    private int selectItem = 0;

    public final class ViewHolder
    {
        public MyDrawView myDrawView;
        public TextView tagTv;
    }

    public LaserLight_Scene_ChannelPatternItemList_Adapter(Context context, List<String> graphicalsList)
    {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.graphicalsList = graphicalsList;

        patternWidth = System_Dimen_Util.dip2px(context,55f);
    }

    @Override
    public int getCount()
    {
        return graphicalsList.size();
    }

    public Object getItem(int i)
    {
        return graphicalsList.get(i);
    }

    public long getItemId(int i)
    {
        return 0;
    }

    /**
     * Only swaps the list reference, so the caller must call notifyDataSetChanged afterwards for
     * the list to redraw.
     */
    public void updateData(List<String> graphicalsList)
    {
        this.graphicalsList = graphicalsList;
    }

    public void setSelectItem(int selectItem)
    {
        this.selectItem = selectItem;
    }

    public int getSelectItem()
    {
        return selectItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        String graphicalsJson;
        ViewHolder holder;

        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.laserlight_scene_channelpatternitemlist_adapter_item, null);
            holder = new ViewHolder();
            holder.myDrawView = (MyDrawView) convertView.findViewById(R.id.myDrawView);
            holder.tagTv = (TextView) convertView.findViewById(R.id.tagTv);

            // The size is set once, when the row view is first inflated, and recycled views keep
            // it, so patternWidth must not change after construction.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.myDrawView.getLayoutParams();
            params.width = patternWidth;
            params.height = patternWidth;
            holder.myDrawView.setLayoutParams(params);
            holder.myDrawView.setCanvas(patternWidth,patternWidth,1);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == selectItem)
        {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.laserlight_sence_channelitemlist_item_selectbg));
        }
        else
        {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.laserlight_sence_channelitemlist_item_unselectbg));
        }

        // Only the first row shows the fixed tag text. Every other row clears it, because a
        // recycled view may still hold the tag.
        if (position == 0)
        {
            holder.tagTv.setText("当前图案");
        }
        else
        {
            holder.tagTv.setText("");
        }

        graphicalsJson = graphicalsList.get(position);

        // Runs on every bind, before any shapes are drawn, because the row view may be recycled
        // from another position.
        holder.myDrawView.redraw();

        drawGraphicals = new DrawGraphicals(context,holder.myDrawView);

        // An empty or null entry draws no shapes. Malformed JSON is printed and leaves the row
        // without shapes instead of breaking the list.
        if (!System_DataType_Util.isEmptyOrNull(graphicalsJson))
        {
            List<Graphical> graphicalList = null;
            try
            {
                graphicalList = BaseFilesManager.getGraphicalList(new JSONArray(graphicalsJson),patternWidth,patternWidth);
                drawGraphicals.drawShapes(graphicalList);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // Forces a repaint so the shapes drawn during this bind become visible.
        holder.myDrawView.invalidate();

        return convertView;
    }


}
