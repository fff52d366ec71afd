/*
 * Drives the ExActCls singleton against Stub.SERVER and checks the results in two ways: through
 * the messages it posts to a recording Handler, and through the server's request counts. Hosts and
 * service addresses come from system properties. Each test that changes them restores them in a
 * finally block, through useDataHosts or Stub.resetSettings, so later tests reach the server
 * again. The cases are an update download with host fall-over, a skipped older update, a stream
 * found from a watch page, the region check, and translations kept in the database.
 */
package com.cherrytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melmeria.db.datas.TitleData;
import com.selvarel.ExActCls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Jobs 8 to 11: update, YouTube channel, region check and translation, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ExActClsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every message the handler receives is appended here, and Stub.await is given this list
     * together with a message code.
     */
    private final List<Message> messages = Stub.messages();
    private final Handler handler = Stub.recorder(messages);

    private static void useDataHosts(String hosts) throws Exception {
        Stub.resetSettings();
        // A comma-separated host list; the update test puts an unreachable host first so the
        // request has to fall over to the next.
        System.setProperty("cherrytv.data_hosts", hosts);
    }

    private Intent awaitInstall() throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, for a started activity; null means
        // none came in that time.
        for (int i = 0; i < 200; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalledAfterFallingOverToTheNextHost() throws Exception {
        // Nothing answers on port 9 of the loopback address here, so the first host fails and the
        // download must come from Stub.SERVER.
        useDataHosts("http://127.0.0.1:9," + Stub.SERVER.httpUrl());
        try {
            long downloads = Stub.count("GET /static/update/cherrytv-2.apk");
            ExActCls.Ins().scanConfig();
            Intent install = awaitInstall();
            assertNotNull(install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content", install.getData().getScheme());
            assertTrue(install.getData().getPath().endsWith("com.cherrytv_2.apk"));
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The install URI must open through the content resolver and hold exactly the body the
            // server sends for that package path.
            try (InputStream apk = context.getContentResolver().openInputStream(install.getData())) {
                assertEquals("package /static/update/cherrytv-2.apk", new String(apk.readAllBytes(), StandardCharsets.UTF_8));
            }
            // Exactly one download of the newer package, and no request for other-9.apk.
            assertEquals(downloads + 1, Stub.count("GET /static/update/cherrytv-2.apk"));
            assertEquals(0, Stub.count("GET /static/update/other-9.apk"));
        } finally {
            useDataHosts(Stub.SERVER.httpUrl());
        }
    }

    @Test
    public void anOlderVersionIsNotDownloaded() throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // Reporting the installed version as 5 is what makes the offered update count as older
        // here.
        info.versionCode = 5;
        shadowOf(context.getPackageManager()).installPackage(info);
        long before = Stub.count("GET /static/ug2ydw78/20267/update.json");
        long downloads = Stub.count("GET /static/update/");
        ExActCls.Ins().scanConfig();
        // Waits up to 100 times 50 ms for the update config to be fetched, then 300 ms more so
        // that any download would have been started and counted.
        for (int i = 0; i < 100 && Stub.count("GET /static/ug2ydw78/20267/update.json") == before; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(downloads, Stub.count("GET /static/update/"));
    }

    @Test
    public void theYoutubePageGivesThe720pStream() throws Exception {
        ExActCls.Ins().parseYoutube(Stub.SERVER.httpUrl() + "/youtube.com/watch?v=world", handler);
        String stream = (String) Stub.await(messages, 1).obj;
        // The stream comes back as an https address even though the page was requested over http.
        assertEquals(Stub.SERVER.httpsUrl() + "/hls/world/1280x720.m3u8", stream);
    }

    @Test
    public void theRegionCheckSendsTheCountryCode() throws Exception {
        ExActCls.Ins().closeChina(context, handler);
        assertEquals("US", Stub.await(messages, 20).obj);
        // With the region service unreachable, the check still posts code 20, but with a null
        // country.
        System.setProperty("cherrytv.ip_api", "http://127.0.0.1:9/en?json");
        try {
            ExActCls.Ins().closeChina(context, handler);
            assertNull(Stub.await(messages, 20).obj);
        } finally {
            Stub.resetSettings();
        }
    }

    @Test
    public void titlesAreTranslatedOnceAndThenReadFromTheDatabase() throws Exception {
        ExActCls.Ins().initApp(context, handler);
        // Waits for code 0 from initApp before any translation is requested.
        Stub.await(messages, 0);

        String key = context.getString(R.string.speech_final_page_result);
        long translations = Stub.count("GET /translate");
        // Two rounds with the same source text: the first fetches a translation and the second
        // must be read from the database, so the server counts one translate request in all.
        for (int round = 0; round < 2; round++) {
            TitleData title = new TitleData();
            title.setSrcText("湖南卫视");
            ArrayList<TitleData> page = new ArrayList<>();
            page.add(title);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(key, page);
            ExActCls.Ins().startSpeechDatasTransTask(context, handler, bundle);
            List<TitleData> shown = Stub.await(messages, 29).getData().getParcelableArrayList(key);
            assertEquals("Hu Nan Wei Shi", shown.get(0).getShowName());
        }
        assertEquals(translations + 1, Stub.count("GET /translate"));
    }
}
