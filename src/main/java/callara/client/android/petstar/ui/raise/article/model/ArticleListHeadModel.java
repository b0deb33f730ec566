/*
 * Renders a header row holding a horizontally scrolling list of tags taken from an
 * ArticleTodayListBean, with the tag at currentPosition marked as pressed. bind passes the bean's
 * tags to an inner adapter, which builds one item model per tag and forwards each click to the
 * abstract onClickRace with that tag's index. update swaps the bean and selected index on the same
 * model instance, and a more icon is shown when there are over six tags.
 */
package callara.client.android.petstar.ui.raise.article.model;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.RaiseTagArticleBean;
import callara.client.android.library.http.bean.ArticleTodayListBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.model.RaceRecyclerViewItemModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class ArticleListHeadModel extends YCEpoxyModelWithHolder<ArticleListHeadModel.InnerHolder> {
    public int currentPosition;
    public ArticleTodayListBean model;

    public ArticleListHeadModel(ArticleTodayListBean model, int currentPosition) {
        this.model = model;
        this.currentPosition = currentPosition;
    }

    /**
     * Replaces the data in place; the new values only reach the views on the next bind.
     */
    public void update(ArticleTodayListBean model, int currentPosition) {
        this.model = model;
        this.currentPosition = currentPosition;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.raise_train_list_head_item;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // With a null bean the holder's views keep whatever they showed before.
        if (model != null) {
            holder.mRaceListAdapter.addTrailModels(model.tags);
            // E.g. 7 tags show the more icon, while 6 or fewer hide it.
            if (model.tags != null && model.tags.size() > 6) {
                holder.mMoreIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mMoreIcon.setVisibility(View.GONE);
            }
        }
    }

    public class InnerHolder extends YCEpoxyHolder {
        private ImageView mMoreIcon;
        private RecyclerView mRecyclerView;
        private RaceListAdapter mRaceListAdapter;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mMoreIcon = (ImageView) itemView.findViewById(R.id.more_icon);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            // Tags scroll horizontally; the item animator is removed so replacing every tag item
            // on bind does not animate.
            LinearLayoutManager layoutManager = new LinearLayoutManager(BaseApplication.app, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setItemAnimator(null);
            mRaceListAdapter = new RaceListAdapter();
            mRecyclerView.setAdapter(mRaceListAdapter);
        }
    }

    private class RaceListAdapter extends YCEpoxyAdapter {
        public RaceListAdapter() {
            super(
                    new LoadingModel(),
                    new LoadMoreModel());
        }

        private void addTrailModels(List<RaiseTagArticleBean> models) {
            // A null or empty tag list returns early, so the previously shown tags stay in the
            // adapter.
            if (null != models && !models.isEmpty()) {
                List<EpoxyModel<?>> itemModels = new ArrayList<>();
                for (int position = 0; position < models.size(); position++) {
                    String tagName = models.get(position).tagName;
                    // Every item receives the total number of tags, not its own index.
                    int dataCount = models.size();
                    boolean isPressed = currentPosition == position;
                    RaceRecyclerViewItemModel itemModel = new RaceRecyclerViewItemModel(tagName, dataCount, isPressed);
                    // Copied into a final local so each listener keeps the index of its own item.
                    final int clickPosition = position;
                    itemModel.setOnItemClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            onClickRace(clickPosition);
                        }
                    });
                    itemModels.add(itemModel);
                }
                // All tag items are swapped in at once on each bind.
                replaceItemModels(itemModels);
            }
        }
    }

    public abstract void onClickRace(int position);
}
