/*
 * Shows a full-screen dropdown of shop categories beneath a filter tab and reports the category
 * the user taps. showClassifyPopwindow copies the given categories into mTypeList, records the
 * selected id and callback, binds the adapter, switches the tab to its open style (red, up arrow)
 * and shows the window. Tapping a row stores its id, passes the id and name to the callback,
 * refreshes the rows and dismisses. Every dismissal puts the tab back in its gray, down-arrow
 * style and empties mTypeList, so each show must pass the category list again.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.http.bean.CityCategoryBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

public class ShopFiltersPopwindow {

    private Context mContext;
    private TextView mParentView;

    private View mContentView;
    private PopupWindow mPopupWindow;

    //筛选类型
    private List<CityCategoryBean> mTypeList = new ArrayList<>();
    private ClassifyAdapter mClassifyAdapter = new ClassifyAdapter();
    /**
     * The row whose category id equals this value shows the check icon; a row tap overwrites it.
     */
    private long mChoiceClassifyId;

    private OnClickClassifyItemListener onClickClassifyItemListener;

    ShopFiltersPopwindow(Context context) {
        mContext = context;

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        mContentView = layoutInflater.inflate(R.layout.shop_filter_window, null);
        // The window fills both dimensions and takes focus, so taps that land on the content root
        // outside the list reach its click listener set in showClassifyPopwindow, which dismisses.
        mPopupWindow = new PopupWindow(mContentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mControllerUtils != null) {
                    mControllerUtils.clearAllControllerListener();
                    mControllerUtils = null;
                }
                // This listener also runs when the window closes without dismiss(), such as by the
                // back key, so the tab style and list are reset on that path too; the null check
                // skips the tab style if no show has set the anchor yet.
                if (mParentView != null) {
                    setDismissState(mParentView);
                    mTypeList.clear();
                }
            }
        });
    }

    interface OnClickClassifyItemListener {
        void onClick(ShopFiltersPopwindow popwindow, long id, String name);
    }

    //分类
    void showClassifyPopwindow(TextView parentView, List<CityCategoryBean> typeList, long choiceClassifyId, OnClickClassifyItemListener onClickClassifyItemListener) {
        mParentView = parentView;
        // addAll appends rather than replaces, so this depends on the list having been cleared by
        // the previous dismissal; otherwise entries would appear twice.
        mTypeList.addAll(typeList);

        mChoiceClassifyId = choiceClassifyId;
        this.onClickClassifyItemListener = onClickClassifyItemListener;

        ((ListView) mContentView.findViewById(R.id.recycler_view)).setAdapter(mClassifyAdapter);
        setShowState(parentView);
        mContentView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        // If showing throws, the exception is only printed, and the tab keeps the open style set
        // just above.
        try {
            mPopupWindow.showAsDropDown(parentView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShow() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * The tab style is reset before the window closes, and the dismiss listener then resets it
     * again; the finally block empties the list even when the window was not showing or closing
     * threw.
     */
    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                setDismissState(mParentView);
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mTypeList.clear();
        }
    }

    private class ClassifyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTypeList.size();
        }

        @Override
        public CityCategoryBean getItem(int position) {
            return mTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The list position serves as the row id; the category's own id is read from the bean
            // instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            ViewHolder holder;

            // A recycled row reuses the holder stored in its tag, so findViewById runs once per
            // inflated row.
            if (convertView == null) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.shop_classify_window_list_item, parent, false);
                holder = new ViewHolder(itemView);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder) itemView.getTag();
            }

            final CityCategoryBean cityCategoryBean = getItem(position);
            holder.name.setText(cityCategoryBean.name);
            // For example, with mChoiceClassifyId 3 only the row whose bean has id 3 shows the
            // icon; the GONE branch clears icons left on recycled rows.
            if (mChoiceClassifyId == cityCategoryBean.id) {
                holder.chooseIcon.setVisibility(View.VISIBLE);
            } else {
                holder.chooseIcon.setVisibility(View.GONE);
            }

            // The listener is set again on every bind so a recycled row captures the bean at its
            // current position.
            holder.layout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // The id is stored before the callback so the callback and the refreshed rows
                    // see the new choice; dismiss() runs last, after which the list is empty.
                    mChoiceClassifyId = cityCategoryBean.id;
                    onClickClassifyItemListener.onClick(ShopFiltersPopwindow.this, mChoiceClassifyId, cityCategoryBean.name);
                    ClassifyAdapter.this.notifyDataSetChanged();
                    dismiss();
                }
            });
            return itemView;
        }
    }

    private class ViewHolder {
        RelativeLayout layout;
        TextView name;
        ImageView chooseIcon;

        public ViewHolder(View itemView) {
            layout = (RelativeLayout) itemView.findViewById(R.id.rl_layout);
            name = (TextView) itemView.findViewById(R.id.text);
            chooseIcon = (ImageView) itemView.findViewById(R.id.choose_icon);
        }
    }

    private void setShowState(TextView filterView) {
        setDrawable(filterView, R.drawable.red_point_up);
        filterView.setTextColor(ContextCompat.getColor(mContext, R.color.f2473d));
    }

    private void setDismissState(TextView filterView) {
        setDrawable(filterView, R.drawable.gray_point_down);
        filterView.setTextColor(ContextCompat.getColor(mContext, R.color.c666666));
    }

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so they are set to its
     * minimum size; only the right slot is filled and the other three are set to null.
     */
    private void setDrawable(TextView view, int resId) {
        Drawable drawable = mContext.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(null, null, drawable, null);
    }

    private ControllerUtils mControllerUtils;

}
