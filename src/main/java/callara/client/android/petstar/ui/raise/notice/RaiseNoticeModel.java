/*
 * An Epoxy list model that shows pet notice history entries in a rotating marquee and hands clicks
 * to abstract callbacks that the host supplies. bind builds the marquee through bindData once per
 * holder, and update and updatePet rebuild it when the list or pet changes. getCurrentPetNotices
 * falls back to the logged-in account's last pet and puts in a single placeholder entry when the
 * list is empty or its first entry has no pet id or type. The nested NoticeMF factory inflates
 * each item, and both the item click and the calendar icon check the current pet and its raceId
 * before calling a callback. Flipping runs only when more than one entry is present.
 */
package callara.client.android.petstar.ui.raise.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetNoticeHistoryBean;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.notice.NoticeUtils;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.MarqueeView.MarqueeFactory;
import callara.client.android.uilibrary.publicview.MarqueeView.MarqueeView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class RaiseNoticeModel extends YCEpoxyModelWithHolder<RaiseNoticeModel.RaiseNoticeHolder> implements RaiseAdapter.RaiseListModel {

    public static final String TAG = "RaiseNoticeModel";

    /**
     * The pet whose notices are shown. It is set by updatePet or filled in lazily by
     * getCurrentPetNotices, and a null value makes every click handler call onNoPet.
     */
    PetBean mPetbean;

    /**
     * Can be swapped by getCurrentPetNotices for a new one-element placeholder list, so the
     * caller's list is replaced rather than changed.
     */
    List<PetNoticeHistoryBean> mHistoryListBeen;

    /**
     * Together with mLoadedHolder, this records which holder last received bindData, so binding to
     * a different holder forces a rebuild.
     */
    private boolean mHasLoaded = false;

    private RaiseNoticeHolder mLoadedHolder;

    public RaiseNoticeModel(List<PetNoticeHistoryBean> listBeen) {
        mHistoryListBeen = listBeen;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.raise_notice_model_layout;
    }

    @Override
    protected RaiseNoticeHolder createNewHolder() {
        return new RaiseNoticeHolder();
    }

    @Override
    public void bind(RaiseNoticeHolder holder) {
        super.bind(holder);

        // The marquee is built only on the first bind to each holder, so a re-bound holder keeps its
        // current items. Later data arrives through update() and updatePet(), which call bindData
        // directly.
        if (!mHasLoaded || mLoadedHolder != holder) {
            mHasLoaded = true;
            mLoadedHolder = holder;
            bindData(holder);
        }
    }

    private void bindData(RaiseNoticeHolder holder) {
        // A new factory is made on each rebuild, so the previous item views and click listener are
        // dropped.
        NoticeMF marqueeFactory = new NoticeMF(getActivity());
        holder.mMarqueeView.setMarqueeFactory(marqueeFactory);
        // getCurrentPetNotices may reassign mHistoryListBeen, so the click listener below sees the
        // same list that the factory shows.
        marqueeFactory.setData(getCurrentPetNotices());

        marqueeFactory.setOnItemClickListener(new MarqueeFactory.OnItemClickListener<RelativeLayout, PetNoticeHistoryBean>() {
            @Override
            public void onItemClickListener(MarqueeFactory.ViewHolder<RelativeLayout, PetNoticeHistoryBean> holderItem) {
                if (mPetbean == null) {
                    onNoPet();
                } else {
                    // After getCurrentPetNotices, a lone entry with type <= 0 can only be the
                    // placeholder.
                    if (mHistoryListBeen.size() == 1 && mHistoryListBeen.get(0).type <= 0) {
                        if (mPetbean.breed.raceId == 1 || mPetbean.breed.raceId == 2) {
                            // The placeholder may have been built before a pet was known, so its
                            // petId is set from the current pet before it is passed on.
                            mHistoryListBeen.get(0).petId = mPetbean.id;
                            onClickNotice(mHistoryListBeen.get(0));
                        } else {
                            onNoNoticeRace();
                        }
                    } else {
                        onClickNotice(holderItem.data);
                    }
                }
            }
        });
        // startFlipping reads the list again, which by now is the one just given to the factory.
        startFlipping();
    }

    public void update(List<PetNoticeHistoryBean> historyListBeen) {
        mHistoryListBeen = historyListBeen;
        // With no holder, the list is only stored. The next bindData reads it through
        // getCurrentPetNotices.
        if (getHolder() != null) {
            bindData(getHolder());
        }
    }

    /**
     * When refresh is false, only the pet is stored. Clicks use it right away, but the shown items
     * stay as they are until a later bindData.
     */
    public void updatePet(PetBean petBean, boolean refresh) {
        mPetbean = petBean;
        if (refresh && getHolder() != null) {
            bindData(getHolder());
        }
    }

    /**
     * Only the first entry is checked. For example, a list whose first entry has petId 0 becomes a
     * single new entry whose petId is the current pet's id, while a list with a valid first entry
     * is returned unchanged even if later entries are not valid.
     */
    private List<PetNoticeHistoryBean> getCurrentPetNotices() {
        if (mPetbean == null) {
            List<PetBean> petList = AccountManager.getInstance().getLoginAccount().getPets();
            if (petList != null && !petList.isEmpty()) {
                // The last pet in the account's list is taken as the default.
                mPetbean = petList.get(petList.size() - 1);
            }
        }
        if (mHistoryListBeen == null || mHistoryListBeen.isEmpty() || mHistoryListBeen.get(0).petId <= 0 || mHistoryListBeen.get(0).type <= 0) {
            PetNoticeHistoryBean warningHistoryBean = new PetNoticeHistoryBean();
            if (mPetbean != null) {
                warningHistoryBean.petId = mPetbean.id;
            }
            mHistoryListBeen = new ArrayList<PetNoticeHistoryBean>();
            mHistoryListBeen.add(warningHistoryBean);
        }
        return mHistoryListBeen;
    }

    public void startFlipping() {
        if (getHolder() != null && getHolder().mMarqueeView != null) {
            // getCurrentPetNotices never returns null, so the real test is the size check. A
            // single real entry or the placeholder stays still.
            if (getCurrentPetNotices() != null && getCurrentPetNotices().size() > 1) {
                getHolder().mMarqueeView.startFlipping();
            } else {
                getHolder().mMarqueeView.stopFlipping();
            }
        }
    }

    public void stopFlipping() {
        if (getHolder() != null && getHolder().mMarqueeView != null) {
            getHolder().mMarqueeView.stopFlipping();
        }
    }

    public abstract void onClickNotice(PetNoticeHistoryBean historyBean);

    public abstract void onClickCalendar(PetBean pet);

    public abstract void onNoPet();

    /**
     * Called from both the item click and the calendar click when the pet's breed raceId is
     * neither 1 nor 2.
     */
    public abstract void onNoNoticeRace();

    /**
     * Supplies the Context used to build each new NoticeMF in bindData.
     */
    public abstract Context getActivity();

    @Override
    public String getTag() {
        return TAG;
    }

    class RaiseNoticeHolder extends YCEpoxyHolder {
        private MarqueeView mMarqueeView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mMarqueeView = (MarqueeView) itemView.findViewById(R.id.marqueeView);
            // The interval is set once per holder, when the view is first bound.
            mMarqueeView.setInterval(3000);
        }
    }

    public class NoticeMF extends MarqueeFactory<RelativeLayout, PetNoticeHistoryBean> {
        private LayoutInflater inflater;

        public NoticeMF(Context mContext) {
            super(mContext);
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public RelativeLayout generateMarqueeItemView(PetNoticeHistoryBean data) {
            RelativeLayout mView = (RelativeLayout) inflater.inflate(R.layout.raise_notice_model_marquee_layout, null);
            TextView name = (TextView) mView.findViewById(R.id.name);
            ImageView image = (ImageView) mView.findViewById(R.id.image);
            View calendar = mView.findViewById(R.id.calendar_icon);
            // The handler checks mPetbean when the click happens, not the entry's own petId, so
            // every item's calendar acts on the current pet.
            calendar.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mPetbean == null) {
                        onNoPet();
                    } else {
                        if (mPetbean.breed.raceId == 1 || mPetbean.breed.raceId == 2) {
                            onClickCalendar(mPetbean);
                        } else {
                            onNoNoticeRace();
                        }
                    }
                }
            });
            // A real notice shows its type's icon and a tip built from the pet name and notice
            // name. The text is left unset if the account has no pet with that id.
            if (data.type > 0) {
                image.setBackgroundResource(NoticeUtils.getNoticeResourceId(data.type));
                PetBean pet = AccountManager.getInstance().getLoginAccount().getPet(data.petId);
                if (pet != null) {
                    name.setText(String.format(PetStringUtil.getString(R.string.raise_notice_tip), pet.name, NoticeController.getInstance().getName(data.type)));
                }
            } else {
                // The placeholder path shows the fixed "no notice" icon and text.
                image.setBackgroundResource(R.drawable.raise_not_notice_icon);
                name.setText(PetStringUtil.getString(R.string.raise_not_notice_tip));
            }
            return mView;
        }

    }

}
