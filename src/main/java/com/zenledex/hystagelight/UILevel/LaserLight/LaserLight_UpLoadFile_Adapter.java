/*
 * Shows a list of files, each with a checkbox, and uploads the checked, enabled ones to a server
 * one at a time, repainting each row to show its progress. upLoadFiles schedules an
 * UpLoadFilesTask on a Timer. Each tick, on the timer thread, looks for the next checked, enabled
 * item from upLoadFileIndex and posts a message to upLoadFileHandler, which calls upLoadFile on
 * the handler's thread. The HTTP callbacks mark the item, advance upLoadFileIndex and clear
 * isUpLoadingFile, so the next tick moves on. When no item is left, the task reports finish
 * through iTaskState and cancels itself together with its timer.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenledex.hystagelight.ModelLevel.ITaskState;
import com.zenledex.hystagelight.ModelLevel.TaskState;
import com.zenledex.hystagelight.ModelLevel.UpDownLoadFileBaseItem;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Dimen_Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

@SuppressLint({ "ViewHolder", "InflateParams", "HandlerLeak" })
public class LaserLight_UpLoadFile_Adapter extends BaseAdapter {

	/**
	 * <pre>
	 * 文件上传列表的适配器。
	 * 通过定时任务依次将选中的文件上传到服务器，并在列表中显示上传进度。
	 * </pre>
	 */

	private List<UpDownLoadFileBaseItem> fileList;
	private Context mContext = null;
	private LayoutInflater mInflater = null;

	// 进度条
	private final int UPDATE_PROGRESS_TIME = 2000;

	// Task for the current batch. It is replaced by a new one only when it is Free, because a
	// cancelled TimerTask cannot be scheduled again.
	private UpLoadFilesTask upLoadFilesTask;
	private Timer upLoadFilesTimer;
	// True while one upload is in flight. Timer ticks that see it set do nothing, which keeps the
	// uploads strictly one after another.
	private boolean isUpLoadingFile = false;
	private ITaskState iTaskState;
	private AsyncHttpClient client;
	// Position in fileList where the next search for an upload starts. The HTTP callbacks read it
	// to find which item they belong to, then step it by one.
	private int upLoadFileIndex = 0;
	// Time of the last progress repaint in milliseconds. It is reset to 0 for each file, so the
	// first progress callback of a file always repaints.
	private long lastUpdateTime = 0;

	// One bitmap shared by every row whose progress lies strictly between 0 and 100; only one file
	// uploads at a time, so one is enough.
	private Drawable progressDrawable;

	// 界面数据
	private int screenWidth;
	private int itemHeight;
	private float progressTxtSize;
	private Drawable itemNormalColor;
	private Drawable itemFailureColor;

	public LaserLight_UpLoadFile_Adapter(Context context, ITaskState iTaskState, List<UpDownLoadFileBaseItem> fileList) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.fileList = fileList;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.iTaskState = iTaskState;

		// Width in pixels of the progress bitmap, so the bar spans the full screen width.
		screenWidth = wm.getDefaultDisplay().getWidth();
		itemHeight = (int) context.getResources().getDimension(R.dimen.laserlight_updownloadfiles_itemheight);
		itemNormalColor = mContext.getResources().getDrawable(R.drawable.laserlight_updownloadfiles_itemnormalbg);
		itemFailureColor = mContext.getResources().getDrawable(R.drawable.laserlight_updownloadfiles_itemfailurebg);
		progressTxtSize = mContext.getResources().getDimension(R.dimen.laserlight_updownloadfiles_progresstxtsize);
	}

	public void updateData(List<UpDownLoadFileBaseItem> fileList) {
		this.fileList = fileList;
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public final class ViewHolder {

		public CheckBox isChecked_chk;
		public TextView fileName_tv;
		public LinearLayout ll_itemLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 缓存机制，如果已经存在改view，则直接从缓存中进行加载
		final ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.laserlight_updownloadfile_adapter_item, null);

			viewHolder.isChecked_chk = ((CheckBox) convertView.findViewById(R.id.chk_upDownLoadFile));
			viewHolder.fileName_tv = ((TextView) convertView.findViewById(R.id.fileName_tv));
			viewHolder.ll_itemLayout = ((LinearLayout) convertView.findViewById(R.id.ll_itemLayout));

			// 将ViewHoder存储至Tag中
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The listener is cleared before setChecked, so that a recycled row's old listener, still
		// bound to another position, does not write this row's state into that item.
		viewHolder.isChecked_chk.setOnCheckedChangeListener(null);
		viewHolder.isChecked_chk.setChecked(fileList.get(position).getIsChecked());
		viewHolder.isChecked_chk.setEnabled(fileList.get(position).getEnabled());
		viewHolder.fileName_tv.setText(fileList.get(position).getFileName());

		// Disabled rows, such as files already uploaded, get no listener and so cannot change
		// their item's checked flag.
		if (fileList.get(position).getEnabled()) {
			viewHolder.isChecked_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					fileList.get(position).setChecked(isChecked);
				} 	
			});
		}

		float progress = fileList.get(position).getProgress();

		// The background follows the progress value: 100 means uploaded, 0 not started, -1 failed,
		// and anything else shows the shared progress bitmap.
		if (progress == 100) {
			viewHolder.ll_itemLayout.setBackground(itemNormalColor);
		} else if (progress == 0) {
			viewHolder.ll_itemLayout.setBackground(
					mContext.getResources().getDrawable(R.drawable.system_btn_chick_bg_00));
		} else if (progress == -1) {
			viewHolder.ll_itemLayout.setBackground(itemFailureColor);
		} else {
			viewHolder.ll_itemLayout.setBackground(progressDrawable);
		}

		return convertView;
	}

	private class UpLoadFilesTask extends TimerTask {

		private TaskState taskState;
		private String url;
		private String selDirName;

		public UpLoadFilesTask(String url, final String selDirName) {
			this.url = url;
			this.selDirName = selDirName;
			taskState = TaskState.Free;
		}

		public TaskState getTaskState() {
			return taskState;
		}

		@Override
		public void run() {
			taskState = TaskState.Working;
			// 上传文件
			if (!isUpLoadingFile) {
				int index = upLoadFileIndex;

				boolean hasUpLoadFile = false;
				// The search resumes at upLoadFileIndex. For example, with items 0 to 3 and only
				// item 2 checked and enabled, the first tick picks 2. After its callback sets the
				// index to 3, the next tick finds nothing and ends the batch.
				for (; index < fileList.size(); index++) {
					UpDownLoadFileBaseItem item = fileList.get(index);
					// 找到一个可以进行Post的item
					if (item.getEnabled() && item.getIsChecked()) {
						upLoadFileIndex = index;
						hasUpLoadFile = true;
						break;
					}
				}

				// Ending the batch resets the index to 0, so the next batch scans from the top.
				if (upLoadFileIndex >= fileList.size() || !hasUpLoadFile) {
					upLoadFileIndex = 0;
					isUpLoadingFile = false;
					upLoadFileHandler.sendEmptyMessage(UPLOADFILES_FINISH);
					upLoadFilesTask.cancel();
				} else {
					isUpLoadingFile = true;
					// The message's what field keeps its default of 0, which equals
					// UPLOADFILE_START, so the handler starts an upload.
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("url", url);
					data.putString("selDirName", selDirName);
					msg.setData(data);
					upLoadFileHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public boolean cancel() {
			taskState = TaskState.Free;
			// Each batch has its own timer; cancelling it ends the timer's thread.
			upLoadFilesTimer.cancel();
			return super.cancel();
		}
	}

	// 在主线程中开始上传单个文件，或处理全部上传结束
	private final int UPLOADFILE_START = 0;
	private final int UPLOADFILES_FINISH = 1;
	// Built with the no-argument constructor, so it runs on the looper of the thread that creates
	// the adapter, taking the work off the timer thread.
	private Handler upLoadFileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case UPLOADFILE_START:
				Bundle data = msg.getData();
				String url = data.getString("url");
				String selDirName = data.getString("selDirName");
				upLoadFile(url, upLoadFileIndex, selDirName);
				break;
			case UPLOADFILES_FINISH:
				iTaskState.returnTaskState(ITaskState.finish);
				notifyDataSetChanged();
				Toast.makeText(mContext, "finish", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public TaskState getUpLoadFilesTaskState() {
		// Stays null until a batch has been started.
		TaskState taskState = null;
		if (upLoadFilesTask != null) {
			taskState = upLoadFilesTask.getTaskState();
		}

		return taskState;
	}

	public void exitUpLoadFiles() {
		if (upLoadFilesTask != null) {
			upLoadFilesTask.cancel();
		}

		if (client != null) {
			// Passing true allows requests already running to be interrupted as well as queued
			// ones dropped.
			client.cancelAllRequests(true);
		}
	}

	public void upLoadFiles(String url, final String selDirName) {
		// 将任务添加到时钟中
		if (upLoadFilesTask == null || upLoadFilesTask.getTaskState() == TaskState.Free) {
			upLoadFilesTask = new UpLoadFilesTask(url, selDirName);
		}

		if (upLoadFilesTask.getTaskState() == TaskState.Free) {
			// Working at once, so a second call before the first run does not build another task.
			upLoadFilesTask.taskState = TaskState.Working;
			upLoadFilesTimer = new Timer();
			// The first tick comes after 100 ms, then one every UPDATE_PROGRESS_TIME, 2000 ms.
			upLoadFilesTimer.schedule(upLoadFilesTask, 100, UPDATE_PROGRESS_TIME);
			iTaskState.returnTaskState(ITaskState.start);
		}
	}

	/**
	 * 根据进度生成位图
	 * 
	 * @param progress
	 * @return
	 */
	private Drawable getProgressDrawable(float progress) {
		Bitmap bitmap = Bitmap.createBitmap(screenWidth, itemHeight, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();

		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.FILL);

		// Split point of the bar. With a 1080 px screen and progress 25 it is 270, so the left 270
		// px take the normal item color and the rest the app background.
		float fromX = screenWidth * progress / 100;

		paint.setColor(mContext.getResources().getColor(R.color.appBg));
		canvas.drawRect(fromX, 0, screenWidth, itemHeight, paint);

		paint.setColor(mContext.getResources().getColor(R.color.laserlight_updownloadfiles_itemnormalbg));
		canvas.drawRect(0, 0, fromX, itemHeight, paint);

		paint.setColor(Color.BLUE);
		paint.setTextSize(System_Dimen_Util.sp2px(mContext, progressTxtSize));
		// The percentage is drawn just right of the split, with its baseline at half the item
		// height. The cast drops the fraction, so 25.7 shows as 25%.
		canvas.drawText(String.valueOf((int) progress) + "%", fromX + 2, itemHeight / 2, paint);

		return new BitmapDrawable(bitmap);
	}

	private void upLoadFile(String url, final int index, final String selDirName) {
		if (client == null) {
			client = new AsyncHttpClient();
		}
		lastUpdateTime = 0;

		UpDownLoadFileBaseItem item = fileList.get(index);
		File uploadFile = new File(item.getPath());
		// A missing or empty file is skipped by advancing the index and clearing the flag, so the
		// next tick moves on without an upload.
		if (uploadFile.exists() && uploadFile.length() > 0) {
			RequestParams params = new RequestParams();
			try {
				// The form carries a fixed project folder name, the chosen folder and the file
				// itself under uploadfile.
				params.put("proDirName", "JGDFiles");
				params.put("selDirName", selDirName);
				params.put("uploadfile", uploadFile.getName(), uploadFile);

				client.post(url, params, new AsyncHttpResponseHandler() {

					// 当请求成功返回时，状态码为200则标记该文件已上传
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Only status 200 disables the item, which stops it from being picked
						// again and removes its checkbox listener. Either way the batch moves on
						// to the next index.
						if (statusCode == 200) {
							fileList.get(upLoadFileIndex).setEnabled(false);
							fileList.get(upLoadFileIndex).setProgress(100);
							notifyDataSetChanged();
						}
						upLoadFileIndex++;
						isUpLoadingFile = false;
					}

					// 当请求出现错误时
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// A failed file stays checked and enabled, but the index passes it, so it
						// is not retried in this batch; -1 gives it the failure background.
						fileList.get(upLoadFileIndex).setProgress(-1);
						upLoadFileIndex++;
						isUpLoadingFile = false;
					}

					// 当向服务器上传数据时
					@Override
					public void onProgress(long bytesWritten, long totalSize) {
						super.onProgress(bytesWritten, totalSize);
						long curTime = System.currentTimeMillis();
						// Repaints at most once every 2000 ms. For example, 512 of 2048 bytes
						// written gives 25.
						if (curTime - lastUpdateTime >= UPDATE_PROGRESS_TIME) {
							lastUpdateTime = curTime;
							float progress = ((float) bytesWritten / (float) totalSize) * 100;
							fileList.get(upLoadFileIndex).setProgress(progress);
							progressDrawable = getProgressDrawable(progress);
							notifyDataSetChanged();
						}
					}

					@Override
					public void onRetry(int retryNo) {
						super.onRetry(retryNo);
					}
				});
			} catch (Exception e) {
				// If building the request throws, the file is skipped the same way as a missing
				// one.
				upLoadFileIndex++;
				isUpLoadingFile = false;
				e.printStackTrace();
			}
		} else {
			upLoadFileIndex++;
			isUpLoadingFile = false;
		}
	}

}
