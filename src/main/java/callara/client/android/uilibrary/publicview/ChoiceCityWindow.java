/*
 * Shows a full-screen popup with a three-column picker of province, city and district names,
 * loaded asynchronously from ProvinceController, and reports the picked beans to an
 * OnChoiceCityListener. show registers a load listener through a ControllerUtils and opens the
 * popup at once; onNext rebuilds the parallel name lists from the beans and hands them to the
 * picker, preselecting the current location when one is given. The Done handler maps the picker's
 * row indices back through mData to beans, so those lists and mData must stay in the same order.
 * Dismissing detaches the registered controller listeners and drops the ControllerUtils, so the
 * next show creates a fresh one.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.DistrictBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import dravidor.client.android.R;

public class ChoiceCityWindow {
    /**
     * Created lazily in show and cleared and nulled by the dismiss listener.
     */
    private ControllerUtils mControllerUtils;
    /**
     * Province beans in picker row order; Done resolves row indices through this list, and it
     * stays empty until the first onNext, so Done before loading just dismisses.
     */
    private List<ProvinceBean> mData = new ArrayList<>();
    private List<String> mProvinceItems = new ArrayList<>();
    /**
     * Nested per province, then per city; each list sits at the same position as the bean it
     * names.
     */
    private List<List<String>> mCityItems = new ArrayList<>();
    private List<List<List<String>>> mCountyItems = new ArrayList<>();
    private OnChoiceCityListener mOnChoiceCityListener;
    private PopupWindow mPopupWindow;
    private CharacterPickerView mCommonPicker;
    private LoadingView mLoadingView;

    public ChoiceCityWindow(Context context) {
        View pop = LayoutInflater.from(context).inflate(R.layout.choice_city_window, null);
        mPopupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Null until show has run, or again after an earlier dismiss already cleared it.
                if(mControllerUtils != null) {
                    mControllerUtils.clearAllControllerListener();
                    mControllerUtils = null;
                }
            }
        });

        mCommonPicker = (CharacterPickerView) pop.findViewById(R.id.picker);
        mLoadingView = (LoadingView) pop.findViewById(R.id.loading_view);

        // The root layout and the cancel button both close the window without calling the
        // listener.
        pop.findViewById(R.id.pop_root_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        pop.findViewById(R.id.cancel).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        pop.findViewById(R.id.done).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Rows map straight to bean positions: currentItems {2, 0, 1} means the third
                // province, its first city and its second non-null district.
                int[] currentItems = mCommonPicker.getCurrentItems();
                int provinceIndex = Math.max(0, currentItems[0]);

                if(provinceIndex < 0 || provinceIndex >= mData.size()) {
                    dismiss();
                    return;
                }

                ProvinceBean provinceBean = mData.get(provinceIndex);

                int cityIndex = Math.max(0, currentItems[1]);

                if(cityIndex < 0 || cityIndex >= provinceBean.getCityCount()) {
                    dismiss();
                    return;
                }

                CityBean cityBean = provinceBean.getCity(cityIndex);

                // The district index is clamped the same way. It counts only non-null districts,
                // as the picker rows do. A city without districts gives a null district.
                int districtIndex = Math.max(0, currentItems[2]);

                if(districtIndex < 0) {
                    dismiss();
                    return;
                }

                DistrictBean countyBean = null;
                // Null entries are skipped without advancing row. For districts [A, null, B] and
                // districtIndex 1, A takes row 0, null is passed over and B matches row 1. An
                // index past the last row leaves countyBean null.
                for(int k = 0, row = 0; k < cityBean.getDistrictCount(); k++) {
                    DistrictBean districtBean = cityBean.getDistrict(k);
                    if(districtBean != null && row++ == districtIndex) {
                        countyBean = districtBean;
                        break;
                    }
                }

                // The listener runs before the popup closes.
                if(mOnChoiceCityListener != null) {
                    mOnChoiceCityListener.onChoice(ChoiceCityWindow.this, provinceBean, cityBean, countyBean);
                }
                dismiss();
            }
        });
    }

    public void setOnChoiceCityListener(OnChoiceCityListener onChoiceListener) {
        this.mOnChoiceCityListener = onChoiceListener;
    }

    /**
     * The popup opens before data arrives, with the loading view on until onComplete; onError
     * closes it again.
     */
    public void show(View rootView, final ClientLocation currentLocation) {
        Account account = AccountManager.getInstance().getLoginAccount();

        if(mControllerUtils == null) {
            mControllerUtils = new ControllerUtils();
        }
        mControllerUtils.registController(ProvinceController.getInstance().getChinaProvinces(account, new Listener<LinkedList<ProvinceBean>>() {

            @Override
            public void onStart(Controller controller) {
                mLoadingView.setLoading(true);
            }

            @Override
            public void onNext(Controller controller, LinkedList<ProvinceBean> data) {
                // Each index keeps the last matching position in its own list and stays 0 when
                // nothing matches.
                int pIndex = 0, cIndex = 0, dIndex = 0;
                // Clearing first makes a repeated onNext replace the rows instead of appending to
                // them.
                ChoiceCityWindow.this.mData.clear();
                ChoiceCityWindow.this.mProvinceItems.clear();
                ChoiceCityWindow.this.mCityItems.clear();
                ChoiceCityWindow.this.mCountyItems.clear();

                ChoiceCityWindow.this.mData.addAll(data);
                for(int i = 0; i < ChoiceCityWindow.this.mData.size(); i++) {
                    final ProvinceBean provinceBean = ChoiceCityWindow.this.mData.get(i);
                    if(currentLocation != null && provinceBean.getProvinceId() == currentLocation.getProvinceId()) {
                        pIndex = i;
                    }
                    ChoiceCityWindow.this.mProvinceItems.add(provinceBean.getNameByLanguage());
                    List<String> provinceCityItems = new ArrayList<>();
                    List<List<String>> cityCountyItems = new ArrayList<>();
                    for(int j = 0; j < provinceBean.getCityCount(); j++) {
                        CityBean cityBean = provinceBean.getCity(j);
                        if(currentLocation != null && cityBean.getCityId() == currentLocation.getCityId()) {
                            cIndex = j;
                        }
                        provinceCityItems.add(cityBean.getNameByLanguage());
                        List<String> countyItems = new ArrayList<>();
                        for(int k = 0; k < cityBean.getDistrictCount(); k++) {
                            DistrictBean districtBean = cityBean.getDistrict(k);
                            // Null districts get no row, so row positions count only non-null
                            // districts, which the Done handler relies on.
                            if(districtBean != null) {
                                if (currentLocation != null && districtBean.getDistrictId() == currentLocation.getDistrictId()) {
                                    // Taken before the add, so it is the row this district is
                                    // about to occupy.
                                    dIndex = countyItems.size();
                                }
                                countyItems.add(districtBean.getNameByLanguage());
                            }
                        }
                        cityCountyItems.add(countyItems);
                    }
                    ChoiceCityWindow.this.mCityItems.add(provinceCityItems);
                    ChoiceCityWindow.this.mCountyItems.add(cityCountyItems);
                }
                // New outer lists go to the picker, so the next onNext clearing these fields does
                // not empty the lists the picker holds.
                mCommonPicker.setPicker(new ArrayList<>(ChoiceCityWindow.this.mProvinceItems),
                        new ArrayList<>(ChoiceCityWindow.this.mCityItems),
                        new ArrayList<>(ChoiceCityWindow.this.mCountyItems));
                if(currentLocation != null) {
                    mCommonPicker.setSelectOptions(pIndex, cIndex, dIndex);
                }
            }

            @Override
            public void onComplete(Controller controller) {
                mLoadingView.setLoading(false);
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                dismiss();
            }

        }));

        // The load request is already registered, so a failure to show is only printed and the
        // request still runs.
        try {
            mPopupWindow.showAsDropDown(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            // Only acts while the popup is showing; any exception is printed and swallowed.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * districtBean is null when the chosen city has no non-null districts or the district row is
     * past its last one.
     */
    public interface OnChoiceCityListener {
        void onChoice(ChoiceCityWindow choiceCityWindow, ProvinceBean provinceBean, CityBean cityBean, DistrictBean districtBean);
    }
}
