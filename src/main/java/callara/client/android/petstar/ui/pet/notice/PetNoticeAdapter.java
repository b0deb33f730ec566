/*
 * Builds the scrolling list for a pet's notice screen. It has a calendar header, then the notices
 * due on the chosen date, then one row per notice type the pet has. addCalendar creates or
 * refreshes the header and then calls addTodayNotice. Picking a date in the calendar and tapping
 * the "more" row call addTodayNotice as well. Each call clears the item rows, pairs calendar
 * entries with pet settings by type and then appends the pet rows through addPetNotice. The
 * matched list is kept in mOpenModelList, which AddedNoticeModel reads to pick its span and
 * layout. addCalendar has to run first so that the stored lists are set before a date pick or the
 * "more" row starts a rebuild.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;

import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.http.bean.GetNoticeCalendarListBean;
import callara.client.android.library.http.bean.NoticeCalendarBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.model.NoticeCalendarModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PetNoticeAdapter extends YCEpoxyAdapter {
    /**
     * Created on the first addCalendar call and added as a header; later calls change it in place.
     */
    private NoticeCalendarModel mCalendarModel;

    private NoticeLabelModel mLabelModel;
    /**
     * Label row that every rebuild places just before the pet notice rows.
     */
    private NoticeLabelModel mAddLabelModel;
    private MoreNoticeModel mMoreNoticeLabel;
    private NoNoticeModel mNoNoticeModel;

    /**
     * How many matched entries show while collapsed. With 5 matches and no expand, 2 rows and the
     * "more" row are shown.
     */
    public static final int UNEXPAND_NUM = 2;
    /**
     * Only the "more" click sets this, and nothing in this class sets it back to false. After one
     * tap, every later rebuild shows all matches.
     */
    private boolean mHasExpand = false;
    /**
     * Built once and then reused, so the same row models are updated rather than recreated on
     * later rebuilds.
     */
    private List<NoticeModel> mNoticeModel;
    private OnNoticeItemClickListener mListener;
    private List<PetNoticeBean> mPetNoticeBeanList;
    /**
     * Replaced on each rebuild. AddedNoticeModel reads its size at span and layout time, so one
     * match switches every matched row to the single-item layout.
     */
    private List<AddedNoticeModel> mOpenModelList;
    /**
     * The last calendar entries passed to addTodayNotice, kept so the "more" click can rebuild the
     * same date.
     */
    private List<NoticeCalendarBean> mCalendarBeanList;

    public PetNoticeAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
        super(loadingModel, loadMoreModel);
        mLabelModel = new NoticeLabelModel(R.layout.notice_label_item_layout);
        mAddLabelModel = new NoticeLabelModel(R.layout.notice_label_add_item_layout);
        mMoreNoticeLabel = new MoreNoticeModel();

        mMoreNoticeLabel.setOnItemClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The flag is set before the rebuild so that addTodayNotice takes the branch that
                // adds every match.
                mHasExpand = true;
                addTodayNotice(mCalendarBeanList, mPetNoticeBeanList);
            }
        });

        mNoNoticeModel = new NoNoticeModel();
    }

    public void setOnNoticeItemClickListener(OnNoticeItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Stores the pet settings for later rebuilds, then shows the calendar for the given month and
     * day with the data in the bean.
     */
    public void addCalendar(int monthId, int dayId, List<PetNoticeBean> petNoticeBeanList , GetNoticeCalendarListBean bean) {
        mPetNoticeBeanList = petNoticeBeanList;
        // The header is created only once. Later calls update it rather than adding a second
        // header.
        if (mCalendarModel == null) {
            mCalendarModel = new NoticeCalendarModel(bean, monthId, dayId) {
                @Override
                public void onDateSelected(List<NoticeCalendarBean> list) {
                    addTodayNotice(list, mPetNoticeBeanList);
                }
            };
            addHeaderModel(mCalendarModel);
        } else {
            mCalendarModel.updateDate(monthId, dayId);
            mCalendarModel.setData(bean);
        }
        // The item rows are rebuilt from the entries the calendar reports for its selected day.
        addTodayNotice(mCalendarModel.getSelectedNoticeBean(), mPetNoticeBeanList);
    }

    /**
     * Rebuilds the whole item section for the given calendar entries and pet settings. The entries
     * are remembered for the "more" row.
     */
    public void addTodayNotice(List<NoticeCalendarBean> calendarBeanList, List<PetNoticeBean> list) {
        this.mCalendarBeanList = calendarBeanList;
        clearAllItemModel();
        mOpenModelList = new ArrayList<>();
        // Each calendar entry is paired with every pet setting of the same type. Two type-1
        // entries and one type-1 setting give two rows, and entries with no matching type give
        // none.
        for (NoticeCalendarBean bean : calendarBeanList) {
            for (PetNoticeBean bean1 : list) {
                if (bean1.type == bean.type) {
                    mOpenModelList.add(new AddedNoticeModel(bean, bean1));
                }
            }
        }
        // With 3 matches and no expand, rows 0 and 1 are shown, then the "more" row. With 2
        // matches both show and there is no "more" row. With 0 matches the placeholder row shows.
        if (mOpenModelList.size() > UNEXPAND_NUM && !mHasExpand) {
            addItemModels(mOpenModelList.subList(0, UNEXPAND_NUM));
            addItemModel(mMoreNoticeLabel);
        } else if (mOpenModelList.size() == 0) {
            addItemModel(mNoNoticeModel);
        } else {
            addItemModels(mOpenModelList);
        }

        // The pet's own notice rows follow the matched section whichever branch ran.
        addPetNotice(list);
    }

    private void addPetNotice(List<PetNoticeBean> list) {
        addItemModel(mAddLabelModel);
        // Models are built from the list only when none exist yet. Later calls update existing
        // models by type, so a type not already present gets no new row.
        if (mNoticeModel == null || mNoticeModel.size() <= 0) {
            mNoticeModel = new ArrayList<>();
            for (PetNoticeBean bean : list) {
                // Each row hands title and content lookups to the adapter's abstract methods, so a
                // subclass decides the text for every type.
                NoticeModel noticeModel = new NoticeModel(bean) {
                    @Override
                    String getTitle(int type) {
                        return PetNoticeAdapter.this.getTitle(type);
                    }

                    @Override
                    String getContent(int type) {
                        return PetNoticeAdapter.this.getContent(type);
                    }
                };
                mNoticeModel.add(noticeModel);
            }
        } else {
            for (NoticeModel model : mNoticeModel) {
                for (PetNoticeBean bean : list) {
                    // Only the first setting with the model's type is applied. A model whose type
                    // is missing from the list keeps its old bean.
                    if (bean.type == model.getPetNoticeBean().type) {
                        model.update(bean);
                        // The row is rebound so that it shows the new bean.
                        notifyModel(model);
                        break;
                    }
                }
            }
        }
        addItemModels(mNoticeModel);
    }

    public List<PetNoticeBean> getData() {
        return mPetNoticeBeanList;
    }

    /**
     * A subclass maps a notice type to the text shown under the title.
     */
    abstract String getContent(int type);

    abstract String getTitle(int type);

    /**
     * Placeholder row used when no calendar entry matches any pet setting.
     */
    static class NoNoticeModel extends YCEpoxyModelWithHolder<NoNoticeModel.NoNoticeHolder> {

        @Override
        protected NoNoticeHolder createNewHolder() {
            return new NoNoticeHolder();
        }

        @Override
        protected int getDefaultLayout() {
            return R.layout.notice_no_item_layout;
        }

        @Override
        public int getSpanSize(int totalSpanCount, int position, int itemCount) {
            // Returns a fixed span of 2 whatever the total span count is.
            return 2;
        }

        static class NoNoticeHolder extends YCEpoxyHolder {

        }
    }

    /**
     * Row shown after the first UNEXPAND_NUM matches. Its click listener is attached in the
     * adapter constructor.
     */
    static class MoreNoticeModel extends YCEpoxyModelWithHolder<MoreNoticeModel.MoreNoticeHolder> {

        @Override
        protected MoreNoticeHolder createNewHolder() {
            return new MoreNoticeHolder();
        }

        @Override
        protected int getDefaultLayout() {
            return R.layout.notice_more_item_layout;
        }

        @Override
        public int getSpanSize(int totalSpanCount, int position, int itemCount) {
            return 2;
        }

        static class MoreNoticeHolder extends YCEpoxyHolder {

        }
    }

    /**
     * Static label row whose layout comes from its constructor. The same class serves both the
     * plain label and the add label.
     */
    static class NoticeLabelModel extends EpoxyModelWithHolder<NoticeLabelModel.NoticeLabelHolder> {
        int layoutId;

        public NoticeLabelModel(int layoutId) {
            this.layoutId = layoutId;
        }

        @Override
        protected NoticeLabelHolder createNewHolder() {
            return new NoticeLabelHolder();
        }

        @Override
        protected int getDefaultLayout() {
            return layoutId;
        }

        @Override
        public int getSpanSize(int totalSpanCount, int position, int itemCount) {
            return 2;
        }

        /**
         * The label layouts need no view lookups, so binding does nothing.
         */
        class NoticeLabelHolder extends EpoxyHolder {

            @Override
            protected void bindView(View itemView) {

            }
        }
    }

    /**
     * One row per pet notice setting. It is an inner class so that its click handler can reach the
     * adapter's listener.
     */
    public abstract class NoticeModel extends YCEpoxyModelWithHolder<NoticeModel.NoticeHolder> {

        PetNoticeBean noticeBean;

        NoticeModel(PetNoticeBean noticeBean) {
            this.noticeBean = noticeBean;
        }

        void update(PetNoticeBean noticeBean) {
            this.noticeBean = noticeBean;
        }

        PetNoticeBean getPetNoticeBean() {
            return noticeBean;
        }

        @Override
        protected NoticeHolder createNewHolder() {
            return new NoticeHolder();
        }

        @Override
        public void bind(NoticeHolder holder) {
            super.bind(holder);
            // The add marker is visible only while the setting is open.
            holder.tvAdd.setVisibility(noticeBean.isOpen ? View.VISIBLE : View.GONE);
            holder.tvTitle.setText(getTitle(noticeBean.type));
            holder.tvContent.setText(getContent(noticeBean.type));
            holder.imgIcon.setImageResource(NoticeUtils.getNoticeResourceId(noticeBean.type));

            // The listener is set on each bind and reads noticeBean when clicked. After update()
            // it therefore reports the newest bean.
            setOnItemClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View view) {
                    if (mListener != null) {
                        mListener.onClickItem(noticeBean);
                    }
                }
            });
        }

        abstract String getContent(int type);

        @Override
        protected int getDefaultLayout() {
            return R.layout.item_remind_list;
        }

        @Override
        public int getSpanSize(int totalSpanCount, int position, int itemCount) {
            return 2;
        }

        abstract String getTitle(int type);

        public class NoticeHolder extends YCEpoxyHolder {
            public TextView tvTitle, tvContent;
            public TextView tvAdd;
            public ImageView imgIcon;

            @Override
            protected void bindView(View itemView) {
                super.bindView(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                tvContent = (TextView) itemView.findViewById(R.id.tv_content);
                tvAdd = (TextView) itemView.findViewById(R.id.tv_add);
                imgIcon = (ImageView) itemView.findViewById(R.id.img_notice_ic);
            }
        }
    }

    /**
     * Row pairing one calendar entry with the pet setting of the same type, showing its name, date
     * and state.
     */
    public class AddedNoticeModel extends YCEpoxyModelWithHolder<AddedNoticeModel.AddedNoticeHolder> {

        PetNoticeBean petNoticeBean;
        NoticeCalendarBean noticeCalendarBean;

        public AddedNoticeModel(NoticeCalendarBean noticeCalendarBean, PetNoticeBean petNoticeBean) {
            this.petNoticeBean = petNoticeBean;
            this.noticeCalendarBean = noticeCalendarBean;
        }

        @Override
        public int getSpanSize(int totalSpanCount, int position, int itemCount) {
            // When exactly one match exists the row takes twice the total span, so a total of 2
            // gives 4. Otherwise it takes the total span count.
            if (mOpenModelList.size() == 1) {
                return totalSpanCount * 2;
            }
            return totalSpanCount;
        }

        @Override
        protected AddedNoticeHolder createNewHolder() {
            return new AddedNoticeHolder();
        }

        @Override
        public void bind(AddedNoticeHolder holder) {
            super.bind(holder);
            // If either bean is null, nothing is bound and the holder keeps what it last showed.
            if (petNoticeBean != null && noticeCalendarBean != null) {
                long noticeTime = noticeCalendarBean.noticeTime;
                // Finished entries get the finished icon, the f9f9f9 background and no arrow. This
                // branch sets a click listener that reports nothing.
                if (noticeCalendarBean.isFinished()) {
                    holder.mIcon.setBackgroundResource(NoticeUtils.getNoticeFinishedResourceId(petNoticeBean.type));
                    holder.rootView.setBackgroundDrawable(ContextCompat.getDrawable(holder.getItemView().getContext(), R.drawable.corners_cccccc_2_stroke_f9f9f9));
                    holder.mRightPointView.setVisibility(View.GONE);
                    holder.setItemOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                        }
                    });
                } else {
                    holder.rootView.setBackgroundDrawable(ContextCompat.getDrawable(holder.getItemView().getContext(), R.drawable.corners_cccccc_2_stroke_ffffff));
                    holder.mIcon.setBackgroundResource(NoticeUtils.getNoticeResourceId(petNoticeBean.type));
                    holder.mRightPointView.setVisibility(View.VISIBLE);

                    // Only unfinished entries set a listener that reports a notice.
                    holder.setItemOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            if (mListener != null) {
                                mListener.onClickItem(petNoticeBean);
                            }
                        }
                    });
                }

                holder.mNoticeLabel.setText(petNoticeBean.getName());
                // The entry's time is shown as year.month.day with dots, for example 2020.03.07.
                String s = TimeUtils.timeFormat("yyyy.MM.dd", noticeTime);
                holder.mNextNoticeTime.setText(s);
            }
        }

        @Override
        protected int getDefaultLayout() {
            // Layout is chosen from the shared match count, matching the doubled span when only
            // one entry is shown.
            if (mOpenModelList.size() == 1) {
                return R.layout.pet_notice_single_item;
            }

            return R.layout.pet_notice_item;
        }

        public class AddedNoticeHolder extends YCEpoxyHolder {
            /**
             * The arrow view, hidden for finished entries.
             */
            private View mRightPointView;
            private ImageView mIcon;
            private TextView mNoticeLabel;
            private TextView mNextNoticeTime;
            /**
             * The container whose background switches between the finished and open drawables.
             */
            private View rootView;

            @Override
            protected void bindView(View itemView) {
                super.bindView(itemView);
                mRightPointView = itemView.findViewById(R.id.right_point);
                mIcon = (ImageView) itemView.findViewById(R.id.icon);
                mNoticeLabel = (TextView) itemView.findViewById(R.id.notice_label);
                mNextNoticeTime = (TextView) itemView.findViewById(R.id.next_notice_time);
                rootView = itemView.findViewById(R.id.rootView);
            }
        }
    }

    /**
     * Receives the pet setting when a pet row or an unfinished matched row is tapped.
     */
    public interface OnNoticeItemClickListener {
        void onClickItem(PetNoticeBean petNoticeBean);
    }
}
