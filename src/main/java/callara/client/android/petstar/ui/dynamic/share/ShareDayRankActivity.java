/*
 * Shows one day's rank list for the timestamp passed to launch. The time travels as an Intent
 * extra, is checked in onSafeCreate, is formatted into the title, and is handed to a
 * ShareDayRankFragment placed in the ranks_framelayout container.
 */
package callara.client.android.petstar.ui.dynamic.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class ShareDayRankActivity extends PetstarActivity{

    private static final String TIME = "time";

    /**
     * Does nothing when from is null. The time is stored under TIME and read back in onSafeCreate.
     */
    public static void launch(Activity from, long time) {
        if (from != null) {
            Intent intent = new Intent(from, ShareDayRankActivity.class);
            intent.putExtra(TIME, time);
            from.startActivity(intent);
        }
    }

    private long mTime;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra yields -1, so an absent time and a negative time both close the screen
        // before any layout is set.
        mTime = getIntent().getLongExtra(TIME, -1);
        if(mTime < 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_square_day_rank_list);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initTitleBar();
        // A fragment restored into the container after recreation is reused, so a new one is added
        // only on first creation.
        if (getSupportFragmentManager().findFragmentById(R.id.ranks_framelayout) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.ranks_framelayout, ShareDayRankFragment.newInstance(mTime)).commitAllowingStateLoss();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();

        titleBar.setTitleView(PetTimeUtils.timeFormatSquareRank(mTime));

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

}
