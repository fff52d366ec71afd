/*
 * Connects three RecyclerView menus — the chal list (left), the kind list (center) and the
 * category list backed by FavAdapter (right) — by registering a nested listener with each adapter.
 * The listeners update shared static selection state in AppMain, save kind names through
 * AppAdapter and post numbered messages to the activity's handler. D-pad keys move focus between
 * lists by blocking descendant focus in one list's parent and allowing it in the next. Key
 * handling dereferences the stored lists, so the matching bind methods must have run first.
 */
package app.menu;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cherrytv.MainActivity;
import com.cherrytv.R;
import com.selvarel.datas.Kind;
import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.utils.AppMain;

import app.ui.adapter.ChalAdapter;
import app.ui.adapter.FavAdapter;
import app.ui.adapter.KindAdapter;

import java.util.List;

import media.Challenge;

public class ListListener {

	private ChalAdapter chalAdapter;
	private KindAdapter kindAdapter;
	private FavAdapter favAdapter;
	/**
	 * True while the chal list holds focus. Only then does a chal selection get recorded in
	 * AppMain.selChalIndex; DPAD_LEFT clears it and selectChal sets it.
	 */
	private boolean chalFocused;
	private MainActivity activity;
	private ChalListener chalItemListener;
	private KindListener kindItemListener;
	private CategoryListener categoryItemListener;
	private RecyclerView leftList;
	private RecyclerView rightList;
	private RecyclerView centerList;

	public ListListener(MainActivity activity, ChalAdapter chalAdapter, KindAdapter kindAdapter, FavAdapter favAdapter) {
		this.activity = activity;
		this.chalAdapter = chalAdapter;
		this.kindAdapter = kindAdapter;
		this.favAdapter = favAdapter;
		this.chalFocused = true;
	}

	/**
	 * Each bind method stores its list, registers a listener and returns this so calls can be
	 * chained.
	 */
	public ListListener bindChalList(RecyclerView leftListView) {
		this.leftList = leftListView;
		chalItemListener = new ChalListener(this);
		chalAdapter.addAdapterItemListener(chalItemListener);
		return this;
	}

	public ListListener bindCategoryList(RecyclerView rightListView, View selView) {
		this.rightList = rightListView;
		this.categoryItemListener = new CategoryListener(this, selView);
		favAdapter.addAdapterItemListener(this.categoryItemListener);
		return this;
	}

	public ListListener bindKindList(RecyclerView centerListView) {
		this.centerList = centerListView;
		this.kindItemListener = new KindListener(this);
		this.kindAdapter.addAdapterItemListener(this.kindItemListener);
		return this;
	}

	private static class ChalListener implements OnAdapterItemListener {

		private ListListener owner;

		public ChalListener(ListListener owner) {
			this.owner = owner;
		}

		@Override
		public void onItemSelected(View v, int pos) {
			if (owner == null) {
				return;
			}
			MLog.d("ListListen", "onItemSelected " + pos);

			// Reselecting the current index changes nothing, but the delayed message 5 is still
			// sent.
			if (pos == owner.chalAdapter.getSelectedIndex()) {
			} else {
				owner.chalAdapter.selectItem(pos);
				if (owner.chalFocused) {
					AppMain.selChalIndex = pos;
				}
			}
			Utils.sendMsg(owner.activity.getMhandle(), 5, 10000L);
		}

