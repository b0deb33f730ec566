/*
 * Declares the server calls for pet tools and listings, all routed through ServicesHttpProtocol:
 * breed introductions, disease lists, weight and age calculators, app and game lists, nearby pets
 * and users, and knowledge and medicine lookups. Each method takes the tag first and labels every
 * further argument with its @ProtocolParam key. Many signatures run several ints or longs in a
 * row, so a wrong order often compiles.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.bean.MedicineCalculateBean;
import callara.client.android.library.bean.MedicineListBean;
import callara.client.android.library.bean.PetIntroduceBean;
import callara.client.android.library.bean.WeightTestBean;
import callara.client.android.library.http.bean.GameDetailBean;
import callara.client.android.library.http.bean.GetAppsBean;
import callara.client.android.library.http.bean.GetDiseasesBean;
import callara.client.android.library.http.bean.GetGamesBean;
import callara.client.android.library.http.bean.KnowledgeListBean;
import callara.client.android.library.http.bean.NearPetListBean;
import callara.client.android.library.http.bean.NearUserListBean;
import callara.client.android.library.http.protocol.ServicesHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Server calls of Services, routed by HttpStoreManager through ServicesHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpServicesStore {

    @ProtocolClazz(ServicesHttpProtocol.class)
    PetIntroduceBean getPetIntroduce(@ProtocolTag String tag, @ProtocolParam(name = "breedId") long breedId);

    @ProtocolClazz(ServicesHttpProtocol.class)
    GetDiseasesBean getDiseaseList(@ProtocolTag String tag, @ProtocolParam(name = "raceId") long raceId);

    /**
     * All five arguments after the tag are numbers, and all but breedId are ints, so swapping
     * gender, month or weight compiles silently. weight is an int, so a fractional weight must be
     * turned into a whole number first.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    WeightTestBean weightTest(@ProtocolTag String tag, @ProtocolParam(name = "petType") int petType, @ProtocolParam(name = "breedId") long breedId, @ProtocolParam(name = "gender") int gender, @ProtocolParam(name = "month") int month, @ProtocolParam(name = "weight") int weight);

    /**
     * petType, bodySize and petAge are three ints in a row, with the same risk of a silent swap.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    AgeConvertBean ageConvert(@ProtocolTag String tag, @ProtocolParam(name = "petType") int petType, @ProtocolParam(name = "bodySize") int bodySize, @ProtocolParam(name = "petAge") int petAge);

    /**
     * Pages by the value sent as time plus pageSize, not by a page number; getGameList below pages
     * the same way.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    GetAppsBean getAppList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    @ProtocolClazz(ServicesHttpProtocol.class)
    GetGamesBean getGameList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Returns the same GetGamesBean as getGameList but pages by pageNum and pageSize instead of
     * time.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    GetGamesBean getFineGameList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    @ProtocolClazz(ServicesHttpProtocol.class)
    GameDetailBean getGameDetail(@ProtocolTag String tag, @ProtocolParam(name = "id") long id);

    /**
     * Coordinates go under the keys longLat and longLng as longs. After them come gender as an
     * int, then breedId and raceId as adjacent longs that can be swapped without a compile error.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    NearPetListBean getNearPets(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "longLat") long longLat, @ProtocolParam(name = "longLng") long longLng, @ProtocolParam(name = "gender") int gender, @ProtocolParam(name = "breedId") long breedId, @ProtocolParam(name = "raceId") long raceId);

    @ProtocolClazz(ServicesHttpProtocol.class)
    NearUserListBean getNearUsers(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "longLat") long longLat, @ProtocolParam(name = "longLng") long longLng);

    @ProtocolClazz(ServicesHttpProtocol.class)
    KnowledgeListBean getKnowledgeList(@ProtocolTag String tag);

    /**
     * adultDosage is the only float parameter among these stores; weight stays an int here, as in
     * weightTest.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    MedicineCalculateBean getMedicineCalculate(@ProtocolTag String tag, @ProtocolParam(name = "weight") int weight, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "adultDosage") float adultDosage);

    @ProtocolClazz(ServicesHttpProtocol.class)
    MedicineListBean getMedicineList(@ProtocolTag String tag, @ProtocolParam(name = "type") int type);
}
