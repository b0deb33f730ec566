/*
 * Keeps one fixed table of notice templates per breed, built once when the class loads, and offers
 * lookups on it along with remote commands that change a pet's notice state. The lookup methods
 * only read the static list. Each remote method wraps one HttpPetStore call in a controller that
 * the base class runs. Open, close, finish and reopen post a PetNoticeChangeEvent on the common
 * event bus from onPostRun, with a code of 1, 2, 3 or 1 and a next time, while delay and ignore
 * post nothing. Further helpers build display arrays for vaccine brands, day choices and notice
 * names.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.NoticeBean;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.store.remote.HttpPetStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import dravidor.client.android.controller.R;

/**
 * 宠物提醒管理
 */
public class NoticeController extends BaseControllers {

    /**
     * Private so that the only instance is the one that SingletonHolder creates.
     */
    private NoticeController() {

    }

    /**
     * Holder idiom: the JVM initialises SingletonHolder once, on the first call here, so the
     * instance is built lazily and only once.
     */
    public static NoticeController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Shared by every caller and filled only by the static block below. The getAll methods copy
     * the list but not its beans, so changing a returned bean changes this table.
     */
    private static List<NoticeBean> sNoticeBeans = new ArrayList<>();

    // 品种：1 狗，2 猫
    static {
        // The first argument is the breed (1 dog, 2 cat) and the second is the notice type. A
        // (breed, type) pair must stay unique, because getNoticeByBreedAndType returns the first
        // match. List order is insertion order.
        sNoticeBeans.add(new NoticeBean(1, 1,
                PetStringUtil.getString(R.string.pet_text_1091),
                PetStringUtil.getString(R.string.pet_text_2287),
                0, 5,
                PetStringUtil.getString(R.string.pet_text_2288)));
        sNoticeBeans.add(new NoticeBean(1, 2,
                PetStringUtil.getString(R.string.pet_text_1386),
                PetStringUtil.getString(R.string.pet_text_2289),
                0, 5,
                PetStringUtil.getString(R.string.pet_text_2290)));
        sNoticeBeans.add(new NoticeBean(1, 3,
                PetStringUtil.getString(R.string.pet_text_2219),
                PetStringUtil.getString(R.string.pet_text_2291),
                0, 5,
                PetStringUtil.getString(R.string.pet_text_2292)));
        // Read once at class load, so the value below stays fixed for the life of the process.
        // Calendar.MONTH is zero-based, so 3..8 covers April to September. A class loaded in May
        // (MONTH 4) gives 8, and one loaded in December (MONTH 11) gives 15, as the fourth
        // constructor argument of dog type 4.
        Calendar calendar = Calendar.getInstance();
        sNoticeBeans.add(new NoticeBean(1, 4,
                PetStringUtil.getString(R.string.pet_text_2225),
                PetStringUtil.getString(R.string.pet_text_2293),
                calendar.get(Calendar.MONTH) >= 3 && calendar.get(Calendar.MONTH) <= 8 ? 8 : 15, 3,
                PetStringUtil.getString(R.string.pet_text_2294)));
        sNoticeBeans.add(new NoticeBean(1, 5,
                PetStringUtil.getString(R.string.pet_text_2226),
                PetStringUtil.getString(R.string.pet_text_2313),
                365, 5,
                PetStringUtil.getString(R.string.pet_text_2296)));
        sNoticeBeans.add(new NoticeBean(1, 6,
                PetStringUtil.getString(R.string.pet_text_2227),
                PetStringUtil.getString(R.string.pet_text_2297),
                15, 3,
                PetStringUtil.getString(R.string.pet_text_2298)));
        sNoticeBeans.add(new NoticeBean(1, 7,
                PetStringUtil.getString(R.string.pet_text_2228),
                PetStringUtil.getString(R.string.pet_text_2299),
                7, 2,
                PetStringUtil.getString(R.string.pet_text_2300)));
        sNoticeBeans.add(new NoticeBean(1, 8,
                PetStringUtil.getString(R.string.pet_text_2229),
                PetStringUtil.getString(R.string.pet_text_2301),
                30, 5,
                PetStringUtil.getString(R.string.pet_text_2302)));
        sNoticeBeans.add(new NoticeBean(1, 9,
                PetStringUtil.getString(R.string.pet_text_2230),
                PetStringUtil.getString(R.string.pet_text_2303),
                7, 2,
                PetStringUtil.getString(R.string.pet_text_2304)));
        sNoticeBeans.add(new NoticeBean(1, 10,
                PetStringUtil.getString(R.string.pet_text_2231),
                PetStringUtil.getString(R.string.pet_text_2305),
                7, 2,
                PetStringUtil.getString(R.string.pet_text_2306)));
        sNoticeBeans.add(new NoticeBean(1, 11,
                PetStringUtil.getString(R.string.pet_text_2232),
                PetStringUtil.getString(R.string.pet_text_2307),
                7, 2,
                PetStringUtil.getString(R.string.pet_text_2308)));

        // Cat entries exist only for types 1 to 5, 10 and 11. A lookup of breed 2 with types 6 to
        // 9 therefore finds nothing and returns null. Cat type 4 uses a fixed 30 rather than the
        // seasonal value.
        sNoticeBeans.add(new NoticeBean(2, 1,
                PetStringUtil.getString(R.string.pet_text_1091),
                PetStringUtil.getString(R.string.pet_text_2309),
                0, 5,
                PetStringUtil.getString(R.string.pet_text_2288)));
        sNoticeBeans.add(new NoticeBean(2, 2,
                PetStringUtil.getString(R.string.pet_text_1386),
                PetStringUtil.getString(R.string.pet_text_2310),
                0, 5,
                PetStringUtil.getString(R.string.pet_text_2290)));
        sNoticeBeans.add(new NoticeBean(2, 3,
                PetStringUtil.getString(R.string.pet_text_2219),
                PetStringUtil.getString(R.string.pet_text_2311),
                0, 5,
                PetStringUtil.getString(R.string.pet_text_2292)));
        sNoticeBeans.add(new NoticeBean(2, 4,
                PetStringUtil.getString(R.string.pet_text_2225),
                PetStringUtil.getString(R.string.pet_text_2312),
                30, 5,
                PetStringUtil.getString(R.string.pet_text_2294)));
        sNoticeBeans.add(new NoticeBean(2, 5,
                PetStringUtil.getString(R.string.pet_text_2226),
                PetStringUtil.getString(R.string.pet_text_2313),
                365, 5,
                PetStringUtil.getString(R.string.pet_text_2296)));
        sNoticeBeans.add(new NoticeBean(2, 10,
                PetStringUtil.getString(R.string.pet_text_2231),
                PetStringUtil.getString(R.string.pet_text_2314),
                7, 2,
                PetStringUtil.getString(R.string.pet_text_2306)));
        sNoticeBeans.add(new NoticeBean(2, 11,
                PetStringUtil.getString(R.string.pet_text_2232),
                PetStringUtil.getString(R.string.pet_text_2315),
                7, 2,
                PetStringUtil.getString(R.string.pet_text_2308)));
    }

