/*
 * A chat input bar that lets the user switch between typing, holding a voice-record button, an
 * emoji/sticker panel (FacePanel) and an attachment panel (AddPanel), and passes the results to
 * listeners. Panel visibility is driven by clicks and by keyboard show/hide callbacks that
 * listenKeyBoard registers. When the keyboard is up, a panel click only records the wanted panel
 * in isOpenFaceOrAdd and mPanelMode and hides the keyboard; the hide callback then opens that
 * panel. Picker results come back through the onChoice methods into AddPanel, and AddPanel's
 * choose callbacks close the panels and go to mAddPanelListener.
 */
package callara.client.android.petstar.ui.message.bar;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.FaceChildBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.entity.Location;
import callara.client.android.library.entity.MapFace;
import callara.client.android.library.entity.PetCard;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.map.MapFacePageView;
import callara.client.android.petstar.ui.face.pet.IconFaceItem;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.List;

/**
 * Vertical LinearLayout inflated from message_bar. It acts as the AddPanel's listener, watches its
 * own EditText to swap the add/send icon, and receives voice-recording events from an attached
 * AudioRecordView.
 */
public class MessageBar extends LinearLayout implements AddPanel.AddPanelListener, TextWatcher, AudioRecordView.OnInputVoiceListener {

    private EditText mInputMessageEditText;
    private Button mInputVoiceButton;
    private ImageView mFaceBtn;
    private ImageView mAddOrSendBtn;
    private ImageView mVoiceBtn;
    private FacePanel mFacePanel;
    private AddPanel mAddPanel;

    /**
     * Receives forwarded AddPanel choices; stays null until setAddPanelListener is called, and
     * each forward is skipped while it is null.
     */
    private AddPanel.AddPanelListener mAddPanelListener;

    private MessageBarListener mMessageBarListener;

    /**
     * Which panel is open or pending. It is read together with isShowFaceOrAdd and isOpenFaceOrAdd
     * to decide whether a button click toggles back to the keyboard.
     */
    private PanelMode mPanelMode;

    private InputMode mInputMode = InputMode.Text;

    /**
     * Keyboard visibility as last reported by the listener from listenKeyBoard; without that
     * listener it stays false, and panels open directly.
     */
    private boolean isShowSoftKeyBoard;
    /**
     * True while the face or add panel is shown; onBackKeyDown consumes the back key only in this
     * state.
     */
    private boolean isShowFaceOrAdd;
    /**
     * Pending request, set just before hiding the keyboard, so that onKeyBoardHide opens the panel
     * named by mPanelMode; both keyboard callbacks reset it.
     */
    private boolean isOpenFaceOrAdd;
    private AudioRecordViewAdapter mAudioRecordViewAdapter;

    public interface MessageBarListener {
        void onInputMapFace(MapFace mapFace);

        void onInputMessage(CharSequence message);

        void onInputVoice(Uri uri, long duration);

        void onTouchVoiceRecorder();
    }

    public MessageBar(Context context) {
        super(context);
        initView();
    }

    public MessageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MessageBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Turns a tapped sticker into a MapFace (package id, picture id, name, image) and hands it to
     * the bar listener; taps are ignored while no listener is set.
     */
    private MapFacePageView.OnMapFaceListener mOnMapFaceListener = new MapFacePageView.OnMapFaceListener() {

        @Override
        public void onMapFaceClicked(FaceSourceBean mapFaceBean, FaceChildBean mapFaceChildBean) {
            if (mMessageBarListener != null) {
                MapFace mapFace = new MapFace();
                mapFace.mapsId = mapFaceBean.package_id;
                mapFace.picId = mapFaceChildBean.id;
                mapFace.name = mapFaceChildBean.name;
                mapFace.attachmentUri = mapFaceChildBean.image;
                mMessageBarListener.onInputMapFace(mapFace);
            }
        }
    };


