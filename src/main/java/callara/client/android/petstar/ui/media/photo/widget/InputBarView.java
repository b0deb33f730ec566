/*
 * Edits a sticker's caption in a bar with a panel sized to the soft keyboard. showInput loads the
 * sticker's text, shows the bar and panel, and opens the keyboard. Done writes the trimmed text
 * back to the sticker; close only hides the keyboard. The bar collapses itself only when the
 * keyboard-hide callback arrives. The shown-keyboard callback stores any new positive keyboard
 * height and resizes the panel to match. release drops the sticker and listener references and
 * removes the keyboard listener.
 */
package callara.client.android.petstar.ui.media.photo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.singlefinger.StickerView;
import callara.client.android.utils.KeyBoardUtils;

public class InputBarView extends LinearLayout {
    public interface InputBarListener {
        void onShowInputMethod();

        void onHideInputMethod();
    }

    private FrameLayout mPanelLayout;
    private EditText mInputView;
    private StickerView mStickerView;
    private InputBarListener mInputBarListener;

    public InputBarView(Context context) {
        super(context);
        init();
    }

    public InputBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.input_bar_view, this);

        ImageView closeView = (ImageView) findViewById(R.id.close);
        ImageView clearView = (ImageView) findViewById(R.id.clear);
        ImageView doneView = (ImageView) findViewById(R.id.done);
        mInputView = (EditText) findViewById(R.id.input);
        mPanelLayout = (FrameLayout) findViewById(R.id.input_bar_panel_layout);
        // The panel starts hidden; showInput makes it visible.
        mPanelLayout.setVisibility(View.GONE);

        // Sizing the panel from the stored height reserves keyboard space before the keyboard
        // reports its real height.
        int keyBoardHeight = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());

        ViewGroup.LayoutParams params = mPanelLayout.getLayoutParams();
        params.height = keyBoardHeight;
        mPanelLayout.setLayoutParams(params);

        closeView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                hideAll();
            }
        });
        clearView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                mInputView.setText("");
            }
        });
        doneView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mStickerView != null) {
                    // With no sticker attached, Done discards the typed text and only hides the
                    // keyboard.
                    mStickerView.setText(mInputView.getText().toString().trim());
                }
                hideAll();
            }
        });

        listenKeyBoard();
    }

    /**
     * Only hides the keyboard; the bar and panel are hidden afterwards by onKeyBoardHide.
     */
    public void hideAll() {
        KeyBoardUtils.hideSoftInput(getContext(), mInputView);
    }

    public void showInput(StickerView stickerView) {
        mStickerView = stickerView;
        // If the sticker still shows the placeholder string R.string.pet_text_1100, the field
        // starts empty rather than holding the placeholder. If the sticker or its text is null,
        // the field keeps whatever it held before.
        if (mStickerView != null && mStickerView.getText() != null) {
            String oldStr = mStickerView.getText();
            String clickYourInput = PetStringUtil.getString(R.string.pet_text_1100);
            if (clickYourInput.equals(oldStr)) {
                mInputView.setText("");
            } else {
                mInputView.setText(oldStr);
            }
        }
        setVisibility(VISIBLE);
        mPanelLayout.setVisibility(View.VISIBLE);
        // Focus is taken before the soft input is shown, so the keyboard opens for this field.
        mInputView.setFocusable(true);
        mInputView.requestFocus();
        KeyBoardUtils.showSoftInput(getContext(), mInputView);
    }

    private void listenKeyBoard() {
        KeyBoardUtils.listenKeyBoard(mPanelLayout, new KeyBoardUtils.OnKeyBoardListener() {

            @Override
            public void onKeyBoardShow(int keyBoardHeight) {
                int oldKeyBoardHeight = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());
                // Only a changed, positive height is saved and applied; zero or the same height
                // leaves the panel as it is. The new params always use MATCH_PARENT width.
                if (oldKeyBoardHeight != keyBoardHeight && keyBoardHeight > 0) {
                    SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), keyBoardHeight);
                    mPanelLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyBoardHeight));
                }
                if(mInputBarListener != null) {
                    mInputBarListener.onShowInputMethod();
                }
            }

            @Override
            public void onKeyBoardHide() {
                // Whenever the hide callback fires, both the panel and the whole bar go GONE.
                // showInput is needed to bring them back.
                mPanelLayout.setVisibility(View.GONE);
                setVisibility(GONE);
                if(mInputBarListener != null) {
                    mInputBarListener.onHideInputMethod();
                }
            }
        });
    }

    private void clearKeyBoardListener() {
        KeyBoardUtils.clearKeyBoardListener(mPanelLayout);
    }

    public void release() {
        // The listener is nulled before hideAll runs, so this call sends no onHideInputMethod to
        // the old listener.
        mStickerView = null;
        mInputBarListener = null;
        clearKeyBoardListener();
        hideAll();
    }

    public void setInputBarListener(InputBarListener listener) {
        mInputBarListener = listener;
    }
}
