/*
 * Binds one game row: the icon, name, introduction, an optional type label, an optional divider,
 * and an action area. The action area shows either a text button or a progress bar with a
 * percentage. onUpdateViews picks what the action area shows from the model's status.
 * setProgressViewVisibility keeps the bar and its percentage text together and shows the button
 * only while they are hidden. Taps on the button and on the bar go to abstract hooks that
 * subclasses implement, and updateProgress lets the owner push a new percentage without rebinding
 * the model.
 */
package callara.client.android.petstar.ui.services.game.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GameBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class GameItem extends AdapterItem<GameBean> {

    public FrescoImageView icon;
    public TextView name;
    public TextView introduce;
    public View line;
    public TextView itemType;
    public TextView downloadButton;
    public TextView mTvProgress;
    public ProgressBar mProgressBar;

    /**
     * Subclass hooks: both click handlers receive the model bound during the latest update, and
     * isShowLine decides whether this row shows its divider.
     */
    public abstract void onClickDownloadButton(GameBean game);
    public abstract boolean isShowLine();
    public abstract void onClickProgressBar(GameBean game);

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        introduce = (TextView) root.findViewById(R.id.introduce);
        line = root.findViewById(R.id.line);
        itemType = (TextView) root.findViewById(R.id.item_type);
        downloadButton = (TextView) root.findViewById(R.id.download_button);
        mTvProgress = (TextView) root.findViewById(R.id.tv_progress);
        mProgressBar = (ProgressBar) root.findViewById(R.id.download_progress);
    }

    @Override
    public void onUpdateViews(final GameBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)));
        name.setText(model.name);
        introduce.setText(model.introduce);
        // The type label is removed from the layout, not just blanked, when the type name is null
        // or empty.
        if(TextUtils.isEmpty(model.getItemTypeName())) {
            itemType.setVisibility(View.GONE);
        } else {
            itemType.setVisibility(View.VISIBLE);
            itemType.setText(model.getItemTypeName());
        }
        line.setVisibility(isShowLine() ? View.VISIBLE : View.GONE);

        // 1: downloading, 2: paused, 3: downloaded but not installed, 4/5: installed
        if (model.status == 4 || model.status == 5) {
            downloadButton.setText(BaseApplication.app.getString(R.string.game_come_in));
            setProgressViewVisibility(View.GONE);
        } else if (model.status == 3) {
            downloadButton.setText(BaseApplication.app.getString(R.string.install));
            setProgressViewVisibility(View.GONE);
        } else if (model.status == 1) {
            // Status 1 shows the bar; for example, downloadProgress 42 sets the bar to 42 and the
            // text to "42%". The button text is not set here because the button is hidden.
            setProgressViewVisibility(View.VISIBLE);
            mProgressBar.setProgress(model.downloadProgress);
            mTvProgress.setText(model.downloadProgress + "%");
        } else if (model.status == 2) {
            setProgressViewVisibility(View.GONE);
            downloadButton.setText(BaseApplication.app.getString(R.string.go_on));
        } else {
            // Any status outside 1 to 5, such as 0, falls back to the pet_text_494 label with the
            // button shown.
            setProgressViewVisibility(View.GONE);
            downloadButton.setText(BaseApplication.app.getString(R.string.pet_text_494));
        }

        // Listeners are replaced on every update and capture this call's model, so a recycled row
        // reports the game it currently shows.
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickDownloadButton(model);
            }
        });

        mProgressBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickProgressBar(model);
            }
        });
    }

    /**
     * GONE hides the bar and the text and shows the button; any other value, such as VISIBLE,
     * shows them and hides the button.
     */
    private void setProgressViewVisibility(int visibility) {
        mProgressBar.setVisibility(visibility);
        mTvProgress.setVisibility(visibility);
        downloadButton.setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the views directly without touching the model, so a later onUpdateViews redraws from
     * model.status and downloadProgress and overrides what this shows.
     */
    public void updateProgress(int progress) {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(progress);

        downloadButton.setVisibility(View.GONE);
        mTvProgress.setVisibility(View.VISIBLE);
        mTvProgress.setText(progress + "%");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_game_list_item;
    }

    @Override
    public void onLongClickItem(GameBean model, int position) {
    }

}
