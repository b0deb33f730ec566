/*
 * Hosts a three-page contact pager (friends, following, fans), each page a
 * MessageUserListFragment, with a segment control on top and a search box. Tapping a segment
 * switches pages without animation; the page-change listener then syncs the segment and calls
 * initData on that page's fragment. The search box opens SearchUserByTypeActivity with a type
 * chosen from the current page. The adapter creates each fragment on first request and caches it
 * in a field that pageSelected reads, so a page not yet built is skipped.
 */
package callara.client.android.petstar.ui.users;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.segmentcontrol.SegmentControl;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

/**
 * 消息中的通讯录
 */

public class MessageContactFragment extends PetstarFragment {
    private ViewPager mViewPager;
    private SegmentControl mSegmentControl;

    public static MessageContactFragment newInstance() {
        return new MessageContactFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_contact, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // The click listener reads mViewPager only at click time, so assigning the pager
        // afterwards is fine.
        View searchView = view.findViewById(R.id.search_view);
        searchView.setBackground(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_e7e7e7_5_stroke_ffffff_bg));
        searchView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                //搜索
                int type = 0;
                // Page 0 maps to type 4, page 1 to 2, page 2 to 3; any other index leaves 0.
                if (mViewPager.getCurrentItem() == 0) {
                    type = 4;
                } else if (mViewPager.getCurrentItem() == 1) {
                    type = 2;
                } else if (mViewPager.getCurrentItem() == 2) {
                    type = 3;
                }
                SearchUserByTypeActivity.launch(getActivity(), type, 1);
            }
        });

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager_contacts);
        // With only three pages, a limit of 3 keeps every page attached once built.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        mSegmentControl = (SegmentControl) view.findViewById(R.id.segment_control);
        mSegmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // No smooth scroll; onPageSelected still fires and updates the segment and data.
                mViewPager.setCurrentItem(index, false);
            }
        });
        // Free width is screen width minus 22dp minus the measured segment text, split into 6 gaps
        // rounded up; e.g. 1080 − 66 (22dp at density 3) − 600 = 414, so a gap of 69.
        int moreWidth = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 22) - mSegmentControl.getTextMeasureWidth();
        int n = 6;
        int horizontalGap = (int) Math.ceil(moreWidth / (float) n);
        mSegmentControl.setHorizontalGap(horizontalGap);

    }

    @Override
    public void onSafeActivityCreated(final Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);

        // Child fragment manager, so the pages belong to this fragment; the adapter is attached
        // only after the views exist.
        MessageFragmentAdapter adapter = new MessageFragmentAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
    }

    /**
     * Each fragment may still be null if the adapter has not built that page yet.
     */
    private void pageSelected(final int position) {
        mSegmentControl.setSelectedIndex(position);
        if (position == 0) {
            if (mMyFridentFragment != null) {
                mMyFridentFragment.initData();
            }
        } else if (position == 1) {
            if (mAttentionUserFragment != null) {
                mAttentionUserFragment.initData();
            }
        } else if (position == 2) {
            if (mMyFansFragment != null) {
                mMyFansFragment.initData();
            }
        }
    }

    public class MessageFragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * Title order matches getItem positions: friends, following, fans.
         */
        private final String[] TITLES = {PetStringUtil.getString(R.string.pet_text_301), PetStringUtil.getString(R.string.pet_text_300)/*关注*/, PetStringUtil.getString(R.string.pet_text_468)/*粉丝*/};

        public MessageFragmentAdapter(FragmentManager fm) {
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

        @Override
        public Fragment getItem(int position) {
            // Builds each page once and returns the cached instance after that; any position other
            // than 0 or 1 yields the fans page.
            if (position == 0) {
                if (mMyFridentFragment == null) {
                    mMyFridentFragment = MessageUserListFragment.newFriendsInstance();
                }
                return mMyFridentFragment;
            } else if (position == 1) {
                if (mAttentionUserFragment == null) {
                    mAttentionUserFragment = MessageUserListFragment.newAttentionsInstance(false);
                }
                return mAttentionUserFragment;
            } else {
                if (mMyFansFragment == null) {
                    mMyFansFragment = MessageUserListFragment.newFansInstance(false);
                }
                return mMyFansFragment;
            }
        }
    }

    /**
     * Filled by MessageFragmentAdapter.getItem; null until that page is first requested.
     */
    private MessageUserListFragment mMyFridentFragment;
    private MessageUserListFragment mAttentionUserFragment;
    private MessageUserListFragment mMyFansFragment;
}
