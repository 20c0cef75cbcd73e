/*
 * Edits a laser-light scene, which is a list of per-channel values plus two pattern strings (A and
 * B), and lets the user create, open, save, reset and send it. The channels come from a clone of
 * the global device config. One adapter drives the channel list, and the list beside it switches
 * between range items for ordinary channels and pattern JSON strings for pattern channels. The
 * slider, the plus/minus buttons and item clicks write a value into the channel, the scene's value
 * list and the adapters, and mark the scene as needing a save; slider drags and item clicks also
 * push every value to the light through the communication manager. Opening goes through a
 * file-select activity and finishes in onActivityResult, and new and open first offer to save
 * unsaved work.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenledex.hystagelight.BusinessLogicLevel.CommHandleManager;
import com.zenledex.hystagelight.BusinessLogicLevel.DrawingManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.BaseFilesManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.ConfigFilesManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.PatternFilesManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.SceneFilesManager;
import com.zenledex.hystagelight.GlobalConfig;
import com.zenledex.hystagelight.ModelLevel.CanvasScreen;
import com.zenledex.hystagelight.ModelLevel.Channel;
import com.zenledex.hystagelight.ModelLevel.ChannelItem;
import com.zenledex.hystagelight.ModelLevel.DeviceConfig;
import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.Scene;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.DeciveManager.DeviveMessages;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FileHelper;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog.CustomDialog;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog.LoadingDialog;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_DataType_Util;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Util;
import com.zenledex.hystagelight.UILevel.System_FileSelect_Activity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * ## 激光灯场景处理操作页面
 * 
 * 主要界面有：
 * 
 * >   1、通道列表
 *  	2、选中通道的通道数值列表
 *  	3、选中通道的通道数值进度条
 *  	4、显示选中通道的数值
 *  	5、新建、打开、保存场景的按钮
 *  	6、颜色、图形、模式文件列表
 *  	7、设置按钮：主要是关灯、发送场景和重置
 *  	8、显示场景文件名称的编辑框
 *	
 * >  业务逻辑：
 * 	
 * 	   1、新建激光灯文件（后面简称JGD文件）界面设置，增加颜色、花样模式一定数量的文件，可供激光灯通道使用；
 *	   2、打开JGD文件，根据JGD文件里面的数值设置通道数值；
 *	   3、保存当前场景到JGD文件里面：包括颜色、花样模式选择和通道数值；
 *	   4、发送当前场景到激光灯，按当前的场景显示激光灯效果；
 *	   5、重置，将激光灯通道及颜色、花纹模式选择重置为默认值
 *
 */
public class LaserLight_Scene_Activity extends Activity implements View.OnClickListener {
	/**
	 * 功能按钮：新建、打开、保存场景按钮
	 */
	private LinearLayout ll_newFile,ll_openFile,ll_saveFile;	
	/**
	 * 通道列表
	 */
	private ListView lv_channelList;
	/**
	 * 通道项列表：颜色、花样、模式通道项列表
	 */
	private ListView lv_channelItemList;
	/**
	 * 控制通道值增加或减少：减少与最小值方向一样、增加与最大值方向一样；
	 *　或限制增加到最大值，限制减少到最小值（与数值进度条最大和最小值一致）
	 */
	private ImageButton reduceImgBtn,addImgBtn;
	/**
	 * 通道值水平进度条
	 */
	private SeekBar skBar_progress;
	/**
	 * 控制关灯、发送场景文件和重置按钮
	 */
	private TextView closeLight,sendSceneData,reSet;
	/**
	 * 场景文件名编辑框
	 */
	private EditText cjFileName;
	
	/**
	 * 加载通信模块(这里主要用于发送通信数据）
	 */
	private CommHandleManager commHandleManager;
	/**
	 * 场景文件功能类，实现场景文件的打开、保存等
	 */
	private SceneFilesManager sceneFilesManager;
	/**
	 * 花样文件操作类
	 */
	private PatternFilesManager patternFilesManager;	
	/**
	 * 图形缓存管理类
	 */
	private DrawingManager drawingManager;	
	/**
	 * 当前选择场景对象
	 */
	private Scene scene;
	
	/**
	 * Shown around pattern-list rebuilds and the config download; a new dialog replaces it each
	 * time, so it always refers to the latest one.
	 */
	private LoadingDialog loadingDialog;
	
	
	/**
	 * Channels from the cloned device config, replaced on every initChannelData call; its indexes
	 * match the scene's value list and the adapter positions used throughout.
	 */
	List<Channel> channelList=new ArrayList<Channel>();//通道项列表
	/**
	 * Items of the channel shown after a (re)initialisation; initChannelData sets it to channel
	 * 0's items.
	 */
	List<ChannelItem> channelItemList=new ArrayList<ChannelItem>();//通道项列表
	
	LaserLight_Scene_ChannelItemList_Adapter channelItemListAdapter;
	LaserLight_Scene_ChannelList_Adapter channelListAdapter;
	
	/**
	 * Shares lv_channelItemList with the item adapter; changeChannel decides which of the two is
	 * set on the list.
	 */
	LaserLight_Scene_ChannelPatternItemList_Adapter  channelPatternItemListAdapter;	
	/**
	 * Pattern JSON strings. Entry 0 is the current drawing (an empty string when nothing is
	 * drawn), followed by pattern-file contents and the scene's own A/B strings.
	 */
	private List<String> graphicalsList = new ArrayList<String>();	
	
	/**
	 * Index of the itemless channel whose pattern is exactly "A", or -1 while none was found; the
	 * slider and the buttons refuse to edit it, and picking an entry there sets the scene's A
	 * string.
	 */
	private int channel_PatternA = -1;//颜色通道
	/**
	 * Same as channel_PatternA, for the itemless channel whose pattern is exactly "B" and the
	 * scene's B string.
	 */
	private int channel_PatternB = -1;//花样通道
	
