/*
 * Shows the test layout and has no other behaviour.
 */
package com.zenledex.hystagelight.UILevel;

import android.app.Activity;
import android.os.Bundle;

import com.zenledex.hystagelight.R;

public class test extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
    }
}
