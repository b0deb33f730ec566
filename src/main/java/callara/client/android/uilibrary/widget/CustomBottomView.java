/*
 * Shows a bottom panel over a dimmed backdrop by attaching its own view tree directly to the
 * activity's decor view rather than through a fragment container. Builder packs the content,
 * button text and outside-touch flag into arguments, instantiates the fragment and calls show(),
 * which adds it with a back-stack entry. onCreateView builds the overlay and animates it in;
 * onDestroyView animates it out and removes it after the fade. mDismissed keeps show and dismiss
 * from acting twice and is saved across state restore.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.uilibrary.utils.OnClickListener;

import dravidor.client.android.R;

public class CustomBottomView extends Fragment {
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_CONTENT = "arg_content";
    private static final String ARG_CANCELBUTTON_TITLE = "arg_cancelbutton_title";
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "custom_cancelable_ontouchoutside";
    private static final int TRANSLATE_DURATION = 300;
    private static final int ALPHA_DURATION = 200;
    private static final String ARG_DISMISSED = "arg_dismissed";

    private ViewGroup mGroup;
    /**
     * True means not showing. It starts true so the first show() goes ahead, and it flips before
     * the transaction is committed, so a repeated call is ignored.
     */
    private boolean mDismissed = true;
    private View mBg;
    private View mView;
    private TextView mTitleView;
    private LinearLayout mPanel;
    private ActionBottomPanelListener mListener;

    /**
     * The imported utility OnClickListener serves here as a View.OnClickListener, with the
     * handling placed in onSafeClick. Both the backdrop and any other view given this listener
     * reach dismiss().
     */
    private View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            // Backdrop taps dismiss only when the outside-touch argument is true. Builder defaults
            // it to false, so by default taps on the dim area do nothing.
            if (v.getId() == R.id.bottom_view_bg) {
                if (getCancelableOnTouchOutside() == false) {
                    return;
                }
            }

            dismiss();
        }
    };

    public void show(FragmentManager fm, String tag) {
        // Skipped when already showing or when the manager is destroyed, so the fragment is not
        // added twice.
        if (mDismissed && !fm.isDestroyed()) {
            mDismissed = false;
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(this, tag);
            // The back-stack entry lets the back key pop the fragment, which runs onDestroyView
            // and its exit animation.
            transaction.addToBackStack(null);
            // Lets show() succeed after the host has saved its state without throwing, at the cost
            // that the transaction may not be restored.
            transaction.commitAllowingStateLoss();
        }
    }

    public void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        // When the fragment is not attached there is no manager, and only the flag changes.
        if (getFragmentManager() != null) {
            // Pops the entry that show() added and also removes the fragment in a separate
            // transaction.
            getFragmentManager().popBackStack();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
        }
    }

    public boolean isShowing() {
        return !mDismissed;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a recreated instance still knows whether it was showing and
        // show/dismiss keep guarding correctly.
        outState.putBoolean(ARG_DISMISSED, mDismissed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mDismissed = savedInstanceState.getBoolean(ARG_DISMISSED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the soft keyboard from whichever view has focus before the panel appears.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        mView = createView(inflater);
        // The overlay goes onto the decor view, so it covers the whole window regardless of any
        // container. Only onDestroyView removes it.
        mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
        mGroup.addView(mView);
        // mBg and mPanel are assigned in createView, so these animations must run after it.
        mBg.startAnimation(createAlphaInAnimation());
        mPanel.startAnimation(createTranslationInAnimation());
        // The overlay is not returned as the fragment's own view; it lives in the decor view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private View createView(LayoutInflater inflater) {
        FrameLayout parent = new FrameLayout(getActivity());
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mBg = new View(getActivity());
        mBg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A semi-transparent black backdrop that fills the parent.
        mBg.setBackgroundColor(Color.argb(0x88, 0, 0, 0));
        // This id is how the shared click listener tells backdrop taps apart from other clicks.
        mBg.setId(R.id.bottom_view_bg);
        mBg.setOnClickListener(mOnClickListener);

        mPanel = (LinearLayout) inflater.inflate(R.layout.custom_bottom_view_layout, parent, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The panel is pinned to the bottom, full width, with height wrapping its content.
        params.gravity = Gravity.BOTTOM;
        mPanel.setLayoutParams(params);

        TextView content = (TextView) mPanel.findViewById(R.id.content);
        // Kept as a CharSequence, so styled spans from Builder.setContent reach the TextView.
        CharSequence contentString = getContent();
        content.setText(contentString);

        TextView cancle = (TextView) mPanel.findViewById(R.id.cancle);
        cancle.setText(getCancelButtonTitle());
        // The button calls the listener's onCancel before dismissing. Backdrop taps dismiss
        // without calling onCancel.
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mListener != null) {
                    mListener.onCancel();
                }
                dismiss();
            }
        });

        // The backdrop is added first, so the panel draws above it and takes touches in its own
        // area.
        parent.addView(mBg);
        parent.addView(mPanel);
        return parent;
    }

    public static Builder createBuilder(Context context, FragmentManager fm) {
        return new Builder(context, fm);
    }

    private String getTitle() {
        return getArguments().getString(ARG_TITLE);
    }

    private CharSequence getContent() {
        return getArguments().getCharSequence(ARG_CONTENT);
    }

    private String getCancelButtonTitle() {
        return getArguments().getString(ARG_CANCELBUTTON_TITLE);
    }

    private boolean getCancelableOnTouchOutside() {
        // getBoolean returns false when the key is missing.
        return getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE);
    }

    public void setActionBottomPanelListener(ActionBottomPanelListener listener) {
        mListener = listener;
    }

    /**
     * A class with an empty onCancel, so callers override only what they need.
     */
    public static class ActionBottomPanelListener {
        public void onCancel() {
        }
    }

    private Animation createTranslationInAnimation() {
        // The Y delta of 1 relative to self starts the panel one full panel height down; it slides
        // to its resting place over 300 ms.
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        anim.setDuration(TRANSLATE_DURATION);
        return anim;
    }

    private Animation createAlphaInAnimation() {
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(ALPHA_DURATION);
        return anim;
    }

    private Animation createTranslationOutAnimation() {
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        anim.setDuration(TRANSLATE_DURATION);
        // fillAfter keeps the panel off-screen when the slide ends instead of snapping back before
        // removal; the fade below does the same for the backdrop.
        anim.setFillAfter(true);
        return anim;
    }

    private Animation createAlphaOutAnimation() {
        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setDuration(ALPHA_DURATION);
        anim.setFillAfter(true);
        return anim;
    }

    @Override
    public void onDestroyView() {
        mPanel.startAnimation(createTranslationOutAnimation());
        mBg.startAnimation(createAlphaOutAnimation());

        // Posted on mView so removal runs on the UI thread once the 200 ms fade has elapsed.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGroup.removeView(mView);
            }
        }, ALPHA_DURATION);
        super.onDestroyView();
    }

    public static class Builder {
        private Context mContext;
        private FragmentManager mFragmentManager;
        private String mTitle;
        private CharSequence mContent;
        /**
         * Default button text, used unless setCancelButtonTitle replaces it.
         */
        private String mCancelButtonTitle = "确定";
        private String mTag = "BottomPanel";
        private ActionBottomPanelListener mListener;
        private boolean mCancelableOnTouchOutside = false;

        public Builder(Context context, FragmentManager fm) {
            mContext = context;
            mFragmentManager = fm;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setContent(CharSequence content) {
            mContent = content;
            return this;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
            mCancelableOnTouchOutside = cancelableOnTouchOutside;
            return this;
        }

        public Builder setListener(ActionBottomPanelListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The keys match the private getters that read the arguments back in the fragment.
         */
        public Bundle prepareArguments() {
            Bundle bundle = new Bundle();
            bundle.putString(ARG_TITLE, mTitle);
            bundle.putCharSequence(ARG_CONTENT, mContent);
            bundle.putString(ARG_CANCELBUTTON_TITLE, mCancelButtonTitle);
            bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
            return bundle;
        }

        public CustomBottomView show() {
            // Built through Fragment.instantiate with the arguments bundle. The listener is set
            // only as a field and is not placed in the arguments.
            CustomBottomView dialog = (CustomBottomView) Fragment.instantiate(mContext, CustomBottomView.class.getName(), prepareArguments());
            dialog.setActionBottomPanelListener(mListener);
            dialog.show(mFragmentManager, mTag);
            return dialog;
        }
    }
}
