/*
 * Shows the chat face picker: a ViewPager whose page 0 is the icon face page and whose later pages
 * each show one face pack, with a horizontal tab strip above it. Tab position 0 is the emoji tab
 * and tab p stands for pack p-1, so tab and page indices always match. When map faces are enabled,
 * the pack list comes from FaceController through a listener that rebuilds both the pages and the
 * tabs. The same reload runs on a FaceUpdateEvent, which is received only while the panel is
 * attached to a window. Call release to drop the controller listener.
 */
package callara.client.android.petstar.ui.message.bar;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.FaceChildBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceUpdateEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.FaceCenterActivity;
import callara.client.android.petstar.ui.face.map.MapFacePageView;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天表情布局
 */
public class FacePanel extends FrameLayout {

    /**
     * 表情的viewPager
     */
    private ViewPager mViewPager;

    /**
     * 地图表情的集合
     */
    private List<MapFacePageView> mMapFacePageViews = new ArrayList<>();

    /**
     * 图标表情
     */
    private IconFacePageView mIconFacePageView;

    /**
     * 地图表情包水平滑动栏
     */
    private RecyclerView mHorizontalListView;
    private MapFaceAdapter mMapFaceAdapter;
    private int mSelectPosition = 0;

    private int mWidth;
    private int mHeight;

    private boolean mIsShowMapFace;

