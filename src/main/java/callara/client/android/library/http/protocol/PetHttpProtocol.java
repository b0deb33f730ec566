/*
 * Binds each pet operation to a POST under /pet: creating and deleting a pet, changing its
 * attributes, reading breed, food and detail lists, keeping records and managing notices. Each
 * call sends tag as a query parameter and the FY_CLIENT as the body, and returns the decoded
 * FY_CLIENT answer. The interface keeps no state between calls and fixes no order among them.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * The wire calls of HttpPetStore: each posts a framed FY_CLIENT to /pet/<method> of its host,
 * with the controller's tag as a query parameter, and reads the FY_CLIENT answer.
 */
public interface PetHttpProtocol {

    @POST("/pet/addPet")
    FYPB.FY_CLIENT addPet(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/delPet")
    FYPB.FY_CLIENT delPet(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Each attribute has its own update path, from name down to weight, and the interface has no
     * call that changes several attributes at once. Editing three fields therefore means three
     * requests, and each of them can fail on its own.
     */
    @POST("/pet/updatePetName")
    FYPB.FY_CLIENT updatePetName(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/updatePetGoHomeTime")
    FYPB.FY_CLIENT updatePetGoHomeTime(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/updatePetGender")
    FYPB.FY_CLIENT updatePetGender(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/updatePetSterilization")
    FYPB.FY_CLIENT updatePetSterilization(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/updatePetBreed")
    FYPB.FY_CLIENT updatePetBreed(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/updatePetIcon")
    FYPB.FY_CLIENT updatePetIcon(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/updatePetBirthday")
    FYPB.FY_CLIENT updatePetBirthday(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/updatePetFood")
    FYPB.FY_CLIENT updatePetFood(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/updatePetWeight")
    FYPB.FY_CLIENT updatePetWeight(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/getPetRaces")
    FYPB.FY_CLIENT getPetRaces(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/getPetBreeds")
    FYPB.FY_CLIENT getPetBreeds(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/getHotPetBreeds")
    FYPB.FY_CLIENT getHotPetBreeds(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/getPetDetail")
    FYPB.FY_CLIENT getPetDetail(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/getPetFoodList")
    FYPB.FY_CLIENT getPetFoodList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/getPetFoodDetail")
    FYPB.FY_CLIENT getPetFoodDetail(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * recordPhotos takes no file or stream argument, so the photo data, or references to it, must
     * already be inside the FY_CLIENT request.
     */
    @POST("/pet/recordPhotos")
    FYPB.FY_CLIENT recordPhotos(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Listing records, adding text, deleting, adding events and listing events each go through a
     * separate path, and each call is an independent request.
     */
    @POST("/pet/petRecordList")
    FYPB.FY_CLIENT petRecordList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/petRecordAddText")
    FYPB.FY_CLIENT petRecordAddText(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/petRecordDel")
    FYPB.FY_CLIENT petRecordDel(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/petRecordAddEvent")
    FYPB.FY_CLIENT petRecordAddEvent(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/petRecordEventList")
    FYPB.FY_CLIENT petRecordEventList(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Opening, closing, finishing, reopening, delaying and ignoring a notice each have their own
     * path, while petNoticeCalendar, petNoticeHistory and petNoticeInfo read notices back. The
     * interface does not check the order of calls, for example that petNoticeReOpen comes after
     * petNoticeFinish.
     */
    @POST("/pet/petNoticeCalendar")
    FYPB.FY_CLIENT petNoticeCalendar(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/petNoticeHistory")
    FYPB.FY_CLIENT petNoticeHistory(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/petNoticeOpen")
    FYPB.FY_CLIENT petNoticeOpen(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/petNoticeClose")
    FYPB.FY_CLIENT petNoticeClose(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/delayNotice")
    FYPB.FY_CLIENT delayNotice(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/ignoreNotice")
    FYPB.FY_CLIENT ignoreNotice(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/petNoticeFinish")
    FYPB.FY_CLIENT petNoticeFinish(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/petNoticeReOpen")
    FYPB.FY_CLIENT petNoticeReOpen(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);

    @POST("/pet/petNoticeInfo")
    FYPB.FY_CLIENT petNoticeInfo(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
}
