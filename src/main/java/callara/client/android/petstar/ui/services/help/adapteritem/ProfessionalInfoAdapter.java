/*
 * Drives a professional's profile screen in a RecyclerView. Position 0 is always a header row, and
 * the rows after it show either the profile details (tab 0) or the answer history (tab 1). The
 * caller picks the tab with onClickTab or notifyTabChange, supplies data through setInfoData,
 * setAnsersData and initHeadView, and reports per-tab progress through notifyLoadingStateChange.
 * getCount and getItemViewType read the shared mTabType and mLoadStateMap to decide how many rows
 * exist and whether they are loading rows, and the view holders read the same fields when bound.
 * Clicks are passed back through OnAdapterListener, and every listener call is skipped when no
 * listener is set.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ProfessionalAnserHistoryBean;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltozoomview.RecyclerViewHeaderAdapter;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.HtmlParser;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProfessionalInfoAdapter extends RecyclerViewHeaderAdapter<RecyclerView.ViewHolder> {
    /**
     * Load states stored per tab in mLoadStateMap. getCount and getItemViewType treat any value
     * above LOAD_STATUS_NONE as needing a loading row, so NONE is the only state that shows real
     * content.
     */
    public static final int LOAD_STATUS_NONE = 0;
    public static final int LOAD_STATUS_LOADING = 1;
    public static final int LOAD_STATUS_NODATA = 2;
    public static final int LOAD_STATUS_FAIL = 3;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateContentView. Any
     * other code, including the -1 returned for an unknown tab, falls through to a loading row.
     */
    public static final int TYPE_HEAD = 2;
    public static final int TYPE_INFO = 3;
    public static final int TYPE_ANSERS = 4;
    public static final int TYPE_LOADING = 5;

    private LayoutInflater mLayoutInflater;
    /**
     * Tab bar inside the header row, captured when the header holder is built. It stays null until
     * then, and the most recently built header holder overwrites it.
     */
    private View mTabLayout;
    private OnAdapterListener mOnAdapterListener;
    /**
     * Tab buttons, also captured by the header holder. onClickTab does nothing while they are
     * null.
     */
    private TextView mInfoBt;
    private TextView mAnserBt;
    private int mTabType = 0;//0是资料 1是回答
    private ProfessionalBean mProfessionalBean;
    private Map<Integer, Integer> mLoadStateMap = new ArrayMap<>();  //key是Tab, value是加载状态

    /**
     * Answer history backing tab 1. Adapter position p shows element p - 1 because position 0 is
     * the header.
     */
    private List<ProfessionalAnserHistoryBean> mAnserHistoryList = new ArrayList<>();

    public ProfessionalInfoAdapter(Context context) {
        super(context);
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Returns null until the header row has been created.
     */
    public View getTabLayoutView() {
        return mTabLayout;
    }

    public void setAdapterListener(OnAdapterListener listener) {
        this.mOnAdapterListener = listener;
    }

    private void setLoadStatus(int tabType, int loadStatus) {
        mLoadStateMap.put(tabType, loadStatus);
    }

    /**
     * Only switches which tab the rows describe and redraws the list. It neither recolours the tab
     * buttons nor asks the listener to load data, unlike onClickTab.
     */
    public void notifyTabChange(int tabType) {
        this.mTabType = tabType;
        notifyDataSetChanged();
    }

    /**
     * The state is always recorded, but the list is redrawn only when the tab is currently shown.
     * A state reported for the hidden tab takes effect once that tab is selected.
     */
    public void notifyLoadingStateChange(int tabType, int loadState) {
        setLoadStatus(tabType, loadState);
        if (mTabType == tabType) {
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole answer list and clears tab 1's loading state, so the next layout shows
     * the answers instead of a loading row.
     */
    public void setAnsersData(List<ProfessionalAnserHistoryBean> anserHistoryList) {
        setLoadStatus(1, LOAD_STATUS_NONE);
        mAnserHistoryList.clear();
        mAnserHistoryList.addAll(anserHistoryList);
        notifyDataSetChanged();
    }

    /**
     * Clears tab 0's loading state so the single content row becomes the info row, which is bound
     * with the new bean.
     */
    public void setInfoData(ProfessionalBean professionalBean) {
        setLoadStatus(0, LOAD_STATUS_NONE);
        this.mProfessionalBean = professionalBean;
        notifyDataSetChanged();
    }

    /**
     * Rebinds only position 0. The info row shares mProfessionalBean but picks up the new bean
     * only when it is bound again.
     */
    public void initHeadView(ProfessionalBean professionalBean) {
        this.mProfessionalBean = professionalBean;
        notifyItemChanged(0);
    }

    public interface OnAdapterListener {
        void onClickLoadInfo();

        void onClickLoadAnser();

        void onClickHistoryItem(long id);

        void onClickBusinessMoreLayout(long businessId);

        void onClickShopImg(ProfessionalBean professionalBean);
    }

    @Override
    public int getCount() {
        // Row counts, header included. Tab 0 always has 2 rows, filled by the info row or a
        // loading row. Tab 1 with no answers has 2 rows while a state above NONE is set and 1 row
        // (the header alone) otherwise. With 3 answers it has 4 rows.
        Integer state = mLoadStateMap.get(mTabType);
        if (mTabType == 0) {
            return 2;
        } else {
            if (mAnserHistoryList.isEmpty()) {
                if (state != null && state > 0) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                return mAnserHistoryList.size() + 1;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEAD;
        }


        // Any state above NONE turns every non-header row into a loading row, even on tab 1 when
        // answers are already held.
        Integer state = mLoadStateMap.get(mTabType);
        if (state != null && state > 0) {
            return TYPE_LOADING;
        }

        if (mTabType == 0) {
            return TYPE_INFO;
        } else if (mTabType == 1) {
            return TYPE_ANSERS;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == TYPE_HEAD) {
            view = mLayoutInflater.inflate(R.layout.professional_apace_head_item, parent, false);
            return new HeadViewHolder(view);
        } else if (viewType == TYPE_INFO) {
            view = mLayoutInflater.inflate(R.layout.professional_tab_info_item, parent, false);
            return new ProfeesionalInfoViewHolder(view);
        } else if (viewType == TYPE_ANSERS) {
            view = mLayoutInflater.inflate(R.layout.professional_tab_anser_list_item, parent, false);
            return new ProfeesionalAnserViewHolder(view);
        } else {
            // Loading rows are sized to fill the screen below the header area. For example, if
            // dp2px turns 270dp into 810px on a 1920px-tall screen, the row is 1110px tall.
            LoadingView loadingView = new LoadingView(getContext());
            loadingView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.dp2px(getContext(), 270)));
            return new LoadingViewHolder(loadingView);
        }
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadViewHolder) {
            ((HeadViewHolder) holder).bindData(mProfessionalBean);
        } else if (holder instanceof ProfeesionalInfoViewHolder) {
            ((ProfeesionalInfoViewHolder) holder).bindData(mProfessionalBean);
        } else if (holder instanceof ProfeesionalAnserViewHolder) {
            // The bounds check skips binding when the position does not map to an element of
            // mAnserHistoryList, leaving the recycled row's previous content in place.
            if (position > 0 && (position - 1) < mAnserHistoryList.size()) {
                ProfessionalAnserHistoryBean anserHistoryBean = mAnserHistoryList.get(position - 1);
                ((ProfeesionalAnserViewHolder) holder).bindData(anserHistoryBean);
            }
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).refreshStateUI();
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }

        public void refreshStateUI() {
            // Reads the state of the tab shown now. No state, or LOAD_STATUS_NONE, leaves the view
            // as it is.
            Integer stateObject = mLoadStateMap.get(mTabType);
            if (stateObject == null) {
                return;
            }
            int state = stateObject;
            LoadingView loadingView = (LoadingView) this.itemView;
            if (state == LOAD_STATUS_LOADING) {
                loadingView.setLoading(PetStringUtil.getString(R.string.loading));
            } else if (state == LOAD_STATUS_NODATA) {
                // A no-data message is only set for the answers tab. On the info tab the view
                // keeps its earlier appearance.
                if (mTabType == 1) {
                    loadingView.setNoDataVisible(PetStringUtil.getString(R.string.professinal_space_no_data));
                }
            } else if (state == LOAD_STATUS_FAIL) {
                loadingView.setLoadFailVisible(PetStringUtil.getString(R.string.load_fail));
                // The retry callback reads mTabType when the user taps, so it reloads whichever
                // tab is visible at that moment.
                loadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                    @Override
                    public void onClickFailView() {
                        if (mOnAdapterListener != null) {
                            if (mTabType == 0) {
                                mOnAdapterListener.onClickLoadInfo();
                            } else if (1 == mTabType) {
                                mOnAdapterListener.onClickLoadAnser();
                            }
                        }
                    }
                });
            }
        }
    }

    private class ProfeesionalAnserViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView content;
        private TextView createTime;
        private TextView acceptedNum;
        private final ImageView acceptIcon;
        private RelativeLayout mLayout;

        public ProfeesionalAnserViewHolder(View itemView) {
            super(itemView);
            mLayout = (RelativeLayout) itemView.findViewById(R.id.itemLayout);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            createTime = (TextView) itemView.findViewById(R.id.createTime);
            acceptedNum = (TextView) itemView.findViewById(R.id.acceptedNum);
            acceptIcon = (ImageView) itemView.findViewById(R.id.accept_icon);
        }

        /**
         * Every view is set in both branches because holders are recycled across answers.
         */
        public void bindData(final ProfessionalAnserHistoryBean bean) {
            if (bean == null) {
                return;
            }

            title.setText(bean.title);
            // Only the first review is shown. When there are no reviews, the content, time and
            // count views are cleared.
            if (bean.reviews != null && !bean.reviews.isEmpty()) {

                content.setText(bean.reviews.get(0).content);
                createTime.setText(PetTimeUtils.timeFormatForDynamic(bean.reviews.get(0).reviewTime));
                acceptedNum.setText(String.format(PetStringUtil.getString(R.string.usefull_count), bean.reviews.get(0).usefulCount));
            } else {
                content.setText("");
                createTime.setText("");
                acceptedNum.setText("");
            }
            // The accepted icon is also toggled both ways, so a recycled row never keeps a
            // previous answer's icon.
            acceptIcon.setVisibility(bean.isAccepted() ? View.VISIBLE : View.GONE);

            mLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mOnAdapterListener != null) {
                        // The click listener captures this bean, so a recycled row reports the id
                        // of the answer it was last bound to.
                        mOnAdapterListener.onClickHistoryItem(bean.id);
                    }
                }
            });
        }
    }

    private class ProfeesionalInfoViewHolder extends RecyclerView.ViewHolder {
        private TextView specialty;
        private TextView introduction;
        private TextView companyIntroduction;
        private RelativeLayout moreCompanyLayout;
        private View companyIntroductionLayout;
        private View introductionLayout;
        private View specialtyLayout;
        private FrescoImageView img;

        public ProfeesionalInfoViewHolder(View itemView) {
            super(itemView);
            specialty = (TextView) itemView.findViewById(R.id.specialty);
            introduction = (TextView) itemView.findViewById(R.id.introduction);
            companyIntroduction = (TextView) itemView.findViewById(R.id.companyIntroduction);
            moreCompanyLayout = (RelativeLayout) itemView.findViewById(R.id.moreCompanyLayout);
            companyIntroductionLayout = itemView.findViewById(R.id.companyIntroduction_layout);
            introductionLayout = itemView.findViewById(R.id.introduction_layout);
            specialtyLayout = itemView.findViewById(R.id.specialty_layout);
            img = (FrescoImageView) itemView.findViewById(R.id.company_img);
        }

        /**
         * Each of the three sections is hidden when its text is empty and otherwise shown with
         * HTML-parsed text. Visibility is set in both branches because the holder can be rebound.
         */
        public void bindData(final ProfessionalBean bean) {
            if (bean == null) {
                return;
            }
            if(TextUtils.isEmpty(bean.specialty)) {
                specialtyLayout.setVisibility(View.GONE);
            }else{
                specialtyLayout.setVisibility(View.VISIBLE);
                specialty.setText(HtmlParser.fromHtml(bean.specialty));
            }

            if(TextUtils.isEmpty(bean.companyHtmlIntro)) {
                companyIntroductionLayout.setVisibility(View.GONE);
            }else {
                companyIntroductionLayout.setVisibility(View.VISIBLE);
                companyIntroduction.setText(HtmlParser.fromHtml(bean.companyHtmlIntro));
                // The company image and its click handler are set only when a company introduction
                // exists.
                img.setImageURIAutoAspectRatio(bean.getBusinessImgUri());

                img.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        if (mOnAdapterListener != null) {
                            mOnAdapterListener.onClickShopImg(bean);
                        }
                    }
                });
            }

            if(TextUtils.isEmpty(bean.introduction)) {
                introductionLayout.setVisibility(View.GONE);
            }else{
                introductionLayout.setVisibility(View.VISIBLE);
                introduction.setText(HtmlParser.fromHtml(bean.introduction));
            }

            // This handler is set on every bind, whatever the sections contain, and reports the
            // bean's businessId.
            moreCompanyLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mOnAdapterListener != null) {
                        mOnAdapterListener.onClickBusinessMoreLayout(bean.businessId);
                    }
                }
            });
        }
    }

    /**
     * Recolours the tab buttons and asks the listener to load the chosen tab, but does not redraw
     * the list itself. The rows follow mTabType on the next notify call, such as a load state
     * change or new data. Tab values other than 0 and 1 are stored but change no colours and
     * trigger no load.
     */
    public void onClickTab(int tab) {
        if(mInfoBt == null || mAnserBt == null) {
            return;
        }
        this.mTabType = tab;
        if (mTabType == 0) {
            mInfoBt.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mAnserBt.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
            if (mOnAdapterListener != null) {
                mOnAdapterListener.onClickLoadInfo();
            }
        } else if (mTabType == 1) {
            mAnserBt.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mInfoBt.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
            if (mOnAdapterListener != null) {
                mOnAdapterListener.onClickLoadAnser();
            }
        }
    }


    private class HeadViewHolder extends RecyclerView.ViewHolder {
        public View acceptNumLayout;
        public View anserNumLayout;
        public ImageView vipIcon;
        private FrescoImageView icon;
        private TextView name;
        private TextView title;
        private TextView acceptNum;
        private TextView anserNum;

        public HeadViewHolder(View view) {
            super(view);
            // Building the header holder publishes its tab bar and buttons to the adapter fields,
            // which getTabLayoutView and onClickTab depend on.
            mTabLayout = view.findViewById(R.id.tab_layout);
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            vipIcon = (ImageView) view.findViewById(R.id.vip_icon);
            name = (TextView) view.findViewById(R.id.name);
            title = (TextView) view.findViewById(R.id.title);
            acceptNum = (TextView) view.findViewById(R.id.accept_num);
            anserNum = (TextView) view.findViewById(R.id.anser_num);

            mInfoBt = (TextView) view.findViewById(R.id.info);
            mAnserBt = (TextView) view.findViewById(R.id.anser);

            acceptNumLayout = view.findViewById(R.id.accept_num_layout);
            anserNumLayout = view.findViewById(R.id.anser_num_layout);

            mInfoBt.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickTab(0);
                }
            });
            mAnserBt.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickTab(1);
                }
            });
        }

        /**
         * The title view is hidden when the title is empty. professionalType 1 and 2 choose
         * different badge drawables, and any other value hides the badge.
         */
        public void bindData(ProfessionalBean bean) {
            if (bean == null) {
                return;
            }

            icon.setImageURI(bean.getBigIconUri());
            name.setText(bean.name);

            if (StringUtils.isEmpty(bean.title)) {
                title.setVisibility(View.GONE);
            } else {
                title.setText(bean.title);
            }

            if (bean.professionalType == 1) {
                vipIcon.setVisibility(View.VISIBLE);
                vipIcon.setBackgroundResource(R.drawable.professional_doyen_icon);
            } else if (bean.professionalType == 2) {
                vipIcon.setVisibility(View.VISIBLE);
                vipIcon.setBackgroundResource(R.drawable.professional_exper_icon);
            } else {
                vipIcon.setVisibility(View.GONE);
            }

            acceptNum.setText(String.valueOf(bean.acceptedCount));
            anserNum.setText(String.valueOf(bean.answerCount));
        }
    }
}
