/*
 * Adapts a list of picture-text entries for a list view, with each row showing an optional icon
 * above or beside an HTML-formatted title. getCount and getItem treat a null list as empty.
 * getView inflates the row layout only when no recycled view is passed in. It keeps the looked-up
 * child views in a holder stored as the row's tag, so recycled rows skip the findViewById calls.
 */
package callara.client.android.petstar.ui.message.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import callara.client.android.library.bean.PictureTextInfoBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public class PictureTextMulitItemAdapter extends BaseAdapter {

    /**
     * Stored as passed in, not copied, so later changes to this list are what the adapter reads.
     */
    private List<PictureTextInfoBean> mPictureTextInfoBean;

    private LayoutInflater mLayoutInflater;


    public PictureTextMulitItemAdapter(List<PictureTextInfoBean> pictureTextInfoBean, LayoutInflater layoutInflater) {
        mPictureTextInfoBean = pictureTextInfoBean;
        mLayoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return mPictureTextInfoBean == null ? 0 : mPictureTextInfoBean.size();
    }

    @Override
    public PictureTextInfoBean getItem(int position) {
        return mPictureTextInfoBean == null ? null : mPictureTextInfoBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.chat_picture_text_list_item_multiterm_layout, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // A null list gives a count of 0, so getView is not reached with a null bean from that
        // case.
        PictureTextInfoBean bean = getItem(position);
        // Visibility is set on both branches because a recycled row may still hide or show the
        // icon from its previous item.
        if (TextUtils.isEmpty(bean.icon)) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(bean.icon)));
        }
        holder.title.setText(Helper.fromHtml(bean.title));
        return convertView;
    }

    /**
     * Created once per inflated row and reused through the view tag.
     */
    private class ItemViewHolder {
        public FrescoImageView icon;
        public TextView title;

        public ItemViewHolder(View v) {
            icon = (FrescoImageView) v.findViewById(R.id.layout_icon);
            title = (TextView) v.findViewById(R.id.layout_title);
        }
    }
}
