/*
 * Sets up the player, the kind and channel lists and a popup side menu, then starts data loading
 * through ExActCls, which answers through onGetDataOver and handler messages. Shared state lives
 * in AppMain static fields. kindKeys and kindVals hold the kinds and their channels; kindIndex and
 * curChalIndex name the playing channel; selKindIndex names the kind being browsed. playCurChal
 * reads these fields and switchChal changes them. View updates from FavTask and onGetDataOver are
 * posted to mHandle. Recognised speech arrives in onActivityResult and ends in onVoiceAnswer.
 */
package com.cherrytv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.app.SearchManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cherrytv.databinding.MenuLayoutBinding;
import com.linklib.interfaces.OnActListener;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;
import com.selvarel.ExActCls;
import com.selvarel.parsers.ChalListParser;
import com.utils.AppMain;

import java.util.ArrayList;
import java.util.List;

import app.config.AutoStartConfig;
import app.menu.ListListener;
import app.menu.MenuItemBinder;
import app.recommend.RecomImgWindow;
import app.recommend.RecomWindow;
import app.recommend.VoiceMenuWindow;
import app.search.VoiceSearchManager;
import app.ui.adapter.ChalAdapter;
import app.ui.adapter.FavAdapter;
import app.ui.adapter.KindAdapter;
import app.voice.FavoriteKind;
import app.voice.MediaCategory;
import app.voice.VoiceIntent;
import media.Challenge;

/**
 * The start of the app: the player, the kind and channel lists, the side menu, the voice search and
 * its results windows, all driven by one Handler. Its messages: 0 translator ready, 1 play a stream
 * address, 3 play the current channel, 5 hide the lists, 18 open or close the menu, 19 show the
 * selected kind's channels, 20 the country code, 21 to 23 the voice search (prepared, index ready,
 * answer), 26 a results page, 27 hand a title to another app, 28 speak, 29 a translated page.
 */
public class MainActivity extends Activity implements OnActListener {
    private static final String TAG = "MainActivity";
    /**
     * Only results that come back with this request code are passed on to the voice search.
     */
    public static final int VOICE_REQUEST = 65534;

    /**
     * Bound to the main looper, so views are touched on the UI thread; handleMsg returns false for
     * codes it does not know.
     */
    private final Handler mHandle = new Handler(Looper.getMainLooper(), this::handleMsg);
    public MenuLayoutBinding menuLayoutBinding;
    private View rootView, listLayout;
    private VideoView playerView;
    private KindAdapter kindAdapter;
    private ChalAdapter chalAdapter;
    private FavAdapter favAdapter;
    private PopupWindow menuPopup;
    private RecomWindow recomWindow;
    private RecomImgWindow recomImgWindow;
    private VoiceMenuWindow voiceMenuWindow;
    /**
     * Records which results window the last open answer used, so later message 29 pages go to that
     * same window.
     */
    private boolean liveResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rootView = findViewById(R.id.main_root);
        listLayout = findViewById(R.id.list_layout);
        playerView = findViewById(R.id.player_view);
        kindAdapter = new KindAdapter(this);
        chalAdapter = new ChalAdapter(this);
        RecyclerView kindList = setUpList(findViewById(R.id.kind_list), kindAdapter);
        RecyclerView chalList = setUpList(findViewById(R.id.chal_list), chalAdapter);

