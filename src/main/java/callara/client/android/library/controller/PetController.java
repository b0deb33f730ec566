/*
 * Coordinates pet operations for an account: each public method returns a Controller that reports
 * to a Listener while the work runs off the calling thread. The work runs either through the
 * base-class helpers runCommandController and runDataController, or by hand with callStart,
 * runToAsyncThreadWithHttp and callNext/callComplete/callError. Server access goes through the
 * account's HttpPetStore. Most field edits first change the account's cached pet list, save it
 * with updateToLoginAccount and post an event on the common event bus, then call the server, and
 * on any exception put the old value back and post again. Successful profile edits also ask
 * MessagingController to refresh pet card messages, and post PetInfoUpdateEvent when that reports
 * true.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetEventBean;
import callara.client.android.library.bean.PetEventGroupListBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetFoodChangeEvent;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.AccountPetWeightChangeEvent;
import callara.client.android.library.events.PetNoticeDeleteEvent;
import callara.client.android.library.events.RaisePetAgeChangeEvent;
import callara.client.android.library.events.pet.PetInfoUpdateEvent;
import callara.client.android.library.events.pet.PetRecordAddEvent;
import callara.client.android.library.events.pet.PetRecordDelEvent;
import callara.client.android.library.http.bean.AddPetBean;
import callara.client.android.library.http.bean.GetHotPetBreedsBean;
import callara.client.android.library.http.bean.GetNoticeCalendarListBean;
import callara.client.android.library.http.bean.GetPetBreedsBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.http.bean.GetPetFoodListBean;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;
import callara.client.android.library.http.bean.PetPhotoListBean;
import callara.client.android.library.store.local.sharepre.RaisePetAgeTipsPreferencesStore;
import callara.client.android.library.store.remote.HttpPetStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import dravidor.client.android.controller.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Singleton: every caller shares the one instance from getInstance, and the class keeps no fields
 * of its own, so all per-call state lives in the Controller and the anonymous runnables each
 * method creates.
 */
public class PetController extends BaseControllers {

    /**
     * Holder idiom: the JVM initializes this nested class, and so INSTANCE, only when getInstance
     * first touches it, giving lazy creation without explicit locking.
     */
    private static class SingletonHolder {
        public static final PetController INSTANCE = new PetController();
    }

