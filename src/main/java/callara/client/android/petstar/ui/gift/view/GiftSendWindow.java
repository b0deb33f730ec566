/*
 * A popup window for choosing how many of one gift to send and showing its totals. The constructor
 * inflates the layout once and caches its views, so one instance can be reused. Each call to show
 * fills the views from the given gift, attaches a fresh quantity watcher and fresh plus, minus and
 * send handlers, and displays the window centred over the parent. Typed or stepped quantities are
 * capped at the gift's per-send limit and drive the cost, discount and charm totals. A valid send
 * dismisses the window and passes the gift and count to the caller's listener.
 */
package callara.client.android.petstar.ui.gift.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class GiftSendWindow extends PopupWindow {

    Context mContext;
    TextView giftNameText;
    TextView giftCharmText;
    TextView textView;
    FrescoImageView giftIcon;
    TextView giftConsumeView;
    TextView giftDiscountView;
    ImageView minusView;
    ImageView addView;
    EditText numView;
    TextView sendBtn;
    TextWatcher numWatcher;
    /**
     * Holds the quantity text as inflated from the layout, so each show starts from the same value
     * whatever the previous session left behind.
     */
    String defaultNum;

    public GiftSendWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_gift_send_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        mContext = context;
        View view = getContentView();
        // A tap on the content view's root closes the popup, which stands in for a tap outside,
        // since the window fills its parent.
        view.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        giftNameText = (TextView) view.findViewById(R.id.gift_name);
        giftCharmText = (TextView) view.findViewById(R.id.charm_value);
        textView = (TextView) view.findViewById(R.id.send_tip);
        giftIcon = (FrescoImageView) view.findViewById(R.id.gift_icon);
        giftConsumeView = (TextView) view.findViewById(R.id.gift_consume);
        giftDiscountView = (TextView) view.findViewById(R.id.gift_consume_discount);
        minusView = (ImageView) view.findViewById(R.id.minus);
        addView = (ImageView) view.findViewById(R.id.add);
        numView = (EditText) view.findViewById(R.id.gift_num);
        // This reads the text before any watcher is attached, so it is the layout's own initial
        // quantity.
        defaultNum = numView.getText().toString();
        sendBtn = (TextView) view.findViewById(R.id.send_gift);
    }

    public void show(View parent, final GiftBean selectGiftBean, final OnSendGiftListener listener) {

        giftNameText.setText(selectGiftBean.giftName);
        // Charm is shown here for a single unit; the watcher rescales it whenever the quantity
        // changes.
        giftCharmText.setText(String.format(PetStringUtil.getString(R.string.pet_text_2122), selectGiftBean.charmValue));
        if (selectGiftBean.isUnLimitSend()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            int sendCount = selectGiftBean.getSendCount();
            textView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2043), sendCount, selectGiftBean.giftName));
        }
        giftIcon.setImageURI(UriUtils.parseUri(selectGiftBean.icon));
        // Type 2 sets the gold icons and type 3 the diamond icons. Any other value leaves both
        // icons as they were, which on a reused window may be the previous gift's.
        if (selectGiftBean.consumeType == 2) {
            ViewUtils.setLeftDrawable(giftConsumeView, ContextCompat.getDrawable(BaseApplication.app, R.drawable.gift_prince_gold_icon));
            ViewUtils.setLeftDrawable(giftDiscountView, ContextCompat.getDrawable(BaseApplication.app, R.drawable.gift_gold_discount));
        } else if (selectGiftBean.consumeType == 3) {
            ViewUtils.setLeftDrawable(giftConsumeView, ContextCompat.getDrawable(BaseApplication.app, R.drawable.gift_prince_diamond_icon));
            ViewUtils.setLeftDrawable(giftDiscountView, ContextCompat.getDrawable( BaseApplication.app, R.drawable.gift_diamond_discount));
        }
        giftDiscountView.setVisibility(selectGiftBean.isDisCountGift() ? View.VISIBLE : View.GONE);
        giftConsumeView.setText(String.valueOf(selectGiftBean.getDisplayCount()));
        giftDiscountView.setText(String.valueOf(selectGiftBean.getRealCount()));
        // The old watcher is bound to the previously shown gift. Removing it before the reset
        // stops it from reacting to the new text with the wrong limits and prices.
        if (numWatcher != null) {
            numView.removeTextChangedListener(numWatcher);
        }
        numView.setText(defaultNum);
        numWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank text counts as zero, so the totals drop to zero and the minus icon greys
                // out.
                int num = 0;
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    num = Integer.valueOf(s.toString());
                }
                int onceSendCount = selectGiftBean.getOnceSendCount();
                // Over the limit, the text is rewritten to the limit and a toast is shown. That
                // setText re-enters this method with num equal to the limit, and the else branch
                // then updates the icons and totals. For example, with a limit of 10, typing 15
                // becomes "10" and the totals are multiplied by 10.
                if (onceSendCount < num) {
                    String count = String.valueOf(onceSendCount);
                    numView.setText(count);
                    // Moves the cursor to the end of the replaced text so further typing appends
                    // to it.
                    numView.setSelection(count.length());
                    ToastUtils.show(
                            BaseApplication.app,
                            String.format(PetStringUtil.getString(R.string.gift_max_send_count),
                                    onceSendCount));
                } else {
                    // Greys the minus icon at 1 or below and the plus icon at the limit or above,
                    // to match the bounds the click handlers enforce.
                    if (num <= 1) {
                        minusView.setImageResource(R.drawable.gift_un_minus);
                    } else {
                        minusView.setImageResource(R.drawable.gift_minus);
                    }
                    if (num >= selectGiftBean.getOnceSendCount()) {
                        addView.setImageResource(R.drawable.gift_un_add);
                    } else {
                        addView.setImageResource(R.drawable.gift_add);
                    }
                    // Each total is the unit amount times the quantity. For example, a display
                    // count of 20 and a quantity of 3 shows 60.
                    giftConsumeView.setText(String.valueOf(selectGiftBean.getDisplayCount()  * num));
                    giftDiscountView.setText(String.valueOf(selectGiftBean.getRealCount() * num));
                    giftCharmText.setText(String.format(PetStringUtil.getString(R.string.pet_text_2122), selectGiftBean.charmValue * num));
                }
            }
        };
        numView.addTextChangedListener(numWatcher);
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                String currentValue = numView.getText().toString();
                int value = 0;
                try {
                    // Text that does not parse, such as an empty field, is treated as 0, so one
                    // press of plus then sets the quantity to 1.
                    value = Integer.valueOf(currentValue);
                } catch (NumberFormatException e) {
                }
                // The quantity only rises while it is below the per-send limit. The new text goes
                // through the watcher, which refreshes the icons and totals.
                if (value < selectGiftBean.getOnceSendCount()) {
                    value++;
                    String newValue = String.valueOf(value);
                    numView.setText(newValue);
                    numView.setSelection(newValue.length());
                }
            }
        });
        minusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                String currentValue = numView.getText().toString();
                int value = 0;
                try {
                    value = Integer.valueOf(currentValue);
                } catch (NumberFormatException e) {
                }
                // The quantity is only lowered while it is above 1, so the buttons alone never
                // reach zero. Zero can only come from typing.
                if (value > 1) {
                    value--;
                    String newValue = String.valueOf(value);
                    numView.setText(newValue);
                    numView.setSelection(newValue.length());
                }
            }
        });
        sendBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                String currentValue = numView.getText().toString();
                // Empty or zero quantities are refused with a toast and the window stays open.
                // Otherwise the popup is dismissed before the listener receives the parsed count.
                if (TextUtils.isEmpty(currentValue) || "0".equals(currentValue.trim())) {
                    ToastUtils.show(GiftSendWindow.this.mContext, PetStringUtil.getString(R.string.pet_text_2096));
                } else {
                    dismiss();
                    int graphNum = Integer.valueOf(currentValue);
                    listener.onSendGift(selectGiftBean, graphNum);
                }
            }
        });
        // A non-null background together with outside-touchable lets the popup react to touches
        // outside its content. Focusable lets the quantity field take keyboard input.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        update();
    }

    /**
     * Receives the gift that was shown and the confirmed quantity, which is at least 1, when send
     * is pressed.
     */
    public interface OnSendGiftListener {
        void onSendGift(GiftBean selectGiftBean, int count);
    }
}
