/*
 * Shows a banner that slides down from the top of the activity window, with a title, an optional
 * content line, a close control and an optional tap action. Builder packs the text, redirect
 * target and auto-dismiss flag into the fragment arguments, instantiates the fragment and adds it
 * through a transaction. onCreateView then inflates the banner, attaches it directly to the
 * window's decor view and starts the slide-in. A tap, the close control or the auto-dismiss timer
 * removes both the fragment and the attached view, and mDismissed gates show and dismiss so each
 * runs once per display.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseActivity;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import dravidor.client.android.R;

public class HudView extends Fragment {

    /**
     * Bundle key under which mDismissed survives a state save and restore.
     */
    private static final String ARG_DISMISSED = "arg_dismissed";

    /**
     * Argument keys written by Builder.prepareArguments and read back by the private getters; each
     * writer and reader pair must use the same constant.
     */
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_CONTENT = "arg_content";
    private static final String ARG_IS_AUTO_DISMISS = "arg_is_auto_dismiss";
    private static final String ARG_REGIRECTURL = "arg_redirectUrl";

    /**
     * Window decor view the banner is attached to, and the banner itself; both are set in
     * onCreateView and used by dismiss to detach the banner.
     */
    private ViewGroup mGroup;
    private View mView;
    /**
     * Starts true so the first show call goes through; it is false while the banner is on screen.
     */
    private boolean mDismissed = true;

    private static final int TRANSLATE_DURATION = 300;

    /**
     * Adds the fragment only when it is not already showing and the manager is not destroyed, so a
     * second call while shown does nothing. commitAllowingStateLoss lets the add go ahead even
     * after the host has saved its state.
     */
    public void show(FragmentManager fragmentManager, String tag) {
        if (mDismissed && !fragmentManager.isDestroyed()) {
            mDismissed = false;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Detaches the banner in two steps: it removes the fragment, then removes the view from the
     * decor view, because the view was added there by hand and is not hosted by the fragment.
     * Nothing happens when the banner is already dismissed or the fragment has no activity. Any
     * exception is printed and swallowed.
     */
    public void dismiss() {
        try {
            if (!mDismissed && getActivity() != null) {
                // Set before the removal, so a repeated call (for example the close control and
                // the end of the slide-out both firing) returns early.
                mDismissed = true;
                if (getFragmentManager() != null) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.remove(this);
                    transaction.commitAllowingStateLoss();
                }
                mGroup.removeView(mView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        return !mDismissed;
    }

    /**
     * Stores whether the banner is dismissed so that onCreate can restore it after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARG_DISMISSED, mDismissed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mDismissed = savedInstanceState.getBoolean(ARG_DISMISSED);
        }
    }

    /**
     * The banner is added to the window's decor view, not to the fragment's container, so it
     * overlays the whole screen content. The method returns whatever the base Fragment gives, not
     * the banner.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = createView(inflater);

        mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
        mGroup.addView(mView);
        mView.startAnimation(createTranslationInAnimation(null));

        // With auto-dismiss the slide-out starts 300 + 3000 = 3300 ms after creation: 300 ms of
        // slide-in, then 3 s fully shown.
        if (getIsAutoDismiss()) {
            delayToDismiss(TRANSLATE_DURATION + 3000);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Schedules the slide-out through BaseActivity's runOnUiThread, passing a delay in
     * milliseconds; a host that is not a BaseActivity gets no timer.
     */
    private void delayToDismiss(long durationMillis) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity)activity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Re-checks the activity when the delayed task runs, because it may be gone or
                    // destroyed after the wait; in that case the banner is left as it is.
                    FragmentActivity activity = getActivity();
                    if (activity != null && activity instanceof BaseActivity && !((BaseActivity)activity).isDestroyedActivity()) {
                            mView.startAnimation(createTranslationOutAnimation(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // dismiss runs only after the 300 ms slide-out ends, so the
                                    // view has left the screen before it is removed.
                                    dismiss();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            }));
                    }
                }
            }, durationMillis);
        }
    }

    private View createView(LayoutInflater inflater) {
        // Inflated without a parent and given FrameLayout params, so inside the decor view it
        // takes the full width and the height of its content.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.hud_view_layout, null);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = (TextView) view.findViewById(android.support.v4.R.id.title);
        title.setText(getTitle());

        TextView content = (TextView) view.findViewById(R.id.content);
        // The content line is hidden when its argument is null or empty, leaving only the title.
        if (TextUtils.isEmpty(getContent())) {
            content.setVisibility(View.GONE);
        } else {
            content.setText(getContent());
            content.setVisibility(View.VISIBLE);
        }

        View closeView = view.findViewById(R.id.close);
        closeView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });

        // Tapping anywhere on the banner works as follows. A target starting with "http" (so
        // "https" too) opens in the web view activity. Any other non-empty value is passed to the
        // command handlers. In every case the banner is then dismissed.
        view.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                String regirectUrl = getRegirecturl();
                if (!TextUtils.isEmpty(regirectUrl)) {
                    if (regirectUrl.startsWith("http")) {
                        PublicWebViewActivity.launch(getActivity(), regirectUrl, "");
                    } else {
                        new DraviDorCommandHandlers(getActivity()).executeCommand(getRegirecturl());
                    }
                }
                dismiss();
            }
        });

        return view;
    }

    private String getTitle() {
        return getArguments().getString(ARG_TITLE);
    }

    private String getContent() {
        return getArguments().getString(ARG_CONTENT);
    }

    /**
     * Defaults to true when the argument is absent, which matches the Builder default.
     */
    private Boolean getIsAutoDismiss() {
        return getArguments().getBoolean(ARG_IS_AUTO_DISMISS, true);
    }


    private String getRegirecturl() {
        return getArguments().getString(ARG_REGIRECTURL);
    }

    public static HudView.Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new HudView.Builder(context, fragmentManager);
    }


    /**
     * Slides the view from one own height above its place (-1) down to its place (0) over 300 ms;
     * setFillAfter keeps the end position.
     */
    private Animation createTranslationInAnimation(Animation.AnimationListener listener) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(TRANSLATE_DURATION);
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);
        return animation;
    }

    /**
     * The reverse of the slide-in, from 0 to -1 own height. setFillAfter keeps the banner out of
     * sight between the end of the animation and its removal.
     */
    private Animation createTranslationOutAnimation(Animation.AnimationListener listener) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
        animation.setDuration(TRANSLATE_DURATION);
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);
        return animation;
    }

    /**
     * Collects the banner settings; show builds the fragment, passes the settings as its arguments
     * and displays it. Defaults are tag "hud" and auto-dismiss on, with title, content and
     * redirect target null.
     */
    public static class Builder {
        private String mTitle;
        private String mRedirectUrl;
        private String mContent;

        private Context mContext;
        private FragmentManager mFragmentManager;
        private String mTag = "hud";
        private boolean mIsAutoDismiss = true;

        public Builder(Context mContext, FragmentManager mFragmentManager) {
            this.mContext = mContext;
            this.mFragmentManager = mFragmentManager;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setAutoDismiss(boolean isAutoDismiss) {
            this.mIsAutoDismiss = isAutoDismiss;
            return this;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setRedirectUrl(String redirectUrl) {
            this.mRedirectUrl = redirectUrl;
            return this;
        }

        public Builder setContent(String content) {
            this.mContent = content;
            return this;
        }

        /**
         * Public, so a caller can build the same arguments for a fragment it instantiates itself.
         */
        public Bundle prepareArguments() {
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, mTitle);
            args.putString(ARG_CONTENT, mContent);
            args.putString(ARG_REGIRECTURL, mRedirectUrl);
            args.putBoolean(ARG_IS_AUTO_DISMISS, mIsAutoDismiss);
            return args;
        }

        public HudView show() {
            // Fragment.instantiate creates the fragment by class name and sets the bundle as its
            // arguments, which the getters read once the view is built.
            HudView hudView = (HudView) HudView.instantiate(mContext, HudView.class.getName(), prepareArguments());
            hudView.show(mFragmentManager, mTag);
            return hudView;
        }
    }
}
