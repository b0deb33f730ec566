/*
 * Binds one entry of a nearby-walks list into a reused row. onBindViews looks up the row's views
 * once, and onUpdateViews fills them from a WalkBean at each bind. The row shows the walker's
 * name, gender icon, avatar and post time, up to three pet icons, and the walk's distance and
 * duration. Taps on the name, avatar or time go to onClickUser, and taps on a pet icon go to
 * onClickPet; a subclass supplies both. A tap on the row itself does nothing.
 */
package callara.client.android.petstar.ui.walk.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.ScreenUtils;

public abstract class WalkNearListItem extends AdapterItem<WalkBean> {
    public TextView userName;
    private UserAvatarView userIcon;
    public TextView createTime;
    private FrescoImageView petsIcons1;
    private FrescoImageView petsIcons2;
    private FrescoImageView petsIcons3;
    public TextView walkDistance;
    public TextView walkTime;

    @Override
    public int getLayoutResId() {
        return R.layout.walk_nearlist_item;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        userName = (TextView) view.findViewById(R.id.user_name);
        // Caps the name width at the screen width minus 120 dp, which leaves room for the rest of
        // the header. For example, on a 1080 px wide screen where 120 dp converts to 360 px, the
        // name stops at 720 px.
        userName.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 120.0F));
        userIcon = (UserAvatarView) view.findViewById(R.id.user_icon);
        createTime = (TextView) view.findViewById(R.id.create_time);
        petsIcons1 = (FrescoImageView) view.findViewById(R.id.pet_icon1);
        petsIcons2 = (FrescoImageView) view.findViewById(R.id.pet_icon2);
        petsIcons3 = (FrescoImageView) view.findViewById(R.id.pet_icon3);
        walkDistance = (TextView) view.findViewById(R.id.walk_distance);
        walkTime = (TextView) view.findViewById(R.id.walk_time);
    }

    @Override
    public void onUpdateViews(final WalkBean model, final int position) {
        super.onUpdateViews(model, position);
        // The row is reused, so listeners are set again on every update. Each new listener
        // captures this call's model and position, so a click reports the entry now shown rather
        // than an earlier one. The name, avatar and time all lead to the same user callback.
        userName.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickUser(model, position);
            }
        });
        userIcon.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickUser(model, position);
            }
        });
        createTime.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickUser(model, position);
            }
        });
        // Reads model.user without a null check, so every WalkBean bound here must carry a user.
        // The user's gender picks which drawable sits to the right of the name.
        userName.setText(model.user.getDisplayName());
        ViewUtils.setRightDrawable(userName, model.user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        userIcon.showUser(model.user);
        createTime.setText(PetTimeUtils.timeFormatForDynamic(model.createTime));

        // All three pet icons are hidden first so a reused row does not keep icons from an entry
        // that had more pets. Each icon is then shown only if the list has that many pets. With
        // two pets, icons 1 and 2 appear and icon 3 stays gone; pets past the third are never
        // shown.
        petsIcons1.setVisibility(View.GONE);
        petsIcons2.setVisibility(View.GONE);
        petsIcons3.setVisibility(View.GONE);
        if (model.pets.size() >= 1) {
            petsIcons1.setVisibility(View.VISIBLE);
            petsIcons1.setImageURI(model.pets.get(0).getSmallIconUri());
            petsIcons1.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickPet(model, model.pets.get(0), position);
                }
            });
        }
        if (model.pets.size() >= 2) {
            petsIcons2.setVisibility(View.VISIBLE);
            petsIcons2.setImageURI(model.pets.get(1).getSmallIconUri());
            petsIcons2.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickPet(model, model.pets.get(1), position);
                }
            });
        }
        if (model.pets.size() >= 3) {
            petsIcons3.setVisibility(View.VISIBLE);
            petsIcons3.setImageURI(model.pets.get(2).getSmallIconUri());
            petsIcons3.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickPet(model, model.pets.get(2), position);
                }
            });
        }
        // Distance and duration come straight from the bean and go through the shared location and
        // time formatters.
        walkDistance.setText(LocationUtils.covertSelfDistance(model.walkDistance));
        walkTime.setText(PetTimeUtils.timeFormat8(model.walkTime));
    }

    /**
     * Left empty, so a tap on the row outside the user and pet views has no effect; the same holds
     * for long presses below.
     */
    @Override
    public void onClickItem(WalkBean model, int position) {

    }

    @Override
    public void onLongClickItem(WalkBean model, int position) {

    }

    /**
     * Called for a tap on the name, avatar or post time, with the bound entry and its adapter
     * position.
     */
    public abstract void onClickUser(WalkBean model, int position);

    /**
     * Called for a tap on one of the first three pet icons, with the pet at that icon's index in
     * model.pets.
     */
    public abstract void onClickPet(WalkBean model, PetBean pet, int position);
}
