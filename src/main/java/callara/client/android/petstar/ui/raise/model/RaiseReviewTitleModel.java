package callara.client.android.petstar.ui.raise.model;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;

/**
 * Title row above the comments of a raising article.
 */
public class RaiseReviewTitleModel extends TitleTextModel {

    public RaiseReviewTitleModel() {
        super(PetStringUtil.getString(R.string.raise_review_title));
    }

    @Override
    public boolean isShowLineView() {
        return false;
    }
}
