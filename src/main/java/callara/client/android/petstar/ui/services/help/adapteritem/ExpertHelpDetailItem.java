/*
 * Builds the header of an expert help detail list: it finds its views once, wires click and
 * long-click handlers, and on each update fills in the poster, content, images and the poster's
 * first pet from the ExpertHelpBean a subclass supplies. onSetViews and onUpdateViews use the view
 * fields that onBindViews fills, so binding must come first. Taps on the user, pet or an image,
 * and long presses on the content, go to abstract hooks, so the subclass decides what they do.
 * Images are drawn by a private RecyclerView adapter that is created on the first update with
 * images and freed through release().
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.GridSpacesItemDecoration;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

/**
 * Subclasses provide the bean and the reactions to taps and long presses; all drawing is done
 * here.
 */
public abstract class ExpertHelpDetailItem extends WithLoadingViewHeadItem {
    /**
     * Hidden as a whole when there is no bean or no user, so the other views need no clearing in
     * that case.
     */
    private View rootLayout;//根
    //头像布局
    private UserAvatarView iconView;//头像
    //发布人信息
    private TextView nameView;//姓名
    private TextView locationView;//地点
    private TextView timeView;
    //求助信息
    private TextView contentView;//内容
    //图片
    private RecyclerView postDetailImagesRecyclerView;
    /**
     * Stays null until an update sees a non-empty image list; once it is non-null, the image list
     * counts as set up.
     */
    private ImageRecyclerAdapter imageRecyclerAdapter;
    private TextView reviewNumView;//回答数
    //宠物信息
    private View petLayout;
    private FrescoImageView petIconView;
    private TextView petNameView;
    private ImageView petSexView;
    private TextView petAgeView;
    private RoundLetterView petTypeView;
    private View petInfoLayout;
    private TextView immunity;//免疫
    private TextView inDisinfestation;//体内驱虫
    private TextView outDisinfestation;//体外驱虫
    private TextView sterilization;//绝育

