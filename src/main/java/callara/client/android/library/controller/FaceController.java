/*
 * Singleton controller for face packs, each of which is a zip file fetched from a download URL and
 * unpacked into the account's face cache directory. Every public method returns a Controller and
 * reports through the listener via callStart, callNext, callComplete or callError. Server lists go
 * through runDataController, and purchase, deletion and reordering go through
 * runCommandController. The packs the account is using are stored in FacePreferencesStore: buyFace
 * and sortFace write that list, getFaceUseList reads it, and checkFaceUpdate replaces it from the
 * server and rebuilds the cache.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceCenterListBean;
import callara.client.android.library.bean.FaceDetailBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.library.bean.FaceUseListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.events.FaceUpdateEvent;
import callara.client.android.library.http.bean.FaceBuyListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.FacePreferencesStore;
import callara.client.android.library.store.remote.HttpFaceStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.java.FileUtils;
import dravidor.client.android.controller.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FaceController extends BaseControllers {
    
    /**
     * The constructor is private, so getInstance is the only way to get an instance.
     */
    private FaceController() {
    }
    
    public static FaceController getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        public static final FaceController INSTANCE = new FaceController();
    }
    
    /**
     * Reads the local source list on the IO command queue and delivers it in one callNext followed
     * by callComplete.
     */
    public Controller getFaceSourceList(final Account account, final Listener<List<FaceSourceBean>> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            
            @Override
            public void run() {
                try {
                    List<FaceSourceBean> faceSourceList = account
                            .getFaceMapStoreManager().getFaceSourceList();
                    callNext(controller, faceSourceList);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    // Any other exception is wrapped so that the listener only ever receives a
                    // ClientException.
                    callError(controller, new ClientException(e));
                }
            }
        });
        return controller;
    }
    
    /**
     * Does different work depending on what is already on disk. If the pack's source is already
     * present, it reports true right away on the calling thread. If the zip file is missing, it
     * starts a download. If the zip file exists and no download for the URL is running, it either
     * unzips the file or downloads it again. In the download branches this controller gets no
     * later call. If a download for the URL is still running, nothing is started.
     */
    public Controller downloadFace(final Account account, final FaceBean downLoadFaceBean, final Listener<Boolean> listener) {
        final Controller downloadFaceController = new Controller(account, listener);
        callStart(downloadFaceController);
        if (account.getFaceMapStoreManager().isLocalSourceExist(downLoadFaceBean)) {
            callNext(downloadFaceController,true);
            callComplete(downloadFaceController);
        } else {
            File localZip = account.getFaceMapStoreManager().getLocalZip(downLoadFaceBean);
            // FileUtils.checkFile is false for a zip that is not there yet, so this branch fetches
            // the pack into the face download directory.
            if(!FileUtils.checkFile(localZip)){
                File faceDownloadDir = account.getFileStoreManager().getFaceDownloadDir();
                String fileName = getFileName(downLoadFaceBean.downloadUrl);
                Uri localFaceZipUri = Uri.parse(faceDownloadDir + "/" + fileName);
                File localFaceCacheDir = account.getFileStoreManager().getFaceCacheDir();
                DownloadController.getInstance().download(downLoadFaceBean.downloadUrl, new File(localFaceZipUri.getPath()), new FaceDownloadEvent(localFaceCacheDir));
            } else if (DownloadController.getInstance().getRunningDownloadTask(downLoadFaceBean.downloadUrl) == null){
                // Looks up the FileDownloader task id built from the URL and the zip path, to find
                // out whether an earlier download of this file finished.
                int targetFileId = FileDownloadUtils.generateId(downLoadFaceBean.downloadUrl, localZip.getAbsolutePath());
                long outofLength = FileDownloader.getImpl().getSoFar(targetFileId);
                long totalLength = FileDownloader.getImpl().getTotal(targetFileId);
                // Example: total 2048 and so-far 2048 means the zip is complete and gets unzipped;
                // so-far 1024, or a total of 0, means the file is downloaded again.
                if(totalLength >0 && outofLength == totalLength){
                    File faceDownloadDir = account.getFileStoreManager().getFaceDownloadDir();
                    String fileName = getFileName(downLoadFaceBean.downloadUrl);
                    Uri localFaceZipUri = Uri.parse(faceDownloadDir + "/" + fileName);
                    Uri faceCacheDir = Uri.parse(account.getFileStoreManager().getFaceCacheDir().toString());
                    // The unzip result is passed on to this method's own controller, so the
                    // caller's listener sees it as the outcome of downloadFace.
                    BusinessControllers.getInstance().unZipFolder(account, localFaceZipUri, faceCacheDir, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            callNext(downloadFaceController,result);
                        }
                        @Override
                        public void onComplete(Controller controller) {
                            // FaceUpdateEvent is posted before callComplete, so subscribers hear
                            // about the new pack before the caller's listener completes.
                            EventBusUtil.getInstance().getCommonEventBus().post(new FaceUpdateEvent());
                            callComplete(downloadFaceController);
                        }
                        @Override
                        public void onError(Controller controller, ClientException ce) {
                            callError(downloadFaceController, ce);
                        }
                    });
                }else{
                    //下载
                    File faceDownloadDir = account.getFileStoreManager().getFaceDownloadDir();
                    String fileName = getFileName(downLoadFaceBean.downloadUrl);
                    Uri localFaceZipUri = Uri.parse(faceDownloadDir + "/" + fileName);
                    File localFaceCacheDir = account.getFileStoreManager().getFaceCacheDir();
                    DownloadController.getInstance().download(downLoadFaceBean.downloadUrl, new File(localFaceZipUri.getPath()), new FaceDownloadEvent(localFaceCacheDir));
                    UmengStatistics.addStatisticEvent(13219);
                }
            }
        } 
        return downloadFaceController;
    }
    
    /**
     * Takes the last "/" segment of the URL as the local file name, e.g. "a/b/pack.zip" gives
     * "pack.zip". String.split drops trailing empty strings, so "a/b/" gives "b". Any query part
     * stays in the name, and a null URL throws.
     */
    private String getFileName(String downloadFaceUrl) {
        String[] names = downloadFaceUrl.split("/");
        return names[names.length-1];
    }
    
    public Controller getFaceCenterList(final Account account, final boolean enableCache,
            final int pageTime, final int pageSize, 
            final Listener<FaceCenterListBean> listener) {
        
        // The cache parameters hold pageTime before pageSize, but the HTTP call below takes
        // pageSize before pageTime.
        ControllerCacheParams controllerCacheParams = new ControllerCacheParams(enableCache, enableCache, "FaceCenterList", pageTime, pageSize);
        
        return runDataController(controllerCacheParams, account, listener, new ControllerRunnable<FaceCenterListBean>() {
            
            @Override
            public FaceCenterListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).faceCenterList(controller.getTag(), pageSize, pageTime);
            }
        });
    }

    
    /**
     * Removes from faceUserListBean every face whose local source is missing, and returns the same
     * object, now changed. The loop walks a copy, so removing from the original list does not
     * throw ConcurrentModificationException. useList must not be null, because addAll of null
     * throws.
     */
    private FaceUseListBean filterFace(final Account account,FaceUseListBean faceUserListBean) {
        List<FaceBean> useListBean = new ArrayList<FaceBean>();
        useListBean.addAll(faceUserListBean.useList);
        for (FaceBean faceBean : useListBean) {
            if(!account.getFaceMapStoreManager().isLocalSourceExist(faceBean)) {
                faceUserListBean.useList.remove(faceBean);
            }
        }
        return faceUserListBean;
    }

    /**
     * Serves the saved use list from FacePreferencesStore, cut down to packs that exist locally.
     * It does not call the server.
     */
    public Controller getFaceUseList(final Account account, final Listener<FaceUseListBean> listener) {
        
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            
            @Override
            public void run() {
                try {
                    FaceUseListBean userListBean = FacePreferencesStore.getFaceUserList(account);
                    if (userListBean != null) {
                        userListBean = filterFace(account, userListBean);
                        callNext(controller, userListBean);
                        callComplete(controller);
                    } else {
                        // No saved list gives a load_fail error rather than an empty result.
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.load_fail)));
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                    // Other exceptions are reported to the listener under the generic
                    // exception_getdata_fail text, and the original stack trace only goes to the
                    // log.
                    e.printStackTrace();
                }
                
            }
        });
        
        return controller;
    }
    
    public Controller getFaceBuyList(final Account account, final boolean enableCache,
            final int pageTime, final int pageSize, 
            final Listener<FaceBuyListBean> listener) {
        final ControllerCacheParams controllerCacheParams = new ControllerCacheParams(enableCache, enableCache, "FaceBuyList", pageTime, pageSize);
        
        return runDataController(controllerCacheParams, account, listener, new ControllerRunnable<FaceBuyListBean>() {
            
            @Override
            public FaceBuyListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).getFaceBuyList(controller.getTag(), pageSize, pageTime);
            }
        });
    }
    
    /**
     * faceMapId is part of the cache parameters, so each face's details are cached apart from the
     * others.
     */
    public Controller getFaceDetail(final Account account, final boolean enableCache, final long faceMapId, final Listener<FaceDetailBean> listener) {
        final ControllerCacheParams controllerCacheParams = new ControllerCacheParams(enableCache, enableCache, "FaceDetail", faceMapId);
        
        return runDataController(controllerCacheParams, account, listener, new ControllerRunnable<FaceDetailBean>() {
            
            @Override
            public FaceDetailBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).getFaceDetail(controller.getTag(), faceMapId);
            }
        });
    }
    
    /**
     * After the purchase call, onPostRun puts the bought face at the front of the saved use list,
     * unless a face with the same id is already there, and saves the list. Example: saved ids [5,
     * 7], buy 9 gives [9, 5, 7]; buying 5 leaves the list unchanged.
     */
    public Controller buyFace(final Account account, final FaceBean faceBean, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).buyFace(controller.getTag(), faceBean.id);
            }

            @Override
            public void onPostRun(Controller controller, Boolean results) {
                // The super call comes first so the base onPostRun runs before the local list is
                // changed.
                super.onPostRun(controller, results);
                FaceUseListBean faceUserList = FacePreferencesStore.getFaceUserList(account);
                // A list that is missing or has no useList is created fresh, so the first purchase
                // still gets stored.
                if(faceUserList == null) {
                    faceUserList = new FaceUseListBean();
                }
                if(faceUserList.useList == null) {
                    faceUserList.useList = new ArrayList<FaceBean>();
                }
                boolean contain = false;
                for (FaceBean f : faceUserList.useList) {
                    if(f.id == faceBean.id) {
                        contain = true;
                        break;
                    }
                }
                if(!contain) {
                    faceUserList.useList.add(0, faceBean);
                }
                FacePreferencesStore.saveFaceUserList(account,faceUserList);
            }
                    
        }, R.string.get_face_fail);
    }
    
    /**
     * After the server delete, onPostRun drops the face with this id from the use list it has just
     * loaded, and deletes the cache subdirectory named after the id.
     */
    public Controller deleteFace(final Account account, final long mapsId, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).deleteFace(controller.getTag(), mapsId);
            }

            @Override
            public void onPostRun(Controller controller, Boolean results) {
                super.onPostRun(controller, results);
                FaceUseListBean faceUserList = FacePreferencesStore.getFaceUserList(account);
                if(faceUserList == null) {
                    faceUserList = new FaceUseListBean();
                }
                if(faceUserList.useList == null) {
                    faceUserList.useList = new ArrayList<FaceBean>();
                }
                FaceBean removeFaceBean = null;
                for (FaceBean f : faceUserList.useList) {
                    if(f.id == mapsId) {
                        removeFaceBean = f;
                        break;
                    }
                }
                if(removeFaceBean != null) {
                    faceUserList.useList.remove(removeFaceBean);
                }
                File faceCacheDir = account.getFileStoreManager().getFaceCacheDir();
                // The unpacked sources of a pack sit in a folder named by its id under the face
                // cache directory.
                File faceSourceDir = new File(faceCacheDir,String.valueOf(mapsId));
                FileUtils.deleteQuietly(faceSourceDir);
            }
                    
        }, R.string.pet_text_2278);
    }
    
    /**
     * Sends the ids in the current order of faceUseListBean, and after the call saves that same
     * object as the use list.
     */
    public Controller sortFace(final Account account, final FaceUseListBean faceUseListBean,final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).sequenceFace(controller.getTag(), getMapIdsString(faceUseListBean));
            }
            
            @Override
            public void onPostRun(Controller controller, Boolean results) {
                super.onPostRun(controller, results);
                FacePreferencesStore.saveFaceUserList(account,faceUseListBean);
            }
            
        }, R.string.pet_text_2279);
    }
    
    /**
     * Collects the face ids in useList order; that order is the sequence sent to the server.
     */
    private List<Long> getMapIdsString (FaceUseListBean faceUseListBean) {
        List<Long> ids = new ArrayList<Long>();
        for (FaceBean faceBean : faceUseListBean.useList) {
            ids.add(faceBean.id);
        }
        return ids;
    }
    
    /**
     * Fully resyncs the use list on the HTTP thread. It fetches the list from the server and saves
     * it, deletes every subdirectory of the face cache directory, and then, for each face whose
     * source is missing, downloads the zip if it is absent or unzips it otherwise. The listener
     * gets true once these steps have been started.
     */
    public Controller checkFaceUpdate(final Account account, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            
            @Override
            public void run() {
                try {
                    FaceUseListBean useFaceList = account.getHttpStoreManager().getStore(HttpFaceStore.class).getUseFaceList(controller.getTag());
                    FacePreferencesStore.saveFaceUserList(account, useFaceList);
                    File faceCacheDir = account.getFileStoreManager().getFaceCacheDir();
                    //首先清空
                    if(faceCacheDir.list() != null){
                        for (String childName : faceCacheDir.list()) {
                            FileUtils.deleteDirectory(new File(account.getFileStoreManager().getFaceCacheDir() + "/" + childName));
                        }
                    }
                    //然后重新解压
                    if (useFaceList != null && useFaceList.useList != null) {
                        for (FaceBean faceBean : useFaceList.useList) {
                            if(!account.getFaceMapStoreManager().isLocalSourceExist(faceBean)) {
                                //查找表情包是否存在，不存在重新下载或者解压
                                File faceDownloadDir = account.getFileStoreManager().getFaceDownloadDir();
                                String fileName = getFileName(faceBean.downloadUrl);
                                Uri localFaceZipUri = Uri.parse(faceDownloadDir + "/" + fileName);
                                File localFaceCacheDir = account.getFileStoreManager().getFaceCacheDir();
                                if(!account.getFaceMapStoreManager().isLocalZipExists(faceBean)) {
                                    DownloadController.getInstance().download(faceBean.downloadUrl, new File(localFaceZipUri.getPath()), new FaceDownloadEvent(localFaceCacheDir));
                                }else{
                                    // The null listener means the result of this unzip is not
                                    // reported, and the loop does not wait for it.
                                    BusinessControllers.getInstance().unZipFolder(account, localFaceZipUri, Uri.fromFile(localFaceCacheDir), null);
                                }
                            }
                        }
                    }
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(e));
                }
                
            }
        });
        
        return controller;
    }
    
    
}
