/*
 * Adapts a pet record bean to the PosterModel base. The overrides give the base the record's image
 * URL, content, video flag and type label. The layout depends on the record type and on whether
 * the record has an image. bind adds click and long-click forwarding to an optional listener. The
 * showDate and showYear flags from the constructor are returned as given.
 */
package callara.client.android.petstar.ui.pet.model;

import android.support.annotation.NonNull;
import android.view.View;

import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.model.PosterModel;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.utils.OnClickListener;

public class PetRecordModel extends PosterModel implements IYCModel<PetRecordBean> {

    public interface OnRecordClickListener {
        void onRecordClick(PetRecordBean recordBean);

        void onRecordLongClick(PetRecordBean recordBean);
    }

    /**
     * Marked non-null in the constructor, and every override below dereferences it without a
     * check.
     */
    private PetRecordBean mRecordBean;
    private OnRecordClickListener mListener;

    private boolean mShowDate;
    private boolean mShowYear;

    public PetRecordModel(@NonNull PetRecordBean recordBean, boolean showDate, boolean showYear) {
        mRecordBean = recordBean;
        mShowDate = showDate;
        mShowYear = showYear;
    }

    public void bind(PosterModel.RecordHolder holder) {
        super.bind(holder);
        holder.setItemOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The listener is read when the click happens. While it is null, clicks and long
                // clicks do nothing, although the long click is still reported as consumed.
                if (mListener != null) {
                    mListener.onRecordClick(mRecordBean);
                }
            }
        });

        holder.setItemOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onRecordLongClick(mRecordBean);
                }
                // True reports the long click as consumed, so the normal click does not also
                // fire on release.
                return true;
            }
        });
    }

    public void setOnRecordClickListener(OnRecordClickListener l) {
        mListener = l;
    }

    @Override
    public PetRecordBean getData() {
        return mRecordBean;
    }

    @Override
    public String getImageUrl() {
        return mRecordBean.getImageUrl();
    }

    @Override
    public String getTypeText() {
        return getTypeText(mRecordBean);
    }

    private String getTypeText(PetRecordBean recordBean) {
        // Only type 6 gets a label; every other type returns an empty string.
        switch (recordBean.type) {
            case 6:
                return PetStringUtil.getString(R.string.pet_walk);
            default:
                return "";
        }
    }

    @Override
    public boolean isVideo() {
        return mRecordBean.isVideo();
    }

    @Override
    public String getContent() {
        return mRecordBean.getContent();
    }

    protected int getDefaultLayout() {
        // Types 4 and 5 always use the second image-text layout, even without an image. Other
        // records use the image-text layout when hasImage is true, and the text-only layout
        // otherwise.
        if (mRecordBean.type == 4 || mRecordBean.type == 5) {
            return R.layout.record_image_text_item_layout_2;
        } else if (mRecordBean.hasImage()) {
            return R.layout.record_image_text_item_layout;
        } else {
            return R.layout.record_text_item_layout;
        }
    }

    public boolean isShowYear() {
        return mShowYear;
    }

    public boolean isShowDate() {
        return mShowDate;
    }

    public long getDate() {
        return mRecordBean.getCreateTime();
    }

    @Override
    public String getArticleTitle() {
        return null;
    }

    @Override
    public int getImageCount() {
        // Always reports one image to the base model.
        return 1;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // Every record row spans the full grid width.
        return totalSpanCount;
    }

    public boolean needPayload() {
        return false;
    }
}
