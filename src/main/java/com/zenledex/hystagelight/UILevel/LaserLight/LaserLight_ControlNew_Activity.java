/*
 * Shows and edits a 23-byte laser parameter frame read from the device. A GetDevicePatameters
 * event on EventBus asks CommHandleManager for the parameters. Messages reaching handler carry the
 * bytes to showParaResult, which copies them into controlByteList and sets the controls from them.
 * Listeners and text watchers then patch single bytes of that list in place, and onClick sends the
 * whole list back through CommHandleManager. No byte is written or sent until a 23-byte reply has
 * filled the list, and clicks within 500 ms of the last request or send are ignored.
 * initVisibility hides controls using a comma-separated string in GlobalConfig.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenledex.hystagelight.BusinessLogicLevel.CommHandleManager;
import com.zenledex.hystagelight.GlobalConfig;
import com.zenledex.hystagelight.ModelLevel.Event.GetDevicePatameters;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.RadioGroup.MyRadioGroup;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_DataType_Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LaserLight_ControlNew_Activity extends Activity implements View.OnClickListener {
    // 主线程uireceiver传递参数使用
    public static final int GETDEVICE_PATAMTER = 2000;
    /**
     * Both what codes take the same path in handler: obj is cast to byte[] and passed to
     * showParaResult. A message with either code therefore refreshes the screen and replaces the
     * byte list in the same way.
     */
    public static final int SETDEVICE_PATAMETER = 2001;
    /**
     * Minimum gap in milliseconds between the last request or send and the next click that onClick
     * acts on. For example, with sendTime 1000, a click at 1300 is dropped and a click at 1500 or
     * later goes through.
     */
    private final int sendTimeInv = 500;
    /**
     * Time of the last get request or set send, from System.currentTimeMillis. It stays 0 until
     * the first request, and onClick skips the throttle while it is 0.
     */
    private long sendTime;
    /**
     * Highest scene number the scene watcher accepts, set by showParaResult from bytes 4–5. It is
     * -1 until a reply arrives, but the watcher writes nothing before then because the list is
     * still empty.
     */
    private short sceneMaxNum = -1;
    // *****************************界面控件*****************************
    private CheckBox chk_FilEst0, chk_FilEst1, chk_FilEst2, chk_FilEst3, chk_FilEst4, chk_FilEst5, chk_FilEst6, chk_FilEst7, chk_FilEst8, chk_FilEst9
            , chk_FilEst10, chk_FilEst11, chk_FilEst12, chk_FilEst13, chk_FilEst14, chk_FilEst15;
    /**
     * Labels shared by file entry N and single shape N. initVisibility hides a label only while
     * both the checkbox and the radio of that index are being hidden.
     */
    private TextView tv_FilEst0, tv_FilEst1, tv_FilEst2, tv_FilEst3, tv_FilEst4, tv_FilEst5, tv_FilEst6, tv_FilEst7, tv_FilEst8, tv_FilEst9
            , tv_FilEst10, tv_FilEst11, tv_FilEst12, tv_FilEst13, tv_FilEst14, tv_FilEst15;
    /**
     * The scene and address fields feed bytes 10–11 and 12–13 through their watchers. Scene values
     * are capped at sceneMaxNum and address values at 511.
     */
    private EditText edt_sceneNum, edt_addrNum;
    /**
     * Radio N selects single shape N, stored as a two-byte value in bytes 8–9. Whether radio N is
     * enabled follows the same enable bit as file checkbox N in showFileEstEnable.
     */
    private MyRadioGroup rdog_singlePlay;
    private RadioButton rdo_singlePlay0, rdo_singlePlay1, rdo_singlePlay2, rdo_singlePlay3, rdo_singlePlay4, rdo_singlePlay5, rdo_singlePlay6
            , rdo_singlePlay7, rdo_singlePlay8, rdo_singlePlay9, rdo_singlePlay10, rdo_singlePlay11, rdo_singlePlay12, rdo_singlePlay13, rdo_singlePlay14
            , rdo_singlePlay15;
    /**
     * The eight color radios map to values 0–7 in byte 14, both when a reply is shown and when the
     * selection changes.
     */
    private RadioGroup rdog_colors;
    private RadioButton rdo_color0, rdo_color1, rdo_color2, rdo_color3, rdo_color4, rdo_color5, rdo_color6, rdo_color7;
    /**
     * Containers of the scene and address fields. When a field is switched off, initVisibility
     * hides the inner LinearLayout and paints the outer RelativeLayout black.
     */
    private LinearLayout ll_sceneNum, ll_addrNum;
    private RelativeLayout rl_sceneNum, rl_addrNum;

    /**
     * rdo_playMode0–4 stand for play mode codes 1–5 in byte 0. showParaResult checks rdo_playMode4
     * for any code other than 1–4.
     */
    private MyRadioGroup rdog_playModes;
    private RadioButton rdo_playMode0, rdo_playMode1, rdo_playMode2, rdo_playMode3, rdo_playMode4;
    /**
     * These write bytes 1, 21 and 22. Each click stores 1 if the box is checked and 0 if not, then
     * sends the list at once.
     */
    private CheckBox chk_closeLight, chk_soundControl, chk_lockScene;

    /**
     * The mirror, swap and screen flags go to bytes 15–18, and the two size fields go to bytes
     * 19–20. Both are written only when btn_sendPara is pressed, not when the controls change.
     */
    private TextView tv_XImage, tv_YImage, tv_XYSwape, tv_screenControl, tv_xSize, tv_ySize;
    private CheckBox chk_XImage, chk_YImage, chk_XYSwape, chk_screenControl;
    private EditText edt_xSize, edt_ySize;
    private Button btn_sendPara;
    // *****************************END*****************************

    private CommHandleManager commHandleManager;
    /**
     * Working copy of the device frame, indexed by byte offset. It is empty until a 23-byte reply
     * arrives, and each later reply clears and refills it, which discards edits that were not yet
     * sent. Every writer first checks for size 23, because List.set on an index that does not
     * exist would throw.
     */
    private List<Byte> controlByteList = new ArrayList<>();

    /**
     * Created with no Looper argument while the activity is being built, so it is bound to the
     * main thread. showParaResult can therefore touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored. For these two codes, obj must be a byte[] or the
            // cast throws.
            if (msg.what == GETDEVICE_PATAMTER || msg.what == SETDEVICE_PATAMETER) { // 接收设备传来的参数
                byte[] paraBs = (byte[]) msg.obj;
                showParaResult(paraBs);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. While registered, each
        // GetDevicePatameters event posted on the bus starts a fresh parameter request through
        // getSetParamters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.laserlight_controlnew_activity);

        // Every view is bound before any listener is attached or initVisibility runs, since those
        // paths dereference all of them.
        chk_FilEst0 = (CheckBox) findViewById(R.id.chk_FilEst0);
        chk_FilEst1 = (CheckBox) findViewById(R.id.chk_FilEst1);
        chk_FilEst2 = (CheckBox) findViewById(R.id.chk_FilEst2);
        chk_FilEst3 = (CheckBox) findViewById(R.id.chk_FilEst3);
        chk_FilEst4 = (CheckBox) findViewById(R.id.chk_FilEst4);
        chk_FilEst5 = (CheckBox) findViewById(R.id.chk_FilEst5);
        chk_FilEst6 = (CheckBox) findViewById(R.id.chk_FilEst6);
        chk_FilEst7 = (CheckBox) findViewById(R.id.chk_FilEst7);
        chk_FilEst8 = (CheckBox) findViewById(R.id.chk_FilEst8);
        chk_FilEst9 = (CheckBox) findViewById(R.id.chk_FilEst9);
        chk_FilEst10 = (CheckBox) findViewById(R.id.chk_FilEst10);
        chk_FilEst11 = (CheckBox) findViewById(R.id.chk_FilEst11);
        chk_FilEst12 = (CheckBox) findViewById(R.id.chk_FilEst12);
        chk_FilEst13 = (CheckBox) findViewById(R.id.chk_FilEst13);
        chk_FilEst14 = (CheckBox) findViewById(R.id.chk_FilEst14);
        chk_FilEst15 = (CheckBox) findViewById(R.id.chk_FilEst15);

        tv_FilEst0 = (TextView) findViewById(R.id.tv_FilEst0);
        tv_FilEst1 = (TextView) findViewById(R.id.tv_FilEst1);
        tv_FilEst2 = (TextView) findViewById(R.id.tv_FilEst2);
        tv_FilEst3 = (TextView) findViewById(R.id.tv_FilEst3);
        tv_FilEst4 = (TextView) findViewById(R.id.tv_FilEst4);
        tv_FilEst5 = (TextView) findViewById(R.id.tv_FilEst5);
        tv_FilEst6 = (TextView) findViewById(R.id.tv_FilEst6);
        tv_FilEst7 = (TextView) findViewById(R.id.tv_FilEst7);
        tv_FilEst8 = (TextView) findViewById(R.id.tv_FilEst8);
        tv_FilEst9 = (TextView) findViewById(R.id.tv_FilEst9);
        tv_FilEst10 = (TextView) findViewById(R.id.tv_FilEst10);
        tv_FilEst11 = (TextView) findViewById(R.id.tv_FilEst11);
        tv_FilEst12 = (TextView) findViewById(R.id.tv_FilEst12);
        tv_FilEst13 = (TextView) findViewById(R.id.tv_FilEst13);
        tv_FilEst14 = (TextView) findViewById(R.id.tv_FilEst14);
        tv_FilEst15 = (TextView) findViewById(R.id.tv_FilEst15);

        edt_sceneNum = (EditText) findViewById(R.id.edt_sceneNum);
        edt_addrNum = (EditText) findViewById(R.id.edt_addrNum);
        rdog_singlePlay = (MyRadioGroup) findViewById(R.id.rdog_singlePlay);
        rdo_singlePlay0 = (RadioButton) findViewById(R.id.rdo_singlePlay0);
        rdo_singlePlay1 = (RadioButton) findViewById(R.id.rdo_singlePlay1);
        rdo_singlePlay2 = (RadioButton) findViewById(R.id.rdo_singlePlay2);
        rdo_singlePlay3 = (RadioButton) findViewById(R.id.rdo_singlePlay3);
        rdo_singlePlay4 = (RadioButton) findViewById(R.id.rdo_singlePlay4);
        rdo_singlePlay5 = (RadioButton) findViewById(R.id.rdo_singlePlay5);
        rdo_singlePlay6 = (RadioButton) findViewById(R.id.rdo_singlePlay6);
        rdo_singlePlay7 = (RadioButton) findViewById(R.id.rdo_singlePlay7);
        rdo_singlePlay8 = (RadioButton) findViewById(R.id.rdo_singlePlay8);
        rdo_singlePlay9 = (RadioButton) findViewById(R.id.rdo_singlePlay9);
        rdo_singlePlay10 = (RadioButton) findViewById(R.id.rdo_singlePlay10);
        rdo_singlePlay11 = (RadioButton) findViewById(R.id.rdo_singlePlay11);
        rdo_singlePlay12 = (RadioButton) findViewById(R.id.rdo_singlePlay12);
        rdo_singlePlay13 = (RadioButton) findViewById(R.id.rdo_singlePlay13);
        rdo_singlePlay14 = (RadioButton) findViewById(R.id.rdo_singlePlay14);
        rdo_singlePlay15 = (RadioButton) findViewById(R.id.rdo_singlePlay15);

        rdog_colors = (RadioGroup) findViewById(R.id.rdog_colors);
        rdo_color0 = (RadioButton) findViewById(R.id.rdo_color0);
        rdo_color1 = (RadioButton) findViewById(R.id.rdo_color1);
        rdo_color2 = (RadioButton) findViewById(R.id.rdo_color2);
        rdo_color3 = (RadioButton) findViewById(R.id.rdo_color3);
        rdo_color4 = (RadioButton) findViewById(R.id.rdo_color4);
        rdo_color5 = (RadioButton) findViewById(R.id.rdo_color5);
        rdo_color6 = (RadioButton) findViewById(R.id.rdo_color6);
        rdo_color7 = (RadioButton) findViewById(R.id.rdo_color7);

        ll_sceneNum = (LinearLayout) findViewById(R.id.ll_sceneNum);
        ll_addrNum = (LinearLayout) findViewById(R.id.ll_addrNum);
        rl_sceneNum = (RelativeLayout) findViewById(R.id.rl_sceneNum);
        rl_addrNum = (RelativeLayout) findViewById(R.id.rl_addrNum);

        rdog_playModes = (MyRadioGroup) findViewById(R.id.rdog_playModes);
        rdo_playMode0 = (RadioButton) findViewById(R.id.rdo_playMode0);
        rdo_playMode1 = (RadioButton) findViewById(R.id.rdo_playMode1);
        rdo_playMode2 = (RadioButton) findViewById(R.id.rdo_playMode2);
        rdo_playMode3 = (RadioButton) findViewById(R.id.rdo_playMode3);
        rdo_playMode4 = (RadioButton) findViewById(R.id.rdo_playMode4);
        chk_closeLight = (CheckBox) findViewById(R.id.chk_closeLight);
        chk_soundControl = (CheckBox) findViewById(R.id.chk_soundControl);
        chk_lockScene = (CheckBox) findViewById(R.id.chk_lockScene);

        tv_XImage = (TextView) findViewById(R.id.tv_XImage);
        tv_YImage = (TextView) findViewById(R.id.tv_YImage);
        tv_XYSwape = (TextView) findViewById(R.id.tv_XYSwape);
        tv_screenControl = (TextView) findViewById(R.id.tv_screenControl);
        tv_xSize = (TextView) findViewById(R.id.tv_xSize);
        tv_ySize = (TextView) findViewById(R.id.tv_ySize);
        chk_XImage = (CheckBox) findViewById(R.id.chk_XImage);
        chk_YImage = (CheckBox) findViewById(R.id.chk_YImage);
        chk_XYSwape = (CheckBox) findViewById(R.id.chk_XYSwape);
        chk_screenControl = (CheckBox) findViewById(R.id.chk_screenControl);
        edt_xSize = (EditText) findViewById(R.id.edt_xSize);
        edt_ySize = (EditText) findViewById(R.id.edt_ySize);

        btn_sendPara = (Button) findViewById(R.id.btn_sendPara);

        // Clicks on the file checkboxes go through onClick, which rebuilds the check mask in bytes
        // 6–7 from all sixteen boxes.
        chk_FilEst0.setOnClickListener(this);
        chk_FilEst1.setOnClickListener(this);
        chk_FilEst2.setOnClickListener(this);
        chk_FilEst3.setOnClickListener(this);
        chk_FilEst4.setOnClickListener(this);
        chk_FilEst5.setOnClickListener(this);
        chk_FilEst6.setOnClickListener(this);
        chk_FilEst7.setOnClickListener(this);
        chk_FilEst8.setOnClickListener(this);
        chk_FilEst9.setOnClickListener(this);
        chk_FilEst10.setOnClickListener(this);
        chk_FilEst11.setOnClickListener(this);
        chk_FilEst12.setOnClickListener(this);
        chk_FilEst13.setOnClickListener(this);
        chk_FilEst14.setOnClickListener(this);
        chk_FilEst15.setOnClickListener(this);

        rdog_singlePlay.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                // Before the first reply the list is empty, so without this guard the set calls on
                // indices 8 and 9 would throw IndexOutOfBoundsException.
                if (controlByteList.size() != 23) {
                    return;
                }
                int singlePlay = 0;
                // The else-if chain takes the lowest checked index from 0 to 14. If none of them
                // is checked, the value stays at the initial 0.
                if (rdo_singlePlay0.isChecked()) {
                    singlePlay = 0;
                } else if (rdo_singlePlay1.isChecked()) {
                    singlePlay = 1;
                } else if (rdo_singlePlay2.isChecked()) {
                    singlePlay = 2;
                } else if (rdo_singlePlay3.isChecked()) {
                    singlePlay = 3;
                } else if (rdo_singlePlay4.isChecked()) {
                    singlePlay = 4;
                } else if (rdo_singlePlay5.isChecked()) {
                    singlePlay = 5;
                } else if (rdo_singlePlay6.isChecked()) {
                    singlePlay = 6;
                } else if (rdo_singlePlay7.isChecked()) {
                    singlePlay = 7;
                } else if (rdo_singlePlay8.isChecked()) {
                    singlePlay = 8;
                } else if (rdo_singlePlay9.isChecked()) {
                    singlePlay = 9;
                } else if (rdo_singlePlay10.isChecked()) {
                    singlePlay = 10;
                } else if (rdo_singlePlay11.isChecked()) {
                    singlePlay = 11;
                } else if (rdo_singlePlay12.isChecked()) {
                    singlePlay = 12;
                } else if (rdo_singlePlay13.isChecked()) {
                    singlePlay = 13;
                } else if (rdo_singlePlay14.isChecked()) {
                    singlePlay = 14;
                }
                // 图形15选中时优先
                if (rdo_singlePlay15.isChecked()) {
                    singlePlay = 15;
                }
                // The index is cast to short and split by the helper into two bytes. Element 0
                // goes to byte 8 and element 1 to byte 9, the pair that showParaResult reads back
                // as the shape ID. For example, index 5 is stored as the short 5. Nothing is sent
                // here; the change goes out with the next send from onClick.
                byte[] playBT = System_DataType_Util.shortToByteArraySamllEndian((short) singlePlay);
                controlByteList.set(8, playBT[0]);
                controlByteList.set(9, playBT[1]);
            }
        });
        rdog_colors.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same guard as the shape listener: with no frame loaded, a change only moves the
                // radio and writes nothing.
                if (controlByteList.size() != 23) {
                    return;
                }
                // Colors 0–6 write their own index. Any other state, including no radio checked,
                // writes 7, which matches how showParaResult maps unknown values to rdo_color7.
                if (rdo_color0.isChecked()) {
                    controlByteList.set(14, (byte) 0);
                } else if (rdo_color1.isChecked()) {
                    controlByteList.set(14, (byte) 1);
                } else if (rdo_color2.isChecked()) {
                    controlByteList.set(14, (byte) 2);
                } else if (rdo_color3.isChecked()) {
                    controlByteList.set(14, (byte) 3);
                } else if (rdo_color4.isChecked()) {
                    controlByteList.set(14, (byte) 4);
                } else if (rdo_color5.isChecked()) {
                    controlByteList.set(14, (byte) 5);
                } else if (rdo_color6.isChecked()) {
                    controlByteList.set(14, (byte) 6);
                } else {
                    controlByteList.set(14, (byte) 7);
                }
            }
        });

        rdog_playModes.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                // Mode code 1. File checkboxes are enabled first, then showFileEstEnable narrows
                // them to the device enable mask in bytes 2–3 and restores their checks from bytes
                // 6–7, which onClick keeps current.
                if (checkedId == R.id.rdo_playMode0) {  // 文件回放
                    setFileEstEnable(true);
                    if (controlByteList.size() == 23) {
                        controlByteList.set(0, (byte) 1);
                        showFileEstEnable(controlByteList.get(2), controlByteList.get(3), controlByteList.get(6), controlByteList.get(7));
                    } else {
                        // Without a reply there is no mask, so every file checkbox stays enabled.
                        setFileEstEnable(true);
                    }

                    // This runs after showFileEstEnable, which also enabled the single-shape
                    // radios by the mask, so in this mode every radio ends up disabled.
                    setSinglePlayEnable(false);
                    edt_sceneNum.setEnabled(false);
                    edt_addrNum.setEnabled(false);
                } else if (checkedId == R.id.rdo_playMode1) {  // 单个图形
                    if (controlByteList.size() == 23) {
                        controlByteList.set(0, (byte) 2); // 播放模式
                        showFileEstEnable(controlByteList.get(2), controlByteList.get(3), controlByteList.get(6), controlByteList.get(7));
                    } else {
                        setSinglePlayEnable(true);
                    }

                    setFileEstEnable(false);
                    edt_sceneNum.setEnabled(false);
                    edt_addrNum.setEnabled(false);
                } else if (checkedId == R.id.rdo_playMode2) {  // 场景回放
                    if (controlByteList.size() == 23) {
                        controlByteList.set(0, (byte) 3); // 播放模式
                    }
                    setFileEstEnable(false);
                    setSinglePlayEnable(false);
                    edt_sceneNum.setEnabled(true);
                    edt_addrNum.setEnabled(false);
                } else if (checkedId == R.id.rdo_playMode3) {  // 地址回放
                    if (controlByteList.size() == 23) {
                        controlByteList.set(0, (byte) 4); // 播放模式
                    }
                    setFileEstEnable(false);
                    setSinglePlayEnable(false);
                    edt_sceneNum.setEnabled(false);
                    edt_addrNum.setEnabled(true);
                } else {  // 关闭（默认）
                    // Any id not matched above writes code 5. As in code 4, the address field
                    // stays enabled and the scene field does not.
                    if (controlByteList.size() == 23) {
                        controlByteList.set(0, (byte) 5); // 播放模式
                    }
                    setFileEstEnable(false);
                    setSinglePlayEnable(false);
                    edt_sceneNum.setEnabled(false);
                    edt_addrNum.setEnabled(true);
                }
            }
        });

        // These three checkboxes share onClick with the file checkboxes and the send button.
        // onClick tells them apart by view id.
        chk_closeLight.setOnClickListener(this);
        chk_soundControl.setOnClickListener(this);
        chk_lockScene.setOnClickListener(this);

        // The watchers fire on every text change, including setText calls made by showParaResult
        // and by the watchers themselves when they clamp a value.
        edt_sceneNum.addTextChangedListener(sceneNumTextWatcher);
        edt_addrNum.addTextChangedListener(addrNumTextWatcher);

        btn_sendPara.setOnClickListener(this);
        // Runs last so every view it may hide is already bound. It changes only visibility, text
        // and background, never the byte list.
        initVisibility();
    }

    /**************************************** 参数界面显示设置 ***************************************/

    /***
     * 参数界面显示设置
     */
    private void initVisibility() {
        // Hides controls this device does not use, based on the comma-separated GlobalConfig
        // controlConfig. A string with no comma leaves every control visible. Once there is a
        // comma, fields 0–25 are read from paras, padded with "1" up to 26 values, and fields
        // 0–1 must be integers.
        if (!GlobalConfig.deviceConfig.controlConfig.contains(",")) {
            return;
        }
        // Java's split drops trailing empty fields, so a string like "16,16,," yields two values
        // and the rest are padded below.
        String[] paras = GlobalConfig.deviceConfig.controlConfig.split(",");
        List<String> list = new ArrayList<>();
        for (String s : paras) {
            list.add(s);
        }
        // Missing fields become "1", and no check below treats "1" as hidden. A string with more
        // than 26 fields keeps every field, but only indices 0–25 are read.
        if (paras.length < 26) {
            for (int i = paras.length; i < 26; i++) {
                list.add("1");
            }
        }
        paras = list.toArray(new String[0]);
        // Fields 0 and 1 count how many file checkboxes and single-shape radios to keep.
        // Subtracting each from 16 gives how many to hide, counted down from index 15. A value of
        // 16 or more hides nothing, because the result is zero or negative.
        int fileGCount = Integer.parseInt(paras[0]);
        int singleGCount = Integer.parseInt(paras[1]);
        fileGCount = 16 - fileGCount;
        singleGCount = 16 - singleGCount;
        // Each index from 15 down to 0 follows the same three steps: hide the label while both
        // counts are positive, then hide the checkbox and the radio, each while its own count
        // lasts. Example: keeping 12 and 14 gives counts 4 and 2, which hides checkboxes 15–12,
        // radios 15–14 and labels 15–14. Label 13 stays, because the radio count is already 0 by
        // then.
        if (fileGCount > 0 && singleGCount > 0) {
            tv_FilEst15.setVisibility(View.INVISIBLE);
        }
        if (fileGCount > 0) {
            chk_FilEst15.setVisibility(View.INVISIBLE);
            fileGCount--;
        }
        if (singleGCount > 0) {
            rdo_singlePlay15.setVisibility(View.INVISIBLE);
            singleGCount--;
        }
        if (fileGCount > 0 && singleGCount > 0) {
            tv_FilEst14.setVisibility(View.INVISIBLE);
        }
        if (fileGCount > 0) {
            chk_FilEst14.setVisibility(View.INVISIBLE);
            fileGCount--;
        }
        if (singleGCount > 0) {
            rdo_singlePlay14.setVisibility(View.INVISIBLE);
            singleGCount--;
        }
        if (fileGCount > 0 && singleGCount > 0) {
            tv_FilEst13.setVisibility(View.INVISIBLE);
        }
        if (fileGCount > 0) {
            chk_FilEst13.setVisibility(View.INVISIBLE);
            fileGCount--;
        }
        if (singleGCount > 0) {
            rdo_singlePlay13.setVisibility(View.INVISIBLE);
            singleGCount--;
        }
        if (fileGCount > 0 && singleGCount > 0) {
            tv_FilEst12.setVisibility(View.INVISIBLE);
        }
        if (fileGCount > 0) {
            chk_FilEst12.setVisibility(View.INVISIBLE);
            fileGCount--;
        }
        if (singleGCount > 0) {
            rdo_singlePlay12.setVisibility(View.INVISIBLE);
            singleGCount--;
        }
        if (fileGCount > 0 && singleGCount > 0) {
            tv_FilEst11.setVisibility(View.INVISIBLE);
        }
        if (fileGCount > 0) {
            chk_FilEst11.setVisibility(View.INVISIBLE);
            fileGCount--;
        }
        if (singleGCount > 0) {
            rdo_singlePlay11.setVisibility(View.INVISIBLE);
            singleGCount--;
        }
        if (fileGCount > 0 && singleGCount > 0) {
            tv_FilEst10.setVisibility(View.INVISIBLE);
        }
        if (fileGCount > 0) {
            chk_FilEst10.setVisibility(View.INVISIBLE);
            fileGCount--;
        }
        if (singleGCount > 0) {
            rdo_singlePlay10.setVisibility(View.INVISIBLE);
            singleGCount--;
        }
        if (fileGCount > 0 && singleGCount > 0) {
            tv_FilEst9.setVisibility(View.INVISIBLE);
        }
        if (fileGCount > 0) {
            chk_FilEst9.setVisibility(View.INVISIBLE);
            fileGCount--;
        }
        if (singleGCount > 0) {
            rdo_singlePlay9.setVisibility(View.INVISIBLE);
            singleGCount--;
        }
        if (fileGCount > 0 && singleGCount > 0) {
            tv_FilEst8.setVisibility(View.INVISIBLE);
        }
        if (fileGCount > 0) {
            chk_FilEst8.setVisibility(View.INVISIBLE);
            fileGCount--;
        }
        if (singleGCount > 0) {
            rdo_singlePlay8.setVisibility(View.INVISIBLE);
            singleGCount--;
        }
        if (fileGCount > 0 && singleGCount > 0) {
            tv_FilEst7.setVisibility(View.INVISIBLE);
        }
        if (fileGCount > 0) {
            chk_FilEst7.setVisibility(View.INVISIBLE);
            fileGCount--;
        }
        if (singleGCount > 0) {
            rdo_singlePlay7.setVisibility(View.INVISIBLE);
            singleGCount--;
        }
        if (fileGCount > 0 && singleGCount > 0) {
            tv_FilEst6.setVisibility(View.INVISIBLE);
        }
        if (fileGCount > 0) {
            chk_FilEst6.setVisibility(View.INVISIBLE);
            fileGCount--;
        }
        if (singleGCount > 0) {
            rdo_singlePlay6.setVisibility(View.INVISIBLE);
            singleGCount--;
        }
        if (fileGCount > 0 && singleGCount > 0) {
            tv_FilEst5.setVisibility(View.INVISIBLE);
        }
        if (fileGCount > 0) {
            chk_FilEst5.setVisibility(View.INVISIBLE);
            fileGCount--;
        }
        if (singleGCount > 0) {
            rdo_singlePlay5.setVisibility(View.INVISIBLE);
            singleGCount--;
        }
        if (fileGCount > 0 && singleGCount > 0) {
            tv_FilEst4.setVisibility(View.INVISIBLE);
        }
        if (fileGCount > 0) {
            chk_FilEst4.setVisibility(View.INVISIBLE);
            fileGCount--;
        }
        if (singleGCount > 0) {
            rdo_singlePlay4.setVisibility(View.INVISIBLE);
            singleGCount--;
        }
        if (fileGCount > 0 && singleGCount > 0) {
            tv_FilEst3.setVisibility(View.INVISIBLE);
        }
        if (fileGCount > 0) {
            chk_FilEst3.setVisibility(View.INVISIBLE);
            fileGCount--;
        }
        if (singleGCount > 0) {
            rdo_singlePlay3.setVisibility(View.INVISIBLE);
            singleGCount--;
        }
        if (fileGCount > 0 && singleGCount > 0) {
            tv_FilEst2.setVisibility(View.INVISIBLE);
        }
        if (fileGCount > 0) {
            chk_FilEst2.setVisibility(View.INVISIBLE);
            fileGCount--;
        }
        if (singleGCount > 0) {
            rdo_singlePlay2.setVisibility(View.INVISIBLE);
            singleGCount--;
        }
        if (fileGCount > 0 && singleGCount > 0) {
            tv_FilEst1.setVisibility(View.INVISIBLE);
        }
        if (fileGCount > 0) {
            chk_FilEst1.setVisibility(View.INVISIBLE);
            fileGCount--;
        }
        if (singleGCount > 0) {
            rdo_singlePlay1.setVisibility(View.INVISIBLE);
            singleGCount--;
        }
        if (fileGCount > 0 && singleGCount > 0) {
            tv_FilEst0.setVisibility(View.INVISIBLE);
        }
        // Index 0 is the last step, so the counts are not decremented here.
        if (fileGCount > 0) {
            chk_FilEst0.setVisibility(View.INVISIBLE);
        }
        if (singleGCount > 0) {
            rdo_singlePlay0.setVisibility(View.INVISIBLE);
        }

        // Fields 2–25 each hide one control, but only when the field is exactly "0". Text such as
        // " 0" or "00" leaves the control visible.
        if (paras[2].equals("0")) {
            ll_sceneNum.setVisibility(View.INVISIBLE);
            rl_sceneNum.setBackgroundColor(Color.BLACK);
        }
        if (paras[3].equals("0")) {
            ll_addrNum.setVisibility(View.INVISIBLE);
            rl_addrNum.setBackgroundColor(Color.BLACK);
        }
        if (paras[4].equals("0")) rdo_playMode0.setVisibility(View.INVISIBLE);
        if (paras[5].equals("0")) rdo_playMode1.setVisibility(View.INVISIBLE);
        if (paras[6].equals("0")) rdo_playMode2.setVisibility(View.INVISIBLE);
        if (paras[7].equals("0")) rdo_playMode3.setVisibility(View.INVISIBLE);
        if (paras[8].equals("0")) rdo_playMode4.setVisibility(View.INVISIBLE);
        if (paras[9].equals("0")) chk_closeLight.setVisibility(View.INVISIBLE);
        if (paras[10].equals("0")) chk_soundControl.setVisibility(View.INVISIBLE);
        if (paras[11].equals("0")) chk_lockScene.setVisibility(View.INVISIBLE);
        if (paras[12].equals("0")) rdo_color0.setVisibility(View.INVISIBLE);
        if (paras[13].equals("0")) rdo_color1.setVisibility(View.INVISIBLE);
        if (paras[14].equals("0")) rdo_color2.setVisibility(View.INVISIBLE);
        if (paras[15].equals("0")) rdo_color3.setVisibility(View.INVISIBLE);
        if (paras[16].equals("0")) rdo_color4.setVisibility(View.INVISIBLE);
        if (paras[17].equals("0")) rdo_color5.setVisibility(View.INVISIBLE);
        if (paras[18].equals("0")) rdo_color6.setVisibility(View.INVISIBLE);
        if (paras[19].equals("0")) rdo_color7.setVisibility(View.INVISIBLE);
        // For the mirror, swap, screen and size options the label text is blanked rather than
        // hidden, and only the checkbox or input itself is made invisible.
        if (paras[20].equals("0")) {
            tv_XImage.setText("");
            chk_XImage.setVisibility(View.INVISIBLE);
        }
        if (paras[21].equals("0")) {
            tv_YImage.setText("");
            chk_YImage.setVisibility(View.INVISIBLE);
        }
        if (paras[22].equals("0")) {
            tv_XYSwape.setText("");
            chk_XYSwape.setVisibility(View.INVISIBLE);
        }
        if (paras[23].equals("0")) {
            tv_screenControl.setText("");
            chk_screenControl.setVisibility(View.INVISIBLE);
        }
        if (paras[24].equals("0")) {
            tv_xSize.setText("");
            edt_xSize.setVisibility(View.INVISIBLE);
        }
        if (paras[25].equals("0")) {
            tv_ySize.setText("");
            edt_ySize.setVisibility(View.INVISIBLE);
        }
    }


    /**************************************** END ***************************************************/

    /**************************************** 参数接收处理 *******************************************/
    // 请求获取参数
    public void onEventMainThread(GetDevicePatameters event) {
        // The onEventMainThread name makes EventBus deliver this on the main thread. The request
        // therefore starts from the UI thread, the same thread handler runs on.
        getSetParamters();
    }


    /**
     * Sets the enable state of all sixteen file checkboxes at once and ignores the device mask.
     * Whichever of this and showFileEstEnable runs last decides the final state, which is why the
     * play-mode branches order their calls as they do.
     */
    private void setFileEstEnable(boolean enabled) {
        chk_FilEst0.setEnabled(enabled);
        chk_FilEst1.setEnabled(enabled);
        chk_FilEst2.setEnabled(enabled);
        chk_FilEst3.setEnabled(enabled);
        chk_FilEst4.setEnabled(enabled);
        chk_FilEst5.setEnabled(enabled);
        chk_FilEst6.setEnabled(enabled);
        chk_FilEst7.setEnabled(enabled);

        chk_FilEst8.setEnabled(enabled);
        chk_FilEst9.setEnabled(enabled);
        chk_FilEst10.setEnabled(enabled);
        chk_FilEst11.setEnabled(enabled);
        chk_FilEst12.setEnabled(enabled);
        chk_FilEst13.setEnabled(enabled);
        chk_FilEst14.setEnabled(enabled);
        chk_FilEst15.setEnabled(enabled);
    }

    /**
     * Enables or disables all sixteen radios together. It changes only the enable state, not the
     * background colors that showFileEstEnable chooses.
     */
    private void setSinglePlayEnable(boolean enabled) {
        rdo_singlePlay0.setEnabled(enabled);
        rdo_singlePlay1.setEnabled(enabled);
        rdo_singlePlay2.setEnabled(enabled);
        rdo_singlePlay3.setEnabled(enabled);
        rdo_singlePlay4.setEnabled(enabled);
        rdo_singlePlay5.setEnabled(enabled);
        rdo_singlePlay6.setEnabled(enabled);
        rdo_singlePlay7.setEnabled(enabled);

        rdo_singlePlay8.setEnabled(enabled);
        rdo_singlePlay9.setEnabled(enabled);
        rdo_singlePlay10.setEnabled(enabled);
        rdo_singlePlay11.setEnabled(enabled);
        rdo_singlePlay12.setEnabled(enabled);
        rdo_singlePlay13.setEnabled(enabled);
        rdo_singlePlay14.setEnabled(enabled);
        rdo_singlePlay15.setEnabled(enabled);
    }

    /**
     * Called with false by showParaResult to clear every radio before checking the one matching
     * the device ID. An ID outside 0–15 therefore leaves no radio checked.
     */
    private void setSinglePlayCheck(boolean b) {
        rdo_singlePlay0.setChecked(b);
        rdo_singlePlay1.setChecked(b);
        rdo_singlePlay2.setChecked(b);
        rdo_singlePlay3.setChecked(b);
        rdo_singlePlay4.setChecked(b);
        rdo_singlePlay5.setChecked(b);
        rdo_singlePlay6.setChecked(b);
        rdo_singlePlay7.setChecked(b);

        rdo_singlePlay8.setChecked(b);
        rdo_singlePlay9.setChecked(b);
        rdo_singlePlay10.setChecked(b);
        rdo_singlePlay11.setChecked(b);
        rdo_singlePlay12.setChecked(b);
        rdo_singlePlay13.setChecked(b);
        rdo_singlePlay14.setChecked(b);
        rdo_singlePlay15.setChecked(b);
    }

    /**
     * Cleared before showParaResult checks the button for byte 0, so only one mode button is left
     * checked.
     */
    private void setPlayModeCheck(boolean mChecked) {
        rdo_playMode0.setChecked(mChecked);
        rdo_playMode1.setChecked(mChecked);
        rdo_playMode2.setChecked(mChecked);
        rdo_playMode3.setChecked(mChecked);
        rdo_playMode4.setChecked(mChecked);
    }

    /**************************************** END ****************************************************/

    /**************************************** 主动获取参数 ******************************************/
    private void getSetParamters() {
        // The instance is fetched on each request and stored in the field that onClick later uses
        // to send the frame. The handler passed here is the one whose messages reach
        // showParaResult.
        commHandleManager = CommHandleManager.getInstance(this, handler);
        commHandleManager.sendGetDevicePatamters();

        // Starting the throttle here means clicks within 500 ms of a request are dropped as well,
        // not only clicks right after a send.
        sendTime = System.currentTimeMillis();
    }


    /**************************************** END ****************************************************/

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 紧贴设备，有效文件播放是否可选
     */
    private void showFileEstEnable(byte fileEstEnable0, byte fileEstEnable1, byte fileEstCheck0, byte fileEstCheck1) {
        //可选
        char[] fileEstEnable0Chars = System_DataType_Util.byteToBit(fileEstEnable0).toCharArray();
        // Bytes 2 and 3 are enable masks and bytes 6 and 7 are check masks; each is turned into a
        // character string. Character 7 of the first string drives index 0 and character 0 drives
        // index 7; the second string covers indices 8–15 the same way. Any character other than
        // '0' counts as set. For example, if the enable byte's string were "00000011", indices 0
        // and 1 would be enabled and 2–7 disabled.
        char[] fileEstEnable1Chars = System_DataType_Util.byteToBit(fileEstEnable1).toCharArray();
        //选中
        char[] fileEstCheck0Chars = System_DataType_Util.byteToBit(fileEstCheck0).toCharArray();
        char[] fileEstCheck1Chars = System_DataType_Util.byteToBit(fileEstCheck1).toCharArray();

        // An enable bit controls both file checkbox N and single-shape radio N, including their
        // background colors. The check bit below only sets the checkbox.
        if (fileEstEnable0Chars[7] == '0') {
            chk_FilEst0.setEnabled(false);
            chk_FilEst0.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));//设置背景透明部分颜色
            rdo_singlePlay0.setEnabled(false);
            rdo_singlePlay0.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
        } else {
            chk_FilEst0.setEnabled(true);
            chk_FilEst0.setBackgroundColor(getResources().getColor(R.color.laserlight_control_fileest_bg));
            rdo_singlePlay0.setEnabled(true);
            rdo_singlePlay0.setBackgroundColor(getResources().getColor(R.color.laserlight_control_singleplay_bg));
        }
        // The check state is applied whether or not the checkbox was just disabled, so a disabled
        // entry can still show as checked.
        if (fileEstCheck0Chars[7] == '0') {
            chk_FilEst0.setChecked(false);
        } else {
            chk_FilEst0.setChecked(true);
        }

        if (fileEstEnable0Chars[6] == '0') {
            chk_FilEst1.setEnabled(false);
            chk_FilEst1.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
            rdo_singlePlay1.setEnabled(false);
            rdo_singlePlay1.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
        } else {
            chk_FilEst1.setEnabled(true);
            chk_FilEst1.setBackgroundColor(getResources().getColor(R.color.laserlight_control_fileest_bg));
            rdo_singlePlay1.setEnabled(true);
            rdo_singlePlay1.setBackgroundColor(getResources().getColor(R.color.laserlight_control_singleplay_bg));
        }
        if (fileEstCheck0Chars[6] == '0') {
            chk_FilEst1.setChecked(false);
        } else {
            chk_FilEst1.setChecked(true);
        }

        if (fileEstEnable0Chars[5] == '0') {
            chk_FilEst2.setEnabled(false);
            chk_FilEst2.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
            rdo_singlePlay2.setEnabled(false);
            rdo_singlePlay2.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
        } else {
            chk_FilEst2.setEnabled(true);
            chk_FilEst2.setBackgroundColor(getResources().getColor(R.color.laserlight_control_fileest_bg));
            rdo_singlePlay2.setEnabled(true);
            rdo_singlePlay2.setBackgroundColor(getResources().getColor(R.color.laserlight_control_singleplay_bg));
        }
        if (fileEstCheck0Chars[5] == '0') {
            chk_FilEst2.setChecked(false);
        } else {
            chk_FilEst2.setChecked(true);
        }

        if (fileEstEnable0Chars[4] == '0') {
            chk_FilEst3.setEnabled(false);
            chk_FilEst3.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
            rdo_singlePlay3.setEnabled(false);
            rdo_singlePlay3.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
        } else {
            chk_FilEst3.setEnabled(true);
            chk_FilEst3.setBackgroundColor(getResources().getColor(R.color.laserlight_control_fileest_bg));
            rdo_singlePlay3.setEnabled(true);
            rdo_singlePlay3.setBackgroundColor(getResources().getColor(R.color.laserlight_control_singleplay_bg));
        }
        if (fileEstCheck0Chars[4] == '0') {
            chk_FilEst3.setChecked(false);
        } else {
            chk_FilEst3.setChecked(true);
        }

        if (fileEstEnable0Chars[3] == '0') {
            chk_FilEst4.setEnabled(false);
            chk_FilEst4.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
            rdo_singlePlay4.setEnabled(false);
            rdo_singlePlay4.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
        } else {
            chk_FilEst4.setEnabled(true);
            chk_FilEst4.setBackgroundColor(getResources().getColor(R.color.laserlight_control_fileest_bg));
            rdo_singlePlay4.setEnabled(true);
            rdo_singlePlay4.setBackgroundColor(getResources().getColor(R.color.laserlight_control_singleplay_bg));
        }
        if (fileEstCheck0Chars[3] == '0') {
            chk_FilEst4.setChecked(false);
        } else {
            chk_FilEst4.setChecked(true);
        }

        if (fileEstEnable0Chars[2] == '0') {
            chk_FilEst5.setEnabled(false);
            chk_FilEst5.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
            rdo_singlePlay5.setEnabled(false);
            rdo_singlePlay5.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
        } else {
            chk_FilEst5.setEnabled(true);
            chk_FilEst5.setBackgroundColor(getResources().getColor(R.color.laserlight_control_fileest_bg));
            rdo_singlePlay5.setEnabled(true);
            rdo_singlePlay5.setBackgroundColor(getResources().getColor(R.color.laserlight_control_singleplay_bg));
        }
        if (fileEstCheck0Chars[2] == '0') {
            chk_FilEst5.setChecked(false);
        } else {
            chk_FilEst5.setChecked(true);
        }

        if (fileEstEnable0Chars[1] == '0') {
            chk_FilEst6.setEnabled(false);
            chk_FilEst6.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
            rdo_singlePlay6.setEnabled(false);
            rdo_singlePlay6.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
        } else {
            chk_FilEst6.setEnabled(true);
            chk_FilEst6.setBackgroundColor(getResources().getColor(R.color.laserlight_control_fileest_bg));
            rdo_singlePlay6.setEnabled(true);
            rdo_singlePlay6.setBackgroundColor(getResources().getColor(R.color.laserlight_control_singleplay_bg));
        }
        if (fileEstCheck0Chars[1] == '0') {
            chk_FilEst6.setChecked(false);
        } else {
            chk_FilEst6.setChecked(true);
        }

        if (fileEstEnable0Chars[0] == '0') {
            chk_FilEst7.setEnabled(false);
            chk_FilEst7.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
            rdo_singlePlay7.setEnabled(false);
            rdo_singlePlay7.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
        } else {
            chk_FilEst7.setEnabled(true);
            chk_FilEst7.setBackgroundColor(getResources().getColor(R.color.laserlight_control_fileest_bg));
            rdo_singlePlay7.setEnabled(true);
            rdo_singlePlay7.setBackgroundColor(getResources().getColor(R.color.laserlight_control_singleplay_bg));
        }
        if (fileEstCheck0Chars[0] == '0') {
            chk_FilEst7.setChecked(false);
        } else {
            chk_FilEst7.setChecked(true);
        }

        // Second enable byte: character 7 is index 8, counting down to character 0 for index 15.
        // The check bits for these come from byte 7.
        if (fileEstEnable1Chars[7] == '0') {
            chk_FilEst8.setEnabled(false);
            chk_FilEst8.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
            rdo_singlePlay8.setEnabled(false);
            rdo_singlePlay8.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
        } else {
            chk_FilEst8.setEnabled(true);
            chk_FilEst8.setBackgroundColor(getResources().getColor(R.color.laserlight_control_fileest_bg));
            rdo_singlePlay8.setEnabled(true);
            rdo_singlePlay8.setBackgroundColor(getResources().getColor(R.color.laserlight_control_singleplay_bg));
        }
        if (fileEstCheck1Chars[7] == '0') {
            chk_FilEst8.setChecked(false);
        } else {
            chk_FilEst8.setChecked(true);
        }

        if (fileEstEnable1Chars[6] == '0') {
            chk_FilEst9.setEnabled(false);
            chk_FilEst9.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
            rdo_singlePlay9.setEnabled(false);
            rdo_singlePlay9.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
        } else {
            chk_FilEst9.setEnabled(true);
            chk_FilEst9.setBackgroundColor(getResources().getColor(R.color.laserlight_control_fileest_bg));
            rdo_singlePlay9.setEnabled(true);
            rdo_singlePlay9.setBackgroundColor(getResources().getColor(R.color.laserlight_control_singleplay_bg));
        }
        if (fileEstCheck1Chars[6] == '0') {
            chk_FilEst9.setChecked(false);
        } else {
            chk_FilEst9.setChecked(true);
        }

        if (fileEstEnable1Chars[5] == '0') {
            chk_FilEst10.setEnabled(false);
            chk_FilEst10.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
            rdo_singlePlay10.setEnabled(false);
            rdo_singlePlay10.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
        } else {
            chk_FilEst10.setEnabled(true);
            chk_FilEst10.setBackgroundColor(getResources().getColor(R.color.laserlight_control_fileest_bg));
            rdo_singlePlay10.setEnabled(true);
            rdo_singlePlay10.setBackgroundColor(getResources().getColor(R.color.laserlight_control_singleplay_bg));
        }
        if (fileEstCheck1Chars[5] == '0') {
            chk_FilEst10.setChecked(false);
        } else {
            chk_FilEst10.setChecked(true);
        }

        if (fileEstEnable1Chars[4] == '0') {
            chk_FilEst11.setEnabled(false);
            chk_FilEst11.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
            rdo_singlePlay11.setEnabled(false);
            rdo_singlePlay11.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
        } else {
            chk_FilEst11.setEnabled(true);
            chk_FilEst11.setBackgroundColor(getResources().getColor(R.color.laserlight_control_fileest_bg));
            rdo_singlePlay11.setEnabled(true);
            rdo_singlePlay11.setBackgroundColor(getResources().getColor(R.color.laserlight_control_singleplay_bg));
        }
        if (fileEstCheck1Chars[4] == '0') {
            chk_FilEst11.setChecked(false);
        } else {
            chk_FilEst11.setChecked(true);
        }

        if (fileEstEnable1Chars[3] == '0') {
            chk_FilEst12.setEnabled(false);
            chk_FilEst12.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
            rdo_singlePlay12.setEnabled(false);
            rdo_singlePlay12.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
        } else {
            chk_FilEst12.setEnabled(true);
            chk_FilEst12.setBackgroundColor(getResources().getColor(R.color.laserlight_control_fileest_bg));
            rdo_singlePlay12.setEnabled(true);
            rdo_singlePlay12.setBackgroundColor(getResources().getColor(R.color.laserlight_control_singleplay_bg));
        }
        if (fileEstCheck1Chars[3] == '0') {
            chk_FilEst12.setChecked(false);
        } else {
            chk_FilEst12.setChecked(true);
        }

        if (fileEstEnable1Chars[2] == '0') {
            chk_FilEst13.setEnabled(false);
            chk_FilEst13.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
            rdo_singlePlay13.setEnabled(false);
            rdo_singlePlay13.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
        } else {
            chk_FilEst13.setEnabled(true);
            chk_FilEst13.setBackgroundColor(getResources().getColor(R.color.laserlight_control_fileest_bg));
            rdo_singlePlay13.setEnabled(true);
            rdo_singlePlay13.setBackgroundColor(getResources().getColor(R.color.laserlight_control_singleplay_bg));
        }
        if (fileEstCheck1Chars[2] == '0') {
            chk_FilEst13.setChecked(false);
        } else {
            chk_FilEst13.setChecked(true);
        }

        if (fileEstEnable1Chars[1] == '0') {
            chk_FilEst14.setEnabled(false);
            chk_FilEst14.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
            rdo_singlePlay14.setEnabled(false);
            rdo_singlePlay14.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
        } else {
            chk_FilEst14.setEnabled(true);
            chk_FilEst14.setBackgroundColor(getResources().getColor(R.color.laserlight_control_fileest_bg));
            rdo_singlePlay14.setEnabled(true);
            rdo_singlePlay14.setBackgroundColor(getResources().getColor(R.color.laserlight_control_singleplay_bg));
        }
        if (fileEstCheck1Chars[1] == '0') {
            chk_FilEst14.setChecked(false);
        } else {
            chk_FilEst14.setChecked(true);
        }

        if (fileEstEnable1Chars[0] == '0') {
            chk_FilEst15.setEnabled(false);
            chk_FilEst15.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
            rdo_singlePlay15.setEnabled(false);
            rdo_singlePlay15.setBackgroundColor(getResources().getColor(R.color.laserlight_control_bg_disenable));
        } else {
            chk_FilEst15.setEnabled(true);
            chk_FilEst15.setBackgroundColor(getResources().getColor(R.color.laserlight_control_fileest_bg));
            rdo_singlePlay15.setEnabled(true);
            rdo_singlePlay15.setBackgroundColor(getResources().getColor(R.color.laserlight_control_singleplay_bg));
        }
        if (fileEstCheck1Chars[0] == '0') {
            chk_FilEst15.setChecked(false);
        } else {
            chk_FilEst15.setChecked(true);
        }
    }

    /**
     * Any length other than 23 returns early, leaving the current list and controls as they were.
     */
    private void showParaResult(byte[] paraBs) {
        if (paraBs.length != 23) {
            return;
        }
        // The list is filled before any control is set. Setting the scene and address text below
        // fires the watchers, and they only write when the list already has 23 entries.
        controlByteList.clear();
        for (byte b : paraBs) {
            controlByteList.add(b);
        }
        // Byte 1 equal to zero leaves the box unchecked; any nonzero value checks it. Bytes 15–18,
        // 21 and 22 below follow the same rule.
        if (paraBs[1] == 0) {
            chk_closeLight.setChecked(false);
        } else {
            chk_closeLight.setChecked(true);
        }
        // 文件回放
        showFileEstEnable(paraBs[2], paraBs[3], paraBs[6], paraBs[7]);

        // This must be computed before the scene text is set, because that setText runs the scene
        // watcher, which caps against this value. For example, a file count of 10 gives 9, and a
        // stored scene of 12 is then shown and written back as 9.
        sceneMaxNum = (short) (System_DataType_Util.byteToShort(new byte[]{paraBs[4], paraBs[5]}) - 1);   // 场景编号最大为文件数减一
        // 单个图形ID
        short singPlayID = System_DataType_Util.byteToShort(new byte[]{paraBs[8], paraBs[9]});
        // Each ID from 0 to 15 checks the radio of the same index after the clear.
        setSinglePlayCheck(false);
        if (singPlayID == 0) {
            rdo_singlePlay0.setChecked(true);
        } else if (singPlayID == 1) {
            rdo_singlePlay1.setChecked(true);
        } else if (singPlayID == 2) {
            rdo_singlePlay2.setChecked(true);
        } else if (singPlayID == 3) {
            rdo_singlePlay3.setChecked(true);
        } else if (singPlayID == 4) {
            rdo_singlePlay4.setChecked(true);
        } else if (singPlayID == 5) {
            rdo_singlePlay5.setChecked(true);
        } else if (singPlayID == 6) {
            rdo_singlePlay6.setChecked(true);
        } else if (singPlayID == 7) {
            rdo_singlePlay7.setChecked(true);
        } else if (singPlayID == 8) {
            rdo_singlePlay8.setChecked(true);
        } else if (singPlayID == 9) {
            rdo_singlePlay9.setChecked(true);
        } else if (singPlayID == 10) {
            rdo_singlePlay10.setChecked(true);
        } else if (singPlayID == 11) {
            rdo_singlePlay11.setChecked(true);
        } else if (singPlayID == 12) {
            rdo_singlePlay12.setChecked(true);
        } else if (singPlayID == 13) {
            rdo_singlePlay13.setChecked(true);
        } else if (singPlayID == 14) {
            rdo_singlePlay14.setChecked(true);
        } else if (singPlayID == 15) {
            rdo_singlePlay15.setChecked(true);
        }
        // 场景编号
        short sceneNum = System_DataType_Util.byteToShort(new byte[]{paraBs[10], paraBs[11]});
        // Setting this text runs sceneNumTextWatcher, which may cap the value and rewrites bytes
        // 10–11 with what ends up in the field.
        edt_sceneNum.setText(String.valueOf(sceneNum));
        // 地址编号
        short addrNum = System_DataType_Util.byteToShort(new byte[]{paraBs[12], paraBs[13]});
        // This also runs addrNumTextWatcher, so a stored address above 511 is shown and written
        // back as 511.
        edt_addrNum.setText(String.valueOf(addrNum));
        // 单点颜色
        if (paraBs[14] == 0) {
            rdo_color0.setChecked(true);
        } else if (paraBs[14] == 1) {
            rdo_color1.setChecked(true);
        } else if (paraBs[14] == 2) {
            rdo_color2.setChecked(true);
        } else if (paraBs[14] == 3) {
            rdo_color3.setChecked(true);
        } else if (paraBs[14] == 4) {
            rdo_color4.setChecked(true);
        } else if (paraBs[14] == 5) {
            rdo_color5.setChecked(true);
        } else if (paraBs[14] == 6) {
            rdo_color6.setChecked(true);
        } else {
            rdo_color7.setChecked(true);
        }
        // x轴镜像
        if (paraBs[15] == 0) {
            chk_XImage.setChecked(false);
        } else {
            chk_XImage.setChecked(true);
        }
        // y轴镜像
        if (paraBs[16] == 0) {
            chk_YImage.setChecked(false);
        } else {
            chk_YImage.setChecked(true);
        }
        // x,y交换
        if (paraBs[17] == 0) {
            chk_XYSwape.setChecked(false);
        } else {
            chk_XYSwape.setChecked(true);
        }
        // 投影面控制
        if (paraBs[18] == 0) {
            chk_screenControl.setChecked(false);
        } else {
            chk_screenControl.setChecked(true);
        }
        // 输出幅度x比例
        edt_xSize.setText(String.valueOf(paraBs[19]));
        // 输出幅度y比例
        edt_ySize.setText(String.valueOf(paraBs[20]));
        //  声音控制
        if (paraBs[21] == 0) {
            chk_soundControl.setChecked(false);
        } else {
            chk_soundControl.setChecked(true);
        }
        // 场景锁定
        if (paraBs[22] == 0) {
            chk_lockScene.setChecked(false);
        } else {
            chk_lockScene.setChecked(true);
        }
        // 播放模式
        setPlayModeCheck(false);
        // Byte 0 codes 1–4 check play modes 0–3. Each branch sets the enable states directly,
        // rather than relying on the play-mode listener, and leaves in place whatever
        // showFileEstEnable already set for the other group.
        if (paraBs[0] == 1) {       // 文件回放
            rdo_playMode0.setChecked(true);
            setSinglePlayEnable(false);
            edt_sceneNum.setEnabled(false);
            edt_addrNum.setEnabled(false);
        } else if (paraBs[0] == 2) {   // 单个图形
            // Code 2 leaves the radios in the mask state from showFileEstEnable and disables every
            // file checkbox.
            rdo_playMode1.setChecked(true);
            setFileEstEnable(false);
            edt_sceneNum.setEnabled(false);
            edt_addrNum.setEnabled(false);
        } else if (paraBs[0] == 3) {   // 场景回放
            rdo_playMode2.setChecked(true);
            setFileEstEnable(false);
            setSinglePlayEnable(false);
            edt_sceneNum.setEnabled(true);
            edt_addrNum.setEnabled(false);
        } else if (paraBs[0] == 4) {   // 地址回放
            rdo_playMode3.setChecked(true);
            setFileEstEnable(false);
            setSinglePlayEnable(false);
            edt_sceneNum.setEnabled(false);
            edt_addrNum.setEnabled(true);
        } else {                       // 关闭（默认）
            rdo_playMode4.setChecked(true);
            setFileEstEnable(false);
            setSinglePlayEnable(false);
            edt_sceneNum.setEnabled(false);
            edt_addrNum.setEnabled(true);
        }
    }

    /***
     * 场景编号输入
     */
    private TextWatcher sceneNumTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The value is read from the field, not from s. Parse failures, such as empty text,
            // letters or numbers outside the short range, are swallowed and leave bytes 10–11
            // unchanged.
            if (controlByteList.size() == 23) {
                try {
                    short sceneNum = Short.parseShort(edt_sceneNum.getText().toString().trim());
                    // Only the upper bound is enforced, so a negative number passes. Setting the
                    // capped text re-enters this watcher, which then finds the value equal to the
                    // maximum and stores it.
                    if (sceneNum > sceneMaxNum) {
                        sceneNum = sceneMaxNum;
                        edt_sceneNum.setText(String.valueOf(sceneNum));
                    }
                    // As with the shape ID, the number is split into two bytes for indices 10 and
                    // 11. Nothing is sent until a later send from onClick.
                    byte[] sceneTemp = System_DataType_Util.shortToByteArraySamllEndian(sceneNum);
                    controlByteList.set(10, sceneTemp[0]);
                    controlByteList.set(11, sceneTemp[1]);
                } catch (Exception e) {
                }
            }
        }
    };

    /***
     * 地址编号输入
     */
    private TextWatcher addrNumTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (controlByteList.size() == 23) {
                try {
                    // Same parse-and-swallow handling as the scene watcher, so text that cannot be
                    // parsed leaves bytes 12–13 as they were.
                    short addrNum = Short.parseShort(edt_addrNum.getText().toString().trim());
                    // Example: typing 600 rewrites the field to 511. The nested watcher call sees
                    // 511 and stores it, and the outer call then stores the same value.
                    if (addrNum > 511) {
                        short max = 511;
                        edt_addrNum.setText(String.valueOf(max));
                        addrNum = max;
                    }
                    byte[] addrTemp = System_DataType_Util.shortToByteArraySamllEndian(addrNum);
                    controlByteList.set(12, addrTemp[0]);
                    controlByteList.set(13, addrTemp[1]);
                } catch (Exception e) {
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Before the first reply there is no frame to edit or send, so every click is dropped,
        // even though the clicked checkbox has already toggled on screen.
        if (controlByteList.size() != 23) {
            return;
        }
        long clickTime = System.currentTimeMillis();
        // Only file-checkbox clicks clear this flag. Every other click handled below ends by
        // sending the whole list.
        boolean requestSetParam = true;
        // A click inside the window returns before any byte is written, whichever control it came
        // from.
        if (sendTime > 0 && clickTime - sendTime < this.sendTimeInv) {
            return;
        }
        // The send button is the only place that copies the four option checkboxes into bytes
        // 15–18 and the clamped sizes into bytes 19–20.
        if (view.getId() == R.id.btn_sendPara) {
            try {
                if (chk_XImage.isChecked()) {     // X轴图像
                    controlByteList.set(15, (byte) 1);
                } else {
                    controlByteList.set(15, (byte) 0);
                }
                if (chk_YImage.isChecked()) {  // Y轴图像
                    controlByteList.set(16, (byte) 1);
                } else {
                    controlByteList.set(16, (byte) 0);
                }
                if (chk_XYSwape.isChecked()) { // X,Y交换
                    controlByteList.set(17, (byte) 1);
                } else {
                    controlByteList.set(17, (byte) 0);
                }
                if (chk_screenControl.isChecked()) {   // 屏幕控制
                    controlByteList.set(18, (byte) 1);
                } else {
                    controlByteList.set(18, (byte) 0);
                }
                // Parsed as an int and then clamped to 10–100, e.g. 5 becomes 10 and 150 becomes
                // 100. Text that does not parse, such as an empty field, throws: bytes 19–20 keep
                // their old values while 15–18 are already set, and the frame is still sent.
                int xSize = Integer.parseInt(edt_xSize.getText().toString().trim());
                if (xSize < 10) {
                    xSize = 10;
                }
                if (xSize > 100) {
                    xSize = 100;
                }
                int ySize = Integer.parseInt(edt_ySize.getText().toString().trim());
                if (ySize < 10) {
                    ySize = 10;
                }
                if (ySize > 100) {
                    ySize = 100;
                }
                // The cast keeps the low 8 bits. Values from 10 to 100 fit in a signed byte, so
                // they are stored unchanged.
                controlByteList.set(19, (byte) xSize);
                controlByteList.set(20, (byte) ySize);
            } catch (Exception e) {

            }
        } else if (view.getId() == R.id.chk_FilEst0 || view.getId() == R.id.chk_FilEst1 || view.getId() == R.id.chk_FilEst2 || view.getId() == R.id.chk_FilEst3
                || view.getId() == R.id.chk_FilEst4 || view.getId() == R.id.chk_FilEst5 || view.getId() == R.id.chk_FilEst6 || view.getId() == R.id.chk_FilEst7
                || view.getId() == R.id.chk_FilEst8 || view.getId() == R.id.chk_FilEst9 || view.getId() == R.id.chk_FilEst10 || view.getId() == R.id.chk_FilEst11
                || view.getId() == R.id.chk_FilEst12 || view.getId() == R.id.chk_FilEst13 || view.getId() == R.id.chk_FilEst14 || view.getId() == R.id.chk_FilEst15) {
            // 只更新选中位，不立即发送
            requestSetParam = false;
            // Each state is prepended, so index 0 ends up rightmost as the least significant bit
            // and index 15 leftmost. For example, with only boxes 0 and 2 checked the string is
            // "0000000000000101", which is 5.
            String fileEstStr = "";
            if (chk_FilEst0.isChecked()) {
                fileEstStr = 1 + fileEstStr;
            } else {
                fileEstStr = 0 + fileEstStr;
            }

            if (chk_FilEst1.isChecked()) {
                fileEstStr = 1 + fileEstStr;
            } else {
                fileEstStr = 0 + fileEstStr;
            }

            if (chk_FilEst2.isChecked()) {
                fileEstStr = 1 + fileEstStr;
            } else {
                fileEstStr = 0 + fileEstStr;
            }

            if (chk_FilEst3.isChecked()) {
                fileEstStr = 1 + fileEstStr;
            } else {
                fileEstStr = 0 + fileEstStr;
            }

            if (chk_FilEst4.isChecked()) {
                fileEstStr = 1 + fileEstStr;
            } else {
                fileEstStr = 0 + fileEstStr;
            }

            if (chk_FilEst5.isChecked()) {
                fileEstStr = 1 + fileEstStr;
            } else {
                fileEstStr = 0 + fileEstStr;
            }

            if (chk_FilEst6.isChecked()) {
                fileEstStr = 1 + fileEstStr;
            } else {
                fileEstStr = 0 + fileEstStr;
            }

            if (chk_FilEst7.isChecked()) {
                fileEstStr = 1 + fileEstStr;
            } else {
                fileEstStr = 0 + fileEstStr;
            }

            if (chk_FilEst8.isChecked()) {
                fileEstStr = 1 + fileEstStr;
            } else {
                fileEstStr = 0 + fileEstStr;
            }

            if (chk_FilEst9.isChecked()) {
                fileEstStr = 1 + fileEstStr;
            } else {
                fileEstStr = 0 + fileEstStr;
            }

            if (chk_FilEst10.isChecked()) {
                fileEstStr = 1 + fileEstStr;
            } else {
                fileEstStr = 0 + fileEstStr;
            }

            if (chk_FilEst11.isChecked()) {
                fileEstStr = 1 + fileEstStr;
            } else {
                fileEstStr = 0 + fileEstStr;
            }

            if (chk_FilEst12.isChecked()) {
                fileEstStr = 1 + fileEstStr;
            } else {
                fileEstStr = 0 + fileEstStr;
            }

            if (chk_FilEst13.isChecked()) {
                fileEstStr = 1 + fileEstStr;
            } else {
                fileEstStr = 0 + fileEstStr;
            }

            if (chk_FilEst14.isChecked()) {
                fileEstStr = 1 + fileEstStr;
            } else {
                fileEstStr = 0 + fileEstStr;
            }

            if (chk_FilEst15.isChecked()) {
                fileEstStr = 1 + fileEstStr;
            } else {
                fileEstStr = 0 + fileEstStr;
            }
            // The radix-2 parse of sixteen characters gives a value from 0 to 65535. The cast to
            // short keeps all sixteen bits, so with index 15 checked the short is negative but its
            // two bytes are the same.
            int filter = Integer.valueOf(fileEstStr, 2);
            byte[] fileEstBytes = System_DataType_Util.shortToByteArraySamllEndian((short) filter);
            // Bytes 6–7 are the check mask that showFileEstEnable reads back when the play mode
            // changes. They reach the device with the next send.
            controlByteList.set(6, fileEstBytes[0]);
            controlByteList.set(7, fileEstBytes[1]);
        } else {
            // Each of these reads the checkbox state after the click, writes 1 or 0, and then
            // falls through to the send below.
            if (view.getId() == R.id.chk_closeLight) {
                if (chk_closeLight.isChecked()) {
                    controlByteList.set(1, (byte) 1);
                } else {
                    controlByteList.set(1, (byte) 0);
                }
            } else if (view.getId() == R.id.chk_soundControl) {
                if (chk_soundControl.isChecked()) {
                    controlByteList.set(21, (byte) 1);
                } else {
                    controlByteList.set(21, (byte) 0);
                }
            } else if (view.getId() == R.id.chk_lockScene) {
                if (chk_lockScene.isChecked()) {
                    controlByteList.set(22, (byte) 1);
                } else {
                    controlByteList.set(22, (byte) 0);
                }
            }
        }
        // sendTime moves only when a send actually happens, so file-checkbox clicks do not restart
        // the 500 ms window.
        if (controlByteList.size() == 23 && requestSetParam) {
            // The full 23-byte list goes out, including every edit made by listeners and watchers
            // since the last reply refilled it.
            commHandleManager.sendSetDevicePatamters(controlByteList);
            sendTime = clickTime;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate, so the bus stops delivering GetDevicePatameters
        // events to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
