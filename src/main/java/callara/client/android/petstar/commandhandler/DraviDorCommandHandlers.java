/*
 * Turns in-app link URLs into screen launches. One CommandRouter, built with a UriDriver, holds
 * the inner handler classes; each class is tagged with a HandlerAlias, and its CommandAlias
 * methods receive ParamAlias-named values and start an activity. executeCommand rewrites one
 * device link, passes the URL to the router and, when the router reports false, may show a toast.
 * All handlers share one weakly held Activity and return silently once it is gone; many also stop
 * first when InterceptUtils.interceptVistor() returns true. A few commands bring MainActivity
 * forward, close the other activities and post tab-switch events on the common event bus 200 ms
 * later.
 */
package callara.client.android.petstar.commandhandler;

import android.app.Activity;

import callara.client.android.commandrouter.CommandHandler;
import callara.client.android.commandrouter.CommandRouter;
import callara.client.android.commandrouter.CommandRouterBuilder;
import callara.client.android.commandrouter.annotation.CommandAlias;
import callara.client.android.commandrouter.annotation.HandlerAlias;
import callara.client.android.commandrouter.annotation.ParamAlias;
import callara.client.android.commandrouter.driver.UriDriver;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.CoinAccountActivity;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.coin.DiamondChargeActivity;
import callara.client.android.petstar.ui.dynamic.DynamicRecommendActivity;
import callara.client.android.petstar.ui.dynamic.SectionDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsListActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.publish.MomentPostPublishActivity;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDayRankActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareRankActivity;
import callara.client.android.petstar.ui.event.JumpToChoiceSharesEvent;
import callara.client.android.petstar.ui.event.JumpToMallEvent;
import callara.client.android.petstar.ui.event.JumpToMomentsEvent;
import callara.client.android.petstar.ui.event.JumpToRecommendDynamicsEvent;
import callara.client.android.petstar.ui.event.JumpToShowEvent;
import callara.client.android.petstar.ui.face.FaceCenterActivity;
import callara.client.android.petstar.ui.face.FaceDetailActivity;
import callara.client.android.petstar.ui.gift.MyGiftActivity;
import callara.client.android.petstar.ui.hardware.HardwareActivity;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.mall.MallActivity;
import callara.client.android.petstar.ui.message.CommentMessagesActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.petstar.ui.news.NewsActivity;
import callara.client.android.petstar.ui.news.NewsDetailActivity;
import callara.client.android.petstar.ui.news.NewsImageTextActivity;
import callara.client.android.petstar.ui.news.NewsVideoDetailActivity;
import callara.client.android.petstar.ui.news.NewsVideoFullScreenActivity;
import callara.client.android.petstar.ui.party.PartyDetailDebateAcivity;
import callara.client.android.petstar.ui.party.PartyDetailVoteAcivity;
import callara.client.android.petstar.ui.party.PartyTextDetailAcivity;
import callara.client.android.petstar.ui.party.PartyWeeklyDetailActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.person.me.EditReceiveAddressActivity;
import callara.client.android.petstar.ui.person.me.MyAddressListActivity;
import callara.client.android.petstar.ui.person.me.MyFavoritesActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.petstar.ui.raise.article.RaiseArticleDetailActivity;
import callara.client.android.petstar.ui.raise.article.RaiseArticleListActivity;
import callara.client.android.petstar.ui.raise.tools.RaiseToolsActivity;
import callara.client.android.petstar.ui.raise.topic.RaiseTopicDetailActivity;
import callara.client.android.petstar.ui.raise.topic.RaiseTopicListActivity;
import callara.client.android.petstar.ui.raise.train.TrainDetailActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptDetailActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopDetailActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopMainActivity;
import callara.client.android.petstar.ui.services.game.GameActivity;
import callara.client.android.petstar.ui.services.game.GameDetailActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpDetailActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpPublishActivity;
import callara.client.android.petstar.ui.services.help.ProfessionalSpaceActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;
import callara.client.android.petstar.ui.services.mate.MatePetActivity;
import callara.client.android.petstar.ui.services.tools.AgeConvertActivity;
import callara.client.android.petstar.ui.services.tools.BreedWikiChoiceRaceActivity;
import callara.client.android.petstar.ui.services.tools.DiseaseWikiChoiceRaceActivity;
import callara.client.android.petstar.ui.services.tools.DrugsDosageActivity;
import callara.client.android.petstar.ui.services.tools.ToolsTypeActivity;
import callara.client.android.petstar.ui.services.tools.WeightManagerActivity;
import callara.client.android.petstar.ui.services.tools.tally.TallyMainActivity;
import callara.client.android.petstar.ui.setting.SettingActivity;
import callara.client.android.petstar.ui.setting.bind.BindMobileActivity;
import callara.client.android.petstar.ui.setting.theme.ThemeListActivity;
import callara.client.android.petstar.ui.study.StudyDetailActivity;
import callara.client.android.petstar.ui.study.StudyImageTextActivity;
import callara.client.android.petstar.ui.study.StudyVideoDetailActivity;
import callara.client.android.petstar.ui.taskmanager.ProssfessionalInvitedActivity;
import callara.client.android.petstar.ui.users.AddFriendActivity;
import callara.client.android.petstar.ui.users.LikeUserListActivity;
import callara.client.android.petstar.ui.walk.WalkPetManager;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewFullScreenActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.lang.ref.WeakReference;

