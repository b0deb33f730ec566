/*
 * Shows a pet's reminder types as a two-column grid, marks which ones are switched on, and merges
 * in the reminder calendar for a month picked from a seven-month window in the title bar. After
 * creation, the pet detail and the calendar for the selected month are requested together. Each
 * listener stores its result in fields, and whichever result arrives second hands both to the
 * adapter through addCalendar and hides the loading row. Tapping an item opens either the notice
 * display screen or a web page for enabling it. A PetNoticeChangeEvent on the common event bus
 * repeats both requests, and some devices get a one-time brand-specific tip dialog.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.http.bean.GetNoticeCalendarListBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PetNoticeWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.ChoiceCommentStringWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.CustomBottomView;
import callara.client.android.utils.ClientUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's item click listener; it is registered at the end of onSafeCreate.
 */
public class PetNoticeListActivity extends PetstarActivity implements PetNoticeAdapter.OnNoticeItemClickListener {
    /**
     * Intent extra key under which launch stores the pet id as a long; onSafeCreate reads it back
     * with a default of 0.
     */
    public static final String PET_ID="petDetailBean";
    private TitleBar mTitleBar;

    private RecyclerView mRecyclerView;
    private PetNoticeAdapter mAdapter;

    private long mPetId;
    private GetPetDetailBean mPetDetailBean;
    /**
     * Built by onPetDetailReturn with one entry per notice type for the pet's race. It stays null
     * until the first pet detail arrives, and the calendar listeners check for that before
     * merging.
     */
    private List<PetNoticeBean> mPetNoticeBeanList;
    /**
     * Latest calendar result and the year and month it was requested for, kept so
     * onPetDetailReturn can merge a calendar that arrived before the pet detail.
     */
    private GetNoticeCalendarListBean mCalendarBean;
    private int mCalendarYear;
    private int mCalendarMonth;

    /**
     * Starts the list for one pet; a null context is ignored without error.
     */
    public static void launch(Context context,long petId){
        if(context == null){
            return;
        }

        Intent intent = new Intent(context,PetNoticeListActivity.class);
        intent.putExtra(PET_ID,petId);
        context.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_list);
        // A missing extra reads as 0, which is treated as no pet and closes the screen before any
        // view setup.
        mPetId = getIntent().getLongExtra(PET_ID,0);
        if(mPetId == 0){
            finish();
            return;
        }

        // Seven selectable months centered on now, stepping by one calendar month
        long currentTime = System.currentTimeMillis();
        // dateArray and mDateStringArray are field initializers, so they are already allocated
        // with seven slots when this loop fills each slot with a month's time and its label.
        for(int index=0;index<dateArray.length;index++){
            // Index 0 is three calendar months before now, index 3 is now, and index 6 is three
            // calendar months after now.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTime);
            // Calendar.add clamps the day to the target month's length. For example, on the 31st,
            // going back one month into a 30-day month lands on the 30th, so each slot stays
            // inside its intended month.
            calendar.add(Calendar.MONTH,index-3);
            long dateTime = calendar.getTimeInMillis();
            dateArray[index] = dateTime;
            mDateStringArray[index] = TimeUtils.timeFormat("yyyy年MM月",dateTime);
        }
        initTitleBar();
        // Titles and intro texts that getTitle and getContent below index by adapter position, so
        // these arrays need an entry for every position the adapter asks about.
        mRemindArray = getResources().getStringArray(R.array.remind_list_dog);
        mRemindContentArray = getResources().getStringArray(R.array.remind_intro_list);

