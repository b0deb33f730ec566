/*
 * A comment input bar that combines a text field, an emoji panel and one attached picture, and
 * reports sent text and the shown or hidden state of its input area to a single listener. The
 * emoji panel sits below the inflated layout and is sized to the soft keyboard height, so
 * switching between keyboard and panel keeps the bar at the same height. Switching is driven by
 * three pieces of state: whether the keyboard is up, the panel's visibility (GONE, INVISIBLE as a
 * placeholder, or VISIBLE), and the last show state sent to the listener, which stops true or
 * false from being reported twice in a row. The host calls listenKeyBoard to enable keyboard
 * tracking, forwards onActivityResult and back presses, and calls release at the end.
 */
package callara.client.android.petstar.ui.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.pet.IconFaceItem;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.message.bar.FacePanel;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.PetstarEditText;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

public class PictureCommentInputBar extends LinearLayout {

    /**
     * Request code for the picture edit screen; onActivityResult reacts only to this code, so the
     * host must pass the result through with it unchanged.
     */
    private static final int REQUEST_CODE_EDIT_COMMENT_PICTURE = 2432;

    /**
     * Optional; every use checks it for null first.
     */
    private PictureCommentInputBarChangeListener mPictureCommentInputBarChangeListener;

    //点击表情
    private ImageView mFaceBtn;
    //点击照片
    private FrescoImageView mPictureBtn;

    private PetstarEditText mInputMessageEditText;
    private TextView mDoneButton;

    // 表情面板
    private FacePanel mFacePanel;
    // 键盘是否弹出
    private boolean isShowSoftKeyBoard;

    //上次通知的输入区显示状态
    private boolean isLastInputShowStatus;

    /**
     * The chosen picture; null means none, and the picture button then offers camera or gallery
     * instead of opening the edit screen.
     */
    private Uri mPhotoUri;

    public PictureCommentInputBar(Context context) {
        super(context);
        initView();
    }

