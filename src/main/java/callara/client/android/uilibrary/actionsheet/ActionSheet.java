/*
 * Builds a bottom button sheet as a fragment and lays its view directly over the activity window's
 * decor view. The Builder puts the titles and the outside-tap flag into the arguments; show() adds
 * the fragment on the back stack. createView then builds the dimmed background, the other buttons
 * and the cancel button from those arguments and the theme. A tap goes through onClick, which
 * dismisses the sheet and reports a button index. onDestroyView removes the view and reports the
 * dismissal with the isCancel flag.
 */
package callara.client.android.uilibrary.actionsheet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import dravidor.client.android.library.uilibrary.R;

/**
 * Bottom sheet of buttons shown over the activity: the other buttons in order, then a cancel
 * button. A tap on another button reports its index; every dismissal reports whether it was a
 * cancel (cancel button, outside tap or Back) or not.
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

    private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
    private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
    private static final String EXTRA_DISMISSED = "extra_dismissed";
    /**
     * Other buttons get ids above this one: index 0 is 101 and index 1 is 102. onClick turns an id
     * back into an index by subtracting 101.
     */
    private static final int CANCEL_BUTTON_ID = 100;
    /**
     * Kept below CANCEL_BUTTON_ID so the background's id never matches a button's id.
     */
    private static final int BG_VIEW_ID = 10;

    /**
     * Starts true so the first show() goes through. After that it blocks a second show() or
     * dismiss() on the same instance.
     */
    private boolean mDismissed = true;
    private ActionSheetListener mListener;
    private View mView;
    private ViewGroup mGroup;
    /**
     * Stays true unless an other button is tapped. onDestroyView passes it to onDismiss.
     */
    private boolean isCancel = true;

    public interface ActionSheetListener {

        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    /**
     * Returns without doing anything if this instance is already showing or the manager is gone.
     * Because the add is on the back stack, Back pops the sheet, and onDestroyView then reports it
     * as a cancel.
     */
    public void show(FragmentManager manager, String tag) {
        if (!mDismissed || manager.isDestroyed()) {
            return;
        }
        mDismissed = false;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.addToBackStack(null);
        // Allowing state loss lets the sheet be shown after the activity has saved its state,
        // without throwing.
        ft.commitAllowingStateLoss();
    }

    /**
     * Pops the back-stack entry that show() pushed and also commits an explicit removal of this
     * fragment. Both are carried out later on the main thread.
     */
    public void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commitAllowingStateLoss();
        }
    }

    public boolean isDismissed() {
        return mDismissed;
    }

    public void setListener(ActionSheetListener listener) {
        mListener = listener;
    }

    /**
     * This only has an effect when arguments exist. onClick reads the flag at tap time, so a
     * change also applies to a sheet already on screen.
     */
    public void setCancelableOnTouchOutside(boolean cancelable) {
        if (getArguments() != null) {
            getArguments().putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, cancelable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the shown/dismissed state after the fragment is re-created, so show() and
        // dismiss() keep guarding correctly.
        if (savedInstanceState != null) {
            mDismissed = savedInstanceState.getBoolean(EXTRA_DISMISSED);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_DISMISSED, mDismissed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = createView();
        // The sheet covers the whole window, over the activity's own views.
        mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
        mGroup.addView(mView);
        // The base implementation's result is returned. The sheet is attached only through the
        // decor view, not through the fragment's container.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The sheet was added to the decor view by hand, so it must be removed by hand or it would
        // stay on screen.
        if (mGroup != null && mView != null) {
            mGroup.removeView(mView);
        }
        super.onDestroyView();
        // This runs on every teardown path: dismiss(), Back, or removal by the manager. It is the
        // single place onDismiss is reported.
        if (mListener != null) {
            mListener.onDismiss(this, isCancel);
        }
    }

    /**
     * Builds a full-screen frame with a dim background and a bottom panel. The panel is added
     * second, so it draws above the background and takes the taps in its own area.
     */
    private View createView() {
        Context context = getActivity();
        FrameLayout parent = new FrameLayout(context);
        parent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        View bg = new View(context);
        bg.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Black at alpha 136 of 255, about 53% opaque, dims the activity behind the sheet.
        bg.setBackgroundColor(Color.argb(136, 0, 0, 0));
        bg.setId(BG_VIEW_ID);
        bg.setOnClickListener(this);

        LinearLayout panel = new LinearLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        panel.setLayoutParams(params);
        panel.setOrientation(LinearLayout.VERTICAL);

        // Look from the theme's actionSheetStyle, with plain defaults.
        TypedArray a = context.getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet, R.attr.actionSheetStyle, 0);
        Drawable background = a.getDrawable(R.styleable.ActionSheet_actionSheetBackground);
        Drawable otherBackground = a.getDrawable(R.styleable.ActionSheet_otherButtonSingleBackground);
        Drawable cancelBackground = a.getDrawable(R.styleable.ActionSheet_cancelButtonBackground);
        int otherTextColor = a.getColor(R.styleable.ActionSheet_otherButtonTextColor, Color.BLACK);
        int cancelTextColor = a.getColor(R.styleable.ActionSheet_cancelButtonTextColor, Color.BLACK);
        float density = context.getResources().getDisplayMetrics().density;
        // The default sizes are in dp converted to pixels. At density 3, the 10 dp padding is 30
        // px.
        int padding = (int) a.getDimension(R.styleable.ActionSheet_actionSheetPadding, 10 * density);
        int spacing = (int) a.getDimension(R.styleable.ActionSheet_otherButtonSpacing, 0);
        int cancelMarginTop = (int) a.getDimension(R.styleable.ActionSheet_cancelButtonMarginTop, 10 * density);
        // The size is already in pixels (16 dp at density 2 is 32 px), so it is applied below as
        // COMPLEX_UNIT_PX and not scaled again.
        int textSize = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetTextSize, (int) (16 * density));
        a.recycle();

        panel.setBackgroundDrawable(background != null ? background : new ColorDrawable(Color.parseColor("#f4f4f4")));
        panel.setPadding(padding, padding, padding, padding);

        // getArguments() must not be null here, which holds when the sheet is built through the
        // Builder. A null titles array leaves only the cancel button.
        String[] titles = getArguments().getStringArray(ARG_OTHER_BUTTON_TITLES);
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                Button button = new Button(context);
                button.setId(CANCEL_BUTTON_ID + i + 1);
                button.setOnClickListener(this);
                // Each button gets its own copy of the themed drawable, because one Drawable
                // instance keeps one set of bounds and state and cannot serve several views.
                button.setBackgroundDrawable(otherBackground != null ? otherBackground.getConstantState().newDrawable()
                        : new ColorDrawable(Color.WHITE));
                button.setText(titles[i]);
                button.setTextColor(otherTextColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Spacing goes only between other buttons, not above the first one.
                if (i > 0) {
                    lp.topMargin = spacing;
                }
                panel.addView(button, lp);
            }
        }

        Button cancel = new Button(context);
        cancel.setId(CANCEL_BUTTON_ID);
        cancel.setOnClickListener(this);
        cancel.setBackgroundDrawable(cancelBackground != null ? cancelBackground : new ColorDrawable(Color.WHITE));
        cancel.setText(getArguments().getString(ARG_CANCEL_BUTTON_TITLE));
        cancel.setTextColor(cancelTextColor);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin sets the cancel button apart from the button group.
        lp.topMargin = cancelMarginTop;
        panel.addView(cancel, lp);

        parent.addView(bg);
        parent.addView(panel);
        return parent;
    }

    @Override
    public void onClick(View v) {
        // An outside tap does nothing unless cancel-on-outside-touch was enabled. The Builder's
        // default is false.
        if (v.getId() == BG_VIEW_ID && !getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
            return;
        }
        // Dismissed first: its back-stack pop must not take a sheet the listener opens (a share panel).
        dismiss();
        // The cancel button and an allowed outside tap skip this branch, so isCancel stays true
        // for them.
        if (v.getId() != CANCEL_BUTTON_ID && v.getId() != BG_VIEW_ID) {
            if (mListener != null) {
                // With id 103, the index is 103 - 100 - 1 = 2, the third title.
                mListener.onOtherButtonClick(this, v.getId() - CANCEL_BUTTON_ID - 1);
            }
            // This is set after dismiss(), yet onDismiss still sees false. The removal only runs
            // after this click handler returns.
            isCancel = false;
        }
    }

    /**
     * Collects the sheet's settings. The tag defaults to "actionSheet", and outside taps do not
     * cancel unless enabled.
     */
    public static class Builder {

        private Context mContext;
        private FragmentManager mFragmentManager;
        private String mCancelButtonTitle;
        private String[] mOtherButtonTitles;
        private String mTag = "actionSheet";
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        public Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        /**
         * Only the titles and the outside-tap flag travel in the arguments, so a re-created sheet
         * rebuilds its buttons from them.
         */
        public Bundle prepareArguments() {
            Bundle bundle = new Bundle();
            bundle.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
            bundle.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
            bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
            return bundle;
        }

        public ActionSheet show() {
            // Creating the sheet through instantiate attaches the arguments. The listener is set
            // only on this instance and is not part of the arguments.
            ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(mContext, ActionSheet.class.getName(),
                    prepareArguments());
            actionSheet.setListener(mListener);
            actionSheet.show(mFragmentManager, mTag);
            return actionSheet;
        }
    }
}
