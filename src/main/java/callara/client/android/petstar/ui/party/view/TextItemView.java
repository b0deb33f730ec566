/*
 * Builds one text card from a PartyMainDetailBean in its constructor: a title framed by '#' marks,
 * an icon, and up to three review lines of the form "name:content". The bean and flags are set
 * only in the constructor, and initView runs once from there. The isTop and isOnlyData flags only
 * choose the card's top margin.
 */
package callara.client.android.petstar.ui.party.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public class TextItemView extends RelativeLayout {

    private Context mContext;
    private PartyMainDetailBean bean;
    private boolean isTop;
    /**
     * When set, this takes precedence over isTop in choosing the margin.
     */
    private boolean isOnlyData;

    public TextItemView(Context context, PartyMainDetailBean bean, boolean isTop, boolean isOnlyData) {
        super(context);
        this.mContext = context;
        this.bean = bean;
        this.isTop = isTop;
        this.isOnlyData = isOnlyData;
        initView();
    }

    private void initView() {
        // With a root passed, inflate attaches the layout to this view and returns it, so
        // mContentView is this TextItemView itself.
        View mContentView = LayoutInflater.from(mContext).inflate(R.layout.party_text_card_detail_layout, this);
        TextView title = (TextView) mContentView.findViewById(R.id.title);
        PetstarTextView review1 = (PetstarTextView) mContentView.findViewById(R.id.reviews1);
        PetstarTextView review2 = (PetstarTextView) mContentView.findViewById(R.id.reviews2);
        PetstarTextView review3 = (PetstarTextView) mContentView.findViewById(R.id.reviews3);
        FrescoImageView icon = (FrescoImageView) mContentView.findViewById(R.id.icon);

        // Without a targetObject the card keeps the layout's defaults for title, icon and reviews.
        if (bean.targetObject != null) {
            setTitle(title, bean.targetObject.title);
            String imageUrl = bean.targetObject.icon;
            // Only URLs that ResourceUtils.isHttpScheme accepts are rewritten through
            // ImageDisplayer.getWebP160PicUrl; other values go to parseUri unchanged.
            if (ResourceUtils.isHttpScheme(imageUrl)) {
                imageUrl = ImageDisplayer.getWebP160PicUrl(imageUrl);
            }
            icon.setImageURI(UriUtils.parseUri(imageUrl));
            // Review slots beyond the list's size keep the layout's default text; a fourth review
            // and any later ones are not shown.
            if (bean.targetObject.reviews != null && !bean.targetObject.reviews.isEmpty()) {
                if (bean.targetObject.reviews.size() > 0) {
                    setReviewText(review1, 0);
                }
                if (bean.targetObject.reviews.size() > 1) {
                    setReviewText(review2, 1);
                }
                if (bean.targetObject.reviews.size() > 2) {
                    setReviewText(review3, 2);
                }
            }
        }
        // These are LinearLayout params, so the top margin takes effect when this view is added to
        // a LinearLayout.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Top margin: 10dp for a sole item or the top item, 1dp for each following item.
        if (isOnlyData) {
            mParams.setMargins(0, ScreenUtils.dp2px(getContext(), 10), 0, 0);
            mContentView.setLayoutParams(mParams);
        } else {
            mParams.setMargins(0, isTop ? ScreenUtils.dp2px(getContext(), 10) : ScreenUtils.dp2px(getContext(), 1), 0, 0);
            mContentView.setLayoutParams(mParams);
        }
    }

    private void setTitle(TextView textView, String title) {
        // Builds "#title#" with the marks in 0xff999999 and the title in 0xff000000.
        SimplifySpanBuild build = new SimplifySpanBuild();
        build.append(new SpecialTextUnit("#", 0xff999999));
        build.append(new SpecialTextUnit(title, 0xff000000));
        build.append(new SpecialTextUnit("#", 0xff999999));
        textView.setText(build.build());
    }

    /**
     * Reads the review at index from bean, so index must be below the size of the reviews list;
     * the name is followed by a colon, and the content is in a separate color.
     */
    private void setReviewText(TextView textView, int index) {
        SimplifySpanBuild build = new SimplifySpanBuild();
        build.append(new SpecialTextUnit(bean.targetObject.reviews.get(index).user.getDisplayName() + ":", 0xff507daf))
                .append(new SpecialTextUnit(bean.targetObject.reviews.get(index).content, 0xff666666));
        textView.setText(build.build());
    }
}
