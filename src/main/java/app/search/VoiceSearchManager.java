/*
 * Runs voice search from recognized text to ranked titles in a result database. A lazily created
 * singleton owns two executors: a single-thread executor that runs the prepare, index-init and
 * whole-search tasks one at a time in the order they are submitted, and a fixed pool that runs one
 * search per SearchField. The prepare task picks the index folder, builds the TitleSearcher and
 * orders the categories. The init task loads the index and sets dataReady. The search task parses
 * the text, fans searches out to the pool, waits on a queue for them to finish, then reads the
 * best rows and posts a MeanParser to the caller's Handler. Because index, categories and
 * categoryCount are written by prepare and read by search, prepareData must be submitted before
 * startInitData or startSearch; release tears all of this down.
 */
package app.search;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.cherrytv.MainActivity;
import com.melmeria.R;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.cls.DBQueryHelper;
import com.melmeria.db.cls.SpeechDBMgr;
import com.melmeria.db.datas.TitleData;
import com.melmeria.db.gens.TitleDataDao;
import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

import androidx.collection.ArrayMap;

import model.QueryTerms;

import app.voice.FavoriteKind;
import app.voice.MediaCategory;
import app.voice.SearchField;
import app.voice.StorageUtils;
import app.voice.TitleSearcher;
import app.voice.HttpClientHolder;
import app.voice.VoiceIntent;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

// 语音搜索管理
public class VoiceSearchManager {
    private static final String TAG = VoiceSearchManager.class.getSimpleName();
    /**
     * Created by getInstance on first use and set back to null by release, so the next getInstance
     * after a release builds a new manager with new executors.
     */
    private static VoiceSearchManager instance = null;

    public static VoiceSearchManager getInstance() {
        if (instance == null) {
            synchronized (VoiceSearchManager.class) {
                if (instance == null) {
                    instance = new VoiceSearchManager();
                }
            }
        }

        return instance;
    }

    // 构造函数
    private VoiceSearchManager() {
        // categoryCount stays 0 until a prepare task fills categories, and search tasks size their
        // work by it.
        categoryCount = new AtomicInteger(0);

        int catCount = SearchField.values().length;
        // taskMap is keyed by field name, so it holds at most one entry per SearchField value,
        // which is why that count is used as its capacity.
        taskMap = new ArrayMap<>(catCount);
        // The prepare, init and search tasks all share this one thread, so a search submitted
        // after a prepare sees the index and categories that prepare built.
        singleExecutor = Executors.newSingleThreadExecutor();
        categories = new ArrayList<>();
        // One pool thread for each CPU minus one, and at least one.
        pool = Executors.newFixedThreadPool(Math.max(1, StorageUtils.getCpuCount() - 1));
    }

    /**
     * Stored in listener by setListener and cleared by release.
     */
    public interface SpeechListener {

    }

    // 文字转语音
    private TextToSpeech tts = null;
    private String lastText = "";
    public SpeechListener listener;
    /**
     * Set by InitDataTask to the final result of loading the index. startInitData skips
     * resubmitting while it is true. release sets the field to null, which is why isDataReady
     * checks for null.
     */
    private AtomicBoolean dataReady = new AtomicBoolean(false);
    /**
     * Set by PrepareDataTask from the media category's name. It decides whether fields whose names
     * start with "CR" are searched.
     */
    private AtomicBoolean crMode = new AtomicBoolean(false);
    /**
     * Becomes true only when the TextToSpeech init callback reports SUCCESS. speak does nothing
     * until then.
     */
    private AtomicBoolean ttsReady = new AtomicBoolean(false);
    /**
     * Each holds the latest task of its kind on singleExecutor, so the cancel methods can
     * interrupt it with cancel(true) and drop it.
     */
    private Future<?> initFuture, prepareFuture, resultFuture;
    /**
     * Maps a field name to the future of its pool search. Every access goes through synchronized
     * methods, so replacing and cancelling entries do not interleave.
     */
    private ArrayMap<String, Future<?>> taskMap;

