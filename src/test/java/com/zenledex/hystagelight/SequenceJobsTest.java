/*
 * Drives the laser light's Sequence tab end to end under Robolectric and checks either the rows of
 * sceneItemList or the DMX frames recorded in AppRun.laser.dmx. open() writes scene files a, b and
 * c whose only scene byte is 1, 2 and 3, so a recorded "[n]" identifies which scene was played.
 * The helpers find a file row by name, tap its insert button, read SceneItems back and build a
 * row's view through the adapter so its child controls can be clicked. Screens the tab starts for
 * a result are built with AppRun.next, and their result is handed back through receiveResult, so
 * started() must run before answer() for the same request.
 */
package com.zenledex.hystagelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.LaserLightFilesManager;
import com.zenledex.hystagelight.ModelLevel.FileMessage;
import com.zenledex.hystagelight.ModelLevel.SceneItem;
import com.zenledex.hystagelight.ModelLevel.SceneSequence;
import com.zenledex.hystagelight.ProtocolLevel.LaserLightProtocol;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FilePathShow;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FilesManager;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_CreateTFFile_Activity;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_Main_Activity;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_SceneSequence_Activity;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_Sendfile_Activity;
import com.zenledex.hystagelight.UILevel.System_FileSelect_Activity;
import com.zenledex.hystagelight.UILevel.System_Selector_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 13: the Sequence tab, the TF file and sending files, with the laser device stand-in connected. */
@RunWith(RobolectricTestRunner.class)
public class SequenceJobsTest {
    /**
     * The device host activity; AppRun.tab switches its tabs, and its files manager supplies the
     * laser light folder.
     */
    private LaserLight_Main_Activity tabs;
    /**
     * The Sequence tab's activity. It is fetched again after every tab switch, because a switch
     * can hand back a fresh instance.
     */
    private LaserLight_SceneSequence_Activity seq;
    /**
     * The laser light folder path. It already ends with a separator, since subfolders such as
     * "Scene/" are appended to it directly.
     */
    private String jgd;

    /** Scenes a, b, c (DMX 1, 2, 3) written as the Scene tab saves them; the device connected; the Sequence tab. */
    private void open() throws Exception {
        tabs = AppRun.openDevice("DQF6");
        jgd = new LaserLightFilesManager(tabs).getLaserLightDirPath();
        for (int i = 1; i <= 3; i++) {
            // (char) ('a' + i - 1) maps i = 1, 2, 3 to a, b, c, so a.sc1 carries scene byte 1 and
            // c.sc1 carries 3.
            new FilesManager(tabs).saveFile(jgd + "Scene/" + (char) ('a' + i - 1) + ".sc1",
                    "{\"SceneByteList\":[{\"sceneByte\":" + i + "}],\"PatternA\":\"\",\"PatternB\":\"\"}", "utf-16");
        }
        // The device is connected before tab 3 is opened, and every later send relies on it.
        AppRun.connectBle(tabs);
        seq = (LaserLight_SceneSequence_Activity) AppRun.tab(tabs, 3);
    }