    /**
     * Each constructor calls this after field initializers have run, so mOnClickListener and
     * mGesture already exist here, though click listeners are attached only in onAttachedToWindow.
     */
    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.message_bar, this);
        setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.page_grey_bg));
        mFaceBtn = findViewById(R.id.face_btn);
        mAddOrSendBtn = findViewById(R.id.add_btn);
        mVoiceBtn = findViewById(R.id.voice_input_text);
        mInputMessageEditText = findViewById(R.id.message_edit);
        mInputVoiceButton = findViewById(R.id.message_input_voice);
        FrameLayout faceAndAddLayout = findViewById(R.id.message_bar_panel_layout);

        mFaceBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
        mAddOrSendBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
        mVoiceBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
        mInputMessageEditText.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
        mInputVoiceButton.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());

        // The stored soft keyboard height, not the screen height, sizes both panels so a panel
        // takes the same space the keyboard did.
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int screenHeight = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());

        mFacePanel = new FacePanel(getContext(), screenWidth, screenHeight, true);
        mFacePanel.setVisibility(View.GONE);
        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);

        mFacePanel.setOnIconFaceItemClickedListener(new IconFacePageView.OnIconFaceListener() {
            @Override
            public void onIconFaceBackspaceClicked() {
                IconFacePageView.backspace(mInputMessageEditText);
            }

            @Override
            public void onIconFaceClicked(IconFaceItem iconFaceItem) {
                IconFacePageView.input(mInputMessageEditText, iconFaceItem);
            }
        });
        mFacePanel.setOnMapFaceItemClickedListener(mOnMapFaceListener);
        faceAndAddLayout.addView(mFacePanel);
        ViewGroup.LayoutParams faceLayoutParams = mFacePanel.getLayoutParams();

        faceLayoutParams.height = screenHeight;
        mFacePanel.setLayoutParams(faceLayoutParams);

        mAddPanel = new AddPanel(getContext());
        mAddPanel.setVisibility(View.GONE);
        faceAndAddLayout.addView(mAddPanel);
        // The add panel is given the same stored keyboard height as the face panel.
        ViewGroup.LayoutParams addLayoutParams = mFacePanel.getLayoutParams();
        addLayoutParams.height = screenHeight;
        mAddPanel.setLayoutParams(addLayoutParams);
        mAddPanel.setListener(this);
    }

    /**
     * Click and text listeners are attached on each attach to the window rather than in initView.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFaceBtn.setOnClickListener(mOnClickListener);
        mAddOrSendBtn.setOnClickListener(mOnClickListener);
        mVoiceBtn.setOnClickListener(mOnClickListener);
        mInputMessageEditText.setOnClickListener(mOnClickListener);
        mInputMessageEditText.addTextChangedListener(this);
        mInputVoiceButton.setOnClickListener(mOnClickListener);
    }

    /**
     * Null becomes an empty string, and the caret moves to the end. The icon is refreshed
     * explicitly because the text watcher may not be attached yet when a draft is restored before
     * attachment.
     */
    public void setInputDraft(String draft) {
        if (draft == null) {
            draft = "";
        }
        mInputMessageEditText.setText(draft);
        mInputMessageEditText.setSelection(mInputMessageEditText.getText().length());
        isEmptyContent(mInputMessageEditText.getText().toString());
    }

    /**
     * Returns "" when ValidationUtils judges the text empty, so a draft of blank content is not
     * kept.
     */
    public String getInputDraft() {
        return ValidationUtils.isEmptyContent(mInputMessageEditText.getText().toString()) ? "" : mInputMessageEditText.getText().toString();
    }


    /**
     * Only forwards the conversation target to AddPanel; the bar itself does not use it.
     */
    public void setTarget(int messageType, long targetId) {
        mAddPanel.setTarget(messageType, targetId);
    }

    /**
     * Requires the view's context to be an Activity, or the cast throws ClassCastException. Both
     * callbacks end by clearing isOpenFaceOrAdd, so a pending panel request lasts for one keyboard
     * transition only.
     */
    public void listenKeyBoard() {
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot((Activity) getContext()),
                new KeyBoardUtils.OnKeyBoardListener() {
                    @Override
                    public void onKeyBoardShow(int height) {
                        // Each reported height is saved, so the next bar created reads it in
                        // initView, and the face panel is resized to it at once.
                        mPanelMode = null;
                        SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), height);
                        ViewGroup.LayoutParams faceLayoutParams = mFacePanel.getLayoutParams();
                        faceLayoutParams.height = height;
                        mFacePanel.setLayoutParams(faceLayoutParams);
                        mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), height);
                        if (isOpenFaceOrAdd) {
                            if (mPanelMode == PanelMode.Face) {
                                mFacePanel.setVisibility(View.VISIBLE);
                            } else if (mPanelMode == PanelMode.Add) {
                                mAddPanel.setVisibility(View.VISIBLE);
                            }
                        }

                        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);

                        isShowSoftKeyBoard = true;
                        isShowFaceOrAdd = false;
                        isOpenFaceOrAdd = false;
                    }

                    @Override
                    public void onKeyBoardHide() {
                        if (isOpenFaceOrAdd) {
                            if (mPanelMode == PanelMode.Face) {
                                showFaceLayout();
                                mAddPanel.setVisibility(View.GONE);
                            } else if (mPanelMode == PanelMode.Add) {
                                showAddLayout();
                                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                                mFacePanel.setVisibility(View.GONE);
                            }
                        } else {
                            isShowFaceOrAdd = false;
                            mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                            mFacePanel.setVisibility(View.GONE);
                            mAddPanel.setVisibility(View.GONE);
                        }
                        isOpenFaceOrAdd = false;
                        isShowSoftKeyBoard = false;
                    }
                });
    }

    /**
     * Field initializer runs after super(), so getContext() is already available.
     */
    GestureDetector mGesture = new GestureDetector(getContext(), new GestureListener());

    /**
     * Lets the bar take the touch stream from its children when the detector returns true; see
     * GestureListener for which gestures those are.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mGesture.onTouchEvent(ev);
    }

    /**
     * onDown returns false, so the down event is not taken. A scroll is taken when its vertical
     * distance exceeds the horizontal one: distanceY 12 and distanceX 5 gives true, while 4 and 9
     * gives false. Any fling is taken.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }


    }

    private void clearKeyBoardListener() {
        KeyBoardUtils.clearKeyBoardListener(mInputMessageEditText);
    }

    /**
     * Any previous adapter is released first. A null view only releases the old adapter; otherwise
     * the new adapter ties the record button to the view for the given duration, and this bar
     * becomes the view's listener.
     */
    public void setAudioRecordView(AudioRecordView view, int duration) {
        if (mAudioRecordViewAdapter != null) {
            mAudioRecordViewAdapter.release();
        }
        if (view != null) {
            mAudioRecordViewAdapter = new AudioRecordViewAdapter(mInputVoiceButton, view, duration);
            view.setAudioRecordViewAdapter(mAudioRecordViewAdapter);
            view.setListener(this);
            mAudioRecordViewAdapter.init();
        }
    }

    /**
     * Runs the face button click, then selects the given page. If the face panel is already open,
     * that click switches to the keyboard before the page is set.
     */
    public void showFacePanel(long index) {
        mOnClickListener.onClick(mFaceBtn);
        mFacePanel.showFace(index);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs after every edit, so the icon tracks content: send when there is text, add when empty.
     */
    @Override
    public void afterTextChanged(Editable s) {
        isEmptyContent(s.toString());
    }

    private void isEmptyContent(String text) {
        if (!ValidationUtils.isEmptyContent(text)) {
            mAddOrSendBtn.setImageResource(R.drawable.message_bar_input_send_button);
        } else {
            mAddOrSendBtn.setImageResource(R.drawable.message_bar_input_add_button);
        }
    }

    @Override
    public void onStartInputVoice() {
        if (mMessageBarListener != null) {
            mMessageBarListener.onTouchVoiceRecorder();
        }
    }

    @Override
    public void onInputVoice(Uri uri, long duration) {
        if (mMessageBarListener != null) {
            mMessageBarListener.onInputVoice(uri, duration);
        }
    }

    @Override
    public void onCancelInputVoice() {

    }

    /**
     * Posted to the view's message queue before touching UI. A toast appears only when the wrapped
     * exception is an UnsupportedOperationException; every other failure, including a null
     * exception, is dropped silently.
     */
    @Override
    public void onInputVoiceFail(final ClientException clientException, final String error) {
        post(new Runnable() {
            @Override
            public void run() {
                if (clientException == null || clientException.getException() == null
                        || !(clientException.getException() instanceof UnsupportedOperationException)) {
                    return;
                }
                ToastUtils.show(getContext(), error);
            }
        });
    }

    /**
     * Shared by all five controls and dispatched on view id. Face and add clicks use the same
     * three-way rule: toggle back to the keyboard when their own panel is showing, request via the
     * keyboard-hide callback when the keyboard is up, or show directly otherwise.
     */
    private View.OnClickListener mOnClickListener = new callara.client.android.uilibrary.utils.OnClickListener() {
        @Override
        public void onSafeClick(View v) {

            switch (v.getId()) {
                case R.id.message_edit:
                    if (!isShowFaceOrAdd) {
                        // INVISIBLE rather than GONE keeps the panel's height reserved while the
                        // keyboard comes up.
                        mFacePanel.setVisibility(View.INVISIBLE);
                        mAddPanel.setVisibility(View.INVISIBLE);
                    }
                    mInputMessageEditText.setFocusable(true);
                    mInputMessageEditText.requestFocus();
                    KeyBoardUtils.showSoftInput(getContext(), mInputMessageEditText);
                    break;
                case R.id.face_btn:
                    // A second tap on the face button while the face panel shows goes back to
                    // typing through the edit text's own click branch.
                    if (isShowFaceOrAdd && mPanelMode == PanelMode.Face) {
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                        mInputMessageEditText.performClick();
                    } else {
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                        // With the keyboard up, the panel opens later in onKeyBoardHide; opening
                        // it now would stack it with the keyboard.
                        if (isShowSoftKeyBoard) {
                            isOpenFaceOrAdd = true;
                            mPanelMode = PanelMode.Face;
                            KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
                        } else {
                            showFaceLayout();
                            mAddPanel.setVisibility(View.GONE);
                        }
                        // A panel is for text, so voice mode is left.
                        changeMode(InputMode.Text);
                    }
                    break;
                // From voice mode, changeMode refocuses and clicks the edit text, which opens the
                // keyboard.
                case R.id.voice_input_text:
                    hideAll();
                    changeMode();
                    break;
                case R.id.add_btn:
                    // Trimmed text decides between send and panel. For "  hi ", "hi" is sent, and
                    // clearing the field makes afterTextChanged set the add icon again.
                    String text = mInputMessageEditText.getText().toString().trim();
                    if (text.length() > 0) {
                        mInputMessageEditText.setText("");
                        if (mMessageBarListener != null) {
                            mMessageBarListener.onInputMessage(text);
                        }
                    } else {
                        if (isShowFaceOrAdd && mPanelMode == PanelMode.Add) {
                            mInputMessageEditText.performClick();
                        } else {
                            if (isShowSoftKeyBoard) {
                                isOpenFaceOrAdd = true;
                                mPanelMode = PanelMode.Add;
                                KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
                            } else {
                                showAddLayout();
                                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                                mFacePanel.setVisibility(View.GONE);
                            }
                            changeMode(InputMode.Text);
                        }
                    }
                    // Logged on every add/send click, whichever branch ran.
                    UmengStatistics.addStatisticEvent(37015006, 4L);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * bringToFront puts this panel above the face panel in the shared FrameLayout; the caller
     * hides the other one.
     */
    private void showAddLayout() {
        mAddPanel.bringToFront();
        mAddPanel.setVisibility(View.VISIBLE);
        mPanelMode = PanelMode.Add;
        isShowFaceOrAdd = true;
    }

    private void showFaceLayout() {
        mFacePanel.bringToFront();
        mFacePanel.setVisibility(View.VISIBLE);
        mPanelMode = PanelMode.Face;
        isShowFaceOrAdd = true;
    }

    /**
     * hideAll runs before the panels and audio adapter are released, and the keyboard listener is
     * cleared last.
     */
    public void release() {
        hideAll();
        if (mAddPanel != null) {
            mAddPanel.release();
        }
        if (mFacePanel != null) {
            mFacePanel.release();
        }
        if (mAudioRecordViewAdapter != null) {
            mAudioRecordViewAdapter.release();
        }

        clearKeyBoardListener();
    }

    /**
     * With the keyboard up, this only hides the keyboard. Because no request is pending,
     * onKeyBoardHide then closes both panels, so the end state matches the else branch. Exceptions
     * are printed and swallowed, so callers never see them.
     */
    public void hideAll() {
        try {
            if (isShowSoftKeyBoard) {
                KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
            } else {
                isShowFaceOrAdd = false;
                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                mFacePanel.setVisibility(View.GONE);
                mAddPanel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True means the back press was used to close a panel and the caller should not handle it
     * further.
     */
    public boolean onBackKeyDown() {
        if (isShowFaceOrAdd) {
            hideAll();
            return true;
        }
        return false;
    }

    private static enum PanelMode {
        Face, Add
    }

    private enum InputMode {
        Text, Voice
    }

    /**
     * Toggles between text and voice. Entering voice also closes the keyboard and panels, and
     * leaving it reopens typing by clicking the edit text.
     */
    private void changeMode() {
        if (mInputMode == InputMode.Text) {
            changeMode(InputMode.Voice);
            hideAll();
        } else {
            changeMode(InputMode.Text);
            mInputMessageEditText.requestFocus();
            mInputMessageEditText.performClick();
        }
    }

    /**
     * Only swaps which input control is visible and the voice button icon. It does not touch the
     * panels or the keyboard.
     */
    private void changeMode(InputMode inputMode) {
        if (inputMode == InputMode.Text) {
            mVoiceBtn.setImageResource(R.drawable.message_bar_input_voice_button);
            mInputMessageEditText.setVisibility(View.VISIBLE);
            mInputVoiceButton.setVisibility(View.GONE);
            mInputMode = InputMode.Text;
        } else {
            mVoiceBtn.setImageResource(R.drawable.message_bar_input_text_button);
            mInputMessageEditText.setVisibility(View.GONE);
            mInputVoiceButton.setVisibility(View.VISIBLE);
            mInputMode = InputMode.Voice;
        }
    }

    public void requestInputFocus() {
        if (mInputMessageEditText != null) {
            mInputMessageEditText.requestFocus();
        }
    }

    public void setMessageBarListener(MessageBarListener messageBarListener) {
        mMessageBarListener = messageBarListener;
    }

    public void setAddPanelListener(AddPanel.AddPanelListener addPanelListener) {
        mAddPanelListener = addPanelListener;
    }

    /**
     * Picker results go back to AddPanel, which reports the final choice through the onChoose
     * callbacks below.
     */
    public void onChoiceImage(Uri uri) {
        if (mAddPanel != null) {
            mAddPanel.onChoiceImage(uri);
        }
    }

    public void onChoiceImages(List<Uri> uriList) {
        if (mAddPanel != null) {
            mAddPanel.onChoiceImages(uriList);
        }
    }

    public void onPickerVideo(String videoPath) {
        if (mAddPanel != null) {
            mAddPanel.onPickerVideo(videoPath);
        }
    }

    public void onChoiceLocation(Location location) {
        if (mAddPanel != null) {
            mAddPanel.onChoiceLocation(location);
        }
    }

    public void onChoicePet(PetBean pet) {
        if (mAddPanel != null) {
            mAddPanel.onChoicePet(pet);
        }
    }

    /**
     * Each onChoose callback closes the keyboard or panels before forwarding, and the forward is
     * skipped when no add-panel listener is set.
     */
    @Override
    public void onChoosePictures(Uri... uris) {
        hideAll();
        if (mAddPanelListener != null) {
            mAddPanelListener.onChoosePictures(uris);
        }
    }

    @Override
    public void onChooseVideo(String videoPath) {
        hideAll();
        if (mAddPanelListener != null) {
            mAddPanelListener.onChooseVideo(videoPath);
        }
    }

    @Override
    public void onChooseLocation(Location location) {
        hideAll();
        if (mAddPanelListener != null) {
            mAddPanelListener.onChooseLocation(location);
        }
    }

    @Override
    public void onChoosePetCard(PetCard petCard) {
        hideAll();
        if (mAddPanelListener != null) {
            mAddPanelListener.onChoosePetCard(petCard);
        }
    }

    @Override
    public void onChooseGift() {
        hideAll();
        if (mAddPanelListener != null) {
            mAddPanelListener.onChooseGift();
        }
    }
}
