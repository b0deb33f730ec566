/*
 * Draws up to three small pet icons in a row, each overlapping the one before. Icon size comes
 * from a styled attribute read in initView and is applied only when the view is created with
 * attributes; otherwise the sizes from the inflated layout stand. setPets hides all icons, then
 * shows one per pet for the first three pets.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class PetsIconsView extends RelativeLayout {

    private FrescoImageView petIcon1;
    private FrescoImageView petIcon2;
    private FrescoImageView petIcon3;

    public PetsIconsView(Context context) {
        super(context);
        initView(null);
    }

    public PetsIconsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public PetsIconsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs){
        int iconSize = 0;
        // The code-only constructor passes null attrs, which leaves iconSize at 0 so the layout
        // sizes are kept.
        if(attrs != null){
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PetsIconsView);
            // A missing attribute falls back to 18dp converted by dp2px, and the result is
            // truncated to int.
            iconSize = (int) a.getDimension(0, ScreenUtils.dp2px(getContext(), 18));
            a.recycle();
        }
        LayoutInflater.from(getContext()).inflate(dravidor.client.android.R.layout.pets_icon_view, this);
        petIcon1 = (FrescoImageView) findViewById(dravidor.client.android.R.id.pet_icon1);
        petIcon2 = (FrescoImageView) findViewById(dravidor.client.android.R.id.pet_icon2);
        petIcon3 = (FrescoImageView) findViewById(dravidor.client.android.R.id.pet_icon3);
        // Each icon sits one icon width minus 4dp further right than the previous one, so
        // neighbours overlap by 4dp. With 18dp icons, the second starts at 14dp and the third at
        // 28dp.
        if(iconSize > 0) {
            LayoutParams layoutParams;
            layoutParams = (LayoutParams) petIcon1.getLayoutParams();
            layoutParams.width = iconSize;
            layoutParams.height = iconSize;
            petIcon1.setLayoutParams(layoutParams);

            layoutParams = (LayoutParams) petIcon2.getLayoutParams();
            layoutParams.width = iconSize;
            layoutParams.height = iconSize;
            layoutParams.leftMargin = iconSize - ScreenUtils.dp2px(getContext(), 4);
            petIcon2.setLayoutParams(layoutParams);

            layoutParams = (LayoutParams) petIcon3.getLayoutParams();
            layoutParams.width = iconSize;
            layoutParams.height = iconSize;
            layoutParams.leftMargin = (iconSize - ScreenUtils.dp2px(getContext(), 4)) * 2;
            petIcon3.setLayoutParams(layoutParams);
        }
    }

    /**
     * Resets all three icons to GONE first, so a null or shorter list hides icons left from an
     * earlier call. Pets beyond the third are ignored.
     */
    public void setPets(List<PetBean> pets){
        petIcon1.setVisibility(GONE);
        petIcon2.setVisibility(GONE);
        petIcon3.setVisibility(GONE);
        if(pets == null || pets.isEmpty()){
            return;
        }
        int count = pets.size();
        if(count > 0) {
            petIcon1.setImageURI(pets.get(0).getSmallIconUri());
            petIcon1.setVisibility(VISIBLE);
        }
        if(count > 1) {
            petIcon2.setImageURI(pets.get(1).getSmallIconUri());
            petIcon2.setVisibility(VISIBLE);
        }
        if(count > 2) {
            petIcon3.setImageURI(pets.get(2).getSmallIconUri());
            petIcon3.setVisibility(VISIBLE);
        }
    }
}
