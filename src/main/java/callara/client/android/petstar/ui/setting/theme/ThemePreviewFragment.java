/*
 * Shows a full-screen dialog that previews one theme passed in through its argument bundle. It
 * displays the theme's first preview image and its name, and sets an action button whose label
 * depends on whether the theme is current, already usable, or still has to be downloaded or
 * exchanged. Tapping the background dismisses the dialog. Tapping the button, unless the theme is
 * already in use, records an event, dismisses the dialog and hands the theme to the host activity,
 * which onAttach picks up as listener only if it implements the interface. Create instances
 * through newInstance so onCreate can read the theme back.
 */
package callara.client.android.petstar.ui.setting.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public class ThemePreviewFragment extends DialogFragment {
    private ThemeBean mThemeBean;
    private OnFragmentInteractionListener mListener;
    private FrescoImageView previewImage;


    public ThemePreviewFragment() {
    }

    /**
     * The theme is stored in the arguments rather than a field so it survives fragment recreation;
     * onCreate must read it back with the same "themeBean" key.
     */
    public static ThemePreviewFragment newInstance(ThemeBean themeBean) {
        ThemePreviewFragment fragment = new ThemePreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("themeBean", themeBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mThemeBean stays null, and onViewCreated then returns before binding
        // anything.
        if (getArguments() != null) {
            mThemeBean = (ThemeBean) getArguments().getSerializable("themeBean");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //在onStart方法中设置窗口背景色为透明色
        // The activity's default display gives the size in pixels, so the dialog window is
        // stretched over the whole screen.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);//通过getDialog().getWindow().setLayout指定DialogFragment的窗口大小

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // requestWindowFeature has to run before the dialog's content is set, which is why it sits
        // here and not in onStart.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//指定不带标题

        View rootView = inflater.inflate(R.layout.fragment_theme_preview, parent, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null theme leaves the inflated layout unbound and without click handlers, so not even
        // the background tap dismisses it.
        if(mThemeBean==null)return;
        view.findViewById(R.id.root_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        previewImage = (FrescoImageView) view.findViewById(R.id.img_preview);
        // Only the first URL is shown; a null or empty list leaves the preview image unset.
        if (mThemeBean.imageUrls != null && !mThemeBean.imageUrls.isEmpty()) {
            setImageUri(UriUtils.parseUri(mThemeBean.imageUrls.get(0)));
        }
        TextView tvThemeName = (TextView) view.findViewById(R.id.tv_theme_name);
        tvThemeName.setText(mThemeBean.themeName);
        TextView btnDownload = (TextView) view.findViewById(R.id.btn_download);
        LinearLayout layoutRightBtn=(LinearLayout)view.findViewById(R.id.layout_right_btn);

        // The label is chosen in priority order: current theme, then default or
        // downloaded-and-usable, then status 1, then consumeType 1, then activityType 2, else a
        // coin price. Example: isDefault 0, downloadStatus 3, status 0 fails the second test and
        // status 1, so it falls through to the consumeType check.
        if(SkinManager.getInstance().isCurrTheme(getLoginAccount(),mThemeBean)){
            btnDownload.setText(getString(R.string.using));
            // Only the in-use label gets this grey; every other branch keeps the layout's text
            // colour.
            btnDownload.setTextColor(Color.parseColor("#cccccc"));
        }
        else if(mThemeBean.isDefault==1 || (mThemeBean.downloadStatus==3 && mThemeBean.status==1) ){//默认主题、下载完成并可用
            btnDownload.setText(getString(R.string.use));
        }else{
            if(mThemeBean.status==1){
                btnDownload.setText(getString(R.string.pet_text_494));
            }else{
                if(mThemeBean.consumeType==1){
                    btnDownload.setText(getString(R.string.pet_text_1006));
                }else if(mThemeBean.activityType==2){
                    btnDownload.setText(getString(R.string.free_exchange));
                }else{
                    // The display count is formatted into the string resource, and only this coin
                    // branch gets the left-hand icon.
                    btnDownload.setText(String.format(getString(R.string.exchange_with_coin),String.valueOf(mThemeBean.getDisplayCount())));
                    btnDownload.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app,R.drawable.icon_god), null, null, null);
                }
            }
        }

        layoutRightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Checked again at click time, so tapping the button of the theme in use does
                // nothing: no event, no dismiss, no callback.
                if(SkinManager.getInstance().isCurrTheme(getLoginAccount(),mThemeBean)){
                    return;
                }
                UmengStatistics.addStatisticEvent(30462004,mThemeBean.themeId);
                // The dialog is dismissed before the callback, and the callback is skipped when
                // the host does not implement the listener.
                dismiss();
                if (mListener != null) {
                    mListener.onDownLoadTheme(mThemeBean);
                }
            }

        });

        // Recorded on every view creation with a non-null theme, so each time the preview is
        // shown.
        UmengStatistics.addStatisticEvent(3100013,mThemeBean.themeId);
    }

    private Account getLoginAccount() {
        return AccountManager.getInstance().getLoginAccount();
    }

    private void setImageUri(Uri uri) {
        // The requested size is 253 dp by 449.75 dp, converted to pixels for the current screen
        // density.
        previewImage.setImageURI(uri, ScreenUtils.dp2px(getContext(), 234+19f), ScreenUtils.dp2px(getContext(), 408 + 41.75f));

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface gets no download callback.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the activity after it leaves.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onBack();

        void onDownLoadTheme(ThemeBean themeBean);

    }
}
