/*
 * The first page of the guide. It plays a frame animation set as the guide image's background.
 * Visibility changes start the animation, or stop it and rewind it to its first frame. That work
 * runs through the hosting activity, with 500 on the first call and 0 on later ones.
 */
package callara.client.android.petstar.ui.guide;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callara.client.android.library.BaseActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;

public class GuideOneFragment extends PetstarFragment {

    private AnimationDrawable animationDrawable;
    /**
     * Set to false after the first visibility callback runs, so only the first callback is given
     * the 500 value.
     */
    private boolean isFirstShow = true;

    public static GuideOneFragment newInstance() {
        return new GuideOneFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_guide_1, container, false);
        return root;
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        ImageView guideImage = (ImageView) view.findViewById(R.id.guide_img);
        guideImage.setBackgroundResource(R.drawable.guide_1_anim);
        // Keeps the background as an animation so later visibility callbacks can start and stop
        // it. The visibility callbacks rely on this having run first.
        animationDrawable = (AnimationDrawable) guideImage.getBackground();
    }

    @Override
    protected void onSafeVisibilityChanged(final boolean isVisibleToUser, final boolean isHappenedInSetUserVisibleHintMethod) {
        super.onSafeVisibilityChanged(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);
        ((BaseActivity)getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVisibleToUser) {
                    animationDrawable.start();
                } else if (isHappenedInSetUserVisibleHintMethod) {
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                }
                isFirstShow = false;
            }
        }, isFirstShow ? 500 : 0);
    }
}
