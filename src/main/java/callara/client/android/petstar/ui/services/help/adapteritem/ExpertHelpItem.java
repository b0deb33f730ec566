/*
 * Draws one row of an expert help list from an ExpertHelpBean: badge icons for the hot, new, top
 * and has-image flags, the title, the review count, the poster's name and avatar, and a category
 * icon. onBindViews finds the views and caps the title and name widths. onUpdateViews resets every
 * view it sets, so a reused row never keeps the previous bean's state there. The path for the
 * category icon comes from a map the subclass supplies, keyed by the bean's type.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.Map;

public abstract class ExpertHelpItem extends AdapterItem<ExpertHelpBean> {
    public TextView title;
    public ImageView isTop;
    public ImageView isNew;
    public ImageView isHot;
    public ImageView isEssence;
    public ImageView hasImg;
    public FrescoImageView classify;
    public UserAvatarView icon;//头像
    public TextView name;
    public TextView reviewNum;
    public TextView time;
    @Override
    public void onClickItem(ExpertHelpBean item, int position) {
    }

    @Override
    public void onLongClickItem(ExpertHelpBean item, int position) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.expert_help_list_item_post;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        title = (TextView) root.findViewById(R.id.title);
        isTop = (ImageView) root.findViewById(R.id.isTop);
        isNew = (ImageView) root.findViewById(R.id.isNew);
        isHot = (ImageView) root.findViewById(R.id.isHot);
        // The hot badge starts hidden; onUpdateViews then sets it for each bean.
        isHot.setVisibility(View.GONE);
        isEssence = (ImageView) root.findViewById(R.id.isEssence);
        hasImg = (ImageView) root.findViewById(R.id.hasImg);
        classify = (FrescoImageView) root.findViewById(R.id.classify);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        reviewNum = (TextView) root.findViewById(R.id.reviewNum);
        time = (TextView) root.findViewById(R.id.time);
        // The title is capped at screen width minus 90 dp and the name at screen width minus 180
        // dp.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 90));
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180));
    }


    @Override
    public void onUpdateViews(ExpertHelpBean model, int position) {
        super.onUpdateViews(model, position);
        // Each flag drives one badge: VISIBLE when the flag is true, GONE otherwise.
        if (model.isHot()) {
            isHot.setVisibility(View.VISIBLE);
        } else {
            isHot.setVisibility(View.GONE);
        }

        if (model.isNew()) {
            isNew.setVisibility(View.VISIBLE);
        } else {
            isNew.setVisibility(View.GONE);
        }

        if (model.isTop()) {
            isTop.setVisibility(View.VISIBLE);
        } else {
            isTop.setVisibility(View.GONE);
        }

        if (model.hasImage()) {
            hasImg.setVisibility(View.VISIBLE);
        } else {
            hasImg.setVisibility(View.GONE);
        }

        title.setText(model.title);
        //就诊数
        reviewNum.setText(String.valueOf(model.reviewCount));

        //时间
        time.setVisibility(View.GONE);
        // With a null user, the name is cleared and the avatar is hidden.
        if (model.user != null) {
            //用户名
            name.setText(model.user.getDisplayName());

            //用户图标
            icon.setVisibility(View.VISIBLE);
            icon.showUser(model.user);
        } else {
            name.setText("");
            icon.setVisibility(View.GONE);
        }

        // Hidden first, so a null map, a missing type or an empty path leaves no icon from an
        // earlier bean.
        classify.setVisibility(View.GONE);
        Map<Integer, String> map = getCategoryMap();
        if (map != null) {
            // model.type is used as the key; a missing key gives null, which TextUtils.isEmpty
            // treats as empty.
            String path = map.get(model.type);
            if (!TextUtils.isEmpty(path)) {
                classify.setVisibility(View.VISIBLE);
                classify.setImageURI(UriUtils.parseUri(path));
            }
        }
    }



    /**
     * May return null, in which case the category icon stays hidden.
     */
    public abstract Map<Integer, String> getCategoryMap();

    public abstract boolean isTypeEssence();
}