	/**
	 * Set once a value, pattern choice or file name changes; cleared by a successful save, a new
	 * scene or an opened file. While it is set, newFile and openFile ask to save first.
	 */
	private boolean isNeedSave =false;
	/****************************************** 生命周期 ********************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laserlight_scene_activity);
		
		System_Util.configLanguage(this);//配置选择的语言
		
		//通道列表
		lv_channelList=(ListView) findViewById(R.id.chList);
		//通道项列表：颜色、花样、模式通道项列表
		lv_channelItemList=(ListView) findViewById(R.id.channelItemList);
		//减少通道值
		reduceImgBtn=(ImageButton) findViewById(R.id.reduceValue);
		//通道值水平进度条
		skBar_progress=(SeekBar) findViewById(R.id.skBar_progress);
		addImgBtn=(ImageButton) findViewById(R.id.addValue);
		//场景文件名
		cjFileName=(EditText) findViewById(R.id.fileNameTxt);
		//关灯
		closeLight=(TextView) findViewById(R.id.closeLight);
		//发送场景数据
		sendSceneData=(TextView) findViewById(R.id.sendSceneData);
		//重置
		reSet=(TextView) findViewById(R.id.reSet);
		

		//功能按钮：新建、打开、保存场景按钮
		ll_newFile=(LinearLayout) findViewById(R.id.ll_newFile);
		ll_openFile=(LinearLayout) findViewById(R.id.ll_openFile);
		ll_saveFile=(LinearLayout) findViewById(R.id.ll_saveFile);
				
		// These early returns skip init and the listener setup, so the adapters stay null.
		// onResume checks channelList and the channel list adapter before using them.
		if(!DeviveMessages.ExistSDCard()){
			//如果没有插入SD卡的提示！
			Toast.makeText(LaserLight_Scene_Activity.this, "Insert SD Card！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Without a channel list from a connected light the screen stays empty.
		if(GlobalConfig.deviceConfig.channelList==null){
			//没连接激光灯时，不显示数据
			return;
		}	
		
		// Needed before init, because init reads the first pattern entry from this manager's
		// current drawing.
		drawingManager=DrawingManager.getInstance(this);	
		if (drawingManager==null) {
			return;//加载屏幕信息错误
		}
		
		// init fills channelItemList with channel 0's items, so the next line requires channel 0
		// to have at least one item.
		init();
		ChannelItem item_channel = channelItemList.get(0);		
		// The slider runs from 0 to max − min, and progress p stands for the value min + p; an
		// item with range 10..50 gives a slider of 0..40.
		skBar_progress.setMax(item_channel.maxValue - item_channel.minValue);				
		//进度条事件 
		skBar_progress.setOnSeekBarChangeListener(skBarChangeChick_channelValue);
		//功能按钮事件
		ll_newFile.setOnClickListener(this);
		ll_openFile.setOnClickListener(this);
		ll_saveFile.setOnClickListener(this);
		reduceImgBtn.setOnClickListener(this);
		addImgBtn.setOnClickListener(this);
		closeLight.setOnClickListener(this);
		sendSceneData.setOnClickListener(this);
		reSet.setOnClickListener(this);
		//添加输入框文本改变事件
		cjFileName.addTextChangedListener(textWatcher);
		//通道列表点击事件
		lv_channelList.setOnItemClickListener(channelListChick);
		//通道项列表点击事件
		lv_channelItemList.setOnItemClickListener(channelItemsChick);
		
	}
	/**
	 * Creates the managers, the default scene with its value list and the three adapters; the item
	 * list starts on channel 0's items with no pattern selected. onResume calls it again after a
	 * config download succeeds.
	 */
	private void init() {
		//获取通信管理实例
		commHandleManager=CommHandleManager.getInstance(this,null);		
		sceneFilesManager=SceneFilesManager.getInstance(this);
		//花样文件路径
		patternFilesManager = PatternFilesManager.getInstance(this);
		

		//初始化颜色、花样数据列表、加入选择默认项
		graphicalsList.add(getCurPatternJsonStr());
		//选中默认场景文件		
		cjFileName.setText(SceneFilesManager.SCENEFILE_DEFAULTTEXT);
		// Scene names carry the suffix, while the edit box shows the bare name.
		String fileName = SceneFilesManager.SCENEFILE_DEFAULTTEXT+SceneFilesManager.getSenceFileSuffixName();
		scene = new Scene();
		scene.setFileName(fileName);//设置文件名字
		//初始化通道数据		
		List<Integer> channelBList=initChannelData();
		scene.setChannelByteList(channelBList);
		
		//显示通道数据列表
		channelListAdapter = new LaserLight_Scene_ChannelList_Adapter(LaserLight_Scene_Activity.this, channelList);		
		lv_channelList.setAdapter(channelListAdapter);
		//默认显示第一个通道项列表
		channelItemListAdapter = new LaserLight_Scene_ChannelItemList_Adapter(LaserLight_Scene_Activity.this, channelItemList);
		lv_channelItemList.setAdapter(channelItemListAdapter);
		//花样文件列表
		channelPatternItemListAdapter = new LaserLight_Scene_ChannelPatternItemList_Adapter(LaserLight_Scene_Activity.this, graphicalsList);
		channelPatternItemListAdapter.setSelectItem(-1);//取消选中项
		
		//通道项列表长点击事件（单独操作、激光灯区别处理）
		lv_channelItemList.setOnItemLongClickListener(channelItemsLongChick);
	}


	/**
	 * 通道值水平进度条事件实现：动态发送场景信息！
	 */
	private SeekBar.OnSeekBarChangeListener skBarChangeChick_channelValue=new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Sends the final values once the drag ends, because the 1500 ms limit below may have
			// skipped the last updates.
			List<Channel> channelList = channelListAdapter.getDataList();
			updateSenceDmxDatas(channelList);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			int ch_index = channelListAdapter.getSelectItem();//选中通道
			//花样/颜色通道处理执行编辑
			if(!fromUser)return;
			else if(ch_index==channel_PatternA||ch_index==channel_PatternB)return;
			
