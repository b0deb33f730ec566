/*
 * Renders the header of a pet's space page: avatar, name, gender icon, a breed or elapsed-time
 * line, a notice button and the like count. bind passes the detail bean and the isMe flag to the
 * holder. The holder fills the views and sets click handlers that open the avatar image viewer,
 * open a web page for likes, or call the header listener for notices. setData only replaces the
 * bean, so new data appears at the next bind.
 */
package callara.client.android.petstar.ui.pet.model;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.HonorView;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class PetSpaceHeaderModel extends YCEpoxyModelWithHolder<PetSpaceHeaderModel.HeaderHolder> {

    public interface OnPetHeaderListener {
        void onPetNoticeClick();
    }

    /**
     * May be null; bind then leaves the views exactly as laid out.
     */
    private GetPetDetailBean mDetailBean;

    /**
     * Controls whether the notice button is visible and, together with the pet's dates, whether
     * the breed or the elapsed time is shown.
     */
    private boolean mIsMe;

    private OnPetHeaderListener mListener;

    public PetSpaceHeaderModel(GetPetDetailBean detailBean, boolean isMe) {
        mDetailBean = detailBean;
        mIsMe = isMe;
    }

    public void setData(GetPetDetailBean detailBean) {
        mDetailBean = detailBean;
    }

    public void setOnPetHeaderListener(OnPetHeaderListener l) {
        mListener = l;
    }

    @Override
    public void bind(HeaderHolder holder) {
        super.bind(holder);

        if (mDetailBean != null) {
            holder.bindData(mDetailBean, mIsMe);
            super.setOnItemClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {

                }
            });
        }
    }

    @Override
    protected HeaderHolder createNewHolder() {
        return new HeaderHolder();
    }

    /**
     * Always true when mIsMe is false. When mIsMe is true, it is true only if both goHomeTime and
     * dieTime are 0. For example, if the viewer is the owner and dieTime is nonzero, it returns
     * false and the elapsed-time line is shown.
     */
    private boolean showBreed() {
        return !mIsMe || (mDetailBean != null && mDetailBean.pet.goHomeTime == 0 && mDetailBean.pet.dieTime == 0);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.pet_space_header_layout;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    public class HeaderHolder extends YCEpoxyHolder {

        FrescoImageView mIconView;
        TextView mNickName;
        TextView mBehindView;
        HonorView mHonorView;
        TextView mNoticeView;
        ImageView mPetGenderView;

        protected void bindView(View itemView) {
            super.bindView(itemView);
            mIconView = (FrescoImageView) itemView.findViewById(R.id.icon);
            mNickName = (TextView) itemView.findViewById(R.id.nickname);
            mBehindView = (TextView) itemView.findViewById(R.id.behind_days);
            mHonorView = (HonorView) itemView.findViewById(R.id.like_num_txt);
            mNoticeView = (TextView) itemView.findViewById(R.id.notice);
            mPetGenderView = (ImageView) itemView.findViewById(R.id.pet_gender);
        }

        /**
         * Requires detailBean.pet and pet.breed to be non-null, because both are dereferenced
         * without checks.
         */
        public void bindData(final GetPetDetailBean detailBean, boolean isMe) {
            final PetBean petBean = detailBean.pet;

            mIconView.setImageURI(UriUtils.parseUri(petBean.getIcon()));
            mNickName.setText(petBean.name);
            mPetGenderView.setImageResource(petBean.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);

            // The notice view is shown only when the breed has a notice and isMe is true. Every
            // other case hides it.
            if (petBean.breed.hasNotice() && isMe) {
                mNoticeView.setVisibility(View.VISIBLE);
            } else {
                mNoticeView.setVisibility(View.GONE);
            }

            // The handler is attached whenever the breed has a notice, even when the view stays
            // hidden because isMe is false.
            if (petBean.breed.hasNotice()) {
                mNoticeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if (mListener != null) {
                            mListener.onPetNoticeClick();
                        }
                    }
                });
            }

            if (showBreed()) {
                ViewUtils.setLeftDrawable(mBehindView, R.drawable.icon_pet);
                mBehindView.setText(petBean.breed.name);
            } else {
                long behindTime = mDetailBean.pet.getBehindTime();
                // A positive elapsed time is formatted into the string resource and shown with its
                // icon; zero or a negative value hides the line.
                if (behindTime > 0) {
                    mBehindView.setText(String.format(PetStringUtil.getString(R.string.pet_text_247), behindTime));
                    mBehindView.setVisibility(View.VISIBLE);
                    ViewUtils.setLeftDrawable(mBehindView, R.drawable.ic_behind_time);
                } else {
                    mBehindView.setVisibility(View.GONE);
                }
            }

            mIconView.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // The cast requires the view's context to be an Activity, and the likes
                    // handler below requires a PetstarActivity. Any other context throws
                    // ClassCastException on click.
                    ShowImagesActivity.launch((Activity) mIconView.getContext(), ImageDisplayer.getWebPPicUrl(petBean.getIcon()));
                }
            });

            mHonorView.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // The likes page URL is built from the pet's icon, its name and the like count
                    // converted to a string.
                    PublicWebViewActivity.launch((PetstarActivity) mIconView.getContext(), WebUrlConfig.getLikeUrl(petBean.getIcon(), petBean.name, String.valueOf(detailBean.likeNum)), "");
                }
            });
            // Shows the like count in the honor view, which is also the tap target for the likes
            // page.
            mHonorView.setHonor(detailBean.likeNum);
        }
    }
}
