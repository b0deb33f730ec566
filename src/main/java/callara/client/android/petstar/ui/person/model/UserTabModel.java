/*
 * Renders the tab row for a user's content (post, photo, article) and keeps the selected tab in
 * mType. bind colors the selected tab with R.color.vi and the others with c666666, and removes the
 * article tab when the model was built without articles. Taps do not change mType; they report the
 * tapped Type to OnUserTabClickListener, and the switchTo methods set mType and rebind the
 * attached holder so the colors update in place.
 */
package callara.client.android.petstar.ui.person.model;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;

public class UserTabModel extends YCEpoxyModelWithHolder<UserTabModel.TabHolder> {
    /**
     * The constructor overwrites this default. It holds one of the Type constants; any other int
     * leaves every tab in the unselected color.
     */
    private int mType = Type.POST;
    private OnUserTabClickListener mListener;
    private boolean mHasArticle;

    public UserTabModel(int type, boolean hasArticle) {
        mType = type;
        mHasArticle = hasArticle;
    }

    /**
     * One instance shared by all three tab views. The null check runs on each click, so the
     * listener may be set after bind.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.user_tab_post:
                    if (mListener != null) {
                        mListener.onUserTabClick(Type.POST);
                    }
                    break;
                case R.id.user_tab_photo:
                    if (mListener != null) {
                        mListener.onUserTabClick(Type.PHOTO);
                    }
                    break;
                case R.id.user_tab_article:
                    if (mListener != null) {
                        mListener.onUserTabClick(Type.ARTICLE);
                    }
                    break;
            }
        }
    };

    /**
     * Rebinds right away only while a holder is attached; otherwise the new selection shows at the
     * next bind.
     */
    public void switchToPost() {
        if (!isPostType()) {
            mType = Type.POST;
        }
        if (getHolder() != null) {
            bind(getHolder());
        }
    }

    /**
     * Same rebind rule as switchToPost.
     */
    public void switchToPhoto() {
        mType = Type.PHOTO;
        if (!isPhotoType()) {
            mType = Type.PHOTO;
        }
        if (getHolder() != null) {
            bind(getHolder());
        }
    }

    /**
     * Same rebind rule as switchToPost.
     */
    public void switchToArticle() {
        mType = Type.ARTICLE;
        if (!isPhotoType()) {
            mType = Type.ARTICLE;
        }
        if (getHolder() != null) {
            bind(getHolder());
        }
    }

    public void setOnUserTabClickListener(OnUserTabClickListener listener) {
        mListener = listener;
    }

    public boolean isPostType() {
        return mType == Type.POST;
    }

    public boolean isPhotoType() {
        return mType == Type.PHOTO;
    }

    public boolean isArticle() {
        return mType == Type.ARTICLE;
    }

    /**
     * All three colors are set again on each bind, so exactly one tab shows vi when mType is a
     * Type constant. The same click listener instance is attached every time.
     */
    @Override
    public void bind(TabHolder holder) {
        super.bind(holder);
        Context ctx = holder.posterTextView.getContext();
        holder.posterTextView.setTextColor(ctx.getResources().getColor(isPostType() ? R.color.vi : R.color.c666666));
        holder.photoTextView.setTextColor(ctx.getResources().getColor(isPhotoType() ? R.color.vi : R.color.c666666));
        holder.articleTextView.setTextColor(ctx.getResources().getColor(isArticle() ? R.color.vi : R.color.c666666));
        holder.posterTextView.setOnClickListener(mClickListener);
        holder.photoTextView.setOnClickListener(mClickListener);
        holder.articleTextView.setOnClickListener(mClickListener);
        // GONE takes the article tab out of the layout, so it cannot be tapped while hidden.
        holder.articleTextView.setVisibility(mHasArticle ? View.VISIBLE : View.GONE);
    }

    @Override
    protected TabHolder createNewHolder() {
        return new UserTabModel.TabHolder();
    }

    @Override
    public int getSpanSize(int spanCount, int position, int itemCount) {
        return spanCount;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.user_tab_layout;
    }

    public interface OnUserTabClickListener {
        void onUserTabClick(int type);
    }

    public class TabHolder extends YCEpoxyHolder {
        public TextView posterTextView;
        public TextView photoTextView;
        public TextView articleTextView;

        /**
         * Runs once per created view: sets the white background and the fixed tab labels, and
         * leaves color and visibility to bind.
         */
        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            itemView.setBackgroundResource(R.color.white);
            posterTextView = itemView.findViewById(R.id.user_tab_post);
            photoTextView = itemView.findViewById(R.id.user_tab_photo);
            articleTextView = itemView.findViewById(R.id.user_tab_article);

            posterTextView.setText(PetStringUtil.getString(R.string.main_page));
            photoTextView.setText(PetStringUtil.getString(R.string.pet_text_251));
            articleTextView.setText(PetStringUtil.getString(R.string.moments_article));
        }
    }

    /**
     * These values are stored in mType and passed to onUserTabClick.
     */
    public static class Type {
        public static final int POST = 1;
        public static final int PHOTO = 2;
        public static final int ARTICLE = 3;
    }
}
