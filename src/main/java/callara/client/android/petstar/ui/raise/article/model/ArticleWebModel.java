/*
 * Renders an article inside a WebView by filling an HTML template read from the assets folder. On
 * bind, the subclass supplies that folder, and the holder's LoadDataTask does the rest off the
 * main thread: it reads folder plus model file, replaces {{key}} placeholders, then image markers,
 * then video markers through the abstract onBind callbacks, and loads the result with the folder
 * as base URL. Images missing from the ImageLoader disk cache get an empty src and are queued in
 * mNeedDownLoadImages. When the page finishes, each queued image goes to the listener for
 * download, and the page is updated through JavaScript calls keyed by element id. Link taps open
 * PublicWebViewActivity, and image taps return through the "wst" bridge to onClickImage on the
 * main thread.
 */
package callara.client.android.petstar.ui.raise.article.model;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nostra13.universalimageloader.core.ImageLoader;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.bean.WebVideoBean;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文章Html模式，通过bindDataWithKey， bindImageWithKey， bindVideoWithKey 绑定参数
 *
 * 将{{}}的key值替换为onBindDataKey返回的值，将<!--IMG#\d+-->的key值替换为HTML格式的图片样式，
 * 将<!--VIDEO#\d+-->的key值替换为HTML格式的视频样式
 *
 * 未缓存的图片在页面加载完成后下载，并在Html中执行js进行动态绑定。
 */
public abstract class ArticleWebModel extends YCEpoxyModelWithHolder<ArticleWebModel.ArticleHolder> {

    public static final String PATTERN = "\\{\\{(.*?)\\}\\}";
    public static final String IMAGE_PATTERN = "<!--IMG#\\d+-->";
    public static final String VIDEO_PATTERN = "<!--VIDEO#\\d+-->";
    public static final String IMAGE_HTML_FORMAT = "<div class='imgDiv' style='width:%dpx; height:%dpx; overflow:hidden; text-align:center;'><img id='%s'  src='%s' onclick='showImageById(this)' style='vertical-align:middle;'/></div>";
    public static final String VIDEO_HTML_FORMAT = "<div class='imgDiv' style='overflow:hidden; text-align:center;'><video src='%s' controls='controls' poster='%s' preload='load' style='width:%dpx;height:%dpx;vertical-align:middle;'/></div>";

    /**
     * Asset folder from getAssetsPath, refreshed on every bind; it is used directly as a prefix,
     * so "article/" yields "article/model.html".
     */
    private String mPath;

    /**
     * 需要下载的图片
     */
    private List<WebImageBean> mNeedDownLoadImages = new ArrayList<>();

    private ArticleDetailLoadingListener mListener;
    // 用于打开链接的Activity弱引用
    private WeakReference<Activity> mActivityRef;

    public ArticleWebModel(Activity activity) {
        super();
        mActivityRef = new WeakReference<>(activity);
    }

    public void setLoadListener(ArticleDetailLoadingListener listener) {
        this.mListener = listener;
    }

    @Override
    protected ArticleHolder createNewHolder() {
        return new ArticleHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_article_web_layout;
    }

    @Override
    public void bind(ArticleHolder holder) {
        super.bind(holder);
        // 加载目录
        mPath = getAssetsPath();
        // The path must be set before bindData, because the task reads mPath when it runs.
        holder.bindData();
    }

    protected abstract WebImageBean onBindImageKey(String key);
    protected abstract WebVideoBean onBindVideoKey(String key);
    protected abstract String onBindDataKey(String key);

    /**
     * 点击图片的回调
     * @param id
     * @param src
     */
    @MainThread
    protected void onClickImage(String id, String src) {
    }

    protected abstract String getAssetsPath();

    protected String getModelFile() {
        return "model.html";
    }

    /**
     * Builds the image block, with the decoded ref as element id. It uses the cached file URI as
     * src when the disk cache already has src, otherwise an empty src plus a download entry.
     */
    private String getImageContent(WebImageBean bean) {
        // [定位文本替换]，可供替换图片
        String ref = ArticleWebModel.htmlDecode(bean.ref);

        String pixel = bean.pixel;

        // 解析并替换图片尺寸
        if (TextUtils.isEmpty(pixel) || !pixel.contains("*")) {
            pixel = "0*0";
        }
        String[] wh = pixel.split("\\*");
        int[] r_wh;
        try {
            r_wh = translatePixel(new int[] {Integer.valueOf(wh[0]), Integer.valueOf(wh[1])});
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            r_wh = translatePixel(new int[] {0, 0});
        }

        // 网络图片加载
        File f = ImageLoader.getInstance().getDiskCache().get(bean.src);
        if (!FileUtils.checkFile(f)) {
            // 未下载
            mNeedDownLoadImages.add(bean);
            // The same decoded ref is later used as lid in onPageFinished, so the JavaScript calls
            // find this img by id.
            return String.format(Locale.ENGLISH, IMAGE_HTML_FORMAT, r_wh[0], r_wh[1], ref, "");
        } else {
            String uri = Uri.fromFile(f).toString();
            return String.format(Locale.ENGLISH, IMAGE_HTML_FORMAT, r_wh[0], r_wh[1], ref, uri);
        }
    }

