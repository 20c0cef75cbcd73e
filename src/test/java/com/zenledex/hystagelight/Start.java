/*
 * Launches Main_Activity from a launcher Intent under Robolectric, then dumps the texts the first
 * screen shows and saves a PNG of its decor view. Before the launch it mounts external storage,
 * starts the file server on stubs/fileserver/files with its address stored in the server property,
 * and registers one laser device over BLE and one over classic Bluetooth.
 */
package com.zenledex.hystagelight;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenledex.hystagelight.UILevel.Main_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubs.device.LaserDevice;
import stubs.fileserver.FileServer;

/**
 * Starts the app as its host does, under Robolectric: Main_Activity from its launcher Intent, with the file server
 * stand-in running (the setting pointing at it) and the laser device stand-in reachable over Bluetooth. Prints the
 * texts the screen shows and writes target/start.png. Not part of the tests:
 * mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The address FileServer.start returns is stored in the property that the app reads for
        // its server.
        System.setProperty(GlobalConfig.SERVER_PROPERTY, FileServer.start(new File("stubs/fileserver/files"), 0));
        // The two devices differ only in address and in the Bluetooth kind they answer on.
        LaserDevice.ble("DC:0D:30:00:00:01");
        LaserDevice.classic("DC:0D:30:00:00:02");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Main_Activity.class);
        // setup() takes the activity through to resumed and visible, so the decor view has been
        // laid out and has a size.
        View root = Robolectric.buildActivity(Main_Activity.class, launcher).setup().get().getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the laid-out size of the root, and the next line draws the root into
        // it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        // Buttons and edit fields are TextViews too, so their texts are printed as well. A hidden
        // TextView prints nothing.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Children are visited depth first in child order. Children of a hidden group fail
            // isShown, so they print nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
