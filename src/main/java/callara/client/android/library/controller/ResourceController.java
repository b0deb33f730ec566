/*
 * Serves gallery media, bundled resources, sticker and music catalogs, sticker history and
 * resource downloads to callers through Controller objects. Most public methods create a
 * Controller, call callStart, and then report through callNext, callComplete or callError, usually
 * from a background command queue. Gallery listing pages through the MediaStore image and video
 * tables, drops hidden or unreadable entries and resolves a thumbnail path for each item. Bundled
 * sounds, bubbles and video music ship as zip assets that unZipAssetsRes expands under the app
 * files directory; getAllBubbles and getAllFunnyVoices read the .info JSON from those folders and
 * report an error when the folders are absent, so extraction has to run first. Sticker history is
 * a move-to-front list kept in the HTTP cache store under fixed keys that the get and save methods
 * share, while video sticker and music downloads are started or resumed on the calling thread
 * through DownloadController.
 */
package callara.client.android.library.controller;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import de.greenrobot.common.io.FileUtils;
import de.greenrobot.common.io.IoUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.StickerBean;
import callara.client.android.library.bean.VideoMusicBean;
import callara.client.android.library.bean.VideoMusicListBean;
import callara.client.android.library.bean.VideoStickerBean;
import callara.client.android.library.bean.VideoStickerCategoryInfoBean;
import callara.client.android.library.bean.VideoStickerCategoryListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Bubble;
import callara.client.android.library.entity.Media;
import callara.client.android.library.entity.Sound;
import callara.client.android.library.events.MusicDownloadEvent;
import callara.client.android.library.events.StickerDownloadEvent;
import callara.client.android.library.http.bean.GetImageBean;
import callara.client.android.library.http.bean.GetStickerGroupBean;
import callara.client.android.library.http.bean.StickerGroupInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.local.file.VideoResourceStoreManager;
import callara.client.android.library.store.remote.HttpBusinessStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.support.ZipUtils;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.code.MD5;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import dravidor.client.android.controller.R;

/**
 * 资源Controller
 */
public class ResourceController extends BaseControllers {