    private ExecutorService singleExecutor, pool;
    private SpeechRecognizer recognizer;
    /**
     * Built by PrepareDataTask. InitDataTask and both search task types read it directly, so they
     * rely on a prepare having run first on the single executor.
     */
    private TitleSearcher index;
    private String indexPath;
    /**
     * Filled by PrepareDataTask. Fields whose names start with the media category's name come
     * first.
     */
    private List<SearchField> categories;
    private AtomicInteger categoryCount;

    // 搜索单个专辑异步任务
    private static class HandleResultSplitTask implements Runnable {
        private VoiceSearchManager controller;
        private Context context;
        private SearchField scenario;
        private QueryTerms requestParams;
        /**
         * When true, the task runs searchByChsText; when false, it runs searchSimilarTitles. The
         * caller uses true only in the first round.
         */
        private boolean primaryMode;
        /**
         * Callers pass the request's timestamp string here, not the spoken text, so the index can
         * tag the rows it writes with that request.
         */
        private String query;
        /**
         * One queue is shared by every task of a search round. The values put on it serve only to
         * count finished tasks, because the real results are written to the result database.
         */
        private LinkedBlockingQueue<Float> resultQueue;

        public HandleResultSplitTask(VoiceSearchManager controller, Context context, SearchField scenario, QueryTerms requestParams, LinkedBlockingQueue<Float> resultQueue, boolean primaryMode, String query)
        {
            this.controller = controller;
            this.context = context;
            this.scenario = scenario;
            this.requestParams = requestParams;
            this.resultQueue = resultQueue;
            this.primaryMode = primaryMode;
            this.query = query;
        }

        /**
         * Drops the task's references once it has run, so the finished task object no longer
         * refers to the context, manager or queue.
         */
        public void release() {
            controller = null;
            context = null;
            scenario = null;
            requestParams = null;
            resultQueue = null;
            query = null;
        }

        @Override
        public void run() {
            // 0.0 is what gets queued when no search ran or the search threw.
            float result = 0.0f;
            try {
                String log = String.format("HandleSpeechResultSplitTask %s", scenario);
                // Returning here still runs finally, so a null scenario still puts 0.0 on the
                // queue.
                if (scenario == null) {
                    return;
                }

                if (primaryMode) {
                    result = controller.index.searchByChsText(context, scenario, requestParams, query);
                }
                else {
                    result = controller.index.searchSimilarTitles(context, scenario, requestParams, query);
                }

                // Serves as an interruption point: a cancel(true) that arrives during the search
                // makes sleep throw InterruptedException, which the catch turns into a 0.0 result.
                Thread.sleep(1);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                result = 0.0f;
            }
            finally {
                if (resultQueue != null) {
                    try {
                        // The queue's capacity is the category count, and a round submits at most
                        // that many tasks, so this put does not wait for space.
                        resultQueue.put(result);
                    }
                    catch (Exception putErr){

                    }
                }
                release();
            }
        }
    }

    // 解析语音结果异步任务
    private static class HandleSpeechResultTask implements Runnable {
        private VoiceSearchManager controller;
        private Context context;
        private MediaCategory mediaCategory;
        private Handler handler;
        private int messageWhat;
        private List<String> texts;
        /**
         * When true, an open request that has a title or category is tagged for another app, and
         * no local search runs.
         */
        private boolean isOtherApp;

        public HandleSpeechResultTask(VoiceSearchManager controller, Context context, MediaCategory mediaCategory, Handler handler, int messageWhat, List<String> texts, boolean isOtherApp) {
            this.controller = controller;
            this.context = context;
            this.mediaCategory = mediaCategory;
            this.handler = handler;
            this.messageWhat = messageWhat;
            this.texts = texts;
            this.isOtherApp = isOtherApp;
        }

        public void release() {
            controller = null;
            context = null;
            handler = null;
            mediaCategory = null;
            texts = null;
        }

