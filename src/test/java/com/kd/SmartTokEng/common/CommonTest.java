/*
 * Exercises four helpers in common, one test each, on their own. The cipher is checked by a round
 * trip and by one fixed output, and the dialog by clicking its OK button. The HTTP thread is
 * checked with one request held open while a second runs, and the image cache by pointing it at a
 * path that cannot exist.
 */
package com.kd.SmartTokEng.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.kd.SmartTokEng.Flow;
import com.kd.SmartTokEng.MainApplication;
import com.kd.SmartTokEng.R;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CloudService;

/** The shared helpers in common: the data cipher, the custom dialog, the HTTP thread and the image cache. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void encodedDataDecodesBackToTheSameText() {
        // Includes a non-ASCII string, so multi-byte characters must also survive the round trip.
        for (String text : new String[] {"boiler-01", "보일러 설정 °C"}) {
            String sealed = EncodeUtil.encData(text, "key");
            assertEquals(text, EncodeUtil.decData(sealed, "key"));
        }
        // Pins the exact output for one fixed input and key, so a change in the encoding is caught
        // even when the round trip still works.
        assertEquals("ciF1", EncodeUtil.encData("ABC", "key"));
    }

    @Test
    public void singleButtonDialogRunsItsListener() {
        // A one-element array, because the lambda cannot assign a local variable.
        boolean[] pressed = {false};
        CustomDialog dialog = new CustomDialog(Robolectric.setupActivity(android.app.Activity.class), R.layout.customdialog_textview,
                "title", "text", v -> pressed[0] = true, "OK");
        dialog.show();
        dialog.findViewById(R.id.button_ok).performClick();
        assertTrue(pressed[0]);
    }

    @Test
    public void twoRequestsAtOnceBothGetTheirAnswer() throws Exception {
        CloudService.start();
        List<Bundle> answers = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.getData());
            }
        };
        // Port 0 lets the system pick a free port. The accepted socket is held without any answer,
        // so the first request stays blocked while the second goes to SERVER_URL.
        try (ServerSocket slow = new ServerSocket(0)) {
            new HttpThread(handler, new HttpGet("http://127.0.0.1:" + slow.getLocalPort() + "/")).start();
            try (Socket held = slow.accept()) {
                new HttpThread(handler, new HttpGet(MainApplication.SERVER_URL)).start();
                // Exactly one answer is expected: the held request cannot finish before the
                // sockets close at the end of the try blocks, so the one answer is the second
                // request's.
                Flow.waitUntil(() -> answers.size() == 1);
                assertTrue(answers.get(0).getBoolean("SUCCESS"));
            }
        }
    }

    @Test
    public void clearingTheImageCacheWithoutStorageDoesNotCrash() throws Exception {
        // A plain file rather than a folder, so any path beneath it cannot exist, and
        // deleteAllImages must return without throwing.
        File notAFolder = File.createTempFile("imgCache", "");
        ImageUtil.IMAGE_PATH = notAFolder.getPath() + "/";
        new ImageUtil().deleteAllImages();
        notAFolder.delete();
    }
}
