/*
 * Popup control for picking an integer within a range, using a seek bar, plus and minus buttons,
 * and a close button. A value moved by the user or by a button is reported through IValueChanged,
 * and closing calls setFinish. The seek bar counts from 0 to max-min, and the real value is the
 * bar position plus minValue. The isInit flag keeps bar changes made by setRange from being
 * reported until the user next touches the bar. Callers normally call setRange and then
 * setProgress before showing the popup.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.SystemControls.SetValuePopupWindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Dimen_Util;

/**
 * 调整数值的弹出视图
 */

public class SetValuePopupWindow extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater inflater;
    private ImageButton imgBtn_close;
    private ImageButton imgBtn_reduce;
    private ImageButton imgBtn_add;
    private SeekBar skBar_progress;

    /**
     * The defaults 0..100 match the bar's initial setMax(100), so the bar works even when setRange
     * is never called.
     */
    private int maxValue = 100;
    private int minValue = 0;
    private int progress;
    /**
     * Set by setRange and cleared only when the user starts dragging, this suppresses reports of
     * the bar jumps that setMax can cause.
     */
    private boolean isInit = false;
    public IValueChanged iValueChanged;

    public SetValuePopupWindow(Context context, IValueChanged iValueChanged) {
        super(context);
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        init();
        this.iValueChanged = iValueChanged;
    }

    private void init() {
        //导入布局，使用自定义，从而可以设置控件的大小。
        View contentView = inflater.inflate(R.layout.system_setvalue_module, null);
        this.setContentView(contentView);
        //根据关闭按钮图片的高度设置弹出窗口的大小
        Bitmap closerButtonImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.system_close_icon);
        int imageHeight = closerButtonImage.getHeight();
        // The window height is the close icon's pixel height plus 50dp converted to pixels, so the
        // control row fits below the icon on any screen density.
        int layoutHeight = System_Dimen_Util.dip2px(mContext, 50);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(imageHeight + layoutHeight);
        imgBtn_reduce = (ImageButton) contentView.findViewById(R.id.reduceValue);
        imgBtn_add = (ImageButton) contentView.findViewById(R.id.addValue);
        skBar_progress = (SeekBar) contentView.findViewById(R.id.skBar_progress);
        imgBtn_close = (ImageButton) contentView.findViewById(R.id.imgBtn_close);
        //显示关闭按钮
        imgBtn_close.setVisibility(View.VISIBLE);
        skBar_progress.setMax(100);

        //设置事件
        imgBtn_reduce.setOnClickListener(this);
        imgBtn_add.setOnClickListener(this);
        imgBtn_close.setOnClickListener(this);

        skBar_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar position is an offset from minValue: with range 10..60, position 20
                // reports 30. Moves made from code (the add and reduce buttons) report themselves.
                if (!isInit && fromUser) {
                    SetValuePopupWindow.this.progress = progress + minValue;
                    iValueChanged.valueChanged(SetValuePopupWindow.this.progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Clearing the flag here means the first drag after a setRange is reported
                // normally.
                isInit = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    public void setRange(int min, int max) {
        // A range with min >= max is ignored, leaving the old range and bar maximum in place.
        if (min < max) {
            isInit = true;
            this.minValue = min;
            this.maxValue = max;
            skBar_progress.setMax(max - min);
        }
    }

    public void setProgress(int nowValue) {
        if (nowValue < minValue) {
            nowValue = minValue;
        }
        // Values are clamped into the range, so with range 10..60 a call of 75 stores 60 and puts
        // the bar at 50, and a call of 3 stores 10 and puts the bar at 0.
        this.progress = nowValue > maxValue ? maxValue : nowValue;
        skBar_progress.setProgress(progress - minValue);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addValue:
                // Stepping goes through setProgress so the value stays clamped; at the maximum,
                // plus still reports the unchanged value.
                setProgress(progress + 1);
                iValueChanged.valueChanged(progress);
                break;
            case R.id.reduceValue:
                setProgress(progress - 1);
                iValueChanged.valueChanged(progress);
                break;
            case R.id.imgBtn_close:
                this.dismiss();
                // The popup is dismissed before the listener hears of it, so setFinish runs with
                // the window already closed.
                iValueChanged.setFinish();
                break;
        }
    }

    //数值变化接口
    public interface IValueChanged {
        void valueChanged(int value);

        void setFinish();
    }
}