        @Override
        public void run() {
            // The string form of this time becomes the request's timestamp, and every result row
            // is looked up by it. The later reassignments of millis do not change timestamp.
            long millis = System.currentTimeMillis();
            MeanParser tempParser = null;
            try {
                String info = String.format("HandleSpeechResultTask %s", texts);
                // Only the first text is parsed. When the list is null or empty, the early return
                // still runs finally, so the handler receives a message whose parser is null.
                int len = texts == null? 0: texts.size();
                if (len > 0) {
                    String strMillis = String.valueOf(millis);
                    SpeechDBMgr mgr = SpeechDBMgr.Ins();
                    DBQueryHelper queryHelper = new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB);
                    // The text is converted with the T2S conversion type before MeanParser reads
                    // it.
                    String convertText = ChineseConverter.convert(texts.get(0), ConversionType.T2S, context);
                    tempParser = new MeanParser(mediaCategory);
                    tempParser.parseText(convertText);
                    tempParser.setTimestamp(strMillis);

                    // 判断类型
                    VoiceIntent meanType = tempParser.getMeanType();
                    FavoriteKind faType = tempParser.getCategoryType();
                    if (meanType == null) {
                        tempParser.setMeanType(VoiceIntent.MEAN_UNKNOWN);
                    }
                    else if (meanType.equals(VoiceIntent.MEAN_OPEN) &&
                            (faType == null || faType.equals(FavoriteKind.CATEGORY_OTH))) {
                        String type = tempParser.getCategory();
                        String title = tempParser.getTitle();

                        if (TextUtils.isEmpty(type) && TextUtils.isEmpty(title)) {
                            tempParser.setMeanType(VoiceIntent.MEAN_NOTHING);
                        }
                        else if (isOtherApp) {
                            tempParser.setSrcText(convertText);
                            tempParser.setMeanType(VoiceIntent.MEAN_OTH_APP_SEARCH_MEDIA);
                        }
                        else {
                            String titleSuffix = context.getString(R.string.title_suffix);
                            int catCount = controller.categoryCount.get();
                            // The capacity is the category count. If no prepare has filled
                            // categories, the count is 0, the constructor throws
                            // IllegalArgumentException, and the catch suppresses the message.
                            LinkedBlockingQueue<Float> catResultQueue = new LinkedBlockingQueue<>(catCount);

                            boolean primaryMode = false;

                            // 第一轮检索全部类别；无结果时第二轮只检索以标题后缀结尾的类别
                            List<Future<?>> futures = new ArrayList<>();
                            // The title is preferred as the search key, and the category text is
                            // used only when there is no title.
                            String keyText = !TextUtils.isEmpty(title) ? title: type;
                            QueryTerms queryTerms = new QueryTerms(context, controller.index, keyText);
                            String typeName = "";
                            TitleData mtdata = null;
                            String timestamp = strMillis;
                            List<TitleData> queryData = null;
                            int dbAmount = 0;
                            // At most two rounds run. Round 0 submits every category in primary
                            // mode. Round 1 submits only categories whose names end with the title
                            // suffix and uses the similar-title search. A round that finds a top
                            // row breaks out of the loop, so round 1 runs only when round 0 found
                            // nothing.
                            for (int t = 0; t < 2; t++) {
                                millis = System.currentTimeMillis();
                                primaryMode = t == 0;
                                futures.clear();
                                catResultQueue.clear();
                                int execCount = 0;
                                for (int i = 0; i < catCount; i++) {
                                    SearchField field = controller.categories.get(i);
                                    String catName = field.name();
                                    boolean curMatch = catName.endsWith(titleSuffix);
                                    if (primaryMode || curMatch) {
                                        // submitSearchTask first cancels any task still running
                                        // under the same field name, then replaces it in taskMap.
                                        controller.submitSearchTask(context, controller.pool, field, queryTerms, catResultQueue, primaryMode, tempParser.getTimestamp());
                                        execCount++;
                                    }
                                }

                                // 等待所有已提交的检索任务结束
                                for (int i = 0; i < execCount; i++) {
                                    catResultQueue.take();
                                }

                                SpeechDBMgr.DB_TYPE db_type = SpeechDBMgr.DB_TYPE.RESULT_DB;
                                queryHelper.reset(db_type);
                                queryHelper.setOrderProperty(TitleDataDao.Properties.Secore);
                                queryHelper.setDesc(true);
                                // Matches every text type for this request and orders by Secore
                                // descending, so the row returned is the request's single
                                // highest-scoring result.
                                queryHelper.addToEqMap(TitleDataDao.Properties.Timestamp, timestamp);

                                mtdata = mgr.queryTitleData(queryHelper);
                                typeName = mtdata == null ? "" : mtdata.getTextType();
                                // With no row, the loop goes on to round 1; after round 1 it ends
                                // without setting a query condition.
                                if (TextUtils.isEmpty(typeName)) {
                                    continue;
                                }

                                // Keeps the part before the last "_": a text type "A_B_C" gives
                                // "A_B". A type with no "_" makes substring(0, -1) throw, and the
                                // catch then suppresses the message.
                                typeName = typeName.substring(0, typeName.lastIndexOf("_"));
                                List<String> catNames = mgr.queryTextTypeList(db_type, timestamp);
                                int catTypeCount = catNames.size();

                                queryData = new ArrayList<>();
                                queryHelper.reset(db_type);
                                for (int i = 0; i < catTypeCount; i++) {
                                    String curCat = catNames.get(i);
                                    // Gathers this request's rows of sibling categories that share
                                    // the base name, leaving out the title-suffix category itself.
                                    // These rows are then handed to saveRelatedTitles.
                                    if (!curCat.startsWith(typeName) || curCat.endsWith(titleSuffix)) {
                                        continue;
                                    }
                                    queryHelper.emptyEqMap();
                                    queryHelper.addToEqMap(TitleDataDao.Properties.TextType, curCat);
                                    queryHelper.addToEqMap(TitleDataDao.Properties.Timestamp, timestamp);
                                    List<TitleData> catValues = mgr.queryTitleDataList(queryHelper);
                                    if (catValues == null || catValues.isEmpty()) {
                                        continue;
                                    }

                                    queryData.addAll(catValues);
                                }

                                if (!queryData.isEmpty()) {
                                    // saveRelatedTitles receives the gathered rows along with the
                                    // shared queryHelper and the request timestamp.
                                    controller.index.saveRelatedTitles(context, typeName, queryData, queryHelper, timestamp);
                                }

                                // The condition later used to read the results is the base name
                                // plus the title suffix, for example "A_B" followed by the suffix.
                                String queryCat = String.format("%s%s", typeName, titleSuffix);
                                tempParser.setQueryDBCon(queryCat);
                                break;
                            }

                            // When neither round set a condition on this new parser, dbTable is
                            // empty and the count is skipped, which leaves dbAmount at 0 and the
                            // intent at MEAN_NOTHING.
                            String dbTable = tempParser.getQueryDBCon();
                            queryHelper.reset(SpeechDBMgr.DB_TYPE.RESULT_DB);
                            queryHelper.addToEqMap(TitleDataDao.Properties.TextType, tempParser.getQueryDBCon());
                            queryHelper.addToEqMap(TitleDataDao.Properties.Timestamp, timestamp);
                            dbAmount = TextUtils.isEmpty(dbTable) ? 0 : mgr.countTitleData(queryHelper);

                            if (dbAmount == 0) {
                                tempParser.setMeanType(VoiceIntent.MEAN_NOTHING);
                            }
                            else {
                                tempParser.setItemNum(dbAmount);
                                // The limit equals the full row count, so page 1 holds every
                                // result.
                                tempParser.setDbLimit(tempParser.getItemNum());
                                if (dbAmount > 0) {
                                    tempParser.setPageNum(1);
                                }

                                // The helper still filters on this category and timestamp; adding
                                // the order makes queryTitleData return the best row. That row's
                                // source text and type then replace the parsed title.
                                queryHelper.setOrderProperty(TitleDataDao.Properties.Secore);
                                queryHelper.setDesc(true);
                                mtdata = mgr.queryTitleData(queryHelper);

                                if (mtdata != null) {
                                    tempParser.setTitle(mtdata.getSrcText());
                                    tempParser.setTitleTextTypeName(mtdata.getTextType());
                                }
                            }

                            // Interruption point for a cancel(true) from cancelAllSearches.
                            Thread.sleep(1);
                        }
                    }
                }
                else {
                    // 未读取到数据
                    return;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                String except = String.format("HandleSpeechResultTask searchTitleData err:%s", ex.getMessage());
                // 出错时不发送结果消息
                context = null;

                return;
            }
            finally {
                // Runs for every path that keeps context: a successful search, any non-open
                // intent, MEAN_NOTHING and an empty text list. Only the catch, which nulls
                // context, skips it.
                if (handler != null && context != null) {
                    Bundle bundle = new Bundle();
                    final String key = context.getString(R.string.speech_mean_parser);
                    bundle.putParcelable(key, tempParser);
                    // The message is addressed to the caller's handler with the caller's what
                    // code, and the parser travels in the bundle under the speech_mean_parser key.
                    Message msg = Message.obtain(handler, messageWhat);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }

                release();
            }
        }
    }

