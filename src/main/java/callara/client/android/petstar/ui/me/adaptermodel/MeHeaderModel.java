/*
 * Renders the header of the "Me" page as an Epoxy model. It fills in the avatar, name, level, uid,
 * four counters and two shop flags, and applies skin colours to every label. Profile data comes
 * from a server-supplied UserCenterBean when one has been set, and otherwise from the logged-in
 * Account with zeroed counters. The inner holder caches its views once in bindView and forwards
 * each tap to one of the abstract onClick methods that a subclass implements. A first-run guide
 * animation plays on the sign button and then on the message button, at most once per account.
 */
package callara.client.android.petstar.ui.me.adaptermodel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.http.bean.UserCenterBean;
import callara.client.android.library.store.local.sharepre.GuideTipPreferencesStore;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.anim.CircleShadowView;
import callara.client.android.petstar.ui.anim.MeGuideAnimationUtils;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.LevelView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.BadgeUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

/**
 * Abstract so the owner of the list supplies the click handlers. The holder is a non-static inner
 * class, so its listeners call those handlers on this model instance.
 */
public abstract class MeHeaderModel extends YCEpoxyModelWithHolder<MeHeaderModel.MeHeaderHolder> {

    /**
     * Stays null until setUserCenterBean is called. While it is null, bind takes the fallback
     * branch and shows the local account with zero counters.
     */
    private UserCenterBean mUserCenterBean;

    /**
     * Only stores the bean and does not redraw the view. The new data appears the next time Epoxy
     * calls bind, so callers must trigger a rebuild after setting it.
     */
    public void setUserCenterBean(UserCenterBean userCenterBean) {
        mUserCenterBean = userCenterBean;
    }


    @Override
    protected MeHeaderHolder createNewHolder() {
        return new MeHeaderHolder();
    }


    @Override
    protected int getDefaultLayout() {
        // The layout must contain every id that bindView looks up, because the casts and
        // setOnClickListener calls there assume each view exists.
        return R.layout.me_header_item;
    }

