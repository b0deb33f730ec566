/*
 * Launchers put a tab index into the intent, and onSafeCreate or onNewIntent passes it to
 * selectTab. selectTab finds each tab's fragment by the tag "tab" plus its index, adding, showing
 * or hiding it in one transaction. The current tab is saved in the state bundle and restored after
 * recreation. Event bus subscriptions switch tabs from elsewhere or trigger a refresh of the
 * unread count. The count is also fetched on every resume, and the Me page reads the result back
 * through getUnReadMessageCount.
 */
package callara.client.android.petstar.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.article.publish.MomentsPublishPanel;
import callara.client.android.petstar.ui.dynamic.moments.PublishPostMomentsListActivity;
import callara.client.android.petstar.ui.dynamic.show.DynamicMainFragment;
import callara.client.android.petstar.ui.event.JumpToMallEvent;
import callara.client.android.petstar.ui.event.JumpToShowEvent;
import callara.client.android.petstar.ui.mall.MallFragment;
import callara.client.android.petstar.ui.me.MeMainFragment;
import callara.client.android.petstar.ui.news.NewsMainFragment;
import callara.client.android.petstar.ui.raise.RaiseFragment;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.utils.BadgeUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The main screen: the home tabs Show, Raise, News, Mall and Me under a bottom bar. A tab's
 * fragment is made the first time the tab is chosen; the other tabs are hidden and told they are
 * not visible. The Me tab carries the unread message count.
 */
public class MainActivity extends PetstarActivity {
    /**
     * These values index TAB_IDS and form the fragment tags, so their order must match the layout
     * ids.
     */
    public static final int TAB_SHOW = 0;
    public static final int TAB_RAISE = 1;
    public static final int TAB_NEWS = 2;
    public static final int TAB_MALL = 3;
    public static final int TAB_ME = 4;

    /**
     * The same key serves the launch intent extra and the saved state.
     */
    private static final String EXTRA_TAB = "tab";
    private static final int[] TAB_IDS = {R.id.tab_show, R.id.tab_raise, R.id.tab_news, R.id.tab_mall, R.id.tab_me};

    /**
     * Starts at -1 so the first selectTab is never skipped as a repeat of the current tab.
     */
    private int mCurrentTab = -1;
    private long mUnReadMessageCount;
    private MomentsPublishPanel mMomentsPublishPanel;
    /**
     * The count request in flight. It is cancelled before a new one starts, so only the latest
     * reply updates the badge.
     */
    private Controller mUnReadController;

    public static Intent getLaunchIntent(Activity activity) {
        return getLaunchIntent(activity, TAB_SHOW);
    }

