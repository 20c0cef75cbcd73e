/*
 * Drives the download and upload screens reached from tab 4 of an opened DQF6 device. The tests
 * check list contents, paging, which rows are enabled for each file type, and the bytes that end
 * up on the device or in the served folder. Each test starts from AppRun.prepare() and seeds files
 * under the served JGDFiles tree or under the device's copy of it, then reads both back through
 * served() and device(). rows() skips the first list position, and tick() and the row taps use the
 * same one-position offset. fetch() is the shared way to start a job and block until its "finish"
 * toast.
 */
package com.zenledex.hystagelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.ListView;

import com.zenledex.hystagelight.ModelLevel.UpDownLoadFileBaseItem;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog.CustomDialog;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_DownLoadFile_Activity;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_Main_Activity;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_UpLoadFile_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Downloading from and uploading to the file server stand-in, from the Settings tab's entries. */
@RunWith(RobolectricTestRunner.class)
public class UpDownLoadJobsTest {

    /**
     * Each call opens the device afresh and taps menu row `row` of tab 4's list, passing the row
     * number as the item id too; in these tests 2 leads to the download screen and 3 to the upload
     * screen.
     */
    static <T extends Activity> T open(int row, Class<T> type) throws Exception {
        LaserLight_Main_Activity tabs = AppRun.openDevice("DQF6");
        ListView menu = AppRun.tab(tabs, 4).findViewById(R.id.paralv_menulist);
        menu.performItemClick(null, row, row);
        return AppRun.next(tabs, type);
    }

    /**
     * Positions from 1 up to the first footer are the file items; position 0 is skipped, so
     * rows(l).get(0) is the item at list position 1. With 31 items and one "load more" footer, for
     * example, getCount() is 33 and the loop reads positions 1 to 31.
     */
    static List<UpDownLoadFileBaseItem> rows(ListView l) {
        List<UpDownLoadFileBaseItem> r = new ArrayList<UpDownLoadFileBaseItem>();
        for (int i = 1; i < l.getCount() - l.getFooterViewsCount(); i++) r.add((UpDownLoadFileBaseItem) l.getItemAtPosition(i));
        return r;
    }

    static List<String> names(ListView l) {
        List<String> r = new ArrayList<String>();
        for (UpDownLoadFileBaseItem item : rows(l)) r.add(item.getFileName());
        return r;
    }

    /**
     * Returns the served folder's names in case-insensitive order, the order the screens' lists
     * are compared against; for a missing folder list() gives null and Arrays.sort throws.
     */
    static List<String> served(String dir) {
        String[] all = AppRun.served.resolve("JGDFiles/" + dir).toFile().list();
        Arrays.sort(all, String.CASE_INSENSITIVE_ORDER);
        return Arrays.asList(all);
    }

    /**
     * The tests create this folder themselves before writing or copying into it, since Files.write
     * and Files.copy don't create parent folders.
     */
    static Path device(String dir) {
        return Paths.get(Environment.getExternalStorageDirectory() + "/HYStageLight/JGDFiles/" + dir);
    }

    /**
     * Opens the file-type popup and taps entry i in the latest popup window's list; the type an
     * index selects differs between the download and upload screens, as the calls below show.
     */
    static void pickType(Activity a, int i) {
        a.findViewById(R.id.tv_fileType).performClick();
        ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        types.performItemClick(null, i, i);
    }

    /**
     * getView builds a new, unattached view for list position row + 1; the checkbox click must
     * change the item the adapter holds, which rows() reads, because this view is thrown away.
     */
    static void tick(ListView l, int row) {
        l.getAdapter().getView(row + 1, null, l).findViewById(R.id.chk_upDownLoadFile).performClick();
    }

