/*
 * Screen for writing and publishing an article held in an ArticleTextEditor. The title bar offers
 * cancel, preview and publish. Image actions open an action sheet for the camera or the picker,
 * and mPickerMode, set just before the sheet opens, decides where a picked image goes: the cover
 * through a crop screen, new images inserted, or an existing image replaced. Preview and publish
 * both build an ArticleBean and validate it with checkPublish. A valid article is sent through
 * MomentsController.addArticle, and on success the launchType extra picks which follow-up screen
 * opens.
 */
package callara.client.android.petstar.ui.dynamic.article.publish;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ArticleBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.article.ArticlePreviewActivity;
import callara.client.android.petstar.ui.dynamic.moments.publish.MomentPostPublishActivity;
import callara.client.android.petstar.ui.dynamic.moments.publish.TopicEditTextUtil;
import callara.client.android.petstar.ui.media.photo.inside.WhitePhotoCropActivity;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.List;

public class ArticlePublishActivity extends PetstarActivity {

    /**
     * Both request codes are matched in onSafeActivityResult: preview OK triggers publishing, and
     * crop OK sets the cover.
     */
    private static final int REQUEST_CODE_PREVIEW = 2456;
    private static final int REQUEST_CODE_CROP_IMAGE = 2457;

    private ArticleTextEditor mArticleContentEditText;
    private LinearLayout mToolsLayout;
    // -1: picking the cover, -2: inserting several images, otherwise the index of the image to replace
    private int mPickerMode = 0;

    /**
     * launchType 2 plus the topic extras are read back in onNext after a successful publish.
     */
    public static void launchFromTopic(Activity activity, String topicId, String topicLabel) {
        activity.startActivity(new Intent(activity, ArticlePublishActivity.class).putExtra("launchType", 2)
                .putExtra("topicId", topicId).putExtra("topicLabel", topicLabel));
    }