    // 检查本地、服务器目录文件建立索引任务
    private static class InitDataTask implements Runnable {
        private VoiceSearchManager controller;
        private Context context;
        private Handler handler;
        private int messageWhat;
        /**
         * Also forced to true when the local load fails, so a missing local index triggers an
         * update from the server.
         */
        private boolean forceRefresh;

        public InitDataTask(VoiceSearchManager controller, Context context, Handler handler, int messageWhat, boolean forceRefresh) {
            this.controller = controller;
            this.context = context;
            this.handler = handler;
            this.messageWhat = messageWhat;
            this.forceRefresh = forceRefresh;
        }

        public void release() {
            controller = null;
            context = null;
            handler = null;
        }

        @Override
        public void run() {
            boolean refreshLuceneOK = true;
            try {
                // 先加载本地索引，失败或强制刷新时再从服务器更新
                refreshLuceneOK = controller.index.updateLuceneFromLocal(context);
                if (!refreshLuceneOK) {
                    forceRefresh = true;
                }

                // The local index is reloaded only after a successful server update. Local fail
                // and server fail give false; local fail and server ok give the reload's result;
                // local ok without force gives true.
                if (forceRefresh && controller.index.updateLuceneFromServer(context)) {
                    refreshLuceneOK = controller.index.updateLuceneFromLocal(context);
                }

                String log = String.format("InitSpeechDatasTask refreshLuceneOK=%b", refreshLuceneOK);
                // An exception thrown before this line leaves dataReady unchanged, while the
                // finally still notifies the handler.
                controller.dataReady.set(refreshLuceneOK);

                Thread.sleep(1);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                // The message is sent on success, on failure and when loading throws.
                if (handler != null) {
                    handler.sendEmptyMessage(messageWhat);
                }

                release();
            }
        }
    }

