/*
 * Screen for finding and inviting friends. onSafeCreate inflates the layout, reads the login
 * account's invite code, sets up the title bar with back and QR-scan actions, and loads the
 * recommended and nearby user fragments into the two pages of a ViewFlipper. onSafePostCreate then
 * attaches the click handlers, which depend on the buttons and invite code set up before. The
 * handlers open search, launch invite screens for Weibo or contacts, share an invite link to
 * WeChat, WeChat Moments or QQ, and flip between the two pages, logging statistics events along
 * the way.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.qrcode.CaptureActivity;
import callara.client.android.petstar.ui.setting.invite.InviteContactFriendActivity;
import callara.client.android.petstar.ui.setting.invite.InviteSinaFriendActivity;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

/**
 * 添加好友
 */
public class AddFriendActivity extends PetstarActivity {

    /**
     * Assigned only once, at creation. It is embedded in every shared invite link and passed to
     * the Weibo invite screen.
     */
    private String mInviteCode;
    /**
     * Page 0 holds the recommended-user fragment and page 1 the nearby one; the two tab buttons
     * switch between them.
     */
    private ViewFlipper mSwitcher;
    private RecommendUserFragment mRecommendUserFragment;
    private NearUserFragment mNearUserFragment;
    private TextView mRecommendBtn, mNearBtn;

