/*
 * Hosts the app's five main screens as tabs, each tab launching its own activity, under a header
 * that shows the connected lamp. It listens on the default EventBus: a lamp-info event updates the
 * header and asks for device parameters, and the same request is sent whenever the second tab
 * becomes current. Leaving goes through finish, which stays put with a toast while DrawingManager
 * reports unsaved drawing. The back icon exits directly. On creation it makes the files directory
 * and calls destroyComm on any existing CommHandleManager.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zenledex.hystagelight.BusinessLogicLevel.CommHandleManager;
import com.zenledex.hystagelight.BusinessLogicLevel.DrawingManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.TF_FilesManager;
import com.zenledex.hystagelight.ModelLevel.Event.GetDeviceLampInfoEvent;
import com.zenledex.hystagelight.ModelLevel.Event.GetDevicePatameters;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FileHelper;
import com.zenledex.hystagelight.UILevel.BLEBluetoothActivity;

import de.greenrobot.event.EventBus;

public class LaserLight_Main_Activity extends TabActivity implements View.OnClickListener {
    private Intent intent1;
    private Intent intent2;
    private Intent intent3;
    private Intent intent4;
    private Intent intent5;
    private TabHost.TabSpec tabSpec1;
    private TabHost.TabSpec tabSpec2;
    private TabHost.TabSpec tabSpec3;
    private TabHost.TabSpec tabSpec4;
    private TabHost.TabSpec tabSpec5;
    /**
     * TabMenu, IndexContentActivity and the two icon arrays are parallel: index i of each
     * describes tab i, so they must keep the same length and order; the menu string also serves as
     * the tab's tag.
     */
    private int[] TabMenu = new int[]{R.string.menu_drawing, R.string.menu_control,
            R.string.menu_act, R.string.menu_tab, R.string.menu_set};
    /**
     * Filled by LoadingLayout; the arrays start out holding the individual fields' null values,
     * and those fields themselves stay null.
     */
    private Intent[] Tntents = new Intent[]{intent1, intent2, intent3, intent4, intent5};
    private TabHost.TabSpec[] TabSpecs = new TabHost.TabSpec[]{tabSpec1, tabSpec2, tabSpec3, tabSpec4, tabSpec5};
    private Class[] IndexContentActivity = new Class[]{
            LaserLight_Drawing_Activity.class,
            LaserLight_ControlNew_Activity.class,
            LaserLight_Scene_Activity.class,
            LaserLight_SceneSequence_Activity.class,
            LaserLight_Set_Activity.class
    };

    private TabHost TabHost = null;
    //Tab未选中时图标
    private int[] DrawablesUnSelected = new int[]{
            R.drawable.icon_drawshape,
            R.drawable.icon_control,
            R.drawable.icon_scene,
            R.drawable.icon_scenesequence,
            R.drawable.icon_set
    };
    //Tab选中时图标
    private int[] DrawablesSelected = new int[]{
            R.drawable.icon_drawshape,
            R.drawable.icon_control,
            R.drawable.icon_scene,
            R.drawable.icon_scenesequence,
            R.drawable.icon_set
    };
    /**
     * Runs updateTab on every switch so colours and icons follow the current tab.
     */
    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tagString) {
            TabHost.setCurrentTabByTag(tagString);
            updateTab(TabHost);
        }
    };
    private ImageView img_goBack;
    private TextView tv_connectDevice;
    private TextView tv_aboutComMsg;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册EventBus
        EventBus.getDefault().register(this);
        setContentView(R.layout.laserlight_main_activity);
        init();
        img_goBack=(ImageView)findViewById(R.id.img_goBack);
        tv_connectDevice=(TextView)findViewById(R.id.tv_connectDevice);
        tv_aboutComMsg=(TextView)findViewById(R.id.tv_aboutComMsg);
        img_goBack.setOnClickListener(this);
        tv_connectDevice.setOnClickListener(this);
        tv_aboutComMsg.setOnClickListener(this);
        tv_connectDevice.setText(getString(R.string.menu_chick_conntectbluetooth));
    }
    /**
     * 接收订阅事件，灯具信息
     * @param ev 灯具信息事件
     */
    public void onEventMainThread(GetDeviceLampInfoEvent ev) {
        String lampInformation=ev.getLampInformation();
        //显示灯具信息
        tv_connectDevice.setText(lampInformation);
        // Asks for device parameters as soon as the lamp information is known.
        EventBus.getDefault().post(new GetDevicePatameters());
     }
    private void init(){
        //自定义布局
        LoadingLayout();
        //创建文件目录
        FileHelper.isExistCreatePath(TF_FilesManager.getInstance(this).getTF_FilesDirPath());
        // Any connection handler still alive from earlier is destroyed when this screen is
        // created.
        CommHandleManager commHandleManager=CommHandleManager.getCommHandleManager();
        if(commHandleManager!=null){
            commHandleManager.destroyComm();
        }
    }
    @Override
    public void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("languageChanged");
        super.onResume();
    }
    /**
     * 下部Tab布局
     */
    private void LoadingLayout() {
        TabHost = getTabHost();
        for (int i = 0; i < TabMenu.length; i++) {
            Tntents[i] = new Intent();
            Tntents[i].setClass(this, IndexContentActivity[i]);
            // Each tab's tag and label are the localized menu string, so the tag follows the app
            // language.
            TabSpecs[i] = TabHost.newTabSpec(getString(TabMenu[i]));
            TabSpecs[i].setIndicator(getString(TabMenu[i]));
            TabSpecs[i].setContent(Tntents[i]);
            TabHost.addTab(TabSpecs[i]);
        }
        // Opens on the first tab and paints the bar before the listener is attached, so this
        // initial selection posts no parameter request.
        TabHost.setCurrentTabByTag(getString(TabMenu[0]));
        updateTab(TabHost);
        TabHost.setOnTabChangedListener(tabChangeListener);

    }

    /**
     * 根据当前选定的Tab页，设置底部背景色
     *
     * @param tabHost
     */
    private void updateTab(TabHost tabHost) {
        // Walks the TabWidget's children, the indicators added in LoadingLayout, in tab order.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View view = tabHost.getTabWidget().getChildAt(i);
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
                    .findViewById(android.R.id.title);
            ImageView iv = (ImageView) tabHost.getTabWidget().getChildAt(i)
                    .findViewById(android.R.id.icon);
            if (tabHost.getCurrentTab() == i) {//选中
                // Tab 1 is LaserLight_ControlNew_Activity; selecting it asks for fresh device
                // parameters.
                if(i==1) {
                    EventBus.getDefault().post(new GetDevicePatameters());
                }
                view.setBackgroundColor(getResources()
                        .getColor(R.color.tab_selected_bg));
                iv.setImageDrawable(getResources().getDrawable(
                        DrawablesSelected[i]));
            } else {//不选中
                view.setBackgroundColor(getResources().getColor(
                        R.color.tab_bar_bg));
                tv.setTextColor(getResources().getColorStateList(
                        android.R.color.white));
                iv.setImageDrawable(getResources().getDrawable(
                        DrawablesUnSelected[i]));
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Calls the superclass finish directly, skipping the unsaved-drawing check in this class's
     * finish.
     */
    private void  exitActivity(){
        super.finish();
        overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        // A non-null manager with unsaved changes blocks leaving, and only a toast is shown.
        DrawingManager drawingManager=DrawingManager.getInstance(this);
        if(drawingManager!=null){
            if(drawingManager.getIsNeedSave()){
                Toast.makeText(this,getResources().getString(R.string.laserlight_pattern_nosave_txt),Toast.LENGTH_SHORT).show();
            }else {
                exitActivity();
            }
        }else {
            exitActivity();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_goBack:
                exitActivity();
                break;
            case R.id.tv_connectDevice:
                Intent connectBluetoothIntent =new Intent(this,BLEBluetoothActivity.class);
                // Opens the Bluetooth connection screen with request code 0.
                startActivityForResult(connectBluetoothIntent,0);
                break;
            case R.id.tv_aboutComMsg:
                Intent intent=new Intent(this, LaserLight_SelectDeviceManufInfo_Activity.class);
                startActivity(intent);
                break;
        }
    }
}