    /**
     * 获取狗狗的提醒消息
     */
    public List<NoticeBean> getAllDogNotices() {
        // Builds a new list on each call, so callers may add to it or sort it without touching the
        // shared table. The order follows insertion, types 1 to 11.
        List<NoticeBean> list = new ArrayList<>();
        for (NoticeBean noticeBean : sNoticeBeans) {
            if (noticeBean.breedId == 1) {
                list.add(noticeBean);
            }
        }
        return list;
    }

    /**
     * 获取猫猫的提醒消息
     */
    public List<NoticeBean> getAllCatNotices() {
        // Same filter for breed 2, which yields the seven cat entries in insertion order.
        List<NoticeBean> list = new ArrayList<>();
        for (NoticeBean noticeBean : sNoticeBeans) {
            if (noticeBean.breedId == 2) {
                list.add(noticeBean);
            }
        }
        return list;
    }

    /**
     * 根据品种和提醒类型获取单个提醒消息
     */
    public NoticeBean getNoticeByBreedAndType(int breedId, int noticeType) {
        // Breed ids other than 1 and 2 return at once. The scan below would also end in null for
        // them.
        if (breedId != 1 && breedId != 2) {
            return null;
        }

        // Linear scan over every template. It returns the first breed and type match, or null when
        // none exists.
        for (NoticeBean noticeBean : sNoticeBeans) {
            if (noticeBean.breedId == breedId && noticeBean.noticeType == noticeType) {
                return noticeBean;
            }
        }
        return null;
    }

