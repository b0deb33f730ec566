/*
 * Feeds one NewsDetailInfoBean into the WebInfoHeadItem web template: text values by key, images
 * by ref, and the asset folder, layout and web view id. bindData(bean) stores the bean before the
 * inherited bindData() runs, and the key callbacks read that bean without a null check, so it must
 * be set first.
 */
package callara.client.android.petstar.ui.study;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WebInfoHeadItem;
import callara.client.android.utils.TimeUtils;

abstract public class StudyDetailWebViewHolder extends WebInfoHeadItem {

    private NewsDetailInfoBean mNewsDetailInfoBean;
    
    public StudyDetailWebViewHolder(Activity activity, RecyclerView rootRecyclerView) {
        super(activity, rootRecyclerView);
    }
    
    @Override
    protected String onBindDataKey(String key) {
        // Unknown keys yield an empty string; "time" is formatted as year-month-day hour:minute.
        String value = "";
        if ("title".equals(key)) {
            value = mNewsDetailInfoBean.title;
        }else if ("source".equals(key)) {
            value = mNewsDetailInfoBean.author;
        }else if ("time".equals(key)) {
            value = TimeUtils.timeFormat("yyyy-MM-dd HH:mm", mNewsDetailInfoBean.publishTime);
        }else if ("body".equals(key)) {
            value = mNewsDetailInfoBean.body;
        }
        return value;
    }
    
    @Override
    protected WebImageBean onBindImageKey(String key) {
        // Scans the list in order and returns the first image whose ref equals the key, or null
        // when there is no list or no match.
        if (mNewsDetailInfoBean.images == null) {
            return null;
        }else {
            for (int i=0;i<mNewsDetailInfoBean.images.size();i++) {
                WebImageBean imageBean = mNewsDetailInfoBean.images.get(i);
                if (key.equals(imageBean.ref)) {
                    return imageBean;
                }
            }
        }
        return null;
    }
    @Override
    protected String getAssetsPath() {
        return "study/";
    }
    
    @Override
    public int getContentLayoutResId() {
        return R.layout.new_detail_web_item;
    }
    
    @Override
    public int getWebViewId() {
        return R.id.web_view;
    }
    public void bindData(NewsDetailInfoBean newsDetailInfoBean) {
        this.mNewsDetailInfoBean = newsDetailInfoBean;
        bindData();
    }
}
