/*
 * Uploads two picture files to common/upload for logged-in user 1 through ApiClient.uploadFiles.
 * The test checks that the progress listener reports a total length and a final count equal to it.
 * It also checks that the server stored both files in order, each with the uploader's uid, the
 * event field, the original file name and identical bytes.
 */
package net.rentavel.dkxy.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import apistub.ApiServer;
import app.http.ApiClient;
import net.HttpUtils;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.dkxy.StandInTest;

public class UploadTest extends StandInTest {

    @Test
    public void twoPicturesAreStoredWithProgress() throws Exception {
        Application app = app();
        login(1);
        List<String> paths = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = new File(app.getCacheDir(), name);
            // Both files hold the server's ad picture bytes, so each stored copy can be compared
            // byte for byte.
            Files.write(file.toPath(), server.common.adPic.bytes);
            paths.add(file.getPath());
        }
        RequestParams params = new RequestParams();
        // Both paths go under the one field name "file", next to a plain event field.
        params.putFiles("file", paths);
        params.put("event", "workin");
        // These hold the values the listener reports, because the listener's methods cannot assign
        // to local variables.
        AtomicLong total = new AtomicLong(), written = new AtomicLong();
        List<JSONObject> answers = new ArrayList<>();
        ApiClient.uploadFiles(app, "common/upload", params, (code, msg, data) -> answers.add(data), new HttpUtils.ProgressListener() {
            @Override
            public void onProgress(long length, long bytes) {
                written.set(bytes);
            }

            @Override
            public void onLength(long length) {
                total.set(length);
            }
        });
        waitFor(() -> !answers.isEmpty());

        // The length reported is for the whole request body. It must exceed the two file payloads
        // alone, since field headers and the event field are sent as well.
        assertTrue(total.get() > 2L * server.common.adPic.bytes.length);
        // The last progress report must equal the announced length, meaning every byte was
        // written.
        assertEquals(total.get(), written.get());
        JSONArray list = answers.get(0).getJSONArray("list");
        assertEquals(2, list.length());
        for (int i = 0; i < 2; i++) {
            // The ids in the answer's list look up what the server stored; the first entry must be
            // a.png and the second b.png.
            ApiServer.Upload stored = server.files.get(list.getJSONObject(i).getInt("id"));
            assertEquals(Arrays.asList(1, "workin", i == 0 ? "a.png" : "b.png"), Arrays.asList(stored.uid, stored.event, stored.name));
            assertArrayEquals(server.common.adPic.bytes, stored.bytes);
        }
    }
}
