/*
 * Binds one expert-help search result to a list row and colours every character of the search
 * keyword wherever it appears in the title and content. A subclass supplies the keyword and a map
 * from result type to category icon URI, which onUpdateViews reads on each bind. onBindViews must
 * run first so that the view fields are set, and it caps the title and name widths relative to the
 * screen. Clicks and long clicks do nothing here.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.Map;

public abstract class SearchExpertHelpItem extends AdapterItem<ExpertHelpBean> {

    public TextView title;
    public FrescoImageView titleRightIcon;
    public TextView content;
    public UserAvatarView icon;
    public TextView name;
    public TextView reviewCount;
    public TextView time;

    @Override
    public int getLayoutResId() {
        return R.layout.item_expert_help_search_result_list;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        title = (TextView) rootView.findViewById(R.id.title);
        // The cap leaves 60dp of the screen width for the category icon and margins beside the
        // title. The name cap leaves 180dp.
        title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 60));
        titleRightIcon = (FrescoImageView) rootView.findViewById(R.id.title_right_icon);
        content = (TextView) rootView.findViewById(R.id.content);
        name = (TextView) rootView.findViewById(R.id.name);
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180));
        reviewCount = (TextView) rootView.findViewById(R.id.reviewCount);
        time = (TextView) rootView.findViewById(R.id.time);
        icon = (UserAvatarView) rootView.findViewById(R.id.icon);
    }

    @Override
    public void onUpdateViews(ExpertHelpBean model, int position) {
        super.onUpdateViews(model, position);
        icon.showUser(model.user);
        name.setText(model.user.getDisplayName());

        reviewCount.setText(model.reviewCount + "");
        time.setText(PetTimeUtils.timeFormat(model.newReplyTime));
        // The icon is hidden first because the row is reused. It is shown only when the map holds
        // a non-empty URI for this result's type.
        titleRightIcon.setVisibility(View.GONE);
        if(getCategoryMap() != null) {
            String uri = getCategoryMap().get(model.type);
            if (!TextUtils.isEmpty(uri)) {
                titleRightIcon.setVisibility(View.VISIBLE);
                titleRightIcon.setImageURI(UriUtils.parseUri(uri));
            }
        }

        String keyword = getKeyword();
        String titleStr = model.title;
        String contentStr = model.content;
        if (!TextUtils.isEmpty(keyword)) {
            // Takes the position of the first keyword character, in keyword order, that occurs in
            // the title, not the earliest match in the title. For keyword "ab" and title "xbxa",
            // 'a' is checked first and index becomes 3.
            int index = -1;
            for (int i = 0; i < keyword.length(); i++) {
                index = titleStr.indexOf(keyword.substring(i, i + 1));
                if (index != -1) {
                    break;
                }
            }
            if (index != -1) {
                // If the text before the match is wider at 15sp than the screen width minus 70dp,
                // the title is cut so that it starts 8 characters before the match, with "..." in
                // front. With the match at index 20, the title becomes "..." plus the title from
                // index 12. Matches at index 8 or lower are never cut.
                if (StringUtils.getTextWidth(titleStr.substring(0, index), ScreenUtils.sp2px(BaseApplication.app, 15)) > ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 70)) {
                    if (index > 8) {
                        titleStr = "..." + titleStr.substring(index - 8, titleStr.length());
                    }
                }
            }

            SpannableString title_span = new SpannableString(titleStr);
            // Each keyword character is highlighted on its own wherever it occurs. txt is the
            // unsearched rest and offset is its start in titleStr. For "abab" and key "a", the
            // spans cover 0-1 and then 2-3, and the loop stops once only "b" remains.
            for (int i = 0; i < keyword.length(); i++) {
                String key = keyword.substring(i, i + 1);
                String txt = titleStr;
                int offset = 0;
                while (txt.contains(key) && key.length() > 0) {
                    int position_id = txt.indexOf(key);
                    title_span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.fe6d4e)), offset + position_id, offset + position_id + key.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    txt = txt.substring(position_id + key.length(), txt.length());
                    offset = offset + position_id + key.length();
                }
            }
            title.setText(title_span);

            // The content gets the same first-match search, trimming and per-character colouring
            // as the title, applied independently of it.
            index = -1;
            for (int i = 0; i < keyword.length(); i++) {
                index = contentStr.indexOf(keyword.substring(i, i + 1));
                if (index != -1) {
                    break;
                }
            }
            if (index != -1) {
                if (StringUtils.getTextWidth(contentStr.substring(0, index), ScreenUtils.sp2px(BaseApplication.app, 15)) > ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 70)) {
                    if (index > 8) {
                        contentStr = "..." + contentStr.substring(index - 8, contentStr.length());
                    }
                }
            }
            SpannableString content_span = new SpannableString(contentStr);
            for (int i = 0; i < keyword.length(); i++) {
                String key = keyword.substring(i, i + 1);
                String txt = contentStr;
                int offset = 0;
                while (txt.contains(key) && key.length() > 0) {
                    int position_id = txt.indexOf(key);
                    content_span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.fe6d4e)), offset + position_id, offset + position_id + key.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    txt = txt.substring(position_id + key.length(), txt.length());
                    offset = offset + position_id + key.length();
                }
            }
            content.setText(content_span);

        } else {
            // With no keyword, both texts are shown unchanged and without spans.
            title.setText(titleStr);
            content.setText(contentStr);
        }
    }

    public abstract String getKeyword();

    public abstract Map<Integer, String> getCategoryMap();

    @Override
    public void onClickItem(ExpertHelpBean model, int position) {
    }

    @Override
    public void onLongClickItem(ExpertHelpBean model, int position) {
    }
}
