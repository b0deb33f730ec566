/*
 * News category tab bar that wraps a PagerSlidingTabStrip together with an add button and loads
 * its categories through NewsController. loadTagData registers a request whose cache and network
 * callbacks store the result in mCatesListBean, reset the selection to the first category and
 * forward the list to OnTagViewChange. Page changes keep mCurrSelColumnId in step, which the add
 * button and resetData then read. Callers bind a ViewPager with pageTabStripSetViewPager, trigger
 * loading with onCheckData or loadTagData, and call release to cancel the pending request.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStrip;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.R;

/**
 * 资讯 顶部区域 horizontal view
 */
public class NewsHorizonTagView extends RelativeLayout {

    /**
     * Null unless a constructor supplied one; initView falls back to the context's inflater.
     */
    private LayoutInflater mLayoutInflater;

    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ImageView mAddImg;

    /**
     * Last category list received from cache or network; resetData replaces its defaultList
     * contents in place.
     */
    private NewsCatesListBean mCatesListBean;
    /**
     * Holds the listeners of registered requests; created lazily by loadTagData and cleared and
     * nulled by release.
     */
    private ControllerUtils mControllerUtils;
    /**
     * The in-flight category request, cancelled before a new one starts and by release.
     */
    private Controller mGetNewsCateController;

    public NewsHorizonTagView(Context context) {
        super(context);
        initView();
    }

    public NewsHorizonTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Constructors that take a LayoutInflater use it; the others let initView create one from the
     * context.
     */
    public NewsHorizonTagView(Context context, LayoutInflater layoutInflater) {
        super(context);
        mLayoutInflater = layoutInflater;
        initView();
    }

    public NewsHorizonTagView(Context context, AttributeSet attrs, LayoutInflater layoutInflater) {
        super(context, attrs);
        mLayoutInflater = layoutInflater;
        initView();
    }

    public NewsHorizonTagView(Context context, AttributeSet attrs, int defStyleAttr, LayoutInflater layoutInflater) {
        super(context, attrs, defStyleAttr);
        mLayoutInflater = layoutInflater;
        initView();
    }

