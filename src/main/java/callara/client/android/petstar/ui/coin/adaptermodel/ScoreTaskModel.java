/*
 * Epoxy model for one score task row built from a ScoreTaskBean. bind shows the task's icon, its
 * name with progress, and its coin reward. It greys the row once the finish count equals the limit
 * and passes the bean to the abstract onItemClick when the row is tapped. getBean and isSignTask
 * let list code inspect the bean without binding.
 */
package callara.client.android.petstar.ui.coin.adaptermodel;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class ScoreTaskModel extends YCEpoxyModelWithHolder<ScoreTaskModel.ScoreTaskHolder> {
    private ScoreTaskBean bean;

    public ScoreTaskModel(ScoreTaskBean bean) {
        this.bean = bean;
    }

    public ScoreTaskBean getBean() {
        return bean;
    }

    /**
     * Returns false for a null bean and otherwise true only when taskType is 19.
     */
    public boolean isSignTask() {
        if(bean == null){
            return false;
        }
        return bean.taskType == 19;
    }

    @Override
    protected ScoreTaskHolder createNewHolder() {
        return new ScoreTaskHolder();
    }

    @Override
    public void bind(ScoreTaskHolder holder) {
        super.bind(holder);
        // Unlike isSignTask, bind reads bean fields with no null check, so binding needs a
        // non-null bean.
        holder.icon.setImageURI(UriUtils.parseUri(bean.icon));
        // Progress is appended after the name, so a task named "Walk" with finishCount 2 and limit
        // 5 reads "Walk (2/5)".
        holder.name.setText(bean.taskName + " (" + bean.finishCount + "/" + bean.limit + ")");
        holder.score.setText(String.valueOf(bean.coinCount));
        // Only exact equality picks the grey style: 5/5 shows cccccc text and icon_god_gray. 2/5
        // uses c666666 for the name, ffa632 for the score and icon_god. Each branch sets all
        // three, so a recycled row never keeps old styling.
        if(bean.finishCount == bean.limit){
            holder.name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            holder.score.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            holder.godIcon.setImageResource(R.drawable.icon_god_gray);
        }else {
            holder.name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
            holder.score.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ffa632));
            holder.godIcon.setImageResource(R.drawable.icon_god);
        }
        holder.getItemView().setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onItemClick(bean);
            }
        });
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.score_task_list_item;
    }

    class ScoreTaskHolder extends YCEpoxyHolder {
        FrescoImageView icon;
        TextView name;
        TextView score;
        ImageView godIcon;

        @Override
        protected void bindView(View rootView) {
            super.bindView(rootView);
            icon = (FrescoImageView) rootView.findViewById(R.id.icon);
            name = (TextView) rootView.findViewById(R.id.name);
            score = (TextView) rootView.findViewById(R.id.score);
            godIcon = (ImageView) rootView.findViewById(R.id.god_icon);
        }
    }

    public abstract void onItemClick(ScoreTaskBean bean);
}
