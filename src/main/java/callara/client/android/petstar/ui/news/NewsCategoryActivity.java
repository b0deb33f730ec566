/*
 * Lets the user edit which news categories are added and pick one, then returns the chosen
 * category id to the calling fragment. The list shows the bean passed in the intent at once.
 * NewsController then reloads it, from cache and then fresh, and each time splits it into added
 * items (defaultList) and the remaining categories for the adapter. Leaving by the back key, the
 * title bar back button or a category click goes through save. save writes the edited added list
 * into the bean, posts an update event when the adapter reports a change, and stores the bean in
 * the account's preferences cache.
 */
package callara.client.android.petstar.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.NewsCatesUpdateEvent;
import callara.client.android.petstar.ui.news.adapter.NewsCateAdapter;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsCategoryActivity extends PetstarActivity {

    /**
     * Result code passed to setResult when a category is clicked; callers compare it in
     * onActivityResult.
     */
    public static final int RESULT_CODE_SWITCH = 0x11;
    /**
     * Extra key used both for the current category sent in and for the chosen category sent back.
     */
    public static final String RESULT_CODE_CATEGORY_ID = "categoryId";
    public static final String NEWS_CATES = "newsCates";

    RecyclerView mListView;
    private NewsCateAdapter mAdapter;
    private long mCurrentCategoryId;
    private NewsCatesListBean mNewCatesListBeans;

    /**
     * Does nothing for a null fragment. The list extra is left out when null, and the screen then
     * waits for controller data.
     */
    public static void launch(Fragment fragment, long categoryId, NewsCatesListBean newsCatesListBeans, int requestCode) {
        if (fragment == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), NewsCategoryActivity.class);
        if (newsCatesListBeans != null) {
            intent.putExtra(NEWS_CATES, newsCatesListBeans);
        }
        intent.putExtra(RESULT_CODE_CATEGORY_ID, categoryId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Defaults to 0 when the extra is missing.
        mCurrentCategoryId = getIntent().getLongExtra(RESULT_CODE_CATEGORY_ID, 0);
        Serializable newsCates = getIntent().getSerializableExtra(NEWS_CATES);
        if (newsCates != null) {
            mNewCatesListBeans = (NewsCatesListBean) newsCates;
        }
        setContentView(R.layout.activity_news_cates);
        initTitleBar();
        initView();
        initData();
    }

    private void initView() {
        mListView = (RecyclerView) findViewById(R.id.list);
        mAdapter = new NewsCateAdapter(mListView, mCurrentCategoryId);
        mListView.setAdapter(mAdapter);
        mListView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        // No item animator while the first data fills in, so those updates don't animate.
        // DefaultItemAnimator is set once a fresh result or an error arrives.
        mListView.setItemAnimator(null);
        mAdapter.setOnCatesListener(new NewsCateAdapter.OnCatesListener() {
            @Override
            public void onCatesClick(long categoryId) {
                // Reuses the launching intent, so the extras that came in are returned along with
                // the new category id.
                Intent intent = NewsCategoryActivity.this.getIntent();
                intent.putExtra(RESULT_CODE_CATEGORY_ID, categoryId);
                setResult(RESULT_CODE_SWITCH, intent);
                // On this path save runs only when the adapter reports a change, while both back
                // paths call save every time.
                if (mAdapter.hasChange()) {
                    save();
                }
                finish();
            }
        });
        // Shows intent-supplied data right away, or does nothing if there was none.
        refreshCatesData();
    }


    private void initData() {
        // registController ties the request to this activity. The cached result and the fresh
        // result both replace the bean and redraw the grid.
        registController(NewsController.getInstance().getNewsCates(getLoginAccount(), true, new Listener<NewsCatesListBean>() {

            @Override
            public void onCacheComplete(Controller controller, NewsCatesListBean result) {
                super.onCacheComplete(controller, result);
                mNewCatesListBeans = result;
                refreshCatesData();
            }

            @Override
            public void onNext(Controller controller, NewsCatesListBean result) {
                mNewCatesListBeans = result;
                refreshCatesData();
                mListView.setItemAnimator(new DefaultItemAnimator());
                super.onNext(controller, result);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                mListView.setItemAnimator(new DefaultItemAnimator());
            }
        }));
    }


    public void refreshCatesData() {
        if (mNewCatesListBeans == null) {
            return;
        }
        // Both lists are replaced first, then one notifyDataSetChanged redraws the grid.
        mAdapter.setAddItems(mNewCatesListBeans.defaultList);
        mAdapter.setUnAddItems(getUnAddItems(mNewCatesListBeans));
        mAdapter.notifyDataSetChanged();
    }

    private List<NewsCatesBean> getUnAddItems(NewsCatesListBean newCatesListBeans) {

        // Works on copies, so the bean's own lists are not changed here.
        List<NewsCatesBean> defaultList = new ArrayList<NewsCatesBean>(newCatesListBeans.defaultList);
        List<NewsCatesBean> catesList = new ArrayList<>(newCatesListBeans.cateList);
        for (NewsCatesBean newsCatesBean : defaultList) {
            for (NewsCatesBean newsCatesBean2 : catesList) {
                // Removes the first cateList entry matching each default entry's categoryId. For
                // example, cateList ids [1,2,3,4] minus defaultList ids [2,4] gives [1,3]. The
                // break stops iterating a list that was just modified.
                if (newsCatesBean.categoryId == newsCatesBean2.categoryId) {
                    catesList.remove(newsCatesBean2);
                    break;
                }
            }
        }
        return catesList;
    }


    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1446));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                NewsCategoryActivity.this.save();
                finish();
            }
        });

    }

    private void save() {
        // Uses mNewCatesListBeans, set from the intent or by the controller callbacks; nothing is
        // saved before it is set.
        if (mNewCatesListBeans == null) {
            return;
        }
        // defaultList is overwritten with the adapter's current added items before anything is
        // posted or stored.
        mNewCatesListBeans.defaultList = mAdapter.getAddItems();
        if (mAdapter.hasChange()) {
            EventBusUtil.getInstance().getCommonEventBus().post(new NewsCatesUpdateEvent(mNewCatesListBeans));
        }
        // Stored even when nothing changed.
        getLoginAccount().getPreferencesStoreManager().saveCache(mNewCatesListBeans, "News", "cates");
    }

    @Override
    public void onBackPressed() {
        // When checkAndCancel returns true, the back press is used up there and the screen stays
        // open. Otherwise the bean is saved and the activity closes.
        if (mAdapter.checkAndCancel()) {
            return;
        }
        save();
        super.onBackPressed();
    }
}