    /**
     * Same size rules as images; the video block has no id and is never downloaded or updated
     * afterwards.
     */
    private String getVideoContent(WebVideoBean bean) {
        String ref = ArticleWebModel.htmlDecode(bean.ref);

        String pixel = bean.pixel;

        // 解析并替换视频尺寸
        if (TextUtils.isEmpty(pixel) || !pixel.contains("*")) {
            pixel = "0*0";
        }
        String[] wh = pixel.split("\\*");
        int[] r_wh;
        try {
            r_wh = translatePixel(new int[] {Integer.valueOf(wh[0]), Integer.valueOf(wh[1])});
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            r_wh = translatePixel(new int[] {0, 0});
        }

        return String.format(Locale.ENGLISH, VIDEO_HTML_FORMAT, bean.src, bean.poster, r_wh[0], r_wh[1]);
    }

    /**
     * Replaces each image marker with the HTML from onBindImageKey; markers for which the subclass
     * returns null stay in the text as they are.
     */
    private StringBuffer bindImageWithKey(StringBuffer content) {
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(IMAGE_PATTERN);
        Matcher m = p.matcher(content);
        while (m.find()) {
            String key = m.group();

            WebImageBean bean = onBindImageKey(key);
            if (bean == null) {
                continue;
            }

            String imgXml = getImageContent(bean);
            m.appendReplacement(sb, imgXml);
        }
        m.appendTail(sb);
        return sb;
    }

    /**
     * Same scheme as bindImageWithKey for video markers; a null bean leaves the marker in place.
     */
    private StringBuffer bindVideoWithKey(StringBuffer content) {
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(VIDEO_PATTERN);
        Matcher m = p.matcher(content);
        while (m.find()) {
            String key = m.group();

            WebVideoBean bean = onBindVideoKey(key);
            if (bean == null) {
                continue;
            }

            String videoXml = getVideoContent(bean);
            m.appendReplacement(sb, videoXml);
        }
        m.appendTail(sb);
        return sb;
    }

    /**
     * Replaces {{key}} with onBindDataKey(key), keyed by the text between the braces; an empty key
     * or a null value leaves the placeholder in place.
     */
    private StringBuffer bindDataWithKey(StringBuffer content) {
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(PATTERN);
        Matcher m = p.matcher(content);
        while (m.find()) {
            String key = m.group(1);
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            String data = onBindDataKey(key);
            if (TextUtils.isEmpty(key) || data == null) {
                continue;
            }

            // appendReplacement treats '\' and '$' specially, so the value is escaped first: "$5"
            // is inserted literally as "$5".
            data = enCodeContent(data);

            try {
                m.appendReplacement(sb, data);
            } catch (ArrayIndexOutOfBoundsException exception) {
                // The whole template is reported, and the loop goes on with the next placeholder.
                onDataException(content.toString(), exception);
            }
        }
        m.appendTail(sb);
        return sb;
    }

    private void onDataException(String content, Exception exception) {
        String type = "Common";
        ExceptionLogUtils.postCatchedException(type, content, exception);
    }

    /**
     * Doubles every backslash and puts one before every '$'; the backslash step must come first or
     * the new escapes would be doubled too.
     */
    private String enCodeContent(String content) {
        return content.replace("\\", "\\\\").replace("$", "\\$");
    }

    /**
     * Runs on the final HTML and turns every remaining "\$" into "$".
     */
    private String decodeContent(String content) {
        return content.replace("\\$", "$");
    }

    /**
     * Null becomes "". &amp; is decoded after &lt; and &gt;, so "&amp;lt;" ends as "&lt;" rather
     * than "<".
     */
    public static String htmlDecode(String htmlStr) {
        String result = null != htmlStr ? htmlStr : "";
        if (result.contains("&lt;")) {
            result = result.replaceAll("&lt;", "<");
        }
        if (result.contains("&gt;")) {
            result = result.replaceAll("&gt;", ">");
        }
        if (result.contains("&amp;")) {
            result = result.replaceAll("&amp;", "&");
        }
        if (result.contains("&#39;")) {
            result = result.replaceAll("&#39;", "'");
        }
        if (result.contains("&quot;")) {
            result = result.replaceAll("&quot;", "\"");
        }
        return result;
    }

    /**
     * Scales to the fixed content width and keeps the aspect ratio. With a 360dp screen, the width
     * is 330; 660*440 gives ratio 0.5 and so 330*220. A zero source width gives height 0.
     */
    public int[] translatePixel(int[] wh) {
        int r_wh[] = new int[2];
        r_wh[0] = getWebContentWidth(BaseApplication.app);

        float ratio = 0;
        if (wh[0] == 0) {
            ratio = 0;
        } else {
            ratio = r_wh[0] * 1.0f / wh[0];
        }

        r_wh[1] = (int) (wh[1] * ratio);

        return r_wh;
    }

