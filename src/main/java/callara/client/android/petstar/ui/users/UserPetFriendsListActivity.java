/*
 * Shows the signed-in user's friends, followed users and fans as three pager tabs, with entry
 * points to search one list or to add a friend. The pager adapter creates each fragment on first
 * request and keeps it in a field. When a tab is selected, pageSelected reads those fields to
 * refresh the following or fans list and to swap the search hint. The search box maps the current
 * tab to a search type and opens SearchUserByTypeActivity, whose result rows open chats.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStrip;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * Description :用户 宠友圈列表Activity (宠友  关注  粉丝)
 */

public class UserPetFriendsListActivity extends PetstarActivity{

    private ViewPager mViewPager;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;

    /**
     * These fields stay null until the pager first asks for that position, which is why
     * pageSelected checks them before calling initData.
     */
    private UsersListFragment mMyFridentFragment;
    private MessageUserListFragment mAttentionUserFragment;
    private MessageUserListFragment mMyFansFragment;

    public static void launch(Activity activity) {

        if (activity != null){
            activity.startActivity(new Intent(activity,UserPetFriendsListActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_user_pet_friends_list);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setRightView(R.drawable.selector_ic_add_friend);
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AddFriendActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(13001);
            }
        });
    }

    private void initView(){

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);

        View searchView = findViewById(R.id.search_view);
        searchView.setBackground(ContextCompat.getDrawable(BaseApplication.app,R.drawable.corners_ffffff_5));
        searchView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Maps tab index to search type: tab 0 gives 4, tab 1 gives 2, tab 2 gives 3. Any
                // other index leaves type at 0, which is also the search screen's default.
                int type = 0;
                if (mViewPager.getCurrentItem() == 0){
                    type = 4;
                }else if (mViewPager.getCurrentItem() == 1){
                    type = 2;
                }else if (mViewPager.getCurrentItem() == 2){
                    type = 3;
                }
                SearchUserByTypeActivity.launch(getActivity(),type, SearchUserByTypeActivity.CLICK_ITEM_ACTION_CHAT);
            }
        });

        // With three pages, a limit of 3 keeps every tab's fragment attached while the user
        // swipes.
        mViewPager.setOffscreenPageLimit(3);
        PetFriendsListFragmentAdapter petFriendsListFragmentAdapter = new PetFriendsListFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(petFriendsListFragmentAdapter);
        // Skin colours are applied before the strip is bound to the pager.
        updateSlidingTabStrip();
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        // Page changes are taken from the tab strip's listener and sent to pageSelected.
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }
        });
        mPagerSlidingTabStrip.setOnTabItemClickListener(new PagerSlidingTabStrip.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(int position, int lastPosition) {
            }
        });
    }

    private void pageSelected(int position) {
        // The hint view is looked up on every selection and null-checked, so a layout without it
        // only skips the hint change.
        TextView hintText = (TextView) findViewById(R.id.hint_text);
        if (position == 0){//我的宠友
            if (hintText != null){
                hintText.setHint(PetStringUtil.getString(R.string.search_my_friends));
            }
        }else if (position == 1){//关注的用户
            if (hintText != null){
                hintText.setHint(PetStringUtil.getString(R.string.search_my_attention));
            }
                if (mAttentionUserFragment != null) {
                    mAttentionUserFragment.initData();
                }
        }else if (position == 2){//我的粉丝
            if (hintText != null){
                hintText.setHint(PetStringUtil.getString(R.string.search_my_fans));
            }
                if (mMyFansFragment != null) {
                    mMyFansFragment.initData();
                }
        }
        // The statistic is recorded with a 1-based tab number, for example 1 for the first tab.
        UmengStatistics.addStatisticEvent(39015004, position + 1);
    }

    public class PetFriendsListFragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * Both the tab order and the tab count come from this array. Its three titles must line up
         * with the positions that getItem handles.
         */
        private final String[] TITLES = {PetStringUtil.getString(R.string.pet_text_301), PetStringUtil.getString(R.string.pet_text_300),
                PetStringUtil.getString(R.string.pet_text_468)};

        public PetFriendsListFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        /**
         * Each position returns its cached fragment. If the state adapter asks again after
         * dropping a page, it gets the same instance back. Any position above 1 gets the fans
         * list.
         */
        @Override
        public Fragment getItem(int position) {
            if (position ==0){
                if (mMyFridentFragment == null){
                    mMyFridentFragment = UsersListFragment.newFriendUsersInstance(getLoginAccount().getUid());
                }
                return mMyFridentFragment;
            }else if (position ==1){
                if (mAttentionUserFragment == null){
                    mAttentionUserFragment = MessageUserListFragment.newAttentionsInstance(false);
                }
                return mAttentionUserFragment;
            }else {
                if (mMyFansFragment == null){
                    mMyFansFragment = MessageUserListFragment.newFansInstance(false);
                }
                return mMyFansFragment;
            }
        }
    }

    /**
     * Reads the indicator and text colours from SkinManager by key, with resource colours as
     * fallbacks. It returns early if the strip is not set yet, and any exception is printed and
     * swallowed so styling cannot stop setup.
     */
    public void updateSlidingTabStrip() {
        try {
            if (mPagerSlidingTabStrip == null)
                return;
            mPagerSlidingTabStrip.setIndicatorColor(SkinManager.getInstance()
                    .getColor("skin_bg_tab_indicator", R.color.skin_bg_tab_indicator));
            mPagerSlidingTabStrip.setTextColor(SkinManager.getInstance()
                    .getColor("skin_tab_indicator_txt", R.color.skin_tab_indicator_txt));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
