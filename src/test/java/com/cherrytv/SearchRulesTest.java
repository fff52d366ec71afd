/*
 * Exercises TitleSearcher and its helpers against the shared stub server. It covers index updates
 * from the server and from the local config, the failures when a host points at a missing path,
 * and the score tiers of exact and similar-pinyin matches. It also covers query variants with
 * numbers turned into Chinese, pinyin keys, and StorageUtils file reading and deletion. Before
 * each test the host properties and cached singletons are reset, and a searcher is made over the
 * files-dir speech folder and initialised along with the HTTP client; after each test it is
 * released. The search tests first require both updates to succeed.
 */
package com.cherrytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import app.voice.ChineseNumberConverter;
import app.voice.HttpClientHolder;
import app.voice.SearchField;
import app.voice.StorageUtils;
import app.voice.TitleSearcher;
import model.QueryTerms;

/** The rules that voice title search rests on: index updates and their failures, and the score tiers. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TitleSearcher searcher;

    @Before
    public void setUp() throws Exception {
        // Sets the host properties back to the stub server and clears cached singletons. Without
        // this, a host broken by an earlier test, such as those below, would carry over into this
        // one.
        Stub.resetSettings();
        searcher = new TitleSearcher(new File(context.getFilesDir(), "speech").getAbsolutePath());
        searcher.init(context);
        HttpClientHolder.getInstance().init(context);
    }

    @After
    public void tearDown() {
        searcher.release();
    }

    /**
     * Scores one query against LIVE_TITLE with the exact-text search. The query terms are built
     * with this same searcher.
     */
    private float exact(String text) {
        return searcher.searchByChsText(context, SearchField.LIVE_TITLE, new QueryTerms(context, searcher, text), "t");
    }

    @Test
    public void brokenConfigOrFailedDownloadLeavesNoIndex() {
        // With the speech host pointing at a missing path, the local update fails. The settings
        // are restored before the static host is broken, so only one host is wrong at a time.
        System.setProperty("cherrytv.speech_host", Stub.SERVER.httpUrl() + "/nothing");
        assertFalse(searcher.updateLuceneFromLocal(context));
        Stub.SERVER.setAppSettings();
        System.setProperty("cherrytv.static_host", Stub.SERVER.httpUrl() + "/nothing");
        assertFalse(searcher.updateLuceneFromServer(context));
        Stub.SERVER.setAppSettings();
        // With both hosts restored, the server step and then the local step succeed, after which
        // the config is found saved as speech/lucene_conf_json.
        assertTrue(searcher.updateLuceneFromServer(context));
        assertTrue(searcher.updateLuceneFromLocal(context));
        assertTrue(new File(context.getFilesDir(), "speech/lucene_conf_json").exists());
    }

    @Test
    public void exactMatchesScoreByTier() {
        assertTrue(searcher.updateLuceneFromServer(context) && searcher.updateLuceneFromLocal(context));
        // For the indexed title 湖南卫视, the expected scores fall from the leading 湖南 (100) through
        // the trailing 卫视 (99.99) and the inner 南卫 (99) to the same-sounding 胡南 (98.99). A title
        // that is not indexed scores 0. A delta of 0 demands these exact floats.
        assertEquals(100f, exact("湖南"), 0f);
        assertEquals(99.99f, exact("卫视"), 0f);
        assertEquals(99f, exact("南卫"), 0f);
        assertEquals(98.99f, exact("胡南"), 0f);
        assertEquals(0f, exact("北京"), 0f);
    }

    @Test
    public void similarPinyinFindsAMisheardTitle() {
        assertTrue(searcher.updateLuceneFromServer(context) && searcher.updateLuceneFromLocal(context));
        // A misheard query whose pinyin is close to an indexed title must score at least 50, while
        // a query with no near title scores 0.
        float score = searcher.searchSimilarTitles(context, SearchField.LIVE_TITLE,
                new QueryTerms(context, searcher, "湖南未是"), "t2");
        assertTrue(score >= 50f);
        assertEquals(0f, searcher.searchSimilarTitles(context, SearchField.LIVE_TITLE,
                new QueryTerms(context, searcher, "上海"), "t3"), 0f);
        // first and last syllables only, with the two between them missed
        assertEquals(54.25f, searcher.searchSimilarTitles(context, SearchField.LIVE_TITLE,
                new QueryTerms(context, searcher, "湖北江视"), "t4"), 0.01f);
        // two categories a character away, neither near in pinyin
        assertEquals(96f, searcher.searchSimilarTitles(context, SearchField.LIVE_CATEGORY,
                new QueryTerms(context, searcher, "卫生"), "t5"), 0f);
    }

    @Test
    public void queryVariantsAndPinyinKeys() {
        // Digits in a query are expected in two readings: the whole number (十二) and digit by digit
        // (一二). A large number uses 亿, with 零 standing for the skipped places.
        List<String> variants = searcher.buildQueryVariants("第12集");
        assertTrue(variants.contains("第十二集") && variants.contains("第一二集"));
        assertTrue(searcher.buildQueryVariants("第100000001集").contains("第一亿零一集"));
        assertEquals("负五", ChineseNumberConverter.toChinese("-5"));
        // The keys come back as padded spaced pinyin, the initials of each word, the pinyin
        // without spaces, and the word count. A run of Latin letters and digits stays one word:
        // CCTV1 adds only C to the initials, and the count is 3.
        String[] keys = StorageUtils.toPinyinKeys(context, "CCTV1综合", true);
        assertEquals(" CCTV1 ZONG HE ", keys[0]);
        assertEquals("CZH", keys[1]);
        assertEquals("CCTV1ZONGHE", keys[2]);
        assertEquals("3", keys[3]);
    }

    @Test
    public void filesAreReadWholeAndDeletedByName() throws Exception {
        File dir = new File(context.getFilesDir(), "other");
        dir.mkdirs();
        File text = new File(dir, "conf");
        // new char[100] holds 100 NUL characters, and each is replaced by the four-character
        // title. That gives 400 characters, or 1,200 bytes in UTF-8. A partial read, or a
        // character cut at a byte boundary, would fail the equality.
        String chinese = new String(new char[100]).replace("\0", "湖南卫视");
        java.nio.file.Files.write(text.toPath(), chinese.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(chinese, StorageUtils.readFile(text.getAbsolutePath()));

        // The file in the folder is expected to be removed while the folder itself stays.
        StorageUtils.deleteMatching(dir.getAbsolutePath(), null, "lucene");
        assertFalse(text.exists());
        assertTrue(dir.exists());
    }
}
