/*
 * Binds one Epoxy row of "me" screen entries from the fragment_me_tools_head layout. Each bind
 * does four things. It picks one of two arrangements of the task-manager, feedback and setting
 * entries, based on the subclass's refreshLayout(). It colours the labels and backgrounds through
 * SkinManager. It shows a badge count and two flag dots from fields set beforehand. It attaches
 * one shared click listener that routes taps to abstract handlers the subclass implements.
 * setCount and setFlagShowed only store values, so they take effect on the next bind, while the
 * guide-tip methods act at once on the currently bound holder.
 */
package callara.client.android.petstar.ui.me.adaptermodel;

import android.view.View;
import android.widget.RelativeLayout;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.BadgeUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FixedTextView;
import callara.client.android.utils.ScreenUtils;

public abstract class MeOtherModel extends YCEpoxyModelWithHolder<MeOtherModel.MeOtherHolder> {
    /**
     * Read only in bind to show or hide the theme-skin flag dot.
     */
    private boolean mThemSkinFlagShowed;
    /**
     * Applies to whichever setting flag belongs to the active arrangement. The other flag is
     * always set to GONE.
     */
    private boolean mSettingFlagShowed;
    /**
     * Handed to BadgeUtils.setCount for the task-manager badge on every bind.
     */
    private int mCount;
    /**
     * One instance serves every clickable entry and dispatches on view id. Both feedback ids and
     * both setting ids map to the same handler, so either arrangement behaves alike. An id missing
     * from the switch, such as answer_manager, which never gets this listener, does nothing.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(final View v) {
            switch (v.getId()) {
                case R.id.task_manager_layout:
                    onClickTaskManager();
                    break;
                case R.id.account_detailed_layout:
                    onClickAccountDetail();
                    break;
                case R.id.theme_skin_layout:
                    onClickThemeSkin();
                    break;
                case R.id.game_layout:
                    onClickGame();
                    break;
                case R.id.feedback_layout1:
                case R.id.feedback_layout2:
                    onClickFeedbackLayout();
                    break;
                case R.id.commonweal_layout:
                    onClickCommonweal();
                    break;
                case R.id.certificate_layout:
                    onClickCertificate();
                    break;
                case R.id.merchant_entering_layout:
                    onClickMerchantEntering();
                    break;
                case R.id.setting_layout1:
                case R.id.setting_layout2:
                    onClickSetting();
                    break;
            }
        }
    };

    @Override
    protected MeOtherHolder createNewHolder() {
        // Returns an empty holder. Its view fields are only filled once bindView runs against the
        // inflated layout.
        return new MeOtherHolder();
    }

    @Override
    public void bind(final MeOtherHolder holder) {
        super.bind(holder);

        // Evaluated once per bind and decides the arrangement. false hides the task-manager entry
        // and uses the "1" feedback and setting slots. true shows the task-manager entry and
        // switches to the "2" slots.
        boolean refreshLayout = refreshLayout();


        // Used only when refreshLayout() is true, to size the second setting slot.
        int screenWidth = ScreenUtils.getScreenWidth(holder.taskManagerLayout.getContext());

        // Both branches set every toggled view explicitly, one way or the other. This fully resets
        // a recycled holder that was last bound in the opposite arrangement.
        if (!refreshLayout) {
            holder.taskManagerLayout.setVisibility(View.GONE);
            holder.taskManagerLine.setVisibility(View.GONE);

            holder.feedbackLayout1.setVisibility(View.VISIBLE);
            holder.feedbackLayout2.setVisibility(View.GONE);

            holder.settingLayout1.setVisibility(View.VISIBLE);
            holder.settingLayout2.setVisibility(View.GONE);
            holder.settingLayoutLine1.setVisibility(View.VISIBLE);
            holder.settingLayoutLine2.setVisibility(View.GONE);
            holder.settingFlag1.setVisibility(mSettingFlagShowed?View.VISIBLE:View.GONE);
            holder.settingFlag2.setVisibility(View.GONE);
        } else {
            holder.taskManagerLayout.setVisibility(View.VISIBLE);
            holder.taskManagerLine.setVisibility(View.VISIBLE);

            holder.feedbackLayout1.setVisibility(View.GONE);
            holder.feedbackLayout2.setVisibility(View.VISIBLE);

            holder.settingLayout1.setVisibility(View.GONE);
            holder.settingLayout2.setVisibility(View.VISIBLE);
            holder.settingLayoutLine1.setVisibility(View.GONE);
            holder.settingLayoutLine2.setVisibility(View.VISIBLE);
            holder.settingFlag1.setVisibility(View.GONE);
            holder.settingFlag2.setVisibility(mSettingFlagShowed?View.VISIBLE:View.GONE);
            // Fixes the second setting slot to a quarter of the screen width using integer
            // division, e.g. 1080 px gives 270 px. The other branch leaves this width alone
            // because that slot is GONE there.
            holder.settingLayout2.getLayoutParams().width=screenWidth / 4;
        }

        // Colours are looked up by skin key on each bind, falling back to the bundled resource
        // colour, so a skin change shows up on the next bind. The title uses a different key from
        // the entry labels.
        holder.mallTitle.setTextColor(SkinManager.getInstance().getColor("skin_share_detail_review_user_name",R.color.skin_share_detail_review_user_name));
        holder.feedbackLayout1.setTextColor(SkinManager.getInstance().getColor("skin_my_666666",R.color.skin_my_666666));
        holder.feedbackLayout2.setTextColor(SkinManager.getInstance().getColor("skin_my_666666",R.color.skin_my_666666));
        holder.themeSkinLayout.setTextColor(SkinManager.getInstance().getColor("skin_my_666666",R.color.skin_my_666666));
        holder.accountDetailedLayout.setTextColor(SkinManager.getInstance().getColor("skin_my_666666",R.color.skin_my_666666));
        holder.answerManager.setTextColor(SkinManager.getInstance().getColor("skin_my_666666",R.color.skin_my_666666));
        holder.gameLayout.setTextColor(SkinManager.getInstance().getColor("skin_my_666666",R.color.skin_my_666666));
        holder.settingView1.setTextColor(SkinManager.getInstance().getColor("skin_my_666666",R.color.skin_my_666666));
        holder.settingView2.setTextColor(SkinManager.getInstance().getColor("skin_my_666666",R.color.skin_my_666666));
        holder.commonwealView.setTextColor(SkinManager.getInstance().getColor("skin_my_666666",R.color.skin_my_666666));
        holder.certificateView.setTextColor(SkinManager.getInstance().getColor("skin_my_666666",R.color.skin_my_666666));
        holder.merchantEnteringView.setTextColor(SkinManager.getInstance().getColor("skin_my_666666",R.color.skin_my_666666));
        // The spacer views take the skin background colour rather than a label colour.
        holder.marginView.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg",R.color.skin_bg));
        holder.bottomEmptyView.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg",R.color.skin_bg));

        // The badge is refreshed from mCount on every bind, so a count set with setCount shows
        // only after the model is bound again.
        BadgeUtils.setCount(holder.taskManagerCount, mCount, 0, 0);
        holder.themeSkinFlag.setVisibility(mThemSkinFlagShowed ? View.VISIBLE : View.GONE);

        // Listeners are reattached on every bind so a recycled holder always points at this
        // model's handlers. Both feedback and both setting slots get the listener whichever
        // arrangement is visible.
        holder.feedbackLayout1.setOnClickListener(mOnClickListener);
        holder.feedbackLayout2.setOnClickListener(mOnClickListener);
        holder.themeSkinLayout.setOnClickListener(mOnClickListener);
        holder.accountDetailedLayout.setOnClickListener(mOnClickListener);
        holder.taskManagerLayout.setOnClickListener(mOnClickListener);
        holder.settingLayout1.setOnClickListener(mOnClickListener);
        holder.settingLayout2.setOnClickListener(mOnClickListener);
        holder.gameLayout.setOnClickListener(mOnClickListener);
        holder.commonwealLayout.setOnClickListener(mOnClickListener);
        holder.certificateLayout.setOnClickListener(mOnClickListener);
        holder.merchantEnteringLayout.setOnClickListener(mOnClickListener);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.fragment_me_tools_head;
    }

    /**
     * Acts only on a holder that is bound right now and does not remember the request. With no
     * holder it does nothing, and bind never touches guideTipView.
     */
    public void showGuideTip() {
        if (getHolder() != null) {
            getHolder().guideTipView.setVisibility(View.VISIBLE);
        }
    }

