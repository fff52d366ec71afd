/*
 * Shows TitleData entries as rows with a name and an image loaded through Glide, and forwards row
 * focus, click, key-down and long-click events to registered OnAdapterItemListener objects with
 * the row's adapter position. setTitles replaces the contents with remove and insert
 * notifications. When asked, it finds AppMain.curChal in the new list and scrolls to it after
 * layout. Image URLs are built by joining the current data host from HostUtil with each title's
 * image path. Four shared handlers call dispatchEvent through a back reference that release clears
 * along with both lists; the focus handler also marks the row's second child as selected while
 * focused.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cherrytv.R;
import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;
import com.linklib.utils.RecyclerViewAdapterItemEvent;
import com.utils.AppMain;
import com.melmeria.db.datas.TitleData;

import java.util.ArrayList;
import java.util.List;

public class RecomImgAdapter extends RecyclerView.Adapter<RecomImgAdapter.RecomImgViewHolder>{
    private static final String logTag = RecomImgAdapter.class.getSimpleName();

    /**
     * Adapter-owned list filled by setTitles; the caller's list object is never stored. It is null
     * after release.
     */
    private List<TitleData> titles = new ArrayList<TitleData>();
    private List<OnAdapterItemListener> listeners = new ArrayList<OnAdapterItemListener>();
    private RecyclerView recyclerView;
    /**
     * Position of AppMain.curChal in titles from the last setTitles, or -1 when it was not looked
     * up or not found.
     */
    private int selectedPos;

    private RecomImgClickListener clickListener = new RecomImgClickListener(this);
    private RecomImgFocusListener focusListener = new RecomImgFocusListener(this);
    private RecomImgKeyListener keyListener = new RecomImgKeyListener(this);
    private RecomImgLongClickListener longClickListener = new RecomImgLongClickListener(this);

    public RecomImgAdapter(Context context){
    }

    /**
     * Each listener runs in registration order. The position comes from getChildAdapterPosition at
     * event time, so a row reused for another title reports its new position, and a detached view
     * gives -1.
     */
    private void dispatchEvent(RecyclerViewAdapterItemEvent event, View v, KeyEvent ke, int keyCode){
        int size = listeners == null ? 0 : listeners.size();
        for(int i=0;i<size;i++){
            OnAdapterItemListener l = listeners.get(i);
            int vPos =  recyclerView.getChildAdapterPosition(v);
            switch (event){
                case SELECTED:
                    l.onItemSelected(v, vPos);
                    break;
                case CLICK:
                    l.onItemClick(v, vPos);
                    break;
                case KEYCODE:
                    l.onItemKeyCode(v, keyCode, ke, vPos);
                    break;
                case LONG_CLICK:
                    l.onItemLongClick(v, vPos);
                    break;
            }

        }
    }

    /**
     * Old rows are reported removed and new rows inserted, both starting at 0: 4 old and 6 new
     * titles give remove(0,4) then insert(0,6). The current channel is searched for, by equals,
     * only when startSel is negative and the new list has items. Otherwise the result is -1, as it
     * is for a null curChal or no match. With curChal at index 2, the method returns 2 and posts a
     * scroll to row 2.
     */
    public int setTitles(List<TitleData> titles, int startSel){
        int size = getItemCount();
        this.titles.clear();
        notifyItemRangeRemoved(0, size);

        this.titles.addAll(titles);
        size = getItemCount();
        int sel = -1;
        if(startSel<0&&size>0){
            sel = AppMain.curChal != null ? this.titles.indexOf(AppMain.curChal) : -1;
        }

        selectedPos = sel;
        notifyItemRangeInserted(0, size);
        if(selectedPos>=0){
            // Posted so the scroll happens after the inserted rows are laid out. recyclerView must
            // already have been set by onAttachedToRecyclerView.
            recyclerView.post(() -> scrollToSelected());
        }

        return selectedPos;
    }


    @Override
    public void onBindViewHolder(RecomImgViewHolder holder, int position) {
        holder.bind(titles.get(position));
        // The shared handlers are set again on each bind; they hold no row state, so this is
        // harmless for reused rows.
        holder.bindListeners(this);
    }

    @Override
    public RecomImgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent; RecyclerView attaches the row.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recom_img_vertical_item, parent, false);
        return new RecomImgViewHolder(v);
    }

    public static class RecomImgViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        private ImageView imageView;
        public RecomImgViewHolder(View v){
            super(v);
            titleView = (TextView) v.findViewById(R.id.recom_img_item_textv);
            imageView = (ImageView) v.findViewById(R.id.recom_img_img_textv);
        }
        public void bindListeners(RecomImgAdapter adapter){
            itemView.setOnClickListener(adapter.clickListener);
            itemView.setOnFocusChangeListener(adapter.focusListener);
            itemView.setOnKeyListener(adapter.keyListener);
            itemView.setOnLongClickListener(adapter.longClickListener);
        }

        /**
         * A null title leaves the reused row unchanged. The image is loaded only when the title
         * has a non-empty image path; otherwise the row's earlier image is cleared.
         */
        public void bind(TitleData title){
            if(null!=title){
                titleView.setText(title.getShowName());
                String img = title.getImg();
                if(!TextUtils.isEmpty(img)){
                    // Host and path are joined with nothing between them, so any separator must
                    // already be part of one of them.
                    String img_url = String.format("%s%s", HostUtil.Ins().getCurDataHost(),img);
                    MLog.d(logTag, "img="+img_url);
                    // Glide ties the load to the ImageView, so a newer load, or the clear below,
                    // replaces any earlier request on a reused row.
                    Glide.with(imageView.getContext()).load(img_url).into(imageView);
                } else {
                    Glide.with(imageView.getContext()).clear(imageView);
                }
            }

        }

    }

    /**
     * Afterwards getItemCount reports 0, listener registration is ignored, and the shared handlers
     * no longer reach the adapter, so bound rows stop dispatching.
     */
    public void release(){
        if(null!=titles){
            titles.clear();
            titles = null;
        }

        if(null!=listeners){
            listeners.clear();
            listeners = null;
        }

        if(null!=keyListener){
            keyListener.release();
            keyListener = null;
        }
        if(null!=focusListener){
            focusListener.release();
            focusListener = null;
        }
        if(null!=clickListener){
            clickListener.release();
            clickListener = null;
        }
        if(null!=longClickListener){
            longClickListener.release();
            longClickListener = null;
        }

    }

    /**
     * A listener already registered, judged by equals, is not added twice.
     */
    public void addAdapterItemListener(OnAdapterItemListener adapterItemListener){
        if(null!=adapterItemListener && null!=listeners){
            if(listeners.indexOf(adapterItemListener) < 0){
                listeners.add(adapterItemListener);
            }
        }
    }

    public void delAdapterItemListener(OnAdapterItemListener adapterItemListener){
        if(null!=adapterItemListener && null!=listeners){
            if(listeners.indexOf(adapterItemListener) >= 0){
                listeners.remove(adapterItemListener);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }


    private static class RecomImgLongClickListener implements View.OnLongClickListener{
        private RecomImgAdapter adapter;
        public RecomImgLongClickListener(RecomImgAdapter adapter){
            this.adapter = adapter;
        }

        @Override
        public boolean onLongClick(View v) {
            MLog.d(logTag, "onLongClick "+v);
            if(null!=adapter){
                adapter.dispatchEvent(RecyclerViewAdapterItemEvent.LONG_CLICK, v,null, -1);
            }
            // Consumes the long press, so no click is sent after it.
            return true;
        }

        public void release(){
            adapter = null;
        }
    }

    private static class RecomImgFocusListener implements View.OnFocusChangeListener{
        private RecomImgAdapter adapter;
        public RecomImgFocusListener(RecomImgAdapter adapter){
            this.adapter = adapter;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(null!=adapter) {
                ((ViewGroup) v).getChildAt(1).setSelected(hasFocus);
                // Only gaining focus is dispatched; losing focus just clears the child's selected
                // state.
                if(hasFocus) {
                    adapter.dispatchEvent(RecyclerViewAdapterItemEvent.SELECTED, v, null, -1);
                }
            }

        }
        public void release(){
            adapter = null;
        }
    }


    private static class RecomImgKeyListener implements View.OnKeyListener{
        private RecomImgAdapter adapter;
        public RecomImgKeyListener(RecomImgAdapter adapter){
            this.adapter = adapter;
        }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(null!=adapter) {
                // Only key-down is forwarded, so each press reaches the listeners once.
                if((event.getAction()== KeyEvent.ACTION_DOWN)){
                    adapter.dispatchEvent(RecyclerViewAdapterItemEvent.KEYCODE, v, event, keyCode);
                }
            }

            // Returning false lets default key handling, such as focus movement, continue after
            // the listeners have seen the key-down.
            return false;
        }
        public void release(){
            adapter = null;
        }
    }

    private static class RecomImgClickListener implements View.OnClickListener{
        private RecomImgAdapter adapter;
        public RecomImgClickListener(RecomImgAdapter adapter){
            this.adapter = adapter;
        }
        @Override
        public void onClick(View v) {
            MLog.d(logTag, "onClick");
            if(null==adapter){
                return;
            }
            adapter.dispatchEvent(RecyclerViewAdapterItemEvent.CLICK, v,null, -1);
        }
        public void release(){
            adapter = null;
        }
    }

    private void scrollToSelected(){
        recyclerView.scrollToPosition(selectedPos);
    }
    /**
     * Returns null for positions outside 0 to size-1, such as the -1 that setTitles returns when
     * nothing is selected.
     */
    public TitleData getTitle(int pos){
        return pos < 0 || getItemCount()<=pos ? null : titles.get(pos);
    }
    @Override
    public int getItemCount() {
        return titles == null ? 0 : titles.size();
    }

}
