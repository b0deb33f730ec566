/*
 * Shows a full-screen drop-down list of Category options below a TextView title, marks the option
 * whose id matches the current choice, and hands the tapped option to a listener. The constructor
 * builds the popup, the list and the click handling once. showPopupWindow then loads a list and a
 * choice into the shared adapter, switches the title to its open look and shows the popup, and the
 * close paths switch the title back. mParentView links these steps: it is both the anchor and the
 * title that dismiss and the dismiss listener restore. Category also supplies factory methods for
 * sort and gender options.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.List;

/**
 * 通用弹窗，可用于性别或排序
 */
public class AdoptPetCommonWindow {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private ListView mListView;
    /**
     * One adapter is reused across shows, and its list and choice are replaced on each
     * showPopupWindow call.
     */
    private AdoptPetCommonAdapter mAdoptPetCommonAdapter = new AdoptPetCommonAdapter();
    /**
     * Set by showPopupWindow and must be a TextView, since the show and dismiss states cast it.
     */
    private View mParentView;
    private OnClickItemListener mOnClickItemListener;

    public void setmOnClickItemListener(OnClickItemListener mOnClickItemListener) {
        this.mOnClickItemListener = mOnClickItemListener;
    }

    public AdoptPetCommonWindow(Context context) {
        this.mContext = context;
        View popupView = LayoutInflater.from(context).inflate(R.layout.adopt_pet_common_window, null);
        // MATCH_PARENT in both directions lets the popup's root view cover the area around the
        // list, so a tap there reaches the root click listener below.
        mPopupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This is null before the first show, so a dismissal then has no title to restore.
                if (mParentView != null) {
                    setDismissState(mParentView);
                }
            }
        });

        popupView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                dismiss();
            }
        });

        mListView = (ListView) popupView.findViewById(R.id.recycler_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter set in showPopupWindow, so it is an entry of the
                // list passed there.
                Category leftMenuBean = (Category) parent.getAdapter().getItem(position);

                // Redraws the rows with the adapter's current choice. The tapped item becomes the
                // marked one only when a later showPopupWindow passes it as the choice.
                mAdoptPetCommonAdapter.notifyDataSetChanged();

                if (mOnClickItemListener != null) {
                    // The listener gets this window and the tapped Category, and it runs before
                    // dismiss, while the popup is still showing.
                    mOnClickItemListener.onClick(AdoptPetCommonWindow.this, leftMenuBean);
                }

                dismiss();
            }
        });
    }

    public void showPopupWindow(View parentView, List<Category> category, Category choiceCategory) {
        // A null list returns before anything is stored, so getCount never meets a null list
        // through this path.
        if (category == null) {
            return;
        }

        mParentView = parentView;

        mAdoptPetCommonAdapter.setmChoiceCategoryBean(choiceCategory);
        mAdoptPetCommonAdapter.setmCategoryBeanList(category);
        mListView.setAdapter(mAdoptPetCommonAdapter);

        setShowState(parentView);
        try {
            // Shows the popup anchored below the title. An exception here is printed and
            // swallowed, and the title keeps its open look.
            mPopupWindow.showAsDropDown(parentView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return true;
        }
        return false;
    }

    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                // Restores the title before closing. The dismiss listener restores it again, which
                // also covers closes that do not pass through this method.
                setDismissState(mParentView);
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Open look: a red upward arrow on the title's right edge and red text. setBounds is required
     * because setCompoundDrawables draws nothing without bounds.
     */
    private void setShowState(View parent) {
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.red_point_up);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        TextView title = (TextView) parent;
        title.setCompoundDrawables(null, null, drawable, null);
        title.setTextColor(ContextCompat.getColor(mContext, R.color.f2473d));
    }

    /**
     * Closed look: a gray downward arrow and gray text, the counterpart of setShowState.
     */
    private void setDismissState(View parent) {
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.gray_point_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        TextView title = (TextView) parent;
        title.setCompoundDrawables(null, null, drawable, null);
        title.setTextColor(ContextCompat.getColor(mContext, R.color.c666666));
    }

    public interface OnClickItemListener {
        void onClick(AdoptPetCommonWindow petCommonWindow, Category leftMenuBean);
    }

    public static class Category {
        /**
         * id values and typeId values are separate ranges, so SORT_TYPE and SORT_TYPE_TIME both
         * being 1 do not clash: SORT_TYPE goes in typeId and SORT_TYPE_TIME goes in id.
         */
        public static final int SORT_TYPE = 1;
        public static final int SORT_TYPE_TIME = 1;
        public static final int SORT_TYPE_LOCATION = 2;
        public static final int SEX_TYPE = 2;
        public static final int GENDER_TYPE_MALE = 1;//男
        public static final int GENDER_TYPE_FEMALE = 2;//女
        public static final int GENDER_TYPE_OTHER = 0;//未知
        public static final int VARIETY_TYPE = 3;

        /**
         * @see - SORT_TYPE
         * @see - SEX_TYPE
         * @see - VARIETY_TYPE
         */
        public int typeId;
        public long id;
        public String icon;
        public String name;
        /**
         * Set by the factories. The adapter marks its row by comparing id with the chosen
         * Category, not by this flag.
         */
        private boolean isSelected;

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        /**
         * Each factory fills id, typeId and a localized name. Sort options share typeId SORT_TYPE
         * and differ by id 1 or 2, and gender options use SEX_TYPE with id 0, 1 or 2.
         */
        public static Category createSortByTime(boolean selected) {
            Category bean = new Category();
            bean.id = SORT_TYPE_TIME;
            bean.typeId = SORT_TYPE;
            bean.name = PetStringUtil.getString(R.string.moments_post_list_category_new);
            bean.setSelected(selected);
            return bean;
        }

        public static Category createSortByLocation(boolean selected) {
            Category bean = new Category();
            bean.id = SORT_TYPE_LOCATION;
            bean.typeId = SORT_TYPE;
            bean.name = PetStringUtil.getString(R.string.near);
            bean.setSelected(selected);
            return bean;
        }

        public static Category createGenderOther(boolean selected) {
            Category bean = new Category();
            bean.id = GENDER_TYPE_OTHER;
            bean.typeId = SEX_TYPE;
            bean.name = PetStringUtil.getString(R.string.pet_text_304);//未知
            bean.setSelected(selected);
            return bean;
        }

        public static Category createGenderMale(boolean selected) {
            Category bean = new Category();
            bean.id = GENDER_TYPE_MALE;
            bean.typeId = SEX_TYPE;
            bean.name = PetStringUtil.getString(R.string.pet_male);//雄
            bean.setSelected(selected);
            return bean;
        }

        public static Category createGenderFemale(boolean selected) {
            Category bean = new Category();
            bean.id = GENDER_TYPE_FEMALE;
            bean.typeId = SEX_TYPE;
            bean.name = BaseApplication.app.getString(R.string.pet_female);//"雌"
            bean.setSelected(selected);
            return bean;
        }

    }

    private class AdoptPetCommonAdapter extends BaseAdapter {
        private List<Category> mCategoryList;
        private Category mChoiceCategory;

        public void setmChoiceCategoryBean(Category mChoiceCategory) {
            this.mChoiceCategory = mChoiceCategory;
        }

        public void setmCategoryBeanList(List<Category> mCategoryList) {
            this.mCategoryList = mCategoryList;
        }


        @Override
        public int getCount() {
            // Requires setmCategoryBeanList to have run, which showPopupWindow does before
            // attaching the adapter.
            return mCategoryList.size();
        }

        @Override
        public Category getItem(int position) {
            return mCategoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            ViewHolder Vc = null;
            // Recycles rows: a new view gets a ViewHolder stored as its tag, and a reused view
            // reads it back.
            if (contentView == null) {
                contentView = LayoutInflater.from(mContext).inflate(R.layout.adopt_window_left_list_item, parent, false);
                Vc = new ViewHolder(contentView);
                contentView.setTag(Vc);
            } else {
                Vc = (ViewHolder) contentView.getTag();
            }

            Category mCategoryBean = getItem(position);
            Vc.name.setText(mCategoryBean.name);
            // Only id is compared, so in a list mixing typeIds a time-sort choice (id 1) would
            // also mark the male option (id 1). With no choice, the icon keeps whatever visibility
            // the layout or the recycled row had.
            if (mChoiceCategory != null) {
                if (mChoiceCategory.id == mCategoryBean.id) {
                    Vc.chooseIcon.setVisibility(View.VISIBLE);
                } else {
                    Vc.chooseIcon.setVisibility(View.GONE);
                }
            }

            return contentView;
        }
    }

    /**
     * Caches the row's child views so that getView looks them up once per inflated row.
     */
    private class ViewHolder {
        RelativeLayout layout;
        TextView name;
        ImageView chooseIcon;

        public ViewHolder(View view) {
            layout = (RelativeLayout) view.findViewById(R.id.rl_layout);
            name = (TextView) view.findViewById(R.id.name);
            chooseIcon = (ImageView) view.findViewById(R.id.choose_icon);
        }
    }
}
