/*
 * Shows a sticker picker made of two lists: a horizontal strip of sticker groups and a four-column
 * grid holding the stickers of the chosen group. Once the activity exists, the remote group list
 * and a recently-used history group are loaded through ResourceController, and the history group
 * becomes the strip's header. Tapping a group or the history header calls setUp, which fills the
 * grid and redraws the strip so its selection marks follow. Tapping a sticker reports it through
 * StickerFragmentListener and records it in history. Both adapters read mStickerGroupInfoBean as
 * the currently chosen group.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.StickerBean;
import callara.client.android.library.bean.StickerGroupBean;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.message.StaticStickersRedDotMsgChangeEvent;
import callara.client.android.library.http.bean.GetStickerGroupBean;
import callara.client.android.library.http.bean.StickerGroupInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.fragment.adapteritem.StickChildItem;
import callara.client.android.petstar.ui.media.photo.fragment.adapteritem.StickGroupItem;
import callara.client.android.petstar.ui.media.photo.fragment.adapteritem.StickerGroupHeadItem;
import callara.client.android.petstar.ui.media.photo.fragment.adapteritem.StickerHeadItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerFragment extends PetstarFragment {
    /**
     * Only outlet for user choices; it stays null until setStickersFragmentListener is called and
     * is cleared in onSafeDestroy, and group taps, history taps and sticker taps all do nothing
     * while it is null.
     */
    private StickerFragmentListener mStickerFragmentListener;

    private RecyclerView mStickGroupRecyclerView;
    private RecyclerView mStickChildRecyclerView;

    private StickerGroupsRecyclerAdapter mStickerGroupsRecyclerAdapter;
    private StickerChildRecyclerAdapter mStickersRecyclerAdapter;
    /**
     * Group whose stickers the grid shows; both adapters compare against it for selection, and the
     * grid has a header only while it is non-null. While it is null, the history header counts as
     * selected.
     */
    private StickerGroupInfoBean mStickerGroupInfoBean;
    /**
     * History group, null until getHistoryStickers delivers; the strip only gets its header after
     * that, and sticker taps are ignored before it because saving history needs it.
     */
    private StickerGroupInfoBean mHistoryGroupInfoBean;

    /**
     * Final list handed to the strip adapter by setData; it is cleared and refilled in place
     * rather than replaced.
     */
    private final List<StickerGroupBean> mStickerGroups = new ArrayList<>();

    /**
     * Only values 1 and 2 lead to a statistics event in addStatistics; any other value, including
     * the default 0, records nothing.
     */
    private int mLaunchType;

    public static StickerFragment newInstance() {
        StickerFragment instance = new StickerFragment();

        return instance;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_stickers, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mStickGroupRecyclerView = (RecyclerView) view.findViewById(R.id.gridView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mStickGroupRecyclerView.setLayoutManager(linearLayoutManager);
        mStickerGroupsRecyclerAdapter = new StickerGroupsRecyclerAdapter(null);
        mStickGroupRecyclerView.setAdapter(mStickerGroupsRecyclerAdapter);

        mStickChildRecyclerView = (RecyclerView) view.findViewById(R.id.sticker_group_item_gridView);
        // Four equal columns scrolling vertically for the stickers of the chosen group.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        mStickChildRecyclerView.setLayoutManager(layoutManager);
        mStickersRecyclerAdapter = new StickerChildRecyclerAdapter(null);
        mStickChildRecyclerView.setAdapter(mStickersRecyclerAdapter);
        // The grid is passed out only if the listener was set before the view was created; a
        // listener set later never receives it.
        if (mStickerFragmentListener != null) {
            mStickerFragmentListener.onCreateScrollableView(mStickChildRecyclerView);
        }
    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // Loads with isNeedNotify false, so opening the picker does not store a check time or post
        // the red-dot event.
        initRemoteStickerGroups(false);
        initHistoryStickers();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
    }

    /**
     * Cached groups are appended in onCacheComplete without clearing, while onNext clears first,
     * so a fresh result replaces what the cache added. When isNeedNotify is true, only the fresh
     * result stores the check time and posts StaticStickersRedDotMsgChangeEvent.
     */
    public void initRemoteStickerGroups(final boolean isNeedNotify) {
        registController(
                ResourceController.getInstance().getStickerGroups(getLoginAccount(), new Listener<GetStickerGroupBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, GetStickerGroupBean item) {
                        // Results arriving after the fragment has left its activity are dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        // A null or empty category list leaves the list untouched, but the adapter
                        // is still refreshed.
                        if (item != null && item.categoryList != null && !item.categoryList.isEmpty()) {
                            mStickerGroups.addAll(item.categoryList);
                        }

                        mStickerGroupsRecyclerAdapter.setData(mStickerGroups);
                    }

                    @Override
                    public void onNext(Controller controller, GetStickerGroupBean item) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (isNeedNotify) {
                            RedDotMsgPreferencesStore.saveStaticStickersCheckTime(getLoginAccount());
                            EventBusUtil.getInstance().getCommonEventBus().post(new StaticStickersRedDotMsgChangeEvent());
                        }
                        mStickerGroups.clear();

                        if (item != null && item.categoryList != null && !item.categoryList.isEmpty()) {
                            mStickerGroups.addAll(item.categoryList);
                        }

                        mStickerGroupsRecyclerAdapter.setData(mStickerGroups);
                    }

                })
        );

    }

    /**
     * On delivery the history group is kept and updateHeaderAndFooter is called, because
     * hasHeadView only turns true once mHistoryGroupInfoBean is set.
     */
    public void initHistoryStickers() {
        ResourceController.getInstance().getHistoryStickers(getLoginAccount(), new Listener<StickerGroupInfoBean>() {
            @Override
            public void onNext(Controller controller, StickerGroupInfoBean item) {
                super.onNext(controller, item);
                mHistoryGroupInfoBean = item;
                mStickerGroupsRecyclerAdapter.updateHeaderAndFooter();
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Each group icon is evicted from Fresco's memory cache before the list is cleared, since
        // clearing first would lose the icon paths.
        for (StickerGroupBean group : mStickerGroups) {
            Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.newWithFilePath(group.icon));
        }
        mStickerGroups.clear();
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        mStickerFragmentListener = null;
    }

    /**
     * Id -1 shows the history group straight from memory and expects mHistoryGroupInfoBean to be
     * loaded. Any other id is fetched, and the cached result and the fresh result are handled
     * alike: set the chosen group, redraw the strip, then give the grid the stickers or null when
     * there are none.
     */
    public void setUp(long stickerGroupId) {
        // The history branch is keyed by id -1, the same id the history header's hasSelect checks.
        if (stickerGroupId == -1L) { // 最近使用历史记录
            mStickerGroupInfoBean = mHistoryGroupInfoBean;
            mStickersRecyclerAdapter.setData(mHistoryGroupInfoBean.stickers);
            mStickerGroupsRecyclerAdapter.notifyDataSetChanged();
            return;
        }
        final Account account = AccountManager.getInstance().getLoginAccount();
        registController(ResourceController.getInstance().getStickerGroupInfo(account, stickerGroupId, new Listener<StickerGroupInfoBean>() {
            @Override
            public void onCacheComplete(Controller controller, StickerGroupInfoBean item) {
                mStickerGroupInfoBean = item;
                mStickerGroupsRecyclerAdapter.notifyDataSetChanged();
                // item and mStickerGroupInfoBean are the same object here, so the null test on
                // item guards the stickers access.
                if (item != null && mStickerGroupInfoBean.stickers != null && !mStickerGroupInfoBean.stickers.isEmpty()) {
                    mStickersRecyclerAdapter.setData(mStickerGroupInfoBean.stickers);
                } else {
                    mStickersRecyclerAdapter.setData(null);
                }
            }

            @Override
            public void onNext(Controller controller, StickerGroupInfoBean item) {
                mStickerGroupInfoBean = item;
                mStickerGroupsRecyclerAdapter.notifyDataSetChanged();
                if (item != null && mStickerGroupInfoBean.stickers != null && !mStickerGroupInfoBean.stickers.isEmpty()) {
                    mStickersRecyclerAdapter.setData(mStickerGroupInfoBean.stickers);
                } else {
                    mStickersRecyclerAdapter.setData(null);
                }
            }
        }));
    }

    public void setStickersFragmentListener(StickerFragmentListener stickersFragmentListener) {
        this.mStickerFragmentListener = stickersFragmentListener;
    }

    /**
     * True once the grid holds at least one sticker, which is only after setUp has delivered a
     * non-empty group.
     */
    public boolean hasSetup() {
        return mStickersRecyclerAdapter.getData().size() > 0;
    }

    /**
     * onChoiceSticker fires on a sticker tap, onChoiceStickerGroup fires before a group or the
     * history group is loaded into the grid, and onCreateScrollableView hands over the sticker
     * grid once its view is built.
     */
    public  interface  StickerFragmentListener {
        void onChoiceSticker(StickerBean bean);

        void onChoiceStickerGroup();

        void onCreateScrollableView(View scrollableView);
    }

    /**
     * Strip adapter: each item is a group, the header is the history entry once history is loaded,
     * and the footer is always present as a small spacer.
     */
    private class StickerGroupsRecyclerAdapter extends CommonRcvAdapter<StickerGroupBean> {

        StickerGroupsRecyclerAdapter(List<StickerGroupBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<StickerGroupBean> onCreateItem(int type) {
            return new StickGroupItem() {
                @Override
                public void onClickItem(StickerGroupBean model, int position) {
                    super.onClickItem(model, position);
                    if (mStickerFragmentListener != null) {
                        mStickerFragmentListener.onChoiceStickerGroup();
                        // The group's stickers are loaded only when a listener is set, right after
                        // it is told of the choice.
                        StickerFragment.this.setUp(model.id);
                    }
                }

                @Override
                public boolean hasSelect() {
                    if (mStickerGroupInfoBean == null) {
                        return false;
                    } else {
                        // A group shows as selected when its id equals the id of the group shown
                        // in the grid.
                        return getModel().id == mStickerGroupInfoBean.id ? true : false;
                    }
                }
            };
        }

        @Override
        public boolean hasHeadView() {
            return mHistoryGroupInfoBean != null;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new StickerGroupHeadItem(getActivity(), mStickChildRecyclerView) {
                @Override
                public void onClickHistoryGroup() {
                    if (mStickerFragmentListener != null) {
                        // Tapping history does nothing while it holds no stickers, so setUp never
                        // shows an empty history grid.
                        if (hasContent()) {
                            mStickerFragmentListener.onChoiceStickerGroup();
                            StickerFragment.this.setUp(mHistoryGroupInfoBean.id);
                        }
                    }
                }

                @Override
                public boolean hasContent() {
                    return mHistoryGroupInfoBean.stickers != null && mHistoryGroupInfoBean.stickers.size() > 0;
                }

                @Override
                public boolean hasSelect() {
                    // With no group chosen yet, the history header is drawn as selected.
                    if (mStickerGroupInfoBean == null) {
                        return true;
                    } else {
                        return mStickerGroupInfoBean.id == -1 ? true : false;
                    }
                }

            };
        }

        @Override
        public boolean hasFootView() {
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getActivity(), mStickGroupRecyclerView) {
                @Override
                public void onSetViews() {
                    super.onSetViews();
                    // Shrinks the empty footer to a 6 by 6 dp square, leaving a small gap after
                    // the last group.
                    root.getLayoutParams().width = ScreenUtils.dp2px(StickerFragment.this.getContext(), 6);
                    root.getLayoutParams().height = ScreenUtils.dp2px(StickerFragment.this.getContext(), 6);
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.empty_view;
                }
            };
        }
    }

    /**
     * Grid adapter: each item is a sticker, and the header shows the chosen group through
     * getStickerGroup whenever one is set.
     */
    private class StickerChildRecyclerAdapter extends CommonRcvAdapter<StickerBean> {

        StickerChildRecyclerAdapter(List<StickerBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<StickerBean> onCreateItem(int type) {
            return new StickChildItem() {
                @Override
                public void onClickItem(StickerBean model, int position) {
                    super.onClickItem(model, position);
                    // A tap needs both a listener and the loaded history group, because the
                    // sticker is saved into that group; otherwise the tap is ignored.
                    if (mStickerFragmentListener != null && mHistoryGroupInfoBean != null) {
                        addStatistics(model.id);
                        mStickerFragmentListener.onChoiceSticker(model);
                        ResourceController.getInstance().saveHistorySticker(getLoginAccount(), mHistoryGroupInfoBean, model, null);
                        // The strip is redrawn after the sticker is saved to history.
                        mStickerGroupsRecyclerAdapter.notifyDataSetChanged();

                    }
                }
            };
        }

        @Override
        public boolean hasHeadView() {
            return mStickerGroupInfoBean != null;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new StickerHeadItem(getActivity(), mStickChildRecyclerView) {
                @Override
                public StickerGroupInfoBean getStickerGroup() {
                    return mStickerGroupInfoBean;
                }
            };
        }

    }

    private void addStatistics(long id) {
        // With launch type 2 and sticker id 55, the event is logged with 55 and 2; with launch
        // type 0 nothing is logged.
        if (mLaunchType == 1 || mLaunchType == 2) {
            UmengStatistics.addStatisticEvent(36001006, id, mLaunchType);
        }
    }

    /**
     * Must be called before sticker taps for their statistics to use this value.
     */
    public void setLaunchType(int launchType) {
        this.mLaunchType = launchType;
    }
}
