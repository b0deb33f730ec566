/*
 * Shows the pet foods for the race id passed in the launch intent, sorted by pinyin, grouped under
 * sticky letter headers, with a side letter bar for jumping between groups. PetController delivers
 * a cached result and then a network result. Each non-empty result goes through poplulateAsync,
 * which filters by name on a background queue. poplulate then sorts the list and builds a
 * letter-to-first-position map, and hands both to the UI thread, where the map and the adapter
 * data are replaced together. Typing in the search box reruns that path over mDatas, and an empty
 * food list shows a one-button dialog that closes the screen.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetFoodListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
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

public class PetFoodListActivity extends PetstarActivity {

    private TextView mSearchTextView;
    private LoadingView mLoadingView;
    private RecyclerView mPinnedSectionListView;
    private SlideBarView mIndexBarView;
    private PinnedSectionListAdapter mPinnedSectionListAdapter;
    /**
     * Maps a section letter to the adapter position of its first food; null until the first list
     * has been shown, then replaced on the UI thread each time poplulate finishes.
     */
    private Map<String, Integer> mListSectionPos;

    private Controller mLastController;
    /**
     * The unfiltered list from the latest cache or network result; every search filters from this
     * list, so a new query never narrows an earlier filtered result.
     */
    private List<PetFoodBean> mDatas;
    /**
     * -1 when the launching intent carries no race id.
     */
    private int mPetRaceId;
    /**
     * Set on the first empty result so that an empty cache result followed by an empty network
     * result opens the dialog only once.
     */
    private boolean mIsShowDialog;

    /**
     * Opens the list in browse mode, where tapping a row opens the plain detail screen; a null
     * activity does nothing.
     */
    public static void launch(Activity activity, int race) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PetFoodListActivity.class).putExtra("petRaceId", race));
        }
    }
    
    /**
     * Sets choiceMode so rows open the detail screen in choice mode; a chosen food comes back
     * through onSafeActivityResult and is passed on to the caller.
     */
    public static void launchForChoice(Activity activity, int race, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PetFoodListActivity.class)
                    .putExtra("choiceMode", true)
                    .putExtra("petRaceId", race), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_foods);
        mPetRaceId = getIntent().getIntExtra("petRaceId", -1);
        initTitleBar();

        EditText searchView = (EditText) findViewById(R.id.search_view);
        mSearchTextView = (TextView) findViewById(R.id.search_text);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mPinnedSectionListView = (RecyclerView) findViewById(R.id.pinned_section_list_view);
        mPinnedSectionListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mIndexBarView = (SlideBarView) findViewById(R.id.indexbarview);

        // The watcher is attached before any data loads; if text is typed then, mDatas is still
        // null and poplulateAsync shows an empty list.
        searchView.addTextChangedListener(mFilterTextWatcher);
        mIndexBarView.setOnTouchLetterChangeListener(new SlideBarView.OnTouchLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                // "#" always scrolls to the first row instead of looking up the map.
                if ("#".equals(letter)) {
                    mPinnedSectionListView.scrollToPosition(0);
                } else {
                    // The letter is upper-cased before the lookup; a letter with no foods, or a
                    // map not yet built, leaves the scroll position unchanged.
                    letter = letter.toUpperCase(Locale.getDefault());
                    if (mListSectionPos == null) {
                        return;
                    }

                    if (mListSectionPos.containsKey(letter)) {
                        int position = mListSectionPos.get(letter);
                        mPinnedSectionListView.scrollToPosition(position);
                    }
                }
            }
        });
        mPinnedSectionListAdapter = new PinnedSectionListAdapter();
        // The decoration asks the same adapter for header ids and header views, so headers always
        // follow the adapter's current data.
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(mPinnedSectionListAdapter);
        mPinnedSectionListView.addItemDecoration(headersDecoration);
        mPinnedSectionListView.setAdapter(mPinnedSectionListAdapter);
    }
    
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Loading starts only after creation, once every view field used by the callbacks has been
        // assigned.
        initData();
    }
    
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the outstanding food-list request when the screen is released.
        cancelController(mLastController);
    }

    /**
     * Cancels any earlier request before registering a new one, so only the latest request's
     * callbacks update the screen; the retry button on the fail view calls this method again.
     */
    private void initData() {
        cancelController(mLastController);
        registController(mLastController = PetController.getInstance().getPetFoodList(getLoginAccount(), true, mPetRaceId, new Listener<GetPetFoodListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPetFoodListBean petFoodsBean) {
                // A cached result is shown with isCache true, so the loading view keeps its state
                // until the network result arrives.
                mDatas = petFoodsBean.foods;
                if (petFoodsBean.foods.isEmpty()) {
                    showDialog();
                } else {
                    poplulateAsync(petFoodsBean.foods, true, null);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With no cache, the loading text stays up until onNext or onError.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, GetPetFoodListBean petFoodsBean) {
                mDatas = petFoodsBean.foods;
                if (petFoodsBean.foods.isEmpty()) {
                    showDialog();
                } else {
                    // The network result passes isCache false, so poplulate hides the loading view
                    // once the list is set.
                    poplulateAsync(petFoodsBean.foods, false, null);
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // If nothing is shown yet, the fail view with a retry button replaces the list; if
                // a cached list is already shown, it is kept and the error only appears as a
                // toast.
                if (mPinnedSectionListAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(e.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData();
                        }
                    });
                } else {
                    mLoadingView.setLoading(false);
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        }));
    }

    /**
     * The first call sets the flag and shows a dialog whose single button finishes the activity;
     * later calls change nothing visible.
     */
    private void showDialog() {
        if (mIsShowDialog) {
            mIsShowDialog = true;
        } else {
            mIsShowDialog = true;
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.pet_text_358), PetStringUtil.getString(R.string.pet_text_ok), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            });
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_406));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Runs on the AsyncQueueExecutor queue. Null data becomes an empty list. A non-empty filter
     * keeps only foods whose name contains it as a case-sensitive substring, so "Cat" keeps "Cat
     * Food" but drops "cat treats". Every branch passes a new list, so the sort in poplulate never
     * reorders mDatas.
     */
    private void poplulateAsync(final List<PetFoodBean> datas, final boolean isCachee, final String filter) {
        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (datas == null) {
                    poplulate(new ArrayList<PetFoodBean>(), isCachee);
                } else if (!TextUtils.isEmpty(filter)) {
                    List<PetFoodBean> list = new ArrayList<>();
                    for (PetFoodBean petFoodBean : datas) {
                        if (petFoodBean.name.contains(filter)) {
                            list.add(petFoodBean);
                        }
                    }
                    poplulate(new ArrayList<>(list), isCachee);
                } else {
                    poplulate(new ArrayList<>(datas), isCachee);
                }
            }
        });
    }

    /**
     * Runs on the background thread. It sorts with PinyinSortIgnoreCase, then records the index
     * wherever an item's letter differs from the previous record. For letters A, A, B it puts A at
     * 0 and B at 2. Letters that the index bar reports as special reset the record to "#".
     */
    private void poplulate(final List<PetFoodBean> datas, final boolean isCache) {
        final Map<String, Integer> listSectionPos = new ArrayMap<>();
        if (datas.size() > 0) {
            Collections.sort(datas, new PinyinUtils.PinyinSortIgnoreCase());
            String record = "";
            for (int i = 0; i < datas.size(); ++i) {
                String letter = datas.get(i).getLetter();
                if (!record.equals(letter)) {
                    listSectionPos.put(letter, i);
                    if (mIndexBarView.isSpecialLetter(letter)) {
                        record = "#";
                    } else {
                        record = letter;
                    }
                }
            }
        }

        // The map and the adapter data are swapped in the same UI-thread step, so positions from
        // the letter bar always match the rows the adapter holds.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A cached result leaves the loading view alone because the network result is
                // still pending.
                if (!isCache) {
                    mLoadingView.setLoading(false);
                }
                mListSectionPos = new ArrayMap<>();
                mListSectionPos.putAll(listSectionPos);
                mPinnedSectionListAdapter.setData(datas);
            }
        });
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
            // Each edit refilters the whole of mDatas; the hint text is visible only while the box
            // is empty.
            String string = s.toString();
            poplulateAsync(mDatas, false, string);
            if (TextUtils.isEmpty(string)) {
                mSearchTextView.setVisibility(View.VISIBLE);
            } else {
                mSearchTextView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 1 is forwarded unchanged to this screen's caller, and the
        // screen closes, which returns the food chosen on the detail screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Serves both food rows and sticky headers; the two inflate different layouts, but both look
     * up the icon and name views by id.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public FrescoImageView icon;
        public TextView name;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);

        }

        /**
         * The click listener is set again on every bind because holders are recycled. The
         * choiceMode extra from this activity's intent decides which detail launch is used.
         */
        public void bindData(final PetFoodBean petFoodBean) {
            name.setText(petFoodBean.name);
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS60PicUrl(petFoodBean.icon)));
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (!getIntent().getBooleanExtra("choiceMode", false)) {
                        PetFoodDetailActivity.launch(getActivity(), mPetRaceId, petFoodBean.id);
                    } else {
                        PetFoodDetailActivity.launchToChoice(getActivity(), mPetRaceId, petFoodBean.id);
                    }
                }
            });
        }

        public void bindTitleData(PetFoodBean petFoodBean) {
            name.setText(petFoodBean.getLetter());
            // Clears any listener left from an earlier bind so that a header never opens a food.
            itemView.setOnClickListener(null);
        }
    }

    /**
     * Holds its own copy of the food list; it supplies the rows and the sticky-header ids to the
     * decoration.
     */
    private class PinnedSectionListAdapter extends RecyclerView.Adapter<ItemViewHolder> implements StickyRecyclerHeadersAdapter {
        private List<PetFoodBean> data;

        /**
         * Copies the list so later changes to the caller's list do not alter the rows; null
         * becomes empty. notifyDataSetChanged then redraws every row.
         */
        public void setData(List<PetFoodBean> data) {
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
        public List<PetFoodBean> getData() {
            if (data == null) {
                return new ArrayList<>();
            } else {
                return new ArrayList<>(data);
            }
        }

        /**
         * onError uses this to choose between the fail view and a toast.
         */
        public boolean isDataEmpty() {
            if (data == null || data.isEmpty()) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.pet_food_list_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bindData(data.get(position));
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        /**
         * The header id is the first character of the item's letter, so consecutive items sharing
         * it share one sticky header; for example, 'A' gives id 65.
         */
        @Override
        public long getHeaderId(int position) {
            return data.get(position).getLetter().charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onStickyCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.pet_food_list_section_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindStickyHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            if (viewholder instanceof ItemViewHolder) {
                ((ItemViewHolder) viewholder).bindTitleData(data.get(position));
            }
        }
    }
}
