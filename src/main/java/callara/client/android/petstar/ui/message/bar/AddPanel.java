package callara.client.android.petstar.ui.message.bar;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.entity.Location;
import callara.client.android.library.entity.PetCard;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.location.ChoiceLocationActivity;
import callara.client.android.petstar.ui.message.theme.ChoiceChatBackgroundActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;

import java.util.List;

public class AddPanel extends FrameLayout {
    /**
     * Chat target id and type, set by setTarget and passed to the chat background screen; both
     * stay 0 if setTarget is never called.
     */
    private long mTargetId;
    private int mTargetType;
    /**
     * Receives every chosen item; null before setListener or after release(), and then every
     * forwarding method does nothing.
     */
    private AddPanelListener mListener;


    public interface AddPanelListener {
        void onChoosePictures(Uri... uris);
        void onChooseVideo(String path);
        void onChooseLocation(Location location);
        void onChoosePetCard(PetCard petCard);
        void onChooseGift();
    }


    public AddPanel(Context context) {
        super(context);
        initView();
    }

    /**
     * Inflates the panel layout into this FrameLayout and points all seven icons at one shared
     * click listener, which tells them apart by view id.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_bar_add_layout, this);

        ImageView picture = (ImageView) findViewById(R.id.picture);
        ImageView camera = (ImageView) findViewById(R.id.camera);
        ImageView video = (ImageView) findViewById(R.id.video);
        ImageView location = (ImageView) findViewById(R.id.location);
        ImageView petcard = (ImageView) findViewById(R.id.petcard);
        ImageView chatTheme = (ImageView) findViewById(R.id.chattheme);
        ImageView giftgold = (ImageView) findViewById(R.id.gift);

        picture.setOnClickListener(mOnClickListener);
        camera.setOnClickListener(mOnClickListener);
        video.setOnClickListener(mOnClickListener);
        location.setOnClickListener(mOnClickListener);
        petcard.setOnClickListener(mOnClickListener);
        chatTheme.setOnClickListener(mOnClickListener);
        giftgold.setOnClickListener(mOnClickListener);
    }

    /**
     * Drops the listener reference, so results that arrive after the owner is gone are silently
     * discarded.
     */
    public void release() {
        mListener = null;
    }

    public void setListener(AddPanelListener listener) {
        mListener = listener;
    }

    public void setTarget(int targetType, long targetId) {
        mTargetType = targetType;
        mTargetId = targetId;
    }

    /**
     * Wraps a single picked image as a one-element varargs call, so the listener handles single
     * and multiple picks through the same method.
     */
    public void onChoiceImage(Uri uri) {
        if (null != uri) {
            if (mListener != null) {
                mListener.onChoosePictures(uri);
            }
        }
    }

    /**
     * An empty list is dropped like null, so the listener never receives a zero-length array;
     * toArray(new Uri[0]) produces an array sized to the list, e.g. three Uris give Uri[3].
     */
    public void onChoiceImages(List<Uri> uriList) {
        if (null != uriList && !uriList.isEmpty()) {
            if (mListener != null) {
                mListener.onChoosePictures(uriList.toArray(new Uri[0]));
            }
        }
    }

    /**
     * TextUtils.isEmpty covers both null and "", so only a non-empty path reaches the listener.
     */
    public void onPickerVideo(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            if (mListener != null) {
                mListener.onChooseVideo(filePath);
            }
        }
    }
    
    public void onChoiceLocation(Location location) {
        if (null != location) {
            if (mListener != null) {
                mListener.onChooseLocation(location);
            }
        }
    }

    /**
     * Wraps the chosen pet in a new PetCard, setting only its pet field, before forwarding; the
     * card is built only when a listener is present.
     */
    public void onChoicePet(PetBean pet) {
        if (null != pet) {
            if (mListener != null) {
                PetCard petCard = new PetCard();
                petCard.pet = pet;
                mListener.onChoosePetCard(petCard);
            }
        }
    }

    /**
     * Unlike the other results, the gift has no picker step and no input; the gift icon's tap
     * calls this directly.
     */
    public void onChoiceGift() {
        if (mListener != null) {
            mListener.onChooseGift();
        }
    }

    protected void openCamera() {
        // Every open* method checks that the context is a PetstarActivity, because the picker
        // module and the result-returning launches need that activity; hosted anywhere else, the
        // tap does nothing.
        if (getContext() instanceof PetstarActivity) {
            ((PetstarActivity) getContext()).getPickerModule().launchSystemCameraToPictureForResult();
        }
    }

    protected void openPhoto() {
        if (getContext() instanceof PetstarActivity) {
            ((PetstarActivity) getContext()).getPickerModule().launchMultilPickerForResult(9, null);
        }
    }

    protected void openVideo(){
        if (getContext() instanceof PetstarActivity) {
            ((PetstarActivity) getContext()).getPickerModule().launchRecordChatVideo();
        }
    }

    protected void openChooiceLocation() {
        if (getContext() instanceof PetstarActivity) {
            // Request code for the location picker result
            ChoiceLocationActivity.launch((PetstarActivity) getContext(), 64257);
        }
    }

    protected void openChooicePetCard() {
        if (getContext() instanceof PetstarActivity) {
            // Request code for the pet card picker result
            MyPetListActivity.launchToChoice((PetstarActivity) getContext(), 0, 64258);
        }
    }

    /**
     * Passes the stored target, so setTarget must run first or the screen opens for type 0 and id
     * 0.
     */
    protected void openSettingChatTheme(){
        if (getContext() instanceof PetstarActivity) {
            ChoiceChatBackgroundActivity.launch((PetstarActivity) getContext(), mTargetType, mTargetId);
        }
    }

    /**
     * Single listener for every icon; the gift case calls the listener directly, while the other
     * six cases open a screen whose result returns later.
     */
    private View.OnClickListener mOnClickListener = new callara.client.android.uilibrary.utils.OnClickListener() {

        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.picture:
                    openPhoto();
                    break;
                case R.id.camera:
                    openCamera();
                    break;
                case R.id.video:
                    openVideo();
                    break;
                case R.id.location:
                    openChooiceLocation();
                    break;
                case R.id.petcard:
                    openChooicePetCard();
                    break;
                case R.id.chattheme:
                    openSettingChatTheme();
                    break;
                case R.id.gift:
                    onChoiceGift();
                    break;
                default:
                    break;
            }
        }
    };
}