/**
 * Implements CommandHandlers by delegating every URL to a single router. The inner handler classes
 * are non-static, so each one reads the enclosing mActivityRef instead of keeping an activity of
 * its own.
 */
public class DraviDorCommandHandlers implements CommandHandlers {
    /**
     * Built once in the constructor and reused for every executeCommand call. The set of
     * registered handlers is fixed when build() returns.
     */
    private CommandRouter mCommandRouter;
    /**
     * Held weakly so that this object and its router do not keep the activity alive. Every handler
     * calls get() before launching and does nothing when it returns null.
     */
    private WeakReference<Activity> mActivityRef;

    /**
     * Stores only the activity. The router and one instance of each inner handler class are
     * created here, before any link can be executed.
     */
    public DraviDorCommandHandlers(Activity activity) {
        mActivityRef = new WeakReference<Activity>(activity);
        mCommandRouter = new CommandRouterBuilder()
                .setDriver(new UriDriver())
                .addCommandHandler(new UserCommandHandler())
                .addCommandHandler(new FriendCommandHandler())
                .addCommandHandler(new PetCommandHandler())
                .addCommandHandler(new ShareCommandHandler())
                .addCommandHandler(new DynamicCommandHandler())
                .addCommandHandler(new StoreCommandHandler())
                .addCommandHandler(new GoodsCommandHandler())
                .addCommandHandler(new HelpCommandHandler())
                .addCommandHandler(new NewsCommandHandler())
                .addCommandHandler(new PartysCommandHandler())
                .addCommandHandler(new InviteFriendCommandHandler())
                .addCommandHandler(new ToolCommandHandler())
                .addCommandHandler(new WikiCommandHandler())
                .addCommandHandler(new RankCommandHandler())
                .addCommandHandler(new MapsCommandHandler())
                .addCommandHandler(new ShopCommandHandler())
                .addCommandHandler(new BusinessCommandHandler())
                .addCommandHandler(new GameCommandHandler())
                .addCommandHandler(new OpenCommandHandler())
                .addCommandHandler(new AdoptCommandHandler())
                .addCommandHandler(new MateCommandHandler())
                .addCommandHandler(new NoticeCommandHandler())
                .addCommandHandler(new CircleCommandHandler())
                .addCommandHandler(new ThemeCommandHandler())
                .addCommandHandler(new SchoolCommandHandler())
                .addCommandHandler(new WebViewCommandHandler())
                .addCommandHandler(new LoginCommandHandler())
                .addCommandHandler(new MessageCommandHandler())
                .addCommandHandler(new WalkpetCommandHandler())
                .addCommandHandler(new ProfessionalCommandHandler())
                .addCommandHandler(new AccountCommandHandler())
                .addCommandHandler(new TopicCommandHandler())
                .addCommandHandler(new PostCommandHandler())
                .addCommandHandler(new RaiseCommandHandler())
                .addGeneralValueConverters()
                .build();
    }

    /**
     * Convenience form that always allows the unsupported-link toast when routing fails.
     */
    @Override
    public boolean executeCommand(String url) {
        return executeCommand(url, true);
    }

    /**
     * Returns the router's result unchanged. showMessage only decides whether a false result is
     * also reported to the user.
     */
    @Override
    public boolean executeCommand(String url, boolean showMessage) {
        // The device index link is routed to the pet handler's deviceindex command
        if ("youchong://pet/device/index".equals(url)) {
            // Only this exact string is rewritten. The same link with a query string or a trailing
            // slash reaches the router as is and is not mapped to deviceindex.
            url = "youchong://pet/deviceindex";
        }
        // The first argument is null. None of the handler methods below read their handlerObject
        // parameter, so nothing here depends on it.
        boolean result = mCommandRouter.executeCommand(null, url);
        // The toast needs a live activity as its context. When the reference has been cleared, a
        // false result is returned with no message even if showMessage is true.
        if (showMessage && !result && mActivityRef.get() != null) {
            ToastUtils.show(mActivityRef.get(), PetStringUtil.getString(R.string.no_support_petlink));
        }
        return result;
    }

    /**
     * Never consumes the back press; returns false whatever the state.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Commands for the user's own screens and other users' spaces. detail is the only command here
     * without the visitor check; every other one returns early when
     * InterceptUtils.interceptVistor() is true.
     */
    @HandlerAlias("user")
    public class UserCommandHandler extends CommandHandler {

