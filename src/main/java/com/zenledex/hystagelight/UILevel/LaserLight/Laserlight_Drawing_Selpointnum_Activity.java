/*
 * Lets the user choose a number of points on a SelPointNumView sized to a quarter of the screen
 * width and 60% of its height. Two image buttons step the value up or down, and the chosen number
 * goes back to the calling activity through setResult.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenledex.hystagelight.ModelLevel.SelPointNumView;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.DeciveManager.DeviveMessages;
import com.zenledex.hystagelight.SystemDefinedLevel.DeciveManager.ScreenInfo;

public class Laserlight_Drawing_Selpointnum_Activity extends Activity implements View.OnClickListener {

	/**
	 * <pre>
	 * 此类主要为UI界面显示服务。只负责展示信息以及程序外部事件的转发响应
	 * 
	 * 此文件为 more UI level. 绘图界面之选择点数层
	 * </pre>
	 */
	
	private SelPointNumView selPointNumView;
	private TextView selValue;
	private Button selBtn;
	private Button btn_cancel;
	private ImageButton imgBtn_addValue;
	private ImageButton imgBtn_reduceValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laserlight_drawing_selpointnum_activity);

		selPointNumView = (SelPointNumView) findViewById(R.id.drawing_view_selpointnumview);
		selValue = (TextView) findViewById(R.id.drawing_text_selVale);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		imgBtn_reduceValue = (ImageButton) findViewById(R.id.imgBtn_reduceValue);
		imgBtn_addValue = (ImageButton) findViewById(R.id.imgBtn_addValue);

		// The lower limit comes from the caller's intent and falls back to 2 when the extra is
		// absent.
		int minPointsNumber = getIntent().getIntExtra("minPointsNumber", 2);
		ScreenInfo screenInfo = DeviveMessages.getScreenInfo(Laserlight_Drawing_Selpointnum_Activity.this,
				getWindowManager());

		// On a 1080 by 1920 screen this gives 270 by 1152 px.
		int width = screenInfo.getScreenWidth() / 4;
		int height = (int) (screenInfo.getScreenHeight() * 0.6f);

		// 设置SelPointNumView的大小
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) selPointNumView.getLayoutParams();
		params.width = width;
		params.height = height;
		selPointNumView.setLayoutParams(params);

		// 根据大小绘制canvas
		selPointNumView.setCanvas(width, height, selValue);
		// 初始化
		selPointNumView.init(minPointsNumber);

		selBtn = (Button) findViewById(R.id.drawing_btn_selpoints_selbtn);
		selBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Laserlight_Drawing_Selpointnum_Activity.this,
						LaserLight_Drawing_Activity.class);

				// The result is parsed from the text of selValue, the view handed to setCanvas, so
				// that text must be a plain integer; any other text makes parseInt throw
				// NumberFormatException.
				intent.putExtra("selPointsNum", Integer.parseInt(selValue.getText().toString()));

				// The number goes back to the caller's onActivityResult under selPointsNum; the
				// intent starts nothing.
				setResult(RESULT_OK, intent);

				finish();
			}
		});

		btn_cancel.setOnClickListener(this);
		imgBtn_reduceValue.setOnClickListener(this);
		imgBtn_addValue.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Cancel finishes with no result, so the caller gets RESULT_CANCELED. The two image
		// buttons change the value by one step each way through reduceAddValue.
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;

		case R.id.imgBtn_addValue:
			// The add button passes +1 and the reduce button -1; both go through the same method
			// on the view.
			selPointNumView.reduceAddValue(1);
			break;

		case R.id.imgBtn_reduceValue:
			selPointNumView.reduceAddValue(-1);
			break;
		}
	}
}
