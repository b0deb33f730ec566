/*
 * Lets the user edit filter settings (sort order, pet breed, gender and city) and hands them back
 * to the screen that opened it. launch packs the caller's current values into the starting intent.
 * initData reads them back and marks the matching views selected. Click handlers change mGender
 * and mSortType directly or open sub-screens for city and breed, whose answers arrive in
 * onSafeActivityResult. The title bar's right action puts all four values into a result intent
 * under the same extra keys launch uses, so the caller can store them and pass them in again next
 * time.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.location.ChoiceChinaLocationActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.IntentUtils;

public class AdoptPetFillterActivity extends PetstarActivity {
    /**
     * Extra keys shared by the starting intent and the result intent, so a result can be fed
     * straight back into launch.
     */
    public static final String SORT_TYPE = "sortType";
    public static final String PET_BREED = "petBreed";
    public static final String PET_GENDER = "petGender";
    public static final String LOCATION_CLIENT = "locationClient";
    /**
     * Request codes for the city and breed sub-screens, told apart in onSafeActivityResult.
     */
    private static final int REQUEST_CODE_CHOICE_BREED = 0x3002;
    private static final int REQUEST_CODE_CHOICE_CITY = 0x3001;
    /**
     * Gender codes kept in mGender and carried in the PET_GENDER extra. GANDER_OTHER is also the
     * fallback when the extra is missing.
     */
    private static final int GANDER_OTHER = 0;
    private static final int GANDER_BOY = 1;
    private static final int GANDER_GIRL =2;
    /**
     * Sort codes kept in mSortType. A value other than these two leaves both sort views unselected
     * after initData.
     */
    private static final int SORT_TIME = 1;
    private static final int SORT_DISTANCE = 2;

    private TextView mTimeTextView;
    private TextView mDistanceTextView;
    private TextView mSexboyView;
    private TextView mSexGrilView;
    private TextView mSexOtherView;
    private TextView mCityTextView;
    private TextView mBreedTextView;
    /**
     * These defaults only last until initData overwrites them from the intent.
     */
    private int  mGender = GANDER_OTHER;
    private int mSortType = SORT_TIME;
    private ClientLocation mCurrentLocation;
    private PetBreedBean mPetBreedBean;

    /**
     * Returns without doing anything on a null activity. clientLocation and petBreedBean may be
     * null, in which case initData shows the default text for them. gender and sortType are
     * expected to be one of the GANDER_ and SORT_ codes.
     */
    public static void launch(Activity activity ,int requestCode,ClientLocation clientLocation, PetBreedBean petBreedBean,int gender,int sortType){
        if (null == activity){
            return;
        }

        Intent intent = new Intent(activity,AdoptPetFillterActivity.class);
        intent.putExtra(LOCATION_CLIENT,clientLocation);
        intent.putExtra(PET_BREED,petBreedBean);
        intent.putExtra(PET_GENDER,gender);
        intent.putExtra(SORT_TYPE,sortType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_adopt_pet_fillter);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // initData writes to the text views bound in initView, so it has to run after onSafeCreate
        // has called initView.
        initData();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_0));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_ok));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The result always carries the current state, changed or not; breed and location
                // may still be null here.
                Intent intent = new Intent();
                intent.putExtra(PET_BREED,mPetBreedBean);
                intent.putExtra(PET_GENDER,mGender);
                intent.putExtra(SORT_TYPE,mSortType);
                intent.putExtra(LOCATION_CLIENT,mCurrentLocation);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED, so its filter
                // stays as it was.
                finish();
            }
        });
    }

    private void initView() {
        mCityTextView = (TextView) findViewById(R.id.tv_city);
        mBreedTextView = (TextView) findViewById(R.id.tv_breed);
        mDistanceTextView = (TextView) findViewById(R.id.tv_distance);
        mTimeTextView =   (TextView) findViewById(R.id.tv_time);
        mSexboyView = (TextView) findViewById(R.id.sex_boy);
        mSexGrilView = (TextView) findViewById(R.id.sex_girl);
        mSexOtherView = (TextView) findViewById(R.id.sex_other);

        findViewById(R.id.city_ly).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Passes -1 as the city id when no location has been chosen yet, otherwise the
                // current city's id.
                ChoiceChinaLocationActivity.launch(getActivity(),mCurrentLocation == null ? -1 : mCurrentLocation.getCityId(),false,REQUEST_CODE_CHOICE_CITY);
            }
        });

        findViewById(R.id.breed_ly).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AdoptPetFilterChoiceRaceActivity.launch(getActivity(),REQUEST_CODE_CHOICE_BREED);
            }
        });

        mSexboyView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {

                // Tapping the gender that is already selected returns early and changes nothing.
                if (mGender == GANDER_BOY){
                    return;
                }

                mGender = GANDER_BOY;
                // setViewSelChange selects its first argument and clears the rest, so the tapped
                // view always goes first.
                setViewSelChange(mSexboyView,mSexGrilView,mSexOtherView);
            }
        });

        mSexGrilView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {

                if (mGender == GANDER_GIRL){
                    return;
                }

                mGender = GANDER_GIRL;

                setViewSelChange(mSexGrilView,mSexOtherView,mSexboyView);

            }
        });

        mSexOtherView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {

                if(mGender == GANDER_OTHER){
                    return;
                }

                mGender = GANDER_OTHER;

                setViewSelChange(mSexOtherView,mSexboyView,mSexGrilView);
            }
        });

        mTimeTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {

                if(mSortType == SORT_TIME){
                    return;
                }

                mSortType = SORT_TIME;
                // The sort group has only two views, so the third argument is null.
                setViewSelChange(mTimeTextView,mDistanceTextView,null);
                mTimeTextView.setSelected(true);
            }
        });

        mDistanceTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {

                if (mSortType == SORT_DISTANCE){
                    return;
                }

                // Distance sort is applied only while GPS is on. Otherwise a two-button dialog
                // offers the location settings, and mSortType stays unchanged, so the user has to
                // tap again after returning.
                boolean openGPS = DeviceUtils.isOpenGPS(getContext());
                if (!openGPS){
                    getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_168), PetStringUtil.getString(R.string.pet_text_925), PetStringUtil.getString(R.string.pet_text_802),
                            false, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent intent = IntentUtils.openGPS();
                                    // If no activity can handle the settings intent, the dialog is
                                    // dismissed and a long toast is shown instead.
                                    if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                                        startActivity(intent);
                                    } else {
                                        getDialogModule().dismissDialog();
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), Toast.LENGTH_LONG);
                                    }
                                }
                            }, null);
                }else {
                    mSortType = SORT_DISTANCE;
                    setViewSelChange(mDistanceTextView,mTimeTextView,null);
                }
            }
        });
    }

    /**
     * Selects firstTextView and clears the others. The first two must be non-null; thirdTextView
     * may be null for a two-option group.
     */
    private void setViewSelChange(TextView firstTextView , TextView secondTextView,TextView thirdTextView){
        firstTextView.setSelected(true);
        secondTextView.setSelected(false);
        if (null != thirdTextView){
            thirdTextView.setSelected(false);
        }
    }

    private void initData(){
        Intent intent = getIntent();
        // With no intent the field defaults stay and the text views keep their layout text.
        if (null == intent){
            return;
        }

        // Example: a gender extra of 2 selects only the girl view below; a missing extra falls
        // back to 0 and selects only the other view.
        mGender = intent.getIntExtra(PET_GENDER,GANDER_OTHER);
        mSortType = intent.getIntExtra(SORT_TYPE,SORT_TIME);
        mCurrentLocation = (ClientLocation)intent.getSerializableExtra(LOCATION_CLIENT);
        mPetBreedBean = (PetBreedBean) intent.getSerializableExtra(PET_BREED);

        if (null != mPetBreedBean){
            mBreedTextView.setText(mPetBreedBean.name);
        }else {
            mBreedTextView.setText(PetStringUtil.getString(R.string.pet_text_304));
        }

        if (null != mCurrentLocation){
            // The city is shown as the province name, a space, then the city name.
            mCityTextView.setText(mCurrentLocation.getProvinceName() + " " + mCurrentLocation.getCityName());
        }else {
            mCityTextView.setText(PetStringUtil.getString(R.string.pet_text_304));
        }
        mSexboyView.setSelected(mGender==GANDER_BOY);
        mSexGrilView.setSelected(mGender==GANDER_GIRL);
        mSexOtherView.setSelected(mGender==GANDER_OTHER);

        mTimeTextView.setSelected(mSortType==SORT_TIME);
        mDistanceTextView.setSelected(mSortType==SORT_DISTANCE);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == RESULT_OK){
            // The breed screen returns either its first row as a PetBreedBean with only a name
            // set, or the data forwarded from its own sub-screen.
            mPetBreedBean =(PetBreedBean) data.getSerializableExtra(AdoptPetFilterChoiceRaceActivity.RESULT);
            mBreedTextView.setText(mPetBreedBean.name);
        } else if (requestCode ==REQUEST_CODE_CHOICE_CITY && resultCode == RESULT_OK){
            // The city screen puts its location under the literal key "clientLocation", not
            // LOCATION_CLIENT.
            ClientLocation clientLocation = (ClientLocation)data.getSerializableExtra("clientLocation");
            if (null != clientLocation){
                mCurrentLocation = clientLocation;
                mCityTextView.setText(clientLocation.getProvinceName() + " "  +clientLocation.getCityName());

            }else {
                // A null location resets the text, but mCurrentLocation keeps its previous value,
                // so the result still carries the earlier city.
                mCityTextView.setText(PetStringUtil.getString(R.string.pet_text_304));

            }
        }
    }

}
