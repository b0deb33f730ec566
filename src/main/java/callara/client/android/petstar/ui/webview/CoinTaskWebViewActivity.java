/*
 * Shows the web page for one coin task, with a button under it that either reports the task as
 * done or sends the user to where it can be done. The task type and page URL arrive as intent
 * extras from launch, and onSafeCreate closes the activity when either is unusable. loadData loads
 * the page and asks ShopController whether the task is finished. The answer and the task index,
 * looked up in a shared table, set the button's color, text and click target. A SynTaskEvent,
 * which this activity also posts after a pet is added from here, reruns loadData.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.event.JumpToMomentsEvent;
import callara.client.android.petstar.ui.event.JumpToRecommendDynamicsEvent;
import callara.client.android.petstar.ui.event.JumpToShowEvent;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.users.AddFriendActivity;
import callara.client.android.petstar.ui.walk.WalkPetManager;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dravidor.client.android.webview.IWebView;

public class CoinTaskWebViewActivity extends WebViewActivity {

    /**
     * Request code for starting AddPetActivity, matched again in onSafeActivityResult.
     */
    private static final int REQUEST_CODE_COMPLETE_TASK = 1209;
    /**
     * Maps a task index to the button's string resource; only indices present here get a button.
     * The table is static, so all instances share it, and initButtonNameArray rewrites the same
     * entries on every create.
     */
    private static final SparseIntArray mButtonNameArray = new SparseIntArray();

    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<>();
    private TextView mTaskButtonView;
    private View mTaskButtonShadowView;
    /**
     * Task type as passed in, sent unchanged to ShopController.
     */
    private int mType;
    /**
     * Zero-based task index, mType minus 1. It is the key into mButtonNameArray and decides the
     * click target.
     */
    private int mIndex;
    private String mUrl;

    /**
     * The type is stored as a long extra and read back as a long, then narrowed to int in
     * onSafeCreate.
     */
    public static void launch(Activity activity, long type, String url) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, CoinTaskWebViewActivity.class).putExtra("type", type).putExtra("url", url));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mType = (int) getIntent().getLongExtra("type", -1);
        // Type 1 maps to index 0. A missing extra gives -1 and index -2, which the check below
        // rejects, as it also rejects type 0.
        mIndex = mType - 1;
        mUrl = getIntent().getStringExtra("url");
        // Without a valid index or a URL there is nothing to show, so the activity is closed
        // before the button table is filled.
        if (mIndex < 0 || TextUtils.isEmpty(mUrl)) {
            finish();
            return;
        }
        initButtonNameArray();
    }

    private void initButtonNameArray() {
        mButtonNameArray.put(0, R.string.pet_text_372);
        mButtonNameArray.put(1, R.string.pet_text_688);
        mButtonNameArray.put(4, R.string.pet_text_381);
        mButtonNameArray.put(5, R.string.pet_text_19);
        mButtonNameArray.put(6, R.string.pet_text_38);
        mButtonNameArray.put(8, R.string.pet_text_1009);
        mButtonNameArray.put(32, R.string.go_to_walk_pet);
        mButtonNameArray.put(45, R.string.coin_task_shareto);
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
    }

    @Override
    public void onInitView() {
        mTaskButtonView = (TextView) findViewById(R.id.task_button);
        mTaskButtonShadowView = findViewById(R.id.task_button_shadow);
    }

    @Override
    public void onLoadWebView(IWebView webView, LoadingView loadingView) {
        mCommandHandlersList.add(new DraviDorCommandHandlers(this));
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SynTaskEvent event) {
        loadData();
    }

    private void loadData() {
        loadUrl(mUrl);
        // Each call both reloads the page and asks again, so a SynTaskEvent refresh updates the
        // page and the button state together.
        registController(ShopController.getInstance().isFinishTask(getLoginAccount(), mType, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, final Boolean isFinished) {
                // indexOfKey returns a negative value for an index missing from the table. For
                // example, type 3 (index 2) shows no button at all, and neither does an entry
                // whose string resolves empty.
                int index = mButtonNameArray.indexOfKey(mIndex);
                if (mIndex >= 0 && index > -1 && !TextUtils.isEmpty(PetStringUtil.getString(mButtonNameArray.get(mIndex)))) {
                    mTaskButtonShadowView.setVisibility(View.VISIBLE);
                    mTaskButtonView.setVisibility(View.VISIBLE);
                    // A finished task gets grey text and no new click listener here. An unfinished
                    // one gets red text with the task's own label.
                    if (isFinished) {
                        mTaskButtonView.setTextColor(0xFFCCCCCC);
                        mTaskButtonView.setText(PetStringUtil.getString(R.string.already_completed));
                    } else {
                        mTaskButtonView.setTextColor(0xFFF2473D);
                        mTaskButtonView.setText(PetStringUtil.getString(mButtonNameArray.get(mIndex)));
                        mTaskButtonView.setOnClickListener(new OnNotFastClickListener() {
                            @Override
                            public void onSafeClickNotFast(View v) {
                                // Dispatches on the indices the table holds. Index 0 opens account
                                // info, 1 opens pet adding for a result, 4 opens friend adding and
                                // logs a statistics event, 5, 6, 8 and 45 return to the main
                                // screen, and 32 starts a pet walk through WalkPetManager.
                                if (mIndex == 0) {
                                    AccountInfoActivity.launch(getActivity());
                                } else if (mIndex == 1) {
                                    AddPetActivity.launchCompleteTask(getActivity(), REQUEST_CODE_COMPLETE_TASK);
                                } else if (mIndex == 4) {
                                    AddFriendActivity.launch(getActivity());
                                    UmengStatistics.addStatisticEvent(36028007);
                                } else if (mIndex == 5 || mIndex == 6 || mIndex == 8) {
                                    // Brings MainActivity up and closes every other activity. The
                                    // follow-up event is posted 200 ms later, after the switch to
                                    // the main screen has been started: index 5 posts
                                    // JumpToRecommendDynamicsEvent, and 6 or 8 post
                                    // JumpToMomentsEvent.
                                    MainActivity.launchToShow(getActivity());
                                    ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                                    MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mIndex == 5) {
                                                EventBusUtil.getInstance().getCommonEventBus().post(new JumpToRecommendDynamicsEvent());
                                            } else {
                                                EventBusUtil.getInstance().getCommonEventBus().post(new JumpToMomentsEvent());
                                            }
                                        }
                                    }, 200);
                                } else if (mIndex == 32) {  //遛宠
                                    WalkPetManager.getInstance().gotoWalkPet((PetstarActivity) getActivity(), AccountManager.getInstance().getLoginAccount());
                                } else if (mIndex == 45) {
                                    // Same return to the main screen as above, but the delayed
                                    // event is JumpToShowEvent.
                                    MainActivity.launchToShow(getActivity());
                                    ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                                    MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBusUtil.getInstance().getCommonEventBus().post(new JumpToShowEvent());
                                        }
                                    }, 200);
                                }
                            }
                        });
                    }
                }
            }
        }));
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only a result from the AddPetActivity started above, carrying completeTask set to true,
        // counts. It posts SynTaskEvent so subscribers refresh their task state, then closes this
        // page.
        if (requestCode == REQUEST_CODE_COMPLETE_TASK) {
            if (resultCode == RESULT_OK && data != null
                    && data.getBooleanExtra("completeTask", false)) {
                EventBusUtil.getInstance().getCommonEventBus().post(new SynTaskEvent());
                finish();
            }
        }
    }

    @Override
    public boolean isInterceptUrlTitle() {
        return false;
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        return true;
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_cointask_webview;
    }
}
