/*
 * Adapts one PosterBean into a list item that PosterModel renders. PosterModel asks this subclass,
 * through the overridden getters, for the date flags, image count and URL, type label, article
 * title, content and which layout to inflate, and each getter reads from the held bean. bind lets
 * PosterModel fill the holder first, then adds two click handlers that pass the same bean to an
 * OnPostClickListener: one for the whole item and one for the optional type view.
 */
package callara.client.android.petstar.ui.person.model;

import android.support.annotation.NonNull;
import android.view.View;

import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.utils.OnClickListener;

public class UserPostModel extends PosterModel implements IYCModel<PosterBean> {
    private PosterBean mPoster;
    private OnPostClickListener mListener;
    /**
     * Returned unchanged by isShowDate and isShowYear; the one-argument constructor leaves both
     * false, mShowYear by Java's default value.
     */
    private boolean mShowDate;
    private boolean mShowYear;

    public UserPostModel(@NonNull final PosterBean poster) {
        mPoster = poster;
        mShowDate = false;
    }

    public UserPostModel(@NonNull final PosterBean poster, boolean showDate, boolean showYear) {
        mPoster = poster;
        mShowDate = showDate;
        mShowYear = showYear;
    }

    @Override
    public void bind(RecordHolder holder) {
        super.bind(holder);
        // Both handlers read mListener when the click happens, not at bind time, so a listener set
        // after bind still gets clicks, and a null listener makes clicks do nothing.
        holder.setItemOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mListener != null) {
                    mListener.onPostClick(mPoster);
                }
            }
        });
        // findViewById returns null when the inflated layout has no R.id.type view, so type clicks
        // are wired only for layouts that contain one.
        View typeView = holder.getItemView().findViewById(R.id.type);
        if (typeView != null) {
            typeView.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if (mListener != null) {
                        mListener.onPostTypeClick(mPoster);
                    }
                }
            });
        }
    }

    @Override
    public boolean isShowYear() {
        return mShowYear;
    }

    @Override
    public boolean isShowDate() {
        return mShowDate;
    }

    @Override
    public long getDate() {
        return mPoster.getCreateTime();
    }

    public void setOnPostClickListener(OnPostClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getImageCount() {
        return mPoster.getImageCount();
    }

    @Override
    public String getImageUrl() {
        return mPoster.getImageUrl();
    }

    @Override
    public String getTypeText() {
        return getTypeText(mPoster);
    }

    /**
     * Maps poster.type to a label. For type 4 it joins a prefix and the moment's own type text
     * with "-": the topic prefix when isFromTopic, otherwise the channel prefix, and just the
     * channel string when there is no moment post. Type 5, type 7 and any other value give an
     * empty string, not null.
     */
    private String getTypeText(PosterBean poster) {
        switch (poster.type) {
            case 1:
                return PetStringUtil.getString(R.string.my_poster_expert_help_title);
            case 2:
                return PetStringUtil.getString(R.string.pet_text_263);
            case 3:
                return PetStringUtil.getString(R.string.my_post_list_category_mate);
            case 4:
                MomentPostBean momentPost = poster.getMomentPostBean();
                if (momentPost != null && momentPost.isFromTopic()) {
                    return PetStringUtil.getString(R.string.party_topic) + "-" + momentPost.getTypeText();
                } else if (momentPost != null) {
                    return PetStringUtil.getString(R.string.channel) + "-" + momentPost.getTypeText();
                } else {
                    return PetStringUtil.getString(R.string.channel);
                }
            case 6:
                return PetStringUtil.getString(R.string.pet_walk);
            default:
                return "";
        }
    }

    @Override
    public boolean isVideo() {
        return mPoster.isVideo();
    }

    @Override
    public String getArticleTitle() {
        // Returns null unless both the moment post and its article exist; getDefaultLayout checks
        // the same pair to pick the article layout for type 4.
        if (mPoster.getMomentPostBean() != null && mPoster.getMomentPostBean().getArticleBean() != null) {
            return mPoster.getMomentPostBean().getArticleBean().title;
        }
        return null;
    }

    @Override
    public String getContent() {
        return mPoster.getContent();
    }

    /**
     * Checks run in order: type 7 first, whether or not it has images, then type 4 with an
     * article. Anything else, including type 4 without an article, picks image-and-text or
     * text-only by hasImage.
     */
    @Override
    protected int getDefaultLayout() {
        if (mPoster.type == 7) {
            return R.layout.record_image_text_item_layout_2;
        } else if (mPoster.type == 4 && mPoster.getMomentPostBean() != null
                && mPoster.getMomentPostBean().getArticleBean() != null) {
            return R.layout.article_list_small_model;
        } else {
            if (mPoster.hasImage()) {
                return R.layout.record_image_text_item_layout;
            } else {
                return R.layout.record_text_item_layout;
            }
        }
    }

    /**
     * Using the full span count makes each post fill a whole grid row.
     */
    @Override
    public int getSpanSize(int spanCount, int position, int itemCount) {
        return spanCount;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    @Override
    public PosterBean getData() {
        return mPoster;
    }

    /**
     * Both callbacks get the model's own mPoster reference.
     */
    public interface OnPostClickListener {
        void onPostClick(PosterBean poster);
        void onPostTypeClick(PosterBean poster);
    }

}