		@Override
		public void onItemClick(View v, int pos) {
			MLog.d("ListListen", "chal onItemClick " + v);
			if (owner == null) {
				return;
			}

			String cname = owner.chalAdapter.getItem(pos).getKey();
			// An item whose key contains the hw_dec or sf_dec string switches the decoder instead
			// of playing. Its position is saved as dec_index; if it already equals the stored
			// index, an error toast is shown instead.
			if (cname.contains(AppMain.getAppRes().getString(R.string.hw_dec)) || cname.contains(AppMain.getAppRes().getString(R.string.sf_dec))) {

				AppAdapter adapter = AppAdapter.getInstance();
				int decIndex = adapter.getInt("dec_index");
				if (decIndex == pos) {
					MenuItemBinder.showToast(AppMain.getAppRes().getString(R.string.change_dec_err));
				} else {
					MenuItemBinder.showToast(String.format(AppMain.getAppRes().getString(R.string.change_dec), cname));
					adapter.saveInt("dec_index", pos);
					owner.activity.changeDec();
					Utils.sendMsg(owner.activity.getMhandle(), 3);
				}

				return;
			}

			// The chal is taken from the list of the kind being browsed (selKindIndex), and the
			// previous curChalIndex is kept first.
			List<Challenge> chals = AppMain.kindVals.get(AppMain.kindKeys.get(AppMain.selKindIndex).getName());
			AppMain.preChalIndex = AppMain.curChalIndex;
			AppMain.curChalIndex = pos;
			Challenge chal = chals.get(AppMain.curChalIndex);

			AppAdapter adapter = AppAdapter.getInstance();
			// CUR-KIND is copied to PREV-KIND on every click, while CUR-KIND itself changes only
			// when the browsed kind differs from the playing one.
			adapter.saveStr("PREV-KIND", adapter.getStr("CUR-KIND"));
			if (AppMain.kindIndex != AppMain.selKindIndex) {
				AppMain.kindIndex = AppMain.selKindIndex;
				adapter.saveStr("CUR-KIND", AppMain.kindKeys.get(AppMain.kindIndex).getName());
			}

			String cckey = AppMain.curChal == null ? "" : AppMain.curChal.getKey();
			// Message 3 is sent only when the clicked chal's key differs from the current chal's;
			// message 5 follows in every case.
			if (!chal.getKey().equals(cckey)) {
				Utils.sendMsg(owner.activity.getMhandle(), 3);
			}

			Utils.sendMsg(owner.activity.getMhandle(), 5);
		}

		@Override
		public void onItemLongClick(View v, int pos) {
			if (owner == null) {
				return;
			}
			final Challenge chal = owner.chalAdapter.getItem(pos);
			owner.activity.new FavTask(chal).start();
			Utils.sendMsg(owner.activity.getMhandle(), 5, 10000L);
		}