    public PictureCommentInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PictureCommentInputBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.input_bar_picture_comment, this);

        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        // Height saved by earlier onKeyBoardShow calls, used to size the panel before the keyboard
        // has been measured again.
        int systemKeyBoardHeight = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());

        mFacePanel = new FacePanel(getContext(), screenWidth, systemKeyBoardHeight, false);
        mFacePanel.setVisibility(GONE);
        mFacePanel.setOnIconFaceItemClickedListener(new IconFacePageView.OnIconFaceListener() {
            @Override
            public void onIconFaceBackspaceClicked() {
                IconFacePageView.backspace(mInputMessageEditText);
            }

            @Override
            public void onIconFaceClicked(IconFaceItem item) {
                IconFacePageView.input(mInputMessageEditText, item);
            }
        });

        // Added after the inflated row, so with vertical orientation the panel lies below it,
        // where the keyboard would appear.
        addView(mFacePanel);
        ViewGroup.LayoutParams layoutParams = mFacePanel.getLayoutParams();
        layoutParams.height = systemKeyBoardHeight;
        mFacePanel.setLayoutParams(layoutParams);
        // setSize gets the same height as the layout params so the face pages fit the panel's box.
        mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), systemKeyBoardHeight);

        mFaceBtn = (ImageView) findViewById(R.id.face_btn);
        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
        mFaceBtn.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Three cases: keyboard up switches to the panel; panel open goes back to the
                // keyboard; neither opens the panel alone and reports the input area as shown. The
                // icon shows what the next tap will do.
                if (isShowSoftKeyBoard) {
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    mFacePanel.setVisibility(VISIBLE);
                    // Cleared before hiding the keyboard so onKeyBoardHide, which acts only while
                    // this is true, leaves the panel visible and does not report the input area as
                    // hidden.
                    isShowSoftKeyBoard = false;
                    KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
                } else {
                    if (mFacePanel.getVisibility() == VISIBLE) {
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                        // Runs the message_edit branch of mOnClickListener, which raises the
                        // keyboard; onKeyBoardShow then hides the panel after a delay.
                        mInputMessageEditText.performClick();
                    } else {
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                        mFacePanel.setVisibility(VISIBLE);
                        if (!isLastInputShowStatus) {
                            isLastInputShowStatus = true;
                            if (mPictureCommentInputBarChangeListener != null) {
                                LogUtils.d("demo", "onShowInputMethod");
                                mPictureCommentInputBarChangeListener.onInputShowStatusChange(true);
                            }
                        }
                    }
                }
            }
        });
        mFaceBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarAndVistorTouchListener());

        //选择照片
        mPictureBtn = (FrescoImageView) findViewById(R.id.picture_btn);
        mPictureBtn.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // With no picture, the sheet maps index 0 to the camera and index 1 to the picker.
                // The result goes to the activity's picker module, not this view; mPhotoUri
                // changes only through setChoicePicture.
                if (mPhotoUri == null) {
                    // The activity's fragment manager and picker module are needed, so in any
                    // other context the tap does nothing.
                    if (getContext() instanceof PetstarActivity) {
                        ActionSheet.createBuilder(getContext(), ((PetstarActivity) getContext()).getSupportFragmentManager())
                                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_108))
                                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                if (index == 0) {
                                    ((PetstarActivity) getContext()).getPickerModule().launchSystemCameraToPictureForResult();
                                } else if (index == 1) {
                                    ((PetstarActivity) getContext()).getPickerModule().launchPickerForResult();
                                }
                            }

                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }
                        }).show();
                    }
                } else {
                    // With a picture, opens the edit screen on that single URI at index 0; a
                    // listener must also be set.
                    if (mPictureCommentInputBarChangeListener != null && getContext() instanceof PetstarActivity) {
                        ShowImagesActivity.launchToEdit(
                                (PetstarActivity) getContext(), REQUEST_CODE_EDIT_COMMENT_PICTURE, new String[]{mPhotoUri.toString()}, 0);
                    }
                }
            }
        });
        mPictureBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarAndVistorTouchListener());

        mDoneButton = (TextView) findViewById(R.id.done_input_text);
        // Starts disabled; setDoneButton enables it once the text has a non-whitespace character.
        mDoneButton.setEnabled(false);
        mDoneButton.setOnClickListener(mOnClickListener);
        mDoneButton.setOnTouchListener(InterceptUtils.getInterceptAvatarAndVistorTouchListener());
        mInputMessageEditText = (PetstarEditText) findViewById(R.id.message_edit);
        mInputMessageEditText.setOnTouchListener(InterceptUtils.getInterceptAvatarAndVistorTouchListener());
        mInputMessageEditText.setOnClickListener(mOnClickListener);
        mInputMessageEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs after every edit, including the setText("") calls on send and reset, so
            // clearing the field disables the button again.
            public void afterTextChanged(Editable s) {
                setDoneButton();
            }
        });
    }

    /**
     * Shared by the done button and the edit text, told apart by view id.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.done_input_text:
                    // The trimmed text is sent, e.g. "  hi " sends "hi"; the button is enabled
                    // only for non-empty trimmed text, so content is never empty here. The field
                    // is cleared before the callback, then hideAll closes the keyboard or panel.
                    String content = mInputMessageEditText.getText().toString().trim();
                    mInputMessageEditText.setText("");
                    if (mPictureCommentInputBarChangeListener != null) {
                        mPictureCommentInputBarChangeListener.onInputMessage(content);
                    }
                    hideAll();
                    break;
                case R.id.message_edit:
                    // GONE becomes INVISIBLE so the panel keeps its space while the keyboard
                    // rises; a VISIBLE panel is left as is and hidden by onKeyBoardShow.
                    if (mFacePanel.getVisibility() == GONE) {
                        mFacePanel.setVisibility(INVISIBLE);
                    }
                    mInputMessageEditText.setFocusable(true);
                    mInputMessageEditText.requestFocus();
                    KeyBoardUtils.showSoftInput(getContext(), mInputMessageEditText);
                    break;
            }
        }
    };

    /**
     * Clears the picture first, so getChoicePicture returns null while the button is hidden.
     */
    public void hiddenPictureBtn() {
        setChoicePicture(null);
        mPictureBtn.setVisibility(View.GONE);
    }

    public void showPictureBtn() {
        mPictureBtn.setVisibility(View.VISIBLE);
    }


    /**
     * The context is cast to Activity. Until this is called isShowSoftKeyBoard never becomes true,
     * so the face button only opens and closes the panel.
     */
    public void listenKeyBoard() {
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot((Activity) getContext()),
                new KeyBoardUtils.OnKeyBoardListener() {

                    @Override
                    public void onKeyBoardShow(final int height) {
                        // The measured height is saved for the next bar and applied to the panel
                        // now, keeping panel and keyboard the same size.
                        SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), height);
                        ViewGroup.LayoutParams layoutParams = mFacePanel.getLayoutParams();
                        layoutParams.height = height;
                        mFacePanel.setLayoutParams(layoutParams);
                        mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), height);

                        if (!isLastInputShowStatus) {
                            isLastInputShowStatus = true;
                            if (mPictureCommentInputBarChangeListener != null) {
                                LogUtils.d("demo", "onShowInputMethod");
                                mPictureCommentInputBarChangeListener.onInputShowStatusChange(true);
                            }
                        }
                        // When switching from the panel to the keyboard, the panel becomes
                        // INVISIBLE after 200 ms instead of at once; INVISIBLE rather than GONE
                        // keeps its height so the bar does not jump while the keyboard animates
                        // in.
                        if (mFacePanel.getVisibility() == VISIBLE) {
                            mFacePanel.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mFacePanel.setVisibility(INVISIBLE);
                                }
                            }, 200);
                        }
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                        isShowSoftKeyBoard = true;
                    }

                    @Override
                    public void onKeyBoardHide() {
                        // Acts only when the keyboard was tracked as shown; the face button clears
                        // that flag first, so switching to the panel does not collapse it.
                        if (isShowSoftKeyBoard) {
                            mFacePanel.setVisibility(GONE);
                            mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);

                            if (isLastInputShowStatus) {
                                isLastInputShowStatus = false;
                                if (mPictureCommentInputBarChangeListener != null) {
                                    LogUtils.d("demo", "onHideInputMethod");
                                    mPictureCommentInputBarChangeListener.onInputShowStatusChange(false);
                                }
                            }

                            isShowSoftKeyBoard = false;
                        }
                    }
                });
    }

    /**
     * The previous limit listener is removed first so repeated calls don't stack length limits.
     */
    public void setMaxLength(int maxLength) {
        EditTextUtil.clearLimitLengthListener(mInputMessageEditText);
        EditTextUtil.autoLimitLength(mInputMessageEditText, maxLength, false);
    }

    public void requestInputFocus() {
        if (mInputMessageEditText != null) {
            mInputMessageEditText.setFocusable(true);
            mInputMessageEditText.requestFocus();
        }
    }

    /**
     * Clears the hint as well; setInputEditTextHint sets a new one.
     */
    public void resetInputEditText() {
        mInputMessageEditText.setText("");
        mInputMessageEditText.setHint("");
    }


    public void setChoicePicture(Uri photoUri) {
        mPhotoUri = photoUri;
        // A null URI clears the button image along with the field.
        mPictureBtn.setImageURI(photoUri);
    }

    /**
     * Whitespace-only text counts as empty: "   " leaves the button grey and disabled.
     */
    private void setDoneButton() {
        if (TextUtils.isEmpty(mInputMessageEditText.getText().toString().trim())) {
            mDoneButton.setBackgroundResource(R.drawable.corners_bar_comment_sendbutton_background_while);
            mDoneButton.setTextColor(Color.parseColor("#b2b2b2"));
            mDoneButton.setEnabled(false);
        } else {
            mDoneButton.setBackgroundResource(R.drawable.corners_bar_comment_sendbutton_background_orange);
            mDoneButton.setTextColor(Color.parseColor("#ffffff"));
            mDoneButton.setEnabled(true);
        }
    }

    public Uri getChoicePicture() {
        return mPhotoUri;
    }

    public void setInputEditTextHint(CharSequence str) {
        mInputMessageEditText.setHint(str);
    }

    /**
     * Takes the same path as tapping the field: focus, placeholder panel, keyboard.
     */
    public void showInputKeyBoard() {
        mInputMessageEditText.performClick();
    }

    /**
     * Same steps as the message_edit branch of mOnClickListener, done directly rather than through
     * the click.
     */
    public void showInputBar() {
        mInputMessageEditText.setFocusable(true);
        mInputMessageEditText.requestFocus();
        if (mFacePanel.getVisibility() == GONE) {
            mFacePanel.setVisibility(INVISIBLE);
        }
        KeyBoardUtils.showSoftInput(getContext(), mInputMessageEditText);
    }

    /**
     * With the keyboard up, only the keyboard is hidden here; onKeyBoardHide then resets the panel
     * and icon and reports the hidden state, and the delayed GONE covers a panel left INVISIBLE.
     * Otherwise the reset and report happen here.
     */
    public void hideAll() {
        if (isShowSoftKeyBoard) {
            KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFacePanel.setVisibility(GONE);
                }
            }, 200);
        } else {
            mFacePanel.setVisibility(GONE);
            mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
            if (isLastInputShowStatus) {
                isLastInputShowStatus = false;
                if (mPictureCommentInputBarChangeListener != null) {
                    LogUtils.d("demo", "onHideInputMethod");
                    mPictureCommentInputBarChangeListener.onInputShowStatusChange(false);
                }
            }
        }
    }

    /**
     * Returns true when the back press closed the keyboard or a visible panel, false so the host
     * handles it; an INVISIBLE panel without a keyboard counts as closed.
     */
    public boolean onBackKeyDown() {
        if (isShowSoftKeyBoard || mFacePanel.getVisibility() == VISIBLE) {
            hideAll();
            return true;
        }
        return false;
    }

    /**
     * Removes keyboard tracking and then closes whatever is open.
     */
    public void release() {
        KeyBoardUtils.clearKeyBoardListener(mInputMessageEditText);
        hideAll();
    }

    /**
     * The edit screen returns the remaining URIs under "uris"; a missing or empty array means the
     * picture was removed, so it is cleared. A non-empty array leaves the current URI unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_EDIT_COMMENT_PICTURE: {
                if (resultCode == Activity.RESULT_OK) {
                    final String[] uris = data.getStringArrayExtra("uris");
                    if (uris == null || uris.length == 0) {
                        setChoicePicture(null);
                    }
                }
            }
            break;
        }
    }

    public void setPictureCommentInputBarChangeListener(PictureCommentInputBarChangeListener pictureCommentInputBarChangeListener) {
        this.mPictureCommentInputBarChangeListener = pictureCommentInputBarChangeListener;
    }

    /**
     * Consumes every touch so taps on empty parts of the bar do not reach views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * onInputMessage receives the trimmed, non-empty text; onInputShowStatusChange fires only when
     * the recorded show state actually changes.
     */
    public interface PictureCommentInputBarChangeListener {
        public void onInputMessage(CharSequence message);

        public void onInputShowStatusChange(boolean show);
    }

}
