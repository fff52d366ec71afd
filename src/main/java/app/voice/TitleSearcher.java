/*
 * Matches query terms against per-category Lucene title indexes and stores the hits, each with a
 * score, in a result database. init must run first: it sets up the pinyin dictionary and the
 * speech database, and puts one LuceneIndexManager per SearchField name into indexMap. Index
 * configuration is read from a local JSON file or fetched from a server, and the two update
 * methods hand each entry to its category's manager. The search methods score candidates in fixed
 * tiers and pass the winning list to saveResults, which writes it and returns the score. release
 * empties indexMap and drops the database manager.
 */
package app.voice;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.github.promeg.pinyinhelper.Pinyin;
import com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melmeria.R;
import com.melmeria.db.cls.DBQueryHelper;
import com.melmeria.db.cls.SpeechDBMgr;
import com.melmeria.db.datas.TitleData;
import com.melmeria.db.gens.TitleDataDao;

import androidx.collection.ArrayMap;
import java.util.Map;
import model.IndexVersionInfo;
import model.QueryTerms;
import model.SearchCandidate;
import app.search.LuceneIndexManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class TitleSearcher {

    /**
     * Category name to index manager. init fills it for every SearchField, and the update methods
     * add any category named in the configuration. release empties it.
     */
    private ArrayMap<String, LuceneIndexManager> indexMap;
    /**
     * Set by init and nulled by release. saveResults and saveRelatedTitles write through it, so
     * they need init to have run.
     */
    private SpeechDBMgr speechDBMgr;
    /**
     * Directory that holds the configuration file and its backup, passed to every index manager
     * and to the database setup.
     */
    private String rootPath;
    /**
     * Rejects a null or empty root path. The constructor does no I/O, so init must be called
     * before any search.
     */
    public TitleSearcher(String speechRootPath) {
        if(TextUtils.isEmpty(speechRootPath))
            throw new IllegalArgumentException("speechRootPath null");
        indexMap = new ArrayMap<>();
        rootPath = speechRootPath;
    }

    /**
     * Returns a map from entry name to version info, or null when no valid entry was read. Server
     * JSON is also copied to the backup file so that clearConfigFiles can later promote it to the
     * local configuration.
     */
    private ArrayMap<String, IndexVersionInfo> loadConfigItems(boolean fromServer){
        final ArrayMap<String, IndexVersionInfo> result = new ArrayMap<>();
        String json = null;
        try{
            if(fromServer){
                final String url = String.format("%s/%s/%s", System.getProperty("cherrytv.speech_host", "http://static.speechdata.example"), "lucene", "lucene_conf_json");
                // The loop fetches once, then retries while the body is empty, with retry going 3,
                // 2, 1 and stopping at 0. That makes at most four fetches.
                int retry = 3;
                do{
                    json = HttpClientHolder.getInstance().fetchString(url);
                }while((TextUtils.isEmpty(json) && retry-- > 0));
                String.format("getConfItemsFromServer url=%s result=%s", url, json);
            }else{
                final String url = new File(rootPath, "lucene_conf_json").getAbsolutePath();
                json = StorageUtils.readFile(url);
            }
            // An unparsable body or a missing field throws into the catch below. Entries already
            // put into the map are kept.
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            JsonObject object;
            int size = array.size();
            for (int i = 0; i < size; i++) {
                object = array.get(i).getAsJsonObject();
                final String name = object.get("name").getAsString();
                final String version = object.get("version").getAsString();
                final int c_file_num = object.get("c_file_num").getAsInt();
                // An entry counts only with a non-empty name and version and a positive file
                // count. A later entry with the same name replaces the earlier one.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(version) && c_file_num > 0) {
                    IndexVersionInfo versionInfo = new IndexVersionInfo();
                    versionInfo.setName(name);
                    versionInfo.setVersion(version);
                    versionInfo.setCFileNum(c_file_num);
                    result.put(name, versionInfo);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            String.format("getConfItemsFromServer err:%s", e.getMessage());
        }

        // Callers test for null, not for an empty map, to decide whether to fall back or stop.
        if(result.isEmpty())
            return null;

        try{
            // Only server JSON is backed up. A locally read file is left as it is.
            if(!TextUtils.isEmpty(json) && fromServer) {
                String path = new File(rootPath, "lucene_conf_json.bak").getAbsolutePath();
                File f = new File(path);
                if(f.exists())
                    f.delete();
                StorageUtils.writeFile(path, json);
            }
        }catch(Exception e){
            e.printStackTrace();
            String.format("getConfItemsFromServer write err:%s", e.getMessage());
        }
        return result;
    }

    /**
     * Deletes the current configuration file, then turns the backup, if one exists, into the new
     * configuration file and removes the backup. With no backup, only the deletion happens.
     */
    private void clearConfigFiles(){
        File json = new File(rootPath, "lucene_conf_json");
        File bak = new File(rootPath, "lucene_conf_json.bak");
        if(json.exists()){
            json.delete();
        }
        if(bak.exists()){
            StorageUtils.writeFile(json.getAbsolutePath(), StorageUtils.readFile(bak.getAbsolutePath()));
            bak.delete();
        }
    }

    /**
     * Repeated calls keep existing managers, because a category already in indexMap is skipped.
     * Index managers get the same root path and category name that the update methods use.
     */
    public void init(Context context) {
        Pinyin.init(Pinyin.newConfig()
                .with(CnCityDict.getInstance(context)));
        speechDBMgr = SpeechDBMgr.Ins();
        speechDBMgr.initDBs(context, rootPath);

        final SearchField[] values = SearchField.values();
        for(SearchField sf : values){
            String category = sf.name();
            if (indexMap.get(category) == null) {
                LuceneIndexManager indexManager = new LuceneIndexManager(
                        context, rootPath, category);
                indexMap.put(category, indexManager);
            }
        }
    }

    /**
     * Builds deduplicated spellings of one title to search with, the cleaned string first. Each
     * stage adds a variant only if it is not already in the list.
     */
    public List<String> buildQueryVariants(String queryStr){
        StringBuilder digitSrcSB = new StringBuilder();
        StringBuilder processedSB = new StringBuilder();
        StringBuilder digitDstSB1 = new StringBuilder();
        StringBuilder digitDstSB2 = new StringBuilder();
        String pattern = "\\d+";
        Pattern numPattern = Pattern.compile(pattern);
        List<String> queryList = new ArrayList<>();
        // Removes "&amp;", and any bracket group made only of ASCII letters, digits, punctuation
        // or symbols, so "功夫(2004)" becomes "功夫". It also removes a resolution tail after a
        // Chinese character and everything that follows it: "电影HD1080P" becomes "电影". Then it
        // strips the remaining punctuation, symbols and separators.
        String removedStr = queryStr.replaceAll("&amp;", "").replaceAll("\\（[A-Za-z0-9|\\p{P}|\\p{S}]*\\）", "")
                .replaceAll("\\([A-Za-z0-9|\\p{P}|\\p{S}]*\\)", "").replaceAll("\\[[A-Za-z0-9|\\p{P}|\\p{S}]*\\]", "")
                .replaceAll("【[A-Za-z0-9|\\p{P}|\\p{S}]*】", "").replaceAll("(?<=[\\u4e00-\\u9fa5])\\.*([A-Za-z]D)*\\.*([\\d]+0[P|p]).*", "")
                .replaceAll("\\p{P}|\\p{S}|\\p{Z}", "")
                .replaceAll("\\p{Z}", "");//替换空格之类字符
        queryList.add(removedStr);
        String addstr = removedStr.replaceAll("\\+", "加");
        if(!queryList.contains(addstr))
            queryList.add(addstr);
        addstr =removedStr.replaceAll("\\+", "PLUS");
        if(!queryList.contains(addstr))
            queryList.add(addstr);

        // The bound is fixed before the loop, so variants added inside it are not processed again.
        int queryLength  = queryList.size();
        //去掉字符串结尾的HD
        for(int n = 0;n < queryLength; n++){
            removedStr = queryList.get(n).replaceAll("\\p{P}", "");
            if(!queryList.contains(removedStr))
                queryList.add(removedStr);
            removedStr = queryList.get(n).replaceAll("\\（.*?\\）|\\(.*?\\)|\\p{P}", "");
            if(!queryList.contains(removedStr))
                queryList.add(removedStr);
            int queryStrLen = removedStr.length();
            // Trailing "HD" trimming only applies from four characters up. "电影HD" ends its last
            // three with "HD", so two characters are cut. "魔戒HDX" starts its last three with "HD",
            // so three are cut, and both give the bare title.
            if(queryStrLen >= 4){
                String contentStrIndex = removedStr.substring(queryStrLen - 3);
                int cutCharum = 0;
                if(contentStrIndex.startsWith("HD")){
                    cutCharum = 3;
                }else if(contentStrIndex.endsWith("HD")){
                    cutCharum = 2;
                }

                if(cutCharum > 0){
                    removedStr = removedStr.substring(0, queryStrLen -cutCharum);
                    if(!queryList.contains(removedStr))
                        queryList.add(removedStr);
                }
            }
        }

        int querySize = queryList.size();
        List<String> queryStrList = new ArrayList<>();
        for(int n = 0; n < querySize; n++){
            String strTemp = queryList.get(n);
            Matcher numMatcher = numPattern.matcher(strTemp);
            // A variant with no digit is kept unchanged and skips the conversions below.
            if(!numMatcher.find()) {
                if(!queryStrList.contains(strTemp))
                    queryStrList.add(strTemp);
                continue;
            }
            // Three outputs are built in one pass. processedSB holds the normalized digits with
            // the other characters unchanged. digitDstSB1 converts each digit alone. digitDstSB2
            // converts each whole run of digits, so "2012年" gives four single-digit conversions in
            // one and toChinese("2012") in the other.
            char[] chars = strTemp.toCharArray();
            int digSrcCount = 0;
            char chr;
            // Normalisation turns every character that is not a digit into '-', so only digits
            // are spelled out here, each alone through chr - '0'.
            for (char c : chars) {
                chr = StorageUtils.normalizeChar(c);
                if (chr != '-') {
                    digitSrcSB.append(chr);
                    digitDstSB1.append(ChineseNumberConverter.toChinese(String.valueOf(chr - '0')));
                    processedSB.append(chr);
                    digSrcCount++;
                    continue;
                }
                // A non-digit ends the current digit run, so the run is converted as one number
                // and digitSrcSB is emptied before the character is copied.
                if(digSrcCount > 0){
                    digitDstSB2.append(ChineseNumberConverter.toChinese(digitSrcSB.toString()));
                    digitSrcSB.setLength(0);
                    digSrcCount = 0;
                }
                digitDstSB2.append(c);
                digitDstSB1.append(c);
                processedSB.append(c);
            }
            // Flushes a digit run that reaches the end of the string, which no following non-digit
            // would otherwise flush.
            if(digSrcCount > 0){
                digitDstSB2.append(ChineseNumberConverter.toChinese(digitSrcSB.toString()));
            }

            String processStr = processedSB.toString();
            if(!queryStrList.contains(processStr))
                queryStrList.add(processStr);
            processStr = digitDstSB1.toString();
            if(!queryStrList.contains(processStr))
                queryStrList.add(processStr);
            processStr = digitDstSB2.toString();
            if(!queryStrList.contains(processStr))
                queryStrList.add(processStr);

            // The builders are shared by every variant, so they must be emptied here. Otherwise
            // the next variant's output would start with this one's text.
            processedSB.setLength(0);
            digitDstSB1.setLength(0);
            digitDstSB2.setLength(0);
            digitSrcSB.setLength(0);
        }
        return queryStrList;
    }

    /**
     * Returns score after a successful insert. It returns 0 for an empty list or when anything
     * throws. Entries equal to one already kept are dropped, so the first occurrence wins and only
     * kept entries get the category flag and timestamp.
     */
    public float saveResults(Context context, String category, List<TitleData> resultTDList
            ,float score, boolean isKwType, String timestamp){
        try {
            if (!resultTDList.isEmpty()) {
                List<TitleData> resultTDListBK = new ArrayList<>();
                for (TitleData tdTemp : resultTDList) {
                    if (!resultTDListBK.contains(tdTemp)) {
                        tdTemp.setIsCategory(isKwType);
                        tdTemp.setTimestamp(timestamp);
                        resultTDListBK.add(tdTemp);
                    }
                }

                // Each call builds a fresh helper aimed at the result database.
                DBQueryHelper helper = new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB);
                helper.setData(resultTDListBK);
                speechDBMgr.insertTitleDatas(helper);
                return score;
            }
        } catch (Exception e) {
        }
        return 0.0f;
    }

    /**
     * Prefers the local configuration and falls back to the server. Returns false only when
     * neither gives a valid entry, or when some manager fails to select its local index.
     */
    public boolean updateLuceneFromLocal(Context context){
        boolean result = true;
        boolean exportFlag =false;
        ArrayMap<String, IndexVersionInfo> configItems = loadConfigItems(false);
        if(configItems == null) {
            configItems = loadConfigItems(true);
            if(configItems == null)
                return false;
            // A server fallback leaves the fetched JSON in the backup file, and clearConfigFiles
            // below promotes it to the local configuration.
            exportFlag = true;
        }
        final Set<String> keySet = configItems.keySet();
        for(String category: keySet){
            IndexVersionInfo cfgItem = configItems.get(category);
            if (indexMap.get(category) == null) {
                LuceneIndexManager indexManager = new LuceneIndexManager(
                        context, rootPath, category);
                indexMap.put(category, indexManager);
            }
            // The compound assignment always evaluates its right side, so every category is
            // selected even after one fails. The result is true only if all succeed.
            result &= indexMap.get(category).selectLocalIndex(cfgItem);
        }

        if(exportFlag)
            clearConfigFiles();
        return result;
    }

    /**
     * Removes each manager from indexMap and clears its index file path, then releases the
     * database manager. init must run again before the searcher is used.
     */
    public void release(){
        if(indexMap != null) {
            Set<String> keySet = indexMap.keySet();
            LuceneIndexManager indexManager;
            for (String key : keySet) {
                indexManager = indexMap.remove(key);
                if (indexManager != null) {
                    indexManager.clearLuceneFilePath();
                }
            }
        }
        if(speechDBMgr != null){
            speechDBMgr.release();
            speechDBMgr = null;
        }
    }

    /**
     * Scores Chinese text matches above pinyin matches. Per term, prefix hits score 100 or 98.99,
     * suffix hits 99.99 or 98, and other containing hits 99 or 97.99. The return value is the
     * saved tier score, or 0.
     */
    public float searchByChsText(Context context, SearchField category, QueryTerms queryList,
                                 String timestamp){
        System.currentTimeMillis();
        float result = 0.0f;
        String categoryName = category.name();
        // Categories whose name ends with the category suffix resource have their results flagged
        // as category hits in saveResults.
        boolean isCategory = categoryName.endsWith(context.getString(R.string.category_suffix));

        // An unknown category leaves manager null. The first search call then throws, and the
        // catch returns 0.
        LuceneIndexManager manager = indexMap.get(categoryName);
        List<String> termList = queryList.getKeywords();
        Map<String, String> pinyinMap = queryList.getPinyinMap();
        List<TitleData> resultTDList = new ArrayList<>();
        String searchField = TitleDataDao.Properties.ChsText.columnName;
        String pattern;
        List<TitleData> foundList;
        int querySize = termList.size(), index;
        try{
            resultTDList.clear();
            //第一步：中文查询
            List<TitleData> resultTDListFullMatch = new ArrayList<>();//全匹配集合
            List<TitleData> resultTDListMatch = new ArrayList<>();//部分匹配集合

            for (index = 0; index < querySize; index++) {
                String query = termList.get(index);
                pattern = String.format("*%s*", query);
                Query luceneQuery = new WildcardQuery(new Term(searchField, pattern));
                foundList = manager.searchTitleData(luceneQuery);
                if ((foundList == null) || (foundList.isEmpty()))
                    continue;
                // Sorting by source-text length ascending puts shorter titles first within each
                // tier list.
                Collections.sort(foundList, (o1, o2) -> o1.getSrcText().length() - o2.getSrcText().length());
                for (TitleData tdTemp : foundList) {
                    if (tdTemp.getChsText().startsWith(query)) {
                        tdTemp.setSecore(100.0f);
                        resultTDListFullMatch.add(tdTemp);
                    }
                }

                // 100 is set whenever a prefix hit exists, even over a lower tier chosen for an
                // earlier term. The other tiers are taken only while result is still 0. For
                // example, term one finding only a containing hit gives 99, and a later suffix hit
                // keeps 99.
                if(!resultTDListFullMatch.isEmpty()){
                    result = 100.0f;
                }

                // Hits already placed in the full-match list, for this term or an earlier one, are
                // removed so that they are not placed again in a lower tier.
                foundList.removeAll(resultTDListFullMatch);
                for (TitleData tdTemp : foundList) {
                    if (tdTemp.getChsText().endsWith(query)) {
                        tdTemp.setSecore(99.99f);
                        resultTDListFullMatch.add(tdTemp); //将后面全匹配的结果也加入这边
                    }
                }
                if((result == 0.0f) && (!resultTDListFullMatch.isEmpty())) {
                    result = 99.99f;
                }

                foundList.removeAll(resultTDListFullMatch);
                for (TitleData tdTemp : foundList) {
                    tdTemp.setSecore(99.0f);
                    resultTDListMatch.add(tdTemp);
                }

                if((result == 0.0f) && (!resultTDListMatch.isEmpty())) {
                    result = 99.0f;
                }
            }

            //第二步：子字符串拼音查询
            pattern = TitleDataDao.Properties.PinYin.columnName;
            String pinYinPattern, patternTemp;
            List<TitleData> resultTDPinyinListFullMath = new ArrayList<>();//按照拼音全匹配结果集合
            List<TitleData> resultTDPinyinListMatch = new ArrayList<>();//按照拼音部分匹配结果集合

            for (index = 0; index < querySize; index++){
                pinYinPattern = String.format("*%s*", pinyinMap.get(termList.get(index)));
                Query luceneQuery = new WildcardQuery(new Term(pattern,pinYinPattern));
                foundList = manager.searchTitleData(luceneQuery);
                // The same pinyin without its wildcards, for the prefix and suffix tests below.
                patternTemp = pinYinPattern.replaceAll("\\*", "");
                if ((foundList == null) || (foundList.isEmpty()))
                    continue;
                Collections.sort(foundList, (o1, o2) -> o1.getSrcText().length() - o2.getSrcText().length());
                //拼音全匹配
                for (TitleData tdTemp : foundList) {
                    if (tdTemp.getPinYin().startsWith(patternTemp)) {
                        tdTemp.setSecore(98.99f);
                        resultTDPinyinListFullMath.add(tdTemp);
                        continue;
                    }
                }

                if((result == 0.0f) && (!resultTDPinyinListFullMath.isEmpty())) {
                    result = 98.99f;
                }
                foundList.removeAll(resultTDPinyinListFullMath);
                for (TitleData tdTemp : foundList) {
                    if (tdTemp.getPinYin().endsWith(patternTemp)) {
                        tdTemp.setSecore(98.0f);
                        resultTDPinyinListFullMath.add(tdTemp);
                        continue;
                    }
                }

                if((result == 0.0f) && (!resultTDPinyinListFullMath.isEmpty())) {
                    result = 98.0f;
                }
                foundList.removeAll(resultTDPinyinListFullMath);
                for (TitleData tdTemp : foundList) {
                    tdTemp.setSecore(97.99f);
                    resultTDPinyinListMatch.add(tdTemp);
                }
                if((result == 0.0f) && (!resultTDPinyinListMatch.isEmpty())) {
                    result = 97.99f;
                }
            }

            //最终结果
            resultTDList.clear();
            resultTDList.addAll(resultTDListFullMatch);
            resultTDList.addAll(resultTDListMatch);
            resultTDList.addAll(resultTDPinyinListFullMath);
            resultTDList.addAll(resultTDPinyinListMatch);

            if (!resultTDList.isEmpty()) {
                result =  saveResults(context, categoryName, resultTDList, result, isCategory, timestamp);
            }
        }catch(Exception e){
            e.printStackTrace();
            result = 0.0f;
        }
        return result;
    }

    /**
     * Works through up to three stages, returning after the first that yields titles. Stage one
     * queries pinyin syllable pairs and scores each hit from 0 to 100, keeping scores at or above
     * the threshold. Stage two runs fuzzy Chinese queries at 96, and stage three fuzzy pinyin
     * queries at 95.99. Returns the saved score, or 0.
     */
    public float searchSimilarTitles(Context context, SearchField category, QueryTerms queryList
            ,String timestamp){
        System.currentTimeMillis();
        float result = 0.0f;
        String categoryName = category.name();
        boolean isCategory = categoryName.endsWith(context.getString(R.string.category_suffix));
        // Hits must reach 95, or only 50 in categories whose name ends with the title suffix
        // resource.
        float similarity = 95.0f;
        if(categoryName.endsWith(context.getString(R.string.title_suffix))){
            similarity = 50.0f;
        }
        LuceneIndexManager manager = indexMap.get(categoryName);
        List<String> termList = queryList.getKeywords();
        Map<String, String> pinyinMap = queryList.getPinyinMap();
        Map<String, String> pinyinNoSpaceMap = queryList.getPinyinNoSpaceMap();
        Map<String, String> letterMap = queryList.getLetterMap();

        List<TitleData> resultTDList = new ArrayList<>();

        String searchField = TitleDataDao.Properties.PinYin.columnName;
        int querySize = termList.size(), index;
        Directory directory = null;
        IndexReader ireader = null;
        try{
            resultTDList.clear();
            //先用拼音搜索  “* asbasbas asbsa as *”
            List<SearchCandidate> stringSet = new ArrayList<>();
            List<String> processStringSet = new ArrayList<>();

            StringBuilder sb = new StringBuilder();
            // A separate reader is opened on the index directory because the raw Document fields
            // are needed for scoring. It is closed below, or in the catch when a step throws.
            directory = FSDirectory.open(new File(manager.getLuceneFilePath()));
            ireader = DirectoryReader.open(directory);
            IndexSearcher isearcher = new IndexSearcher(ireader);
            List<String[]> combineList;
            int startIndex = 0;
            // An empty term list throws here and yields 0. A first term containing a digit is
            // skipped for the pinyin pass, but no later term is checked.
            String query = termList.get(startIndex);
            String pinYinPattern;
            Pattern numPattern = Pattern.compile("\\d+");
            Matcher numMatcher = numPattern.matcher(query);
            if(numMatcher.find()) {
                startIndex++;
            }
            for(; startIndex < querySize; startIndex++) {
                query = termList.get(startIndex);
                pinYinPattern = pinyinMap.get(query);
                String pinyinLetter = letterMap.get(query);
                String pinyinNoSpace = pinyinNoSpaceMap.get(query);
                // The pinyin string is split on spaces, and element 0 is never used as a syllable.
                // That is why indexes run from 1, as in the " a b c" example below.
                String[] queryArr = pinYinPattern.split(" ");
                String[] combineArr = new String[queryArr.length - 1];
                for (int n = 1; n < queryArr.length; n++) {
                    combineArr[n - 1] = String.valueOf(n);
                }
                combineList = new ArrayList<>();
                // whether the previous step within one combination left a gap
                boolean lastContinueFlag = false;
                // Only combinations of two syllables are built, so a term with fewer than two
                // syllables adds no candidate. stringSet is kept across terms, so candidates from
                // earlier terms are queried again.
                for (int i = Math.min(2, combineArr.length); i > 1; i--) {
                    StorageUtils.combinations(combineList, combineArr, i);
                    int cbListSize = combineList.size();
                    for (int j = 0; j < cbListSize; j++) {
                        String[] chaArr = combineList.get(j);
                        lastContinueFlag = false;
                        sb.setLength(0);
                        sb.append("* ");
                        int intStr = Integer.parseInt(chaArr[0]);
                        sb.append(queryArr[intStr]);
                        int lastIntStr = intStr;
                        for (int n = 1; n < i; n++) {
                            intStr = Integer.parseInt(chaArr[n]);
                            sb.append(" ");
                            // Two chosen syllables that are not adjacent in the query get a "*"
                            // between them. For syllables 1 and 3 of " a b c", this builds "* a *
                            // c *". Each candidate starts with lastContinueFlag cleared.
                            boolean continueFlag = (intStr - lastIntStr) != 1;
                            if (continueFlag && !lastContinueFlag) {
                                sb.append("* ");
                            }
                            sb.append(queryArr[intStr]);
                            lastContinueFlag = continueFlag;
                            lastIntStr = intStr;
                        }
                        sb.append(" *");
                        SearchCandidate sc = new SearchCandidate(sb.toString(), i);
                        if (stringSet.indexOf(sc) < 0)
                            stringSet.add(sc);
                    }
                }

                // Results and score restart for each term. The loop keeps going until some term
                // scores 80 or more.
                resultTDList.clear();
                processStringSet.clear();
                result = 0.0f;
                int processSize = 0;

                for(SearchCandidate sc : stringSet){
                    String queryStr = sc.getQuery();
                    // The candidate without its outer wildcards. If the same core, or a part of
                    // one, was already searched with hits, the candidate is skipped.
                    String str = queryStr.replaceAll("^(\\*)|(\\*)$", "");
                    int n = 0;
                    for(; n < processSize; n++){
                        String strTemp = processStringSet.get(n);
                        if(strTemp.contains(str))
                            break;
                    }
                    if(n < processSize) {
                        String.format("searchSimilarTitleDatas %s skip %s", manager.getCategory(), sc);
                        continue;
                    }

                    Query temQuery = new WildcardQuery(new Term(searchField, queryStr));
                    TopDocs hits = isearcher.search(temQuery, Integer.MAX_VALUE);
                    if(hits.totalHits > 0) {
                        processStringSet.add(str);
                        processSize++;
                    }else{
                        continue;
                    }

                    for (int hitIndex = 0; hitIndex < hits.totalHits; hitIndex++) {
                        int docId = hits.scoreDocs[hitIndex].doc;
                        Document doc = isearcher.doc(docId);
                        String srcText = doc.get(TitleDataDao.Properties.SrcText.columnName);
                        String pinyinTemp = doc.get(TitleDataDao.Properties.PinYin.columnName);
                        String pinyinLetterTemp = doc.get(TitleDataDao.Properties.Letter.columnName);
                        String pinyinNoSpaceTemp = doc.get(TitleDataDao.Properties.PinYinNoSpace.columnName);
                        String[] pinyinArrTemp = pinyinTemp.split(" ");
                        int matchNum = 0;
                        int pinyinNumTemp = pinyinArrTemp.length;
                        int pinyinsub = Math.abs(pinyinNumTemp - queryArr.length);
                        int flagT[] = new int[queryArr.length];//分词匹配数组
                        Arrays.fill(flagT, 0);
                        // Syllable counts differing by at most 2 let each query syllable be
                        // matched at any free document position. Otherwise matching continues
                        // after the last match, which keeps the order.
                        boolean equalbasic = pinyinsub <= 2;//字长差大于2不能相等
                        int lastIndex = 1;
                        SparseIntArray dataMap = new SparseIntArray();
                        int continueMatchCount = 0;//连续匹配数
                        int maxContinueMatchCount = 0;

                        // Example: query [" ", ni, hao, ma] against document [" ", ni, hao]. ni
                        // and hao match positions 1 and 2, which both then count as used, and ma
                        // finds no free position. So matchNum is 2, the longest streak is 2 and
                        // flagT is [1,1,0]. Two syllables also match when either is a prefix of
                        // the other.
                        for (int i = 1; i < queryArr.length; i++) {
                            String strDb = queryArr[i];
                            lastIndex = equalbasic ? 1 : lastIndex;
                            for (; lastIndex < pinyinArrTemp.length; lastIndex++) {
                                if (dataMap.indexOfValue(lastIndex) >= 0)
                                    continue;
                                String strTmp = pinyinArrTemp[lastIndex];
                                if (strTmp.startsWith(strDb) || strDb.startsWith(strTmp)) {
                                    matchNum++;
                                    continueMatchCount++;
                                    flagT[i - 1] = 1;
                                    dataMap.put(dataMap.size(), lastIndex);
                                    break;
                                }

                            }
                            // The streak is recorded, and starts again, when a syllable fails to
                            // match or the last syllable is reached.
                            if ((lastIndex < pinyinArrTemp.length) && (i != queryArr.length - 1))
                                continue;
                            maxContinueMatchCount = Math.max(maxContinueMatchCount, continueMatchCount);
                            continueMatchCount = 0;
                            lastIndex = 1;
                        }

                        int queryToMatch = queryArr.length - 1;
                        int queryToMatchLessFul = queryToMatch - 1;

                        // Continuing the example: 3 syllables to match with 2 matched gives 0.30 -
                        // 0.01 = 0.29. A streak of 2 fails each band down to 0.7×3 = 2.1 and
                        // passes 0.65×3 = 1.95, adding 0.14 for 0.43.
                        float correlation = 0.300f - (queryToMatch - matchNum)/100.000f + 0.000f;//匹配个数权重
                        if(maxContinueMatchCount >= queryToMatch) {
                            correlation += 0.20f;
                        }else if(maxContinueMatchCount >= 0.9f*queryToMatch){
                            correlation += 0.19f;
                        }else if(maxContinueMatchCount >= 0.85f*queryToMatch){
                            correlation += 0.18f;
                        }else if(maxContinueMatchCount >= 0.8f*queryToMatch){
                            correlation += 0.17f;
                        }else if(maxContinueMatchCount >= 0.75f*queryToMatch){
                            correlation += 0.16f;
                        }else if(maxContinueMatchCount >= 0.7f*queryToMatch){
                            correlation += 0.15f;
                        }else if(maxContinueMatchCount >= 0.65f*queryToMatch){
                            correlation += 0.14f;
                        }else if(maxContinueMatchCount >= 0.6f*queryToMatch){
                            correlation += 0.13f;
                        }else if(maxContinueMatchCount >= 0.55f*queryToMatch){
                            correlation += 0.12f;
                        }else if(maxContinueMatchCount >= 0.5f*queryToMatch){
                            correlation += 0.11f;
                        }else if(maxContinueMatchCount >= 0.45f*queryToMatch){
                            correlation += 0.10f;
                        }else if(maxContinueMatchCount >= 0.4f*queryToMatch){
                            correlation += 0.09f;
                        }
                        //前后加权
                        float startAweight =0.030f/queryToMatch, startBweight = 0.020f/queryToMatch;
                        if(1 == flagT[0]) {
                            correlation+=0.03f;
                            for(int i = 0; i < queryToMatch; i++){
                                if (flagT[i] == 0)
                                    break;
                                correlation+=startAweight;
                            }
                        }
                        if(1 == flagT[queryToMatchLessFul]) {
                            correlation+=0.020f;
                            for(int i = queryToMatchLessFul; i >= 0; i--){
                                if (flagT[i] == 0)
                                    break;
                                correlation += startBweight;
                            }
                        }
                        // If the query has no-space pinyin "nihaoma" and the document "nihao", the
                        // common subsequence is 5 of 7, or 0.714, which adds 0.07 for 0.55.
                        float tempC = (float) LongestCommonSubsequence.lcsLength(pinyinNoSpace, pinyinNoSpaceTemp)/pinyinNoSpace.length();
                        if(tempC == 1f){
                            correlation += 0.100f;
                        }else if(tempC >= 0.9f){
                            correlation += 0.09f;
                        }else if(tempC >= 0.8f){
                            correlation += 0.08f;
                        }else if(tempC >= 0.7f){
                            correlation += 0.07f;
                        }else if(tempC >= 0.6f){
                            correlation += 0.06f;
                        }else if(tempC >= 0.5f){
                            correlation += 0.05f;
                        }else if(tempC >= 0.4f){
                            correlation += 0.04f;
                        }else if(tempC >= 0.3f){
                            correlation += 0.03f;
                        }else if(tempC >= 0.2f){
                            correlation += 0.02f;
                        }else if(tempC >= 0.1f){
                            correlation += 0.01f;
                        }

                        // Letters "nhm" against "nh" give 2 of 3, or 0.667, adding 0.10 for 0.65.
                        tempC = (float) LongestCommonSubsequence.lcsLength(pinyinLetter, pinyinLetterTemp)/pinyinLetter.length();
                        if(tempC == 1.000f){
                            correlation += 0.200f;
                        }else if(tempC >= 0.8f){
                            correlation+=0.15f;
                        }else if(tempC >= 0.6f){
                            correlation+=0.1f;
                        }else if(tempC >= 0.5f){
                            correlation+=0.05f;
                        }
                        //字数差异惩罚
                        float sizeDif = 0.100f - pinyinsub/100.000f;
                        sizeDif = sizeDif < 0 ? 0 : sizeDif;
                        correlation += sizeDif;

                        correlation *= 100;
                        if(correlation >= similarity){
                            TitleData td = new TitleData();
                            td.setSrcText(srcText);
                            // Results are matched by source text only. A title is replaced, and
                            // moved to the end, only when it scores higher than before.
                            int index1 = resultTDList.indexOf(td);
                            float correlationDb = index1 < 0 ? 0.0f : resultTDList.get(index1).getSecore();
                            if(correlationDb < correlation) {
                                td.setMid(Integer.parseInt(doc.get(TitleDataDao.Properties.Mid.columnName)));
                                td.setChsText(doc.get(TitleDataDao.Properties.ChsText.columnName));
                                td.setTextType(doc.get(TitleDataDao.Properties.TextType.columnName));
                                td.setCid(doc.get(TitleDataDao.Properties.Cid.columnName));
                                td.setPid(doc.get(TitleDataDao.Properties.Pid.columnName));
                                td.setImg(doc.get(TitleDataDao.Properties.Img.columnName));
                                td.setLetter(pinyinLetterTemp);
                                td.setPinYinNoSpace(pinyinNoSpaceTemp);
                                td.setPinYin(pinyinTemp);
                                td.setPinYinNum(pinyinNumTemp - 1);
                                td.setSecore(correlation);
                                resultTDList.remove(td);
                                resultTDList.add(td);
                            }
                            result = Math.max(result, correlation);
                        }
                    }

                }

                if(result >= 80.0f){
                    break;
                }
            }
            // Both are closed here before the fallback stages, which search through the manager
            // and do not use this reader.
            ireader.close ();
            directory.close ();
            String.format("searchSimilarTitleDatas DB resultTDListBK=%s", resultTDList);
            if (!resultTDList.isEmpty()) {
                result = saveResults(context, categoryName, resultTDList, result, isCategory, timestamp);
            }else{
                //第二步：字符中文模糊查询
                searchField = TitleDataDao.Properties.ChsText.columnName;
                resultTDList.clear();
                for(index = 0; index < querySize; index++){
                    String queryStr = termList.get(index);
                    Query luceneQuery = new FuzzyQuery(new Term(searchField, queryStr));
                    List<TitleData> resultListTemp = manager.searchTitleData(luceneQuery);
                    int rsize = resultListTemp == null ? 0 : resultListTemp.size();
                    // With more than one Chinese fuzzy hit, only those also found by a fuzzy query
                    // on the pinyin without spaces are kept. If that leaves nothing, or there was
                    // a single hit, every Chinese hit is used.
                    if(rsize > 1) {
                        resultTDList.clear();
                        String patt = pinyinNoSpaceMap.get(queryStr);
                        luceneQuery = new FuzzyQuery(new Term(TitleDataDao.Properties.PinYinNoSpace.columnName, patt));
                        List<TitleData> resTDListTemp = manager.searchTitleData(luceneQuery);
                        int psize = resTDListTemp == null ? 0 : resTDListTemp.size();
                        while((--psize) >= 0 ){
                            TitleData tmpTemp = resTDListTemp.get(psize);
                            if(resultListTemp.indexOf(tmpTemp) >= 0){
                                tmpTemp.setSecore(96.0f);
                                resultTDList.add(tmpTemp);
                            }
                        }
                    }

                    if((resultTDList.isEmpty()) && (rsize > 0)){
                        for(TitleData td : resultListTemp){
                            td.setSecore(96.0f);
                            resultTDList.add(td);
                        }
                    }

                    // The first term that yields titles ends the method, so later terms are not
                    // tried.
                    if (!resultTDList.isEmpty()) {
                        return saveResults(context, categoryName, resultTDList, 96.0f, isCategory, timestamp);
                    }
                }
                //第三步：字符拼音模糊查询
                searchField = TitleDataDao.Properties.PinYin.columnName;
                resultTDList.clear();
                for(index = 0; index < querySize; index++){
                    String patt = pinyinMap.get(termList.get(index));
                    Query luceneQuery = new FuzzyQuery(new Term(searchField, patt));
                    List<TitleData> resultListTemp = manager.searchTitleData(luceneQuery);
                    if((resultListTemp == null) || (resultListTemp.isEmpty()))
                        continue;

                    resultTDList.clear();
                    for(TitleData td : resultListTemp){
                        td.setSecore(95.99f);
                        resultTDList.add(td);
                    }
                    // The first term with any fuzzy pinyin hits is saved at 95.99 and returned.
                    return saveResults(context, categoryName, resultTDList, 95.99f, isCategory, timestamp);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            result = 0.0f;
            try {
                // Closes the reader and directory if an exception came before the normal close.
                if (ireader != null) ireader.close();
                if (directory != null) directory.close();
            } catch (IOException e2) {
            }
        }
        return result;
    }

    /**
     * For each result, searches the title index of the same category for titles linked to it. Each
     * found title gets the result's score and the timestamp and is written to the result database.
     */
    public void saveRelatedTitles(Context context, String category, List<TitleData> resultTDList
            , DBQueryHelper queryHelper ,String timestamp){
        if(indexMap == null) {
            return;
        }
        String categoryAll = category + context.getString(R.string.title_suffix);
        LuceneIndexManager manager = indexMap.get(categoryAll);
        int resultSize = resultTDList == null ? 0 : resultTDList.size();
        String pattern, searchField;
        SearchField cateType;
        boolean isCid = false;
        List<TitleData> foundList, resultTDListBK = new ArrayList<>();
        for(int index = 0; index < resultSize; index++) {
            TitleData td = resultTDList.get(index);
            String textType = td.getTextType();
            // valueOf throws for a text type that is not a SearchField name, and nothing in this
            // method catches it.
            cateType = SearchField.valueOf(textType);
            isCid = false;
            switch (cateType){
                case VOD_CATEGORY:
                case CR_VOD_CATEGORY:
                    searchField = TitleDataDao.Properties.Cid.columnName;
                    isCid = true;
                    break;
                case VOD_DIRECTOR:
                    searchField = TitleDataDao.Properties.Director.columnName;
                    break;
                case VOD_ACTOR:
                    searchField = TitleDataDao.Properties.Actor.columnName;
                    break;
                case VOD_LANG:
                case CR_VOD_LANG:
                    searchField = TitleDataDao.Properties.Language.columnName;
                    break;
                case VOD_AREA:
                case CR_VOD_AREA:
                    searchField = TitleDataDao.Properties.Area.columnName;
                    break;
                default:
                    searchField = "";
                    break;
            }
            // Category types are looked up by their exact category id. The other types use a
            // contains wildcard on the source text in the chosen field.
            pattern = isCid ? td.getCid() : String.format("*%s*", td.getSrcText());
            Query luceneQuery = new WildcardQuery(new Term(searchField, pattern));
            foundList = manager.searchTitleData(luceneQuery);
            if (foundList.isEmpty())
                continue;
            resultTDListBK.clear();
            for (TitleData tdTemp : foundList) {
                if (!resultTDListBK.contains(tdTemp)) {
                    tdTemp.setSecore(td.getSecore());
                    tdTemp.setTimestamp(timestamp);
                    resultTDListBK.add(tdTemp);
                }
            }
            // The caller's helper is reused, so it is reset to the result database before each
            // batch.
            queryHelper.reset(SpeechDBMgr.DB_TYPE.RESULT_DB);
            queryHelper.setData(resultTDListBK);
            speechDBMgr.insertTitleDatas(queryHelper);
        }
    }

    /**
     * Returns true when at least one manager reports an update. A missing server configuration
     * makes configItems null, and the catch then returns false.
     */
    public boolean updateLuceneFromServer(Context context){
        boolean result = false;
        try{
            final ArrayMap<String, IndexVersionInfo> configItems = loadConfigItems(true);
            final Set<String> keySet = configItems.keySet();
            for(String category: keySet){
                IndexVersionInfo cfgItem = configItems.get(category);
                LuceneIndexManager im = indexMap.get(category);
                if(im == null){
                    im = new LuceneIndexManager(context, rootPath, category);
                    indexMap.put(category, im);
                }
                // The compound OR always evaluates its right side, so every category is offered
                // its update even after one succeeds.
                result |= im.handleUpdate(cfgItem);
            }
            // After an update, the server JSON saved as backup becomes the local configuration for
            // updateLuceneFromLocal.
            if(result)
                clearConfigFiles();
        }catch(Exception e){
            e.printStackTrace();
            String.format("updateLuceneFromServer err:%s", e.getMessage());
        }
        return result;
    }
}
