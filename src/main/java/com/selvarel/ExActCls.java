/*
 * Runs the app's background work on one shared instance: speech-result handling, title
 * translation, channel-list scanning, translator setup, stream-variant selection, update checks
 * and a country lookup. Each public start method first cancels the stored Future of its kind
 * through a stop method, then submits a static nested Runnable with submitTask and keeps the new
 * Future in a field. onStop can then cancel every tracked kind at once. Tasks report back only by
 * posting messages to the caller's Handler, using fixed what codes or one the caller supplies, and
 * most of them drop their references in a finally block. Shared state is held in AppMain's static
 * kind and challenge lists and indexes, which the play-result task reads and rewrites, and in
 * scanChalListF, which keeps channel scans from overlapping.
 */
package com.selvarel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.cherrytv.R;
import com.selvarel.datas.Kind;
import com.selvarel.parsers.ChalListParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.googletranslationer.db.GoogleTranslationer;
import com.googletranslationer.db.cls.TranslationDBMgr;
import com.googletranslationer.db.datas.TranslationEntry;
import com.googletranslationer.db.utils.TransUtils;
import com.linklib.cls.ActCls;
import com.linklib.data.UpdateApp;
import com.linklib.interfaces.OnActListener;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.HostUtil;
import com.linklib.utils.JsonHelper;
import com.linklib.utils.MLog;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;
import com.utils.AppMain;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import androidx.collection.ArrayMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import app.search.VoiceSearchManager;

import app.voice.MediaCategory;

import media.Challenge;

import z2.TranslationQuery;

/**
 * Extends ActCls, whose submitTask, listener list, method-value lookup, request headers and update
 * download are reached through this or through a task's hostCls.
 */
public class ExActCls extends ActCls {

    private static final String TAG = ExActCls.class.getSimpleName();

    /**
     * Set by scanChalList before it submits, and cleared by ScanChalListTask.release or by onStop;
     * while it is true, further scanChalList calls do nothing.
     */
    private boolean scanChalListF = false;

    private static ExActCls ins = null;

    /**
     * One Future per task kind. Each start method cancels the stored Future before replacing it,
     * so at most one task of each kind is tracked at a time.
     */
    private Future<?> scanChalListTask, handleSpeechPlayResultTask,
            handleSpeechResultPageTask, initAppTask, scanConfigTask, parseYoutubeTask,speechDatasTransTask;
    /**
     * For these two kinds the Runnables are also kept, so the stop methods can clear their
     * references as well as cancel the Future.
     */
    private ScanConfigTask scanConfigTaskObj;
    private ParseYoutubeTask parseYoutubeTaskObj;

    public int chalTotalNum;

    private static AtomicBoolean isListOk;

    /**
     * Lazy singleton with double-checked locking. The first test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing first callers from each
     * creating an instance.
     */
    public static ExActCls Ins() {
        if (ins == null) {
            synchronized (ExActCls.class) {
                if (ins == null) {
                    ins = new ExActCls();
                }
            }
        }
        return ins;
    }

    private ExActCls() {

    }


    /**
     * Fills in each TitleData's show name for the result page. It uses stored translations where
     * the database has them, batches the remaining titles into translator requests, and then posts
     * the updated bundle with what 29.
     */
    private static class SpeechDatasTransTask implements Runnable{
        private Context context;
        private Handler handler;
        private Bundle bundle;
        public SpeechDatasTransTask(Context context,Handler handler,Bundle bundle){
            this.context = context;
            this.handler = handler;
            this.bundle = bundle;
        }

        public void release(){
            this.context = null;
            this.handler = null;
            this.bundle  = null;
        }