    public void hideGuideTip() {
        if (getHolder() != null) {
            getHolder().guideTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the value. The badge changes on the next bind.
     */
    public void setCount(int count) {
        mCount = count;
    }

    /**
     * Only stores both flags. Dot visibility changes on the next bind.
     */
    public void setFlagShowed(boolean themeSkinFlagShowed,boolean settingFlagShowed) {
        mThemSkinFlagShowed = themeSkinFlagShowed;
        mSettingFlagShowed = settingFlagShowed;
    }

    /**
     * Called on every bind. Returning true selects the arrangement with the task-manager entry and
     * the quarter-width setting slot.
     */
    public abstract boolean refreshLayout();

    /**
     * Each onClick* handler runs from mOnClickListener when the view with the matching id is
     * tapped.
     */
    public abstract void onClickTaskManager();

    public abstract void onClickThemeSkin();

    public abstract void onClickAccountDetail();

    public abstract void onClickGame();

    public abstract void onClickFeedbackLayout();

    public abstract void onClickCommonweal();

    public abstract void onClickCertificate();

    public abstract void onClickMerchantEntering();

    public abstract void onClickSetting();

    /**
     * Caches the row's view references so bind does not repeat the lookups. Being an inner class,
     * its private fields are read directly by the model.
     */
    class MeOtherHolder extends YCEpoxyHolder {
        private FixedTextView mallTitle;
        private FixedTextView feedbackLayout1;
        private FixedTextView feedbackLayout2;
        private FixedTextView themeSkinLayout;
        private FixedTextView answerManager;
        private FixedTextView accountDetailedLayout;
        private View settingLayout1;
        private View settingLayout2;
        private FixedTextView taskManagerCount;
        private FixedTextView gameLayout;
        private FixedTextView guideTipView;
        private View settingFlag1;
        private View settingFlag2;
        private View marginView;
        private FixedTextView settingView1;
        private FixedTextView settingView2;
        private View bottomEmptyView;
        private View themeSkinFlag;
        private View settingLayoutLine1;
        private View settingLayoutLine2;
        private View taskManagerLine;
        private RelativeLayout taskManagerLayout;
        private View commonwealLayout;
        private FixedTextView commonwealView;
        private View certificateLayout;
        private FixedTextView certificateView;
        private View merchantEnteringLayout;
        private FixedTextView merchantEnteringView;

        @Override
        protected void bindView(View itemView) {
            // The casts require the layout to declare these ids with matching view types. An id
            // absent from the layout leaves its field null, and bind then fails when it uses it.
            super.bindView(itemView);

            mallTitle = (FixedTextView) itemView.findViewById(R.id.mall_title);
            feedbackLayout1 = (FixedTextView) itemView.findViewById(R.id.feedback_layout1);
            feedbackLayout2 = (FixedTextView) itemView.findViewById(R.id.feedback_layout2);
            taskManagerLine = itemView.findViewById(R.id.task_manager_line);
            answerManager = (FixedTextView) itemView.findViewById(R.id.answer_manager);
            themeSkinLayout = (FixedTextView) itemView.findViewById(R.id.theme_skin_layout);
            accountDetailedLayout = (FixedTextView) itemView.findViewById(R.id.account_detailed_layout);
            taskManagerCount = (FixedTextView) itemView.findViewById(R.id.task_manager_count);
            taskManagerLayout = (RelativeLayout) itemView.findViewById(R.id.task_manager_layout);
            settingLayout1 = itemView.findViewById(R.id.setting_layout1);
            settingLayout2 = itemView.findViewById(R.id.setting_layout2);
            gameLayout = (FixedTextView) itemView.findViewById(R.id.game_layout);
            marginView = itemView.findViewById(R.id.margin_view);
            bottomEmptyView = itemView.findViewById(R.id.bottom_empty_view);
            themeSkinFlag = itemView.findViewById(R.id.theme_skin_flag);
            settingView1 = (FixedTextView) itemView.findViewById(R.id.setting_view1);
            settingView2 = (FixedTextView) itemView.findViewById(R.id.setting_view2);
            settingFlag1 = itemView.findViewById(R.id.setting_flag1);
            settingFlag2 = itemView.findViewById(R.id.setting_flag2);
            settingLayoutLine1 = itemView.findViewById(R.id.setting_layout_line1);
            settingLayoutLine2 = itemView.findViewById(R.id.setting_layout_line2);
            commonwealLayout = itemView.findViewById(R.id.commonweal_layout);
            commonwealView = (FixedTextView) itemView.findViewById(R.id.commonweal_view);
            certificateLayout = itemView.findViewById(R.id.certificate_layout);
            certificateView = (FixedTextView) itemView.findViewById(R.id.certificate_view);
            merchantEnteringLayout = itemView.findViewById(R.id.merchant_entering_layout);
            merchantEnteringView = (FixedTextView) itemView.findViewById(R.id.merchant_entering_view);
            guideTipView = (FixedTextView) itemView.findViewById(R.id.guide_tip);
        }
    }
}
