/*
 * Fetches the channel list over HTTP and rebuilds AppMain's shared kind state from it. parse turns
 * every kind and its channels into a new list and map, appends the favourites kind loaded from
 * settings, and only then assigns AppMain's fields, so a failed fetch or parse leaves the previous
 * lists in place. loadFavs and saveFavs keep the favourites as JSON under FAV_KEY. parse blocks on
 * the network and must run on a worker thread.
 */
package com.selvarel.parsers;

import android.text.TextUtils;

import com.cherrytv.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.JsonHelper;
import com.linklib.utils.OKHttpUtils;
import com.selvarel.ExActCls;
import com.selvarel.datas.Kind;
import com.utils.AppMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import media.Challenge;

/**
 * Reads the channel list, a JSON array of kinds ({"name", "channels": [{"title", "name", "key",
 * "url"}]}), into AppMain's kinds and channels. The favourites kind (R.string.sc_tv) comes last,
 * with the saved favourites; the saved CUR-KIND becomes the playing kind again.
 */
public class ChalListParser {
    public static final String FAV_KEY = "FAV-LIST";
    private ExActCls hostCls;

    public ChalListParser(ExActCls hostCls) {
        this.hostCls = hostCls;
    }

    public static List<Challenge> loadFavs() {
        String saved = AppAdapter.getInstance().getStr(FAV_KEY);
        // An empty setting, or the saved JSON "null", ends as a new empty list, so callers never
        // get null.
        List<Challenge> favs = TextUtils.isEmpty(saved) ? null
                : new Gson().fromJson(saved, new TypeToken<List<Challenge>>() {}.getType());
        return favs == null ? new ArrayList<>() : favs;
    }

    public static void saveFavs(List<Challenge> favs) {
        AppAdapter.getInstance().saveStr(FAV_KEY, new Gson().toJson(favs));
    }

    public void parse(String url) {
        String json = OKHttpUtils.getIns().getUrlStr(url);
        if (TextUtils.isEmpty(json)) {
            // A failed or empty fetch returns before any state changes, so the old kinds stay
            // shown.
            return;
        }
        List<Kind> kinds = new ArrayList<>();
        Map<String, List<Challenge>> vals = new ConcurrentHashMap<>();
        int total = 0;
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement kindElement : array) {
            JsonObject kindObj = kindElement.getAsJsonObject();
            Kind kind = new Kind();
            kind.setName(JsonHelper.getAsString(kindObj, "name"));
            List<Challenge> chals = new ArrayList<>();
            for (JsonElement chalElement : kindObj.getAsJsonArray("channels")) {
                JsonObject chalObj = chalElement.getAsJsonObject();
                Challenge chal = new Challenge();
                chal.setTitle(JsonHelper.getAsString(chalObj, "title"));
                chal.setName(JsonHelper.getAsString(chalObj, "name"));
                chal.setKey(JsonHelper.getAsString(chalObj, "key"));
                chal.setUrl(JsonHelper.getAsString(chalObj, "url"));
                chals.add(chal);
            }
            // total counts only the server's channels, not the favourites added below.
            total += chals.size();
            kinds.add(kind);
            // ConcurrentHashMap takes no null key, so a kind without a "name" stops the parse with
            // an exception. Two kinds with the same name share one entry, with the later list
            // replacing the earlier one, while both stay in kinds.
            vals.put(kind.getName(), chals);
        }
        Kind favKind = new Kind();
        favKind.setName(AppMain.getAppRes().getString(R.string.sc_tv));
        kinds.add(favKind);
        vals.put(favKind.getName(), loadFavs());

        Kind curKind = new Kind();
        curKind.setName(AppAdapter.getInstance().getStr("CUR-KIND"));
        AppMain.kindVals = vals;
        AppMain.kindKeys = kinds;
        // Kinds are equal by name, so indexOf finds the saved CUR-KIND; a name that was never
        // saved or is no longer listed gives -1, and max turns that into 0, the first kind. Both
        // indexes get the same value, so the lists open on the playing kind.
        AppMain.kindIndex = AppMain.selKindIndex = Math.max(0, kinds.indexOf(curKind));
        if (hostCls != null) {
            hostCls.chalTotalNum = total;
        }
    }

    public void release() {
        // After release, a later parse still fills AppMain but no longer sets the host's channel
        // count.
        hostCls = null;
    }
}
