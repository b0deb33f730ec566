/*
 * Backs the photo-mode camera controls: a shutter button and a sounds button. Shutter clicks, with
 * fast repeats filtered, become onClickTakePicture. Shutter press and release become onPlayVoice
 * and onStopPlayVoice through TouchImageView's custom listener. The sounds button toggles a
 * two-state mode, tells the listener whether the sounds bar opens and swaps its icon.
 * setTakePictureButtonImage remembers the chosen voice icon, and closing the bar shows it again.
 * The "enableFunnyVoice" argument, true by default, shows or hides the sounds button and its tip.
 */
package callara.client.android.petstar.ui.media.picker;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.widget.TouchImageView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class CameraPhotoControllFragment extends PetstarFragment {
    /**
     * None means the sounds bar is closed and FunnyVoices means open; only switchDisplayBarMode
     * changes it.
     */
    private enum DisplayBarMode {
        FunnyVoices, None
    }

    public interface CameraPhotoControllFragmentListener {
        void onClickTakePicture();

        void onClickSounds(boolean open);

        void onPlayVoice();

        void onStopPlayVoice();
    }

    private TouchImageView mTakePictureImageView;
    private FrescoImageView mSoundsImageView;
    private DisplayBarMode mDisplayBarMode = DisplayBarMode.None;

    private CameraPhotoControllFragmentListener mPhotoControllFragmnetListener;
    private Uri mLastChoiceVoiceIconUri;
    /**
     * Press and release drive voice playback separately from the click that takes the picture, so
     * one tap can trigger both.
     */
    private TouchImageView.CustomTouchListener mCustomTouchListener = new TouchImageView.CustomTouchListener() {
        @Override
        public void onTouch() {
            if (mPhotoControllFragmnetListener != null) {
                mPhotoControllFragmnetListener.onPlayVoice();
            }
        }

        @Override
        public void onTouchUp() {
            if (mPhotoControllFragmnetListener != null) {
                mPhotoControllFragmnetListener.onStopPlayVoice();
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them;
     * settings travel in the arguments bundle from newInstance.
     */
    public CameraPhotoControllFragment() {
    }


    public static CameraPhotoControllFragment newInstance(boolean enableFunnyVoice) {
        CameraPhotoControllFragment fragment = new CameraPhotoControllFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("enableFunnyVoice", enableFunnyVoice);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picker_camera_photo_controller, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initPhotoViews(view);
    }

    private void initPhotoViews(View view) {
        mTakePictureImageView = (TouchImageView) view.findViewById(R.id.take_pic);
        mSoundsImageView = (FrescoImageView) view.findViewById(R.id.sounds);

        // Missing arguments count as enabled. INVISIBLE rather than GONE keeps the layout's
        // spacing.
        if (getArguments() == null || getArguments().getBoolean("enableFunnyVoice", true)) {
            view.findViewById(R.id.tip_text_view).setVisibility(View.VISIBLE);
            mSoundsImageView.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.tip_text_view).setVisibility(View.INVISIBLE);
            mSoundsImageView.setVisibility(View.INVISIBLE);
        }

        mTakePictureImageView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mPhotoControllFragmnetListener != null) {
                    mPhotoControllFragmnetListener.onClickTakePicture();
                }
            }
        });
        mSoundsImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The branch reads the mode from before this click, since switchDisplayBarMode
                // flips it only at the end. Opening sends true and shows the unpressed drawable.
                // Closing sends false and shows the remembered voice icon, or the pressed drawable
                // when none is remembered.
                if (mDisplayBarMode == DisplayBarMode.None) {
                    if (mPhotoControllFragmnetListener != null) {
                        mPhotoControllFragmnetListener.onClickSounds(true);
                    }
                    mSoundsImageView.setImageURI(UriUtils.newWithResourceId(R.drawable.picker_camera_photo_sound_unpress));
                } else {
                    if (mPhotoControllFragmnetListener != null) {
                        mPhotoControllFragmnetListener.onClickSounds(false);
                    }
                    if (mLastChoiceVoiceIconUri == null) {
                        mSoundsImageView.setImageURI(UriUtils.newWithResourceId(R.drawable.picker_camera_photo_sound_press));
                    } else {
                        mSoundsImageView.setImageURI(mLastChoiceVoiceIconUri);
                    }
                }
                switchDisplayBarMode();
            }
        });

        mTakePictureImageView.setOnCustomTouchListener(mCustomTouchListener);

        // This stores the unpressed drawable as the remembered voice icon and shows it. The next
        // line then sets the shown image to Uri.EMPTY while the remembered URI stays for the close
        // branch.
        setTakePictureButtonImage(UriUtils.newWithResourceId(R.drawable.picker_camera_photo_sound_unpress));
        mSoundsImageView.setImageURI(Uri.EMPTY);
    }

    /**
     * Flips only the mode: it neither changes the icon nor notifies the listener.
     */
    public void switchDisplayBarMode() {
        if (mDisplayBarMode == DisplayBarMode.None) {
            mDisplayBarMode = DisplayBarMode.FunnyVoices;
        } else {
            mDisplayBarMode = DisplayBarMode.None;
        }
    }

    public void setPhotoControllFragmnetListener(CameraPhotoControllFragmentListener listener) {
        mPhotoControllFragmnetListener = listener;
    }

    /**
     * Before the view exists this returns without storing anything, so early calls are lost. A
     * null uri clears the remembered icon and shows the unpressed drawable; the next close then
     * shows the pressed drawable.
     */
    public void setTakePictureButtonImage(Uri uri) {
        if (mSoundsImageView == null) {
            return;
        }
        mLastChoiceVoiceIconUri = uri;

        if (mLastChoiceVoiceIconUri == null) {
            mSoundsImageView.setImageURI(UriUtils.newWithResourceId(R.drawable.picker_camera_photo_sound_unpress));
        } else {
            mSoundsImageView.setImageURI(mLastChoiceVoiceIconUri);
        }
    }
}
