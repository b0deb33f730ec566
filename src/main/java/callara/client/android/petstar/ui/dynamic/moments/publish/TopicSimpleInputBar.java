/*
 * Shows an input bar under a caller-supplied TopicEditText, with a text counter, a topic button
 * and a face panel that can take the place of the soft keyboard. attachEditText binds the edit
 * text, wires the counter and touch handling, and opens or closes the keyboard. listenKeyBoard
 * must be called with an Activity context so that keyboard show and hide events resize the panel
 * and hide the bar. isShowSoftKeyBoard and isLastInputShowStatus are shared by the face button,
 * the keyboard callbacks and hideAll. The second flag means PublishInputBarListener hears only
 * changes in whether any input (keyboard or faces) is up, not every event.
 */
package callara.client.android.petstar.ui.dynamic.moments.publish;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

public class TopicSimpleInputBar extends LinearLayout {
    private TopicEditText mEditText;
    private TextView mCountView;
    private FacePanel mFacePanel;
    private ImageView mFaceBtn;
    private ImageView mTopicBtn;
    /**
     * True while the bar thinks the soft keyboard is up; onKeyBoardHide acts only when this is
     * true, so clearing it first lets the keyboard go down without collapsing the face panel.
     */
    private boolean isShowSoftKeyBoard;
    /**
     * Set on the first text change after attach and never cleared here, so callers can tell
     * whether the user typed anything.
     */
    private boolean isEditContent;
    /**
     * Last value sent to onInputShowStatusChange, checked before each notification so the listener
     * never gets the same state twice in a row.
     */
    private boolean isLastInputShowStatus;
    private PublishInputBarListener mPublishInputBarListener;
    private InputBarClickTopicListener mInputBarClickTopicListener;

    public TopicSimpleInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TopicSimpleInputBar(Context context) {
        super(context);
        initView();
    }

