/*
 * Shows up to three pet thumbnails of a user in a row, plus a "more" icon when the user has more
 * than three pets. init inflates the row once and tags each thumbnail with its position. setup
 * then binds a user, and a click maps the tag back to the pet at that index in the bound user's
 * list. Taps on thumbnails and on the more icon go to the listener passed to setup.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.R;

public class UserPetListView extends LinearLayout {

    private UserBean mUser;
    private List<FrescoImageView> mPetIcons;
    private ImageView mMoreIcon;
    private OnPetItemClickListener mOnPetItemClickListener;

    public UserPetListView(Context context) {
        super(context);
        init();
    }

    public UserPetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserPetListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public UserPetListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.user_pet_small_list_landscape, this);
        mPetIcons = new ArrayList<>();
        mPetIcons.add((FrescoImageView) findViewById(R.id.icon1));
        mPetIcons.add((FrescoImageView) findViewById(R.id.icon2));
        mPetIcons.add((FrescoImageView) findViewById(R.id.icon3));
        mMoreIcon = (ImageView) findViewById(R.id.icon_more);
        // Tags 0 to 2 follow the order the icons were added to mPetIcons. setup fills the icons
        // from user.pets in that same order, so a tag doubles as the pet index.
        for (int i = 0; i < 3; i++) {
            FrescoImageView petIcon = mPetIcons.get(i);
            petIcon.setTag(i);
            petIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the pet from the user bound at click time, so the tag resolves against
                    // the most recent setup call.
                    if (mOnPetItemClickListener != null && v.getTag() != null  && v.getTag() instanceof Integer) {
                        int index = (int) v.getTag();
                        mOnPetItemClickListener.onItemClick(mUser.pets.get(index));
                    }
                }
            });
        }
        mMoreIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnPetItemClickListener != null) {
                    mOnPetItemClickListener.onClickMore();
                }
            }
        });
    }

    public void setup(UserBean user, OnPetItemClickListener onPetItemClickListener) {
        mUser = user;
        // With no user or no pets the row becomes INVISIBLE and keeps its space. The listener from
        // any earlier call is kept rather than replaced.
        if (mUser == null || mUser.pets == null || mUser.pets.isEmpty()) {
            setVisibility(INVISIBLE);
        } else {
            mOnPetItemClickListener = onPetItemClickListener;
            setVisibility(VISIBLE);
            // For example, two pets fill icons 0 and 1, set icon 2 to GONE and hide the more icon.
            // Five pets fill all three icons and show the more icon; the remaining two are reached
            // only through onClickMore.
            for (int i = 0; i < 3; i++) {
                if (i < user.pets.size()) {
                    mPetIcons.get(i).setImageURI(user.pets.get(i).getSmallIconUri());
                    mPetIcons.get(i).setVisibility(VISIBLE);
                } else {
                    mPetIcons.get(i).setVisibility(GONE);
                }
            }
            if (user.pets.size() > 3) {
                mMoreIcon.setVisibility(VISIBLE);
            } else {
                mMoreIcon.setVisibility(GONE);
            }
        }
    }


    public interface OnPetItemClickListener {

        void onItemClick(PetBean pet);

        void onClickMore();
    }
}
