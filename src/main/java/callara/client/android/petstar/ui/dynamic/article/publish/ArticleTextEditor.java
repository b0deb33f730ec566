/*
 * Provides a scrolling article editor built on one vertical LinearLayout. The layout holds an
 * inflated header (cover image, title, summary, banner tip), followed by text edits and image
 * blocks. Key, focus and click listeners created in the constructor are shared by every content
 * edit and image block. Together they keep lastFocusEdit pointing at the edit where images are
 * inserted. Backspace at the start of an edit, and deleting an image, merge the neighbouring
 * edits. buildEditData walks the children in order to produce an ArticleBean whose HTML body holds
 * numbered image placeholders matched to image entries.
 */
package callara.client.android.petstar.ui.dynamic.article.publish;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import callara.client.android.library.bean.ArticleBean;
import callara.client.android.library.bean.HtmlContent;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.publish.TopicEditTextUtil;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.ratioview.RatioDatumMode;
import callara.client.android.uilibrary.ratioview.RatioRelativeLayout;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;

public class ArticleTextEditor extends ScrollView {
	
	/**
	 * Top and bottom padding, in pixels because setPadding takes pixels, for edits added after an
	 * image; the first content edit gets 0.
	 */
	private static final int EDIT_PADDING = 10;
	
	private LayoutInflater inflater;
	
	private LinearLayout allLayout;
	
	private OnKeyListener keyboradListener;

    private OnClickListener replaceImageListener;
    private OnClickListener deleteImageListener;

	/**
	 * The edit that insertImage splits and that a tap on blank space refocuses; it is set in the
	 * constructor and only reassigned to non-null edits, so it is not null after construction.
	 */
	private EditText lastFocusEdit;

	private ArticleContentTextEditorCallback mArticleContentTextEditorCallback;

	private OnFocusChangeListener focusListener;

	private ArticleImageView mCoverImageView;
	private EditText mTitleEditView;
	private EditText mSummaryEditView;
	private TextView mSetBannerTipView;

	public ArticleTextEditor(Context context) {
		this(context, null);
	}

