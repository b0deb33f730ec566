/*
 * Shows a user in search results with the avatar, the name with a gender icon and a formatted uid
 * line, and colours the first match of the search keyword in both texts. Subclasses supply the
 * keyword through getKeyword and handle avatar taps through onClickIcon. onBindViews finds the
 * views, onSetViews caps the name width, and onUpdateViews refills everything for each model.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

public abstract class SearchUserItem extends AdapterItem<UserBean> {
    public UserAvatarView icon;
    public TextView name;
    public TextView uid;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = root.findViewById(R.id.icon);
        name = root.findViewById(R.id.nickname);
        uid = root.findViewById(R.id.uid);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140.0F));
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);
        icon.showUser(model);
        icon.setOnClickListener(mIconOnClickListener);
        ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        String keyword = getKeyword();
        // A null or empty keyword skips highlighting and sets both texts plain.
        if (!TextUtils.isEmpty(keyword)) {
            String nameContent = model.getDisplayName();
            SpannableString nameSpannableString = new SpannableString(nameContent);
            // indexOf is case-sensitive and finds only the first match. For the name "Tomato" and
            // the keyword "to" it returns 4, so characters 4 and 5 are coloured and the leading
            // "To" is not.
            int keywordIndex = nameContent.indexOf(keyword);
            if (keywordIndex != -1) {
                nameSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fe6d4e")), keywordIndex, keywordIndex + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            name.setText(nameSpannableString);

            SpannableString uidSpannableString = new SpannableString(String.format(PetStringUtil.getString(R.string.pet_text_199), model.uid));
            // The match is sought in the whole formatted string, not only the part taken from
            // model.uid, so the keyword can also colour text that comes from the pet_text_199
            // template.
            int uidKeywordIndex = uidSpannableString.toString().indexOf(keyword);
            if (uidKeywordIndex != -1) {
                uidSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fe6d4e")), uidKeywordIndex, uidKeywordIndex + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            uid.setText(uidSpannableString);
        } else {
            name.setText(model.getDisplayName());
            uid.setText(String.format(PetStringUtil.getString(R.string.pet_text_199), model.uid));
        }
    }

    @Override
    public void onClickItem(UserBean model, int position) {

    }

    @Override
    public void onLongClickItem(UserBean model, int position) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.search_user_list_item;
    }

    public abstract String getKeyword();

    /**
     * Passes the item's model, as it stands at tap time, to onClickIcon. onUpdateViews attaches
     * this listener to the avatar again on every update.
     */
    private OnNotFastClickListener mIconOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            onClickIcon(model);
        }
    };

    public abstract void onClickIcon(UserBean model);
}