    public FacePanel(Context context, int width, int height, boolean isShowMapFace) {
        super(context);
        mWidth = width;
        // Reserves 45dp below the pages and clamps the result at zero. For example, height 300px
        // at density 2 gives 300 - 90 = 210; height 60px gives max(0, -30) = 0.
        mHeight = Math.max(0, height - ScreenUtils.dp2px(getContext(), 45f));
        mIsShowMapFace = isShowMapFace;
        initView();
        setupMapFace();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister in onDetachedFromWindow, so face update
        // events reach the panel only while it is attached.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_bar_face_layout, this, true);
        mHorizontalListView = (RecyclerView) findViewById(R.id.face_scroll_list);
        mHorizontalListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mMapFaceAdapter = new MapFaceAdapter();
        mHorizontalListView.setAdapter(mMapFaceAdapter);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // ViewPager raises limits below 1 to 1, so neighbouring pages still stay alive.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setSizeImpl();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Created before any adapter is set, because instantiateItem adds this same view for page
        // 0.
        mIconFacePageView = new IconFacePageView(getContext(), mWidth, mHeight);

        ImageView but = (ImageView) findViewById(R.id.emojicon_button_add);
        // The add button appears only when map faces are shown. It opens the face center only if
        // the context is an Activity, since launchForResult needs one.
        if (mIsShowMapFace) {
            but.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (getContext() instanceof Activity) {
                        FaceCenterActivity.launchForResult((Activity) getContext());
                    }
                }
            });
            but.setVisibility(VISIBLE);
        } else {
            but.setVisibility(GONE);
        }

        // The map page list is still empty here, so the first adapter reports a count of 1: only
        // the icon page.
        mViewPager.setAdapter(new FacePannelAdapter());

        // Selecting a page moves the tab highlight to the same index; both sides keep the
        // icon/emoji entry at index 0.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                FacePanel.this.onFaceSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Looks up the pack among the tab sources; the matching index i maps to page and tab i + 1.
     * For example, a pack at index 2 selects page 3. The tab scroll waits 1000 ms. If no pack
     * matches, nothing happens. The loop does not stop at the first match, so with duplicate ids
     * the last match decides the page.
     */
    public void showFace(long facePackId) {
        if (mMapFaceAdapter != null && mMapFaceAdapter.faceSourceBeans != null) {
            for (int i = 0; i < mMapFaceAdapter.faceSourceBeans.size(); i++) {
                if (mMapFaceAdapter.faceSourceBeans.get(i).package_id == facePackId) {
                    final int finalI = i;
                    mHorizontalListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHorizontalListView.getLayoutManager().scrollToPosition(finalI + 1);
                        }
                    }, 1000);
                    mViewPager.setCurrentItem(i + 1, false);
                }
            }
        }
    }

    /**
     * Holds the registered face-list controller so release can clear its listener. It is created
     * lazily, so a later reload after release creates a new one.
     */
    private ControllerUtils mControllerUtils;

    private void setupMapFace() {
        // With map faces hidden, no list is requested and the pager keeps only the icon page.
        if (!mIsShowMapFace) {
            return;
        }
        Account account = AccountManager.getInstance().getLoginAccount();
        if (mControllerUtils == null) {
            mControllerUtils = new ControllerUtils();
        }
        mControllerUtils.registController(FaceController.getInstance().getFaceSourceList(account, new Listener<List<FaceSourceBean>>() {

            @Override
            public void onNext(Controller controller, List<FaceSourceBean> faceSourceBeans) {
                // The new pages are built into a separate list first, so the live list stays
                // intact until the old adapter is detached. Each page reports clicks through the
                // agent listener.
                List<MapFacePageView> temp = new ArrayList<>();
                MapFacePageView mapFacePageView;
                for (int i = 0; i < faceSourceBeans.size(); i++) {
                    FaceSourceBean faceSourceBean = faceSourceBeans.get(i);
                    mapFacePageView = new MapFacePageView(getContext(), faceSourceBean, mWidth, mHeight);
                    mapFacePageView.setOnMapFaceListener(mOnMapFaceListenerAgent);
                    temp.add(mapFacePageView);
                }
                mMapFaceAdapter.update(faceSourceBeans);
                // Detaching the adapter destroys the current items through destroyItem, which
                // reads mMapFacePageViews. The old pages must therefore still be in the list until
                // this call returns.
                mViewPager.setAdapter(null);
                mViewPager.removeAllViewsInLayout();
                mMapFacePageViews.clear();
                // Resets the highlight and the tab strip to the start, matching the new adapter,
                // which opens at page 0.
                mSelectPosition = 0;
                mHorizontalListView.scrollToPosition(0);
                mMapFacePageViews.addAll(temp);
                mViewPager.setAdapter(new FacePannelAdapter());
            }
        }));
    }

    /**
     * Rebinds every tab so the old highlight is cleared and the new one is drawn, and scrolls the
     * strip to keep the chosen tab in view.
     */
    private void onFaceSelected(int position) {
        mSelectPosition = position;
        mHorizontalListView.smoothScrollToPosition(position);
        mMapFaceAdapter.notifyDataSetChanged();
    }

    public void release() {
        if(mControllerUtils != null){
            mControllerUtils.clearAllControllerListener();
            mControllerUtils = null;
        }
    }

    /**
     * Position 0 is the icon page and position p is mMapFacePageViews[p-1]. The count is the pack
     * count plus 1. Existing view instances are added and removed instead of being inflated, so
     * isViewFromObject compares identity.
     */
    public class FacePannelAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mMapFacePageViews.size() + 1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position == 0) {
                container.removeView(mIconFacePageView);
            } else {
                container.removeView(mMapFacePageViews.get(position - 1));
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                container.addView(mIconFacePageView);
                return mIconFacePageView;
            }
            MapFacePageView view = mMapFacePageViews.get(position - 1);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public static class MapFaceItemHolder extends RecyclerView.ViewHolder {
        FrescoImageView faceButton;

        public MapFaceItemHolder(View itemView) {
            super(itemView);
            faceButton = (FrescoImageView) itemView.findViewById(R.id.icon);
        }

        /**
         * The icon URL comes from the logged-in account's face store manager, so an account must
         * be logged in when this binds.
         */
        public void bindData(FaceSourceBean faceSourceBean) {
            faceButton.setImageURI(AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager().getIconUrl(faceSourceBean));
        }
    }

    public static class MapEmojiItemHolder extends RecyclerView.ViewHolder {

        /**
         * The emoji tab has fixed text, so it is set once here and never rebound.
         */
        public MapEmojiItemHolder(View itemView) {
            super(itemView);
            TextView textView = (TextView) itemView.findViewById(R.id.emojicon_button);
            textView.setText(PetStringUtil.getString(R.string.pet_text_1319));
        }

    }

    /**
     * Tab strip: position 0 is the emoji tab and position p shows faceSourceBeans[p-1]. The count
     * is the pack count plus 1, the same as the pager.
     */
    public class MapFaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        static final int TYPE_EMOJI = 1;
        static final int TYPE_ITEM = 2;
        public List<FaceSourceBean> faceSourceBeans = new ArrayList<>();

        public MapFaceAdapter() {

        }

        public void update(List<FaceSourceBean> faceSourceBeans) {
            // Copies the list so later changes by the caller do not affect the tabs; null becomes
            // an empty list.
            this.faceSourceBeans = faceSourceBeans != null ? new ArrayList<>(faceSourceBeans) : new ArrayList<FaceSourceBean>();
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == TYPE_EMOJI) {
                return new MapEmojiItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.face_emoji_button, viewGroup, false));
            }
            return new MapFaceItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.face_button, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            holder.itemView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    // Reads the position when the tab is clicked, not when it was bound. Because
                    // tab and page indices match, it can be passed straight to the pager.
                    mViewPager.setCurrentItem(holder.getAdapterPosition(), false);
                }
            });
            // The background is set in both branches because recycled holders keep the previous
            // one.
            if (position == mSelectPosition) {
                holder.itemView.setBackgroundResource(R.color.e7e7e7);
            } else {
                holder.itemView.setBackgroundColor(0);
            }
            // Only pack tabs need data, and tab p uses source p-1.
            if (holder instanceof MapFaceItemHolder) {
                ((MapFaceItemHolder) holder).bindData(faceSourceBeans.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            return faceSourceBeans.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_EMOJI;
            }
            return TYPE_ITEM;
        }
    }

    public void setSize(int width, int height) {
        mWidth = width;
        // Uses the same 45dp reservation as the constructor, then resizes every existing page at
        // once.
        mHeight = Math.max(0, height - ScreenUtils.dp2px(getContext(), 45f));
        setSizeImpl();
    }

    private void setSizeImpl() {
        if (mIconFacePageView != null) {
            mIconFacePageView.setSize(mWidth, mHeight);
        }
        for (MapFacePageView pageView : mMapFacePageViews) {
            if (pageView != null) {
                pageView.setSize(mWidth, mHeight);
            }
        }
    }

    public void setOnIconFaceItemClickedListener(IconFacePageView.OnIconFaceListener onIconFaceItemClickedListener) {
        // Safe at any time after construction, because the icon page is created in initView.
        mIconFacePageView.setOnIconFaceListener(onIconFaceItemClickedListener);
    }

    private MapFacePageView.OnMapFaceListener mOnMapFaceListener;
    /**
     * Pages keep this fixed forwarder, so a listener set before or after a reload reaches every
     * page. If no listener is set, clicks are dropped.
     */
    private MapFacePageView.OnMapFaceListener mOnMapFaceListenerAgent = new MapFacePageView.OnMapFaceListener() {
        @Override
        public void onMapFaceClicked(FaceSourceBean faceSourceBean, FaceChildBean faceChildBean) {
            if (mOnMapFaceListener != null) {
                mOnMapFaceListener.onMapFaceClicked(faceSourceBean, faceChildBean);
            }
        }
    };

    public void setOnMapFaceItemClickedListener(MapFacePageView.OnMapFaceListener onMapFaceListener) {
        mOnMapFaceListener = onMapFaceListener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在UI线程执行
    public void onEventMainThread(FaceUpdateEvent event) {
        // Reloads the pack list with the same steps as at construction: nothing happens when map
        // faces are hidden, and otherwise the pages and tabs are rebuilt.
        setupMapFace();
    }
}
