/*
 * Shows a post search result with up to three square thumbnails. A video post shows one thumbnail
 * from the post's image URL plus the video icon. Other posts fill the slots in order from their
 * image list and hide the unused ones. Each URL passes through ImageDisplayer.getWebP160PicUrl and
 * then UriUtils.parseUri.
 */
package callara.client.android.petstar.ui.dynamic.moments.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class MomentSearchPostItem extends AdapterItem<MomentPostBean> {

    public TextView mTvTitle;
    /**
     * Three fixed slots, filled in onBindViews from img1, img2 and img3 in that order.
     */
    private FrescoImageView[] mImgsView =  new FrescoImageView[3];
    private ImageView mVideoIcon;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = root.findViewById(R.id.title);
        mImgsView[0] = root.findViewById(R.id.img1);
        mImgsView[1] = root.findViewById(R.id.img2);
        mImgsView[2] = root.findViewById(R.id.img3);
        mVideoIcon = root.findViewById(R.id.img_ic_video);
    }

    @Override
    public void onUpdateViews(MomentPostBean model, int position) {
        super.onUpdateViews(model, position);
        // A null model returns early and leaves the views as they were last bound.
        if(model == null){
            return;
        }
        // The video branch uses the post's single image URL in slot 0 and hides the other two
        // slots.
        if(model.isVideo()){
            mImgsView[0].setVisibility(View.VISIBLE);
            mImgsView[1].setVisibility(View.GONE);
            mImgsView[2].setVisibility(View.GONE);

            mImgsView[0].setAspectRatio(1f);
            mImgsView[0].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.getImageUrl())));
            mVideoIcon.setVisibility(View.VISIBLE);

        }else{
            mVideoIcon.setVisibility(View.GONE);

            // Each slot's visibility is set explicitly because views are reused. For example, a
            // post with 2 images shows slots 0 and 1 and hides slot 2, while a post with 5 images
            // shows only its first three.
            for(int i=0; i<3; i++){
                if(i < model.getImageCount()){
                    ImageUrlBean bean = model.getImages().get(i);
                    mImgsView[i].setVisibility(View.VISIBLE);
                    mImgsView[i].setAspectRatio(1f);
                    mImgsView[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(bean.image)));

                }else {
                    mImgsView[i].setVisibility(View.GONE);

                }
            }
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.moment_search_post_item_view;
    }

    @Override
    public void onClickItem(MomentPostBean model, int position) {
    }

    @Override
    public void onLongClickItem(MomentPostBean model, int position) {

    }

    public abstract void onClickTopicLink(TopicBean topicBean);


}
