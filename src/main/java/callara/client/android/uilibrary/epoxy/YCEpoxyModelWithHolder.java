/*
 * Base Epoxy model that keeps the holder it was last bound to. On each bind it wires the holder's
 * item click and long click to wrapper listeners, which pass events on to whatever listeners the
 * caller has set. Subclasses record image URLs with addReleaseImageUrl. A later call to release
 * evicts those URLs from the logged-in account's Fresco memory cache and then forgets them.
 */
package callara.client.android.uilibrary.epoxy;

import android.view.View;

import com.airbnb.epoxy.EpoxyModelWithHolder;

import callara.client.android.library.account.AccountManager;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public abstract class YCEpoxyModelWithHolder<T extends YCEpoxyHolder> extends EpoxyModelWithHolder<T> {

    private T mHolder;

    private OnClickListener mListener;

    private View.OnLongClickListener mLongClickListener;

    /**
     * Reads mListener when the click happens, so a listener set after bind still takes effect
     * without rebinding.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (mListener != null) {
                mListener.onSafeClick(v);
            }
        }
    };

    /**
     * Consumes the long click by returning true only when a listener is set; otherwise false lets
     * the view's default handling go on.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mLongClickListener != null) {
                mLongClickListener.onLongClick(v);
                return true;
            }
            return false;
        }
    };

    public T getHolder() {
        return mHolder;
    }

    @Override
    public void bind(T holder) {
        super.bind(holder);
        mHolder = holder;
        holder.setItemOnClickListener(onClickListener);
        holder.setItemOnLongClickListener(onLongClickListener);
    }

    @Override
    public void bind(T holder, List<Object> payloads) {
        mHolder = holder;
        holder.setItemOnClickListener(onClickListener);
        holder.setItemOnLongClickListener(onLongClickListener);
    }

    @Override
    public void unbind(T holder) {
        super.unbind(holder);
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Sorted set that drops duplicate URLs, so each URL is evicted once; it is created lazily on
     * the first add and reset to null by release.
     */
    private TreeSet<String> mUrlSet;

    protected void addReleaseImageUrl(String url) {
        if (mUrlSet == null) {
            mUrlSet = new TreeSet<>();
        }
        mUrlSet.add(url);
    }

    public void release() {
        if (mUrlSet == null || mUrlSet.isEmpty()) {
            return;
        }
        List<String> urlList = new ArrayList<>(mUrlSet);
        if (!urlList.isEmpty()) {
            for (String url : urlList) {
                if (!StringUtils.isEmpty(url)) {
                    AccountManager.getInstance().getLoginAccount().getImageCacheManager().getFrescoCacheManager().evictFromMemoryCache(url);
                }
            }
        }
        // Clearing and nulling the set makes a second release return early until new URLs are
        // added.
        mUrlSet.clear();
        mUrlSet = null;
    }
}
