/*
 * Hosts MultiMediaSelectorFragment to pick images or videos in single or multi mode and returns
 * the picks as the activity result. The static launchers pack count, mode, media type and optional
 * preselected paths into extras. onSafeCreate reads these, seeds mResultList in multi mode and
 * hands everything to the fragment. The fragment reports through the Callback methods, which keep
 * mResultList and the title-bar submit button in step. On completion the selection becomes two
 * parallel lists of file-Uri strings (paths and thumbnails, with null where there is no
 * thumbnail), and the launching intent's "params" bundle is passed back. A single image is first
 * sent through PictureController.rotationPicReturnFile, and the returned file is what gets
 * reported.
 */
package callara.client.android.petstar.ui.media.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiMediaSelectorActivity extends PetstarActivity implements MultiMediaSelectorFragment.Callback  {

    /**
     * Single choice
     */
    public static final int MODE_SINGLE = 0;

    /**
     * Multi choice
     */
    public static final int MODE_MULTI = 1;

    /**
     * Show picture
     */
    public static final int MEDIA_TYPE_IMG = 0;

    /**
     * Show video
     */
    public static final int MEDIA_TYPE_VIDEO = 1;

    /**
     * Max image size，int，
     */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";

    /**
     * Select mode，int
     * {@link #MODE_MULTI} or {@link #MODE_SINGLE}
     */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";

    /**
     * Show media type
     */
    public static final String EXTRA_SELECT_MEIDA_TYPE = "select_media_mode";

    /**
     * Default selected medias，ArrayList<String>
     */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";

    /**
     * Result data set，ArrayList<String>
     */
    public static final String EXTRA_RESULT = "select_result";

    /**
     * Result data set Thumb，ArrayList<String>
     */
    public static final String EXTRA_RESULT_THUMB = "select_result_thumb";

    /**
     * Current multi-mode selection in pick order, without duplicates as judged by Media.equals.
     * done() turns it into the result. It is cleared on destroy.
     */
    private final ArrayList<Media> mResultList = new ArrayList<Media>();

    private int mMode;
    private int mMediaType;
    private int mMaxSelectCount;

    private TitleBar mTitleBar;
    /**
     * Shows the progress dialog during the single-image rotation. finish() dismisses it so it does
     * not outlive the activity.
     */
    private DialogUtils mDialogUtils;

    /**
     * Single mode always sends a count of 1 and never a preselection list.
     */
    public static void launchSingleForResult(Activity activity, int mediaType, int requestCode) {
        Intent intent = new Intent(activity, MultiMediaSelectorActivity.class);
        intent.putExtra(MultiMediaSelectorActivity.EXTRA_SELECT_COUNT, 1);
        intent.putExtra(MultiMediaSelectorActivity.EXTRA_SELECT_MODE, MultiMediaSelectorActivity.MODE_SINGLE);
        intent.putExtra(MultiMediaSelectorActivity.EXTRA_SELECT_MEIDA_TYPE, mediaType);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchSingleForResult(Fragment fragment, int mediaType, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), MultiMediaSelectorActivity.class);
        intent.putExtra(MultiMediaSelectorActivity.EXTRA_SELECT_COUNT, 1);
        intent.putExtra(MultiMediaSelectorActivity.EXTRA_SELECT_MODE, MultiMediaSelectorActivity.MODE_SINGLE);
        intent.putExtra(MultiMediaSelectorActivity.EXTRA_SELECT_MEIDA_TYPE, mediaType);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Clamps count to at least 1, e.g. 0 or -5 become 1. The preselection extra is only added when
     * the list is non-null.
     */
    public static void launchMultiForResult(Activity activity, int count, ArrayList<String> defaultList, int mediaType, int requestCode) {
        Intent intent = new Intent(activity, MultiMediaSelectorActivity.class);
        count = Math.max(1, count);
        intent.putExtra(MultiMediaSelectorActivity.EXTRA_SELECT_COUNT, count);
        intent.putExtra(MultiMediaSelectorActivity.EXTRA_SELECT_MODE, MultiMediaSelectorActivity.MODE_MULTI);
        intent.putExtra(MultiMediaSelectorActivity.EXTRA_SELECT_MEIDA_TYPE, mediaType);
        if(defaultList != null) {
            intent.putStringArrayListExtra(MultiMediaSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, defaultList);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A result arriving with this code and RESULT_OK closes this activity with RESULT_OK and no
     * data.
     */
    private static final int REQUEST_CODE_SHARE = 0xFB01;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_multil_image_selector);

        Intent intent = getIntent();
        // Defaults when an extra is absent: at most 9 items, multi mode, images.
        mMaxSelectCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        mMediaType = intent.getIntExtra(EXTRA_SELECT_MEIDA_TYPE, MEDIA_TYPE_IMG);

        // Preselection is honoured only in multi mode. Single mode ignores any default list.
        if (mMode == MODE_MULTI && intent.hasExtra(EXTRA_DEFAULT_SELECTED_LIST)) {
            ArrayList<String> tmp = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
            mResultList.clear();
            File file;
            for (String path : tmp) {
                // Each path is percent-encoded with Uri.encode, parsed by UriUtils.parseUri, and
                // the Uri's path is turned into a File. The Media built from it has no thumbnail,
                // and its time is 0 if the file does not exist, since File.lastModified returns 0
                // then.
                path = Uri.encode(path);
                Uri uri = UriUtils.parseUri(path);
                file = new File(uri.getPath());
                Media tempMedia = new Media(file.getAbsolutePath(),null,file.getName(),file.lastModified());
                // A path listed twice produces an equal Media and is kept only once.
                if (!mResultList.contains(tempMedia)) {
                    mResultList.add(tempMedia);
                }
            }
        }

        mDialogUtils = new DialogUtils();
        // initTitleBar must run before refreshSubmitButtonStatus, which dereferences mTitleBar.
        initTitleBar();

        // refresh submit button
        refreshSubmitButtonStatus();

        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SELECT_COUNT, mMaxSelectCount);
        bundle.putInt(EXTRA_SELECT_MODE, mMode);
        bundle.putInt(EXTRA_SELECT_MEIDA_TYPE, mMediaType);
        // The seeded selection goes to the fragment as a Media array under "default_result", so
        // the grid can start with those items marked.
        bundle.putSerializable("default_result", mResultList.toArray(new Media[0]));
        // The fragment receives its own copy of count, mode, type and preselection through its
        // arguments and fills the image_grid container.
        Fragment fragment = Fragment.instantiate(this, MultiMediaSelectorFragment.class.getName(), bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.image_grid, fragment)
                .commitAllowingStateLoss();

    }

    @Override
    public void finish() {
        if(mDialogUtils != null) {
            // Closes any open progress dialog, such as one left by a pending rotation, before the
            // activity finishes.
            mDialogUtils.dismissDialog(getActivity());
        }

        super.finish();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        systemGC();
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        mResultList.clear();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftView(R.drawable.icon_back_sel);
        if (mMediaType == MEDIA_TYPE_VIDEO) {
            // The title text depends only on the media type: video gets one string, everything
            // else the image string.
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1556));
        } else {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1101));
        }

        mTitleBar.setTitleViewColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));

        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // done() does nothing when the selection is empty, so tapping the submit button
                // then leaves the activity open.
                done();
            }
        });
    }

    public void refreshSubmitButtonStatus() {
        // In multi mode the button shows the selected count against the maximum, e.g. 3 of 9
        // formats pet_text_278 with (3, 9). The dimmed style and text colour are used only while
        // nothing is selected. Single mode hides the button entirely.
        if (mMode == MODE_MULTI) {
            if (mResultList.isEmpty()) {
                mTitleBar.setRightViewBackground(R.drawable.corners_80f2473d_4);
                String string = String.format(PetStringUtil.getString(R.string.pet_text_278), 0,mMaxSelectCount);
                mTitleBar.setRightView(string);
                mTitleBar.setRightViewTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c99ffffff));
            } else {
                mTitleBar.setRightViewBackground(R.drawable.corners_f2473d_4);
                String string = String.format(PetStringUtil.getString(R.string.pet_text_278), mResultList.size(),mMaxSelectCount);
                mTitleBar.setRightView(string);
                mTitleBar.setRightViewTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
            }
        } else {
            mTitleBar.setRightViewBackground(0);
            mTitleBar.setRightViewIsGone();
        }
    }

    /**
     * Single image selected
     */
    @Override
    public void onSingleMediaSelected(final Media media) {
        // A null pick is ignored. Images are rotated asynchronously before being returned. Videos
        // are returned directly unless their duration is under 3000, which gives a toast and keeps
        // the picker open.
        if (media == null){
            return;
        }
        if (!media.isVideo()) {
            final Media mTempMedia = media;
            // The original Media supplies the thumbnail, while the reported path is the file
            // returned by the rotation call.
            registController(PictureController.getInstance().rotationPicReturnFile(getLoginAccount(), new File(mTempMedia.path), new Listener<File>() {
                @Override
                public void onStart(Controller controller) {
                    // The progress dialog is not cancelable, so it stays up until onNext or
                    // onError dismisses it.
                    mDialogUtils.showProgressDialog(getActivity(), PetStringUtil.getString(R.string.pet_text_480),false);
                }

                @Override
                public void onNext(Controller controller, File result) {
                    mDialogUtils.dismissDialog(getActivity());
                    File file = result;
                    ArrayList<String> filePath = new ArrayList<String>();
                    ArrayList<String> filePathThumb = new ArrayList<String>();
                    filePath.add(Uri.fromFile(file).toString());
                    // A null entry keeps the thumbnail list the same length as the path list, so
                    // index i matches in both.
                    if (!TextUtils.isEmpty(mTempMedia.thumb)){
                        filePathThumb.add(Uri.fromFile(new File(mTempMedia.thumb)).toString());
                    }
                    else {
                        filePathThumb.add(null);
                    }
                    Intent data = new Intent();
                    data.putStringArrayListExtra(EXTRA_RESULT, filePath);
                    data.putStringArrayListExtra(EXTRA_RESULT_THUMB, filePathThumb);
                    // Echoes the launching intent's "params" bundle, which is null if the caller
                    // supplied none, so the caller can match the result to its request.
                    data.putExtra("params", getIntent().getBundleExtra("params"));
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onError(Controller controller, ClientException clientError) {
                    // On failure only the dialog closes and a toast shows the error detail. No
                    // result is set and the activity stays open for another pick.
                    mDialogUtils.dismissDialog(getActivity());
                    ToastUtils.show(getContext(), clientError.getDetail());
                }
            }));
        }
        else {
            // Videos shorter than this threshold are rejected before any result is built.
            if (media.duration < 3000){
                ToastUtils.show(getContext(),getString(R.string.pet_text_2020));
                return;
            }
            ArrayList<String> filePath = new ArrayList<String>();
            ArrayList<String> filePathThumb = new ArrayList<String>();
            filePath.add(Uri.fromFile(new File(media.path)).toString());
            if (!TextUtils.isEmpty(media.thumb)){
                filePathThumb.add(Uri.fromFile(new File(media.thumb)).toString());
            }
            else {
                filePathThumb.add(null);
            }
            Intent data = new Intent();
            data.putStringArrayListExtra(EXTRA_RESULT, filePath);
            data.putStringArrayListExtra(EXTRA_RESULT_THUMB, filePathThumb);
            data.putExtra("params", getIntent().getBundleExtra("params"));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Image selection
     */
    @Override
    public void onMediaSelected(Media media) {
        if (media == null){
            return;
        }
        // A repeated selection of an equal Media is ignored, so the count on the button cannot
        // double up.
        if (!mResultList.contains(media)) {
            mResultList.add(media);
        }
        refreshSubmitButtonStatus();
    }

    /**
     * Image cancellation selection
     */
    @Override
    public void onMediaUnselected(Media media) {
        if (media == null){
            return;
        }
        // Removing an item that is not in the list changes nothing apart from redrawing the
        // button.
        mResultList.remove(media);
        refreshSubmitButtonStatus();
    }

    @Override
    public void onDone(List<Media> paths, boolean done) {
        // Replaces the whole selection with a copy of the fragment's list. A null or empty list
        // leaves it empty. The button is not refreshed here. done is true only when the result
        // should be returned now.
        mResultList.clear();
        if (paths != null && !paths.isEmpty()) {
            mResultList.addAll(new ArrayList<Media>(paths));
        }
        if (done) {
            done();
        }
    }

    private void done() {
        if (mResultList.size() > 0) {
            ArrayList<String> filePath = new ArrayList<String>();
            ArrayList<String> filePathThumb = new ArrayList<String>();
            for (Media mTempMedia:mResultList){
                filePath.add(Uri.fromFile(new File(mTempMedia.path)).toString());
                if (!TextUtils.isEmpty(mTempMedia.thumb)){
                    filePathThumb.add(Uri.fromFile(new File(mTempMedia.thumb)).toString());
                }
                else {
                    filePathThumb.add(null);
                }
            }

            Intent data = new Intent();
            data.putStringArrayListExtra(EXTRA_RESULT, filePath);
            data.putStringArrayListExtra(EXTRA_RESULT_THUMB, filePathThumb);
            data.putExtra("params", getIntent().getBundleExtra("params"));
            setResult(RESULT_OK, data);
            finish();

        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CODE_SHARE is handled here. Any other request code is left to the
        // superclass call above.
        switch (requestCode) {
            case REQUEST_CODE_SHARE:
                if(resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }
}
