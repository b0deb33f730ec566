/*
 * Binds one tool cell in a grid-based tool list, showing its icon and name. It sets the cell
 * height to a quarter of the screen width. isCustomStatus selects one of two modes. In custom mode
 * a marker shows whether the tool is selected, and clicks toggle it. In query mode the marker is
 * hidden and a click simply reports the tool. The selection state lives in the subclass, which is
 * asked through isSelected and isSelectedLimit both at bind time and at click time.
 */
package callara.client.android.petstar.ui.raise.tools.model;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.KnowledgeBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class RaiseToolsModel extends YCEpoxyModelWithHolder<RaiseToolsModel.RaiseToolsHolder> implements RaiseAdapter.RaiseListModel {

    public static final String TAG = "RaiseToolsModel";

    /**
     * Replaced by setup. The click listener reads this field when the click happens, so it reports
     * whichever bean was set last.
     */
    KnowledgeBean knowledgeBean;

    public RaiseToolsModel(KnowledgeBean knowledgeBean) {
        this.knowledgeBean = knowledgeBean;
    }

    public void setup(KnowledgeBean knowledgeBean) {
        this.knowledgeBean = knowledgeBean;
    }


    @Override
    protected RaiseToolsHolder createNewHolder() {
        return new RaiseToolsHolder();
    }

    @Override
    public void bind(RaiseToolsHolder holder) {
        super.bind(holder);
        //显示图标icon
        holder.icon.setAspectRatio(1.0f);
        holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(knowledgeBean.newIcon)));
        //显示名
        holder.name.setText(knowledgeBean.name);
        //改变布局大小
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) holder.toolsItemLayout.getLayoutParams();
        lp.height = ScreenUtils.getScreenWidth(BaseApplication.app) / 4;
        holder.toolsItemLayout.setLayoutParams(lp);
        //自定义页面显示选中状态，查询页面不显示选中
        if (isCustomStatus()) {
            // A selected tool gets the selected icon on an f9f9f9 background. An unselected one
            // gets the add icon on white, so the marker is visible in both states.
            if (isSelected(knowledgeBean.id)) {
                holder.select.setVisibility(View.VISIBLE);
                holder.select.setBackgroundResource(R.drawable.ic_tool_selected);
                holder.selectBg.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.f9f9f9));
            } else {
                holder.select.setVisibility(View.VISIBLE);
                holder.select.setBackgroundResource(R.drawable.raise_tools_add_icon);
                holder.selectBg.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
            }
        } else {
            holder.select.setVisibility(View.GONE);
            holder.selectBg.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
        }
        holder.getItemView().setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (isCustomStatus()) {
                    // This check comes before the selection check. Whenever isSelectedLimit
                    // returns true, the click only shows the custom_tools_tips toast, and neither
                    // onItemClick nor the marker change runs, whatever the tool's current state.
                    if (isSelectedLimit(knowledgeBean.id)) {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.custom_tools_tips));
                    } else {
                        // Passes false for a tool that is currently selected and true for one that
                        // is not, then draws the opposite marker directly on the holder without a
                        // rebind. A later bind redraws the marker from isSelected again.
                        if (isSelected(knowledgeBean.id)) {
                            onItemClick(knowledgeBean, false);
                            holder.select.setVisibility(View.VISIBLE);
                            holder.select.setBackgroundResource(R.drawable.raise_tools_add_icon);
                            holder.selectBg.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
                        } else {
                            onItemClick(knowledgeBean, true);
                            holder.select.setVisibility(View.VISIBLE);
                            holder.select.setBackgroundResource(R.drawable.ic_tool_selected);
                            holder.selectBg.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.f9f9f9));
                        }
                    }
                } else {
                    // In query mode every click reports false and keeps the marker hidden.
                    onItemClick(knowledgeBean, false);
                    holder.select.setVisibility(View.GONE);
                    holder.selectBg.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
                }
            }
        });
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_tools_type;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * true 自定义页面
     * false 查询页面
     */
    public abstract boolean isCustomStatus();


    public abstract boolean isSelected(long id);

    public abstract boolean isSelectedLimit(long id);

    /**
     * isClick is true only when a custom-mode click selects a tool that was not selected.
     */
    public abstract void onItemClick(KnowledgeBean knowledgeBean, boolean isClick);

    class RaiseToolsHolder extends YCEpoxyHolder {
        FrescoImageView icon;
        TextView name;
        ImageView select;
        View selectBg;
        RelativeLayout toolsItemLayout;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            select = (ImageView) itemView.findViewById(R.id.select);
            selectBg = itemView.findViewById(R.id.select_bg);
            toolsItemLayout = (RelativeLayout) itemView.findViewById(R.id.toolsItemLayout);
        }
    }
}
