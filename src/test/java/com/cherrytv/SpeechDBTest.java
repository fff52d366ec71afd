/*
 * Covers SpeechDBMgr, a singleton over greenDAO databases, with a DBQueryHelper describing each
 * query. It tests equality and LIKE filters joined by AND or OR, ordering, paging, counting, the
 * list of text types, clearing, answers on error, skipped duplicates, and a schema upgrade that
 * keeps old rows. setUp releases any earlier state, initialises the databases under the files dir
 * and inserts four rows into the result database. tearDown releases again, so each test starts
 * from those four rows.
 */
package com.cherrytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.melmeria.db.cls.DBQueryHelper;
import com.melmeria.db.cls.GreenDaoDB;
import com.melmeria.db.cls.SpeechDBMgr;
import com.melmeria.db.datas.TitleData;
import com.melmeria.db.gens.DaoMaster;
import com.melmeria.db.gens.TitleDataDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Job 12: the speech database. */
@RunWith(RobolectricTestRunner.class)
public class SpeechDBTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SpeechDBMgr mgr;

    /**
     * Builds one row whose text fields all come from src. pid and cid are the same for every row,
     * so rows differ only by text, type, score and timestamp.
     */
    static TitleData row(String src, String type, float score, String timestamp) {
        TitleData data = new TitleData();
        data.setSrcText(src);
        data.setChsText(src);
        data.setPinYin(" " + src + " ");
        data.setPinYinNoSpace(src);
        data.setLetter(src.substring(0, 1));
        data.setTextType(type);
        data.setPid("p");
        data.setCid("c");
        data.setSecore(score);
        data.setTimestamp(timestamp);
        return data;
    }

    @Before
    public void setUp() {
        // Releasing before initDBs clears any databases an earlier test left open in the
        // singleton.
        SpeechDBMgr.Ins().release();
        mgr = SpeechDBMgr.Ins();
        mgr.initDBs(context, context.getFilesDir().getAbsolutePath());
        DBQueryHelper helper = new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB);
        // Timestamp t1 holds alpha 10 and beta 30 (LIVE_TITLE) and gamma 20 (VOD_TITLE). Only
        // delta 40 has t2. The counts below all follow from these four rows.
        helper.setData(Arrays.asList(row("alpha", "LIVE_TITLE", 10f, "t1"), row("beta", "LIVE_TITLE", 30f, "t1"),
                row("gamma", "VOD_TITLE", 20f, "t1"), row("delta", "VOD_TITLE", 40f, "t2")));
        mgr.insertTitleDatas(helper);
    }

    @After
    public void tearDown() {
        mgr.release();
    }

    private List<String> names(List<TitleData> rows) {
        return rows.stream().map(TitleData::getSrcText).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void queriesCountsPagesAndClears() {
        DBQueryHelper helper = new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB);
        helper.addToEqMap(TitleDataDao.Properties.Timestamp, "t1");
        helper.addToEqMap(TitleDataDao.Properties.TextType, "LIVE_TITLE");
        // Descending score over the two t1 LIVE_TITLE rows puts beta (30) before alpha (10).
        helper.setOrderProperty(TitleDataDao.Properties.Secore);
        helper.setDesc(true);
        assertEquals(Arrays.asList("beta", "alpha"), names(mgr.queryTitleDataList(helper)));
        assertEquals(2, mgr.countTitleData(helper));

        // With OR, a row matches if it is t1 or LIVE_TITLE: alpha, beta and gamma, so 3. Delta
        // fails both conditions.
        helper.setConOr(true);
        assertEquals(3, mgr.countTitleData(helper));

        // reset drops the earlier filters, order and direction before the paging query.
        helper.reset(SpeechDBMgr.DB_TYPE.RESULT_DB);
        // The pattern %a matches text ending in a: all four rows. The t1 filter leaves alpha, beta
        // and gamma, and ascending score orders them alpha 10, gamma 20, beta 30. With a limit of
        // 2, page index 1 holds only the third row, beta.
        helper.addToLikeMap(TitleDataDao.Properties.SrcText, "%a");
        helper.addToEqMap(TitleDataDao.Properties.Timestamp, "t1");
        helper.setOrderProperty(TitleDataDao.Properties.Secore);
        helper.setLimit(2);
        helper.setPageIndex(1);
        assertEquals(Arrays.asList("beta"), names(mgr.queryTitleDataList(helper)));

        // Each text type of the t1 rows is expected once, in this order.
        assertEquals(Arrays.asList("LIVE_TITLE", "VOD_TITLE"), mgr.queryTextTypeList(SpeechDBMgr.DB_TYPE.RESULT_DB, "t1"));

        DBQueryHelper clear = new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB);
        clear.addToEqMap(TitleDataDao.Properties.Timestamp, "t2");
        // The t2 filter clears only delta, leaving 3 rows. A helper with no filter then clears all
        // of them.
        mgr.clearTitleDatas(clear);
        assertEquals(3, mgr.countTitleData(new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB)));
        mgr.clearTitleDatas(new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB));
        assertEquals(0, mgr.countTitleData(new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB)));
    }

    @Test
    public void errorsGiveEmptyAnswersAndDuplicatesAreSkipped() {
        // A helper made without a database type is expected to give 0 from count and null from the
        // list query, not an exception. A filter that matches nothing gives null from the
        // single-row query.
        assertEquals(0, mgr.countTitleData(new DBQueryHelper()));
        assertNull(mgr.queryTitleDataList(new DBQueryHelper()));
        DBQueryHelper none = new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB);
        none.addToEqMap(TitleDataDao.Properties.Timestamp, "t9");
        assertNull(mgr.queryTitleData(none));

        // one duplicate of the unique index fails the batch; the other rows still go in one by one
        DBQueryHelper helper = new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB);
        helper.setData(Arrays.asList(row("alpha", "LIVE_TITLE", 10f, "t1"), row("eta", "LIVE_TITLE", 5f, "t1")));
        mgr.insertTitleDatas(helper);
        // The 4 rows from setUp plus eta make 5. The second alpha is not added.
        assertEquals(5, mgr.countTitleData(new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB)));
    }

    @Test
    public void upgradeKeepsTheRows() {
        String name = "upgrade.db";
        // The older table is built with raw SQL so that its row exists before greenDAO ever opens
        // the file.
        SQLiteDatabase old = context.openOrCreateDatabase(name, 0, null);
        // a table of an older version, without IS_CATEGORY
        old.execSQL("CREATE TABLE TITLE_DATA (_id INTEGER PRIMARY KEY AUTOINCREMENT, SRC_TEXT TEXT, CHS_TEXT TEXT,"
                + " PIN_YIN TEXT, PIN_YIN_NO_SPACE TEXT, LETTER TEXT, TEXT_TYPE TEXT, PID TEXT, CID TEXT,"
                + " PIN_YIN_NUM INTEGER, MID INTEGER, SECORE REAL)");
        old.execSQL("INSERT INTO TITLE_DATA (SRC_TEXT, CHS_TEXT, PIN_YIN, PIN_YIN_NO_SPACE, LETTER, TEXT_TYPE, PID, CID,"
                + " PIN_YIN_NUM, MID, SECORE) VALUES ('kept', 'kept', ' KEPT ', 'KEPT', 'K', 'LIVE_TITLE',"
                + " 'p', 'c', 1, 7, 99.5)");
        // One version below the current schema makes opening the file take the upgrade path
        // instead of a fresh create. Closing the database hands the file over to GreenDaoDB.
        old.setVersion(DaoMaster.SCHEMA_VERSION - 1);
        old.close();

        // Opening runs the upgrade. The row read back must keep its text and its score of exactly
        // 99.5.
        GreenDaoDB db = new GreenDaoDB(context, name, true);
        List<TitleData> rows = db.getRDaoSession().getTitleDataDao().loadAll();
        assertEquals(1, rows.size());
        assertEquals("kept", rows.get(0).getSrcText());
        assertEquals(99.5f, rows.get(0).getSecore(), 0f);
        db.release();
    }
}