        // The popup is built focusable, so it takes key events while it is shown.
        menuLayoutBinding = MenuLayoutBinding.inflate(getLayoutInflater());
        favAdapter = new FavAdapter(this);
        setUpList(menuLayoutBinding.favList, favAdapter);
        menuPopup = new PopupWindow(menuLayoutBinding.getRoot(), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The label shows the saved auto-start state as it was when the activity was created.
        menuLayoutBinding.menuAutoStart.setText(getString(R.string.auto_start,
                getString(AutoStartConfig.getInstance().isAutoStart() ? R.string.turn_on : R.string.turn_off)));
        new MenuItemBinder(this, menuPopup)
                .bindFavoriteListeners(menuLayoutBinding.menuFav, favAdapter, menuLayoutBinding.favLayout)
                .bindHwDecListeners(menuLayoutBinding.menuHwDec)
                .bindSoftDecListeners(menuLayoutBinding.menuSfDec)
                .bindAutoStartListeners(menuLayoutBinding.menuAutoStart)
                .bindMenuKeyListeners(menuLayoutBinding.menuSetting);
        new ListListener(this, chalAdapter, kindAdapter, favAdapter)
                .bindChalList(chalList).bindKindList(kindList)
                .bindCategoryList(menuLayoutBinding.favList, menuLayoutBinding.menuFav);

        recomWindow = new RecomWindow(this, mHandle);
        recomImgWindow = new RecomImgWindow(this, mHandle);
        voiceMenuWindow = new VoiceMenuWindow(this);
        // Needs playerView, which is looked up above.
        changeDec();

        ExActCls exActCls = ExActCls.Ins();
        exActCls.addActListener(this);
        // The lists stay empty until onGetDataOver is called on the listener registered above.
        exActCls.scanChalList(this);
        exActCls.scanConfig();
        exActCls.initApp(this, mHandle);
        exActCls.closeChina(this, mHandle);
        // Message 21 given here leads handleMsg to call startInitData, which reports back as
        // message 22.
        VoiceSearchManager.getInstance().prepareData(this, MediaCategory.LIVE, mHandle,
                getString(R.string.voice_folder_prefix), 21, false);
    }

    private RecyclerView setUpList(RecyclerView list, RecyclerView.Adapter<?> adapter) {
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        return list;
    }

    public Handler getMhandle() {
        return mHandle;
    }

