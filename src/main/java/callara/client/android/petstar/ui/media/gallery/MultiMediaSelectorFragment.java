/*
 * Shows the logged-in account's photos or videos as a paged four-column grid and lets the user
 * pick one item (single mode) or several up to a limit (multi mode), reporting picks to the host
 * Activity through Callback. Mode, limit, media type and any preselection come from the arguments
 * on first creation or from the saved state afterwards; onSafeViewCreated reads them and builds
 * the views, then onSafeActivityCreated requests page 1. Pages come from ResourceController, and
 * mListener fills the adapter, advances mPageNextNo and switches the Mugen load-more hook on or
 * off. mResultList is the shared selection, read and rewritten by grid taps, the footer preview
 * button and the preview screen's result.
 */
package callara.client.android.petstar.ui.media.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.library.http.bean.GetImageBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.gallery.adapter.ImageGridAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.uilibrary.mugen.BaseAttacher;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 多类型选择界面的Fragment
 */
public class MultiMediaSelectorFragment extends PetstarFragment {

	/** 单选图片 */
	public static final int MODE_SINGLE = 0;
	/** 多选图片 */
	public static final int MODE_MULTI = 1;

	/** 选择图片或视频 */
	public static final String EXTRA_SELECT_MEIDA_TYPE = "select_media_mode";
	/** 图片最大选择数量 */
	public static final String EXTRA_MAX_SELECT_COUNT = "max_select_count";
	/** 选择图片模式 */
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	/** 默认选择的图片 */
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_result";
	/**
	 * Values for EXTRA_SELECT_MEIDA_TYPE: loadData queries photos for MEDIA_TYPE_IMG and videos
	 * for MEDIA_TYPE_VIDEO, and issues no request for any other value.
	 */
	public static final int MEDIA_TYPE_IMG = 0;
	public static final int MEDIA_TYPE_VIDEO = 1;

	/**
	 * Number of items asked for per request, sent together with mPageNextNo.
	 */
	private static final int mPageSize = 60;
	/**
	 * Used for every PreviewImagesActivity launch here; onSafeActivityResult only handles results
	 * with this code.
	 */
	private static final int REQUEST_CODE_PREVIEW = 0xf200;
	
	/**
	 * Current selection in the order it was picked; the same instance is handed to every preview
	 * launch, saved in onSaveInstanceState and emptied in onSafeDestroy.
	 */
	private final ArrayList<Media> mResultList = new ArrayList<Media>();
	/** 图片展示控件 */
	private RecyclerView mRecyclerView;
    /**
     * Mugen load-more hook on the grid; mListener enables it only while more items remain and
     * re-enables it after an error.
     */
    private BaseAttacher mLoadMoreAttacher;
	private ProgressWheel mProgressWheel;
	private ImageGridAdapter mImageAdapter;
	/** 预览按钮 */
	private Button mPreviewBtn;
	/**
	 * Footer holding the preview button; hidden in single mode.
	 */
	private View mPopupAnchorView;
	/**
	 * Total item count reported by the first page, compared with the adapter's item count to
	 * decide whether more pages exist.
	 */
	private int mAllCount;
	/**
	 * One-based page number for the next request; incremented after each successful page and reset
	 * to 1 by initDate.
	 */
	private int mPageNextNo = 1;
	/**
	 * True from onStart until onNext or onError, and reported to Mugen through isLoading().
	 */
	private boolean isLoading;

	/** 最大选择数量 */
	private int mMaxSelectImageCount;
	private int mMediaType;
	/** 选择的模式{@link #MODE_MULTI}或者{@link #MODE_SINGLE} */
	private int mMode;

	public boolean isLoadVideo() {
		return mMediaType == MEDIA_TYPE_VIDEO;
	}
    