    /**
     * 用户设置的单笔提醒消息
     */
    public Controller getPetNoticeHistory(final Account account, final long petId, final int noticeType, final Listener<GetPetNoticeHistoryBean> listener) {
        // A fixed name plus petId and noticeType make up the cache params, and the result comes
        // through runDataController, unlike the command methods below, which take no cache params.
        ControllerCacheParams cacheParams = new ControllerCacheParams(true, true, "PetNoticeHistory", petId, noticeType);
        return runDataController(cacheParams, account, listener, new ControllerRunnable<GetPetNoticeHistoryBean>() {
            @Override
            public GetPetNoticeHistoryBean run(Controller controller) {
                // The controller's tag goes to the store call, which performs the request on the
                // thread that runDataController chooses.
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petNoticeHistory(controller.getTag(), petId, noticeType);
            }
        });
    }

    /**
     * 开始某项提醒
     *
     * @param nextTime 设置的第一次提醒时间
     */
    public Controller petNoticeOpen(final Account account, final long petId, final int noticeType, final int immuneStage, final int immuneBrand, final long lastTime, final long nextTime, final int noticeDay, Listener<Boolean> listener) {
        // No cache params here: runCommandController sends the change straight to the store.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petNoticeOpen(controller.getTag(), petId, noticeType, immuneStage, immuneBrand, lastTime, nextTime, noticeDay);
            }