        @Override
        public void run() {
            try {
                // Query over stored translations; inside the loop, its two where calls narrow it
                // by the title's source text and by the destination language.
                TranslationQuery<TranslationEntry> qry = TranslationDBMgr.Ins().getTranslationEntryQuery("", "");
                String dstLang = TransUtils.getDstLang(context, "");
                MLog.d(TAG,"dstLang="+dstLang);
                List<StringBuilder> srcTexts = new ArrayList<>(0);
                List<StringBuilder> srcEngTexts = new ArrayList<>(0);
                StringBuilder srcText = new StringBuilder();
                StringBuilder srcEngText = new StringBuilder();


                // The bundle key is read from a string resource, so the sender and this task must
                // use the same resource to find the list.
                final String final_page_result = context.getString(R.string.speech_final_page_result);
                ArrayList<TitleData> list = bundle.getParcelableArrayList(final_page_result);
                int size = list == null ? 0 : list.size();
                // Titles without a stored translation are appended, one per line, to one of two
                // buffers. A buffer moves into its batch list once it reaches 1500 characters, but
                // the check runs before the next title is added, so a batch can run over by one
                // title. Example: a buffer at 1490 characters takes a 30-character title, reaches
                // 1520, and is flushed at the start of the next iteration.
                for(int index=0;index<size;index++){
                    if(srcText.length()>=1500){
                        srcTexts.add(srcText);
                        srcText = new StringBuilder();
                    }

                    if(srcEngText.length()>=1500){
                        srcEngTexts.add(srcEngText);
                        srcEngText = new StringBuilder();
                    }


                    TitleData titleData = list.get(index);
                    String showName = "";
                    String titleSrcText  = titleData.getSrcText();
                    TranslationEntry translationEntry = qry.where(0,titleSrcText).where(1,dstLang).first();
                    if(translationEntry==null){
                        // Text containing Chinese goes to the batch translated from the default
                        // source language. Other text that has a lowercase letter goes to the
                        // batch sent with an empty source language. Text with neither, such as
                        // digits or capitals only, is never sent and keeps its source text.
                        if(TransUtils.isContainChinese(titleSrcText)){
                            srcText.append(titleSrcText);
                            srcText.append("\n");
                        }else{
                            if(TransUtils.isContainLowerCase(titleSrcText)){
                                srcEngText.append(titleSrcText);
                                srcEngText.append("\n");
                            }
                        }
                        // Until batch results arrive, an untranslated title shows its source text,
                        // so it still has a name if translation fails.
                        showName = titleData.getSrcText();

                    }else {
                        showName = translationEntry.getTranslationText();
                    }
                    titleData.setShowName(showName);

                }

                // Adds the partly filled last buffers, which the size check inside the loop never
                // reaches.
                if(srcText !=null && srcText.length()>0){
                    srcTexts.add(srcText);
                }

                if(srcEngText !=null && srcEngText.length()>0){
                    srcEngTexts.add(srcEngText);
                }

                // Returning here still runs the finally block, so the handler receives the bundle
                // with names already taken from the cache or the source text.
                if(srcTexts.isEmpty()&&srcEngTexts.isEmpty()){
                    return;
                }

                String srcLang = AppMain.getAppCtx().getString(R.string.google_translation_def_src_lang);
                // Holds the merged results of every batch, keyed by source line. Duplicate source
                // titles share one entry and so receive the same translation.
                Map<String, String> dstVals = new ArrayMap<>();
                GoogleTranslationer googleTranslationer = GoogleTranslationer.Ins();
                int chsSize = srcTexts.size();
                for(int index = 0;index<chsSize;index++){
                    // The same newline that joined the titles is passed as the separator. A batch
                    // result is merged only when it is non-null, so a failed batch leaves its
                    // titles on their source text.
                    Map<String, String> entryEntries = googleTranslationer.translation(srcTexts.get(index).toString(), srcLang, dstLang, "\n");
                    if(entryEntries!=null){
                        dstVals.putAll(entryEntries);
                    }
                }

                chsSize = srcEngTexts.size();
                for(int index = 0;index<chsSize;index++){
                    Map<String, String> engTextEntryEntries = googleTranslationer.translation(srcEngTexts.get(index).toString(), "", dstLang, "\n");
                    if(engTextEntryEntries!=null){
                        dstVals.putAll(engTextEntryEntries);
                    }
                }


                // Second pass: a title whose source text maps to a non-empty translation takes it
                // as its show name; every other title keeps the name set in the first pass.
                for(int index =0;index<size;index++){
                    TitleData titleData = list.get(index);
                    String dstVal = dstVals.get(titleData.getSrcText());
                    if(!TextUtils.isEmpty(dstVal)){
                        titleData.setShowName(dstVal);
                    }
                }

                // The list, with names updated in place, is stored back under the same key.
                bundle.remove(final_page_result);
                bundle.putParcelableArrayList(final_page_result,list);

                // If cancel(true) interrupted the thread, Thread.sleep throws
                // InterruptedException, which the catch below absorbs.
                Thread.sleep(1);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // Sent from finally, so the caller gets message 29 whether translation succeeded,
                // was skipped or threw. release then drops the context, handler and bundle.
                Utils.sendMsg(handler,bundle,29);
                release();
            }
        }
    }