	/**
	 * The host Activity must implement Callback; a non-implementing host fails here with a
	 * ClassCastException instead of later when a selection is reported.
	 */
	@Override
	public void onSafeAttach(Context context) {
		super.onSafeAttach(context);
		try {
			mCallback = (Callback) context;
		} catch (ClassCastException e) {
			throw new ClassCastException("The Activity must implement MultiImageSelectorFragment.Callback interface...");
		}
	}
	
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_media, container, false);
    }
    
    /**
     * Reuses the argument keys, but the selection is stored as an ArrayList, so the restore path
     * reads a List while the first-creation path reads a Media[].
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
        	outState.putSerializable(MultiMediaSelectorFragment.EXTRA_DEFAULT_SELECTED_LIST, mResultList);
        	outState.putInt(MultiMediaSelectorFragment.EXTRA_MAX_SELECT_COUNT, mMaxSelectImageCount);
        	outState.putInt(MultiMediaSelectorFragment.EXTRA_SELECT_MODE, mMode);
        	outState.putInt(MultiMediaSelectorFragment.EXTRA_SELECT_MEIDA_TYPE, mMediaType);
        }
    }
    
    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        
        //选择的图片
        if (savedInstanceState != null) {
			List<Media> selectedImages = (List<Media>) savedInstanceState.getSerializable(MultiMediaSelectorFragment.EXTRA_DEFAULT_SELECTED_LIST);
			if (selectedImages != null && !selectedImages.isEmpty()) {
				mResultList.addAll(selectedImages);
			}
        	mMaxSelectImageCount = savedInstanceState.getInt(MultiMediaSelectorFragment.EXTRA_MAX_SELECT_COUNT);
        	mMode = savedInstanceState.getInt(MultiMediaSelectorFragment.EXTRA_SELECT_MODE);
        	mMediaType = savedInstanceState.getInt(MultiMediaSelectorFragment.EXTRA_SELECT_MEIDA_TYPE);
        } else {
        	// On first creation every setting comes from the arguments; an absent int key reads as
        	// 0, which means MODE_SINGLE, MEDIA_TYPE_IMG and a limit of 0.
        	mMaxSelectImageCount = getArguments().getInt(MultiMediaSelectorFragment.EXTRA_MAX_SELECT_COUNT);
        	mMode = getArguments().getInt(MultiMediaSelectorFragment.EXTRA_SELECT_MODE);
        	mMediaType = getArguments().getInt(MultiMediaSelectorFragment.EXTRA_SELECT_MEIDA_TYPE);
            // A default selection is only taken in multi mode; single mode ignores it.
            if(mMode == MODE_MULTI){
            	Media[] selectedImages = (Media[]) getArguments().getSerializable(MultiMediaSelectorFragment.EXTRA_DEFAULT_SELECTED_LIST);
            	if (selectedImages != null && selectedImages.length > 0) {
            		mResultList.addAll(Arrays.asList(selectedImages));
            	}
            }
        }
        
        initView(view);
        initLoadMore();
		if (mMode == MODE_SINGLE) {
			mPopupAnchorView.setVisibility(View.GONE);
		} else {
			mPopupAnchorView.setVisibility(View.VISIBLE);
		}
		
		// With nothing selected the button is grey, plain and unclickable; otherwise it shows the
		// count (for example preview_num formatted with 3) and opens the preview at index 0 of the
		// selection.
		if (mResultList.size() <= 0) {
			mPreviewBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
			mPreviewBtn.setText(R.string.preview);
			//清空onClick
			mPreviewBtn.setOnClickListener(null);
		} else {
			mPreviewBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
			mPreviewBtn.setText(String.format(getResources().getString(R.string.preview_num), mResultList.size()));
			mPreviewBtn.setOnClickListener(new OnNotFastClickListener() {
				@Override
				public void onSafeClickNotFast(View view) {
					//预览
					PreviewImagesActivity.launchToPositionForResult(MultiMediaSelectorFragment.this, mResultList, 0, mResultList, mMaxSelectImageCount, REQUEST_CODE_PREVIEW);
				}
			});
		}
    }

	private void initView(View view) {
		mProgressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
		mPopupAnchorView = view.findViewById(R.id.footer);
		mPreviewBtn = (Button) view.findViewById(R.id.preview);
		
		//图片展示控件
		mRecyclerView = (RecyclerView) view.findViewById(R.id.grid);
		mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
		mRecyclerView.addItemDecoration(new YCDecoration(2));
		mRecyclerView.setItemAnimator(null);
		// In single mode a tap picks the item at once; in multi mode it opens the preview over all
		// loaded items, positioned at the tapped one, passing the current selection and limit.
		mImageAdapter = new ImageGridAdapter(getActivity(), this) {
			@Override
			public void onClickItem(Media media) {
				if (mMode == MODE_SINGLE) {
					selectImageFromGrid(media, false);
				} else {
					List<Media> data = mImageAdapter.getData();
					PreviewImagesActivity.launchToPositionForResult(MultiMediaSelectorFragment.this, data, data.indexOf(media), mResultList, mMaxSelectImageCount, REQUEST_CODE_PREVIEW);
				}
			}
		};
		// Selection indicators are shown only in multi mode.
		mImageAdapter.showSelectIndicator(mMode == MODE_MULTI);
		mRecyclerView.setAdapter(mImageAdapter);
	}

	private void initLoadMore() {
		mLoadMoreAttacher = Mugen.with(mRecyclerView, new MugenCallbacks() {
			@Override
			public void onLoadMore() {
				loadMoreData();
			}

			@Override
			public boolean isLoading() {
				return isLoading;
			}
		});
		mLoadMoreAttacher.setLoadMoreOffset(30);
	}
    
    @Override
    public void onSafeActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // Resets to page 1 and requests the first page once the views exist.
        initDate();
    }
    
    @Override
    public void onSafeDestroy() {
    	super.onSafeDestroy();
    	mResultList.clear();
    	System.gc();
    }

    private void initDate(){
    	mPageNextNo = 1;
    	loadData();
    }
    
    /**
     * Most recent request; it is cancelled before each new request and on release, so at most one
     * request from this fragment is registered as current.
     */
    private Controller mLastController;
    
    @Override
    protected void onSafeRelease() {
    	super.onSafeRelease();
    	cancelController(mLastController);
    }
    
    private void loadData(){
    	// A load-more started while a page is still pending cancels that earlier request.
    	cancelController(mLastController);
    	if(mMediaType == MEDIA_TYPE_IMG){
        	mLastController = ResourceController.getInstance().getAllPhoto(getLoginAccount(), mPageNextNo, mPageSize, mListener);
        	registController(mLastController);
    	}else if(mMediaType == MEDIA_TYPE_VIDEO){
        	mLastController = ResourceController.getInstance().getAllVideo(getLoginAccount(), mPageNextNo, mPageSize, mListener);
        	registController(mLastController);
    	}
    }
    
    private void loadMoreData() {
    	loadData();
	}
    
    /**
     * One listener serves both photo and video requests; every callback returns early once the
     * fragment has no Activity, so views are not touched after detaching.
     */
    private Listener<GetImageBean> mListener = new Listener<GetImageBean>() {
        @Override
        public void onStart(Controller controller) {
        	if (getActivity() == null) {
        		return;
        	}
        	// The spinner is shown only for the first page; later pages load under the grid.
        	if (mPageNextNo <= 1) {
				mProgressWheel.setVisibility(View.VISIBLE);
        	}
        	isLoading = true;
        }

        @Override
        public void onNext(Controller controller, GetImageBean instance) {
        	if (getActivity() == null) {
        		return;
        	}
        	// The first page also records the total and clears the grid, so a reload does not
        	// append to old items.
        	if (mPageNextNo <= 1) {
				mProgressWheel.setVisibility(View.GONE);
	        	mAllCount = instance.count;
	        	mImageAdapter.clearData();
        	}
        	if (instance.medias != null && !instance.medias.isEmpty()) {
        		mImageAdapter.addData(instance.medias);
			}
        	
        	// Reapplies the selection so newly added items that are already selected show as
        	// checked.
        	if(mResultList.size() > 0){
        		mImageAdapter.setDefaultSelected(mResultList);
        	}
        	// Paging decision, e.g. total 130 with pages of 60: after page 1, 60 < 130 keeps
        	// loading; after page 2, 120 < 130 keeps loading; page 3 adds 10, 130 >= 130 disables
        	// it. An empty page disables it regardless of the total.
        	if (instance.medias == null || instance.medias.isEmpty()) {
        		mLoadMoreAttacher.setLoadMoreEnabled(false);
			} else if (mImageAdapter.getItemCount() >= mAllCount) {
				mLoadMoreAttacher.setLoadMoreEnabled(false);
			} else {
				mLoadMoreAttacher.setLoadMoreEnabled(true);
				mLoadMoreAttacher.start();
			}
        	// Advances even after an empty page; only errors leave the page number unchanged.
        	mPageNextNo++;
        	isLoading = false;
        }

        @Override
        public void onError(Controller controller, ClientException clientException) {
        	if (getActivity() == null) {
        		return;
        	}
        	if (mPageNextNo <= 1) {
				mProgressWheel.setVisibility(View.GONE);
        	}
        	// The page number was not advanced, so the next load-more trigger asks for the same
        	// page again.
        	mLoadMoreAttacher.setLoadMoreEnabled(true);
        	isLoading = false;
        	ToastUtils.show(getContext(), clientException.getDetail());
        }
    };
    
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onSafeActivityResult(requestCode, resultCode, data);
    	// The preview returns the full new selection as an array under "select_result"; the old
    	// selection is cleared in the list and the adapter, then each item is re-selected with
    	// forcedUpdate so the call adds it instead of toggling it off.
    	if(requestCode == REQUEST_CODE_PREVIEW && resultCode == Activity.RESULT_OK){
    		Object[] obj = (Object[]) data.getSerializableExtra("select_result");
    		if(obj != null){
    			mResultList.clear();
    			mImageAdapter.setDefaultSelected(null);
    			ArrayList<Media> list = new ArrayList<Media>();
    			for(Object object:obj){
    				Media item = (Media) object;
    				list.add(item);
    				//选中
    				selectImageFromGrid(item, true);
    			}
    			// An empty result re-selects nothing, so a null call resets the footer to its
    			// empty state.
    			if(obj.length == 0){
    				selectImageFromGrid(null, true);
    			}
    			// Passes the new list and the preview's "done" flag, which defaults to false when
    			// absent.
    			if (mCallback != null) {
    				mCallback.onDone(list, data.getBooleanExtra("done", false));
    			}
    			((MultiMediaSelectorActivity)getActivity()).refreshSubmitButtonStatus();
    		}
    	}
    }

    /**
     * 选择某张图片，改变选择数量
     */
    public void selectImageFromGrid(Media image, boolean forcedUpdate) {
    	// A null image changes no selection; it only hides and resets the footer when the
    	// selection is empty.
    	if(image != null){
    		if(mMode == MODE_MULTI){
    			// A tap on an already selected item removes it; with forcedUpdate the add branch
    			// runs instead, and its contains check keeps the list free of duplicates.
    			if (mResultList.contains(image) && !forcedUpdate) {
    				//重复选择
    				mResultList.remove(image);
        			// After a removal the footer stays visible even when empty, unlike the null
        			// branch, which hides it.
        			if (mResultList.size() <= 0) {
    					mPopupAnchorView.setVisibility(View.VISIBLE);
        				mPreviewBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
        				mPreviewBtn.setText(R.string.preview);
        				//清空onClick
        				mPreviewBtn.setOnClickListener(null);
        			} else {
        				mPopupAnchorView.setVisibility(View.VISIBLE);
        				mPreviewBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
        				mPreviewBtn.setText(String.format(getResources().getString(R.string.preview_num), mResultList.size()));
        				mPreviewBtn.setOnClickListener(new OnNotFastClickListener() {
        					@Override
        					public void onSafeClickNotFast(View view) {
        						//预览
        						PreviewImagesActivity.launchToPositionForResult(MultiMediaSelectorFragment.this, mResultList, 0, mResultList, mMaxSelectImageCount, REQUEST_CODE_PREVIEW);
        					}
        				});
        			}
    				
        			if (mCallback != null) {
        				mCallback.onMediaUnselected(image);
        			}
        			mImageAdapter.unSelect(image);
    			} else {
    				// 判断选择数量问题
        			if (mResultList.size() == mMaxSelectImageCount) {
        				Toast.makeText(getActivity(), String.format(PetStringUtil.getString(R.string.pet_text_996), mMaxSelectImageCount), Toast.LENGTH_SHORT).show();
        				return;
        			}
        			if (!mResultList.contains(image)) {
        				mResultList.add(image);
        			}
        			
        			mPopupAnchorView.setVisibility(View.VISIBLE);
    				mPreviewBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
    				mPreviewBtn.setText(String.format(getResources().getString(R.string.preview_num), mResultList.size()));
    				mPreviewBtn.setOnClickListener(new OnNotFastClickListener() {
    					@Override
    					public void onSafeClickNotFast(View view) {
    						//预览
    						PreviewImagesActivity.launchToPositionForResult(MultiMediaSelectorFragment.this, mResultList, 0, mResultList, mMaxSelectImageCount, REQUEST_CODE_PREVIEW);
    					}
    				});
        			
        			if (mCallback != null) {
        				mCallback.onMediaSelected(image);
        			}
        			mImageAdapter.select(image);
    			}
    		} else {
    			// Single mode keeps no selection list; the item goes straight to the callback.
    			if (mMode == MODE_SINGLE) {
    				if (mCallback != null) {
    					mCallback.onSingleMediaSelected(image);
    				}
    			}
    		}
    	} else {
        	if (mResultList.size() <= 0) {
				mPopupAnchorView.setVisibility(View.GONE);
				mPreviewBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
				mPreviewBtn.setText(R.string.preview);
				//清空onClick
				mPreviewBtn.setOnClickListener(null);
			}
    	}
    }

	/**
     * 回调接口
     */
    public interface Callback {
        /**
         * Receives the one picked item in single mode.
         */
        void onSingleMediaSelected(Media media);
        /**
         * Called in multi mode after an item has been added to the selection.
         */
        void onMediaSelected(Media media);
        /**
         * Called in multi mode after a tap removed an item from the selection.
         */
        void onMediaUnselected(Media media);
        /**
         * Receives the full selection returned from the preview screen, with its "done" flag.
         */
        void onDone(List<Media> mediaList, boolean done);
    }
    
    /**
     * Set in onSafeAttach from the host Activity.
     */
    private Callback mCallback;
}
