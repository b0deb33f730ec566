/*
 * Comment entry bar that switches between the soft keyboard and an emoji panel below the text
 * field, sends the trimmed text to a listener and keeps an unsent draft between openings. Two
 * flags carry the state. isShowSoftKeyBoard tracks the keyboard as reported by the callback
 * installed in listenKeyBoard, and isLastInputShowStatus makes sure the listener hears each show
 * or hide once. The host calls init to attach its listener and hint, listenKeyBoard to start
 * tracking the keyboard, onBackKeyDown from the back key and release when done. Drafts are saved
 * on each reported hide together with the listener's save key, and init restores them only when
 * the key matches.
 */
package callara.client.android.petstar.ui.input;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.pet.IconFaceItem;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.petstar.ui.message.bar.FacePanel;
import callara.client.android.uilibrary.publicview.PetstarEditText;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

public class CommentInputBar extends LinearLayout {
    private EditText mInputMessageEditText;
    private TextView mDoneButton;
    private ImageView mFaceBtn;
    /**
     * Added as the last child of this vertical layout, so it sits under the input row. It is GONE
     * when closed, INVISIBLE while the keyboard covers its space, and VISIBLE when emojis are
     * shown.
     */
    private FacePanel mFacePanel;
    /** 是否正在显示输入法*/
    private boolean isShowSoftKeyBoard;
    /**上次输入框的显示状态*/
    private boolean isLastInputShowStatus;
    /**
     * Null until init; every call made through it is guarded by a null check.
     */
    private CommentInputBarChangeListener mCommentInputBarChangeListener;
    /**保存上一次输入的字符串**/
    private String mLastImputMessageString;
    /**保存最后一次打开输入栏目时的key*/
    private String mLastSaveLastStringKey;

    public CommentInputBar(Context context) {
        super(context);
        initView();
    }

