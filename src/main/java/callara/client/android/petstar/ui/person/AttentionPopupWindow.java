/*
 * Builds a small popup with a special-attention choice and a cancel-attention choice, and reports
 * taps on them to a single registered listener. The host creates it, sets the listener, then calls
 * show, which decides whether the cancel choice and its divider appear before placing the popup.
 */
package callara.client.android.petstar.ui.person;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.petstar.R;

public class AttentionPopupWindow extends PopupWindow {

    private onAttentionClickListener mListener;

    public interface onAttentionClickListener{
        void onSpecialAttentionClick();
        void onCancelAttentionClick();
    }

    /**
     * Replaces any earlier listener. Until one is set, taps on either choice do nothing, and the
     * popup is not dismissed either.
     */
    public void setOnAttentionClickListener(onAttentionClickListener listener){
        mListener = listener;
    }

    private View mSpecialView;
    private View mCancelView;
    private View mLine;

    AttentionPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.attention_pop_layout, null),
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = getContentView();
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(contentView.getResources().getDrawable(R.drawable.face_pop_background));
        mSpecialView = contentView.findViewById(R.id.special_attention);
        mCancelView = contentView.findViewById(R.id.cancel_attention);
        mLine = contentView.findViewById(R.id.line);
        mSpecialView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mListener!=null){
                    // Dismissed before the callback, so the popup is already gone when the
                    // listener reacts.
                    dismiss();
                    mListener.onSpecialAttentionClick();
                }
            }
        });

        mCancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mListener!=null){
                    dismiss();
                    mListener.onCancelAttentionClick();
                }
            }
        });

    }

    /**
     * With isAttention true, both choices appear with the line between them. With false, only the
     * special-attention choice remains, and the divider is hidden along with the cancel row.
     */
    public void show(View parent,boolean isAttention) {
        if (isAttention){
            mLine.setVisibility(View.VISIBLE);
            mCancelView.setVisibility(View.VISIBLE);
        }else{
            mLine.setVisibility(View.GONE);
            mCancelView.setVisibility(View.GONE);
        }


        // Anchored to the window's bottom-left corner, with the parent's height as the vertical
        // offset.
        showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, 0, parent.getHeight());

    }
}
