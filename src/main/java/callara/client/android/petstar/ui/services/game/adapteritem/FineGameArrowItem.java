/*
 * Renders a list row holding an arrow that toggles between an expanded and a collapsed state each
 * time the row is tapped. The expanded flag lives on this item instance, not on the GameBean. Each
 * tap flips the flag, reports the new value through onClickArrow and rotates the arrow image to
 * match. onRefresh lets the owner force the row back to the collapsed state.
 */
package callara.client.android.petstar.ui.services.game.adapteritem;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

import callara.client.android.library.bean.GameBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;

public abstract class FineGameArrowItem extends AdapterItem<GameBean> {

    /**
     * True while the arrow is turned to 180 degrees; it starts false, meaning collapsed.
     */
    private boolean mIsShowAll;
    private View rootView;
    private ImageView gameArrowView;

    public abstract void onClickArrow(boolean isShowAll);

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        rootView = root.findViewById(R.id.root_view);
        gameArrowView = (ImageView) root.findViewById(R.id.game_arrow);
    }

    /**
     * Animates only when the row is currently expanded, so calling it on a collapsed row leaves
     * the arrow where it is.
     */
    public void onRefresh() {
        //重置状态
        if (mIsShowAll) {
            mIsShowAll = false;
            ObjectAnimator.ofFloat(gameArrowView, "rotation", 180, 0).setDuration(150).start();
        }
    }

    @Override
    public void onUpdateViews(GameBean model, int position) {
        super.onUpdateViews(model, position);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The flag flips before the callback, so the subclass receives the state being
                // entered. The arrow then rotates from 0 to 180 when expanding and from 180 back
                // to 0 when collapsing, over 150 ms.
                mIsShowAll = !mIsShowAll;
                onClickArrow(mIsShowAll);
                if (mIsShowAll) {
                    ObjectAnimator.ofFloat(gameArrowView, "rotation", 0, 180).setDuration(150).start();
                } else {
                    ObjectAnimator.ofFloat(gameArrowView, "rotation", 180, 0).setDuration(150).start();
                }
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_fine_game_arrow_item;
    }

    @Override
    public void onClickItem(GameBean model, int position) {
    }

    @Override
    public void onLongClickItem(GameBean model, int position) {
    }

}