    public CommentInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommentInputBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.input_bar_comment, this);
        int maxWidth = ScreenUtils.getScreenWidth(getContext());
        // The panel starts at the last keyboard height saved by onKeyBoardShow, so even the first
        // switch to emojis uses the keyboard's height; onKeyBoardShow resizes it again whenever
        // the keyboard appears.
        int maxHeight = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());
        mFacePanel = new FacePanel(getContext(),maxWidth,maxHeight,false);
        mFacePanel.setVisibility(View.GONE);
        mFacePanel.setOnIconFaceItemClickedListener(new IconFacePageView.OnIconFaceListener() {
            @Override
            public void onIconFaceClicked(IconFaceItem iconFaceItem) {
                // Emoji taps and the panel's backspace edit the text field directly, which in turn
                // updates the send button through the text watcher.
                IconFacePageView.input(mInputMessageEditText,iconFaceItem);
            }

            @Override
            public void onIconFaceBackspaceClicked() {
                IconFacePageView.backspace(mInputMessageEditText);
            }
        });
        addView(mFacePanel);
        ViewGroup.LayoutParams params = mFacePanel.getLayoutParams();
        params.height = maxHeight;
        mFacePanel.setLayoutParams(params);
        mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), maxHeight);
        mDoneButton = (TextView) findViewById(R.id.done_input_text);
        // Stays disabled until the text watcher sees non-blank text.
        mDoneButton.setEnabled(false);
        mDoneButton.setOnClickListener(mOnClickListener);
        // The shared InterceptUtils touch listener sees each touch on the send button, face button
        // and text field before their click handlers do.
        mDoneButton.setOnTouchListener(InterceptUtils.getInterceptAvatarAndVistorTouchListener());
        mFaceBtn =  (ImageView)findViewById(R.id.face_btn);
        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
        mFaceBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarAndVistorTouchListener());
        mFaceBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // isShowSoftKeyBoard is cleared before the keyboard is hidden. That makes the
                // following onKeyBoardHide skip its cleanup, so the panel just shown is not set
                // back to GONE and no hide is reported.
                if (isShowSoftKeyBoard) {//正在显示键盘，切换到表情
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    mFacePanel.setVisibility(VISIBLE);
                    isShowSoftKeyBoard = false;
                    //隐藏输入法
                    KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
                }else {
                    if (mFacePanel.getVisibility() == VISIBLE) {//正在显示表情
                        //打开键盘
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                        // Reopening the keyboard goes through the text field's click handler,
                        // which requests focus and shows the soft input; onKeyBoardShow then turns
                        // the panel INVISIBLE.
                        mInputMessageEditText.performClick();
                    }else {//显示表情
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                        
                        // Showing emojis with no keyboard open counts as the bar becoming shown,
                        // and that is reported once below.
                        mFacePanel.setVisibility(VISIBLE);
                        //通知回调,显示表情
                        
                        
                        if(!isLastInputShowStatus) {
                                isLastInputShowStatus = true;
                                LogUtils.d("demo", "onShowInputMethod");
                                onInputShowStatusChange(true);
                            }
                    }
                }

            }
        });
        mInputMessageEditText = (PetstarEditText) findViewById(R.id.message_edit);
        mInputMessageEditText.setOnTouchListener(InterceptUtils.getInterceptAvatarAndVistorTouchListener());
        mInputMessageEditText.setOnClickListener(mOnClickListener);
        mInputMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace counts as empty: typing "   " keeps the button grey and disabled,
                // while " a " enables it.
                String content = s.toString().trim();
                if (TextUtils.isEmpty(content)) {
                    mDoneButton.setBackgroundResource(R.drawable.corners_bar_comment_sendbutton_background_while);
                    mDoneButton.setTextColor(Color.parseColor("#b2b2b2"));
                    mDoneButton.setEnabled(false);
                } else {
                    mDoneButton.setBackgroundResource(R.drawable.corners_bar_comment_sendbutton_background_orange);
                    mDoneButton.setTextColor(Color.parseColor("#ffffff"));
                    mDoneButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * One click handler is shared by the text field and the send button and dispatched by view id.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.message_edit : {
                    // INVISIBLE keeps the panel's height in the layout while GONE does not, so the
                    // space under the field stays reserved while the keyboard opens. A VISIBLE
                    // panel is left alone until onKeyBoardShow handles it.
                    if (mFacePanel.getVisibility() == GONE) {
                        mFacePanel.setVisibility(INVISIBLE);
                    }
                    mInputMessageEditText.setFocusable(true);

                    mInputMessageEditText.requestFocus();
                    KeyBoardUtils.showSoftInput(getContext(), mInputMessageEditText);
                }
                break;
                case R.id.done_input_text: {
                    //提交输入内容
                    String commentContent = mInputMessageEditText.getText().toString().trim();
                    // Text and draft are cleared before the listener is called, so the hide that
                    // hideAll triggers saves an empty draft rather than the comment just sent.
                    mInputMessageEditText.setText("");
                    mLastImputMessageString = "";
                    if (mCommentInputBarChangeListener != null) {
                        mCommentInputBarChangeListener.onInputMessage(commentContent);
                    }
                    hideAll();
                }
                break;
            }
        }
    };

    public void listenKeyBoard() {
        // getContext must be an Activity, since it is cast to one to reach the root view for
        // keyboard tracking.
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot((Activity) getContext()), new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int height) {
                // The panel takes the reported keyboard height, so the emoji panel can replace the
                // keyboard without changing the bar's height.
                ViewGroup.LayoutParams params = mFacePanel.getLayoutParams();
                params.height = height;
                mFacePanel.setLayoutParams(params);
                mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), height);
              
                if(!isLastInputShowStatus){
                    isLastInputShowStatus = true;
                    LogUtils.d("demo", "onShowInputMethod");
                    onInputShowStatusChange(true);
                }

                // A panel still showing emojis is turned INVISIBLE after 200 ms, which keeps its
                // height reserved behind the keyboard.
                if(mFacePanel.getVisibility() == VISIBLE) {
                    //显示软键盘时，隐藏表情面板
                    mFacePanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFacePanel.setVisibility(INVISIBLE);
                        }
                    },200);
                }

                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                // Marks the keyboard as up. The height is then saved so that a later bar can size
                // its panel before any keyboard appears.
                isShowSoftKeyBoard = true;

                //保存键盘高度
                SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(),height);
            }

            @Override
            public void onKeyBoardHide() {
                // Runs only while this bar believes the keyboard is up. A hide caused by switching
                // to emojis was already cleared by the face button and is ignored here.
                if(isShowSoftKeyBoard) {
                    mFacePanel.setVisibility(GONE);
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                    
                     if(isLastInputShowStatus){
                        isLastInputShowStatus = false;
                        if (mCommentInputBarChangeListener !=null) {
                            LogUtils.d("demo", "onHideInputMethod");
                            onInputShowStatusChange(false);
                        }
                    } 
                    isShowSoftKeyBoard = false;
                }

               
               
            }
        });
    }

    public void setMaxLength(int maxLength) {
        // Any earlier EditTextUtil limit is cleared first, so calling this again replaces the old
        // limit instead of adding a second one.
        EditTextUtil.clearLimitLengthListener(mInputMessageEditText);
        EditTextUtil.autoLimitLength(mInputMessageEditText,maxLength,false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch keeps taps on the bar's empty areas from reaching the views
        // beneath it.
        return true;
    }

    public void requestInputFocus() {
        if (mInputMessageEditText != null) {
            mInputMessageEditText.setFocusable(true);
            mInputMessageEditText.requestFocus();
        }
    }

    public void showInputKeyBoard() {
        // Uses the same click path as a tap on the field, so focus, the keyboard and the panel's
        // reserved space are handled alike.
        mInputMessageEditText.performClick();
    }

    public void hideAll() {
        // With the keyboard up, the panel is collapsed 200 ms after the keyboard is hidden, and
        // the hide report comes from onKeyBoardHide. Otherwise everything is reset and reported
        // here at once.
        if (isShowSoftKeyBoard) {
            KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
            //延迟隐藏表情面板，等待键盘收起
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFacePanel.setVisibility(GONE);
                }
            },200);
        } else {
            mFacePanel.setVisibility(GONE);
            mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
            if(isLastInputShowStatus){
                isLastInputShowStatus = false;
                LogUtils.d("demo", "onHideInputMethod");
                onInputShowStatusChange(false);
            }
        }
    }

    /**
     * 如果输入法或者表情为显示状态，点击返回键只隐藏输入法和表情，不退出activty界面
     * @return true 隐藏输入法和表情成功。 false 输入法和表情为隐藏状态，退出activity界面时应该调用此方法
     */
    public boolean onBackKeyDown() {
        if (isShowSoftKeyBoard || mFacePanel.getVisibility() == VISIBLE) {
            hideAll();
            return true;
        }
        return false;
    }

    public void release() {
        KeyBoardUtils.clearKeyBoardListener(mInputMessageEditText);
        hideAll();
    }


    /**
     * Implemented by the host: it receives sent text and show or hide changes, and supplies the
     * key under which drafts are saved and matched.
     */
    public interface CommentInputBarChangeListener {
        void onInputMessage(CharSequence commentContent);
        //输入法显示状态发生改变
        void onInputShowStatusChange(boolean isShowing);
        //获取保存上一次最后输入的key
        String getSaveKey();
    }

    public void init(CommentInputBarChangeListener listener,CharSequence hint) {
        this.mCommentInputBarChangeListener = listener;
        //检查是否能匹配上最后一次打开输入栏时的key
        if (mCommentInputBarChangeListener!=null && !TextUtils.isEmpty(mCommentInputBarChangeListener.getSaveKey()) && !TextUtils.isEmpty(mLastImputMessageString) && !TextUtils.isEmpty(mLastSaveLastStringKey)) {
            // Reached only when the current save key, the saved draft and the key saved with it
            // are all non-empty. Example: closing the bar with "nice" while getSaveKey returns
            // "p1" stores "nice" under "p1". A later init whose key is "p1" restores "nice" with
            // the cursor at its end, while a key of "p2" clears the field.
            if (mCommentInputBarChangeListener.getSaveKey().equals(mLastSaveLastStringKey)) {
                //key值相同,则使用上一次输入的字符串
                mInputMessageEditText.setText(mLastImputMessageString);
                mInputMessageEditText.setSelection(mLastImputMessageString.length());
            }else {
                mInputMessageEditText.setText("");
            }
        }else {
            mInputMessageEditText.setText("");
        }
        mInputMessageEditText.setHint(hint);
    }

    /**
     * Without a listener nothing is saved or reported. On a hide, the trimmed text and the current
     * save key are stored before the listener is told, so init can restore them later.
     */
    private void onInputShowStatusChange(boolean isShowing) {
        if (mCommentInputBarChangeListener!=null) {
            if (!isShowing) {//记录本次输入的内容
                mLastImputMessageString = mInputMessageEditText.getText().toString().trim();
                mLastSaveLastStringKey = mCommentInputBarChangeListener.getSaveKey();
            }
            mCommentInputBarChangeListener.onInputShowStatusChange(isShowing);
        }
    }


}
