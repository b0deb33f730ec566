/*
 * The third page of the guide. It plays a frame animation from the guide image's background,
 * starting it whenever the page becomes visible. When the page is hidden through
 * setUserVisibleHint, it stops the animation and shows its first frame. Unlike the first page,
 * this runs directly, with no delay.
 */
package callara.client.android.petstar.ui.guide;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;

public class GuideThreeFragment extends PetstarFragment {

    private AnimationDrawable animationDrawable;

    public static GuideThreeFragment newInstance() {
        return new GuideThreeFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_guide_3, container, false);
        return root;
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        ImageView guideImage = (ImageView) view.findViewById(R.id.guide_img);
        guideImage.setBackgroundResource(R.drawable.guide_3_anim);
        // The visibility callback depends on this field, so it must be set before the page is
        // first shown.
        animationDrawable = (AnimationDrawable) guideImage.getBackground();
    }

    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        super.onSafeVisibilityChanged(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);
        if (isVisibleToUser) {
            animationDrawable.start();
        } else if (isHappenedInSetUserVisibleHintMethod) {
            // Selecting frame 0 after stopping means the next showing starts from the beginning
            // instead of the frame where it stopped.
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }
    }
}
