/*
 * Shows one day of the history ranking: the formatted date, a more link, and up to three ranked
 * posts, each with a thumbnail, video mark and like count. onBindViews must run first to cache the
 * views in the public fields; onUpdateViews then fills them from a HistoryRankBean. One shared
 * click listener works out which view was tapped and calls onClickMore or onClickContent with the
 * slot index.
 */
package callara.client.android.petstar.ui.dynamic.share.adaptermodel;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.http.bean.HistoryRankBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class ShareHistoryRankItem extends AdapterItem<HistoryRankBean> {

    public abstract void onClickMore(HistoryRankBean bean);

    /**
     * position is the slot index, 0 to 2, within this row, not the adapter position.
     */
    public abstract void onClickContent(HistoryRankBean bean, int position);

    public FrescoImageView icon1;
    public FrescoImageView icon2;
    public FrescoImageView icon3;
    public TextView number1;
    public TextView number2;
    public TextView number3;
    public ImageView video_flag1;
    public ImageView video_flag2;
    public ImageView video_flag3;
    public TextView time;
    public TextView more;
    public RelativeLayout rl_layout1;
    public RelativeLayout rl_layout2;
    public RelativeLayout rl_layout3;

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon1 = (FrescoImageView) view.findViewById(R.id.icon1);
        icon2 = (FrescoImageView) view.findViewById(R.id.icon2);
        icon3 = (FrescoImageView) view.findViewById(R.id.icon3);

        number1 = (TextView) view.findViewById(R.id.number1);
        number2 = (TextView) view.findViewById(R.id.number2);
        number3 = (TextView) view.findViewById(R.id.number3);

        video_flag1 = (ImageView) view.findViewById(R.id.video_flag1);
        video_flag2 = (ImageView) view.findViewById(R.id.video_flag2);
        video_flag3 = (ImageView) view.findViewById(R.id.video_flag3);

        time = (TextView) view.findViewById(R.id.time);
        more = (TextView) view.findViewById(R.id.more);

        rl_layout1 = (RelativeLayout) view.findViewById(R.id.rl_layout1);
        rl_layout2 = (RelativeLayout) view.findViewById(R.id.rl_layout2);
        rl_layout3 = (RelativeLayout) view.findViewById(R.id.rl_layout3);
    }

    @Override
    public void onUpdateViews(HistoryRankBean model, int position) {
        super.onUpdateViews(model, position);
        // dynamics must be non-null, since its size is read without a check.
        List<DynamicBean> lists = model.dynamics;

        // Slot i is filled only when the list has more than i entries. With two dynamics, slots
        // one and two show and the third stays empty; entries past the third are not shown.
        int listsSize = lists.size();
        DynamicBean dynamic0 = null;
        if (listsSize > 0) {
            dynamic0 = lists.get(0);
        }
        DynamicBean dynamic1 = null;
        if (lists.size() > 1) {
            dynamic1 = lists.get(1);
        }
        DynamicBean dynamic2 = null;
        if (lists.size() > 2) {
            dynamic2 = lists.get(2);
        }
        time.setText(PetTimeUtils.timeFormatSquareRank(model.date));
        more.setOnClickListener(mOnClickListener);

        if (dynamic0 != null) {
            setVideoFlag(icon1, video_flag1, dynamic0);
            rl_layout1.setOnClickListener(mOnClickListener);
            number1.setText(String.valueOf(dynamic0.getLikeCount()));
            rl_layout1.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space, so the filled slots stay in
            // their columns, and an invisible slot receives no taps.
            rl_layout1.setVisibility(View.INVISIBLE);
        }

        if (dynamic1 != null) {
            setVideoFlag(icon2, video_flag2, dynamic1);
            rl_layout2.setOnClickListener(mOnClickListener);
            number2.setText(String.valueOf(dynamic1.getLikeCount()));
            rl_layout2.setVisibility(View.VISIBLE);
        } else {
            rl_layout2.setVisibility(View.INVISIBLE);
        }

        if (dynamic2 != null) {
            setVideoFlag(icon3, video_flag3, dynamic2);
            rl_layout3.setOnClickListener(mOnClickListener);
            number3.setText(String.valueOf(dynamic2.getLikeCount()));
            rl_layout3.setVisibility(View.VISIBLE);
        } else {
            rl_layout3.setVisibility(View.INVISIBLE);
        }
    }

    private void setVideoFlag(FrescoImageView icon, View flag, DynamicBean bean) {
        // The video mark shows only for a video that also has an image; a video with no image
        // keeps the mark GONE.
        flag.setVisibility(bean.isVideo() && bean.hasImage() ? View.VISIBLE : View.GONE);
        // Forces a square thumbnail whatever the image's own shape.
        icon.setAspectRatio(1.f);
        icon.setImageURI(UriUtils.parseUri(bean.getImageUrl()));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.square_history_rank_list_item;
    }

    /**
     * Taps on the row as a whole do nothing; only more and the three slots react, through
     * mOnClickListener.
     */
    @Override
    public void onClickItem(HistoryRankBean model, int position) {

    }

    @Override
    public void onLongClickItem(HistoryRankBean model, int position) {

    }

    /**
     * Dispatches by comparing the tapped view with the cached fields and reads model at the time
     * of the tap. A tap on rl_layout2, for example, calls onClickContent(model, 1).
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            if (v == more) {
                onClickMore(model);
            } else if (v == rl_layout1) {
                onClickContent(model, 0);
            } else if (v == rl_layout2) {
                onClickContent(model, 1);
            } else if (v == rl_layout3) {
                onClickContent(model, 2);
            }
        }
    };
}
