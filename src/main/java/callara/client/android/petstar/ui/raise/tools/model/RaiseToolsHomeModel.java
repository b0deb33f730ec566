/*
 * Binds a home-screen card that shows up to eight tool shortcuts taken from a list of
 * KnowledgeBean entries. When the list is null or empty, the card hides the tool grid and shows a
 * prompt for customizing tools. Otherwise it fills the eight tool cells in order. The holder looks
 * up all views once and makes each tool cell a quarter of the screen wide. Clicks are passed to
 * the abstract onToolItemClick and onMoreClick hooks. spaceAndColor gives the item decoration a
 * 12dp gap in the skin background colour.
 */
package callara.client.android.petstar.ui.raise.tools.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.KnowledgeBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.petstar.ui.raise.decoration.RaiseMainDecoration;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class RaiseToolsHomeModel extends YCEpoxyModelWithHolder<RaiseToolsHomeModel.RaiseToolsHomeHolder> implements RaiseAdapter.RaiseListModel, RaiseMainDecoration.Space {

    public static final String TAG = "RaiseToolsHomeModel";

    /**
     * May be null. The click listeners read this field when the click happens, not when bind runs,
     * so a later update changes what onMoreClick receives.
     */
    private List<KnowledgeBean> knowledgeBeanList;

    public RaiseToolsHomeModel(List<KnowledgeBean> list) {
        this.knowledgeBeanList = list;
    }

    /**
     * Only swaps the list. The views are not redrawn until the model is bound again.
     */
    public void update(List<KnowledgeBean> list) {
        this.knowledgeBeanList = list;
    }

    @Override
    protected RaiseToolsHomeHolder createNewHolder() {
        return new RaiseToolsHomeHolder();
    }

    @Override
    public void bind(RaiseToolsHomeHolder holder) {
        super.bind(holder);
        if (knowledgeBeanList == null || knowledgeBeanList.isEmpty()) {
            // Visibility is only changed when it differs, which avoids redundant setVisibility
            // calls on rebinds.
            if (holder.toolsLayout.getVisibility() != View.GONE) {
                holder.toolsLayout.setVisibility(View.GONE);
            }
            if (holder.showToolsCustomLayout.getVisibility() != View.VISIBLE) {
                holder.showToolsCustomLayout.setVisibility(View.VISIBLE);
            }
            // This listener is only set in the empty branch. In the other branch the prompt layout
            // is GONE, so a listener left over from an earlier bind cannot fire.
            holder.showToolsCustomLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onMoreClick(knowledgeBeanList,true);
                }
            });
        } else {
            if (holder.toolsLayout.getVisibility() != View.VISIBLE) {
                holder.toolsLayout.setVisibility(View.VISIBLE);
            }
            if (holder.showToolsCustomLayout.getVisibility() != View.GONE) {
                holder.showToolsCustomLayout.setVisibility(View.GONE);
            }
            // Slot i shows entry i, so entries past the eighth are ignored. A list of 3 fills
            // slots 0 to 2 and hides slots 3 to 7. A null entry hides only its own slot without
            // shifting later ones: with [a, null, b], slot 1 is hidden and b sits in slot 2.
            for (int i = 0; i < holder.toolsView.length; i++) {
                if (i < knowledgeBeanList.size()) {
                    KnowledgeBean knowledgeBean = knowledgeBeanList.get(i);
                    if (knowledgeBean == null) {
                        holder.toolsView[i].setVisibility(View.GONE);
                    } else {
                        holder.toolsView[i].setVisibility(View.VISIBLE);
                        holder.icons[i].setAspectRatio(1.0f);
                        // A null newIcon clears the image. Otherwise the 320 WebP variant of the
                        // icon URL is parsed and loaded.
                        holder.icons[i].setImageURI(knowledgeBean.newIcon == null ? null : UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(knowledgeBean.newIcon)));
                        holder.toolNames[i].setText(knowledgeBean.name);
                        // The skin colour is set again on every bind, so a skin switch shows up
                        // once the model rebinds.
                        holder.toolNames[i].setTextColor(SkinManager.getInstance().getColor("skin_main", R.color.skin_main));
                        // The listener captures this iteration's bean. A recycled cell gets a new
                        // listener on every bind, so it never reports a stale entry.
                        holder.toolsView[i].setOnClickListener(new OnNotFastClickListener() {
                            @Override
                            public void onSafeClickNotFast(View v) {
                                onToolItemClick(knowledgeBean);
                            }
                        });
                    }
                } else {
                    holder.toolsView[i].setVisibility(View.GONE);
                }
            }
        }

        holder.emptyView.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg",R.color.skin_bg));

        // Set on every bind, whether the list is empty or not. It always passes false for
        // isShowCustom, while the empty prompt passes true.
        holder.more.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onMoreClick(knowledgeBeanList,false);
            }
        });
    }

    @Override
    public int[] spaceAndColor() {
        // Returns a pair: index 0 is 12dp converted by ScreenUtils.dp2px, and index 1 is the skin
        // background colour.
        return new int[]{ScreenUtils.dp2px(BaseApplication.app, 12f), SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg)};
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_raise_tools_home;
    }

    public abstract void onToolItemClick(KnowledgeBean knowledgeBean);

    /**
     * isShowCustom is true only when the click came from the empty-list customize prompt.
     */
    public abstract void onMoreClick(List<KnowledgeBean> list, boolean isShowCustom);

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * All three arrays have length 8 to match the ids tool1 to tool8. The bind loop goes by
     * toolsView.length, so the sizes must stay in step with the layout.
     */
    class RaiseToolsHomeHolder extends YCEpoxyHolder {
        View more;
        View toolsLayout;
        View showToolsCustomLayout;
        View emptyView;
        View[] toolsView = new View[8];
        FrescoImageView[] icons = new FrescoImageView[8];
        TextView[] toolNames = new TextView[8];

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            more = itemView.findViewById(R.id.more);
            toolsLayout = itemView.findViewById(R.id.toolsLayout);
            showToolsCustomLayout = itemView.findViewById(R.id.showToolsCustomLayout);
            emptyView = itemView.findViewById(R.id.bottom_empty_view);
            toolsView[0] = itemView.findViewById(R.id.tool1);
            toolsView[1] = itemView.findViewById(R.id.tool2);
            toolsView[2] = itemView.findViewById(R.id.tool3);
            toolsView[3] = itemView.findViewById(R.id.tool4);
            toolsView[4] = itemView.findViewById(R.id.tool5);
            toolsView[5] = itemView.findViewById(R.id.tool6);
            toolsView[6] = itemView.findViewById(R.id.tool7);
            toolsView[7] = itemView.findViewById(R.id.tool8);
            // Uses integer division, so a 1080 px wide screen gives 270 px per cell, and so does a
            // 1083 px screen.
            int width = ScreenUtils.getScreenWidth(BaseApplication.app) / 4;
            for (int i = 0; i < toolsView.length; i++) {
                // Relies on each tool view already having layout params from the inflated layout.
                // Only the width is fixed; the height wraps its content.
                ViewGroup.LayoutParams params = toolsView[i].getLayoutParams();
                params.width = width;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                toolsView[i].setLayoutParams(params);
                // Every cell uses the same icon and name ids, so the search is scoped to the cell
                // and not to the whole item.
                icons[i] = (FrescoImageView) toolsView[i].findViewById(R.id.icon);
                toolNames[i] = (TextView) toolsView[i].findViewById(R.id.name);
            }
        }
    }
}
