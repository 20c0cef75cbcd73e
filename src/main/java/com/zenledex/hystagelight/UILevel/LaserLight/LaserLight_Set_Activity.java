/*
 * Builds the settings screen as a list of nine menu entries under a zooming parallax header image.
 * Each entry pairs an icon and label with an activity class. A tap maps the list position past the
 * header to a menu index and starts that class; an entry with no class does nothing on tap. The
 * TF-card delete entry works by long press instead: it asks for confirmation, tells
 * CommHandleManager to delete, and the handler reports the outcome as a toast.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenledex.hystagelight.BusinessLogicLevel.CommHandleManager;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog.CustomDialog;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.ParallaxScollListView.ParallaxScollListView;
import com.zenledex.hystagelight.SystemDefinedLevel.Menu.Menu;
import com.zenledex.hystagelight.SystemDefinedLevel.Menu.MenuAdapter;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Util;
import com.zenledex.hystagelight.UILevel.BLEBluetoothActivity;
import com.zenledex.hystagelight.UILevel.System_AboutSoft_Activity;
import com.zenledex.hystagelight.UILevel.System_LanguageSelect_Activity;

import java.util.ArrayList;
import java.util.List;

public class LaserLight_Set_Activity extends Activity
{
    private ParallaxScollListView menuListView = null;
    private ImageView mImageView;
    private List<Menu> menuList;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.laserlight_set_activity);
        System_Util.configLanguage(this);

        menuListView = (ParallaxScollListView) findViewById(R.id.paralv_menulist);
        View view = LayoutInflater.from(this).inflate(R.layout.system_parallaxscolllistview_header, null);
        mImageView = (ImageView) view.findViewById(R.id.img_header_image);
        menuListView.setZoomRatio(2.0);        //设置头部放大缩小的倍数
        menuListView.setParallaxImageView(mImageView);
        menuListView.addHeaderView(view);    //在显示listview之前，为其添加头部

        //初始化菜单列表
        menuList = new ArrayList<Menu>();
        Menu tempItem = null;

        tempItem = new Menu();
        tempItem.menuIcon = R.drawable.icon_set_connectlaserlight;
        tempItem.menuName = this.getResources().getString(R.string.set_menu_connectdevice);
        tempItem.cls = BLEBluetoothActivity.class;

        Menu tempItem2 = new Menu();
        tempItem2.menuIcon = R.drawable.icon_set_downloadfile;
        tempItem2.menuName = this.getResources().getString(R.string.set_menu_downloadfile);
        tempItem2.cls = LaserLight_DownLoadFile_Activity.class;

        Menu tempItem3 = new Menu();
        tempItem3.menuIcon = R.drawable.icon_set_uploadfile;
        tempItem3.menuName = this.getResources().getString(R.string.set_menu_uploadfiles);
        tempItem3.cls = LaserLight_UpLoadFile_Activity.class;

        Menu tempItem3_1 = new Menu();
        tempItem3_1.menuIcon = R.drawable.icon_set_uploadfile;
        tempItem3_1.menuName = this.getResources().getString(R.string.laserlight_set_menu_sendfile);
        tempItem3_1.cls = LaserLight_Sendfile_Activity.class;

        Menu tempItem4_1 = new Menu();
        tempItem4_1.menuIcon = R.drawable.icon_set_downloadfile;
        tempItem4_1.menuName = this.getResources().getString(R.string.laserlight_set_menu_selectdevicefile);
        tempItem4_1.cls = LaserLight_SelectDeviceManufInfo_Activity.class;

        Menu tempItem5 = new Menu();
        tempItem5.menuIcon = R.drawable.icon_set_selectlanguage;
        tempItem5.menuName = this.getResources().getString(R.string.laserlight_set_switchlanguage);
        tempItem5.cls = System_LanguageSelect_Activity.class;

        Menu tempItem6 = new Menu();
        tempItem6.menuIcon = R.drawable.deletebg_def;
        tempItem6.menuName = this.getResources().getString(R.string.laserlight_set_deletetffile);
        // With no class set, gotoActivity skips this entry when it is tapped.
        tempItem6.cls = null;               //表示响应长按事件

        Menu tempItem7 = new Menu();
        tempItem7.menuIcon = R.drawable.icon_set_help;
        tempItem7.menuName = this.getResources().getString(R.string.laserlight_set_menu_help);
        tempItem7.cls = LaserLight_Help_Activity.class;

        Menu tempItem8 = new Menu();
        tempItem8.menuIcon = R.drawable.icon_set_aboutsoft;
        tempItem8.menuName = this.getResources().getString(R.string.set_menu_aboutsoft);
        tempItem8.cls = System_AboutSoft_Activity.class;

        // The order of these adds fixes the indexes. tempItem6, the delete entry, lands at index
        // 6, which the long-press check relies on.
        menuList.add(tempItem);
        menuList.add(tempItem2);
        menuList.add(tempItem3);
        menuList.add(tempItem3_1);
        menuList.add(tempItem4_1);
        menuList.add(tempItem5);
        menuList.add(tempItem6);
        menuList.add(tempItem7);
        menuList.add(tempItem8);

        MenuAdapter menuAdapter = new MenuAdapter(this,menuList);
        menuListView.setAdapter(menuAdapter);

        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //第一项是parrallaxScollListview的头部，需要做判断。
                if (position > 0)
                {
                    // Maps the list position to a menu index. For example, position 1 opens menu
                    // 0, the connect-device screen.
                    gotoActivity(position - 1);
                }
            }
        });

        //监听删除控制器上的TF卡中的图案、节目
        menuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Because of the header, list position 7 is menu index 6, the TF-card delete
                // entry. Reordering the entries changes this mapping.
                if (position == 7)
                {
                    askDeleteTFFile();
                }

                // Returns false, so the long press is not marked as consumed.
                return false;
            }
        });


    }

    /**
     * Receives the result of the delete request started in askDeleteTFFile. Other message codes
     * are ignored.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == CommHandleManager.DETELTEFILE_SUCCESS)
            {
                Toast.makeText(LaserLight_Set_Activity.this,"Success!",Toast.LENGTH_SHORT).show();
            }
            else if (msg.what == CommHandleManager.DETELTEFILE_FAILURE)
            {
                Toast.makeText(LaserLight_Set_Activity.this,"Failure!",Toast.LENGTH_SHORT).show();
            }
        }
    };

    //控制器上TF卡文件删除确认对话框
    private void askDeleteTFFile()
    {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);

        builder.setMessage(this.getString(R.string.laserlight_set_deletetffile));
        builder.setTitle(this.getString(R.string.title_alert));
        builder.setPositiveButton(this.getString(R.string.system_yes),
                new android.content.DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The instance is obtained with this screen's handler so the delete result
                        // is delivered back here.
                        CommHandleManager bleCommHandleManager = CommHandleManager.getInstance(LaserLight_Set_Activity.this, handler);
                        bleCommHandleManager.deleteTFFile();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(this.getString(R.string.system_no),
                new android.content.DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void gotoActivity(int position)
    {
        //跳转到相应程序
        if (menuList.get(position).cls != null)
        {
            startActivity(new Intent(this, menuList.get(position).cls));
            // The slide animation is applied through the parent activity rather than through this
            // one.
            this.getParent().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

}
