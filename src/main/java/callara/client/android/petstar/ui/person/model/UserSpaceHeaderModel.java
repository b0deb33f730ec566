/*
 * Builds the profile header row of a user space list from a UserInfoBean. bind sends the account
 * part (user) to one refresh and the counters, signature and VIP badge to another. Each new holder
 * inflates two page views, puts them in a two-page ViewPager with a dot indicator, finds the
 * counter views in the item and the profile views in the pages, and wires one shared click handler
 * that forwards to OnHeaderClickListener. setDetailInfo swaps the bean, and the new data appears
 * only at the next bind.
 */
package callara.client.android.petstar.ui.person.model;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.me.EditSignActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.LevelView;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.utils.ScreenUtils;

public class UserSpaceHeaderModel extends YCEpoxyModelWithHolder<UserSpaceHeaderModel.HeaderHolder> implements IYCModel<UserInfoBean> {
    /**
     * Must be non-null before a holder is created or bound, because bindView and bind read its
     * user field directly.
     */
    private UserInfoBean mUserInfoBean;
    private OnHeaderClickListener mListener;
    /**
     * Applied to the indicator only inside addVipFlagToAuth, which runs on each bind, so a
     * listener set after bind takes effect at the next bind.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener;

    public UserSpaceHeaderModel(UserInfoBean userInfoBean) {
        mUserInfoBean = userInfoBean;
    }
    public void setOnHeadPagerChangeListener( ViewPager.OnPageChangeListener onPageChangeListener){
        this.onPageChangeListener = onPageChangeListener;
    }

    @Override
    protected HeaderHolder createNewHolder() {
        return new HeaderHolder();
    }

    /**
     * Does not rebind; the views keep the old values until bind runs again.
     */
    public void setDetailInfo(UserInfoBean detail) {
        mUserInfoBean = detail;
    }


    public UserInfoBean getDetailInfo() {
        return mUserInfoBean;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener onHeaderClickListener) {
        mListener = onHeaderClickListener;
    }

    @Override
    public void bind(HeaderHolder holder) {
        super.bind(holder);
        // refreshAccountBaseInfo skips a null user, but refreshUserInfoUI still fills the counters
        // and the fallback signature.
        holder.refreshAccountBaseInfo(mUserInfoBean.user);
        holder.refreshUserInfoUI(mUserInfoBean);
    }

    @Override
    public int getSpanSize(int spanCount, int position, int itemCount) {
        return spanCount;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.recycler_head_item;
    }

    @Override
    public UserInfoBean getData() {
        return mUserInfoBean;
    }

    public interface OnHeaderClickListener {
        void onClickAttention();

        void onClickFans();

        void onClickLike();

        void onClickCharm();

        void onClickCover();
    }


    /**
     * Inner, not static, so it can read mUserInfoBean, mListener and onPageChangeListener of the
     * model that created it.
     */
    public class HeaderHolder extends YCEpoxyHolder {


        CirclePageIndicator mCirclePageIndicator;
        ViewPager viewPager;
        LevelView level;
        TextView attention;
        TextView fans;
        TextView dress;
        TextView like;
        TextView charm;
        TextView sign;
        View headLeft;
        View headRight;
        View likeLayout;
        View charmLayout;
        View attentionLayout;
        View fansLayout;
        UserAvatarView icon;
        ImageView sex;
        TextView name;
        TextView auth;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            viewPager = itemView.findViewById(R.id.view_pager);
            mCirclePageIndicator = itemView.findViewById(R.id.indicator);
            // The two pages are inflated with no parent, so they stay detached until the pager
            // adapter adds them. That is why the profile views below are looked up in these pages
            // and not in itemView.
            headLeft = LayoutInflater.from(itemView.getContext()).inflate(R.layout.user_head_layout_left, null);
            headRight = LayoutInflater.from(itemView.getContext()).inflate(R.layout.user_head_layout_right, null);
            likeLayout = itemView.findViewById(R.id.like_layout);
            charmLayout = itemView.findViewById(R.id.charm_layout);
            attentionLayout = itemView.findViewById(R.id.attention_layout);
            fansLayout = itemView.findViewById(R.id.fans_layout);
            like = itemView.findViewById(R.id.like);
            charm = itemView.findViewById(R.id.charm);
            attention = itemView.findViewById(R.id.attention);
            fans = itemView.findViewById(R.id.fans);

