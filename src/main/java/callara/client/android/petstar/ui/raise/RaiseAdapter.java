/*
 * Builds and maintains the sections of a pet-raising home feed in an Epoxy adapter. It keeps one
 * model, or one list of models, per section and places each new model by its tag's position in
 * sModelRanks. Data enters through addOrUpdateModel, which sends an index bean to the per-section
 * addOrUpdate methods and a city-service bean to its own method. Each of those methods creates its
 * model on the first call, updates it on later calls and removes models when the data empties.
 * Click callbacks open activities or run link commands through the activity passed in and record
 * statistic events, and the remaining public methods forward pet, lifecycle and skin changes to
 * models already created.
 */
package callara.client.android.petstar.ui.raise;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.BusinessActivityBean;
import callara.client.android.library.bean.KnowledgeBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetNoticeHistoryBean;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.bean.RaiseCityServiceCategoryBean;
import callara.client.android.library.bean.RaiseCityServiceListBean;
import callara.client.android.library.bean.RaiseTopicBean;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.http.bean.GetRaiseIndexBean;
import callara.client.android.library.http.bean.KnowledgeCardBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.person.me.RaiseAgeActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.pet.me.EditPetInfoActivity;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.petstar.ui.pet.notice.PetNoticeListActivity;
import callara.client.android.petstar.ui.raise.article.RaiseArticleDetailActivity;
import callara.client.android.petstar.ui.raise.article.RaiseArticleListActivity;
import callara.client.android.petstar.ui.raise.article.model.RaiseArticleModel;
import callara.client.android.petstar.ui.raise.grow.knowledge.KnowledgeTipsCardSlideActivity;
import callara.client.android.petstar.ui.raise.grow.model.RaiseGrowUpModel;
import callara.client.android.petstar.ui.raise.model.RaiseAdsModel;
import callara.client.android.petstar.ui.raise.model.RaiseCityServiceModel;
import callara.client.android.petstar.ui.raise.model.RaiseHelpModel;
import callara.client.android.petstar.ui.raise.model.RaiseLabelModel;
import callara.client.android.petstar.ui.raise.model.RaiseTopicHomeModel;
import callara.client.android.petstar.ui.raise.notice.RaiseNoticeModel;
import callara.client.android.petstar.ui.raise.tools.RaiseToolsActivity;
import callara.client.android.petstar.ui.raise.tools.model.RaiseToolsHomeModel;
import callara.client.android.petstar.ui.raise.topic.RaiseTopicDetailActivity;
import callara.client.android.petstar.ui.raise.topic.RaiseTopicListActivity;
import callara.client.android.petstar.ui.raise.train.TrainDetailActivity;
import callara.client.android.petstar.ui.raise.train.TrainListActivity;
import callara.client.android.petstar.ui.raise.train.model.RaiseTrainModel;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopDetailActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopMainActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpActivity;
import callara.client.android.petstar.ui.services.tools.tally.TallyMainActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.walk.WalkPetManager;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.publicview.RaiseDiaryWriteWindow;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LocalPreferencesHelper;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each section model is held in a field so that later refreshes update the same instance instead
 * of adding a duplicate row; the fields stay null until their section first receives data.
 */
public class RaiseAdapter extends YCEpoxyAdapter {
    private RaiseNoticeModel mRaiseNoticeModel;
    private RaiseGrowUpModel mRaiseGrowUpModel;
    private RaiseAdsModel mRaiseAdsModel_1;
    private RaiseAdsModel mRaiseAdsModel_2;
    /**
     * Kept in the order of the article beans last received, so index i here pairs with item i of
     * the next list; these are the same instances placed in the feed.
     */
    private List<RaiseArticleModel> mArticleModels = new ArrayList<>();
    private List<RaiseTopicHomeModel> mTopicModels = new ArrayList<>();

    /**
     * Created on the first tool click of type 2 and reused for later ones, whereas the ad and
     * city-service callbacks build a new handler on each click.
     */
    private DraviDorCommandHandlers mDraviDorCommandHandlers;

    /**
     * Section headers placed directly above the first article and the first topic; addModeByRank
     * also uses them as the insertion point, so a later section never lands between a header and
     * its items.
     */
    private RaiseLabelModel mRaiseArticleLabelModel;
    private RaiseLabelModel mRaiseTopicLabelModel;
    private RaiseCityServiceModel mCityServiceModel;
    private RaiseToolsHomeModel mToolsModel;
    private RaiseHelpModel mHelpModel;

