/*
 * Lets the user pick a country or area dialing code from a sectioned, searchable list, and hands
 * the chosen bean back to the caller as the "result" extra with RESULT_OK. The list comes from
 * CounrtyCodeController, which may deliver a cached result first and then a fresh one. Each
 * delivery, and each edit of the search box, goes through poplulateAsync, which filters on a
 * background queue. poplulate then sorts by the current language, records where each letter
 * section starts and gives the list to the adapter on the UI thread. The side index bar scrolls to
 * a section through mListSectionPos, and under zh-tw the index letters are rebuilt from the data.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CounrtyCodeListResultBean;
import callara.client.android.library.bean.CountryCodeInfoBean;
import callara.client.android.library.controller.CounrtyCodeController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.slidebar.SlideBarView;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncQueueExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ChoiceCountryCodeActivity extends PetstarActivity {
    private PinnedSectionListAdapter mPinnedSectionListAdapter;
    private RecyclerView mPinnedSectionListView;
    private SlideBarView mIndexBarView;
    private TextView mSearchIcon;
    private LoadingView mLoadingView;
    /**
     * Last unfiltered list from the controller; the search box always filters against this, so it
     * stays null until the first result arrives.
     */
    private List<CountryCodeInfoBean> mDatas;
    /**
     * Maps each section letter to the adapter position of the first item with that letter.
     * poplulate builds it off the UI thread and swaps in a whole new map on the UI thread, so the
     * index bar listener never reads a half-built map.
     */
    private Map<String, Integer> mListSectionPos;
    private Controller mLastController;
    /**
     * Set only once zh-tw index letters are installed and never cleared; bindData reads it to
     * change the area code margin.
     */
    private boolean mLanguageIsTW = false;

    /**
     * Does nothing when from is null; the pick comes back in the caller's onActivityResult under
     * requestCode.
     */
    public static void launch(Activity from, int requestCode) {
        if (from != null) {
            from.startActivityForResult(new Intent(from, ChoiceCountryCodeActivity.class), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_country);

        initTitleBar();

        EditText filterEditText = (EditText) findViewById(R.id.search_view);
        mSearchIcon = (TextView) findViewById(R.id.search_icon);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mPinnedSectionListView = (RecyclerView) this.findViewById(R.id.pinned_section_list_view);
        mPinnedSectionListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mIndexBarView = (SlideBarView) this.findViewById(R.id.indexbarview);

        filterEditText.addTextChangedListener(mFilterTextWatcher);
        mIndexBarView.setOnTouchLetterChangeListener(new SlideBarView.OnTouchLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                // "#" always means the top of the list rather than a section lookup.
                if ("#".equals(letter)) {
                    mPinnedSectionListView.scrollToPosition(0);
                } else {
                    // Letters are upper-cased with the default locale before the lookup. A letter
                    // with no section in the current, possibly filtered, list is ignored.
                    letter = letter.toUpperCase(Locale.getDefault());
                    if (mListSectionPos != null && mListSectionPos.containsKey(letter)) {
                        int pos = mListSectionPos.get(letter);
                        mPinnedSectionListView.scrollToPosition(pos);
                    }
                }
            }
        });

        // The decoration asks this same adapter for header ids and header views, so it must wrap
        // the adapter that is set on the list.
        mPinnedSectionListAdapter = new PinnedSectionListAdapter();
        StickyRecyclerHeadersDecoration itemDecoration = new StickyRecyclerHeadersDecoration(mPinnedSectionListAdapter);
        mPinnedSectionListView.addItemDecoration(itemDecoration);
        mPinnedSectionListView.setAdapter(mPinnedSectionListAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.country_and_area));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                ChoiceCountryCodeActivity.this.finish();
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        initData();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // Cancels a load still in flight, so its callbacks do not run after the screen is
        // released.
        cancelController(mLastController);
    }

    private void initData() {
        // Cancelling first means a retry from the fail view never leaves two loads writing mDatas.
        cancelController(mLastController);
        mLastController = CounrtyCodeController.getInstance().getCounrtyList(getLoginAccount(), new Listener<CounrtyCodeListResultBean>() {
            @Override
            public void onCacheComplete(Controller controller, CounrtyCodeListResultBean result) {
                // Cached data is shown with isCache true, which leaves the loading view untouched
                // because a fresh result may still follow.
                mDatas = result.CounrtyCodeBeans;
                poplulateAsync(result.CounrtyCodeBeans, true, null);
            }

            @Override
            public void onCacheFail(Controller controller) {
                // No cache: the loading text stays up until onNext or onError.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, CounrtyCodeListResultBean result) {
                mDatas = result.CounrtyCodeBeans;
                poplulateAsync(result.CounrtyCodeBeans, false, null);
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                // If nothing has been shown yet, a full fail view with a retry that reruns
                // initData; otherwise the cached list stays and only a toast appears.
                if (mPinnedSectionListAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.load_counrty_fail_please_try_again));
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.load_counrty_fail_please_try_again));
                }
            }
        });
        registController(mLastController);
    }

    private TextWatcher mFilterTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit refilters from mDatas; clearing the text shows the full list again.
            String filterString = s.toString();
            poplulateAsync(mDatas, false, filterString);

            if (TextUtils.isEmpty(filterString)) {
                mSearchIcon.setVisibility(View.VISIBLE);
            } else {
                mSearchIcon.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Work runs on AsyncQueueExecutor. Each path passes poplulate a fresh copy, because
     * sortByLanguage sorts it in place and mDatas must keep its original order.
     */
    private void poplulateAsync(final List<CountryCodeInfoBean> counrtyListBeans, final boolean isCache, final String keyword) {
        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // No data yet, for example typing before the first result: an empty list is shown,
                // and with isCache false that brings up the no-data message.
                if (counrtyListBeans == null) {
                    poplulate(new ArrayList<CountryCodeInfoBean>(), isCache);
                    return;
                }

                if (!TextUtils.isEmpty(keyword)) {
                    // 过滤
                    List<CountryCodeInfoBean> filterResults = new ArrayList<>();
                    for (CountryCodeInfoBean beanClassName : counrtyListBeans) {
                        String name = beanClassName.getNameByLanguage(getLoginAccount());
                        // Case-sensitive substring match on the name in the account's language;
                        // with keyword "an", "Japan" matches but "Andorra" does not.
                        if (name.contains(keyword)) {
                            filterResults.add(beanClassName);
                        }
                    }
                    poplulate(new ArrayList<>(filterResults), isCache);
                } else {
                    poplulate(new ArrayList<>(counrtyListBeans), isCache);
                }
            }
        });
    }

    private void poplulate(List<CountryCodeInfoBean> counrtyListBeans, boolean isCache) {
        // Runs on the background thread; the map is built locally and only published from the UI
        // runnable below.
        Map<String, Integer> listSectionPos = new ArrayMap<>();

        if (counrtyListBeans.size() > 0) { // 每组开始位置
            // Sorting must come before both the letter update and the section scan, since both
            // depend on items with the same letter being adjacent.
            sortByLanguage(counrtyListBeans);
            updateLetterByLanguage(counrtyListBeans);

            // Starting from "" makes the first item always open a section. Example: letters A, A,
            // B give A→0 and B→2, since item 1 matches the current section and is skipped.
            String sectionName = "";
            for (int i = 0; i < counrtyListBeans.size(); i++) {
                String letter = counrtyListBeans.get(i).getLetterByLanguage(getLoginAccount());
                if (!sectionName.equals(letter)) {
                    listSectionPos.put(letter, i);
                    sectionName = mIndexBarView.isSpecialLetter(letter) ? "#" : letter;
                }
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a non-cache result changes the loading view: it is hidden when the list has
                // items, and replaced by the no-data message when the list is empty, such as a
                // search with no matches.
                if (!isCache) {
                    if (!counrtyListBeans.isEmpty()) {
                        mLoadingView.setLoading(false);
                    } else {
                        mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.find_no_relevant_information));
                    }
                }

                mListSectionPos = new ArrayMap<>();
                mListSectionPos.putAll(listSectionPos);
                // The adapter copies the list, so later changes to this list do not reach it.
                mPinnedSectionListAdapter.setData(counrtyListBeans);
            }
        });
    }

    /**
     * Sorts in place: "en" uses ComparatorUS, "zh-tw" uses ComparatorTW, and any other language,
     * including null, uses ComparatorCN.
     */
    public void sortByLanguage(List<CountryCodeInfoBean> datas) {
        String language = LanguageUtil.getCurrentLanguage();
        if ("en".equals(language)) {
            Collections.sort(datas, new CountryCodeInfoBean.ComparatorUS());
        } else if ("zh-tw".equals(language)) {
            Collections.sort(datas, new CountryCodeInfoBean.ComparatorTW());
        } else {
            Collections.sort(datas, new CountryCodeInfoBean.ComparatorCN());
        }
    }

    /**
     * Only acts under zh-tw. It collects each item's letter in sorted order, so it must run after
     * sortByLanguage, and installs the deduplicated letters on the index bar on the UI thread.
     * Other languages leave the index bar letters unchanged.
     */
    public void updateLetterByLanguage(List<CountryCodeInfoBean> datas) {
        String language = LanguageUtil.getCurrentLanguage();
        if ("zh-tw".equals(language)) {
            List<String> letters = new ArrayList<>();
            for (CountryCodeInfoBean data : datas) {
                letters.add(data.getLetterByLanguage(getLoginAccount()));
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLanguageIsTW = true;
                    mIndexBarView.setWaveTextSize(36);
                    mIndexBarView.setLettersOffset(ScreenUtils.sp2px(getContext(), 30));
                    List<String> uniqueLetters = removeDuplicateWithOrder(letters);
                    mIndexBarView.setLetters(uniqueLetters);
                }
            });
        }
    }

    /**
     * Keeps the first occurrence of each element by equals/hashCode; [B, A, B, C, A] becomes [B,
     * A, C].
     */
    public static List removeDuplicateWithOrder(List list) {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element)) {
                newList.add(element);
            }
        }
        return newList;
    }

    private class PinnedSectionListAdapter extends RecyclerView.Adapter<ItemViewHolder>
            implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>  {

        private List<CountryCodeInfoBean> data;

        public PinnedSectionListAdapter() {
        }

        /**
         * Copies the given list; null becomes empty. The full refresh redraws the sticky headers
         * too.
         */
        public void setData(List<CountryCodeInfoBean> data) {
            if (data == null) {
                this.data =  new ArrayList<>();
            } else {
                this.data = new ArrayList<>(data);
            }

            notifyDataSetChanged();
        }

        public List<CountryCodeInfoBean> getData() {
            if (data == null) {
                return new ArrayList<>();
            } else {
                return new ArrayList<>(data);
            }
        }

        /**
         * onError uses this to choose between the full fail view and a toast.
         */
        public boolean isDataEmpty() {
            return (data == null || data.isEmpty());
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(getContext())
                    .inflate(R.layout.choice_counrty_list_item, parent, false);
            ItemViewHolder holder = new ItemViewHolder(root);

            return holder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bindData(data.get(position));
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public long getHeaderId(int position) {
            // The header id is the first character of the item's letter, so "A" gives 65. Adjacent
            // items share a header only when this id matches, which relies on the sorted order and
            // on every letter being non-empty.
            return data.get(position).getLetterByLanguage(getLoginAccount()).charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onStickyCreateHeaderViewHolder(ViewGroup parent) {
            View root = LayoutInflater.from(getContext())
                    .inflate(R.layout.choice_counrty_list_section_item, parent, false);
            // Headers reuse ItemViewHolder; bindTitleData only touches name.
            ItemViewHolder holder = new ItemViewHolder(root);
            return holder;
        }

        @Override
        public void onBindStickyHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder)holder).bindTitleData(data.get(position));
            }
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        public TextView name;
        public TextView areaCode;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.name = (TextView) itemView.findViewById(R.id.name);
            this.areaCode = (TextView) itemView.findViewById(R.id.area_code);
        }

        public void bindData(final CountryCodeInfoBean counrtyBean) {
            name.setText(counrtyBean.getNameByLanguage(getLoginAccount()));

            // Under zh-tw, the area code gets fresh layout params with a 40dp right margin. Since
            // the flag is never cleared, rows keep this layout until the activity is recreated.
            if (mLanguageIsTW) {
                int rightMargin = ScreenUtils.dp2px(BaseApplication.app, 40);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.setMargins(0, 0, rightMargin, 0);
                areaCode.setLayoutParams(linearLayoutParams);
            }

            areaCode.setText(counrtyBean.countryCode);

            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // The tapped bean goes to the caller under "result", and the screen closes.
                    setResult(Activity.RESULT_OK, new Intent().putExtra("result", counrtyBean));
                    finish();
                }
            });

        }

        public void bindTitleData(CountryCodeInfoBean bean) {
            name.setText(bean.getLetterByLanguage(getLoginAccount()));
            // Header rows have no click action.
            name.setOnClickListener(null);
        }
    }
}
