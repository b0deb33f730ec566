/*
 * Shows a full-screen, title-less loading screen while MultiDex is installed on a background
 * thread, then ends the process. The task installs the extra dex files into the application and
 * tells the ProxyApplication instance that installation finished. onPostExecute then finishes the
 * activity and calls System.exit(0). This runs even when installation threw, because the exception
 * is only logged. Back presses and touches are ignored meanwhile.
 */
package callara.client.android.petstar.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import callara.client.android.petstar.ProxyApplication;
import callara.client.android.petstar.R;
import callara.client.android.utils.LogUtils;

/**
 * 动态加载dex
 */
public class LoadDexActivity extends Activity {
    public static final String LOADDEXTAG = "LoadDex";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_load_dex);
        // 开启异步
        new LoadDexTask().execute();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * 异步处理加载
     */
    private class LoadDexTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                //加载多个dex
                MultiDex.install(getApplication());
                LogUtils.d(LOADDEXTAG,"install finish");
                ((ProxyApplication)ProxyApplication.appLike).installFinish(getApplication());

            } catch (Exception e) {
                LogUtils.e(LOADDEXTAG,e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            LogUtils.d(LOADDEXTAG,"get install finish");
            finish();
            System.exit(0);
        }
    }
}
