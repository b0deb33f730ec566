/*
 * Shows the supported language tags in a list and lets the user switch the app language.
 * onSafeCreate fills a RecyclerView from SUPPORT_LOCALE through LanguageAdapter, whose rows mark
 * the tag equal to LanguageUtil.getCurrentLanguage() as selected. Picking a different tag calls
 * swapLanguage. swapLanguage registers a server update, applies and saves the tag locally, closes
 * activities through ActivitiesHelper and relaunches MainActivity. The local switch runs right
 * after the request is registered, without waiting for its listener, and an error reply only shows
 * a toast.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.setting.adapteritem.LanguageItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingLanguageActivity extends PetstarActivity {

    /**
     * The tags appear in this order, one row each. They are compared with the current language by
     * exact string equality, so an entry is marked selected only if it matches what
     * LanguageUtil.getCurrentLanguage returns.
     */
    public static final String[] SUPPORT_LOCALE = new String[]{
            "zh",
            "zh-tw",
            "en"
    };

    RecyclerView mListView;

    /**
     * The activity is used directly, with no null check, so callers must pass a live one.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, SettingLanguageActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_language);

        initTitleBar();

        mListView = (RecyclerView) findViewById(R.id.list);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The tags are copied into a new ArrayList so that the adapter holds its own list instead
        // of the static array.
        List<String> datas = new ArrayList<String>();
        Collections.addAll(datas, SUPPORT_LOCALE);
        mListView.setAdapter(new LanguageAdapter(datas));
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.language));
        titleBar.setRightViewIsGone();

        // The back arrow only closes this screen and changes no setting.
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
    }

    class LanguageAdapter extends CommonRcvAdapter<String> {

        protected LanguageAdapter(List<String> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<String> onCreateItem(int type) {
            return new LanguageItem() {
                @Override
                public boolean isSelect(String data) {
                    // Selection is worked out again from LanguageUtil each time a row asks, so
                    // notifyDataSetChanged after a switch is enough to move the mark.
                    return data.equals(LanguageUtil.getCurrentLanguage());
                }

                @Override
                public void onClickItem(String data, int position) {
                    super.onClickItem(data, position);

                    // Tapping the language already in use goes only through the superclass
                    // handling, so no request, save or restart happens.
                    if (!data.equals(LanguageUtil.getCurrentLanguage())) {
                        swapLanguage(data);
                        notifyDataSetChanged();

                    }
                }
            };
        }

        /**
         * The server request is registered first, then the tag is applied app-wide and saved for
         * the login account, and last the activity stack is reset onto MainActivity.
         */
        public void swapLanguage(String languagetag) {
            // getLanguageCode turns the tag into the code sent to the server. Only onError is
            // overridden, so a successful reply adds no behaviour here.
            registController(BusinessControllers.getInstance().languageUpdate(getLoginAccount(), LanguageUtil.getLanguageCode(languagetag), new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException e) {
                    super.onError(controller, e);

                    ToastUtils.show(getContext(), e.getDetail());
                }
            }));

            LanguageUtil.swapLanguage(BaseApplication.app, languagetag);
            LanguageUtil.saveCurrentLanguage(getLoginAccount(), languagetag);

            // closeAll is called before MainActivity.launch; swapping the two could close the
            // screen that was just started.
            ActivitiesHelper.getInstance().closeAll();

            MainActivity.launch(getActivity());

            // Any dialog held by the dialog module is dismissed once the relaunch has been
            // requested.
            getDialogModule().dismissDialog();
        }
    }
}
