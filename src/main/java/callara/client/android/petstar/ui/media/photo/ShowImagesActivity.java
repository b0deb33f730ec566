/*
 * Full-screen pager that shows a list of image URIs passed as a string-array extra, with optional
 * delete and save-to-device actions. The static launchers set the extras. onSafeCreate reads them,
 * fills mUriList, and gives the pager one zoomable fragment per URI. Page changes keep
 * mCurrentPosition and the title bar in sync. Delete removes the current URI and rebuilds the
 * adapter. finish always returns the remaining URIs as RESULT_OK, so a caller of launchToEdit
 * receives the edited list. A long press on a photo opens an action sheet whose save option
 * chooses a save path by URI scheme.
 */
package callara.client.android.petstar.ui.media.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowImagesActivity extends PetstarActivity implements SubsamplingScaleImageViewFragment.OnUserPhotoClickListener {

	/**
	 * The same key carries the URI array in the launch intent and in the result intent.
	 */
	public static final String URIS = "uris";
	
	private CirclePageIndicator mPageIndicator;
    private TitleBar mTitleBar;
    private ViewPager mViewPager;

    /**
     * Passed into each page fragment when it is created.
     */
    private boolean mIsClickImageBack;
    /** 是否隐藏默认TitleBar */
    private boolean isHideTitlebar;
    
    /**
     * Backs the adapter's count and pages. It is read live, so deletions change what the pager
     * shows once a new adapter is set.
     */
    private final List<Uri> mUriList = new ArrayList<Uri>();

    /**
     * Index into mUriList of the visible page. Both delete and the title read it.
     */
    private int mCurrentPosition;
    private boolean isShowDelete;

    /**
     * The single URI is wrapped in a one-element array, so the viewer always reads an array. A
     * null activity is ignored.
     */
    public static void launch(Activity activity, String uri){
        if(activity == null){
            return;
        }
        activity.startActivity(new Intent(activity, ShowImagesActivity.class)
                                    .putExtra("isHideTitlebar", true)
                                    .putExtra(URIS, new String[]{uri})
                                    .putExtra("isClickImageBack", true));
    }
    
    /**
     * The watermark is read only later, in saveImage, and only for http URIs.
     */
    public static void launchWithWatermark(Activity activity, String uri, String watermark){
        if(activity == null){
            return;
        }
        activity.startActivity(new Intent(activity, ShowImagesActivity.class)
                                    .putExtra("isHideTitlebar", true)
                                    .putExtra(URIS, new String[]{uri})
                                    .putExtra("isClickImageBack", true)
                                    .putExtra("watermark", watermark)
                                    );
    }

    public static void launchToPosition(Activity activity, String[] uris, int position){
        if(activity == null){
            return;
        }
        activity.startActivity(new Intent(activity, ShowImagesActivity.class)
                .putExtra("isHideTitlebar", true)
                .putExtra(URIS, uris)
                .putExtra("position", position)
                .putExtra("isClickImageBack", true));
    }
    
    public static void launchToPositionWithWatermark(Activity activity, String[] uris, int position, String watermark){
        if(activity == null){
            return;
        }
        activity.startActivity(new Intent(activity, ShowImagesActivity.class)
                .putExtra("isHideTitlebar", true)
                .putExtra(URIS, uris)
                .putExtra("position", position)
                .putExtra("isClickImageBack", true)
                .putExtra("watermark", watermark));
    }

    public static void launchFromChat(Activity activity, String[] uris, int position){
        activity.startActivity(new Intent(activity, ShowImagesActivity.class)
                .putExtra(URIS, uris)
                .putExtra("position", position)
                .putExtra("isClickImageBack", true)
                .putExtra("isHideTitlebar", true));
    }


    //显示删除
    public static void launchToEdit(Activity activity, int requestCode,String[] uris, int position){
        // This is the only launcher that starts for a result and shows delete. It leaves
        // isHideTitlebar unset, so the title bar holding the delete button stays visible.
        if(activity == null){
            return;
        }
        activity.startActivityForResult(new Intent(activity, ShowImagesActivity.class)
                .putExtra(URIS, uris)
                .putExtra("position", position)
                .putExtra("isClickImageBack", false)
                .putExtra("showDelete", true)
                .putExtra("isHideDownloadButton", true), requestCode);
    }

	@Override
	protected void onSafeCreate(Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);
		String[] uris = getIntent().getStringArrayExtra(URIS);
		// A missing or empty array ends the activity right away. This goes through the overridden
		// finish, which returns an empty URI array with RESULT_OK.
		if(uris == null || uris.length == 0){
			finish();
			return;
		}
		for(String uri : uris){
			// Null entries are skipped, so the position extra indexes the filtered list, not the
			// original array.
			if(uri != null){
				mUriList.add(UriUtils.parseUri(uri));
			}
		}
        // The layout must be set before initTitleBar and the findViewById calls below.
        setContentView(R.layout.activity_show_images);
        mIsClickImageBack = getIntent().getBooleanExtra("isClickImageBack", false);
        isHideTitlebar = getIntent().getBooleanExtra("isHideTitlebar", false);
        isShowDelete = getIntent().getBooleanExtra("showDelete",false);
        mCurrentPosition = getIntent().getIntExtra("position", 0);
        initTitleBar();

        ShowImagesAdapter imageAdapter = new ShowImagesAdapter(getSupportFragmentManager());
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);        
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(imageAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the index used by delete and by the title in step with swipes.
                mCurrentPosition = position;
                refreshTitleBarTitle();
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
		});
        
        // The dot indicator appears only when there is more than one image.
        if(mUriList.size() > 1){
	        mPageIndicator.setVisibility(View.VISIBLE);
	        mPageIndicator.setViewPager(mViewPager);
	        mPageIndicator.setCount(mUriList.size());
        }
        else{
        	mPageIndicator.setVisibility(View.GONE);
        }
        
        refreshTitleBarTitle();

        // The starting page comes from the position extra and defaults to 0.
        mViewPager.setCurrentItem(mCurrentPosition);
	}
	
	@Override
	public void finish() {
		// The URIs are converted back to strings so that every exit, including back and deleting
		// the last image, reports the current list to a caller waiting for a result.
		String[] uris = new String[mUriList.size()];
		for(int i = 0;i < mUriList.size();i++){
			uris[i] = mUriList.get(i).toString();
		}
		setResult(RESULT_OK, new Intent().putExtra(URIS, uris));
		super.finish();
	}

    private void refreshTitleBarTitle(){
    	// A single image shows a fixed title. Otherwise the title is one-based, so index 2 of 5
    	// shows "3/5". After deletions bring the list to one image, it switches to the fixed
    	// title.
    	if(mUriList.size() == 1){
    		mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_772));
    	}
    	else{
            mTitleBar.setTitleView((mCurrentPosition + 1) + "/" + mUriList.size());
    	}
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        //隐藏默认的TitleBar
        if(isHideTitlebar){
            // The back listener below is still attached even when the bar is hidden.
            mTitleBar.setVisibility(View.GONE);
        }
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        //显示删除
        if (isShowDelete){
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_48));
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // The guard stops the dialog from opening with nothing left to delete.
                    if (mUriList.size() > 0) {
                        showDeleteDialog();
                    }
                }
            });
        }
    }

    private void showDeleteDialog() {
        // On confirm, the current URI is removed and the index is clamped to the new end. For
        // example, with 3 items at index 2, the list shrinks to 2 and the index becomes 1.
        // Deleting the only item leaves index -1 and an empty list, and finish then runs. No
        // handler is passed for the other button.
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_945), PetStringUtil.getString(R.string.pet_text_155), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                mUriList.remove(mCurrentPosition);
                if (mCurrentPosition >= mUriList.size()) {
                    mCurrentPosition = mUriList.size() - 1;
                }
                // A fresh adapter is set instead of notifying the old one, so every page is
                // rebuilt against the shifted list.
                ShowImagesAdapter imageAdapter = new ShowImagesAdapter(getSupportFragmentManager());
                mViewPager.setAdapter(imageAdapter);
                mViewPager.setCurrentItem(mCurrentPosition);
                refreshTitleBarTitle();
                if (mUriList.isEmpty()) {
                    finish();
                }
            }
        }, null);
    }

    /**
     * 显示保存图片本地或者取消操作
     */
    public void showSavaImageMenu(final Uri imageUri) {
        // The sheet offers one extra button. Any press of it saves the image, and dismissing does
        // nothing.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.save_to_local))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        saveImage(imageUri);
                    }
            }).show();
    }
    
    private void saveImage(Uri imageUri) {
        // http URIs are downloaded through PictureController, with a watermark only when the
        // launch intent supplied a non-empty one. File URIs are saved from their local path. Any
        // other scheme does nothing. Each path shows a toast with the saved path on success, a
        // fixed message when the returned URI is null, and the error detail on failure.
        if (ResourceUtils.isHttpScheme(imageUri)) {
            String watermark = getIntent().getStringExtra("watermark");
            if(TextUtils.isEmpty(watermark)) {
                registController(PictureController.getInstance().savePicToSystem(getLoginAccount(),
                        imageUri.toString(), new Listener<Uri>() {
                    @Override
                    public void onNext(Controller controller, Uri uri) {
                        if (uri != null) {
                            ToastUtils.show(getContext(),
                                    String.format(PetStringUtil.getString(R.string.pet_text_1383), uri.getPath()), Toast.LENGTH_LONG);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                        }
                    }
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
            } else {
                registController(PictureController.getInstance().savePicToSystemWithWatermark(getLoginAccount(),
                        imageUri.toString(), watermark, new Listener<Uri>() {
                    @Override
                    public void onNext(Controller controller, Uri uri) {
                        if (uri != null) {
                            ToastUtils.show(getContext(),
                                    String.format(PetStringUtil.getString(R.string.pet_text_1383), uri.getPath()), Toast.LENGTH_LONG);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                        }
                    }
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
            }                
        } else if (ResourceUtils.isFileScheme(imageUri)) {
        	// A file-scheme URI is turned into a File through its path component.
        	registController(PictureController.getInstance().savePicToSystem(getLoginAccount(),
                    new File(imageUri.getPath()), new Listener<Uri>() {
                @Override
                public void onNext(Controller controller, Uri uri) {
                    if (uri != null) {
                        ToastUtils.show(getContext(),
                                String.format(PetStringUtil.getString(R.string.pet_text_1383), uri.getPath()), Toast.LENGTH_LONG);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                    }
                }
                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }));

        }
    }
    
	@Override
	public void onUserPhotoLongClick(Uri uri) {
		showSavaImageMenu(uri);
	}
	
    private class ShowImagesAdapter extends FragmentStatePagerAdapter {
		public ShowImagesAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount() {
			// The count is read from mUriList each time, so it reflects deletions.
			return mUriList.size();
		}
		@Override
		public Fragment getItem(int position) {
			SubsamplingScaleImageViewFragment fragment = SubsamplingScaleImageViewFragment.newInstance(mUriList.get(position), mIsClickImageBack);
			// Each new fragment reports long presses back to this activity.
			fragment.setOnUserPhotoClickListener(ShowImagesActivity.this);
			return fragment;
		}
        @Override
        public int getItemPosition(Object object) {
             // Returning POSITION_NONE makes the pager treat every existing fragment as stale and
             // recreate it.
             return POSITION_NONE;
        }
	}

}