    /**
     * Cancels any running translation task before submitting the new one, so only the latest
     * request is tracked.
     */
    public void  startSpeechDatasTransTask(Context context, Handler handler, Bundle data){
        stopSpeechDatasTransTask();
        speechDatasTransTask =  submitTask( new SpeechDatasTransTask(context,handler,data));
    }

    /**
     * Acts on a recognized play request. It either hands the request to another app with message
     * 27, or selects the matching challenge in AppMain and persists the kind. In both cases its
     * finally block posts the text to speak with message 28.
     */
    private static class HandleSpeechPlayResultTask implements Runnable{
        private ExActCls hostCls;
        private Handler handler;
        private int what;
        private MeanParser meanParser;
        private TitleData titleData;

        public HandleSpeechPlayResultTask(ExActCls hostCls,Handler handler,int what,MeanParser meanParser,TitleData titleData){
            this.hostCls = hostCls;
            this.handler = handler;
            this.what = what;
            this.meanParser = meanParser;
            this.titleData = titleData;
        }

        public void release(){
            this.titleData = null;
            this.hostCls = null;
            this.meanParser = null;
            this.handler = null;

        }
        @Override
        public void run() {
            String finalSpeak="";

            try{
                MLog.d(TAG,"HandleSpeechFinalResultTask "+meanParser);
                String category = meanParser.getCategory();
                String title = meanParser.getTitle();
                String titleTypeName = meanParser.getTitleTextTypeName();


                // A non-empty type name that does not start with the LIVE category name means the
                // request is for another app. The app name is the part before the last underscore;
                // for example "ABC_2" gives "ABC".
                if(!TextUtils.isEmpty(titleTypeName)&&!titleTypeName.startsWith(MediaCategory.LIVE.name())){
                    Bundle bundle = new Bundle();
                    int lastUnder = titleTypeName.lastIndexOf("_");
                    String jumpAppName = titleTypeName.substring(0, lastUnder);
                    meanParser.setJumpAppName(jumpAppName);
                    meanParser.setJumpAppPck("");
                    bundle.putParcelable(AppMain.getAppCtx().getString(R.string.speech_mean_parser),meanParser);
                    bundle.putParcelable(AppMain.getAppCtx().getString(R.string.speech_oth_app_submit_titledata),titleData);

                    // After message 27, the return still passes through finally, which also posts
                    // message 28 with an empty speak text.
                    Utils.sendMsg(handler,bundle,27);
                    return;
                }

                // The spoken category is matched against AppMain.kindKeys with List.indexOf on a
                // Kind that carries only the name, so whether it matches depends on Kind's equals.
                // If there is no category, or no match, the current kind index is used.
                int jumpIndex = -1;
                if(!TextUtils.isEmpty(category)){
                    Kind kind = new Kind();
                    kind.setName(category);
                    jumpIndex = AppMain.kindKeys.indexOf(kind);
                }

                if(jumpIndex<0){
                    jumpIndex = AppMain.kindIndex;
                }

                // The title is looked up first in the chosen kind, and if it is absent there, in
                // kind 0, which then becomes the jump kind. Example: a title found only in kind 0
                // sets jumpIndex to 0 whatever the category was.
                String jumpKindName = AppMain.kindKeys.get(jumpIndex).getName();
                Challenge challenge = new Challenge();
                challenge.setTitle(title);
                List<Challenge> challenges = AppMain.kindVals.get(jumpKindName);
                int jumpChalIndex = challenges.indexOf(challenge);
                if(jumpChalIndex<0){
                    jumpKindName = AppMain.kindKeys.get(0).getName();
                    challenges = AppMain.kindVals.get(jumpKindName);
                    jumpChalIndex = challenges.indexOf(challenge);
                    jumpIndex = 0;
                }
                String chalName = null;
                if(jumpChalIndex>=0){
                    chalName = challenges.get(jumpChalIndex).getName();
                }

                // The selection moves only when a challenge was found. The current channel index
                // becomes the previous one and the stored CUR-KIND is copied to PREV-KIND.
                // CUR-KIND is rewritten only if the kind actually changes.
                if(!TextUtils.isEmpty(chalName)){
                    AppMain.selKindIndex = jumpIndex;
                    AppMain.preChalIndex = AppMain.curChalIndex;
                    AppMain.curChalIndex = jumpChalIndex;
                    AppAdapter appAdapter = AppAdapter.getInstance();
                    appAdapter.saveStr("PREV-KIND",appAdapter.getStr("CUR-KIND"));
                    boolean isSave = AppMain.kindIndex!= AppMain.selKindIndex;
                    if(isSave){
                        AppMain.kindIndex =  AppMain.selKindIndex;
                        appAdapter.saveStr("CUR-KIND",jumpKindName);
                    }
                }
                // Message 3 is posted whether or not a challenge matched.
                Utils.sendMsg(handler,3);

                // The speak text reports failure when no challenge name was found, and otherwise
                // puts the name into the jump message. If an exception skips this line, finally
                // sends an empty string.
                finalSpeak = TextUtils.isEmpty(chalName)? AppMain.getAppCtx().getString(R.string.speech_chal_bad) :  AppMain.getAppCtx().getString(R.string.speech_jump_chal_fmt,chalName);
                MLog.d(TAG,String.format("HandleSpeechFinalResultTask chalName=%s kindIndex=%d  kindName=%s chalIndex=%d",
                        chalName,AppMain.kindIndex, jumpKindName,jumpChalIndex));
            }catch (Exception e){
                e.printStackTrace();

            }finally {
                Bundle bundle = new Bundle();
                bundle.putString(AppMain.getAppCtx().getString(R.string.speech_final_speak),finalSpeak);
                Utils.sendMsg(handler,bundle,28);
                release();
            }
        }
    }

