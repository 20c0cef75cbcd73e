/*
 * Exercises the Scene tab of the device screen end to end: picking channel items and patterns,
 * dragging the value slider, sending, closing the light, resetting, and saving, creating and
 * opening scene files. Each test opens DQF6 through AppRun, connects over BLE and switches to tab
 * 2. AppRun.laser records the frames the device receives, and tests find them by command byte: 3
 * after close light, 4 for DMX, 5 for pattern length, 6 for points. Frames may arrive after a
 * click returns, so frame checks wait with AppRun.waitFor.
 */
package com.zenledex.hystagelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenledex.hystagelight.ModelLevel.Channel;
import com.zenledex.hystagelight.ModelLevel.FileMessage;
import com.zenledex.hystagelight.UILevel.System_FileSelect_Activity;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_Main_Activity;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_Scene_ChannelPatternItemList_Adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The Scene tab's jobs, run from the main menu with the device stand-in connected. */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {
    /**
     * Set by open(). One test sets it again after playing a file on the Sequence tab.
     */
    private Activity scene;
    private LaserLight_Main_Activity tabs;

    private void open() throws Exception {
        tabs = AppRun.openDevice("DQF6");
        AppRun.connectBle(tabs);
        scene = AppRun.tab(tabs, 2);
    }

    private ListView list(int id) {
        return scene.findViewById(id);
    }

    private int dmxFrames() {
        // Counts every received frame whose byte 1 is 4, including frames sent earlier in the
        // test.
        return (int) AppRun.laser.received.stream().filter(f -> f[1] == 4).count();
    }

    private static void touch(View v, int action, float x) {
        // x is relative to the view, so 0 is the left edge and getWidth() the right end. The down
        // time, event time and meta state are all 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, v.getHeight() / 2f, 0));
    }

    /** Saves a two-point line as Pattern/<name>.pa, as the drawing tab does (UTF-16). */
    static void savePattern(String name) throws Exception {
        Files.write(Paths.get(Environment.getExternalStorageDirectory().getPath(), "HYStageLight/JGDFiles/Pattern", name + ".pa"),
                LINE.getBytes("UTF-16"));
    }

    /**
     * The same two-point line as in LaserLightProtocolTest. Items in the pattern list compare
     * equal to this exact string.
     */
    static final String LINE = "[{\"index\":0,\"startColor\":-65536,\"endColor\":-65536,\"isClosed\":false,\"textContext\":\"\","
            + "\"curGrapType\":\"POLYGON\",\"centerPoint\":{\"centerPointX\":0.5,\"centerPointY\":0.5},"
            + "\"curGrapRect\":{\"left\":0.1,\"top\":0.2,\"right\":0.9,\"bottom\":0.8},\"drawGrapPointList\":["
            + "{\"x\":0.1,\"y\":0.2,\"color\":-65536,\"startPoint\":true,\"originalPoint\":true},"
            + "{\"x\":0.9,\"y\":0.8,\"color\":-65536,\"startPoint\":false,\"originalPoint\":true}]}]";

    private int selectedPattern() {
        // -1 means no item of the channel shown is selected.
        return ((LaserLight_Scene_ChannelPatternItemList_Adapter) list(R.id.channelItemList).getAdapter()).getSelectItem();
    }

    @Test
    public void patternChannelsListPickAndSendPatterns() throws Exception {
        open();
        savePattern("line");
        ListView channels = list(R.id.chList), items = list(R.id.channelItemList);
        channels.performItemClick(null, 1, 1);   // Pattern A: the current drawing, then line.pa
        assertEquals(2, items.getCount());
        // Item 1 is the file's content, compared as the JSON text itself.
        assertEquals(LINE, items.getItemAtPosition(1));
        items.performItemClick(null, 1, 1);
        channels.performItemClick(null, 2, 2);   // Pattern B has none yet
        assertEquals(-1, selectedPattern());
        // Returning to Pattern A shows line.pa still selected, so each pattern channel keeps its
        // own selection.
        channels.performItemClick(null, 1, 1);
        assertEquals(1, selectedPattern());
        // A long click sends the pattern: a length frame (5), then the points frame (6).
        items.getOnItemLongClickListener().onItemLongClick(items, null, 1, 1);
        AppRun.waitFor(() -> AppRun.laser.last(6) != null);
        byte[] length = AppRun.laser.last(5), points = AppRun.laser.last(6);
        assertTrue(points.length > 0);
        // The length frame's first two bytes, read little-endian, give the points frame's length
        // as last() returns it.
        assertEquals(points.length, (length[0] & 0xFF) | (length[1] & 0xFF) << 8);
    }

    @Test
    public void channelItemsSendDmx() throws Exception {
        open();
        ListView channels = list(R.id.chList), items = list(R.id.channelItemList);
        // DQF6 has six channels. Row 0 is Mode, rows 1 and 2 Pattern A and B, row 3 Color, row 4
        // Size.
        assertEquals(6, channels.getCount());
        shadowOf(Looper.getMainLooper()).idle();   // the tab lays out its rows: each shows its channel's name
        TextView name = channels.getChildAt(0).findViewById(R.id.channelName);
        assertEquals("Mode", name.getText().toString());
        // The name must have a real width, not just exist unmeasured.
        assertTrue(name.getWidth() > 0);
        channels.performItemClick(null, 3, 3);
        // The DMX frame holds all six channel values: Color's 64 at index 3 and Size's initial 128
        // at index 4.
        assertEquals(5, items.getCount());
        items.performItemClick(null, 2, 2);
        AppRun.waitFor(() -> AppRun.laser.last(4) != null);
        assertArrayEquals(new byte[]{0, 0, 0, 64, (byte) 128, 0}, AppRun.laser.last(4));

        channels.performItemClick(null, 4, 4);   // Size 0..255: drag the slider to its right end
        SeekBar bar = scene.findViewById(R.id.skBar_progress);
        int before = dmxFrames();
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2);
        // Moving from the middle to the right end and releasing must produce exactly two more DMX
        // frames.
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth());
        AppRun.waitFor(() -> dmxFrames() == before + 2);
        // 255 as a signed byte is -1, so Size was sent at its maximum.
        assertEquals(-1, AppRun.laser.last(4)[4]);
        scene.findViewById(R.id.addValue).performClick();
        // + at the top of 0..255 leaves 255, and - then gives 254.
        assertEquals(255, bar.getProgress());
        scene.findViewById(R.id.reduceValue).performClick();
        assertEquals(254, bar.getProgress());
        assertEquals(before + 2, dmxFrames());   // + and - change the scene only
    }

    @Test
    public void sendSceneCloseLightAndReset() throws Exception {
        open();
        ListView channels = list(R.id.chList), items = list(R.id.channelItemList);
        scene.findViewById(R.id.sendSceneData).performClick();   // no pattern A or B yet
        assertEquals(scene.getString(R.string.laserlight_scene_pattern_unselected), ShadowToast.getTextOfLatestToast());
        channels.performItemClick(null, 3, 3);
        items.performItemClick(null, 2, 2);   // Color: Green 64, sent and acknowledged
        AppRun.waitFor(() -> AppRun.laser.last(4) != null);
        savePattern("line");
        channels.performItemClick(null, 1, 1);
        items.performItemClick(null, 1, 1);
        int before = AppRun.laser.received.size();
        scene.findViewById(R.id.sendSceneData).performClick();
        AppRun.waitFor(() -> AppRun.laser.last(6) != null);
        // Only frames after before belong to this send, in the order DMX (4), pattern length (5),
        // points (6).
        List<byte[]> sent = AppRun.laser.received.subList(before, AppRun.laser.received.size());
        assertArrayEquals(new byte[]{4, 5, 6}, new byte[]{sent.get(0)[1], sent.get(1)[1], sent.get(2)[1]});
        // The DMX frame carries Color's 64, picked before the pattern.
        assertArrayEquals(new byte[]{0, 0, 0, 64, (byte) 128, 0}, AppRun.laser.last(4));

        scene.findViewById(R.id.closeLight).performClick();
        AppRun.waitFor(() -> AppRun.laser.last(3) != null);

        scene.findViewById(R.id.reSet).performClick();
        // Confirming the reset dialog puts Color back to 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        assertEquals(0, ((Channel) channels.getItemAtPosition(3)).channelValue);
        scene.findViewById(R.id.sendSceneData).performClick();
        // After the reset, a send carries 0 for Color at index 3.
        AppRun.waitFor(() -> AppRun.laser.last(4)[3] == 0);
    }

    private void click(int id) {
        scene.findViewById(id).performClick();
    }

    private void dialogAnswer(int button) {
        // Fails at once if no dialog is showing, rather than clicking one already closed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private int channelValue(int channel) {
        return ((Channel) list(R.id.chList).getItemAtPosition(channel)).channelValue;
    }

    /** Picks item of channel, then line.pa as pattern A. */
    private void pick(int channel, int item) {
        list(R.id.chList).performItemClick(null, channel, channel);
        list(R.id.channelItemList).performItemClick(null, item, item);
        // Row 1 is Pattern A and item 1 is line.pa, which the caller must have saved first.
        list(R.id.chList).performItemClick(null, 1, 1);
        list(R.id.channelItemList).performItemClick(null, 1, 1);
    }

    @Test
    public void saveNewOpenScenes() throws Exception {
        open();
        savePattern("line");
        File show = new File(Environment.getExternalStorageDirectory(), "HYStageLight/JGDFiles/Scene/show.sc1");
        EditText name = scene.findViewById(R.id.fileNameTxt);
        pick(3, 1);   // Color: Red 32
        name.setText("show");
        click(R.id.ll_saveFile);
        assertTrue(show.exists());
        click(R.id.ll_newFile);   // saved: no question
        assertEquals(0, channelValue(3));
        pick(3, 2);   // Green 64, saved over show after the question
        name.setText("show");
        click(R.id.ll_saveFile);
        // Saving under an existing name asks first. The positive answer overwrites show.sc1 and
        // shows the success toast.
        dialogAnswer(R.id.widget_dialog_positive);
        assertEquals(scene.getString(R.string.laserlight_savesuccess_txt), ShadowToast.getTextOfLatestToast());
        pick(3, 3);   // changed: new asks to save first
        click(R.id.ll_newFile);
        // The negative answer discards the changes. The scene is cleared and the name field shows
        // its default text.
        dialogAnswer(R.id.widget_dialog_negative);
        assertEquals(0, channelValue(3));
        assertEquals(scene.getString(R.string.laserlight_sence_filename), name.getText().toString());

        click(R.id.ll_openFile);
        // AppRun.next returns the file picker that the scene tab started.
        System_FileSelect_Activity picker = AppRun.next(scene, System_FileSelect_Activity.class);
        ListView files = picker.findViewById(R.id.filesList);
        for (int i = 0; i < files.getCount(); i++) {
            // Picks show.sc1 by name, since the list order depends on the folder's contents.
            if (((FileMessage) files.getItemAtPosition(i)).fileName.startsWith("show")) files.performItemClick(null, i, i);
        }
        // Hands the picker's result code and intent to the scene tab as the result for request
        // code 0.
        shadowOf(scene).callOnActivityResult(0, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Opening reads back Green 64 for Color and line.pa as pattern A's item 1.
        assertEquals(64, channelValue(3));
        assertEquals("show", name.getText().toString());
        list(R.id.chList).performItemClick(null, 1, 1);
        assertEquals(1, selectedPattern());
    }

    @Test
    public void savingKeepsTheSceneTheSequencePlayed() throws Exception {
        open();
        savePattern("line");
        File played = new File(Environment.getExternalStorageDirectory(), "HYStageLight/JGDFiles/Scene/played.sc1");
        // Writes a scene file directly: pattern A is LINE, pattern B is empty, and channel 3 is 7.
        Files.write(played.toPath(), new JSONObject().put("PatternA", LINE).put("PatternB", "").put("SceneByteList",
                new JSONArray("[{sceneByte:0},{sceneByte:0},{sceneByte:0},{sceneByte:7},{sceneByte:0},{sceneByte:0}]"))
                .toString().getBytes("UTF-16"));
        ListView files = AppRun.tab(tabs, 3).findViewById(R.id.filesList);   // the Sequence tab plays it
        for (int i = 0; i < files.getCount(); i++) {
            if (((FileMessage) files.getItemAtPosition(i)).fileName.equals("played.sc1")) files.performItemClick(null, i, i);
        }
        // The Sequence tab has played the file once a DMX frame carries 7 at index 3.
        AppRun.waitFor(() -> AppRun.laser.last(4) != null && AppRun.laser.last(4)[3] == 7);
        scene = AppRun.tab(tabs, 2);
        pick(3, 2);
        ((EditText) scene.findViewById(R.id.fileNameTxt)).setText("fresh");
        // Saving under a new name writes fresh.sc1 and leaves played.sc1 in place.
        click(R.id.ll_saveFile);
        assertTrue(new File(played.getParent(), "fresh.sc1").exists());
        assertTrue(played.exists());
    }

    @Test
    public void resetShowsTheFirstChannelAndPlusMinusChangesAreSaved() throws Exception {
        open();
        savePattern("line");
        pick(4, 0);   // Size 128
        ((EditText) scene.findViewById(R.id.fileNameTxt)).setText("sized");
        click(R.id.ll_saveFile);
        list(R.id.chList).performItemClick(null, 4, 4);
        click(R.id.addValue);   // changed by + only
        click(R.id.ll_saveFile);   // saved again as the scene's own file
        File sized = new File(Environment.getExternalStorageDirectory(), "HYStageLight/JGDFiles/Scene/sized.sc1");
        // The saved byte for channel 4 is 128 + 1 = 129.
        assertEquals(129, new JSONObject(new String(Files.readAllBytes(sized.toPath()), "UTF-16"))
                .getJSONArray("SceneByteList").getJSONObject(4).getInt("sceneByte"));

        pick(3, 2);   // Color: Green 64, with Auto (100) at the same row as Green
        list(R.id.chList).performItemClick(null, 3, 3);
        click(R.id.reSet);
        dialogAnswer(R.id.widget_dialog_positive);
        click(R.id.addValue);   // steps Mode, the channel shown after the reset
        // Mode went from 0 to 1, and Color stayed at its reset value of 0.
        assertEquals(1, channelValue(0));
        assertEquals(0, channelValue(3));
    }

    @Test
    public void sceneTabWithoutStorageStillResumes() throws Exception {
        tabs = AppRun.openDevice("DQF6");
        // Removes storage after the device screen opened and before the scene tab starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        AppRun.tab(tabs, 2);
        // The toast is the app's own literal text, full-width exclamation mark included.
        assertEquals("Insert SD Card！", ShadowToast.getTextOfLatestToast());
    }
}