    /**
     * Private so that the nested holder is the only place an instance is created.
     */
    private ResourceController() {

    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialization runs once, so concurrent first calls share one instance.
     */
    private static class SingletonHolder {
        public static final ResourceController INSTANCE = new ResourceController();
    }

    /**
     * Returns the one shared controller; it holds no fields of its own, so all state travels
     * through the Account and Controller arguments.
     */
    public static ResourceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Lists one page of device images, newest modification first. pageNo is 1-based and sets the
     * offset; each surviving row becomes a Media whose thumbnail path is chosen by file type, and
     * the first page also carries the total image count in bean.count.
     */
    public Controller getAllPhoto(final Account account, final int pageNo, final int pageSize, final Listener<GetImageBean> listener) {
        final Controller controller = new Controller(account, listener);
        // Start is reported on the calling thread before the work is queued, so the listener sees
        // start before any result or error.
        callStart(controller);

        // The MediaStore queries, file checks and thumbnail decoding all run on the DB command
        // queue, so the caller's thread is never blocked.
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                // Outer guard for anything thrown by the inner catch blocks or the finally block,
                // so every failure still ends in callError instead of escaping the queue.
                try {
                    Cursor cursor = null;

                    try {
                        GetImageBean bean = new GetImageBean();

                        // Index 2 here is DATE_MODIFIED, which the sort clause below reads through
                        // projection[2].
                        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_MODIFIED,
                                MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.SIZE,
                                MediaStore.Images.Media.DATE_ADDED};

                        // Directory where generated or copied thumbnails for non-JPEG images are
                        // cached across calls.
                        File cacheDirFile = account.getFileStoreManager().getImageProcessCacheDir();

                        // Keeps only rows whose SIZE is above the bound argument and whose DATA
                        // path is non-null; the bound value is passed as a selection argument
                        // instead of being placed in the text.
                        String whereToPhoneCondition = "(" + MediaStore.Images.ImageColumns.SIZE + " > ? AND " + MediaStore.Images.Media.DATA + " IS NOT NULL) ";
                        String[] selectionToPhone = new String[]{"2048"};
                        // The sort text also carries paging: pageNo 3 with pageSize 20 gives "DESC
                        // LIMIT 20 OFFSET 40", which returns rows 41 to 60 in newest-first order.
                        cursor = MediaStore.Images.Media.query(BaseApplication.app.getContentResolver(),
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                                whereToPhoneCondition,
                                selectionToPhone,
                                projection[2] + " DESC LIMIT " + pageSize + " OFFSET " + (pageNo - 1) * pageSize);

                        if (cursor != null) {
                            // A null or empty cursor falls through to the code below, which
                            // delivers the bean with no media list.
                            if (cursor.getCount() != 0) {
                                List<Media> list = new ArrayList<Media>();
                                cursor.moveToFirst();
                                do {
                                    // Cancellation returns without complete or error; the finally
                                    // block still closes the cursor.
                                    if (controller.isCancel()) {
                                        return;
                                    }
                                    try {
                                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                        // Paths that contain "/." pass through a dot-prefixed,
                                        // hidden directory and are skipped, as are empty paths.
                                        if (!TextUtils.isEmpty(path) && !path.toLowerCase().contains("/.")) {
                                            File file = new File(path);
                                            // The MediaStore row can outlive its file, so the file
                                            // is checked as a readable regular file before it is
                                            // listed.
                                            if (file.isFile() && file.exists() && file.canRead()) {
                                                // Despite its name, _id holds the display name,
                                                // which the hidden-file and extension checks below
                                                // read.
                                                String _id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                                                long date_modified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                                                long image_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                                                int image_orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                                                // Display names that start with a dot are treated as
                                                // private and left out; a null name counts as not
                                                // private.
                                                boolean ifPrivate = _id == null ? false : _id.toLowerCase().startsWith(".");
                                                if (!ifPrivate) {
                                                    // JPEG files, matched by .jpg or .jpeg without
                                                    // regard to case, use their own path as the
                                                    // thumbnail; every other type goes through the
                                                    // cached-thumbnail chain.
                                                    boolean ifJpg = _id == null ? false : _id.toLowerCase().endsWith(".jpg") || _id.toLowerCase().endsWith(".jpeg");
                                                    String uri;
                                                    if (ifJpg) {
                                                        uri = path;
                                                    } else {
                                                        // The cache name is the MD5 of the full source path
                                                        // plus ".thumb", so each source image maps to one
                                                        // stable cache file and later calls reuse it.
                                                        File thumb = new File(cacheDirFile, MD5.md5(path) + ".thumb");
                                                        if (thumb.exists()) {
                                                            uri = thumb.getAbsolutePath();
                                                        } else {
                                                            // Next tries the system thumbnail table;
                                                            // findImageThumbById returns null when no thumbnail
                                                            // row exists, even after asking the platform to
                                                            // generate one.
                                                            uri = findImageThumbById(image_id);
                                                            if (uri == null) {
                                                                // Last resort: decode a sample of about 300 by 300
                                                                // and store it as the cache file. If decoding fails,
                                                                // uri stays null and the item is still added with a
                                                                // null thumbnail.
                                                                Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(file, 300, 300);
                                                                if (bitmap != null && !bitmap.isRecycled()) {
                                                                    BitmapUtils.saveBitmap(thumb, bitmap);
                                                                    bitmap.recycle();
                                                                    uri = thumb.getAbsolutePath();
                                                                }
                                                            } else if (uri.toLowerCase().contains("/.")) {
                                                                //隐藏目录中的缩略图复制到缓存目录
                                                                FileUtils.copyFile(new File(uri), thumb);
                                                                uri = thumb.getAbsolutePath();
                                                            }
                                                        }
                                                    }

                                                    // The orientation read from the row is passed along
                                                    // so the consumer can rotate the image.
                                                    list.add(new Media(path, uri, _id, date_modified, image_orientation));
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A failure on one row is logged and only that row is
                                        // dropped; the loop goes on to the next row.
                                        e.printStackTrace();
                                    }
                                } while (cursor.moveToNext());

                                // Only the first page pays for the total count. The count query
                                // uses the same size and path filter but none of the per-row file,
                                // hidden or private checks, so it can exceed the number of items
                                // that all pages together return.
                                if (pageNo <= 1) {
                                    //统计图片总数
                                    String whereToPhoneCondition2 = "(" + MediaStore.Images.ImageColumns.SIZE + " > ? AND " + MediaStore.Images.Media.DATA + " IS NOT NULL) ";
                                    String[] sortProjection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_MODIFIED,
                                            MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.SIZE
                                            , MediaStore.Images.Media.DATE_ADDED};
                                    Cursor allCursor = MediaStore.Images.Media.query(BaseApplication.app.getContentResolver(),
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sortProjection,
                                            whereToPhoneCondition2,
                                            selectionToPhone,
                                            sortProjection[2]);
                                    // The total is the row count of the whole filtered table; with
                                    // pageNo above 1, bean.count is left at its default.
                                    bean.count = allCursor.getCount();
                                    allCursor.close();
                                }
                                bean.medias = list;
                                // Returns here after delivering the filled bean so the
                                // empty-result delivery below does not run a second time.
                                callNext(controller, bean);
                                callComplete(controller);
                                return;
                            }
                        }

                        // Reached when the cursor is null or empty: the listener gets a bean with
                        // no media list, then complete.
                        callNext(controller, bean);
                        callComplete(controller);
                    } catch (ClientException e) {
                        callError(controller, e);
                    } catch (SecurityException e) {
                        // A SecurityException from the content resolver means access was denied,
                        // and it is mapped to its own string-resource message, separate from the
                        // general failure message below.
                        e.printStackTrace();
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2600)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2258)));
                    } finally {
                        // Runs on every exit, including cancellation and the early return, so the
                        // page cursor is always released.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }

    /**
     * Looks up the platform thumbnail path for an image id. If no thumbnail row exists, it asks
     * the platform to generate a micro thumbnail and queries once more; it returns null when both
     * lookups find nothing or the cursor is null.
     */
    private String findImageThumbById(long image_id) {
        String thumb = null;
        // The id is a long that is concatenated into the selection text, so no selection arguments
        // are needed.
        Cursor cursor2 = BaseApplication.app.getContentResolver().query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Thumbnails.DATA},
                MediaStore.Images.Thumbnails.IMAGE_ID + " = " + image_id,
                null,
                null);
        if (cursor2 != null) {
            if (cursor2.moveToFirst()) {
                thumb = cursor2.getString(cursor2.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
            } else {
                // An empty result triggers generation: getThumbnail makes the platform create and
                // register the thumbnail, which the second query can then find.
                if (cursor2.getCount() == 0) {
                    MediaStore.Images.Thumbnails.getThumbnail(BaseApplication.app.getContentResolver(), image_id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    Cursor cursor = BaseApplication.app.getContentResolver().query(
                            MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                            new String[]{
                                    MediaStore.Images.Thumbnails.DATA},
                            MediaStore.Images.Thumbnails.IMAGE_ID + " = " + image_id,
                            null,
                            null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            thumb = cursor.getString(cursor2.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                        }
                        cursor.close();
                    }
                }
            }
            cursor2.close();
        }
        // Both cursors are closed before returning, whichever branch ran.
        return thumb;
    }

    /**
     * Lists one page of MP4 videos, newest added first, with the same 1-based paging, cancellation
     * and error mapping as getAllPhoto; each Media also carries its duration and a system
     * thumbnail path.
     */
    public Controller getAllVideo(final Account account, final int pageNo, final int pageSize, final Listener<GetImageBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    Cursor cursor = null;

                    try {
                        GetImageBean bean = new GetImageBean();

                        // In this projection index 0 is the data path, index 2 is DATE_ADDED and
                        // index 5 is MIME_TYPE; the selection and sort clause below use these
                        // positions.
                        String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_ADDED,
                                MediaStore.Images.Media.SIZE, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION};

                        // Matches rows whose MIME type equals the bound argument and whose path is
                        // non-null, and the text also appends a GROUP BY on the path.
                        String selection = projection[5] + "=? AND " + projection[0] + " IS NOT NULL) GROUP BY (" + projection[0];
                        String[] selectionArgs = new String[]{"video/mp4"};
                        cursor = MediaStore.Images.Media.query(BaseApplication.app.getContentResolver(),
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                                selection,
                                selectionArgs,
                                projection[2] + " DESC LIMIT " + pageSize + " OFFSET " + (pageNo - 1) * pageSize);
                        // A null or empty cursor delivers an empty bean at once; the finally block
                        // still closes a non-null cursor.
                        if (cursor == null || cursor.getCount() == 0) {
                            callNext(controller, bean);
                            callComplete(controller);
                            return;
                        } else {
                            List<Media> list = new ArrayList<Media>();

                            cursor.moveToFirst();
                            do {
                                if (controller.isCancel()) {
                                    // Cancellation returns without complete or error.
                                    return;
                                }
                                try {
                                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                    if (!TextUtils.isEmpty(path) && !path.toLowerCase().contains("/.")) {
                                        File file = new File(path);
                                        if (file.isFile() && file.exists() && file.canRead()) {
                                            String _id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                                            // The value stored as the item's date comes from the
                                            // DATE_ADDED column.
                                            long date_modified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                                            long image_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                                            long image_time = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                                            // Videos with a duration of zero are skipped; inside
                                            // the do-while, continue jumps to the moveToNext test,
                                            // so the loop goes on.
                                            if (image_time == 0) {
                                                continue;
                                            }
                                            // Keeps items whose display name is null or does not
                                            // start with a dot.
                                            if (_id == null || (_id != null && !_id.toLowerCase().startsWith("."))) {

                                                // The thumbnail may be null when the platform cannot
                                                // produce one; the item is still listed.
                                                String uri = findVideoThumbById(image_id);

                                                list.add(new Media(path, uri, _id, date_modified, "video/mp4", image_time));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    //忽略读取出错的条目
                                }
                            } while (cursor.moveToNext());
                            // The total counts every video/mp4 row, with no path, duration or file
                            // checks, so it can be larger than the number of listed items. It is
                            // computed only on the first page.
                            if (pageNo <= 1) {
                                //统计视频总数
                                Cursor allCursor = MediaStore.Images.Media.query(BaseApplication.app.getContentResolver(),
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns.MIME_TYPE},
                                        MediaStore.Images.ImageColumns.MIME_TYPE + "=? ",
                                        new String[]{"video/mp4"},
                                        null);
                                bean.count = allCursor.getCount();
                                allCursor.close();
                            }
                            bean.medias = list;
                            callNext(controller, bean);
                            callComplete(controller);
                        }
                    } catch (ClientException e) {
                        callError(controller, e);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2600)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2259)));
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }

    /**
     * Same lookup as findImageThumbById for the video thumbnail table: it reads an existing row,
     * or forces creation of a micro thumbnail and queries again, and returns null when neither
     * query yields a path.
     */
    private String findVideoThumbById(long image_id) {
        String thumb = null;
        Cursor cursor1 = BaseApplication.app.getContentResolver().query(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Video.Thumbnails.DATA},
                MediaStore.Video.Thumbnails.VIDEO_ID + " = " + image_id,
                null,
                null);

        // The first branch covers an existing thumbnail row; the else branch runs only for a
        // non-null, empty cursor, and a null cursor returns null at once.
        if (cursor1 != null && cursor1.moveToFirst()) {
            //如果数据库有
            thumb = cursor1.getString(cursor1.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
            cursor1.close();
        } else if (cursor1 != null && cursor1.getCount() == 0) {
            //如果数据库中没有，强制生成一个再查询
            cursor1.close();
            // Generation is synchronous, so the following query can see the new row.
            MediaStore.Video.Thumbnails.getThumbnail(BaseApplication.app.getContentResolver(),
                    image_id,
                    MediaStore.Video.Thumbnails.MICRO_KIND, null);
            Cursor cursor2 = BaseApplication.app.getContentResolver().query(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Thumbnails.DATA},
                    MediaStore.Video.Thumbnails.VIDEO_ID + " = " + image_id,
                    null,
                    null);

            if (cursor2 != null && cursor2.moveToFirst()) {
                thumb = cursor2.getString(cursor2.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        }
        return thumb;
    }

    /**
     * 解压assets中的资源压缩包
     */
    public void unZipAssetsRes() {
        // Each pair names an asset folder and a zip base name: "sounds" and "funnyvoice" read
        // assets/sounds/funnyvoice.zip and expand it to <filesDir>/assets/sounds/funnyvoice, the
        // layout that getAllFunnyVoices and getAllBubbles scan.
        unZipAssetsResSync("sounds", "funnyvoice");
        unZipAssetsResSync("bubbles", "bubbles");
        unZipAssetsResSync("video_music", "videomusic");

        // Removes an "assets" directory under the cache dir. This is a different tree from the
        // files-dir "assets" directory that was just filled.
        callara.client.android.utils.java.FileUtils.deleteQuietly(new File(BaseApplication.app.getCacheDir(), "assets"));
    }

    /**
     * Expands one bundled zip into <filesDir>/assets/<src>/<dest>, replacing whatever was there
     * before. Errors are only logged, so a failed extraction leaves an empty or partial folder and
     * no signal reaches the caller.
     */
    private void unZipAssetsResSync(String src, String dest) {
        InputStream inputStream = null;

        try {
            File assetsDir = new File(BaseApplication.app.getFilesDir(), "assets");
            if (!assetsDir.exists()) {
                assetsDir.mkdirs();
            }
            File parentDir = new File(assetsDir, src);
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }

            File folder = new File(parentDir, dest);
            // The target is deleted and then recreated, so files that were removed from a newer
            // zip do not linger from an earlier extraction.
            callara.client.android.utils.java.FileUtils.deleteQuietly(folder);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // Asset names are relative to the assets root, for example "bubbles/bubbles.zip".
            inputStream = BaseApplication.app.getResources().getAssets().open(src + "/" + dest + ".zip");
            ZipUtils.unZipFolder(inputStream, folder.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the asset stream on success and on failure.
            IoUtils.safeClose(inputStream);
        }
    }

    /**
     * Fetches the sticker category list through the data-controller path, with cache params keyed
     * by "StickerGroups"; the runnable only supplies the network fetch.
     */
    public Controller getStickerGroups(final Account account, final Listener<GetStickerGroupBean> listener) {
        Controller controller = runDataController(new ControllerCacheParams(true, true, "StickerGroups"), account, listener,
                new ControllerRunnable<GetStickerGroupBean>() {

                    @Override
                    public GetStickerGroupBean run(Controller controller) {
                        // The controller's tag is passed to the store call along with the request.
                        return account.getHttpStoreManager().getStore(HttpBusinessStore.class).stickerCategoryList(controller.getTag());
                    }

                });
        return controller;
    }

    public Controller getStickerGroupInfo(final Account account, final long stickerGroupId, final Listener<StickerGroupInfoBean> listener) {
        // The group id is part of the cache params, next to the "StickerGroupInfo" key, and is
        // also sent to the store.
        Controller controller = runDataController(new ControllerCacheParams(true, true, "StickerGroupInfo", stickerGroupId), account, listener,
                new ControllerRunnable<StickerGroupInfoBean>() {

                    @Override
                    public StickerGroupInfoBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpBusinessStore.class).stickerCategoryInfo(controller.getTag(), stickerGroupId);
                    }

                });
        return controller;
    }

    public Controller getVideoStickerCategoryList(final Account account, final Listener<VideoStickerCategoryListBean> listener) {
        // Video sticker categories use their own "VideoSticker" cache key, separate from the
        // picture sticker keys above.
        Controller controller = runDataController(new ControllerCacheParams(true, true, "VideoSticker"), account, listener,
                new ControllerRunnable<VideoStickerCategoryListBean>() {

                    @Override
                    public VideoStickerCategoryListBean run(Controller controller) {
                        long enterpriseId = 1;
                        // The request sends a fixed enterprise id of 1 that the caller cannot
                        // change.
                        return account.getHttpStoreManager().getStore(HttpBusinessStore.class).videoStickerCategoryList(controller.getTag(), enterpriseId);
                    }

                });
        return controller;
    }

    public Controller getVideoStickerGroupInfo(final Account account, final long stickerCategoryId, final Listener<VideoStickerCategoryInfoBean> listener) {
        // The category id is part of the cache params and is also sent to the store.
        Controller controller = runDataController(new ControllerCacheParams(true, true, "VideoStickerGroupInfo", stickerCategoryId), account, listener,
                new ControllerRunnable<VideoStickerCategoryInfoBean>() {

                    @Override
                    public VideoStickerCategoryInfoBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpBusinessStore.class).videoStickerCategoryInfo(controller.getTag(), stickerCategoryId);
                    }

                });
        return controller;
    }

    /**
     * 获取本地的视频音乐配置
     */
    private VideoMusicListBean getLocalMusicListBean(final Account account) {
        // Returns the music list parsed from config.json in the local music directory, or null
        // when the file is missing, cannot be read, parses to null or has no bgms list.
        VideoMusicListBean bean = null;
        File videoMusicConfig = new File(account.getFileStoreManager().getMusicLocalDir() + "/config.json");
        if (videoMusicConfig.exists()) {
            try {
                String json = FileUtils.readUtf8(videoMusicConfig);
                bean = GsonUtils.getInstance().parse(VideoMusicListBean.class, json);
                // A bean without bgms is turned into null so callers only ever receive a usable
                // list or nothing.
                if (bean == null || bean.bgms == null) {
                    bean = null;
                }
            } catch (IOException e) {
                // An IOException is only logged, and the method then returns null as for a missing
                // file.
                e.printStackTrace();
            }

        }
        return bean;
    }

    // 将newBean中的音乐插入到oldBean列表的最前面
    private void addAllMusicBean(VideoMusicListBean oldBean, VideoMusicListBean newBean) {
        // The target list is created when absent so the insert below always has a list; a null
        // newBean or a null newBean.bgms leaves oldBean unchanged apart from that.
        if (oldBean.bgms == null) {
            oldBean.bgms = new ArrayList<VideoMusicBean>();
        }
        if (newBean != null && newBean.bgms != null) {
            // Inserting at index 0 keeps the order of both lists: old [A, B] with new [C, D]
            // becomes [C, D, A, B].
            oldBean.bgms.addAll(0, newBean.bgms);
        }
    }

    public Controller getVideoMusicList(final Account account, final Listener<VideoMusicListBean> listener) {
        // Music list with a "VideoMusic" cache key; the local config entries are placed ahead of
        // the network entries on both the fresh-fetch path and the cached path.
        Controller controller = runDataController(new ControllerCacheParams(true, true, "VideoMusic"), account, listener,
                new ControllerRunnable<VideoMusicListBean>() {

                    @Override
                    public VideoMusicListBean run(Controller controller) {
                        // The local list is read before the network call and is null when no
                        // usable config.json exists.
                        VideoMusicListBean musicListBean = getLocalMusicListBean(account);
                        VideoMusicListBean netWorkMusicListBean = account.getHttpStoreManager().getStore(HttpBusinessStore.class).videoMusicList(controller.getTag());
                        // The network bean is the target, so the local tracks end up first:
                        // network [N1, N2] with local [L1] returns [L1, N1, N2].
                        addAllMusicBean(netWorkMusicListBean, musicListBean);
                        return netWorkMusicListBean;
                    }

                    @Override
                    public void onPreCacheComplete(Controller controller, VideoMusicListBean bean) {
                        // After the base handling of the cached bean, the local config is read
                        // again and its entries are inserted at the front of that bean.
                        super.onPreCacheComplete(controller, bean);
                        VideoMusicListBean musicListBean = getLocalMusicListBean(account);
                        addAllMusicBean(bean, musicListBean);
                    }
                });

        return controller;
    }


    /**
     * Returns the saved picture sticker history from the file cache, or a new empty group with id
     * -1 and the localized history name when nothing usable is cached. It always completes and
     * never reports an error.
     */
    public Controller getHistoryStickers(final Account account, final Listener<StickerGroupInfoBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                // "historySticker" must match the key that saveHistorySticker writes.
                CacheResult<StickerGroupInfoBean> result = account.getHttpCacheStoreManager().<StickerGroupInfoBean>getFileCache(StickerGroupInfoBean.class, "historySticker");
                if (result != null && result.result != null) {
                    callNext(controller, result.result);
                } else {
                    StickerGroupInfoBean bean = new StickerGroupInfoBean();
                    bean.stickers = new ArrayList<StickerBean>();
                    // The id -1 marks the synthesized history group and keeps it apart from the
                    // real groups returned by the server.
                    bean.id = -1;
                    bean.name = PetStringUtil.getString(R.string.sticker_history);

                    callNext(controller, bean);
                }
                //直接完成
                callComplete(controller);
            }

        });

        return controller;
    }

    /**
     * Video counterpart of getHistoryStickers, with the same empty-group fallback of id -1 and the
     * localized name.
     */
    public Controller getVideoHistoryStickers(final Account account, final Listener<VideoStickerCategoryInfoBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                // "VideoHistorySticker" must match the key that saveVideoHistorySticker writes.
                CacheResult<VideoStickerCategoryInfoBean> result = account.getHttpCacheStoreManager().<VideoStickerCategoryInfoBean>getFileCache(VideoStickerCategoryInfoBean.class, "VideoHistorySticker");
                if (result != null && result.result != null) {
                    callNext(controller, result.result);
                } else {
                    VideoStickerCategoryInfoBean bean = new VideoStickerCategoryInfoBean();
                    bean.stickers = new ArrayList<VideoStickerBean>();
                    bean.id = -1;
                    bean.name = PetStringUtil.getString(R.string.sticker_history);

                    callNext(controller, bean);
                }
                //直接完成
                callComplete(controller);
            }

        });

        return controller;
    }


    /**
     * 保存视屏贴纸的历史记录
     */
    public Controller saveVideoHistorySticker(final Account account, final VideoStickerCategoryInfoBean origin, final VideoStickerBean sticker, final Listener<Boolean> listener) {
        // Moves the used sticker to the front of the given history group and saves the group. The
        // listener gets completion only, never a value.
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                // origin is changed in place; the caller's object holds the new order as well as
                // the saved copy.
                VideoStickerCategoryInfoBean newInfo = origin;

                //清除已有的同样的贴图，将最新使用的放在最先
                Iterator<VideoStickerBean> iterator = newInfo.stickers.iterator();
                // Only the first entry with the same id is removed, then the loop stops: [5, 7, 9]
                // after using 7 becomes [7, 5, 9], and using 3 gives [3, 5, 7, 9].
                while (iterator.hasNext()) {
                    VideoStickerBean b = iterator.next();
                    if (b.id == sticker.id) {
                        iterator.remove();
                        break;
                    }
                }

                newInfo.stickers.add(0, sticker);

                // The whole group is written under the fixed video history key, replacing the
                // previous entry.
                account.getHttpCacheStoreManager().saveCache(newInfo, "VideoHistorySticker");
                callComplete(controller);
            }

        });

        return controller;
    }

    /**
     * 保存贴纸历史
     */
    public Controller saveHistorySticker(final Account account, final StickerGroupInfoBean origin, final StickerBean sticker, final Listener<Boolean> listener) {
        // Picture sticker version of saveVideoHistorySticker, with the same in-place move-to-front
        // behavior.
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {

                // The caller's bean is mutated directly; its stickers list must be non-null.
                StickerGroupInfoBean newInfo = origin;

                //清除已有的同样的贴图，将最新使用的放在最先
                Iterator<StickerBean> iterator = newInfo.stickers.iterator();
                while (iterator.hasNext()) {
                    StickerBean b = iterator.next();
                    // Entries are matched by id only, so a sticker object with the same id
                    // replaces the stored entry.
                    if (b.id == sticker.id) {
                        iterator.remove();
                        break;
                    }
                }

                newInfo.stickers.add(0, sticker);

                // Writes under "historySticker", the key that getHistoryStickers reads.
                account.getHttpCacheStoreManager().saveCache(newInfo, "historySticker");
                // Completion only; the listener's value callback is not called.
                callComplete(controller);
            }

        });

        return controller;
    }

    /**
     * Runs on the calling thread. If the music is already unpacked locally, it reports true and
     * completes; otherwise it starts, leaves alone or resumes a download, and on those paths this
     * method reports nothing more to the listener.
     */
    public Controller downloadVideoMusics(final Account account, final VideoMusicBean music, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);

        callStart(controller);
        // Checks the unpacked resource first; the zip is examined only when the unpacked resource
        // is missing.
        if (!account.getVideoResourceStoreManager().isLocalSourceExist(music)) {
            File localZip = account.getVideoResourceStoreManager().getLocalZip(music);
            //先下载zip
            if (!callara.client.android.utils.java.FileUtils.checkFile(localZip)) {
                File downloadFile = account.getFileStoreManager().getMusicDownloadDir();
                String name = VideoResourceStoreManager.getFileName(music);
                // The target path is built as text, parsed as a Uri and read back with getPath
                // before it becomes a File.
                Uri uri = Uri.parse(downloadFile + "/" + name);
                File localFile = new File(uri.getPath());
                // The download is started with a MusicDownloadEvent; this method does not call
                // next or complete on this path.
                DownloadController.getInstance().download(music.url, localFile, new MusicDownloadEvent(null));
            }
            /**
             * 校验是否需要断点续传
             */
            else if (DownloadController.getInstance().getRunningDownloadTask(music.url) != null) {
                //下载中，不做任何操作
            } else {
                // The downloader's task id is derived from the URL and the zip path, so progress
                // can be read for the task that belongs to this file.
                int id = FileDownloadUtils.generateId(music.url, localZip.getAbsolutePath());
                long soFar = FileDownloader.getImpl().getSoFar(id);
                long totalSize = FileDownloader.getImpl().getTotal(id);
                // A positive total that equals the bytes received counts as finished: total 5000
                // with soFar 5000 completes, while total 0 or soFar 3000 restarts the download
                // below.
                if (totalSize > 0 && soFar == totalSize) {
                    //已经下载过了
                    callComplete(controller);
                } else {
                    File downloadFile = account.getFileStoreManager().getMusicDownloadDir();
                    String name = VideoResourceStoreManager.getFileName(music);
                    Uri uri = Uri.parse(downloadFile + "/" + name);
                    File localFile = new File(uri.getPath());
                    DownloadController.getInstance().download(music.url, localFile, new MusicDownloadEvent(null));
                    // Records a statistics event each time a resumed download starts.
                    UmengStatistics.addStatisticEvent(13219);
                }
            }
        } else {
            //已经下载过了
            callNext(controller, true);
            // Already unpacked: true is delivered and the controller completes at once.
            callComplete(controller);
        }
        return controller;
    }

    /**
     * Sticker version of downloadVideoMusics. It differs in the finished-zip case, where it unzips
     * into the sticker cache directory and forwards that result to this controller.
     */
    public Controller downloadVideoStickers(final Account account, final VideoStickerBean sticker, final Listener<Boolean> listener) {
        final Controller downloadStickerController = new Controller(account, listener);
        callStart(downloadStickerController);

        if (!account.getVideoResourceStoreManager().isLocalSourceExist(sticker)) {
            File localZip = account.getVideoResourceStoreManager().getLocalZip(sticker);
            //先下载zip
            if (!callara.client.android.utils.java.FileUtils.checkFile(localZip)) {
                File bubbleDownloadDir = account.getFileStoreManager().getStickerDownloadDir();
                String bubbleName = VideoResourceStoreManager.getFileName(sticker);
                Uri uri = Uri.parse(bubbleDownloadDir + "/" + bubbleName);
                // This cache-directory path is handed to StickerDownloadEvent as the unzip
                // destination used after the download.
                File localFile = new File(account.getFileStoreManager().getStickerCacheDir() + "/" + bubbleName);
                // The download runs under a StickerDownloadEvent; this method does not call next
                // or complete on this path.
                DownloadController.getInstance().download(sticker.attachment, new File(uri.getPath()), new StickerDownloadEvent(localFile));
            }
            /**
             * 校验是否需要断点续传
             */
            else if (DownloadController.getInstance().getRunningDownloadTask(sticker.attachment) != null) {
                //下载中，不做任何操作
            } else {
                // The task id comes from the attachment URL and the zip path, as for music.
                int id = FileDownloadUtils.generateId(sticker.attachment, localZip.getAbsolutePath());
                long soFar = FileDownloader.getImpl().getSoFar(id);
                long totalSize = FileDownloader.getImpl().getTotal(id);
                // The download is done (positive total equal to received bytes), so the zip goes
                // straight to extraction without downloading again.
                if (totalSize > 0 && soFar == totalSize) {
                    File bubbleDownloadDir = account.getFileStoreManager().getStickerDownloadDir();
                    String bubbleName = VideoResourceStoreManager.getFileName(sticker);
                    Uri uri = Uri.parse(bubbleDownloadDir + "/" + bubbleName);
                    Uri dest = Uri.parse(account.getFileStoreManager().getStickerCacheDir().toString() + "/" + bubbleName);
                    // Success, completion and errors of the unzip are relayed to
                    // downloadStickerController, so the caller sees a single controller outcome.
                    BusinessControllers.getInstance().unZipFolder(account, uri, dest, new Listener<Boolean>() {

                        @Override
                        public void onNext(Controller controller, Boolean success) {
                            callNext(downloadStickerController, success);
                        }

                        @Override
                        public void onComplete(Controller controller) {
                            callComplete(downloadStickerController);
                        }

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            callError(downloadStickerController, exception);
                        }
                    });
                } else {
                    File bubbleDownloadDir = account.getFileStoreManager().getStickerDownloadDir();
                    String bubbleName = VideoResourceStoreManager.getFileName(sticker);
                    Uri uri = Uri.parse(bubbleDownloadDir + "/" + bubbleName);
                    File localFile = new File(account.getFileStoreManager().getStickerCacheDir() + "/" + bubbleName);
                    DownloadController.getInstance().download(sticker.attachment, new File(uri.getPath()), new StickerDownloadEvent(localFile));
                    // Records a statistics event each time a resumed sticker download starts.
                    UmengStatistics.addStatisticEvent(13219);
                }
            }
        } else {
            //已经下载过了
            callNext(downloadStickerController, true);
            // Already unpacked: true is delivered and the controller completes at once.
            callComplete(downloadStickerController);
        }
        return downloadStickerController;
    }

    /**
     * Collects bubbles from every subfolder of <filesDir>/assets/bubbles, as laid out by
     * unZipAssetsRes. A missing or empty directory ends in callError; a folder whose .info file
     * fails to parse is skipped.
     */
    public Controller getAllBubbles(final Account account, final Listener<List<Bubble>> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    // The assets root exists only after unZipAssetsRes has run; without it the
                    // method reports an error.
                    File assetsDir = new File(BaseApplication.app.getFilesDir(), "assets");
                    if (!assetsDir.exists()) {
                        throw new ClientException();
                    }

                    File parentDir = new File(assetsDir, "bubbles");
                    // listFiles returns null when the directory is missing or cannot be read, and
                    // null is handled the same way as an empty listing.
                    File[] folders = parentDir.listFiles();
                    if (folders != null && folders.length != 0) {
                        List<Bubble> bubbles = new ArrayList<Bubble>();

                        for (File folder : folders) {
                            // Only directories count; loose files at this level are ignored.
                            if (folder.isDirectory()) {
                                //在MacOS中拷贝文件夹中的文件时，带上了不必要的文件
                                if ("__MACOSX".equals(folder.getName())) {
                                    continue;
                                }
                                // Each folder describes itself in a file named after the folder,
                                // for example bubbles/bubbles.info.
                                File file = new File(folder, folder.getName() + ".info");
                                if (file.exists()) {
                                    try {
                                        String json = FileUtils.readUtf8(file);
                                        // The .info file holds a JSON array that Gson parses into
                                        // a Bubble list through the TypeToken.
                                        List<Bubble> list = (List<Bubble>) GsonUtils.getInstance().parse(new TypeToken<List<Bubble>>() {
                                        }.getType(), json);
                                        //补全资源文件的绝对路径
                                        if (list != null) {
                                            for (Bubble bubble : list) {
                                                // Resource names are stored relative to the folder:
                                                // iconName "a.png" in folder
                                                // <filesDir>/assets/bubbles/bubbles becomes
                                                // <filesDir>/assets/bubbles/bubbles/a.png.
                                                bubble.iconName = folder.getAbsolutePath() + "/" + bubble.iconName;
                                                bubble.defaultIconName = folder.getAbsolutePath() + "/" + bubble.defaultIconName;
                                            }
                                            bubbles.addAll(list);
                                        }
                                    } catch (Exception e) {
                                        // A parse or read failure is logged and drops only that
                                        // folder's bubbles.
                                        LogUtils.d("Resource", "getAllBubbles assets parser error:" + e);
                                    }
                                }
                            }
                        }
                        // The list may be empty when no folder held a readable .info file; that
                        // still counts as success.
                        callNext(controller, bubbles);
                        callComplete(controller);
                    } else {
                        // Thrown into the catch below, so a missing or empty folder reaches the
                        // listener as an error.
                        throw new ClientException();
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }

    /**
     * Same scan as getAllBubbles, over <filesDir>/assets/sounds, producing Sound entries whose
     * file and icon paths are made absolute.
     */
    public Controller getAllFunnyVoices(final Account account, final Listener<List<Sound>> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    File assetsDir = new File(BaseApplication.app.getFilesDir(), "assets");
                    // The assets root exists only after unZipAssetsRes; without it the method
                    // reports an error.
                    if (!assetsDir.exists()) {
                        throw new ClientException();
                    }

                    File parentDir = new File(assetsDir, "sounds");
                    File[] folders = parentDir.listFiles();
                    if (folders != null && folders.length != 0) {
                        List<Sound> soundList = new ArrayList<Sound>();

                        for (File folder : folders) {
                            if (folder.isDirectory()) {
                                //在MacOS中拷贝文件夹中的文件时，带上了不必要的文件
                                if ("__MACOSX".equals(folder.getName())) {
                                    continue;
                                }

                                // The descriptor for folder funnyvoice is
                                // funnyvoice/funnyvoice.info.
                                File file = new File(folder, folder.getName() + ".info");
                                if (file.exists()) {
                                    try {
                                        String json = FileUtils.readUtf8(file);
                                        List<Sound> list = (List<Sound>) GsonUtils.getInstance().parse(new TypeToken<List<Sound>>() {
                                        }.getType(), json);
                                        //补全资源文件的绝对路径
                                        for (Sound sound : list) {
                                            // fileName "x.mp3" in folder
                                            // <filesDir>/assets/sounds/funnyvoice becomes
                                            // <filesDir>/assets/sounds/funnyvoice/x.mp3, and icon
                                            // is resolved against the same folder.
                                            sound.fileName = folder.getAbsolutePath() + "/" + sound.fileName;
                                            sound.icon = folder.getAbsolutePath() + "/" + sound.icon;
                                        }
                                        // No null check on list here: a null parse result throws
                                        // inside the try and is logged like a parse error, so that
                                        // folder is skipped.
                                        soundList.addAll(list);
                                    } catch (Exception e) {
                                        // Read or parse failures drop only the current folder's
                                        // sounds.
                                        LogUtils.d("Resource", "getAllFunnyVoices assets parser error:" + e);
                                    }
                                }
                            }
                        }
                        // The list may be empty when no folder parsed; that still counts as
                        // success.
                        callNext(controller, soundList);
                        callComplete(controller);
                    } else {
                        // A missing or empty sounds directory is turned into an error for the
                        // listener.
                        throw new ClientException();
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }
}