    /**
     * Loads one page of titles for meanParser's query and posts it, along with the query
     * condition, under the caller's what code. If the query throws, nothing is posted.
     */
    private static class HandleSpeechResultPageTask implements Runnable{
        private Handler handler;
        private int what;
        private MeanParser meanParser;

        public HandleSpeechResultPageTask(Handler handler,int what,MeanParser meanParser){
            this.handler = handler;
            this.what = what;
            this.meanParser = meanParser;
        }

        @Override
        public void run() {
            try{
                // The page fetched is set entirely by meanParser's query condition, page index,
                // row limit and timestamp.
                ArrayList<TitleData> list = (ArrayList<TitleData>) VoiceSearchManager.getInstance().queryTitles(meanParser.getQueryDBCon(), meanParser.getPageIndex(), meanParser.getDbLimit(), meanParser.getTimestamp());
                Bundle bundle = new Bundle();
                bundle.putString(AppMain.getAppCtx().getString(R.string.speech_query_con),meanParser.getQueryDBCon());
                bundle.putParcelableArrayList(AppMain.getAppCtx().getString(R.string.speech_final_page_result), list);
                Utils.sendMsg(handler,bundle,what);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                release();
            }
        }

        public void release(){
            this.handler = null;
        }
    }

    /**
     * Downloads and parses the channel list when a list URL is configured, then tells each
     * registered listener that data loading is over.
     */
    private static class ScanChalListTask implements Runnable {
        private ExActCls hostCls;
        private Context context;

        public ScanChalListTask(ExActCls hostCls, Context context) {
            this.hostCls = hostCls;
            this.context = context;
        }
        /**
         * Runs from finally, so clearing scanChalListF here lets the next scanChalList call start
         * a new scan even after a failure.
         */
        public void release() {
            if (hostCls != null) {
                hostCls.scanChalListF = false;
            }
            hostCls = null;
            context = null;
        }

