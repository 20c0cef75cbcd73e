/*
 * Runs the laser-light pattern drawing screen. It builds a two-page ViewPager of tool buttons and
 * a shared toolbar, and routes every tool tap through selectTool, which records the chosen shape
 * or operation and passes it to the DrawingManager. It also handles new, open and save of ".pa"
 * pattern files, asking whether to save when the DrawingManager's need-save flag is set, and sends
 * the drawn graphics out for preview. onCreate must build the views before initData fetches the
 * DrawingManager, because the click handlers, the text watcher and onDestroy all use
 * drawingManager. Results from the file picker, point-count screen and colour screen come back
 * through onActivityResult under request codes 0, 1 and 2.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenledex.hystagelight.BusinessLogicLevel.CommHandleManager;
import com.zenledex.hystagelight.BusinessLogicLevel.DrawingManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.FontFilesManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.PatternFilesManager;
import com.zenledex.hystagelight.ModelLevel.GraphicalType;
import com.zenledex.hystagelight.ModelLevel.OperationType;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FileHelper;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog.CustomDialog;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Spiner.CustemSpiner;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Dimen_Util;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Util;
import com.zenledex.hystagelight.UILevel.System_FileSelect_Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own clicks only for the preview button; the other buttons use the listener fields
 * declared below.
 */