        /**
         * Opens the space of any user by uid. It skips the visitor check, so this link acts even
         * in cases where the other user commands would stop.
         */
        @CommandAlias("detail")
        public void detail(Object handlerObject, @ParamAlias("uid") long uid) {
            if (mActivityRef.get() == null) {
                return;
            }

            UserSpaceActivity.launch(mActivityRef.get(), uid, null);
        }

        /**
         * Same destination as the edit command: both aliases lead to AccountInfoActivity after
         * identical checks.
         */
        @CommandAlias("update")
        public void update(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }

            if (mActivityRef.get() == null) {
                return;
            }

            AccountInfoActivity.launch(mActivityRef.get());
        }

        @CommandAlias("delivery")
        public void delivery(Object handlerObject, @ParamAlias("mode") int mode, @ParamAlias("addressId") long addressId) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }

            if (mActivityRef.get() == null) {
                return;
            }
            if (mode == 1) {// 商城
                // A zero or negative addressId counts as no chosen address, so the edit screen is
                // opened with three true flags instead of the list.
                if (addressId > 0) {
                    MyAddressListActivity.launchFromExchangeOrder(mActivityRef.get(), addressId);
                } else {
                    EditReceiveAddressActivity.launch(mActivityRef.get(), true, true, true);
                }
            } else if (mode == 2 || mode == 0) {
                MyAddressListActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("chat")
        public void chat(Object handlerObject, @ParamAlias("uid") long uid, @ParamAlias("callback") String callback) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }

            UserMessageActivity.launch(mActivityRef.get(), uid);
        }

        /**
         * Opens the list of chats, unlike chat, which targets a single uid.
         */
        @CommandAlias("message")
        public void message(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }

            if (mActivityRef.get() == null) {
                return;
            }

            MessageChatsActivity.launch(mActivityRef.get());
        }

        @CommandAlias("edit")
        public void edit(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }

            if (mActivityRef.get() == null) {
                return;
            }

            AccountInfoActivity.launch(mActivityRef.get());
        }

        @CommandAlias("level")
        public void level(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }

            if (mActivityRef.get() == null) {
                return;
            }

            // Every field is read straight from the login account, so this relies on
            // getLoginAccount() returning an account once the visitor check has passed. The avatar
            // URI is turned into a string for the URL.
            Account account = AccountManager.getInstance().getLoginAccount();
            String url = WebUrlConfig.getLevelUrl(account.getWebIconUri()
                    .toString(), account.getNickName(), account.getActiveDay(), account.getTodayActive(), account.isAuthFlag());
            // The level page is a web page in PublicWebViewActivity, titled with a fixed string
            // resource instead of a value from the link.
            PublicWebViewActivity.launch(mActivityRef.get(), url, PetStringUtil.getString(R.string.pet_text_747));
        }

        /**
         * Opens the coin task screen; myAccount below opens the coin account screen instead.
         */
        @CommandAlias("gold")
        public void gold(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }

            if (mActivityRef.get() == null) {
                return;
            }
            CoinTasksActivity.launch(mActivityRef.get());
        }

        @CommandAlias("set")
        public void set(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }
            SettingActivity.launch(mActivityRef.get());
        }

        @CommandAlias("collect")
        public void collect(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }
            MyFavoritesActivity.launch(mActivityRef.get());
        }

        /**
         * The uid decides which QR screen opens. uid 0 or below calls launch(activity) with no
         * user. uid 1001 calls launch(activity, 1001, null).
         */
        @CommandAlias("qrcod")
        public void qrcod(Object handlerObject, @ParamAlias("uid") long uid) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }
            if (uid <= 0) {
                QRcodeActivity.launch(mActivityRef.get());
            } else {
                QRcodeActivity.launch(mActivityRef.get(), uid, null);
            }
        }

        @CommandAlias("help")
        public void help(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }
            // Takes the uid from the login account, not from the link, so this opens the current
            // user's own space.
            UserSpaceActivity.launch(mActivityRef.get(), AccountManager.getInstance().getLoginAccount().getUid(), null);
        }

        @CommandAlias("myAccount")
        public void myAccount(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }
            CoinAccountActivity.launch(mActivityRef.get());
        }

        @CommandAlias("myGift")
        public void myGift(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }
            MyGiftActivity.launch(mActivityRef.get());
        }

        /**
         * starList and boysAndGirls both open DynamicRecommendActivity, each through its own
         * launch method, and both apply the visitor check first.
         */
        @CommandAlias("starList")
        public void starList(Object handlerObject) {
            // 星人榜
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }

            DynamicRecommendActivity.launchToStarList(mActivityRef.get());
        }

        @CommandAlias("boysAndGirls")
        public void boysAndGirls(Object handlerObject) {
            // 撩夫撩妻
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }

            DynamicRecommendActivity.launchToBoysAndGirls(mActivityRef.get());
        }
    }

    /**
     * Friend commands. Both apply the visitor check before reading the activity.
     */
    @HandlerAlias("friend")
    public class FriendCommandHandler extends CommandHandler {

        @CommandAlias("find")
        public void find(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }

        }

        /**
         * Same destination as invite/friend: both open AddFriendActivity after identical checks.
         */
        @CommandAlias("add")
        public void add(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }

            AddFriendActivity.launch(mActivityRef.get());
        }
    }

    /**
     * Pet commands. info and knowledge skip the visitor check; add, list, deviceindex, newList and
     * nears apply it.
     */
    @HandlerAlias("pet")
    public class PetCommandHandler extends CommandHandler {

        @CommandAlias("info")
        public void info(Object handlerObject, @ParamAlias("petId") long petId, @ParamAlias("uid") long uid) {
            if (mActivityRef.get() == null) {
                return;
            }

            PetSpaceActivity.launch(mActivityRef.get(), petId, uid, null);
        }

        @CommandAlias("add")
        public void add(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }

            AddPetActivity.launch(mActivityRef.get());
        }

        @CommandAlias("list")
        public void list(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }

            MyPetListActivity.launch(mActivityRef.get());
        }

        /**
         * Opens the tools type screen without the visitor check, like raise/knowledgeTool, which
         * opens a different tools screen.
         */
        @CommandAlias("knowledge")
        public void knowledge(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }

            ToolsTypeActivity.launch(mActivityRef.get());
        }

        @CommandAlias("deviceindex")
        public void deviceindex(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }

            HardwareActivity.launch(mActivityRef.get());
        }

        /**
         * Opens the new list in DynamicRecommendActivity. share/latest uses the same activity
         * through a different launch method and without a visitor check.
         */
        @CommandAlias("newList")
        public void newList(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }
            DynamicRecommendActivity.launchToNewList(mActivityRef.get());
        }

        @CommandAlias("nears")
        public void nears(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }
            DynamicRecommendActivity.launchToNears(mActivityRef.get());
        }
    }

    /**
     * Share commands. None apply the visitor check; choice and recommend reset the back stack to
     * MainActivity.
     */
    @HandlerAlias("share")
    public class ShareCommandHandler extends CommandHandler {

        /**
         * Same screen as dynamic/info with type 1, keyed by shareId.
         */
        @CommandAlias("info")
        public void info(Object handlerObject, @ParamAlias("shareId") long shareId) {
            if (mActivityRef.get() == null) {
                return;
            }

            ShareDetailActivity.launch(mActivityRef.get(), shareId);
        }

        @CommandAlias("choice")
        public void choice(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }

            // Order matters: MainActivity is launched on its show tab first, then every other
            // tracked activity is closed, so MainActivity remains to receive the events posted
            // below.
            MainActivity.launchToShow(mActivityRef.get());
            ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
            // Posted 200 ms later on the main thread instead of right away, so the events follow
            // the launch and the closing of other activities. JumpToShowEvent is posted before
            // JumpToChoiceSharesEvent.
            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusUtil.getInstance().getCommonEventBus().post(new JumpToShowEvent());
                    EventBusUtil.getInstance().getCommonEventBus().post(new JumpToChoiceSharesEvent());
                }
            }, 200);
        }

        @CommandAlias("latest")
        public void latest(Object handlerObject) {// 最新
            if (mActivityRef.get() == null) {
                return;
            }

            // Opens the latest list of DynamicRecommendActivity directly, without touching
            // MainActivity or the back stack.
            DynamicRecommendActivity.launchToLatest(mActivityRef.get());
        }

        @CommandAlias("recommend")
        public void recommend(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }

            // Same three steps as choice: launch MainActivity, close other activities, then after
            // 200 ms post JumpToShowEvent and, here, JumpToRecommendDynamicsEvent.
            MainActivity.launchToShow(mActivityRef.get());
            ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusUtil.getInstance().getCommonEventBus().post(new JumpToShowEvent());
                    EventBusUtil.getInstance().getCommonEventBus().post(new JumpToRecommendDynamicsEvent());
                }
            }, 200);
        }
    }

    @HandlerAlias("dynamic")
    public class DynamicCommandHandler extends CommandHandler {

        @CommandAlias("info")
        public void info(Object handlerObject, @ParamAlias("type") int type, @ParamAlias("targetId") long targetId) {
            if (mActivityRef.get() == null) {
                return;
            }

            if (type == 1) {
                ShareDetailActivity.launch(mActivityRef.get(), targetId);
            } else if (type == 2) {
                MomentsPostDetailActivity.launch(mActivityRef.get(), targetId);
            }
        }
    }

    @HandlerAlias("store")
    public class StoreCommandHandler extends CommandHandler {

        /**
         * Like shop/index without notab, but no JumpToMallEvent follows; the tab is chosen by
         * launchToMall alone before the other activities are closed.
         */
        @CommandAlias("index")
        public void index(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }

            MainActivity.launchToMall(mActivityRef.get());
            ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
        }
    }

    @HandlerAlias("goods")
    public class GoodsCommandHandler extends CommandHandler {

        @CommandAlias("detail")
        public void detail(Object handlerObject, @ParamAlias("goodsId") long goodsId) {
            if (mActivityRef.get() == null) {
                return;
            }
            Account account = AccountManager.getInstance().getLoginAccount();
            PublicWebViewActivity.launch(mActivityRef.get(), WebUrlConfig.getCoinShopDetailUrl(goodsId, account.getCoin(), false, 0), PetStringUtil
                    .getString(R.string.pet_text_1295));
        }

        /**
         * Opens the diamond charge screen; unlike goods/detail, it applies the visitor check
         * first.
         */
        @CommandAlias("diamondList")
        public void diamondList(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }
            DiamondChargeActivity.launch(mActivityRef.get());
        }
    }

    /**
     * Help commands. Only add applies the visitor check; index, info and expertDetail open screens
     * for anyone while the activity is alive.
     */
    @HandlerAlias("help")
    public class HelpCommandHandler extends CommandHandler {

        @CommandAlias("index")
        public void index(Object handlerObject, @ParamAlias("type") int type) {
            if (mActivityRef.get() == null) {
                return;
            }

            ExpertHelpActivity.launch(mActivityRef.get(), type);
        }

        @CommandAlias("add")
        public void add(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }

            ExpertHelpPublishActivity.launch(mActivityRef.get());
        }

        @CommandAlias("info")
        public void info(Object handlerObject, @ParamAlias("helpId") long helpId) {
            if (mActivityRef.get() == null) {
                return;
            }

            ExpertHelpDetailActivity.launch(mActivityRef.get(), helpId);
        }

        /**
         * Opens the professional space for the given uid, not the generic UserSpaceActivity used
         * by user/detail.
         */
        @CommandAlias("expertDetail")
        public void expertDetail(Object handlerObject, @ParamAlias("uid") long uid) {
            if (mActivityRef.get() == null) {
                return;
            }

            ProfessionalSpaceActivity.launch(mActivityRef.get(), uid);
        }
    }

    @HandlerAlias("news")
    public class NewsCommandHandler extends CommandHandler {

        @CommandAlias("info")
        public void info(Object handlerObject, @ParamAlias("newsId") long newsId, @ParamAlias("showType") int showType,
                         @ParamAlias("redirectUrl") String redirectUrl, @ParamAlias("openType") int openType) {
            if (mActivityRef.get() == null) {
                return;
            }
            if (showType == 1) {
                NewsDetailActivity.launch(mActivityRef.get(), newsId, false);
            } else if (showType == 2) {
                NewsImageTextActivity.launch(mActivityRef.get(), newsId, false);
            } else if (showType == 4 || showType == 3) {
                NewsVideoDetailActivity.launch(mActivityRef.get(), newsId, false);
            } else if (showType == 5 || showType == 6) {
                PublicWebViewFullScreenActivity.launch(mActivityRef.get(), redirectUrl,
                        "");
            } else if (showType == 7) {
                PublicWebViewActivity.launch(mActivityRef.get(), redirectUrl,
                        "");
            }
            // Runs after the branch for every showType, including values that opened nothing, so
            // newsId is stored as read for the login account whenever the activity is alive.
            NewsController.getInstance().saveReadNewsId(newsId, AccountManager.getInstance().getLoginAccount());
        }

        /**
         * Opens the news list screen. Routed under news like info, but it takes no parameters.
         */
        @CommandAlias("list")
        public void list(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }
            NewsActivity.launch(mActivityRef.get());
        }
    }

    /**
     * Registered under the alias "activity", so links name that alias rather than anything derived
     * from the class name.
     */
    @HandlerAlias("activity")
    public class PartysCommandHandler extends CommandHandler {

        @CommandAlias("info")
        public void info(Object handlerObject, @ParamAlias("activityId") long activityId, @ParamAlias("type") int type) {
            // type 修图 1 辩论 5 弹图 4 文字3
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }
            // type 1 opens the weekly detail, 3 the text detail, 4 the vote detail and 5 the
            // debate detail. Type 2, 0 and any other value fall to default and open nothing.
            switch (type) {
                case 1:
                    PartyWeeklyDetailActivity.launch(mActivityRef.get(), activityId);
                    break;
                case 3:
                    PartyTextDetailAcivity.launch(mActivityRef.get(), activityId);
                    break;
                case 4:
                    PartyDetailVoteAcivity.launch(mActivityRef.get(), activityId);
                    break;
                case 5:
                    PartyDetailDebateAcivity.launch(mActivityRef.get(), activityId);
                    break;
                default:
                    break;
            }
        }

    }

    @HandlerAlias("invite")
    public class InviteFriendCommandHandler extends CommandHandler {

        /**
         * Same destination as friend/add: AddFriendActivity after the visitor and activity checks.
         */
        @CommandAlias("friend")
        public void friend(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }
            AddFriendActivity.launch(mActivityRef.get());
        }

    }

    // 百科
    @HandlerAlias("baike")
    public class WikiCommandHandler extends CommandHandler {

        /**
         * Opens the breed choice screen; disease below opens the matching disease choice screen.
         * Neither applies the visitor check.
         */
        @CommandAlias("breed")
        public void breed(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }
            BreedWikiChoiceRaceActivity.launch(mActivityRef.get());
        }

        @CommandAlias("disease")
        public void disease(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }
            DiseaseWikiChoiceRaceActivity.launch(mActivityRef.get());
        }

    }

    // 排行
    @HandlerAlias("rank")
    public class RankCommandHandler extends CommandHandler {

        @CommandAlias("day")
        public void day(Object handlerObject, @ParamAlias("date") long date) {
            if (mActivityRef.get() == null) {
                return;
            }
            if (date > 0) {
                ShareDayRankActivity.launch(mActivityRef.get(), date);
            } else {
                ShareRankActivity.launch(mActivityRef.get(), ShareRankActivity.TAP_DAY);
            }
        }

        /**
         * Opens the same ShareRankActivity as day's fallback, but on the TAP_HISTORY tab.
         */
        @CommandAlias("history")
        public void history(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }
            ShareRankActivity.launch(mActivityRef.get(), ShareRankActivity.TAP_HISTORY);
        }

    }

    /**
     * Both commands apply the visitor check. list opens FaceCenterActivity and info opens
     * FaceDetailActivity for mapsId.
     */
    @HandlerAlias("maps")
    public class MapsCommandHandler extends CommandHandler {

        @CommandAlias("list")
        public void list(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }
            FaceCenterActivity.launch(mActivityRef.get());
        }

        @CommandAlias("info")
        public void info(Object handlerObject, @ParamAlias("mapsId") long mapsId) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }
            FaceDetailActivity.launch(mActivityRef.get(), mapsId);
        }
    }

    @HandlerAlias("shop")
    public class ShopCommandHandler extends CommandHandler {

        @CommandAlias("index")
        public void index(Object handlerObject, @ParamAlias("notab") int notab) {
            if (mActivityRef.get() == null) {
                return;
            }
            if (notab == 1) {
                MallActivity.launch(mActivityRef.get());
            } else {
                MainActivity.launchToMall(mActivityRef.get());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBusUtil.getInstance().getCommonEventBus().post(new JumpToMallEvent());
                    }
                }, 200);
            }
        }

        @CommandAlias("open")
        public void open(Object handlerObject, @ParamAlias("url") String url) {
            if (mActivityRef.get() == null) {
                return;
            }
            PublicWebViewActivity.launch(mActivityRef.get(), url, "");
        }
    }

    /**
     * Local business commands. index opens ShopMainActivity and info opens ShopDetailActivity for
     * businessId; neither applies the visitor check.
     */
    @HandlerAlias("business")
    public class BusinessCommandHandler extends CommandHandler {

        @CommandAlias("index")
        public void index(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }
            ShopMainActivity.launch(mActivityRef.get());
        }

        @CommandAlias("info")
        public void info(Object handlerObject, @ParamAlias("businessId") long businessId) {
            if (mActivityRef.get() == null) {
                return;
            }
            ShopDetailActivity.launch(mActivityRef.get(), businessId);
        }

    }

    @HandlerAlias("game")
    public class GameCommandHandler extends CommandHandler {

        /**
         * The link command is "list" although the Java method is named index; the router goes by
         * the CommandAlias.
         */
        @CommandAlias("list")
        public void index(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }
            GameActivity.launch(mActivityRef.get());
        }

        @CommandAlias("info")
        public void info(Object handlerObject, @ParamAlias("gameId") long gameId) {
            if (mActivityRef.get() == null) {
                return;
            }

            GameDetailActivity.launch(mActivityRef.get(), gameId);
        }

    }

    @HandlerAlias("html")
    public class OpenCommandHandler extends CommandHandler {

        /**
         * Generic web link: any url from the link is opened in PublicWebViewActivity with an empty
         * title. No visitor check is applied.
         */
        @CommandAlias("open")
        public void open(Object handlerObject, @ParamAlias("url") String url) {
            if (mActivityRef.get() == null) {
                return;
            }
            PublicWebViewActivity.launch(mActivityRef.get(), url, "");
        }

    }

    /**
     * Adoption commands: list opens the adoption list and info opens the detail for adoptId, both
     * without the visitor check.
     */
    @HandlerAlias("adopt")
    public class AdoptCommandHandler extends CommandHandler {

        @CommandAlias("list")
        public void list(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }

            AdoptPetActivity.launch(mActivityRef.get());
        }

        @CommandAlias("info")
        public void info(Object handlerObject, @ParamAlias("adoptId") long adoptId) {
            if (mActivityRef.get() == null) {
                return;
            }
            AdoptDetailActivity.launch(mActivityRef.get(), adoptId);
        }
    }

    /**
     * Mating commands, mirroring adopt: list opens MatePetActivity and info opens
     * MateDetailActivity for mateId.
     */
    @HandlerAlias("mate")
    public class MateCommandHandler extends CommandHandler {

        @CommandAlias("list")
        public void list(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }

            MatePetActivity.launch(mActivityRef.get());
        }

        @CommandAlias("info")
        public void info(Object handlerObject, @ParamAlias("mateId") long mateId) {
            if (mActivityRef.get() == null) {
                return;
            }

            MateDetailActivity.launch(mActivityRef.get(), mateId);
        }
    }

    @HandlerAlias("notice")
    public class NoticeCommandHandler extends CommandHandler {

        @CommandAlias("info")
        public void info(Object handlerObject, @ParamAlias("petId") long petId, @ParamAlias("type") int type) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }

            DisplayNoticeActivity.launch(mActivityRef.get(), type, petId);
        }

    }

    /**
     * Circle commands. None apply the visitor check, and homePage is the only one that resets the
     * back stack.
     */
    @HandlerAlias("circle")
    public class CircleCommandHandler extends CommandHandler {

        @CommandAlias("info")
        public void info(Object handlerObject, @ParamAlias("circleId") long circleId) {
            if (mActivityRef.get() == null) {
                return;
            }

            MomentsDetailActivity.launch(mActivityRef.get(), circleId);
        }

        @CommandAlias("postInfo")
        public void postInfo(Object handlerObject, @ParamAlias("postId") long postId, @ParamAlias("circleId") long circleId) {
            if (mActivityRef.get() == null) {
                return;
            }
            MomentsPostDetailActivity.launch(mActivityRef.get(), postId);
        }

        @CommandAlias("homePage")
        public void homePage(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }

            // Same launch, close and delayed-post sequence as share/choice, but the second event
            // after JumpToShowEvent is JumpToMomentsEvent.
            MainActivity.launchToShow(mActivityRef.get());
            ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusUtil.getInstance().getCommonEventBus().post(new JumpToShowEvent());
                    EventBusUtil.getInstance().getCommonEventBus().post(new JumpToMomentsEvent());
                }
            }, 200);
        }

        @CommandAlias("list")
        public void list(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }
            MomentsListActivity.launch(mActivityRef.get());
        }

        /**
         * Opens the section detail for sectionId, a separate screen from the circle detail opened
         * by info.
         */
        @CommandAlias("sectionInfo")
        public void sectionInfo(Object handlerObject, @ParamAlias("sectionId") long sectionId) {
            if (mActivityRef.get() == null) {
                return;
            }
            SectionDetailActivity.launch(mActivityRef.get(), sectionId);
        }
    }

    @HandlerAlias("theme")
    public class ThemeCommandHandler extends CommandHandler {

        /**
         * Opens the theme list only after the visitor and activity checks.
         */
        @CommandAlias("list")
        public void list(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }
            ThemeListActivity.launch(mActivityRef.get());
        }

    }

    @HandlerAlias("school")
    public class SchoolCommandHandler extends CommandHandler {

        @CommandAlias("newsInfo")
        public void info(Object handlerObject, @ParamAlias("newsId") long newsId, @ParamAlias("showType") int showType) {

            if (showType == 1 || showType == 0) {
                StudyDetailActivity.launch(mActivityRef.get(), newsId);
            } else if (showType == 2) {
                StudyImageTextActivity.launch(mActivityRef.get(), newsId);
            } else if (showType == 3 || showType == 4) {
                StudyVideoDetailActivity.launch(mActivityRef.get(), newsId);
            }
        }

    }

    @HandlerAlias("webView")
    public class WebViewCommandHandler extends CommandHandler {

        @CommandAlias("close")
        public void close(Object handlerObject) {
            if (mActivityRef.get() != null) {
                mActivityRef.get().finish();
            }
        }

        @CommandAlias("fullScreen")
        public void fullScreen(Object handlerObject, @ParamAlias("url") String url, @ParamAlias("currentTime") int currentTime) {
            if (mActivityRef.get() == null) {
                return;
            }
            NewsVideoFullScreenActivity.launch(mActivityRef.get(), url, currentTime);
        }
    }

    @HandlerAlias("login")
    public class LoginCommandHandler extends CommandHandler {

        @CommandAlias("evoke")
        public void evoke(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }
            // 登录
            StartActivity.launch(mActivityRef.get());
        }
    }

    /**
     * Message list commands. Both apply the visitor check; review opens comment messages and like
     * opens the liking users list through launchFormMessage.
     */
    @HandlerAlias("message")
    public class MessageCommandHandler extends CommandHandler {

        @CommandAlias("review")
        public void review(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }
            CommentMessagesActivity.launch(mActivityRef.get());
        }

        @CommandAlias("like")
        public void like(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }
            LikeUserListActivity.launchFormMessage(mActivityRef.get());
        }
    }

    @HandlerAlias("walk")
    public class WalkpetCommandHandler extends CommandHandler {

        @CommandAlias("index")
        public void index(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }
            if (mActivityRef.get() instanceof PetstarActivity) {
                WalkPetManager.getInstance().gotoWalkPet((PetstarActivity) mActivityRef.get(), AccountManager.getInstance().getLoginAccount());
            }
        }
    }

    /**
     * Tool commands. Only tallyBook applies the visitor check; the weight, age and dosage tools
     * open for anyone while the activity is alive.
     */
    @HandlerAlias("tool")
    public class ToolCommandHandler extends CommandHandler {

        @CommandAlias("weightTest")
        public void weightTest(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }
            WeightManagerActivity.launch(mActivityRef.get());
        }

        @CommandAlias("ageConvert")
        public void ageConvert(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }
            AgeConvertActivity.launch(mActivityRef.get());
        }

        @CommandAlias("medicineCalculate")
        public void medicineCalculate(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }
            DrugsDosageActivity.launch(mActivityRef.get());
        }

        @CommandAlias("tallyBook")
        public void tallyBook(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }
            TallyMainActivity.launch(mActivityRef.get());
        }
    }

    @HandlerAlias("professional")
    public class ProfessionalCommandHandler extends CommandHandler {

        /**
         * Routed as "taskList" although the method is named info; it opens the professional
         * invitation screen after the visitor check.
         */
        @CommandAlias("taskList")
        public void info(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }
            ProssfessionalInvitedActivity.launch(mActivityRef.get());
        }
    }

    @HandlerAlias("account")
    public class AccountCommandHandler extends CommandHandler {

        /**
         * Routed as "bindPhone". It opens BindMobileActivity through launchFromAuthentication, not
         * a general launch, after the visitor check.
         */
        @CommandAlias("bindPhone")
        public void info(Object handlerObject) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            if (mActivityRef.get() == null) {
                return;
            }

            BindMobileActivity.launchFromAuthentication(mActivityRef.get());
        }
    }

    @HandlerAlias("topic")
    public class TopicCommandHandler extends CommandHandler {

        @CommandAlias("info")
        public void info(Object handlerObject, @ParamAlias("topicId") long topicId) {
            if (mActivityRef.get() == null) {
                return;
            }
            TopicDetailActivity.launch(mActivityRef.get(), topicId);
        }

    }

    @HandlerAlias("post")
    public class PostCommandHandler extends CommandHandler {

        @CommandAlias("publish")
        public void publish(Object handlerObject, @ParamAlias("type") int type, @ParamAlias("targetId") long id,
                            @ParamAlias("title") String title) {
            if (mActivityRef.get() == null) {
                return;
            }

            if (type == 1) {
                MomentPostPublishActivity.launchFromMoment(mActivityRef.get(), id);
            } else if (type == 2) {
                MomentPostPublishActivity.launchFromTopic(mActivityRef.get(), String.valueOf(id), title);
            }
        }

    }

    /**
     * Raising commands. None apply the visitor check, and none close other activities or post
     * events.
     */
    @HandlerAlias("raise")
    public class RaiseCommandHandler extends CommandHandler {
        @CommandAlias("todayList")
        public void todayList(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }
            RaiseArticleListActivity.launch(mActivityRef.get());
        }

        @CommandAlias("knowledgeTool")
        public void knowledgeTool(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }
            // Opens the raising tools screen with its flag set to true.
            RaiseToolsActivity.launch(mActivityRef.get(), true);
        }

        @CommandAlias("index")
        public void index(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }
            // Switches to MainActivity's raising section through launchToRaise only. Unlike
            // store/index, it does not close other activities or post a follow-up event.
            MainActivity.launchToRaise(mActivityRef.get());
        }

        @CommandAlias("articleInfo")
        public void articleInfo(Object handlerObject, @ParamAlias("categoryId") int categoryId, @ParamAlias("articleId") long articleId) {
            if (mActivityRef.get() == null) {
                return;
            }

            if (categoryId == 1 || categoryId == 2) {
                RaiseArticleDetailActivity.launch(mActivityRef.get(), articleId);
            } else if (categoryId == 3) {
                TrainDetailActivity.launch(mActivityRef.get(), articleId);
            }
        }

        @CommandAlias("topicList")
        public void topicList(Object handlerObject) {
            if (mActivityRef.get() == null) {
                return;
            }
            RaiseTopicListActivity.launch(mActivityRef.get());
        }

        /**
         * Opens the raising topic detail for topicId, separate from the moments topic screen used
         * by topic/info.
         */
        @CommandAlias("topicInfo")
        public void topicInfo(Object handlerObject, @ParamAlias("topicId") long topicId) {
            if (mActivityRef.get() == null) {
                return;
            }
            RaiseTopicDetailActivity.launch(mActivityRef.get(), topicId);
        }

    }


}
