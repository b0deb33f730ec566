/*
 * A list header that builds an HTML page from an asset template and shows it in a web view. A
 * background task reads "model.html" from the folder given by getAssetsPath. It swaps each {{key}}
 * placeholder for text from onBindDataKey, and each image marker for a sized block built from
 * onBindImageKey. The page is then loaded with that folder as its base URL. Images missing from
 * the ImageLoader disk cache are queued while the HTML is built, then downloaded after the page
 * finishes, with page JavaScript told about loading, success or failure. Page script reports image
 * taps through the "wst" bridge. Those taps are throttled and posted to the main thread. release
 * cancels downloads, the task and listeners.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dravidor.client.android.webview.IWebView;
import dravidor.client.android.webview.WebViewClient;
import dravidor.client.android.webview.YCWebView;

public abstract class WebInfoHeadItem extends WithLoadingViewHeadItem {

    /**
     * The pattern is non-greedy, so group 1 is the text between the nearest pair of double braces;
     * for example "{{title}} and {{date}}" yields "title" and then "date".
     */
    public static final String PATTERN = "\\{\\{(.*?)\\}\\}";

    /**
     * The whole matched marker, for example "<!--IMG#3-->", is what onBindImageKey receives, not
     * just its number.
     */
    public static final String IMAGE_PATTERN = "<!\\-\\-IMG#\\d+\\-\\->";

    /**
     * The arguments are, in order, the width and height in px, the element id, and the image
     * source; the source is an empty string for images that are still to be downloaded.
     */
    public static final String IMAGE_HTML_FORMAT = "<div  class='imgDiv' style=' width:%dpx; height:%dpx; overflow: hidden; text-align: center;'><img id='%s'  src='%s' onclick='showImageById(this)'   style='vertical-align: middle;'/></div>";

    private YCWebView mWebView;
    /**
     * This holds the time of the last image tap that was accepted; the JavaScript bridge drops any
     * tap that comes 500 ms or less after it.
     */
    private long mLastClickImageTimeMills = 0;

    public WebInfoHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    public WebInfoHeadItem(Activity activity, ListView listView) {
        super(activity, listView);
    }

    /**
     * Once a page has been loaded, further calls do nothing. Before that, a task still running is
     * cancelled and replaced, so only the newest task reaches onPostExecute. bindData needs
     * onBindViews to have run first, because the task reads mPath and mWebView.
     */
    public void bindData() {
        if (!isUpdateWebView) {
            if (mTask != null) {
                mTask.cancel(true);
            }
            mTask = new LoadDataTask();
            mTask.execute();
        }
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        // The asset path is read here, at bind time, and the background task depends on it.
        mPath = getAssetsPath();
        mWebView = (YCWebView) view.findViewById(getWebViewId());
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(IWebView view, String url) {
                super.onPageFinished(view, url);
                if (mListener != null) {
                    mListener.onDataLoadComplete();
                }
                // The downloads start only after the page has finished loading, because their
                // callbacks call JavaScript functions defined by that page. After release the
                // controller list is null, so new controllers are no longer tracked.
                for (WebImageBean image : mNeedDownLoadImages) {
                    Controller controller = downloadPicWithImageLoader(image.ref, image.src);
                    if (controller != null && mControllerList != null) {
                        mControllerList.add(controller);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(IWebView view, String url) {
                // Every navigation from inside the page opens in PublicWebViewActivity and returns
                // true, so this web view keeps showing the template.
                PublicWebViewActivity.launch(getActivity(), url, "");
                return true;
            }
        });

        mWebView.getWebViewSettings().setJavaScriptEnabled(true);
        // 允许访问文件
        mWebView.getWebViewSettings().setAllowFileAccess(true);
        //注入js
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "wst");
        // The web view is made neither focusable nor clickable, so it does not take focus or
        // clicks from the surrounding list.
        mWebView.setFocusable(false);
        mWebView.setFocusableInTouchMode(false);
        mWebView.setClickable(false);
    }

    class JavaScriptInterface {

        @JavascriptInterface
        public void clickOnAndroid(final String id, final String url) {
            // JavaScript bridge methods run off the main thread, so the accepted tap is posted to
            // the web view to reach onClickImage on the UI thread. For example, a tap 300 ms after
            // the last accepted one is ignored, while one 600 ms after it is handled.
            if (System.currentTimeMillis() - mLastClickImageTimeMills > 500) {//时间差超过500ms
                mLastClickImageTimeMills = System.currentTimeMillis();
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        onClickImage(id, url);
                    }
                });
            }

        }
    }

    protected abstract String getAssetsPath();

    public abstract int getWebViewId();

    private LoadDataTask mTask;
    private String mPath;
    private ControllerUtils mControllerUtils;
    private WebDetailLoadingListener mListener;
    private List<Controller> mControllerList = new ArrayList<>();
    private List<WebImageBean> mNeedDownLoadImages = new ArrayList<>();

    private boolean isUpdateWebView = false;

    /**
     * The steps run in a fixed order: read the template, fill the text keys, then fill the image
     * markers, and finally unescape dollar signs. The finished HTML is loaded on the main thread
     * in onPostExecute.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // When the path is empty, no file is read and null is passed to onPostExecute.
            if (TextUtils.isEmpty(mPath)) {
                return null;
            }
            StringBuffer buffer = getAssets(mPath + "model.html");
            StringBuffer buffer2 = bindDataWithKey(buffer);
            StringBuffer buffer3 = bindImageWithKey(buffer2);
            // Each "\$" left anywhere in the assembled HTML becomes "$".
            String html = decodeContent(buffer3.toString());
            return html;
        }

        @Override
        protected void onPostExecute(String html) {
            super.onPostExecute(html);
            //相对路径必传，他会根据你传的相对路径去读取css和图片文件
            mWebView.loadDataWithBaseURL("file:///android_asset/" + mPath, html, "text/html", "UTF-8", "");
            // Setting this flag after the load is what turns later bindData calls into no-ops.
            isUpdateWebView = true;
        }
    }

    public void setLoadListener(WebDetailLoadingListener listener) {
        mListener = listener;
    }

    /**
     * When onBindDataKey returns null, no replacement is appended for that match, so appendTail or
     * the next appendReplacement copies the placeholder unchanged. For example, "Hi {{name}}" with
     * "A$1" for name gives "Hi A$1", because the escaping stops $1 from being read as a group
     * reference.
     */
    private StringBuffer bindDataWithKey(StringBuffer buffer) {
        StringBuffer newBuffer = new StringBuffer();
        Pattern pattern = Pattern.compile(PATTERN);
        Matcher matcher = pattern.matcher(buffer);
        while (matcher.find()) {
            String key = matcher.group(1);
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String content = onBindDataKey(key);
            if (TextUtils.isEmpty(key) || content == null) {
                continue;
            }
            try {
                matcher.appendReplacement(newBuffer, enCodeContent(content));
            } catch (ArrayIndexOutOfBoundsException e) {
                onDataException(buffer.toString(), e);
            }
        }

        matcher.appendTail(newBuffer);
        return newBuffer;
    }

    private String enCodeContent(String content) {
        // Backslashes are escaped before dollar signs; done the other way round, the backslash
        // added before each $ would be doubled as well. For example, a$b\c becomes a\$b\\c.
        return content.replace("\\", "\\\\").replace("$", "\\$");
    }

    private String decodeContent(String content) {
        return content.replace("\\$", "$");
    }

    /**
     * When onBindImageKey returns null, the marker is left as it is; because it is an HTML
     * comment, nothing shows on the page.
     */
    private StringBuffer bindImageWithKey(StringBuffer buffer) {
        StringBuffer newBuffer = new StringBuffer();
        Pattern pattern = Pattern.compile(IMAGE_PATTERN);
        Matcher matcher = pattern.matcher(buffer);
        while (matcher.find()) {
            WebImageBean bean = onBindImageKey(matcher.group());
            if (bean == null) {
                continue;
            }
            matcher.appendReplacement(newBuffer, getImageContent(bean));
        }
        matcher.appendTail(newBuffer);
        return newBuffer;
    }

    /**
     * The pixel string is expected as "width*height". For example, "600*400" with a content width
     * of 330 gives a scale of 0.55, so the block is 330 by 220. A cached file is used as a file
     * URI; otherwise the bean is queued for download and the block is emitted with an empty
     * source.
     */
    private String getImageContent(WebImageBean bean) {
        String ref = bean.ref;
        String pixelStr = bean.pixel;
        if (TextUtils.isEmpty(pixelStr)) {
            pixelStr = "0*0";
        } else if (!pixelStr.contains("*")) {
            pixelStr = "0*0";
        }
        String[] pixels = pixelStr.split("\\*");
        int[] ps;
        try {
            ps = translatePixel(new int[]{Integer.valueOf(pixels[0]), Integer.valueOf(pixels[1])});
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            ps = translatePixel(new int[]{0, 0});
        }

        File imageFile = ImageLoader.getInstance().getDiskCache().get(bean.src);
        if (!FileUtils.checkFile(imageFile)) {
            mNeedDownLoadImages.add(bean);
            return String.format(Locale.ENGLISH, IMAGE_HTML_FORMAT, ps[0], ps[1], ref, "");
        }
        Uri uri = Uri.fromFile(imageFile);
        String src = uri.toString();
        return String.format(Locale.ENGLISH, IMAGE_HTML_FORMAT, ps[0], ps[1], ref, src);
    }

    protected abstract String onBindDataKey(String key);

    protected abstract WebImageBean onBindImageKey(String key);

    @MainThread
    protected void onClickImage(String id, String src) {
    }

    /**
     * The width is always the content width, and the height is scaled by the same ratio to keep
     * the aspect. An original width of 0 gives a ratio of 0, so the height becomes 0 instead of an
     * infinite value.
     */
    public int[] translatePixel(int[] originPixels) {
        int[] pixels = new int[2];
        int minWidth = getWebContentWidth(BaseApplication.app);
        float percent = originPixels[0] == 0 ? 0 : minWidth * 1.0f / originPixels[0];
        pixels[0] = minWidth;
        pixels[1] = (int) (originPixels[1] * percent);
        return pixels;
    }

    /**
     * Lines are read one at a time and each is appended with "\n". On an IOException the text read
     * so far is returned, which may be empty, and the reader is closed in finally in every case.
     */
    public StringBuffer getAssets(String path) {
        StringBuffer buffer = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(BaseApplication.app.getAssets().open(path)));
            String line;
            while ((line = br.readLine()) != null) {
                buffer.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return buffer;
    }

    /**
     * The screen width in pixels is converted to dp and 30 is subtracted; for example, a dp width
     * of 360 gives 330, which is then used as the CSS pixel width of image blocks.
     */
    public int getWebContentWidth(Context context) {
        int width = ScreenUtils.px2dp(context, ScreenUtils.getScreenWidth(context));
        return width - 30;
    }

    public abstract Activity getActivity();

    /**
     * Every tracked download is cancelled, and the list is then set to null so onPageFinished
     * stops tracking new ones. The build task is cancelled and all controller listeners are
     * cleared.
     */
    public void release() {
        if (mControllerList != null) {
            for (Controller controller : mControllerList) {
                controller.cancelController();
            }
            mControllerList.clear();
            mControllerList = null;
        }

        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        if (mControllerUtils != null) {
            mControllerUtils.clearAllControllerListener();
            mControllerUtils = null;
        }
    }

    private void onDataException(String content, Exception e) {
        ExceptionLogUtils.postCatchedException("Common", content, e);
    }

    /**
     * The ControllerUtils instance is created on first use and registers each download, and the
     * registered controller is what gets tracked and later cancelled. The callbacks call
     * setLoadingElementById, setSrcElementById and setLoadingFailedElementById in the page, keyed
     * by the image's element id, so the template must define these functions.
     */
    public Controller downloadPicWithImageLoader(final String id, String url) {
        if (mControllerUtils == null) {
            mControllerUtils = new ControllerUtils();
        }
        Controller con = PictureController.getInstance().downloadPicWithImageLoader(AccountManager.getInstance().getLoginAccount(), url,
                new Listener<File>() {

                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        // While the download runs, the element shows a bundled placeholder asset
                        // image.
                        String uri = "javascript:setLoadingElementById('" + id + "',\"file:///android_asset/news_detail_img_default.png\")";
                        mWebView.loadUrl(uri);
                    }

                    @Override
                    public void onNext(Controller controller, File data) {
                        super.onNext(controller, data);
                        Uri uri = Uri.fromFile(data);
                        String newUri = "javascript:setSrcElementById('" + id + "','" + uri.toString() + "')";
                        mWebView.loadUrl(newUri);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        String uri = "javascript:setLoadingFailedElementById('" + id + "',\"file:///android_asset/news_detail_img_failed.png\")";
                        mWebView.loadUrl(uri);
                    }
                });
        return mControllerUtils.registController(con);
    }
}
