/*
 * Binds a party list row that shows up to two activity cards side by side. onBindViews looks up
 * the two clickable layouts and their images. Each onUpdateViews then passes the row's activities
 * to bindData, which puts entry 0 in the left slot and entry 1 in the right. Each filled slot
 * loads its card icon and routes taps to the abstract onClickItem(PartyMainDetailBean), so a
 * subclass decides what a card tap does; row-level clicks do nothing.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.view.View;
import android.widget.LinearLayout;

import callara.client.android.library.bean.PartyCardCommonBean;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class PartyWeeklyItem extends AdapterItem<PartyListBean> {

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private FrescoImageView mLeftIcon;
    private FrescoImageView mRightIcon;

    /**
     * Hold the cards last bound to each side; the click listeners read these fields when tapped
     * rather than capturing a local copy.
     */
    private PartyMainDetailBean leftData = null;
    private PartyMainDetailBean rightData = null;

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        leftLayout = (LinearLayout) view.findViewById(R.id.left_layout);
        rightLayout = (LinearLayout) view.findViewById(R.id.right_layout);
        mLeftIcon = (FrescoImageView) view.findViewById(R.id.left_icon);
        mRightIcon = (FrescoImageView) view.findViewById(R.id.right_icon);
    }

    @Override
    public void onUpdateViews(PartyListBean bean, int position) {
        super.onUpdateViews(bean, position);
        bindData(bean.activities);
    }

    public void bindData(List<PartyMainDetailBean> activities) {
        // A null or empty list leaves both slots as they were; entries after the second are never
        // read.
        if (null == activities || activities.isEmpty()) return;
        leftData = activities.get(0);
        // A null entry skips that side without touching its views.
        if (leftData != null) {
            setLeftView();
        }
        if (activities.size() > 1) {
            rightData = activities.get(1);
            if (rightData != null) {
                setRightView();
            }
        }
    }

    /**
     * Row taps do nothing here; only the per-card listeners set in setLeftView and setRightView
     * react.
     */
    @Override
    public void onClickItem(PartyListBean bean, int position) {

    }

    @Override
    public void onLongClickItem(PartyListBean bean, int position) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.party_weekly_card_layout;
    }

    private void setLeftView() {
        // With no targetObject the left slot gets neither an image nor a listener.
        PartyCardCommonBean cardData = leftData.targetObject;
        if (cardData != null) {
            String imageUrl = cardData.icon;
            // Only URLs that ResourceUtils.isHttpScheme accepts are rewritten through
            // ImageDisplayer; any other value goes to parseUri unchanged.
            if (ResourceUtils.isHttpScheme(imageUrl)) {
                imageUrl = ImageDisplayer.getWebPWh640PicUrl(imageUrl);
            }
            mLeftIcon.setAspectRatio(1.8f);
            mLeftIcon.setImageURI(UriUtils.parseUri(imageUrl));
            // The listener calls onClickItem(leftData) and reads the field at tap time, so after a
            // rebind it reports the newer card.
            leftLayout.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    onClickItem(leftData);
                }
            });
        }
    }

    private void setRightView() {
        PartyCardCommonBean cardData = rightData.targetObject;
        if (cardData != null) {
            String imageUrl = cardData.icon;
            if (ResourceUtils.isHttpScheme(imageUrl)) {
                // The right card uses getWebPPicUrl where the left uses getWebPWh640PicUrl; both
                // slots use the same 1.8 aspect ratio.
                imageUrl = ImageDisplayer.getWebPPicUrl(imageUrl);
            }
            mRightIcon.setAspectRatio(1.8f);
            mRightIcon.setImageURI(UriUtils.parseUri(imageUrl));
            rightLayout.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    onClickItem(rightData);
                }
            });
        }
    }

    /**
     * Subclasses implement this to handle a tap on one card; it receives the PartyMainDetailBean
     * of the tapped side.
     */
    public abstract void onClickItem(PartyMainDetailBean bean);
}
