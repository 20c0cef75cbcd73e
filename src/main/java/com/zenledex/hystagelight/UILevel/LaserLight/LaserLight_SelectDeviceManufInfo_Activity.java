/*
 * Shows the stored lamp information string from Global in a single text view, with a back button
 * that closes the screen. The text is read once in onCreate, so it does not change while the
 * screen stays open.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenledex.hystagelight.Global;
import com.zenledex.hystagelight.R;

/**********************
 * 激光灯固件选择界面
 ***********************/

public class LaserLight_SelectDeviceManufInfo_Activity extends Activity implements View.OnClickListener
{
    private ImageView img_goBack;
	private TextView  tv_deviceComMsg;			         //当前激光灯固件信息

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.laserlight_selectdevicefiles_activity);

        //初始化控件
        img_goBack        = (ImageView) findViewById(R.id.img_goBack);
		tv_deviceComMsg   = (TextView) findViewById(R.id.tv_deviceComMsg);

        //设置监听器
        img_goBack.setOnClickListener(this);

		//显示信息
		tv_deviceComMsg.setText(Global.lampInfo);
    }


    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_goBack:
                finish();
                // Called right after finish so the screen closes with the slide animation instead
                // of the default one.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            default:
                break;
        }
    }

}
