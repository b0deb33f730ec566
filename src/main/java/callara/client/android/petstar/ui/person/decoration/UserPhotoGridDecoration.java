/*
 * Spaces photo cells in a three-column grid so that every column loses the same width and rows
 * after the first are separated by one divider. Only rows whose Epoxy model is a UserPhotoModel or
 * PetPhotoModel are touched, and positions are counted from the first model after the adapter's
 * headers.
 */
package callara.client.android.petstar.ui.person.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.ui.person.model.UserPhotoModel;
import callara.client.android.petstar.ui.pet.model.PetPhotoModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.utils.ScreenUtils;

public class UserPhotoGridDecoration extends RecyclerView.ItemDecoration {
    /**
     * Computed once when the class loads, from the application context.
     */
    public static final int DIVIDER_WIDTH = ScreenUtils.dp2px(BaseApplication.app, 2);

    RecyclerView mRecyclerView;

    public UserPhotoGridDecoration(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if(!isPhotoItem(parent, view)) {
            return;
        }

        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        int headerModelSize = 0;
        if(adapter instanceof YCEpoxyAdapter) {
            headerModelSize = ((YCEpoxyAdapter)adapter).getHeaderModelsCount();
        }

        // Subtracting the header count makes the first photo index 0, so the column math ignores
        // headers.
        int position = parent.getLayoutManager().getPosition(view) - headerModelSize;
        // Column 0 gives 2/3 of the divider on its right, column 1 gives 1/3 on each side, column
        // 2 gives 2/3 on its left; with a 6px divider that is 4px per column and 2px+2px=4px gaps
        // between columns.
        switch (position % 3) {
            case 0:
                outRect.right = 2  * DIVIDER_WIDTH / 3;
                break;
            case 1:
                outRect.right = DIVIDER_WIDTH / 3;
                outRect.left = DIVIDER_WIDTH / 3;
                break;
            case 2:
                outRect.left = 2  * DIVIDER_WIDTH / 3;
                break;
        }

        // Index 3 and beyond are in the second row or later and get the full divider on top.
        if (position >= 3) {
            outRect.top = DIVIDER_WIDTH;
        }
    }

    private boolean isPhotoItem(RecyclerView parent, View view) {
        boolean isPhotoItem = false;
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if(holder != null && holder instanceof EpoxyViewHolder) {
            EpoxyModel<?> model = ((EpoxyViewHolder)holder).getModel();
            if(model != null && (model instanceof UserPhotoModel || model instanceof PetPhotoModel)) {
                isPhotoItem = true;
            }
        }
        return isPhotoItem;
    }
}
