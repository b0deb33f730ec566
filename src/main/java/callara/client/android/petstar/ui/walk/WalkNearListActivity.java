/*
 * Runs the screen for starting a pet walk: a weather header, a nearby-walks list fragment, a
 * horizontal pet picker and a start button. onSafeCreate builds the title bar and views, then
 * onSafePostCreate attaches the fragment, loads the account's pets and registers for bus events
 * that close the screen when pet info changes. Location callbacks from the base activity drive
 * both the weather request and the fragment refresh. The selection in mChoosePets is shared
 * between the picker adapter, which reads and edits it, and the start button, which hands it to
 * the walking screen unless a cached walk takes priority.
 */
package callara.client.android.petstar.ui.walk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.controller.HomeController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.exception.NoSupportLocationException;
import callara.client.android.library.http.bean.WeatherInfoBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.droppy.DroppyClickCallbackInterface;
import callara.client.android.uilibrary.droppy.DroppyMenuItem;
import callara.client.android.uilibrary.droppy.DroppyMenuPopup;
import callara.client.android.uilibrary.publicview.StarsView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StartActivitysUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalkNearListActivity extends PetstarActivity {
    /**
     * Created once by switchToNearListFragment; stays null until then, which is why location
     * callbacks check it.
     */
    private WalkNearListFragment mWalkNearListFragment;
    private TextView mHeadTemperatureView;
    private StarsView mHeadStarsView;
    private TextView mStartView;
    private TextView mAddPetTipView;
    private RecyclerView mPetsRecyclerView;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;
    /**
     * Taken from the login account in initPets, so it is still null when initView creates the
     * adapter.
     */
    private List<PetBean> mPetList;
    /**
     * Pets chosen for the walk, kept between one and three by the picker; it stays null while the
     * account has no pets.
     */
    private List<PetBean> mChoosePets;
    /**
     * Kept so a second tap on the title bar's right button closes the open menu instead of
     * building another.
     */
    private DroppyMenuPopup mDroppyMenuPopup;

    public static void launch(Activity activity) {
        // A null caller is ignored instead of failing on the Intent constructor.
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, WalkNearListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Used by showFinishLastWalkPetDialog to put this screen under the track screen in the started
     * stack.
     */
    public static Intent getLaunchIntent(Activity activity) {
        Intent intent = new Intent(activity, WalkNearListActivity.class);
        return intent;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_walk_nearlist);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The fragment must exist before initPets and before any location callback, so they can
        // refresh it.
        switchToNearListFragment();
        initPets();
        // Balanced by the unregister in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    private void initPets() {
        mPetList = getLoginAccount().getPets();
        // The first pet is preselected only on the first load; mChoosePets is left as it is when
        // it already exists.
        if(!mPetList.isEmpty() && mChoosePets == null) {
            mChoosePets = new ArrayList<>();
            mChoosePets.add(mPetList.get(0));
        }

        // With no pets the start button leads to adding a pet, so gotoWalkingPet is only reachable
        // when mChoosePets has been filled.
        if(mPetList.isEmpty()) {
            mAddPetTipView.setVisibility(View.VISIBLE);
            mPetsRecyclerView.setVisibility(View.GONE);
            mStartView.setText(PetStringUtil.getString(R.string.walk_pet_add_pet));
            mStartView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    AddPetActivity.launchToWalkPet(getActivity());
                }
            });
        } else {
            mAddPetTipView.setVisibility(View.GONE);
            mPetsRecyclerView.setVisibility(View.VISIBLE);
            mPetsRecyclerAdapter.setData(mPetList);
            mStartView.setText(PetStringUtil.getString(R.string.walk_pet_start));
            mStartView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    gotoWalkingPet();
                }
            });
        }
    }

    /**
     * Picks between three outcomes from the cached walk: resume it in WalkingPetActivity when it
     * is still a valid walking session at the last known location, offer to finish it when it is
     * only a valid walk, or drop the cache and start a new walk with the chosen pets.
     */
    private void gotoWalkingPet() {
        WalkBean walkPetCacheBean = WalkPetManager.getInstance().getWalkingCacheBean(getLoginAccount());
        if(walkPetCacheBean != null && walkPetCacheBean.pets != null) {
            if(WalkPetManager.getInstance().isValidWalking(walkPetCacheBean, ClientLocationStore.getInstance().getLastClientLatLng())) {
                WalkingPetActivity.launch(getActivity(), walkPetCacheBean);
            } else if(WalkPetManager.getInstance().isValidWalk(walkPetCacheBean)) {
                showFinishLastWalkPetDialog(walkPetCacheBean);
            } else {
                WalkPetManager.getInstance().clearLastWalkPetBean(getLoginAccount());
                WalkingPetActivity.launch(getActivity(), mChoosePets);
            }
        } else {
            WalkingPetActivity.launch(getActivity(), mChoosePets);
        }
    }

    /**
     * The first callback starts this list screen and then the track screen in finish mode for the
     * cached walk; the second clears the cached walk and launches this screen again.
     */
    private void showFinishLastWalkPetDialog(final WalkBean walkPetCacheBean) {
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(
                R.string.finish_last_walk_pet_dialog_title), PetStringUtil.getString(R.string.pet_text_11),
                PetStringUtil.getString(R.string.pet_text_802), false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(
                            @NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        StartActivitysUtil startActivitysUtil = new StartActivitysUtil();
                        startActivitysUtil.addIntent(WalkNearListActivity.getLaunchIntent(getActivity()));
                        startActivitysUtil.addIntent(WalkTrackActivity.getLaunchToFinishIntent(getActivity(), walkPetCacheBean));
                        startActivitysUtil.start(getActivity());
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(
                            @NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        WalkPetManager.getInstance().clearLastWalkPetBean(getLoginAccount());
                        WalkNearListActivity.launch(getActivity());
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
        finish();
    }

    private void initView() {
        mHeadTemperatureView = (TextView) findViewById(R.id.temperature);
        mHeadStarsView = (StarsView) findViewById(R.id.stars_view);
        mStartView = (TextView) findViewById(R.id.start);
        mAddPetTipView = (TextView) findViewById(R.id.add_pet_tip);

        mPetsRecyclerView = (RecyclerView) findViewById(R.id.pets_recycler_view);
        // Horizontal, non-reversed list of pet icons.
        mPetsRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        // Without an item animator, the full rebind after each selection change does not animate.
        mPetsRecyclerView.setItemAnimator(null);
        // mPetList is still null here; initPets supplies the data later through setData.
        mPetsRecyclerAdapter = new PetsRecyclerAdapter(mPetList);
        mPetsRecyclerView.setAdapter(mPetsRecyclerAdapter);
    }

    /**
     * Each item shows a pet icon and a check cover; taps add or remove the pet from mChoosePets
     * and rebind every item.
     */
    public class PetsRecyclerAdapter extends CommonRcvAdapter<PetBean> {
        protected PetsRecyclerAdapter(List<PetBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int viewType) {
            return new AdapterItem<PetBean>() {
                public FrescoImageView petIcon;
                public ImageView checkView;

                @Override
                public int getLayoutResId() {
                    return R.layout.walk_pet_start_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    petIcon = (FrescoImageView) root.findViewById(R.id.pet_icon);
                    checkView = (ImageView) root.findViewById(R.id.check_cover);
                }

                @Override
                public void onUpdateViews(PetBean pet, int position) {
                    super.onUpdateViews(pet, position);
                    petIcon.setImageURI(pet.getBigIconUri());
                    boolean isFind = false;
                    // Matches by pet id against the current selection to decide whether the check
                    // cover shows.
                    for(PetBean bean : mChoosePets) {
                       if(pet.id == bean.id) {
                           isFind = true;
                           break;
                       }
                    }
                    checkView.setVisibility(isFind ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onClickItem(PetBean pet, int position) {
                    // Same id match as onUpdateViews, deciding whether the tap deselects or
                    // selects.
                    boolean isFind = false;
                    for(PetBean bean : mChoosePets) {
                        if(pet.id == bean.id) {
                            isFind = true;
                            break;
                        }
                    }

                    // keep between one and three pets selected
                    if(isFind) {
                        // Example: with [A] selected, tapping A shows the minimum toast and
                        // changes nothing; tapping B gives [A, B].
                        if(mChoosePets.size() == 1) {
                            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.choose_pet_less));
                            return;
                        }
                        mChoosePets.remove(pet);
                    } else {
                        // Example: with [A, B, C] selected, tapping D shows the maximum toast and
                        // leaves the selection unchanged.
                        if(mChoosePets.size() == 3) {
                            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.choose_pet_max));
                            return;
                        }
                        mChoosePets.add(pet);
                    }
                    // Rebinds every item so every check cover reflects the new selection.
                    notifyDataSetChanged();
                }

                @Override
                public void onLongClickItem(PetBean pet, int position) {

                }
            };
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // Releases the adapter kept in the field.
        releaseCommonAdapter(mPetsRecyclerAdapter);
    }

    private void initTitleBar() {
        // Declared final so the right-button listener can reach its right view as the menu anchor.
        final TitleBar mTitleBar = (TitleBar) (findViewById(R.id.titleBar));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.walk_pet));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                WalkNearListActivity.this.finish();
            }
        });
        mTitleBar.setRightView(R.drawable.ic_more);
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                showPopWindow(mTitleBar.getRightView());
            }
        });
    }

    /**
     * Toggles the title-bar menu: a showing menu is dismissed, otherwise a new two-item popup is
     * built and shown under the button.
     */
    private void showPopWindow(TextView titleBtn) {
        if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()) {
            mDroppyMenuPopup.dismiss();
            return;
        }

        DroppyMenuPopup.Builder dropyBuilder = new DroppyMenuPopup.Builder(getActivity(),
                titleBtn);
        // Anchor taps are handled by the title bar listener, which calls this method again to
        // dismiss.
        dropyBuilder.triggerOnAnchorClick(false);
        dropyBuilder.addMenuItem(new DroppyMenuItem(
                PetStringUtil.getString(R.string.pet_text_638), "#666666", 16))
                .addSeparator(ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10), 0)
                .addMenuItem(new DroppyMenuItem(
                        PetStringUtil.getString(R.string.walk_my_record), "#666666", 16));
        dropyBuilder.setOnClick(new DroppyClickCallbackInterface() {
            @Override
            public void call(View v, int id) {
                // Item ids follow insertion order: 0 opens the nearby map, 1 opens the walk record
                // list; both log the same statistic event with 1 or 2 naming the item.
                if(id == 0) {
                    WalkNearMapActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(36125002, 1L);

                } else if(id == 1) {
                    WalkRecordListActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(36125002, 2L);
                }
            }
        });

        mDroppyMenuPopup = dropyBuilder.build();
        ViewGroup menuView = (ViewGroup) mDroppyMenuPopup.getMenuView();
        // Replaces the menu background with the right-aligned popup drawable before showing.
        menuView.setBackgroundResource(R.drawable.right_popup_bg);
        mDroppyMenuPopup.show(ScreenUtils.dp2px(getContext(), 7), 0);
    }

    private void switchToNearListFragment() {
        // The null check keeps a single fragment instance; commitAllowingStateLoss lets the commit
        // go through even after state has been saved.
        if (mWalkNearListFragment == null) {
            mWalkNearListFragment = WalkNearListFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.near_list, mWalkNearListFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The first callback opens the system GPS settings when some activity can handle the intent;
     * otherwise it dismisses the dialog and shows a long toast. The second only logs a statistic
     * event.
     */
    public void showGpsDialog() {
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(
                R.string.walk_pet_gps_dialog_title), PetStringUtil.getString(
                R.string.pet_text_195), PetStringUtil.getString(
                R.string.pet_text_802), false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(
                            @NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        UmengStatistics.addStatisticEvent(34025012, 2L);
                        Intent intent = IntentUtils.openGPS();
                        if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                            startActivity(intent);
                        } else {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), Toast.LENGTH_LONG);
                        }
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(
                            @NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        UmengStatistics.addStatisticEvent(34025012, 1L);
                    }
                });
    }

    /**
     * The weather request in flight, kept so a newer location can cancel it.
     */
    private Controller mLastWeatherController;

    /**
     * Cancels any earlier weather request so only the latest location's answer updates the header;
     * a null location sends 0 for both coordinates.
     */
    private void getWeatherInfo(ClientLatLng clientLatLng) {
        cancelController(mLastWeatherController);
        mLastWeatherController = HomeController.getInstance().getWeather(
                getLoginAccount(), true, clientLatLng!=null?clientLatLng.getLongLat():0, clientLatLng!=null?clientLatLng.getLongLng():0,
                new Listener<WeatherInfoBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, WeatherInfoBean bean) {
                        // Cached and fresh results update the header the same way, so a cached
                        // answer shows at once and is overwritten when the network one arrives.
                        findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
                        if (bean != null && bean.weather != null) {
                            mHeadStarsView.setStars(bean.weather.walkIndex);
                            mHeadTemperatureView.setText(bean.weather.temperature);
                        }
                    }

                    @Override
                    public void onNext(Controller controller, WeatherInfoBean bean) {
                        findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
                        if (bean != null && bean.weather != null) {
                            mHeadStarsView.setStars(bean.weather.walkIndex);
                            mHeadTemperatureView.setText(bean.weather.temperature);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException clientException) {
                        // The header is hidden on error only if no temperature has been shown yet,
                        // so an earlier cached result stays on screen.
                        if (TextUtils.isEmpty(mHeadTemperatureView.getText().toString().trim())) {
                            findViewById(R.id.top_layout).setVisibility(View.GONE);
                        }
                    }
                });
        registController(mLastWeatherController);
    }

    @Override
    public void onGetClientLocation(ClientLatLng lustLoctaion, boolean isCached) {
        // Each location fix refreshes both the weather header and the nearby list.
        getWeatherInfo(lustLoctaion);
        // Skipped when the fragment has not been created yet.
        if(mWalkNearListFragment != null) {
            mWalkNearListFragment.initData();
        }
    }

    @Override
    public void onGetClientLocationError(ClientException exception) {
        // Denied access gets a one-button dialog, an unsupported location is ignored, and any
        // other error shows a toast.
        if (exception instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(
                    PetStringUtil.getString(R.string.not_access_location),
                    PetStringUtil.getString(R.string.pet_text_508), null);
        } else if (!(exception instanceof NoSupportLocationException)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    @Override
    public void onGPSChangeEnable() {
        // When GPS turns on, a new location is requested, which ends in onGetClientLocation.
        getLocationModule().getClientLocation(false, false, false);
    }

    @Override
    public void onCheckGpsDisEnable() {
        // The dialog is posted to the UI thread with a delay argument of 500, and skipped if the
        // activity is gone by then.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                showGpsDialog();
            }
        }, 500);
    }
}
