/*
 * Pops up a full-screen window where the user picks one pet event from a grid and a day, then
 * reports both through OnRecordEventChoiceListener. setPetEventGroups hands the groups to
 * EventAdapter, which flattens each non-empty group into a header model followed by one EventModel
 * per event in a five-column grid. show resets the date to now, builds a ChoiceDayWindow once with
 * the given time as its earliest day, and displays the window. Tapping an event stores it in
 * mSelectEvent, refreshes the title and grid, and may show a notice for two seconds. OK passes
 * mSelectEvent and date to the listener, and dismiss clears the selection and cancels any pending
 * notice hide.
 */
package callara.client.android.petstar.ui.pet;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.library.bean.PetEventBean;
import callara.client.android.library.bean.PetEventGroupBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.model.EventModel;
import callara.client.android.petstar.ui.pet.model.EventTypeModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.WeakHandler;
import callara.client.android.utils.java.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class EventWindow extends PopupWindow {

    /**
     * Receives the chosen event and the chosen day in milliseconds; it is called only from the OK
     * button and only while an event is selected.
     */
    public static interface OnRecordEventChoiceListener{
        void onRecordEventChoice(PetEventBean eventBean,long time);
    }

    private View mParent;

    private OnRecordEventChoiceListener mListener;
    private ChoiceDayWindow mChoiceDayWindow;

    /**
     * Held as a copy but only checked for null in show; the grid is built from the list given to
     * setPetEventGroups.
     */
    public List<PetEventGroupBean> mPetEventGroups = new ArrayList<>();
    private EventAdapter mAdapter;
    private RecyclerView recyclerView;
    private TextView mTitleText;
    private TextView mDateTextView;
    private View mNoticeTips;
    private Context mContext;

    /**
     * Millisecond time of the chosen day; show sets it to the current time and the day picker
     * replaces it with what TimeUtils.getMillsFromDate returns for the picked year, month and day.
     */
    private long date;
    private PetEventBean mSelectEvent;
    private WeakHandler mHandler = new WeakHandler();
    /**
     * Hides the notice tips; callbacks are removed before each new post and on dismiss, so an old
     * hide cannot cut a newer notice short.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if(mNoticeTips != null){
                mNoticeTips.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The window fills the screen and starts unfocusable; show later makes it focusable and
     * outside-touchable, and a tap on the content view dismisses it.
     */
    public EventWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.event_dialog, null)
            , WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false);
        mContext = context;

        initView();

        getContentView().setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
    }

    private Context getContext(){
        return mContext;
    }

    private View findViewById(int id){
        return getContentView().findViewById(id);
    }

    /**
     * A null argument becomes an empty list so show still proceeds; the adapter gets the original
     * argument, and because addEventList returns on null or empty input, any earlier models stay
     * in the grid.
     */
    public void setPetEventGroups(List<PetEventGroupBean> petEventGroups) {
        if (petEventGroups == null) {
            mPetEventGroups = new ArrayList<>();
        } else {
            mPetEventGroups = new ArrayList<>(petEventGroups);
        }

        if (mAdapter != null) {
            mAdapter.addEventList(petEventGroups);
        }
    }

    public void setOnRecordEventChoiceListener(OnRecordEventChoiceListener listener){
        this.mListener = listener;
    }

    /**
     * Shows the today string when date falls on the current day, otherwise the month and day from
     * TimeUtils joined by a hyphen.
     */
    private void updateDateText(){
        if(DateUtils.isSameDay(System.currentTimeMillis(), date)){
            mDateTextView.setText(R.string.pet_text_624);
        }else{
            mDateTextView.setText(TimeUtils.getMonth(date)+"-"+TimeUtils.getDay(date));
        }
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        mDateTextView = (TextView) findViewById(R.id.date_text);
        mNoticeTips = findViewById(R.id.notice_tips);


        // Five columns, and setSpanCount gives the adapter the same count so its span lookup works
        // against the grid's width.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(YCDecoration.divider().afterViewType(R.layout.moment_post_info_view));
        mAdapter = new EventAdapter(new LoadingModel(), new LoadMoreModel());
        mAdapter.setSpanCount(5);
        layoutManager.setSpanSizeLookup(mAdapter.getSpanSizeLookup());
        recyclerView.setAdapter(mAdapter);

        View cancelView = findViewById(R.id.cancel);
        View okView = findViewById(R.id.ok);
        mTitleText = (TextView) findViewById(R.id.event_content);

        // Closes the window in every case; the listener is skipped when no event is selected or
        // none is set.
        okView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if(mListener != null && mSelectEvent != null) {
                    mListener.onRecordEventChoice(mSelectEvent, date);
                }
                dismiss();
            }
        });

        cancelView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });

        // Opens the picker at the current date value; mChoiceDayWindow and mParent are only set in
        // show, so this relies on show having run first.
        mDateTextView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View view) {
                mChoiceDayWindow.show(mParent, TimeUtils.getYear(date), TimeUtils.getMonth(date), TimeUtils.getDay(date));
            }
        });
    }

    /**
     * Shows the selected event's content, or a placeholder string in another color when nothing is
     * selected.
     */
    public void refreshUI() {
        if (mSelectEvent != null) {
            mTitleText.setText(mSelectEvent.content);
            mTitleText.setTextColor(0xff464646);
        } else {
            mTitleText.setText(PetStringUtil.getString(R.string.pet_text_220));
            mTitleText.setTextColor(0xff999999);
        }
    }


    /**
     * Returns without showing when mPetEventGroups is null; the picker is built only on the first
     * call, so its year range and earliest day come from the first now passed.
     */
    public void show(View view, long now) {

        if (mPetEventGroups == null) {
            return;
        }
        mParent = view;
        if(mChoiceDayWindow == null){
            mChoiceDayWindow = new ChoiceDayWindow(getContext(), PetStringUtil.getString(R.string.pet_text_873),
                DateUtils.getYear(), TimeUtils.getYear(now));
            mChoiceDayWindow.setMinDate(TimeUtils.getYear(now), TimeUtils.getMonth(now), TimeUtils.getDay(now)
                , PetStringUtil.getString(R.string.not_before_birthday_tip));
            mChoiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                @Override
                public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
                    date = TimeUtils.getMillsFromDate(year, month, day);
                    updateDateText();
                }
            });
        }
        // Each show starts from the current time whatever was picked before, while mSelectEvent
        // was cleared by the previous dismiss.
        date = System.currentTimeMillis();
        updateDateText();
        refreshUI();
        mAdapter.notifyDataSetChanged();

        // A background drawable is set so that touches outside the content can dismiss the popup.
        this.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        this.setOutsideTouchable(true);
        // 设置弹出窗口可获取焦点
        this.setFocusable(true);
        this.showAtLocation(view, Gravity.CENTER, 0, 0);
        // 更新popupWindow的状态
        this.update();

    }

    @Override
    public void dismiss() {
        // Clearing the selection here means the next show opens with the placeholder title and no
        // highlighted event.
        super.dismiss();
        mSelectEvent = null;
        mHandler.removeCallbacks(mRunnable);
    }

    class EventAdapter extends YCEpoxyAdapter{
        public EventAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
            super(loadingModel, loadMoreModel);
        }

        /**
         * Flattens groups into models: for example a group named with 7 events adds one
         * EventTypeModel header and then 7 EventModels, in the groups' order.
         */
        public void addEventList(List<PetEventGroupBean> petEventGroups) {
            if(petEventGroups == null || petEventGroups.isEmpty()){
                return;
            }
            List list = new ArrayList<>();

            for (PetEventGroupBean petEventGroup : petEventGroups) {
                // A group without events adds no header either.
                if(petEventGroup.events == null || petEventGroup.events.isEmpty()){
                    continue;
                }

                list.add(new EventTypeModel(petEventGroup.name));

                int count = (int)Math.ceil(petEventGroup.events.size() / 5.0);

                int height = ScreenUtils.dp2px(getContext(), 68);
                for(PetEventBean petEventBean : petEventGroup.events){
                    list.add(new EventModel(petEventBean){
                        @Override
                        public boolean isSelected(PetEventBean item) {
                            // Matches by id, so a different bean instance with the same id still
                            // shows as selected.
                            return mSelectEvent != null && mSelectEvent.id == item.id;
                        }

                        @Override
                        public void onItemClick(PetEventBean item) {
                            // Tapping the event already selected does nothing, so a selection can
                            // only be cleared by dismissing the window.
                            if(mSelectEvent == null || mSelectEvent.id != item.id) {
                                mSelectEvent = item;
                                // The whole grid is refreshed so the previous selection loses its
                                // highlight.
                                mAdapter.notifyDataSetChanged();
                                refreshUI();
                                if (mSelectEvent.noticeType > 0) {
                                    // Cancels any pending hide first so the notice for this
                                    // selection stays visible for the full two seconds.
                                    mHandler.removeCallbacks(mRunnable);
                                    mNoticeTips.setVisibility(View.VISIBLE);
                                    mHandler.postDelayed(mRunnable, 2000);
                                }
                            }
                        }
                    });
                }
            }

            // Existing models are replaced rather than appended, so calling setPetEventGroups
            // again swaps the grid contents.
            if (hasItemModel()) {
                replaceItemModels(list);
            } else {
                addItemModels(list);
            }
        }
    }
}
