/*
 * Checks the app's own server URLs against the file server that AppRun.prepare starts, with
 * requests sent through AsyncHttpClient and replies captured by Answer. One test fetches the
 * device config URL and parses the body through ConfigFilesManager. The other test posts a
 * multipart upload to the files API, checks the bytes in the served folder, and then lists that
 * folder.
 */
package com.zenledex.hystagelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.ConfigFilesManager;
import com.zenledex.hystagelight.ModelLevel.DeviceConfig;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The app's own server addresses, pointed by the hystagelight.server property at the stand-in file server. */
@RunWith(RobolectricTestRunner.class)
public class ServerAddressTest {
    @Before
    public void startServer() throws Exception {
        // This runs before every test, so each test has a server and a server property ready.
        AppRun.prepare();
    }

    /** Records the answer; AsyncHttpClient posts it to the main looper. */
    static class Answer extends AsyncHttpResponseHandler {
        /**
         * Zero means no answer has arrived yet. onFailure sets -1, so await() stops early and its
         * status assertion fails.
         */
        int status;
        String body;

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            status = statusCode;
            // The body is decoded with the platform's default charset.
            body = new String(responseBody);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            status = -1;
        }

        Answer await() throws InterruptedException {
            // Tries up to 1000 times, 10 ms apart, which is about ten seconds. Each pass idles the
            // main looper so that a callback posted there can run.
            for (int i = 0; i < 1000 && status == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Both a timeout (status still 0) and a failure (-1) fail here.
            assertEquals(200, status);
            return this;
        }
    }

    private static ConfigFilesManager manager() {
        return ConfigFilesManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void configFromServerAddressParses() throws Exception {
        // The URL is built from the device name, "LS01" and the language tag "zh".
        String url = manager().getServerSrc("DQF6", "LS01", "zh");
        // The URL must start with the address held in the server property, followed by the
        // UpDownLoadFiles path.
        assertTrue(url, url.startsWith(System.getProperty(GlobalConfig.SERVER_PROPERTY) + "/UpDownLoadFiles/"));
        Answer answer = new Answer();
        new AsyncHttpClient().get(url, answer);
        DeviceConfig config = manager().getDeviceConfig(answer.await().body);
        assertEquals("DQF6", config.deviceName);
        assertEquals("zh", config.languageTag);
        // Channel 1's pattern must be "A", and channel 0 must carry at least one item.
        assertEquals("A", config.channelList.get(1).pattern);
        assertTrue(config.channelList.get(0).channelItemList.size() > 0);
    }

    @Test
    public void uploadToFilesApiLandsInServedFolderAndIsListed() throws Exception {
        File local = File.createTempFile("upload", ".BNC");
        // The file holds CR LF, "--", a zero byte and 0xFF. Comparing it byte for byte shows the
        // multipart body carried it through unchanged.
        byte[] bytes = {0x5A, 13, 10, '-', '-', 0, (byte) 0xFF};
        Files.write(local.toPath(), bytes);
        RequestParams params = new RequestParams();
        params.put("proDirName", "JGDFiles");
        params.put("selDirName", "Programs");
        // The part is named "uploadfile", with the file name up.BNC and the temporary file as its
        // content.
        params.put("uploadfile", "up.BNC", local);
        Answer upload = new Answer();
        new AsyncHttpClient().post(manager().getFilesApiUrl(), params, upload);
        upload.await();
        // The folder fields put the file at JGDFiles/Programs/up.BNC under the served root.
        assertArrayEquals(bytes, Files.readAllBytes(AppRun.served.resolve("JGDFiles/Programs/up.BNC")));

        params = new RequestParams();
        params.put("startIndex", 0);
        params.put("endIndex", -1);
        params.put("proDirName", "JGDFiles");
        params.put("selDirName", "Programs");
        params.put("suffName", ".BNC");
        Answer list = new Answer();
        new AsyncHttpClient().get(manager().getFilesApiUrl(), params, list);
        String body = list.await().body;   // other tests may have uploaded to the same folder
        // The body must be a JSON array of FileName objects. demo.BNC is followed by a comma, so
        // it is not the last entry.
        assertTrue(body, body.startsWith("[{\"FileName\":") && body.contains("{\"FileName\":\"demo.BNC\"},")
                && body.contains("{\"FileName\":\"up.BNC\"}"));
    }
}
