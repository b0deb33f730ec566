/*
 * Shows another user's profile and lets the signed-in viewer follow or unfollow, mark special
 * attention, blacklist, report, edit a private note or open a QR code page for that user. launch
 * passes a user id and a UserInfoBean in the intent. onSafeCreate restores them from saved state
 * or the intent, then calls initViews, setUI and bindData in that order. setUI loads the
 * relationship switches and note, and bindData fills the profile rows. Every relationship action
 * shares one UserInfoBean, changed in place by asynchronous controller callbacks, and one
 * mController slot that is cancelled before each new request. The updated bean goes back to the
 * caller as the activity result when the user leaves through the back key or the title bar.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.OccupationBean;
import callara.client.android.library.controller.OccupationController;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.CountryModel;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.me.EditAffectiveActivity;
import callara.client.android.petstar.ui.person.me.EditHoroscopeActivity;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

/**
 * 个人信息设置页面
 */
public class UserInfoSettingActivity extends PetstarActivity {

    public static final int REQUEST_EDIT_NOTE = 0;

    /**
     * Mirrors mUserInfoBean.isBlack(); callbacks and the dialog's cancel button set it back with
     * setChecked(value, false) so it keeps matching the model after a cancel or failure.
     */
    private SwitchButton mSetBlackCheckBox;
    /**
     * Mirrors mUserInfoBean.user.isSpecialAttention(); it is reset the same way as the blacklist
     * switch when the request is refused, cancelled or fails.
     */
    private SwitchButton mSpecialAttentionCheckBox;
    /**
     * Shows the user's note; setUI sets it on start and onSafeActivityResult updates it after an
     * edit.
     */
    private TextView mUserNoteText;

    /**
     * Comes from the "userId" extra (-1 when it is missing) or from saved state; on a fresh start
     * it must be positive, and the report screen receives it.
     */
    private long mUserId;
    /**
     * The profile model shared by every callback; it is changed in place, returned as the activity
     * result and written to saved state.
     */
    private UserInfoBean mUserInfoBean;

    /**
     * Holds the latest follow, blacklist or special-attention request; each action cancels it
     * before starting a new one, so only the most recent of these requests keeps running through
     * this field. The occupation lookup in bindData is registered apart from this field.
     */
    private Controller mController;

    public TextView petNum;
    public TextView nickName;
    public TextView gender;
    public TextView city;
    public TextView ageView;
    public TextView affectiveView;
    public TextView occupationView;
    public TextView horoscopeView;
    public TextView generalLocation;
    public TextView interest;
    public TextView likePets;
    public TextView feedPetYear;

    public View authenticationLayout;
    public View ageLayout;
    public View affectiveLayout;
    public View occupationLayout;
    public View horoscopeLayout;
    public View generalLocationLayout;
    public View interestLayout;
    public View likePetsLayout;
    public View feedPetYearLayout;

    public View giftLayout;
    public View moreSpaceView;
    public View moreLineView;
    /**
     * bindData sets this when a haunts, interest or wanted-breeds row is shown, and it picks
     * between the spacer and the divider; nothing here resets it to false.
     */
    public boolean hasMoreInfo = false;
    public View cityLayout;

    public TextView authenticationTitleView;
    public TextView authenticationView;

