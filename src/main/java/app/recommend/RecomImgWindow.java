/*
 * Full-width popup that shows speech search results as an image grid, one page at a time. show()
 * resets the parser to the first page, sets the title to the result count and asks ExActCls to
 * handle that page with code 26, while updateList() replaces the grid's titles. Choosing a cell
 * stores its text and type in the parser, asks ExActCls to play it with code 24 and closes the
 * popup. Up and down keys at the grid's edge move between pages. release() drops all references
 * and detaches the listener, so late adapter callbacks do nothing.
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
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.RecomImgAdapter;

import com.cherrytv.R;
import com.selvarel.ExActCls;
import com.linklib.listeners.OnAdapterItemListener;
import com.utils.AppMain;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;

import java.util.ArrayList;

public class RecomImgWindow {
    private Activity activity;
    private Handler handler;

    private PopupWindow popupWindow;
    private TextView title;
    private RecyclerView recyclerView;
    private RecomImgAdapter adapter;
    private ImgItemListener itemListener;
    private MeanParser parser;
    private int columns;

    public RecomImgWindow(Activity activity, Handler handler) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.recom_img_window_layout, null);

        Resources res = activity.getResources();
        this.activity = activity;

        // Half the per-page resource value becomes the column count; for example a value of 8
        // gives 4 columns, so positions 0 to 3 form the top row that the up key checks.
        columns = res.getInteger(R.integer.speech_num_each_page) / 2;
        title = layout.findViewById(R.id.recom_window_title);
        recyclerView = layout.findViewById(R.id.recom_window_rv);
        LinearLayoutManager layoutManager = new GridLayoutManager(activity,
                columns, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ImageItemDecoration(activity, columns));
        adapter = new RecomImgAdapter(activity);
        recyclerView.setAdapter(adapter);

        itemListener = new ImgItemListener(this);
        adapter.addAdapterItemListener(itemListener);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = (int) res.getDimension(R.dimen.recom_window_img_h);
        popupWindow = new PopupWindow(layout, width, height);
        popupWindow.setAnimationStyle(R.style.recom_window_anim_style);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(res));
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        this.handler = handler;

    }

    public void dismiss(){
        if (this.popupWindow != null) this.popupWindow.dismiss();
    }

    /**
     * After release() the window cannot be shown again, since show() returns early once
     * popupWindow is null.
     */
    public void release(){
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
        // Every show starts from the first page, whatever page was open before.
        parser.setPageIndex(0);
        // The title shows the parser's total item count, formatted into the search-result string.
        title.setText(AppMain.getAppCtx().getString(R.string.speech_search_result, this.parser.getItemNum()));
        ExActCls.Ins().handleSpeechResultPage(handler, 26, parser);

    }

    public void updateList(ArrayList<TitleData> list){
        if (this.adapter != null)this.adapter.setTitles(list, 0);
    }

    private static class ImgItemListener implements OnAdapterItemListener {
        private RecomImgWindow owner;

        public ImgItemListener(RecomImgWindow owner) {
            this.owner = owner;
        }

        @Override
        public void onItemClick(View view, int pos) {
            // Needs show() to have set parser first; the null checks only cover a released window.
            if (owner == null || owner.adapter == null) return;

            TitleData title = owner.adapter.getTitle(pos);
            owner.parser.setTitle(title.getSrcText());
            owner.parser.setTitleTextTypeName(title.getTextType());
            ExActCls.Ins().handleSpeechPlayResultTask(owner.handler, 24,
                    owner.parser, title);
            // Unlike RecomWindow, choosing a result closes the popup right away.
            owner.dismiss();
        }

        @Override
        public void onItemSelected(View view, int pos) {

        }

        @Override
        public void onItemKeyCode(View view, int keyCode, KeyEvent event, int pos) {
            if (owner == null) return;

            switch (keyCode){
                case KeyEvent.KEYCODE_SEARCH:
                    // The search key is passed to the activity's onKeyDown, then the popup closes.
                    if (owner.activity != null) owner.activity.onKeyDown(keyCode, event);
                    owner.dismiss();
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    // Only a key press in the top row turns the page back; on the first page the
                    // index becomes -1 and nothing happens.
                    if (pos < owner.columns){
                        int index = owner.parser.getPageIndex();
                        index--;
                        if (index >= 0){
                            owner.parser.setPageIndex(index);
                            ExActCls.Ins().handleSpeechResultPage(owner.handler,
                                    26, owner.parser);
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (pos >= owner.columns){
                        int index = owner.parser.getPageIndex();
                        index++;
                        // The page advances only while the new index stays below getPageNum();
                        // with 3 pages, index 1 moves to 2 but index 2 stays.
                        if (index < owner.parser.getPageNum()){
                            owner.parser.setPageIndex(index);
                            ExActCls.Ins().handleSpeechResultPage(owner.handler,
                                    26, owner.parser);
                        }
                    }
                    break;
                default:
                    break;
            }


        }

        /**
         * Breaks the link to the window so callbacks arriving after release() return early.
         */
        public void detach(){
            this.owner = null;
        }

        @Override
        public void onItemLongClick(View view, int pos) {

        }
    }
}
