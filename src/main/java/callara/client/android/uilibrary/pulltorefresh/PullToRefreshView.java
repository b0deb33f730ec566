/*
 * Wraps PtrFrameLayout with the frame-animation header and exposes simpler refresh, pull-enable
 * and scroll-listener hooks. On attach it registers the header and an internal UI handler and
 * installs a PtrHandler; on detach it removes them, so these callbacks only flow while the view is
 * in a window. A pull is allowed only when isPullEnable is true and the content can be pulled
 * down, and a started refresh calls the OnRefreshListener. setRefreshComplete or setRefreshFail
 * switches the header to its result state and ends the refresh one second later, so the result
 * stays on screen meanwhile.
 */
package callara.client.android.uilibrary.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.uilibrary.ptr.PtrDefaultHandler;
import callara.client.android.uilibrary.ptr.PtrFrameLayout;
import callara.client.android.uilibrary.ptr.PtrHandler;
import callara.client.android.uilibrary.ptr.PtrUIHandler;
import callara.client.android.uilibrary.ptr.indicator.PtrIndicator;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class PullToRefreshView extends PtrFrameLayout {

    private DraviDorPullToRefreshHeader mDraviDorPullToRefreshHeader; // YourPet风格的下拉头

    private boolean isPullEnable = true;

    /**
     * Indicator position seen at the last position change that had listeners; each scroll delta is
     * measured from it.
     */
    protected int mLastPosY;

    private ArrayList<OnRefreshScrollListener> mOnRefreshScrollListenerList;
    private OnRefreshListener mOnRefreshListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnRefreshScrollListener {
        void onScrolled(PullToRefreshView view, int distance);
    }

    public PullToRefreshView(Context context) {
        this(context, null);
        init();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public View getRefreshHeaderView() {
        return mDraviDorPullToRefreshHeader;
    }

    private void init() {
        mDraviDorPullToRefreshHeader = new DraviDorPullToRefreshHeader(getContext());
        // The header spans the full width and is 64 dp tall.
        mDraviDorPullToRefreshHeader.setLayoutParams(new PtrFrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                ScreenUtils.dp2px(getContext(), 64)));
        setHeaderView(mDraviDorPullToRefreshHeader);

        disableWhenHorizontalMove(true);
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        this.mOnRefreshListener = l;
    }

    /**
     * Null listeners are ignored; the same listener can be added more than once and is then called
     * once per entry.
     */
    public void addOnRefreshScrollListener(OnRefreshScrollListener l) {
        if (l == null) {
            return;
        }
        if (this.mOnRefreshScrollListenerList == null) {
            this.mOnRefreshScrollListenerList = new ArrayList<PullToRefreshView.OnRefreshScrollListener>();
        }
        this.mOnRefreshScrollListenerList.add(l);
    }

    public void removeOnRefreshScrollListener(OnRefreshScrollListener l) {
        if (l == null) {
            return;
        }
        if (this.mOnRefreshScrollListenerList == null || mOnRefreshScrollListenerList.isEmpty()) {
            return;
        }
        this.mOnRefreshScrollListenerList.remove(l);
    }

    public void clearOnRefreshScrollListener() {
        if (this.mOnRefreshScrollListenerList != null) {
            this.mOnRefreshScrollListenerList.clear();
        }
    }

    /**
     * Appends to the same list as addOnRefreshScrollListener rather than replacing earlier
     * listeners.
     */
    public void setOnRefreshScrollListener(OnRefreshScrollListener l) {
        if (l == null) {
            return;
        }
        if (this.mOnRefreshScrollListenerList == null) {
            this.mOnRefreshScrollListenerList = new ArrayList<PullToRefreshView.OnRefreshScrollListener>();
        }
        this.mOnRefreshScrollListenerList.add(l);
    }

    public void setRefreshing() {
        autoRefresh();
    }

    public void setRefreshComplete() {
        // The header shows its success icon and caption at once; refreshComplete runs 1000 ms
        // later, so the result is visible for that long.
        mDraviDorPullToRefreshHeader.setRefreshComplete();
        postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshComplete();
            }
        }, 1000);
    }

    public void setRefreshFail() {
        // Same delay as setRefreshComplete, with the header showing the retry icon and failure
        // caption instead.
        mDraviDorPullToRefreshHeader.setRefreshFail();
        postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshComplete();
            }
        }, 1000);
    }

    public boolean isPullEnable() {
        return isPullEnable;
    }

    public void setPullEnable(boolean pullEnable) {
        this.isPullEnable = pullEnable;
    }

    public void setRefreshTextColor(int color) {
        if (mDraviDorPullToRefreshHeader != null) {
            mDraviDorPullToRefreshHeader.setRefreshTextColor(color);
        }
    }

    public void setRefreshSuccessResource(int resId) {
        if (mDraviDorPullToRefreshHeader != null) {
            mDraviDorPullToRefreshHeader.setRefreshSuccessResource(resId);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and removed in onDetachedFromWindow, so the handlers are held only while
        // the view is attached.
        addPtrUIHandler(mDraviDorPullToRefreshHeader);
        addPtrUIHandler(mSwipeRefreshLayoutPtrUIHandler);
        setPtrHandler(mSwipeRefreshLayoutOnRefreshListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removePtrUIHandler(mDraviDorPullToRefreshHeader);
        removePtrUIHandler(mSwipeRefreshLayoutPtrUIHandler);
        setPtrHandler(null);
    }

    private PtrHandler mSwipeRefreshLayoutOnRefreshListener = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // With pulling disabled no refresh can start, whatever the content's scroll state.
            return isPullEnable() ? PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
                    header) : false;
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Without a listener the refresh still begins, but nothing is notified.
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh();
            }
        }
    };

    private PtrUIHandler mSwipeRefreshLayoutPtrUIHandler = new PtrUIHandler() {

        @Override
        public void onUIRefreshPrepare(PtrFrameLayout frame) {
            LogUtils.e("onUIRefreshPrepare");
        }

        @Override
        public void onUIRefreshBegin(PtrFrameLayout frame) {
            LogUtils.e("onUIRefreshBegin");
        }

        @Override
        public void onUIRefreshComplete(PtrFrameLayout frame) {
            LogUtils.e("onUIRefreshComplete");
        }

        @Override
        public void onUIReset(PtrFrameLayout frame) {
        }

        @Override
        public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                PtrIndicator ptrIndicator) {
            if (PullToRefreshView.this.mOnRefreshScrollListenerList != null
                    && !PullToRefreshView.this.mOnRefreshScrollListenerList.isEmpty()) {
                Iterator<OnRefreshScrollListener> iterator = PullToRefreshView.this.mOnRefreshScrollListenerList
                        .iterator();
                while (iterator.hasNext()) {
                    OnRefreshScrollListener onRefreshScrollListener = iterator.next();
                    // Each listener gets the change since the last call as previous minus current
                    // position. Example: mLastPosY 30 and a current position of 50 give -20.
                    onRefreshScrollListener.onScrolled(PullToRefreshView.this, mLastPosY
                            - ptrIndicator.getCurrentPosY());
                }

                // Updated only when listeners exist, so the first delta after adding a listener is
                // measured from the last recorded value, which starts at 0.
                mLastPosY = ptrIndicator.getCurrentPosY();
            }
        }
    };
}
