/*
 * Shows one pet food's icon, brand, origin and HTML content, loaded by id through PetController.
 * The launcher used decides the title bar's right action. A plain launch shows none,
 * launchToShowAll adds a link to PetFoodListActivity for the race, and launchToChoice starts the
 * screen for a result so the user can send the loaded PetFoodBean back. Both cached and network
 * callbacks store the bean in mPetFoodBean, which the choose action then reads.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.UriUtils;

public class PetFoodDetailActivity extends PetstarActivity {
    /**
     * Public so the launching activity can match its onActivityResult against it.
     */
    public static final int REQUEST_CODE_CHOICE = 1;
    private Controller mLastController;
    private FrescoImageView mIconImageView;
    private TextView mBrandNameTextView;
    private TextView mOriginTextView;
    private TextView mContentTextView;
    private PetFoodBean mPetFoodBean;
    private int mPetFoodId;
    /**
     * Both mode flags are read from extras before initTitleBar runs, because that method uses them
     * to pick the right action.
     */
    private boolean isChoice;
    private boolean isShowAll;
    private int mPetRaceId;

    public static void launch(Activity activity, int petRaceId, int petFoodId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PetFoodDetailActivity.class)
                    .putExtra("petFoodId", petFoodId)
                    .putExtra("petRaceId", petRaceId)
            );
        }
    }

    public static void launchToShowAll(Activity activity, int petRaceId, int petFoodId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PetFoodDetailActivity.class)
                    .putExtra("petFoodId", petFoodId)
                    .putExtra("petRaceId", petRaceId)
                    .putExtra("isShowAll", true)
            );
        }
    }

    public static void launchToChoice(Activity activity, int petRaceId, int petFoodId) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PetFoodDetailActivity.class)
                            .putExtra("petFoodId", petFoodId)
                            .putExtra("petRaceId", petRaceId)
                            .putExtra("isChoice", true),
                    REQUEST_CODE_CHOICE);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Defaults to -1 when missing. It is used only when opening PetFoodListActivity.
        mPetRaceId = getIntent().getIntExtra("petRaceId", -1);
        isShowAll = getIntent().getBooleanExtra("isShowAll", false);
        isChoice = getIntent().getBooleanExtra("isChoice", false);

        mPetFoodId = getIntent().getIntExtra("petFoodId", -1);
        // Ids of zero or less, including the -1 default, close the screen before the layout is
        // set.
        if (mPetFoodId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_pet_food_detail);
        mIconImageView = (FrescoImageView) findViewById(R.id.icon);
        mBrandNameTextView = (TextView) findViewById(R.id.brand);
        mOriginTextView = (TextView) findViewById(R.id.origin);
        mContentTextView = (TextView) findViewById(R.id.content);
        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Loading waits until onSafeCreate has bound the views that refreshFoodInfo fills.
        initData();
    }

    private void initData() {
        // Cancels any previous request so that only the latest one is registered and tracked in
        // mLastController.
        cancelController(mLastController);
        registController(mLastController = PetController.getInstance().getPetFoodDetail(getLoginAccount(), mPetFoodId, mPetFoodDetailListener));
    }

    /**
     * Cached and network results both replace mPetFoodBean and redraw, so the network copy
     * overwrites the cached one when it arrives.
     */
    private Listener<PetFoodBean> mPetFoodDetailListener = new Listener<PetFoodBean>() {
        @Override
        public void onCacheComplete(Controller controller, PetFoodBean result) {
            mPetFoodBean = result;
            refreshFoodInfo();
        }

        @Override
        public void onNext(Controller controller, PetFoodBean result) {
            mPetFoodBean = result;
            refreshFoodInfo();
        }
    };

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stops a pending response from updating views after release.
        cancelController(mLastController);
    }

    private void refreshFoodInfo() {
        // A null result leaves the current display unchanged.
        if (mPetFoodBean == null) {
            return;
        }
        // The icon field is mapped to a WebP URL by ImageDisplayer.getWebP160PicUrl, then parsed
        // for Fresco.
        mIconImageView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mPetFoodBean.icon)));
        mBrandNameTextView.setText(mPetFoodBean.brand);
        mOriginTextView.setText(mPetFoodBean.origin);
        // The content is stored as HTML and rendered through Helper.fromHtml.
        mContentTextView.setText(Helper.fromHtml(mPetFoodBean.content));
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1449));
        // isShowAll is checked first, so it decides the action if both flags are set.
        if (isShowAll) {
            titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1025));
            titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    PetFoodListActivity.launch(getActivity(), mPetRaceId);
                }
            });
        } else if (isChoice) {
            titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
            titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // A tap before any data has loaded does nothing, so the caller never receives
                    // a null result.
                    if (mPetFoodBean == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("result", mPetFoodBean);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            titleBar.setRightViewIsGone();
        }
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
