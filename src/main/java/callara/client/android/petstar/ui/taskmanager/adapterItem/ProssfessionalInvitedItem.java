/*
 * Binds one row for a task that carries an expert-help request. onBindViews looks up the row's
 * views once. onUpdateViews then fills them from the task's help bean and wires the cancel view to
 * cancleOrder, which a subclass supplies to act on the tapped task and its list position. Item
 * clicks and long clicks do nothing.
 */
package callara.client.android.petstar.ui.taskmanager.adapterItem;

import android.view.View;

import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.TaskBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FixedTextView;

public abstract class ProssfessionalInvitedItem extends AdapterItem<TaskBean> {
    /**
     * Filled by onBindViews and reused on every onUpdateViews call, so onBindViews must run before
     * the row is first updated.
     */
    FixedTextView mTitleTv, mUserNameTv, mContentView, mInviteView, mCreateTimeTv;
    UserAvatarView userIcon;
    View cancleOrderView;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_invited_item;
    }


    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTitleTv = (FixedTextView) root.findViewById(R.id.titleTextView);
        mUserNameTv = (FixedTextView) root.findViewById(R.id.userName);
        mContentView = (FixedTextView) root.findViewById(R.id.content);
        mInviteView = (FixedTextView) root.findViewById(R.id.invite);
        mCreateTimeTv = (FixedTextView) root.findViewById(R.id.createTime);
        userIcon = (UserAvatarView) root.findViewById(R.id.user_icon);
        cancleOrderView = root.findViewById(R.id.cancle_order);
    }

    @Override
    public void onUpdateViews(final TaskBean model, final int position) {
        super.onUpdateViews(model, position);
        ExpertHelpBean expertHelpBean = model.help;
        // With no help bean, nothing is rebound, so these views keep whatever an earlier bind set
        // on them; only the cancel listener is cleared, so it cannot cancel an earlier bind's task.
        if (expertHelpBean != null) {
            mTitleTv.setText(expertHelpBean.title);
            mContentView.setText(expertHelpBean.content);
            // The invite marker shows only when the task type is 1; any other type hides it with
            // GONE, so it takes no space.
            mInviteView.setVisibility(model.type == 1 ? View.VISIBLE : View.GONE);
            mCreateTimeTv.setText(PetTimeUtils.timeFormat(model.createTime));
            // Avatar and name are set only when the help bean carries a user; otherwise they keep
            // the values from an earlier bind.
            if (expertHelpBean.user != null) {
                userIcon.showUser(expertHelpBean.user);
                mUserNameTv.setText(expertHelpBean.user.getDisplayName());
            }

            // A new listener is set on every bind, so a click uses the current model and position
            // rather than those of a task this recycled row showed before; the not-fast listener
            // filters rapid repeat taps.
            cancleOrderView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    cancleOrder(model, position);
                }
            });
        } else {
            cancleOrderView.setOnClickListener(null);
        }
    }

    /**
     * Called from the cancel view's click with the bound task and its adapter position.
     */
    public abstract void cancleOrder(TaskBean model, int position);

    @Override
    public void onClickItem(TaskBean model, int position) {

    }

    @Override
    public void onLongClickItem(TaskBean model, int position) {

    }


}
