/*
 * Collects a pet's adoption details on one form and hands them to AdoptPublishActivity, either for
 * a new listing or for editing an existing one. The two static launchers put a "jumpType" extra
 * (plus the serialized AdoptDetailBean when updating), and onSafeCreate reads them before building
 * the screen through initTitleBar, initView and initData. The int fields hold the chosen codes,
 * and the click handlers keep them in step with the selected state of the option views through
 * setViewSelectChange. The title bar's right button calls next(), which validates according to the
 * mode and launches the publish screen. initBasicInfo must run before initOtherInfo, because the
 * source listeners set in initSterilization use views that initBasicInfo looks up.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetBreedChoiceOneActivity;
import callara.client.android.uilibrary.publicview.ChoicePetAgeWindow;
import callara.client.android.uilibrary.publicview.PetstarEditText;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public class AdoptPetPerfectInfoActivity extends PetstarActivity {
    /**
     * 类型：1发布，2修改
     */
    public static final int TYPE_PUBLISH = 1;
    public static final int TYPE_UPDATE = 2;
    /**
     * Intent extra key for the serialized AdoptDetailBean; only the update launcher fills it.
     */
    public static final String ADOPT_DETAIL_BEAN = "adopt_detail_bean";

    /**
     * Codes stored in mSource and passed on unchanged to AdoptPublishActivity.
     */
    private static final int SOURCE_DOMESTIC = 1; //'来源：1国内宠物店，2街头流浪'
    private static final int SOURCE_STRAY = 2;

    /**
     * Three-way answers: 1 means no, 2 yes, 3 unknown. The init methods compare the bean's stored
     * values against the literals 1 to 3 with this same meaning, so the numbering must not change.
     */
    private static final int STERILIZATION_N = 1;
    private static final int STERILIZATION_Y = 2;
    private static final int STERILIZATION_UNKNOWN = 3;
    private static final int IMMUNE_N = 1;
    private static final int IMMUNE_Y = 2;
    private static final int IMMUNE_UNKNOWN = 3;
    private static final int WORMS_N = 1;
    private static final int WORMS_Y = 2;
    private static final int WORMS_UNKNOWN = 3;

    /**
     * onSafeActivityResult matches this code to recognise the breed picker's result.
     */
    private static final int REQUEST_CODE_CHOICE_BREED = 0x3001;

    private int mJumpType;
    private TitleBar mTitleBar;
    /**
     * 0 means nothing chosen yet; only a click handler or update-mode init sets 1 to 3. next()
     * does not check this field or the immune and worms fields, so a 0 is passed on as is.
     */
    private int mSterilization = 0; //'1否2是3不知道'
    private int mImmune = 0;  //'免疫(1否2是3不知道)'
    private int mWorms = 0; //'驱虫(1否2是3不知道)'
    /**
     * Starts at 0 (unset); in update mode initBasicInfo replaces a stored 0 with 1.
     */
    private int mSource = 0; //'来源：1国内宠物店，2街头流浪'
    /**
     * Only OnGenderClick changes this, and only publish mode wires it up, so in update mode it
     * stays 0 and is not sent.
     */
    private int mGender = 0;//0未选1公2母
    /**
     * Publish mode sets it from the age window; update mode copies it from the bean. Publish
     * requires a value above 0.
     */
    private int mPetAge = 0;
    private AdoptDetailBean mAdoptDetailBean;
    /**
     * Filled only from the breed picker's result; publishing is refused while it is null.
     */
    private PetBreedBean mPetBreedBean;


    private ImageView mFemalIcon;
    private ImageView mMaleIcon;
    private TextView mBreedTv;
    private TextView mSourceDomestic;
    private TextView mSourceStray;
    private TextView mSterilizationY;
    private TextView mSterilizationN;
    private TextView mSterilizationUnknown;
    private TextView mImmuneY;
    private TextView mImmuneN;
    private TextView mImmuneUnknown;
    private TextView mWormsY;
    private TextView mWormsN;
    private TextView mWormsUnknown;
    private PetstarEditText mDescriptionEdit;


    /**
     * A null activity makes this a silent no-op.
     */
    public static void launchToPublish(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, AdoptPetPerfectInfoActivity.class);
            intent.putExtra("jumpType", TYPE_PUBLISH);
            activity.startActivity(intent);
        }
    }

    /**
     * The bean travels as a Serializable extra; if it is null, onSafeCreate closes the screen at
     * once.
     */
    public static void launchToUpdate(Activity activity, AdoptDetailBean adoptDetailBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, AdoptPetPerfectInfoActivity.class);
            intent.putExtra(ADOPT_DETAIL_BEAN, adoptDetailBean);
            intent.putExtra("jumpType", TYPE_UPDATE);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mJumpType = getIntent().getIntExtra("jumpType", TYPE_PUBLISH);
        mAdoptDetailBean = (AdoptDetailBean) getIntent().getSerializableExtra(ADOPT_DETAIL_BEAN);
        // Update mode without a bean finishes before any layout work, because the init methods
        // dereference mAdoptDetailBean unguarded in update mode.
        if (mJumpType == TYPE_UPDATE && mAdoptDetailBean == null) {
            finish();
            return;
        }
        // The layout must be set before any findViewById. initTitleBar runs before initView
        // because the keyboard listener reads mTitleBar.getBottom().
        setContentView(R.layout.activity_adopt_pet_perfect_info);
        initTitleBar();
        initView();
        initData();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Records a fixed statistics event once, after creation completes.
        UmengStatistics.addStatisticEvent(14029);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_833));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1024));
        // The right title button is the only route to next().
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                next();
            }
        });
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Resizes the scroll view while the soft keyboard is up, so the whole form can still be
     * scrolled in the space above the keyboard.
     */
    private void initView() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot(this), new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int keyBoardHeight) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                // Height is the screen height minus the keyboard and the title bar bottom; for
                // example, 1920 - 800 - 150 gives 970 pixels.
                params.height = ScreenUtils.getScreenHeight(AdoptPetPerfectInfoActivity.this) - keyBoardHeight - mTitleBar.getBottom();
                scrollView.setLayoutParams(params);
            }

            @Override
            public void onKeyBoardHide() {
                ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                // Restores the layout's match_parent height, so the view ends at the bottom edge.
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                scrollView.setLayoutParams(params);
            }
        });
    }

    private void initData() {
        // Order matters: initOtherInfo attaches listeners to the source views that initBasicInfo
        // finds, so swapping these calls would leave those fields null.
        initBasicInfo();
        initOtherInfo();
    }

    /**
     * Checks fields in a fixed order; the first failure shows a toast and returns without
     * launching anything.
     */
    private void next() {
        // The text is trimmed here and passed through StringUtils.filterSpace before it is sent.
        String description = mDescriptionEdit.getText().toString().trim();

        if (mJumpType == TYPE_PUBLISH) {
            if (mPetBreedBean == null) {
                // Each message is something_cant_null formatted with the missing field's label.
                ToastUtils.show(getContext(), String.format(getString(R.string.something_cant_null), getString(R.string.pet_text_930)));
                return;
            }
            // 0 means neither gender row has been tapped.
            if (mGender <= 0) {
                ToastUtils.show(getContext(), String.format(getString(R.string.something_cant_null), getString(R.string.pet_text_1280)));
                return;
            }
            if (mPetAge <= 0) {
                ToastUtils.show(getContext(), String.format(getString(R.string.something_cant_null), getString(R.string.pet_text_1406)));
                return;
            }
            // Source is checked through the views' selected state rather than mSource; the source
            // click handlers always set both together.
            boolean isChoiceSource = false;
            if (mSourceDomestic.isSelected() || mSourceStray.isSelected()) {
                isChoiceSource = true;
            }
            if (!isChoiceSource) {
                ToastUtils.show(getContext(), String.format(getString(R.string.something_cant_null), getString(R.string.source)));
                return;
            }
            AdoptPublishActivity.launchToPublish(getActivity(), mSterilization, mImmune, mWorms,
                    mSource, mPetBreedBean.id, mGender, mPetAge,
                    StringUtils.filterSpace(description));
        } else {
            if (mAdoptDetailBean == null) {
                return;
            }
            //以前没选，这次也不选
            if (mSource < 1) {
                boolean isChoiceSource = false;
                if (mSourceDomestic.isSelected() || mSourceStray.isSelected()) {
                    isChoiceSource = true;
                }
                if (!isChoiceSource) {
                    ToastUtils.show(getContext(), String.format(getString(R.string.something_cant_null), getString(R.string.source)));
                    return;
                }
            }
            // Breed, gender and age are not sent here; in update mode they are shown read-only and
            // taken from the bean.
            AdoptPublishActivity.launchToUpdate(getActivity(), mAdoptDetailBean, mSterilization, mImmune, mWorms,
                    mSource, StringUtils.filterSpace(description));
        }
    }

    /**
     * Publish mode wires the breed, gender and age pickers. Update mode instead shows the bean's
     * values read-only and restyles the stored source as plain text.
     */
    private void initBasicInfo() {
        mBreedTv = (TextView) findViewById(R.id.breed_tv);
        final TextView ageTv = (TextView) findViewById(R.id.age_tv);
        mSourceDomestic = (TextView) findViewById(R.id.source_domestic);
        mSourceStray = (TextView) findViewById(R.id.source_stray);
        mFemalIcon = (ImageView) findViewById(R.id.female_icon);
        mMaleIcon = (ImageView) findViewById(R.id.male_icon);

        if (mJumpType == TYPE_PUBLISH) {
            // The breed_point view is shown only when publishing.
            findViewById(R.id.breed_point).setVisibility(View.VISIBLE);
            findViewById(R.id.breed_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    PetBreedChoiceOneActivity.launch(getActivity(), REQUEST_CODE_CHOICE_BREED);
                }
            });
            findViewById(R.id.male_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    OnGenderClick(true);
                }
            });
            findViewById(R.id.female_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    OnGenderClick(false);
                }
            });
            findViewById(R.id.age_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // A new window is built on every tap and opened with the current mPetAge; its
                    // callback stores both the numeric age and its display text.
                    final ChoicePetAgeWindow choicePetAgeWindow = new ChoicePetAgeWindow(getActivity());
                    choicePetAgeWindow.setOnChoiceCityListener(new ChoicePetAgeWindow.OnChoiceBirthMonthListener() {
                        @Override
                        public void onChoice(ChoicePetAgeWindow choicePetAgeWindow, int petAge, String petAgeStr) {
                            ageTv.setText(petAgeStr);
                            mPetAge = petAge;
                        }

                    });
                    choicePetAgeWindow.show(mTitleBar, mPetAge);
                }
            });
        }else{
            // Update mode takes the age from the bean and shows the breed name only when a breed
            // object is present.
            mPetAge = mAdoptDetailBean.age;
            if(mAdoptDetailBean.breed!= null){
                mBreedTv.setText(mAdoptDetailBean.breed.name);
            }
            // Gender 1 hides the female row and the male icon. Any other value, including 0, hides
            // the male row and the female icon.
            if (mAdoptDetailBean.gender == 1) {
                findViewById(R.id.female_layout).setVisibility(View.GONE);
                findViewById(R.id.male_icon).setVisibility(View.GONE);
            } else {
                findViewById(R.id.male_layout).setVisibility(View.GONE);
                findViewById(R.id.female_icon).setVisibility(View.GONE);
            }
            findViewById(R.id.age_point).setVisibility(View.GONE);

            ageTv.setText(PetTimeUtils.getPetAge(mPetAge));
            mSource = mAdoptDetailBean.source;
            // A stored 0 is shown and sent as 1, the pet shop source.
            if(mSource == 0){
                //来源：1国内宠物店，2街头流浪',默认宠物店
                mSource = 1;
            }
            // The stored option is restyled as plain right-aligned text (transparent background,
            // size 16, no padding) and the other option is hidden. Tapping the visible option
            // again hits the early return in its listener, so the source stays fixed. A value
            // other than 1 or 2 leaves both options visible.
            if (mSource == 1) {
                mSourceStray.setVisibility(View.GONE);
                mSourceDomestic.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.transparent));
                mSourceDomestic.setTextSize(16);
                mSourceDomestic.setPadding(0, 0, 0, 0);
                mSourceDomestic.setGravity(Gravity.END);
            } else if (mSource == 2) {
                mSourceDomestic.setVisibility(View.GONE);
                mSourceStray.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.transparent));
                mSourceStray.setTextSize(16);
                mSourceStray.setPadding(0, 0, 0, 0);
                mSourceStray.setGravity(Gravity.END);
            }
        }
    }

    //判断为用户选择gender,为公/母
    private void OnGenderClick(boolean isMale) {
        if (isMale) {
            if (mGender != 1) {
                mGender = 1;
                mMaleIcon.setImageResource(R.drawable.icon_pet_boy_light);
                mFemalIcon.setImageResource(R.drawable.icon_pet_sex_grey);
            }

        } else {
            if (mGender != 2) {
                mGender = 2;
                mMaleIcon.setImageResource(R.drawable.icon_pet_sex_grey);
                mFemalIcon.setImageResource(R.drawable.icon_pet_girl_light);
            }
        }
    }

    @Override
    protected void onSafeActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);

        // Reacts only to a RESULT_OK reply from the breed picker, read from the "result" extra.
        if (requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == Activity.RESULT_OK) {
            //choice pet breed result
            mPetBreedBean = (PetBreedBean) data.getSerializableExtra("result");
            // The bean is stored even when its name is empty, which still satisfies the publish
            // check; only the label update is skipped.
            if (mPetBreedBean != null && !StringUtils.isEmpty(mPetBreedBean.name)) {
                mBreedTv.setText(mPetBreedBean.name);
            }
        }
    }

    private void initOtherInfo() {
        mSterilizationY = (TextView) findViewById(R.id.sterilization_y);
        mSterilizationN = (TextView) findViewById(R.id.sterilization_n);
        mSterilizationUnknown = (TextView) findViewById(R.id.sterilization_unknown);

        mImmuneY = (TextView) findViewById(R.id.immune_y);
        mImmuneN = (TextView) findViewById(R.id.immune_n);
        mImmuneUnknown = (TextView) findViewById(R.id.immune_unknown);

        mWormsY = (TextView) findViewById(R.id.worms_y);
        mWormsN = (TextView) findViewById(R.id.worms_n);
        mWormsUnknown = (TextView) findViewById(R.id.worms_unknown);

        mDescriptionEdit = (PetstarEditText) findViewById(R.id.description_edit);
        // Prefills the description only in update mode and only when the stored introduction is
        // non-empty.
        if (mJumpType == TYPE_UPDATE&& mAdoptDetailBean != null) {
            if(!TextUtils.isEmpty(mAdoptDetailBean.introduce)){
                mDescriptionEdit.setText(mAdoptDetailBean.introduce);
            }
        }

        // Each group first restores the stored answer in update mode, then attaches its click
        // listeners.
        initSterilization();
        initImmune();
        initInsectRepellent();
    }

    /**
     * 是否绝育
     */
    private void initSterilization() {
        // The stored code is copied even when it is outside 1 to 3; in that case no option is
        // shown selected.
        if (mJumpType == TYPE_UPDATE) {
            mSterilization = mAdoptDetailBean.sterilization;
            if (mAdoptDetailBean.sterilization == 1) {
                mSterilizationN.setSelected(true);
            } else if (mAdoptDetailBean.sterilization == 2) {
                mSterilizationY.setSelected(true);
            } else if (mAdoptDetailBean.sterilization == 3) {
                mSterilizationUnknown.setSelected(true);
            }
        }

        // Each option follows the same pattern: ignore a tap on the current choice, store the new
        // code, then select the tapped view and clear the other two.
        mSterilizationY.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mSterilization == STERILIZATION_Y) {
                    return;
                }
                mSterilization = STERILIZATION_Y;
                setViewSelectChange(mSterilizationY, mSterilizationN, mSterilizationUnknown);
            }
        });
        mSterilizationN.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mSterilization == STERILIZATION_N) {
                    return;
                }
                mSterilization = STERILIZATION_N;
                setViewSelectChange(mSterilizationN, mSterilizationUnknown, mSterilizationY);
            }
        });
        mSterilizationUnknown.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mSterilization == STERILIZATION_UNKNOWN) {
                    return;
                }
                mSterilization = STERILIZATION_UNKNOWN;
                setViewSelectChange(mSterilizationUnknown, mSterilizationY, mSterilizationN);
            }
        });
        // The source listeners live here rather than in initBasicInfo, which is why initBasicInfo
        // has to run first.
        mSourceDomestic.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mSource == SOURCE_DOMESTIC) {
                    return;
                }
                mSource = SOURCE_DOMESTIC;
                setViewSelectChange(mSourceDomestic, mSourceStray);
            }
        });
        mSourceStray.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mSource == SOURCE_STRAY) {
                    return;
                }
                mSource = SOURCE_STRAY;
                setViewSelectChange(mSourceStray, mSourceDomestic);
            }
        });
    }

    /**
     * 是否免疫
     */
    private void initImmune() {
        // Same pattern as initSterilization, driven by the bean's immunity field.
        if (mJumpType == TYPE_UPDATE) {
            mImmune = mAdoptDetailBean.immunity;
            if (mAdoptDetailBean.immunity == 1) {
                mImmuneN.setSelected(true);
            } else if (mAdoptDetailBean.immunity == 2) {
                mImmuneY.setSelected(true);
            } else if (mAdoptDetailBean.immunity == 3) {
                mImmuneUnknown.setSelected(true);
            }
        }

        mImmuneY.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mImmune == IMMUNE_Y) {
                    return;
                }
                mImmune = IMMUNE_Y;
                setViewSelectChange(mImmuneY, mImmuneN, mImmuneUnknown);
            }
        });
        mImmuneN.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mImmune == IMMUNE_N) {
                    return;
                }
                mImmune = IMMUNE_N;
                setViewSelectChange(mImmuneN, mImmuneUnknown, mImmuneY);
            }
        });
        mImmuneUnknown.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mImmune == IMMUNE_UNKNOWN) {
                    return;
                }
                mImmune = IMMUNE_UNKNOWN;
                setViewSelectChange(mImmuneUnknown, mImmuneY, mImmuneN);
            }
        });
    }

    /**
     * 是否驱虫
     */
    private void initInsectRepellent() {
        // Same pattern, driven by the bean's inDisinfestation field.
        if (mJumpType == TYPE_UPDATE) {
            mWorms = mAdoptDetailBean.inDisinfestation;
            if (mAdoptDetailBean.inDisinfestation == 1) {
                mWormsN.setSelected(true);
            } else if (mAdoptDetailBean.inDisinfestation == 2) {
                mWormsY.setSelected(true);
            } else if (mAdoptDetailBean.inDisinfestation == 3) {
                mWormsUnknown.setSelected(true);
            }
        }

        mWormsY.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mWorms == WORMS_Y) {
                    return;
                }
                mWorms = WORMS_Y;
                setViewSelectChange(mWormsY, mWormsN, mWormsUnknown);
            }
        });
        mWormsN.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mWorms == WORMS_N) {
                    return;
                }
                mWorms = WORMS_N;
                setViewSelectChange(mWormsN, mWormsUnknown, mWormsY);
            }
        });
        mWormsUnknown.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mWorms == WORMS_UNKNOWN) {
                    return;
                }
                mWorms = WORMS_UNKNOWN;
                setViewSelectChange(mWormsUnknown, mWormsY, mWormsN);
            }
        });
    }

    /**
     * 选择后的UI显示
     */
    private void setViewSelectChange(TextView viewSelect, TextView... viewUnSelects) {
        if (viewSelect != null) {
            viewSelect.setSelected(true);
        }
        if (viewUnSelects != null) {
            for (TextView textView : viewUnSelects) {
                textView.setSelected(false);
            }
        }
    }
}
