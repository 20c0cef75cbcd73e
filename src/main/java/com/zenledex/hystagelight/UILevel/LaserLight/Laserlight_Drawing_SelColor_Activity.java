/*
 * Lets the user pick a start and an end color on a SelColorsView sized to a third of the screen
 * width and 70% of its height, with two text views handed to it. Both colors go back to the
 * calling activity through setResult.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenledex.hystagelight.ModelLevel.SelColorsView;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.DeciveManager.DeviveMessages;
import com.zenledex.hystagelight.SystemDefinedLevel.DeciveManager.ScreenInfo;

public class Laserlight_Drawing_SelColor_Activity extends Activity implements View.OnClickListener {

	/**
	 * <pre>
	 * 此类主要为UI界面显示服务。只负责展示信息以及程序外部事件的转发响应
	 * 
	 * 此文件为 more UI level. 绘图界面之颜色选择层
	 * </pre>
	 */
	
	// 布局
	private SelColorsView selColorsView; 
	private TextView startValue;
	private TextView endValue;
	private Button selBtn;
	private Button btn_cancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laserlight_drawing_selcolors_activity);

		selColorsView = (SelColorsView) findViewById(R.id.drawing_view_selcolorview);
		startValue = (TextView) findViewById(R.id.drawing_text_selstartvalue);
		endValue = (TextView) findViewById(R.id.drawing_text_selendvalue);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		ScreenInfo screenInfo = DeviveMessages.getScreenInfo(Laserlight_Drawing_SelColor_Activity.this,
				getWindowManager());

		// On a 1080 by 1920 screen this gives 360 by 1344 px.
		int width = screenInfo.getScreenWidth() / 3;
		int height = (int) (screenInfo.getScreenHeight() * 0.7f);

		// 设置SelColorsView的大小
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) selColorsView.getLayoutParams();
		params.width = width;
		params.height = height;
		selColorsView.setLayoutParams(params);

		// 根据大小绘制canvas
		selColorsView.setCanvas(width, height, startValue, endValue);
		// 初始化
		selColorsView.init();

		selBtn = (Button) findViewById(R.id.drawing_btn_selcolors_selbtn);
		selBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Laserlight_Drawing_SelColor_Activity.this,
						LaserLight_Drawing_Activity.class);

				// The caller reads the result under the keys startColor and endColor.
				intent.putExtra("startColor", selColorsView.getStartColor());
				intent.putExtra("endColor", selColorsView.getEndColor());

				// The intent only carries the extras back to the caller's onActivityResult;
				// nothing is started with it.
				setResult(RESULT_OK, intent);

				finish();
			}
		});

		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		// Cancel finishes without setting a result, so the caller gets RESULT_CANCELED and no
		// colors.
		if (i == R.id.btn_cancel) {
			finish();
		}
	}
}
