/*
 * Shows a list of related help posts inside one adapter row. The ExpertHelpBean list given to the
 * constructor is copied into a BaseAdapter, and a SimpleListView draws it as titles separated by
 * dashed dividers. Tapping an entry passes its bean to onSimListItemClick. onUpdateViews adds
 * nothing to the base class behavior, so the entries are fixed at construction.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.SimpleListView;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpertHelpRelativeItem extends AdapterItem<ExpertHelpReviewBean> {
    private HelpRelativeAdapter mAdapter;
    private SimpleListView mSimpleListView;
    private LayoutInflater inflate;

    /**
     * A null list leaves mAdapter null, so the list view gets a null adapter. An empty list gives
     * an adapter with no entries, since setData ignores empty input.
     */
    public ExpertHelpRelativeItem(List<ExpertHelpBean> bean) {
        if (bean != null) {
            mAdapter = new HelpRelativeAdapter();
            mAdapter.setData(bean);
        }
    }

    @Override
    public void onClickItem(ExpertHelpReviewBean item, int position) {

    }

    @Override
    public void onLongClickItem(ExpertHelpReviewBean item, int position) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_expert_help_relative_layout;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        // The inflater comes from the base class's root field and getView needs it, so rows can
        // only be built after this method runs.
        inflate = LayoutInflater.from(this.root.getContext());
        mSimpleListView = (SimpleListView) root.findViewById(R.id.simple_list_view);
        mSimpleListView.setDividerView(R.layout.simple_layout_divider_dash);
        mSimpleListView.setAdapter(mAdapter);
        mSimpleListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object object, View view, int position) {
                // Only ExpertHelpBean objects are forwarded; any other object the list reports is
                // ignored.
                if (object instanceof ExpertHelpBean) {
                    onSimListItemClick((ExpertHelpBean) object);
                }
            }
        });
    }

    @Override
    public void onUpdateViews(ExpertHelpReviewBean model, int position) {
        super.onUpdateViews(model, position);

    }

    public abstract void onSimListItemClick(ExpertHelpBean bean);

    private class HelpRelativeAdapter extends BaseAdapter {
        private List<ExpertHelpBean> helpBeanList;

        public HelpRelativeAdapter() {
            helpBeanList = new ArrayList<>();
        }

        public void setData(List<ExpertHelpBean> data) {
            // Null or empty input leaves the current entries in place and skips
            // notifyDataSetChanged.
            if (data != null && !data.isEmpty()) {
                helpBeanList.clear();
                helpBeanList.addAll(data);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return helpBeanList.size();
        }

        @Override
        public ExpertHelpBean getItem(int position) {
            return helpBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // A recycled view keeps its ItemViewHolder in the tag, so findViewById runs only once
            // per inflated view.
            if (convertView == null) {
                // Inflated against mSimpleListView for its layout params but not attached, since
                // the last argument is false.
                convertView = inflate.inflate(R.layout.item_expert_help_relative_list, mSimpleListView, false);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            ExpertHelpBean bean = getItem(position);
            holder.title.setText(bean.title);
            return convertView;
        }
    }

    private class ItemViewHolder {
        public TextView title;

        public ItemViewHolder(View root) {
            title = (TextView) root.findViewById(R.id.title);
        }
    }
}
