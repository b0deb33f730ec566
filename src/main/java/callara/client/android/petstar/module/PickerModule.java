/*
 * Opens the photo picker, system camera, in-app camera, video recorder and share screen from the
 * host activity, and passes each result back through a PickerMediaModuleCallback. The host must
 * forward onActivityResult, which matches the request code to the launch method that used it.
 * Avatar picks go through a crop screen before delivery. Single picks and system-camera photos go
 * through PictureController.rotationPicReturnFile behind a progress dialog before delivery. The
 * camera output path is kept across activity recreation through save/restore instance state, and
 * any running rotation job is cancelled in onActivityFinish.
 */
package callara.client.android.petstar.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.petstar.ui.media.photo.inside.BlackPhotoCropActivity;
import callara.client.android.petstar.ui.media.picker.TakePictureActivity;
import callara.client.android.petstar.ui.media.video.record.FloatRecordActivity;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PickerModule extends BaseModule {
	/**
	 * Each request code belongs to one launch method, or to the crop step, and selects one branch
	 * in onActivityResult.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 0xFA01;
	private static final int REQUEST_CODE_PICKER_SINGLE_AVATAR = 0xFA02;
	private static final int REQUEST_CODE_SYSTEM_CAMERA_PICKER = 0xFA03;
	private static final int REQUEST_CODE_PICKER_SINGLE_PICKER = 0xFA04;
	private static final int REQUEST_CODE_PICKER_MULTI_PICKER = 0xFA05;
	private static final int REQUEST_CODE_FLOAT_RECORD_VIDEO = 0xFA10;


	/**
	 * Used only when the avatar branch launches the crop screen; the crop result is delivered as a
	 * single image.
	 */
	private static final int REQUEST_CODE_CROP = 0xFA31;
	private static final int REQUEST_CODE_SHARE = 0xFA21;

	private ModuleManager mModuleManager;
	/**
	 * The rotation job started by the single-pick or system-camera branch; each new job replaces
	 * it, and it is cancelled and cleared when the activity finishes.
	 */
	private Controller mController;

	private PickerMediaModuleCallback mPickerMediaModuleCallback;
	/**
	 * Absolute path the system camera is told to write to. It is set by makeLastCameraOutputFile,
	 * written to and read from instance state in case the activity is recreated while the camera
	 * is open, and cleared once the camera result arrives.
	 */
	private String mLastCameraPicOutPath;

	public PickerModule(ModuleManager moduleManager, PickerMediaModuleCallback pickerMediaModuleCallback) {
		mModuleManager = moduleManager;
		mPickerMediaModuleCallback = pickerMediaModuleCallback;
	}

	@Override
	public String getModuleName() {
		return "PickerModule";
	}

	@Override
	public void onActivityCreate() {
	}

	@Override
	public void onActivityCreateView(View rootView) {
	}

	@Override
	public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mLastCameraPicOutPath = savedInstanceState.getString("LastCameraPicOutPath");
		}
	}

	@Override
	public void onActivityResume() {
	}

	@Override
	public void onActivityPause() {
	}

	@Override
	public void onActivityFinish() {
		if (mController != null) {
			mController.cancelController();
			mController = null;
		}
	}

	@Override
	public void onActivitySaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putString("LastCameraPicOutPath", mLastCameraPicOutPath);
		}
	}

	@Override
	public void onActivityRelease() {
		// After release, every delivery path finds a null callback, so results that arrive later
		// are dropped without error.
		mPickerMediaModuleCallback = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the first selected path and the first thumbnail are used. The thumbnail is optional
		// and passed as null if absent, and the cropped image comes back under REQUEST_CODE_CROP.
		if (requestCode == REQUEST_CODE_PICKER_SINGLE_AVATAR && resultCode == Activity.RESULT_OK && data != null) {
			List<String> paths = data.getStringArrayListExtra("select_result");
			if (paths != null && !paths.isEmpty()) {
				Uri bigImageUri = UriUtils.parseUri(paths.get(0));
				if (bigImageUri != null) {
					Uri sqaureImageUri = null;
					List<String> thumbImages = data.getStringArrayListExtra("select_result_thumb");
					if (thumbImages != null && !thumbImages.isEmpty()) {
						sqaureImageUri = UriUtils.parseUri(thumbImages.get(0));
					}
					BlackPhotoCropActivity.launchForResult(mModuleManager.getActivity(), bigImageUri, sqaureImageUri , REQUEST_CODE_CROP);
				}
			}
		} else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					if (mPickerMediaModuleCallback != null) {
						mPickerMediaModuleCallback.onPickerImage(uri);
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_CROP && resultCode == Activity.RESULT_OK && data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				if (mPickerMediaModuleCallback != null) {
					mPickerMediaModuleCallback.onPickerImage(uri);
				}
			}
		} else if (requestCode == REQUEST_CODE_PICKER_SINGLE_PICKER && resultCode == Activity.RESULT_OK && data != null) {
			List<String> paths = data.getStringArrayListExtra("select_result");
			if (paths != null && !paths.isEmpty()) {
				Uri bigImageUri = UriUtils.parseUri(paths.get(0));
				if (bigImageUri != null) {
					final Account account = AccountManager.getInstance().getLoginAccount();
					// The picked Uri is converted to a File by its path so the rotation job can
					// read it; the processed File arrives in onNext.
					File tmpFile = new File(bigImageUri.getPath());
					mController = PictureController.getInstance().rotationPicReturnFile(account, tmpFile, new Listener<File>() {

						@Override
						public void onStart(Controller controller) {
							// The progress dialog is dismissed in both onNext and onError; on
							// error nothing is delivered to the callback.
							mModuleManager.getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), false);
						}

						@Override
						public void onNext(Controller controller, File file) {
							mModuleManager.getDialogModule().dismissDialog();
							// The file is delivered only if FileUtils.checkFile accepts it.
							if (FileUtils.checkFile(file)) {
								if (mPickerMediaModuleCallback != null) {
									mPickerMediaModuleCallback.onPickerImage(Uri.fromFile(file));
								}
							}
						}

						@Override
						public void onError(Controller controller, ClientException e) {
							mModuleManager.getDialogModule().dismissDialog();
						}
					});
				}
			}
		} else if (requestCode == REQUEST_CODE_PICKER_MULTI_PICKER && resultCode == Activity.RESULT_OK && data != null) {
			List<String> paths = data.getStringArrayListExtra("select_result");
			if (paths != null && !paths.isEmpty()) {
				// Paths that UriUtils cannot parse are skipped, so the list can be shorter than
				// the selection and even empty. For example, 3 paths with 1 unparseable give 2
				// Uris, and the callback is still called.
				List<Uri> uris = new ArrayList<Uri>();
				for (int i = 0; i < paths.size(); i++) {
					Uri bigImageUri = UriUtils.parseUri(paths.get(i));
					if (bigImageUri != null) {
						uris.add(bigImageUri);
					}
				}
				if (mPickerMediaModuleCallback != null) {
					mPickerMediaModuleCallback.onPickerImages(uris);
				}
			}
		} else if (requestCode == REQUEST_CODE_SYSTEM_CAMERA_PICKER) {
			if (resultCode == Activity.RESULT_OK) {
				// The camera writes to the path chosen before launch, so the result Intent is not
				// read; without a stored path nothing is delivered.
				if (!TextUtils.isEmpty(mLastCameraPicOutPath)) {
					final Account account = AccountManager.getInstance().getLoginAccount();
					File tmpFile = new File(mLastCameraPicOutPath);
					mController = PictureController.getInstance().rotationPicReturnFile(account, tmpFile, new Listener<File>() {

						@Override
						public void onStart(Controller controller) {
							mModuleManager.getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), false);
						}

						@Override
						public void onNext(Controller controller, File file) {
							mModuleManager.getDialogModule().dismissDialog();
							if (FileUtils.checkFile(file)) {
								if (mPickerMediaModuleCallback != null) {
									mPickerMediaModuleCallback.onPickerImage(Uri.fromFile(file));
								}
							}
						}

						@Override
						public void onError(Controller controller, ClientException e) {
							mModuleManager.getDialogModule().dismissDialog();
						}
					});
				}
			}
			// Cleared for every result code, including cancel, so a later camera result cannot
			// reuse an old path.
			mLastCameraPicOutPath = null;
		}  else if (requestCode == REQUEST_CODE_FLOAT_RECORD_VIDEO) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The recorder returns the video file path as the "data" string extra; an empty
				// path is ignored.
				String path = data.getStringExtra("data");
				if (!TextUtils.isEmpty(path)) {
					if (mPickerMediaModuleCallback != null) {
						mPickerMediaModuleCallback.onPickerVideo(path);
					}
				}
			}
		}
	}

	public void launchTakePictureForResult() {
		TakePictureActivity.launchForResult(mModuleManager.getActivity(), REQUEST_CODE_TAKE_PICTURE);
	}

	public void launchPickerToAvatarForResult() {
		MultiMediaSelectorActivity.launchSingleForResult(mModuleManager.getActivity(), 0, REQUEST_CODE_PICKER_SINGLE_AVATAR);
	}

	/**
	 * The output file is created and its path recorded before the camera starts. One toast is
	 * shown if no activity can handle the capture Intent, and another if the file could not be
	 * made.
	 */
	public void launchSystemCameraToPictureForResult() {
		File tmpFile = makeLastCameraOutputFile();
		if (tmpFile != null) {
			Intent intent = IntentUtils.photoCapture(tmpFile.getAbsolutePath());
			if (IntentUtils.isIntentAvailable(mModuleManager.getActivity(), intent)) {
				mModuleManager.getActivity().startActivityForResult(intent, REQUEST_CODE_SYSTEM_CAMERA_PICKER);
			} else {
				ToastUtils.show(mModuleManager.getActivity(), PetStringUtil.getString(R.string.pet_text_788), Toast.LENGTH_LONG);
			}
		} else {
			ToastUtils.show(mModuleManager.getActivity(), PetStringUtil.getString(R.string.pet_text_691));
		}
	}

	public void launchPickerForResult() {
		MultiMediaSelectorActivity.launchSingleForResult(mModuleManager.getActivity(), 0, REQUEST_CODE_PICKER_SINGLE_PICKER);
	}

	public void launchMultilPickerForResult(int maxcount, ArrayList<String>selectedPic) {
		// maxcount and selectedPic are passed to the selector unchanged; all chosen paths return
		// under REQUEST_CODE_PICKER_MULTI_PICKER.
		MultiMediaSelectorActivity.launchMultiForResult(mModuleManager.getActivity(), maxcount, selectedPic, 0, REQUEST_CODE_PICKER_MULTI_PICKER);
	}

	/**
	 * Not started for a result, so onActivityResult never sees this screen.
	 */
	public void launchToShare(long defaultPetId, boolean isNotChangePet) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isNotChangePet", isNotChangePet);
		bundle.putLong("defaultPetId", defaultPetId);
		SharePublishActivity.launch(mModuleManager.getActivity(), bundle);
	}

	public void launchRecordChatVideo() {
		FloatRecordActivity.launchForResult(mModuleManager.getActivity(), REQUEST_CODE_FLOAT_RECORD_VIDEO);
	}

	/**
	 * Takes the file from the logged-in account's file store and keeps its path for the camera
	 * result branch; a null file also clears the stored path.
	 */
	public File makeLastCameraOutputFile() {
		File tmpFile = AccountManager.getInstance().getLoginAccount().getFileStoreManager().makeSystemCameraOutputFile();
		if (tmpFile != null) {
			mLastCameraPicOutPath = tmpFile.getAbsolutePath();
		} else {
			mLastCameraPicOutPath = null;
		}
		return tmpFile;
	}

	/**
	 * onPickerImage receives single-image results, onPickerImages the multi-pick list, and
	 * onPickerVideo the recorded video path.
	 */
	public static interface PickerMediaModuleCallback {
		void onPickerImage(Uri uri);
		void onPickerImages(List<Uri> uris);
		void onPickerVideo(String path);
	}
}
