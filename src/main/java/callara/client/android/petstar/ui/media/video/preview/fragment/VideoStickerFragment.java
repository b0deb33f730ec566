/*
 * Shows video stickers in two linked lists: a horizontal strip of sticker categories and a
 * four-column grid of the stickers in the chosen category. Tapping a category calls setUp, which
 * fills the grid either from the locally held history group or from ResourceController. Cache and
 * network replies both go through updateData, which applies a reply only while it still matches
 * the current selection. Tapping a sticker downloads it if it is not stored locally; otherwise it
 * passes the sticker to the StickerFragmentListener and records it in history. The grid adapter
 * also listens to DownloadController and updates the visible cell whose sticker matches a task's
 * URL, while mSelectCategoryId holds the selection that both adapters read.
 */
package callara.client.android.petstar.ui.media.video.preview.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.VideoStickerBean;
import callara.client.android.library.bean.VideoStickerCategoryBean;
import callara.client.android.library.bean.VideoStickerCategoryInfoBean;
import callara.client.android.library.bean.VideoStickerCategoryListBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.StickerDownloadEvent;
import callara.client.android.library.events.message.DynamicStickersRedDotMsgChangeEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.adapteritem.VideoStickChildItem;
import callara.client.android.petstar.ui.media.video.preview.adapteritem.VideoStickGroupItem;
import callara.client.android.petstar.ui.media.video.preview.adapteritem.VideoStickerGroupHeadItem;
import callara.client.android.petstar.ui.media.video.preview.adapteritem.VideoStickerHeadItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoStickerFragment extends PetstarFragment {

    private StickerGroupsRecyclerAdapter mStickerGroupsRecyclerAdapter;
    private StickerChildRecyclerAdapter mStickersRecyclerAdapter;
    private RecyclerView mStickGroupRecyclerView;
    private RecyclerView mStickChildRecyclerView;
    /**
     * Set from outside through setStickersFragmentListener and cleared in onSafeRelease; every use
     * checks it for null first.
     */
    private StickerFragmentListener mStickerFragmentListener;

    /**
     * History group delivered by initHistoryStickers; null until then, and a non-empty sticker
     * list in it is what gives the category strip its head item.
     */
    private VideoStickerCategoryInfoBean mHistoryGroupInfoBean;
    /**
     * Selected category id: 0 is the starting value and makes strip position 0 count as selected,
     * -1 selects the history group, and any other value must equal a category's id.
     */
    private long mSelectCategoryId = 0;

    public static VideoStickerFragment newInstance() {
        return new VideoStickerFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_stickers, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mStickGroupRecyclerView = (RecyclerView) view.findViewById(R.id.gridView);
        mStickGroupRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Both adapters start with null data and are filled later by setData from the request
        // callbacks.
        mStickerGroupsRecyclerAdapter = new StickerGroupsRecyclerAdapter(null);
        mStickGroupRecyclerView.setAdapter(mStickerGroupsRecyclerAdapter);
        mStickChildRecyclerView = (RecyclerView) view.findViewById(R.id.sticker_group_item_gridView);
        mStickChildRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mStickersRecyclerAdapter = new StickerChildRecyclerAdapter(null);
        mStickChildRecyclerView.setAdapter(mStickersRecyclerAdapter);
        // Only a listener set before the view is created receives the grid view here.
        if (mStickerFragmentListener != null) {
            mStickerFragmentListener.onCreateScrollableView(mStickChildRecyclerView);
        }
        // Categories load without touching red-dot state; the history request runs separately, so
        // the two replies may arrive in either order.
        initRemoteStickerGroups(false);
        initHistoryStickers();
    }

    /**
     * The listener may first deliver a cached list through onCacheComplete and then a fresh one
     * through onNext, each replacing the strip data. With isNeedNotify true, only the fresh reply
     * saves the dynamic-stickers check time and posts a change event on the common bus.
     */
    public void initRemoteStickerGroups(boolean isNeedNotify) {
        registController(ResourceController.getInstance().getVideoStickerCategoryList(getLoginAccount(), new Listener<VideoStickerCategoryListBean>() {
            @Override
            public void onCacheComplete(Controller controller, VideoStickerCategoryListBean output) {
                // Replies can arrive after the fragment has left its activity; a null activity
                // means the views are no longer in use, so the reply is dropped.
                if (getActivity() == null) {
                    return;
                }
                if (output != null) {
                    mStickerGroupsRecyclerAdapter.setData(output.categoryList);
                }
            }

            @Override
            public void onNext(Controller controller, VideoStickerCategoryListBean output) {
                if (getActivity() == null) {
                    return;
                }
                if (isNeedNotify) {
                    RedDotMsgPreferencesStore.saveDynamicStickersCheckTime(getLoginAccount());
                    EventBusUtil.getInstance().getCommonEventBus().post(new DynamicStickersRedDotMsgChangeEvent());
                }
                if (output != null) {
                    mStickerGroupsRecyclerAdapter.setData(output.categoryList);
                }
            }
        }));
    }

    /**
     * Stores the history group, then rebuilds the strip's head and foot because hasHeadView
     * depends on it. This does not call setUp, so the grid is not filled from history here.
     */
    public void initHistoryStickers() {
        ResourceController.getInstance().getVideoHistoryStickers(getLoginAccount(), new Listener<VideoStickerCategoryInfoBean>() {
            @Override
            public void onNext(Controller controller, VideoStickerCategoryInfoBean output) {
                super.onNext(controller, output);
                mHistoryGroupInfoBean = output;
                mStickerGroupsRecyclerAdapter.updateHeaderAndFooter();
                // Only a non-empty history takes over the selection; an empty one leaves the id
                // unchanged, so the first category stays highlighted.
                if (mHistoryGroupInfoBean != null && mHistoryGroupInfoBean.stickers != null && mHistoryGroupInfoBean.stickers.size() > 0) {
                    mSelectCategoryId = -1;
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The grid adapter receives download callbacks from here until onSafeRelease removes it.
        DownloadController.getInstance().addListener(mStickersRecyclerAdapter);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        releaseCommonAdapter(mStickersRecyclerAdapter);
        releaseCommonAdapter(mStickerGroupsRecyclerAdapter);
        mStickerFragmentListener = null;
        DownloadController.getInstance().removeListener(mStickersRecyclerAdapter);
    }

    /**
     * Collects the adapter items behind the currently attached child views. It takes the adapter
     * position of the first child and assumes child i sits at that position plus i, using
     * isDataPosition to skip head and foot positions. Items are matched by superclass because
     * onCreateItem builds anonymous subclasses, so an item made as new VideoStickChildItem() {...}
     * passes for VideoStickChildItem.class while its exact class never would. With no attached
     * children the list is empty.
     */
    public <T extends AdapterItem> List<T> getVisibleItems(RecyclerView recyclerView, CommonRcvAdapter rcvAdapter, Class<T> clazz) {
        List<T> items = new ArrayList<>();
        if (recyclerView.getChildCount() > 0) {
            View firstChild = recyclerView.getChildAt(0);
            int firstChildPos = recyclerView.getLayoutManager().getPosition(firstChild);
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                if (rcvAdapter.isDataPosition(firstChildPos + i)) {
                    RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                    if (childViewHolder != null && childViewHolder instanceof CommonRcvAdapter.RcvAdapterItem) {
                        AdapterItem childAdapterItem = ((CommonRcvAdapter.RcvAdapterItem) childViewHolder).getItem();
                        if (childAdapterItem != null && childAdapterItem.getClass().getSuperclass() == clazz) {
                            items.add((T) childAdapterItem);
                        }
                    }
                }
            }
        }
        return items;
    }

    public void setUp(long categoryId) {
        // The selection is stored before any request so updateData can discard late replies for
        // other categories.
        mSelectCategoryId = categoryId;
        // The -1 path fills the grid straight from history and redraws the strip so its highlight
        // follows. Every other id requests the group info and routes both the cached and the fresh
        // reply through updateData.
        if (mSelectCategoryId == -1) {
            mStickersRecyclerAdapter.setData(mHistoryGroupInfoBean.stickers);
            mStickerGroupsRecyclerAdapter.notifyDataSetChanged();
        } else {
            Account account = AccountManager.getInstance().getLoginAccount();
            registController(ResourceController.getInstance().getVideoStickerGroupInfo(account, categoryId, new Listener<VideoStickerCategoryInfoBean>() {
                @Override
                public void onCacheComplete(Controller controller, VideoStickerCategoryInfoBean output) {
                    updateData(output);
                }

                @Override
                public void onNext(Controller controller, VideoStickerCategoryInfoBean output) {
                    updateData(output);
                }
            }));
        }
    }

    /**
     * A reply for a category no longer selected is dropped. For example, if the user taps category
     * 3 and then 5 and the reply for 3 arrives last, its id differs from 5 and the grid keeps
     * showing 5. A null or empty sticker list clears the grid.
     */
    private void updateData(VideoStickerCategoryInfoBean output) {
        if (output != null && output.id == mSelectCategoryId) {
            mStickerGroupsRecyclerAdapter.notifyDataSetChanged();
            if (output.stickers != null && !output.stickers.isEmpty()) {
                mStickersRecyclerAdapter.setData(output.stickers);
            } else {
                mStickersRecyclerAdapter.setData(null);
            }
        }
    }

    public void setStickersFragmentListener(StickerFragmentListener stickersFragmentListener) {
        mStickerFragmentListener = stickersFragmentListener;
    }

    /**
     * Reports whether the grid currently holds at least one sticker.
     */
    public boolean hasSetup() {
        return mStickersRecyclerAdapter.getData().size() > 0;
    }

    /**
     * The grid adapter always has a head item naming the current group, and it also serves as the
     * DownloadController listener for sticker downloads.
     */
    private class StickerChildRecyclerAdapter extends CommonRcvAdapter<VideoStickerBean> implements DownloadController.DownloadListener {

        StickerChildRecyclerAdapter(List<VideoStickerBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new VideoStickerHeadItem(getActivity(), mStickChildRecyclerView) {
                @Override
                public String getStickerGroupName() {
                    // The name comes from the history group for -1 and from the first strip
                    // category for 0. Otherwise it scans the strip for a matching id. It falls
                    // back to an empty string, for instance when the category list has not arrived
                    // yet.
                    if (mSelectCategoryId == -1) {
                        return mHistoryGroupInfoBean.name;
                    } else if (mSelectCategoryId == 0) {
                        VideoStickerCategoryBean data = mStickerGroupsRecyclerAdapter.getItem(0);
                        if (data != null) {
                            return data.name;
                        }
                    } else {
                        for (int i = 0; i < mStickerGroupsRecyclerAdapter.getDataCount(); i++) {
                            VideoStickerCategoryBean data = mStickerGroupsRecyclerAdapter.getItem(i);
                            if (data != null && data.id == mSelectCategoryId) {
                                return data.name;
                            }
                        }
                    }
                    return "";
                }
            };
        }

        @Override
        public AdapterItem<VideoStickerBean> onCreateItem(int position) {
            return new VideoStickChildItem() {
                @Override
                public void onClickItem(VideoStickerBean model, int position) {
                    super.onClickItem(model, position);
                    // The check uses the sticker bound to this cell. A missing local file starts a
                    // download instead of choosing the sticker.
                    if (!getLoginAccount().getVideoResourceStoreManager().isLocalSourceExist(this.model)) {
                        downloadSticker();
                    } else {
                        // Choosing and saving to history happen only with a listener present.
                        // saveVideoHistorySticker gets a null listener, so no reply from it is
                        // handled here.
                        if (mStickerFragmentListener != null) {
                            mStickerFragmentListener.onChoiceSticker(this.model);
                            ResourceController.getInstance().saveVideoHistorySticker(getLoginAccount(), mHistoryGroupInfoBean, model, null);
                            mStickerGroupsRecyclerAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // The download request is registered with the fragment. Start sets this cell's
                // progress to 0 and logs statistic event 13219, while completion and error both
                // redraw the whole grid so every cell is rebound.
                private void downloadSticker() {
                    registController(ResourceController.getInstance().downloadVideoStickers(getLoginAccount(),
                            model, new Listener<Boolean>() {
                                @Override
                                public void onStart(Controller controller) {
                                    stickerProgress(0);
                                    UmengStatistics.addStatisticEvent(13219);
                                }

                                @Override
                                public void onComplete(Controller controller) {
                                    mStickersRecyclerAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onError(Controller controller, ClientException e) {
                                    mStickersRecyclerAdapter.notifyDataSetChanged();
                                }
                            }));
                }
            };
        }

        /**
         * Finds the visible cell whose sticker attachment equals the task URL. It returns null
         * when that cell is scrolled off screen, and the download callbacks then leave the views
         * untouched.
         */
        private VideoStickChildItem getStickerListItem(String url) {
            List<VideoStickChildItem> items = getVisibleItems(mStickChildRecyclerView, mStickersRecyclerAdapter, VideoStickChildItem.class);
            for (VideoStickChildItem item : items) {
                VideoStickerBean stickerBean = item.getModel();
                if (stickerBean != null && stickerBean.attachment != null && stickerBean.attachment.equals(url)) {
                    return item;
                }
            }
            return null;
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Only tasks tagged with a StickerDownloadEvent are treated as sticker downloads; any
            // other task reported through DownloadController is ignored.
            if (task.getTag() != null && task.getTag() instanceof StickerDownloadEvent) {
                VideoStickChildItem stickerListItem = getStickerListItem(task.getUrl());
                if (stickerListItem != null) {
                    stickerListItem.stickerProgress(0);
                }
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getTag() != null && task.getTag() instanceof StickerDownloadEvent) {
                VideoStickChildItem stickerListItem = getStickerListItem(task.getUrl());
                if (stickerListItem != null) {
                    // A zero total would make the division meaningless, so zero on either side
                    // shows 0. Otherwise 512 of 2048 bytes gives 0.25, times 100, which is 25. The
                    // cast truncates, so 2047 of 2048 shows 99.
                    if (totalBytes == 0 || soFarBytes == 0) {
                        stickerListItem.stickerProgress(0);
                    } else {
                        stickerListItem.stickerProgress((int) (((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes))) * 100));
                    }
                }
            }
        }

        /**
         * Paused, blockComplete, connected, retry and warn callbacks leave the cells unchanged.
         */
        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void completed(BaseDownloadTask task) {
            if (task.getTag() != null && task.getTag() instanceof StickerDownloadEvent) {
                VideoStickChildItem stickerListItem = getStickerListItem(task.getUrl());
                if (stickerListItem != null) {
                    // Marks the matching cell as downloaded; error below marks it as failed in the
                    // same way.
                    stickerListItem.stickerDownload(true);
                }
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (task.getTag() != null && task.getTag() instanceof StickerDownloadEvent) {
                VideoStickChildItem stickerListItem = getStickerListItem(task.getUrl());
                if (stickerListItem != null) {
                    stickerListItem.stickerDownload(false);
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

        }

        @Override
        public void warn(BaseDownloadTask task) {
        }
    }

    /**
     * The category strip shows a head item for history only when history holds stickers, and it
     * always ends in a small spacer foot.
     */
    private class StickerGroupsRecyclerAdapter extends CommonRcvAdapter<VideoStickerCategoryBean> {

        StickerGroupsRecyclerAdapter(List<VideoStickerCategoryBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return mHistoryGroupInfoBean != null && mHistoryGroupInfoBean.stickers != null
                    && mHistoryGroupInfoBean.stickers.size() > 0;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new VideoStickerGroupHeadItem(getActivity(), mStickChildRecyclerView) {
                @Override
                public void onClickHistoryGroup() {
                    // A history tap acts only with a listener present and history non-empty. It
                    // passes the history group's own id to setUp, which takes the local path only
                    // when that id is -1.
                    if (mStickerFragmentListener != null && hasContent()) {
                        mStickerFragmentListener.onChoiceStickerGroup();
                        setUp(mHistoryGroupInfoBean.id);
                    }
                }

                @Override
                public boolean hasContent() {
                    return mHistoryGroupInfoBean.stickers != null && mHistoryGroupInfoBean.stickers.size() > 0;
                }

                @Override
                public boolean hasSelect() {
                    // The history head is highlighted only while the selection is -1.
                    return mSelectCategoryId == -1;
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
                public int getLayoutResId() {
                    return R.layout.empty_view;
                }

                @Override
                public void onSetViews() {
                    super.onSetViews();
                    // Sizes the foot spacer to 6dp on each side, converted to pixels for this
                    // screen.
                    root.getLayoutParams().width = ScreenUtils.dp2px(getContext(), 6);
                    root.getLayoutParams().height = ScreenUtils.dp2px(getContext(), 6);
                }
            };
        }

        @Override
        public AdapterItem<VideoStickerCategoryBean> onCreateItem(int position) {
            return new VideoStickGroupItem() {
                @Override
                public void onClickItem(VideoStickerCategoryBean categoryBean, int position) {
                    super.onClickItem(categoryBean, position);
                    // Without a listener a tap does nothing beyond the base item's handling; with
                    // one, the host is told first and then the grid loads the tapped category.
                    if (mStickerFragmentListener != null) {
                        mStickerFragmentListener.onChoiceStickerGroup();
                        setUp(categoryBean.id);
                    }
                }

                @Override
                public boolean hasSelect() {
                    // With the starting selection of 0 the category at position 0 is highlighted.
                    // After tapping the category with id 7, only the category whose id is 7
                    // matches.
                    return (mSelectCategoryId == 0 && position == 0) || model.id == mSelectCategoryId;
                }
            };
        }
    }

    /**
     * Host callbacks: the grid view once the view is created, a chosen sticker that is already
     * stored locally, and a notice just before a category's stickers are loaded.
     */
    public interface StickerFragmentListener {
        void onCreateScrollableView(View scrollableView);

        void onChoiceSticker(VideoStickerBean stickerBean);

        void onChoiceStickerGroup();
    }

}
