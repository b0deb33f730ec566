/*
 * Renders one task-limit card from the first one or two entries of a bean's limit list. Each entry
 * shows its finished count against its limit, a progress bar and a name. Whether the entries
 * reached their limits picks the card's background, a completed marker and the coin text. The card
 * width is a fixed fraction of the screen width. onBindViews caches the views and onUpdateViews
 * rebinds them each time, with a limit of -1 treated as unlimited throughout.
 */
package callara.client.android.petstar.ui.taskmanager.adapterItem;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TaskManagerLimitBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FixedTextView;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class TaskManagerItem extends AdapterItem<TaskManagerLimitBean> {
    /**
     * Read once when the class loads and shared by every instance; the card widths below scale it
     * by a fraction of 720.
     */
    private static int mScreenWidth = ScreenUtils.getScreenWidth(BaseApplication.app);
    private FixedTextView mTaskNameTv, mTaskLimitNumTv, mTaskFinishNumTv, mCoinTv, mTaskFinishNum2Tv, mTaskName2Tv, mTaskLimitNum2Tv;
    private ProgressBar mTaskProgress, mTaskProgress2;
    private LinearLayout mTaskLayout2;
    private ImageView mFixedIv;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_task_manager_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mCoinTv = (FixedTextView) root.findViewById(R.id.coinTextView);
        mTaskNameTv = (FixedTextView) root.findViewById(R.id.taskName);
        mTaskLimitNumTv = (FixedTextView) root.findViewById(R.id.taskLimitNum);
        mTaskFinishNumTv = (FixedTextView) root.findViewById(R.id.taskfinishNum);
        mTaskFinishNum2Tv = (FixedTextView) root.findViewById(R.id.taskfinishNum2);
        mTaskName2Tv = (FixedTextView) root.findViewById(R.id.taskName2);
        mTaskLimitNum2Tv = (FixedTextView) root.findViewById(R.id.taskLimitNum2);
        mTaskProgress = (ProgressBar) root.findViewById(R.id.taskProgress);
        mTaskProgress2 = (ProgressBar) root.findViewById(R.id.taskProgress2);
        mTaskLayout2 = (LinearLayout) root.findViewById(R.id.taskLayout2);
        mFixedIv = (ImageView) root.findViewById(R.id.fixedIv);

    }

    @Override
    public void onUpdateViews(TaskManagerLimitBean model, int position) {
        super.onUpdateViews(model, position);
        List<TaskManagerLimitBean.TaskManagerLimitListBean> limitListBeans = model.limitList;
        int size;
        // A null or empty list leaves every view as the previous bind left it. size is assigned
        // inside the condition so the branches below can reuse it.
        if (limitListBeans != null && (size = limitListBeans.size()) > 0) {
            // coin stays "+0" unless a branch below replaces it; with more than two entries
            // neither size branch runs, so "+0" is shown.
            String taskLimitNumStr, coin = "+0";
            TaskManagerLimitBean.TaskManagerLimitListBean limitListBean0 = limitListBeans.get(0);
            // Joins the name and the per-completion coin, e.g. "Walk" with coinCount 5 gives
            // "Walk+5"; only the single-entry card shows it.
            String taskInfo = limitListBean0.taskName + "+" + limitListBean0.coinCount;
            // -1 means no cap: the limit text shows the unlimited string, and the bar is hidden
            // with INVISIBLE, which keeps its space so the layout does not shift.
            if (limitListBean0.limit == -1) {
                taskLimitNumStr = "/" + PetStringUtil.getString(R.string.no_upper_limit);
                mTaskProgress.setVisibility(View.INVISIBLE);
            } else {
                taskLimitNumStr = "/" + limitListBean0.limit;
                mTaskProgress.setVisibility(View.VISIBLE);
            }
            mTaskFinishNumTv.setText(String.valueOf(limitListBean0.finishCount));
            mTaskLimitNumTv.setText(taskLimitNumStr);
            mTaskProgress.setMax(limitListBean0.limit);
            mTaskProgress.setProgress(limitListBean0.finishCount);
            // With two entries, names are shown without coins, and the second row is made visible
            // with its own limit, count and bar, handled as for the first.
            if (size == 2) {
                mTaskNameTv.setText(limitListBean0.taskName);
                mTaskLayout2.setVisibility(View.VISIBLE);
                TaskManagerLimitBean.TaskManagerLimitListBean limitListBean1 = limitListBeans.get(1);
                mTaskName2Tv.setText(limitListBean1.taskName);
                if (limitListBean1.limit == -1) {
                    taskLimitNumStr = "/" + PetStringUtil.getString(R.string.no_upper_limit);
                    mTaskProgress2.setVisibility(View.INVISIBLE);
                } else {
                    mTaskProgress2.setVisibility(View.VISIBLE);
                    taskLimitNumStr = "/" + limitListBean1.limit;
                }

                mTaskLimitNum2Tv.setText(taskLimitNumStr);
                mTaskFinishNum2Tv.setText(String.valueOf(limitListBean1.finishCount));
                mTaskProgress2.setMax(limitListBean1.limit);
                mTaskProgress2.setProgress(limitListBean1.finishCount);
                // The card counts as complete only when both entries are capped and both reached
                // their caps. For example, 3/3 and 5/5 gives the e7e7e7 background, the marker and
                // "+" plus the first entry's coinCount. 3/3 with 4/5, or any -1 limit, gives the
                // f9f9f9 background and "+0".
                if (limitListBean1.finishCount >= limitListBean1.limit
                        && limitListBean1.limit != -1
                        && limitListBean0.limit != -1
                        && limitListBean0.finishCount >= limitListBean0.limit) {
                    coin = "+" + limitListBean0.coinCount;
                    root.setBackgroundResource(R.drawable.corners_e7e7e7_6_background);
                    mFixedIv.setVisibility(View.VISIBLE);
                } else {
                    root.setBackgroundResource(R.drawable.corners_f9f9f9_6_background);
                    mFixedIv.setVisibility(View.GONE);
                }
                // Writes the width straight into the existing layout params; a 1080-pixel screen
                // gives 1080*330/720 = 495 pixels. Multiplying before the integer division keeps
                // precision.
                root.getLayoutParams().width = mScreenWidth * 330 / 720;
            } else if (size == 1) {
                mTaskNameTv.setText(taskInfo);
                // A single entry is complete when it is capped and finishCount has reached the
                // limit, so an unlimited entry is never marked complete.
                if (limitListBean0.finishCount >= limitListBean0.limit
                        && limitListBean0.limit != -1
                        ) {
                    root.setBackgroundResource(R.drawable.corners_e7e7e7_6_background);
                    mFixedIv.setVisibility(View.VISIBLE);
                } else {
                    root.setBackgroundResource(R.drawable.corners_f9f9f9_6_background);
                    mFixedIv.setVisibility(View.GONE);
                }
                mTaskLayout2.setVisibility(View.GONE);
                // Shows the coins earned so far: coinCount 5 with finishCount 3 gives "+15". This
                // applies to unlimited entries too.
                coin = "+" + limitListBean0.coinCount * limitListBean0.finishCount;
                // A 1080-pixel screen gives 1080*210/720 = 315 pixels, narrower than the two-entry
                // card.
                root.getLayoutParams().width = mScreenWidth * 210 / 720;
            }
            mCoinTv.setText(coin);
        }
    }

    @Override
    public void onClickItem(TaskManagerLimitBean model, int position) {
    }

    @Override
    public void onLongClickItem(TaskManagerLimitBean model, int position) {

    }
}
