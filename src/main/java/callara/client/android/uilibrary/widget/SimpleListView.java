/*
 * Shows every adapter item as a child of this LinearLayout, building a fresh view per item with no
 * recycling. A header and a footer can frame the items, and an inflated divider can separate them.
 * Setting an adapter, a later data change, or a real orientation change clears all children and
 * rebuilds the whole list. The header, footer and divider setters only take effect on the next
 * rebuild. Taps and long presses on items go to the listeners with the adapter item and its
 * position.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class SimpleListView extends LinearLayout {
	private static final int INVALID = -1;
	private final LayoutInflater layoutInflater = LayoutInflater.from(getContext());

	private OnItemClickListener itemClickListener;
	private OnItemLongClickListener itemLongClickListener;

	/**
	 * INVALID means no divider; setDividerView rejects negatives, so -1 never clashes with a real
	 * id.
	 */
	private int dividerViewResourceId = INVALID;

	private BaseAdapter adapter;
	private DataSetObserver dataSetObserver;

	private View headerView;
	private View footerView;

	public SimpleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleListView(Context context) {
		this(context, null);
	}

	@Override
	public void setOrientation(int orientation) {
	    // Read before super changes it, so the list only rebuilds on a real change.
	    final int currentOrientation = getOrientation();
		super.setOrientation(orientation);
		if (currentOrientation != orientation) {
			resetList();
			refreshList();
		}
	}

	public void setDividerView(int dividerResourceId) {
		if (dividerResourceId < 0) {
			throw new IllegalStateException("Resource Id cannot be negative");
		}
		this.dividerViewResourceId = dividerResourceId;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		itemLongClickListener = listener;
	}

	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}

	public void setHeaderView(int headerViewId) {
		// Inflating against this layout gives the header matching layout params, while false
		// leaves adding it to refreshList.
		this.headerView = layoutInflater.inflate(headerViewId, this, false);
	}

	public void setFooterView(View footerView) {
		this.footerView = footerView;
	}

	public void setFooterView(int footerViewId) {
		this.footerView = layoutInflater.inflate(footerViewId, this, false);
	}

	public void setAdapter(BaseAdapter adapter) {
		if (adapter == null) {
			throw new NullPointerException("Adapter may not be null");
		}
		// The old adapter's observer is dropped so its changes no longer rebuild this list.
		if (this.adapter != null && dataSetObserver != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		dataSetObserver = new AdapterDataSetObserver();
		this.adapter.registerDataSetObserver(dataSetObserver);
		// Children must be cleared first, or the rebuild would append a second copy of every row.
		resetList();
		refreshList();
	}

	private void refreshList() {
		if (adapter == null) {
			return;
		}

		if (headerView != null) {
			addView(headerView);
		}

		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A null convertView makes the adapter build a new view for each row on every rebuild.
			final View view = adapter.getView(i, null, this);
			final int position = i;
			view.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
				@Override
				public void onSafeClick(View v) {
					if (itemClickListener != null) {
						// The item is looked up when the tap happens, not when the row was built.
						itemClickListener.onItemClick(adapter.getItem(position), view, position);
					}
				}
			});
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (itemLongClickListener != null) {
						itemLongClickListener.onItemLongClick(adapter.getItem(position), view, position);
						// Returning true consumes the long press; with no listener, false lets
						// normal click handling go on.
						return true;
					}
					return false;
				}
			});
			addView(view);
			// Dividers go only between items, so 3 items get 2 dividers and none follows the last.
			if (dividerViewResourceId != INVALID && (i != count - 1)) {
				addView(layoutInflater.inflate(dividerViewResourceId, this, false));
			}
		}

		if (footerView != null) {
			addView(footerView);
		}
	}

	private void resetList() {
		removeAllViews();
		invalidate();
	}

	class AdapterDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			super.onChanged();
			// Any data change rebuilds every row, the header and the footer.
			resetList();
			refreshList();
		}
	}

	public interface OnItemClickListener {
		public void onItemClick(Object itemObj, View view, int position);
	}

	public interface OnItemLongClickListener {
		public void onItemLongClick(Object itemObj, View view, int position);
	}
}
