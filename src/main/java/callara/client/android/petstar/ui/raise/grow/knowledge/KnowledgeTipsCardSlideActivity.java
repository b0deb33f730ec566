/*
 * Shows the knowledge cards for one tag as a stack of cards the user swipes away. A tag id passed
 * through launch is required, and one page of articles is fetched through RaiseController. Each
 * article becomes a CardDataItem, and the items go to both mDataList and the CardSlidePanel so
 * that the panel's card indices match list positions. Swiping away the last card closes the
 * screen, and a fetch error or an empty first result also closes it.
 */
package callara.client.android.petstar.ui.raise.grow.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.KnowledgeCardHistoryListBean;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.controller.RaiseController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeTipsCardSlideActivity extends PetstarActivity{

    private CardSlidePanel mCardSlidePanel;
    private View mProgressbar;

    private Controller mLastController;

    /**
     * Tag id read from the launch intent; a missing or non-positive value makes onSafeCreate
     * finish before any layout is set.
     */
    private long mTagId;

    private int mPageSize = 20;


    /**
     * True from the request's onStart until onComplete, onError or release; onSafeCheckData checks
     * it so a second fetch does not start while one is running.
     */
    private boolean isLoading = false;
    private boolean isLoadComplete = false;

    /**
     * Holds every card added so far, in panel order, so the index arithmetic in onCardVanish can
     * use its size.
     */
    private List<CardDataItem> mDataList = new ArrayList<>();

    public static void launch(Activity activity,long tagId){
        activity.startActivity(new Intent(activity,KnowledgeTipsCardSlideActivity.class)
                .putExtra("tagId",tagId));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // -1 is the fallback when no extra was passed, and the check below rejects it along with 0
        // and other negatives.
        mTagId = getIntent().getLongExtra("tagId",-1);
        if(mTagId <= 0){
            finish();
            return;
        }
        setContentView(R.layout.activity_cardslide);

        findViewById(R.id.close).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mProgressbar = findViewById(R.id.progressbar);

        mCardSlidePanel = (CardSlidePanel)findViewById(R.id.image_slide_panel);
        mCardSlidePanel.setCardSwitchListener(new CardSlidePanel.CardSwitchListener() {
            @Override
            public void onShow(int index) {

            }

            @Override
            public void onCardVanish(int index, int type) {
                // Both checks run on every vanish. With 20 cards, vanishing index 18 shows the
                // finishing tip and index 19 closes the screen. With a single card, index 0 closes
                // it and the tip never shows, because size - 2 is -1.
                if(index == mDataList.size() -1){
                    finish();
                }
                if(index == mDataList.size() -2){
                    ToastUtils.show(getContext(),PetStringUtil.getString(R.string.knowledge_finish_tip));
                }
                UmengStatistics.addStatisticEvent(40037005);
            }

            @Override
            public void onItemClick(View cardView, int index) {

            }
        });
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Starts the first fetch only when nothing has been loaded and no request is running, so
        // repeated checks do not add the same cards twice.
        if(mDataList.isEmpty()&&!isLoading){
            loadFirstData();
        }
    }

    private void loadFirstData(){
        loadData();
    }

    private void loadData(){
        // Cancels any earlier request before storing the new one in mLastController, so only the
        // latest request can append cards and onSafeRelease holds the right handle to cancel.
        cancelController(mLastController);

        registController(mLastController = RaiseController.getInstance().petKnowledgeTipsList(getLoginAccount(),mTagId,mPageSize,new Listener<KnowledgeCardHistoryListBean>() {


            @Override
            public void onStart(Controller controller) {
                isLoading = true;
            }

            @Override
            public void onNext(Controller controller,KnowledgeCardHistoryListBean bean) {
                // A null or empty article list counts as the end of the data; if nothing was
                // loaded before, there is nothing to show and the screen closes.
                if(bean != null && bean.articles != null && !bean.articles.isEmpty()){
                    List<CardDataItem> pageList = new ArrayList<>();

                    for(RaiseArticleBean articleBean:bean.articles){
                        CardDataItem item = new CardDataItem();
                        item.imagePath = articleBean.image;
                        item.title = articleBean.title;
                        item.content = articleBean.summary;

                        pageList.add(item);
                    }

                    // Appending to mDataList and to the panel together keeps their indices aligned
                    // for onCardVanish.
                    mDataList.addAll(pageList);
                    mCardSlidePanel.addData(pageList);
                }else{
                    isLoadComplete = true;
                    if(mDataList.isEmpty()){
                        finish();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                isLoading = false;
                // The panel becomes visible only after the request completes, replacing the
                // progress indicator.
                mProgressbar.setVisibility(View.GONE);
                mCardSlidePanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                isLoading = false;
                // Shows the error detail from the exception and closes the screen.
                ToastUtils.show(getContext(),e.getDetail());
                finish();
            }
        }));
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels a request that is still running so its callbacks do not reach the released
        // screen, and clears the loading flag.
        cancelController(mLastController);
        isLoading = false;
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation applies on every close path, including the early finish for a bad tag
        // id.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.scale_activityout);
    }
}