        mRecyclerView = (RecyclerView)findViewById(R.id.list_view);
        // Two columns; the loading and load-more models below return a span of 2 so they fill a
        // whole row.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // Spacing values of 12dp are converted to pixels for the current screen before they are
        // handed to the decoration.
        YCDecoration decoration = (YCDecoration) new YCDecoration(ScreenUtils.dp2px(getContext(),12), ScreenUtils.dp2px(getContext(),12),true,true).afterViewType(R.layout.pet_notice_item);
        mRecyclerView.addItemDecoration(decoration);
        mAdapter = new PetNoticeAdapter(new LoadingModel(){
            @Override
            protected void onClickLoadFailItem() {
                loadPetDetailInfo();
                loadNoticeCalendarData();
            }

            @Override
            public int getSpanSize(int position, int viewType, int spanCount) {
                return 2;
            }
        },new LoadMoreModel(){
            @Override
            public int getSpanSize(int position, int viewType, int spanCount) {
                return 2;
            }
        }){
            @Override
            String getTitle(int position) {
                return mRemindArray[position];
            }
            @Override
            String getContent(int position) {
                return mRemindContentArray[position];
            }
        };
        // The span lookup must come from this adapter so each model's getSpanSize is consulted by
        // the same manager that lays out the grid.
        gridLayoutManager.setSpanSizeLookup(mAdapter.getSpanSizeLookup());
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnNoticeItemClickListener(this);

    }

    private void initTitleBar(){
        mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });


        mTitleBar.setRightView(R.drawable.arrow_down_icon);
        // Starts on the current month, which matches the default selection at index 3.
        refreshTitleRight(System.currentTimeMillis());
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                // The window lists the seven labels built in onSafeCreate, and the chosen position
                // indexes the same slot in dateArray.
                ChoiceCommentStringWindow window = new ChoiceCommentStringWindow(getActivity(),mDateStringArray);
                window.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {
                    @Override
                    public void onChoice(ChoiceCommentStringWindow window, int position, String msg) {
                        // The position must be stored before loading, because
                        // loadNoticeCalendarData reads mSelectMonthPosition to pick its month. The
                        // stored position also decides where the window opens next time.
                        mSelectMonthPosition = position;
                        refreshTitleRight(dateArray[position]);
                        loadNoticeCalendarData();
                    }
                });
                window.show(mTitleBar,mSelectMonthPosition);
            }
        });
    }

    private void refreshTitleRight(long time){
        mTitleBar.setRightView(TimeUtils.timeFormat("yyyy.MM",time),R.drawable.arrow_down_icon);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();


    }

    private String[] mRemindArray = null;
    private String[] mRemindContentArray = null;
    private int mSelectMonthPosition = 3;
    private long[] dateArray = new long[7];
    private String[] mDateStringArray = new String[7];

    /**
     * Requests the calendar from the first day of the selected month up to the first day of the
     * next month. The year and month are captured as finals, so each response is recorded with the
     * month its own request asked for.
     */
    private void loadNoticeCalendarData(){
        final int year = TimeUtils.getYear(dateArray[mSelectMonthPosition]);
        final int month = TimeUtils.getMonth(dateArray[mSelectMonthPosition]);
        int nextMonth = month+1;
        int nextYear = year;
        // Month 12 rolls over: year y with month 12 ends at the first day of month 1 in year y+1,
        // while any other month just adds one.
        if(month == 12){
            nextMonth = 1;
            nextYear = year+1;
        }
        long start = TimeUtils.getMillsFromDate(year,month,1);
        long end = TimeUtils.getMillsFromDate(nextYear,nextMonth,1);


        PetController.getInstance().petNoticeCalendar(getLoginAccount(),mPetId,start,end, new Listener<GetNoticeCalendarListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetNoticeCalendarListBean bean) {
                // A cached calendar is handled exactly like a network one, so the list can appear
                // before the network replies.
                super.onCacheComplete(controller, bean);
                mCalendarBean = bean;
                mCalendarYear = year;
                mCalendarMonth = month;
                // The calendar is merged into the notice list built by onPetDetailReturn. A
                // calendar result that arrives before the pet detail is kept and applied there.
                if(mPetNoticeBeanList!=null&&mPetNoticeBeanList.size()>0){
                    mAdapter.addCalendar(year,month,mPetNoticeBeanList,bean);
                    mAdapter.hideLoadingModel();
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // With no cached copy, the adapter is put into its loading state while the network
                // request goes on.
                mAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetNoticeCalendarListBean noticeCalendarListBean) {
                super.onNext(controller, noticeCalendarListBean);
                mCalendarBean = noticeCalendarListBean;
                mCalendarYear = year;
                mCalendarMonth = month;
                if(mPetNoticeBeanList!=null&&mPetNoticeBeanList.size()>0){
                    mAdapter.addCalendar(year,month,mPetNoticeBeanList,noticeCalendarListBean);
                    mAdapter.hideLoadingModel();
                }
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                super.onError(controller, clientException);
                // The failure row only replaces an empty list, so content already shown from cache
                // or from an earlier month stays visible.
                if(!mAdapter.hasModels()) {
                    mAdapter.setupLoadFailure(getString(R.string.load_failed_try_again));
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Both requests start together, and their order of arrival does not matter because each
        // side merges only once the other's data is present.
        loadPetDetailInfo();
        loadNoticeCalendarData();
        initTipView();
        // This registration is paired with the unregister call in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);

    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void onPetDetailReturn(GetPetDetailBean petDetailBean){
        // The race defaults to 1 when the pet or its breed is missing, and 1 selects the dog title
        // and types. Any other race id uses the cat set.
        long raceId = 1;
        if(petDetailBean.pet!=null){
            if(petDetailBean.pet.breed!=null){
                raceId = petDetailBean.pet.breed.raceId;
            }
        }

        int[] remindArray = null;
        if(raceId == 1){
            mTitleBar.setTitleView(getText(R.string.dog_remind_items).toString());
            remindArray = getResources().getIntArray(R.array.dog_notice_type);
        }else{
            mTitleBar.setTitleView(getText(R.string.cat_remind_items).toString());
            remindArray = getResources().getIntArray(R.array.cat_notice_type);
        }
        // A fresh list is built on every detail result. Each type starts closed and is turned open
        // when the pet's notices contain the same type, stopping at the first match. For example,
        // pet notices of types 2 and 5 open only those two entries.
        mPetNoticeBeanList = new ArrayList<>();
        for(int type:remindArray){
            PetNoticeBean bean = new PetNoticeBean();
            bean.type = type;
            bean.isOpen = false;
            mPetNoticeBeanList.add(bean);
            for(PetNoticeBean t:petDetailBean.notices){
                if(t.type == bean.type){
                    bean.isOpen = true;
                    break;
                }
            }
        }
        // The merge happens only when a calendar result is already stored; otherwise the calendar
        // listener does it when its result arrives.
        if(mCalendarBean!=null&&mPetNoticeBeanList.size()>0){
            mAdapter.addCalendar(mCalendarYear,mCalendarMonth,mPetNoticeBeanList,mCalendarBean);
            mAdapter.hideLoadingModel();
        }

    }

    private void loadPetDetailInfo(){
        // Both cached and network results go through onPetDetailReturn, so the list may be rebuilt
        // twice for one request, the second time with fresher open flags.
        PetController.getInstance().getPetDetail(getLoginAccount(),true,mPetId, new Listener<GetPetDetailBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPetDetailBean result) {
                super.onCacheComplete(controller, result);
                mPetDetailBean = result;
                onPetDetailReturn(mPetDetailBean);
            }

            @Override
            public void onNext(Controller controller, GetPetDetailBean result) {
                super.onNext(controller, result);
                mPetDetailBean = result;
                onPetDetailReturn(mPetDetailBean);
            }
        });
    }



    @Override
    public void onClickItem(PetNoticeBean petNoticeBean) {
        UmengStatistics.addStatisticEvent(13069,petNoticeBean.type);
        if(petNoticeBean.isOpen){
            DisplayNoticeActivity.launch(getActivity(),petNoticeBean.type,mPetDetailBean.pet.id,petNoticeBean.nextTime);
        }else{
            // Notice types 1 and 4 are opened together with their counterpart
            if(petNoticeBean.type==1){
                PetNoticeBean chufang = null;
                // Searches the adapter's current data for the type 4 entry; if the list has none,
                // the tap does nothing.
                for(PetNoticeBean i:mAdapter.getData()){
                    if(i.type == 4){
                        chufang = i;
                        break;
                    }
                }
                if(chufang == null){
                    return;
                }
                PetNoticeWebViewActivity.launch(PetNoticeListActivity.this,mPetDetailBean.pet,petNoticeBean,chufang);
            }else if(petNoticeBean.type == 4){
                PetNoticeBean xiangchong = null;
                // Mirror of the case above: type 4 needs the type 1 entry from the adapter data,
                // or the tap is dropped.
                for(PetNoticeBean i:mAdapter.getData()){
                    if(i.type == 1){
                        xiangchong = i;
                        break;
                    }
                }
                if(xiangchong == null){
                    return;
                }
                PetNoticeWebViewActivity.launch(getActivity(),mPetDetailBean.pet,petNoticeBean,xiangchong);
            }else{
                // Every other closed type opens the page with just its own entry.
                PetNoticeWebViewActivity.launch(PetNoticeListActivity.this,mPetDetailBean.pet,petNoticeBean);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeChangeEvent e) {
        loadPetDetailInfo();
        loadNoticeCalendarData();
    }

    private void initTipView(){
        // Shown at most once. The first-open flag under this key is cleared before the dialog, and
        // the dialog appears only on devices that DeviceUtils.isNeedNotice accepts.
        if(ClientUtils.isFirstOpenApp(getContext(), "open_application_white_list_notice_tip")&&
                DeviceUtils.isNeedNotice(getContext())){
            ClientUtils.setFirstOpenApp(getContext(), "open_application_white_list_notice_tip", false);
            showOpenNoticeDialog();
        }
    }

    public void showOpenNoticeDialog(){
        PetNoticeListActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message is HTML text parsed with Html.fromHtml, and the bottom view cannot
                // be dismissed by touching outside it.
                Spanned msgSpanned = Html.fromHtml(getNoticeString());
                CustomBottomView.createBuilder(getContext(),getSupportFragmentManager())
                        .setContent(msgSpanned)
                        .setCancelableOnTouchOutside(false)
                        .show();
            }
        }, 200);
    }

    private String getNoticeString() {

        String msg = "";

        // Brands are tested in this order and the first match picks the message; with no match,
        // the initial value is returned unchanged.
        if (DeviceUtils.isXiaomiBrand()){
            msg = getResources().getString(R.string.open_application_white_list_notice_tip_xiaomi_brand);
        }else if (DeviceUtils.isHuaweiBrand()){
            msg = getResources().getString(R.string.open_application_white_list_notice_tip_huawei_brand);
        }else if (DeviceUtils.isLenovoBrand()){
            msg = getResources().getString(R.string.open_application_white_list_notice_tip_lenovo_brand);
        }else if (DeviceUtils.isVivoBrand()){
            msg = getResources().getString(R.string.open_application_white_list_notice_tip_vivo_brand);
        }else if (DeviceUtils.isCoolpadBrand()){
            msg = getResources().getString(R.string.open_application_white_list_notice_tip_coolpad_brand);
        }else if (DeviceUtils.isSamsungBrand()){
            msg = getResources().getString(R.string.open_application_white_list_notice_tip_samsung_brand);
        }else if (DeviceUtils.isSmartisanBrand(getContext())){
            msg = getResources().getString(R.string.open_application_white_list_notice_tip_smartisan_brand);
        }else if (DeviceUtils.isMeizuBrand()){
            msg = getResources().getString(R.string.open_application_white_list_notice_tip_meizu_brand);
        }else if (DeviceUtils.isOppoBrand()){
            msg = getResources().getString(R.string.open_application_white_list_notice_tip_oppo_brand);
        }
        return msg;

    }

}
