/*
 * Hosts two tally views in one ViewFlipper: a detail fragment as child 0 and a map fragment as
 * child 1, switched by two text tabs. On create it inflates the layout, wires the tabs, attaches
 * each fragment once into its own container, and then builds the title bar. The title bar's right
 * action starts TallyAddActivity and its left action finishes this screen. Activity results are
 * passed to both fragments, so each fragment decides for itself whether a request code concerns
 * it.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.tools.tally.fragment.TallyDetailFragment;
import callara.client.android.petstar.ui.services.tools.tally.fragment.TallyMapFragment;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class TallyMainActivity extends PetstarActivity {
    public static final int REQUEST_CODE_ADD = 0;

    private TallyDetailFragment mDetailFragment;
    private TallyMapFragment mMapFragment;

    private ViewFlipper mSwitcher;
    private TextView mDetailBtn;
    private TextView mMapBtn;

    /**
     * Starts the screen with a plain intent that carries no extras.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, TallyMainActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_tally_main);
        initView();
        initTitleBar();
    }

    private void initView(){
        mSwitcher = (ViewFlipper) findViewById(R.id.Tally_switcher);
        mDetailBtn = (TextView) findViewById(R.id.Tally_btn_detail);
        mMapBtn = (TextView) findViewById(R.id.Tally_btn_map);
        // The detail tab shows child 0, colors itself with the vi color and resets the map tab to
        // black; the statistics value 1 tells this tap apart from the map tab (2) and the add
        // action (3) under the same event id.
        mDetailBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mSwitcher.setDisplayedChild(0);
                mMapBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
                mDetailBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                UmengStatistics.addStatisticEvent(37022008, 1L);
            }
        });
        mMapBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mSwitcher.setDisplayedChild(1);
                mMapBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                mDetailBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
                UmengStatistics.addStatisticEvent(37022008, 2L);
            }
        });
        // Initial state is the detail page; only the detail tab is recolored here, so the map tab
        // keeps the color set in the layout.
        mSwitcher.setDisplayedChild(0);
        // Both fragments are attached up front, so a tab switch only flips the visible child and
        // never creates or replaces a fragment.
        loadTallyDetailFragment();
        loadTallyMapFragment();
        mDetailBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1260));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1343));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                TallyAddActivity.launchForResult(getActivity());
                UmengStatistics.addStatisticEvent(37022008, 3L);
            }
        });

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Returns true only when it created and committed a new fragment, and false when the activity
     * is destroyed or the fragment already exists. commitAllowingStateLoss lets the commit go
     * ahead after the state has been saved instead of throwing.
     */
    private boolean loadTallyDetailFragment(){
        if(isDestroyedActivity()){
            return false;
        }
        if(mDetailFragment == null){
            mDetailFragment = TallyDetailFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.Tally_layout_detail, mDetailFragment).commitAllowingStateLoss();
            return true;
        }else{
            return false;
        }
    }

    /**
     * Same guard and return rule as loadTallyDetailFragment, but for the map container.
     */
    private boolean loadTallyMapFragment(){
        if(isDestroyedActivity()){
            return false;
        }
        if(mMapFragment == null){
            mMapFragment = TallyMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.Tally_layout_map, mMapFragment).commitAllowingStateLoss();
            return true;
        }else{
            return false;
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // The null checks cover the case where a load was skipped because the activity was already
        // destroyed.
        if (mDetailFragment != null) {
            mDetailFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (mMapFragment != null) {
            mMapFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