    /**
     * Applies the saved decoder (dec_index 0 hardware, 1 software) to the player's rendering.
     */
    public void changeDec() {
        // Any saved value other than 0 selects software layers.
        boolean hardware = AppAdapter.getInstance().getInt("dec_index") == 0;
        playerView.setLayerType(hardware ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Adds the channel to the favourites kind, or takes it out when it is there, and saves them.
     */
    public class FavTask extends Thread {
        private final Challenge chal;

        public FavTask(Challenge chal) {
            this.chal = chal;
        }

        @Override
        public void run() {
            if (chal == null) {
                return;
            }
            String favName = getString(R.string.sc_tv);
            List<Challenge> favs = ChalListParser.loadFavs();
            // remove returns false when the channel is not there, so one run toggles membership;
            // matching uses Challenge.equals.
            if (!favs.remove(chal)) {
                favs.add(chal);
            }
            ChalListParser.saveFavs(favs);
            // Replaces the favourites kind's list in the shared map, so a later chalsOf for that
            // kind returns this list.
            AppMain.kindVals.put(favName, favs);
            // run executes on this worker thread, so the view update is posted; -1 lets loadKind
            // select the playing channel when it is a favourite.
            mHandle.post(() -> favAdapter.loadKind(favs, -1));
        }
    }

    @Override
    public void onGetDataOver() {
        mHandle.post(() -> {
            // With no kinds loaded, nothing is shown or played.
            if (AppMain.kindKeys.isEmpty()) {
                return;
            }
            kindAdapter.setKinds(new ArrayList<>(AppMain.kindKeys));
            // Message 3 plays from kindIndex and curChalIndex, and 19 fills the channel list from
            // selKindIndex; both are queued, so they run after this runnable.
            Utils.sendMsg(mHandle, 3);
            Utils.sendMsg(mHandle, 19);
            showLists();
        });
    }

    private void showLists() {
        listLayout.setVisibility(View.VISIBLE);
        // Message 5 hides the lists 10 seconds later; an earlier queued hide stays in the queue
        // and still fires at its own time.
        Utils.sendMsg(mHandle, 5, 10000L);
    }

    private List<Challenge> chalsOf(int kindIndex) {
        // A kind index out of range, or a kind with no list, gives an empty list, so callers can
        // use size() without null checks; a list found in kindVals is returned as the shared list,
        // not a copy.
        if (kindIndex < 0 || kindIndex >= AppMain.kindKeys.size()) {
            return new ArrayList<>();
        }
        List<Challenge> chals = AppMain.kindVals.get(AppMain.kindKeys.get(kindIndex).getName());
        return chals == null ? new ArrayList<>() : chals;
    }

    private void playCurChal() {
        List<Challenge> chals = chalsOf(AppMain.kindIndex);
        // An index of -1, or one past the end of the kind's list, leaves the player as it is.
        if (AppMain.curChalIndex < 0 || AppMain.curChalIndex >= chals.size()) {
            return;
        }
        AppMain.curChal = chals.get(AppMain.curChalIndex);
        String url = AppMain.curChal.getUrl();
        // Such addresses go to parseYoutube together with the handler instead of straight to the
        // player.
        if (url != null && url.contains("youtube.com/watch")) {
            ExActCls.Ins().parseYoutube(url, mHandle);
        } else {
            playUrl(url);
        }
    }

    private void playUrl(String url) {
        MLog.d(TAG, "play " + url);
        playerView.setVideoURI(Uri.parse(url));
        playerView.start();
    }

    private boolean handleMsg(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case 0:
                MLog.d(TAG, "translator ready");
                break;
            case 1:
                playUrl((String) msg.obj);
                break;
            case 3:
                playCurChal();
                break;
            case 5:
                listLayout.setVisibility(View.GONE);
                break;
            case 18:
                if (menuPopup.isShowing()) {
                    menuPopup.dismiss();
                } else {
                    menuPopup.showAtLocation(rootView, Gravity.RIGHT, 0, 0);
                    // the menu column may still block its items after focus went into the favourites;
                    // posted, as the popup's items take focus once it is attached
                    ((ViewGroup) menuLayoutBinding.menuFav.getParent()).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    menuLayoutBinding.menuFav.post(menuLayoutBinding.menuFav::requestFocus);
                }
                break;
            case 19:
                // The browsed kind can differ from the playing one; -1 selects the playing channel
                // when it is in this kind's list.
                chalAdapter.loadKind(chalsOf(AppMain.selKindIndex), -1);
                break;
            case 20:
                if ("CN".equalsIgnoreCase((String) msg.obj)) {
                    finish();
                }
                break;
            case 21:
                VoiceSearchManager.getInstance().startInitData(this, mHandle, 22, false);
                break;
            case 22:
                MLog.d(TAG, "voice data ready " + VoiceSearchManager.getInstance().isDataReady());
                break;
            case 23:
                // The answer arrives as a parcelable MeanParser stored under the
                // speech_mean_parser key.
                onVoiceAnswer(data.getParcelable(getString(R.string.speech_mean_parser)));
                break;
            case 26:
                ExActCls.Ins().startSpeechDatasTransTask(this, mHandle, data);
                break;
            case 29:
                ArrayList<TitleData> page = data.getParcelableArrayList(getString(R.string.speech_final_page_result));
                if (page != null) {
                    // A page goes to whichever window the last MEAN_OPEN answer opened.
                    if (liveResults) {
                        recomWindow.updateList(page);
                    } else {
                        recomImgWindow.updateList(page);
                    }
                }
                break;
            case 27:
                handOff(data);
                break;
            case 28:
                VoiceSearchManager.getInstance().speak(data.getString(getString(R.string.speech_final_speak)));
                break;
            default:
                return false;
        }
        return true;
    }

    private void handOff(Bundle data) {
        TitleData title = data.getParcelable(getString(R.string.speech_oth_app_submit_titledata));
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        // The title's text is the search query, or an empty query when the bundle has no title;
        // the whole bundle also travels as extras.
        intent.putExtra(SearchManager.QUERY, title == null ? "" : title.getSrcText());
        intent.putExtras(data);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MLog.d(TAG, "no app takes " + intent);
        }
    }