    public static PetController getInstance() {
        return PetController.SingletonHolder.INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to reach the controller.
     */
    private PetController() {
    }

    /**
     * Creates a pet on the server and replaces the cached pet list with the list returned in the
     * response. The whole body runs inside runCommandController, and the string resource passed
     * last is handed to that helper along with the runnable.
     */
    public Controller addPet(Account account, final String name, final String iconUrl, final int gender, final long breed, final String birthday,
                             final String goHomeTime, final int sterilization, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                AddPetBean result;
                // A sterilization value of zero or below is treated as not given and selects the
                // addPet overload without that argument. For example, 1 is sent to the server,
                // while 0 or -1 leaves it out of the request.
                if (sterilization > 0) {
                    result = account.getHttpStoreManager().getStore(HttpPetStore.class).addPet(controller.getTag(),
                            name, iconUrl, gender, breed, birthday, goHomeTime, sterilization);
                } else {
                    result = account.getHttpStoreManager().getStore(HttpPetStore.class).addPet(controller.getTag(),
                            name, iconUrl, gender, breed, birthday, goHomeTime);
                }
                // The response list is stored on the account that AccountManager reports as logged
                // in, rather than on the account argument used for the request.
                Account loginAccount = AccountManager.getInstance().getLoginAccount();
                loginAccount.setPets(result.pets);
                loginAccount.updateToLoginAccount();
                // Posted only after updateToLoginAccount, so handlers that read the login account
                // see the new list. This is the only place in the class that builds the event with
                // an argument.
                EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent(true));
                // The age-tips flag is saved before RaisePetAgeChangeEvent is posted, so any
                // handler that reads the preference when the event arrives already sees true.
                RaisePetAgeTipsPreferencesStore.saveRaisePetAgeTipsNeedShow(loginAccount, true);
                EventBusUtil.getInstance().getCommonEventBus().post(new RaisePetAgeChangeEvent());
                // Increments a counter in the account's local task database; the argument 2 is
                // passed to incremenTaskFinishCount unchanged.
                loginAccount.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(2);
                return true;
            }
        }, R.string.pet_text_2337);
    }

    /**
     * Deletes a pet on the server, then removes it from the login account's cached list. Nothing
     * changes locally until the server reports success, so unlike the field edits below there is
     * no rollback.
     */
    public Controller delPet(final Account account, final long petId, Listener<Boolean> listener) {
        final Controller delPetController = new Controller(account, listener);
        // callStart is issued on the caller's thread before the work is handed to
        // runToAsyncThreadWithHttp.
        callStart(delPetController);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean result = account.getHttpStoreManager().getStore(HttpPetStore.class).delPet(delPetController.getTag(), petId);
                    // A false result leaves local data untouched and ends the task with an error
                    // built from pet_text_2338.
                    if (result) {
                        Account loginAccount = AccountManager.getInstance().getLoginAccount();
                        loginAccount.delPet(petId);
                        loginAccount.updateToLoginAccount();
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                        callNext(delPetController, true);
                        callComplete(delPetController);
                    } else {
                        callError(delPetController, new ClientException(PetStringUtil.getString(R.string.pet_text_2338)));
                    }
                } catch (ClientException e) {
                    callError(delPetController, e);
                } catch (Exception e) {
                    // Any non-ClientException failure is wrapped in a ClientException with the
                    // same message as the false case, so the listener only ever receives
                    // ClientException from this method.
                    callError(delPetController, new ClientException(PetStringUtil.getString(R.string.pet_text_2338)));
                }
            }
        });
        // Returned at once, while the request may still be running, so the caller holds a handle
        // to the pending work.
        return delPetController;
    }

    /**
     * Renames a pet optimistically: the new name is written to the account argument's cached list,
     * saved and announced before the server call. The old name is restored if the call, or
     * anything after it inside the try, throws.
     */
    public Controller updatePetName(final Account account, final long petId, final String petName, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                // Looks the pet up by id in the account argument's list. The loop has no break, so
                // if two entries share an id, the later one is the one edited.
                List<PetBean> pets = account.getPets();
                PetBean pet = null;
                for (PetBean petBean : pets) {
                    if (petBean.id == petId) {
                        pet = petBean;
                    }
                }
                // An unknown id ends the task with pet_text_2339 before any local change or server
                // call.
                if (pet == null) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2339)));
                    return;
                }
                // Captured before the try so both catch blocks can restore it.
                final String oldPetName = pet.name;
                try {
                    // pet is an element of pets, so changing its field and passing pets back to
                    // setPets is what stores the edit.
                    pet.name = petName;
                    account.setPets(pets);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                    // The server call comes after the local save. By the time it can throw a
                    // ClientException, listeners have already seen the new name, and the catch
                    // below undoes it.
                    account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetName(controller.getTag(), petId, petName);
                    // Copied to a final local because the anonymous listener needs an effectively
                    // final variable, and pet is assigned inside the lookup loop.
                    final PetBean nPet = pet;
                    // Refreshes pet card messages with the updated pet. PetInfoUpdateEvent is
                    // posted only when that call reports true, and its outcome has no effect on
                    // this controller's result, which is sent right after.
                    MessagingController.getInstance().updatePetCardMessagePetInfo(account, pet, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller callbackController, Boolean result) {
                            if (result) {
                                EventBusUtil.getInstance().getCommonEventBus().post(new PetInfoUpdateEvent(nPet));
                            }
                        }
                    });
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    // The rollback mirrors the forward steps: restore the field, save the list
                    // again, and re-post AccountPetInfoChangeEvent so listeners drop the
                    // optimistic name.
                    pet.name = oldPetName;
                    account.setPets(pets);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                    callError(controller, e);
                } catch (Exception e) {
                    // Any other exception is rolled back the same way, but reported with the
                    // generic pet_text_2340 message instead of the original error.
                    pet.name = oldPetName;
                    account.setPets(pets);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2340)));
                }
            }
        });
        return controller;
    }

    /**
     * Optimistic update of the go-home date, following the same lookup, save, request and rollback
     * sequence as updatePetName. Unlike the other profile edits, it does not request a pet card
     * message refresh.
     */
    public Controller updateGoHomeTime(final Account account, final long petId, final String petGoHomeTimeStr, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                List<PetBean> pets = account.getPets();
                PetBean pet = null;
                for (PetBean petBean : pets) {
                    if (petBean.id == petId) {
                        pet = petBean;
                    }
                }
                if (pet == null) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2339)));
                    return;
                }
                final long oldPetGoHomeTime = pet.goHomeTime;
                // The string must match yyyy-MM-dd. It is parsed in the device's default time zone
                // to epoch milliseconds for the local copy, while the raw string is what goes to
                // the server.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // A malformed string makes parse throw ParseException before the field is
                    // touched. The generic catch then restores the unchanged value, re-saves,
                    // re-posts and reports pet_text_2340.
                    Date date = simpleDateFormat.parse(petGoHomeTimeStr);
                    final long petGoHomeTime = date.getTime();
                    pet.goHomeTime = petGoHomeTime;
                    account.setPets(pets);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                    account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetGoHomeTime(controller.getTag(), petId, petGoHomeTimeStr);
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    pet.goHomeTime = oldPetGoHomeTime;
                    account.setPets(pets);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                    callError(controller, e);
                } catch (Exception e) {
                    pet.goHomeTime = oldPetGoHomeTime;
                    account.setPets(pets);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2340)));
                }
            }
        });
        return controller;
    }

    /**
     * Optimistic gender change using the same sequence as updatePetName: lookup in the account
     * argument's list, local save and event, server call, pet card refresh, and rollback of this
     * one field on any exception.
     */
    public Controller updatePetGender(final Account account, final long petId, final int petGender, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                List<PetBean> pets = account.getPets();
                PetBean pet = null;
                for (PetBean petBean : pets) {
                    if (petBean.id == petId) {
                        pet = petBean;
                    }
                }
                if (pet == null) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2339)));
                    return;
                }
                final int oldPetGender = pet.gender;
                try {
                    pet.gender = petGender;
                    account.setPets(pets);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                    // If this throws, the pet card refresh and success callbacks below are skipped
                    // and control goes straight to the rollback.
                    account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetGender(controller.getTag(), petId, petGender);

                    final PetBean nPet = pet;
                    MessagingController.getInstance().updatePetCardMessagePetInfo(account, pet, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller callbackController, Boolean result) {
                            if (result) {
                                EventBusUtil.getInstance().getCommonEventBus().post(new PetInfoUpdateEvent(nPet));
                            }
                        }
                    });

                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    pet.gender = oldPetGender;
                    account.setPets(pets);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                    callError(controller, e);
                } catch (Exception e) {
                    pet.gender = oldPetGender;
                    account.setPets(pets);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2340)));
                }
            }
        });
        return controller;
    }

    /**
     * Optimistic sterilization change. Unlike addPet there is no check for zero or negative
     * values, so the given status is stored locally and sent to the server as is.
     */
    public Controller updatePetSterilization(final Account account, final long petId, final int petSterilizationStatus, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                List<PetBean> pets = account.getPets();
                PetBean pet = null;
                for (PetBean petBean : pets) {
                    if (petBean.id == petId) {
                        pet = petBean;
                    }
                }
                if (pet == null) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2339)));
                    return;
                }
                final int oldPetSterilization = pet.sterilization;
                try {
                    pet.sterilization = petSterilizationStatus;
                    account.setPets(pets);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                    // A failure here skips the pet card refresh, and the catch blocks restore
                    // oldPetSterilization.
                    account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetSterilization(controller.getTag(), petId, petSterilizationStatus);

                    final PetBean nPet = pet;
                    MessagingController.getInstance().updatePetCardMessagePetInfo(account, pet, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller callbackController, Boolean result) {
                            if (result) {
                                EventBusUtil.getInstance().getCommonEventBus().post(new PetInfoUpdateEvent(nPet));
                            }
                        }
                    });

                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    pet.sterilization = oldPetSterilization;
                    account.setPets(pets);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                    callError(controller, e);
                } catch (Exception e) {
                    pet.sterilization = oldPetSterilization;
                    account.setPets(pets);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2340)));
                }
            }
        });
        return controller;
    }

    /**
     * Optimistic breed change. lastFood should be the pet's food before the edit. It is used only
     * to restore the food through an event when the race changes and the request fails.
     */
    public Controller updatePetBreed(final Account account, final long petId, final PetFoodBean lastFood, final PetBreedBean breed, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                List<PetBean> pets = account.getPets();
                PetBean pet = null;
                for (PetBean petBean : pets) {
                    if (petBean.id == petId) {
                        pet = petBean;
                    }
                }
                if (pet == null) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2339)));
                    return;
                }
                final PetBreedBean oldBreed = pet.breed;
                // Compares the races of the old and new breed. For example, going from a breed
                // with raceId 1 to one with raceId 2 sets this to true, while switching between
                // two breeds that both have raceId 1 leaves it false.
                final boolean isRaceChanged = oldBreed.raceId != breed.raceId;
                try {
                    pet.breed = breed;
                    if (isRaceChanged) {
                        // On a race change the food is cleared by posting
                        // AccountPetFoodChangeEvent with null, before the pet list is saved and
                        // before the request is sent.
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetFoodChangeEvent(petId,null));
                    }
                    account.setPets(pets);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                    // Only breed.id is sent; raceId is used solely for the local comparison above.
                    account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetBreed(controller.getTag(), petId, breed.id);

                    final PetBean nPet = pet;
                    MessagingController.getInstance().updatePetCardMessagePetInfo(account, pet, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller callbackController, Boolean result) {
                            if (result) {
                                EventBusUtil.getInstance().getCommonEventBus().post(new PetInfoUpdateEvent(nPet));
                            }
                        }
                    });

                    callNext(controller, true);
                    callComplete(controller);
                    // Posted only on success and only after the listener has been completed, so a
                    // failed request posts no PetNoticeDeleteEvent.
                    if (isRaceChanged) {
                        EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeDeleteEvent(petId));
                    }
                } catch (ClientException e) {
                    pet.breed = oldBreed;
                    account.setPets(pets);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                    // lastFood is re-posted only when the null clear above was posted, which keeps
                    // the rollback in step with the forward path.
                    if (isRaceChanged) {
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetFoodChangeEvent(petId,lastFood));
                    }
                    callError(controller, e);
                } catch (Exception e) {
                    pet.breed = oldBreed;
                    account.setPets(pets);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                    if (isRaceChanged) {
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetFoodChangeEvent(petId,lastFood));
                    }
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2340)));
                }
            }
        });
        return controller;
    }

    /**
     * Unlike the other field edits, this one changes nothing locally until the server call
     * succeeds, so failures need no rollback. The list updated afterwards is the login account's
     * from AccountManager, not the account argument's.
     */
    public Controller updatePetIcon(final Account account, final long petId, final String petIconUrl, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetIcon(controller.getTag(), petId, petIconUrl);
                    final Account loginAccount = AccountManager.getInstance().getLoginAccount();
                    List<PetBean> pets = loginAccount.getPets();
                    PetBean pet = null;
                    for (PetBean petBean : pets) {
                        if (petBean.id == petId) {
                            pet = petBean;
                        }
                    }
                    // Reached only after the server has accepted the new icon. A pet missing from
                    // the login account's list still reports pet_text_2339 to the listener.
                    if (pet == null) {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2339)));
                        return;
                    }
                    pet.setIcon(petIconUrl);
                    loginAccount.setPets(pets);
                    loginAccount.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());

                    final PetBean nPet = pet;
                    MessagingController.getInstance().updatePetCardMessagePetInfo(loginAccount, pet, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller callbackController, Boolean result) {
                            if (result) {
                                EventBusUtil.getInstance().getCommonEventBus().post(new PetInfoUpdateEvent(nPet));
                            }
                        }
                    });

                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2340)));
                }
            }
        });
        return controller;
    }

    /**
     * Optimistic birthday change with the same date parsing as updateGoHomeTime. It also refreshes
     * pet card messages and, after success, posts a PetNoticeDeleteEvent for the pet.
     */
    public Controller updatePetBirthday(final Account account, final long petId, final String petBirthdayStr, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                // This lookup stops at the first matching id, unlike the loops in the earlier
                // update methods, which keep the last match.
                List<PetBean> pets = account.getPets();
                PetBean pet = null;
                for (PetBean petBean : pets) {
                    if (petBean.id == petId) {
                        pet = petBean;
                        break;
                    }
                }
                if (pet == null) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2339)));
                    return;
                }
                final long oldPetBirth = pet.birthday;
                // Same yyyy-MM-dd parsing in the default time zone as updateGoHomeTime. A parse
                // failure leads to the generic catch with the birthday unchanged.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = simpleDateFormat.parse(petBirthdayStr);
                    final long petBirth = date.getTime();
                    pet.birthday = petBirth;
                    account.setPets(pets);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                    account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetBirthday(controller.getTag(), petId, petBirthdayStr);

                    final PetBean nPet = pet;
                    MessagingController.getInstance().updatePetCardMessagePetInfo(account, pet, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller callbackController, Boolean result) {
                            if (result) {
                                EventBusUtil.getInstance().getCommonEventBus().post(new PetInfoUpdateEvent(nPet));
                            }
                        }
                    });

                    callNext(controller, true);
                    callComplete(controller);
                    // Posted after callComplete and only when every step above succeeded; neither
                    // catch block posts it.
                    EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeDeleteEvent(petId));
                } catch (ClientException e) {
                    pet.birthday = oldPetBirth;
                    account.setPets(pets);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                    callError(controller, e);
                } catch (Exception e) {
                    pet.birthday = oldPetBirth;
                    account.setPets(pets);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2340)));
                }
            }
        });
        return controller;
    }

    /**
     * Changes the pet's food using the runnable's hooks instead of a manual rollback. The new food
     * is announced from onPreRun and lastFood from onPreError; when runCommandController invokes
     * these hooks is defined in that base class. The account's pet list is not modified here, only
     * events are posted.
     */
    public Controller updatePetFood(final Account account, final long petId, final PetFoodBean lastFood, final PetFoodBean petFood, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // Only petFood.id is sent, and the store's Boolean is the result handed back to
                // runCommandController.
                return account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetFood(controller.getTag(), petId, petFood.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // Carries the full petFood bean, so event handlers get more than the id sent to
                // the server.
                EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetFoodChangeEvent(petId,petFood));
            }

            @Override
            public void onPreError(Controller controller, ClientException e) {
                super.onPreError(controller, e);
                // Posts lastFood back after an error; a null lastFood is passed to the event as
                // is.
                EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetFoodChangeEvent(petId,lastFood));
            }
        }, R.string.pet_text_2340);
    }

    /**
     * Optimistic weight change. The rollback value and the broadcast value come from different
     * sources, as the comment below describes.
     */
    public Controller updatePetWeight(final Account account, final long petId, final int oldWeight, final int newWeight, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the catch blocks can see them. pet stays null if
                // getPets or the lookup throws first, and the catches check for that.
                List<PetBean> pets = null;
                PetBean pet = null;
                int oldPetWeight = 0;
                try {
                    pets = account.getPets();
                    for (PetBean petBean : pets) {
                        if (petBean.id == petId) {
                            pet = petBean;
                            break;
                        }
                    }
                    // Returning here skips both catch blocks, so an unknown id posts no
                    // AccountPetWeightChangeEvent at all.
                    if (pet == null) {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2339)));
                        return;
                    }
                    // The new weight is saved locally and broadcast before the request. On
                    // failure, the stored weight is restored and oldWeight is re-broadcast through
                    // AccountPetWeightChangeEvent, so the caller must supply the weight that was
                    // shown before the edit.
                    oldPetWeight = pet.weight;
                    pet.weight = newWeight;
                    account.setPets(pets);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetWeightChangeEvent(petId, newWeight));
                    account.getHttpStoreManager().getStore(HttpPetStore.class).updatePetWeight(controller.getTag(),petId, newWeight);
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    // The null check skips the local restore when the failure came before a pet
                    // was found. The oldWeight event is still posted in that case.
                    if (pet != null) {
                        pet.weight = oldPetWeight;
                        account.setPets(pets);
                        account.updateToLoginAccount();
                    }
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetWeightChangeEvent(petId, oldWeight));
                    callError(controller, e);
                } catch (Exception e) {
                    if (pet != null) {
                        pet.weight = oldPetWeight;
                        account.setPets(pets);
                        account.updateToLoginAccount();
                    }
                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetWeightChangeEvent(petId, oldWeight));
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2340)));
                }
            }
        });
        return controller;
    }

    /**
     * isLoadLocal fills both of the first two ControllerCacheParams flags. The name string and any
     * following arguments form the cache parameters; what the flags control is defined by
     * ControllerCacheParams and runDataController.
     */
    public Controller getPetRaces(final Account account, boolean isLoadLocal, Listener<GetPetRacesBean> listener) {
        return runDataController(new ControllerCacheParams(isLoadLocal, isLoadLocal, "PetRaces"), account, listener, new ControllerRunnable<GetPetRacesBean>() {
            @Override
            public GetPetRacesBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).getPetRaces(controller.getTag());
            }
        });
    }

    /**
     * raceId and type go into the cache parameters in the same order as they go to the server
     * call, so requests that differ in either one carry different parameters.
     */
    public Controller getPetBreeds(final Account account, boolean isLoadLocal, final int raceId, final int type, Listener<GetPetBreedsBean> listener) {
        return runDataController(new ControllerCacheParams(isLoadLocal, isLoadLocal, "PetBreeds", raceId, type), account, listener, new ControllerRunnable<GetPetBreedsBean>() {
            @Override
            public GetPetBreedsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).getPetBreeds(controller.getTag(), raceId, type);
            }
        });
    }

    /**
     * Fetches the hot breeds for raceId through getHotPetBreeds, and caches them under the name
     * HotPetRaces.
     */
    public Controller getHotPetRaces(final Account account, boolean isLoadLocal, final int raceId, Listener<GetHotPetBreedsBean> listener) {
        return runDataController(new ControllerCacheParams(isLoadLocal, isLoadLocal, "HotPetRaces", raceId), account, listener, new ControllerRunnable<GetHotPetBreedsBean>() {
            @Override
            public GetHotPetBreedsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).getHotPetBreeds(controller.getTag(), raceId);
            }
        });
    }

    public Controller getPetDetail(final Account account, boolean isLoadLocal, final long petId, Listener<GetPetDetailBean> listener) {
        return runDataController(new ControllerCacheParams(isLoadLocal, isLoadLocal, "PetDetail", petId), account, listener, new ControllerRunnable<GetPetDetailBean>() {

            @Override
            public GetPetDetailBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).getPetDetail(controller.getTag(), petId);
            }

            // After a detail load, the returned pet is passed to updatePetCardMessagePetInfo, and
            // PetInfoUpdateEvent is posted with that same pet when the call reports true.
            @Override
            public void onPostRun(Controller controller, final GetPetDetailBean result) {
                super.onPostRun(controller, result);

                // The inner callback's parameter is named result1 so it does not hide the outer
                // result, whose pet the callback posts.
                MessagingController.getInstance().updatePetCardMessagePetInfo(account, result.pet, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller callbackController, Boolean result1) {
                        if(result1) {
                            EventBusUtil.getInstance().getCommonEventBus().post(new PetInfoUpdateEvent(result.pet));
                        }
                    }
                });
            }
        });
    }

    /**
     * Cached per raceId, so food lists for different races carry different cache parameters.
     */
    public Controller getPetFoodList(final Account account, boolean isLoadLocal, final int raceId, Listener<GetPetFoodListBean> listener) {
        return runDataController(new ControllerCacheParams(isLoadLocal, isLoadLocal, "PetFoodList", raceId), account, listener, new ControllerRunnable<GetPetFoodListBean>() {

            @Override
            public GetPetFoodListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).getPetFoodList(controller.getTag(), raceId);
            }
        });
    }

    /**
     * Passes null instead of ControllerCacheParams, so this read is made without cache parameters.
     */
    public Controller getPetFoodDetail(final Account account, final int id, Listener<PetFoodBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<PetFoodBean>() {

            @Override
            public PetFoodBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).getPetFoodDetail(controller.getTag(), id);
            }
        });
    }
    /**
     * hasCache fills both flags. The cache parameters include lastId and visit_time as well as
     * uid, matching every argument sent to the server.
     */
    public Controller recordPhotos(final Account account, boolean hasCache, final long uid, final int lastId, final long visit_time, Listener<PetPhotoListBean> listener) {
        return runDataController(new ControllerCacheParams(hasCache, hasCache, "RecordPhotos", uid, lastId, visit_time), account, listener, new ControllerRunnable<PetPhotoListBean>() {

            @Override
            public PetPhotoListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).recordPhotos(controller.getTag(), uid, lastId, visit_time);
            }
        });
    }
    /**
     * Same shape as recordPhotos, keyed by petId instead of uid, and served by the store's
     * petRecordList.
     */
    public Controller getUserRecordList(final Account account, boolean hasCache, final long petId, final int lastId, final long visit_time, Listener<GetUserRecordListBean> listener) {
        return runDataController(new ControllerCacheParams(hasCache, hasCache, "UserRecordList", petId, lastId, visit_time), account, listener, new ControllerRunnable<GetUserRecordListBean>() {

            @Override
            public GetUserRecordListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petRecordList(controller.getTag(), petId, lastId, visit_time);
            }
        });
    }

    /**
     * Adds a text record. The record returned by the server is filled in locally in onPostRun
     * before being broadcast: content is the text that was sent, type is set to 1, and createTime
     * is the device clock at that moment.
     */
    public Controller petRecordAddText(final Account account, final long petId, final String content, Listener<PetRecordBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PetRecordBean>() {

            @Override
            public PetRecordBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petRecordAddText(controller.getTag(), petId, content);
            }

            @Override
            public void onPostRun(Controller controller, PetRecordBean bean) {
                super.onPostRun(controller, bean);
                bean.content = content;
                // type is set to 1 here, while petRecordAddEvent sets 4.
                bean.type = 1;
                bean.createTime = System.currentTimeMillis();
                EventBusUtil.getInstance().getCommonEventBus().post((new PetRecordAddEvent(petId, bean)));
            }
        });
    }

    /**
     * Deletes a record on the server, then posts PetRecordDelEvent with a bare PetRecordBean that
     * holds only type (set from eventCode) and recordId.
     */
    public Controller petEventRecordDel(final Account account, final PetBean petBean, final int eventCode, final long recordId, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    // A controller already cancelled when the background task starts returns
                    // without calling the server or any listener callback.
                    if (controller.isCancel()) {
                        return;
                    }
                    account.getHttpStoreManager().getStore(HttpPetStore.class).petRecordDel(controller.getTag(), petBean.id, eventCode, recordId);

                    PetRecordBean bean = new PetRecordBean();
                    bean.type = eventCode;
                    bean.recordId = recordId;
                    EventBusUtil.getInstance().getCommonEventBus().post((new PetRecordDelEvent(petBean.id, bean)));
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    // Non-ClientException failures here use exception_getdata_fail rather than the
                    // pet_text_2340 message used by the update methods.
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });
        return controller;
    }

    /**
     * Adds an event record. createTime is taken from the date argument, not from the device clock
     * as in petRecordAddText.
     */
    public Controller petRecordAddEvent(final Account account, final long petId, final PetEventBean petEventBean, final long date, Listener<PetRecordBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PetRecordBean>() {

            @Override
            public PetRecordBean run(Controller controller) {
                // Only petEventBean.id and date are sent; content and icon are copied from the
                // bean locally in onPostRun.
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petRecordAddEvent(controller.getTag(), petId, petEventBean.id, date);
            }

            @Override
            public void onPostRun(Controller controller, PetRecordBean bean) {
                super.onPostRun(controller, bean);
                bean.content = petEventBean.content;
                bean.icon = petEventBean.icon;
                bean.type = 4;
                bean.createTime = date;
                EventBusUtil.getInstance().getCommonEventBus().post((new PetRecordAddEvent(petId, bean)));
            }
        });
    }

    /**
     * Like getPetFoodDetail, this read passes no ControllerCacheParams.
     */
    public Controller petRecordEventList(final Account account, final long petId, Listener<PetEventGroupListBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<PetEventGroupListBean>() {

            @Override
            public PetEventGroupListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petRecordEventList(controller.getTag(), petId);
            }
        });
    }

    /**
     * Both flags are fixed at true whatever the caller wants. The cache parameters include only
     * petId, not start or end, so different ranges for the same pet share the same parameters.
     */
    public Controller petNoticeCalendar(final Account account, final long petId,final long start,final long end, Listener<GetNoticeCalendarListBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "petNoticeCalendar", petId), account, listener, new ControllerRunnable<GetNoticeCalendarListBean>() {

            @Override
            public GetNoticeCalendarListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPetStore.class).petNoticeCalendar(controller.getTag(), petId, start, end);
            }

        });
    }

}
