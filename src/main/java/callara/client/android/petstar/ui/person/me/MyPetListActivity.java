/*
 * Hosts MyPetListFragment to show the logged-in account's pets in one of three modes chosen by
 * intent extras: plain list, single choice with a preselected pet id, or multiple choice. The mode
 * flags are read in onSafeCreate before the title bar and fragment are built, because both depend
 * on them. onSafePostCreate then gives the fragment the account's pets and subscribes to
 * AccountPetInfoChangeEvent, which reloads them; onSafeRelease unsubscribes. In multiple-choice
 * mode, a title-bar button returns the chosen pets with RESULT_OK.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.me.MyPetListFragment;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyPetListActivity extends PetstarActivity {
    /**
     * Intent extra keys read in onSafeCreate; the launch methods below set them.
     */
    public static final String ISCHOOSE = "is_choose";

    public static final String ISCHOOSE_MORE = "is_choose_more";

    public static final String PETID = "pet_id";

    public static final String RESULT_NAME_FROM_CHOOSE = "result_from_choose";

    /**
     * Result extra key under which the multiple-choice confirm button returns the chosen pet list.
     */
    public static final String RESULT_NAME_FROM_CHOOSE_MORE = "result_from_choose_more";

    private MyPetListFragment mPetListFragment;

    private boolean mIsChoose;

    private boolean mIsChooseMore;

    private long mDefaultChoicePetId;

    /**
     * Single-choice mode. The caller gets the outcome through onActivityResult with the given
     * requestCode, and petId is passed to the fragment as the preselected pet.
     */
    public static void launchToChoice(Activity activity, long petId, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, MyPetListActivity.class);
            intent.putExtra(ISCHOOSE, true);
            intent.putExtra(PETID, petId);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, MyPetListActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Multiple-choice mode. There is no preselected id, so PETID stays absent.
     */
    public static void launchToChoiceMore(Activity activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, MyPetListActivity.class);
            intent.putExtra(ISCHOOSE_MORE, true);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        if (getIntent() != null) {
            mIsChoose = getIntent().getBooleanExtra(ISCHOOSE, false);
            mIsChooseMore = getIntent().getBooleanExtra(ISCHOOSE_MORE, false);
            // A missing PETID extra reads as 0.
            mDefaultChoicePetId = getIntent().getLongExtra(PETID, 0);
        }

        setContentView(R.layout.activity_me_pets);
        initTitleBar();

        // If both flags were set, single choice takes priority over multiple choice.
        if (mIsChoose) {
            mPetListFragment = MyPetListFragment.newMyPetsInstance(mIsChoose, mDefaultChoicePetId);
        } else if (mIsChooseMore) {
            mPetListFragment = MyPetListFragment.newMyPetsInstanceChooseMore();
        } else {
            mPetListFragment = MyPetListFragment.newMyPetsInstance();
        }

        // commitAllowingStateLoss commits even if the activity state has already been saved, at
        // the risk of losing the transaction on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.pets_framelayout, mPetListFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        Account account = getLoginAccount();
        // Pets are supplied here, after the fragment transaction was started in onSafeCreate.
        // Registering on the bus at this point pairs with the unregister in onSafeRelease.
        mPetListFragment.setData(account.getPets());
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();

        // Both choice modes share one title; the plain list uses another.
        if (mIsChoose || mIsChooseMore) {
            titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_746));
        } else {
            titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1246));
        }

        if (mIsChooseMore) {
            titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_11));
            titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mPetListFragment != null) {
                        List<PetBean> petBeans = mPetListFragment.getChooseMorePets();
                        // An empty or null selection shows a toast and keeps the screen open, so
                        // an empty list is never returned.
                        if (petBeans == null || petBeans.isEmpty()) {
                            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.choose_pet_less));
                            return;
                        }

                        Intent intent = new Intent();
                        // The list is put into the intent as Serializable, so the list the
                        // fragment returns must be serializable.
                        intent.putExtra(RESULT_NAME_FROM_CHOOSE_MORE, (Serializable) petBeans);
                        getActivity().setResult(RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            });
        } else {
            titleBar.setRightViewIsGone();
        }

        //返回键事件
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        if (mPetListFragment != null) {
            Account account = getLoginAccount();
            mPetListFragment.setData(account.getPets());
        }
    }
}