    /**
     * A single model holds every training article, unlike articles and topics, which get one model
     * per bean.
     */
    private RaiseTrainModel mTrainModels;

    /**
     * Top-to-bottom order of the feed sections. Each entry must equal the getTag value of that
     * section's model, because addModeByRank finds both a new model's rank and the sections after
     * it by these strings.
     */
    public static String[] sModelRanks = {
            "RaiseGrowUpModel",
            "RaiseNoticeModel",
            "RaiseAdsModel_1",
            "RaiseArticleModel",
            "RaiseAdsModel_2",
            "RaiseTrainModel",
            "RaiseTopicModel",
            "RaiseHelpModel",
            "RaiseCityServiceModel",
            "RaiseToolsHomeModel"
    };

    /**
     * Lets addModeByRank read a section tag from any feed model; anything passed to it must also
     * be an EpoxyModel, because it is cast before insertion.
     */
    public interface RaiseListModel {
        String getTag();
    }

    public RaiseAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
        super(loadingModel, loadMoreModel);
    }

    /**
     * Null data is ignored, and any type other than the two beans checked below does nothing.
     */
    public void addOrUpdateModel(PetstarActivity petstarActivity, Object data) {
        if (data == null) {
            return;
        }
        if (data instanceof GetRaiseIndexBean) {
            GetRaiseIndexBean indexBean = (GetRaiseIndexBean) data;
            // Called even when knowledgeCards is null, so the grow-up section is created on the
            // first index load whatever its content.
            addOrUpdateRaiseGrowUp(petstarActivity, indexBean.knowledgeCards);
            if (indexBean.notices != null) {
                addOrUpdateRaiseNotice(petstarActivity, indexBean.notices);
            }
            // An empty or missing ad list leaves any existing ad model as it was rather than
            // clearing it.
            if (indexBean.ads_1 != null && indexBean.ads_1.size() > 0) {
                addOrUpdateAds_1(petstarActivity, indexBean.ads_1);
            }
            // A non-null but empty article list still reaches the removal step of
            // addOrUpdateRaiseArticle and clears the articles and their header, while a null list
            // leaves them untouched.
            if (indexBean.articles != null) {
                addOrUpdateRaiseArticle(petstarActivity, indexBean.articles);
            }

            if (indexBean.ads_2 != null && indexBean.ads_2.size() > 0) {
                addOrUpdateAds_2(petstarActivity, indexBean.ads_2);
            }
            // Only a non-empty list is passed, so the removal branch of addOrUpdateRaiseTrain is
            // not reached from here.
            if (indexBean.trainArticles != null && indexBean.trainArticles.size() >0){
                addOrUpdateRaiseTrain(petstarActivity, indexBean.trainArticles);
            }
            if (indexBean.topics != null) {
                addOrUpdateTopic(petstarActivity, indexBean.topics);
            }
            // Because null is filtered here, the removal branch of addOrUpdateTools is not reached
            // through this path.
            if(indexBean.knowledges != null){
                addOrUpdateTools(petstarActivity, indexBean.knowledges);
            }
        } else if (data instanceof RaiseCityServiceListBean) {
            addOrUpdateCityService(petstarActivity, (RaiseCityServiceListBean) data);
        }
    }


    /**
     * The ad click branches on openType: 1 opens the URL in the in-app web view titled with the ad
     * content, 2 runs it as a link command and 3 opens it externally; any other value does
     * nothing. Later calls only update the ad list, so the callback keeps the activity from the
     * first call.
     */
    private void addOrUpdateAds_1(final PetstarActivity petstarActivity, List<AdBean> data) {
        if (mRaiseAdsModel_1 == null) {
            mRaiseAdsModel_1 = new RaiseAdsModel(data) {
                @Override
                protected void onAdsClicked(AdBean adBean) {
                    if (adBean.openType == 1) {
                        PublicWebViewActivity.launch(petstarActivity, adBean.redirectUrl, adBean.content);
                    } else if (adBean.openType == 2) {
                        DraviDorCommandHandlers draviDorCommandHandlers = new DraviDorCommandHandlers(petstarActivity);
                        draviDorCommandHandlers.executeCommand(adBean.redirectUrl);
                    } else if (adBean.openType == 3) {
                        PublicWebViewActivity.launchExternal(petstarActivity, adBean.redirectUrl);
                    }
                }

                @Override
                public String getTag() {
                    return "RaiseAdsModel_1";
                }
            };
            // Inserted by rank, so the first ad block sits after the grow-up and notice sections
            // and before the articles even when it arrives after them.
            addModeByRank(mRaiseAdsModel_1);
        } else {
            mRaiseAdsModel_1.update(data);
        }
    }
    /**
     * Same click handling as the first ad block; only the tag differs, and that tag places this
     * block between the articles and the training section.
     */
    private void addOrUpdateAds_2(final PetstarActivity petstarActivity, List<AdBean> data) {
        if (mRaiseAdsModel_2 == null) {
            mRaiseAdsModel_2 = new RaiseAdsModel(data) {
                @Override
                protected void onAdsClicked(AdBean adBean) {
                    if (adBean.openType == 1) {
                        PublicWebViewActivity.launch(petstarActivity, adBean.redirectUrl, adBean.content);
                    } else if (adBean.openType == 2) {
                        DraviDorCommandHandlers draviDorCommandHandlers = new DraviDorCommandHandlers(petstarActivity);
                        draviDorCommandHandlers.executeCommand(adBean.redirectUrl);
                    } else if (adBean.openType == 3) {
                        PublicWebViewActivity.launchExternal(petstarActivity, adBean.redirectUrl);
                    }
                }

                @Override
                public String getTag() {
                    return "RaiseAdsModel_2";
                }
            };
            addModeByRank(mRaiseAdsModel_2);
        } else {
            mRaiseAdsModel_2.update(data);
        }
    }

    // Inserts the model before the first existing model that ranks after it (or its label), otherwise appends it.
    private void addModeByRank(RaiseListModel raiseListModel){
        // A tag missing from sModelRanks leaves the rank at 0, so the model is treated as the
        // first section.
        int modelRank = 0;
        for(int i = 0; i < sModelRanks.length; i ++) {
            if (sModelRanks[i].equals(raiseListModel.getTag())) {
                modelRank = i;
                break;
            }
        }
        EpoxyModel<?> beforeModel = null;
        List<EpoxyModel<?>> epoxyModels = getItemModels();
        // Scans the later sections in rank order and stops at the first one present in the feed.
        // Example: adding RaiseAdsModel_2 (rank 4) when only RaiseTopicModel items exist finds
        // nothing at rank 5 and matches rank 6, so the ads go before the topic header.
        for (int i = modelRank + 1; i < sModelRanks.length; i++) {
            String tag = sModelRanks[i];
            for (EpoxyModel<?> model:epoxyModels){
                // A model of the same rank is never matched, so a second article or topic is
                // placed after its siblings and before the next section.
                if(model instanceof RaiseListModel && tag.equals(((RaiseListModel)model).getTag())){
                    // For the two grouped sections the header is chosen instead of the first item,
                    // which keeps each header directly above its items.
                    if("RaiseTopicModel".equals(tag) && mRaiseTopicLabelModel != null){
                        beforeModel = mRaiseTopicLabelModel;
                    }else if("RaiseArticleModel".equals(tag) && mRaiseArticleLabelModel != null){
                        beforeModel = mRaiseArticleLabelModel;
                    }else{
                        beforeModel = model;
                    }
                    break;
                }
            }
            if(beforeModel != null){
                break;
            }
        }
        if(beforeModel!=null){
            insertItemModelBefore((EpoxyModel) raiseListModel, beforeModel);
        }else {
            // With no later section present, appending keeps the rank order, because every section
            // already shown ranks at or before this one.
            addItemModel((EpoxyModel) raiseListModel);
        }
    }

    /**
     * Reconciles the article models with items by position: existing models are updated in place,
     * extra beans get new models and surplus models are removed. The header is created on the
     * first non-empty list and removed once no articles remain.
     */
    public void addOrUpdateRaiseArticle(final PetstarActivity petstarActivity, List<RaiseArticleBean> items) {
        boolean isNullList = items == null || items.size() == 0;
        if (!isNullList) {
            if (mRaiseArticleLabelModel == null) {
                // Header for the article group; its more action opens the full article list and
                // records a statistic event.
                mRaiseArticleLabelModel = new RaiseLabelModel(PetStringUtil.getString(R.string.raise_recommend)) {
                    @Override
                    public int extraSpace() {
                        return 0;
                    }

                    @Override
                    public void onClickMore() {
                        RaiseArticleListActivity.launch(petstarActivity);
                        UmengStatistics.addStatisticEvent(40037009, 1L);
                    }

                    @Override
                    public int[] spaceAndColor() {
                        return new int[]{ScreenUtils.dp2px(BaseApplication.app, 12), SkinManager.getInstance().getColor("skin_bg",R.color.skin_bg)};
                    }
                };
            }

            for (int i = 0; i < items.size(); i++) {
                RaiseArticleBean item = items.get(i);
                // Item i overwrites model i and notifyModel refreshes its row, so a reused model
                // keeps its place in the feed.
                if (i < mArticleModels.size()) {
                    RaiseArticleModel model = mArticleModels.get(i);
                    model.update(item);
                    notifyModel(model);
                } else {
                    // index and size are captured when the model is built, so a model reused for a
                    // later list keeps the divider decision made for the list it was built from.
                    final int index = i;
                    final int size = items.size();
                    final RaiseArticleModel model = new RaiseArticleModel(item) {
                        @Override
                        public int colorWith1Px() {
                            // Every article except the last of its original list gets the divider
                            // color, and the last returns 0. With 3 items, indexes 0 and 1 get the
                            // divider and index 2 gets 0.
                            if (index < size -1){
                                return ContextCompat.getColor(BaseApplication.app, R.color.divider);
                            }else {
                                return 0;
                            }
                        }
                    };
                    model.setOnItemClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            RaiseArticleDetailActivity.launch(petstarActivity, model.getData().articleId);
                            UmengStatistics.addStatisticEvent(40037009, 2L);
                        }
                    });

                    mArticleModels.add(model);
                    // Each new article anchors on the first section after the articles, so
                    // successive articles land in bean order.
                    addModeByRank(model);
                    // Inserting the header before the first article puts it on top of the group.
                    // It is only inserted when article 0 is newly built; when model 0 is reused
                    // the header is still in place, because it is removed only once no article
                    // models remain.
                    if (i == 0) {
                        insertItemModelBefore(mRaiseArticleLabelModel, model);
                    }
                }
            }
        }
        int length = isNullList ? 0 : items.size();
        // Example: with 3 shown and 1 received, length is 1 and models 1 and 2 are removed. The
        // sublist is copied first because removing from mArticleModels while iterating its live
        // subList view would throw ConcurrentModificationException.
        if (length < mArticleModels.size()) {
            List<RaiseArticleModel> collection = new ArrayList<>(mArticleModels.subList(length, mArticleModels.size()));
            for (RaiseArticleModel model : collection) {
                removeModel(model);
                mArticleModels.remove(model);
            }
        }
        // Covers both a null or empty items list and a shrink to zero, since it checks the
        // remaining models rather than the input.
        if (mArticleModels.size() == 0 && mRaiseArticleLabelModel != null) {
            removeModel(mRaiseArticleLabelModel);
        }
        // Writes each received article id and title to the file log with demo as the first
        // argument; an empty list still writes the framing lines.
        if (items != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("/************************/\n");
            builder.append("article_id:");
            for (RaiseArticleBean article : items) {
                builder.append("id = ").append(article.articleId).append("\n");
                builder.append("title = ").append(article.title).append("\n");
            }
            builder.append("/************************/\n\n");
            FileLogUtils.wtf("demo", builder.toString());
        }
    }

    /**
     * Builds the training model on the first call even when the list is null or empty. After that
     * a non-empty list updates it, and an empty or null list removes it from the feed while the
     * field keeps the instance.
     */
    public void addOrUpdateRaiseTrain(final PetstarActivity petstarActivity, List<RaiseArticleBean> trainArticles){
        if ((trainArticles != null && trainArticles.size() != 0) || mTrainModels == null){
            if(mTrainModels == null){
                mTrainModels = new RaiseTrainModel(trainArticles) {
                    @Override
                    public void onClickMore() {
                        TrainListActivity.launch(petstarActivity);
                        UmengStatistics.addStatisticEvent(40037013, 1L);
                    }

                    @Override
                    public void onClickTrainItem(RaiseArticleBean bean) {
                        TrainDetailActivity.launch(petstarActivity,bean.articleId);
                        UmengStatistics.addStatisticEvent(40037013, 2L);
                    }
                };
                addModeByRank(mTrainModels);
            }else{
                mTrainModels.update(trainArticles);
            }
        }else{
            removeModel(mTrainModels);
        }

    }

    /**
     * Creates the notice model once; afterwards new items are only passed to update, which keeps
     * the callbacks bound to the first activity.
     */
    public void addOrUpdateRaiseNotice(final PetstarActivity petstarActivity, List<PetNoticeHistoryBean> items) {
        if (mRaiseNoticeModel == null) {
            mRaiseNoticeModel = new RaiseNoticeModel(items) {
                @Override
                public Context getActivity() {
                    return petstarActivity;
                }

                @Override
                public void onNoPet() {
                    // Runs when the model reports that there is no pet, and offers a dialog for
                    // adding one.
                    RaiseAdapter.this.showNotPetDialog(petstarActivity);
                }

                @Override
                public void onNoNoticeRace() {
                    ToastUtils.show(petstarActivity, PetStringUtil.getString(R.string.raise_notice_not_notice_race_tip));
                }

                @Override
                public void onClickCalendar(PetBean petBean) {
                    PetNoticeListActivity.launch(getActivity(), petBean.id);
                    UmengStatistics.addStatisticEvent(40037007, 2L);
                }

                @Override
                public void onClickNotice(PetNoticeHistoryBean bean) {
                    // A positive type opens that single notice for the pet and its next time; zero
                    // or a negative type opens the pet's whole notice list instead.
                    if (bean.type > 0) {
                        DisplayNoticeActivity.launch(getActivity(), bean.type, bean.petId, bean.nextTime);
                    } else {
                        PetNoticeListActivity.launch(getActivity(), bean.petId);
                    }
                    UmengStatistics.addStatisticEvent(40037007, 1L);
                }
            };
            addModeByRank(mRaiseNoticeModel);
        } else {
            mRaiseNoticeModel.update(items);
        }
    }

    /**
     * Two-button dialog whose confirm callback launches AddPetActivity; null is passed for the
     * second callback, so confirming is the only choice that launches anything.
     */
    private void showNotPetDialog(final PetstarActivity activity) {
        activity.getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.not_pet_dialog_title), PetStringUtil.getString(R.string.not_pet_dialog_sure), PetStringUtil.getString(R.string.dialog_cancle_as_not), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                AddPetActivity.launch(activity);
            }
        }, null);
    }

    /**
     * This method and stopNoticeFlipping do nothing until the notice model exists, so either may
     * be called before the first data load.
     */
    public void startNoticeFlipping() {
        if (mRaiseNoticeModel != null) {
            mRaiseNoticeModel.startFlipping();
        }
    }

    public void stopNoticeFlipping() {
        if (mRaiseNoticeModel != null) {
            mRaiseNoticeModel.stopFlipping();
        }
    }

    /**
     * Creates the grow-up model with its click callbacks and pet listener on the first call; later
     * calls only replace its data, so every callback keeps the activity from the first call.
     */
    public void addOrUpdateRaiseGrowUp(final PetstarActivity petstarActivity, List<KnowledgeCardBean> growupList) {
        if (mRaiseGrowUpModel == null) {
            mRaiseGrowUpModel = new RaiseGrowUpModel(growupList) {
                @Override
                public void onRaisePetAgeClick() {
                    RaiseAgeActivity.launch(petstarActivity);
                    UmengStatistics.addStatisticEvent(40037006, 1L);
                }

                @Override
                public void onRaiseTipsClick(long articleId) {
                    KnowledgeTipsCardSlideActivity.launch(petstarActivity, articleId);
                    UmengStatistics.addStatisticEvent(40037004, 7L);
                }
            };
            mRaiseGrowUpModel.setOnRaiseGrowUpPetClickListener(new RaiseGrowUpModel.OnRaiseGrowUpPetClickListener() {
                @Override
                public void onClickPet(long petId) {
                    // Opens the pet's space for the logged-in account, passing that account's uid
                    // and a user bean built from it.
                    PetSpaceActivity.launch(petstarActivity, petId, petstarActivity.getLoginAccount().getUid(), petstarActivity.getLoginAccount().makeUserBean());
                    UmengStatistics.addStatisticEvent(40037004, 3L);
                }

                @Override
                public void onClickAddPet() {
                    AddPetActivity.launch(petstarActivity);
                    UmengStatistics.addStatisticEvent(40037004, 1L);
                }

                @Override
                public void onClickAdoptPet() {
                    AdoptPetActivity.launch(petstarActivity);
                    UmengStatistics.addStatisticEvent(40037004, 2L);
                }

                @Override
                public void onClickWalkPet() {
                    WalkPetManager.getInstance().gotoWalkPet(petstarActivity, AccountManager.getInstance().getLoginAccount());
                    UmengStatistics.addStatisticEvent(40037004, 5L);
                }

                @Override
                public void onClickDiary() {
                    // A boolean in the common preferences records whether the diary popup was
                    // shown. The first click sets it and shows the popup anchored to the
                    // invite_code_parent view, and every later click runs the write-diary link
                    // command instead; the statistic event is recorded either way.
                    LocalPreferencesHelper helper = new LocalPreferencesHelper(petstarActivity, "common");
                    if (!helper.getBoolean("RaiseDiaryWriteWindow")) {
                        helper.saveOrUpdate("RaiseDiaryWriteWindow", true);
                        RaiseDiaryWriteWindow inviteCodeWindowClass = new RaiseDiaryWriteWindow(petstarActivity);
                        inviteCodeWindowClass.show(petstarActivity.findViewById(R.id.invite_code_parent));
                    } else {
                        DraviDorCommandHandlers draviDorCommandHandlers = new DraviDorCommandHandlers(petstarActivity);
                        draviDorCommandHandlers.executeCommand(PetLinkConfig.getRaiseWriteDiaryLink(14L, 2, "养宠日记"));
                    }
                    UmengStatistics.addStatisticEvent(40037004, 4L);
                }

                @Override
                public void onClickTally() {
                    TallyMainActivity.launch(petstarActivity);
                    UmengStatistics.addStatisticEvent(40037004, 6L);
                }

                @Override
                public void onClickHelp() {
                    ExpertHelpActivity.launch(petstarActivity);
                }

                @Override
                public void onClickPetBehindTime(PetBean petBean) {
                    EditPetInfoActivity.launch(petstarActivity, petBean.id);
                }

                // Keeps the notice section on the pet selected in the grow-up card and passes
                // false for updateData. The statistic event is recorded only when the notice model
                // exists.
                @Override
                public void onPetSelect(PetBean selectedPet) {
                    if (mRaiseNoticeModel != null) {
                        mRaiseNoticeModel.updatePet(selectedPet, false);
                        UmengStatistics.addStatisticEvent(40037004, 8L);
                    }
                }
            });
            addModeByRank(mRaiseGrowUpModel);
        } else {
            mRaiseGrowUpModel.updateData(growupList);
        }


    }

    /**
     * Follows the same reconcile-by-position steps as addOrUpdateRaiseArticle, but for topics; its
     * header adds 12dp of extra space, and each topic uses spacing values instead of dividers.
     */
    public void addOrUpdateTopic(final PetstarActivity petstarActivity, List<RaiseTopicBean> items) {
        boolean isNullList = items == null || items.size() == 0;
        // A non-empty list reuses existing models by position with the new beans and builds models
        // for extra topics. For example, with 3 topics shown and a new list of 2, the first two
        // are updated and the third is removed below.
        if (!isNullList) {
            if (mRaiseTopicLabelModel == null) {
                mRaiseTopicLabelModel = new RaiseLabelModel(PetStringUtil.getString(R.string.raise_topic)) {
                    @Override
                    public int extraSpace() {
                        return ScreenUtils.dp2px(BaseApplication.app, 12);
                    }

                    @Override
                    public void onClickMore() {
                        RaiseTopicListActivity.launch(petstarActivity);
                        UmengStatistics.addStatisticEvent(40037019, 1L);
                    }

                    @Override
                    public int[] spaceAndColor() {
                        return new int[]{ScreenUtils.dp2px(BaseApplication.app, 12), SkinManager.getInstance().getColor("skin_bg",R.color.skin_bg)};
                    }
                };
            }

            for (int i = 0; i < items.size(); i++) {
                final int size = items.size();
                RaiseTopicBean item = items.get(i);
                if (i < mTopicModels.size()) {
                    RaiseTopicHomeModel model = mTopicModels.get(i);
                    model.update(item);
                    notifyModel(model);
                } else {
                    final int position = i;
                    final RaiseTopicHomeModel model = new RaiseTopicHomeModel(item) {
                        @Override
                        public int[] spaceAndColor() {
                            // Each topic after the first gets 4dp of transparent spacing, and the
                            // first returns null and gets none.
                            if(position > 0){
                                return new int[]{ScreenUtils.dp2px(petstarActivity, 4), ContextCompat.getColor(petstarActivity,R.color.transparent)};
                            }else{
                                return null;
                            }
                        }

                        @Override
                        public int extraSpace() {
                            // Only the last topic of the list it was built from adds 12dp of extra
                            // space; position and size are fixed at creation, as with the article
                            // divider.
                            if (position == size -1){
                                return ScreenUtils.dp2px(BaseApplication.app, 12);
                            }else{
                                return 0;
                            }
                        }
                    };

                    model.setOnItemClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            RaiseTopicDetailActivity.launch(petstarActivity, model.getData().topicId);
                            UmengStatistics.addStatisticEvent(40037019, 2L);
                        }
                    });
                    mTopicModels.add(model);
                    addModeByRank(model);
                    if (i == 0) {
                        insertItemModelBefore(mRaiseTopicLabelModel, model);
                    }
                }
            }
        }

        int length = isNullList ? 0 : items.size();
        // Surplus topic models are removed from a copied sublist for the same reason as the
        // articles, and the header goes once none remain.
        if (length < mTopicModels.size()) {
            List<RaiseTopicHomeModel> collection = new ArrayList<>(mTopicModels.subList(length, mTopicModels.size()));
            for (RaiseTopicHomeModel model : collection) {
                removeModel(model);
                mTopicModels.remove(model);
            }
        }

        if (mTopicModels.size() == 0 && mRaiseTopicLabelModel != null) {
            removeModel(mRaiseTopicLabelModel);
        }
    }

    /**
     * A null bean removes an existing model and returns. With no model yet, one is created even
     * for a null bean and is visible only when businessInfo and nearCategoryList are both present.
     * An existing model is hidden only when both are null, and in that branch the bean is never
     * null because the null case already returned.
     */
    public void addOrUpdateCityService(final PetstarActivity petstarActivity, RaiseCityServiceListBean cityServiceListBean) {
        if (cityServiceListBean == null && mCityServiceModel != null) {
            removeModel(mCityServiceModel);
            return;
        }
        if (mCityServiceModel == null) {
            boolean visible = !(cityServiceListBean == null || cityServiceListBean.businessInfo == null || cityServiceListBean.nearCategoryList == null);
            mCityServiceModel = new RaiseCityServiceModel(cityServiceListBean, visible) {

                @Override
                public void onClickMore() {
                    if (petstarActivity != null) {
                        ShopMainActivity.launch(petstarActivity);
                        UmengStatistics.addStatisticEvent(40037026, 1L);
                    }
                }

                @Override
                public void onClickActivity(BusinessActivityBean activityBean) {
                    if (petstarActivity != null && activityBean != null) {
                        // openType picks the same three targets as the ads, except that the in-app
                        // web view gets an empty title.
                        if (activityBean.openType == 1) {
                            PublicWebViewActivity.launch(petstarActivity, activityBean.redirectUrl, "");
                        } else if (activityBean.openType == 2) {
                            DraviDorCommandHandlers draviDorCommandHandlers = new DraviDorCommandHandlers(petstarActivity);
                            draviDorCommandHandlers.executeCommand(activityBean.redirectUrl);
                        } else if (activityBean.openType == 3) {
                            PublicWebViewActivity.launchExternal(petstarActivity, activityBean.redirectUrl);
                        }
                        UmengStatistics.addStatisticEvent(40037026, 4L);
                    }
                }

                @Override
                public void onClickCategory(RaiseCityServiceCategoryBean categoryBean) {
                    if (petstarActivity != null && categoryBean != null) {
                        ShopMainActivity.launch(petstarActivity, categoryBean.id,categoryBean.name);
                        UmengStatistics.addStatisticEvent(40037026, 3L);
                    }
                }

                @Override
                public void onClickBusinesses(BusinessInfoBean item) {
                    if (petstarActivity != null && item != null) {
                        ShopDetailActivity.launch(petstarActivity, item.id);
                        UmengStatistics.addStatisticEvent(40037026, 2L);
                    }
                }
            };
            addModeByRank(mCityServiceModel);
        } else {
            boolean visible = true;
            if (cityServiceListBean.businessInfo == null && cityServiceListBean.nearCategoryList == null) {
                visible = false;
            }
            mCityServiceModel.update(cityServiceListBean,visible);
        }
    }

    /**
     * Null removes the tools model if it exists and keeps the field. Otherwise the model is
     * created once, and on later calls it is updated and then re-bound with notifyModel.
     */
    public void addOrUpdateTools(final PetstarActivity petstarActivity,List<KnowledgeBean> knowledgeBeans) {
        if (knowledgeBeans == null) {
            if(mToolsModel!=null){
                removeModel(mToolsModel);
            }
        }else{
            if(mToolsModel == null){
                mToolsModel = new RaiseToolsHomeModel(knowledgeBeans) {

                    @Override
                    public void onMoreClick(List<KnowledgeBean> knowledgeBeans,boolean isAllTools) {
                        // The list is cast to ArrayList, so the model must hand over an ArrayList
                        // instance or the cast throws ClassCastException.
                        RaiseToolsActivity.launch(petstarActivity, (ArrayList<KnowledgeBean>) knowledgeBeans,isAllTools);
                        UmengStatistics.addStatisticEvent(40037027, 1L);
                    }

                    @Override
                    public void onToolItemClick(KnowledgeBean knowledgeBean) {
                        if (petstarActivity != null && knowledgeBean != null) {
                            // Type 1 opens the in-app web view titled with the tool name and type
                            // 2 runs the link command; any other type opens nothing but still
                            // records both statistic events.
                            if (knowledgeBean.type == 1) {
                                PublicWebViewActivity.launch(petstarActivity, knowledgeBean.redirectUrl,knowledgeBean.name);
                            } else if (knowledgeBean.type == 2) {
                                if (mDraviDorCommandHandlers == null){
                                    mDraviDorCommandHandlers = new DraviDorCommandHandlers(petstarActivity);
                                }
                                mDraviDorCommandHandlers.executeCommand(knowledgeBean.redirectUrl);
                            }
                            UmengStatistics.addStatisticEvent(40037027, 2L);
                            UmengStatistics.addStatisticEvent(40037028, 2L);
                        }
                    }
                };
                addModeByRank(mToolsModel);
            }else{
                mToolsModel.update(knowledgeBeans);
                notifyModel(mToolsModel);
            }
        }
    }

    /**
     * This method and the next two forward to the grow-up model and do nothing before it is
     * created.
     */
    public void notifyRaiseGrowUpModel() {
        if (mRaiseGrowUpModel != null) {
            mRaiseGrowUpModel.updateRaisePetAgeLayout();
        }
    }

    public void updateGrowUpModelInWalkPet() {
        if (mRaiseGrowUpModel != null) {
            mRaiseGrowUpModel.updatePetWalkState();
        }
    }

    public void updateGrowUpPetCards() {
        if (mRaiseGrowUpModel != null) {
            mRaiseGrowUpModel.updatePetCards();
        }
    }


    /**
     * Unlike the grow-up pet selection, which always passes false, here the caller decides whether
     * the notice data is reloaded.
     */
    public void updateNoticeModel(PetBean selectedPet, boolean updateData) {
        if (mRaiseNoticeModel != null) {
            mRaiseNoticeModel.updatePet(selectedPet, updateData);
        }
    }

    /**
     * The grow-up and city-service models restyle themselves, while the article rows and the tools
     * model are re-bound with notifyModel; topic, notice, ad and training models are not touched
     * here.
     */
    public void updateSkin() {
        if(mRaiseGrowUpModel!=null){
            mRaiseGrowUpModel.updateSkin();
        }
        if(mArticleModels!=null){
            for(RaiseArticleModel raiseArticleModel : mArticleModels){
                notifyModel(raiseArticleModel);
            }
        }
        if(mCityServiceModel!= null){
            mCityServiceModel.updateSkin();
        }
        if(mToolsModel!= null){
            notifyModel(mToolsModel);
        }
    }
}
