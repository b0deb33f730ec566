/*
 * Lets a logged-in user set an avatar, a nickname and a gender, then saves them to the account.
 * onSafeCreate restores the picked photo path, the gender and the nickname flag from saved state
 * and binds the views. onSafePostCreate wires the listeners. onSafePostResume fills the fields
 * from the login account and shows the picked photo again. The done button runs uploadAvatar,
 * which validates the nickname, uploads the photo file if one is held, then calls
 * updateAccountInfo with the resulting URL (or null) and finishes on success. mPhotoFilePath is
 * written by onPickerImage and read by the upload, and the back key is ignored.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;

public class SubmitAccountInfoActivity extends PetstarActivity {

	private FrescoImageView mProfileImageView;
	private EditText mNickNameEditText;
	private ImageView mSexGirlRadioButton;
	private ImageView mSexBoyRadioButton;
	private Button mDoneButton;

	/**
	 * The account-update request in flight; it is cancelled before a new update starts and when
	 * the screen is released. The avatar upload request is registered but not kept here.
	 */
	private Controller mLastController;

	/**
	 * Path taken from the picked image's Uri, null when no photo is chosen; it is saved and
	 * restored across recreation so a picked avatar is not lost.
	 */
	private String mPhotoFilePath = null;

	private int mGender;
	/**
	 * True when the length listener last saw a nickname of 1 to 32 units; saved and restored with
	 * the other state.
	 */
	private boolean isNickNameComplete;
	/**
	 * Set when the activity is rebuilt from saved state, so onSafePostResume puts the restored
	 * gender and nickname back over the account's values.
	 */
	private boolean isRestored;

	/**
	 * Returns null for a null activity, and launch then does nothing.
	 */
	public static Intent getLaunchIntent(Activity from) {
		if (from != null) {
			return new Intent(from, SubmitAccountInfoActivity.class);
		}
		return null;
	}

	public static void launch(Activity from) {
		Intent intent = getLaunchIntent(from);
		if (intent != null) {
			from.startActivity(intent);
		}
	}

	@Override
	protected void onSafeCreate(Bundle save) {
		super.onSafeCreate(save);
		setContentView(R.layout.activity_submit_person_info);
		// The bundle keys must match those written in onSaveInstanceState; each read falls back to
		// the field's current default.
		if (save != null) {
			isRestored = true;
			mPhotoFilePath = save.getString("mPhotoFilePath", mPhotoFilePath);
			mGender = save.getInt("mGender", mGender);
			isNickNameComplete = save.getBoolean("isNickNameComplete",
					isNickNameComplete);
		}
		initTitleBar();
		// Views must be bound here, because setListener and onSafePostResume dereference them
		// later.
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle save) {
		super.onSaveInstanceState(save);
		save.putString("mPhotoFilePath", mPhotoFilePath);
		save.putInt("mGender", mGender);
		save.putBoolean("isNickNameComplete", isNickNameComplete);
	}

	@Override
	protected void onSafePostCreate() {
		super.onSafePostCreate();
		setListener();
		UmengStatistics.addStatisticEvent(11055);
	}

	@Override
	protected void onSafePostResume() {
		super.onSafePostResume();
		// BaseActivity calls this only on the first resume of an instance, so a plain return from
		// the camera or gallery keeps the input. On a screen recreated meanwhile, the restored
		// gender and the nickname field's restored text are put back over the account's values.
		int restoredGender = mGender;
		String restoredNickName = mNickNameEditText.getText().toString();
		initData();
		if (isRestored) {
			setGenderOnClick(restoredGender);
			mNickNameEditText.setText(restoredNickName);
		}
		// Starts the keyboard listener that records the soft keyboard height.
		getKeyBordHeight();
		// A held photo path is parsed back into a Uri and sent through onPickerImage again so the
		// preview shows it; if parsing gives null, the account icon set by initData stays.
		if (!TextUtils.isEmpty(mPhotoFilePath)) {
			Uri temUri = UriUtils.parseUri(mPhotoFilePath);
			if (temUri != null) {
				onPickerImage(temUri);
			}
		}
		setCompleteButtonBg();
	}

	private void initData() {
		// With login type 1 the avatar and nickname are left untouched and girl (2) is
		// preselected; otherwise avatar, nickname and gender come from the account, with any
		// non-boy account mapped to girl.
		if (getLoginAccount().getLoginType() == 1) {
			setGenderOnClick(2);
		} else {
			mProfileImageView.setImageURI(getLoginAccount().getBigIconUri());
			mNickNameEditText.setText(getLoginAccount().getNickName());
			if (getLoginAccount().isBoy()) {
				setGenderOnClick(1);
			} else {
				setGenderOnClick(2);
			}
		}

	}

	private void initView() {
		mProfileImageView = (FrescoImageView) findViewById(R.id.profile_image);
		mNickNameEditText = (EditText) findViewById(R.id.nickname_edit);
		mSexGirlRadioButton = (ImageView) findViewById(R.id.sex_girl);
		mSexBoyRadioButton = (ImageView) findViewById(R.id.sex_boy);
		mDoneButton = (Button) findViewById(R.id.done_button);
	}

	// 1 = boy, 2 = girl
	private void setGenderOnClick(int gender) {
		// The value is stored even when it is neither 1 nor 2, but then both icons keep their
		// previous look.
		mGender = gender;
		if (gender == 1) {
			mSexBoyRadioButton.setBackgroundResource(R.drawable.icon_boy_light);
			mSexGirlRadioButton.setBackgroundResource(R.drawable.icon_girl_grey);
		} else if (gender == 2) {
			mSexBoyRadioButton.setBackgroundResource(R.drawable.icon_boy_grey);
			mSexGirlRadioButton.setBackgroundResource(R.drawable.icon_girl_light);
		}
	}

	private void setListener() {
		findViewById(R.id.profile_image_layout).setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				// Index 0 launches the take-picture flow and index 1 the avatar picker; cancelling
				// or dismissing the sheet does nothing.
				ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
				.setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
				.setOtherButtonTitles(
						PetStringUtil.getString(R.string.pet_text_36),
						PetStringUtil.getString(R.string.pet_text_108))
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet mActionSheet, int index) {
						if(index == 0){
							getPickerModule().launchTakePictureForResult();
						}else if(index == 1){
							getPickerModule().launchPickerToAvatarForResult();
						}
					}

					@Override
					public void onDismiss(ActionSheet sheet, boolean cancelled) {

					}
				})
				.show();
			}
		});
		mDoneButton.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				uploadAvatar();
			}
		});
		// The 32 limit matches checkBeforRegister's bound. For example, a length of 0 gives false,
		// 12 gives true and 33 gives false for isNickNameComplete.
		EditTextUtil.autoLimitLength(mNickNameEditText,
				32, new EditTextUtil.OnLimitLengthListener() {

					@Override
					public void limit(long limitLength, long currentLength) {
						isNickNameComplete = currentLength <= limitLength && currentLength > 0;
						setCompleteButtonBg();
					}
				});
		mSexBoyRadioButton.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				setGenderOnClick(1);
			}
		});

		mSexGirlRadioButton.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				setGenderOnClick(2);
			}
		});
	}

	/**
	 * Saves the keyboard height to system preferences only when it is positive and differs from
	 * the stored one, so repeated shows at the same height write nothing.
	 */
	private void getKeyBordHeight(){
		KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot(this), new KeyBoardUtils.OnKeyBoardListener() {

			@Override
			public void onKeyBoardShow(int height) {
				if (SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext()) != height && height > 0) {
					SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), height);
				}
			}

			@Override
			public void onKeyBoardHide() {

			}
		});
	}



	@Override
	protected void onSafeRelease() {
		super.onSafeRelease();
		// Cancels a pending update, then hides the keyboard and clears its listener; the null
		// check covers a release that happens before the views are bound.
		cancelController(mLastController);
		if(mNickNameEditText != null){
			KeyBoardUtils.hideSoftInput(getActivity(),mNickNameEditText);
			KeyBoardUtils.clearKeyBoardListener(mNickNameEditText);
		}
	}

	/**
	 * The override does not call super, so pressing back never closes this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setLeftViewIsGone();
		titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_39));
		titleBar.setRightViewIsGone();
		titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

			@Override
			public void onSafeClickNotFast(View v) {
				finish();
			}
		});
	}

	/**
	 * Trims the nickname first. An empty name shows one message; a length outside 1 to 32, as
	 * measured by EditTextUtil.calculateLength, shows another. Only a name that passes both checks
	 * returns true.
	 */
	private boolean checkBeforRegister() {
		String nickName = mNickNameEditText.getText().toString().trim();
		int nickNameLength = EditTextUtil.calculateLength(nickName, true);
		if (ValidationUtils.isEmpty(nickName)) {
			ToastUtils.show(getContext(),
					PetStringUtil.getString(R.string.pet_text_1339));
			return false;
		} else if (nickNameLength > 32 || nickNameLength <= 0) {
			ToastUtils.show(
					getContext(),
					PetStringUtil.getString(R.string.pet_text_410));
			return false;
		}
		return true;
	}

	private void uploadAvatar() {
		if (!checkBeforRegister()) {
			return;
		}
		// The progress dialog is not cancelable and stays up until the upload fails or the account
		// update ends.
		getDialogModule().showProgressDialog(
				PetStringUtil.getString(R.string.pet_text_1036), false);
		// Uploads only when a path is held and FileUtils.checkFile accepts the file; otherwise the
		// account is updated with a null avatar URL.
		if (mPhotoFilePath != null
				&& FileUtils.checkFile(new File(mPhotoFilePath))) {
			Controller controller = UploadController.getInstance()
					.uploadFile(
							getLoginAccount(),
							1,
							0,
							mPhotoFilePath,
							new Listener<UploadFileResultBean>() {

								@Override
								public void onNext(Controller controller,
										UploadFileResultBean data) {
									// The uploaded file's URL is passed straight to the account
									// update, and the dialog stays open meanwhile.
									updateAccountInfo(data.url);
								}

								@Override
								public void onError(Controller controller,
										ClientException e) {
									getDialogModule().dismissDialog();
									ToastUtils
											.show(getContext(),
													PetStringUtil.getString(R.string.pet_text_150));
								}

							});
			registController(controller);
		} else {
			updateAccountInfo(null);
		}
	}

	private void updateAccountInfo(String headph) {
		UmengStatistics.addStatisticEvent(11056);
		String nickname = mNickNameEditText.getText().toString().trim();
		// Cancelling the previous update first means only one update is tracked at a time.
		cancelController(mLastController);
		mLastController = UserController
				.getInstance()
				.updateAccountInfo(
						getLoginAccount(),
						nickname,
						headph,
						mGender,
						new Listener<Boolean>() {

							@Override
							public void onNext(Controller controller,
									Boolean data) {
								getDialogModule().dismissDialog();
								// On success the dialog is dismissed and the screen finishes.
								finish();
							}

							@Override
							public void onError(Controller controller,
									ClientException e) {
								getDialogModule().dismissDialog();
								// On failure the server's detail text is shown and the screen
								// stays open so the user can submit again.
								ToastUtils.show(getContext(), e.getDetail());
							}
						});
		registController(mLastController);
	}

	@Override
	public void onPickerImage(Uri uri) {
		// A non-null Uri stores its path and shows a preview decoded at 64dp square. A null Uri
		// clears both the path and the image, so a later submit skips the upload.
		if (uri != null) {
			mPhotoFilePath = uri.getPath();
			mProfileImageView.setImageURI(uri, ScreenUtils.dp2px(getContext(), 64.0F), ScreenUtils.dp2px(getContext(), 64.0F));
		}else{
			mPhotoFilePath = null;
			mProfileImageView.setImageURI(Uri.EMPTY);
		}
	}

	private void setCompleteButtonBg() {
		if (isNickNameComplete) {
			mDoneButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
		}else{
			mDoneButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
		}
	}

}
