/*
 * Shows either a content view or a status panel with three states: a loading indicator, a no-data
 * message with an optional button, or a load-failure message with an optional refresh button. The
 * status panel (InnerView) is created in init and added as the first child. The content is
 * expected as the second child, and adding it switches the display to the content. Each public
 * setX(boolean) first prepares the panel's sub-layout, then calls showNext only when the displayed
 * child differs from the one asked for, so the switcher toggles between those two children. Clicks
 * on the failure text and the no-data button go through one shared listener that forwards them to
 * the registered callbacks.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.facebook.imagepipeline.common.ImageDecodeOptions;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.FrescoUtils;
import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;

import dravidor.client.android.R;

public class LoadingView extends ViewSwitcher {

    /**
     * Status panel holding three sibling sub-layouts (loading, no data, load failed). Each
     * setXViewVisible() shows one of them and hides the other two, and the isX() queries read that
     * visibility back.
     */
    public static class InnerView extends LinearLayout {

        private final LinearLayout loadingView;
        private final LinearLayout noDataView;
        private final LinearLayout loadFailView;

        private final FrescoImageView loadingGif;
        private final ProgressWheel loadingProgress;
        private final TextView loadingTextView;

        private final TextView noDataTextView;
        private final Button noDataButton;
        private final TextView loadFailTextView;
        private final TextView loadFailRefreshButton;
        /**
         * Chooses which indicator setLoadingVisible toggles: the ProgressWheel when true, the gif
         * when false (the default).
         */
        private boolean isProgressLoadingStyle;

        public InnerView(Context context) {
            super(context);

            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setOrientation(HORIZONTAL);

            LayoutInflater.from(context).inflate(R.layout.loadingview_layout, this, true);

            loadingView = (LinearLayout) findViewById(R.id.loading_layout);
            noDataView = (LinearLayout) findViewById(R.id.no_data_layout);
            loadFailView = (LinearLayout) findViewById(R.id.load_fail_layout);

            loadingGif = (FrescoImageView) findViewById(R.id.loading_gif);
            loadingProgress = (ProgressWheel) findViewById(R.id.loading_progress);
            loadingTextView = (TextView) findViewById(R.id.loadingView_text);

            noDataTextView = (TextView) findViewById(R.id.no_data_text);
            noDataButton = (Button) findViewById(R.id.no_data_btn);

            loadFailTextView = (TextView) findViewById(R.id.load_fail_text);
            loadFailRefreshButton = (TextView) findViewById(R.id.load_fail_refresh);

            ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true);

            // The gif starts hidden and is shown only through setLoadingVisible or
            // setProgressLoadingStyle(false).
            loadingGif.setVisibility(View.GONE);
            loadingGif.setAspectRatio(0.846f);
            loadingGif.setGifImageURI(FrescoUtils.getUriFromAsset(getContext(), "loading.gif"));

            // The three message texts share one custom typeface; the button texts keep the
            // layout's font.
            Typeface typeface = Helper.getCustomTypeface(getContext());
            loadingTextView.setTypeface(typeface);
            noDataTextView.setTypeface(typeface);
            loadFailTextView.setTypeface(typeface);
        }

        /**
         * Switches the panel to its loading state and shows the indicator chosen by
         * isProgressLoadingStyle together with the message text, even when that text is empty.
         */
        public void setLoadingViewVisible() {
            loadingView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            loadFailView.setVisibility(View.GONE);
            setLoadingVisible(true);
            loadingTextView.setVisibility(View.VISIBLE);
        }

        /**
         * Besides storing the choice, this at once shows the chosen indicator and hides the other,
         * whichever sub-layout is visible.
         */
        public void setProgressLoadingStyle(boolean isProgress) {
            this.isProgressLoadingStyle = isProgress;
            if (isProgressLoadingStyle) {
                loadingGif.setVisibility(GONE);
                loadingProgress.setVisibility(VISIBLE);
            } else {
                loadingGif.setVisibility(VISIBLE);
                loadingProgress.setVisibility(GONE);
            }
        }

        private void setLoadingVisible(boolean visible) {
            if (isProgressLoadingStyle) {
                loadingProgress.setVisibility(visible ? VISIBLE : GONE);
            } else {
                loadingGif.setVisibility(visible ? VISIBLE : GONE);
            }
        }

        /**
         * A resource id of zero or below means no message: the text is cleared, and both it and
         * the indicator are hidden. A positive id is shown as text without touching the indicator.
         */
        public void setLoading(int textRes) {
            if (textRes <= 0) {
                loadingTextView.setText("");
                loadingTextView.setVisibility(View.GONE);
                setLoadingVisible(false);
                loadingTextView.setVisibility(View.GONE);
            } else {
                loadingTextView.setText(textRes);
                loadingTextView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Behaves like the id overload: null or empty text clears and hides the message and the
         * indicator, which is why LoadingView.setLoading(false) passes "" here.
         */
        public void setLoading(String text) {
            if (TextUtils.isEmpty(text)) {
                loadingTextView.setText("");
                loadingTextView.setVisibility(View.GONE);
                setLoadingVisible(false);
                loadingTextView.setVisibility(View.GONE);
            } else {
                loadingTextView.setText(text);
                loadingTextView.setVisibility(View.VISIBLE);
            }
        }

        public void setNoDataViewVisible() {
            noDataView.setVisibility(View.VISIBLE);
            loadFailView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            setLoadingVisible(false);
            loadingTextView.setVisibility(View.GONE);
        }

        /**
         * Changes only the no-data message and does not show the no-data sub-layout;
         * setNoDataViewVisible() does that. Empty or null text also hides the loading indicator.
         */
        public void setNoDataViewVisible(String text) {
            if (TextUtils.isEmpty(text)) {
                noDataTextView.setText("");
                noDataTextView.setVisibility(View.GONE);
                setLoadingVisible(false);
            } else {
                noDataTextView.setText(text);
                noDataTextView.setVisibility(View.VISIBLE);
            }
        }

        public void setNoDataViewDrawable(int drawable) {
            ViewUtils.setTopDrawable(noDataTextView, drawable);
        }

        public void setNoDataButtonVisible(String text) {
            if (TextUtils.isEmpty(text)) {
                noDataButton.setText("");
                noDataButton.setVisibility(View.GONE);
            } else {
                noDataButton.setText(text);
                noDataButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Colour and background are applied only for non-empty text; empty text hides the button
         * and keeps its earlier styling.
         */
        public void setNoDataButtonVisible(String text, int textColor, int backgroundRes) {
            if (TextUtils.isEmpty(text)) {
                noDataButton.setText("");
                noDataButton.setVisibility(View.GONE);
            } else {
                noDataButton.setText(text);
                noDataButton.setVisibility(View.VISIBLE);
                noDataButton.setTextColor(textColor);
                noDataButton.setBackgroundResource(backgroundRes);
            }
        }

        public void setNoDataViewOnClickListener(OnClickListener listener) {
            noDataButton.setOnClickListener(listener);
        }

        public void setLoadFailViewVisible() {
            loadFailView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            setLoadingVisible(false);
            loadingTextView.setVisibility(View.GONE);
        }

        /**
         * Non-empty text gets a newline and the load_failed string appended, so "Network error"
         * becomes two lines. Empty or null text hides the message and the loading widgets but does
         * not clear the old text.
         */
        public void setLoadFailViewVisible(String text) {
            if (TextUtils.isEmpty(text)) {
                loadFailTextView.setVisibility(View.GONE);
                setLoadingVisible(false);
                loadingTextView.setVisibility(View.GONE);
            } else {
                loadFailTextView.setText(text + "\n" + PetStringUtil.getString(R.string.load_failed));
                loadFailTextView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Unlike setLoadFailViewVisible(String), the text is shown as given and the refresh button
         * is made visible; no other method in this class sets that button's visibility.
         */
        public void setLoadFailViewVisibleWithRefReshButton(String text) {
            if (TextUtils.isEmpty(text)) {
                loadFailTextView.setVisibility(View.GONE);
                setLoadingVisible(false);
                loadingTextView.setVisibility(View.GONE);
            } else {
                loadFailTextView.setText(text);
                loadFailTextView.setVisibility(View.VISIBLE);
                loadFailRefreshButton.setVisibility(View.VISIBLE);
            }
        }

        public void setLoadFailViewBackgroundResource(int resId) {
            loadFailView.setBackgroundResource(resId);
        }

        public void setLoadFailViewOnClickListener(OnClickListener listener) {
            loadFailTextView.setOnClickListener(listener);
        }

        public void setRefreshButtonOnClickListener(OnClickListener listener) {
            loadFailRefreshButton.setOnClickListener(listener);
        }

        /**
         * Each query reports only its own sub-layout's visibility; LoadingView also checks whether
         * this panel is the displayed child.
         */
        public boolean isLoading() {
            return loadingView.getVisibility() == View.VISIBLE;
        }

        public boolean isNoData() {
            return noDataView.getVisibility() == View.VISIBLE;
        }

        public boolean isLoadFail() {
            return loadFailView.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * Callback for clicks on the no-data button, registered through setOnNoDataViewListener.
     */
    public interface OnLoadingViewClickNoDataListener {
        void onClickNoData();
    }

    /**
     * Callback for clicks on the load-failure message text, registered through
     * setOnLoadFailListener.
     */
    public interface OnLoadingViewClickFailListener {
        void onClickFailView();
    }

    /**
     * The switcher's first child; it stays null in edit mode, where init creates nothing.
     */
    private InnerView loadingView;

    private OnLoadingViewClickFailListener mOnLoadingViewListener;

    private OnLoadingViewClickNoDataListener mOnNoDataViewListener;

    public LoadingView(Context context) {
        super(context);
        init(null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (!isInEditMode()) {
            loadingView = new InnerView(getContext());
            // Both targets share one listener, which tells them apart by view id in onSafeClick.
            loadingView.setLoadFailViewOnClickListener(mOnClickListener);
            loadingView.setNoDataViewOnClickListener(mOnClickListener);
            // This runs in the constructor, before inflation adds any XML children, so the panel
            // takes index 0 and the content index 1.
            addView(loadingView);
        }
    }

    /**
     * The other ViewGroup addView overloads route through this one, so the check below also runs
     * when inflation adds the content.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // When the second child (the content) arrives, setLoading(false) quiets the panel. Because
        // the panel is still displayed, it also calls showNext, so the content shows first.
        if (getChildCount() == 2) {
            setLoading(false);
        }
    }

    public boolean isLoading() {
        // The panel keeps its last sub-layout state after the display switches to content, so it
        // must also be the displayed child for this to return true.
        return getCurrentView() == loadingView && loadingView.isLoading();
    }

    public boolean isLoadFail() {
        return getCurrentView() == loadingView && loadingView.isLoadFail();
    }

    public boolean isNoData() {
        return getCurrentView() == loadingView && loadingView.isNoData();
    }

    /**
     * True when the status panel, not the content child, is the displayed view.
     */
    public boolean isShowContent() {
        return getCurrentView() == loadingView;
    }

    public void setProgressLoadingStyle(boolean isProgress) {
        loadingView.setProgressLoadingStyle(isProgress);
    }

    /**
     * true prepares the loading sub-layout; false only clears the loading text and indicator.
     */
    public void setLoading(boolean enable) {
        if (enable) {
            loadingView.setLoadingViewVisible();
        } else {
            loadingView.setLoading("");
        }

        // Switches only on a mismatch. If the panel is displayed and enable is false, true !=
        // false, so showNext moves to the content. If the content is displayed and enable is true,
        // false != true, so showNext moves to the panel.
        if ((getCurrentView() == loadingView) != enable) {
            showNext();
        }
    }

    /**
     * The text is set before setLoading(true). setLoadingViewVisible then shows the text view and
     * indicator again, so an empty text leaves the indicator showing with a blank message.
     */
    public void setLoading(String text) {
        loadingView.setLoading(text);
        setLoading(true);
    }

    /**
     * Switches like setLoading(boolean). false clears the no-data message and loading indicator
     * and leaves the no-data sub-layout as it was, only moving the display to the content.
     */
    public void setNoDataVisible(boolean enable) {
        if (enable) {
            loadingView.setNoDataViewVisible();
        } else {
            loadingView.setNoDataViewVisible("");
        }

        if ((getCurrentView() == loadingView) != enable) {
            showNext();
        }
    }

    /**
     * Each no-data setter below ends in setNoDataVisible(true), so setting the message, drawable
     * or button also displays the no-data state.
     */
    public void setNoDataVisible(String text) {
        loadingView.setNoDataViewVisible(text);
        setNoDataVisible(true);
    }

    public void setNoDataDrawable(int drawable) {
        loadingView.setNoDataViewDrawable(drawable);
        setNoDataVisible(true);
    }

    public void setNoDataButtonVisible(String text) {
        loadingView.setNoDataButtonVisible(text);
        setNoDataVisible(true);
    }

    public void setNoDataButtonVisible(String text, int textColor, int backgroundRes) {
        loadingView.setNoDataButtonVisible(text, textColor, backgroundRes);
        setNoDataVisible(true);
    }

    public void setOnNoDataViewListener(OnLoadingViewClickNoDataListener listener) {
        mOnNoDataViewListener = listener;
    }

    /**
     * false hides the failure message and loading widgets, then shows the content if the panel was
     * displayed.
     */
    public void setLoadFailVisible(boolean enable) {
        if (enable) {
            loadingView.setLoadFailViewVisible();
        } else {
            loadingView.setLoadFailViewVisible("");
        }

        if ((getCurrentView() == loadingView) != enable) {
            showNext();
        }
    }

    public void setLoadFailVisible(String text) {
        loadingView.setLoadFailViewVisible(text);
        setLoadFailVisible(true);
    }

    public void setLoadFailVisibleWithRefReshButton(String text) {
        loadingView.setLoadFailViewVisibleWithRefReshButton(text);
        setLoadFailVisible(true);
    }

    public void setLoadFailViewBackgroundResource(int resId) {
        loadingView.setLoadFailViewBackgroundResource(resId);
    }

    public void setOnLoadFailListener(OnLoadingViewClickFailListener listener) {
        mOnLoadingViewListener = listener;
    }

    /**
     * The refresh button gets the caller's listener directly rather than going through
     * mOnClickListener.
     */
    public void setRefreshButtonOnClickListener(OnClickListener listener) {
        loadingView.setRefreshButtonOnClickListener(listener);
    }

    public void setLoadingViewBackgroundColor(int color) {
        loadingView.setBackgroundColor(color);
    }

    /**
     * Instance field initialisers run right after the super constructor, so this is assigned
     * before init attaches it.
     */
    private OnClickListener mOnClickListener = new callara.client.android.uilibrary.utils.OnClickListener() {
        @Override
        public void onSafeClick(View view) {
            // Failure-text clicks go to the fail callback and no-data button clicks to the no-data
            // callback; if that callback is unset, the click is ignored.
            if (view.getId() == R.id.load_fail_text) {
                if (mOnLoadingViewListener != null) {
                    mOnLoadingViewListener.onClickFailView();
                }
            } else if (view.getId() == R.id.no_data_btn) {
                if (mOnNoDataViewListener != null) {
                    mOnNoDataViewListener.onClickNoData();
                }
            }
        }
    };

}