		@Override
		public void onItemKeyCode(View thisView, int keyCode, KeyEvent event, int pos) {
			if (owner == null) {
				return;
			}
			// Left leaves the chal list only from positions 0, 3, 6 and so on, and moves focus to
			// the kind list's parent.
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && pos % 3 == 0) {
				if (owner.kindAdapter != null) {
					owner.kindAdapter.unhighlightSelected();
				}
				owner.chalFocused = false;

				ViewGroup fromParent = (ViewGroup) owner.leftList.getParent();
				Utils.changeViewFocus(fromParent, false, false);
				fromParent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

				ViewGroup toParent = (ViewGroup) owner.centerList.getParent();
				Utils.changeViewFocus(toParent, true, false);
				toParent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

				// The kind list then focuses the kind currently being browsed.
				owner.kindAdapter.focusItem(AppMain.selKindIndex);
			}
			Utils.sendMsg(owner.activity.getMhandle(), 5, 10000L);
		}
	}

	private static class CategoryListener implements OnAdapterItemListener {
		private View view;
		private ViewGroup parentView;
		private ListListener owner;
		private int lastKeyCode;

		public CategoryListener(ListListener owner, View view) {
			this.owner = owner;
			this.view = view;
			// Captured once, so selView must already have a parent when bindCategoryList runs.
			this.parentView = (ViewGroup) view.getParent();
		}

		@Override
		public void onItemSelected(View v, int pos) {
			MLog.d("ListListen", "onItemSelected");
			if (owner == null) {
				return;
			}

			owner.favAdapter.focusItem(pos);
		}

		@Override
		public void onItemClick(View v, int pos) {
			MLog.d("ListListen", "chal onItemClick " + v);
			if (owner == null) {
				return;
			}

			AppAdapter adapter = AppAdapter.getInstance();
			adapter.saveStr("PREV-KIND", adapter.getStr("CUR-KIND"));

			owner.favAdapter.focusItem(pos);

			AppMain.curChalIndex = pos;
			Challenge chal = owner.favAdapter.getItem(AppMain.curChalIndex);

			// The kind's index is found with indexOf on a probe Kind named sc_tv, which compares
			// entries by equals.
			Kind scKind = new Kind();
			scKind.setName(owner.activity.getString(R.string.sc_tv));
			AppMain.selKindIndex = AppMain.kindKeys.indexOf(scKind);
			if (AppMain.kindIndex != AppMain.selKindIndex) {
				AppMain.kindIndex = AppMain.selKindIndex;
				adapter.saveStr("CUR-KIND", AppMain.kindKeys.get(AppMain.kindIndex).getName());
			}

			// With no current chal, as with another one, the chosen chal is played.
			if (AppMain.curChal == null || !chal.getKey().equals(AppMain.curChal.getKey())) {
				Utils.sendMsg(owner.activity.getMhandle(), 3);
			}

			Utils.sendMsg(owner.activity.getMhandle(), 5);
			Utils.sendMsg(owner.activity.getMhandle(), 18);
		}

		@Override
		public void onItemLongClick(View v, int pos) {
			if (owner == null) {
				return;
			}
			Challenge chal = owner.favAdapter.getItem(pos);
			owner.activity.new FavTask(chal).start();

		}

		@Override
		public void onItemKeyCode(View thisView, int keyCode, KeyEvent event, int pos) {
			lastKeyCode = keyCode;
			if (owner == null) {
				return;
			}

			// Right moves focus out of the category list into selView's parent and then onto
			// selView itself.
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				ViewGroup fromParent = (ViewGroup) owner.rightList.getParent();
				Utils.changeViewFocus(fromParent, false, false);
				fromParent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

				ViewGroup toParent = parentView;
				Utils.changeViewFocus(toParent, true, false);
				toParent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				Utils.changeViewFocus(view, true, true);
			}
		}
	}

	public static class KindListener implements OnAdapterItemListener {
		private ListListener owner;

		public KindListener(ListListener owner) {
			this.owner = owner;
		}

		@Override
		public void onItemClick(View v, int pos) {
			if (owner == null) {
				return;
			}
			onKindSelected(v, pos);
		}

		private void selectChal(int pos) {
			// Focuses a chal and marks the chal list as focused again.
			owner.chalAdapter.focusItem(pos);
			owner.chalFocused = true;
		}

		@Override
		public void onItemKeyCode(View thisView, int keyCode, KeyEvent event, int pos) {
			if (owner == null) {
				return;
			}
			Utils.sendMsg(owner.activity.getMhandle(), 5, 10000L);

			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (owner.kindAdapter != null) {
					owner.kindAdapter.highlightSelected();
				}
				// Returns to the playing chal if the browsed kind is the playing kind, otherwise
				// to the last chal selected while browsing.
				int selPos = AppMain.kindIndex == AppMain.selKindIndex ? AppMain.curChalIndex : AppMain.selChalIndex;
				ViewGroup fromParent = (ViewGroup) owner.centerList.getParent();
				Utils.changeViewFocus(fromParent, false, false);
				fromParent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

				ViewGroup toParent = (ViewGroup) owner.leftList.getParent();
				Utils.changeViewFocus(toParent, true, false);
				toParent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				// Queued on leftList so the focus call runs after this key handling, once the chal
				// list's parent accepts descendant focus again.
				owner.leftList.post(() -> selectChal(selPos));
			}
		}

		public void onKindSelected(View v, int pos) {
			MLog.d("ListListen", "handleSelKind " + pos);
			// A negative position is ignored with no message sent.
			if (pos < 0) {
				return;
			}
			// Message 19 is sent only when the browsed kind actually changes; message 5 is sent on
			// every call.
			if (pos != AppMain.selKindIndex) {
				AppMain.selKindIndex = pos;
				Utils.sendMsg(owner.activity.getMhandle(), 19, 60L);
			}
			Utils.sendMsg(owner.activity.getMhandle(), 5, 10000L);
		}

		@Override
		public void onItemLongClick(View v, int pos) {

		}

		@Override
		public void onItemSelected(View v, int i) {
			if (owner == null) {
				return;
			}
			// Selecting a kind and clicking one both go through onKindSelected.
			onKindSelected(v, i);
		}
	}
}