			Channel channel=(Channel)channelListAdapter.getItem(ch_index);				
			ChannelItem selectChItem=(ChannelItem)channelItemListAdapter.getItem(channelItemListAdapter.getSelectItem());
			// Progress is an offset from the item's minimum, so with min 10 a progress of 25 gives
			// 35; the slider max of max − min keeps the sum inside the item's range.
			int selchannelValue=selectChItem.minValue+progress;//不能超出最大值,也不能小于最小值
			selectChItem.value=selchannelValue;
			
			channel.channelValue=selchannelValue;
			//在此设置扫描数据
			scene.getChannelByteList().set(ch_index, selchannelValue);
			isNeedSave = true;
			channelListAdapter.notifyDataSetChanged();
			channelItemListAdapter.notifyDataSetChanged();
			
			//真实发送一个数组信息，记录最新的场景信息
			//按时间间隔限制发送频率
			long currentSendTime=System.currentTimeMillis();
			// preSendTime starts at 0, so the first change always sends; after that, changes at 0,
			// 500 and 1600 ms send only at 0 and 1600.
			if ((currentSendTime - preSendTime) > SEND_CHANNELDATA_INV) {		
				//执行发送场景信息
				List<Channel> channelList = channelListAdapter.getDataList();
				updateSenceDmxDatas(channelList);
				preSendTime=currentSendTime;
			}
			
		}
	};
	/**
	 * Minimum milliseconds between value sends while the slider is dragged.
	 */
	private final int SEND_CHANNELDATA_INV = 1500;//发送数据时间间隔
	private long preSendTime = 0;//上一次发送时间
	private AdapterView.OnItemClickListener channelListChick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
			changeChannel(position);
		}
	};

	/**
	 * 当通道之值发生改变，如果是扫描就发送扫描信息
	 * @param channelList
	 */
	private void updateSenceDmxDatas(List<Channel> channelList) {
		// Rebuilds the full value list in adapter order, replaces the scene's list with it and
		// sends every channel in one call.
		List<Integer> channelBList=new ArrayList<Integer>();
		for (final Channel channel:channelList){	
			channelBList.add(channel.channelValue);
		}	
		scene.setChannelByteList(channelBList);
		commHandleManager.sendDmxDatas(channelBList);
	}
	
	private AdapterView.OnItemClickListener channelItemsChick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
			changeChannelItem(position);
		}
	};
	//长按花样图像执行激光灯的单独操作，非通道；
	private AdapterView.OnItemLongClickListener channelItemsLongChick=new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int pos, long id) {
			// A long press on a pattern entry sends that pattern's graphics straight to the light
			// without changing the scene. This happens only for device type "LS01" and only while
			// an A or B channel is selected.
			CommHandleManager cnntrManager = CommHandleManager.getInstance(LaserLight_Scene_Activity.this, null);
			if(GlobalConfig.deviceConfig.deviceType.equals("LS01")){
				Channel channel = (Channel)channelListAdapter.getItem(channelListAdapter.getSelectItem());
				if(channel.pattern.contains("A")||channel.pattern.contains("B")){
					try {
						String pattern = graphicalsList.get(pos);
						// The graphics are scaled to the screen size in GlobalConfig. An entry
						// that is not a JSON array, such as the empty string at index 0 when
						// nothing is drawn, throws and is dropped by the catch.
						List<Graphical> gList = BaseFilesManager.getGraphicalList(new JSONArray(pattern), GlobalConfig.screenInfo.getScreenWidth(), GlobalConfig.screenInfo.getScreenHeight());
						cnntrManager.sendPattern(gList);
					} catch (Exception e) {
						//图形解析或发送失败时忽略
					}
				}
			}
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};
	
	/**
	 * 重置通道数据
	 * @return 通道值列表
	 */
	private List<Integer> initChannelData(){
		DeviceConfig deviceConfig=null;			
		try {
			// Takes the channels from a clone of the global device config; if cloning is
			// unsupported the method returns null, and callers store that null as the scene's
			// value list.
			deviceConfig=GlobalConfig.deviceConfig.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}		
		//通道列表及通道值
		channelList=deviceConfig.channelList;
		List<Integer> channelBList=new ArrayList<Integer>();
		for (int i=0;i<channelList.size();i++){	
			channelBList.add(channelList.get(i).channelValue);
			List<ChannelItem> channelItemList=channelList.get(i).channelItemList;
			// Only channels without items can be pattern channels, and their pattern must equal
			// "A" or "B" exactly.
			if (channelItemList==null||channelItemList.size()==0){
				if (channelList.get(i).pattern.equals("A")){
					channel_PatternA = i;
				}else if (channelList.get(i).pattern.equals("B")){
					channel_PatternB = i;
				}				
			}	
		}
		 
		//默认显示通道列表索引为0
		channelItemList = channelList.get(0).channelItemList;
		return channelBList;
	}
	
	/**
	 * 重置数据,花样与模式
	 */
	private void reSet(){
		// Rebuilds the values from a fresh clone, then shows channel 0 and its first item.
		List<Integer> channelBList=initChannelData();
		scene.setChannelByteList(channelBList);
		//默认选中第一个通道及其第一个通道项
		channelListAdapter.setSelectItem(0);
		channelListAdapter.updateData(channelList);
		channelListAdapter.notifyDataSetChanged();
		ChannelItem selectChItem = channelItemList.get(0);
		// The max is set before the progress because SeekBar clamps progress to the current max;
		// the call comes from code, so the slider listener ignores it.
		skBar_progress.setMax(selectChItem.maxValue - selectChItem.minValue);
		skBar_progress.setProgress(selectChItem.value - selectChItem.minValue);
		channelItemListAdapter.updateData(channelItemList);
		channelItemListAdapter.setSelectItem(0);
		// Puts the item adapter back on the list, since a pattern channel may have left the
		// pattern adapter there.
		lv_channelItemList.setAdapter(channelItemListAdapter);
		channelItemListAdapter.notifyDataSetChanged();
	}
	/**
	 * 选择重置询问对话框
	 */
	private void askReSet(){
		// Resets only after the user confirms with yes; no just closes the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(LaserLight_Scene_Activity.this);
		//对话框定制标题/具体信息
		builder.setMessage(getString(R.string.laserlight_scene_resetTips));
		builder.setTitle(getString(R.string.laserlight_scene_reset));
		//重定义确定和取消按钮
		builder.setPositiveButton(getString(R.string.system_yes), new DialogInterface.OnClickListener() {
			//定义确定按钮
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//重置所有通道数据操作
				reSet();
				dialog.dismiss();
			}
		});
		//定义取消按钮
		builder.setNegativeButton(getString(R.string.system_no), new android.content.DialogInterface.OnClickListener() {
			//定义取消按钮
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				dialog.dismiss();				
			}
		});
		//最后创建对话框
		builder.create().show();
	}
	

	/**
	 * 获取当前图形列表，即pattern图形列表
	 * @return 当前图形列表，即pattern图形列表
	 */
	private String getCurPatternJsonStr() {		
		// Returns the drawing manager's current graphics as a JSON array string sized to the
		// canvas, or an empty string when there are no graphics.
		String patternJsonStr= "";
		CanvasScreen canvasScreen = this.drawingManager.getmCanvasScreen();
		List<Graphical> grapList = this.drawingManager.graphicalList();
		if(grapList.size()>0){
			JSONArray jsonGracticalList = SceneFilesManager.getGraphicalListJsonArray(grapList, canvasScreen.width, canvasScreen.height);
			patternJsonStr = jsonGracticalList.toString();
		}		
		return patternJsonStr;
	}
	
	
	
	
	/**
	 * 获取花样或颜色列表
	 * @return 花样或颜色文件内容列表
	 */
	private List<String> getGraphicalsList(){
		// Reads every ".pa" file in the pattern directory as UTF-16 text and returns the contents
		// in the order FileHelper lists them; a missing directory gives an empty list. This local
		// list shadows the field of the same name.
		String filessPath = patternFilesManager.getPatternFilesDirPath();
		List<String> jsonStrList = new ArrayList<String>();
		List<String> graphicalsList = new ArrayList<String>();
		if(FileHelper.isExistPath(filessPath)){
			// jsonStrList holds file paths here, and the loop replaces each path with that file's
			// content.
			jsonStrList = FileHelper.getDirFilesSrc(filessPath, ".pa");
			//灰度/颜色
			for (int i = 0; i < jsonStrList.size(); i++) {
				String jsonStr = jsonStrList.get(i);
				jsonStr = patternFilesManager.openFile(jsonStr, "utf-16");
				graphicalsList.add(jsonStr);
			}			
		}
		return graphicalsList;
	}
	
	/**
	 * 场景信息中的颜色、花样需重新加载
	 * 发送文件时，重置选择状态，
	 * 如果用户自定义了图形，保存为新的图像，从颜色/图形中选择下拉列表中无法选择；
	 * 将用户最新定义的图形插入到列表中
	 */
	private void refreshGraphicals(){
		// The rebuilt order is the current drawing, then the pattern files, then the scene's A and
		// B strings when no file holds the same text. This keeps a scene's choice selectable even
		// if its file is gone, and B is skipped when it equals A, so the same string is not added
		// twice.
		graphicalsList.clear();
		graphicalsList.add(0, getCurPatternJsonStr());
		List<String> fileList=new ArrayList<String>();
		fileList.addAll(getGraphicalsList());		
		if (!System_DataType_Util.isEmptyOrNull(scene.getPattrenAJsonStr())){
			if (!fileList.contains(scene.getPattrenAJsonStr())){
				fileList.add(scene.getPattrenAJsonStr());
			}
		}
		//查找列表已不存在
		if(!System_DataType_Util.isEmptyOrNull(scene.getPattrenBJsonStr())){
			if (!(scene.getPattrenAJsonStr().equals(scene.getPattrenBJsonStr()))){
				if (!fileList.contains(scene.getPattrenBJsonStr())){
					fileList.add(scene.getPattrenBJsonStr());
				}
			}				
		}
		graphicalsList.addAll(fileList);
	}

	
	
	/**
	 * 页面显示时，检查配置文件与灯的类型是否一致，并刷新颜色/花样列表
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//***************判断版本号是不是和灯的类型一致，不一致就下载对应的配置文件 start**************************************************************
		if (GlobalConfig.deviceSoftVersion.length()>4&&GlobalConfig.deviceConfig!=null){
			String curVersionType=GlobalConfig.deviceSoftVersion.substring(0, 4);//型号
			String deviceType=GlobalConfig.deviceConfig.deviceType;
			if (!curVersionType.equals(deviceType)){
				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(20*1000);
				client.setConnectTimeout(20*1000);
				ConfigFilesManager configFilesManager = ConfigFilesManager.getInstance(LaserLight_Scene_Activity.this);
				String fileSrc = configFilesManager.getConfigFileSrc();
				File file = new File(fileSrc);
				// Downloads only when the config file is absent; if the file exists, nothing is
				// fetched and the pattern list is not refreshed in this call.
				if(!file.exists()){
					try {
						loadingDialog = LoadingDialog.createDialog(this);
						loadingDialog.show();
						// The empty file is created first, and the handler streams the download
						// into it.
						file.createNewFile();
						String targetUrl = configFilesManager.getServerSrc(GlobalConfig.deviceConfig.deviceName, GlobalConfig.deviceConfig.deviceType,System_Util.getUsedLanguage(LaserLight_Scene_Activity.this));
						
						client.get(targetUrl, new FileAsyncHttpResponseHandler(file) {
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
								// Deleting the target removes the empty or partial file, so a
								// later resume tries the download again.
								this.deleteTargetFile();//网络请求失败后，删除目标文件
								loadingDialog.dismiss();
							}
							@Override
							public void onSuccess(int statusCode, Header[] headers, File file) {
								if(statusCode == 200){
									// Rebuilds the screen from the new config; any other status is
									// routed to onFailure.
									init();
								}else{
									this.onFailure(statusCode, headers, null, file);
								}
								loadingDialog.dismiss();
							}
							@Override
							public void onProgress(long bytesWritten, long totalSize) {
								super.onProgress(bytesWritten, totalSize);
							}
							@Override
							public void onRetry(int retryNo) {
								super.onRetry(retryNo);
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else{
				//判断灯是否已经过改变
				if(GlobalConfig.deviceConfig.channelList!=null&&channelListAdapter!=null){//激光灯已经连接上				
					updateAllPattern();
				}
			}
		}else{
			//判断灯是否已经过改变
			if(GlobalConfig.deviceConfig.channelList!=null&&channelListAdapter!=null){//激光灯已经连接上				
				updateAllPattern();
			}
		}
		//***************判断版本号是不是和灯的类型一致 end**************************************************************
	}
	private void updateAllPattern() {
		//刷新颜色/花图
		int selectChlId = channelListAdapter.getSelectItem();
		if(channelList.get(selectChlId).channelItemList.size()==0&&
				(selectChlId==channel_PatternA||selectChlId==channel_PatternB)){
			//如果是花样/颜色通道执行编辑				
			loadingDialog = LoadingDialog.createDialog(this);
			loadingDialog.show();
			refreshGraphicals();//重新加载图形列表
			channelPatternItemListAdapter.updateData(graphicalsList);

			channelPatternItemListAdapter.notifyDataSetChanged();
			loadingDialog.dismiss();
		}			
	}
	private void doNewFile(){		
		String fileName = SceneFilesManager.SCENEFILE_DEFAULTTEXT+SceneFilesManager.getSenceFileSuffixName();
		scene = new Scene();
		scene.setFileName(fileName);//设置文件名字
		//初始化通道数据		
		List<Integer> channelBList=initChannelData();
		scene.setChannelByteList(channelBList);
		
		//默认选中第一个通道
		channelListAdapter.setSelectItem(0);
		//显示通道数据列表
		channelListAdapter.updateData(channelList);		
		//默认显示第一个通道项列表
		ChannelItem selectChItem = channelItemList.get(0);
		skBar_progress.setMax(selectChItem.maxValue - selectChItem.minValue);
		skBar_progress.setProgress(selectChItem.value - selectChItem.minValue);		
		channelItemListAdapter.updateData(channelItemList);
		channelItemListAdapter.setSelectItem(0);
		lv_channelItemList.setAdapter(channelItemListAdapter);
		channelPatternItemListAdapter.setSelectItem(-1);//取消选中项
				
		channelListAdapter.notifyDataSetChanged();
		channelItemListAdapter.notifyDataSetChanged();
		//重置选中为空
		sceneFilesManager.openFileSrc = "";
		// This fires the text watcher: the box holds the bare name while the scene name has the
		// suffix, so the watcher sets isNeedSave, and the next line clears it. Keep the two lines
		// in this order.
		cjFileName.setText(SceneFilesManager.SCENEFILE_DEFAULTTEXT);//默认场景文件名
		isNeedSave = false;
	}
	
	/**
	 * 新建文件
	 */
	private void newFile(){
		//按默认新建
		if(isNeedSave){
			// Asks only while there are unsaved changes; otherwise the new scene is made at once.
			CustomDialog.Builder builder = new CustomDialog.Builder(LaserLight_Scene_Activity.this);
			//对话框定制标题/具体信息
			builder.setMessage(getString(R.string.laserlight_savefile_ask_txt));
			builder.setTitle(getString(R.string.title_alert));
			//重定义确定和取消按钮
			builder.setPositiveButton(getString(R.string.system_yes), new DialogInterface.OnClickListener() {
				//定义确定按钮
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// saveFile returns 0 only for a completed save. When the name already exists
					// it opens the overwrite dialog and returns -3, so no new scene is made in
					// that case.
					if(saveFile()==0){
						doNewFile();
					}
					dialog.dismiss();
				}
			});
			//定义取消按钮
			builder.setNegativeButton(getString(R.string.system_no), new android.content.DialogInterface.OnClickListener() {
				//定义取消按钮
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Answering no discards the edits.
					doNewFile();
					dialog.dismiss();
				}
			});
			//最后创建对话框
			builder.create().show();
		}else{
			doNewFile();
			isNeedSave = false;
		}
	}
	
	/**
	 * 打开文件：如有未保存的修改，先询问用户是否保存
	 */
	private void openFile(){		
		if(isNeedSave){
			CustomDialog.Builder builder = new CustomDialog.Builder(LaserLight_Scene_Activity.this);
			//对话框定制标题/具体信息
			builder.setMessage(getString(R.string.laserlight_savefile_ask_txt));
			builder.setTitle(getString(R.string.title_alert));
			//重定义确定和取消按钮
			builder.setPositiveButton(getString(R.string.system_yes), new DialogInterface.OnClickListener() {
				//定义确定按钮
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The file picker opens only after a completed save, with the same overwrite
					// case as in newFile.
					if(saveFile()==0){
						gotoOpenFile();
					}
					dialog.dismiss();
				}
			});
			//定义取消按钮
			builder.setNegativeButton(getString(R.string.system_no), new android.content.DialogInterface.OnClickListener() {
				//定义取消按钮
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gotoOpenFile();
					dialog.dismiss();
				}
			});
			//最后创建对话框
			builder.create().show();
		}else{
			gotoOpenFile();
		}
	}
	private void gotoOpenFile(){
		
		// Request code 0 is the code onActivityResult checks before loading the chosen file.
		Intent intent = new Intent(LaserLight_Scene_Activity.this,System_FileSelect_Activity.class);
		intent.putExtra("fileSuffix", SceneFilesManager.getSenceFileSuffixName());//文件截止符                   	
		intent.putExtra("proPath",sceneFilesManager.getLaserLightDirPath());//文件所在文件夹路径
		intent.putExtra("proDir", "JGDFiles");//文件存储主地址
		intent.putExtra("curDir", "Scene");//文件当前地址                   	
		startActivityForResult(intent, 0);
		//直接在本界面进行切换动画
		getParent().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	/**
	 * 保存当前场景到JGD文件（如果文件名称为空时，需要提示输入文件名称）
	 * 注意：文件已存在时，询问用户是否覆盖
	 */
	private int saveFile(){
		// Returns 0 on a successful save and -3 when there is nothing to save, the name is empty,
		// the overwrite prompt was shown or no pattern is chosen; other non-zero values come from
		// SceneFilesManager.saveFile.
		if(isNeedSave){//只有需要处理时，才进行保存
			//如果未保存自动提醒用户（再获取焦点）
			String fileNameSuff = cjFileName.getText().toString().trim();			
			fileNameSuff+= SceneFilesManager.getSenceFileSuffixName();
			String fileSrc = sceneFilesManager.getSceneFilesDirPath()+fileNameSuff;
			// The name is non-empty only when name plus suffix is longer than the suffix; an empty
			// or blank box leaves just the suffix, so the box gets focus and a prompt.
			if(fileNameSuff.length()>SceneFilesManager.getSenceFileSuffixName().length()){
				
				//判断文件是否存在了
				if(sceneFilesManager.isExistFile(fileSrc)){
					//询问用户是否重新保存
					askIsCoverFile(fileSrc,fileNameSuff);
				}else{
					//颜色和花样都未选择时不保存
					if(scene.getPattrenAJsonStr().equals("")&&scene.getPattrenBJsonStr().equals("")){
						Toast.makeText(this, getString(R.string.laserlight_scene_pattern_unselected),Toast.LENGTH_SHORT).show();
						return -3;
					}else{
						scene.setFileName(fileNameSuff);
						// Values are read back from the adapter's channels, so the saved list
						// matches what is on screen.
						List<Integer> channelBList = new ArrayList<Integer>();
						for (final Channel channel:channelListAdapter.getDataList()){	
							channelBList.add(channel.channelValue);
						}
						scene.setChannelByteList(channelBList);
						int saveResult = sceneFilesManager.saveFile(scene, fileSrc);
						// The flag is cleared only on success, so a failed save still counts as
						// unsaved.
						if(saveResult==0){
							isNeedSave = false;
							Toast.makeText(this, getString(R.string.laserlight_savesuccess_txt),Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(this, getString(R.string.laserlight_savefailure_txt),Toast.LENGTH_SHORT).show();
						}
						return saveResult;
					}					
				}							
			}else{
				System_Util.setEditGetFocus(cjFileName);
				Toast.makeText(this, getString(R.string.laserlight_sence_write_sencename_txt),Toast.LENGTH_SHORT).show();
			}
		}
		return -3;
	}
	
	/**
	 * 询问用户是否重新保存覆盖
	 * @param fileSrc
	 * @param fileNameSuff
	 */
	private void askIsCoverFile(final String fileSrc,final String fileNameSuff){		
		CustomDialog.Builder builder = new CustomDialog.Builder(LaserLight_Scene_Activity.this);
		//对话框定制标题/具体信息
		builder.setMessage(getString(R.string.laserlight_savefailure_samename_txt));
		builder.setTitle(getString(R.string.title_alert));
		//重定义确定和取消按钮
		builder.setPositiveButton(getString(R.string.system_yes), new DialogInterface.OnClickListener() {
			//定义确定按钮
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Runs the same save steps as saveFile, but only after the user agrees to
				// overwrite.
				scene.setFileName(fileNameSuff);
				List<Integer> channelBList = new ArrayList<Integer>();
				for (final Channel channel:channelListAdapter.getDataList()){	
					channelBList.add(channel.channelValue);
				}
				scene.setChannelByteList(channelBList);
				int reslt = sceneFilesManager.saveFile(scene, fileSrc);
				if(reslt==0){					
					isNeedSave  = false;
					Toast.makeText(LaserLight_Scene_Activity.this, getString(R.string.laserlight_savesuccess_txt),Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(LaserLight_Scene_Activity.this, getString(R.string.laserlight_savefailure_txt),Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});
		//定义取消按钮
		builder.setNegativeButton(getString(R.string.system_no), new android.content.DialogInterface.OnClickListener() {
			//定义取消按钮
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				dialog.dismiss();				
			}
		});
		//最后创建对话框
		builder.create().show();
	}
	
	
	//**********************************功能实现**********************************************************************************************************************************
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_newFile:
			newFile();
			break;
		case R.id.ll_openFile:
			openFile();
			break;
		case R.id.ll_saveFile:
			saveFile();
			break;
		case R.id.reduceValue:
			// Each press moves the value by one unit and keeps it inside the selected item's
			// range.
			reduceValue(-1);
			break;	
		case R.id.addValue:
			addValue(1);
			break;
		case R.id.closeLight:
			commHandleManager.sendClostLight();
			break;
		case R.id.sendSceneData:
			// Sending needs at least one pattern string, matching the save rule.
			if(System_DataType_Util.isEmptyOrNull(scene.getPattrenAJsonStr())&&
			System_DataType_Util.isEmptyOrNull(scene.getPattrenBJsonStr())){
				Toast.makeText(LaserLight_Scene_Activity.this, getString(R.string.laserlight_scene_pattern_unselected),Toast.LENGTH_SHORT).show();
			}else{
				commHandleManager.sendScene(scene);
			}			
			break;
		case R.id.reSet:
			askReSet();//选择是否重置所有通道及花样模式数值
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Returns the index of the first item whose inclusive range holds the channel's value, or 0
	 * when none does or the list is empty; items 0–9 and 10–19 with a value of 15 give 1.
	 */
	private int getChannelItemListSelectIndex(Channel selectCh){//做一个获取选中通道的对应通道项列表
		int channelValue=selectCh.channelValue;
		List<ChannelItem> channelItemList=selectCh.channelItemList;
		int selectedIndex = 0;
		for (int i=0;i<channelItemList.size();i++){
			ChannelItem selectChItem = channelItemList.get(i);
			if (channelValue>=selectChItem.minValue&&channelValue<=selectChItem.maxValue){
				selectedIndex = i;
				break;
			}
		}
		return selectedIndex;
	}
	
	
	private void changeChannel(int position){
		channelListAdapter.setSelectItem(position);			
		Channel selectCh = (Channel)channelListAdapter.getItem(position);
		// A non-empty pattern marks a pattern channel, and a slider max of 0 disables the slider
		// for it.
		if(!System_DataType_Util.isEmptyOrNull(selectCh.pattern)){
			skBar_progress.setMax(0);
			//是花样/颜色
			//触发显示花样列表和选中状态
			loadingDialog = LoadingDialog.createDialog(this);
			loadingDialog.show();
			refreshGraphicals();//重新加载图形列表
			int selectIndex = -1;
			// When the list holds more than the drawing entry, the scene's chosen string is looked
			// up; if it is absent it is inserted at index 1, right after the current drawing, and
			// selected. Otherwise nothing is selected (-1).
			if(selectCh.pattern.contains("A")&&!System_DataType_Util.isEmptyOrNull(scene.getPattrenAJsonStr())&&graphicalsList.size()>1){
				selectIndex = getSelectedPattrenIndex(scene.getPattrenAJsonStr());
				if(selectIndex < 0){
					selectIndex = 1;
					graphicalsList.add(selectIndex, scene.getPattrenAJsonStr());
				}
			}else if(selectCh.pattern.contains("B")&&!System_DataType_Util.isEmptyOrNull(scene.getPattrenBJsonStr())&&graphicalsList.size()>1){
				selectIndex = getSelectedPattrenIndex(scene.getPattrenBJsonStr());
				if(selectIndex < 0){
					selectIndex = 1;
					graphicalsList.add(selectIndex, scene.getPattrenBJsonStr());
				}
			}
			lv_channelItemList.setAdapter(channelPatternItemListAdapter);
			channelPatternItemListAdapter.updateData(graphicalsList);
			channelPatternItemListAdapter.setSelectItem(selectIndex);
			channelPatternItemListAdapter.notifyDataSetChanged();
			loadingDialog.dismiss();
		}else{	
			
			// For an ordinary channel, the item whose range holds the channel value is selected,
			// and its value is synced to the channel before the slider is positioned.
			int selectIndex = getChannelItemListSelectIndex(selectCh);
			if(selectCh.channelItemList.size()>0){
				ChannelItem selectChItem = selectCh.channelItemList.get(selectIndex);
				selectChItem.value = selectCh.channelValue;
				skBar_progress.setMax(selectChItem.maxValue - selectChItem.minValue);
				skBar_progress.setProgress(selectChItem.value - selectChItem.minValue);		
			}	
			// Restores the item adapter in case the pattern adapter was showing.
			lv_channelItemList.setAdapter(channelItemListAdapter);
			channelItemListAdapter.updateData(selectCh.channelItemList);
			channelItemListAdapter.setSelectItem(selectIndex);
			channelItemListAdapter.notifyDataSetChanged();
		}		
		channelListAdapter.notifyDataSetChanged();
	}
	
	
	
	private int getSelectedPattrenIndex(String pattern) {
		// Returns the first index whose string equals the given one exactly, or -1.
		int selectIndex = -1;
		for (int i = 0; i < graphicalsList.size(); i++) {
			String pat = graphicalsList.get(i);
			if(pattern.equals(pat)){
				selectIndex = i;
				break;
			}
		}
		return selectIndex;
	}
	private void changeChannelItem(int position){
		List<Channel> channelList = channelListAdapter.getDataList();
		int selectChlId = channelListAdapter.getSelectItem();
		Channel selectedCh = channelList.get(selectChlId);
		List<ChannelItem> channelItemList = selectedCh.channelItemList;
		
		//获取选中状态下的通道项，更新进度条、通道数值等
		if(channelItemList.size()>0&&(selectChlId!=channel_PatternA&&selectChlId!=channel_PatternB)){
			ChannelItem selectChItem = channelItemList.get(position);
			skBar_progress.setMax(selectChItem.maxValue - selectChItem.minValue);
			skBar_progress.setProgress(selectChItem.value - selectChItem.minValue);		
			channelItemListAdapter.setSelectItem(position);
			// Choosing an item sets the channel to the value last stored in that item and sends
			// every value at once.
			channelList.get(selectChlId).channelValue = selectChItem.value;
			channelListAdapter.updateData(channelList);
			updateSenceDmxDatas(channelList);
			channelListAdapter.notifyDataSetChanged();
			channelItemListAdapter.notifyDataSetChanged();
		}else{
			//如果是花样/颜色通道执行编辑
			skBar_progress.setMax(0);
			skBar_progress.setProgress(0);
			channelPatternItemListAdapter.setSelectItem(position);
			// The adapter entry is the pattern JSON string that becomes the scene's A or B
			// pattern.
			String selectedPattern = channelPatternItemListAdapter.getItem(position).toString();
			if(selectChlId==channel_PatternA){
				scene.setPattrenAJsonStr(selectedPattern);
			}else if(selectChlId==channel_PatternB){
				scene.setPattrenBJsonStr(selectedPattern);
			}
			
			channelPatternItemListAdapter.notifyDataSetChanged();
		}
		
		// This, the slider, the +/- buttons and the name watcher set isNeedSave.
		isNeedSave = true;
		
	}
	
	
	/**
	 * 修改数值
	 * @param cha_value
	 */
	private void addValue(int cha_value){
		int selectedChannelId=channelListAdapter.getSelectItem();
		int selectChannelItemId=0;
		//花样/颜色通道处理执行编辑
		if(selectedChannelId==channel_PatternA||selectedChannelId==channel_PatternB){
			return; 
		}	
				
		// Reads the item list from the adapter, so the step applies to whichever item list the
		// screen shows.
		List<ChannelItem> channelItemList = channelItemListAdapter.getDataList();
		selectChannelItemId = channelItemListAdapter.getSelectItem();		
		ChannelItem selectChannelItem = channelItemList.get(selectChannelItemId);
		
		int selectValue = selectChannelItem.value;//原来的值，不需除已
		int selectMaxValue = selectChannelItem.maxValue;
				
		// Steps only while below the maximum and clamps to it. 49 + 1 with max 50 gives 50, and at
		// 50 nothing happens. The light is not sent anything here; only the scene's list changes,
		// and the scene is marked as needing a save.
		if (selectValue<selectMaxValue){
			selectValue = selectValue + cha_value;
			if (selectValue>selectMaxValue){
				selectValue = selectMaxValue;
			}			
			// setProgress from code is ignored by the slider listener, so the value is not written
			// a second time.
			skBar_progress.setProgress(selectValue-selectChannelItem.minValue);
			channelItemList.get(selectChannelItemId ).value = selectValue;			
			List<Channel> channelList = channelListAdapter.getDataList();
			channelList.get(selectedChannelId).channelValue= channelItemList.get(selectChannelItemId ).value;
			//在此设置扫描数据
			scene.getChannelByteList().set(selectedChannelId, channelList.get(selectedChannelId).channelValue);
			isNeedSave = true;
			
			channelListAdapter.notifyDataSetChanged();//覆盖刷新原有数据！
			channelItemListAdapter.notifyDataSetChanged();//覆盖刷新原有数据！
		}		
	}
	/**
	 * 负数，减少数值
	 * @param v
	 */
	private void reduceValue(int v){
		// Mirrors addValue with a negative step: it moves only while above the minimum and clamps
		// to it, so 11 − 1 with min 10 gives 10, and at 10 nothing happens. Nothing is sent to the
		// light here.
		int selectedChannelId=channelListAdapter.getSelectItem();
		int selectChannelItemId=0;
		//花样/颜色通道处理执行编辑
		if(selectedChannelId == channel_PatternA||selectedChannelId == channel_PatternB){//如果是花样/颜色通道执行编辑
			return; 
		}
					
		List<ChannelItem> channelItemList = channelItemListAdapter.getDataList();
		selectChannelItemId = channelItemListAdapter.getSelectItem();
		ChannelItem selectChannelItem = channelItemList.get(selectChannelItemId);
		
		int selectValue = selectChannelItem.value;//原来的值，不需除已
		int selectMinValue = selectChannelItem.minValue;
		if (selectValue>selectMinValue){
			selectValue = selectValue + v;
			if (selectValue<selectMinValue){
				selectValue = selectMinValue;
			}			
			skBar_progress.setProgress(selectValue-selectChannelItem.minValue);
			channelItemList.get(selectChannelItemId ).value = selectValue;			
			List<Channel> channelList = channelListAdapter.getDataList();
			channelList.get(selectedChannelId).channelValue= channelItemList.get(selectChannelItemId ).value;
			//在此设置扫描数据
			scene.getChannelByteList().set(selectedChannelId, channelList.get(selectedChannelId).channelValue);	
			isNeedSave = true;
			
			channelListAdapter.notifyDataSetChanged();//覆盖刷新原有数据！
			channelItemListAdapter.notifyDataSetChanged();//覆盖刷新原有数据！
		}		
	}
	
	
	
	/**********************打开JGD文件**************************/
	/**
	 * 打开场景文件，并按文件内容刷新界面
	 */
	private void openFile(String fileSrc){
		// Exceptions while loading propagate to onActivityResult, which shows a failure toast.
		scene = sceneFilesManager.openFile(fileSrc);
		scene.setFileName(sceneFilesManager.getFileNameSuff(fileSrc));//设置文件名字			
		//跟新所有通道数值
		for (int i=0;i<scene.getChannelByteList().size();i++){
			channelList.get(i).channelValue = scene.getChannelByteList().get(i);
		}	
		//默认显示第一个通道项列表
		Channel selectedCh = channelList.get(0);
		int selectIndex = getChannelItemListSelectIndex(selectedCh);
		
		// Shows channel 0 as on a fresh start and selects its item whose range holds the loaded
		// value.
		channelItemList = selectedCh.channelItemList;
		ChannelItem selectChItem = channelItemList.get(selectIndex);
		//获取最新值：用户可能刚才对第一项修改过数值
		selectChItem.value = selectedCh.channelValue;			
		skBar_progress.setMax(selectChItem.maxValue - selectChItem.minValue);
		skBar_progress.setProgress(selectChItem.value - selectChItem.minValue);		
		// This fires the name watcher, and isNeedSave is reset at the end of the method.
		cjFileName.setText(sceneFilesManager.getFileName(fileSrc));			
		//自定义更新	
		//设置选择默认通道
		channelListAdapter.setSelectItem(0);
		//显示通道数据列表
		channelListAdapter.updateData(channelList);		
		//默认显示第一个通道项列表
		
		lv_channelItemList.setAdapter(channelItemListAdapter);		
		channelItemListAdapter.updateData(channelItemList);
		channelItemListAdapter.setSelectItem(selectIndex);
		
		channelListAdapter.notifyDataSetChanged();
		channelItemListAdapter.notifyDataSetChanged();	
		
		isNeedSave = false;//刚载入不需要保存
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker may return without data, and both null checks stop before extras are read.
		if(data==null){
			return;
		}
		Bundle extras = data.getExtras();
		if(extras==null){
			return;
		}
		// Only request 0 from gotoOpenFile with RESULT_OK loads a file.
		if(requestCode==0&&resultCode==Activity.RESULT_OK){//打开文件
			String fileSrc=extras.getString("fileSrc");
			//打开成功
			try {
				openFile(fileSrc);
			} catch (Exception e) {
				Toast.makeText(LaserLight_Scene_Activity.this, "Open Fialure!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**************************文件文件打开*******************************************************************/
	/*************************编辑框改变时******************************************************************/
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String fileName = cjFileName.getText().toString().trim();
			//文件名与当前文件不一致时需要保存
			if(sceneFilesManager.openFileSrc.equals("")){
				if(!scene.getFileName().equals(fileName)){
					isNeedSave = true;
				}
			}else{
				// With a file open, its base name is taken between the last "/" and the last ".",
				// so a path ending in "/show1" plus a dotted suffix gives "show1". The watcher
				// only ever sets the flag and never clears it.
				if (!sceneFilesManager.openFileSrc.substring(sceneFilesManager.openFileSrc.lastIndexOf("/")+1, sceneFilesManager.openFileSrc.lastIndexOf(".")).equals(fileName)){
					isNeedSave = true;
				}
			}				
		}	
	};
	
	
}
