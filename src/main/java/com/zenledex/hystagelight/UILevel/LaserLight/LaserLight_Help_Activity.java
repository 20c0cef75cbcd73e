/*
 * Shows the help text from string resources in a justified text view, with a back icon that closes
 * the screen.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.JustifyTextView.JustifyTextView;

/**
 * 帮助主界面
 *
 */

public class LaserLight_Help_Activity extends Activity implements View.OnClickListener {
    private ImageView img_goBack;
    private JustifyTextView tv_helpWordContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.laserlight_help_activity);
        img_goBack=(ImageView)findViewById(R.id.img_goBack);
        tv_helpWordContent=(JustifyTextView)findViewById(R.id.tv_helpWordContent);
        img_goBack.setOnClickListener(this);
        String helpWord=getString(R.string.system_help_content);
        tv_helpWordContent.setText(helpWord);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_goBack:
                finish();
                // The slide animation is set right after finish so it applies to this exit.
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            default:
                break;
        }
    }

}
