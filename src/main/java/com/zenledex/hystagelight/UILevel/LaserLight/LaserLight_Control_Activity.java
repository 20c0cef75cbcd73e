/*
 * Drives a laser light's remote keypad: each of the 21 key views sends its own one-byte control
 * code through CommHandleManager, and the status the device reports back is drawn on five
 * NumberView digits and six indicator labels. onCreate binds the views, init sets up the digits
 * and gets the CommHandleManager with this activity's handler, and then one shared click listener
 * maps each view id to its byte. Replies arrive on the handler as message 0 carrying a byte array.
 * The handler flashes the comm tag green, fills the digits from bytes 6 to 10, and calls
 * changeViewBg to colour the labels from the bits of byte 10. Every click flashes the same tag
 * red.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zenledex.hystagelight.BusinessLogicLevel.CommHandleManager;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.NumberView.NumberView;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_AnimatorUtil;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_DataType_Util;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Util;

public class LaserLight_Control_Activity extends Activity {
    //region Private Members
    private TextView drk_intr,drk_dmx,drk_edmx;
    /**
     * Keypad keys; every one of them shares the drk_chick listener and differs only by view id.
     */
    private TextView drk_1,drk_2,drk_3,drk_4,drk_5,drk_6,drk_7,drk_8,drk_9,drk_minus,drk_0,drk_add,drk_set;
    private TextView drk_rgb,drk_seq,drk_bout,drk_sound,drk_enter;
    /**
     * Status digits, written only by the handler from bytes 6 to 10 of a reply.
     */
    private NumberView v_number0,v_number1,v_number2,v_number3,v_number4;
    /**
     * Indicator labels whose background changeViewBg switches between appBg and the highlight
     * colour, one bit each.
     */
    private TextView tv_app,tv_snd,tv_set,tv_sel,tv_dmx,tv_intr;
    /**
     * Strip flashed red when a key is pressed and green when a reply arrives, so the user can see
     * traffic in both directions.
     */
    private View v_commTag;
    //endregion

    //region 业务逻辑层 Variables
    private CommHandleManager commHandleManager;
    //endregion

    //region 系统变量 Contants Variables
    private final byte drkx_IntrValue = (byte) 0xd1;
    /**
     * Each code is sent exactly as stored. The (byte) cast is needed because these literals are
     * above 0x7F and do not fit a signed byte, for example 0xb1 is 177 and is stored as 177 - 256
     * = -79.
     */
    private final byte drk_DmxValue = (byte) 0xb1;
    private final byte drk_EDmxValue = (byte) 0xf1;
    private final byte drk_1Value = (byte) 0x91;
    private final byte drk_2Value = (byte) 0x81;
    private final byte drk_3Value = (byte) 0xe1;
    private final byte drk_4Value = (byte) 0xf0;
    private final byte drk_5Value = (byte) 0xd4;
    private final byte drk_6Value = (byte) 0xc8;
    private final byte drk_7Value = (byte) 0xb4;
    private final byte drk_8Value = (byte) 0xcc;
    private final byte drk_9Value = (byte) 0xd8;
    private final byte drk_MinValue = (byte) 0x98;
    private final byte drk_0Value = (byte) 0x8c;
    private final byte drk_AddValue = (byte) 0xbd;
    private final byte drk_SetValue = (byte) 0x88;
    private final byte drk_RgbValue = (byte) 0x9c;
    private final byte drk_SeqValue = (byte) 0xad;
    private final byte drk_BOutValue = (byte) 0xa1;
    private final byte drk_SoundValue = (byte) 0xa5;
    private final byte drk_EnterValue = (byte) 0xa9;
    //endregion

    //region Overrided Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.laserlight_control_activity);
        System_Util.configLanguage(this);

        drk_intr = (TextView) findViewById(R.id.drk_intr);
        drk_dmx = (TextView) findViewById(R.id.drk_dmx);
        drk_edmx = (TextView) findViewById(R.id.drk_edmx);
        drk_1 = (TextView) findViewById(R.id.drk_1);
        drk_2 = (TextView) findViewById(R.id.drk_2);
        drk_3 = (TextView) findViewById(R.id.drk_3);
        drk_4 = (TextView) findViewById(R.id.drk_4);
        drk_5 = (TextView) findViewById(R.id.drk_5);
        drk_6 = (TextView) findViewById(R.id.drk_6);
        drk_7 = (TextView) findViewById(R.id.drk_7);
        drk_8 = (TextView) findViewById(R.id.drk_8);
        drk_9 = (TextView) findViewById(R.id.drk_9);
        drk_minus = (TextView) findViewById(R.id.drk_minus);
        drk_0 = (TextView) findViewById(R.id.drk_0);
        drk_add = (TextView) findViewById(R.id.drk_add);
        drk_set = (TextView) findViewById(R.id.drk_set);
        drk_rgb = (TextView) findViewById(R.id.drk_rgb);
        drk_seq = (TextView) findViewById(R.id.drk_seq);
        drk_bout = (TextView) findViewById(R.id.drk_bout);
        drk_sound = (TextView) findViewById(R.id.drk_sound);
        drk_enter = (TextView) findViewById(R.id.drk_enter);

        v_number0 = (NumberView) findViewById(R.id.v_number0);
        v_number1 = (NumberView) findViewById(R.id.v_number1);
        v_number2 = (NumberView) findViewById(R.id.v_number2);
        v_number3 = (NumberView) findViewById(R.id.v_number3);
        v_number4 = (NumberView) findViewById(R.id.v_number4);

        tv_intr = (TextView) findViewById(R.id.tv_intr);
        tv_dmx  = (TextView) findViewById(R.id.tv_dmx);
        tv_app  = (TextView) findViewById(R.id.tv_app);
        tv_set  = (TextView) findViewById(R.id.tv_set);
        tv_snd  = (TextView) findViewById(R.id.tv_snd);
        tv_sel  = (TextView) findViewById(R.id.tv_sel);

        v_commTag = findViewById(R.id.v_commTag);

        // init must run after the findViewById calls because it dereferences v_number0 to
        // v_number4. Listeners are attached only afterwards, so no click can reach
        // commHandleManager before it is set.
        init();

        //region Set Listeners
        drk_intr.setOnClickListener(drk_chick);
        drk_dmx.setOnClickListener(drk_chick);
        drk_edmx.setOnClickListener(drk_chick);
        drk_1.setOnClickListener(drk_chick);
        drk_2.setOnClickListener(drk_chick);
        drk_3.setOnClickListener(drk_chick);
        drk_4.setOnClickListener(drk_chick);
        drk_5.setOnClickListener(drk_chick);
        drk_6.setOnClickListener(drk_chick);
        drk_7.setOnClickListener(drk_chick);
        drk_8.setOnClickListener(drk_chick);
        drk_9.setOnClickListener(drk_chick);
        drk_minus.setOnClickListener(drk_chick);
        drk_0.setOnClickListener(drk_chick);
        drk_add.setOnClickListener(drk_chick);
        drk_set.setOnClickListener(drk_chick);
        drk_rgb.setOnClickListener(drk_chick);
        drk_seq.setOnClickListener(drk_chick);
        drk_bout.setOnClickListener(drk_chick);
        drk_sound.setOnClickListener(drk_chick);
        drk_enter.setOnClickListener(drk_chick);
        //endregion
    }

    private void init(){
        // The same order array is given to all five digits so they paint their segments the same
        // way.
        int[] bitPaintIndexs = {0,6,3,5,1,2,4};
        v_number0.setBitPaintIndexs(bitPaintIndexs);
        v_number1.setBitPaintIndexs(bitPaintIndexs);
        v_number2.setBitPaintIndexs(bitPaintIndexs);
        v_number3.setBitPaintIndexs(bitPaintIndexs);
        v_number4.setBitPaintIndexs(bitPaintIndexs);
        // Only index 1 is true, so v_number2 shows just that one position while the other four
        // digits keep their defaults.
        boolean[] vs = {false,true,false,false,false,false,false};
        v_number2.setVisilitys(vs);

        // handler is a field initializer, and field initializers run when the activity is
        // constructed, before onCreate, so it is already non-null here and replies can be
        // delivered to it.
        commHandleManager = CommHandleManager.getInstance(this,handler);
    }
    //endregion

    //region 监听事件 Listeners
    private View.OnClickListener drk_chick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The red flash comes before the switch, so even a view id that matches no case still
            // flashes.
            System_AnimatorUtil.startCommAnimator(v_commTag, getResources().getColor(R.color.titleBarBg), Color.RED);
            // Maps the clicked view's id to its byte constant. The intr key uses the field
            // drkx_IntrValue, so renaming one of these must keep the pair matched.
            switch (v.getId()) {
                case R.id.drk_intr:
                    commHandleManager.sendControlCode(drkx_IntrValue);
                    break;
                case R.id.drk_dmx:
                    commHandleManager.sendControlCode(drk_DmxValue);
                    break;
                case R.id.drk_edmx:
                    commHandleManager.sendControlCode(drk_EDmxValue);
                    break;
                case R.id.drk_1:
                    commHandleManager.sendControlCode(drk_1Value);
                    break;
                case R.id.drk_2:
                    commHandleManager.sendControlCode(drk_2Value);
                    break;
                case R.id.drk_3:
                    commHandleManager.sendControlCode(drk_3Value);
                    break;
                case R.id.drk_4:
                    commHandleManager.sendControlCode(drk_4Value);
                    break;
                case R.id.drk_5:
                    commHandleManager.sendControlCode(drk_5Value);
                    break;
                case R.id.drk_6:
                    commHandleManager.sendControlCode(drk_6Value);
                    break;
                case R.id.drk_7:
                    commHandleManager.sendControlCode(drk_7Value);
                    break;
                case R.id.drk_8:
                    commHandleManager.sendControlCode(drk_8Value);
                    break;
                case R.id.drk_9:
                    commHandleManager.sendControlCode(drk_9Value);
                    break;
                case R.id.drk_minus:
                    commHandleManager.sendControlCode(drk_MinValue);
                    break;
                case R.id.drk_0:
                    commHandleManager.sendControlCode(drk_0Value);
                    break;
                case R.id.drk_add:
                    commHandleManager.sendControlCode(drk_AddValue);
                    break;
                case R.id.drk_set:
                    commHandleManager.sendControlCode(drk_SetValue);
                    break;
                case R.id.drk_rgb:
                    commHandleManager.sendControlCode(drk_RgbValue);
                    break;
                case R.id.drk_seq:
                    commHandleManager.sendControlCode(drk_SeqValue);
                    break;
                case R.id.drk_bout:
                    commHandleManager.sendControlCode(drk_BOutValue);
                    break;
                case R.id.drk_sound:
                    commHandleManager.sendControlCode(drk_SoundValue);
                    break;
                case R.id.drk_enter:
                    commHandleManager.sendControlCode(drk_EnterValue);
                    break;
                default:
                    break;
            }
        }
    };
    //endregion

    //region CommBroard Handler
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            // Only message 0 is handled; any other what value is ignored without flashing the tag.
            switch (msg.what){
                case 0:
                    System_AnimatorUtil.startCommAnimator(v_commTag, getResources().getColor(R.color.titleBarBg), Color.GREEN);
                    // The cast assumes msg.obj is a byte[] of at least 11 entries, because index
                    // 10 is read. A shorter array throws ArrayIndexOutOfBoundsException on the UI
                    // thread.
                    byte[] datas = (byte[]) msg.obj;
                    // The digits are not filled in byte order: digit 2 takes byte 10, and bytes 8
                    // and 9 go to digits 3 and 4.
                    v_number0.setValue(datas[6]);
                    v_number1.setValue(datas[7]);
                    v_number2.setValue(datas[10]);
                    v_number3.setValue(datas[8]);
                    v_number4.setValue(datas[9]);
                    // Byte 10 serves twice, once as the digit-2 value and once as the bit flags
                    // for the indicator labels.
                    changeViewBg(datas[10]);
                    break;
            }
        }
    };
    //endregion

    //region Private Methods
    private void changeViewBg(byte bit){
        // Drops the first two characters, and the six that remain map in order to app, snd, set,
        // sel, dmx and intr. byteToBit must return at least eight characters or bit2[5] throws.
        // For example, "00101001" leaves "101001", which lights app, set and intr and clears snd,
        // sel and dmx.
        String bitStr = System_DataType_Util.byteToBit(bit).substring(2);       // 跳过前两位
        char[] bit2 = bitStr.toCharArray();

        // Only the character '0' selects appBg; any other character selects the highlight colour.
        if(bit2[0] == '0')
            tv_app.setBackgroundColor(this.getResources().getColor(R.color.appBg));
        else
            tv_app.setBackgroundColor(this.getResources().getColor(R.color.laserlight_control_result_true));



        if(bit2[1] == '0')
            tv_snd.setBackgroundColor(this.getResources().getColor(R.color.appBg));
        else
            tv_snd.setBackgroundColor(this.getResources().getColor(R.color.laserlight_control_result_true));

        if(bit2[2] == '0')
            tv_set.setBackgroundColor(this.getResources().getColor(R.color.appBg));
        else
            tv_set.setBackgroundColor(this.getResources().getColor(R.color.laserlight_control_result_true));

        if(bit2[3] == '0')
            tv_sel.setBackgroundColor(this.getResources().getColor(R.color.appBg));
        else
            tv_sel.setBackgroundColor(this.getResources().getColor(R.color.laserlight_control_result_true));

        if(bit2[4] == '0')
            tv_dmx.setBackgroundColor(this.getResources().getColor(R.color.appBg));
        else
            tv_dmx.setBackgroundColor(this.getResources().getColor(R.color.laserlight_control_result_true));


        if(bit2[5] == '0')
            tv_intr.setBackgroundColor(this.getResources().getColor(R.color.appBg));
        else
            tv_intr.setBackgroundColor(this.getResources().getColor(R.color.laserlight_control_result_true));

    }
    //endregion
}
