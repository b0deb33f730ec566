/*
 * Shows an expert's profile page, filling its views first from any ExpertBean passed in the
 * launching Intent and then from the controller's cached and network results. onSafeCreate reads
 * the extras, resolves the uid and binds every view before drawing a partial header.
 * onSafePostCreate then starts loadData, whose listener replaces mExpertBean and redraws. The
 * mExpertBean and mUid fields carry state between these steps, and the loading view moves between
 * loading, done and a retry-on-failure state.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ExpertBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;

public class ExpertSpaceActivity extends PetstarActivity{
    /**
     * Extra keys; each launch overload puts exactly one of these into its Intent.
     */
    private static final String EXPERT_BEAN = "expert_bean";

    private static final String UID = "uid";

    private LoadingView mLoadingView;

    private TextView mNameView;

    private UserAvatarView mIconView;

    private TextView mCompanyNameView;

    private TextView mTitleView;

    private TextView mSpecialtyView;

    private LinearLayout mSpecialtyLayout;

    private TextView mIntroductionView;

    private LinearLayout mIntroductionLayout;

    private TextView mCompanyIntroductionView;

    private LinearLayout mCompanyIntroductionLayout;

    private ExpertBean mExpertBean;

    private long mUid;

    /**
     * Starts the page with a bean already in hand, so the header can draw before loading; the bean
     * travels as a Serializable extra. A null activity does nothing.
     */
    public static void launch(Activity activity, ExpertBean expertBean){
        if (activity != null) {
            Intent intent = new Intent(activity, ExpertSpaceActivity.class);
            intent.putExtra(EXPERT_BEAN, expertBean);
            activity.startActivity(intent);
        }
    }

    /**
     * Starts the page by uid alone; onSafeCreate then has no bean to draw early, so the header
     * stays blank until the cache or network answers.
     */
    public static void launch(Activity activity, long uid){
        if (activity != null) {
            Intent intent = new Intent(activity, ExpertSpaceActivity.class);
            intent.putExtra(UID, uid);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_expret_space);
        mExpertBean = (ExpertBean) getIntent().getSerializableExtra(EXPERT_BEAN);
        // -1 marks a missing uid extra, and the uid then falls back to the passed bean's. Example:
        // launch(activity, bean) with bean.uid 42 gives mUid 42. If neither extra is present, -1
        // is what getExpertDetail receives.
        mUid = getIntent().getLongExtra(UID, -1);
        if (mUid == -1 && mExpertBean != null){
            mUid = mExpertBean.uid;
        }
        initTitleBar();
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mIconView = (UserAvatarView) findViewById(R.id.icon);
        mNameView = (TextView) findViewById(R.id.name);
        mTitleView = (TextView) findViewById(R.id.title);
        mCompanyNameView = (TextView) findViewById(R.id.companyName);
        mSpecialtyView = (TextView) findViewById(R.id.specialty);
        mIntroductionView = (TextView) findViewById(R.id.introduction);
        mCompanyIntroductionView = (TextView) findViewById(R.id.companyIntroduction);
        mSpecialtyLayout = (LinearLayout) findViewById(R.id.ll_specialty);
        mIntroductionLayout = (LinearLayout) findViewById(R.id.ll_introduction);
        mCompanyIntroductionLayout = (LinearLayout) findViewById(R.id.ll_companyIntroduction);
        // Runs only after every view field is bound, since refreshDataUI writes to them; false
        // draws just the avatar, name and title from the Intent bean.
        refreshDataUI(false);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Loading starts after creation has finished, so the listener's callbacks find all views
        // set up.
        loadData();
    }

    private void loadData(){
        ExpertHelpController.getInstance().getExpertDetail(getLoginAccount(), mUid, new Listener<ExpertBean>(){
            // Set once a cached result has been drawn, so onError knows whether content is already
            // on screen; each loadData call makes a new listener, so a retry starts with false.
            private boolean mHasCache;
            @Override
            public void onCacheComplete(Controller controller, ExpertBean expertBean) {
                super.onCacheComplete(controller, expertBean);
                mHasCache = true;
                mExpertBean = expertBean;
                refreshDataUI(true);
            }

            @Override
            public void onNext(Controller controller, ExpertBean expertBean) {
                super.onNext(controller, expertBean);
                mExpertBean = expertBean;
                refreshDataUI(true);
                // Only the network result turns the loading view off; a cached result draws
                // content but leaves the loading state as it was.
                mLoadingView.setLoading(false);
            }

            @Override
            public void onCacheFail(Controller controller) {
                // No cache is available, so the loading text stays up while the network request
                // runs.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                    // With cached content showing, an error only raises a toast. Without it, the
                    // loading view switches to a failure state, and clicking that state calls
                    // loadData again.
                    if (mHasCache){
                        ToastUtils.show(getContext(), e.getDetail());
                    }else {
                        mLoadingView.setLoadFailVisible(e.getDetail());
                        mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener(){
                            @Override
                            public void onClickFailView() {
                                loadData();
                            }
                        });
                    }
            }
        });
    }

    /**
     * isComplete false draws only the avatar, name and title. True also fills the specialty,
     * introduction and company sections from HTML, hiding any section whose text is null or empty.
     * A null mExpertBean leaves every view untouched.
     */
    private void refreshDataUI(boolean isComplete){
        if (mExpertBean != null) {
            UserBean bean = new UserBean();
            // A fresh UserBean carries only the icon and a fixed professional type of 2 into the
            // avatar view.
            bean.setProfessionalType(2);
            bean.setIcon(mExpertBean.icon);
            mIconView.showUser(bean);
            mNameView.setText(mExpertBean.name);
            mTitleView.setText(mExpertBean.title);
            if (isComplete){
                if (TextUtils.isEmpty(mExpertBean.specialty)){
                    mSpecialtyLayout.setVisibility(View.GONE);
                }else {
                    mSpecialtyLayout.setVisibility(View.VISIBLE);
                    mSpecialtyView.setText(Helper.fromHtml(mExpertBean.specialty));
                }

                if (TextUtils.isEmpty(mExpertBean.companyIntroduction)){
                    mCompanyIntroductionLayout.setVisibility(View.GONE);
                }else {
                    mCompanyIntroductionLayout.setVisibility(View.VISIBLE);
                    mCompanyIntroductionView.setText(Helper.fromHtml(mExpertBean.companyIntroduction));
                }

                if (TextUtils.isEmpty(mExpertBean.introduction)){
                    mIntroductionLayout.setVisibility(View.GONE);
                }else {
                    mIntroductionLayout.setVisibility(View.VISIBLE);
                    mIntroductionView.setText(Helper.fromHtml(mExpertBean.introduction));
                }
                // An empty company name leaves the view's previous text in place rather than
                // clearing it.
                if (!TextUtils.isEmpty(mExpertBean.companyName)) {
                    mCompanyNameView.setText(Helper.fromHtml(mExpertBean.companyName));
                }
            }
        }
    }


    /**
     * The left view acts as back and finishes the activity, and the right view is hidden.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_3));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
