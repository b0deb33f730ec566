/*
 * Builds the Epoxy list item for the pet growth section. It shows a ViewPager with one page per
 * pet of the logged-in account, or a single add-pet page when there are none, plus an indicator, a
 * pet-age tip banner and an add or adopt button. Each pet page shows name, sex, icon, days since
 * the behind time, walking state, skin colours and the first article of the knowledge card that
 * matches the pet's breed. Most clicks are forwarded to an OnRaiseGrowUpPetClickListener, while
 * the age-tip and knowledge taps go to the abstract onRaisePetAgeClick and onRaiseTipsClick. Data
 * is bound once in bind, and later changes are pushed through the update methods, which rebind via
 * getHolder().
 */
package callara.client.android.petstar.ui.raise.grow.model;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.http.bean.KnowledgeCardBean;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.RaisePetAgeTipsPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.petstar.ui.raise.utils.RaisePetAgeTipsUtils;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.petstar.ui.walk.WalkPetManager;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public abstract class RaiseGrowUpModel extends YCEpoxyModelWithHolder<RaiseGrowUpModel.RaiseGrowUpHolder> implements RaiseAdapter.RaiseListModel {

    public static final String TAG = "RaiseGrowUpModel";

    /**
     * Guards bind so that data is applied only on the first bind; after that, the update methods
     * are the way to refresh the holder.
     */
    private boolean mHasBind = false;
    /**
     * Knowledge cards searched by breed when each pet page is built; null means every pet shows
     * the no-card text.
     */
    private List<KnowledgeCardBean> mKnowledgeCardBeanList;

    /**
     * May be null; every callback site checks it before calling.
     */
    OnRaiseGrowUpPetClickListener mListener;

    public RaiseGrowUpModel(List<KnowledgeCardBean> knowledgeCardBeanList) {
        mKnowledgeCardBeanList = knowledgeCardBeanList;
    }

    /**
     * Replaces the card list and rebinds, which installs a new PetAdapter so the pages pick up the
     * new cards; with no attached holder nothing is rebound.
     */
    public void updateData(List<KnowledgeCardBean> knowledgeCardBeanList){
        mKnowledgeCardBeanList = knowledgeCardBeanList;
        bindData(getHolder());
    }

    public void setOnRaiseGrowUpPetClickListener(OnRaiseGrowUpPetClickListener listener){
        mListener = listener;
    }

    @Override
    protected RaiseGrowUpHolder createNewHolder() {
        return new RaiseGrowUpHolder();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_raise_grow_up_layout;
    }

    @Override
    public void bind(RaiseGrowUpHolder holder) {
        super.bind(holder);
        // Repeated binds skip bindData, so re-binding the model does not recreate the pager
        // adapter.
        if (!mHasBind) {
            mHasBind = true;
            bindData(holder);
        }
    }

    void bindRaisePetAgeInfo(RaiseGrowUpHolder holder){
        if (holder == null) {
            return;
        }
        // The banner shows only when the stored flag for the logged-in account is set and the tip
        // text is non-empty; if either fails, it is hidden.
        if (RaisePetAgeTipsPreferencesStore.getRaisePetAgeTipsNeedShow(AccountManager.getInstance().getLoginAccount())) {
            holder.raisePetLayout.setVisibility(View.VISIBLE);
            String tips = RaisePetAgeTipsUtils.getTipsString(AccountManager.getInstance().getLoginAccount());
            if (!TextUtils.isEmpty(tips)) {
                holder.raisePetTip.setText(tips);
            } else {
                holder.raisePetLayout.setVisibility(View.GONE);
            }
        } else {
            holder.raisePetLayout.setVisibility(View.GONE);
        }
        // The click listener is set whatever the visibility, so taps work as soon as the layout is
        // shown.
        holder.raisePetLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onRaisePetAgeClick();
            }
        });
    }

    /**
     * Rebuilds the pager from the current account's pets on each call, picks the add or adopt
     * wording from whether any pet exists, and wires the banner and button clicks. A null holder
     * means nothing is bound yet, so the method returns.
     */
    void bindData(RaiseGrowUpHolder holder) {
        if (holder == null) {
            return;
        }
        final List<PetBean> petBeanList = AccountManager.getInstance().getLoginAccount().getPets();
        final boolean hasPet = petBeanList != null && petBeanList.size() > 0;
        if (hasPet) {
            holder.pager.setAdapter(new PetAdapter(petBeanList));
            // The indicator is attached and given a count only when there is more than one pet.
            if(petBeanList.size() > 1){
                holder.indicator.setViewPager(holder.pager);
                holder.indicator.setCount(petBeanList.size());
            }

            holder.addOrAdoptView.setText(R.string.pet_text_491);
            ViewUtils.setLeftDrawable(holder.addOrAdoptView,R.drawable.ic_add_pet);

            // Selected positions are mapped through getPetBeanFromPosition, so the listener
            // receives the same pet that the page displays.
            holder.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if(mListener != null){
                        mListener.onPetSelect(getPetBeanFromPosition(petBeanList,position));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            // The single no-pet page handles add-pet taps itself.
            holder.pager.setAdapter(new NoPetAdapter());

            holder.raisePetLayout.setVisibility(View.GONE);

            holder.addOrAdoptView.setText(R.string.adopt_pet);
            ViewUtils.setLeftDrawable(holder.addOrAdoptView,R.drawable.ic_adopt_pet);
        }

        // Runs after both branches, so the banner's final state comes from the stored flag and the
        // tip text.
        bindRaisePetAgeInfo(holder);
        holder.raisePetTipGone.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                holder.raisePetLayout.setVisibility(View.GONE);
                // Storing false for the account stops later bindRaisePetAgeInfo calls from showing
                // the banner again.
                RaisePetAgeTipsPreferencesStore.saveRaisePetAgeTipsNeedShow(AccountManager.getInstance().getLoginAccount(), false);
                UmengStatistics.addStatisticEvent(40037006, 2l);
            }
        });
        holder.addOrAdoptView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if(mListener != null){
                    // hasPet is captured when bindData runs, so the button keeps that choice until
                    // the next rebind.
                    if(hasPet){
                        mListener.onClickAddPet();
                    }else{
                        mListener.onClickAdoptPet();
                    }
                }
            }
        });
    }

    public void updatePetCards() {
        bindData(getHolder());
    }

    public abstract void onRaisePetAgeClick();

    public void updateRaisePetAgeLayout() {
        bindRaisePetAgeInfo(getHolder());
    }

    /**
     * Refreshes the walk label on the pet pages that exist now without rebuilding the adapter;
     * pages created later get the state from PetHolder.bindData.
     */
    public void updatePetWalkState() {
        YCEpoxyHolder holder = getHolder();
        if(holder != null){
            ViewPager viewPager = ((RaiseGrowUpHolder)holder).pager;
            if(viewPager != null){
                // Only child views currently attached to the pager are visited; each one carries
                // its PetHolder as a tag, set in the PetHolder constructor.
                int count = viewPager.getChildCount();
                for(int i=0;i<count;i++){
                    Object object = viewPager.getChildAt(i).getTag();
                    if(object != null && object instanceof PetAdapter.PetHolder){
                        ((PetAdapter.PetHolder)object).bindWalkData();
                    }
                }
            }
        }
    }

    /**
     * Walks the attached pages in the same way as updatePetWalkState, but reapplies the skin
     * colours.
     */
    public void updateSkin() {
        YCEpoxyHolder holder = getHolder();
        if(holder != null){
            ViewPager viewPager = ((RaiseGrowUpHolder)holder).pager;
            if(viewPager != null){
                int count = viewPager.getChildCount();
                for(int i=0;i<count;i++){
                    Object object = viewPager.getChildAt(i).getTag();
                    if(object != null && object instanceof PetAdapter.PetHolder){
                        ((PetAdapter.PetHolder)object).bindSkin();
                    }
                }
            }
        }
    }

    /**
     * Pages one view per pet. The inflated view itself is the key object that instantiateItem
     * returns; isViewFromObject compares by equality and destroyItem removes it.
     */
    private class PetAdapter extends PagerAdapter {

        List<PetBean> petBeanList;

        PetAdapter(List<PetBean> list){
            petBeanList = list;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return petBeanList == null?0:petBeanList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching so the view can be added explicitly before its holder is
            // bound.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_raise_grow_up_pet_layout,
                    container, false);
            container.addView(view);
            PetHolder holder = new PetHolder(view);
            // Positions are reversed, so the first page shows the last pet in the list.
            holder.bindData(getPetBeanFromPosition(petBeanList,position));
            return view;
        }

        /**
         * Holds the views of one pet page; tagging the root view with it lets updatePetWalkState
         * and updateSkin reach it from the pager's children.
         */
        class PetHolder{
            TextView name, bindDays;
            LinearLayout operationLayout;
            FrescoImageView icon;
            TextView diary, walkPet, tally, help;
            TextView knowledge;
            PetBean petBean;

            PetHolder(View view){
                view.setTag(this);
                name = (TextView) view.findViewById(R.id.name);
                bindDays = (TextView) view.findViewById(R.id.bind_days);
                operationLayout = (LinearLayout) view.findViewById(R.id.operation_layout);
                icon = (FrescoImageView) view.findViewById(R.id.icon);
                diary = (TextView) view.findViewById(R.id.diary);
                walkPet = (TextView) view.findViewById(R.id.walk_pet);
                tally = (TextView) view.findViewById(R.id.tally);
                help = (TextView) view.findViewById(R.id.help);

                tally.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if(mListener != null){
                            mListener.onClickTally();
                        }
                    }
                });

                help.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if(mListener != null){
                            mListener.onClickHelp();
                        }
                    }
                });


                walkPet.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if(mListener != null){
                            mListener.onClickWalkPet();
                        }
                    }
                });

                diary.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if(mListener != null){
                            mListener.onClickDiary();
                        }
                    }
                });
                knowledge = (TextView) view.findViewById(R.id.knowledge_text);
            }

            /**
             * The label reads as walking only when the cached walk for the account is valid
             * against the last known location; otherwise it offers to start a walk.
             */
            void bindWalkData() {
                WalkBean walkBean = WalkPetManager.getInstance().getWalkingCacheBean(AccountManager.getInstance().getLoginAccount());
                if(WalkPetManager.getInstance().isValidWalking(walkBean, ClientLocationStore.getInstance().getLastClientLatLng())){
                    walkPet.setText(PetStringUtil.getString(R.string.walking_pet));
                }else{
                    walkPet.setText(PetStringUtil.getString(R.string.walk_pet));
                }
            }

            /**
             * The colour of the days text depends on whether a behind time is set; the null check
             * covers a holder that has not yet been given a pet.
             */
            void bindSkin(){
                name.setTextColor(SkinManager.getInstance().getColor("skin_main",R.color.skin_main));
                if (petBean != null) {
                    if (petBean.getBehindTime() > 0) {
                        bindDays.setTextColor(SkinManager.getInstance().getColor("skin_choice_share_location_txt",R.color.skin_choice_share_location_txt));
                    } else {
                        bindDays.setTextColor(SkinManager.getInstance().getColor("skin_choice_user_name_txt",R.color.skin_choice_user_name_txt));
                    }
                }
            }

            /**
             * Sets petBean first because bindSkin, the click listeners and the knowledge lookup
             * all read it.
             */
            void bindData(PetBean data) {
                petBean = data;
                name.setText(data.name);
                ViewUtils.setRightDrawable(name,
                        data.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);

                icon.setImageURI(petBean.getSmallIconUri());

                // A positive count shows the formatted days text with the first value.length()
                // characters coloured and bold; for example, 125 days spans characters 0 to 3. It
                // also clears the click. Otherwise a prompt with an arrow drawable opens the
                // behind-time setter through the listener.
                final long days = data.getBehindTime();
                if (days > 0) {
                    String value = String.valueOf(days);
                    SpannableStringBuilder builder = new SpannableStringBuilder(
                            String.format(PetStringUtil.getString(R.string.pet_text_247), value));
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(bindDays.getContext(), R.color.c666666)), 0, value.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new StyleSpan(Typeface.BOLD), 0, value.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bindDays.setText(builder);
                    bindDays.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(bindDays.getContext(), R.drawable.ic_behind_time),
                            null, null, null);
                    bindDays.setOnClickListener(null);
                } else {
                    bindDays.setText(R.string.set_the_time_behind);
                    bindDays.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            ContextCompat.getDrawable(bindDays.getContext(), R.drawable.icon_point_newpage_press), null);
                    bindDays.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            if(mListener != null){
                                mListener.onClickPetBehindTime(petBean);
                            }
                        }
                    });
                }

                bindWalkData();
                bindSkin();

                // With no matching card, or a card with no articles, the text falls back to a
                // centred grey placeholder with no click. Otherwise it shows the first article's
                // summary, left-aligned, and a tap opens the tips for that card's tag id.
                final KnowledgeCardBean cardBean = getKnowledgeWithPetBreed(petBean.breed);
                if (cardBean == null || cardBean.articles == null || cardBean.articles.isEmpty()) {
                    knowledge.setText(PetStringUtil.getString(R.string.the_pet_has_no_card));
                    knowledge.setOnClickListener(null);
                    knowledge.setGravity(Gravity.CENTER);
                    knowledge.setTextColor(ContextCompat.getColor(knowledge.getContext(),R.color.cccccc));
                    ViewUtils.setLeftDrawable(knowledge,R.drawable.pet_has_no_knowledge);
                } else {
                    RaiseArticleBean articleBean = cardBean.articles.get(0);
                    knowledge.setText(articleBean.summary);
                    knowledge.setTextColor(ContextCompat.getColor(knowledge.getContext(),R.color.c999999));
                    knowledge.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View view) {
                            onRaiseTipsClick(cardBean.tagId);
                        }
                    });
                    ViewUtils.setLeftDrawable(knowledge,null);
                    knowledge.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                }
                // One listener, shared by name and icon, reports the pet's id.
                OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if(mListener != null){
                            mListener.onClickPet(petBean.id);
                        }
                    }
                };
                name.setOnClickListener(listener);
                icon.setOnClickListener(listener);
            }
        }
    }

    /**
     * Called with the tag id of the tapped pet's knowledge card.
     */
    public abstract void onRaiseTipsClick(long tagId);

    /**
     * 当没有宠物的时候，显示添加宠物的界面
     */
    private class NoPetAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Always one page, whatever the account data.
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_raise_grow_up_no_pet_layout,
                    container, false);
            container.addView(view);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The no-pet page reports onClickAddPet, not onClickAdoptPet, unlike the
                    // button below the pager in the same state.
                    if(mListener != null){
                        mListener.onClickAddPet();
                    }
                }
            });
            return view;
        }


    }

    /**
     * Returns the first card whose targetId equals the breed's raceId, scanning in list order;
     * returns null when the list is null or nothing matches.
     */
    private KnowledgeCardBean getKnowledgeWithPetBreed(PetBreedBean bean) {
        if (mKnowledgeCardBeanList != null) {
            for (KnowledgeCardBean knowledgeCardBean : mKnowledgeCardBeanList) {
                if (knowledgeCardBean.targetId == bean.raceId) {
                    return knowledgeCardBean;
                }
            }
        }
        return null;
    }

    /**
     * Maps a pager position to the reversed list index: with 3 pets, position 0 gives index 2 and
     * position 2 gives index 0. The position must be in 0..size-1.
     */
    private PetBean getPetBeanFromPosition(List<PetBean> petBeanList,int position){
        return petBeanList.get(petBeanList.size() - position -1);
    }

    /**
     * Looks up the section's views once, when the Epoxy holder binds its item view.
     */
    class RaiseGrowUpHolder extends YCEpoxyHolder {
        TextView addOrAdoptView;
        ViewPager pager;
        CirclePageIndicator indicator;
        RelativeLayout raisePetLayout;
        TextView raisePetTip;
        ImageView raisePetTipGone;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            raisePetLayout = (RelativeLayout) itemView.findViewById(R.id.raise_pet_layout);
            pager = (ViewPager) itemView.findViewById(R.id.view_pager);
            indicator = (CirclePageIndicator) itemView.findViewById(R.id.indicator);
            raisePetTip = (TextView) itemView.findViewById(R.id.raise_pet_tip);
            raisePetTipGone = (ImageView) itemView.findViewById(R.id.raise_pet_tip_gone);
            // Puts a 5 dp gap, converted to pixels for the device, between pet pages.
            pager.setPageMargin(ScreenUtils.dp2px(itemView.getContext(), 5));

            addOrAdoptView = (TextView) itemView.findViewById(R.id.add_or_adopt);
        }
    }

    /**
     * Receives the user actions from the section; every call comes from a click except
     * onPetSelect, which fires on page selection.
     */
    public interface OnRaiseGrowUpPetClickListener{

        void onClickAddPet();

        void onClickAdoptPet();

        void onPetSelect(PetBean petBean);
        void onClickWalkPet();

        void onClickTally();

        void onClickHelp();

        void onClickDiary();

        void onClickPet(long petId);

        void onClickPetBehindTime(PetBean petBean);
    }
}
