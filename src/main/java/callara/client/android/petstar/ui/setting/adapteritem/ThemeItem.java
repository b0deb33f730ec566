/*
 * Binds one theme row: cover, name, a promotion tag, a cost or status label, and one of a select
 * mark, a size label used as a download action, or a progress bar. The choice comes from the
 * ThemeBean fields and from whether SkinManager reports the theme as current for the account the
 * subclass supplies. onBindViews looks the views up and attaches one shared click listener.
 * onUpdateViews fills them per model. Clicks are passed by view id to the abstract callbacks.
 */
package callara.client.android.petstar.ui.setting.adapteritem;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.MidLineTextView;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class ThemeItem extends AdapterItem<ThemeBean> {
    public TextView mTvThemeName;
    public TextView mTvTag;
    public FrescoImageView mImgTheme;
    public TextView mTvCost;
    public TextView mTvSize;
    public ProgressBar mDownloadProgress;
    public ImageView mImgThemeSelStatus;
    public MidLineTextView mTvOutdatedCost;


    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        mTvThemeName = (TextView) rootView.findViewById(R.id.tv_theme_name);
        mTvTag = (TextView) rootView.findViewById(R.id.tv_tag);
        mImgTheme = (FrescoImageView) rootView.findViewById(R.id.img_theme);
        mTvCost = (TextView) rootView.findViewById(R.id.tv_cost);
        mTvSize = (TextView) rootView.findViewById(R.id.tv_theme_size);
        mDownloadProgress = (ProgressBar) rootView.findViewById(R.id.download_progress);
        mImgThemeSelStatus = (ImageView) rootView.findViewById(R.id.sel_theme);
        // All three clickable views share mOnClickListener, which tells them apart by id.
        mImgThemeSelStatus.setOnClickListener(mOnClickListener);
        mTvSize.setOnClickListener(mOnClickListener);
        mImgTheme.setOnClickListener(mOnClickListener);
        mTvOutdatedCost = (MidLineTextView) rootView.findViewById(R.id.tv_outdated);
        mTvOutdatedCost.setLineColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
    }


    @Override
    public void onUpdateViews(ThemeBean model, int position) {
        super.onUpdateViews(model, position);
        mImgTheme.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(model.coverImage)));
        mTvThemeName.setText(model.themeName);
        // Hidden on every update because the same item may be filled with another model; only the
        // activityType 1 and 2 price branches show it again.
        mTvOutdatedCost.setVisibility(View.GONE);
        // Tag priority: activityType 2 beats isHot, which beats isNew, so a theme that is free,
        // hot and new shows only the free tag.
        if (model.activityType == 2) {
            mTvTag.setVisibility(View.VISIBLE);
            mTvTag.setText(BaseApplication.app.getString(R.string.free));
        } else if (model.isHot == 1) {
            mTvTag.setVisibility(View.VISIBLE);
            mTvTag.setText(BaseApplication.app.getString(R.string.hot));
        } else if (model.isNew == 1) {
            mTvTag.setVisibility(View.VISIBLE);
            mTvTag.setText(BaseApplication.app.getString(R.string.tag_new));
        } else {
            mTvTag.setVisibility(View.GONE);
        }
        // Branch order fixes the state: current theme, then default, then bought and downloaded,
        // then downloading, then the buy or download state. A bought theme with downloadStatus 1
        // fails the third test and shows progress.
        if (SkinManager.getInstance().isCurrTheme(getLoginAccount(), model)) {
            setTvCost(BaseApplication.app.getString(R.string.using), null,
                    R.color.c999999);
            mImgThemeSelStatus.setVisibility(View.VISIBLE);
            mImgThemeSelStatus.setImageResource(R.drawable.ic_select);
            mTvSize.setVisibility(View.GONE);
            mDownloadProgress.setVisibility(View.GONE);
        } else if (model.isDefault == 1) {
            // A default theme that is not current shows an empty cost label and the unselected
            // mark.
            setTvCost("", null, R.color.c999999);
            mImgThemeSelStatus.setVisibility(View.VISIBLE);
            mImgThemeSelStatus.setImageResource(R.drawable.ic_unselect);
            mTvSize.setVisibility(View.GONE);
            mDownloadProgress.setVisibility(View.GONE);
        } else if (model.status == 1 && model.downloadStatus == 3) {  //购买，下载成功，没有使用
            setTvCost(BaseApplication.app.getString(R.string.downloaded), null,
                    R.color.c999999);
            mImgThemeSelStatus.setVisibility(View.VISIBLE);
            mImgThemeSelStatus.setImageResource(R.drawable.ic_unselect);
            mTvSize.setVisibility(View.GONE);
            mDownloadProgress.setVisibility(View.GONE);
        } else if (model.downloadStatus == 1) {
            setTvCost(BaseApplication.app.getString(R.string.downloading), null,
                    R.color.c999999);
            mTvSize.setVisibility(View.GONE);
            mImgThemeSelStatus.setVisibility(View.GONE);
            mDownloadProgress.setVisibility(View.VISIBLE);
            // In this state, progress comes straight from model.downloadProgress and the select
            // mark is hidden, so only the cover stays clickable.
            mDownloadProgress.setProgress(model.downloadProgress);
        } else {
            // Reached when the theme is not current, not default, and neither downloaded after
            // purchase nor downloading. The label then shows the bought text, the consumeType 1
            // text, or a price.
            if (model.status == 1) {
                setTvCost(BaseApplication.app.getString(R.string.bought), null,
                        R.color.c999999);
            } else {
                if (model.consumeType == 1) {
                    setTvCost(BaseApplication.app.getString(R.string.pet_text_1006), null,
                            R.color.ffb321);
                } else {
                    if (model.activityType == 1) {
                        // With a discount, discountCount 80 and consumeCount 100 show 80 with the
                        // icon as the cost and 100 in mTvOutdatedCost.
                        setTvCost(String.valueOf(model.discountCount),
                                ContextCompat.getDrawable(BaseApplication.app, R.drawable.icon_god), R.color.ffb321);
                        mTvOutdatedCost.setVisibility(View.VISIBLE);
                        mTvOutdatedCost.setText(String.valueOf(model.consumeCount));
                    } else if (model.activityType == 2) {
                        // Limited free shows its text in red while the normal consumeCount stays
                        // visible in mTvOutdatedCost.
                        setTvCost(BaseApplication.app.getString(R.string.limit_free), null,
                                R.color.f2473d);
                        mTvOutdatedCost.setVisibility(View.VISIBLE);
                        mTvOutdatedCost.setText(String.valueOf(model.consumeCount));
                    } else {
                        setTvCost(String.valueOf(model.consumeCount), ContextCompat.getDrawable(BaseApplication.app, R.drawable.icon_god),
                                R.color.ffb321);
                    }
                }
            }

            mTvSize.setVisibility(View.VISIBLE);
            // The size label is the download action here; its click goes to onClickDownloadTheme.
            mTvSize.setText(FileUtils.byteCountToDisplaySize(model.size));
            mImgThemeSelStatus.setVisibility(View.GONE);
            mDownloadProgress.setVisibility(View.GONE);
        }

    }

    /**
     * Sets text, colour and left icon together; passing null removes an icon left by an earlier
     * price state, so every branch overwrites all three. Colour ids are resolved through the
     * application context.
     */
    private void setTvCost(String text, Drawable drawable, int colorId) {
        mTvCost.setText(text);
        mTvCost.setTextColor(ContextCompat.getColor(BaseApplication.app, colorId));
        mTvCost.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }


    @Override
    public void onClickItem(ThemeBean model, int position) {

    }

    @Override
    public void onLongClickItem(ThemeBean model, int position) {

    }

    /**
     * Uses the model field inherited from AdapterItem, since the click gives only the view; clicks
     * on any other id are ignored.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            if (view.getId() == R.id.tv_theme_size) {
                onClickDownloadTheme(model);
            } else if (view.getId() == R.id.img_theme) {
                onClickImageTheme(model);
            } else if (view.getId() == R.id.sel_theme) {
                onClickChangeTheme(model);
            }
        }
    };

    public abstract void onClickImageTheme(ThemeBean model);

    public abstract void onClickDownloadTheme(ThemeBean model);

    public abstract void onClickChangeTheme(ThemeBean model);

    /**
     * Account passed to SkinManager on each update to decide whether this row is the theme in use.
     */
    public abstract Account getLoginAccount();

    @Override
    public int getLayoutResId() {
        return R.layout.item_theme;
    }
}