    /**
     * A linear search on FileMessage.fileName that returns the adapter position performItemClick
     * needs. An unknown name throws AssertionError carrying that name, so a missing file fails the
     * test with its name.
     */
    private int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((FileMessage) list.getItemAtPosition(i)).fileName.equals(name)) return i;
        }
        throw new AssertionError(name);
    }

    /** The insert button of a scene file's row. */
    private void insert(String name) {
        ListView files = seq.findViewById(R.id.filesList);
        // getView with a null convertView inflates a detached row for that position. Clicking its
        // insert button works only because the adapter attaches the listener inside getView.
        files.getAdapter().getView(row(files, name), null, files).findViewById(R.id.insertSceneFile).performClick();
    }

    private ListView items() {
        return seq.findViewById(R.id.sceneItemList);
    }

    private SceneItem item(int i) {
        return (SceneItem) items().getItemAtPosition(i);
    }

    private View itemView(int i, int id) {
        // A row view built the same way as in insert(), so controls such as the play time text or
        // the lock image can be clicked for a given row.
        return items().getAdapter().getView(i, null, items()).findViewById(id);
    }

    private String names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items().getCount(); i++) names.add(item(i).getScene().getFileName());
        // List.toString yields "[a.sc1, b.sc1]", and "[]" when there are no rows, which is the
        // form the assertions compare against.
        return names.toString();
    }

    private void click(int id) {
        seq.findViewById(id).performClick();
    }

    /** What the tab started for a result, built; answer() hands its result back as the tab host would. */
    private <T extends Activity> T started(Class<T> type, Intent[] asked) throws Exception {
        // The wait returns once the click has led the tab to start a screen. The Intent is peeked
        // rather than taken, and AppRun.next then builds that screen.
        AppRun.waitFor(() -> shadowOf(seq).peekNextStartedActivity() != null);
        // The request Intent goes out through the array because the method already returns the
        // built activity, and answer() needs the Intent to match the request.
        asked[0] = shadowOf(seq).peekNextStartedActivity();
        return AppRun.next(seq, type);
    }

    private void answer(Intent asked, Activity from) {
        // Passes on whatever code and Intent the built screen set with setResult, as though it had
        // returned to seq's onActivityResult.
        shadowOf(seq).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** A value typed into System_Selector_Activity: "5" is out of range and refused, then value is taken. */
    private void select(View text, String value) throws Exception {
        // Tapping the row's text view is what starts System_Selector_Activity.
        text.performClick();
        Intent[] asked = new Intent[1];
        System_Selector_Activity sel = started(System_Selector_Activity.class, asked);
        EditText edit = sel.findViewById(R.id.edt_value);
        // With "0" entered, Enter must leave the selector open. The assertFalse checks that the
        // value is refused rather than returned.
        edit.setText("0");
        sel.findViewById(R.id.enterBtn).performClick();
        assertFalse(sel.isFinishing());
        // Only the accepted value finishes the selector, so the result delivered by answer()
        // carries this value.
        edit.setText(value);
        sel.findViewById(R.id.enterBtn).performClick();
        assertTrue(sel.isFinishing());
        answer(asked[0], sel);
    }

    private void clickDialog(int id) {
        // Acts on the most recent dialog only, so callers must call it right after the click that
        // opens their dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void buildSequenceAndPlayTappedScenes() throws Exception {
        open();
        ListView files = seq.findViewById(R.id.filesList);
        // Only the three scene files open() wrote are listed.
        assertEquals(3, files.getCount());
        android.widget.Gallery path = seq.findViewById(R.id.filePath);
        // The path strip has four entries, and the last one is the Scene folder that is currently
        // shown.
        assertEquals(4, path.getCount());
        assertEquals("Scene", ((FilePathShow) path.getItemAtPosition(3)).filePathValue);
        insert("b.sc1");
        assertEquals("[b.sc1]", names());
        // A freshly inserted item starts with a play time of 5000 and a play count of 1.
        assertEquals(5000, item(0).getPlayTime());
        assertEquals(1, item(0).getPlayCount());
        // Tapping a file row plays that scene straight away: c.sc1 sends its byte 3.
        files.performItemClick(null, row(files, "c.sc1"), 0);
        AppRun.waitFor(() -> AppRun.laser.dmx.contains("[3]"));
        // Tapping a sequence row plays its scene, here b.sc1 with byte 2.
        items().performItemClick(null, 0, 0);
        AppRun.waitFor(() -> AppRun.laser.dmx.contains("[2]"));
    }

    @Test
    public void editSequence() throws Exception {
        open();
        insert("c.sc1");
        insert("a.sc1");
        insert("b.sc1");   // each goes before the highlighted row c
        // Each insert goes just above c, which stays highlighted: [c], then [a, c], then [a, b,
        // c].
        assertEquals("[a.sc1, b.sc1, c.sc1]", names());
        select(itemView(0, R.id.tv_playTime), "300");
        assertEquals(300, item(0).getPlayTime());
        // Locking row 0's bottom marks the next row, b, as locked to it.
        itemView(0, R.id.img_lockBottom).performClick();
        assertTrue(item(1).getLockState());
        select(itemView(0, R.id.tv_playCount), "3");
        // The count entered on row 0 is read back from row 1, the lower row of the locked pair.
        assertEquals(3, item(1).getPlayCount());
        click(R.id.imgBtn_selectAll);
        assertTrue(item(2).getSelectSceneChk());
        click(R.id.imgBtn_unSelectAll);
        assertFalse(item(2).getSelectSceneChk());
        // Only a, now at row 1 after b, is ticked for the move below.
        itemView(0, R.id.selectSceneChk).performClick();
        click(R.id.imgBtn_move);
        // Move shifts the ticked a down one place: [a, b, c] becomes [b, a, c].
        assertEquals("[b.sc1, a.sc1, c.sc1]", names());
        click(R.id.imgBtn_copy);
        // Copy places a duplicate of a right after it.
        assertEquals("[b.sc1, a.sc1, a.sc1, c.sc1]", names());
        click(R.id.imgBtn_delete);
        // Delete removes both copies of a, which shows that the copy carried the tick.
        assertEquals("[b.sc1, c.sc1]", names());
        click(R.id.imgBtn_revoke);
        // Undo restores the list from before the delete, and Redo repeats that delete.
        assertEquals("[b.sc1, a.sc1, a.sc1, c.sc1]", names());
        click(R.id.imgBtn_redo);
        assertEquals("[b.sc1, c.sc1]", names());
        itemView(1, R.id.selectSceneChk).performClick();   // c only: Delete, Undo, and the redrawn rows keep their own ticks
        // Each button press is followed by a second of idling the main looper, so the rows are
        // redrawn before the next press. c is deleted, restored with its tick and deleted again,
        // and b is left unticked.
        for (int id : new int[]{R.id.imgBtn_delete, R.id.imgBtn_revoke, R.id.imgBtn_delete}) {
            click(id);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("[b.sc1]", names());
    }

    @Test
    public void saveNewAndOpenSequenceFiles() throws Exception {
        open();
        insert("b.sc1");
        // a goes above the highlighted b, giving the order [a, b] that is later reopened.
        insert("a.sc1");
        EditText name = seq.findViewById(R.id.fileNameTxt);
        name.setText("show");
        click(R.id.ll_saveFile);
        // The name from the text field is saved with .ss1 in the SceneSequence folder.
        assertTrue(new File(jgd + "SceneSequence/show.ss1").isFile());
        click(R.id.ll_newFile);
        assertEquals(0, items().getCount());
        // New clears the rows and replaces the name in the field.
        assertFalse(name.getText().toString().equals("show"));
        click(R.id.ll_openFile);
        Intent[] asked = new Intent[1];
        System_FileSelect_Activity picker = started(System_FileSelect_Activity.class, asked);
        ListView files = picker.findViewById(R.id.filesList);
        // Tapping the saved file picks it and finishes the picker with a result.
        files.performItemClick(null, row(files, "show.ss1"), 0);
        answer(asked[0], picker);
        // Opening the file restores its name without the extension and its rows in their saved
        // order.
        assertEquals("show", name.getText().toString());
        assertEquals("[a.sc1, b.sc1]", names());
    }

    @Test
    public void tappedFolderOpensAndANewSequenceAfterAnIncompleteOneSends() throws Exception {
        open();
        // A subfolder holding d.sc1 with byte 4. It is created after the tab has listed the Scene
        // folder.
        assertTrue(new File(jgd + "Scene/more").mkdir());
        new FilesManager(tabs).saveFile(jgd + "Scene/more/d.sc1", "{\"SceneByteList\":[{\"sceneByte\":4}],\"PatternA\":\"\",\"PatternB\":\"\"}", "utf-16");
        AppRun.tab(tabs, 2);
        // Leaving the tab and coming back makes it list the folder again, now including "more".
        seq = (LaserLight_SceneSequence_Activity) AppRun.tab(tabs, 3);   // back on the tab: the list shows the folder
        ListView files = seq.findViewById(R.id.filesList);
        files.performItemClick(null, row(files, "more"), 0);
        // d.sc1 is listed once the folder is open. row() throws if it is not.
        row(files, "d.sc1");

        AppRun.tab(tabs, 2);
        seq = (LaserLight_SceneSequence_Activity) AppRun.tab(tabs, 3);   // the Scene folder again
        insert("c.sc1");
        ((EditText) seq.findViewById(R.id.fileNameTxt)).setText("gone");
        click(R.id.ll_saveFile);
        // The saved sequence "gone" now refers to a scene file that no longer exists.
        assertTrue(new File(jgd + "Scene/c.sc1").delete());
        click(R.id.ll_openFile);
        Intent[] asked = new Intent[1];
        System_FileSelect_Activity picker = started(System_FileSelect_Activity.class, asked);
        ListView saved = picker.findViewById(R.id.filesList);
        saved.performItemClick(null, row(saved, "gone.ss1"), 0);
        answer(asked[0], picker);   // c is missing: this sequence cannot be sent
        click(R.id.ll_newFile);
        insert("a.sc1");
        // The log is cleared so the wait below can only be met by frames from this send.
        AppRun.laser.dmx.clear();
        click(R.id.btn_sendSenceSequence);
        AppRun.waitFor(() -> AppRun.laser.dmx.contains("[1]"));
        // Exceptions thrown on other threads, such as the play timer's, are collected instead of
        // going to the previous default handler.
        List<Throwable> thrown = new ArrayList<>();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        click(R.id.ll_newFile);   // while it plays
        // Clearing a sequence while it plays asks whether to save it, and the negative button
        // discards it.
        clickDialog(R.id.widget_dialog_negative);   // not saved
        Thread.sleep(600);   // the play timer's next ticks
        // The earlier handler is restored before the assertion, so a failure here still leaves it
        // in place for later tests.
        Thread.setDefaultUncaughtExceptionHandler(was);
        assertEquals("[]", thrown.toString());
    }

    @Test
    public void sendPlaysSequenceAndOffersToStop() throws Exception {
        open();
        insert("c.sc1");
        insert("a.sc1");
        insert("b.sc1");
        // Every scene plays for 200 ms, so the whole run takes about a second.
        for (int i = 0; i < 3; i++) item(i).setPlayTime(200);   // the selector's path is editSequence's
        // b is locked to a, and both get a count of 2. The pair therefore plays alternately twice,
        // [1], [2], [1], [2], and c then plays once with [3].
        item(1).setLockState(true);
        item(0).setPlayCount(2);
        item(1).setPlayCount(2);
        AppRun.laser.dmx.clear();
        click(R.id.btn_sendSenceSequence);
        AppRun.waitFor(() -> AppRun.laser.dmx.size() >= 5);
        // The prefix check allows for frames that arrive after the first five.
        assertTrue(AppRun.laser.dmx.toString().startsWith("[[1], [2], [1], [2], [3]"));
        Thread.sleep(1000);   // the last scene's time runs out
        // The first tap starts a fresh play, because the previous one has finished. The second tap
        // comes while it is playing and opens the stop dialog, which is confirmed below.
        click(R.id.btn_sendSenceSequence);
        click(R.id.btn_sendSenceSequence);   // while playing
        clickDialog(R.id.widget_dialog_positive);
        int sent = AppRun.laser.dmx.size();
        Thread.sleep(1000);   // playing on would send about 5 more
        assertTrue(AppRun.laser.dmx.size() <= sent + 1);   // a late resend at most
    }

    /**
     * Every call starts and builds a new TF screen, types the name and presses Enter. The screen
     * is returned so its buttons and progress can be checked.
     */
    private LaserLight_CreateTFFile_Activity createTf(String name) throws Exception {
        click(R.id.btn_createTfFile);
        LaserLight_CreateTFFile_Activity tf = AppRun.next(seq, LaserLight_CreateTFFile_Activity.class);
        ((EditText) tf.findViewById(R.id.edt_fileName)).setText(name);
        tf.findViewById(R.id.btn_enter).performClick();
        return tf;
    }

    @Test
    public void createTfFileAndSendIt() throws Exception {
        open();
        insert("b.sc1");
        insert("a.sc1");
        LaserLight_CreateTFFile_Activity tf = createTf("  ");
        // A blank name leaves the send button hidden, so no file is offered for sending.
        assertEquals(View.GONE, tf.findViewById(R.id.btn_sendTFFile).getVisibility());
        tf = createTf("show");
        byte[] file = FilesManager.readFile(jgd + "TF1/show.tf1");
        SceneSequence sequence = (SceneSequence) tf.getIntent().getSerializableExtra("sceneSequence");
        // The file must hold exactly what the protocol builds from the sequence that was passed to
        // the screen under "sceneSequence".
        assertArrayEquals(LaserLightProtocol.getInstance(null).getTFFileData(sequence, null), file);
        ProgressBar bar = tf.findViewById(R.id.proBar_progresss);
        assertEquals(2, bar.getMax());
        // Both the maximum and the progress are 2, one for each sequence row, which means the
        // build ran to the end.
        assertEquals(2, bar.getProgress());
        tf = createTf("show");
        // A second file named "show" already exists, so a dialog asks first, and the positive
        // button overwrites it.
        clickDialog(R.id.widget_dialog_positive);   // overwrite
        View send = tf.findViewById(R.id.btn_sendTFFile);
        assertEquals(View.VISIBLE, send.getVisibility());
        AppRun.laser.buffer = 12;   // no room for file data: 302
        send.performClick();
        // The send fails and shows the failure toast.
        AppRun.waitFor(() -> "发送TF文件失败！".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.laser.buffer = 30;   // 18 bytes a frame
        send.performClick();
        AppRun.waitFor(tf::isFinishing);
        // The device holds what it received under "TF1/0", and that must equal the file byte for
        // byte.
        assertArrayEquals(file, AppRun.laser.files.get("TF1/0").toByteArray());
    }

    @Test
    public void sendProgramFileFromSettings() throws Exception {
        open();
        byte[] program = new byte[1303];
        for (int i = 0; i < program.length; i++) program[i] = (byte) i;   // a repeated or lost frame shows
        // saveFile returns 0 when it succeeds.
        assertEquals(0, new FilesManager(tabs).saveFile(jgd + "Programs/show.BNC", program));
        assertEquals(0, new FilesManager(tabs).saveFile(jgd + "TF1/show.tf1", new byte[]{1}));
        Activity set = AppRun.tab(tabs, 4);
        ((ListView) set.findViewById(R.id.paralv_menulist)).performItemClick(null, 4, 4);   // send file, after the header
        LaserLight_Sendfile_Activity send = AppRun.next(set, LaserLight_Sendfile_Activity.class);
        ListView files = send.findViewById(R.id.wlv_sendFileList);
        // The list starts on TF files, with show.tf1 at position 1.
        assertEquals("show.tf1", files.getItemAtPosition(1));
        send.findViewById(R.id.tv_fileType).performClick();
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) types.getContentView().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        assertEquals("show.BNC", files.getItemAtPosition(1));
        files.performItemClick(null, 1, 1);
        View button = send.findViewById(R.id.btn_sendFile);
        AppRun.laser.shortReplies = 1;   // an answer without the buffer size: the ready packet goes again after the timeout
        button.performClick();
        // The button is disabled while sending and enabled again when the send ends, whether it
        // succeeded or failed.
        AppRun.waitFor(button::isEnabled);
        assertEquals(send.getString(R.string.laserlight_sendfile_finish_txt), ShadowToast.getTextOfLatestToast());
        // The program is stored on the device under "BNC/1" and is compared as a whole, so a
        // duplicated or missing frame would fail here.
        assertArrayEquals(program, AppRun.laser.files.get("BNC/1").toByteArray());
        // With a buffer of 12 the device reports too little room, and the send ends with the
        // buffer-not-enough toast.
        AppRun.laser.buffer = 12;
        button.performClick();
        AppRun.waitFor(button::isEnabled);
        assertEquals(send.getString(R.string.laserlight_sendfilefailure_buffnotenough_txt), ShadowToast.getTextOfLatestToast());
    }
}
