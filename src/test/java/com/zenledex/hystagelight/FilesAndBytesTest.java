/*
 * Exercises the file and byte helpers directly, with no activity running. FilesManager saves,
 * appends, opens and deletes text in a given charset, and FileHelper creates, lists, renames and
 * tests paths under external storage. System_DataType_Util converts ints and shorts to bytes in
 * both orders and to hex, and BaseLog exports a log list as a JSON array. Storage must be marked
 * mounted before any path is created.
 */
package com.zenledex.hystagelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.zenledex.hystagelight.LogLevel.BaseLog;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FileErrorType;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FileHelper;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FilesManager;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_DataType_Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** Rules of the file and byte helpers that the pattern, scene and protocol code rest on. */
@RunWith(RobolectricTestRunner.class)
public class FilesAndBytesTest {

    @Test
    public void savedUtf16TextReadsBackAndFoldersListBySuffix() {
        // Storage is marked mounted first, because the paths below are then created under
        // Robolectric's external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        String dir = FilesManager.getSDcardPath() + "/HYStageLight/JGDFiles/Pattern";
        assertTrue(FileHelper.isExistCreatePath(dir));
        FilesManager filesManager = new FilesManager(app);
        // Non-ASCII text saved as UTF-16 must read back unchanged when opened with the same
        // charset.
        String text = "{\"名字\":\"激光\"}";
        assertEquals(FileErrorType.SUCCESS, filesManager.saveFile(dir, "a", ".pa", text, "UTF-16"));
        assertTrue(FileHelper.isExistCreateFile(dir + "/b.txt"));
        // Append takes the parent folder, subfolder and file name separately. b.txt was just
        // created empty, so afterwards it holds only x.
        assertEquals(FileErrorType.SUCCESS, filesManager.appendFileContext(new File(dir).getParent(), "Pattern", "b.txt", "x"));
        assertEquals("x", filesManager.openFile(dir + "/b.txt", "UTF-8"));
        assertEquals(text, filesManager.openFile(dir + "/a.pa", "UTF-16"));
        // Listing by suffix returns bare names without the extension when the flag is false, and
        // returns absolute paths from getDirFilesSrc.
        assertEquals(Arrays.asList("a"), FileHelper.getDirFilesName(dir, ".pa", false));
        assertEquals(Arrays.asList(new File(dir, "a.pa").getAbsolutePath()), FileHelper.getDirFilesSrc(dir, ".pa"));
        assertTrue(FileHelper.changeFileName(dir + "/a.pa", dir + "/c.pa"));
        assertFalse(FileHelper.isExistFile(dir + "/a.pa"));
        assertTrue(filesManager.deleteFile(dir + "/c.pa"));
        // A folder that does not exist lists as empty rather than failing.
        assertTrue(FileHelper.getDirFilesName(dir + "/none", ".pa", true).isEmpty());
        assertTrue(dir.startsWith(Environment.getExternalStorageDirectory().toString()));
    }

    @Test
    public void byteConversionsKeepTheirByteOrder() {
        // 0x090f fills only the two low bytes, 9 and 15. Big-endian puts them last, and
        // small-endian puts them first.
        assertArrayEquals(new byte[]{0, 0, 9, 15}, System_DataType_Util.intToBytesBigEndian(0x090f));
        assertArrayEquals(new byte[]{15, 9, 0, 0}, System_DataType_Util.intToBytesSmallEndian(0x090f));
        assertEquals(0x090f, System_DataType_Util.byteToInt(System_DataType_Util.intToBytesBigEndian(0x090f)));
        assertEquals(0x1234, System_DataType_Util.byteToShort(System_DataType_Util.shortToByteArraySamllEndian((short) 0x1234)));
        // Two bytes are read unsigned with the second byte high, so FF FF gives 65535 and 00 80
        // gives 32768.
        assertEquals(65535, System_DataType_Util.shortBytesToInt(new byte[]{(byte) 0xFF, (byte) 0xFF}));
        assertEquals(32768, System_DataType_Util.shortBytesToInt(new byte[]{0x00, (byte) 0x80}));
        // Each byte becomes two upper-case hex digits and a space, with -1 shown as FF.
        assertEquals("0A FF ", System_DataType_Util.bytesToHexString(new byte[]{10, -1}));
    }

    @Test
    public void logsExportAsJsonEntries() throws Exception {
        // a level's log list exported as a JSON array
        String json = new BaseLog(RuntimeEnvironment.getApplication()) {
            // The anonymous subclass reaches the protected addLog and getJsonArrayLogs through
            // toString, which is called once.
            @Override public String toString() {
                addLog(infoLogList, LOG_INFO_MAXCOUNT, 0, "Comm", "first");
                addLog(infoLogList, LOG_INFO_MAXCOUNT, 0, "Comm", "second");
                return getJsonArrayLogs(infoLogList).toString();
            }
        }.toString();
        // The entry at index 0 is the one added last, so the export lists newest first.
        JSONObject newest = new JSONArray(json).getJSONObject(0);
        assertEquals("second", newest.getString("msg"));
        assertEquals("Comm", newest.getString("tag"));
        assertEquals(0, newest.getInt("id"));
    }
}
