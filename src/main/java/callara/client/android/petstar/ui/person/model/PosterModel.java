/*
 * An Epoxy model for one post record row, where the layout a subclass returns from
 * getDefaultLayout decides which holder class is built. createNewHolder maps that layout to a
 * holder, and bind then calls the holder's bindData with this model. Each holder subclass calls
 * super first, so the shared content text is always filled, and then reads only the abstract
 * getters its layout needs. The date decoration methods are left for subclasses.
 */
package callara.client.android.petstar.ui.person.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.decoration.RecordDateDecoration;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;

public abstract class PosterModel extends YCEpoxyModelWithHolder<PosterModel.RecordHolder> implements RecordDateDecoration.DateDecoration {

    /**
     * Subclasses must implement every getter, even those their chosen layout never reads.
     */
    public abstract String getContent();

    public abstract String getTypeText();

    public abstract String getImageUrl();

    public abstract boolean isVideo();

    public abstract int getImageCount();

    public abstract String getArticleTitle();

    /**
     * The base holder fills the content text. Every layout therefore needs an R.id.content view,
     * because each subclass runs this bindView and bindData first.
     */
    public static class RecordHolder extends YCEpoxyHolder {

        TextView content;

        protected RecordHolder() {}

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            content = (TextView) view.findViewById(R.id.content);
        }

        protected void bindData(PosterModel model) {
            content.setText(model.getContent());
        }

    }

    private static class RecordText extends RecordHolder {

        TextView typeTextView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            typeTextView = (TextView) view.findViewById(R.id.type);
        }

        @Override
        protected void bindData(PosterModel model) {
            super.bindData(model);
            // The type label collapses when there is no text, so text-only rows take no space for
            // it.
            if (TextUtils.isEmpty(model.getTypeText())) {
                typeTextView.setVisibility(View.GONE);
            } else {
                typeTextView.setText(model.getTypeText());
                typeTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private static class RecordArticle extends RecordHolder {

        FrescoImageView iconView;
        TextView titleTextView;
        TextView typeTextView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            iconView = (FrescoImageView) view.findViewById(R.id.icon);
            titleTextView = (TextView) view.findViewById(R.id.title);
            typeTextView = (TextView) view.findViewById(R.id.type);
        }

        @Override
        protected void bindData(PosterModel model) {
            super.bindData(model);
            iconView.setImageURI(model.getImageUrl());
            titleTextView.setText(model.getArticleTitle());
            // Unlike RecordText, the article row always leaves the type label visible, even when
            // its text is empty.
            typeTextView.setText(model.getTypeText());
        }
    }

    private static class RecordImageText extends RecordHolder {

        FrescoImageView iconView;
        TextView typeTextView;
        ImageView play1;
        TextView imageNum;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            iconView = (FrescoImageView) view.findViewById(R.id.icon);
            typeTextView = (TextView) view.findViewById(R.id.type);

            play1 = (ImageView) view.findViewById(R.id.play1);
            imageNum = (TextView) view.findViewById(R.id.image_num);
        }

        @Override
        protected void bindData(PosterModel model) {
            super.bindData(model);
            iconView.setImageURI(model.getImageUrl());
            typeTextView.setText(model.getTypeText());
            // The play icon appears only for video posts.
            play1.setVisibility(model.isVideo() ? View.VISIBLE : View.GONE);

            // The count badge appears only for more than one image. For example, 3 shows "3",
            // while 1 or 0 hides the badge.
            if (model.getImageCount() > 1){
                imageNum.setText(String.valueOf(model.getImageCount()));
                imageNum.setVisibility(View.VISIBLE);
            }else{
                imageNum.setVisibility(View.GONE);
            }
        }
    }

    private static class RecordImageText2 extends RecordHolder {

        FrescoImageView iconView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            iconView = (FrescoImageView) view.findViewById(R.id.icon);
        }

        @Override
        protected void bindData(PosterModel model) {
            super.bindData(model);
            iconView.setImageURI(model.getImageUrl());
        }
    }

    @Override
    public void bind(RecordHolder holder) {
        super.bind(holder);
        // All per-layout work happens in the holder, which was chosen when it was created.
        holder.bindData(this);
    }

    /**
     * Final, so the holder type always follows getDefaultLayout. Any layout not listed gets
     * RecordText, which needs both R.id.content and R.id.type views.
     */
    @Override
    protected final RecordHolder createNewHolder() {
        switch (getDefaultLayout()) {
            case R.layout.article_list_small_model :
                return new RecordArticle();
            case R.layout.record_image_text_item_layout :
                return new RecordImageText();
            case R.layout.record_image_text_item_layout_2 :
                return new RecordImageText2();
            default:
                return new RecordText();
        }
    }
}