	public ArticleTextEditor(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ArticleTextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
		inflater = LayoutInflater.from(context);
		allLayout = new LinearLayout(context);
		allLayout.setOrientation(LinearLayout.VERTICAL);

		// The minimum height is the screen height minus the status bar minus 96dp, so the content
		// fills the view even with little text and the click listener below catches taps on the
		// empty space under the edits.
		allLayout.setMinimumHeight((ScreenUtils.getScreenHeight(getContext())
				- ScreenUtils.getStausBarHeight(getContext()) - ScreenUtils.dp2px(getContext(), 96)));

		allLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on blank content space returns focus and the soft keyboard to the last
				// edited text, not to the first edit.
				if(lastFocusEdit != null){

					lastFocusEdit.requestFocus();

					KeyBoardUtils.showSoftInput(getContext(), lastFocusEdit);
				}
			}
		});
		addView(allLayout, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		keyboradListener = new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of delete is handled; returning false lets the edit still
				// apply its normal deletion afterwards.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					EditText edit = (EditText) v;
					onBackspacePress(edit);
				}
				return false;
			}
		};

		replaceImageListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The replace and close buttons sit inside a tools layout, so their parent is
				// passed on and the handlers climb one more level to reach the RatioRelativeLayout
				// block.
				onImageReplaceClick((View) v.getParent());
			}
		};

		deleteImageListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				onImageCloseClick((View) v.getParent());
			}
		};

		focusListener = new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Recording the edit here is what makes requestFocus calls elsewhere also
					// update lastFocusEdit.
					lastFocusEdit = (EditText) v;

					if(mArticleContentTextEditorCallback != null){
						mArticleContentTextEditorCallback.onFocusChange(true);
					}

				} else {

					// Loss of focus is reported only when no ArticleDeletableEditText child still
					// holds focus, so moving between content edits does not report that editing
					// stopped.
					for(int i=0;i<allLayout.getChildCount();i++){

						View child =  allLayout.getChildAt(i);

						if(child instanceof ArticleDeletableEditText && child.hasFocus()){

							return;
						}
					}

					if(mArticleContentTextEditorCallback != null){
						mArticleContentTextEditorCallback.onFocusChange(false);
					}
				}
			}
		};
		View headerView = inflater.inflate(R.layout.article_publish_header, allLayout);
		mCoverImageView = (ArticleImageView) headerView.findViewById(R.id.cover_image);
		mTitleEditView = (EditText) headerView.findViewById(R.id.title_edittext);
		mSummaryEditView = (EditText) headerView.findViewById(R.id.summary_edittext);
		mSetBannerTipView = (TextView) headerView.findViewById(R.id.set_banner_tip);

		mCoverImageView.setOnClickListener(new OnNotFastCommonClickListener() {
			@Override
			public void onClickNotFast(View v) {
				if (mArticleContentTextEditorCallback != null) {
					// A cover tap only notifies the callback; the cover itself is changed by a
					// later setCoverImage call.
					mArticleContentTextEditorCallback.onClickCoverButton();
				}
			}
		});

		LinearLayout.LayoutParams firstEditParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		firstEditParam.leftMargin = ScreenUtils.dp2px(context, 12);
		firstEditParam.rightMargin = ScreenUtils.dp2px(context, 12);

		// The first content edit has no vertical padding and starts with the content hint; edits
		// added later start with no hint, and checkEditTextsHint decides which hint stays.
		EditText firstEdit = createEditText(PetStringUtil.getString(R.string.moments_article_edit_content), 0);
		allLayout.addView(firstEdit, firstEditParam);

		lastFocusEdit = firstEdit;
	}

	private void onBackspacePress(EditText edit) {
		int startPosition = edit.getSelectionStart();

		// 删除图片
		if (startPosition == 0 && edit.getSelectionEnd() == 0) {
			// Merging happens only with the caret at position 0 and no selection; elsewhere the
			// key press just deletes text normally.
			int editIndex = allLayout.indexOfChild(edit);
			// getChildAt returns null for index -1, so an edit that is the first child is left
			// alone.
			View preView = allLayout.getChildAt(editIndex - 1);
			if (null != preView) {
				if (preView instanceof RatioRelativeLayout) {
					// The block's first child is passed because onImageCloseClick expects a view
					// whose parent is the block.
					onImageCloseClick(((RatioRelativeLayout) preView).getChildAt(0));
				} else if (preView instanceof EditText) {
					String str = edit.getText().toString();
					EditText preEdit = (EditText) preView;
					String preStr = preEdit.getText().toString();

					allLayout.removeView(edit);
					// Example: previous edit "ab" and current edit "cd" give "abcd" in the
					// previous edit, with the caret at 2, where the two parts join.
					preEdit.setText(preStr + str);

					preEdit.requestFocus();
					preEdit.setSelection(preStr.length(), preStr.length());
					lastFocusEdit = preEdit;
				}
			}
		}
		checkEditTextsHint();
	}

	public void setArticleContentTextEditorCallback(ArticleContentTextEditorCallback mArticleContentTextEditorCallback) {
		this.mArticleContentTextEditorCallback = mArticleContentTextEditorCallback;
	}

	@Override
	@Deprecated
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		// Only forwards to ScrollView; focus of the content edits is reported through
		// ArticleContentTextEditorCallback.onFocusChange instead.
		super.setOnFocusChangeListener(l);
	}

	private void onImageReplaceClick(View imageRelativeLayout) {
		if (mArticleContentTextEditorCallback != null) {
			// The index is the block's position among allLayout's children, which the caller
			// passes back to replaceImageViewAtIndex.
			mArticleContentTextEditorCallback.onClickReplaceImageButton(allLayout.indexOfChild((View) imageRelativeLayout.getParent()));
		}
	}

	private void onImageCloseClick(View imageRelativeLayout) {
		RatioRelativeLayout parentView = (RatioRelativeLayout) imageRelativeLayout.getParent();
		int n = allLayout.getChildCount();
		for (int i = 0; i < n; i++) {
			if (allLayout.getChildAt(i) == parentView) {
				int preIndex = i - 1;
				int nextIndex = i + 1;
				View preView = null;
				View nextView = null;
				if(preIndex >= 0){
					preView = allLayout.getChildAt(preIndex);
				}
				if(nextIndex < n){
					nextView = allLayout.getChildAt(nextIndex);
				}
				// When the image sits between two edits, the text of the following edit is
				// appended to the preceding one and the following edit is removed; "ab", image,
				// "cd" becomes a single "abcd".
				if (preView != null && preView instanceof EditText && nextView != null && nextView instanceof EditText) {

					((EditText) preView).append(((EditText) nextView).getText());

					if (nextView == lastFocusEdit) {
						// requestFocus runs the focus listener, which sets lastFocusEdit to
						// preView, so the next line puts the caret at the end of the merged text
						// in the edit that is kept.
						preView.requestFocus();
						lastFocusEdit.setSelection(lastFocusEdit.length(), lastFocusEdit.length());
					}
					allLayout.removeView(nextView);
				}
			}
		}
		// The image block is removed whether or not its neighbours were merged.
		allLayout.removeView(parentView);
		checkEditTextsHint();
	}

	private void checkEditTextsHint() {
		// Exactly two children means the header plus one item; the content hint shows only when
		// that item is an ArticleDeletableEditText, otherwise every such edit has its hint
		// cleared.
		if (allLayout.getChildCount() == 2) {
			View v = allLayout.getChildAt(1);
			if (v instanceof ArticleDeletableEditText) {
				((EditText) v).setHint(PetStringUtil.getString(R.string.moments_article_edit_content));
			}else{
				for(int i=0;i<allLayout.getChildCount();i++){
					View child = allLayout.getChildAt(i);
					if(child instanceof ArticleDeletableEditText){
						((EditText)child).setHint("");;
					}
				}
			}
		} else {

			for(int i=0;i<allLayout.getChildCount();i++){
				View child = allLayout.getChildAt(i);
				if(child instanceof ArticleDeletableEditText){
					((EditText)child).setHint("");;
				}
			}
		}
	}

	private EditText createEditText(String hint, int paddingTop) {

		// Inflated without a parent so each caller attaches it with its own layout params.
		EditText editText = (EditText) inflater.inflate(R.layout.acticle_rich_edittext, null);
		editText.setOnKeyListener(keyboradListener);
		editText.setPadding(0, paddingTop, 0, paddingTop);
		editText.setHint(hint);
		editText.setMinLines(1);
		editText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.cccccc));
		editText.setTextColor(ContextCompat.getColor(getContext(), R.color.c464646));
		editText.setTextSize(16);
		editText.setGravity(Gravity.TOP | Gravity.LEFT);
		editText.setOnFocusChangeListener(focusListener);
		return editText;
	}
	
	/**
	 * width and height are the bitmap's pixel size, passed as the aspect ratio with the width as
	 * datum.
	 */
	private RatioRelativeLayout createImageLayout(float width, float height) {
		RatioRelativeLayout layout = (RatioRelativeLayout) inflater.inflate(R.layout.acticle_edit_imageview, null);

		layout.setRatio(RatioDatumMode.DATUM_WIDTH, width, height);

		View stateTextSprite = layout.findViewById(R.id.image_tools_layout);
		final View btnReplace = layout.findViewById(R.id.image_replace);
		final View btnDelete = layout.findViewById(R.id.image_close);

		stateTextSprite.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
					// Replace and delete are toggled together, using the replace button's
					// visibility as the shared state.
					if(btnReplace.getVisibility() == View.VISIBLE){
						btnReplace.setVisibility(View.GONE);
						btnDelete.setVisibility(View.GONE);
					}else{
						btnReplace.setVisibility(View.VISIBLE);
						btnDelete.setVisibility(View.VISIBLE);
					}
			}
		});

		btnReplace.setOnClickListener(replaceImageListener);

		btnDelete.setOnClickListener(deleteImageListener);

		return layout;
	}

	public void setCoverImage(String thumbImage) {
		File file = new File(thumbImage);
		mCoverImageView.setImageURI(Uri.fromFile(file));
		// The stored path is what buildEditData reads to add the cover to imageUrls.
		mCoverImageView.setAbsolutePath(thumbImage);
		mSetBannerTipView.setVisibility(View.VISIBLE);
	}

	public View getLastFocusView(){
		return lastFocusEdit;
	}

	public void insertImage(String absolutePath) {
		String lastEdit = lastFocusEdit.getText().toString();
		int cursorIndex = lastFocusEdit.getSelectionStart();
		// Only the text before the caret is trimmed and tested; if the edit is empty or holds only
		// whitespace before the caret, its text stays as is and the image goes after the whole
		// edit.
		String subStr0 = lastEdit.substring(0, cursorIndex).trim();

		int editIndex = allLayout.indexOfChild(lastFocusEdit);
		if(lastEdit.length() == 0 || subStr0.length() == 0){
			addImageViewAtIndex(editIndex + 1, absolutePath);
			// Adding 2 skips over the image block just placed at editIndex + 1.
			editIndex += 2;
			lastFocusEdit = addEditTextAtIndex(editIndex, "");
			lastFocusEdit.requestFocus();
			lastFocusEdit.setSelection(0, 0);
		}else {
			// Example: "abc def" with the caret at 3 leaves "abc" here, then the image, then a new
			// edit holding "def" with the caret at its start.
			lastFocusEdit.setText(subStr0);
			String subStr1 = lastEdit.substring(cursorIndex).trim();
			if(subStr1.length() == 0){
				// A blank remainder becomes a single space rather than an empty edit.
				subStr1 = " ";
			}
			addImageViewAtIndex(editIndex + 1, absolutePath);
			editIndex += 2;
			lastFocusEdit = addEditTextAtIndex(editIndex, subStr1);
			lastFocusEdit.requestFocus();
			lastFocusEdit.setSelection(0, 0);
		}
		// The keyboard is hidden after insertion even though the new edit holds focus.
		KeyBoardUtils.hideSoftInput(getContext(), lastFocusEdit);
	}

	/**
	 * 在特定位置插入EditText
	 *
	 * @param index
	 * @param editStr
	 */
	private EditText addEditTextAtIndex(final int index, CharSequence editStr) {
		EditText editText = createEditText("", EDIT_PADDING);
		editText.setText(editStr);
		editText.setOnFocusChangeListener(focusListener);

		LinearLayout.LayoutParams editParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		editParam.leftMargin = ScreenUtils.dp2px(getContext(), 12);
		editParam.rightMargin = ScreenUtils.dp2px(getContext(), 12);

		editText.setLayoutParams(editParam);
		allLayout.addView(editText, index);
		// Rerun because adding an edit changes the child count that the hint rule depends on.
		checkEditTextsHint();
		return editText;
	}

	/**
	 * 在特定位置添加ImageView
	 */
	private void addImageViewAtIndex(final int index, String imagePath) {
		File file = new File(imagePath);
		// bounds[0] and bounds[1] are used as width and height, here for the aspect ratio and in
		// buildEditData for the pixel string.
		int bounds[] = BitmapUtils.getBitmapSize(file);
		RatioRelativeLayout imageLayout = createImageLayout(bounds[0] * 1.0f, bounds[1] * 1.0f);

		ArticleImageView imageView = (ArticleImageView) imageLayout.findViewById(R.id.edit_imageView);
		imageView.setImageURI(Uri.fromFile(file));
		// The stored path is read back by buildEditData to build the image's src and pixel size.
		imageView.setAbsolutePath(imagePath);

		allLayout.addView(imageLayout, index);
	}

	public void replaceImageViewAtIndex(final int index, String imagePath) {
		// The index should point at an image block, as reported by onClickReplaceImageButton; the
		// new block takes the same position, so the surrounding edits keep their order.
		allLayout.removeView(allLayout.getChildAt(index));
		addImageViewAtIndex(index, imagePath);
	}


	public boolean isEditContent() {
		// Builds the full ArticleBean, so the cover file check and bitmap size reads run on every
		// call; an image alone counts as content because its placeholder is in the body.
		ArticleBean articleBean = buildEditData();
		return !TextUtils.isEmpty(articleBean.title)
				|| !TextUtils.isEmpty(articleBean.summary)
				|| (articleBean.htmlContent != null && !TextUtils.isEmpty(articleBean.htmlContent.body));
	}

	public ArticleBean buildEditData() {

		HtmlContent htmlContent = new HtmlContent();
		ImageUrlBean imageUrlBean = new ImageUrlBean();
		ArticleBean articleBean = new ArticleBean();
		articleBean.title = mTitleEditView.getText().toString().trim();
		articleBean.summary = mSummaryEditView.getText().toString().trim();
		articleBean.htmlContent = htmlContent;
		articleBean.imageUrls = new ArrayList<>();

		// The cover is added only when a path was set and FileUtils.checkFile accepts the file;
		// its size string is width*height, e.g. "800*600".
		String absolutePath = mCoverImageView.getAbsolutePath();
		if (!android.text.TextUtils.isEmpty(absolutePath)) {
			File file = new File(absolutePath);
			if (FileUtils.checkFile(file)) {
				int[] bounds = BitmapUtils.getBitmapSize(file);
				imageUrlBean.image = UriUtils.newWithFilePath(mCoverImageView.getAbsolutePath()).toString();
				imageUrlBean.size = bounds[0] + "*" + bounds[1];

				articleBean.imageUrls.add(imageUrlBean);
			}
		}

		htmlContent.images = new ArrayList<WebImageBean>();
		int count = 0;

		StringBuilder builder = new StringBuilder();

		int n = allLayout.getChildCount();
		for (int i = 0; i < n; i++) {
			View v = allLayout.getChildAt(i);
			if (v instanceof EditText) {
				// Edits whose HTML is empty are skipped; each non-empty one is wrapped in a
				// paragraph and added to htmlBodyLength via TopicEditTextUtil.calculateLength.
				String str = Html.toHtml(((EditText) v).getText());
				if (!TextUtils.isEmpty(str)) {
					builder.append("<p>");
					builder.append(str);
					builder.append("</p>");

					articleBean.htmlBodyLength = articleBean.htmlBodyLength + TopicEditTextUtil.calculateLength(str, true);
				}
			} else if (v instanceof RatioRelativeLayout) {
				// 图片--<!--IMG#0-->

				String ref = "<!--IMG#" + count + "-->";

				builder.append(ref);

				count++;

				ArticleImageView child =  (ArticleImageView) v.findViewById(R.id.edit_imageView);

				int[] bounds = BitmapUtils.getBitmapSize(new File(child.getAbsolutePath()));
				WebImageBean webImageBean = new WebImageBean();
				webImageBean.src = UriUtils.newWithFilePath(child.getAbsolutePath()).toString();
				webImageBean.pixel = bounds[0] + "*" + bounds[1];
				webImageBean.ref = ref;

				htmlContent.images.add(webImageBean);
			}
		}

		htmlContent.body = builder.toString();

		return articleBean;
	}

	/**
	 * onFocusChange gets true when a content edit gains focus and false when no content edit holds
	 * focus any more.
	 */
	public interface ArticleContentTextEditorCallback {

		void onClickCoverButton();

		/**
		 * 更换图片按钮点击
		 */
		void onClickReplaceImageButton(int index);

		void onFocusChange(boolean b);
	}
}
