/*
 * Runs VoiceSearchManager end to end against the stub speech host. Prepare and init each report to
 * the recording handler with their own what code, and a search reply carries a MeanParser in its
 * data. The tests check four things: the index zip is downloaded once; a title in traditional
 * characters maps to its simplified indexed title and a page of rows; unknown text gives no
 * intent; and a restart reuses the kept indexes. The manager singleton is released after each
 * test.
 */
package com.cherrytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.search.VoiceSearchManager;
import app.voice.MediaCategory;
import app.voice.VoiceIntent;

/** Job 5: voice title search against the stub speech data host. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Message> messages = Stub.messages();
    /**
     * The handler runs on the main looper and copies each message into messages, where Stub.await
     * finds it by its what code.
     */
    private final Handler handler = Stub.recorder(messages);

    @After
    public void tearDown() {
        VoiceSearchManager.getInstance().release();
    }

    /**
     * Prepare must finish (message 21) before init starts (message 22). Only after both is the
     * data ready to search.
     */
    private VoiceSearchManager ready() throws InterruptedException {
        VoiceSearchManager manager = VoiceSearchManager.getInstance();
        manager.prepareData(context, MediaCategory.LIVE, handler, "speech", 21, false);
        Stub.await(messages, 21);
        manager.startInitData(context, handler, 22, false);
        Stub.await(messages, 22);
        assertTrue(manager.isDataReady());
        return manager;
    }

    private MeanParser search(VoiceSearchManager manager, String text) throws InterruptedException {
        manager.startSearch(context, MediaCategory.LIVE, handler, 23, Arrays.asList(text), false);
        // The search result arrives as a Parcelable MeanParser in the message data, under the key
        // given by the speech_mean_parser string resource.
        return Stub.await(messages, 23).getData().getParcelable(context.getString(R.string.speech_mean_parser));
    }

    @Test
    public void anInitThatThrowsStillAnswers() throws Exception {
        // Init runs here without prepare first. The test expects the reply message to arrive
        // anyway, with the data still not ready.
        VoiceSearchManager.getInstance().startInitData(context, handler, 22, false);
        Stub.await(messages, 22);
        assertFalse(VoiceSearchManager.getInstance().isDataReady());
    }

    @Test
    public void aSpokenTitleIsFoundInTheDownloadedIndex() throws Exception {
        // Counting the requests before and after shows that getting ready fetches exactly one
        // LIVE_TITLE zip.
        long before = Stub.count("GET /lucene/LIVE_TITLE/");
        VoiceSearchManager manager = ready();
        long zips = Stub.count("GET /lucene/LIVE_TITLE/");
        assertEquals(before + 1, zips);

        // Traditional characters are expected to resolve to the simplified title, as an open
        // intent on LIVE_TITLE.
        MeanParser found = search(manager, "湖南衛視");
        assertEquals(VoiceIntent.MEAN_OPEN, found.getMeanType());
        assertEquals("LIVE_TITLE", found.getQueryDBCon());
        assertEquals("湖南卫视", found.getTitle());
        assertTrue(found.getItemNum() >= 1);
        // Page 0, read with the parser's limit and timestamp, returns the stored results. Its size
        // must equal the parser's item count, with the match first.
        List<TitleData> page = manager.queryTitles(found.getQueryDBCon(), 0, found.getDbLimit(), found.getTimestamp());
        assertEquals("湖南卫视", page.get(0).getSrcText());
        assertEquals(found.getItemNum(), page.size());

        assertEquals(VoiceIntent.MEAN_NOTHING, search(manager, "看不存在的节目啊").getMeanType());

        // a second start finds the indexes it kept and downloads nothing
        manager.release();
        ready();
        assertEquals(zips, Stub.count("GET /lucene/LIVE_TITLE/"));
    }
}
