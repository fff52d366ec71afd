/*
 * Keeps a versioned Lucene index for each category on local storage: it downloads the index as a
 * zip, unpacks it, checks it and runs queries against it. Indexes live under
 * dirPath/lucene/category/version, with the category directory as the shared root.
 * selectLocalIndex should run first: it picks the directory that matches the wanted version, sets
 * localVersion and luceneFilePath, and passes every other entry to StorageUtils.deleteMatching.
 * handleUpdate reads localVersion to skip a download that would not be newer, and searchTitleData
 * reads luceneFilePath to know what to open. handleUpdate sets neither field, so a new download is
 * only used after selectLocalIndex runs again.
 */
package app.search;

import android.content.Context;
import android.text.TextUtils;

import com.melmeria.db.datas.TitleData;
import com.melmeria.db.gens.TitleDataDao;

import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.ZipFile;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

import model.IndexVersionInfo;
import app.voice.HttpClientHolder;
import app.voice.StorageUtils;

public class LuceneIndexManager {

    // 索引的目录
    private String luceneDirPath;
    /**
     * Absolute path of the chosen version directory, set only by selectLocalIndex; null until a
     * valid match is found.
     */
    private String luceneFilePath;
    /**
     * Name of the chosen version directory, compared numerically with the server version in
     * handleUpdate.
     */
    private String localVersion;
    private String category;

    /**
     * The category root is created here, so later listFiles calls on luceneDirPath normally see an
     * existing directory.
     */
    public LuceneIndexManager(Context context, String dirPath, String category) {
        File file = new File(dirPath + File.separator + "lucene" + File.separator + category);

        if (!file.exists()) {
            file.mkdirs();
        }

        this.luceneDirPath = file.getAbsolutePath();
        this.category = category;
    }

    // 检测索引文件是否存在
    public boolean checkIndexExists(File file, IndexVersionInfo ivi) {
        String.format( "%s checkIndesExists start", category);
        File[] files = null;

        if (file != null && file.exists()) {
            files = file.listFiles();
        }

        int luceneFNum = 0;
        if (files != null) {
            luceneFNum = files.length;
        }

        // A missing directory, an unreadable one or an empty one all end here as false.
        if (luceneFNum == 0) {
            String.format( "%s checkIndesExists over false, luceneFNum=%d err", category, luceneFNum);
            return false;
        }

        // With ivi null the count check is skipped; for example, an expected fileCount of 5 with 4
        // files on disk gives false.
        if (ivi != null && ivi.getFileCount() != luceneFNum) {
            String.format( "%s checkIndesExists over false, cFileNum=%d luceneFNum=%d err", category, ivi.getFileCount(), luceneFNum);
            return false;
        }

        for (int i = 0; i < luceneFNum; i++) {
            // Any zero-length entry counts as a broken index, even when the file count matches.
            if (files[i].length() <= 0) {
                String.format( "%s checkIndesExists over false, %s zero", category, files[i].getName());
                return false;
            }
        }

        String.format( "%s checkIndesExists over true", category);
        return true;
    }

