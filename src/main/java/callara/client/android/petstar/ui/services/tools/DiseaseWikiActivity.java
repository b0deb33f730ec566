/*
 * Shows the diseases of one race in letter sections with sticky headers, a search box and a side
 * letter bar for jumping between sections. initData stores each cache or network result in mDatas
 * and hands it to poplulateAsync. A change in the search text does the same with a filter string.
 * A background task filters and copies the list, and poplulate sorts it by pinyin and records the
 * first row of each letter. It then publishes both the rows and that position map on the UI
 * thread. The letter bar uses the map to scroll, and tapping a disease opens its introduction page
 * in a web view.
 */
package callara.client.android.petstar.ui.services.tools;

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
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DiseaseBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetDiseasesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.PinyinUtils;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.slidebar.SlideBarView;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.executor.AsyncQueueExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DiseaseWikiActivity extends PetstarActivity {

    /**
     * Race id taken from the launch intent. The default of -1 marks it as missing.
     */
    private int mRaceId;
    private String mRaceName;

    private LoadingView mLoadingView;

    private TextView mSearchIcon;

    private RecyclerView mPinnedSectionListView;
    private SlideBarView mIndexBarView;
    private PinnedSectionListAdapter mPinnedSectionListAdapter;
    /**
     * The last full, unfiltered list from the request. Each search filters from this list, not
     * from the rows the adapter shows.
     */
    private List<DiseaseBean> mDatas;

    private Controller mLastController;

    /**
     * Maps each section letter to the adapter position of its first row. It is replaced as a whole
     * on the UI thread on every populate.
     */
    private Map<String, Integer> mListSectionPos;

    public static void launch(Activity a, String raceName, int raceId) {
        if (a != null) {
            Intent intent = new Intent(a, DiseaseWikiActivity.class);
            intent.putExtra("raceName", raceName);
            intent.putExtra("raceId", raceId);

            a.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        mRaceName = getIntent().getStringExtra("raceName");
        mRaceId = getIntent().getIntExtra("raceId", -1);
        // Closing before setContentView, and returning, keeps the rest of setup from touching
        // views that were never inflated.
        if (mRaceId < 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_disease_wiki);
        initTitleBar();

        EditText searchView = (EditText) findViewById(R.id.search_view);
        mSearchIcon = (TextView) findViewById(R.id.search_icon);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mPinnedSectionListView = (RecyclerView) findViewById(R.id.pinned_section_list_view);
        mPinnedSectionListView.setLayoutManager(new LinearLayoutManager(getContext()));

        mIndexBarView = (SlideBarView) findViewById(R.id.indexbarview);

        searchView.addTextChangedListener(mFilterTextWatcher);
        mIndexBarView.setOnTouchLetterChangeListener(new SlideBarView.OnTouchLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                // "#" always scrolls to the first row instead of looking up the map.
                if ("#".equals(letter)) {
                    mPinnedSectionListView.scrollToPosition(0);
                } else {
                    // Keys are looked up in upper case, and a letter with no rows in the current
                    // list causes no scroll.
                    letter = letter.toUpperCase(Locale.getDefault());
                    if (mListSectionPos != null) {
                        if (mListSectionPos.containsKey(letter)) {
                            int position = mListSectionPos.get(letter);
                            mPinnedSectionListView.scrollToPosition(position);
                        }
                    }
                }
            }
        });

        mPinnedSectionListAdapter = new PinnedSectionListAdapter();

        // The decoration draws section headers from the adapter's getHeaderId and its
        // sticky-header holder methods.
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mPinnedSectionListAdapter);
        mPinnedSectionListView.addItemDecoration(headersDecor);
        mPinnedSectionListView.setAdapter(mPinnedSectionListAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // Loading starts after creation, once the views and the adapter exist.
        initData();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        cancelController(mLastController);
    }

    private void initData() {
        cancelController(mLastController);
        registController(mLastController = ServicesController.getInstance().getDiseaseList(getLoginAccount(), true, mRaceId, new Listener<GetDiseasesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetDiseasesBean result) {
                // Cache pass: cache is true, so poplulate leaves the loading view as it is.
                mDatas = result.diseases;
                poplulateAsync(mDatas, true, null);
            }

            @Override
            public void onCacheFail(Controller controller) {
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, GetDiseasesBean result) {
                // Network pass: cache is false, so poplulate either hides the loading view or
                // shows the no-data message.
                mDatas = result.diseases;
                poplulateAsync(mDatas, false, null);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // With no rows shown, the fail view appears with a retry that calls initData
                // again. Otherwise the rows stay and the error is toasted.
                if (mPinnedSectionListAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(e.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        }));
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        // The title is the race name followed by a fixed string resource.
        titleBar.setTitleView(mRaceName + PetStringUtil.getString(R.string.pet_text_1443));
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private TextWatcher mFilterTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Each edit filters again from mDatas. Before any result arrives, mDatas is null, so
            // this publishes an empty list with cache false, which shows the no-data view.
            poplulateAsync(mDatas, false, text);
            // The search icon shows only while the box is empty.
            if (TextUtils.isEmpty(text)) {
                mSearchIcon.setVisibility(View.VISIBLE);
            } else {
                mSearchIcon.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Filtering and sorting run on AsyncQueueExecutor instead of the UI thread. Only poplulate's
     * final step returns to the UI thread.
     */
    private void poplulateAsync(final List<DiseaseBean> datas, final boolean cache, final String text) {
        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (datas == null) {
                    poplulate(new ArrayList<DiseaseBean>(), cache);
                } else {
                    // The match is a case-sensitive substring test. For example, "cold" matches
                    // "common cold" but not "Cold".
                    if (!TextUtils.isEmpty(text)) {
                        List<DiseaseBean> infos = new ArrayList<DiseaseBean>();
                        for (DiseaseBean disease : datas) {
                            if (disease.name.contains(text)) {
                                infos.add(disease);
                            }
                        }
                        poplulate(new ArrayList<DiseaseBean>(infos), cache);
                    } else {
                        // The list is copied so that the sort in poplulate never reorders mDatas,
                        // which later searches filter again.
                        poplulate(new ArrayList<DiseaseBean>(datas), cache);
                    }
                }
            }
        });
    }

    /**
     * Runs on the background thread. The section map is built locally and published only inside
     * runOnUiThread.
     */
    private void poplulate(final List<DiseaseBean> infos, final boolean cache) {
        final Map<String, Integer> listSectionPos = new ArrayMap<String, Integer>();

        if (infos.size() > 0) {

            // Sorting by pinyin, ignoring case, puts names with the same initial letter next to
            // each other, so each section is one block of rows.
            Collections.sort(infos, new PinyinUtils.PinyinSortIgnoreCase());

            // lastSection holds the previous section, and a new key is recorded wherever a row's
            // letter differs from it. For letters A, A, B, then special letters "1" and "2", the
            // map is A→0, B→2, "1"→3 and "2"→4. After a special letter, lastSection becomes "#",
            // so the next special letter still differs and gets its own key.
            String lastSection = "";
            for (int i = 0; i < infos.size(); i++) {
                DiseaseBean diseaseBean = infos.get(i);
                String letter = diseaseBean.getLetter();
                if (!lastSection.equals(letter)) {
                    listSectionPos.put(letter, i);
                    if (!mIndexBarView.isSpecialLetter(letter)) {
                        lastSection = letter;
                    } else {
                        lastSection = "#";
                    }
                }
            }
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The cache pass leaves the loading view alone. Network and search passes either
                // hide it or show the no-data message.
                if (!cache) {
                    if (!infos.isEmpty()) {
                        mLoadingView.setLoading(false);
                    } else {
                        mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_813));
                    }
                }

                // A fresh map is filled before the rows are set, so the letter bar always reads
                // positions that match the new list.
                mListSectionPos = new ArrayMap<String, Integer>();
                mListSectionPos.putAll(listSectionPos);
                mPinnedSectionListAdapter.setData(infos);
            }
        });
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView name;

        public ItemViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
        }

        /**
         * Tapping a row opens the disease's introduceUrl in the web view, with its name.
         */
        public void bindData(final DiseaseBean diseaseBean) {
            name.setText(diseaseBean.name);
            name.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {

                    PublicWebViewActivity.launchDiseaseWiki(getActivity(), diseaseBean.introduceUrl, diseaseBean.name);
                }
            });
        }

        public void bindTitleData(final DiseaseBean diseaseBean) {
            name.setText(diseaseBean.getLetter());
            // A header row shows only the section letter and has no click action.
            name.setOnClickListener(null);
        }
    }

    private class PinnedSectionListAdapter extends RecyclerView.Adapter<ItemViewHolder> implements StickyRecyclerHeadersAdapter {

        private List<DiseaseBean> data;

        /**
         * Null becomes an empty list, and any other list is copied before the full refresh.
         */
        public void setData(List<DiseaseBean> list) {
            if (list == null) {
                this.data = new ArrayList<>();
            } else {
                this.data = new ArrayList<>(list);
            }
            notifyDataSetChanged();
        }

        /**
         * Returns a copy, so changing the result never changes the rows.
         */
        public List<DiseaseBean> getData() {
            if (this.data == null) {
                return new ArrayList<>();
            } else {
                return new ArrayList<>(this.data);
            }
        }

        public boolean isDataEmpty() {
            return data == null || data.isEmpty();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.pet_disease_list_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // This is only reached when getItemCount is above 0, and then data is non-null.
            DiseaseBean diseaseBean = data.get(position);
            holder.bindData(diseaseBean);
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        /**
         * The id is the first character of the row's letter, so "B" gives 66. Neighbouring rows
         * with the same id share one sticky header.
         */
        @Override
        public long getHeaderId(int position) {
            DiseaseBean diseaseBean = data.get(position);
            return diseaseBean.getLetter().charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onStickyCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.pet_disease_list_section_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindStickyHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only ItemViewHolder headers are bound, and they show the letter of the row at this
            // position.
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).bindTitleData(data.get(position));
            }
        }
    }

}
