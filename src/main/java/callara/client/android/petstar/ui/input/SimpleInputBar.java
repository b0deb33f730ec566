/*
 * An input bar that switches an attached EditText between the soft keyboard and a face panel, and
 * shows a length count against a limit. Two flags carry the state: isShowSoftKeyBoard says whether
 * the keyboard is believed to be up, and isLastInputShowStatus holds the last value sent to the
 * listener, so each open or close is reported once. listenKeyBoard must be called for keyboard
 * show and hide callbacks, which resize the panel to the keyboard height and save that height for
 * the next bar. attachEditText wires the text watcher and touch handling, and hideAll and
 * onBackKeyDown collapse both.
 */
package callara.client.android.petstar.ui.input;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.pet.IconFaceItem;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.petstar.ui.message.bar.FacePanel;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

public class SimpleInputBar extends LinearLayout {

    private FacePanel mFacePanel;
    private ImageView mFaceBtn;
    private TextView mCountView;
    private EditText mEditText;

    /**
     * Last state passed to onInputShowStatusChange; each report is guarded by it, so repeated
     * shows or hides do not notify twice.
     */
    private boolean isLastInputShowStatus;
    /**
     * Set on any text change after attaching and never cleared in this class.
     */
    private boolean isEditContent;

    /**
     * Set when this bar shows the keyboard or gets a show callback; cleared when the face button
     * swaps to the panel or a hide callback arrives.
     */
    private boolean isShowSoftKeyBoard;

    private PublishInputBarListener mPublishInputBarListener;

    public SimpleInputBar(Context context) {
        super(context);
        initView();
    }

