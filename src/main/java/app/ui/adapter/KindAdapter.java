/*
 * Shows a list of Kind entries as one text row each, and forwards row focus, click, key-down and
 * long-click events to registered OnAdapterItemListener objects with the row's adapter position.
 * Four shared handler objects are attached to every bound row. Each holds a back reference to the
 * adapter, calls dispatchEvent, and does nothing once release clears that reference. Row visuals
 * use two separate view states: activated for the highlighted kind, whose index comes from
 * AppMain, and focus, set through focusItem. setKinds replaces the data and, after the next layout
 * pass, scrolls to and highlights the stored kind index; row lookups go through the RecyclerView
 * stored by onAttachedToRecyclerView.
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
import com.selvarel.datas.Kind;
import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.MLog;
import com.linklib.utils.RecyclerViewAdapterItemEvent;
import com.linklib.utils.Utils;
import com.utils.AppMain;

import java.util.ArrayList;
import java.util.List;

public class KindAdapter extends RecyclerView.Adapter<KindAdapter.KindViewHolder>{
    private static final String logTag = KindAdapter.class.getSimpleName();


    /**
     * Held by reference, not copied. getItemCount treats null as empty, and onBindViewHolder reads
     * it directly by position.
     */
    public List<Kind> kinds;
    private int selectedIndex;//当前kind的position
    /**
     * Listeners are called in the order they were registered. The list becomes null after release,
     * after which add and delete calls are ignored.
     */
    private List<OnAdapterItemListener> listeners = new ArrayList<OnAdapterItemListener>();
    /**
     * Set only in onAttachedToRecyclerView; every scroll, holder lookup and position lookup goes
     * through it.
     */
    private RecyclerView recyclerView;

    
    /**
     * One instance of each handler is shared by all rows. Each finds the row position from the
     * view when the event happens, so a recycled row needs no state of its own.
     */
    private KindClickListener clickListener = new KindClickListener(this);
    private KindFocusListener focusListener = new KindFocusListener(this);
    private KindKeyListener keyListener = new KindKeyListener(this);
    private KindLongClickListener longClickListener = new KindLongClickListener(this);

    public KindAdapter(Context context){
    }

    /**
     * This empties the list object passed to the previous setKinds call, not a copy, so a caller
     * still holding that list will see it cleared. setKinds skips it for the list it already holds.
     */
    private void clearKinds(){
        if(null!=kinds){
            kinds.clear();
            kinds = null;
        }
    }

    /**
     * Each listener is called in registration order with the row's current position from
     * getChildAdapterPosition, which is RecyclerView.NO_POSITION (-1) if the view is no longer
     * tied to an adapter item. The event type picks exactly one callback. ke and keyCode matter
     * only for KEYCODE; the other senders pass null and -1.
     */
    private void dispatchEvent(RecyclerViewAdapterItemEvent event, View v, KeyEvent ke, int keyCode){
        int size = listeners == null ? 0 : listeners.size();
        for(int i=0;i<size;i++){
            OnAdapterItemListener l = listeners.get(i);
            int vPos =  recyclerView.getChildAdapterPosition(v);
            MLog.d(logTag, "sendEvent vPos "+vPos+" "+ v);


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
     * Returns null when no RecyclerView is attached, or when the position has no laid-out row, for
     * example because it is scrolled off screen.
     */
    public KindViewHolder getViewHolder(int index){
        return recyclerView==null ? null : (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
    }


    
    public void setKinds(List<Kind> kinds){
        // A different list is emptied and dropped first. Passing the same list again skips this
        // step, so the new data is not wiped.
        if (this.kinds != kinds) {
            clearKinds();
        }

        this.kinds = kinds;
        // A negative stored kind index is clamped to 0 here, so -1 becomes 0.
        selectedIndex = AppMain.kindIndex < 0 ? 0 : AppMain.kindIndex;

        // Full rebind: RecyclerView is not told which rows changed, so it rebinds all visible
        // rows.
        notifyDataSetChanged();
        
        if(null!=recyclerView){
            // Posted so it runs after the rebind's layout pass, since before that the holder for
            // the target position may not exist yet. This block uses AppMain.kindIndex without the
            // clamp applied above.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if(null!=recyclerView) {
                        recyclerView.scrollToPosition(AppMain.kindIndex);
                        KindViewHolder kindVHolder = (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(AppMain.kindIndex);
                        if (null != kindVHolder){
                            kindVHolder.setHighlighted(true);
                        }
                    }
                }
            });
        }
        
    }

    /**
     * Marks the row at AppMain.selKindIndex as activated. If that row is not laid out, nothing
     * happens and the request is not remembered for a later bind.
     */
    public void highlightSelected(){
        KindViewHolder kindVHolder = recyclerView==null ? null : (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(AppMain.selKindIndex);
        if (null != kindVHolder){
            kindVHolder.setHighlighted(true);
        }
    }

    @Override
    public void onBindViewHolder(KindViewHolder holder, int position) {
        holder.bind(kinds.get(position));
        // The same shared handler objects are set on every bind, so repeating this on a recycled
        // row changes nothing.
        holder.bindListeners(this);
    }

    /**
     * Breaks the links from the four shared handlers back to this adapter and drops the item
     * listeners, so rows still holding those handlers stop dispatching. The kind list is left as
     * it is.
     */
    public void release(){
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
     * When the row is not laid out, this scrolls to it first and retries on the next frame via
     * post; if the row still cannot be found then, nothing happens. In both paths the activated
     * highlight is cleared before focusing, so the row does not show both states at once.
     */
    public void focusItem(final int position){
        KindViewHolder kindVHolder = getViewHolder(position);
        if(null==kindVHolder){//当前position所对应的ViewHodler还未初始化(已被回收)
            if(null==recyclerView){
                return;
            }
            recyclerView.scrollToPosition(position);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    KindViewHolder kindVHolder = getViewHolder(position);
                    if(null!=kindVHolder){
                        kindVHolder.setHighlighted(false);
                        kindVHolder.setFocused(true);
                    }

                }
            });
        }else {//当前position处于初始化可视状态
            kindVHolder.setHighlighted(false);
            kindVHolder.setFocused(true);
        }
    }

    /**
     * Counterpart of highlightSelected, using the same AppMain.selKindIndex; a row that is not
     * laid out keeps its state.
     */
    public void unhighlightSelected(){
        KindViewHolder kindVHolder = recyclerView==null ? null : (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(AppMain.selKindIndex);
        if (null != kindVHolder){
            kindVHolder.setHighlighted(false);
        }
    }

    /**
     * A listener already present, judged by equals through indexOf, is skipped, so each listener
     * is called at most once per event.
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


    @Override
    public KindViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView adds the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.kind_item, parent, false);
        return new KindViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return kinds == null ? 0 : kinds.size();
    }
    
    
    /**
     * Holds the kind_item row's name TextView. Visual state lives on itemView: activated for the
     * highlight, focus for focus.
     */
    public static class KindViewHolder extends RecyclerView.ViewHolder{
        private TextView nameView;
        public KindViewHolder(View v){
            super(v);
            nameView = (TextView) v.findViewById(R.id.kind_name);
        }
        public void bindListeners(KindAdapter adapter){
            itemView.setOnClickListener(adapter.clickListener);
            itemView.setOnFocusChangeListener(adapter.focusListener);
            itemView.setOnKeyListener(adapter.keyListener);
            itemView.setOnLongClickListener(adapter.longClickListener);
        }
        
        /**
         * Uses the activated state, which is separate from focus, so the highlighted row and the
         * focused row can be different rows.
         */
        public void setHighlighted(boolean flag){
            MLog.d(logTag, "markVHolder "+ nameView.getText()+ " " + flag);
            if(null!=itemView) {
                itemView.setActivated(flag);
            }
        }
        public void setFocused(boolean flag){
            Utils.changeViewFocus(itemView, flag, flag);
        }

        public void bind(Kind kind){
            nameView.setText(kind.getShowName());

        }

    }

    /**
     * Returns true to consume the long press, so no click event follows it.
     */
    private static class KindLongClickListener implements View.OnLongClickListener{
        private KindAdapter adapter;
        public KindLongClickListener(KindAdapter adapter){
            this.adapter = adapter;
        }

        @Override
        public boolean onLongClick(View v) {
            if(null!=adapter){
                adapter.dispatchEvent(RecyclerViewAdapterItemEvent.LONG_CLICK, v,null, -1);
            }
            return true;
        }
        public void release(){
            adapter = null;
        }
    }

    private static class KindFocusListener implements View.OnFocusChangeListener{
        private KindAdapter adapter;
        public KindFocusListener(KindAdapter adapter){
            this.adapter = adapter;
        }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus is reported; losing focus sends nothing.
            if(null!=adapter && hasFocus){
                adapter.dispatchEvent(RecyclerViewAdapterItemEvent.SELECTED, v, null, -1);
            }
        }
        public void release(){
            adapter = null;
        }
    }


    private static class KindKeyListener implements View.OnKeyListener{
        private KindAdapter adapter;
        public KindKeyListener(KindAdapter adapter){
            this.adapter = adapter;
        }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(null!=adapter) {
                // Only key-down reaches the listeners, so one press is reported once rather than
                // twice.
                if(event.getAction()==KeyEvent.ACTION_DOWN) {
                    adapter.dispatchEvent(RecyclerViewAdapterItemEvent.KEYCODE, v, event, keyCode);
                }
            }

            // Returns false so the key still gets default handling, such as D-pad focus movement,
            // after the listeners have seen it.
            return false;
        }
        public void release(){
            adapter = null;
        }
    }

    private static class KindClickListener implements View.OnClickListener{
        private KindAdapter adapter;
        public KindClickListener(KindAdapter adapter){
            this.adapter = adapter;
        }
        @Override
        public void onClick(View v) {
            if(null==adapter){
                return;
            }
            adapter.dispatchEvent(RecyclerViewAdapterItemEvent.CLICK, v,null, -1);

        }
        public void release(){
            adapter = null;
        }
    }

}