    /**
     * Inflates the layout, forwards tab clicks and page events to mOnTagViewChange, wires the add
     * button and applies the skin colours. No data is loaded here.
     */
    private void initView(){
        if(mLayoutInflater == null){
            mLayoutInflater = LayoutInflater.from(getContext());
        }
        mLayoutInflater.inflate(R.layout.layout_news_horizon_tag, this);

        mAddImg = (ImageView) findViewById(R.id.img_add);

        mPagerSlidingTabStrip= (PagerSlidingTabStrip)findViewById(R.id.pager_tab_strip_news);
        mPagerSlidingTabStrip.setOnTabItemClickListener(new PagerSlidingTabStrip.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(int position, int preSelPosition) {
                if(mOnTagViewChange != null){
                    mOnTagViewChange.onClickItem(position, preSelPosition);
                }
            }
        });

        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if(mOnTagViewChange != null){
                    mOnTagViewChange.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Records the category id at the selected page so the add button and resetData
                // work with the tab now shown.
                if(mCatesListBean != null && mCatesListBean.defaultList != null){
                    mCurrSelColumnId = mCatesListBean.defaultList.get(position).categoryId;
                }
                if(mOnTagViewChange != null){
                    mOnTagViewChange.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // OnNotFastClickListener filters rapid repeat taps; the receiver gets the current category
        // id and the whole loaded bean, which may be null before any data arrives.
        mAddImg.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if(mOnTagViewChange != null){
                    mOnTagViewChange.onClickAddTag(mCurrSelColumnId, mCatesListBean);
                }
            }
        });
        updateSlidingTabStrip();
    }

    /**
     * The strip is bound only when a non-null pager is given; until then tabs and page events stay
     * unconnected.
     */
    public void pageTabStripSetViewPager(ViewPager viewPager){
        if(mPagerSlidingTabStrip != null && viewPager != null){
            mPagerSlidingTabStrip.setViewPager(viewPager);
        }
    }

    /**
     *更新皮肤
     */
    public void updateSlidingTabStrip(){
        // Reads the indicator and text colours from SkinManager, with the colour resources as
        // defaults; any failure is printed and the colours stay unchanged.
        try{
            if(mPagerSlidingTabStrip == null){
                return;
            }
            mPagerSlidingTabStrip.setIndicatorColor(SkinManager.getInstance().getColor("skin_bg_tab_indicator", R.color.skin_bg_tab_indicator));
            mPagerSlidingTabStrip.setTextColor(SkinManager.getInstance().getColor("skin_tab_indicator_txt", R.color.skin_tab_indicator_txt));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored list itself, so changes made by resetData show through it; with no data a
     * new empty list is returned.
     */
    public List<NewsCatesBean> getNewsCatesBean(){
        if(mCatesListBean != null && mCatesListBean.defaultList != null){
            return mCatesListBean.defaultList;
        }
        return new ArrayList<NewsCatesBean>();
    }

    /**
     * Returns null when nothing is loaded; an index outside the list throws from List.get.
     */
    public NewsCatesBean getItem(int position){
        if(mCatesListBean != null && mCatesListBean.defaultList != null){
            return mCatesListBean.defaultList.get(position);
        }
        return null;
    }

    /**
     * 资讯分类数据更新
     */
    public void notifyDataSetChanged(){
        if(mPagerSlidingTabStrip != null){
            mPagerSlidingTabStrip.notifyDataSetChanged();
        }
    }

    /**
     * 检测资讯数据
     */
    public void onCheckData() {
        if(mCatesListBean == null || mCatesListBean.defaultList == null || mCatesListBean.defaultList.isEmpty() ) {
            loadTagData();
        }
    }

    /**
     * Cancels the pending request and drops all registered listeners; both fields are nulled so a
     * later loadTagData starts fresh.
     */
    public void release(){
        if (mGetNewsCateController != null) {
            mGetNewsCateController.cancelController();
            mGetNewsCateController = null;
        }
        if (mControllerUtils != null) {
            mControllerUtils.clearAllControllerListener();
            mControllerUtils = null;
        }
    }

    /**
     * Reapplies skin colours and redraws the tabs, for example after a skin change.
     */
    public void resetView(){
        updateSlidingTabStrip();
        if(mPagerSlidingTabStrip != null){
            mPagerSlidingTabStrip.notifyDataSetChanged();
        }
    }

    //现在所选的栏目id
    private int mCurrSelColumnId;
    /**
     * Returns the index of the currently selected category in the new list, or 0 when it is absent
     * or the list is null. For example, with selected id 7 and new ids [3, 7, 9] the result is 1.
     * It expects a list to be loaded already, because it replaces mCatesListBean.defaultList's
     * contents in place.
     */
    public int  resetData(List<NewsCatesBean> defaultList){
        if (defaultList == null) {
            return 0;
        }
        int lastPosition = 0;
        // 找到当前所选栏目在新列表中的位置
        for (int i = 0; i < defaultList.size(); i++) {
            if (defaultList.get(i).categoryId == mCurrSelColumnId) {
                lastPosition = i;
                break;
            }
        }
        mCatesListBean.defaultList.clear();
        mCatesListBean.defaultList.addAll(defaultList);
        return lastPosition;
    }

    /**
     *加载资讯tag bar数据。
     * 先从本地取默认数据，填充后，再网络请求刷新数据
     */
    public void loadTagData(){
        if(mGetNewsCateController != null){
            mGetNewsCateController.cancelController();
            mGetNewsCateController = null;
        }
        if (mControllerUtils == null) {
            mControllerUtils = new ControllerUtils();
        }
        mControllerUtils.registController(mGetNewsCateController = NewsController.getInstance().getNewsCates(AccountManager.getInstance().getLoginAccount(), true, new Listener<NewsCatesListBean>() {
            @Override
            public void onCacheComplete(Controller controller, NewsCatesListBean bean) {
                // A cached list is stored only when it is non-empty, and the selection moves to
                // its first category.
                if (bean != null && bean.defaultList != null && !bean.defaultList.isEmpty()) {
                    mCatesListBean = bean;
                    //默认指向第一个标签
                    mCurrSelColumnId = bean.defaultList.get(0).categoryId;
                    if(mOnTagViewChange != null){
                        mOnTagViewChange.onCacheComplete(bean.defaultList);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // Tells the receiver no cached data was available; the network result may still
                // arrive through onNext.
                if(mOnTagViewChange != null){
                    mOnTagViewChange.onLoadTagCacheFail();
                }
            }

            @Override
            public void onNext(Controller controller, NewsCatesListBean bean) {
                // An empty network result is ignored so any cached list stays shown; a non-empty
                // one replaces it and resets the selection to the first category.
                if (bean == null || bean.defaultList == null  || bean.defaultList.isEmpty()) {
                    return;
                }
                //默认指向第一个标签
                mCurrSelColumnId = bean.defaultList.get(0).categoryId;
                mCatesListBean = bean;
                if(mOnTagViewChange != null){
                    mOnTagViewChange.onNext(bean.defaultList);
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // Errors are reported only when nothing is shown, so a failed refresh after a good
                // cache stays silent.
                if ((mCatesListBean == null || mCatesListBean.defaultList == null || mCatesListBean.defaultList.isEmpty()) && mOnTagViewChange != null) {
                    mOnTagViewChange.onLoadTagError();
                }
            }
        }));
    }

    /**
     * Widens the int id to long.
     */
    public long getCurrSelColumnId() {
        return mCurrSelColumnId;
    }


    private OnTagViewChange mOnTagViewChange;

    public void setOnClickItem(OnTagViewChange onTagViewChange){
        mOnTagViewChange = onTagViewChange;
    }

    /**
     * Callbacks for tab clicks, data loading results, the add button and page movement; each call
     * is skipped while no receiver is set.
     */
    public interface OnTagViewChange{
        void onClickItem(int position, int preSelPosition);
        void onCacheComplete(List<NewsCatesBean>  cateList);
        void onNext(List<NewsCatesBean>  cateList);
        void onLoadTagCacheFail();
        void onLoadTagError();
        void onClickAddTag(int currSelColumnId, NewsCatesListBean catesListBean);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageSelected(int position);

    }

}