            @Override
            public void onPostRun(Controller controller, Boolean data) {
                super.onPostRun(controller, data);
                // Code 1 carries the caller's own nextTime, not a value from the response. The
                // Boolean result is not checked before posting.
                EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(1, petId, noticeType, nextTime));
            }
        });
    }

    /**
     * 取消某项提醒
     */
    public Controller petNoticeClose(final Account account, final long petId, final int noticeType, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petNoticeClose(controller.getTag(), petId, noticeType);
            }

            @Override
            public void onPostRun(Controller controller, Boolean data) {
                super.onPostRun(controller, data);
                // Code 2 marks the notice as closed, and 0L stands in for the next time because no
                // further notice is scheduled.
                EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(2, petId, noticeType, 0L));
            }
        });
    }

    /**
     * 延迟提醒
     */
    public Controller delayNotice(final Account account, final long petId, final int noticeType, final int day, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).delayNotice(controller.getTag(), petId, noticeType, day);
            }

            // This override only calls super, so delaying a notice posts no PetNoticeChangeEvent.
            // ignoreNotice behaves the same way.
            @Override
            public void onPostRun(Controller controller, Boolean data) {
                super.onPostRun(controller, data);
            }
        });
    }

    /**
     * 忽略提醒
     */
    public Controller ignoreNotice(final Account account, final long petId, final int noticeType, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).ignoreNotice(controller.getTag(), petId, noticeType);
            }

            @Override
            public void onPostRun(Controller controller, Boolean data) {
                super.onPostRun(controller, data);
            }
        });
    }

    /**
     * 完成提醒
     *
     * @param lastTime 提醒完成的时间
     */
    public Controller petNoticeFinish(final Account account, final long petId, final int noticeType, final long lastTime, Listener<GetPetNoticeHistoryBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GetPetNoticeHistoryBean>() {
            @Override
            public GetPetNoticeHistoryBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petNoticeFinish(controller.getTag(), petId, noticeType, lastTime);
            }

            @Override
            public void onPostRun(Controller controller, GetPetNoticeHistoryBean data) {
                super.onPostRun(controller, data);
                // Code 3 takes nextTime from the server's response rather than from lastTime. The
                // event therefore carries whatever schedule the server worked out after
                // completion.
                EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(3, petId, noticeType, data.notice.nextTime));
            }
        });
    }

    /**
     * 重启提醒助手
     */
    public Controller petNoticeReOpen(final Account account, final long petId, final int noticeType, Listener<GetPetNoticeHistoryBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GetPetNoticeHistoryBean>() {
            @Override
            public GetPetNoticeHistoryBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petNoticeReOpen(controller.getTag(), petId, noticeType);
            }

            @Override
            public void onPostRun(Controller controller, GetPetNoticeHistoryBean data) {
                super.onPostRun(controller, data);
                // Posts code 1, the same code as petNoticeOpen, but the next time comes from the
                // response because the caller passes none.
                EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(1, petId, noticeType, data.notice.nextTime));
            }
        });
    }

    /**
     * 返回根据品种类型判定相应的疫苗品牌
     */
    public String[] getImmuneBrand(int breedId) {
        // Builds a new array on each call. Dogs get six brands and cats four, and both arrays end
        // with the same pet_text_2321 entry. Any other breed id returns null.
        if (breedId == 1) {
            return new String[]{PetStringUtil.getString(R.string.pet_text_2316),
                    PetStringUtil.getString(R.string.pet_text_2317),
                    PetStringUtil.getString(R.string.pet_text_2318),
                    PetStringUtil.getString(R.string.pet_text_2319),
                    PetStringUtil.getString(R.string.pet_text_2320),
                    PetStringUtil.getString(R.string.pet_text_2321)};

        } else if (breedId == 2) {
            return new String[]{PetStringUtil.getString(R.string.pet_text_2322),
                    PetStringUtil.getString(R.string.pet_text_2323),
                    PetStringUtil.getString(R.string.pet_text_2324),
                    PetStringUtil.getString(R.string.pet_text_2321)};
        }

        return null;
    }

    /**
     * 获取幾天选项
     */
    public String[] getNoticeDayArray(int maxDay) {
        // A negative maxDay returns null, while 0 gives a one-element array that holds only the
        // index-0 text.
        if (maxDay < 0) {
            return null;
        }
        // The length is maxDay + 1, so each index equals its day count. For maxDay 3 the result is
        // [pet_text_483, format(1), format(2), format(3)].
        String[] dayArray = new String[maxDay + 1];
        dayArray[0] = PetStringUtil.getString(R.string.pet_text_483);

        for (int i = 1; i < dayArray.length; i++) {
            // String.format uses the default locale to fill the number into the notice_alarm_front
            // pattern.
            dayArray[i] = String.format(PetStringUtil.getString(R.string.notice_alarm_front), i);
        }
        return dayArray;
    }

    /**
     * 助手信息
     */
    public Controller getPetNoticeInfo(final Account account, final long petId, final int noticeType, final Listener<GetPetNoticeHistoryBean> listener) {
        // Built the same way as getPetNoticeHistory, but under the name "PetNoticeInfo" and
        // calling petNoticeInfo on the store.
        ControllerCacheParams cacheParams = new ControllerCacheParams(true, true, "PetNoticeInfo", petId, noticeType);
        return runDataController(cacheParams, account, listener, new ControllerRunnable<GetPetNoticeHistoryBean>() {
            @Override
            public GetPetNoticeHistoryBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petNoticeInfo(controller.getTag(), petId, noticeType);
            }
        });
    }

    /**
     * 根据提醒标号获取提醒名称
     */
    public String getName(int noticeType) {
        String name = "";
        // Index 0 is an empty placeholder, so each notice type 1 to 11 maps straight to its own
        // index.
        String[] nameArray = new String[]{
                "", PetStringUtil.getString(R.string.vaccinated),
                PetStringUtil.getString(R.string.pet_text_1386),
                PetStringUtil.getString(R.string.pet_text_2219),
                PetStringUtil.getString(R.string.pet_text_2225),
                PetStringUtil.getString(R.string.pet_text_2226),
                PetStringUtil.getString(R.string.pet_text_2227),
                PetStringUtil.getString(R.string.pet_text_2228),
                PetStringUtil.getString(R.string.pet_text_2229),
                PetStringUtil.getString(R.string.pet_text_2230),
                PetStringUtil.getString(R.string.pet_text_2231),
                PetStringUtil.getString(R.string.pet_text_2232)};
        // A type of 12 or more fails this check, and the method returns the empty default.
        if (noticeType < nameArray.length) {
            name = nameArray[noticeType];
        }
        return name;
    }

    /**
     * Loaded only when getInstance first reads INSTANCE.
     */
    private static class SingletonHolder {
        public static final NoticeController INSTANCE = new NoticeController();
    }

}
