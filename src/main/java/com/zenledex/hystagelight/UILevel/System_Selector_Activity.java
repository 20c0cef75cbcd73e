/*
 * Asks the user for a whole number within a range given by the caller, then returns it as the
 * activity result. The caller passes TypeId, TagId, CurValue, MinValue and MaxValue as extras. On
 * a valid entry, TypeId and TagId are sent back unchanged with the new CurValue, so the caller can
 * tell which setting the value belongs to. Cancel closes the screen without a result.
 */
package com.zenledex.hystagelight.UILevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenledex.hystagelight.R;

public class System_Selector_Activity extends Activity implements View.OnClickListener {
    private TextView selectionRangeTv;
    private TextView curValueTv;
    private Button enterBtn;
    private EditText edt_value;
    private FrameLayout fl_cancel;
    private Class cls;
    private int typeId;
    private int tagId;
    private int curValue;
    private int minValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_selector);
        enterBtn = (Button) findViewById(R.id.enterBtn);
        curValueTv = (TextView) findViewById(R.id.curValueTv);
        edt_value = (EditText) findViewById(R.id.edt_value);
        selectionRangeTv = (TextView) findViewById(R.id.selectionRangeTv);
        fl_cancel = (FrameLayout) findViewById(R.id.fl_cancel);
        Intent intent = getIntent();
        cls = intent.getClass();
        typeId = intent.getIntExtra("TypeId", 0);
        tagId = intent.getIntExtra("TagId", 0);
        curValue = intent.getIntExtra("CurValue", 0);
        // Missing bounds default to 1 and 100, and the range label shows them as "Area：1-100".
        minValue = intent.getIntExtra("MinValue", 1);
        final int maxValue = intent.getIntExtra("MaxValue", 100);
        selectionRangeTv.setText("Area：" + String.valueOf(minValue) + "-" + String.valueOf(maxValue));
        curValueTv.setText(String.valueOf(curValue));

        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String curString = edt_value.getText().toString();
                try {
                    // Text that is not a number makes parseInt throw; the catch swallows it and
                    // the screen stays open.
                    curValue = Integer.parseInt(curString);
                    // Both bounds are inclusive. With the range 1-100, "42" is returned, while
                    // "150" and "0" leave the screen open without a result.
                    if (curValue >= minValue && curValue <= maxValue) {
                        Intent intent = new Intent(System_Selector_Activity.this, cls);
                        intent.putExtra("TypeId", typeId);
                        intent.putExtra("TagId", tagId);
                        intent.putExtra("CurValue", curValue);
                        // RESULT_OK is set before finish so the caller gets the value in
                        // onActivityResult.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception e) {
                }
            }
        });

        fl_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_cancel:
                finish();
                break;
        }
    }

}