    /**
     * launchType 1 carries the moment id, which onNext forwards to MomentPostPublishActivity.
     */
    public static void launchFromMoment(Activity activity, long momentsId) {
        activity.startActivity(new Intent(activity, ArticlePublishActivity.class).putExtra("launchType", 1)
                .putExtra("momentsId", momentsId));
    }


    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_article_publish);

        // Restores mPickerMode before any picker result can arrive. On a fresh start it reads a
        // "pickerMode" extra, which neither launch helper sets, so it falls back to 0.
        initArguments(savedInstanceState);

        initTitleBar();

        mToolsLayout = (LinearLayout)findViewById(R.id.tools_layout);

        ImageView addImageWidget = (ImageView)findViewById(R.id.add_image_button);
        addImageWidget.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // -2 selects insertion, which allows multi-selection from the picker and inserts
                // every returned image.
                mPickerMode = -2;
                showChoiceImagesActionMenu();
            }
        });

        mArticleContentEditText = (ArticleTextEditor) findViewById(R.id.content_edittext);
        mArticleContentEditText.setArticleContentTextEditorCallback(new ArticleTextEditor.ArticleContentTextEditorCallback() {

            @Override
            public void onFocusChange(boolean hasFocus) {
                // The tools row, including the add-image button, is visible only while the editor
                // has focus.
                mToolsLayout.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onClickReplaceImageButton(int index) {
                // A non-negative index means the picked image replaces the editor image at that
                // position.
                mPickerMode = index;
                showChoiceImagesActionMenu();
            }

            @Override
            public void onClickCoverButton() {
                mPickerMode = -1;
                showChoiceImagesActionMenu();
            }
        });
    }

    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mPickerMode = savedInstanceState.getInt("pickerMode", 0);
        } else {
            mPickerMode = getIntent().getIntExtra("pickerMode", 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Without this, a picker or camera result delivered after the activity is recreated would
        // be routed with the default mode 0, that is, as a replacement of image 0.
        savedInstanceState.putInt("pickerMode", mPickerMode);
    }

    /**
     * The publish request currently in flight, captured in onStart. It is cancelled when the
     * screen is released and before a new publish starts.
     */
    private Controller mLastController;

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        cancelController(mLastController);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setFullScreen(true);

        titleBar.setTitleView(PetStringUtil.getString(R.string.moments_publish_article_title));

        titleBar.setLeftView(PetStringUtil.getString(R.string.cancel));
        titleBar.setLeftViewOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View view) {
                // Unsaved edits trigger a confirm dialog instead of closing directly;
                // onBackPressed applies the same rule.
                if (mArticleContentEditText.isEditContent()) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });


        titleBar.setRightView2(PetStringUtil.getString(R.string.moments_article_preview));
        titleBar.setRightView2OnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View view) {
                ArticleBean articleBean = mArticleContentEditText.buildEditData();
                // Preview runs the same validation as publishing, so the preview screen only ever
                // receives an article that would pass.
                String errorMessage = checkPublish(articleBean);
                if (errorMessage != null) {
                    ToastUtils.show(getContext(), errorMessage);
                } else {
                    ArticlePreviewActivity.launchForResult(getActivity(), articleBean, REQUEST_CODE_PREVIEW);
                }
            }
        });

        titleBar.setRightView(PetStringUtil.getString(R.string.moments_public));
        titleBar.setRightViewOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View view) {
                ArticleBean articleBean = mArticleContentEditText.buildEditData();
                publishArticle(articleBean);
            }
        });
    }

    private void publishArticle(ArticleBean articleBean) {
        String errorMessage = checkPublish(articleBean);
        if (errorMessage != null) {
            ToastUtils.show(getContext(), errorMessage);
            return;
        }

        // Cancels any earlier request before starting a new one, so repeated taps or a
        // preview-then-publish do not leave two uploads tied to this screen.
        cancelController(mLastController);
        registController(MomentsController.getInstance().addArticle(getLoginAccount(), articleBean, new Listener<ArticleBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), e.getDetail());

                ExceptionLogUtils.postCatchedException("Publish", "publish article fail", e);
            }

            @Override
            public void onNext(Controller controller, ArticleBean bean) {
                getDialogModule().dismissDialog();
                // With a launchType other than 1 or 2, including the -1 default, the dialog is
                // dismissed but no follow-up screen opens and this screen stays.
                int launchType = getIntent().getIntExtra("launchType", -1);
                if (launchType == 2) {
                    MomentPostPublishActivity.launchFromTopic(getActivity(), getIntent().getStringExtra("topicId"), getIntent().getStringExtra("topicLabel"), bean);
                } else if (launchType == 1) {
                    // A missing momentsId extra falls back to 0.
                    MomentPostPublishActivity.launchFromMoment(getActivity(), getIntent().getLongExtra("momentsId", 0), bean);
                }
            }
        }));
    }

    private String checkPublish(ArticleBean articleBean) {
        // Rules are checked in order and the first failure's message is returned; null means the
        // article may be published. Title length is measured with
        // TopicEditTextUtil.calculateLength, so a title measuring 9 gets tip 1, one measuring 41
        // gets tip 2, and 10 to 40 passes.
        if (ValidationUtils.isEmptyOrNull(articleBean.title) || TopicEditTextUtil.calculateLength(articleBean.title, true) < 10) {
            return PetStringUtil.getString(R.string.moments_article_publish_less_tip_1);
        }
        if (TopicEditTextUtil.calculateLength(articleBean.title, true) > 40) {
            return PetStringUtil.getString(R.string.moments_article_publish_less_tip_2);
        }
        // A summary measuring up to 120 passes; 121 returns tip 3.
        if (TopicEditTextUtil.calculateLength(articleBean.summary, true) > 120) {
            return PetStringUtil.getString(R.string.moments_article_publish_less_tip_3);
        }
        // The body must be non-empty and at most 20000 long: a length of 0 gets tip 6, and 20001
        // gets tip 4.
        if (articleBean.htmlBodyLength <= 0) {
            return PetStringUtil.getString(R.string.moments_article_publish_less_tip_6);
        }
        if (articleBean.htmlBodyLength > 20000) {
            return PetStringUtil.getString(R.string.moments_article_publish_less_tip_4);
        }
        // At least one image is required, whether imageUrls is null or merely empty.
        if (articleBean.imageUrls == null || articleBean.imageUrls.isEmpty()) {
            return PetStringUtil.getString(R.string.moments_article_publish_less_tip_5);
        }

        return null;
    }

    private void showChoiceImagesActionMenu() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_251))
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // Index 0 is the first other-button title and opens the camera; index 1 opens the
                // picker, whose kind depends on mPickerMode.
                if (index == 0) {
                    getPickerModule().launchSystemCameraToPictureForResult();
                } else if (index == 1) {
                    // Cover and replacement each need exactly one image, so they use the single
                    // picker; insertion allows up to 9 at once.
                    if (mPickerMode == -1) {
                        getPickerModule().launchPickerForResult();
                    } else if (mPickerMode == -2) {
                        getPickerModule().launchMultilPickerForResult(9, null);
                    } else {
                        getPickerModule().launchPickerForResult();
                    }
                }
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }
        }).show();
    }

    @Override
    public void onPickerImages(List<Uri> imageUris) {
        super.onPickerImages(imageUris);

        // Multi-pick results matter only for insertion; the images are inserted one after another
        // in the order the picker returned them.
        if (mPickerMode == -2) {
            for (Uri imageUri : imageUris) {
                mArticleContentEditText.insertImage(imageUri.getPath());
            }
        }
    }

    @Override
    public void onPickerImage(Uri imageUri) {
        super.onPickerImage(imageUri);

        // A cover image is first sent to the crop screen, and the cropped result is applied in
        // onSafeActivityResult rather than here.
        if (mPickerMode == -1) {
            WhitePhotoCropActivity.launchForResult(getActivity(), imageUri, REQUEST_CODE_CROP_IMAGE);
        } else if (mPickerMode == -2) {
            mArticleContentEditText.insertImage(imageUri.getPath());
        } else {
            // Any other value is treated as the index of the image to replace, as set by
            // onClickReplaceImageButton.
            mArticleContentEditText.replaceImageViewAtIndex(mPickerMode, imageUri.getPath());
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);

        // The crop result must be OK and carry a non-null data Uri; only then does its path become
        // the cover.
        if (requestCode == REQUEST_CODE_CROP_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            if (imageUri != null) {
                mArticleContentEditText.setCoverImage(imageUri.getPath());
            }
        } else if (requestCode == 1026 && resultCode == Activity.RESULT_OK) {
            finish();
        } else if (requestCode == REQUEST_CODE_PREVIEW && resultCode == Activity.RESULT_OK) {
            // Publishes from a fresh build of the editor contents rather than from anything
            // returned by the preview screen, and publishArticle validates again.
            publishArticle(mArticleContentEditText.buildEditData());
        }
    }

    @Override
    public void onBackPressed() {
        if (mArticleContentEditText.isEditContent()) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_ok),
                PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Only the first button's callback finishes the screen; the second button has a
                // null callback, which leaves the user editing.
                finish();
            }
        }, null);
    }
}
