/*
 * Decides which list item in an Epoxy-backed RecyclerView may auto-play, using how much of each
 * item is visible. Each pass walks only the children currently attached to the RecyclerView, takes
 * the model from each EpoxyViewHolder and acts only on models that are AutoPlayListItem, comparing
 * their visibility percentage with 70. scrolling stops active items that drop below 70, idle keeps
 * at most one item active (the most visible one, once it passes 70), and deactivateAll stops every
 * attached item. canAutoPlay is a separate static check on network state and the logged-in
 * account's video setting.
 */
package callara.client.android.petstar.ui.autoplay;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.utils.NetworkUtils;

public class EpoxyAutoPlayCalculator {
    private RecyclerView mRecyclerView;

    public EpoxyAutoPlayCalculator(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * Returns false whenever no network is available, whatever the setting is. Because && binds
     * tighter than ||, setting 1 alone is enough, while any other nonzero setting also needs
     * Wi-Fi.
     */
    public static boolean canAutoPlay() {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.app)) {
            int currentVideoSetting = AccountManager.getInstance().getLoginAccount().getVideoSharePlaySetting();
            // 1 plays on any network, 0 never plays, other values only play on Wi-Fi
            if (currentVideoSetting == 1 || NetworkUtils.isWifiConnected(BaseApplication.app)
                    && currentVideoSetting != 0) {
                return true;
            }
        }
        return false;
    }

    public void scrolling() {
        // The check is posted to the RecyclerView's message queue, so it runs later on the UI
        // thread rather than inside the caller's scroll callback.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                    View child = mRecyclerView.getChildAt(i);
                    Object o = mRecyclerView.getChildViewHolder(child);
                    if (o != null && o instanceof EpoxyViewHolder) {
                        EpoxyModel<?> model = ((EpoxyViewHolder) o).getModel();
                        if (model != null && model instanceof AutoPlayListItem) {
                            AutoPlayListItem autoPlayListItem = (AutoPlayListItem) model;
                            // Only items that are already active are checked, and an item is never
                            // activated here; activation happens only in idle. An item at exactly
                            // 70 percent stays active.
                            if (autoPlayListItem.isActive()) {
                                int percent = autoPlayListItem.getVisibilityPercents();
                                if (percent < 70) {
                                    autoPlayListItem.deactivate();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Finds the single child with the highest visibility percentage and deactivates all others.
     * When two items tie, the first one in child order wins, because a later item must be strictly
     * greater to replace it. Example: visibilities 40, 85, 85 keep the second item, deactivate the
     * first and third, then activate the second because 85 > 70.
     */
    public void idle() {
        AutoPlayListItem activeItem = null;
        int maxHeight = 0;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            Object o = mRecyclerView.getChildViewHolder(child);
            if (o != null && o instanceof EpoxyViewHolder) {
                EpoxyModel<?> model = ((EpoxyViewHolder) o).getModel();
                if (model != null && model instanceof AutoPlayListItem) {
                    AutoPlayListItem autoPlayListItem = (AutoPlayListItem) model;
                    int heightVisible = autoPlayListItem.getVisibilityPercents();
                    if (heightVisible > maxHeight) {
                        // A previous leader that has just been overtaken is stopped here, so no
                        // more than one item stays active after the loop.
                        if (activeItem != null) {
                            if (activeItem.isActive()) {
                                activeItem.deactivate();
                            }
                        }
                        activeItem = autoPlayListItem;
                        maxHeight = heightVisible;
                    } else {
                        if (autoPlayListItem.isActive()) {
                            autoPlayListItem.deactivate();
                        }
                    }
                }
            }
        }

        // Strictly above 70, so an item at exactly 70 is not started. If nothing is above 70,
        // every item stays deactivated.
        if (maxHeight > 70) {
            if (activeItem != null && !activeItem.isActive()) {
                activeItem.setActive();
            }
        }
    }

    public void deactivateAll() {
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            Object o = mRecyclerView.getChildViewHolder(child);
            if (o != null && o instanceof EpoxyViewHolder) {
                EpoxyModel<?> model = ((EpoxyViewHolder) o).getModel();
                if (model != null && model instanceof AutoPlayListItem) {
                    AutoPlayListItem autoPlayListItem = (AutoPlayListItem) model;
                    if (autoPlayListItem.isActive()) {
                        autoPlayListItem.deactivate();
                    }
                }
            }
        }
    }
}