    /**
     * The tab stays private, and the public launchers each fix one value.
     */
    private static Intent getLaunchIntent(Activity activity, int tab) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        return intent;
    }

    private static void launch(Activity activity, int tab) {
        if (activity != null) {
            activity.startActivity(getLaunchIntent(activity, tab));
        }
    }

    public static void launch(Activity activity) {
        launch(activity, TAB_SHOW);
    }

    /**
     * A new account has no pet yet: it starts on the Raise tab, which leads to adding one.
     */
    public static void launchFromRegister(Activity activity) {
        launch(activity, TAB_RAISE);
    }

    public static void launchToShow(Activity activity) {
        launch(activity, TAB_SHOW);
    }

    public static void launchToRaise(Activity activity) {
        launch(activity, TAB_RAISE);
    }

    public static void launchToNews(Activity activity) {
        launch(activity, TAB_NEWS);
    }

    public static void launchToMall(Activity activity) {
        launch(activity, TAB_MALL);
    }

    public static void launchToMe(Activity activity) {
        launch(activity, TAB_ME);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int tab = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    selectTab(tab);
                }
            });
        }
        mMomentsPublishPanel = (MomentsPublishPanel) findViewById(R.id.moments_publish_pannel);
        mMomentsPublishPanel.setOnAddRecordListener(new MomentsPublishPanel.OnClickPublishListener() {
            @Override
            public void onPublish(int type) {
                // The circle to publish in is picked first; the type says post or article.
                PublishPostMomentsListActivity.launch(getActivity(), type);
            }

            @Override
            public void onCancel() {
            }
        });
        // Saved state wins over the intent after recreation. Because mCurrentTab is back at -1,
        // selectTab runs in full, finds the fragments the system restored by their tags and shows
        // or hides them rather than adding copies.
        selectTab(savedInstanceState != null ? savedInstanceState.getInt(EXTRA_TAB, TAB_SHOW)
                : getIntent().getIntExtra(EXTRA_TAB, TAB_SHOW));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest intent. The tab changes only when the intent carries
        // one.
        setIntent(intent);
        if (intent.hasExtra(EXTRA_TAB)) {
            selectTab(intent.getIntExtra(EXTRA_TAB, TAB_SHOW));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current tab, which onSafeCreate reads back.
        outState.putInt(EXTRA_TAB, mCurrentTab);
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        // Both buses call the @Subscribe methods below on the main thread.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        refreshUnReadMessageCount();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    /**
     * The default covers TAB_SHOW as well as any other value.
     */
    private Fragment newTabFragment(int tab) {
        switch (tab) {
            case TAB_RAISE:
                return RaiseFragment.newInstance();
            case TAB_NEWS:
                return NewsMainFragment.newInstance(false);
            case TAB_MALL:
                return MallFragment.newInstance(false);
            case TAB_ME:
                return MeMainFragment.newInstance();
            default:
                return DynamicMainFragment.newInstance();
        }
    }

    private void selectTab(int tab) {
        // An out-of-range value, such as from a stale bundle or an unknown extra, falls back to
        // Show.
        if (tab < 0 || tab >= TAB_IDS.length) {
            tab = TAB_SHOW;
        }
        // Choosing the current tab again does nothing, so no transaction is made.
        if (tab == mCurrentTab) {
            return;
        }
        mCurrentTab = tab;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Only the chosen tab button is marked selected.
            findViewById(TAB_IDS[i]).setSelected(i == tab);
            Fragment fragment = manager.findFragmentByTag("tab" + i);
            if (i == tab) {
                if (fragment == null) {
                    fragment = newTabFragment(i);
                    transaction.add(R.id.main_content, fragment, "tab" + i);
                } else {
                    transaction.show(fragment);
                }
                // Visibility hints go to the shown fragment and every hidden one, so each knows
                // whether it is on screen.
                fragment.setUserVisibleHint(true);
            } else if (fragment != null) {
                transaction.hide(fragment);
                fragment.setUserVisibleHint(false);
            }
        }
        // Allows a switch after the state has been saved, for example from a late event, at the
        // cost that such a change may not survive a restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Recounts the unread messages, shows them on the Me tab and lets the Me page redraw its
     * header, which reads getUnReadMessageCount.
     */
    public void refreshUnReadMessageCount() {
        cancelController(mUnReadController);
        mUnReadController = registController(MessagingController.getInstance().getUnReadedCount(getLoginAccount(), new Listener<Long>() {
            @Override
            public void onNext(Controller controller, Long count) {
                // A null count is treated as 0.
                mUnReadMessageCount = count == null ? 0 : count;
                BadgeUtils.setCount(findViewById(R.id.tab_me_badge), mUnReadMessageCount, 0, 0);
                Fragment me = getSupportFragmentManager().findFragmentByTag("tab" + TAB_ME);
                // The Me page is asked to redraw only if it exists and has built its view.
                // Otherwise there is no header to update yet.
                if (me instanceof MeMainFragment && me.getView() != null) {
                    ((MeMainFragment) me).refreshUnReadMessageCount();
                }
            }
        }));
    }

    public long getUnReadMessageCount() {
        return mUnReadMessageCount;
    }

    public void showMomentsPublishPanel() {
        // Calling show again while the panel is already open does nothing.
        if (!mMomentsPublishPanel.isShowing()) {
            mMomentsPublishPanel.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToShowEvent event) {
        // Lets other screens switch this activity to Show through the common bus.
        selectTab(TAB_SHOW);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToMallEvent event) {
        selectTab(TAB_MALL);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatRecordChangeEvent event) {
        // A change in chat records can change the unread count, so it is fetched again.
        refreshUnReadMessageCount();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open publish panel first and leaves the activity only once the panel is
        // closed.
        if (mMomentsPublishPanel != null && mMomentsPublishPanel.isShowing()) {
            mMomentsPublishPanel.hide();
        } else {
            super.onBackPressed();
        }
    }
}
