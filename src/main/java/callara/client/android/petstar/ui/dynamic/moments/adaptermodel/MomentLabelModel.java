/*
 * Renders a label row with left text, optional clickable right text and an optional extra view.
 * The constructors and setters only store values, and bind applies them to the holder. Taps on the
 * right text pass through one fixed wrapper listener to whatever listener is registered at that
 * moment.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.StringUtils;

public class MomentLabelModel extends YCEpoxyModelWithHolder<MomentLabelModel.TextHolder> {

    private boolean mIsNeedShowLine;
    private String mLeftContent;
    private String mRightContent;
    private OnNotFastClickListener mOnClickRightTextListener;

    /**
     * The wrapper reads mOnClickRightTextListener when the click happens. So
     * setOnClickRightTextListener takes effect without a rebind, and a null listener turns the
     * click into a no-op.
     */
    private OnNotFastClickListener onNotFastClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            if (mOnClickRightTextListener != null) {
                mOnClickRightTextListener.onSafeClickNotFast(view);
            }
        }
    };

    /**
     * With this constructor the right content is empty, so bind hides the right text.
     */
    public MomentLabelModel(String leftContent) {
        this.mLeftContent = leftContent;
        this.mRightContent = "";
        this.mIsNeedShowLine = false;
    }

    public MomentLabelModel(String leftContent,String rightContent) {
        this.mLeftContent = leftContent;
        this.mRightContent = rightContent;
        this.mIsNeedShowLine = false;
    }

    @Override
    protected TextHolder createNewHolder() {
        return new TextHolder();
    }

    @Override
    public void bind(TextHolder holder) {
        super.bind(holder);
        holder.leftText.setText(mLeftContent);
        // emptyView is shown only after needShowLine(true); both constructors start it as false.
        holder.emptyView.setVisibility(mIsNeedShowLine ? View.VISIBLE:View.GONE);
        // The right text is shown and made clickable only when StringUtils reports mRightContent
        // as non-empty. Otherwise it is hidden, and its earlier listener is left attached.
        if (!StringUtils.isEmpty(mRightContent)) {
            holder.rightText.setVisibility(View.VISIBLE);
            holder.rightText.setText(mRightContent);
            holder.rightText.setOnClickListener(onNotFastClickListener);
        } else {
            holder.rightText.setVisibility(View.GONE);
        }
    }

    /**
     * Like the other setters, this only changes a field; the view changes on the next bind.
     */
    public void setLeftText(String leftText) {
        this.mLeftContent = leftText;
    }

    public void needShowLine(boolean needShowlie) {
        this.mIsNeedShowLine = needShowlie;
    }

    public void setOnClickRightTextListener(OnNotFastClickListener clickListener) {
        this.mOnClickRightTextListener = clickListener;
    }

    class TextHolder extends YCEpoxyHolder {
        View emptyView;
        TextView leftText;
        TextView rightText;
        View rootView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            this.rootView = itemView.findViewById(R.id.root_layout);
            this.emptyView = itemView.findViewById(R.id.empty_view);
            this.leftText = itemView.findViewById(R.id.left_text);
            this.rightText = itemView.findViewById(R.id.right_text);
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.activity_moment_type_item;
    }

    @Override
    public int getSpanSize(int position, int totalSpanSize, int position1) {
        return position;
    }
}