    @Override
    public void bind(MeHeaderHolder holder) {
        super.bind(holder);
        // Read before the null check but only used in the fallback branch below.
        Account account = AccountManager.getInstance().getLoginAccount();
        if (mUserCenterBean != null) {
            // Server branch: identity, level and uid come from the bean's user, and the four
            // counters from the bean's own totals.
            holder.mIconImageView.showUser(mUserCenterBean.user);
            holder.mNicknameSexTextView.setText(mUserCenterBean.user.getDisplayName());
            ViewUtils.setRightDrawable(holder.mNicknameSexTextView, mUserCenterBean.user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
            holder.mLevelTextView.setLevel(mUserCenterBean.user.level);
            holder.mUidTextView.setText(String.valueOf(mUserCenterBean.user.uid));
            // Counters go through LanguageUtil.getUnitString2 rather than String.valueOf, so large
            // totals are shown in the unit format that helper produces.
            holder.mDiamondTextView.setText(LanguageUtil.getUnitString2(mUserCenterBean.diamond));
            holder.mGoldTextView.setText(LanguageUtil.getUnitString2(mUserCenterBean.coin));
            holder.mCouponTextView.setText(LanguageUtil.getUnitString2(mUserCenterBean.couponCount));
            holder.mGiftTextView.setText(LanguageUtil.getUnitString2(mUserCenterBean.giftCount));
            // A flag is shown only for a strictly positive count. For example, a shoppingCartCount
            // of 0 gives GONE, so the flag also gives up its layout space.
            holder.mShopCartFlag.setVisibility(mUserCenterBean.shoppingCartCount > 0?View.VISIBLE:View.GONE);
            holder.mShopOrderFlag.setVisibility(mUserCenterBean.orderCount > 0?View.VISIBLE:View.GONE);
        } else {
            // Fallback branch with no server data yet: the avatar is built from
            // account.makeUserBean(), every counter shows a formatted 0 and both shop flags are
            // hidden.
            holder.mIconImageView.showUser(account.makeUserBean());
            holder.mNicknameSexTextView.setText(account.getDisplayName());
            ViewUtils.setRightDrawable(holder.mNicknameSexTextView, account.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
            holder.mLevelTextView.setLevel(account.getLevel());
            holder.mUidTextView.setText(String.valueOf(account.getUid()));
            holder.mDiamondTextView.setText(LanguageUtil.getUnitString2(0));
            holder.mGoldTextView.setText(LanguageUtil.getUnitString2(0));
            holder.mCouponTextView.setText(LanguageUtil.getUnitString2(0));
            holder.mGiftTextView.setText(LanguageUtil.getUnitString2(0));
            holder.mShopCartFlag.setVisibility(View.GONE);
            holder.mShopOrderFlag.setVisibility(View.GONE);
        }

        // The unread count is taken from the hosting activity, so this header must be bound inside
        // a MainActivity, or the cast of the view's context fails.
        BadgeUtils.setCount(holder.mUnReadMessageCountView, ((MainActivity)holder.mUnReadMessageCountView.getContext()).getUnReadMessageCount(), 0, 0);

        // Each colour call passes a skin key together with the colour resource of the same name.
        // Because colours are applied on every bind, a skin change shows up once the model is
        // bound again.
        holder.mNicknameSexTextView.setTextColor(SkinManager.getInstance().getColor("skin_main", R.color.skin_main));
        holder.mUidTextView.setTextColor(SkinManager.getInstance().getColor("skin_my_999999", R.color.skin_my_999999));
        holder.mPet.setTextColor(SkinManager.getInstance().getColor("skin_my_999999", R.color.skin_my_999999));
        holder.mMallMore.setTextColor(SkinManager.getInstance().getColor("skin_my_999999", R.color.skin_my_999999));

        // The grey 666666 group covers the entry labels of the counter, action and shop rows.
        holder.mGoldTv.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mGifeTv.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mMessage.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mSign.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mCouponTv.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mShopOrderTv.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));

        holder.mDiamod.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mPetLayout.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mShoppingCart.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mFriendLayout.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));

        holder.mCommunityTv.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mFavorites.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mAfterSale.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));
        holder.mDelivery.setTextColor(SkinManager.getInstance().getColor("skin_my_666666", R.color.skin_my_666666));

        // The counter values use a different skin key from their labels, so the numbers can be
        // coloured apart from the text beside them.
        holder.mGiftTextView.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name", R.color.skin_share_detail_review_user_name));
        holder.mGoldTextView.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name", R.color.skin_share_detail_review_user_name));
        holder.mCouponTextView.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name", R.color.skin_share_detail_review_user_name));
        holder.mDiamondTextView.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name", R.color.skin_share_detail_review_user_name));

        holder.mDailyManage.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name", R.color.skin_share_detail_review_user_name));
        holder.mMallTitle.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name", R.color.skin_share_detail_review_user_name));

        // The two separator views are coloured as backgrounds rather than text. They follow the
        // page background key so the gaps between sections match the skin.
        holder.mFirstMarginView.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
        holder.mSecondMarginView.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
    }

    /**
     * If the model has not been bound yet there is no holder, and nothing happens. The shown flag
     * is also left unsaved in that case, so a later call after binding can still play the guide.
     */
    public void initTip() {
        if (getHolder() != null) {
            getHolder().initTip();
        }
    }


    /**
     * Holds the views found once in bindView so that bind can set them without repeated lookups.
     * mAnimationUtils is the only mutable state besides the cached views.
     */
    class MeHeaderHolder extends  YCEpoxyHolder {
        private UserAvatarView mIconImageView;
        private TextView mNicknameSexTextView;
        private LevelView mLevelTextView;
        private TextView mUidTextView;
        private TextView mDiamondTextView;
        private TextView mGoldTextView;
        private TextView mCouponTextView;
        private TextView mGiftTextView;
        private ImageView mSignButton;
        private ImageView mSignButtonShadow;
        private ImageView mMessageButton;
        private ImageView mMessageButtonShadow;
         /**
          * Holds the guide animation that is currently running. It is replaced when the
          * message-button step starts and set to null when that step ends.
          */
         private MeGuideAnimationUtils mAnimationUtils;
        private CircleShadowView mSignCircle;
        private CircleShadowView mMessageCircle;
        private TextView mUnReadMessageCountView;
        private ImageView mShopCartFlag;
        private ImageView mShopOrderFlag;
        private TextView mPet;
        private TextView mGoldTv;
        private TextView mGifeTv;
        private TextView mCouponTv;
        private TextView mMessage;
        private TextView mSign;
        private TextView mPetLayout;
        private TextView mShoppingCart;
        private TextView mFriendLayout;
        private TextView mCommunityTv;
        private TextView mFavorites;
        private TextView mAfterSale;
        private TextView mDelivery;
        private TextView mMallMore;
        private TextView mDailyManage;
        private TextView mMallTitle;
        private TextView mShopOrderTv;
        private TextView mDiamod;
        private View mFirstMarginView;
        private View mSecondMarginView;

        /**
         * The flag is saved before the animation starts. The guide therefore counts as shown for
         * this account even if the animation is cut short, and it will not play again.
         */
        private void initTip() {
            if (!GuideTipPreferencesStore.hasShowedTipMeAnmition(AccountManager.getInstance().getLoginAccount())) {
                GuideTipPreferencesStore.saveHasShowedTipMeAnmition(AccountManager.getInstance().getLoginAccount(), true);
                playAnimation();
            }
        }


        /**
         * The parameters shadow the fields of the same name, so the same method drives either
         * button. Each call builds a fresh MeGuideAnimationUtils and overwrites mAnimationUtils.
         */
        private void play(ImageView mSignButton, ImageView mSignButtonShadow, CircleShadowView mSignCircle, AnimatorListenerAdapter message) {
            mAnimationUtils = new MeGuideAnimationUtils(mSignButton, mSignButtonShadow, mSignCircle, message);
            mAnimationUtils.start();
        }

        /**
         * The two steps run one after the other, not together. The message-button animation is
         * started only from the end callback of the sign-button animation, and the second end
         * callback drops the reference.
         */
        private void playAnimation() {
            play(mSignButton, mSignButtonShadow, mSignCircle, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    play(mMessageButton, mMessageButtonShadow, mMessageCircle, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (mAnimationUtils != null) {
                                mAnimationUtils = null;
                            }
                        }
                    });
                }
            });
        }

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            RelativeLayout mIconLayout = (RelativeLayout) view.findViewById(R.id.account_info_layout);
            mIconImageView = (UserAvatarView) view.findViewById(R.id.icon);
            // The nickname width is capped just below. For example, on a screen 1080px wide at
            // density 3, 175dp is 525px, so the name is limited to 1080 - 525 = 555px.
            mNicknameSexTextView = (TextView) view.findViewById(R.id.nickname);
            /**
             * 名称最大宽度 = 屏幕宽度 - 图标 - icon右边margin - 右边图标-左边margin - level宽度 - level到uid的间距 - uid最大宽度 - uid右边margin
             */
            mNicknameSexTextView.setMaxWidth(ScreenUtils.getScreenWidth(view.getContext())
                    - ScreenUtils.dp2px(view.getContext(), 175.0F));
            mLevelTextView = (LevelView) view.findViewById(R.id.level);
            mUidTextView = (TextView) view.findViewById(R.id.uid);
            mDiamondTextView = (TextView) view.findViewById(R.id.diamond);
            mGoldTextView = (TextView) view.findViewById(R.id.gold);
            mCouponTextView = (TextView) view.findViewById(R.id.coupon);
            mGiftTextView = (TextView) view.findViewById(R.id.gift);
            mSignButton = (ImageView)view.findViewById(R.id.sign_button);
            mSignButtonShadow = (ImageView)view.findViewById(R.id.sign_button_shadow);
            mSignCircle = (CircleShadowView) view.findViewById(R.id.sign_circle);

            // Each circle gets its own five-entry colour array here, before initTip can start an
            // animation on it.
            mSignCircle.setColor(new int[]{0xff5788FF, 0xff6C9AFF, 0xff7AA6FF, 0xff8EB8FF, 0xff9CC4FF});

            mMessageButton = (ImageView)view.findViewById(R.id.message_button);
            mMessageButtonShadow = (ImageView)view.findViewById(R.id.message_button_shadow);
            mMessageCircle = (CircleShadowView) view.findViewById(R.id.message_circle);

            mMessageCircle.setColor(new int[]{0xffff5770, 0xffff6f84, 0xffff8295, 0xffff97a6, 0xffff9fad});


            // This is the badge view that bind passes to BadgeUtils.setCount.
            mUnReadMessageCountView = (TextView)view.findViewById(R.id.message_count);

            mShopCartFlag = (ImageView)view.findViewById(R.id.shop_cart_flag);
            mShopOrderFlag = (ImageView)view.findViewById(R.id.shop_order_flag);

            // These label views are looked up only so that bind can recolour them. The pets,
            // friend, favorites, after-sales and delivery ids are also click targets below.
            mPet = (TextView) view.findViewById(R.id.tv_pet_id);
            mGoldTv = (TextView) view.findViewById(R.id.gold_tv);
            mMallMore = (TextView) view.findViewById(R.id.mall_more);
            mMessage = (TextView) view.findViewById(R.id.message_text);
            mSign = (TextView) view.findViewById(R.id.sign_text);
            mPetLayout = (TextView) view.findViewById(R.id.pets_layout);
            mShoppingCart = (TextView) view.findViewById(R.id.shopping_cart);
            mFriendLayout = (TextView) view.findViewById(R.id.friend_layout);
            mFavorites = (TextView) view.findViewById(R.id.favorites_layout);
            mAfterSale = (TextView) view.findViewById(R.id.after_sales_layout);
            mDelivery = (TextView) view.findViewById(R.id.delivery_address_layout);

            mCommunityTv = (TextView) view.findViewById(R.id.community_layout);
            mGifeTv = (TextView) view.findViewById(R.id.gift_tv);
            mCouponTv = (TextView) view.findViewById(R.id.coupon_tv);
            mDiamod = (TextView) view.findViewById(R.id.diamond_tv);

            mDailyManage = (TextView) view.findViewById(R.id.daily_manage);

            mMallTitle = (TextView) view.findViewById(R.id.mall_title);
            mShopOrderTv = (TextView) view.findViewById(R.id.shop_order);

            mFirstMarginView = view.findViewById(R.id.first_margin_view);
            mSecondMarginView = view.findViewById(R.id.second_margin_view);

            // Every listener forwards to exactly one abstract handler and passes no arguments. The
            // holder contains no navigation logic of its own.
            mIconLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickAccount();
                }
            });
            view.findViewById(R.id.sign_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickSign();
                }
            });
            // The whole message layout is the click target, not just the button image that the
            // guide animates.
            view.findViewById(R.id.message_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickMessage();
                }
            });

            view.findViewById(R.id.diamond_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickDiamond();
                }
            });

            view.findViewById(R.id.gold_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickGold();
                }
            });

            view.findViewById(R.id.coupon_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickCoupon();
                }
            });

            view.findViewById(R.id.gift_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickGift();
                }
            });

            // For this entry the label id itself receives the click, unlike the shopping cart and
            // shop order entries, whose enclosing layout ids receive it.
            view.findViewById(R.id.pets_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickPet();
                }
            });

            view.findViewById(R.id.friend_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickFriend();
                }
            });
            // Community is the only entry that is wired through its cached field rather than a
            // fresh findViewById lookup.
            mCommunityTv.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickCommunity();
                }
            });
            view.findViewById(R.id.favorites_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickFavorites();
                }
            });
            // The tap target is shopping_cart_layout, while only the shopping_cart label inside it
            // is recoloured.
            view.findViewById(R.id.shopping_cart_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickShoppingCart();
                }
            });
            view.findViewById(R.id.shop_order_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickShopOrder();
                }
            });
            view.findViewById(R.id.after_sales_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickShopAfterSale();
                }
            });
            view.findViewById(R.id.delivery_address_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickDeliveryAddress();
                }
            });
            // A tap on the mall title row goes to onClickMallMore.
            view.findViewById(R.id.mall_title_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickMallMore();
                }
            });
        }
    }


    /**
     * Subclasses implement these handlers. Each is called only from a holder listener, with no
     * arguments, so an implementation must fetch any data it needs itself.
     */
    public abstract void onClickSign();
    public abstract void onClickMessage();
    public abstract void onClickAccount();

    /**
     * The four counter entries each map to their own handler, regardless of whether bind showed
     * server totals or zeros.
     */
    public abstract void onClickDiamond();
    public abstract void onClickGold();
    public abstract void onClickCoupon();
    public abstract void onClickGift();

    /**
     * Shop and social entries. onClickShopAfterSale and onClickDeliveryAddress are reached through
     * the label ids after_sales_layout and delivery_address_layout.
     */
    public abstract void onClickPet();
    public abstract void onClickFriend();
    public abstract void onClickShoppingCart();
    public abstract void onClickCommunity();
    public abstract void onClickFavorites();
    public abstract void onClickShopOrder();
    public abstract void onClickShopAfterSale();
    public abstract void onClickDeliveryAddress();
    public abstract void onClickMallMore();
}
