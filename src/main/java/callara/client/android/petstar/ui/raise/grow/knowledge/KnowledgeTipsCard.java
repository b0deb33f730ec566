/*
 * Shows a knowledge tip as a card whose body is a vertical RecyclerView fed by an Epoxy-style
 * adapter. newView sets up the list and adapter, and each bindView rebuilds the list from a
 * CardDataItem as an image model followed by a text model. The title and image are drawn by a
 * KnowledgeTitleDecoration rather than by item views, so the image model passes each loaded bitmap
 * to it and redraws. bindView needs newView to have run first, since only newView assigns the list
 * and adapter.
 */
package callara.client.android.petstar.ui.raise.grow.knowledge;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.decoration.CardRoundCornerDecoration;
import callara.client.android.petstar.ui.raise.decoration.KnowledgeTitleDecoration;
import callara.client.android.petstar.ui.raise.model.PullZoomModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.utils.ScreenUtils;

public class KnowledgeTipsCard extends CardItemView{
    private RecyclerView mRecyclerView;
    private YCEpoxyAdapter mYCEpoxyAdapter;
    private KnowledgeTitleDecoration mTitleDecoration;

    public KnowledgeTipsCard(Context context) {
        super(context);
    }

    public KnowledgeTipsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KnowledgeTipsCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void newView(View view) {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // Item models are not added here; bindView adds them.
        mYCEpoxyAdapter = new YCEpoxyAdapter(new LoadingModel(), new LoadMoreModel());
        mRecyclerView.setAdapter(mYCEpoxyAdapter);
    }

    @Override
    public void bindView(CardDataItem cardDataItem) {
        // Drops the previous item's models so a rebound card shows only the new image and content.
        mYCEpoxyAdapter.clearAllItemModel();
        // Adding the decorations on every bind would stack duplicates on the same list, so they
        // are added once and later binds only swap the title and redraw.
        if (mTitleDecoration == null){
            mTitleDecoration = new KnowledgeTitleDecoration(getContext(), cardDataItem.title, R.id.head_layout);
            mRecyclerView.addItemDecoration(mTitleDecoration);
            mRecyclerView.addItemDecoration(new CardRoundCornerDecoration(getContext()));
        }else{
            mTitleDecoration.setTitle(cardDataItem.title);
            mRecyclerView.invalidate();
        }


        // The height is converted from dp to pixels, e.g. 150 dp is 450 px at density 3.
        PullZoomModel pullZoomModel = new PullZoomModel(ScreenUtils.dp2px(getContext(), 150)) {
            @Override
            public void onBitmapUpdate(Bitmap bitmap, boolean isCenter) {
                // The branch above has already set mTitleDecoration, so this callback can use it.
                mTitleDecoration.setImageBitmap(bitmap, isCenter ? KnowledgeTitleDecoration.ScaleType.CENTER : KnowledgeTitleDecoration.ScaleType.CENTER_CROP);
                mRecyclerView.invalidate();
            }
        };
        pullZoomModel.setImageUrl(cardDataItem.imagePath);
        mYCEpoxyAdapter.addItemModel(pullZoomModel);

        // Added after the image model so the text sits below it.
        mYCEpoxyAdapter.addItemModel(new ContentModel(cardDataItem.content));
    }

    @Override
    public int getLayoutId() {
        return R.layout.raise_knowledge_tips_card;
    }

    private static class ContentModel extends YCEpoxyModelWithHolder<ContentModel.ContentModelHolder>{

        /**
         * Holds the tip's body text; bind writes it into the content TextView.
         */
        String title;
        public ContentModel(String title) {
            this.title = title;
        }

        @Override
        protected ContentModelHolder createNewHolder() {
            return new ContentModelHolder();
        }

        @Override
        public void bind(ContentModelHolder holder) {
            super.bind(holder);
            holder.content.setText(title);
        }

        @Override
        protected int getDefaultLayout() {
            return R.layout.raise_knowledge_tips_card_content_model;
        }

        static class ContentModelHolder extends YCEpoxyHolder {
            TextView content;
            @Override
            protected void bindView(View itemView) {
                super.bindView(itemView);
                // The view is found once per holder, so bind only sets the text.
                content = (TextView) itemView.findViewById(R.id.content);
            }
        }
    }
}