    /**
     * Screen width converted to dp, minus 30.
     */
    public int getWebContentWidth(Context context) {
        int width = ScreenUtils.px2dp(context,
                ScreenUtils.getScreenWidth(context)) - 30;

        return width;
    }

    /**
     * Reads an asset line by line and adds "\n" after each line. On IOException it returns what
     * was read so far, possibly empty, and that text goes on through the binding passes.
     */
    public StringBuffer getAssets(String name) {
        StringBuffer result = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(BaseApplication.app.getAssets().open(
                    name)));
            String line = "";
            while ((line = br.readLine()) != null) {
                result.append(line);
                result.append("\n");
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
        return result;
    }

    @Override
    public void release() {
        super.release();
        ArticleHolder holder = getHolder();
        if (null != holder) {
            holder.webView.destroy();
        }
    }

    class ArticleHolder extends YCEpoxyHolder {

        WebView webView;

        /**
         * Time of the last accepted image tap, used for the 500 ms throttle in clickOnAndroid.
         */
        long mLastClickImageTimeMills = 0;
        LoadDataTask mTask;
        // Html模板是否解析完成
        boolean isUpdateWebView = false;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            webView = (WebView) view.findViewById(R.id.web_view);
            // JavaScript is needed for the bridge and the setSrc/setLoading calls; file access is
            // needed for cached images and asset placeholders given as file URIs.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.addJavascriptInterface(new JavaScriptInterface(), "wst");
            webView.setFocusable(false);
            webView.setFocusableInTouchMode(false);
            webView.setClickable(false);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    Activity activity = mActivityRef.get();
                    if (activity != null) {
                        PublicWebViewActivity.launch(activity, url, "");
                    }

                    // Returning true stops the WebView from navigating on its own, so the article
                    // page stays in place.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Without a listener, queued images are never downloaded, and their img
                    // elements keep the empty src.
                    if (mListener == null) {
                        return;
                    }
                    mListener.onDataLoadComplete();
                    for (WebImageBean bean : mNeedDownLoadImages) {
                        final String lid = ArticleWebModel.htmlDecode(bean.ref);
                        mListener.onImageDownLoad(lid, bean.src, new Listener<File>() {
                            @Override
                            public void onStart(Controller controller) {
                                super.onStart(controller);
                                final String index = "file:///android_asset/news_detail_img_default.png";
                                // Shows the asset placeholder while the download runs, through a
                                // function the loaded page provides.
                                String loadImg = "javascript:setLoadingElementById('" + lid + "',\"" + index + "\")";
                                webView.loadUrl(loadImg);
                            }

                            @Override
                            public void onNext(Controller controller, File result) {
                                super.onNext(controller, result);
                                Uri uri = Uri.fromFile(result);
                                // Swaps in the downloaded file by element id once the listener
                                // delivers it.
                                String loadJs = "javascript:setSrcElementById('" + lid + "','" + uri.toString() + "')";
                                webView.loadUrl(loadJs);
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                final String index = "file:///android_asset/news_detail_img_failed.png";
                                String loadImg = "javascript:setLoadingFailedElementById('" + lid + "',\"" + index + "\")";
                                webView.loadUrl(loadImg);
                            }
                        });
                    }
                }
            });
        }

        /**
         * Runs the template only until the first load completes. A task still in progress is
         * cancelled with cancel(true) and replaced, so only the newest one reaches onPostExecute.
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

        class JavaScriptInterface {
            @JavascriptInterface
            public void clickOnAndroid(final String id, final String src) {
                if (System.currentTimeMillis() - mLastClickImageTimeMills > 500) {
                    mLastClickImageTimeMills = System.currentTimeMillis();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            onClickImage(id, src);
                        }
                    });
                }
            }
        }

        private class LoadDataTask extends AsyncTask<Void, Void, String> {
            @Override
            protected String doInBackground(Void... params) {
                if (TextUtils.isEmpty(mPath)) {
                    return null;
                }
                StringBuffer content = getAssets(mPath + getModelFile());
                content = bindDataWithKey(content);
                content = bindImageWithKey(content);
                content = bindVideoWithKey(content);
                String str = decodeContent(content.toString());
                return str;
            }

            @Override
            protected void onPostExecute(String str) {
                super.onPostExecute(str);
                // The asset folder as base URL lets relative CSS, script and image paths in the
                // template resolve inside that folder.
                webView.loadDataWithBaseURL("file:///android_asset/" + mPath, str, "text/html", "UTF-8","");
                // Set only here, so a cancelled or unfinished task lets a later bind start again.
                isUpdateWebView = true;
            }
        }
    }

    /**
     * Implemented by the screen. onImageDownLoad must report the result through the given Listener
     * so the page can update that image.
     */
    public interface ArticleDetailLoadingListener {
        /**
         * 加载数据完成
         */
        void onDataLoadComplete();

        /**
         * 普通图片加载替换
         * @param id 图片元素id
         * @param src 原图链接
         * @param listener 下载回调
         */
        Controller onImageDownLoad(String id, String src, Listener<File> listener);
    }
}
