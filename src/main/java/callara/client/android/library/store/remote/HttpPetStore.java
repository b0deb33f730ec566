/*
 * Declares the Pet server calls as methods with no bodies. Every method is bound to
 * PetHttpProtocol without a @ProtocolHost, takes a leading @ProtocolTag String and names its other
 * arguments with @ProtocolParam. The calls cover adding and editing a pet, breed and food lookups,
 * pet records and notices. Each single-field edit takes petId and one new value and returns
 * Boolean. Notice calls pair petId with an int noticeType.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.PetEventGroupListBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.http.bean.AddPetBean;
import callara.client.android.library.http.bean.GetHotPetBreedsBean;
import callara.client.android.library.http.bean.GetNoticeCalendarListBean;
import callara.client.android.library.http.bean.GetPetBreedsBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.http.bean.GetPetFoodListBean;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;
import callara.client.android.library.http.bean.PetPhotoListBean;
import callara.client.android.library.http.protocol.PetHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Server calls of Pet, routed by HttpStoreManager through PetHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpPetStore {

    /**
     * The overload that includes the int sterilization value. birthday and goHomeTime are passed
     * as Strings, not as numeric times.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    AddPetBean addPet(@ProtocolTag String tag, @ProtocolParam(name = "name") String name, @ProtocolParam(name = "iconUrl") String iconUrl, @ProtocolParam(name = "gender") int gender, @ProtocolParam(name = "breed") long breed, @ProtocolParam(name = "birthday") String birthday, @ProtocolParam(name = "goHomeTime") String goHomeTime, @ProtocolParam(name = "sterilization") int sterilization);

    /**
     * Same as the first addPet but without sterilization, so Java selects this overload for the
     * seven-argument form.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    AddPetBean addPet(@ProtocolTag String tag, @ProtocolParam(name = "name") String name, @ProtocolParam(name = "iconUrl") String iconUrl, @ProtocolParam(name = "gender") int gender, @ProtocolParam(name = "breed") long breed, @ProtocolParam(name = "birthday") String birthday, @ProtocolParam(name = "goHomeTime") String goHomeTime);

    /**
     * Takes only petId and returns Boolean.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    Boolean delPet(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId);

    /**
     * The name is sent under petName, not the name key used by addPet.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    Boolean updatePetName(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "petName") String petName);

    /**
     * The date is sent as a String under petGoHomeTime, matching the String goHomeTime of addPet.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    Boolean updatePetGoHomeTime(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "petGoHomeTime") String petGoHomeTime);

    /**
     * Gender is an int, as in addPet.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    Boolean updatePetGender(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "petGender") int petGender);

    /**
     * The value is sent under petSterilizationStatus, not the sterilization key used by addPet.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    Boolean updatePetSterilization(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "petSterilizationStatus") int petSterilizationStatus);

    /**
     * Takes breedId as a long, matching the long breed of addPet.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    Boolean updatePetBreed(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "breedId") long breedId);

    /**
     * The URL is sent under petIconUrl, not iconUrl.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    Boolean updatePetIcon(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "petIconUrl") String petIconUrl);

    /**
     * The birthday is sent as a String, as in addPet.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    Boolean updatePetBirthday(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "petBirthday") String petBirthday);

    /**
     * petFoodId is a long, while getPetFoodDetail takes an int id.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    Boolean updatePetFood(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "petFoodId") long petFoodId);

    /**
     * newWeight is an int, so a fractional weight cannot be passed directly.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    Boolean updatePetWeight(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "newWeight") int newWeight);

    /**
     * Takes only the tag.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetPetRacesBean getPetRaces(@ProtocolTag String tag);

    /**
     * Takes an int raceId together with an int type.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetPetBreedsBean getPetBreeds(@ProtocolTag String tag, @ProtocolParam(name = "raceId") int raceId, @ProtocolParam(name = "type") int type);

    /**
     * Narrowed only by raceId.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetHotPetBreedsBean getHotPetBreeds(@ProtocolTag String tag, @ProtocolParam(name = "raceId") int raceId);

    /**
     * Keyed by petId and read into GetPetDetailBean.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetPetDetailBean getPetDetail(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId);

    /**
     * Takes an int raceId, like the breed lookups.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetPetFoodListBean getPetFoodList(@ProtocolTag String tag, @ProtocolParam(name = "raceId") int raceId);

    /**
     * Takes an int, sent under the name id.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    PetFoodBean getPetFoodDetail(@ProtocolTag String tag, @ProtocolParam(name = "id") int id);

    /**
     * Keyed by a user uid, not a petId, and pages by an int lastId with visit_time. The underscore
     * name is sent exactly as written.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    PetPhotoListBean recordPhotos(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "lastId") int lastId, @ProtocolParam(name = "visit_time") long visit_time);

    /**
     * Same lastId and visit_time paging as recordPhotos, but keyed by petId.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetUserRecordListBean petRecordList(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "lastId") int lastId, @ProtocolParam(name = "visit_time") long visit_time);

    /**
     * Returns a PetRecordBean, as petRecordAddEvent does.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    PetRecordBean petRecordAddText(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "content") String content);

    /**
     * Needs eventCode and recordId together with petId.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    Boolean petRecordDel(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "eventCode") int eventCode, @ProtocolParam(name = "recordId") long recordId);

    /**
     * date is a long here, while addPet takes its dates as Strings.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    PetRecordBean petRecordAddEvent(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "petEventId") long petEventId, @ProtocolParam(name = "date") long date);

    /**
     * Keyed by petId only.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    PetEventGroupListBean petRecordEventList(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId);

    /**
     * The range is bounded by long start and end values, which are adjacent and so can be swapped
     * unnoticed.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetNoticeCalendarListBean petNoticeCalendar(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "start") long start, @ProtocolParam(name = "end") long end);

    /**
     * Sends the petId and noticeType pair and returns the history bean.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetPetNoticeHistoryBean petNoticeHistory(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "noticeType") int noticeType);

    /**
     * Opening a notice also sends immuneStage, immuneBrand, lastTime, nextTime and noticeDay. The
     * two adjacent time values are longs, and noticeDay is an int.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    Boolean petNoticeOpen(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "noticeType") int noticeType, @ProtocolParam(name = "immuneStage") int immuneStage, @ProtocolParam(name = "immuneBrand") int immuneBrand, @ProtocolParam(name = "lastTime") long lastTime, @ProtocolParam(name = "nextTime") long nextTime, @ProtocolParam(name = "noticeDay") int noticeDay);

    /**
     * Takes only petId and noticeType, the same arguments as ignoreNotice.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    Boolean petNoticeClose(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "noticeType") int noticeType);

    /**
     * Adds an int day to the petId and noticeType pair.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    Boolean delayNotice(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "noticeType") int noticeType, @ProtocolParam(name = "day") int day);

    /**
     * Same arguments as petNoticeClose, but a separate call.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    Boolean ignoreNotice(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "noticeType") int noticeType);

    /**
     * Returns GetPetNoticeHistoryBean instead of Boolean, and sends a long lastTime.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetPetNoticeHistoryBean petNoticeFinish(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "noticeType") int noticeType, @ProtocolParam(name = "lastTime") long lastTime);

    /**
     * Returns GetPetNoticeHistoryBean, unlike petNoticeOpen, which returns Boolean.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetPetNoticeHistoryBean petNoticeReOpen(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "noticeType") int noticeType);

    /**
     * Same arguments and return type as petNoticeReOpen.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetPetNoticeHistoryBean petNoticeInfo(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "noticeType") int noticeType);
}