    private static class PrepareDataTask implements Runnable {
        private VoiceSearchManager controller;
        private Context context;
        private MediaCategory mediaCategory;
        private Handler handler;
        private String folderPrefix;
        private int messageWhat;
        private boolean isCrMode;

        public PrepareDataTask(VoiceSearchManager controller, Context context, MediaCategory mediaCategory, Handler handler, String folderPrefix, int messageWhat, boolean isCrMode) {
            this.controller = controller;
            this.context = context;
            this.mediaCategory = mediaCategory;
            this.handler = handler;
            this.folderPrefix = folderPrefix;
            this.messageWhat = messageWhat;
            this.isCrMode = isCrMode;
        }

        // 按目录名后缀序号降序比较
        private static int compareIndex(int prefLength, File f1, File f2) {
            int i1 = 0, i2 = 0;
            try {
                i1 = Integer.parseInt(f1.getName().substring(prefLength));
            }
            catch (Exception ex) {
            }

            try {
                i2 = Integer.parseInt(f2.getName().substring(prefLength));
            }
            catch (Exception ex) {
            }

            return i2 - i1;
        }

        public void release() {
            controller = null;
            context = null;
            mediaCategory = null;
            handler = null;
        }

        @Override
        public void run() {
            try {
                // Numbered folders are looked for inside this base folder, and they must also
                // start with folderPrefix.
                File dstDir = new File(StorageUtils.getRootPath(context), folderPrefix);
                if (!dstDir.exists()) {
                    dstDir.mkdirs();
                }

                File[] files = dstDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        // Both files and folders are accepted if their name starts with the
                        // prefix. A name equal to the prefix has no parsable suffix and sorts as
                        // 0.
                        return file.getName().startsWith(folderPrefix);
                    }
                });
                if (files != null && files.length > 0) {
                    String prefix = folderPrefix + "_";
                    final int prefLength = prefix.length();
                    Arrays.sort(files, (File f1, File f2) -> {
                            return compareIndex(prefLength, f1, f2);
                    });
                    // After the descending sort, files[0] is the highest-numbered entry.
                    String srcDir = files[0].getAbsolutePath();

                    if (!StorageUtils.isWritableDir(srcDir)) {
                        // If the newest folder is read-only, a folder one number higher is
                        // created beside it. When the suffix cannot be parsed, idx stays -1, so
                        // the new folder gets suffix 0. For example, "x_2" gives "x_3".
                        int idx = -1;
                        try {
                            idx = Integer.parseInt(files[0].getName().substring(prefLength));
                        }
                        catch (Exception ex) {
                        }

                        File dirNew = new File(dstDir, prefix + (idx + 1));
                        if (!dirNew.exists()) {
                            dirNew.mkdirs();
                        }

                        dstDir = dirNew;
                    }
                }

