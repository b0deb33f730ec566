/*
 * A list model that binds one of the user's help posts into a row. The row shows the title, the
 * content, the formatted creation time, a review-status label, an accepted label, an image
 * indicator and an optional category image. The post is passed in at construction and read on each
 * bind. The category image URL is looked up in the subclass's getCategoryMap, keyed by the post's
 * type. InnerHolder finds the row's views once and caps the title width.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.Map;

public abstract class MyHelpModel extends YCEpoxyModelWithHolder<MyHelpModel.InnerHolder> {

    /**
     * The field is public and can be reassigned; bind reads it each time it runs, so a new value
     * shows on the next bind.
     */
    public ExpertHelpBean model;

    public MyHelpModel(ExpertHelpBean model) {
        this.model = model;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.my_help_list_item;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // With a null model nothing is set, so the holder's views keep whatever they last showed.
        if (model != null){
            holder.titleView.setText(model.title);
            holder.contentView.setText(model.content);
            holder.timeView.setText(PetTimeUtils.timeFormat(model.createTime));
            //标记
            if (model.expertReview == 1){
                // expertReview values 1 and 2 each pick one of two reply labels. Any other value
                // shows the no-review label only while the post is not accepted, and hides the
                // label once it is accepted.
                holder.reviewStatusView.setVisibility(View.VISIBLE);
                holder.reviewStatusView.setText(PetStringUtil.getString(R.string.talent_reply));
            }else if (model.expertReview == 2){
                holder.reviewStatusView.setVisibility(View.VISIBLE);
                holder.reviewStatusView.setText(PetStringUtil.getString(R.string.doctor_reply));
            }else {
                if (!model.isAccepted()){
                    holder.reviewStatusView.setVisibility(View.VISIBLE);
                    holder.reviewStatusView.setText(PetStringUtil.getString(R.string.no_review));
                }else {
                    holder.reviewStatusView.setVisibility(View.GONE);
                }
            }

            // This condition reduces to showing the accepted label only when the post is not
            // accepted and expertReview is 1 or 2. For example, expertReview 2 with a post that is
            // not accepted shows both the doctor label and the accepted label. expertReview 0 with
            // an accepted post shows neither.
            if (model.isAccepted() || (!model.isAccepted() && (model.expertReview != 1 && model.expertReview != 2))){
                holder.acceptedView.setVisibility(View.GONE);
            }else {
                holder.acceptedView.setVisibility(View.VISIBLE);
            }

            //是否有图片
            holder.hasImgView.setVisibility(model.hasImage() ? View.VISIBLE : View.GONE);

            //显示类型
            holder.classifyView.setVisibility(View.GONE);
            // The category image is hidden at the start of each bind and shown only when the map
            // holds a non-empty URL for model.type. A null map, a missing key or an empty value
            // all leave it hidden. getCategoryMap is called twice, so it needs to return the same
            // map both times.
            if (getCategoryMap() != null){
                String type = getCategoryMap().get(model.type);
                if (!TextUtils.isEmpty(type)){
                    holder.classifyView.setVisibility(View.VISIBLE);
                    holder.classifyView.setImageURI(UriUtils.parseUri(type));
                }

            }
        }
    }

    //用来显示求助的分类的大图标
    public abstract Map<Integer, String> getCategoryMap();

    /**
     * Holds the row's views. They are looked up once in bindView and then reused by every call to
     * bind.
     */
    class InnerHolder extends YCEpoxyHolder {
        private TextView titleView;
        private ImageView hasImgView;
        private FrescoImageView classifyView;
        private TextView contentView;
        private TextView timeView;
        private TextView reviewStatusView;
        private TextView acceptedView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            titleView = (TextView) view.findViewById(R.id.title);
            hasImgView = (ImageView) view.findViewById(R.id.hasImg);
            classifyView = (FrescoImageView) view.findViewById(R.id.classify);
            contentView = (TextView) view.findViewById(R.id.content);
            timeView = (TextView) view.findViewById(R.id.time);
            reviewStatusView = (TextView) view.findViewById(R.id.review_status);
            acceptedView = (TextView) view.findViewById(R.id.accepted);
            // The title's maximum width is the screen width minus 90dp in pixels. It is set once
            // here because it does not depend on the post.
            titleView.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 90f));
        }
    }
}
