/*
 * Builds a popup menu from entries collected by the Builder. The constructor renders every entry's
 * view once into a vertical container inside a DroppyMenuPopupView, and each show wraps that same
 * view in a new PopupWindow dropped below the anchor. A clickable entry's listener passes the
 * clicked view and the entry's id to the click callback, then dismisses the popup. The Builder
 * numbers entries as they are added, skipping separators. The dismiss listener is read only when a
 * window closes, so it may be set before or after show.
 */
package callara.client.android.uilibrary.droppy;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down menu under an anchor view. A click on an item reports it and closes the menu; a
 * tap outside closes it too. The dismiss listener hears every close.
 */
public class DroppyMenuPopup {

    private final Context mContext;
    private final View mAnchor;
    private final List<DroppyMenuItemAbstract> mMenuItems;
    private final DroppyClickCallbackInterface mClickCallback;
    private DroppyMenuPopupView mMenuView;
    private PopupWindow mPopupWindow;
    private DismissListener mDismissListener;

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * With triggerOnAnchorClick, any click listener already on the anchor is replaced by one that
     * opens this menu.
     */
    private DroppyMenuPopup(Context context, View anchor, List<DroppyMenuItemAbstract> menuItems,
                            DroppyClickCallbackInterface clickCallback, boolean triggerOnAnchorClick) {
        mContext = context;
        mAnchor = anchor;
        mMenuItems = menuItems;
        mClickCallback = clickCallback;
        if (triggerOnAnchorClick && anchor != null) {
            anchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show();
                }
            });
        }
        // Views are built here, once per popup, not at each show.
        render();
    }

    private void render() {
        mMenuView = new DroppyMenuPopupView(mContext);
        LinearLayout container = new LinearLayout(mContext);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        for (final DroppyMenuItemAbstract item : mMenuItems) {
            final View view = item.render(mContext);
            // An entry caches its view, so that view may still sit in another parent, for example
            // a popup built earlier with the same entry; addView throws on a child that already
            // has a parent, so it is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Entries that are not clickable get no listener, so tapping them neither reports a
            // click nor closes the menu.
            if (item.isClickable()) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClickCallback != null) {
                            mClickCallback.call(v, item.getId());
                        }
                        dismiss();
                    }
                });
            }
            container.addView(view);
        }
        mMenuView.addView(container);
    }

    /**
     * The scrolling menu view; its only child holds the items.
     */
    public View getMenuView() {
        return mMenuView;
    }

    public void show() {
        show(0, 0);
    }

    /**
     * Shows the menu with its items padded inside the menu view (e.g. below the background's
     * arrow), moved by the offsets from the anchor.
     */
    public void show(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int xOffset, int yOffset) {
        // The padding stays on the menu view, so a later show() without padding keeps these
        // values.
        mMenuView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        show(xOffset, yOffset);
    }

    public void show(int xOffset, int yOffset) {
        // A second show while the menu is open does nothing, so its offsets are ignored; after a
        // dismiss, the next show creates a fresh PopupWindow.
        if (isShowing()) {
            return;
        }
        // Layout params are null unless the caller set them on getMenuView(); without them the
        // window wraps its content.
        ViewGroup.LayoutParams params = mMenuView.getLayoutParams();
        // The true argument makes the window focusable, so it takes touches and the back key.
        mPopupWindow = new PopupWindow(mMenuView,
                params != null ? params.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        // A transparent background together with outside-touchable lets a tap outside the window
        // close it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mDismissListener != null) {
                    mDismissListener.onDismiss();
                }
            }
        });
        mPopupWindow.showAsDropDown(mAnchor, xOffset, yOffset);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    public static class Builder {

        private final Context mContext;
        private final View mAnchor;
        private final List<DroppyMenuItemAbstract> mMenuItems = new ArrayList<DroppyMenuItemAbstract>();
        private DroppyClickCallbackInterface mClickCallback;
        private boolean mTriggerOnAnchorClick = true;
        /**
         * The next id for a non-separator entry; it starts at 0 and rises by one for each such
         * entry.
         */
        private int mNextId = 0;

        public Builder(Context context, View anchor) {
            mContext = context;
            mAnchor = anchor;
        }

        public Builder addMenuItem(DroppyMenuItemAbstract menuItem) {
            // Type 2 entries get no id here; for item, separator, item, the two items get ids 0
            // and 1.
            if (menuItem.getType() != 2) {
                menuItem.setId(mNextId++);
            }
            mMenuItems.add(menuItem);
            return this;
        }

        public Builder addSeparator(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
            mMenuItems.add(new DroppyMenuSeparator(paddingLeft, paddingTop, paddingRight, paddingBottom));
            return this;
        }

        public Builder setOnClick(DroppyClickCallbackInterface clickCallback) {
            mClickCallback = clickCallback;
            return this;
        }

        /**
         * Whether a click on the anchor opens the menu.
         */
        public Builder triggerOnAnchorClick(boolean trigger) {
            mTriggerOnAnchorClick = trigger;
            return this;
        }

        public DroppyMenuPopup build() {
            return new DroppyMenuPopup(mContext, mAnchor, mMenuItems, mClickCallback, mTriggerOnAnchorClick);
        }
    }
}
