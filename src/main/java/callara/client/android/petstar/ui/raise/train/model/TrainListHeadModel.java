/*
 * Renders a header row holding a horizontal list of training tags, one item per tag, and reports
 * taps back through an abstract callback. The holder builds the inner RecyclerView and its adapter
 * once, when its view is bound. Each bind then rebuilds that adapter's item models from model.tags
 * and marks the item at currrentPosition as current. Subclasses supply onClickRace, which receives
 * the tapped index and bean. Calling update only changes the fields, so new data shows on the next
 * bind.
 */
package callara.client.android.petstar.ui.raise.train.model;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.RaiseTrainBean;
import callara.client.android.library.http.bean.GetRaiseTrainListBean;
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

public abstract class TrainListHeadModel extends YCEpoxyModelWithHolder<TrainListHeadModel.InnerHolder> {

    public GetRaiseTrainListBean model;
    public int currrentPosition;

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    public TrainListHeadModel(GetRaiseTrainListBean model, int currrentPosition) {
        this.model = model;
        this.currrentPosition = currrentPosition;
    }

    public void update(GetRaiseTrainListBean model, int currrentPosition) {
        this.model = model;
        this.currrentPosition = currrentPosition;
    }

    @Override
    public void bind(TrainListHeadModel.InnerHolder holder) {
        super.bind(holder);
        // A null model leaves the inner list as it was, and addTrailModels also keeps the old
        // items when tags is null or empty.
        if (model != null) {
            holder.mTrainListAdapter.addTrailModels(model.tags);
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.raise_train_list_head_item;
    }

    /**
     * Called with the tapped tag's index in model.tags and its bean.
     */
    public abstract void onClickRace(int pos, RaiseTrainBean raiseTrainBean);

    private class TrainListAdapter extends YCEpoxyAdapter {
        public TrainListAdapter() {
            super(new LoadingModel(), new LoadMoreModel());
        }

        private void addTrailModels(List<RaiseTrainBean> tags) {
            if (tags != null && !tags.isEmpty()) {
                List epoxyModels = new ArrayList<>();
                for (int i = 0; i < tags.size(); i++) {
                    final RaiseTrainBean raiseTrainBean = tags.get(i);
                    // Each item gets the tag count and whether i equals currrentPosition. For
                    // example, with three tags and currrentPosition 1 only the middle item is
                    // built as current, and a position outside 0 to 2 marks none.
                    final RaceRecyclerViewItemModel raceRecyclerViewItemModel = new RaceRecyclerViewItemModel(raiseTrainBean.tagName, tags.size(), currrentPosition == i);
                    // A final copy of i is needed because the anonymous listener cannot capture
                    // the changing loop counter.
                    final int position = i;

                    raceRecyclerViewItemModel.setOnItemClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            onClickRace(position, raiseTrainBean);
                        }
                    });
                    epoxyModels.add(raceRecyclerViewItemModel);
                }
                replaceItemModels(epoxyModels);
            }
        }
    }

    public class InnerHolder extends YCEpoxyHolder {
        public RecyclerView mRecyclerView;
        public TrainListAdapter mTrainListAdapter;
        @Override
        protected void bindView(View view) {
            super.bindView(view);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            // Uses the application context, not the view's, to build a horizontal, non-reversed
            // layout.
            LinearLayoutManager manager = new LinearLayoutManager(BaseApplication.app, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(manager);
            // With no item animator, the items rebuilt on each bind are drawn without change
            // animations.
            mRecyclerView.setItemAnimator(null);
            mTrainListAdapter = new TrainListAdapter();
            mRecyclerView.setAdapter(mTrainListAdapter);
        }
    }


}