    /**
     * Down at y 0, then move and up at y 2000 with x fixed at 10: a 2000-pixel downward drag,
     * which the first test uses to reload the list and recompute which rows are enabled.
     */
    static void pull(ListView l) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            l.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 0 : 2000, 0));
        }
    }

    /**
     * Lets the lambdas passed to fetch throw checked exceptions, so they can call AppRun.waitFor
     * and click views.
     */
    interface Step {
        void run() throws Exception;
    }

    /** Taps the download or upload button, runs meanwhile, then waits for the adapter's "finish". */
    static void fetch(Activity a, Step meanwhile) throws Exception {
        // Clears earlier toasts so that a "finish" left over from a previous job can't end the
        // wait at once.
        ShadowToast.reset();
        // Any Activity other than the download screen gets the upload button.
        a.findViewById(a instanceof LaserLight_DownLoadFile_Activity ? R.id.btn_downLoadFiles : R.id.btn_upLoadFiles).performClick();
        // Runs right after the tap, while the job is still in progress, before waiting for it to
        // end.
        meanwhile.run();
        AppRun.waitFor(() -> "finish".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void downloadPagesThroughEachTypeAndFetchesTheCheckedFiles() throws Exception {
        AppRun.prepare();
        // Writes p10.tf1 to p40.tf1, 31 one-byte files whose byte is their own number, so the list
        // runs past one page of 30.
        for (int i = 10; i < 41; i++) Files.write(AppRun.served.resolve("JGDFiles/TF1/p" + i + ".tf1"), new byte[] {(byte) i});
        Files.createDirectories(device("Programs"));
        Files.copy(AppRun.served.resolve("JGDFiles/Programs/demo.BNC"), device("Programs/demo.BNC"));
        // Because demo.BNC is copied before the screen opens, the Programs list has to mark that
        // row as already present.
        LaserLight_DownLoadFile_Activity down = open(2, LaserLight_DownLoadFile_Activity.class);
        ListView list = down.findViewById(R.id.wlv_downloadfiles);
        List<String> tf1 = served("TF1");
        // The first page holds the first 30 names of the sorted folder.
        AppRun.waitFor(() -> names(list).equals(tf1.subList(0, 30)));
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();   // the "load more" footer
        AppRun.waitFor(() -> names(list).equals(tf1));
        // Ticks rows 0 and 1; the byte check below shows that row 0 is p10.tf1.
        tick(list, 0);
        tick(list, 1);
        fetch(down, () -> {});
        // Delta 0, so row 1's progress must be exactly 100.
        assertEquals(100, rows(list).get(1).getProgress(), 0);
        assertArrayEquals(new byte[] {10}, Files.readAllBytes(device("TF1/p10.tf1")));
        Files.delete(device("TF1/p10.tf1"));
        // Once p10's device copy is gone, a reload should enable row 0 again while row 1, still on
        // the device, stays disabled, with progress reset to 0.
        pull(list);
        AppRun.waitFor(() -> rows(list).get(0).getEnabled() && !rows(list).get(1).getEnabled() && rows(list).get(1).getProgress() == 0);

        pickType(down, 1);   // programs: the copy already on the device is disabled
        AppRun.waitFor(() -> names(list).equals(served("Programs")));
        assertFalse(rows(list).get(served("Programs").indexOf("demo.BNC")).getEnabled());

        pickType(down, 2);   // fonts, all checked; leaving during the download asks first
        AppRun.waitFor(() -> names(list).equals(served("Font")));
        // Ticks every font before the download starts.
        down.findViewById(R.id.chk_selectAllFiles).performClick();
        fetch(down, () -> {
            // Waits until row 0 has started, so that going back happens in the middle of the job.
            AppRun.waitFor(() -> rows(list).get(0).getProgress() != 0);
            down.findViewById(R.id.img_goBack).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask instanceof CustomDialog && ask.isShowing() && !down.isFinishing());
            // The negative button keeps the screen open and lets the job go on, so fetch still
            // sees "finish" and the whole font arrives.
            ask.findViewById(R.id.widget_dialog_negative).performClick();
        });
        assertArrayEquals(Files.readAllBytes(AppRun.served.resolve("JGDFiles/Font/DejaVuSans.ttf")), Files.readAllBytes(device("Font/DejaVuSans.ttf")));

        pickType(down, 3);   // configs: one, by tapping its row
        List<String> configs = served("ConfigFiles");
        AppRun.waitFor(() -> names(list).equals(configs));
        int xl = configs.indexOf("XL01_LS01_en.txt");
        // With the one-position offset, xl + 1 is XL01's row and xl + 2 the next one. The next row
        // is tapped first and XL01's second, and the check after the job requires that only XL01
        // stays checked, so the second tap must replace the first.
        list.performItemClick(null, xl + 2, 0);
        list.performItemClick(null, xl + 1, 0);
        fetch(down, () -> {});
        for (UpDownLoadFileBaseItem item : rows(list)) assertEquals(item.getFileName().equals("XL01_LS01_en.txt"), item.getIsChecked());
        assertArrayEquals(Files.readAllBytes(AppRun.served.resolve("JGDFiles/ConfigFiles/XL01_LS01_en.txt")), Files.readAllBytes(device("ConfigFiles/XL01_LS01_en.txt")));
    }

    @Test
    public void uploadListsEachTypeAndSendsTheCheckedFiles() throws Exception {
        AppRun.prepare();
        Files.createDirectories(device("Programs"));
        Files.createDirectories(device("ConfigFiles"));
        Files.copy(AppRun.served.resolve("JGDFiles/Programs/demo.BNC"), device("Programs/demo.BNC"));
        // a.BNC and b.BNC exist only on the device, while demo.BNC matches a served file.
        Files.write(device("Programs/a.BNC"), new byte[] {1, 2, 3});
        Files.write(device("Programs/b.BNC"), new byte[] {4});
        Files.write(device("ConfigFiles/ZZ01_LS01_en.txt"), new byte[] {'{', '}'});
        LaserLight_UpLoadFile_Activity up = open(3, LaserLight_UpLoadFile_Activity.class);
        ListView list = up.findViewById(R.id.wlv_uploadfiles);
        // Reads the list only after the loading dialog has closed.
        AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());   // programs, the server's answer in
        assertEquals(Arrays.asList("a.BNC", "b.BNC", "demo.BNC"), names(list));
        // demo.BNC, which the server already has, is the disabled row.
        assertFalse(rows(list).get(2).getEnabled());
        // Only a.BNC is ticked, so b.BNC must not reach the server.
        tick(list, 0);
        fetch(up, () -> {});
        assertEquals(100, rows(list).get(0).getProgress(), 0);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(AppRun.served.resolve("JGDFiles/Programs/a.BNC")));
        assertFalse(Files.exists(AppRun.served.resolve("JGDFiles/Programs/b.BNC")));

        pickType(up, 1);   // fonts: none on the device
        // The toast is read right after the tap, with no wait, so an empty device folder is
        // reported before the click returns.
        assertEquals(up.getString(R.string.laserlight_uploadfile_dirnofiles_txt), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(list).isEmpty());

        pickType(up, 2);   // configs, all checked: only those the server lacks go up
        AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        List<String> before = served("ConfigFiles");
        // A config row is enabled exactly when its name isn't among the served configs.
        for (UpDownLoadFileBaseItem item : rows(list)) assertEquals(!before.contains(item.getFileName()), item.getEnabled());
        up.findViewById(R.id.chk_selectAllFiles).performClick();
        fetch(up, () -> {});
        Path zz = AppRun.served.resolve("JGDFiles/ConfigFiles/ZZ01_LS01_en.txt");
        assertArrayEquals(new byte[] {'{', '}'}, Files.readAllBytes(zz));
        Files.delete(zz);   // the main menu lists the server's configs as devices
        // Rows that went up reach 100; rows the server already had stay at 0 even though they were
        // ticked.
        for (UpDownLoadFileBaseItem item : rows(list)) assertEquals(!before.contains(item.getFileName()) ? 100 : 0, item.getProgress(), 0);
    }

    @Test
    public void aServerAnswerThatIsNotAListStillEndsTheLoading() throws Exception {
        AppRun.prepare();
        // Kept so the finally block can restore it for later tests.
        String server = System.getProperty(GlobalConfig.SERVER_PROPERTY);
        // Once the server property gains "/down", the list request is answered by this HTML page
        // instead of a file list.
        Path page = AppRun.served.resolve("down/api/UpDownLoadFiles");   // served as the list's answer
        Files.createDirectories(page.getParent());
        Files.write(page, "<html>Service Unavailable</html>".getBytes());
        Files.createDirectories(device("Programs"));
        Files.write(device("Programs/a.BNC"), new byte[] {1});
        LaserLight_Main_Activity tabs = AppRun.openDevice("DQF6");
        ListView menu = AppRun.tab(tabs, 4).findViewById(R.id.paralv_menulist);
        // Changed only after the device and tab are open, so only the screens opened below get the
        // HTML answer.
        System.setProperty(GlobalConfig.SERVER_PROPERTY, server + "/down");
        try {
            menu.performItemClick(null, 2, 2);
            AppRun.next(tabs, LaserLight_DownLoadFile_Activity.class);
            // Even with the unusable answer, the loading dialog must still close.
            AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            menu.performItemClick(null, 3, 3);
            LaserLight_UpLoadFile_Activity up = AppRun.next(tabs, LaserLight_UpLoadFile_Activity.class);
            AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // The upload screen still lists the device's own a.BNC.
            assertEquals(Arrays.asList("a.BNC"), names(up.findViewById(R.id.wlv_uploadfiles)));
        } finally {
            System.setProperty(GlobalConfig.SERVER_PROPERTY, server);
        }
    }

    @Test
    public void aSecondTapBeforeTheFirstScanStartsNoSecondBatch() throws Exception {
        AppRun.prepare();
        Files.createDirectories(device("Programs"));
        // The upload screen's row 0 is this file; the served copy its upload creates is deleted at
        // the end.
        Files.write(device("Programs/twice.BNC"), new byte[] {1});
        LaserLight_DownLoadFile_Activity down = open(2, LaserLight_DownLoadFile_Activity.class);
        ListView list = down.findViewById(R.id.wlv_downloadfiles);
        AppRun.waitFor(() -> !names(list).isEmpty());
        LaserLight_UpLoadFile_Activity up = open(3, LaserLight_UpLoadFile_Activity.class);
        AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        for (Activity a : new Activity[] {down, up}) {
            ListView l = a.findViewById(a == down ? R.id.wlv_downloadfiles : R.id.wlv_uploadfiles);
            tick(l, 0);
            // The second tap comes straight after the first, inside meanwhile, while the first job
            // is still running.
            fetch(a, () -> a.findViewById(a == down ? R.id.btn_downLoadFiles : R.id.btn_upLoadFiles).performClick());
            assertEquals(100, rows(l).get(0).getProgress(), 0);
            ShadowToast.reset();
            // Waits 2.5 s of wall time; if no toast appears in that span, the second tap queued no
            // further job.
            long until = System.currentTimeMillis() + 2500;   // past the next scan
            AppRun.waitFor(() -> System.currentTimeMillis() > until);
            assertEquals(0, ShadowToast.shownToastCount());
        }
        Files.delete(AppRun.served.resolve("JGDFiles/Programs/twice.BNC"));
    }
}
