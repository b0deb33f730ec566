/*
 * Shows a horizontal strip of bubble choices. Once the host activity exists, it asks the resource
 * controller for all bubbles of the logged-in account and pushes the returned list into the
 * adapter. Tapping an item reports the bubble to the listener set by the host and records a
 * statistic event; with no listener set, neither happens. The adapter is released and the listener
 * cleared through the base fragment's release and destroy hooks.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Bubble;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.fragment.adapteritem.BubbleItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

import java.util.List;
import java.util.Map;

public class BubblesFragment extends PetstarFragment {

    /**
     * Set by the host via setLaunchType. Only values 1 and 2 lead to a statistic event, and the
     * default of 0 suppresses it.
     */
    private int mLaunchType;
    private BubblesFragmentListener mBubblesFragmentListener;
    private RecyclerView mBubblesRecyclerView;
    private BubblesRecyclerAdapter mAdapter;

    public static BubblesFragment newInstance() {
        return new BubblesFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_bubbles, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mBubblesRecyclerView = (RecyclerView) view.findViewById(R.id.bubbles_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mBubblesRecyclerView.setLayoutManager(layoutManager);
        // Starts with no data; the list is filled later from onNext of the bubble request.
        mAdapter = new BubblesRecyclerAdapter(null);
        mBubblesRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // The request is made here, after the view exists, so onNext can rely on mAdapter having
        // been created in onSafeViewCreated.
        registController(ResourceController.getInstance().getAllBubbles(getLoginAccount(), new Listener<List<Bubble>>() {

            @Override
            public void onError(Controller controller, ClientException e) {
                if (getActivity() == null) {
                    return;
                }
            }

            @Override
            public void onNext(Controller controller, List<Bubble> data) {
                // Callbacks can arrive after the fragment has left its activity. getActivity() is
                // then null, and the result is dropped instead of touching the adapter.
                if (getActivity() == null) {
                    return;
                }
                mAdapter.setData(data);

            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }
            }

        }));
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // mAdapter is only set in onSafeViewCreated, so this assumes the view was created before
        // release.
        mAdapter.release();
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        mBubblesFragmentListener = null;
    }

    public void setBubblesFragmentListener(BubblesFragmentListener bubblesFragmentListener) {
        mBubblesFragmentListener = bubblesFragmentListener;
    }

    /**
     * Sends the tapped bubble's id and the launch type as event 36001007, only for launch types 1
     * and 2.
     */
    private void addStatistics(long id) {
        if (mLaunchType == 1 || mLaunchType == 2) {
            Map<String, String> params = new ArrayMap<>();

            UmengStatistics.addStatisticEvent(36001007, id, mLaunchType);
        }
    }

    public void setLaunchType(int launchType) {
        mLaunchType = launchType;
    }

    public interface BubblesFragmentListener {
        void onChoiceBubble(Bubble bubble);
    }

    private class BubblesRecyclerAdapter extends CommonRcvAdapter<Bubble> {

        BubblesRecyclerAdapter(List<Bubble> data) {
            super(data);
        }

        @Override
        public AdapterItem<Bubble> onCreateItem(int type) {
            return new BubbleItem() {
                @Override
                public void onClickItem(Bubble data, int pos) {
                    super.onClickItem(data, pos);
                    // The statistic is tied to the listener check, so a tap with no listener set
                    // is neither delivered nor counted.
                    if (mBubblesFragmentListener != null) {
                        mBubblesFragmentListener.onChoiceBubble(data);
                        addStatistics(data.id);
                    }
                }

            };
        }
    }
}
