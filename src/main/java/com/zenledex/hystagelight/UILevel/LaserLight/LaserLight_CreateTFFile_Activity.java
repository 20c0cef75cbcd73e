/*
 * Lets the user name and save a TF file built from the SceneSequence passed in the launching
 * Intent, and then send that file to the device. Saving asks LaserLightProtocol for the bytes,
 * writes them under TF_FilesManager's directory with its suffix, and swaps the save button for the
 * send button. A name that already exists on disk first goes through a yes/no overwrite dialog.
 * Sending goes through CommHandleManager with this activity's handler, and the result code decides
 * between a failure toast and a success toast that also closes the screen.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenledex.hystagelight.BusinessLogicLevel.CommHandleManager;
import com.zenledex.hystagelight.BusinessLogicLevel.DrawingManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.TF_FilesManager;
import com.zenledex.hystagelight.GlobalConfig;
import com.zenledex.hystagelight.ModelLevel.SceneSequence;
import com.zenledex.hystagelight.ProtocolLevel.LaserLightProtocol;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FileHelper;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FilesManager;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog.CustomDialog;

public class LaserLight_CreateTFFile_Activity extends Activity implements View.OnClickListener{
    //region Private Members
    private Button btn_enter,btn_sendTFFile;
    private ProgressBar proBar_progresss;
    private EditText edt_fileName;
    private LinearLayout ll_cancel;
    //endregion

    //region 业务逻辑层 Variables
    private LaserLightProtocol laserLightProtocol;
    /**
     * Read from the Intent extra "sceneSequence" in onCreate. It is null if the caller did not put
     * that extra.
     */
    SceneSequence sceneSequence;
    private TF_FilesManager tf_filesManager;
    /**
     * Stays null until a save succeeds. It is set both by the direct save and by the overwrite
     * dialog, and the send button only becomes visible after one of them.
     */
    private byte[] tfFileDatas;  // 创建完文件后发送的字节组
    //endregion

    //region 系统层 Variables
    FilesManager filesManager;
    //endregion


    //region Overrided Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.laserlight_createtffile_activity);

        btn_enter = (Button) findViewById(R.id.btn_enter);
        btn_sendTFFile = (Button) findViewById(R.id.btn_sendTFFile);
        proBar_progresss = (ProgressBar) findViewById(R.id.proBar_progresss);
        edt_fileName = (EditText) findViewById(R.id.edt_fileName);
        ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);

        sceneSequence = (SceneSequence) getIntent().getSerializableExtra("sceneSequence");

        DrawingManager drawingManager = DrawingManager.getInstance(this);
        tf_filesManager = TF_FilesManager.getInstance(this);
        // The protocol instance is obtained with the drawing manager's canvas screen, and it
        // produces the bytes that are saved.
        laserLightProtocol = LaserLightProtocol.getInstance(drawingManager.getmCanvasScreen());
        filesManager = new FilesManager(this);

        btn_enter.setOnClickListener(this);
        ll_cancel.setOnClickListener(this);
        btn_sendTFFile.setOnClickListener(this);
        edt_fileName.requestFocus();
        edt_fileName.setFocusable(true);
        edt_fileName.setFocusableInTouchMode(true);
    }
    //endregion

    //region Private Methods
    private String getFileSrc(String fileName){
        // Plain concatenation with no separator added. The name "show1" becomes the directory
        // path, then "show1", then the suffix, so the directory path must already end with its
        // separator.
        String filePath = tf_filesManager.getTF_FilesDirPath() + fileName + TF_FilesManager.getTF_FileSuffName();
        return filePath;
    }
    //endregion

    //region Listeners Interface
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btn_enter:
                //region Save File
                String fileName = edt_fileName.getText().toString().trim();
                if (!fileName.equals("")) {
                        String fileSrc = getFileSrc(fileName);                      // 1.获取文件的路径
                        if (!fileSrc.equals("")) {

                            /* 2.检查是否存在文件
                                不存在：保存文件，按钮切换，
                                存在：提示覆盖文件？是：覆盖，否：取消*/
                            if (FileHelper.isExistFile(fileSrc) == false) {
                                // The progress bar is passed along with the scene sequence and is
                                // set to its maximum once the data has been saved.
                                tfFileDatas = laserLightProtocol.getTFFileData(sceneSequence,proBar_progresss);
                                filesManager.saveFile(fileSrc, tfFileDatas);                  // 1.保存文件
                                // Swapping the buttons prevents a second save from this screen and
                                // enables sending the bytes just saved.
                                btn_enter.setVisibility(View.GONE);
                                btn_sendTFFile.setVisibility(View.VISIBLE);
                                proBar_progresss.setProgress(proBar_progresss.getMax());
                                Toast.makeText(this, "创建TF文件成功！", Toast.LENGTH_LONG).show();
                            } else {
                                // The existing file is left untouched unless the user answers Yes
                                // in the dialog.
                                askIsCoverFile(fileSrc);
                            }
                        }
                }
                //endregion
                break;
            //region 发送取消情况下属性值
            case R.id.btn_sendTFFile:
                // The manager is obtained with this activity's handler so that the send results
                // arrive in handleMessage below.
                CommHandleManager commHandleManager = CommHandleManager.getInstance(this,handler);
                // When no device config is set, the click does nothing and shows no toast.
                if (GlobalConfig.deviceConfig != null) {
                    commHandleManager.sendFile(tfFileDatas, "TF1", (byte) 0);                   // 3.发送文件
                }
                break;
            case R.id.ll_cancel:
                finish();
                break;
            //endregion
            default:
                break;
        }
    }
    //endregion

    //region BtComm Handler
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // 0 and CommHandleManager's file-send failures mean the send failed, and 300 means it
            // succeeded. Success also closes the activity; other codes are ignored.
            switch (msg.what){
                case CommHandleManager.SENDFILE_FAILURE:
                case CommHandleManager.SENDFILE_NOBUFFER:
                case CommHandleManager.SENDDATAS_FAILURE:
                case 0:
                    Toast.makeText(LaserLight_CreateTFFile_Activity.this,"发送TF文件失败！",Toast.LENGTH_LONG).show();
                    break;
                case CommHandleManager.SENDFILE_SUCCEESS:      //  发送成功
                    Toast.makeText(LaserLight_CreateTFFile_Activity.this,"发送TF文件成功！",Toast.LENGTH_LONG).show();
                    LaserLight_CreateTFFile_Activity.this.finish();
                    break;
            }
        }
    };
    //endregion

    //region Others
    private void askIsCoverFile(final String fileSrc){
        // Yes rebuilds and overwrites the file the same way as a fresh save but shows no success
        // toast. No only closes the dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.laserlight_savefailure_samename_txt));
        builder.setTitle(getString(R.string.title_alert));
        builder.setPositiveButton(getString(R.string.system_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                tfFileDatas = laserLightProtocol.getTFFileData(sceneSequence,proBar_progresss);
                filesManager.saveFile(fileSrc, tfFileDatas);                  // 1.保存文件
                btn_enter.setVisibility(View.GONE);
                btn_sendTFFile.setVisibility(View.VISIBLE);
                proBar_progresss.setProgress(proBar_progresss.getMax());
            }
        });
        builder.setNegativeButton(getString(R.string.system_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The buttons and the file are left as they were, so the user can type another
                // name and press save again.
                dialog.dismiss();
            }
        });

        builder.create().show();
    }
    //endregion

}