    public TopicSimpleInputBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Face panel visibility works as three states: GONE when collapsed, INVISIBLE to hold the
     * keyboard's height in layout, VISIBLE when faces are shown.
     */
    private void initView() {
        setOrientation(VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.input_bar_simple_topic, this);
        mCountView=(TextView)findViewById(R.id.text_count);
        int panelWidth = ScreenUtils.getScreenWidth(getContext());
        // The panel height starts as the keyboard height saved by an earlier onKeyBoardShow, so
        // the face panel matches the keyboard it replaces.
        int panelHeight = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());
        mFacePanel = new FacePanel(getContext(), panelWidth, panelHeight,false);
        mFacePanel.setVisibility(View.GONE);
        mFacePanel.setOnIconFaceItemClickedListener(new IconFacePageView.OnIconFaceListener() {
            @Override
            public void onIconFaceBackspaceClicked() {
                if(mEditText != null) {
                    IconFacePageView.backspace(mEditText);
                }
            }

            @Override
            public void onIconFaceClicked(IconFaceItem item) {
                if(mEditText != null) {
                    IconFacePageView.input(mEditText, item);
                }
            }
        });
        FrameLayout inputBarPanelLayout = (FrameLayout) findViewById(R.id.input_bar_panel_layout);
        inputBarPanelLayout.addView(mFacePanel);
        // The height is set after addView because the panel only has layout params once it is
        // added to the FrameLayout.
        ViewGroup.LayoutParams layoutParams = mFacePanel.getLayoutParams();
        layoutParams.height = panelHeight;
        mFacePanel.setLayoutParams(layoutParams);
        mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), panelHeight);

        mFaceBtn = (ImageView) findViewById(R.id.face_icon);
        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
        mFaceBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Keyboard is up, so this swaps it for faces: isShowSoftKeyBoard is cleared before
                // hiding the keyboard, so the onKeyBoardHide callback skips its collapse and the
                // panel stays visible.
                if (isShowSoftKeyBoard) {
                    // 显示行为 显示输入法->隐藏输入法 按钮显示为->输入表情
                    // 结果 显示表情 -> 隐藏表情
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    mFacePanel.setVisibility(View.VISIBLE);
                    isShowSoftKeyBoard = false;
                    KeyBoardUtils.hideSoftInput(getContext(), mEditText);
                } else {
                    // 显示行为 显示表情->隐藏表情 按钮输入为->输入表情
                    // 显示行为 显示文本->隐藏文本 按钮输入为->输入文本
                    if (mFacePanel.getVisibility() == View.VISIBLE) {
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                        performTouchEditText(true);
                    } else {
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                        mFacePanel.setVisibility(View.VISIBLE);
                        // Neither keyboard nor faces were up, so opening faces counts as input
                        // appearing and is reported once.
                        if (!isLastInputShowStatus) {
                            isLastInputShowStatus = true;
                            if (mPublishInputBarListener != null) {
                                LogUtils.d("demo","onShowInputMethod");
                                mPublishInputBarListener.onInputShowStatusChange(true);
                            }
                        }

                    }
                }
            }
        });
        mTopicBtn = (ImageView)findViewById(R.id.topic_icon);
        mTopicBtn.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if(mInputBarClickTopicListener!=null){
                    mInputBarClickTopicListener.onClickTopicIcon();
                }
            }
        });
    }

    /**
     * Precondition: the view's context must be an Activity, or the cast throws ClassCastException.
     */
    public void listenKeyBoard() {
        View activityRoot = KeyBoardUtils.getActivityRoot((Activity) getContext());
        KeyBoardUtils.listenKeyBoard(activityRoot, new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int keyboardHeight) {
                setVisibility(View.VISIBLE);
                // Each real keyboard height resizes the panel and is saved, so a later switch to
                // faces keeps the same height.
                ViewGroup.LayoutParams layoutParams = mFacePanel.getLayoutParams();
                layoutParams.height = keyboardHeight;
                mFacePanel.setLayoutParams(layoutParams);
                mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), keyboardHeight);
                if (!isLastInputShowStatus) {
                    isLastInputShowStatus = true;
                    if (mPublishInputBarListener != null) {
                        LogUtils.d("demo", "onShowInputMethod");
                        mPublishInputBarListener.onInputShowStatusChange(true);
                    }
                }
                // When the keyboard opens while faces are visible, the panel is only made
                // INVISIBLE after 200 ms, so it still holds the space until the keyboard has
                // risen.
                if (mFacePanel.getVisibility() == View.VISIBLE) {
                    // 解决输入法先收起表情框后抬起的问题
                    mFacePanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFacePanel.setVisibility(View.INVISIBLE);
                        }
                    }, 200);
                }
                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                isShowSoftKeyBoard = true;
                SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), keyboardHeight);
            }

            @Override
            public void onKeyBoardHide() {
                // Ignored when the face button hid the keyboard on purpose, since that path
                // already cleared isShowSoftKeyBoard.
                if (isShowSoftKeyBoard) {
                    // Hides the whole bar, not just the panel, whenever the keyboard goes down on
                    // its own.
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
     * Shows the face button by default.
     */
    public void attachEditText(TopicEditText editText,boolean showSoftKeyboard, int limitTextLength) {
        attachEditText(editText,showSoftKeyboard, limitTextLength,true);
    }

    public void attachEditText(TopicEditText editText,boolean showSoftKeyboard, final int limitTextLength,boolean isShowFace) {
        // Attaching the same edit text again is a no-op, so its watcher and touch listener are not
        // added twice.
        if(mEditText != null && mEditText == editText) {
            //already attached
            return;
        }

        if(mEditText != null) {
            // Only the touch listener is removed from the previous edit text.
            mEditText.setOnTouchListener(null);
        }
        mEditText = editText;
        String text = mEditText.getContentText();
        // The counter shows the ceiling of half the calculated length; for example a
        // calculateLength result of 5 gives ceil(2.5) = 3 and the text "3/limit".
        float currentTextLength = EditTextUtil.calculateLength(text, true);
         int totalSize= (int) Math.ceil(currentTextLength / 2);
        mCountView.setText(totalSize+"/"+limitTextLength);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEditContent = true;
                String text = mEditText.getContentText();
                float currentTextLength = EditTextUtil.calculateLength(text, true);
                int totalSize= (int) Math.ceil(currentTextLength / 2);
                mCountView.setText(totalSize+"/"+limitTextLength);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Returns false so the edit text still handles the touch itself (cursor, selection) after
        // the keyboard is requested.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                performTouchEditText(true);
                return false;
            }
        });
        if(isShowFace){
            mFaceBtn.setVisibility(VISIBLE);
        }else {
            mFaceBtn.setVisibility(GONE);
        }
        // When a keyboard is already open, the false branch runs hideAll instead of showing it
        // again.
        if(showSoftKeyboard) {
            if(!isShowSoftKeyBoard) {
                performTouchEditText(true);
            } else {
                performTouchEditText(false);
            }
        } else {
            performTouchEditText(false);
        }
    }

    /**
     * Always focuses the edit text first; the keyboard is shown only if focus was taken and
     * displaySoftKeyboard is true, otherwise everything is hidden.
     */
    private void performTouchEditText(boolean displaySoftKeyboard) {
        if (mEditText != null) {
            mEditText.setFocusable(true);
            mEditText.requestFocus();
            if (mEditText.hasFocus() && displaySoftKeyboard) {
                // Turning GONE into INVISIBLE reserves the panel's height so the layout doesn't
                // jump while the keyboard opens.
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
     * With the keyboard up, only the keyboard is hidden here; onKeyBoardHide sends the hide
     * notification, and the panel goes GONE 200 ms later. Without it, the panel collapses and the
     * listener is told at once.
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
     * Returns true when the back press was used to close the keyboard or face panel, and false
     * when there was nothing to close so the caller can handle it.
     */
    public boolean onBackKeyDown() {
        if (isShowSoftKeyBoard || mFacePanel.getVisibility() == View.VISIBLE) {
            hideAll();
            return true;
        } else {
            return false;
        }
    }

    public boolean isEditContent() {
        return isEditContent;
    }

    public void release() {
        hideAll();
    }

    public void setTopicBtnVisible(boolean isVisible){
        mTopicBtn.setVisibility(isVisible?VISIBLE:GONE);
    }

    public void setTopicBtnClickable(boolean isClickable){
        // Changes only the icon drawable; the button still takes clicks either way.
        mTopicBtn.setImageResource(isClickable?R.drawable.moment_publish_post_topic_icon_press:R.drawable.moment_publish_post_topic_icon);
    }

    public void setPublishInputBarListener(PublishInputBarListener publishInputBarListener) {
        this.mPublishInputBarListener = publishInputBarListener;
    }

    public void setInputBarClickTopicListener(InputBarClickTopicListener inputBarClickTopicListener) {
        this.mInputBarClickTopicListener = inputBarClickTopicListener;
    }

    /**
     * Called with true when the keyboard or face panel appears and false when both are gone.
     */
    public interface PublishInputBarListener {
        void onInputShowStatusChange(boolean isShowInput);
    }
    public interface InputBarClickTopicListener{
        void onClickTopicIcon();
    }
}