public class LaserLight_Drawing_Activity extends Activity implements
		View.OnClickListener {
	/**
	 * Root view inflated in initInternalTab; it is static so getDarwView can hand it out without a
	 * reference to this activity, and each new onCreate replaces it.
	 */
	private static ViewGroup viewPages;
	private ViewGroup viewPoints;
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private View view;
	/**
	 * One indicator dot per pager page, indexed like pageViews so onPageSelected can highlight the
	 * dot whose index equals the page position.
	 */
	private View[] views;
	private Button btn_perviewPattern;
	private LinearLayout ll_newFile,ll_openFile,ll_saveFile;
	private LinearLayout fontBtn_linear, ploygonBtn_linear, anglesBtn_linear,
			circlesBtn_linear, drawPanBtn_linear, serialLineBtn_linear,
			hLineBtn_linear, vLineBtn_linear, lineBtn_linear, rectBtn_linear,
			roundBtn_linear, copyBtn_linear, roundCopyBtn_linear,
			turnAngleBtn_linear, vSymCopyBtn_linear, vSymBtn_linear,
			hSymCopyBtn_linear, hSymBtn_linear, selObjectBtn_linear,
			selObjectsBtn_linear, frameSelectBtn_linear, pointsBtn_linear,
			colorsBtn_linear, lockTopBtn_linear, lockBottomBtn_linear,
			delObjBtn_linear, revokeBtn_linear, redoBtn_linear;
	/**
	 * Each spinner wraps a value label and dropdown button inside a page; tapping the label
	 * reaches selectTool with the label's id (tv_value to tv_value6) rather than the surrounding
	 * layout's id.
	 */
	CustemSpiner fontSpiner, polygonSpiner, anglesSpiner, circlesSpiner,
			copysSpiner, copyRoundsSpiner, rotatSpiner;
	public EditText fileNameEtxt;
	private FontFilesManager fontFilesManager;
	private PatternFilesManager patternFilesManager;
	private DrawingManager drawingManager;

	Handler businessLogicHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	/**
	 * Shape tool currently chosen; after any matched case in selectTool either this or
	 * selOperationType is null, never both set.
	 */
	private GraphicalType selGraphicalType;
	/**
	 * Operation currently chosen; it is passed back to revokeOpertion at the start of the next
	 * selectTool call before being replaced.
	 */
	private OperationType selOperationType;

	// 选择工具事件监听
	private View.OnClickListener chickSelectTool = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Every tool button and spinner label shares this listener, so selectTool must
			// recognise every id it can be given.
			selectTool(view.getId());
		}
	};
    //设置文件名是否被编辑过
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Only acts once a pattern file has been opened; the field is compared with "" rather
			// than checked for null, so it must hold a string.
			if (!patternFilesManager.openFileSrc.equals("")) {
				//判断打开的文件名与正在写入的文件名是否相同
				if (!patternFilesManager.getOpenFileName().equals(fileNameEtxt.getText().toString().trim())) {
					// Renaming an opened file marks the drawing as unsaved, so new and open will
					// ask to save. Typing the same name back does not clear the flag.
					drawingManager.setIsNeedSave(true);//设置需要写入文件
				}

			}
		}

	};

	private View.OnClickListener newFileBtnChick = new View.OnClickListener() {

		@Override
		public void onClick(View clickedView) {

			newFile();

		}
	};
	private View.OnClickListener openFileBtnChick = new View.OnClickListener() {

		@Override
		public void onClick(View clickedView) {

			openFile();

		}
	};
	private View.OnClickListener saveFileBtnChick = new View.OnClickListener() {

		@Override
		public void onClick(View clickedView) {

			saveFile();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the language is configured before any layout is inflated, initInternalTab
		// builds viewPages before setContentView uses it, and initData comes last because it needs
		// fontSpiner, drawPanBtn_linear and fileNameEtxt.
		super.onCreate(savedInstanceState);
		//设置语言
		System_Util.configLanguage(this);
		//加载布局文件
		initInternalTab();
		//设置内容视图
		setContentView(viewPages);
		//初始化数据
		initData();

	}

	/**
	 * Returns whatever root was inflated most recently, or null before any onCreate has run.
	 */
	public static ViewGroup getDarwView() {
		return viewPages;
	}

	// 刷新字体列表
	@Override
	public void onResume() {
		// Reloads the font list each time the screen returns, so fonts added while it was hidden
		// show up. The null check covers a resume before initControl has built the spinner.
		if (fontSpiner != null) {
			fontSpiner.refreshData(getFonts());
		}
        super.onResume();
	}


	/**
	 * Lists the names of ".ttf" files in the font directory. As a side effect it stores the
	 * FontFilesManager singleton in fontFilesManager.
	 */
	private String[] getFonts() {
		fontFilesManager = FontFilesManager.getInstance(this);
		String[] fontFilrNames = null;
		List<String> strings = FileHelper.getDirFilesName(
				fontFilesManager.getFontFilesDirPath(), ".ttf", false);
		// A null listing is passed through as null rather than an empty array, so the spinner
		// receives null in that case.
		if (strings == null) {
			return null;
		} else {
			fontFilrNames = strings.toArray(new String[0]);
		}
		return fontFilrNames;
	}

	private void initInternalTab() {
		LayoutInflater inflater = getLayoutInflater();

		// The page order here, page0 then page1, decides which tools appear on the first pager
		// page.
		pageViews = new ArrayList<View>();
		View page0View = inflater.inflate(
				R.layout.laserlight_drawing_page0_activity, null);
		View page1View = inflater.inflate(
				R.layout.laserlight_drawing_page1_activity, null);

		pageViews.add(page0View);
		pageViews.add(page1View);
		// Sized from pageViews after both pages are added, so it holds two dots.
		views = new View[pageViews.size()];
		viewPages = (ViewGroup) inflater.inflate(
				R.layout.laserlight_drawing_activity, null);
		ll_newFile =(LinearLayout)viewPages.findViewById(R.id.ll_newFile);
		ll_openFile =(LinearLayout)viewPages.findViewById(R.id.ll_openFile);
		ll_saveFile =(LinearLayout)viewPages.findViewById(R.id.ll_saveFile);
		viewPoints = (ViewGroup) viewPages.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) viewPages.findViewById(R.id.guidePages);
		// Builds one indicator dot per page inside the viewGroup container.
		for (int i = 0; i < pageViews.size(); i++) {
			view = new View(this);
			// Converts 8 dp to pixels for this screen's density; the dot is a px by px square.
			int px = System_Dimen_Util.dip2px(this, 8);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					px, px);
			// Puts 8 dp on the left and right of each dot and a bottom margin of 2 raw pixels, not
			// dp.
			params.setMargins(px, 0, px, 2);
			view.setLayoutParams(params);
			views[i] = view;
			// The pager opens on page 0, so only the first dot starts in the focused style.
			if (i == 0) {
				views[i].setBackgroundResource(R.drawable.dot_focused);
			} else {
				views[i].setBackgroundResource(R.drawable.dot_normal);
			}
			viewPoints.addView(views[i]);
		}

		// The listener keeps the dots in step with swipes; see GuidePageChangeListener.
		viewPager.setAdapter(new LaserLight_Adapter_GuidePage(pageViews));
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		btn_perviewPattern = (Button) viewPages
				.findViewById(R.id.btn_previewPattern);

		fileNameEtxt = (EditText) viewPages.findViewById(R.id.fileNameTxt);
		// Must run after viewPages is inflated, since initControl looks up toolbar views in it.
		initControl(page0View, page1View);
	}

	/**
	 * Finds every tool layout. Page-specific tools are looked up in page0View or page1View, and
	 * shared toolbar tools in viewPages, because each id exists only in its own layout.
	 */
	private void initControl(View page0View, View page1View) {

		// The font spinner is filled from the font directory at creation, possibly with null, and
		// refreshed again in onResume.
		fontSpiner = new CustemSpiner(this, page0View,
				R.id.tv_value, R.id.bt_dropdown, getFonts());
		// setLayoutChick makes a tap on the spinner's label go to selectTool, which maps tv_value
		// to the FONT shape.
		fontSpiner.setLayoutChick(chickSelectTool);

		polygonSpiner = new CustemSpiner(this, page0View,
				R.id.tv_value1, R.id.bt_dropdown1,
				R.array.spiner_polygon_arr);
		polygonSpiner.setLayoutChick(chickSelectTool);
		anglesSpiner = new CustemSpiner(this, page0View,
				R.id.tv_value2, R.id.bt_dropdown2, R.array.spiner_angles_arr);
		anglesSpiner.setLayoutChick(chickSelectTool);
		circlesSpiner = new CustemSpiner(this, page0View,
				R.id.tv_value3, R.id.bt_dropdown3, R.array.spiner_rounds_arr);
		circlesSpiner.setLayoutChick(chickSelectTool);

		// The copy, copy-round and rotate spinners live on page 1; their numeric value is read
		// later by getSelectNumber.
		copysSpiner = new CustemSpiner(this, page1View,
				R.id.tv_value4, R.id.bt_dropdown4, R.array.spiner_copys_arr);
		copysSpiner.setLayoutChick(chickSelectTool);
		copyRoundsSpiner = new CustemSpiner(this, page1View,
				R.id.tv_value5, R.id.bt_dropdown5,
				R.array.spiner_copyRounds_arr);
		copyRoundsSpiner.setLayoutChick(chickSelectTool);
		rotatSpiner = new CustemSpiner(this, page1View,
				R.id.tv_value6, R.id.bt_dropdown6, R.array.spiner_rotat_arr);
		rotatSpiner.setLayoutChick(chickSelectTool);

		// The font, polygon, angles and circles layouts are fetched only so selectTool can change
		// their backgrounds; they get no listener in initChick.
		fontBtn_linear = (LinearLayout) page0View
				.findViewById(R.id.fontBtn_linear);
		ploygonBtn_linear = (LinearLayout) page0View
				.findViewById(R.id.ploygonBtn_linear);
		anglesBtn_linear = (LinearLayout) page0View
				.findViewById(R.id.anglesBtn_linear);
		circlesBtn_linear = (LinearLayout) page0View
				.findViewById(R.id.circlesBtn_linear);
		drawPanBtn_linear = (LinearLayout) page0View
				.findViewById(R.id.drawPanBtn_linear);
		serialLineBtn_linear = (LinearLayout) page0View
				.findViewById(R.id.serialLineBtn_linear);
		hLineBtn_linear = (LinearLayout) page0View
				.findViewById(R.id.hLineBtn_linear);
		vLineBtn_linear = (LinearLayout) page0View
				.findViewById(R.id.vLineBtn_linear);
		lineBtn_linear = (LinearLayout) page0View
				.findViewById(R.id.lineBtn_linear);
		rectBtn_linear = (LinearLayout) page0View
				.findViewById(R.id.rectBtn_linear);
		roundBtn_linear = (LinearLayout) page0View
				.findViewById(R.id.roundBtn_linear);

		copyBtn_linear = (LinearLayout) page1View
				.findViewById(R.id.copyBtn_linear);
		roundCopyBtn_linear = (LinearLayout) page1View
				.findViewById(R.id.roundCopyBtn_linear);
		turnAngleBtn_linear = (LinearLayout) page1View
				.findViewById(R.id.turnAngleBtn_linear);
		vSymCopyBtn_linear = (LinearLayout) page1View
				.findViewById(R.id.vSymCopyBtn_linear);
		vSymBtn_linear = (LinearLayout) page1View
				.findViewById(R.id.vSymBtn_linear);
		hSymCopyBtn_linear = (LinearLayout) page1View
				.findViewById(R.id.hSymCopyBtn_linear);
		hSymBtn_linear = (LinearLayout) page1View
				.findViewById(R.id.hSymBtn_linear);

		// The selection, colour, lock, delete, revoke and redo tools sit in the shared toolbar,
		// outside the pager pages.
		selObjectBtn_linear = (LinearLayout) viewPages
				.findViewById(R.id.selObjectBtn_linear);
		selObjectsBtn_linear = (LinearLayout) viewPages
				.findViewById(R.id.selObjectsBtn_linear);
		frameSelectBtn_linear = (LinearLayout) viewPages
				.findViewById(R.id.frameSelectBtn_linear);
		pointsBtn_linear = (LinearLayout) viewPages
				.findViewById(R.id.pointsBtn_linear);
		colorsBtn_linear = (LinearLayout) viewPages
				.findViewById(R.id.colorsBtn_linear);
		lockTopBtn_linear = (LinearLayout) viewPages
				.findViewById(R.id.lockTopBtn_linear);
		lockBottomBtn_linear = (LinearLayout) viewPages
				.findViewById(R.id.lockBottomBtn_linear);

		delObjBtn_linear = (LinearLayout) viewPages
				.findViewById(R.id.delObjBtn_linear);
		revokeBtn_linear = (LinearLayout) viewPages
				.findViewById(R.id.revokeBtn_linear);
		redoBtn_linear = (LinearLayout) viewPages
				.findViewById(R.id.redoBtn_linear);
		// Listeners are attached only after every layout field above has been assigned.
		initChick();
	}

	/**
	 * Attaches chickSelectTool to the plain tool layouts. Spinner-backed tools (font, polygon,
	 * angles, circles, copy, copy-round, rotate) are reached only through their spinner labels.
	 */
	private void initChick() {
		drawPanBtn_linear.setOnClickListener(chickSelectTool);
		serialLineBtn_linear.setOnClickListener(chickSelectTool);
		hLineBtn_linear.setOnClickListener(chickSelectTool);
		vLineBtn_linear.setOnClickListener(chickSelectTool);
		lineBtn_linear.setOnClickListener(chickSelectTool);
		rectBtn_linear.setOnClickListener(chickSelectTool);
		roundBtn_linear.setOnClickListener(chickSelectTool);

		// copyBtn_linear, roundCopyBtn_linear and turnAngleBtn_linear get no listener here; their
		// spinners' labels select them.
		vSymCopyBtn_linear.setOnClickListener(chickSelectTool);
		vSymBtn_linear.setOnClickListener(chickSelectTool);
		hSymCopyBtn_linear.setOnClickListener(chickSelectTool);
		hSymBtn_linear.setOnClickListener(chickSelectTool);

		selObjectBtn_linear.setOnClickListener(chickSelectTool);
		selObjectsBtn_linear.setOnClickListener(chickSelectTool);
		frameSelectBtn_linear.setOnClickListener(chickSelectTool);
		pointsBtn_linear.setOnClickListener(chickSelectTool);
		colorsBtn_linear.setOnClickListener(chickSelectTool);
		lockTopBtn_linear.setOnClickListener(chickSelectTool);
		lockBottomBtn_linear.setOnClickListener(chickSelectTool);

		delObjBtn_linear.setOnClickListener(chickSelectTool);
		revokeBtn_linear.setOnClickListener(chickSelectTool);
		redoBtn_linear.setOnClickListener(chickSelectTool);

		ll_newFile.setOnClickListener(newFileBtnChick);
		ll_openFile.setOnClickListener(openFileBtnChick);
		ll_saveFile.setOnClickListener(saveFileBtnChick);

		// The preview button goes to this activity's own onClick.
		btn_perviewPattern.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_previewPattern://发送画板中的图形进行预览
			// Fetches the CommHandleManager singleton with this activity and businessLogicHandler,
			// then sends the DrawingManager's current graphic list for preview.
			CommHandleManager.getInstance(this, businessLogicHandler).sendPattern(drawingManager.graphicalList());
			break;

		default:
			break;
		}

	}

	/**
	 *  1.修改按钮的背景色
	 *  2.参与后台的集合
     */
	public void selectTool(int viewId) {
		// Every toggleable tool is first reset to the unselected colour, so at most one shows as
		// selected afterwards. Delete, revoke and redo are not reset or highlighted, because they
		// act at once rather than stay selected.
		fontBtn_linear.setBackgroundResource(R.color.system_state_selected_false_00);
		ploygonBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		anglesBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		circlesBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		drawPanBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		serialLineBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		hLineBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		vLineBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		lineBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		rectBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		roundBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);

		copyBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		roundCopyBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		turnAngleBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		vSymCopyBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		vSymBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		hSymCopyBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		hSymBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);

		selObjectBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		selObjectsBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		frameSelectBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		pointsBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		colorsBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		lockTopBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);
		lockBottomBtn_linear
				.setBackgroundResource(R.color.system_state_selected_false_00);

		//撤销上一个选中的操作
		drawingManager.revokeOpertion(selOperationType);
		// Each case sets both selection fields. Operation tools also call handleOperation at once,
		// while shape tools only record the type for later drawing. An id matched by no case
		// leaves both fields as they were.
		switch (viewId) {
		case R.id.pointsBtn_linear:
			selGraphicalType = null;
			selOperationType = OperationType.SELPOINTCOLORS;
			pointsBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			// The point-count screen needs a minimum; with no single graphic selected the number
			// is 0 or less and only a toast is shown.
			int selOriginalPointNum = drawingManager
					.getSelectedGraphicalOriginalPointNumber();
			if (selOriginalPointNum > 0) {
				Intent activityIntent = new Intent(this,
						Laserlight_Drawing_Selpointnum_Activity.class);
				activityIntent.putExtra("minPointsNumber", selOriginalPointNum);
				// Request code 1; the chosen count returns in onActivityResult as "selPointsNum"
				// and goes to reMakePointList.
				startActivityForResult(activityIntent, 1);
			} else {
				Toast.makeText(this,
						getString(R.string.laserlight_draw_selectsingle_txt), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.colorsBtn_linear:
			selGraphicalType = null;
			selOperationType = OperationType.SELPOINTCOLORS;
			colorsBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);

			Intent activityIntent1 = new Intent(this,
					Laserlight_Drawing_SelColor_Activity.class);
			// Request code 2; onActivityResult reads "startColor" and "endColor" from the result
			// and applies them with reSetPointsColor.
			startActivityForResult(activityIntent1, 2);
			break;
		// tv_value is the font spinner's label, so tapping it selects the FONT shape and
		// highlights fontBtn_linear.
		case R.id.tv_value:
			selGraphicalType = GraphicalType.FONT;
			fontBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			selOperationType = null;
			break;
		case R.id.tv_value1:
			selGraphicalType = GraphicalType.POLYGON;
			ploygonBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			selOperationType = null;
			break;
		case R.id.tv_value2:
			selGraphicalType = GraphicalType.ANGLES;
			anglesBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			selOperationType = null;
			break;
		case R.id.tv_value3:
			selGraphicalType = GraphicalType.CIRCLES;
			circlesBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			selOperationType = null;
			break;
		case R.id.drawPanBtn_linear:
			selGraphicalType = GraphicalType.ARBSHAPE;
			drawPanBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			selOperationType = null;
			break;
		case R.id.serialLineBtn_linear:
			selGraphicalType = GraphicalType.SERIALLINE;
			serialLineBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			selOperationType = null;
			break;
		case R.id.hLineBtn_linear:
			selGraphicalType = GraphicalType.HLINE;
			hLineBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			selOperationType = null;
			break;
		case R.id.vLineBtn_linear:
			selGraphicalType = GraphicalType.VLINE;
			vLineBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			selOperationType = null;
			break;
		case R.id.lineBtn_linear:
			selGraphicalType = GraphicalType.LINE;
			lineBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			selOperationType = null;
			break;
		case R.id.rectBtn_linear:
			selGraphicalType = GraphicalType.RECT;
			rectBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			selOperationType = null;
			break;
		case R.id.roundBtn_linear:
			selGraphicalType = GraphicalType.ROUND;
			roundBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			selOperationType = null;
			break;
		// tv_value4 to tv_value6 are the copy, copy-round and rotate spinner labels on page 1.
		case R.id.tv_value4:
			selGraphicalType = null;
			selOperationType = OperationType.COPY;
			copyBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			// The operation is applied right away; the count from copysSpiner reaches
			// DrawingManager only afterwards through setTypeNum at the end of this method.
			drawingManager.handleOperation(selOperationType);
			break;
		case R.id.tv_value5:
			selGraphicalType = null;
			selOperationType = OperationType.COPYROUND;
			roundCopyBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			drawingManager.handleOperation(selOperationType);
			break;
		case R.id.tv_value6:
			selGraphicalType = null;
			selOperationType = OperationType.ROTAT;
			turnAngleBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			drawingManager.handleOperation(selOperationType);
			break;
		case R.id.vSymCopyBtn_linear:
			selGraphicalType = null;
			selOperationType = OperationType.VREVERSALCOPY;
			vSymCopyBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			drawingManager.handleOperation(selOperationType);
			break;
		case R.id.vSymBtn_linear:
			selGraphicalType = null;
			selOperationType = OperationType.VREVERSAL;
			vSymBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			drawingManager.handleOperation(selOperationType);
			break;
		case R.id.hSymCopyBtn_linear:
			selGraphicalType = null;
			selOperationType = OperationType.HREVERSALCOPY;
			hSymCopyBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			drawingManager.handleOperation(selOperationType);
			break;
		case R.id.hSymBtn_linear:
			selGraphicalType = null;
			selOperationType = OperationType.HREVERSAL;
			hSymBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			drawingManager.handleOperation(selOperationType);
			break;
		case R.id.selObjectBtn_linear:
			selGraphicalType = null;
			selOperationType = OperationType.SINGLESElECT;
			selObjectBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);//单选
			drawingManager.handleOperation(selOperationType);
			break;
		case R.id.selObjectsBtn_linear:
			selGraphicalType = null;
			selOperationType = OperationType.MULTISELECT;
			selObjectsBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);//设置多选
			drawingManager.handleOperation(selOperationType);
			break;
		case R.id.frameSelectBtn_linear:
			selGraphicalType = null;
			selOperationType = OperationType.FRAMESELECT;
			frameSelectBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);//框选
			drawingManager.handleOperation(selOperationType);
			break;
		case R.id.lockTopBtn_linear:
			selGraphicalType = null;
			selOperationType = OperationType.LOCKTOP;
			lockTopBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			drawingManager.handleOperation(selOperationType);
			break;
		case R.id.lockBottomBtn_linear:
			selGraphicalType = null;
			selOperationType = OperationType.LOCKBOTTOM;
			lockBottomBtn_linear
					.setBackgroundResource(R.color.system_state_selected_true_00);
			drawingManager.handleOperation(selOperationType);
			break;
		// Delete, revoke and redo run through handleOperation and set no highlight.
		case R.id.delObjBtn_linear:
			selGraphicalType = null;
			selOperationType = OperationType.DELETE;
			drawingManager.handleOperation(selOperationType);
			break;
		case R.id.revokeBtn_linear:
			selGraphicalType = null;//选择空置
			selOperationType = OperationType.REVOKE;//操作类型
			drawingManager.handleOperation(selOperationType);
			break;
		case R.id.redoBtn_linear:
			selOperationType = OperationType.REDO;
			selGraphicalType = null;
			drawingManager.handleOperation(selOperationType);
			break;
		}
		// Runs for every id, so the DrawingManager always receives the final type, operation and
		// count, with -1 when no count applies.
		drawingManager.setTypeNum(selGraphicalType, selOperationType,
				getSelectNumber());
	}

	/**
	 * Reads the count that goes with the current selection from its spinner. For example, POLYGON
	 * with the polygon spinner showing "6" gives 6, while FONT or LINE match no case and give -1.
	 */
	private int getSelectNumber() {
		String num = null;
		if (selGraphicalType != null) {
			switch (selGraphicalType) {
			case POLYGON:
				num = polygonSpiner.getText().toString();
				break;
			case ANGLES:
				num = anglesSpiner.getText().toString();
				break;
			case CIRCLES:
				num = circlesSpiner.getText().toString();
				break;
			}
		}
		// Checked after the shape: if both fields were set, the operation's spinner would win.
		// selectTool never leaves both set.
		if (selOperationType != null) {
			switch (selOperationType) {
			case COPY:
				num = copysSpiner.getText().toString();
				break;
			case COPYROUND:
				num = copyRoundsSpiner.getText().toString();
				break;
			case ROTAT:
				num = rotatSpiner.getText().toString();
				break;
			}
		}
		// Spinner text must be a plain integer; Integer.parseInt throws NumberFormatException
		// otherwise.
		return num != null ? Integer.parseInt(num) : -1;
	}

	/**
	 * Opens the file picker limited to ".pa" files under the laser-light directory; the chosen
	 * path returns under request code 0.
	 */
	private void gotoOpenFile() {
		Intent intent = new Intent(this, System_FileSelect_Activity.class);
		intent.putExtra("fileSuffix", ".pa");
		intent.putExtra("proPath", patternFilesManager.getLaserLightDirPath());
		intent.putExtra("proDir", "JGDFiles");
		intent.putExtra("curDir", "Pattern");
		startActivityForResult(intent, 0);
		// getParent() is used for the slide animation, so this activity must be hosted inside a
		// parent activity or the call fails with a null parent.
		getParent().overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}

	/**
	 * With unsaved changes, the user is asked first. Yes saves under the typed name and then
	 * clears the canvas; No discards the changes and clears it.
	 */
	private void newFile() {
		if (drawingManager.getIsNeedSave()) {//判断是否写入模式文件

			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(getString(R.string.laserlight_savefile_ask_txt));
			builder.setTitle(getString(R.string.title_alert));
			builder.setPositiveButton(getString(R.string.system_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String fileName = fileNameEtxt.getText().toString()
									.trim()
									+ ".pa";//获得模式文件名
							String fileSrc = patternFilesManager.getPatternFilesDirPath()
									+ fileName;//获得模式文件的绝对路径
							// The name plus ".pa" must be longer than ".pa" alone, meaning the
							// trimmed name is not empty. For example, "  " becomes ".pa" (length
							// 3) and is rejected, while "star" becomes "star.pa" (length 7).
							if (fileName.length() > ".pa"
									.length()) {
								if (patternFilesManager
										.isExistFile(fileSrc)) {
									// When a file with that name exists, this path only offers to
									// overwrite; the canvas is not cleared here.
									askIsCoverFile(fileSrc);//询问是否覆盖已有文件;
								} else {
									// A return value of 0 is treated as success; only then is the
									// flag cleared, the canvas reset and the default name shown.
									if (drawingManager.saveFile(fileSrc) == 0) {
										drawingManager.setIsNeedSave(false);//清除需要写入标志
										drawingManager.newFile();//new文件
										fileNameEtxt.setText(PatternFilesManager.PATTENFILE_DEFAULTTEXT);//显示默认文件名
									}else {//保存失败
										Toast.makeText(LaserLight_Drawing_Activity.this , getString(R.string.laserlight_savefailure_txt) ,Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								System_Util.setEditGetFocus(fileNameEtxt);
								Toast.makeText(LaserLight_Drawing_Activity.this , getString(R.string.laserlight_draw_write_patternname_txt) , Toast.LENGTH_SHORT).show();
							}
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(getString(R.string.system_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Discards the drawing without saving; setting the default name
							// afterwards can fire textWatcher.
							drawingManager.newFile();//new文件
							fileNameEtxt.setText(PatternFilesManager.PATTENFILE_DEFAULTTEXT);//显示默认文件名
							dialog.dismiss();
						}
					});

			builder.create().show();
		} else {
			// No unsaved changes, so the canvas is reset straight away with no prompt.
			drawingManager.newFile();//new文件
			drawingManager.setIsNeedSave(false);//没有需要写的文件
			fileNameEtxt.setText(PatternFilesManager.PATTENFILE_DEFAULTTEXT);//显示默认文件名
		}
	}

	/**
	 * Works like newFile, but after a successful save or a No answer it opens the file picker
	 * instead of clearing the canvas.
	 */
	private void openFile() {
		if (drawingManager.getIsNeedSave()) {//需要写入画布数据

			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(getString(R.string.laserlight_savefile_ask_txt));
			builder.setTitle(getString(R.string.title_alert));
			builder.setPositiveButton(getString(R.string.system_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String fileName = fileNameEtxt.getText().toString()
									.trim()
									+ ".pa";
							String fileSrc = patternFilesManager
									.getPatternFilesDirPath() + fileName;
							//文件名长度需大于后缀名长度
							if (fileName.length() > ".pa".length()) {
								//返回系统模式文件中是否有当前文件名
								if (patternFilesManager.isExistFile(fileSrc)) {
									// On a name clash only the overwrite prompt is shown; the file
									// picker is not opened from this path.
									askIsCoverFile(fileSrc);
								} else {
									//保存成功
									if (drawingManager.saveFile(fileSrc) == 0) {
										Toast.makeText(LaserLight_Drawing_Activity.this , getString(R.string.laserlight_savesuccess_txt) ,Toast.LENGTH_SHORT).show();
										drawingManager.setIsNeedSave(false);
										// The picker is opened only after the save succeeded and
										// the need-save flag was cleared.
										gotoOpenFile();
									}else {//保存失败
										Toast.makeText(LaserLight_Drawing_Activity.this , getString(R.string.laserlight_savefailure_txt) ,Toast.LENGTH_SHORT).show();
									}
								}
							} else {//重新获得标签焦点
								System_Util.setEditGetFocus(fileNameEtxt);
								Toast.makeText(LaserLight_Drawing_Activity.this , getString(R.string.laserlight_draw_write_patternname_txt) , Toast.LENGTH_SHORT).show();
							}
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(getString(R.string.system_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Opens the picker without saving; the unsaved drawing is replaced if
							// a file is then chosen.
							gotoOpenFile();//打开文件选择界面
							dialog.dismiss();
						}
					});

			builder.create().show();
		} else {
			gotoOpenFile();
		}
	}

	/**
	 * Saves under the edit box name plus ".pa" in the pattern directory. When nothing needs saving
	 * it does nothing and shows no message.
	 */
	private void saveFile() {
		if (drawingManager.getIsNeedSave()) {//判断是否需要保存
			String fileName = fileNameEtxt.getText().toString().trim()
					+ ".pa";//获得文件名
			String fileSrc = patternFilesManager.getPatternFilesDirPath()
					+ fileName;//该文件保存的绝对路径
            //判断文件名是否大于后缀名的长度
			if (fileName.length() > ".pa"
					.length()) {
				// An existing file is never overwritten without asking; askIsCoverFile does the
				// save if the user agrees.
				if (patternFilesManager.isExistFile(fileSrc)) {//查询存不存在这个文件
					askIsCoverFile(fileSrc);//询问是否覆盖已有文件
				} else {
					if (drawingManager.saveFile(fileSrc) == 0) {//保存文件成功
						drawingManager.setIsNeedSave(false);//设置不用保存文件
						Toast.makeText(LaserLight_Drawing_Activity.this , getString(R.string.laserlight_savesuccess_txt) ,Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(LaserLight_Drawing_Activity.this , getString(R.string.laserlight_savefailure_txt) ,Toast.LENGTH_SHORT).show();
					}
				}
			} else {//重新获得标签焦点
				System_Util.setEditGetFocus(fileNameEtxt);
				Toast.makeText(LaserLight_Drawing_Activity.this , getString(R.string.laserlight_draw_write_patternname_txt) , Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Confirms overwriting fileSrc. Yes saves and clears the need-save flag on a 0 result, No just
	 * closes the dialog and leaves the flag set.
	 */
	private void askIsCoverFile(final String fileSrc) {//询问是否覆盖
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(getString(R.string.laserlight_savefailure_samename_txt));
		builder.setTitle(getString(R.string.title_alert));
		builder.setPositiveButton(getString(R.string.system_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Same success rule as the other save paths: only a 0 return clears the
						// need-save flag.
						if (drawingManager.saveFile(fileSrc) == 0) {//保存文件成功，设置为不需要写入
							drawingManager.setIsNeedSave(false);//不需要写入文件
							Toast.makeText(LaserLight_Drawing_Activity.this , getString(R.string.laserlight_savesuccess_txt) ,Toast.LENGTH_SHORT).show();
						}else {//保存文件失败
							Toast.makeText(LaserLight_Drawing_Activity.this , getString(R.string.laserlight_savefailure_txt) ,Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(getString(R.string.system_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A result without data or extras, such as a cancelled picker, is ignored for every
		// request code.
		if (data == null) {
            return;
        }
        //获得内容
		Bundle extras = data.getExtras();
		if (extras == null) {
            return;
        }
		// Request code 0 is the file picker started by gotoOpenFile.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            //返回的文件路径
			String fileSrc = extras.getString("fileSrc");
            //获得没有后缀的文件名
			String frileName = patternFilesManager.getFileName(fileSrc);
			fileNameEtxt.setText(frileName);//设置编辑框的名字
			try {
				// Any exception while loading is caught and shown as a toast; the edit box already
				// shows the new name at this point.
				drawingManager.openFile(fileSrc);//打开路径文件
			} catch (Exception e) {
				Toast.makeText(this, "Open Fialure!", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// Request code 1 is the point-count screen started from the points tool.
			int selPointsNum = extras.getInt("selPointsNum");
			drawingManager.reMakePointList(selPointsNum);
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			// Request code 2 is the colour screen; both colours are read as ints from the extras.
			int startColor = extras.getInt("startColor");
			int endColor = extras.getInt("endColor");
			drawingManager.reSetPointsColor(startColor, endColor);
		}
	}

	/**
	 * Called last in onCreate; the listeners and other methods rely on drawingManager and
	 * patternFilesManager being set here.
	 */
	private void initData() {
		drawingManager = DrawingManager.getInstance(this);
		// Passes the font spinner and freehand layout to the DrawingManager singleton, so
		// initControl must have created them first.
		drawingManager.init(fontSpiner, drawPanBtn_linear);
		patternFilesManager = drawingManager.getPatternFilesManager();
		fileNameEtxt.setText(PatternFilesManager.PATTENFILE_DEFAULTTEXT);
		// The watcher is added after the default name is set, so that initial setText does not
		// trigger the need-save check.
		fileNameEtxt.addTextChangedListener(textWatcher);
	}

	@Override
	public void onDestroy() {
		// Releases the shared DrawingManager before the activity finishes being destroyed.
		drawingManager.denstroyDrawingManager();
		super.onDestroy();
	}

	/**
	 * Only page selection matters here; the scroll callbacks are left empty.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			// Each pass sets the selected dot focused and any other dot normal. With two pages and
			// position 1, views[1] ends focused and views[0] normal.
			for (int i = 0; i < views.length; i++) {

				views[position].setBackgroundResource(R.drawable.dot_focused);
				// 不是当前选中的page，其小圆点设置为未选中的状态
				if (position != i) {
					views[i].setBackgroundResource(R.drawable.dot_normal);
				}
			}
		}
	}
}