            sex = headLeft.findViewById(R.id.sex);
            icon = headLeft.findViewById(R.id.icon);
            level = headLeft.findViewById(R.id.level);
            name = headLeft.findViewById(R.id.name);
            dress = headLeft.findViewById(R.id.dress);
            auth = headRight.findViewById(R.id.authentication);
            sign = headRight.findViewById(R.id.sign);
            // At view creation, the signature opens the edit screen only on the viewer's own
            // profile, judged from the bean held at that moment; refreshUserInfoUI adds the same
            // handler on later binds when the signature is empty.
            if (mUserInfoBean.user != null && mUserInfoBean.isMe()) {
                sign.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        EditSignActivity.launch((Activity) itemView.getContext());
                    }
                });
            }

            // The adapter has a fixed two pages: position 0 shows the left page and any other
            // position the right one. instantiateItem adds the same stored view each time, so
            // destroyItem must remove it from the container first; otherwise addView would throw
            // because the view still has a parent.
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public boolean isViewFromObject(View view, Object o) {
                    return view.equals(o);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    super.destroyItem(container, position, object);
                    container.removeView((View) object);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View view;
                    if (position == 0) {
                        view = headLeft;
                    } else {
                        view = headRight;
                    }
                    container.addView(view);
                    return view;
                }

                @Override
                public int getCount() {
                    return 2;
                }
            });

            mCirclePageIndicator.setViewPager(viewPager);
            // Matches the adapter's fixed count of two pages.
            mCirclePageIndicator.setCount(2);


            // One listener serves five views and dispatches on the view id. mListener is checked
            // at click time, so taps before setOnHeaderClickListener are ignored. The cover case
            // fires only if the left page's root view has the id R.id.head_left.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener == null) {
                        return;
                    }
                    switch (v.getId()) {
                        case R.id.attention_layout:
                            mListener.onClickAttention();
                            break;
                        case R.id.fans_layout:
                            mListener.onClickFans();
                            break;
                        case R.id.like_layout:
                            mListener.onClickLike();
                            break;
                        case R.id.charm_layout:
                            mListener.onClickCharm();
                            break;
                        case R.id.head_left:
                            mListener.onClickCover();
                            break;
                    }
                }
            };
            headLeft.setOnClickListener(onClickListener);
            likeLayout.setOnClickListener(onClickListener);
            attentionLayout.setOnClickListener(onClickListener);
            charmLayout.setOnClickListener(onClickListener);
            fansLayout.setOnClickListener(onClickListener);
        }

        /**
         * A null user returns early and leaves the left page as it was last bound. The avatar
         * click opens the image viewer with the WebP URL built from this bind's user icon.
         */
        private void refreshAccountBaseInfo(UserBean detail) {
            if (detail == null) {
                return;
            }
            icon.showUser(detail);
            name.setText(detail.getDisplayName());
            sex.setImageResource(detail.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
            sex.setVisibility(View.VISIBLE);
            level.setLevel(detail.level);
            dress.setText(detail.cityName);
            icon.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    ShowImagesActivity.launch((Activity) icon.getContext(), ImageDisplayer.getWebPPicUrl(detail.getIcon()));
                }
            });

        }

        private void refreshUserInfoUI(UserInfoBean userInfo) {
            if (userInfo == null) {
                return;
            }
            boolean isMe = userInfo.user != null && userInfo.isMe();
            // When user is null or signText is empty, the signature falls back to one of two
            // strings: one for the viewer's own profile and another for other users.
            String signStr = userInfo.user != null ? userInfo.user.signText : null;
            if (TextUtils.isEmpty(signStr)) {
                signStr = PetStringUtil.getString(isMe ? R.string.pet_text_347 : R.string.pet_text_415);
            }

            // isMe is true only when user is non-null, so reading userInfo.user here cannot hit a
            // null user.
            if (isMe && TextUtils.isEmpty(userInfo.user.signText)) {
                sign.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        EditSignActivity.launch((Activity) sign.getContext());
                    }
                });
            }
            sign.setText(signStr);

            // Passes the model's bean, not the argument; when called from bind they are the same
            // object.
            addVipFlagToAuth(mUserInfoBean);

            attention.setText(LanguageUtil.getUnitString(userInfo.attNum));
            fans.setText(LanguageUtil.getUnitString(userInfo.fansNum));
            like.setText(LanguageUtil.getUnitString(userInfo.likeNum));
            charm.setText(LanguageUtil.getUnitString(userInfo.charmValue));
        }

        /**
         * Shows the auth line only when the level gives both an icon and a name. For example,
         * level 3 gives the user VIP icon plus the level-3 title, but level 2 has an icon and no
         * name, so the line is hidden. INVISIBLE keeps its space in the layout.
         */
        private void addVipFlagToAuth(UserInfoBean bean) {
            final String vipName = getVipName(bean);
            int vipDrawable = getVipIconResId(bean);
            if (vipDrawable > 0 && !TextUtils.isEmpty(vipName)) {
                // "[vip]" is only a placeholder that the ImageSpan covers, so its five characters
                // are drawn as the icon and never as text.
                String signStr = String.format("[vip]%s", vipName);
                SpannableString spanString = new SpannableString(signStr);
                Drawable drawable = ContextCompat.getDrawable(BaseApplication.app, vipDrawable);
                // Scales the icon to 75% of its intrinsic size; for example, a 40x20 px drawable
                // is drawn at 30x15.
                int w = (int) (drawable.getIntrinsicWidth() * 0.75f);
                int h = (int) (drawable.getIntrinsicHeight() * 0.75f);
                drawable.setBounds(0, 0, w, h);
                ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM) {

                    @Override
                    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                        canvas.save();
                        // Nudge the icon down slightly so it lines up with the text
                        float d = ScreenUtils.dp2px(viewPager.getContext(), 1.75f);
                        canvas.translate(x, d);
                        drawable.draw(canvas);
                        canvas.restore();
                    }
                };
                spanString.setSpan(span, 0, "[vip]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                auth.setText(spanString);
                auth.setVisibility(View.VISIBLE);
            } else {
                auth.setVisibility(View.INVISIBLE);
            }


            // Registered on the indicator, not on the pager, and set again on every refresh.
            if (onPageChangeListener != null) {
                mCirclePageIndicator.setOnPageChangeListener(onPageChangeListener);
            }
        }

        /**
         * Icon by VIP level: 1, 3, 4, 6 and 7 get the user VIP icon, 2 the expert icon and 5 the
         * hot icon. Any other level, or a null bean or user (read as 0), returns 0, which means no
         * icon.
         */
        private int getVipIconResId(UserInfoBean detail) {
            int vipLevel = detail != null && detail.user != null ? detail.user.getVipLevel() : 0;
            if (vipLevel == 1 || vipLevel == 3
                    || vipLevel == 4 || vipLevel == 6 || vipLevel == 7) {
                return R.drawable.user_vip_icon;
            } else if (vipLevel == 2) {
                return R.drawable.expert_vip_icon;
            } else if (vipLevel == 5) {
                return R.drawable.user_hot_icon;
            }
            return 0;
        }

        /**
         * Levels 1 and 5 use the bean's authExplain, so an empty value hides the badge. Levels 3
         * and 4 share one title string. Level 2 and unknown levels return null.
         */
        private String getVipName(UserInfoBean detail) {
            int vipLevel = detail != null && detail.user != null ? detail.user.getVipLevel() : 0;
            if (vipLevel == 1 || vipLevel == 5) {
                return detail.authExplain;
            } else if (vipLevel == 3 || vipLevel == 4) {
                return PetStringUtil.getString(R.string.vip_title_name_3);
            } else if (vipLevel == 6) {
                return PetStringUtil.getString(R.string.vip_title_name_6);
            } else if (vipLevel == 7) {
                return PetStringUtil.getString(R.string.vip_title_name_7);
            }
            return null;
        }

    }

}