    /**
     * A null source is ignored, so nothing is started.
     */
    public static void launch(Activity source) {
        if (source != null) {
            Intent starter = new Intent(source, AddFriendActivity.class);
            source.startActivity(starter);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_message_invite_friend);
        mInviteCode = getLoginAccount().getInviteCode();
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        setListener();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The right-side icon opens the QR code scanner.
        titleBar.setRightView(R.drawable.add_friend_scan_code_icon);
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                CaptureActivity.launch(getActivity());
            }
        });
    }

    private void initView() {
        mSwitcher = (ViewFlipper) findViewById(R.id.switcher_layout);
        mRecommendBtn = (TextView) findViewById(R.id.recommend_btn);
        mNearBtn = (TextView) findViewById(R.id.near_btn);
        // Starts on the recommended page and colors its button as selected; the nearby button
        // keeps its layout color until a tab is tapped.
        mSwitcher.setDisplayedChild(0);
        // Both fragments are added up front, so switching tabs only flips the displayed page and
        // never creates a fragment.
        loadRecommendDetailFragment();
        loadNearFragment();
        mRecommendBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
    }

    //加载宠友推荐列表详情Fragment
    private void loadRecommendDetailFragment() {
        // Returns before starting a transaction once the activity is destroyed.
        if (isDestroyedActivity()) {
            return;
        }

        // The null check adds at most one instance per activity object. commitAllowingStateLoss
        // lets the commit go through even after state has been saved, but that transaction is then
        // not kept in the saved state.
        if (mRecommendUserFragment == null) {
            mRecommendUserFragment = RecommendUserFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.friend_recommend_detail, mRecommendUserFragment).commitAllowingStateLoss();
        }
    }

    //加载附近
    private void loadNearFragment() {
        if (isDestroyedActivity()) {
            return;
        }

        // Same pattern as the recommended fragment, targeting the nearby page's container.
        if (mNearUserFragment == null) {
            mNearUserFragment = NearUserFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.near_friend, mNearUserFragment).commitAllowingStateLoss();
        }
    }

    private void setListener() {
        getUIModule().setViewInertOnClickListener(R.id.title_search_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Visitors are stopped here before search opens; only then are the search screen
                // and the statistics event started.
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                SearchUserActivity.launch(getActivity(), 2);
                UmengStatistics.addStatisticEvent(13083);
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.weibo, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The numbers passed to addInvitePlatformStatistics follow the buttons: Weibo 1,
                // WeChat 2, Moments 3, QQ 4, contacts 5.
                addInvitePlatformStatistics(1);
                InviteSinaFriendActivity.launch(getActivity(), mInviteCode);
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.wechat, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addInvitePlatformStatistics(2);
                // The statistic is logged before this check, so a tap while offline is still
                // counted but only shows the network toast.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                    return;
                }
                // The link combines the share source, the user's id and the invite code. It is
                // final so the completion callback can report the same link after sharing.
                final String invitefriendUrl = WebUrlConfig.getInviteFriendUrl(WebUrlConfig.SHARE_FROM_WECHAT, getLoginAccount().getUid(), mInviteCode);
                String title = PetStringUtil.getString(R.string.share_friend_title);
                String desc = PetStringUtil.getString(R.string.share_friend_content);
                getThirdShareModule().shareToWechat(title, desc, ThirdShareModule.LOGO_IMAGE_PATH, invitefriendUrl, 4, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platform) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1395));
                        BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, getLoginAccount().getUid(), invitefriendUrl, WebUrlConfig.SHARE_FROM_WECHAT, null);
                    }

                    @Override
                    public void onError(String platform, Throwable throwable) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_5));
                    }

                    @Override
                    public void onCancel(String platform) {

                    }
                });
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.wechat_moments, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addInvitePlatformStatistics(3);
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                    return;
                }
                // Same flow as WeChat, but the Moments source is used in both the link and the
                // report, and only the description string is taken from resources.
                final String invitefriendUrl = WebUrlConfig.getInviteFriendUrl(WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, getLoginAccount().getUid(), mInviteCode);
                String desc = PetStringUtil.getString(R.string.share_friend_content);
                getThirdShareModule().shareToWechatMoments(desc, " ", ThirdShareModule.LOGO_IMAGE_PATH, invitefriendUrl, 4, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platform) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1395));
                        BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, getLoginAccount().getUid(), invitefriendUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, null);
                    }

                    @Override
                    public void onError(String platform, Throwable throwable) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_5));
                    }

                    @Override
                    public void onCancel(String platform) {

                    }
                });
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.qq, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addInvitePlatformStatistics(4);
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                    return;
                }
                String title = PetStringUtil.getString(R.string.share_friend_title);
                String desc = PetStringUtil.getString(R.string.share_friend_content);
                // QQ uses the same title and description strings as WeChat, with its own source in
                // the link and the report.
                final String invitefriendUrl = WebUrlConfig.getInviteFriendUrl(WebUrlConfig.SHARE_FROM_QQ, getLoginAccount().getUid(), mInviteCode);
                final String logoUrl = ThirdShareModule.LOGO_IMAGE_PATH;
                getThirdShareModule().shareToQQ(title, desc, logoUrl, invitefriendUrl, true, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platform) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1395));
                        BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, getLoginAccount().getUid(), invitefriendUrl, WebUrlConfig.SHARE_FROM_QQ, null);
                    }

                    @Override
                    public void onError(String platform, Throwable throwable) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_5));
                    }

                    @Override
                    public void onCancel(String platform) {

                    }
                });
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.contact, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addInvitePlatformStatistics(5);
                // Contacts, like Weibo, opens a dedicated invite screen without a network check.
                InviteContactFriendActivity.launch(getActivity());
            }
        });

        mRecommendBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Shows page 0, swaps the two buttons' colors and logs page number 1 through
                // addStatistics.
                mSwitcher.setDisplayedChild(0);
                mNearBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                mRecommendBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                addStatistics(1);
            }
        });

        mNearBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Mirror of the recommended tab: shows page 1, swaps the colors the other way and
                // logs page number 2.
                mSwitcher.setDisplayedChild(1);
                mNearBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                mRecommendBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                addStatistics(2);
            }
        });
    }

    /**
     * Records a tab switch with its page number: 1 for recommended, 2 for nearby.
     */
    private void addStatistics(int page) {
        UmengStatistics.addStatisticEvent(13085, page);
    }

    /**
     * Records which invite channel was tapped, using the same event code for every channel and the
     * platform number as the only difference.
     */
    private void addInvitePlatformStatistics(int platform) {
        UmengStatistics.addStatisticEvent(36016003, platform);
    }

}