    public ExpertHelpDetailItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.expert_help_detail_list_head;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        rootLayout = root.findViewById(R.id.root_layout);
        iconView = (UserAvatarView) root.findViewById(R.id.icon);
        petLayout = root.findViewById(R.id.pet_layout);
        nameView = (TextView) root.findViewById(R.id.name);
        locationView = (TextView) root.findViewById(R.id.location);
        timeView = (TextView) root.findViewById(R.id.time);
        contentView = (TextView) root.findViewById(R.id.content);
        reviewNumView = (TextView) root.findViewById(R.id.reviewNum);
        petIconView = (FrescoImageView) root.findViewById(R.id.pet_icon);
        petSexView = (ImageView) root.findViewById(R.id.pet_sex_icon);
        petNameView = (TextView) root.findViewById(R.id.pet_name);
        petTypeView = (RoundLetterView) root.findViewById(R.id.pet_type);
        petAgeView = (TextView) root.findViewById(R.id.pet_age);
        petInfoLayout = root.findViewById(R.id.pet_info_layout);
        immunity = (TextView) root.findViewById(R.id.immunity);
        inDisinfestation = (TextView) root.findViewById(R.id.inDisinfestation);
        outDisinfestation = (TextView) root.findViewById(R.id.outDisinfestation);
        sterilization = (TextView) root.findViewById(R.id.sterilization);
        postDetailImagesRecyclerView = (RecyclerView) root.findViewById(R.id.imgs_recycler_view);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        iconView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickUser();
            }
        });
        // Item animations are turned off for the image list.
        postDetailImagesRecyclerView.setItemAnimator(null);
        contentView.setLineSpacing(ScreenUtils.dp2px(BaseApplication.app, 3), 1.2f);
        // Caps the name's width at screen width minus 140 dp. For example, on a 1080 px screen
        // where 140 dp converts to 420 px, the name is at most 660 px wide. The pet name below
        // uses 240 dp the same way.
        nameView.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
        petNameView.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 240));

        petIconView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickPet();
            }
        });

        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickContent();
                // Returning true marks the long click as consumed, so it is not handled further.
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        ExpertHelpBean data = getExpertHelpBean();
        // Both the bean and its user must be present; otherwise the else branch hides the whole
        // header.
        if (data != null && data.user != null) {
            rootLayout.setVisibility(View.VISIBLE);
            //回复数
            reviewNumView.setText(String.valueOf(data.reviewCount));

            //用户图标
            iconView.showUser(data.user);
            //用户名
            nameView.setText(data.user.getDisplayName());
            //地点
            if(!TextUtils.isEmpty(data.user.cityName)&&data.user.cityId>0){
                // Reached only when the city name is non-empty and the city id is positive; an id
                // of 0 hides the location even when a name is present.
                locationView.setText(data.user.cityName);
                locationView.setVisibility(View.VISIBLE);
            }else{
                locationView.setVisibility(View.GONE);
            }
            //时间
            timeView.setText(PetTimeUtils.timeFormat(data.createTime));
            timeView.setVisibility(View.GONE);

            contentView.setText(data.content);

            // A null or empty image list hides the image view.
            if (data.imageUrls == null || data.imageUrls.isEmpty()) {
                postDetailImagesRecyclerView.setVisibility(View.GONE);
            } else {
                // Setup runs only while the adapter is null, so the layout manager and item
                // decoration are added once. Later updates with images skip this block and keep
                // the list set here.
                if (imageRecyclerAdapter == null) {
                    // More than four images use a three-column grid; for example, seven images
                    // fill rows of 3, 3 and 1. One to four images sit in a single horizontal row.
                    if (data.imageUrls.size() > 4) {
                        postDetailImagesRecyclerView.setLayoutManager(new GridLayoutManager(BaseApplication.app, 3));
                        postDetailImagesRecyclerView.addItemDecoration(new GridSpacesItemDecoration(BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.margin_10), 3));
                    } else {
                        postDetailImagesRecyclerView.setLayoutManager(new LinearLayoutManager(BaseApplication.app, LinearLayoutManager.HORIZONTAL, false));
                        postDetailImagesRecyclerView.addItemDecoration(new ListDividerDecoration(BaseApplication.app, 0, R.drawable.item_decoration_h_8));
                    }
                    // The adapter starts empty and gets the URLs through setData right after it is
                    // attached.
                    imageRecyclerAdapter = new ImageRecyclerAdapter(null);
                    postDetailImagesRecyclerView.setAdapter(imageRecyclerAdapter);
                    imageRecyclerAdapter.setData(data.imageUrls);
                    postDetailImagesRecyclerView.setVisibility(View.VISIBLE);
                }
            }

            if (data.user.pets == null || data.user.pets.isEmpty()) {

            } else {
                petLayout.setVisibility(View.VISIBLE);
                // Only the first pet in the user's list is shown.
                PetBean petBean = data.user.pets.get(0);
                petIconView.setImageURI(petBean.getBigIconUri());
                petNameView.setText(petBean.name);
                if (petBean.isBoy()) {
                    petSexView.setBackgroundResource(R.drawable.space_pet_sex_boy);
                } else {
                    petSexView.setBackgroundResource(R.drawable.space_pet_sex_girl);
                }
                if (petBean.breed != null) {
                    petTypeView.setTitleText(petBean.breed.name);
                    // The breed's color string sets both the background and the title color. The
                    // second argument is 0 for the background and Color.BLACK for the title.
                    petTypeView.setBackgroundColor(Helper.parseColor(petBean.breed.color, 0));
                    petTypeView.setTitleColor(Helper.parseColor(petBean.breed.color, Color.BLACK));
                }
                petAgeView.setText(PetTimeUtils.getPetAge(petBean.birthday));
                petInfoLayout.setVisibility(View.VISIBLE);
                // Each of the four health fields follows the same rule: hidden when its text is
                // null or empty, otherwise shown with that text.
                if(TextUtils.isEmpty(data.getImmunity())){
                    immunity.setVisibility(View.GONE);
                }else{
                    immunity.setVisibility(View.VISIBLE);
                    immunity.setText(data.getImmunity());
                }
                if(TextUtils.isEmpty(data.getInDisinfestation())){
                    inDisinfestation.setVisibility(View.GONE);
                }else{
                    inDisinfestation.setVisibility(View.VISIBLE);
                    inDisinfestation.setText(data.getInDisinfestation());
                }
                if(TextUtils.isEmpty(data.getOutDisinfestation())){
                    outDisinfestation.setVisibility(View.GONE);
                }else{
                    outDisinfestation.setVisibility(View.VISIBLE);
                    outDisinfestation.setText(data.getOutDisinfestation());
                }
                if(TextUtils.isEmpty(data.getSterilization())){
                    sterilization.setVisibility(View.GONE);
                }else{
                    sterilization.setVisibility(View.VISIBLE);
                    sterilization.setText(data.getSterilization());
                }
            }
        } else {
            rootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes release on to the image adapter; does nothing if no image list was ever shown.
     */
    public void release() {
        if (imageRecyclerAdapter != null) {
            imageRecyclerAdapter.release();
        }
    }

    /**
     * Read on every onUpdateViews call; returning null hides the header.
     */
    public abstract ExpertHelpBean getExpertHelpBean();

    @Override
    public abstract void onClickLoadFailView();

    public abstract void onClickUser();

    public abstract void onClickPet();

    public abstract void onLongClickContent();

    /**
     * Called from each image cell's click with the image string and its position in the list.
     */
    public abstract void onClickImage(String item, int position);

    /**
     * Adapter over image URL or path strings; each cell is a fixed 64 dp square.
     */
    private class ImageRecyclerAdapter extends CommonRcvAdapter<String> {

        protected ImageRecyclerAdapter(List<String> data) {
            super(data);
        }

        @Override
        public AdapterItem<String> onCreateItem(int itemType) {
            return new AdapterItem<String>() {
                public FrescoImageView img;

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView) root.findViewById(R.id.img);
                    // Fixes each image view at 64 by 64 dp, the same size passed when the image is
                    // loaded in onUpdateViews.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.dp2px(BaseApplication.app, 64), ScreenUtils.dp2px(BaseApplication.app, 64));
                    img.setLayoutParams(lp);
                }

                @Override
                public void onUpdateViews(String item, int position) {
                    super.onUpdateViews(item, position);
                    Uri uri = null;
                    // An http string is first passed through ImageDisplayer.getWebP160PicUrl; any
                    // other string is parsed as it is.
                    if (ResourceUtils.isHttpScheme(item)) {
                        uri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(item));
                    } else {
                        uri = UriUtils.parseUri(item);
                    }
                    img.setImageURI(uri, ScreenUtils.dp2px(BaseApplication.app, 64), ScreenUtils.dp2px(BaseApplication.app, 64));
                }

                @Override
                public void onClickItem(String item, int position) {
                    onClickImage(item, position);
                }

                @Override
                public void onLongClickItem(String item, int position) {

                }

                @Override
                public int getLayoutResId() {
                    return R.layout.expert_help_detail_list_item_image_item;
                }
            };
        }
    }

}
