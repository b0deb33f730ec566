/*
 * A RecyclerView header that inflates a layout holding a single text view and leaves it for
 * subclasses or callers to fill in.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;

public class TextHeadItem extends AdapterHeadItem {
	
	/**
	 * This field is protected and only set in onBindViews, so it is null until the header's views
	 * are bound.
	 */
	protected TextView mTextView;

	public TextHeadItem(Activity activity, RecyclerView recyclerView) {
		super(activity, recyclerView);
	}
	
	@Override
	public void onBindViews(View view) {
		mTextView = (TextView) view.findViewById(R.id.tv_text);
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.head_text;
	}

	@Override
	public void onSetViews() {
	}

	@Override
	public void onUpdateViews() {
	}
}
