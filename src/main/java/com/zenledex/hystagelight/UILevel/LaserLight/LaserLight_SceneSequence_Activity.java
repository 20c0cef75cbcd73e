/*
 * Lets the user build a scene sequence, which is an ordered list of scene items, from scene files
 * on the SD card, then play it on a device or export it. A folder browser with a path gallery
 * lists scene files. The file adapter's add callback inserts an item at the selected row. Buttons
 * check, move, copy and delete items, and a selector activity sets each item's play time and
 * count. One list object is shared by sceneItemList, the item adapter and sceneSequence. Each edit
 * first writes an undo snapshot to a numbered file, and isNeedSave tracks unsaved changes so that
 * new and open can ask to save first.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenledex.hystagelight.BusinessLogicLevel.CommHandleManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.SceneFilesManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.SceneSequenceFilesManager;
import com.zenledex.hystagelight.ModelLevel.FileMessage;
import com.zenledex.hystagelight.ModelLevel.Scene;
import com.zenledex.hystagelight.ModelLevel.SceneItem;
import com.zenledex.hystagelight.ModelLevel.SceneSequence;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.DeciveManager.DeviveMessages;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FileHelper;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FilePathShow;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FilesManager;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog.CustomDialog;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Gallery.AlignLeftGallery;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Util;
import com.zenledex.hystagelight.UILevel.System_FileSelect_Activity;
import com.zenledex.hystagelight.UILevel.System_Selector_Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A single onClick dispatches every button and the three file bars by view id.
 */
