/*
 * Loads the day rank list for one timestamp through DynamicController and lays its posts out as a
 * grid inside a ListView. The views are found in onSafeViewCreated, and the first load then runs
 * from onSafeActivityCreated. Later loads come from pull-to-refresh or from the retry on the
 * failure view. loadData feeds cached and fresh results into RankAdapter and drives both the
 * LoadingView and the pull-to-refresh state. The adapter maps the flat list to rows: row 0 shows
 * the first post large, row 1 the next two, and every later row three, with one holder class per
 * row type. Tapping a post opens its detail screen according to its dynamic type.
 */
package callara.client.android.petstar.ui.dynamic.share;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.DayRankListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareDayRankFragment extends PetstarFragment {

    /**
     * The time is stored under the key "time", which onSafeViewCreated reads back with getLong.
     */
    public static ShareDayRankFragment newInstance(long time) {
        Bundle args = new Bundle();
        args.putLong("time", time);
        ShareDayRankFragment fragment = new ShareDayRankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ListView mRecyclerView;
    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Screen width in pixels, read once in onSafeViewCreated. RankViewHolder1 sizes the first row
     * from it, so it must be set before the adapter inflates any row.
     */
    private int mScreenWidth;
    /**
     * Kept from onSafeCreateView because the adapter inflates every row layout with it.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * Created with the fragment, so isEmpty reports true until the first setData call.
     */
    private final RankAdapter mRankAdapter = new RankAdapter();
    private long mTime;

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        return mLayoutInflater.inflate(R.layout.fragment_square_day_rank_list, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        // mTime comes from the arguments set in newInstance; Bundle.getLong returns 0 if the key
        // is absent.
        mTime = getArguments().getLong("time");
        mRecyclerView = (ListView) view.findViewById(R.id.users_recycler_view);
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingView);

        mScreenWidth = ScreenUtils.getScreenWidth(getActivity());

        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh loads with needRead false, while the first load and the retry on the
        // failure view pass true.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
        mPullToRefreshView.setRefreshTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
        mPullToRefreshView.setRefreshSuccessResource(R.drawable.icon_refresh_complete_light);
    }

    /**
     * Registers a day rank request for the logged-in account and mTime. Every callback first
     * returns when getActivity is null, so a reply arriving after the fragment is detached touches
     * no views.
     */
    private void loadData(boolean needRead) {
        registController(DynamicController.getInstance()
                .getDayRankList(getLoginAccount(), needRead, mTime, new Listener<DayRankListBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, DayRankListBean bean) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (bean != null) {
                            mRankAdapter.setData(bean.dynamics);
                        }
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        if (getActivity() == null) {
                            return;
                        }
                        // With no usable cache, the loading message stays up until the network
                        // reply or an error arrives.
                        mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                    }

                    @Override
                    public void onNext(Controller controller, DayRankListBean bean) {
                        if (getActivity() == null) {
                            return;
                        }
                        // A null bean keeps whatever the adapter already holds. A null dynamics
                        // list clears it, because setData turns null into an empty list.
                        if (bean != null) {
                            mRankAdapter.setData(bean.dynamics);
                        }
                        // An empty result shows the no-data text in place of the list. In both
                        // cases the pull-to-refresh indicator is closed afterwards.
                        if (!mRankAdapter.isEmpty()) {
                            mLoadingView.setLoading(false);
                        } else {
                            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_173));
                        }
                        mPullToRefreshView.setRefreshComplete();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        if (getActivity() == null) {
                            return;
                        }
                        // With nothing on screen, the failure view takes over and a tap on it
                        // retries with needRead true. When rows are already shown they stay, and
                        // the error appears only as a toast.
                        if (mRankAdapter.isEmpty()) {
                            mLoadingView.setLoadFailVisible(e.getDetail());
                            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                                @Override
                                public void onClickFailView() {
                                    loadData(true);
                                }
                            });
                        } else {
                            ToastUtils.show(getContext(), e.getDetail());
                        }
                        mPullToRefreshView.setRefreshFail();
                    }
                }));

    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);

        // The adapter is attached here, after onSafeViewCreated has found the ListView and
        // measured the screen. loadData follows, so the adapter is in place before any callback
        // delivers data.
        mRecyclerView.setAdapter(mRankAdapter);
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        loadData(true);
    }

    /**
     * Common base for the three row holders, so getView can store any of them as the view tag and
     * cast it back by row type.
     */
    private class RankViewHolder{
        public RankViewHolder(View view) {

        }
    }
    /**
     * Holder for row 0, the single large post. Its constructor also sizes the row from
     * mScreenWidth, so the sizes are applied once per inflated view and kept when the view is
     * recycled.
     */
    private class RankViewHolder1 extends RankViewHolder{
        public FrescoImageView icon;
        public TextView number;
        public RankViewHolder1(View view) {
            super(view);
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            number = (TextView) view.findViewById(R.id.number);
            video_flag = (ImageView) view.findViewById(R.id.video_flag);

            // icon takes half the screen width
            int iconwith = 50;
            int iconheight = 50;
            // Integer sizes, multiplied before dividing. For a 720 px wide screen the icon is 360
            // x 360 and the row height is 720*462/720 = 462. For a 1080 px screen the icon is 540
            // and the row is 693.
            iconwith = mScreenWidth * iconwith/ 100;
            iconheight = mScreenWidth * iconheight/ 100;
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    mScreenWidth*462/720);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
            relativeLayout.setLayoutParams(layoutParams);

            // The frame is square: 242/720 of the screen width plus the icon size on each axis, so
            // 242 + 360 = 602 on a 720 px screen. It is anchored to the bottom centre with no
            // margins.
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(mScreenWidth*242/720 + iconwith,
                    mScreenWidth*242/720 + iconheight);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams1.setMargins(0,0,0,0);
            RelativeLayout rl_root = (RelativeLayout) view.findViewById(R.id.icon_root_view);
            rl_root.setLayoutParams(layoutParams1);

            // The icon view is exactly the half-width square, centred inside the frame.
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(iconwith,iconheight);
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            RelativeLayout rl_root2 = (RelativeLayout) view.findViewById(R.id.icon_view);
            rl_root2.setLayoutParams(layoutParams2);
        }

        public ImageView video_flag;
    }
    /**
     * Holder for row 1, two posts side by side. rl_layout1 and rl_layout2 are both the click
     * targets and the slots hidden when a post is missing.
     */
    private class RankViewHolder2 extends RankViewHolder{
        public FrescoImageView icon1;
        public TextView number1;
        public FrescoImageView icon2;
        public TextView number2;
        public ImageView video_flag1;
        public ImageView video_flag2;
        public RelativeLayout rl_layout1;
        public RelativeLayout rl_layout2;
        public RankViewHolder2(View view) {
            super(view);
            icon1 = (FrescoImageView) view.findViewById(R.id.icon1);
            icon2 = (FrescoImageView) view.findViewById(R.id.icon2);
            number1 = (TextView) view.findViewById(R.id.number1);
            number2 = (TextView) view.findViewById(R.id.number2);

            video_flag1 = (ImageView) view.findViewById(R.id.video_flag1);
            video_flag2 = (ImageView) view.findViewById(R.id.video_flag2);

            rl_layout1 = (RelativeLayout) view.findViewById(R.id.rl_layout1);
            rl_layout2 = (RelativeLayout) view.findViewById(R.id.rl_layout2);
        }
    }

    /**
     * Holder for every row from index 2 on, three posts per row, with the same slot-per-post
     * layout as RankViewHolder2.
     */
    private class RankViewHolder3 extends RankViewHolder{
        public FrescoImageView icon1;
        public TextView number1;
        public FrescoImageView icon2;
        public TextView number2;
        public FrescoImageView icon3;
        public TextView number3;
        public ImageView video_flag1;
        public ImageView video_flag2;
        public ImageView video_flag3;
        public RelativeLayout rl_layout1;
        public RelativeLayout rl_layout2;
        public RelativeLayout rl_layout3;
        public RankViewHolder3(View view) {
            super(view);
            icon1 = (FrescoImageView) view.findViewById(R.id.icon1);
            icon2 = (FrescoImageView) view.findViewById(R.id.icon2);
            icon3 = (FrescoImageView) view.findViewById(R.id.icon3);
            number1 = (TextView) view.findViewById(R.id.number1);
            number2 = (TextView) view.findViewById(R.id.number2);
            number3 = (TextView) view.findViewById(R.id.number3);

            video_flag1 = (ImageView) view.findViewById(R.id.video_flag1);
            video_flag2 = (ImageView) view.findViewById(R.id.video_flag2);
            video_flag3 = (ImageView) view.findViewById(R.id.video_flag3);

            rl_layout1 = (RelativeLayout) view.findViewById(R.id.rl_layout1);
            rl_layout2 = (RelativeLayout) view.findViewById(R.id.rl_layout2);
            rl_layout3 = (RelativeLayout) view.findViewById(R.id.rl_layout3);
        }
    }

    private class RankAdapter extends BaseAdapter {
        /**
         * The adapter's own copy of the posts in rank order; null until the first setData.
         */
        private List<DynamicBean> mDayListBean;

        /**
         * Copies the list, so later changes to the caller's list do not reach the adapter. It
         * turns null into an empty list before asking the ListView to redraw.
         */
        public void setData(List<DynamicBean> news) {
            if (news == null) {
                mDayListBean = new ArrayList<DynamicBean>();
            } else {
                mDayListBean = new ArrayList<DynamicBean>(news);
            }
            notifyDataSetChanged();
        }

        @Override
        public boolean isEmpty() {
            return mDayListBean == null || mDayListBean.isEmpty();
        }

        /**
         * Counts rows, not posts. 0 posts give 0 rows, 1 post gives 1 row, and 2 or 3 posts give 2
         * rows. From 4 posts on, the posts after index 2 fill rows of three, and the last row may
         * be partial. Example: 7 posts give (7-4)/3 + 3 = 4 rows, with row 3 holding only index 6.
         * 9 posts give 5/3 + 3 = 4 rows, with row 3 full.
         */
        @Override
        public int getCount() {
            if(mDayListBean == null){
                return 0;
            }
            if(mDayListBean.isEmpty() || mDayListBean.size() == 1){
                return mDayListBean.size();
            }
            if(mDayListBean.size() <= 3){
                return 2;
            }

            // 每3个为一个位置，剩余的加上前两个位置
            return  (mDayListBean.size()-4)/3 + 3;
        }

        /**
         * getItem and getItemId carry no data; getView builds each row straight from mDayListBean
         * by position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Three types matching getItemViewType, so the ListView hands back only a recycled view of
         * the same type and the holder cast in getView holds.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if(position == 0){
                return 0;
            }else if(position == 1){
                return 1;
            }

            return 2;
        }

        /**
         * On first use, inflates the layout and holder for the row type; otherwise reuses the
         * holder from the tag. It then binds the posts that belong to the row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RankViewHolder rankViewHolder;

            int viewType = getItemViewType(position);
            if (convertView == null) {
                if(viewType == 0){
                    convertView = mLayoutInflater.inflate(R.layout.square_day_rank_list_item_1, parent, false);
                    rankViewHolder = new RankViewHolder1(convertView);
                }else if(viewType == 1){
                    convertView = mLayoutInflater.inflate(R.layout.square_day_rank_list_item_2, parent, false);
                    rankViewHolder = new RankViewHolder2(convertView);
                }else {
                    convertView = mLayoutInflater.inflate(R.layout.square_day_rank_list_item_3, parent, false);
                    rankViewHolder = new RankViewHolder3(convertView);
                }
                convertView.setTag(rankViewHolder);
            } else {
                rankViewHolder = (RankViewHolder) convertView.getTag();
            }

            if(viewType == 0){
                // Row 0 exists only when getCount is at least 1, so index 0 is present.
                final DynamicBean bean = mDayListBean.get(0);

                RankViewHolder1 rankViewHolder1 = (RankViewHolder1) rankViewHolder;
                loadImage(rankViewHolder1.icon, rankViewHolder1.video_flag, bean, true);
                setOnClick(rankViewHolder1.icon, bean);

                rankViewHolder1.number.setText(String.valueOf(bean.getLikeCount()));
            }

            if(viewType == 1){
                DynamicBean bean1 = null;
                DynamicBean bean2 = null;
                // Row 1 covers indices 1 and 2; with exactly 2 posts, bean2 stays null.
                if(mDayListBean.size() > 1){
                    bean1 = mDayListBean.get(1);
                }
                if(mDayListBean.size() > 2){
                    bean2 = mDayListBean.get(2);
                }
                RankViewHolder2 rankViewHolder2 = (RankViewHolder2) rankViewHolder;
                // Visibility is set in both branches because a recycled row may still show a slot
                // from an earlier binding. INVISIBLE keeps the empty slot's space, so the filled
                // slot does not shift.
                if(bean1 != null) {
                    loadImage(rankViewHolder2.icon1, rankViewHolder2.video_flag1, bean1, false);
                    rankViewHolder2.number1.setText(String.valueOf(bean1.getLikeCount()));
                    setOnClick(rankViewHolder2.rl_layout1, bean1);
                    rankViewHolder2.rl_layout1.setVisibility(View.VISIBLE);
                }else {
                    rankViewHolder2.rl_layout1.setVisibility(View.INVISIBLE);
                }
                if(bean2 != null) {
                    loadImage(rankViewHolder2.icon2, rankViewHolder2.video_flag2, bean2, false);
                    rankViewHolder2.number2.setText(String.valueOf(bean2.getLikeCount()));
                    setOnClick(rankViewHolder2.rl_layout2, bean2);
                    rankViewHolder2.rl_layout2.setVisibility(View.VISIBLE);
                }else {
                    rankViewHolder2.rl_layout2.setVisibility(View.INVISIBLE);
                }
            }

            if(viewType == 2){
                DynamicBean bean1 = null;
                DynamicBean bean2 = null;
                DynamicBean bean3 = null;
                // A row n from 2 on starts at index (n - 1) * 3, so row 2 covers indices 3 to 5
                // and row 3 covers 6 to 8. Each index is checked against the size, so a partial
                // last row leaves its later slots null.
                if(mDayListBean.size() > (position - 1) *3){
                    bean1 = mDayListBean.get((position - 1) *3);
                }
                if(mDayListBean.size() > (position - 1) *3 + 1){
                    bean2 = mDayListBean.get((position - 1) *3 + 1);
                }
                if(mDayListBean.size() > (position - 1) *3 + 2){
                    bean3 = mDayListBean.get((position - 1) *3 + 2);
                }

                RankViewHolder3 rankViewHolder3 = (RankViewHolder3) rankViewHolder;

                // Same slot handling as row 1: filled slots are made visible and empty ones
                // invisible.
                if(bean1 != null) {
                    loadImage(rankViewHolder3.icon1, rankViewHolder3.video_flag1, bean1, false);
                    rankViewHolder3.number1.setText(String.valueOf(bean1.getLikeCount()));
                    setOnClick(rankViewHolder3.rl_layout1, bean1);
                    rankViewHolder3.rl_layout1.setVisibility(View.VISIBLE);
                }else {
                    rankViewHolder3.rl_layout1.setVisibility(View.INVISIBLE);
                }
                if(bean2 != null) {
                    loadImage(rankViewHolder3.icon2, rankViewHolder3.video_flag2, bean2, false);
                    rankViewHolder3.number2.setText(String.valueOf(bean2.getLikeCount()));
                    setOnClick(rankViewHolder3.rl_layout2, bean2);
                    rankViewHolder3.rl_layout2.setVisibility(View.VISIBLE);
                }else {
                    rankViewHolder3.rl_layout2.setVisibility(View.INVISIBLE);
                }
                if(bean3 != null) {
                    loadImage(rankViewHolder3.icon3, rankViewHolder3.video_flag3, bean3, false);
                    rankViewHolder3.number3.setText(String.valueOf(bean3.getLikeCount()));
                    setOnClick(rankViewHolder3.rl_layout3, bean3);
                    rankViewHolder3.rl_layout3.setVisibility(View.VISIBLE);
                }else {
                    rankViewHolder3.rl_layout3.setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }

        /**
         * The flag view is shown only for a video post that also has an image, and is hidden with
         * GONE otherwise. In both branches of isFirstItem, the icon is loaded from getImageUrl.
         */
        private void loadImage(FrescoImageView iv, View view, DynamicBean bean_, boolean isFirstItem){
            if(bean_.isVideo() && bean_.hasImage()){
                view.setVisibility(View.VISIBLE);
                if(isFirstItem){
                    setIcon(iv, bean_.getImageUrl());
                }else {
                    setIcon(iv, bean_.getImageUrl());
                }
            }else {
                view.setVisibility(View.GONE);
                if(isFirstItem){
                    setIcon(iv, bean_.getImageUrl());
                }else {
                    setIcon(iv, bean_.getImageUrl());
                }
            }
        }

        /**
         * Forces a square image with aspect ratio 1 before the parsed URL is set.
         */
        private void setIcon(FrescoImageView iv, String url){
            iv.setAspectRatio(1);
            iv.setImageURI(UriUtils.parseUri(url));
        }

        /**
         * Dynamic type 1 opens ShareDetailActivity and type 2 opens MomentsPostDetailActivity,
         * both with the post id; any other type makes the tap do nothing. The listener captures
         * the bean bound in this getView call and is replaced on the next binding.
         */
        private void setOnClick(View view, final DynamicBean bean){
            view.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if(bean.getDynamicType() == 1) {
                        ShareDetailActivity.launch(getActivity(), bean.getId());
                    }else if(bean.getDynamicType() == 2) {
                        MomentsPostDetailActivity.launch(getActivity(), bean.getId());
                    }
                }
            });
        }

        /**
         * Returns without launching when the adapter holds no posts or share is null; otherwise it
         * opens the share detail for share.id.
         */
        private void launchToShareListDetailActivity(ShareBean share) {
            if (mDayListBean.isEmpty() || share == null) {
                return;
            }
            ShareDetailActivity.launch(getActivity(), share.id);
        }


    }

}
