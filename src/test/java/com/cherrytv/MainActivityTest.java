/*
 * Drives MainActivity through Robolectric against Stub.SERVER, covering start-up and the channel
 * lists, key and click navigation, favourites, the decoder and auto-start menus, voice search with
 * its result windows, and Glide image loading. start and stop bracket every test, and AppLauncher
 * also calls them directly together with texts, list and playing. Most helpers poll: they idle the
 * main looper and sleep 25 ms, up to 400 times or about ten seconds, since the server replies
 * reach the activity asynchronously. start clears the AppMain statics the tests share.
 */
package com.cherrytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.linklib.utils.AppAdapter;
import com.utils.AppMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.recommend.AppRequestBuilder;
import app.ui.adapter.KindAdapter;
import app.ui.adapter.RecomImgAdapter;
import app.search.VoiceSearchManager;

/** Jobs 1 to 3: the start, the channel lists and the side menu, driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        // Channel indexes, the current channel and the kinds live in AppMain statics, which would
        // otherwise keep whatever an earlier test left in them.
        Stub.resetSettings();
        AppMain.curChalIndex = AppMain.preChalIndex = AppMain.selChalIndex = 0;
        AppMain.curChal = null;
        AppMain.kindKeys = new ArrayList<>();
        // Leaving touch mode lets D-pad keys move focus between rows, as on a remote control.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The activity counts as ready once the player has a URI; one last idle after the loop
        // runs whatever is still posted.
        for (int i = 0; i < 400 && playing() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        // The voice manager is a singleton, so it is released here to keep its state out of the
        // next test.
        controller.pause().stop().destroy();
        VoiceSearchManager.getInstance().release();
    }

    String playing() {
        // Null until the app has given the VideoView a URI.
        return shadowOf((VideoView) activity.findViewById(R.id.player_view)).getVideoURIString();
    }

    /**
     * Reads only the rows the RecyclerView has laid out, not every adapter item. In each row it
     * follows the last child down through nested groups until it reaches a TextView, so a row
     * whose text is not the last leaf gives the wrong text or fails the cast.
     */
    static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            while (!(child instanceof TextView)) {
                android.view.ViewGroup group = (android.view.ViewGroup) child;
                child = group.getChildAt(group.getChildCount() - 1);
            }
            texts.add(((TextView) child).getText().toString());
        }
        return texts;
    }

    /** Presses and releases the key on the window that holds the view, as the window with focus. */
    void press(View window, int keyCode) {
        // Focus is granted first when it is missing; the 100 ms idle afterwards runs the work the
        // key press posts.
        if (!window.hasWindowFocus()) {
            window.getViewRootImpl().windowFocusChanged(true);
        }
        window.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The condition is asserted after the loop, so a timeout fails the test instead of passing
     * silently.
     */
    void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startShowsTheChannelsAndPlaysTheCurrentOne() throws Exception {
        // Five kinds and six channels, all shown under the first kind, and playback starts on the
        // first channel.
        assertEquals(List.of("全部", "央视", "地方台", "设置", "收藏"), texts(list(R.id.kind_list)));
        assertEquals(List.of("湖南卫视", "东方卫视", "环球频道", "CCTV-1 综合", "CCTV-13 新闻", "浙江卫视"), texts(list(R.id.chal_list)));
        assertEquals(Stub.SERVER.httpUrl() + "/live/hunan.m3u8", playing());
        KindAdapter kindAdapter = (KindAdapter) list(R.id.kind_list).getAdapter();
        List<com.selvarel.datas.Kind> kinds = new ArrayList<>(AppMain.kindKeys);
        // Setting the same kinds twice must not add rows, so the count stays 5.
        kindAdapter.setKinds(kinds);
        kindAdapter.setKinds(kinds);
        assertEquals(5, kindAdapter.getItemCount());
        // Start-up must have sent its update config, region and search config requests.
        waitFor(() -> Stub.count("GET /static/ug2ydw78/20267/update.json") > 0 && Stub.count("GET /en?json") > 0
                && Stub.count("GET /lucene/lucene_conf_json") > 0);
        // Code 20 carries a country code, the same code the region check posts in ExActClsTest: US
        // keeps the activity open and CN finishes it.
        activity.getMhandle().obtainMessage(20, "US").sendToTarget();
        idle();
        assertFalse(activity.isFinishing());
        activity.getMhandle().obtainMessage(20, "CN").sendToTarget();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void channelListsSelectPlayFavouriteAndHide() throws Exception {
        View listLayout = activity.findViewById(R.id.list_layout);
        assertEquals(View.VISIBLE, listLayout.getVisibility());
        // After 11 seconds of looper time without input the channel list is hidden; the center key
        // brings it back with the first channel focused, and DOWN moves focus to the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.GONE, listLayout.getVisibility());
        press(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, listLayout.getVisibility());
        assertTrue(list(R.id.chal_list).getChildAt(0).isFocused());
        press(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(list(R.id.chal_list).getChildAt(1).isFocused());

        RecyclerView kinds = list(R.id.kind_list);
        // The second kind filters the channel list down to its two entries.
        kinds.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("CCTV-1 综合", "CCTV-13 新闻"), texts(list(R.id.chal_list)));

        // Choosing a channel plays it, hides the list and saves its kind as CUR-KIND; choosing
        // another in the same kind records that kind as PREV-KIND as well.
        list(R.id.chal_list).getChildAt(1).performClick();
        idle();
        assertEquals(Stub.SERVER.httpUrl() + "/live/cctv13.m3u8", playing());
        assertEquals(View.GONE, listLayout.getVisibility());
        assertEquals("央视", AppAdapter.getInstance().getStr("CUR-KIND"));
        list(R.id.chal_list).getChildAt(0).performClick();
        idle();
        assertEquals(Stub.SERVER.httpUrl() + "/live/cctv1.m3u8", playing());
        assertEquals("央视", AppAdapter.getInstance().getStr("PREV-KIND"));

        View chalRow = list(R.id.chal_list).getChildAt(0);
        // LEFT on a channel row hands focus to the kind list: the channel list's parent now blocks
        // its descendants, while the kind list's parent lets them take focus.
        chalRow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        idle();
        assertEquals(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS, ((android.view.ViewGroup) list(R.id.chal_list).getParent()).getDescendantFocusability());
        assertEquals(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS, ((android.view.ViewGroup) kinds.getParent()).getDescendantFocusability());

        // A long click adds the channel to the favourites asynchronously, hence the wait; the
        // stored title differs from the text the row shows.
        list(R.id.chal_list).getChildAt(0).performLongClick();
        waitFor(() -> AppMain.kindVals.get("收藏").size() == 1);
        assertEquals("CCTV1综合", AppMain.kindVals.get("收藏").get(0).getTitle());

    }

    @Test
    public void aDecoderItemSwitchesTheDecoderOnce() throws Exception {
        // The fourth kind lists decoder choices, and the player starts out with a hardware layer.
        list(R.id.kind_list).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        VideoView player = activity.findViewById(R.id.player_view);
        assertEquals(View.LAYER_TYPE_HARDWARE, player.getLayerType());
        // Picking the second item stores decoder index 1 and switches to a software layer; picking
        // it again shows change_dec_err instead.
        list(R.id.chal_list).getChildAt(1).performClick();
        idle();
        assertEquals(1, AppAdapter.getInstance().getInt("dec_index"));
        assertEquals(View.LAYER_TYPE_SOFTWARE, player.getLayerType());
        list(R.id.chal_list).getChildAt(1).performClick();
        idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(activity.getString(R.string.change_dec_err), toast.getText().toString());
    }

    @Test
    public void sideMenuFavouritesDecoderAndAutoStart() throws Exception {
        list(R.id.chal_list).getChildAt(1).performClick();
        // FavTask runs for the first and fifth channels of the full list, and each is awaited
        // before the next so the favourites keep this order.
        for (int chal : new int[]{0, 4}) {
            activity.new FavTask(AppMain.kindVals.get("全部").get(chal)).start();
            waitFor(() -> AppMain.kindVals.get("收藏").size() == (chal == 0 ? 1 : 2));
        }
        // MENU attaches the side menu with the favourites pane shown, listing favourites in the
        // order they were added.
        press(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_MENU);
        assertTrue(activity.menuLayoutBinding.getRoot().isAttachedToWindow());
        assertEquals(View.VISIBLE, activity.menuLayoutBinding.favLayout.getVisibility());
        assertEquals(List.of("湖南卫视", "CCTV-13 新闻"), texts(activity.menuLayoutBinding.favList));
        // Later keys go to the menu's own window, reached through its root view.
        View menu = activity.menuLayoutBinding.getRoot().getRootView();
        // LEFT then DOWN lands on the second favourite; CENTER plays it, makes the favourites kind
        // current and closes the menu.
        press(menu, KeyEvent.KEYCODE_DPAD_LEFT);
        press(menu, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(activity.menuLayoutBinding.favList.getChildAt(1).isFocused());
        press(menu, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Stub.SERVER.httpUrl() + "/live/cctv13.m3u8", playing());
        assertEquals("收藏", AppAdapter.getInstance().getStr("CUR-KIND"));
        assertFalse(activity.menuLayoutBinding.getRoot().isAttachedToWindow());
        // Reopening the menu puts focus on the favourites entry.
        press(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_MENU);
        assertTrue(activity.menuLayoutBinding.menuFav.isFocused());

        // The menu's decoder entry follows the same rule as the decoder list: the first click
        // switches to index 1 and the second shows change_dec_err.
        activity.menuLayoutBinding.menuSfDec.performClick();
        idle();
        assertEquals(1, AppAdapter.getInstance().getInt("dec_index"));
        activity.menuLayoutBinding.menuSfDec.performClick();
        idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(activity.getString(R.string.change_dec_err), toast.getText().toString());

        TextView autoStart = activity.menuLayoutBinding.menuAutoStart;
        // Each click toggles auto-start and rewrites the entry's text, so two clicks end with it
        // off in both the text and the config.
        autoStart.performClick();
        assertEquals(activity.getString(R.string.auto_start, activity.getString(R.string.turn_on)), autoStart.getText().toString());
        autoStart.performClick();
        assertEquals(activity.getString(R.string.auto_start, activity.getString(R.string.turn_off)), autoStart.getText().toString());
        assertFalse(app.config.AutoStartConfig.getInstance().isAutoStart());
        assertNotNull(activity);

        // A favourite still plays when there is no current channel.
        AppMain.curChal = null;
        activity.menuLayoutBinding.favList.getChildAt(0).performClick();
        idle();
        assertEquals(Stub.SERVER.httpUrl() + "/live/hunan.m3u8", playing());
    }

    /** The text-to-speech engine starts, then the app speaks the text. */
    static String spoken(String text) {
        // Fires the init listener of the latest TextToSpeech shadow with SUCCESS. With null text
        // it only does that and reads back what the app last said, which is how tests poll for the
        // app's own speech.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        if (text != null) {
            VoiceSearchManager.getInstance().speak(text);
        }
        return tts.getLastSpokenText();
    }

    /** Says the text to the recognizer; gives the results window that opens, if one does. */
    PopupWindow speak(String text, boolean opensWindow) throws Exception {
        // Waits for the voice data first; the popup shown before the search is kept so that a new
        // one can be told apart.
        waitFor(() -> VoiceSearchManager.getInstance().isDataReady());
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The search key starts the recognizer for a result, and one plain started activity is
        // drained as well so that later checks of started activities see only new ones.
        activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        // The recognizer's answer comes back as a one-item EXTRA_RESULTS list with RESULT_OK.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(text)));
        shadowOf(activity).receiveResult(recognizer, Activity.RESULT_OK, result);
        // Polls only when a window is expected, until the latest popup differs from the earlier
        // one; otherwise it returns at once, possibly with an older window.
        for (int i = 0; opensWindow && i < 400 && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == before; i++) {
            idle();
            Thread.sleep(25);
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void voiceLanguageRecognizerAndSpeech() throws Exception {
        activity.onKeyDown(KeyEvent.KEYCODE_INFO, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_INFO));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The INFO key opens the voice menu; this entry closes it and sets the language the next
        // recognizer request asks for, yue-HK.
        menu.getContentView().findViewById(R.id.voice_menu_v1).performClick();
        assertFalse(menu.isShowing());
        activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        assertEquals("yue-HK", recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // The text passed to speak is what the engine reports as spoken.
        assertEquals("你好", spoken("你好"));
    }

    static RecyclerView shown(PopupWindow window) throws Exception {
        RecyclerView rows = window.getContentView().findViewById(R.id.recom_window_rv);
        // Rows only appear once results are bound, so this polls until the first one is laid out.
        for (int i = 0; i < 400 && rows.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return rows;
    }

    @Test
    public void liveResultsAreListedChosenAndClosedAfterTenSeconds() throws Exception {
        // Starting the engine first means the app's later announcement is recorded.
        spoken(null);
        list(R.id.kind_list).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list(R.id.chal_list).getChildAt(0).performClick();
        // The query uses traditional characters and still matches the simplified channel name,
        // which is listed by its pinyin.
        PopupWindow window = speak("浙江衛視", true);
        assertTrue(window.isShowing());
        RecyclerView rows = shown(window);
        assertEquals(List.of("Zhe Jiang Wei Shi"), texts(rows));
        rows.getChildAt(0).performClick();
        // Choosing the row plays that channel, and the app announces the jump using the simplified
        // name.
        waitFor(() -> (Stub.SERVER.httpUrl() + "/live/zhejiang.m3u8").equals(playing()));
        waitFor(() -> activity.getString(R.string.speech_jump_chal_fmt, "浙江卫视").equals(spoken(null)));
        // In looper time, the window is still open 9 seconds on and closed 2 seconds later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(window.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(window.isShowing());
    }

    @Test
    public void otherResultsShowAsAGridAndHandTheTitleOn() throws Exception {
        // Two matches, so the title shows the count 2 and the rows show pinyin, with the second
        // ending in 2.
        PopupWindow window = speak("戰狼", true);
        TextView title = window.getContentView().findViewById(R.id.recom_window_title);
        assertEquals(activity.getString(R.string.speech_search_result, 2), title.getText().toString());
        RecyclerView rows = shown(window);
        assertEquals(List.of("Zhan Lang", "Zhan Lang2"), texts(rows));
        ImageView image = rows.getChildAt(0).findViewById(R.id.recom_img_img_textv);
        waitFor(() -> image.getDrawable() != null);
        // Exactly one request for the image reached the server.
        assertEquals(1, Stub.count("GET /static/img/zhanlang.png app=com.cherrytv"));
        ((RecomImgAdapter.RecomImgViewHolder) rows.getChildViewHolder(rows.getChildAt(0))).bind(new com.melmeria.db.datas.TitleData());
        // Rebinding the first holder with an empty TitleData must clear its image.
        assertNull(image.getDrawable());
        rows.getChildAt(1).performClick();
        Intent[] handOff = new Intent[1];
        // Keeps the first ACTION_SEARCH start it finds and skips any other started activities; the
        // hand-off carries the simplified title of the second row.
        waitFor(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            handOff[0] = started != null && Intent.ACTION_SEARCH.equals(started.getAction()) ? started : handOff[0];
            return handOff[0] != null;
        });
        assertEquals("战狼2", handOff[0].getStringExtra(android.app.SearchManager.QUERY));
    }

    @Test
    public void spokenControlsDriveThePlayerAndNothingFoundIsSaid() throws Exception {
        spoken(null);
        // The spoken 2台 selects the second channel, and 下一个 then selects the one after it, whose
        // stream is the 720p address from the watch page. An unknown phrase makes the app say
        // speech_nothing.
        speak("2台", false);
        waitFor(() -> (Stub.SERVER.httpUrl() + "/live/dongfang.m3u8").equals(playing()));
        speak("下一个", false);
        waitFor(() -> (Stub.SERVER.httpsUrl() + "/hls/world/1280x720.m3u8").equals(playing()));
        speak("不存在的节目啊", false);
        waitFor(() -> activity.getString(R.string.speech_nothing).equals(spoken(null)));
        // The phrase 收藏列表 opens the side menu with favourites focused, and 退出 finishes the
        // activity.
        speak("收藏列表", false);
        waitFor(() -> activity.menuLayoutBinding.menuFav.isFocused());
        assertEquals(View.VISIBLE, activity.menuLayoutBinding.favLayout.getVisibility());
        speak("退出", false);
        waitFor(activity::isFinishing);
    }

    @Test
    public void aMissingImageFailsWithItsStatusCodeAndABadAddressFails() throws Exception {
        List<Throwable> causes = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Collects the root causes Glide reports for a failed load and lets Glide go on with its
        // own failure handling.
        RequestListener<android.graphics.drawable.Drawable> listener = new RequestListener<android.graphics.drawable.Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<android.graphics.drawable.Drawable> target, boolean first) {
                causes.addAll(e.getRootCauses());
                return false;
            }

            @Override
            public boolean onResourceReady(android.graphics.drawable.Drawable resource, Object model,
                    Target<android.graphics.drawable.Drawable> target, DataSource source, boolean first) {
                return false;
            }
        };
        List<Throwable> firstCauses = new ArrayList<>();
        for (String url : new String[]{Stub.SERVER.httpUrl() + "/static/img/missing.png", "http://bad host/img.png"}) {
            // Each load starts with an empty list; the fixed 24 by 24 layout params on the target
            // give Glide a size to load at.
            causes.clear();
            ((AppRequestBuilder<android.graphics.drawable.Drawable>) Glide.with(activity).load(url)).listener(listener)
                    .into(new ImageView(activity) {{ setLayoutParams(new android.view.ViewGroup.LayoutParams(24, 24)); }});
            waitFor(() -> !causes.isEmpty());
            firstCauses.add(causes.get(0));
        }
        // A missing file fails with the server's 404 inside an HttpException, and an address with
        // a space in its host fails with IllegalArgumentException.
        assertEquals(404, ((HttpException) firstCauses.get(0)).getStatusCode());
        assertTrue(firstCauses.get(1) instanceof IllegalArgumentException);
    }
}
