/*
 * Shows the breeds of one race as an alphabetical list with sticky letter headers, a side letter
 * bar for jumping, and a search box that filters by name. The race id, name and display flags
 * arrive as Intent extras. PetController delivers breeds from cache and then from the network.
 * Each batch, and each search edit, goes through poplulateAsync, which filters and copies on a
 * background queue, then through poplulate, which sorts, records where each letter section starts
 * and hands the list and section map to the UI thread. Tapping a breed either returns it as the
 * "result" extra with RESULT_OK or, when started from launchWithBreedWiki, opens its wiki page.
 */
package callara.client.android.petstar.ui.pet;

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
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetBreedsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.support.PinyinUtils;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.slidebar.SlideBarView;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PetBreedChoiceThreeActivity extends PetstarActivity {

    private int mRaceId;
    private String mRaceName;
    /**
     * Starts as an empty string, but onSafeCreate overwrites it with getStringExtra, which yields
     * null when the launch overload without an icon was used.
     */
    private String mRaceIcon = "";
    private boolean mIsShowAllItem;
    private boolean mIsShowOtherItem;
    private TextView mSearchIcon;
    private SlideBarView mIndexBarView;
    private RecyclerView mPinnedSectionListView;

    private PinnedSectionListAdapter mPinnedSectionListAdapter;

    /**
     * True only for launchWithBreedWiki, which starts the screen without a request code; rows then
     * open a wiki page instead of returning a result.
     */
    private boolean sourceBreedWiki;

    /**
     * Full unfiltered breeds from the latest callback, including any added "all" entry; search
     * always filters from this list, not from the rows on screen.
     */
    private List<PetBreedBean> mDatas;
    /**
     * Maps each letter to the index of its first row and is rebuilt on the UI thread after each
     * populate; the letter bar reads it to scroll.
     */
    private Map<String, Integer> mListSectionPos;

    private LoadingView mLoadingView;

    private Controller mLastController;

    private TextWatcher mFilterTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit restarts filtering from mDatas with isCache false, so an empty match also
            // switches the loading view to its no-data state. The search icon shows only while the
            // box is empty.
            String keyword = s.toString();
            poplulateAsync(mDatas, false, keyword);
            if (TextUtils.isEmpty(keyword)) {
                mSearchIcon.setVisibility(View.VISIBLE);
            } else {
                mSearchIcon.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Same as the next overload plus an icon for the added "all" row; both return the chosen breed
     * through onActivityResult under requestCode.
     */
    public static void launch(Activity activity, int requestCode, int raceId, String raceName, String raceIcon, boolean isShowAllItem, boolean isShowOtherItem) {
        if (null != activity) {
            activity.startActivityForResult(new Intent(activity, PetBreedChoiceThreeActivity.class)
                    .putExtra("raceId", raceId).putExtra("name", raceName)
                    .putExtra("icon", raceIcon)
                    .putExtra("isShowAllItem", isShowAllItem)
                    .putExtra("isShowOtherItem", isShowOtherItem), requestCode);
        }
    }

    public static void launch(Activity activity, int requestCode, int raceId, String raceName, boolean isShowAllItem, boolean isShowOtherItem) {
        if (null != activity) {
            activity.startActivityForResult(new Intent(activity, PetBreedChoiceThreeActivity.class)
                    .putExtra("raceId", raceId).putExtra("name", raceName)
                    .putExtra("isShowAllItem", isShowAllItem)
                    .putExtra("isShowOtherItem", isShowOtherItem), requestCode);
        }
    }

    /**
     * Uses plain startActivity with sourceBreedWiki set, so nothing is returned to the caller and
     * taps open the breed wiki instead.
     */
    public static void launchWithBreedWiki(Activity activity, int raceId, String raceName, boolean isShowAllItem, boolean isShowOtherItem) {
        if (null != activity) {
            activity.startActivity(new Intent(activity, PetBreedChoiceThreeActivity.class)
                    .putExtra("raceId", raceId).putExtra("name", raceName)
                    .putExtra("isShowAllItem", isShowAllItem)
                    .putExtra("sourceBreedWiki", true)
                    .putExtra("isShowOtherItem", isShowOtherItem));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Intent intent = getIntent();
        mRaceId = intent.getIntExtra("raceId", 0);
        mRaceName = intent.getStringExtra("name");
        mRaceIcon = intent.getStringExtra("icon");
        mIsShowAllItem = intent.getBooleanExtra("isShowAllItem", false);
        mIsShowOtherItem = intent.getBooleanExtra("isShowOtherItem", false);

        sourceBreedWiki = getIntent().getBooleanExtra("sourceBreedWiki", false);

        // A missing or non-positive race id closes the screen before any layout is set, since the
        // breed request needs a real race.
        if (mRaceId <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_pet_breeds);

        initTitleBar();

        EditText searchView = (EditText) findViewById(R.id.search_view);

        mSearchIcon = (TextView) findViewById(R.id.search_icon);

        mIndexBarView = (SlideBarView) findViewById(R.id.indexbarview);

        mPinnedSectionListView = (RecyclerView) findViewById(R.id.pinned_section_list_view);
        mPinnedSectionListView.setLayoutManager(new LinearLayoutManager(getContext()));

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        searchView.addTextChangedListener(mFilterTextWatcher);

        mIndexBarView.setOnTouchLetterChangeListener(new SlideBarView.OnTouchLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                // The "#" letter always jumps to the top. Other letters are upper-cased with the
                // default locale and scroll only if that section exists. For example, with
                // sections {A:0, B:2}, touching "b" scrolls to row 2 and touching "C" does
                // nothing.
                if ("#".equals(letter)) {
                    mPinnedSectionListView.scrollToPosition(0);
                } else {
                    String c = letter.toUpperCase(Locale.getDefault());
                    if (mListSectionPos != null && mListSectionPos.containsKey(c)) {
                        int position = mListSectionPos.get(c);
                        mPinnedSectionListView.scrollToPosition(position);
                    }
                }
            }
        });
        mPinnedSectionListAdapter = new PinnedSectionListAdapter();
        // The decoration draws headers from the same adapter and groups rows by getHeaderId.
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(mPinnedSectionListAdapter);
        mPinnedSectionListView.addItemDecoration(headersDecoration);
        mPinnedSectionListView.setAdapter(mPinnedSectionListAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the pending breeds request when the screen is released, so its callbacks stop
        // updating views.
        cancelController(mLastController);
    }

    private void initData() {
        int breedsType;
        // breedsType is sent to getPetBreeds: 0 when the other item is to be shown, 2 otherwise.
        if (mIsShowOtherItem) {
            breedsType = 0;
        } else {
            breedsType = 2;
        }
        cancelController(mLastController);

        mLastController = PetController.getInstance().getPetBreeds(getLoginAccount(), true, mRaceId, breedsType, new Listener<GetPetBreedsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPetBreedsBean result) {
                // When requested, an extra entry standing for the whole race is appended, with
                // raceId set to this race and its icon taken from the launch extras; the sort in
                // poplulate decides where it lands. Its name comes from one string resource when
                // the race name equals another resource, and from the all_race_format template
                // otherwise.
                if (mIsShowAllItem) {
                    PetBreedBean allBreds = new PetBreedBean();
                    allBreds.letter = "#";
                    if (PetStringUtil.getString(R.string.pet_text_736).equals(mRaceName)) {
                        allBreds.name = PetStringUtil.getString(R.string.pet_text_500);
                    } else {
                        allBreds.name = String.format(PetStringUtil.getString(R.string.all_race_format), mRaceName);
                    }
                    allBreds.raceId = mRaceId;
                    allBreds.icon = mRaceIcon;
                    result.breeds.add(allBreds);
                }
                mDatas = result.breeds;
                // Cache results pass isCache true so the loading view is left alone; onCacheFail
                // shows the spinner instead.
                poplulateAsync(result.breeds, true, null);
            }

            @Override
            public void onCacheFail(Controller controller) {
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, GetPetBreedsBean result) {
                if (mIsShowAllItem) {
                    PetBreedBean allBreds = new PetBreedBean();
                    // The network path marks the same entry with "*" while the cache path uses
                    // "#", so the entry may fall into a different section.
                    allBreds.letter = "*";
                    if (PetStringUtil.getString(R.string.pet_text_736).equals(mRaceName)) {
                        allBreds.name = PetStringUtil.getString(R.string.pet_text_500);
                    } else {
                        allBreds.name = String.format(PetStringUtil.getString(R.string.all_race_format), mRaceName);
                    }
                    allBreds.raceId = mRaceId;
                    allBreds.icon = mRaceIcon;
                    result.breeds.add(allBreds);
                }
                mDatas = result.breeds;
                // Network results pass isCache false, which lets poplulate hide the spinner or
                // show the no-data view.
                poplulateAsync(result.breeds, false, null);
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // With nothing on screen, the error replaces the list with a fail view whose tap
                // reruns initData. If rows are already shown from cache they stay, and only a
                // toast appears.
                if (mPinnedSectionListAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(exception.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        });

        registController(mLastController);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(String.format(PetStringUtil.getString(R.string.bread_format), mRaceName));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Runs on the AsyncQueueExecutor background queue. A null list becomes empty; a non-empty
     * keyword keeps the breeds whose name contains it, case-sensitively; otherwise the whole list
     * is copied. The copy matters because poplulate sorts in place, and sorting mDatas itself
     * would reorder the list that later filters start from.
     */
    private void poplulateAsync(final List<PetBreedBean> petBreedBeans, final boolean isCache, final String keyword) {

        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (petBreedBeans == null) {
                    poplulate(new ArrayList<PetBreedBean>(), isCache);
                } else if (!TextUtils.isEmpty(keyword)) {
                    List<PetBreedBean> newList = new ArrayList<>();
                    for (PetBreedBean breed : petBreedBeans) {
                        if (breed.name.contains(keyword)) {
                            newList.add(breed);
                        }
                    }
                    poplulate(new ArrayList<>(newList), isCache);
                } else {
                    poplulate(new ArrayList<>(petBreedBeans), isCache);
                }
            }
        });

    }

    private void poplulate(final List<PetBreedBean> petBreedBeans, final boolean isCache) {

        // Built off the UI thread and copied into mListSectionPos only inside runOnUiThread, so
        // the letter bar never reads a half-built map.
        final Map<String, Integer> listSectionPos = new ArrayMap<String, Integer>();
        if (petBreedBeans.size() > 0) {
            // Sorting by pinyin, ignoring case, puts breeds that share a letter next to each
            // other, which the section walk and the header ids rely on.
            Collections.sort(petBreedBeans, new PinyinUtils.PinyinSortIgnoreCase());
            String previousSection = "";
            // Records the first index of each new letter. Example: letters A, A, B give {A:0,
            // B:2}. After a special letter previousSection becomes "#", so a following different
            // special letter gets its own entry while a following "#" does not.
            for (int i = 0; i < petBreedBeans.size(); i++) {
                String name = petBreedBeans.get(i).getLetter();
                if (!previousSection.equals(name)) {
                    listSectionPos.put(name, i);
                    if (!mIndexBarView.isSpecialLetter(name)) {
                        previousSection = name;
                    } else {
                        previousSection = "#";
                    }
                }
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cache results leave the loading view untouched; only network results and search
                // runs change it.
                if (!isCache) {
                    if (!petBreedBeans.isEmpty()) {
                        mLoadingView.setLoading(false);
                    } else {
                        mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_694));
                    }
                }
                // A fresh map is assigned rather than clearing and refilling the old one.
                mListSectionPos = new ArrayMap<>();
                mListSectionPos.putAll(listSectionPos);
                mPinnedSectionListAdapter.setData(petBreedBeans);
            }
        });
    }

    private class PinnedSectionListAdapter extends RecyclerView.Adapter<ItemViewHolder>
            implements StickyRecyclerHeadersAdapter {
        private List<PetBreedBean> data;

        /**
         * 刷新数据
         */
        public void setData(List<PetBreedBean> data) {
            // Copies the given list so later changes to the caller's list do not affect the rows.
            if (data == null) {
                this.data = new ArrayList<>();
            } else {
                this.data = new ArrayList<>(data);
            }
            notifyDataSetChanged();
        }

        /**
         * Returns a copy, so callers cannot change the adapter's rows.
         */
        public List<PetBreedBean> getData() {
            if (data == null) {
                return new ArrayList<>();
            } else {
                return new ArrayList<>(data);
            }
        }

        public boolean isDataEmpty() {
            return data == null || data.isEmpty();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.pet_breed_list_item, viewGroup, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
            itemViewHolder.bindData(data.get(i));
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public long getHeaderId(int i) {
            // The header id is the first character of the breed's letter, so consecutive rows with
            // the same letter share one sticky header; the letter must be non-empty.
            return data.get(i).getLetter().charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onStickyCreateHeaderViewHolder(ViewGroup viewGroup) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.pet_breed_list_section_item, viewGroup, false);
            // Headers reuse ItemViewHolder with the section layout; bindTitleData fills only the
            // name view, with the letter.
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindStickyHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof ItemViewHolder) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
                itemViewHolder.bindTitleData(data.get(i));
            }
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public FrescoImageView icon;

        public ItemViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            icon = (FrescoImageView) view.findViewById(R.id.icon);
        }

        public void bindData(final PetBreedBean petBreedBean) {
            name.setText(petBreedBean.name);
            // The icon uses the S60 picture address from ImageDisplayer.
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS60PicUrl(petBreedBean.icon)));
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Wiki mode keeps this screen open. Otherwise the whole PetBreedBean goes back
                    // in the "result" extra, which PetBreedChoiceOneActivity forwards unchanged to
                    // its own caller.
                    if (sourceBreedWiki) {
                        PublicWebViewActivity.launchBreedWiki(getActivity(), petBreedBean.id, petBreedBean.name);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("result", petBreedBean);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }

        public void bindTitleData(final PetBreedBean petBreedBean) {
            name.setText(petBreedBean.getLetter());
            // 分组标题不响应点击
            itemView.setOnClickListener(null);
        }
    }
}
