/*
 * Shows the background music tracks for a video in a horizontal, center-snapping list. Picking a
 * track that is not stored locally starts its download; picking a stored one selects it and
 * reports it to a listener. initData loads the list through ResourceController, and both the
 * cached and the fresh response replace the adapter data. The adapter is also a DownloadController
 * listener, registered in onSafePostCreate and removed on release. It routes download progress,
 * completion and errors to the visible row whose model URL matches the task URL. The shared
 * mSelectPosition decides which row is highlighted and is reset to -1 on each reload.
 */
package callara.client.android.petstar.ui.media.video.preview.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.VideoMusicBean;
import callara.client.android.library.bean.VideoMusicListBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MusicDownloadEvent;
import callara.client.android.library.events.message.BgMusicMsgChangeEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.adapteritem.VideoMusicItem;
import callara.client.android.petstar.ui.media.video.preview.decoration.HorizontalDecoration;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.snappyscroller.SnapType;
import callara.client.android.uilibrary.snappyscroller.SnappyLinearLayoutManager;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoMusicFragment extends PetstarFragment {
    private RecyclerView mRecyclerView;
    private MusicRecyclerAdapter mMusicRecyclerAdapter;
    /**
     * Index of the highlighted track. It starts at 0, but initRemoteMusicGroups sets it to -1, so
     * after a load no row is selected until a stored track is clicked.
     */
    private int mSelectPosition = 0;

    private MusicFragmentListener mMusicFragmentListener;

    public static VideoMusicFragment newInstance() {
        return new VideoMusicFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the filters layout; initView looks up filters_recycler_view inside it.
        return inflater.inflate(R.layout.fragment_video_filters, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        initView(view);
        initData();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // Relies on mMusicRecyclerAdapter having been created by initView. The registration is
        // undone in onSafeRelease.
        DownloadController.getInstance().addListener(mMusicRecyclerAdapter);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        releaseCommonAdapter(mMusicRecyclerAdapter);

        mMusicFragmentListener = null;

        // Removes the same adapter instance added in onSafePostCreate, so download events stop
        // reaching this fragment's rows.
        DownloadController.getInstance().removeListener(mMusicRecyclerAdapter);
    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.filters_recycler_view);
        SnappyLinearLayoutManager linearLayoutManager = new SnappyLinearLayoutManager(getContext(), OrientationHelper.HORIZONTAL, false);
        linearLayoutManager.setSnapType(SnapType.CENTER);
        linearLayoutManager.setSnapInterpolator(new DecelerateInterpolator());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // 12 dp gaps: 12 dp on both sides of the first track and 12 dp on the right of each later
        // one.
        HorizontalDecoration horizontalDecoration = new HorizontalDecoration(ScreenUtils.dp2px(getContext(), 12));
        mRecyclerView.addItemDecoration(horizontalDecoration);
        mRecyclerView.setItemAnimator(null);

        mMusicRecyclerAdapter = new MusicRecyclerAdapter(null);
        mRecyclerView.setAdapter(mMusicRecyclerAdapter);
    }

    /**
     * Loads the music list for the logged-in account. The cached copy arrives through
     * onCacheComplete and the server copy through onNext; each replaces the adapter data when it
     * is non-null. initData passes false for isNeedNotify.
     */
    public void initRemoteMusicGroups(final boolean isNeedNotify) {
        // Clears the selection before new data arrives, so an index from the old list cannot
        // highlight a different track.
        mSelectPosition = -1;

        Controller controller = ResourceController.getInstance().getVideoMusicList(getLoginAccount(), new Listener<VideoMusicListBean>() {
            @Override
            public void onCacheComplete(Controller controller, VideoMusicListBean response) {
                super.onCacheComplete(controller, response);

                if (response != null) {
                    mMusicRecyclerAdapter.setData(response.bgms);
                }
            }

            @Override
            public void onNext(Controller controller, VideoMusicListBean response) {
                super.onNext(controller, response);

                if (response != null) {
                    mMusicRecyclerAdapter.setData(response.bgms);
                }

                if(isNeedNotify) {
                    RedDotMsgPreferencesStore.saveBgMusicCheckTime(getLoginAccount());
                    // Only on a server response, and only when isNeedNotify is true, this saves
                    // the red-dot check time and posts BgMusicMsgChangeEvent on the common event
                    // bus.
                    EventBusUtil.getInstance().getCommonEventBus().post(new BgMusicMsgChangeEvent());
                }
            }
        });
        registController(controller);
    }

    private void initData() {
        initRemoteMusicGroups(false);
    }

    /**
     * Each row is an anonymous VideoMusicItem whose selection, icon and click handling come from
     * this fragment. The adapter also receives DownloadController callbacks.
     */
    private class MusicRecyclerAdapter extends CommonRcvAdapter<VideoMusicBean> implements DownloadController.DownloadListener {
        protected MusicRecyclerAdapter(List<VideoMusicBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<VideoMusicBean> onCreateItem(int position) {
            return new VideoMusicItem() {

                @Override
                public boolean isSelect(int position) {
                    // Rows read the shared index on every bind, so notifyDataSetChanged moves the
                    // highlight.
                    return mSelectPosition == position;
                }

                @Override
                public Uri getIconUri() {
                    // The icon location comes from the account's video resource store for this
                    // row's model.
                    return getLoginAccount().getVideoResourceStoreManager().getMusicIconPath(model);
                }

                // Starts a download of this row's track. onStart shows 0 progress and records a
                // Umeng statistics event. Completion and error both rebind every row so the row
                // shows its new state. The row is not selected here; a further click selects it
                // once the file exists.
                private void downloadMusic() {
                    Controller controller = ResourceController.getInstance().downloadVideoMusics(getLoginAccount(), model, new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            musicProgress(0);
                            UmengStatistics.addStatisticEvent(13219);
                        }

                        @Override
                        public void onComplete(Controller controller) {
                            mMusicRecyclerAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            mMusicRecyclerAdapter.notifyDataSetChanged();
                        }
                    });
                    registController(controller);
                }

                @Override
                public void onClickItem(VideoMusicBean musicBean, int position) {
                    // The VideoMusicItem base handles the click first.
                    super.onClickItem(musicBean, position);

                    // Clicking the track that is already selected does nothing.
                    if (mSelectPosition != position) {
                        // A track with no local file only starts a download and leaves the
                        // selection unchanged. A stored track becomes selected, the list scrolls
                        // to position + 1, and the track is passed to the listener.
                        if (!getLoginAccount().getVideoResourceStoreManager().isLocalSourceExist(musicBean)) {
                            downloadMusic();
                        } else {
                            mSelectPosition = position;

                            MusicRecyclerAdapter.this.notifyDataSetChanged();
                            mRecyclerView.smoothScrollToPosition(position + 1);

                            if(mMusicFragmentListener != null) {
                                mMusicFragmentListener.onChoiceMusic(musicBean);
                            }
                        }
                    }
                }
            };
        }

        /**
         * Finds the on-screen row whose model URL equals the task URL, skipping rows with a null
         * model or URL. It returns null when that track is not among the attached children, and
         * the callbacks then skip the update.
         */
        private VideoMusicItem getMusicListItem(String url) {
            List<VideoMusicItem> visibleItems = VideoMusicFragment.this.getVisibleItems(mRecyclerView, mMusicRecyclerAdapter, VideoMusicItem.class);
            for(VideoMusicItem item : visibleItems) {
                VideoMusicBean bean = item.getModel();
                if(bean != null && bean.url != null) {
                    if(bean.url.equals(url)) {
                        return item;
                    }
                }
            }

            return null;
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Only tasks tagged with MusicDownloadEvent belong to music rows; any other download
            // reported by DownloadController is ignored.
            if(task.getTag() != null && task.getTag() instanceof MusicDownloadEvent) {
                VideoMusicItem musicListItem = getMusicListItem(task.getUrl());
                if(musicListItem != null) {
                    musicListItem.musicProgress(0);
                }
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if(task.getTag() != null && task.getTag() instanceof MusicDownloadEvent) {
                VideoMusicItem musicListItem = getMusicListItem(task.getUrl());
                if(musicListItem != null) {
                    // Shows 0 while no bytes have arrived, and avoids dividing by a totalBytes of
                    // 0.
                    if(totalBytes == 0 || soFarBytes == 0) {
                        musicListItem.musicProgress(0);
                    } else {
                        // Percent from the byte counts: 512 of 2048 gives 0.25 * 100 = 25. The int
                        // cast truncates, so 2047 of 2048 (99.95) shows 99.
                        int progress = (int) (Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100);
                        musicListItem.musicProgress(progress);
                    }

                }
            }
        }

        /**
         * This and the other empty callbacks need no row update.
         */
        @Override
        public void blockComplete(BaseDownloadTask task) {
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void completed(BaseDownloadTask task) {
            if(task.getTag() != null && task.getTag() instanceof MusicDownloadEvent) {
                VideoMusicItem musicListItem = getMusicListItem(task.getUrl());
                if(musicListItem != null) {
                    // Marks the row's download as successful; error passes false instead.
                    musicListItem.musicDownload(true);
                }
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if(task.getTag() != null && task.getTag() instanceof MusicDownloadEvent) {
                VideoMusicItem musicListItem = getMusicListItem(task.getUrl());
                if(musicListItem != null) {
                    musicListItem.musicDownload(false);
                }
            }
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        }

        @Override
        public void warn(BaseDownloadTask task) {
        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
        }
    }

    /**
     * Collects the adapter items of the given class from the attached child views. Child i is
     * taken to be adapter position p + i, where p is the layout position of child 0. Positions the
     * adapter does not count as data positions are skipped.
     */
    public <T extends AdapterItem> List<T> getVisibleItems(RecyclerView recyclerView, CommonRcvAdapter adapter, Class<T> itemClass) {
        List<T> items = new ArrayList<T>();
        if(recyclerView.getChildCount() > 0) {
            View firstChildView = recyclerView.getChildAt(0);
            int firstVisibleItemPosition = recyclerView.getLayoutManager().getPosition(firstChildView);
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                if (adapter.isDataPosition(firstVisibleItemPosition + i)) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                    if(viewHolder != null) {
                        if(viewHolder instanceof CommonRcvAdapter.RcvAdapterItem) {
                            CommonRcvAdapter.RcvAdapterItem rcvAdapterItem = (CommonRcvAdapter.RcvAdapterItem)viewHolder;
                            AdapterItem item = rcvAdapterItem.getItem();
                            if(item != null) {
                                // Compares the item's direct superclass exactly. An item created
                                // as an anonymous new VideoMusicItem() subclass matches, but an
                                // instance whose own class is itemClass does not.
                                if (item.getClass().getSuperclass() == itemClass) {
                                    items.add((T) item);
                                }
                            }
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * Receives only tracks that are already stored locally when clicked; it is cleared in
     * onSafeRelease.
     */
    public void setMusicFragmentListener(MusicFragmentListener musicFragmentListener) {
        this.mMusicFragmentListener = musicFragmentListener;
    }

    public interface MusicFragmentListener {
        void onChoiceMusic(VideoMusicBean musicBean);
    }
}
