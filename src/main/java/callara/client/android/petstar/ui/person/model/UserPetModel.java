/*
 * Shows a user's pets in a swipeable ViewPager with two tiles per page and a circle page indicator
 * spanning the full grid width. When the profile is the viewer's own, an "add pet" tile follows
 * the last pet. For other users, an invisible tile may pad a lone last pet. The PagerAdapter built
 * in loadData reads mPetList and mIsMe live through getPageCount and getPetNum. setPetList either
 * rebuilds that adapter or notifies it, and bind attaches the current adapter to the holder's
 * ViewPager.
 */
package callara.client.android.petstar.ui.person.model;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class UserPetModel extends YCEpoxyModelWithHolder<UserPetModel.PetHolder> {

    /**
     * A private copy, so later changes to the caller's list are not seen until setPetList is
     * called.
     */
    private List<PetBean> mPetList;

    private OnPetModelClickListener mListener;

    private PagerAdapter mAdapter;

    private boolean mIsMe;

    public interface OnPetModelClickListener {
        void onClickPet(PetBean petBean);

        void onClickAddPet();
    }

    public UserPetModel(List<PetBean> petList, boolean isMe) {
        // petList must not be null here, since the ArrayList copy constructor throws on null.
        mPetList = new ArrayList<>(petList);
        mIsMe = isMe;
        loadData();
    }

    public class PetHolder extends YCEpoxyHolder {

        ViewPager viewPager;
        private CirclePageIndicator mCirclePageIndicator;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            viewPager = (ViewPager) view.findViewById(R.id.view_pager);
            mCirclePageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        }
    }

    private ViewGroup createContainer(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setPadding(ScreenUtils.dp2px(context, 6), 0, ScreenUtils.dp2px(context, 6), 0);
        return layout;
    }

    /**
     * Pages hold two tiles, and the owner gets one extra slot for the add tile. For the owner, 4
     * pets give 3 pages (2, 2, then add alone) and 3 pets give 2 pages (the third pet shares with
     * add). For another user, 3 or 4 pets give 2 pages. With no pets, the owner gets 1 page
     * holding only the add tile, and another user gets 0.
     */
    public int getPageCount() {
        if (mPetList == null || mPetList.size() == 0) {
            return mIsMe ? 1 : 0;
        }
        int petNum = mPetList.size();
        if (mIsMe) {
            if (petNum%2 == 0){
                return petNum/2 + 1;
            }else{
                return (petNum + 1)/2;
            }
        }else{
            if (petNum%2 == 0){
                return petNum/2;
            }else{
                return (petNum + 1)/2;
            }
        }
    }

    private int getPetNum() {
        return mPetList == null ? 0 : mPetList.size();
    }

    public void setPetClickListener(OnPetModelClickListener listener) {
        mListener = listener;
    }

    @Override
    protected PetHolder createNewHolder() {
        return new PetHolder();
    }

    /**
     * A null list is ignored. If the size changes, a new adapter is built, and the ViewPager only
     * receives it on the next bind. If the size stays the same, the existing adapter is notified
     * instead. Another user with no pets hides the whole model.
     */
    public void setPetList(List<PetBean> petList) {
        if (petList == null) {
            return;
        }
        int oldSize = getPetNum();
        mPetList = new ArrayList<>(petList);
        if (mPetList.size() != oldSize) {
            loadData();
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (!mIsMe && (mPetList == null || mPetList.size() == 0)){
            hide();
        }
    }

    @Override
    public void bind(PetHolder holder) {
        super.bind(holder);
        holder.viewPager.setAdapter(mAdapter);

        int pageCount = getPageCount();
        holder.mCirclePageIndicator.setViewPager(holder.viewPager);
        // With one page or none, the indicator is given a count of 0 instead of the page count.
        if (pageCount > 1){
            holder.mCirclePageIndicator.setCount(getPageCount());
        }else{
            holder.mCirclePageIndicator.setCount(0);
        }
    }

    public void loadData() {
        mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return getPageCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final ViewGroup container2 = createContainer(container.getContext());
                // Page p holds pet slots 2p and 2p + 1, and addChild decides what goes in each
                // slot.
                int index = 2*position;
                addChild(index, container2);
                addChild(index + 1, container2);
                container.addView(container2);
                return container2;
            }

            private void addChild(int index, ViewGroup container) {
                // The slot right after the last pet gets the add tile for the owner. For another
                // user it gets an invisible tile, which keeps a lone last pet at half width. For
                // example, with 3 pets, slot 3 is padded. The exception is slot 1, where a single
                // pet gets no padding and so fills the page. Slots further past the end stay
                // empty.
                if (index == getPetNum()) {
                    if (mIsMe || index != 1) {
                        addPetAddChild(container, mIsMe);
                    }
                } else if (index < getPetNum()) {
                    addPetChild(mPetList.get(index), container);
                }
            }

            private void addPetChild(final PetBean petBean, ViewGroup container) {
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.user_info_pet_item_layout, null);
                // Zero width with weight 1 splits a page evenly between its two tiles. Each tile
                // has 6dp side margins on top of the container's 6dp padding.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                layoutParams.leftMargin = ScreenUtils.dp2px(container.getContext(),6);
                layoutParams.rightMargin = ScreenUtils.dp2px(container.getContext(),6);
                view.setLayoutParams(layoutParams);
                FrescoImageView imageView = (FrescoImageView) view.findViewById(R.id.icon);
                TextView name = (TextView) view.findViewById(R.id.name);
                TextView bread = (TextView) view.findViewById(R.id.bread);

                imageView.setImageURI(petBean.getIcon());
                name.setText(petBean.name);
                // The pet must have a non-null breed.
                bread.setText(petBean.breed.name);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onClickPet(petBean);
                        }
                    }
                });
                container.addView(view);
            }

            private void addPetAddChild(ViewGroup container, boolean isMe) {
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.user_info_pet_add_layout, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                layoutParams.leftMargin = ScreenUtils.dp2px(container.getContext(),6);
                layoutParams.rightMargin = ScreenUtils.dp2px(container.getContext(),6);
                view.setLayoutParams(layoutParams);
                container.addView(view);
                if (!isMe){
                    view.setVisibility(View.INVISIBLE);
                }else{
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null) {
                                mListener.onClickAddPet();
                            }
                        }
                    });
                }

            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The page container itself is the key returned by instantiateItem, so it is the
                // view removed here.
                container.removeView((View) object);
            }
        };

    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.user_info_pet_layout;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // The model always takes the full row in a grid layout.
        return totalSpanCount;
    }

}
