/*
 * Shows a header row of four text entries and reports which one was tapped. bind gives all four
 * TextViews one shared listener. That listener reads the current text of the tapped view and
 * passes it to onClickRecommendItem, which subclasses implement. The callback therefore receives
 * the label text itself, under the parameter name url.
 */
package callara.client.android.petstar.ui.dynamic.choice.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;

public abstract class ChoiceHeadModel extends YCEpoxyModelWithHolder<ChoiceHeadModel.DynamicHeadHolder> {

    /**
     * Shared by all four entries. A tap on any view that is not a TextView is ignored, so only
     * label text can reach the callback.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (v instanceof TextView) {
                TextView textView = (TextView) v;
                onClickRecommendItem(textView.getText().toString());
            }
        }
    };

    @Override
    protected DynamicHeadHolder createNewHolder() {
        return new DynamicHeadHolder();
    }


    @Override
    public void bind(DynamicHeadHolder holder) {
        super.bind(holder);
        // Each bind reuses the single mClickListener field instead of creating a listener per
        // view.
        holder.momentsTopics.setOnClickListener(mClickListener);
        holder.snsTopics.setOnClickListener(mClickListener);
        holder.momentsArticles.setOnClickListener(mClickListener);
        holder.usersAuth.setOnClickListener(mClickListener);
    }

    protected abstract void onClickRecommendItem(String url);

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_choice_head_layout;
    }

    static class DynamicHeadHolder extends YCEpoxyHolder {

        private TextView momentsTopics;
        private TextView snsTopics;
        private TextView momentsArticles;
        private TextView usersAuth;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            momentsTopics = (TextView) view.findViewById(R.id.moments_topic);
            snsTopics = (TextView) view.findViewById(R.id.sns_topic);
            momentsArticles = (TextView) view.findViewById(R.id.moments_article);
            usersAuth = (TextView) view.findViewById(R.id.users_auth);
        }
    }
}