                // The index goes in the new numbered folder only when the newest one was not
                // writable. Otherwise, and when no numbered entries exist, it goes in the base
                // folder itself.
                controller.indexPath = dstDir.getAbsolutePath();
                controller.index = new TitleSearcher(controller.indexPath);
                controller.index.init(context);
                HttpClientHolder.getInstance().init(context);
                // Categories are rebuilt from empty on every prepare, so a new media category can
                // change which fields are searched and in what order.
                controller.resetCategories();

                SearchField[] analyzerFields = SearchField.values();
                int cnt = analyzerFields.length;
                String typeName = mediaCategory.name();
                // CR mode is chosen when the category name contains "CR" anywhere, while the
                // fields are filtered below by whether their names start with "CR".
                controller.crMode.set(typeName.contains("CR"));

                List<SearchField> otherFields = new ArrayList<>();
                for (int i = 0; i < cnt; i++) {
                    SearchField field = analyzerFields[i];
                    String fName = field.name();
                    // Fields named with "CR" are left out unless the manager is in CR mode.
                    // The isCrMode argument is not read here.
                    boolean isTypeCategory = !fName.startsWith("CR") || controller.crMode.get();
                    if (!isTypeCategory) {
                        continue;
                    }

                    // Fields that match the category's type come first in categories, and the rest
                    // follow. The first round of search therefore submits the caller's own type
                    // first.
                    if (fName.startsWith(typeName)) {
                        controller.categories.add(field);
                    }
                    else {
                        otherFields.add(field);
                    }
                }

                controller.categories.addAll(otherFields);
                // The count is published only after the list is complete. Search tasks read it,
                // and not the list size, to bound their loops.
                controller.categoryCount.set(controller.categories.size());
                Thread.sleep(1);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The handler is notified even when preparing threw, so the caller must not treat
                // this message alone as proof that the index exists.
                if (handler != null) {
                    handler.sendEmptyMessage(messageWhat);
                }

