/*
 * Turns a text view and an image button inside a root view into a drop-down picker fed from a
 * string-array resource or a String array. A click on the button or a long press on the text view
 * opens a popup above the text view. The popup's height comes from dimension resources and the
 * entry count. Picking an entry writes it into the text view. For seven known text view ids, it
 * also fires that view's click listener and asks DrawingManager to redraw. nameList is shared by
 * the adapter, the height math and the selection code.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Spiner;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenledex.hystagelight.BusinessLogicLevel.DrawingManager;
import com.zenledex.hystagelight.GlobalConfig;
import com.zenledex.hystagelight.ModelLevel.GraphicalType;
import com.zenledex.hystagelight.ModelLevel.OperationType;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.DeciveManager.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

public class CustemSpiner implements View.OnClickListener,AbstractSpinerAdapter.IOnItemSelectListener, View.OnLongClickListener{

    private TextView mTView;
    private int mBtnDropDownId;//下拉按钮ID
    private ImageButton mBtnDropDown; //下拉按钮
    private SpinerPopWindow mSpinerPopWindow;
    private AbstractSpinerAdapter mAdapter;
    private Context curContext;
    /**
     * Positions passed to selectItem index this list, and its size drives the popup height.
     */
    private List<CustemObject> nameList = new ArrayList<CustemObject>();

    /**
     *
     * @param context
     * @param rootview          textview 所在的主页面View
     * @param textiewid         用来显示内容的textview
     * @param btnDropDownid     用来显示下拉列表的按钮控件id
     * @param arrayId           数据源id
     */
    public CustemSpiner(Context context,View rootview,int textiewid,int btnDropDownid,int arrayId) {
        // Setup sits in one try with an empty catch. A missing view or wrong view type stops it
        // there, leaving later fields null. An empty array throws only at data[0], after the popup
        // is ready.
        try {
            mTView = (TextView) rootview.findViewById(textiewid);
            mBtnDropDown = (ImageButton) rootview.findViewById(btnDropDownid);
            mBtnDropDownId = btnDropDownid;

            curContext =context;

            mBtnDropDown.setOnClickListener(this);
            mTView .setOnLongClickListener(this);
            //填充数据
            String data[] =  curContext.getResources().getStringArray(arrayId);
            CustemObject bean = null;
            int length = data.length;
            // Entries are added last to first: {"A","B","C"} becomes [C,B,A], while the text shown
            // is still data[0], "A", now the bottom entry.
            for (int i = length - 1; i >= 0; i--) {
                bean = new CustemObject();
                bean.data = data[i];
                nameList.add(bean);
            }
            mAdapter = new CustemSpinerAdapter(curContext);
            mAdapter.refreshData(nameList, 0);

            mSpinerPopWindow = new SpinerPopWindow(curContext);
            mSpinerPopWindow.setAdatper(mAdapter);
            mSpinerPopWindow.setItemListener(this);

            mTView.setText(data[0]);


        }catch (Exception ex)
        {
        }
    }

    /**
     *
     * @param context
     * @param rootview          textview 所在的主页面View
     * @param textiewid         用来显示内容的textview
     * @param btnDropDownid     用来显示下拉列表的按钮控件id
     * @param stringDataSource  数据源string[]
     */
    public CustemSpiner(Context context,View rootview,int textiewid,int btnDropDownid,String[] stringDataSource) {
        // A null or empty array is tolerated here: the list stays empty and the text view keeps
        // its current text.
        try {
        mTView = (TextView) rootview.findViewById(textiewid);
        mBtnDropDown = (ImageButton) rootview.findViewById(btnDropDownid);

        mBtnDropDownId = btnDropDownid;

        curContext =context;

        mBtnDropDown.setOnClickListener(this);
        mTView .setOnLongClickListener(this);

        //填充数据
        if (stringDataSource != null && stringDataSource.length > 0) {
            CustemObject bean = null;
            int length = stringDataSource.length;
            for (int i = length - 1; i >= 0; i--) {
                bean = new CustemObject();
                bean.data = stringDataSource[i];
                nameList.add(bean);
            }
        }
        mAdapter = new CustemSpinerAdapter(curContext);
        mAdapter.refreshData(nameList, 0);

        mSpinerPopWindow = new SpinerPopWindow(curContext);
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(this);

            //默认设置取第一个值
        if (stringDataSource != null && stringDataSource.length > 0) {
            mTView.setText(stringDataSource[0]);
        }



    }catch (Exception ex)
    {
    }
    }
    /**
     * The firstLineHeight dimension, plus one item height per entry, plus one split line between
     * neighbours. With 40, 30 and 1 pixels and 3 entries this is 40 + 90 + 2 = 132. With no
     * entries it gives 40 - 1 = 39.
     */
    private int getSpinerHeight()
    {
        float laserLight_BottomToolBar_firstLineHeight = curContext.getResources().getDimension(R.dimen.laserLight_BottomToolBar_firstLineHeight);
        float system_spiner_itemHeight = curContext.getResources().getDimension(R.dimen.system_spiner_itemheight);
        float system_splitlineSize = curContext.getResources().getDimension(R.dimen.system_splitlinesize);
        return (int) (laserLight_BottomToolBar_firstLineHeight+system_spiner_itemHeight * nameList.size() + system_splitlineSize*(nameList.size()-1) );
    }
    /**
     * 设置字符串的值
     * @param stringDataSource
     */
    public void refreshData(String[] stringDataSource) {
        // A null array keeps the old entries and text; an empty array clears the entries but
        // leaves the text unchanged.
        if (stringDataSource == null) {
            return;
        }
        nameList.clear();
        //填充数据
        if (stringDataSource != null && stringDataSource.length > 0) {
            CustemObject bean = null;
            int length = stringDataSource.length;
            // Unlike the constructors, this keeps source order: {"A","B"} gives [A,B], so the text
            // "A" is now the top entry.
            for (int i=0;i<length;i++) {
                bean = new CustemObject();
                bean.data = stringDataSource[i];
                nameList.add(bean);
            }
        }

        mAdapter.refreshData(nameList, 0);
        mAdapter.notifyDataSetChanged();

        if (stringDataSource != null && stringDataSource.length > 0) {
            mTView.setText(stringDataSource[0]);
        }
    }

    public String getText()
    {
        return mTView.getText().toString();
    }
    /**
     * view 的点击事件
     * @param ckickLayout
     */
    public void setLayoutChick(View.OnClickListener ckickLayout) {

        // This listener also fires after each pick on a tv_value view, because selectItem calls
        // callOnClick.
        mTView.setOnClickListener(ckickLayout);
    }

    @Override
    public void onClick(View v) {
        // Only the button opens the popup here; the text view gets this object only as its
        // long-click listener.
        if(v.getId()==mBtnDropDownId){
            showSpinWindow();
        }



    }

    private void  selectItem(final int pos)
    {
        // Out-of-range positions, such as a stale one after refreshData shrank the list, change
        // nothing.
        if (pos >= 0 && pos < nameList.size())
        {
            String value = nameList.get(pos).toString();
            // The text is set first, so the listener fired by callOnClick already sees the new
            // value through getText.
            mTView.setText(value);

            GraphicalType graphicalType = null;
            OperationType operationType = null;

            // tv_value to tv_value3 pick a GraphicalType, tv_value4 to tv_value6 an OperationType;
            // any other id fires no click and triggers no redraw.
            switch (mTView.getId())
            {
                case R.id.tv_value:
                {
                    graphicalType = GraphicalType.FONT;
                    mTView .callOnClick();
                } break;
                case R.id.tv_value1:
                {
                    graphicalType = GraphicalType.POLYGON;
                    mTView .callOnClick();
                } break;
                case R.id.tv_value2:
                {
                    graphicalType = GraphicalType.ANGLES;
                    mTView .callOnClick();
                } break;
                case R.id.tv_value3:
                {
                    graphicalType = GraphicalType.CIRCLES;
                    mTView .callOnClick();
                } break;
                case R.id.tv_value4:
                {
                    operationType = OperationType.COPY;
                    mTView .callOnClick();
                } break;
                case R.id.tv_value5:
                {
                    operationType = OperationType.COPYROUND;
                    mTView .callOnClick();
                } break;
                case R.id.tv_value6:
                {
                    operationType = OperationType.ROTAT;
                    mTView .callOnClick();
                } break;
            }




            // For a known id exactly one type is set and the other goes in as null.
            if (graphicalType != null || operationType != null)
            {
                DrawingManager.getInstance(curContext).reDrawGraphicals(value, graphicalType, operationType);
            }

        }
    }
    /**
     * 显示SpinPop
     */
    public void showSpinWindow() {
        mSpinerPopWindow.setWidth(mTView.getWidth());

        // A negative y offset puts the popup's top this far above the text view's bottom edge, so
        // it opens upward.
        int targetheight = getSpinerHeight() * (-1);

        ScreenInfo screen= GlobalConfig.screenInfo;
        float laserLight_BottomToolBar_firstLineHeight = curContext.getResources().getDimension(R.dimen.laserLight_BottomToolBar_firstLineHeight);
        // The cast applies to the sum before negating. With a screen height of 1920 and 40 for
        // firstLineHeight the floor is -1960, so -2100 becomes -1960 while -500 stays.
        int minheight =  (int)( screen.getScreenHeight()+laserLight_BottomToolBar_firstLineHeight)*(-1);
        // 向上弹出的偏移不超过屏幕高度
        if (targetheight < minheight) {
            targetheight = minheight;
        }
        mSpinerPopWindow.showAsDropDown(mTView, 0,targetheight );
    }




    @Override
    public void onItemClick(int pos) {
        selectItem(pos);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed, so the text view's click listener can
        // still run when the finger lifts.
        if(v.getId()==mTView.getId()){
            showSpinWindow();
            return  false;
        }
        else  return false;

    }
}