    public SimpleInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SimpleInputBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.input_bar_simple, this);
        mCountView = (TextView) findViewById(R.id.text_count);
        int width = ScreenUtils.getScreenWidth(getContext());
        // The panel takes the last saved keyboard height, so it fills the area the keyboard
        // occupies.
        int height = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());
        mFacePanel = new FacePanel(getContext(), width, height, false);
        mFacePanel.setVisibility(View.GONE);
        mFacePanel.setOnIconFaceItemClickedListener(new IconFacePageView.OnIconFaceListener() {
            @Override
            public void onIconFaceBackspaceClicked() {
                if (mEditText != null) {
                    IconFacePageView.backspace(mEditText);
                }
            }

            @Override
            public void onIconFaceClicked(IconFaceItem item) {
                if (mEditText != null) {
                    IconFacePageView.input(mEditText, item);
                }
            }
        });
        FrameLayout panelLayout = (FrameLayout) findViewById(R.id.input_bar_panel_layout);
        panelLayout.addView(mFacePanel);
        // Read only after addView, because FrameLayout gives the child default layout params when
        // it is added, so getLayoutParams is not null here.
        ViewGroup.LayoutParams layoutParams = mFacePanel.getLayoutParams();
        layoutParams.height = height;
        mFacePanel.setLayoutParams(layoutParams);
        mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), height);

        mFaceBtn = (ImageView) findViewById(R.id.face_icon);
        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
        // Three cases. If the keyboard is up, show the panel and hide the keyboard. If the panel
        // is already visible, go back to the keyboard. If neither is showing, open the panel alone
        // and report the bar as shown.
        mFaceBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (isShowSoftKeyBoard) {
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    mFacePanel.setVisibility(View.VISIBLE);
                    // Cleared before hiding the keyboard so the hide callback, which only acts
                    // while this is true, leaves the bar and panel open.
                    isShowSoftKeyBoard = false;
                    KeyBoardUtils.hideSoftInput(getContext(), mEditText);
                } else {
                    if (mFacePanel.getVisibility() == View.VISIBLE) {
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                        // The panel stays visible here; the keyboard show callback hides it later.
                        performTouchEditText(true);
                    } else {
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                        mFacePanel.setVisibility(View.VISIBLE);
                        if (!isLastInputShowStatus) {
                            isLastInputShowStatus = true;
                            if (mPublishInputBarListener != null) {
                                LogUtils.d("demo", "onShowInputMethod");
                                mPublishInputBarListener.onInputShowStatusChange(true);
                            }
                        }
                    }
                }
            }
        });
    }

    public void listenKeyBoard() {
        // The context must be an Activity, or this cast throws ClassCastException.
        View activityRoot = KeyBoardUtils.getActivityRoot((Activity) getContext());
        KeyBoardUtils.listenKeyBoard(activityRoot, new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int height) {
                setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = mFacePanel.getLayoutParams();
                layoutParams.height = height;
                mFacePanel.setLayoutParams(layoutParams);
                mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), height);

                if (!isLastInputShowStatus) {
                    isLastInputShowStatus = true;
                    if (mPublishInputBarListener != null) {
                        LogUtils.d("demo", "onShowInputMethod");
                        mPublishInputBarListener.onInputShowStatusChange(true);
                    }
                }
                // The panel is hidden 200 ms later, and made INVISIBLE rather than GONE, so it
                // keeps its height in the layout under the keyboard.
                if (mFacePanel.getVisibility() == View.VISIBLE) {
                    mFacePanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFacePanel.setVisibility(View.INVISIBLE);
                        }
                    }, 200);
                }
                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                isShowSoftKeyBoard = true;
                // The saved height is what initView reads when the next bar is built.
                SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), height);
            }

            @Override
            public void onKeyBoardHide() {
                // Skipped when the face button has just hidden the keyboard to show the panel,
                // since the flag was cleared first.
                if (isShowSoftKeyBoard) {
                    setVisibility(View.GONE);
                    mFacePanel.setVisibility(View.GONE);
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                    if (isLastInputShowStatus) {
                        isLastInputShowStatus = false;
                        if (mPublishInputBarListener != null) {
                            LogUtils.d("demo", "onHideInputMethod");
                            mPublishInputBarListener.onInputShowStatusChange(false);
                        }
                    }
                    isShowSoftKeyBoard = false;
                }
            }
        });
    }

    /**
     * Same as the four-argument form with the face button shown.
     */
    public void attachEditText(final EditText editText, boolean autoShowSoftKeyBoard, final int limitTextLength) {
        attachEditText(editText, autoShowSoftKeyBoard, limitTextLength, true);
    }

    public void attachEditText(final EditText editText, boolean autoShowSoftKeyBoard, final int limitTextLength, boolean isShowFace) {
        // Attaching the same EditText again does nothing. Otherwise the touch listener is taken
        // off the previous one before the switch.
        if (mEditText != null && mEditText == editText) {
            return;
        }
        if (mEditText != null) {
            mEditText.setOnTouchListener(null);
        }
        mEditText = editText;
        String text = mEditText.getText().toString();
        // The measured length is halved and rounded up. A length of 5 gives ceil(2.5) = 3, shown
        // as "3/limit" when the limit is passed.
        int count = (int) Math.ceil(EditTextUtil.calculateLength(text, true) / 2F);
        mCountView.setText(count + "/" + limitTextLength);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEditContent = true;
                String text = mEditText.getText().toString();
                int count2 = (int) Math.ceil(EditTextUtil.calculateLength(text, true) / 2F);
                mCountView.setText(count2 + "/" + limitTextLength);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Any touch on the field brings the keyboard back and turns the face panel into a
        // placeholder.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                performTouchEditText(true);
                // Returning false lets the EditText still handle the touch itself, for focus and
                // cursor placement.
                return false;
            }
        });
        if (isShowFace) {
            mFaceBtn.setVisibility(View.VISIBLE);
        } else {
            mFaceBtn.setVisibility(View.GONE);
        }

        // If the keyboard is already up, the false branch runs hideAll instead of showing the
        // keyboard again.
        if (autoShowSoftKeyBoard && !isShowSoftKeyBoard) {
            performTouchEditText(true);
        } else {
            performTouchEditText(false);
        }
    }

    /**
     * Focus is requested first. The keyboard is shown only if focus was gained and showing was
     * asked for; otherwise everything is collapsed. Nothing happens when no EditText is attached.
     */
    private void performTouchEditText(boolean isShowSoftKey) {
        if (mEditText != null) {
            mEditText.setFocusable(true);
            mEditText.requestFocus();
            if (mEditText.hasFocus() && isShowSoftKey) {
                // A GONE panel becomes INVISIBLE so its space is kept while the keyboard opens.
                if (mFacePanel.getVisibility() == View.GONE) {
                    mFacePanel.setVisibility(View.INVISIBLE);
                }
                isShowSoftKeyBoard = true;
                KeyBoardUtils.showSoftInput(getContext(), mEditText);
            } else {
                hideAll();
            }
        }
    }

    /**
     * With the keyboard up, only the keyboard is hidden and the panel goes 200 ms later; resetting
     * the flags and notifying the listener are left to the keyboard hide callback. With the
     * keyboard down, the panel and icon are reset here and a hidden state is reported if shown was
     * last reported.
     */
    public void hideAll() {
        if (isShowSoftKeyBoard) {
            KeyBoardUtils.hideSoftInput(getContext(), mEditText);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFacePanel.setVisibility(View.GONE);
                }
            }, 200);
        } else {
            mFacePanel.setVisibility(View.GONE);
            mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
            if (isLastInputShowStatus) {
                isLastInputShowStatus = false;
                if (mPublishInputBarListener != null) {
                    LogUtils.d("demo", "onHideInputMethod");
                    mPublishInputBarListener.onInputShowStatusChange(false);
                }
            }
        }
    }

    /**
     * Returns true when the back press was used to close the keyboard or panel, and false when
     * there was nothing to close.
     */
    public boolean onBackKeyDown() {
        if (isShowSoftKeyBoard || mFacePanel.getVisibility() == View.VISIBLE) {
            hideAll();
            return true;
        }
        return false;
    }

    public boolean isEditContent() {
        return isEditContent;
    }

    /**
     * Only collapses the keyboard and panel; it does not detach the listeners.
     */
    public void release() {
        hideAll();
    }

    public void setPublishInputBarListener(PublishInputBarListener publishInputBarListener) {
        mPublishInputBarListener = publishInputBarListener;
    }

    /**
     * Receives true when the bar opens the keyboard or face panel from a closed state, and false
     * when both close.
     */
    public interface PublishInputBarListener {
        void onInputShowStatusChange(boolean isShown);
    }
}