                release();
            }
        }
    }

    /**
     * Synchronized on the same monitor as submitSearchTask and cancelTask.
     */
    private synchronized void cancelAllTasks()
    {
        if (taskMap == null) {
            return;
        }

        // Iterates over a copy because cancelTask removes entries from taskMap.
        for (String catName: new ArrayList<>(taskMap.keySet())) {
            cancelTask(catName);
        }
    }

    /**
     * Interrupts every pool search and then the whole search task, so a new search does not
     * compete with the old one for the pool or for rows.
     */
    private void cancelAllSearches() {
        this.cancelAllTasks();
        if (resultFuture != null) {
            resultFuture.cancel(true);
            resultFuture = null;
        }
    }

    private synchronized void cancelTask(String scenario) {
        if (taskMap == null) {
            return;
        }

        // Removing the entry before cancelling means a finished or cancelled task is never
        // cancelled twice through the map.
        Future<?> future = taskMap.remove(scenario);
        if (future != null) {
            future.cancel(true);
        }
    }

    /**
     * Both fields are null after release, hence the checks.
     */
    private void resetCategories() {
        if (categories != null) {
            categories.clear();
        }
        if (categoryCount != null) {
            categoryCount.set(0);
        }
    }

    /**
     * Being synchronized makes the cancel-then-replace of one field's entry a single step with
     * respect to cancelAllTasks.
     */
    private synchronized void submitSearchTask(Context context, ExecutorService pool, SearchField scenario, QueryTerms requestParams, LinkedBlockingQueue<Float> queue, boolean primaryMode, String query) {
        if (taskMap != null && scenario != null) {
            this.cancelTask(scenario.name());
            if (pool != null) {
                Future<?> future = pool.submit(new HandleResultSplitTask(this, context, scenario, requestParams, queue, primaryMode, query));
                taskMap.put(scenario.name(), future);
            }
        }
    }

    /**
     * Only one TextToSpeech is created until stopTts discards it. Its init callback sets ttsReady.
     */
    private void initTts(Context context) {
        if(tts == null) {
            tts = new TextToSpeech(context, (int status) -> {
                onTtsInit(status);
            });
        }
    }

    public void speak(String text) {
        if (!TextUtils.isEmpty(text) && tts != null && ttsReady.get()) {
            // QUEUE_FLUSH drops whatever is still being spoken, so the newest text replaces the
            // old.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "0");
        }
    }

    /**
     * An earlier prepare is interrupted before the new one is queued. Init and search tasks
     * submitted later wait behind it on the single thread.
     */
    public void startPrepareData(Context context, MediaCategory mediaCategory, Handler handler, String folderPrefix, int messageWhat, boolean isCrMode) {
        cancelPrepare();
        initTts(context);
        if(singleExecutor != null) {
            prepareFuture = singleExecutor.submit(new PrepareDataTask(this, context, mediaCategory, handler, folderPrefix, messageWhat, isCrMode));
        }
    }

     // 启动系统语音
    public boolean startSystemVoice(Activity activity, String extraLanguage) {
        String log = String.format("startSysVoice extraLanguage=%s", extraLanguage);
        boolean ret = true;

        // Free-form model, with the language extra added only when one is given.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        if (!TextUtils.isEmpty(extraLanguage)) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, extraLanguage);
        }
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                activity.getString(R.string.speech_tips));
        try {
            // The fixed request code identifies the reply in onActivityResult. It returns false
            // when no recognizer activity is installed.
            activity.startActivityForResult(intent, MainActivity.VOICE_REQUEST);
        }
        catch (ActivityNotFoundException err) {
            err.printStackTrace();
            ret = false;
        }

        return ret;
    }

    // 释放初始化任务
    public void cancelInit() {
        if (initFuture != null) {
            // cancel(true) interrupts a running init, which the task's catch absorbs; the handler
            // is still notified by its finally.
            this.initFuture.cancel(true);
            initFuture = null;
        }
    }

    // 释放准备数据任务
    public void cancelPrepare() {
        if (prepareFuture != null) {
            prepareFuture.cancel(true);
            prepareFuture = null;
        }
    }

    // 停止说话
    public void stopSpeaking() {
        if(tts != null) {
            tts.stop();
        }
    }

    // 清理检索结果相关数据库数据
    public void clearResults() {
        // No timestamp filter is set, so rows of every request are removed.
        DBQueryHelper dbQueryHelper = new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB);
        SpeechDBMgr.Ins().emptyList(dbQueryHelper);
    }

    // 提交语音检索任务
    public void startSearch(Context context, MediaCategory mediaCategory, Handler handler, int messageWhat, List<String> texts, boolean isOtherApp) {
        // Older searches are cancelled before the new one is queued. The new task still waits
        // behind any pending prepare or init on the single thread.
        this.cancelAllSearches();
        if (singleExecutor != null) {
            resultFuture = singleExecutor.submit(new HandleSpeechResultTask(this, context, mediaCategory, handler, messageWhat, texts, isOtherApp));
        }
    }

    // 启动初始化索引数据;
    // forceRefresh：强制从服务器刷新索引
    public void startInitData(Context context, Handler handler, int messageWhat, boolean forceRefresh) {
        if (singleExecutor != null) {
            // A new init is submitted only when no init is running and the data is not ready, so
            // forceRefresh has no effect once the data is ready. The cancelInit below then only
            // drops a finished future.
            boolean idle = initFuture == null || initFuture.isDone();
            if(idle && !isDataReady()) {
                cancelInit();
                initFuture = singleExecutor.submit(new InitDataTask(this, context, handler, messageWhat, forceRefresh));
            }
        }
    }

    // 语音检索结果查询
    public List<TitleData> queryTitles(String field, int pageIndex, int dbLimit, String timestamp) {
        DBQueryHelper queryHelper = new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB);
        // field is the query condition, meaning the value the search task stored with
        // setQueryDBCon; pageIndex and dbLimit usually come from the parser.
        queryHelper.addToEqMap(TitleDataDao.Properties.TextType, field);
        queryHelper.addToEqMap(TitleDataDao.Properties.Timestamp, timestamp);
        queryHelper.setOrderProperty(TitleDataDao.Properties.Secore);
        queryHelper.setDesc(true);
        queryHelper.setPageIndex(pageIndex);
        queryHelper.setLimit(dbLimit);

        List<TitleData> titles = SpeechDBMgr.Ins().queryTitleDataList(queryHelper);
        return titles;
    }

    // 需要主动释放掉无用对象
    public void release() {
        // After release, most fields are null and the singleton is cleared, so callers must get a
        // new instance through getInstance.
        listener = null;

        // 停止语音识别
        if (recognizer != null) {
            recognizer.stopListening();
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }

        // 释放准备数据任务
        cancelPrepare();
        // 释放初始化任务
        cancelInit();

        this.cancelAllSearches();

        this.resetCategories();

        // 释放TTS
        stopTts();

        if (pool != null) {
            // shutdownNow interrupts any running pool search, and queued ones never start.
            pool.shutdownNow();
            pool = null;
        }
        categoryCount = null;
        categories = null;
        ttsReady = null;
        crMode = null;
        dataReady = null;
        lastText = null;
        if (singleExecutor != null) {
            singleExecutor.shutdownNow();
            singleExecutor = null;
        }
        if (index != null) {
            index.release();
            index = null;
        }

        // Clearing the singleton lets getInstance create a fresh manager with its own executors.
        instance = null;
    }

    // 停止所有播放
    public void stopTts() {
        // The engine is shut down and dropped, so the next prepare creates a new one through
        // initTts.
        if(tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    private void onTtsInit(int status) {
        // Called by the TextToSpeech init callback; any status other than SUCCESS leaves speak
        // disabled.
        ttsReady.set(status == TextToSpeech.SUCCESS);
    }

    // 索引数据是否就绪
    public boolean isDataReady() {
        // The null check covers calls made after release, returning false then.
        return dataReady != null && dataReady.get();
    }

    public void setListener(SpeechListener l) {
        listener = l;
    }

    // 准备语音相关数据
    public void prepareData(Context context, MediaCategory mediaCategory, Handler handler, String folderPrefix, int messageWhat, boolean isCrMode) {
        // Delegates to startPrepareData with the same arguments.
        startPrepareData(context, mediaCategory, handler, folderPrefix, messageWhat, isCrMode);
    }
}
