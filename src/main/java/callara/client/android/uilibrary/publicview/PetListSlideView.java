/*
 * Shows a dimming backdrop with a sliding grid of pets that the host fills, opens and closes. The
 * host passes the list with setPetList, then calls show or dismiss; each starts a translation
 * animation on the list panel and an alpha animation on the backdrop. The class listens to its own
 * alpha animators, making the backdrop visible when the fade-in starts and gone when the fade-out
 * ends, and isShowing reads that visibility. Selection state is not stored here: each grid cell
 * asks the OnPetSlideListener through isPetSelect, and refreshSelect rebinds the cells after that
 * answer changes.
 */
package callara.client.android.uilibrary.publicview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;

import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class PetListSlideView extends RelativeLayout implements Animator.AnimatorListener{

    /**
     * Full-size backdrop. Its visibility is the showing state, and a tap on it dismisses.
     */
    private View mBackgroundView;
    private RecyclerView mPetListView;
    private PetRecyclerAdapter mAdapter;
    private int mBackgroundColor;
    private int mListBackgroundColor;

    /**
     * Host callbacks. show, dismiss and isPetSelect accept null here and then skip the call or
     * report nothing selected.
     */
    private OnPetSlideListener mListener;

    /**
     * Created once in initView and restarted on every show or dismiss. The alpha pair also drives
     * backdrop visibility through the listener methods at the end of the class.
     */
    private ObjectAnimator mSlideInAnim;
    private ObjectAnimator mSlideOutAnim;
    private ObjectAnimator mAlphaInAnim;
    private ObjectAnimator mAlphaOutAnim;

    public PetListSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs);
        initView();
    }

    private void initAttr(Context context, AttributeSet attrs){
        // Both colors fall back to resource colors when the attribute is absent, and the array is
        // recycled right after reading.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PetChoicePop, 0, 0);
        mBackgroundColor = a.getColor(0, getResources().getColor(dravidor.client.android.R.color.transparent));
        mListBackgroundColor = a.getColor(0, getResources().getColor(dravidor.client.android.R.color.cf0ffffff));

        a.recycle();
    }

    private void initView(){
        inflate(getContext(), dravidor.client.android.R.layout.pet_choice_pop, this);

        mBackgroundView = findViewById(dravidor.client.android.R.id.background);
        mBackgroundView.setBackgroundColor(mBackgroundColor);
        mBackgroundView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBackgroundView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });

        View listBackgroundView = findViewById(dravidor.client.android.R.id.pet_list_background);
        listBackgroundView.setBackgroundColor(mListBackgroundColor);

        mPetListView = (RecyclerView) findViewById(dravidor.client.android.R.id.pet_list);
        // Starts with four columns, and setPetList narrows this to the list size.
        mPetListView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Holds no data until setPetList is called.
        mAdapter = new PetRecyclerAdapter(null);
        mPetListView.setAdapter(mAdapter);

        // A single-value ofFloat animates from the panel's current translationY to the target.
        // Slide-in moves the panel to 421dp in full screen or 396dp otherwise, and slide-out moves
        // it to -421dp, starting from wherever it is.
        mSlideInAnim = ObjectAnimator.ofFloat(listBackgroundView, "translationY", new float[]{ScreenUtils.dp2px(getContext(), Helper.isFullScreen() ? 421 : 396)});
        mSlideOutAnim = ObjectAnimator.ofFloat(listBackgroundView, "translationY", new float[]{-ScreenUtils.dp2px(getContext(), 421)});
        // The backdrop fades to 0.95 alpha, not fully opaque, and back to 0. This view is
        // registered on both animators so onAnimationStart and onAnimationEnd can toggle
        // visibility.
        mAlphaInAnim = ObjectAnimator.ofFloat(mBackgroundView, "alpha", new float[]{0.0f, 0.95f});
        mAlphaInAnim.addListener(this);
        mAlphaOutAnim = ObjectAnimator.ofFloat(mBackgroundView, "alpha", new float[]{0.95f, 0.0f});
        mAlphaOutAnim.addListener(this);

    }

    public void setOnPetClickListener(OnPetSlideListener listener){
        mListener = listener;
    }

    /**
     * Hands the list to the adapter, then shrinks the grid so it is only as wide as the columns it
     * needs.
     */
    public void setPetList(List<PetBean> pets){
        mAdapter.setData(pets);
        // A null list only clears the adapter, and the grid keeps its previous span count and
        // width.
        if(pets != null){
            GridLayoutManager gridLayoutManager = (GridLayoutManager) mPetListView.getLayoutManager();
            // Example: 2 pets give 2 columns and a width of 2 × 72dp, while 6 pets keep 4 columns
            // at 288dp. The width is capped at screen width.
            int spanCount = Math.min(pets.size(), 4);
            gridLayoutManager.setSpanCount(spanCount);
            int width = Math.min(spanCount * ScreenUtils.dp2px(getContext(), 72), ScreenUtils.getScreenWidth(getContext()));
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) mPetListView.getLayoutParams();
            layoutParams.width = width;
            mPetListView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Rebinds all cells so each one queries isPetSelect again after the host's selection changes.
     */
    public void refreshSelect(){
        mAdapter.notifyDataSetChanged();
    }

    /**
     * With no listener, no pet counts as selected.
     */
    public boolean isPetSelect(PetBean pet){
        if(mListener != null){
            return mListener.isPetSelect(pet);
        }
        return false;
    }

    public void show(){
        // Rebinds before animating so selection marks are current when the list appears. onShow
        // runs before the animations start.
        mAdapter.notifyDataSetChanged();
        if(mListener != null){
            mListener.onShow();
        }
        mSlideInAnim.start();
        mAlphaInAnim.start();
    }

    /**
     * onDismiss is called right after the animations start, not after they finish.
     */
    public void dismiss(){
        mSlideOutAnim.start();
        mAlphaOutAnim.start();
        if(mListener != null){
            mListener.onDismiss();
        }
    }

    /**
     * Stays true through the fade-out, because the backdrop turns GONE only in onAnimationEnd of
     * mAlphaOutAnim.
     */
    public boolean isShowing(){
        return mBackgroundView.getVisibility() == VISIBLE;
    }

    /**
     * Adapter whose cells route selection queries to the outer view and clicks to the listener.
     */
    private class PetRecyclerAdapter extends CommonRcvAdapter<PetBean> {

        protected PetRecyclerAdapter(List<PetBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int type) {
            // This anonymous subclass overrides the default isSelect, which always answers false,
            // so the cells reflect the host's selection.
            return new PetListItem() {
                @Override
                public boolean isSelect(PetBean pet) {
                    return PetListSlideView.this.isPetSelect(pet);
                }

                @Override
                public void onClickItem(PetBean pet, int position) {
                    mListener.onPetClick(pet);
                }
            };
        }
    }

    public interface OnPetSlideListener{
        void onPetClick(PetBean pet);
        boolean isPetSelect(PetBean pet);
        void onShow();
        void onDismiss();
    }

    /**
     * One grid cell: a circular icon, a name, and a check image shown only for selected pets.
     */
    public static class PetListItem extends AdapterItem<PetBean> {

        public FrescoImageView icon;
        public TextView name;
        public ImageView selectView;

        @Override
        public int getLayoutResId() {
            return dravidor.client.android.R.layout.activity_public_share_pet_list_item;
        }

        @Override
        public void onBindViews(View root) {
            super.onBindViews(root);
            icon = (FrescoImageView) root.findViewById(android.support.v4.R.id.icon);
            name = (TextView) root.findViewById(dravidor.client.android.R.id.name);
            selectView = (ImageView)root.findViewById(dravidor.client.android.R.id.pet_select);
        }

        @Override
        public void onUpdateViews(PetBean model, int position) {
            super.onUpdateViews(model, position);

            // Pets with a positive id use their small icon URI, and the rest use getIcon.
            if(model.id > 0){
                icon.setImageURI(model.getSmallIconUri());
            }else{
                icon.setImageURI(model.getIcon());
            }
            // Selected cells get the highlight drawable in their hierarchy and a visible check.
            // The others pass 0 for no drawable and hide the check, and both keep circular
            // rounding.
            if(isSelect(model)){
                icon.setDraweeHierarchy(dravidor.client.android.R.drawable.cc507daf, RoundingParams.asCircle());
                selectView.setVisibility(View.VISIBLE);
            }else{
                icon.setDraweeHierarchy(0, RoundingParams.asCircle());
                selectView.setVisibility(View.GONE);
            }
            name.setText(model.name);
        }

        /**
         * Hook for subclasses. The base cell never shows as selected.
         */
        public boolean isSelect(PetBean pet){
            return false;
        }

        @Override
        public void onClickItem(PetBean model, int position) {
        }

        @Override
        public void onLongClickItem(PetBean model, int position) {
        }
    }

    /**
     * Compares against the alpha animators because only they have this listener. The backdrop
     * appears as soon as the fade-in begins.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        if(animation.equals(mAlphaInAnim)) {
            mBackgroundView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if(animation.equals(mAlphaOutAnim)) {
            mBackgroundView.setVisibility(GONE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