    private void onVoiceAnswer(MeanParser parser) {
        if (parser == null) {
            return;
        }
        VoiceIntent meanType = parser.getMeanType();
        if (meanType == VoiceIntent.MEAN_OPEN && parser.getItemNum() > 0) {
            // A query condition that starts with the LIVE category name opens the channel results
            // window; any other condition opens the image results window.
            liveResults = parser.getQueryDBCon().startsWith(MediaCategory.LIVE.name());
            if (liveResults) {
                recomWindow.show(rootView, parser);
            } else {
                recomImgWindow.show(rootView, parser);
            }
        } else if (meanType == VoiceIntent.MEAN_PLAY_CTRL && parser.getPlayCtrlType() != null) {
            controlPlayer(parser);
        } else if (meanType == VoiceIntent.MEAN_NUM_SWITCH && parser.getItemIndex() > 0
                && parser.getItemIndex() <= chalsOf(AppMain.kindIndex).size()) {
            switchChal((int) parser.getItemIndex() - 1);
        } else if (parser.getCategoryType() == FavoriteKind.CATEGORY_FAV
                && (meanType == VoiceIntent.MEAN_SHOW || meanType == VoiceIntent.MEAN_NUM_SWITCH)) {
            // Message 18 toggles the popup, so it is sent only while the popup is closed; that way
            // it opens the menu and never closes it.
            if (!menuPopup.isShowing()) {
                Utils.sendMsg(mHandle, 18);
            }
        } else {
            VoiceSearchManager.getInstance().speak(getString(R.string.speech_nothing));
        }
    }

    private void switchChal(int chalIndex) {
        // Saves the previous index before moving, then plays through message 3, so the switch runs
        // on the handler.
        AppMain.preChalIndex = AppMain.curChalIndex;
        AppMain.curChalIndex = chalIndex;
        Utils.sendMsg(mHandle, 3);
    }

    // UP is the next channel ("下一个") and DOWN the previous one, as on a remote
    private void controlPlayer(MeanParser parser) {
        int count = chalsOf(AppMain.kindIndex).size();
        switch (parser.getPlayCtrlType()) {
            case PLAY:
            case RESUME:
                playerView.start();
                break;
            case PAUSE:
                playerView.pause();
                break;
            case STOP:
                playerView.stopPlayback();
                break;
            case FORWARD:
                // Negative seek values count as 0, so FORWARD never moves back; REWIND stops at
                // position 0.
                playerView.seekTo(playerView.getCurrentPosition() + (int) Math.max(parser.getSeekMs(), 0));
                break;
            case REWIND:
                playerView.seekTo(Math.max(0, playerView.getCurrentPosition() - (int) Math.max(parser.getSeekMs(), 0)));
                break;
            // Both directions wrap around. With 5 channels, UP from 4 gives (4+1)%5 = 0, and DOWN
            // from 0 gives (0+5-1)%5 = 4. Adding count before subtracting keeps the DOWN result
            // non-negative.
            case UP:
                if (count > 0) {
                    switchChal((AppMain.curChalIndex + 1) % count);
                }
                break;
            case DOWN:
                if (count > 0) {
                    switchChal((AppMain.curChalIndex + count - 1) % count);
                }
                break;
            case EXIT:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                String language = AppAdapter.getInstance().getStr(getString(R.string.voice_extra_language));
                VoiceSearchManager.getInstance().startSystemVoice(this, language);
                return true;
            case KeyEvent.KEYCODE_MENU:
                Utils.sendMsg(mHandle, 18);
                return true;
            case KeyEvent.KEYCODE_INFO:
                voiceMenuWindow.show(rootView);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Opens the lists and focuses the selected channel only while the lists are
                // hidden; while they are visible, the key goes on to the default handling.
                if (listLayout.getVisibility() != View.VISIBLE) {
                    showLists();
                    // With no selection (-1), selectItem clears the marks and no row gets focus.
                    chalAdapter.focusItem(chalAdapter.getSelectedIndex());
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted result that carries data is searched; its text list goes to
        // startSearch, whose answer comes back as message 23.
        if (requestCode == VOICE_REQUEST && resultCode == RESULT_OK && data != null) {
            ArrayList<String> texts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            VoiceSearchManager.getInstance().startSearch(this, MediaCategory.LIVE, mHandle, 23, texts, false);
        }
    }

    @Override
    protected void onDestroy() {
        ExActCls.Ins().removeActListener(this);
        // Removes everything still queued, the delayed hide included, so no message reaches the
        // views after destruction.
        mHandle.removeCallbacksAndMessages(null);
        recomWindow.release();
        recomImgWindow.release();
        voiceMenuWindow.release();
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        super.onDestroy();
    }
}
