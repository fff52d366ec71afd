/*
 * Popup list of speech search results that closes itself after about ten seconds without user
 * input. show() resets the parser to the first page, asks ExActCls to handle that page with code
 * 26 and starts the countdown; updateList() replaces the listed titles. AutoDismissTask runs once
 * a second through the handler and dismisses the window on its tenth run. A click, selection, long
 * press or key on an item cancels pending runs and restarts the count from zero. release()
 * dismisses, drops references and detaches the item listener.
 */
package app.recommend;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.RecomAdapter;

import com.cherrytv.R;
import com.selvarel.ExActCls;
import com.linklib.listeners.OnAdapterItemListener;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;

import java.util.ArrayList;

public class RecomWindow{
    private Activity activity;
    private Handler handler;

    private PopupWindow popupWindow;
    private RecyclerView recyclerView;
    private MeanParser parser;
    private RecomAdapter adapter;
    private WindowItemListener itemListener;
    private AutoDismissTask dismissTask;

    public RecomWindow(Activity activity, Handler handler) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.recom_window_layout, null);

        this.activity = activity;
        recyclerView = view.findViewById(R.id.recom_window_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity,
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new BottomMarginDecoration(activity));
        adapter = new RecomAdapter(activity);
        recyclerView.setAdapter(adapter);

        itemListener = new WindowItemListener(this);
        adapter.addAdapterItemListener(itemListener);

        Resources res = activity.getResources();
        popupWindow = new PopupWindow(view,
                (int) res.getDimension(R.dimen.recom_window_w),
                (int) res.getDimension(R.dimen.recom_window_h));
        popupWindow.setAnimationStyle(R.style.recom_window_anim_style);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(res));
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        this.handler = handler;

        dismissTask = new AutoDismissTask(this);
    }

    /**
     * Posts the task to run in one second; with resetTaskTimer true its count restarts, so the
     * window closes about ten seconds later. Callers cancel first, because posting again without
     * removing would start a second chain, and two chains raising the same count would close the
     * window in about five seconds.
     */
    private void scheduleAutoDismiss(boolean resetTaskTimer){
        // Does nothing after release(), once the handler is gone.
        if (handler == null) return;

        if (dismissTask == null){
            // A newly created task always starts from zero, whatever the caller asked.
            resetTaskTimer = true;
            dismissTask = new AutoDismissTask(this);
        }

        //重新装填
        if (resetTaskTimer) dismissTask.resetTicks();

        /*
         * 设置一个定时器开始计时该并监测后续用户对该列表框框的操作，它会一直执行直到10秒钟后自动销毁该列表框框
         */
        handler.postDelayed(dismissTask, 1000);
    }

    private void cancelAutoDismiss(){
        // Removes every pending post of the task, which stops the repeating chain.
        if (handler != null && dismissTask != null) handler.removeCallbacks(dismissTask);
    }

    public void dismiss(){
        //取消检测
        cancelAutoDismiss();

        if (this.popupWindow != null) this.popupWindow.dismiss();
    }

    public void release(){
        // dismiss() runs first so no countdown is left posted when the handler reference is
        // cleared.
        dismiss();

        this.activity = null;

        this.parser = null;

        this.handler = null;

        this.recyclerView = null;

        this.popupWindow = null;

        if (this.adapter != null){
            this.adapter.release();
            this.adapter = null;
        }

        if (itemListener != null){
            itemListener.detach();
            itemListener = null;
        }
    }

    public void show(View parent, MeanParser parser){
        if (parent == null || popupWindow == null) return;

        popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
        this.parser = parser;
        // Every show starts from the first result page.
        parser.setPageIndex(0);
        ExActCls.Ins().handleSpeechResultPage(handler, 26, this.parser);
        // Starts the 10 second countdown from zero, dropping ticks left from a window closed by
        // an outside touch or the back key.
        cancelAutoDismiss();
        scheduleAutoDismiss(true);
    }

    public void updateList(ArrayList<TitleData> list){
        if (this.adapter != null)this.adapter.setTitles(list, 0);
    }

    private static class WindowItemListener implements OnAdapterItemListener{
        private RecomWindow owner;

        public WindowItemListener(RecomWindow owner) {
            this.owner = owner;
        }

        @Override
        public void onItemClick(View view, int pos) {
            if (owner == null || owner.adapter == null) return;

            // Needs show() to have set parser first.
            TitleData title = owner.adapter.getTitle(pos);
            owner.parser.setTitle(title.getSrcText());
            owner.parser.setTitleTextTypeName(title.getTextType());
            ExActCls.Ins().handleSpeechPlayResultTask(owner.handler, 24,
                    owner.parser, title);
            // Choosing a result plays it but keeps the window open, restarting the ten-second
            // countdown.
            owner.cancelAutoDismiss();
            owner.scheduleAutoDismiss(true);
        }

        @Override
        public void onItemSelected(View view, int pos) {
            if (owner != null) {
                owner.cancelAutoDismiss();
                owner.scheduleAutoDismiss(true);
            }
        }

        @Override
        public void onItemLongClick(View view, int pos) {
            if (owner != null) {
                owner.cancelAutoDismiss();
                owner.scheduleAutoDismiss(true);
            }
        }

        @Override
        public void onItemKeyCode(View view, int keyCode, KeyEvent event, int pos) {
            if (owner == null) return;

            //有键按下，重置它到10秒，这样当有键操作后大于或者等于10秒后再自动销毁该列表框框
            owner.cancelAutoDismiss();
            owner.scheduleAutoDismiss(true);

            switch (keyCode){
                case KeyEvent.KEYCODE_SEARCH:
                    // The search key goes to the activity's onKeyDown and then closes the window;
                    // dismiss() cancels the countdown that was just restarted.
                    if (owner.activity != null) owner.activity.onKeyDown(keyCode, event);
                    owner.dismiss();
                    break;

                default:
                    break;
            }


        }

        public void detach(){
            this.owner = null;
        }
    }

    private static class AutoDismissTask implements Runnable{
        private int tickCount;
        private RecomWindow owner;


        public AutoDismissTask(RecomWindow owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // owner is never cleared here; the chain is stopped instead by dismiss() removing its
            // posts.
            if (owner == null) return;

            tickCount++;
            // Trace after resetTicks(): runs one to nine raise the count to 1 through 9 and each
            // reposts itself; the tenth run makes it 10 and dismisses, about ten seconds after the
            // start.
            if (tickCount < 10){
                //10秒内监测列表框框上有没有人操作
                owner.handler.postDelayed(this, 1000);
            }else{
                //大于等于10秒后就自动销毁该列表框框
                owner.dismiss();
            }
        }

        public void resetTicks(){
            this.tickCount = 0;
        }
    }

}
