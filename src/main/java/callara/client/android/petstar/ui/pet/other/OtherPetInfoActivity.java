/*
 * Shows read-only details of one pet, passed in as a serialized GetPetDetailBean. launch stores
 * the bean under "petDetail", and onSafeCreate reads it back, finishing at once if it is absent.
 * It then inflates the layout, lets initView look up the views, set the title and wire the
 * listeners, and lets bindData fill them. Rows whose value is zero or missing are hidden, and
 * tapping a notice opens DisplayNoticeActivity for this pet.
 */
package callara.client.android.petstar.ui.pet.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

public class OtherPetInfoActivity extends PetstarActivity {

    /**
     * Set once in onSafeCreate and never null afterwards, because a null bean ends the activity
     * before any view setup runs; the title bar and the notice click listener both read it later.
     */
    private GetPetDetailBean mPetDetailBean;

    public View ageLayout;
    public View arriveLayout;
    public View breedLayout;
    public View weightLayout;
    public View genderLayout;
    public View foodLayout;
    public View noticeLayout;
    public View noticeBottomLayout;
    public TextView age;
    public TextView arrive;
    public TextView weight;
    public TextView gender;
    public TextView breed;
    public TextView food;
    public TextView noticeBottom;
    public FrescoImageView petFoodIcon;
    public SimpleListView mNoticeListView;

    private TitleBar mTitleBar;

    /**
     * The bean travels as a Serializable extra, so the key "petDetail" here must match the one
     * read back in onSafeCreate.
     */
    public static void launch(Activity activity, GetPetDetailBean petDetailBean) {
        Intent intent = new Intent(activity, OtherPetInfoActivity.class);
        intent.putExtra("petDetail", petDetailBean);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mPetDetailBean = (GetPetDetailBean) getIntent().getSerializableExtra("petDetail");
        // Finishing and returning before setContentView means initView and bindData never run
        // without a bean.
        if (mPetDetailBean == null) {
            finish();
            return;
        }
        setContentView(R.layout.pet_info_item);
        initView();
        bindData(mPetDetailBean);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                OtherPetInfoActivity.this.finish();
            }
        });
        mTitleBar.setTitleView(mPetDetailBean.pet.name);
    }

    void initView() {
        initTitleBar();
        ageLayout = findViewById(R.id.age_layout);
        arriveLayout = findViewById(R.id.arrive_layout);
        weightLayout = findViewById(R.id.weight_layout);
        genderLayout = findViewById(R.id.gender_layout);
        breedLayout = findViewById(R.id.breed_layout);
        foodLayout = findViewById(R.id.food_layout);
        noticeLayout = findViewById(R.id.notice_layout);
        noticeBottomLayout = findViewById(R.id.notice_bottom);
        age = (TextView) findViewById(R.id.age);
        arrive = (TextView) findViewById(R.id.arrive);
        weight = (TextView) findViewById(R.id.weight);
        gender = (TextView) findViewById(R.id.gender);
        breed = (TextView) findViewById(R.id.breed);
        food = (TextView) findViewById(R.id.food);
        noticeBottom = (TextView) findViewById(R.id.text);
        petFoodIcon = (FrescoImageView) findViewById(R.id.pet_food_icon);
        mNoticeListView = (SimpleListView) findViewById(R.id.alarm_list);
        // Only items that are PetNoticeBean react. The notice type and next time, together with
        // the pet's id, are handed to DisplayNoticeActivity.
        mNoticeListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object data, View convertView, int position) {
                if (data != null && data instanceof PetNoticeBean) {
                    PetNoticeBean noticeBean = (PetNoticeBean) data;
                    DisplayNoticeActivity.launch(getContext(), noticeBean.type, mPetDetailBean.pet.id, noticeBean.nextTime);
                }
            }
        });
    }

    public void bindData(GetPetDetailBean detailBean) {
        // An empty bean or one without a pet leaves every view exactly as the layout inflated it.
        if (detailBean == null || detailBean.pet == null) {
            return;
        }

        // A birthday of 0 counts as unset and hides the whole age row; otherwise PetTimeUtils
        // turns the birthday into the age text.
        if (detailBean.pet.birthday != 0) {
            ageLayout.setVisibility(View.VISIBLE);
            age.setText(PetTimeUtils.getPetAge(detailBean.pet.birthday));
        } else {
            ageLayout.setVisibility(View.GONE);
        }

        // The arrival date is built from separate year, month and day fields joined with "-".
        // Neither month nor day is zero-padded, so single-digit values show as one digit.
        long goHomeTime = detailBean.pet.goHomeTime;
        if (goHomeTime != 0) {
            arriveLayout.setVisibility(View.VISIBLE);
            int y = TimeUtils.getYear(goHomeTime);
            int m = TimeUtils.getMonth(goHomeTime);
            int d = TimeUtils.getDay(goHomeTime);
            arrive.setText(y + "-" + m + "-" + d);
        } else {
            arriveLayout.setVisibility(View.GONE);
        }

        // The label depends only on isBoy. The sterilization icon is added on the left only when
        // the breed allows sterilization and the pet's sterilization field equals 2.
        gender.setText(detailBean.pet.isBoy() ? "GG" : "MM");
        if (detailBean.pet.breed.hasSterilization() && detailBean.pet.sterilization == 2) {
            ViewUtils.setLeftDrawable(gender, R.drawable.sterilization_icon);
        }

        breed.setText(detailBean.pet.breed.name);
        // A weight of 0 or less hides the row. Any positive value is joined directly with "kg", so
        // a weight of 4 shows as "4kg".
        if (detailBean.weight > 0) {
            weightLayout.setVisibility(View.VISIBLE);
            weight.setText((detailBean.weight) + "kg");
        } else {
            weightLayout.setVisibility(View.GONE);
        }

        // With a food set, the name and the icon are shown; the icon URL comes from
        // ImageDisplayer.getS60PicUrl and is parsed to a Uri.
        if (detailBean.food != null) {
            food.setText(detailBean.food.name);
            petFoodIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS60PicUrl(detailBean.food.icon)));
        }

        // Without a food, the row is hidden.
        if (detailBean.food == null ) {
            foodLayout.setVisibility(View.GONE);
        }
        // Clears any compound drawable on all four sides of the food text, whichever branch ran.
        food.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
}