public class LaserLight_SceneSequence_Activity extends Activity implements
		View.OnClickListener {
	/**
	 * Once the list holds more than this many items (32767), addNewSceneItem adds nothing.
	 */
	public static final int SCENE_MAXSIZE=Short.MAX_VALUE;
	/**
	 * Default play count for a new item. onActivityResult also treats a returned TypeId equal to
	 * this value as a play count.
	 */
	public static final int SELECT_PLAYCOUNT_VALUE=1;
	/**
	 * Default play time for a new item. A returned TypeId equal to this value is treated as a play
	 * time.
	 */
	public static final int SELECT_PLAYTIME_VALUE=5000;
	/**
	 * Relation value given to an item that ends a locked run or has been reset by
	 * updatePlayTimeValue.
	 */
	public static final int SELECT_RELTION_VALUE=0;
	//界面控件
	private ListView senceFileList;		//场景文件列表
	private ListView sceneItemListView;		//场景列表
	private ImageButton imgBtn_selectAll;		//全选按钮
	private ImageButton imgBtn_unSelectAll;		//取消全选按钮
	private ImageButton imgBtn_move;		//移动按钮
	private ImageButton imgBtn_copy;		//复制按钮
	private ImageButton imgBtn_delete;		//删除按钮
	private ImageButton imgBtn_revoke;		//撤销按钮
	private ImageButton imgBtn_rodo;		//重做按钮
	private Button btn_sendSenceSequence;		//发送场景序列按钮
	private Button btn_createTfFile;			//生成TF文件按钮
	
	private LinearLayout ll_newFile;			//新建文件
	private LinearLayout ll_openFile;			//打开文件
	private LinearLayout ll_saveFile;			//保存文件
	private EditText fileNameTxt;				//文件名文本框
	/**
	 * Shows curPathList as tappable path segments. Tapping one cuts the list back to that segment.
	 */
	private AlignLeftGallery mGallery;			//文件路径导航
	
	//辅助类
	private SceneFilesManager sceneFilesManager;		//场景文件管理
	private SceneSequenceFilesManager sceneSequenceFilesManager;		//场景序列文件管理
	private LaserLight_SceneSequence_Files_Adapter fileAdapter;	//文件列表适配器
	private LaserLight_SceneSequence_SceneItem_Adapter sceneItemAdapter;	//场景列表适配器
	private CommHandleManager commHandleManager;		//通信处理管理
	/**
	 * Rebuilt by every getFileDir call. Its positions match the file adapter's rows, so selectFile
	 * and addNewSceneItem index it directly.
	 */
	private List<FileMessage> fileMessageList=null;	//文件列表
	/**
	 * Shares its list object with the item adapter and sceneSequence. openSceneSequence replaces
	 * it with the opened sequence's list and hands that list to the adapter through updateData.
	 */
	private List<SceneItem> sceneItemList;		//场景列表
	private SceneSequence sceneSequence;	//场景序列对象
	/**
	 * Path segments from the SD card root down. The gallery click joins them with "/" to rebuild a
	 * folder path.
	 */
	private List<FilePathShow> curPathList=new ArrayList<FilePathShow>();
	private GalleryAdapter mAdapter;
	/**
	 * Set by edits and by the name watcher. Cleared by a successful save, a new file, a delete
	 * that empties the list, or an open. While it is false, saveFile writes nothing.
	 */
	private boolean isNeedSave=false;	//是否需要保存文件
	
	/**
	 * Marks the sequence unsaved whenever the typed name plus the sequence suffix differs from the
	 * current name. The watcher only sets the flag and never clears it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			String strSceneFileName = fileNameTxt.getText().toString().trim();
			strSceneFileName += sceneSequenceFilesManager.getSenceSequenceFileSuffixName();
			
			// An empty openFileSrc means no file is open, so the name held by sceneSequence is the
			// reference.
			if(sceneSequenceFilesManager.openFileSrc.equals("")){
				if(!sceneSequence.getFileName().equals(strSceneFileName)){
					isNeedSave=true;
				}
			}
			else{
				// With a file open, the reference is the opened file's name with its suffix.
				if(!strSceneFileName.equals(sceneSequenceFilesManager.getOpenedFileNameSuff())){
					isNeedSave=true;
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without an SD card the method returns before init, so no listener is attached and the
		// managers stay null. onResume checks this before it loads the list.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laserlight_scenesequence_activity);
		System_Util.configLanguage(this);//动态设定系统语言
		this.senceFileList = (ListView)findViewById(R.id.filesList);
		this.sceneItemListView = (ListView)findViewById(R.id.sceneItemList);
		this.imgBtn_selectAll = (ImageButton)findViewById(R.id.imgBtn_selectAll);
		this.imgBtn_unSelectAll = (ImageButton)findViewById(R.id.imgBtn_unSelectAll);
		this.imgBtn_move = (ImageButton)findViewById(R.id.imgBtn_move);
		this.imgBtn_copy = (ImageButton)findViewById(R.id.imgBtn_copy);
		this.imgBtn_delete = (ImageButton)findViewById(R.id.imgBtn_delete);
		this.imgBtn_revoke = (ImageButton)findViewById(R.id.imgBtn_revoke);
		this.imgBtn_rodo = (ImageButton)findViewById(R.id.imgBtn_redo);
		
		this.btn_sendSenceSequence = (Button)findViewById(R.id.btn_sendSenceSequence);
		this.btn_createTfFile = (Button)findViewById(R.id.btn_createTfFile);
		
		this.ll_newFile = (LinearLayout)findViewById(R.id.ll_newFile);
		this.ll_openFile = (LinearLayout)findViewById(R.id.ll_openFile);
		this.ll_saveFile = (LinearLayout)findViewById(R.id.ll_saveFile);
		this.fileNameTxt = (EditText)findViewById(R.id.fileNameTxt);
		this.mGallery = (AlignLeftGallery)findViewById(R.id.filePath);
		if (!DeviveMessages.ExistSDCard()) {// 如果SD卡不存在或无法使用，则无法把文件保存到SD卡
			Toast.makeText(this, "Insert SD Card！", Toast.LENGTH_SHORT).show();
			return;
		} 
		// init runs before the watcher is added at the line further down, so the default name that
		// init writes does not mark the sequence unsaved.
		init();
		this.senceFileList.setOnItemClickListener(this.senceFileListChick);
		this.sceneItemListView.setOnItemClickListener(this.sceneItemListChick);
		this.mGallery.setOnItemClickListener(this.mGalleryItemChick);
		// This is the last item listener set on the file list, so it is the one in effect. Tapping
		// a scene file sends that scene to the device, and tapping a folder opens it.
		this.senceFileList.setOnItemClickListener(this.senceFileItemChick);
		this.fileNameTxt.addTextChangedListener(this.textWatcher);
		this.ll_newFile.setOnClickListener(this);
		this.ll_openFile.setOnClickListener(this);
		this.ll_saveFile.setOnClickListener(this);
		this.imgBtn_selectAll.setOnClickListener(this);
		this.imgBtn_unSelectAll.setOnClickListener(this);
		this.imgBtn_move.setOnClickListener(this);
		this.imgBtn_copy.setOnClickListener(this);
		this.imgBtn_delete.setOnClickListener(this);
		this.imgBtn_revoke.setOnClickListener(this);
		this.imgBtn_rodo.setOnClickListener(this);
		
		this.btn_sendSenceSequence.setOnClickListener(this);
		this.btn_createTfFile.setOnClickListener(this);
		
	}
	
	//初始化
	private void init() {
		// getInstance is called again on each edit.
		commHandleManager=CommHandleManager.getInstance(this,null);
		fileNameTxt.setText(SceneSequenceFilesManager.SCENESEQUENCEFILE_DEFAULTTEXT);
		this.sceneSequenceFilesManager=SceneSequenceFilesManager.getInstance(this);
		this.sceneFilesManager=SceneFilesManager.getInstance(this);
		this.sceneItemList=new LinkedList<SceneItem>();
		// The adapter gets the same list object as sceneItemList, the lock callbacks and this
		// activity.
		this.sceneItemAdapter = new LaserLight_SceneSequence_SceneItem_Adapter(this,this.onLockChick,this.sceneItemList,this);
		this.sceneItemListView.setAdapter(this.sceneItemAdapter);
		
		this.sceneSequence=new SceneSequence();
		this.sceneSequence.setFileName(SceneSequenceFilesManager.SCENESEQUENCEFILE_DEFAULTTEXT);
		// From here on, the sequence and the adapter see the same list, so in-place edits reach
		// both.
		this.sceneSequence.setSceneItemList(this.sceneItemList);
	}
	
	/**
	 * 从其它窗口返回时执行该方法
	 */
	@Override
	public void onResume() {
		// 没有SD卡时未初始化，不加载文件列表
		if (sceneFilesManager != null) {
			// Runs on every resume, including the return from the file selector, the value
			// selector or TF export. Browsing therefore always restarts at the Scene folder.
			initSenceFilesPath();
			String path=sceneFilesManager.getSceneFilesDirPath();
			getFileDir(path); 
		}
		super.onResume();
	}
	
	//初始化场景文件路径
	private void initSenceFilesPath(){
		// Clearing first stops repeated resumes from appending the fixed segments again.
		curPathList.clear(); 
		String rootPath = FilesManager.getSDcardPath();
		// The first segment is the absolute SD card path. The others are folder names joined to it
		// with "/" when a segment is tapped.
		FilePathShow path1 = new FilePathShow();
		path1.filePathValue=rootPath;
		path1.isRootDir=true;
		curPathList.add(path1);
		
		FilePathShow path2 = new FilePathShow();
		path2.filePathValue="HYStageLight";
		curPathList.add(path2);
		
		FilePathShow path3 = new FilePathShow();
		path3.filePathValue="JGDFiles";
		curPathList.add(path3);
		
		FilePathShow path4 = new FilePathShow();
		path4.filePathValue="Scene";
		// isTopDir marks the deepest segment. selectFile moves this mark to each new folder.
		path4.isTopDir=true;
		curPathList.add(path4);
		
		// The adapter is created once. Later resumes only refresh it, because curPathList is read
		// in place.
		if (mAdapter == null) {
			mAdapter = new GalleryAdapter();
			mGallery.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged(); 
		}
	}
	
	/**
	 * 获取某一路径下的文件\文件夹列表
	 * 
	 * @param filePath
	 *            文件路径
	 */
	public void getFileDir(String filePath) {
		try {
			// A fresh list is built on each call. If the folder is missing or unreadable,
			// listFiles returns null and the list stays empty.
			fileMessageList = new ArrayList<FileMessage>();
			File f = new File(filePath);
			File[] files = f.listFiles();// 列出所有文件

			if (files != null) {
				for (File file : files) {
					String fileName = file.getName();
					// Lists regular files with the scene suffix and every folder. A folder whose
					// name ends with the suffix falls to the second branch and is listed as a
					// folder.
					if (fileName
							.endsWith(sceneFilesManager.getSenceFileSuffixName())
							&& file.isFile()) {// 只列出场景文件扩展名的文件
						FileMessage fileMessage = new FileMessage();
						fileMessage.fileName = file.getName();// 文件名
						fileMessage.filePath = file.getPath();// 文件路径
						fileMessage.isFile = true;
						fileMessageList.add(fileMessage);
					} else if (file.isDirectory()) {
						FileMessage fileMessage = new FileMessage();
						fileMessage.fileName = file.getName();
						fileMessage.filePath = file.getPath();
						fileMessage.isFile = false;
						fileMessageList.add(fileMessage);
					}
				}
			}
			// The adapter is rebuilt each time, and iAddSceneItem is passed to it so that its rows
			// can add scenes.
			fileAdapter = new LaserLight_SceneSequence_Files_Adapter(this, fileMessageList,iAddSceneItem);
			senceFileList.setAdapter(fileAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//执行新建文件的过程
	private void doNewFile(){
		// A play still running reads this list, so it stops before the list is emptied.
		commHandleManager.cancelSendSceneSequenceTask();
		// Cleared in place, so the adapter and sceneSequence see the empty list without being
		// rebound.
		sceneItemList.clear();
		fileNameTxt.setText(SceneSequenceFilesManager.SCENESEQUENCEFILE_DEFAULTTEXT);
		sceneSequence.setFileName(SceneSequenceFilesManager.SCENESEQUENCEFILE_DEFAULTTEXT+sceneSequenceFilesManager.getSenceSequenceFileSuffixName());
		sceneSequence.setSceneItemList(this.sceneItemList);
		// An empty openFileSrc tells the name watcher and saveFile that no file is open.
		this.sceneSequenceFilesManager.openFileSrc="";
		// Makes sending possible again after a sequence with missing scene files.
		sceneSequence.setmIsComplete(true);
		this.sceneItemAdapter.notifyDataSetChanged();
		// Must come after setText, because setText runs the watcher and the watcher may have set
		// the flag again.
		isNeedSave=false;
	}
	
	//新建文件
	private void newFile(){
		// With unsaved changes the user is asked first. "Yes" resets only when saveFile returns 0.
		// A missing name, a failed write or the overwrite prompt all return something else and
		// keep the sequence. "No" discards the changes.
		if(isNeedSave==true){
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(getString(R.string.laserlight_savefile_ask_txt));
			builder.setTitle(getString(R.string.title_alert));
			builder.setPositiveButton(getString(R.string.system_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(saveFile()==0){
								doNewFile();
							}
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(getString(R.string.system_no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

                            doNewFile();

							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		else{
			doNewFile();
		}
	}
	
	//执行打开文件的过程
	private void gotoOpenFile(){
        // Launches the sequence file selector with request code 0. onActivityResult picks up the
        // chosen path under "fileSrc".
        Intent selectFolder = new Intent(this,System_FileSelect_Activity.class);
        //传递打开文件后缀名字符
        selectFolder.putExtra("fileSuffix",this.sceneSequenceFilesManager.getSenceSequenceFileSuffixName());
        //传递 顶级目录名
        selectFolder.putExtra("proPath",this.sceneSequenceFilesManager.getLaserLightDirPath());
        //传递 父目录名
        selectFolder.putExtra("proDir", "JGDFiles");
        //传递 当前目录名
        selectFolder.putExtra("curDir","SceneSequence");
        
        startActivityForResult(selectFolder, 0);
        // The slide animation is applied through getParent(), the activity this one is embedded
        // in.
        getParent().overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_right_out);

	}
	
	//打开文件
	private void openFile(){
		// Same save-first flow as newFile. Here the file selector opens only after a save that
		// returns 0, or after "No".
		if(isNeedSave==true){
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(getString(R.string.laserlight_savefile_ask_txt));
			builder.setTitle(getString(R.string.title_alert));
			builder.setPositiveButton(getString(R.string.system_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(saveFile()==0){
								gotoOpenFile();
							}
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(getString(R.string.system_no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
                            gotoOpenFile();

							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		else{
			gotoOpenFile();
		}
	}
	
	//保存文件
 	private int saveFile(){ 
		// Returns 0 after a written save and the manager's nonzero code after a failed write. It
		// returns -3 when nothing is unsaved, when the name is too short, or when an overwrite
		// prompt has been shown.
		if(isNeedSave==true){ 		
			// For example, the name "show" becomes "show" plus the sequence suffix, under the
			// sequence folder.
			String strSceneFileName = fileNameTxt.getText().toString().trim();
			strSceneFileName+=sceneSequenceFilesManager.getSenceSequenceFileSuffixName();
	        String strFile = sceneSequenceFilesManager.getSenceSequenceFilesDirPath()+strSceneFileName;
			// The full name must be longer than the scene file suffix. Otherwise focus returns to
			// the name box with a prompt.
			if(strSceneFileName.length()>sceneFilesManager.getSenceFileSuffixName().length()){
				if(!sceneSequenceFilesManager.isExistFile(strFile)){
					sceneSequence.setFileName(strSceneFileName);
					int returnValue=sceneSequenceFilesManager.saveFile(this.sceneSequence, strFile);
					if(returnValue==0){
						// Recording the path lets the name watcher compare later edits against
						// this saved name.
						this.sceneSequenceFilesManager.openFileSrc=strFile;
						this.isNeedSave=false;
						Toast.makeText(this,getString(R.string.laserlight_savesuccess_txt),Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(this,getString(R.string.laserlight_savefailure_txt),Toast.LENGTH_SHORT).show();
					}
					
					return returnValue;
				}
				else{
					// The answer comes later in a dialog, so -3 is returned now. newFile and
					// openFile do not go on, even if the user overwrites.
					askIsCoverFile(strFile);
				}
			}
			else{
				System_Util.setEditGetFocus(fileNameTxt);
				Toast.makeText(this,getString(R.string.laserlight_sencesequence_write_sencesequencename_txt),Toast.LENGTH_SHORT).show();
			}
		}
		
		return -3;
	}
	
	//询问是否覆盖原文件
	private void askIsCoverFile(final String strFileSrc){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(getString(R.string.laserlight_savefailure_samename_txt));
		builder.setTitle(getString(R.string.title_alert));
		builder.setPositiveButton(getString(R.string.system_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int returnValue=sceneSequenceFilesManager.saveFile(sceneSequence, strFileSrc);
						if(returnValue==0){
							sceneSequenceFilesManager.openFileSrc=strFileSrc;
							isNeedSave=false;
							Toast.makeText(LaserLight_SceneSequence_Activity.this,getString(R.string.laserlight_savesuccess_txt),Toast.LENGTH_SHORT).show();
						}
						else{
							Toast.makeText(LaserLight_SceneSequence_Activity.this,getString(R.string.laserlight_savefailure_txt),Toast.LENGTH_SHORT).show();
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
	
	//撤销缓存
	private int revokeFileName=0;
	//重做缓存
	private int redoFileName=0;
	
	//执行撤销操作
	private  boolean revoke(){	
		// For example, after three edits the counter is 3. Undo loads 3.rk, which holds the state
		// before the third edit, and lowers the counter to 2.
		if(revokeFileName>0){
			// This path is built from the sequence folder plus "RevokeTmp/". saveRevokeData writes
			// under getRevokeFilesDirPath(), so both must name the same folder.
			String revokeFileSrc=sceneSequenceFilesManager.getSenceSequenceFilesDirPath()+"RevokeTmp/"+revokeFileName+".rk";
			openSceneSequence(revokeFileSrc);
			revokeFileName--;
			isNeedSave=true;
			return true;
		}
		return false;
	}
	
	/**
	 * 保存数据 以备撤销
	 * 意图： 每次操作之前保存当前界面的状态； 
	 * 如果撤销； 其目的是返回操作之前的界面状态；
	 * 为了达到此目的，则在每次操作之前前保存；
	 * 如果重做；其目的是返回撤销之前的界面状态；
	 * 为了达到此目的，则在每次撤销之前保存；
	 * */
	 
	private void saveRevokeData(boolean mSaveRevokeData){
		//判断 撤销前 是否要保存数据 ；attention =true要保存数据 
		if(!mSaveRevokeData){
			// A false argument means the call comes before a redo. It writes nothing when there is
			// nothing to redo and undo snapshots already exist.
			if(this.redoFileName==0){
				if(revokeFileName>0){
					return;
				}
			}
		}
		else{
			// A new edit makes the redo snapshots outdated.
			this.redoFileName=0;
		}
		String strRevokePath=sceneSequenceFilesManager.getRevokeFilesDirPath();
		//如果撤销序列不满十个 继续计算
		if(revokeFileName<10){
			revokeFileName++;
		}
		else{
			sceneSequenceFilesManager.changeTmpFile(strRevokePath, this.revokeFileName,".rk");
		}
		String strFile=strRevokePath+this.revokeFileName+".rk";
		sceneSequenceFilesManager.saveFile(this.sceneSequence,strFile);
	}
	
	//保存重做文件
	private void saveReDoData(){
		// Called before an undo. It skips writing when no undo snapshot exists but a redo snapshot
		// does.
		if(revokeFileName==0){
			if(redoFileName>0){
				return;
			}
		}
		String rodoFilesDirPath=sceneSequenceFilesManager.getRodoFilesDirPath();
		// The count stops at 10 and no changeTmpFile call is made, so further writes replace
		// 10.rd.
		if(redoFileName<10){
			redoFileName++;
		}
		String strFile=rodoFilesDirPath+this.redoFileName+".rd";
		sceneSequenceFilesManager.saveFile(this.sceneSequence,strFile);
	}
	
	//执行重做
    private void redo(){
		// Loads the newest redo snapshot and then lowers the count, so repeated redos walk back
		// through older .rd files.
		if(redoFileName>0){
			String rodoFileSrc=sceneSequenceFilesManager.getRodoFilesDirPath()+this.redoFileName+".rd";
			openSceneSequence(rodoFileSrc);
			redoFileName--;
		}
	}
    
    //文件列表点击事件
	private AdapterView.OnItemClickListener senceFileItemChick=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// A file row opens that scene file and sends it to the device at once. A folder row
			// descends into the folder.
			boolean isFileSrc=fileAdapter.getItem(position).isFile;
			if(isFileSrc==true){
				Scene scene=sceneFilesManager.openFile(fileAdapter.getItem(position).filePath);
				commHandleManager.sendScene(scene);
			}
			else{
				selectFile(position);
			}
		}
	};
	
	//场景列表点击事件
	private AdapterView.OnItemClickListener sceneItemListChick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Exactly one item ends up selected. This selection is separate from the check boxes
			// that select all, move, copy and delete use.
			for(int i=0;i<sceneItemList.size();i++){
				SceneItem sceneItem=sceneItemList.get(i);
				sceneItem.setSelected(false);
				if(i==position){
					sceneItem.setSelected(true);
				}
			}
			sceneItemAdapter.notifyDataSetChanged();
			// Tapping an item also sends its scene to the device.
			Scene scene=sceneItemList.get(position).getScene();
			commHandleManager.sendScene(scene);
		}
	};
    
	//选择文件列表点击事件
	private AdapterView.OnItemClickListener senceFileListChick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// selectFile acts only on folders, so file rows do nothing here.
			selectFile(position);
		}
	};
	//点击路径项
	private AlignLeftGallery.IOnItemClickListener mGalleryItemChick = new AlignLeftGallery.IOnItemClickListener() {
		@Override
		public void onItemClick(int position) {

			String filePath = "";

			// For example, with segments root, "HYStageLight", "JGDFiles", "Scene", tapping 1
			// gives root + "/HYStageLight/" and keeps two segments.
			for (int i = 0; i <= position; i++) {
				filePath += curPathList.get(i).filePathValue + "/";
			}

			// 将选中的路径之后的路径全部删除
			for (int i = position + 1; i < curPathList.size();) {
				curPathList.remove(i);
			}

			mAdapter.notifyDataSetChanged();
			getFileDir(filePath);

		}
	};
	
	/**
	 * beforeLockChick writes an undo snapshot. onLockChick takes the adapter's list as the
	 * sequence's list and marks the sequence unsaved. The adapter decides when each one runs.
	 */
	private LaserLight_SceneSequence_SceneItem_Adapter.IOnLockChick onLockChick=new LaserLight_SceneSequence_SceneItem_Adapter.IOnLockChick() {
		@Override
		public void onLockChick() {
			sceneSequence.setSceneItemList(sceneItemAdapter.getSceneItemList());
			isNeedSave=true;
		}

		@Override
		public void beforeLockChick() {
			saveRevokeData(true);
		}
	};
	
	//添加场景文件到场景列表
	private LaserLight_SceneSequence_Files_Adapter.IAddSceneItem iAddSceneItem=new LaserLight_SceneSequence_Files_Adapter.IAddSceneItem() {
		@Override
		public void addSceneItem(int position) {
			
			addNewSceneItem(position);
		}
	};
	

	
	/** 
     * Called when a view has been clicked. 
     * //单击事件处理函数
     * @param v 
     *            The view that was clicked. 
     */  
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_newFile:
			newFile();
			break;
		case R.id.ll_openFile:
			openFile();
			break;
		case R.id.ll_saveFile:
			saveFile();
			break;
		case R.id.imgBtn_selectAll:
			// Select all and unselect all change only the check boxes, not the single tapped
			// selection.
			for(SceneItem sceneItem:sceneItemList){
				sceneItem.setSelectSceneChk(true);
			}
			sceneItemAdapter.notifyDataSetChanged();
			break;
		case R.id.imgBtn_unSelectAll:
			for(SceneItem sceneItem:sceneItemList){
				sceneItem.setSelectSceneChk(false);
			}
			sceneItemAdapter.notifyDataSetChanged();
			break;
		case R.id.imgBtn_move:
			moveScenes();
			break;
		case R.id.imgBtn_copy:
			copyScenes();
			break;
		case R.id.imgBtn_delete:
			deleteScenes();
			break;
		case R.id.imgBtn_revoke:
			// The current state is saved as a redo snapshot before the undo replaces it, so redo
			// can bring it back.
			saveReDoData();
			revoke();
			break;
		case R.id.imgBtn_redo:
			// The current state is saved as an undo snapshot before the redo replaces it.
			saveRevokeData(false);
			redo(); 
			break;
			
		case R.id.btn_sendSenceSequence:
			// Sends only when no play is running and every scene file was found on open.
			// Otherwise "Yes" cancels the running play.
			if(this.sceneSequence.getIsComplete()==true){
				commHandleManager.sendSceneSequence(this.sceneSequence);
			}
			else{
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setMessage(getString(R.string.laserlight_savefile_ask_txt));
				builder.setTitle(getString(R.string.title_alert));
				builder.setPositiveButton(getString(R.string.system_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								commHandleManager.cancelSendSceneSequenceTask();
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
			break;
		case R.id.btn_createTfFile:
			// Export needs at least one item. The sequence travels as a Serializable extra, so the
			// TF activity gets a copy of it.
			if(this.sceneSequence.getSceneItemList()!=null&&this.sceneSequence.getSceneItemList().size()>0){
				Intent intent =new Intent(this,LaserLight_CreateTFFile_Activity.class);
				Bundle mBundle=new Bundle();
				mBundle.putSerializable("sceneSequence", this.sceneSequence);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
			break;
		default:
			break;
			}
		}
	
	/** 
	 * Open a Selector to select the value;
	 * 打开选择数值界面；
	 * @param typeId
	 * 选择数值的类型;
	 * @param Start
	 * 起始值;
	 * @param End
	 * 结束值;
	 * @param curValue
	 * 当前值;
	 * @param sencePosition
	 * 场景索引
	 */  
	public void selectValue(int typeId,int Start,int End,int curValue,int sencePosition){
		// Uses request code 1. TagId carries the item row, so onActivityResult knows which item to
		// update with CurValue.
		Intent slectIntent=new Intent(this,System_Selector_Activity.class);
		slectIntent.putExtra("TypeId",typeId);
		slectIntent.putExtra("CurValue", curValue);
		slectIntent.putExtra("MinValue", Start);
		slectIntent.putExtra("MaxValue", End);
		slectIntent.putExtra("TagId", sencePosition);
		startActivityForResult(slectIntent, 1);
	}
	
	/** 
     * Called when an activity you launched exits, giving you the requestCode 
     * //从其他界面返回时执行
     * you started it with, the resultCode it returned, and any additional data 
     * from it.  The <var>resultCode</var> will be 
     * {@link #RESULT_CANCELED} if the activity explicitly returned that, 
     * didn't return any result, or crashed during its operation. 
     * 
     * <p>You will receive this call immediately before onResume() when your 
     * activity is re-starting. 
     * 
     *  
     * @param resultCode The integer result code returned by the child activity  
     *                   through its setResult(). 
     * @param data An Intent, which can return result data to the caller  
     *               (various data can be attached to Intent "extras"). 
     *  
     * @see #startActivityForResult 
     * @see #createPendingResult 
     * @see #setResult(int) 
     */  	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result without data or extras changes nothing, whatever the request code.
		if(data==null){return;}
		Bundle bundle=data.getExtras();
		if(bundle==null){return;}
		if (requestCode ==0 && resultCode == Activity.RESULT_OK)
		{
			try {
				String fileSrc=bundle.getString("fileSrc");
				// The open is wrapped so that a failure shows a toast instead of ending the
				// activity.
				openSceneSequence(fileSrc);
			} catch (Exception e) {
				Toast.makeText(this,"Open Fialure!",Toast.LENGTH_SHORT).show();
			}
			// The counters reset after any open, even a failed one, so snapshots of the previous
			// sequence can no longer be reached.
			redoFileName=0;
			revokeFileName=0;
			// Cleared last, because setText inside openSceneSequence runs the name watcher.
			this.isNeedSave=false;
		}
		else if(requestCode ==1 && resultCode == Activity.RESULT_OK){
			int typeId=bundle.getInt("TypeId");
			int position=bundle.getInt("TagId");
			int curValue=bundle.getInt("CurValue");
			// The undo snapshot is written before the item changes.
			saveRevokeData(true);
			if(typeId==SELECT_PLAYTIME_VALUE){
				this.sceneItemList.get(position).setPlayTime(curValue);
			}
			else if(typeId==SELECT_PLAYCOUNT_VALUE){
				this.sceneItemList.get(position).setPlayCount(curValue);
				this.sceneItemList.get(position).setRelationValue(curValue);
				if(position<this.sceneItemList.size()-1){
					for(int i=position+1;i<this.sceneItemList.size();i++){
						if(this.sceneItemList.get(i).getLockState()==false){
							this.sceneItemList.get(i-1).setRelationValue(LaserLight_SceneSequence_Activity.SELECT_RELTION_VALUE);
							break;
						}
						else{
							this.sceneItemList.get(i).setPlayCount(curValue);
							this.sceneItemList.get(i).setRelationValue(curValue);
						}
					}
				}
				else{
					// When the last item is edited, it gets relation 0.
					this.sceneItemList.get(position).setRelationValue(LaserLight_SceneSequence_Activity.SELECT_RELTION_VALUE);
				}
			}
			this.sceneItemAdapter.notifyDataSetChanged();
			isNeedSave=true;
		}
	}
	
	/**
	 * 更新列表
	 * @param position
	 */
	public void selectFile(int position) {
		// The row is looked up in the current list and then checked on disk, so only folders
		// change the view.
		String filePath = fileMessageList.get(position).filePath;
		boolean isDirectory = new File(filePath).isDirectory();// 判断是文件还是文件夹
		if (isDirectory == true) {
			Iterator<FilePathShow> it = curPathList.iterator();
			while (it.hasNext()) {
				FilePathShow path = it.next();
				// The mark moves to the new deepest segment.
				path.isTopDir = false;
			}
			FilePathShow path2 = new FilePathShow();
			path2.filePathValue = fileMessageList.get(position).fileName;
			path2.isTopDir = true;
			curPathList.add(path2);
			// Setting the adapter again makes the gallery redraw with the added segment.
			mGallery.setAdapter(mAdapter);
			getFileDir(filePath);
		}

	}
	
	//移动场景
	private void moveScenes(){
		  int selectItemIndex=this.sceneItemAdapter.getSelectItemIndex(); 
		  // Needs a selected row and at least one checked item. isSaveRevokeData also writes the
		  // undo snapshot.
		  if(selectItemIndex>=0){
			  if(this.isSaveRevokeData()){
				  // Nothing moves when the selected row is itself checked.
				  if(this.sceneItemList.get(selectItemIndex).getSelectSceneChk()&&this.sceneItemList.get(selectItemIndex).getSelected()){
					  return;
				  }
				  List<SceneItem> tmpSceneItemList=new ArrayList<SceneItem>();
				  for (SceneItem sceneItem:sceneItemList) {
					  if(sceneItem.getSelectSceneChk()){
						  tmpSceneItemList.add(sceneItem);
					  }
				  }
				  // For example, A, B (checked), C, D (selected), E (checked) becomes A, C, D. The
				  // selected row is now at 2, giving A, C, B, E, D.
				  this.sceneItemList.removeAll(tmpSceneItemList);
				  int selectIndex=0;
				  // If no row is selected after the removal, the checked items go to the front.
				  for (int j=0;j<this.sceneItemList.size();j++) {
					  if(this.sceneItemList.get(j).getSelected()){
						  selectIndex=j;
						  break;
					  }
				  }
				  sceneItemList.addAll(selectIndex,tmpSceneItemList);
				  this.sceneItemAdapter.updateData(this.sceneItemList);
				  this.sceneItemAdapter.notifyDataSetChanged();
				  isNeedSave=true;
			  }
		  } 
	}
	
	//复制场景
	private void copyScenes(){
		
		 int selectItemIndex=this.sceneItemAdapter.getSelectItemIndex(); 
		 // Copies go before the row at selectItemIndex, in their original order, and their check
		 // boxes stay set.
		 if(selectItemIndex>=0){
			 if(this.isSaveRevokeData()){
				List<SceneItem> tmpSceneItemList=new LinkedList<SceneItem>(); 
				 for (SceneItem sceneItem:sceneItemList) {
					 if(sceneItem.getSelectSceneChk()){
						 SceneItem sceneItem2=new SceneItem();
						 sceneItem2.setSelectSceneChk(sceneItem.getSelectSceneChk());
						 // Copies start unlocked and unselected.
						 sceneItem2.setLockState(false);
						 sceneItem2.setSelected(false);
						 sceneItem2.setPlayTime(sceneItem.getPlayTime());
						 sceneItem2.setPlayCount(sceneItem.getPlayCount());
						 sceneItem2.setRelationValue(sceneItem.getRelationValue());
						 sceneItem2.setSceneFileSrc(sceneItem.getSceneFileSrc());
						 // The copy is given the same Scene object as the original.
						 sceneItem2.setScene(sceneItem.getScene());
						 tmpSceneItemList.add(sceneItem2);
					 }
				 }
				 sceneItemList.addAll(selectItemIndex,tmpSceneItemList);
				 this.sceneItemAdapter.updateData(this.sceneItemList);
				 this.sceneItemAdapter.notifyDataSetChanged();
				 isNeedSave=true;
			 }
		 } 
	}
	
	/**
	 * Returns true only if some item is checked, and writes one undo snapshot first. With nothing
	 * checked, move, copy and delete leave the undo history untouched.
	 */
	private boolean isSaveRevokeData(){
		for (SceneItem sceneItem:sceneItemList) {
			if(sceneItem.getSelectSceneChk()){
				saveRevokeData(true);
				return true;
			}
		}
		return false;
	}
	
	//删除场景
	private void deleteScenes(){
		 if(this.isSaveRevokeData()){
			 boolean isDelete=false;
			 // Removal goes through the iterator so that the list can shrink during the loop.
			 Iterator<SceneItem>it=sceneItemList.iterator();
			 while(it.hasNext()){
				 SceneItem sceneItem =it.next();
				 if(sceneItem.getSelectSceneChk()){
					 it.remove();
					 isDelete=true;
				 }
			 }
			 if(isDelete==true){
				 this.sceneItemAdapter.notifyDataSetChanged();	
				 isNeedSave=true;
				 // An emptied list counts as nothing to save.
				 if(sceneItemList.size()==0){
					 isNeedSave=false;
				 }
			 }
		 }  
	}
	/**
	 * 添加新的场景文件到场景列表
	 * @param senceFilePosition
	 */
	public void addNewSceneItem(int senceFilePosition){
		// No item is added once the list holds more than SCENE_MAXSIZE items.
		if(this.sceneItemList.size()>SCENE_MAXSIZE){
			return;
		}
		int selectItemIndex=this.sceneItemAdapter.getSelectItemIndex();
		// A list that is not empty needs a selected row to insert at. Without one, nothing is
		// added.
		if(this.sceneItemList.size()>0&&selectItemIndex<0){
			return;
		}
		saveRevokeData(true);
		if(this.sceneItemList.size()>0){
			// The selected row's lock is cleared before the new item is inserted in front of it.
			this.sceneItemList.get(selectItemIndex).setLockState(false); 
		}
		
		String scenSceneSrc=fileMessageList.get(senceFilePosition).filePath;
		// The scene is read from disk now, and its file name is taken from its path.
		Scene scene=sceneFilesManager.openFile(scenSceneSrc);
		scene.setFileName(sceneFilesManager.getFileNameSuff(scenSceneSrc));
		SceneItem sceneItem=new SceneItem();
		sceneItem.setSceneFileSrc(fileMessageList.get(senceFilePosition).filePath);
		sceneItem.setSelectSceneChk(false);
		sceneItem.setSelected(false);
		sceneItem.setLockState(false);
		sceneItem.setPlayCount(LaserLight_SceneSequence_Activity.SELECT_PLAYCOUNT_VALUE);
		sceneItem.setPlayTime(LaserLight_SceneSequence_Activity.SELECT_PLAYTIME_VALUE);
		sceneItem.setRelationValue(LaserLight_SceneSequence_Activity.SELECT_RELTION_VALUE);
		sceneItem.setScene(scene);
		
		if(this.sceneItemList.size()==0){
			// The first item of an empty list becomes the selection.
			sceneItem.setSelected(true);
		}
		int displayIndex=0;
		if(selectItemIndex<0){
			displayIndex=0;
		}else{
			displayIndex=selectItemIndex;
		} 
		
		// The new item takes the selected row's index, so it sits before that row. With an empty
		// list it goes at index 0.
		this.sceneItemList.add(displayIndex,sceneItem);
		this.updatePlayTimeValue();
		this.sceneItemAdapter.updateData(this.sceneItemList);
		this.sceneItemAdapter.notifyDataSetChanged();
		// Done after updateData, so the sequence points at the same list as the adapter.
		sceneSequence.setSceneItemList(this.sceneItemList);
		isNeedSave=true;
	}
		
	// 未与相邻场景锁定的场景恢复默认播放次数和关联值
	private void updatePlayTimeValue(){
		for(int i=0;i<this.sceneItemList.size();i++){
			if(i==0){
				if(this.sceneItemList.size()>1){
					if(this.sceneItemList.get(i+1).getLockState()==false){
						this.sceneItemList.get(i).setPlayCount(1);
						this.sceneItemList.get(i).setRelationValue(LaserLight_SceneSequence_Activity.SELECT_RELTION_VALUE);
					}
				}
				else{
					this.sceneItemList.get(i).setPlayCount(1);
					this.sceneItemList.get(i).setRelationValue(LaserLight_SceneSequence_Activity.SELECT_RELTION_VALUE);
				}
			}
			else if(i>0&&i<this.sceneItemList.size()-1){
				if(this.sceneItemList.get(i-1).getLockState()==false&&this.sceneItemList.get(i+1).getLockState()==false){
					this.sceneItemList.get(i).setPlayCount(1);
					this.sceneItemList.get(i).setRelationValue(LaserLight_SceneSequence_Activity.SELECT_RELTION_VALUE);
				} 
			}
			else{
				if(this.sceneItemList.get(i-1).getLockState()==false){
					this.sceneItemList.get(i).setPlayCount(1);
					this.sceneItemList.get(i).setRelationValue(LaserLight_SceneSequence_Activity.SELECT_RELTION_VALUE);
				} 
			}
		}
	}
	
	//打开场景序列文件
	private void openSceneSequence(String stSceneSequenseFileSrc){ 
		String fileName=null;
		// Undo and redo snapshots keep the current file name, and they leave the name box and
		// openFileSrc alone.
		if(stSceneSequenseFileSrc.endsWith(".rk")||stSceneSequenseFileSrc.endsWith(".rd")){
			fileName=this.sceneSequence.getFileName();
		}
		else{
			fileName=sceneSequenceFilesManager.getFileName(stSceneSequenseFileSrc);
			// This setText runs the name watcher before openFileSrc is updated on the next step.
			this.fileNameTxt.setText(fileName);
			this.sceneSequenceFilesManager.openFileSrc=stSceneSequenseFileSrc;
			fileName=sceneSequenceFilesManager.getFileNameSuff(stSceneSequenseFileSrc);
		}
		
		// The opened object replaces sceneSequence, so its list becomes the shared list from the
		// steps below onward.
		sceneSequence=sceneSequenceFilesManager.openFile(stSceneSequenseFileSrc);
		sceneSequence.setFileName(fileName);
		Iterator<SceneItem> ite=sceneSequence.getSceneItemList().iterator();
		while(ite.hasNext()){
			SceneItem sceneItem=ite.next();
			Scene scene=new Scene();
			//打开场景序列中的场景文件
			if(FileHelper.isExistFile(sceneItem.getSceneFileSrc())){
				scene= sceneFilesManager.openFile(sceneItem.getSceneFileSrc());
			}
			else{
				sceneSequence.setmIsComplete(false);
			}
			scene.setFileName(sceneFilesManager.getFileNameSuff(sceneItem.getSceneFileSrc()));
			sceneItem.setScene(scene);
			
		}
		this.sceneItemList=sceneSequence.getSceneItemList();
		this.sceneItemAdapter.updateData(this.sceneItemList);
		this.sceneItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Renders curPathList as the path gallery. A new view is inflated on every call, and each item
	 * id is 0.
	 */
	class GalleryAdapter extends BaseAdapter {

		public int getCount() {
			return curPathList.size();
		}

		public Object getItem(int position) {
			return curPathList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View pathView = LayoutInflater.from(
					LaserLight_SceneSequence_Activity.this).inflate( 
					R.layout.system_filesselect_gallery_adapter_item, null);

			TextView textView = (TextView) pathView.findViewById(R.id.text);

			String strFilePath = curPathList.get(position).getFilePathValueTxt();
			// A Paint set to the text view's size measures how wide the segment text will be.
			Paint paint = new Paint();
			paint.setTextSize(textView.getTextSize());
			// Width fits the crumb text plus 10 px. The height fills the gallery row.
			int width = (int) paint.measureText(strFilePath) + 10;

			textView.setText(strFilePath);

			Gallery.LayoutParams para = new Gallery.LayoutParams(width, Gallery.LayoutParams.MATCH_PARENT);
			pathView.setLayoutParams(para);
			return pathView;
		}
	}
}