    /**
     * Returns without doing anything for a null activity. The bean is attached only when it is
     * non-null, but a fresh onSafeCreate finishes without it, so callers need to pass both a
     * positive id and a bean; the result comes back under request code 409.
     */
    public static void launch(Activity activity, long userId, UserInfoBean data) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, UserInfoSettingActivity.class).putExtra("userId", userId);
        if (data != null) {
            intent.putExtra("user", data);
        }
        activity.startActivityForResult(intent, 409);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Saved state takes priority over the intent; on a restore, the bean and id come from the
        // "data" and "userId" keys written in onSaveInstanceState, and the check below does not
        // run.
        if (savedInstanceState != null) {
            mUserInfoBean = (UserInfoBean) savedInstanceState.getSerializable("data");
            mUserId = savedInstanceState.getLong("userId");
        } else {
            mUserInfoBean = (UserInfoBean) getIntent().getSerializableExtra("user");
            mUserId = getIntent().getLongExtra("userId", -1);
            // On a fresh start the activity finishes before inflating any layout unless the id is
            // positive and both the bean and its user exist, so the methods called below can
            // dereference mUserInfoBean.user.
            if (mUserId <= 0 || mUserInfoBean == null || mUserInfoBean.user == null) {
                finish();
                return;
            }
        }

        // The layout has to be inflated before initViews looks up views, and setUI and bindData
        // read the fields that initViews fills in.
        setContentView(R.layout.activity_user_info_setting);
        initViews();
        setUI();
        bindData();
    }

    /**
     * Looks up every view this class uses, attaches the click and checked-change listeners, and
     * limits the width of the nickname and authentication text.
     */
    private void initViews() {
        initTitleBar();

        View setNoteView = findViewById(R.id.set_user_note);

        View attentionView = findViewById(R.id.attention);
        View reportView = findViewById(R.id.report);

        mUserNoteText = (TextView) findViewById(R.id.user_note);

        mSetBlackCheckBox = (SwitchButton) findViewById(R.id.set_black_contact_checkbox);
        mSpecialAttentionCheckBox = (SwitchButton) findViewById(R.id.special_checkbox);

        setNoteView.setOnClickListener(mNoteListener);
        reportView.setOnClickListener(mReportViewClickListener);
        attentionView.setOnClickListener(mAttentionViewClickListener);

        // The listeners are attached before setUI sets the first switch states, and setUI sets
        // those states through the two-argument setChecked with false.
        mSpecialAttentionCheckBox.setOnCheckedChangeListener(mSpecialAttentionOnCheckedChangeListener);
        mSetBlackCheckBox.setOnCheckedChangeListener(mblackOnCheckedChangeListener);

        authenticationLayout = findViewById(R.id.authentication_layout);
        ageLayout = findViewById(R.id.age_layout);
        affectiveLayout = findViewById(R.id.affective_layout);
        occupationLayout = findViewById(R.id.occupation_layout);
        horoscopeLayout = findViewById(R.id.horoscope_layout);
        generalLocationLayout = findViewById(R.id.general_location_layout);
        interestLayout = findViewById(R.id.interest_layout);
        likePetsLayout = findViewById(R.id.like_pets_layout);
        feedPetYearLayout = findViewById(R.id.pet_feed_year_layout);
        moreLineView = findViewById(R.id.more_line);
        moreSpaceView = findViewById(R.id.more_space);
        cityLayout = findViewById(R.id.city_layout);

        authenticationTitleView = (TextView)  findViewById(R.id.authentication_title);
        authenticationView = (TextView) findViewById(R.id.authentication);
        // Limits the authentication text to the screen width minus ScreenUtils.dp2px(120); for
        // example, a 1080-pixel screen where that call returns 360 gives a maximum of 720 pixels.
        authenticationView.setMaxWidth(ScreenUtils.getScreenWidth(getActivity())- ScreenUtils.dp2px(getActivity(),120.0f));
        petNum = (TextView) findViewById(R.id.pet_number);
        nickName = (TextView) findViewById(R.id.nickname);
        gender = (TextView) findViewById(R.id.gender);
        ageView = (TextView) findViewById(R.id.age);
        city = (TextView) findViewById(R.id.location);
        affectiveView = (TextView) findViewById(R.id.affective);
        occupationView = (TextView) findViewById(R.id.occupation);
        horoscopeView = (TextView) findViewById(R.id.horoscope);
        generalLocation = (TextView) findViewById(R.id.general_location);
        interest = (TextView) findViewById(R.id.interest);
        likePets = (TextView) findViewById(R.id.like_pets);
        feedPetYear = (TextView) findViewById(R.id.pet_feed_year);

        giftLayout = findViewById(R.id.gift_layout);
        // The nickname gets the same kind of limit with an 80 margin instead of 120.
        nickName.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 80.0f));
    }

    /**
     * Fills the profile rows from mUserInfoBean and sets each row's visibility. The city lookups
     * run synchronously, while the occupation lookup finishes later in its own callback. Nothing
     * happens when the bean or its user is null.
     */
    public void bindData() {
        if (mUserInfoBean != null && mUserInfoBean.user != null) {
            String vipTitle = getVipName(mUserInfoBean);
            int resId = getVipIconResId(mUserInfoBean);
            // The badge row appears only when both an icon and a title exist; level 2 has an icon
            // but no title and stays hidden, and levels 1 and 5 depend on authExplain being
            // non-empty.
            if (resId > 0 && !TextUtils.isEmpty(vipTitle)) {
                ViewUtils.setRightDrawable(authenticationTitleView, resId);
                authenticationView.setText(vipTitle);
                authenticationLayout.setVisibility(View.VISIBLE);
            } else {
                authenticationLayout.setVisibility(View.GONE);
            }
            int age;
            petNum.setText(String.valueOf(mUserInfoBean.user.uid));
            nickName.setText(mUserInfoBean.user.getDisplayName());
            // isBoy() chooses one string, and any other value falls back to the second string.
            gender.setText(PetStringUtil.getString(mUserInfoBean.user.isBoy() ? R.string.pet_text_938 : R.string.pet_text_225));

            // The age row is hidden when getUserAge returns zero or less; otherwise the age is
            // formatted into the pet_text_812 pattern.
            age = PetTimeUtils.getUserAge(mUserInfoBean.user.birthday);
            if (age <= 0) {
                ageLayout.setVisibility(View.GONE);
            } else {
                ageView.setText(String.format(PetStringUtil.getString(R.string.pet_text_812), age));
                ageLayout.setVisibility(View.VISIBLE);
            }

            // The city row needs both a non-empty cityName and a positive cityId. When the city
            // and its country resolve, the country name comes first with a space, so country "X"
            // and city "Y" show "X Y". In every case the city part is the bean's cityName, not a
            // name from the lookup.
            if (!TextUtils.isEmpty(mUserInfoBean.user.cityName) && mUserInfoBean.user.cityId > 0) {
                Account account = AccountManager.getInstance().getLoginAccount();
                CityModel cityModel = ProvinceController.getInstance().getCityByIdSync(account, mUserInfoBean.user.cityId);
                if (cityModel == null) {
                    city.setText(mUserInfoBean.user.cityName);
                } else {
                    CountryModel countryModel = ProvinceController.getInstance().getCountryByCityIdSync(account, (int) cityModel.getCityID());
                    if (countryModel != null) {
                        city.setText(countryModel.getNameByLanguage() + " " + mUserInfoBean.user.cityName);
                    } else {
                        city.setText(mUserInfoBean.user.cityName);
                    }
                }
                cityLayout.setVisibility(View.VISIBLE);
            } else {
                cityLayout.setVisibility(View.GONE);
            }

            // affective is 1-based, so value 1 shows sAffectiveStr[0]; values of 0 or less, values
            // past the array and value 7 (index 6) hide the row.
            int affectiveIndex = mUserInfoBean.affective - 1;
            if (affectiveIndex >= 0 && affectiveIndex < EditAffectiveActivity.sAffectiveStr.length && affectiveIndex != 6) {
                affectiveView.setText(EditAffectiveActivity.sAffectiveStr[affectiveIndex]);
                affectiveLayout.setVisibility(View.VISIBLE);
            } else {
                affectiveLayout.setVisibility(View.GONE);
            }

            // horoscope is also 1-based, so value 1 shows the first sHoroscopeStr entry, and
            // values outside the array hide the row.
            int horoscopeIndex = mUserInfoBean.horoscope - 1;
            if (horoscopeIndex >= 0 && horoscopeIndex < EditHoroscopeActivity.sHoroscopeStr.length) {
                horoscopeView.setText(EditHoroscopeActivity.sHoroscopeStr[horoscopeIndex]);
                horoscopeLayout.setVisibility(View.VISIBLE);
            } else {
                horoscopeLayout.setVisibility(View.GONE);
            }

            // This lookup runs asynchronously: onNext shows the row and onError hides it, and
            // until one of them arrives the row keeps whatever visibility the layout gives it. It
            // is registered but not stored in mController, so relationship actions do not cancel
            // it, and it never sets hasMoreInfo.
            long occupationId = mUserInfoBean.occupation;
            registController(OccupationController.getInstance().getOccupationById(AccountManager.getInstance().getLoginAccount(), occupationId, new Listener<OccupationBean>() {
                @Override
                public void onNext(Controller controller, OccupationBean data) {
                    super.onNext(controller, data);
                    occupationView.setText(data.getNameByLanguage());
                    occupationLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Controller controller, ClientException exception) {
                    super.onError(controller, exception);
                    occupationLayout.setVisibility(View.GONE);
                }
            }));

            // An empty or null haunts value hides its row; a non-empty one shows the row and sets
            // hasMoreInfo.
            if (TextUtils.isEmpty(mUserInfoBean.haunts)) {
                generalLocationLayout.setVisibility(View.GONE);
            } else {
                hasMoreInfo  = true;
                generalLocation.setText(mUserInfoBean.haunts);
                generalLocationLayout.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(mUserInfoBean.interest)) {
                interestLayout.setVisibility(View.GONE);
            } else {
                hasMoreInfo  = true;
                interest.setText(mUserInfoBean.interest);
                interestLayout.setVisibility(View.VISIBLE);
            }

            // Joins the breed names with "、" between them and none after the last, so names A, B
            // and C become "A、B、C".
            if (mUserInfoBean.wantBreeds != null && !mUserInfoBean.wantBreeds.isEmpty()) {
                hasMoreInfo  = true;
                StringBuilder likePetsBuilder = new StringBuilder();
                for (int i = 0; i < mUserInfoBean.wantBreeds.size(); i++) {
                    likePetsBuilder.append(mUserInfoBean.wantBreeds.get(i).name);
                    if (i < mUserInfoBean.wantBreeds.size() - 1) {
                        likePetsBuilder.append("、");
                    }
                }
                likePets.setText(likePetsBuilder);
                likePetsLayout.setVisibility(View.VISIBLE);
            } else {
                likePetsLayout.setVisibility(View.GONE);
            }

            // The feed-year row is always hidden, whatever the data holds.
            feedPetYearLayout.setVisibility(View.GONE);
            // These two lines are complementary, so exactly one of the spacer and the divider is
            // visible.
            moreSpaceView.setVisibility(hasMoreInfo ? View.VISIBLE : View.GONE);
            moreLineView.setVisibility(!hasMoreInfo ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null bean or user counts as level 0, which returns 0 (no icon). Level 5 gets the hot icon,
     * level 2 the expert icon, and levels 1, 3, 4, 6 and 7 share the VIP icon.
     */
    private int getVipIconResId(UserInfoBean data) {
        int vipLevel = 0;
        if (data != null && data.user != null) {
            vipLevel = data.user.getVipLevel();
        }
        switch(vipLevel) {
            case 5:
                return R.drawable.user_hot_icon;
            case 1:
            case 3:
            case 4:
            case 6:
            case 7:
                return R.drawable.user_vip_icon;
            case 2:
                return R.drawable.expert_vip_icon;
            default:
                return 0;
        }
    }

    /**
     * Levels 3 and 4 share one title, levels 6 and 7 each have their own string, and levels 1 and
     * 5 use the server's authExplain. Every other level returns null, which hides the badge row in
     * bindData. data is non-null in the authExplain case because the level stays 0 unless data and
     * data.user exist.
     */
    private String getVipName(UserInfoBean data) {
        int vipLevel = 0;
        if (data != null && data.user != null) {
            vipLevel = data.user.getVipLevel();
        }
        switch(vipLevel) {
            case 3:
            case 4:
                return PetStringUtil.getString(R.string.vip_title_name_3);
            case 6:
                return PetStringUtil.getString(R.string.vip_title_name_6);
            case 7:
                return PetStringUtil.getString(R.string.vip_title_name_7);
            case 1:
            case 5:
                return data.authExplain;
            default:
                return null;
        }
    }

    /**
     * Loads the relationship state (follow label, both switches and the note) and wires the QR
     * code row; it relies on the views from initViews and the non-null user checked in
     * onSafeCreate.
     */
    private void setUI() {
        refreshAttention();

        mSetBlackCheckBox.setChecked(mUserInfoBean.isBlack(), false);
        mSpecialAttentionCheckBox.setChecked(mUserInfoBean.user.isSpecialAttention(), false);

        // An empty note leaves the text the layout already provides.
        if (!TextUtils.isEmpty(mUserInfoBean.user.note)) {
            mUserNoteText.setText(mUserInfoBean.user.note);
        }

        // Opens the QR code page with the user's uid and the whole bean, and records event
        // 37001001 with value 1.
        getUIModule().setViewInertOnClickListener(R.id.qrcode_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                QRcodeActivity.launch(getActivity(), mUserInfoBean.user.uid, mUserInfoBean);
                UmengStatistics.addStatisticEvent(37001001, 1L);
            }
        });
    }

    /**
     * 设置为黑名单联系人
     */
    private CompoundButton.OnCheckedChangeListener mblackOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Branches on the switch's current state rather than on the isChecked argument.
            // Turning it on opens the confirmation dialog in addBlack while the switch already
            // shows on. Turning it off closes any open dialog and calls removeBlack at once
            // without asking. The 4L/1L and 4L/2L pairs keep the two cases apart in the
            // statistics.
            if (mSetBlackCheckBox.isChecked()) {
                addBlack();
                UmengStatistics.addStatisticEvent(37001001, 4L, 1L);
            } else {
                getDialogModule().dismissDialog();
                removeBlack();
                UmengStatistics.addStatisticEvent(37001001, 4L, 2L);
            }
        }
    };

    /**
     * 设置为特别关注联系人
     */
    private CompoundButton.OnCheckedChangeListener mSpecialAttentionOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning it on is refused when InterceptUtils.interceptAvatar() returns true; the
            // switch and model go back to off and no dialog opens. Otherwise the request is sent
            // only from the confirmation dialog.
            if (mSpecialAttentionCheckBox.isChecked()) {
                if (InterceptUtils.interceptAvatar()) {
                    mSpecialAttentionCheckBox.setChecked(false, false);
                    mUserInfoBean.user.setSpecialAttention(false);
                    return;
                }
                showSpecialAttentionDialog();
                UmengStatistics.addStatisticEvent(37001001, 3L, 1L);
            } else {
                getDialogModule().dismissDialog();
                UmengStatistics.addStatisticEvent(37001001, 3L, 2L);
                // Turning it off needs no confirmation. Any pending relationship request is
                // cancelled, and specialDel replaces it in mController.
                cancelController(mController);
                mController = UserController.getInstance().specialDel(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean data) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_557));
                        mUserInfoBean.user.setSpecialAttention(false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_654));
                        // If the server refuses the removal, both the switch and the model go back
                        // to special attention.
                        mSpecialAttentionCheckBox.setChecked(true, false);
                        mUserInfoBean.user.setSpecialAttention(true);
                    }
                });

                registController(mController);
            }
        }
    };

    /**
     * Opens the report screen for mUserId with the argument 2 and records event 37001001 with
     * value 6.
     */
    private View.OnClickListener mReportViewClickListener = new OnClickListener() {

        @Override
        public void onSafeClick(View v) {
            ReportActivity.launch(getActivity(), mUserId, 2);
            UmengStatistics.addStatisticEvent(37001001, 6L);
        }
    };

    private View.OnClickListener mAttentionViewClickListener = new OnClickListener() {

        @Override
        public void onSafeClick(View v) {
            // Branches on the current follow state: a followed user is unfollowed with delFriend,
            // and anyone else is followed with addFriend.
            if (mUserInfoBean.isAttention()) {
                cancelController(mController);
                mController = UserController.getInstance().delFriend(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean data) {
                        mUserInfoBean.user.setAttention(false);
                        refreshAttention();
                        // A successful unfollow also turns the special-attention switch off.
                        mSpecialAttentionCheckBox.setChecked(false, false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        // When the unfollow fails, the model is marked as followed again and the
                        // label is redrawn to match.
                        mUserInfoBean.user.setAttention(true);
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_616));
                        refreshAttention();
                    }
                });
                registController(mController);
                UmengStatistics.addStatisticEvent(37001001, 5L, 2L);
            } else {
                // The follow path stops without any change to the UI when interceptAvatar()
                // returns true.
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }
                cancelController(mController);
                mController = UserController.getInstance().addFriend(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean data) {
                        mUserInfoBean.user.setAttention(true);
                        refreshAttention();
                        // A successful follow clears the blacklist flag in both the switch and the
                        // model.
                        mSetBlackCheckBox.setChecked(false, false);
                        mUserInfoBean.setBlack(false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        // On a failed follow the model is marked as not following before the
                        // label is refreshed, and the server's detail message is shown.
                        mUserInfoBean.user.setAttention(false);
                        ToastUtils.show(getContext(), exception.getDetail());
                        refreshAttention();
                    }
                });
                registController(mController);
                UmengStatistics.addStatisticEvent(37001001, 5L, 1L);
            }
        }
    };

    /**
     * Asks for confirmation before adding special attention. Confirming sends specialAdd through
     * mController, and cancelling turns the switch and model back off. On success the user is also
     * marked as followed and not blacklisted, and the follow label is refreshed.
     */
    private void showSpecialAttentionDialog() {
        getDialogModule().showTwoButtonDialog(
                null,
                PetStringUtil.getString(R.string.pet_text_1223),
                PetStringUtil.getString(R.string.pet_text_ok),
                PetStringUtil.getString(R.string.pet_text_802), false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        cancelController(mController);
                        mController = UserController.getInstance().specialAdd(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean data) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_602));
                                mUserInfoBean.user.setSpecialAttention(true);
                                mUserInfoBean.setBlack(false);
                                mSetBlackCheckBox.setChecked(false, false);
                                mUserInfoBean.user.setAttention(true);
                                refreshAttention();
                            }

                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                // A failed add shows a message and turns the switch and model back
                                // off.
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_695));
                                mSpecialAttentionCheckBox.setChecked(false, false);
                                mUserInfoBean.user.setSpecialAttention(false);
                            }
                        });

                        registController(mController);
                    }
                },
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mSpecialAttentionCheckBox.setChecked(false, false);
                        mUserInfoBean.user.setSpecialAttention(false);
                    }
                }
        );
    }

    /**
     * A null bean only shows a message. Otherwise a confirmation dialog appears, and only its
     * confirm button sends setBlack through mController.
     */
    private void addBlack() {
        if (mUserInfoBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
            return;
        }

        getDialogModule().showTwoButtonDialog(
                null, PetStringUtil.getString(R.string.pet_text_1419), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        cancelController(mController);
                        mController = UserController.getInstance().setBlack(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean data) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_110));
                                mUserInfoBean.setBlack(true);
                                mSpecialAttentionCheckBox.setChecked(false, false);
                                // After blacklisting succeeds, the special-attention switch goes
                                // off and the follow label is read again from the model.
                                refreshAttention();
                            }

                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                // A failure here, or the cancel button below, puts the switch and
                                // model back to not blacklisted.
                                mUserInfoBean.setBlack(false);
                                mSetBlackCheckBox.setChecked(false, false);
                            }
                        });

                        registController(mController);
                    }
                },
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mSetBlackCheckBox.setChecked(false, false);
                        mUserInfoBean.setBlack(false);
                    }
                }
        );
    }

    /**
     * Removes the user from the blacklist at once, cancelling any pending relationship request
     * first; on failure the switch and model go back to blacklisted.
     */
    private void removeBlack() {
        cancelController(mController);
        mController = UserController.getInstance().cancelBlack(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean data) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_771));
                mUserInfoBean.setBlack(false);
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                mUserInfoBean.setBlack(true);
                mSetBlackCheckBox.setChecked(true, false);
            }
        });

        registController(mController);
    }

    /**
     * Looks up the label on every call and shows one of two strings depending on isAttention();
     * every change to the follow state calls it.
     */
    private void refreshAttention() {
        ((TextView) findViewById(R.id.attention_text)).setText(PetStringUtil.getString(mUserInfoBean.isAttention() ? R.string.pet_text_1113 : R.string.pet_text_300));
    }

    /**
     * The title bar's back button sets the result before finishing, just as onBackPressed does, so
     * the caller gets the updated bean either way.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.user_info));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                setResultData();
                finish();
            }
        });
    }

    /**
     * Launches the note editor from this activity so its result comes back through
     * onSafeActivityResult, and records event 37001001 with value 2.
     */
    private OnNotFastClickListener mNoteListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            UserNoteSettingActivity.launch(UserInfoSettingActivity.this, mUserInfoBean.user.uid, mUserInfoBean.user);
            UmengStatistics.addStatisticEvent(37001001, 2L);
        }
    };

    /**
     * Returns the changed bean under "user" with RESULT_OK; no result is set when the bean is
     * null.
     */
    private void setResultData() {
        if (mUserInfoBean == null) {
            return;
        }

        Intent data = new Intent();
        data.putExtra("user", mUserInfoBean);
        setResult(RESULT_OK, data);
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed(), which finishes the activity.
        setResultData();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the bean and id under the keys that onSafeCreate reads back on a restore.
        if (mUserInfoBean != null) {
            outState.putSerializable("data", mUserInfoBean);
        }
        outState.putLong("userId", mUserId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode rather than requestCode. A result of 1 is treated as a note
        // edit, and its "note" extra is copied into the model and the note text so the returned
        // bean carries it.
        switch (resultCode) {
            case 1:
                String note = data.getStringExtra("note");
                mUserInfoBean.user.note = note;
                mUserNoteText.setText(note);
                break;
        }
    }
}