    // 下载索引
    public boolean handleUpdate(IndexVersionInfo ivi) {
        String netVersion = ivi.getVersion();
        String.format("%s handleUpdate start, %s", category, netVersion);
        boolean success = false;

        try {

            // A local version of 20 against a server version of 20 or 19 returns false without
            // downloading, so false means either up to date or failed. A version that is not a
            // number throws NumberFormatException, which the outer catch turns into false.
            if (!TextUtils.isEmpty(localVersion)) {
                long lLocalVersion = Long.parseLong(localVersion);
                long lNetVersion = Long.parseLong(netVersion);
                if (lLocalVersion >= lNetVersion) {
                    return false;
                }
            }
            // 删除目录下所有历史zip文件
            StorageUtils.deleteMatching(luceneDirPath, ".zip", null);
            // Builds host/lucene/category/version.zip, with the host read from a system property
            // and a fallback default.
            String urlPath = String.format("%s/%s/%s/%s%s", System.getProperty("cherrytv.static_host", "http://static.example"), "lucene", category, netVersion, ".zip");
            final File updateApk = new File(luceneDirPath, netVersion + ".zip");
            ResponseBody response = null;
            BufferedInputStream in = null;
            BufferedOutputStream out = null;

            // 重试3次
            byte[] buffer = new byte[4096];
            // i runs 3, 2, 1, 0, so the loop makes at most four attempts.
            for (int i = 3; i >= 0; --i) {
                response = null;
                in = null;
                out = null;
                // This is reset on each attempt, so an attempt that fails before contentLength is
                // read skips the size check below and stays unsuccessful.
                long downloadSize = 0;

                try {

                    // 删除以前下载没有完成的文件
                    if (updateApk.exists()) {
                        updateApk.delete();
                    }

                    File parentF = updateApk.getParentFile();
                    if (!parentF.exists()) {
                        parentF.mkdirs();
                    }
                    if (parentF.exists()) {
                        updateApk.createNewFile();
                    }
                    // The local file is opened before the fetch, so a failed attempt can leave a
                    // partial zip, which the next attempt deletes.
                    out = new BufferedOutputStream(new FileOutputStream(updateApk));

                    response = HttpClientHolder.getInstance().fetch(urlPath);
                    downloadSize = response.contentLength();
                    in = new BufferedInputStream(response.byteStream());
                    int read = 0;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    success = true;

                } catch (Exception e) {
                    e.printStackTrace();
                    String.format("checkUpdate %s download err:%s count=%d", netVersion, e.getMessage(), i);
                    success = false;
                } finally {
                    // Each close has its own try, so an exception from one, including a stream
                    // that was never opened, does not stop the others from closing.
                    try {
                        response.close();
                    } catch (Exception e) {
                    }

                    try {
                        in.close();
                    } catch (Exception e) {
                    }

                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }

                // 完整度的验证
                if (downloadSize > 0) {
                    // contentLength is -1 when the server sends no length, and then the result of
                    // the loop stands unchecked; otherwise a file shorter than the declared length
                    // fails the attempt.
                    success = updateApk.length() >= downloadSize;
                }

                if (success) {
                    break;
                }

            }

            String.format("%s checkUpdate download %s %b", category, urlPath, success);

            if (success) {
                // 解压文件
                ZipFile zipFile = new ZipFile(updateApk);
                // The zip is expected to contain a top-level folder named after the version,
                // because that folder is what gets validated next.
                zipFile.extractAll(luceneDirPath);
                if (updateApk.exists()) {
                    updateApk.delete();
                }

                // The expected file count from ivi is checked against the unpacked folder.
                success = checkIndexExists(new File(luceneDirPath, netVersion), ivi);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String.format("checkUpdate %s err:%s", category, e.getMessage());
            success = false;
        } finally {
            String.format("%s handleUpdate over, %s", category, netVersion);
        }
        return success;
    }

    // 选择本地与指定版本一致的索引，删除其他
    public boolean selectLocalIndex(IndexVersionInfo ivi) {
        if (ivi == null) {
            return false;
        }
        // Both fields are cleared first, so a failed selection leaves nothing selected rather than
        // a stale path.
        luceneFilePath = null;
        localVersion = null;

        File file = new File(luceneDirPath);
        File[] files = file.listFiles();

        int luceneFNum = 0;
        if (files != null) {
            luceneFNum = files.length;
        }

        for (int i = 0; i < luceneFNum; i++) {
            File indexDir = files[i];
            // A directory with the right name that fails checkIndexExists is treated like any
            // other entry and handed to deleteMatching, as are leftover zip files.
            if (indexDir.getName().equals(ivi.getVersion()) && checkIndexExists(indexDir, ivi)) {
                localVersion = indexDir.getName();
                luceneFilePath = indexDir.getAbsolutePath();
            } else {
                StorageUtils.deleteMatching(indexDir.getAbsolutePath(), "", "");
            }
        }

        if (TextUtils.isEmpty(localVersion) || TextUtils.isEmpty(luceneFilePath)) {
            return false;
        }

        return true;
    }

    // 查询句子
    public List<TitleData> searchTitleData(Query query) {
        String.format( "searchQueryTD %s luceneFileAbsth=%s", category, luceneFilePath);
        Directory directory = null;
        IndexReader indexReader = null;

        try {
            List<TitleData> list = new ArrayList<TitleData>();

            // A fresh directory and reader are opened on every call; when luceneFilePath is null,
            // new File throws NullPointerException, which the catch handles, and the method
            // returns null.
            directory = FSDirectory.open(new File(luceneFilePath));
            indexReader = DirectoryReader.open(directory);
            IndexSearcher indexSearcher = new IndexSearcher(indexReader);
            // Integer.MAX_VALUE as the hit count returns every match, in descending score order.
            TopDocs topDocs = indexSearcher.search(query, Integer.MAX_VALUE);
            ScoreDoc[] scoreDocs = topDocs.scoreDocs;
            for (int i = 0; i < scoreDocs.length; i++) {
                int doc = scoreDocs[i].doc;
                Document document = indexSearcher.doc(doc);
                TitleData cell = new TitleData();

                // The stored field names are the DAO column names; a missing or non-numeric Mid or
                // PinYinNum makes parseInt throw, which abandons the whole result.
                cell.setMid(Integer.parseInt(document.get(TitleDataDao.Properties.Mid.columnName)));
                cell.setSrcText(document.get(TitleDataDao.Properties.SrcText.columnName));
                cell.setChsText(document.get(TitleDataDao.Properties.ChsText.columnName));
                cell.setPinYin(document.get(TitleDataDao.Properties.PinYin.columnName));
                cell.setPinYinNoSpace(document.get(TitleDataDao.Properties.PinYinNoSpace.columnName));
                cell.setPinYinNum(Integer.parseInt(document.get(TitleDataDao.Properties.PinYinNum.columnName)));
                cell.setLetter(document.get(TitleDataDao.Properties.Letter.columnName));
                cell.setTextType(document.get(TitleDataDao.Properties.TextType.columnName));
                cell.setImg(document.get(TitleDataDao.Properties.Img.columnName));
                cell.setCid(document.get(TitleDataDao.Properties.Cid.columnName));
                cell.setPid(document.get(TitleDataDao.Properties.Pid.columnName));

                list.add(cell);
            }

            return list;

        } catch (Exception e) {
            e.printStackTrace();
            String.format( "searchQueryTD %s err:%s", category, e.getMessage());
        } finally {
            try {
                // The reader is closed before the directory it reads from.
                indexReader.close();
            } catch (Exception e) {
            }

            try {
                directory.close();
            } catch (Exception e) {
            }
        }

        // Null means an error, while a query with no hits returns an empty list.
        return null;
    }

    public String getLuceneFilePath() {
        return luceneFilePath;
    }

    public String getCategory() {
        return category;
    }

    /**
     * After this call, searchTitleData returns null until selectLocalIndex runs again;
     * localVersion is kept, so handleUpdate still skips versions that are not newer.
     */
    public void clearLuceneFilePath() {
        luceneFilePath = null;
    }
}
