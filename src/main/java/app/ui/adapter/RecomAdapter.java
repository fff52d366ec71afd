/*
 * Shows TitleData entries as text rows and forwards row focus, click, key-down and long-click
 * events to registered OnAdapterItemListener objects with the row's adapter position. setTitles
 * swaps the whole list through remove and insert notifications. When asked to find the selection
 * itself, it locates AppMain.curChal in the new list and scrolls there after layout. Four shared
 * handler objects are attached to every row and call dispatchEvent through a back reference that
 * release clears, along with the title and listener lists. The focus handler also copies focus
 * into the selected state of each row's first child.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cherrytv.R;
import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.MLog;
import com.linklib.utils.RecyclerViewAdapterItemEvent;
import com.utils.AppMain;
import com.melmeria.db.datas.TitleData;

import java.util.ArrayList;
import java.util.List;

public class RecomAdapter extends RecyclerView.Adapter<RecomAdapter.RecomViewHolder>{
    private static final String logTag = RecomAdapter.class.getSimpleName();

    /**
     * Owned by the adapter: setTitles copies entries into it, so later changes to the caller's
     * list do not affect the rows. It is null after release.
     */
    private List<TitleData> titles = new ArrayList<TitleData>();
    private List<OnAdapterItemListener> listeners = new ArrayList<OnAdapterItemListener>();
    private RecyclerView recyclerView;
    /**
     * Index of AppMain.curChal in titles as found by the last setTitles, or -1. scrollToSelected
     * uses it.
     */
    private int selectedPos;

    private RecomClickListener clickListener = new RecomClickListener(this);
    private RecomFocusListener focusListener = new RecomFocusListener(this);
    private RecomKeyListener keyListener = new RecomKeyListener(this);
    private RecomLongClickListener longClickListener = new RecomLongClickListener(this);

    public RecomAdapter(Context context){
    }

    /**
     * Calls each listener in registration order with the position that getChildAdapterPosition
     * gives for the row view, or -1 (NO_POSITION) if the view is detached. ke and keyCode carry
     * data only for KEYCODE.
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
     * Old rows are reported removed and new ones inserted, both from 0: 5 old and 8 new titles
     * give remove(0,5) then insert(0,8). Only a negative startSel with a non-empty list triggers
     * the search for AppMain.curChal, matched by equals. A startSel of 0 or more, an empty list, a
     * null curChal or no match all yield -1. If AppMain.curChal sits at index 3, then 3 is stored
     * and returned, and a scroll to it is posted.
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
            // Posted so it runs after the inserted rows are laid out. This relies on recyclerView
            // having been set by onAttachedToRecyclerView.
            recyclerView.post(() -> scrollToSelected());
        }
        
        return selectedPos;
    }


    @Override
    public void onBindViewHolder(RecomViewHolder holder, int position) {
        holder.bind(titles.get(position));
        // The same shared handler objects are set on each bind, so repeating this on a recycled
        // row is harmless.
        holder.bindListeners(this);
    }

    @Override
    public RecomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; the RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recom_item, parent, false);
        return new RecomViewHolder(v);
    }

    public static class RecomViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        public RecomViewHolder(View v){
            super(v);
            titleView = (TextView) v.findViewById(R.id.recom_item_textv);
        }
        public void bindListeners(RecomAdapter adapter){
            itemView.setOnClickListener(adapter.clickListener);
            itemView.setOnFocusChangeListener(adapter.focusListener);
            itemView.setOnKeyListener(adapter.keyListener);
            itemView.setOnLongClickListener(adapter.longClickListener);
        }

        /**
         * A null title keeps whatever text the reused row showed last.
         */
        public void bind(TitleData title){
            if(null!=title){
                titleView.setText(title.getShowName());
            }
        }

    }

    /**
     * Afterwards titles and listeners are null. getItemCount reports 0, add and delete calls are
     * ignored, and the handlers no longer reach the adapter, so rows stop dispatching.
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
     * A listener already present, judged by equals, is skipped, so each listener is called once
     * per event.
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


    private static class RecomLongClickListener implements View.OnLongClickListener{
        private RecomAdapter adapter;
        public RecomLongClickListener(RecomAdapter adapter){
            this.adapter = adapter;
        }

        @Override
        public boolean onLongClick(View v) {
            MLog.d(logTag, "onLongClick "+ v);
            if(null!=adapter){
                adapter.dispatchEvent(RecyclerViewAdapterItemEvent.LONG_CLICK, v,null, -1);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        public void release(){
            adapter = null;
        }
    }

    private static class RecomFocusListener implements View.OnFocusChangeListener{
        private RecomAdapter adapter;
        public RecomFocusListener(RecomAdapter adapter){
            this.adapter = adapter;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(null!=adapter) {
                ((ViewGroup) v).getChildAt(0).setSelected(hasFocus);
                // Only gaining focus is forwarded; losing focus only clears the child state set
                // above.
                if(hasFocus) {
                    adapter.dispatchEvent(RecyclerViewAdapterItemEvent.SELECTED, v, null, -1);
                }
            }

        }
        public void release(){
            adapter = null;
        }
    }


    private static class RecomKeyListener implements View.OnKeyListener{
        private RecomAdapter adapter;
        public RecomKeyListener(RecomAdapter adapter){
            this.adapter = adapter;
        }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(null!=adapter) {
                // Only key-down is forwarded, so one press is reported once.
                if((event.getAction()== KeyEvent.ACTION_DOWN)){
                    adapter.dispatchEvent(RecyclerViewAdapterItemEvent.KEYCODE, v, event, keyCode);
                }
            }

            // Returns false so default key handling, such as focus movement, still runs.
            return false;
        }
        public void release(){
            adapter = null;
        }
    }

    private static class RecomClickListener implements View.OnClickListener{
        private RecomAdapter adapter;
        public RecomClickListener(RecomAdapter adapter){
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
     * Positions out of range, including the -1 that setTitles or dispatch can produce, give null
     * instead of throwing.
     */
    public TitleData getTitle(int pos){
        return pos < 0 || getItemCount()<=pos ? null : titles.get(pos);
    }
    @Override
    public int getItemCount() {
        return titles == null ? 0 : titles.size();
    }

}