        @Override
        public void run() {
            try {
                // An empty value skips parsing, but the listeners below are still notified.
                String chal_list_url = hostCls.getOthMethodVal("1-1-4");
                if (!TextUtils.isEmpty(chal_list_url)) {
                    ChalListParser parser = new ChalListParser(hostCls);
                    parser.parse(chal_list_url);
                    parser.release();
                }

                List<OnActListener> actListeners = hostCls.getActListeners();
                // Loops up to the count returned by getActListenerNum rather than up to the list's
                // own size.
                int actListNum = hostCls.getActListenerNum();
                for (int index = 0; index < actListNum; index++) {
                    OnActListener actListener = actListeners.get(index);
                    actListener.onGetDataOver();
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Ignored while a scan is in progress. The flag is set before submitting, so a repeated call
     * made before the task starts also returns at once.
     */
    public void scanChalList(Context context) {
        if (scanChalListF == false) {
            scanChalListF = true;
            stopScanChalList();
            scanChalListTask = submitTask(new ScanChalListTask(this, context));
        }
    }

    /**
     * Initializes the translator and posts empty message 0 only if initialization reports success;
     * otherwise the caller receives no message.
     */
    private static class InitAppTask implements Runnable {
        private Handler handler;
        private Context context;

        public InitAppTask(Context context, Handler handler) {
            this.handler = handler;
            this.context = context;
        }

        public void release() {
            handler = null;
            context = null;
        }

        @Override
        public void run() {
            try {
                GoogleTranslationer.Ins().init(context, true,false);
                if (GoogleTranslationer.Ins().isInited()) {
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }


    /**
     * Fetches a page, pulls the HLS master playlist URL out of it, picks a variant stream
     * (preferring a resolution ending in 720), and posts that URL with what 1.
     */
    private static class ParseYoutubeTask implements Runnable {

        private String url;
        private Handler handler;

        public ParseYoutubeTask(String url, Handler handler) {
            this.url = url;
            this.handler = handler;
        }
        public void release() {
            this.url = null;
            this.handler = null;
        }

        @Override
        public void run() {
            try {
                String youtubeStr = null;
                int num = 3;
                int index = 0;
                // Up to four fetches: after each empty result index is incremented, and the loop
                // breaks on a non-empty body or once index reaches 3, giving attempts at index 0,
                // 1, 2 and 3.
                while (true) {
                    youtubeStr = OKHttpUtils.getIns().getUrlStr(url);
                    if (!TextUtils.isEmpty(youtubeStr) || index >= num) {
                        break;
                    }
                    index++;
                }

                // If no page arrived after all attempts, the task ends without posting anything.
                if (TextUtils.isEmpty(youtubeStr)) {
                    return;
                }

                // Cuts from the hlsManifestUrl key to the end of the first m3u8 (the +4 keeps
                // those four characters), then keeps the text from https onward and strips the
                // backslashes that JSON escaping puts before slashes.
                String playListStr = youtubeStr.substring(youtubeStr.indexOf("hlsManifestUrl"), youtubeStr.indexOf("m3u8") + 4);
                playListStr = playListStr.substring(playListStr.indexOf("https")).replaceAll("\\\\", "");
                MLog.d(TAG, "playListStr = " + playListStr);
                // the retry counter carries over from the page request
                String playListContent = null;
                // Example: a page that needed all four attempts leaves this loop a single attempt,
                // while a page fetched on the first try leaves it four.
                while (true) {
                    playListContent = OKHttpUtils.getIns().getUrlStr(playListStr);
                    if (!TextUtils.isEmpty(playListContent) || index >= num) {
                        break;
                    }
                    index++;
                }

                Utils.saveDataToSD(AppMain.getAppCtx(), "youtube.m3u8", playListContent);
                String[] playListStrs = playListContent.split("\n");
                int length = playListStrs.length;
                List<String> resolution = new ArrayList<>(length);
                List<String> playListUrls = new ArrayList<>(length);
                boolean nextF = false;
                String res = null;
                String targetValue = null;


                // In a master playlist, each #EXT-X-STREAM-INF tag is followed by its variant's
                // URI line. The tag branch records the resolution and continues, which skips the
                // reset at the bottom of the loop, so nextF and res carry over to the next line
                // only.
                for (String item : playListStrs) {
                    if (!TextUtils.isEmpty(item)) {
                        int itemLen = item.length();
                        if (item.startsWith("#EXT-X-STREAM-INF")) {
                            nextF = true;
                            int prefix = 0;

                            // 11 is the length of RESOLUTION=. Example:
                            // RESOLUTION=1280x720,CODECS=... gives resde starting at 1280x720,
                            // comma at 8 and res 1280x720; a value with no later comma is taken
                            // whole.
                            prefix = item.indexOf("RESOLUTION=") + 11;
                            if (prefix < itemLen) {
                                int comma = 0;
                                String resde = item.substring(prefix);
                                comma = resde.indexOf(",");
                                if (comma < resde.length()) {
                                    res = (comma < 0 ? resde : resde.substring(0, comma)).trim();
                                }
                            }
                            continue;
                        }
                        // A URI line that follows a tag with a resolution is recorded. A
                        // resolution ending in 720 is chosen at once and ends the scan.
                        if (nextF) {
                            if (!TextUtils.isEmpty(res)) {
                                resolution.add(res);
                                playListUrls.add(item.trim());
                                if (res.endsWith("720")) {
                                    targetValue = item;
                                    break;
                                }
                            }
                        }
                    }
                    // Every line that is not a stream tag, blank lines included, clears the
                    // pending state, so a URI pairs only with the tag directly before it.
                    nextF = false;
                    res = null;
                }

                MLog.d(TAG, resolution.toString());
                MLog.d(TAG, playListUrls.toString());

                // Without a 720 match, the last recorded variant is used; if none was recorded,
                // the master playlist URL itself is used.
                if (TextUtils.isEmpty(targetValue)) {
                    int urlSize = playListUrls.size();
                    targetValue = urlSize > 0 ? playListUrls.get(urlSize - 1) : playListStr;
                }
                Utils.sendMsg(handler, targetValue, 1);


                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                release();
            }
        }
    }
    /**
     * Downloads an update list from the data hosts and calls downloadUpdate for each entry that
     * names this app's package with a higher version code than the installed one.
     */
    private static class ScanConfigTask implements Runnable {
        private ExActCls hostCls;

        public ScanConfigTask(ExActCls hostCls) {
            this.hostCls = hostCls;
        }

        public void release() {
            this.hostCls = null;
        }

        @Override
        public void run() {
            if (hostCls == null) {
                return;
            }
            try {
                HostUtil hostUtil = HostUtil.Ins();
                OKHttpUtils okHttpUtils = OKHttpUtils.getIns();
                // With hostCount 3, the loop below makes four attempts (i from 0 to 3), switching
                // host before each of the last three.
                int hostCount = 3;
                String jsonStr = null;
                // try the current data host first, then switch to the next one after each failure
                for (int i = 0; i <= hostCount; i++) {
                    if (i > 0) {
                        hostUtil.switchNextDataHost();
                    }

                    String url = String.format("%s/static/ug2ydw78/20267/update.json", hostUtil.getCurDataHost(),hostCls.reqInnerHeaders(AppMain.getAppCtx(), false));
                    jsonStr = okHttpUtils.getUrlStr(url);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        break;
                    }
                }
                // If every host returned nothing, there is no update check this time.
                if (TextUtils.isEmpty(jsonStr)) {
                    return;
                }

                JsonArray jsonArray = JsonParser.parseString(jsonStr).getAsJsonArray();
                if (jsonArray == null) {
                    return;
                }
                String local_package = AppMain.getAppCtx().getPackageName();
                int localVer = Utils.getVerCode(AppMain.getAppCtx(), local_package);
                int size = jsonArray.size();
                // Entries missing url or package_name, or naming another package, are skipped. A
                // version that does not parse as an integer is dropped by the inner catch, so one
                // bad entry does not stop the rest.
                for (int index = 0; index < size; index++) {
                    JsonObject obj = jsonArray.get(index).getAsJsonObject();
                    String link = JsonHelper.getAsString(obj, "url");
                    String vercode = JsonHelper.getAsString(obj, "version");
                    String packageName = JsonHelper.getAsString(obj, "package_name");
                    if (TextUtils.isEmpty(link) || TextUtils.isEmpty(packageName) || !packageName.equals(local_package)) {
                        continue;
                    }
                    try {
                        int intvercode = Integer.parseInt(vercode);
                        // Only strictly newer versions trigger a download; for example, with 12
                        // installed, an entry of 13 downloads and an entry of 12 does not.
                        if (intvercode > localVer) {

                            UpdateApp updateApp = new UpdateApp();
                            updateApp.setPackageName(packageName.trim());
                            updateApp.setUrl(link.trim());
                            updateApp.setVersion(intvercode);
                            hostCls.downloadUpdate(AppMain.getAppCtx(), updateApp);
                        }
                    } catch (Exception e) {
                    }

                }

                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * The stop helpers share one pattern: cancel(true) interrupts a running task, and clearing the
     * field means the next call finds no task to cancel.
     */
    private void stopHandleSpeechPlayResultTask(){
        if(handleSpeechPlayResultTask!=null){
            handleSpeechPlayResultTask.cancel(true);
            handleSpeechPlayResultTask = null;
        }
    }

    private void stopHandleSpeechResultPage(){
        if(handleSpeechResultPageTask!=null){
            handleSpeechResultPageTask.cancel(true);
            handleSpeechResultPageTask = null;
        }
    }

    private void stopInitApp() {
        if (initAppTask != null) {
            initAppTask.cancel(true);
            initAppTask = null;
        }
    }

    private void stopScanChalList() {
        if (scanChalListTask != null) {
            scanChalListTask.cancel(true);
            scanChalListTask = null;
        }
    }

    public void handleSpeechPlayResultTask(Handler handler, int what,MeanParser meanParser,TitleData titleData){
        stopHandleSpeechPlayResultTask();
        handleSpeechPlayResultTask = submitTask(new HandleSpeechPlayResultTask(this,handler,what,meanParser,titleData));
    }

    public void handleSpeechResultPage(Handler handler,int what,MeanParser meanParser){
        stopHandleSpeechResultPage();
        handleSpeechResultPageTask = submitTask(new HandleSpeechResultPageTask(handler,what,meanParser));
    }

    public void initApp(Context context, Handler handler) {
        stopInitApp();
        initAppTask = submitTask(new InitAppTask(context, handler));
    }

    /**
     * Cancels every tracked task kind; CheckCloseChinaTask is not stored in a field, so it is not
     * cancelled here.
     */
    @Override
    public void onStop(Context context) {
        super.onStop(context);
        stopScanChalList();
        // A task cancelled before it ran never releases the flag.
        scanChalListF = false;
        stopInitApp();
        stopHandleSpeechPlayResultTask();
        stopHandleSpeechResultPage();
        stopparseYoutube();
        stopScanConfig();
        stopSpeechDatasTransTask();
    }

    public void stopSpeechDatasTransTask(){
        if(speechDatasTransTask!=null){
            speechDatasTransTask.cancel(true);
            speechDatasTransTask = null;
        }
    }

    /**
     * parseYoutubeTaskObj keeps the Runnable so that stopparseYoutube can also release its url and
     * handler, not only cancel the Future.
     */
    public void parseYoutube(String url, Handler handler) {
        stopparseYoutube();
        parseYoutubeTask = submitTask(parseYoutubeTaskObj = new ParseYoutubeTask(url, handler));
    }

    public void stopparseYoutube() {
        if (parseYoutubeTask != null) {
            parseYoutubeTask.cancel(true);
            parseYoutubeTask = null;
        }
        if(parseYoutubeTaskObj!=null){
            parseYoutubeTaskObj.release();
            parseYoutubeTaskObj = null;
        }
    }

    public void scanConfig() {
        stopScanConfig();
        scanConfigTask = submitTask(scanConfigTaskObj = new ScanConfigTask(this));
    }

    private void stopScanConfig() {
        if (scanConfigTask != null) {
            scanConfigTask.cancel(true);
            scanConfigTask = null;
        }
        if(scanConfigTaskObj!=null){
            scanConfigTaskObj.release();
            scanConfigTaskObj = null;
        }
    }

    /**
     * Looks up the country code for the device's public IP and posts it with what 20; if the
     * request or the parsing fails, null is posted.
     */
    public static class CheckCloseChinaTask implements Runnable {

        private ExActCls hostCls;
        private Handler handler;
        private Context context;

        public CheckCloseChinaTask(ExActCls hostCls,Context context, Handler handler){
            this.hostCls = hostCls;
            this.context = context;
            this.handler = handler;
        }


        String result = null;
        String userIp = null;
        String location = null;
        @Override
        public void run() {


            OkHttpClient httpClient = new OkHttpClient();
            // The endpoint comes from a system property with a built-in default, so it can be
            // overridden without changing this code.
            Request request = new Request.Builder()
                    .url(System.getProperty("cherrytv.ip_api", "https://api.myip.la/en?json"))
                    .build();
            try {
                result = httpClient.newCall(request).execute().body().string();


            } catch (IOException e) {
                e.printStackTrace();
            }

            // The location value is read as a string and parsed again as an object to reach
            // country_code; any failure here leaves userIp null.
            try {
                JSONObject jsonObject = new JSONObject(result);
                String location = jsonObject.getString("location");
                JSONObject jsonObject1 = new JSONObject(location);
                userIp = jsonObject1.getString("country_code");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            Utils.sendMsg(handler,userIp,20);
        }
    }

    /**
     * Not stored in a field, so a new call neither replaces nor cancels an earlier lookup.
     */
    public void closeChina(Context context, Handler handler) {
        submitTask(new CheckCloseChinaTask(this,context, handler));
    }

    public int getChalTotalNum() {
        return chalTotalNum;
    }

    @Override
    public void release(Context context) {
        super.release(context);
    }
}
