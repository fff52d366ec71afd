/*
 * Shows a list of Challenge items as rows with a name, tracks one selected position and passes row
 * events to the registered OnAdapterItemListener objects. loadKind replaces the list and picks the
 * selection. selectItem and focusItem move the activated mark and the focus without rebinding.
 * onBindViewHolder reapplies the mark from selectedIndex, so recycled rows show the right state.
 * The RecyclerView reference comes from onAttachedToRecyclerView; until then scrolling and marking
 * do nothing.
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
import com.linklib.utils.RecyclerViewAdapterItemEvent;
import com.linklib.utils.Utils;
import com.utils.AppMain;

import java.util.ArrayList;
import java.util.List;

import media.Challenge;

/**
 * Adapter for the channels of one kind. It keeps its own copy of the list; every row shares one
 * listener object for its clicks, long clicks, focus changes and keys.
 */
public class ChalAdapter extends RecyclerView.Adapter<ChalAdapter.ChalViewHolder> {

    private final List<Challenge> chals = new ArrayList<>();
    private final List<OnAdapterItemListener> listeners = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Position of the activated row, -1 for none; onBindViewHolder compares each bound position
     * against it.
     */
    private int selectedIndex = -1;

    private final ChalEventListener eventListener = new ChalEventListener(this);

    public ChalAdapter(Context context) {
    }

    private void dispatchEvent(RecyclerViewAdapterItemEvent event, View v, KeyEvent ke, int keyCode) {
        // The position is read from the view when the event happens, so a recycled row reports the
        // item it shows now, or RecyclerView.NO_POSITION (-1) when it is no longer bound.
        int vPos = recyclerView.getChildAdapterPosition(v);
        // Iterates over a copy, so a listener that registers another listener during the callback
        // causes no ConcurrentModificationException.
        for (OnAdapterItemListener l : new ArrayList<>(listeners)) {
            switch (event) {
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
     * Shows the channels; with a negative sel the playing channel is selected when it is among
     * them. Returns the selected position, -1 for none.
     */
    public int loadKind(List<Challenge> chals, int sel) {
        this.chals.clear();
        if (chals != null) {
            this.chals.addAll(chals);
        }
        // Example: sel -1 with the playing channel third in the new list gives 2; when it is
        // absent, indexOf gives -1 and no row is selected. Matching uses Challenge.equals.
        selectedIndex = sel >= 0 ? sel : (AppMain.curChal == null ? -1 : this.chals.indexOf(AppMain.curChal));
        // Rebinds every row, so each one takes its activated state from the new selectedIndex.
        notifyDataSetChanged();
        if (recyclerView != null && selectedIndex >= 0) {
            recyclerView.scrollToPosition(selectedIndex);
        }
        return selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Marks the row at pos as the selected one, and the previous one no longer, on their holders:
     * the list may be in its layout, which a change notification must not interrupt.
     */
    public void selectItem(int pos) {
        // Unmarking first matters when pos equals the old index: the second call runs last, so
        // that row ends up activated.
        markRow(selectedIndex, false);
        selectedIndex = pos;
        markRow(pos, true);
    }

    private void markRow(int pos, boolean selected) {
        // Rows off screen have no holder and are skipped; onBindViewHolder sets their state when
        // they are bound again.
        RecyclerView.ViewHolder holder = recyclerView == null ? null : recyclerView.findViewHolderForAdapterPosition(pos);
        if (holder != null) {
            holder.itemView.setActivated(selected);
        }
    }

    /**
     * Selects the row at pos and gives it focus, scrolling to it first when it has no holder yet.
     */
    public void focusItem(final int pos) {
        selectItem(pos);
        // A negative pos still clears the old mark through selectItem, but it moves no focus.
        if (recyclerView == null || pos < 0) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(pos);
        if (holder != null) {
            Utils.changeViewFocus(holder.itemView, true, true);
            return;
        }
        // The holder exists only after the next layout, so the lookup is repeated in a posted
        // runnable; if the row is still not laid out by then, focus stays where it was.
        recyclerView.scrollToPosition(pos);
        recyclerView.post(() -> {
            RecyclerView.ViewHolder later = recyclerView.findViewHolderForAdapterPosition(pos);
            if (later != null) {
                Utils.changeViewFocus(later.itemView, true, true);
            }
        });
    }

    public Challenge getItem(int pos) {
        // Out-of-range positions, -1 included, give null instead of throwing.
        return pos < 0 || pos >= chals.size() ? null : chals.get(pos);
    }

    public void addAdapterItemListener(OnAdapterItemListener listener) {
        // Repeats are ignored, so each listener gets each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public ChalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chal_item, parent, false);
        return new ChalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChalViewHolder holder, int position) {
        holder.nameView.setText(chals.get(position).getName());
        holder.itemView.setActivated(position == selectedIndex);
        // Every bound row gets the same listener object; it finds the row's position from the
        // view, so no per-position state is captured.
        holder.itemView.setOnClickListener(eventListener);
        holder.itemView.setOnLongClickListener(eventListener);
        holder.itemView.setOnFocusChangeListener(eventListener);
        holder.itemView.setOnKeyListener(eventListener);
    }

    @Override
    public int getItemCount() {
        return chals.size();
    }

    public static class ChalViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        public ChalViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.chal_name);
        }
    }

    /**
     * Turns the row's clicks, long clicks, focus gains and key downs into adapter events.
     */
    private static class ChalEventListener implements View.OnClickListener, View.OnLongClickListener,
            View.OnFocusChangeListener, View.OnKeyListener {
        private final ChalAdapter adapter;

        ChalEventListener(ChalAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            adapter.dispatchEvent(RecyclerViewAdapterItemEvent.CLICK, v, null, -1);
        }

        @Override
        public boolean onLongClick(View v) {
            adapter.dispatchEvent(RecyclerViewAdapterItemEvent.LONG_CLICK, v, null, -1);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                adapter.dispatchEvent(RecyclerViewAdapterItemEvent.SELECTED, v, null, -1);
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                adapter.dispatchEvent(RecyclerViewAdapterItemEvent.KEYCODE, v, event, keyCode);
            }
            // Returning false lets the key go on to default handling, such as focus movement,
            // after the listeners have run.
            return false;
        }
    }
}
