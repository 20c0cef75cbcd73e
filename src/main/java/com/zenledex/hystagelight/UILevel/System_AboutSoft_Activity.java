/*
 * Shows the about screen: the app version from System_Util and the device software version held in
 * GlobalConfig. Tapping the check-version text starts an update check, and the back icon closes
 * the screen with a slide animation.
 */
package com.zenledex.hystagelight.UILevel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenledex.hystagelight.GlobalConfig;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.AutoUpdateSoft.SoftVersionManager;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Util;

public class System_AboutSoft_Activity extends Activity implements View.OnClickListener{

    private TextView curVersion_tv;
    private TextView chekcVersion_tv;
    private ImageView img_goBack;
    private SoftVersionManager softVersionManager;
    private TextView tv_deviceVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_aboutsoft_activity);
        curVersion_tv=(TextView)findViewById(R.id.curVersion_tv);
        chekcVersion_tv=(TextView)findViewById(R.id.checkNewVersion_tv);
        tv_deviceVersion = (TextView)findViewById(R.id.tv_deviceversion);
        // Shows whatever GlobalConfig.deviceSoftVersion holds when the screen opens; a later
        // change to it does not update this text.
        tv_deviceVersion.setText(GlobalConfig.deviceSoftVersion);
        curVersion_tv.setText(System_Util.getVersion(this));
        img_goBack=(ImageView)findViewById(R.id.img_goBack);
        TextView tv_title=(TextView)findViewById(R.id.titleBarTxt);
        tv_title.setText(getResources().getString(R.string.set_menu_aboutsoft));
        img_goBack.setOnClickListener(this);
        chekcVersion_tv.setOnClickListener(this);

    }


    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.checkNewVersion_tv:
                // A new manager is created on each tap and passes true, unlike the silent start-up
                // check in Main_Activity, which passes false.
                softVersionManager= new SoftVersionManager(this);
                softVersionManager.checkVersion(true);
                break;
            case R.id.img_goBack:
                finish();
                this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
        }
    }

}
