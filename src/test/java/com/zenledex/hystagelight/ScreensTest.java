/*
 * Smoke-tests every screen. It inflates each layout listed in R.layout, switches through the five
 * tabs of the device screen, then builds every activity the manifest declares with one Intent
 * holding the extras the screens read. Each built screen must end up with exactly one child in its
 * content view.
 */
package com.zenledex.hystagelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zenledex.hystagelight.ModelLevel.SceneSequence;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_Main_Activity;
import com.zenledex.hystagelight.UILevel.Main_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Every layout inflates, and every declared screen opens from the Intent its caller uses. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyDeclaredScreenOpens() throws Exception {
        AppRun.prepare();
        Activity main = Robolectric.buildActivity(Main_Activity.class).setup().get();
        // Reads the R.layout fields by reflection, so a new layout is covered without changing the
        // test. Inflating against a throwaway FrameLayout without attaching gives the root its
        // layout params.
        for (Field layout : R.layout.class.getFields()) {
            assertNotNull(layout.getName(), LayoutInflater.from(main).inflate(layout.getInt(null), new android.widget.FrameLayout(main), false));
        }
        TabActivity tabs = Robolectric.buildActivity(LaserLight_Main_Activity.class).setup().get();
        assertEquals(5, tabs.getTabWidget().getTabCount());
        // Going from 4 down means every tab, tab 0 included, is reached by a switch.
        for (int i = 4; i >= 0; i--) {
            tabs.getTabHost().setCurrentTab(i);
            assertNotNull(tabs.getLocalActivityManager().getCurrentActivity());
        }
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(main.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            // Every screen gets the same extras: file pickers get Pattern and .pa under JGDFiles,
            // and number inputs a value of 5000 within 1..99999.
            Intent intent = new Intent().setClassName(main, info.name)
                    .putExtra("fileSuffix", ".pa").putExtra("proDir", "JGDFiles").putExtra("curDir", "Pattern")
                    .putExtra("proPath", Environment.getExternalStorageDirectory() + "/HYStageLight/JGDFiles/")
                    .putExtra("TypeId", 5000).putExtra("CurValue", 5000).putExtra("MinValue", 1)
                    .putExtra("MaxValue", 99999).putExtra("sceneSequence", new SceneSequence());
            Activity screen = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
            ViewGroup content = screen.findViewById(android.R.id.content);
            // One child means the screen set its content view.
            assertEquals(info.name, 1, content.getChildCount());
        }
    }
}
