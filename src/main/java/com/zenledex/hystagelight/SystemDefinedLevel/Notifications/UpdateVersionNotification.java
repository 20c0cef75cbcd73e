/*
 * Shows a full-screen download progress popup and moves its progress bar as a percentage is
 * reported. The layout, the popup and the close button are built once in the constructor. After
 * that, showNotifyProgress opens the popup only when it receives 0 and otherwise just updates the
 * bar. The popup closes when the user presses the close button or when cancelNotifyProgress is
 * called.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.Notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.zenledex.hystagelight.R;

/*
用于升级文件的下载。
 */
public class UpdateVersionNotification {
    private View contentView;//弹出窗口布局
    private final PopupWindow popupWindow;
    private Button btn_closeProgressNotify;//关闭弹出窗口按钮
    private ProgressBar pro_downLoadFile;//下载进度条。
    //构造方法，给对应的控件赋值。
    public UpdateVersionNotification(Context context){
        contentView = LayoutInflater.from(context).inflate(R.layout.system_download_popwindow, null);
        // The last argument makes the popup focusable, so it takes touches and the back key while
        // it is open.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        pro_downLoadFile = (ProgressBar) contentView.findViewById(R.id.pro_downLoadFile);
        btn_closeProgressNotify = (Button) contentView.findViewById(R.id.btn_closeProgressNotify);
        // The close button only dismisses the popup and reports nothing back, so a caller cannot
        // tell that the user closed it.
        btn_closeProgressNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }
    //显示下载界面。
    public void showNotifyProgress(int percent) {
        // The popup is opened only on a report of exactly 0, so a download that starts reporting
        // at, say, 5 updates the bar but never shows it.
        if (percent == 0 && popupWindow != null) {
            popupWindow.showAsDropDown(contentView);
        }
        if (pro_downLoadFile != null) {
            pro_downLoadFile.setProgress(percent);
        }
    }
    //取消通知界面。
    public void cancelNotifyProgress(){
        if(popupWindow!=null){
            popupWindow.dismiss();
        }
    }

}
