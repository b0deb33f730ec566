/*
 * Shows a horizontal list of sounds loaded asynchronously from ResourceController, preceded by a
 * head item that stands for no sound. mLastChoice holds the data index of the chosen sound, or -1
 * for the head item, and each row compares its position against it when redrawn to pick the
 * highlighted look. Taps update mLastChoice, redraw every row and pass FunnyVoicesFragmentListener
 * the sound's icon path and audio file, or two nulls for the head item. release evicts the sounds'
 * icons from Fresco's memory cache before releasing the adapter.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.core.ImagePipeline;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Sound;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.List;

public class FunnyVoicesFragment extends PetstarFragment {
    private RecyclerView mRecyclerView;
    private FunnyVoiceRecyclerAdapter mFunnyVoiceRecyclerAdapter;
    private FunnyVoicesFragmentListener mFunnyVoicesFragmentListener;
    /**
     * Data index of the chosen sound, whereas FiltersFragment stores an id; -1 selects the head
     * item, which is also the initial state.
     */
    private int mLastChoice = -1;

    public static FunnyVoicesFragment newInstance() {
        FunnyVoicesFragment fragment = new FunnyVoicesFragment();
        return fragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_funny_voice, container, false);
    }

    /**
     * The adapter starts with no data and is filled when getAllFunnyVoices delivers its result in
     * onSafeActivityCreated.
     */
    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.funny_voice_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        mRecyclerView.addItemDecoration(new ListDividerDecoration(view.getContext(), RecyclerView.HORIZONTAL, R.drawable.item_decoration_h_8));
        mRecyclerView.setItemAnimator(null);
        mFunnyVoiceRecyclerAdapter = new FunnyVoiceRecyclerAdapter(null);
        mRecyclerView.setAdapter(mFunnyVoiceRecyclerAdapter);
    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // The loading controller is registered with the fragment, and every callback first checks
        // getActivity() so a result arriving after detach is dropped.
        registController(ResourceController.getInstance().getAllFunnyVoices(getLoginAccount(), new Listener<List<Sound>>() {
            @Override
            public void onNext(Controller controller, List<Sound> items) {
                if (getActivity() == null) {
                    return;
                }
                // A null or empty result leaves the current list as it is rather than clearing it.
                if (items != null && !items.isEmpty()) {
                    mFunnyVoiceRecyclerAdapter.setData(items);
                }
            }

            // Completion and errors change nothing beyond the detach check.
            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                if (getActivity() == null) {
                    return;
                }
            }
        }));

    }

    /**
     * Evicts each sound's icon, turned into a file uri from its path, from Fresco's memory cache,
     * then releases the adapter; eviction reads the list from the adapter, so it runs before the
     * adapter is released.
     */
    public void release() {
        if (mFunnyVoiceRecyclerAdapter != null) {
            List<Sound> sounds = mFunnyVoiceRecyclerAdapter.getData();
            for (Sound item : sounds) {
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                imagePipeline.evictFromMemoryCache(UriUtils.newWithFilePath(item.icon));
            }
            mFunnyVoiceRecyclerAdapter.release();
        }
    }

    /**
     * Releases the adapter and drops the listener; icon eviction does not happen on this path,
     * only through release.
     */
    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mFunnyVoiceRecyclerAdapter);
        mFunnyVoicesFragmentListener = null;
    }

    private class FunnyVoiceRecyclerAdapter extends CommonRcvAdapter<Sound> {

        protected FunnyVoiceRecyclerAdapter(List<Sound> data) {
            super(data);
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {

            AdapterHeadItem headItem = new AdapterHeadItem(getActivity(), mRecyclerView) {

                public TextView name;
                public FrescoImageView icon;

                @Override
                public void onBindViews(View rootView) {
                    icon = (FrescoImageView) rootView.findViewById(R.id.icon);
                    name = (TextView) rootView.findViewById(R.id.name);
                }

                @Override
                public void onSetViews() {
                    root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // Resets the choice so the head item becomes highlighted, and passes
                            // two nulls to signal that no sound is chosen.
                            mLastChoice = -1;
                            FunnyVoiceRecyclerAdapter.this.notifyDataSetChanged();
                            if (mFunnyVoicesFragmentListener != null) {
                                mFunnyVoicesFragmentListener.onChoiceVoice(null, null);
                            }
                        }
                    });
                }

                @Override
                public void onUpdateViews() {
                    // Always shows the bundled sound-off drawable; the hierarchy gets the
                    // c66000000 drawable when selected and 0 otherwise, with circular rounding in
                    // both cases.
                    icon.setImageURI(UriUtils.newWithResourceId(R.drawable.icon_sound_off));
                    name.setText(PetStringUtil.getString(R.string.pet_text_1072));
                    if (mLastChoice == -1) {
                        icon.setDraweeHierarchy(R.drawable.c66000000, RoundingParams.asCircle());
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                    } else {
                        icon.setDraweeHierarchy(0, RoundingParams.asCircle());
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                    }
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.sound_item_view;
                }
            };

            return headItem;
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterItem<Sound> onCreateItem(int viewType) {
            return new AdapterItem<Sound>() {
                public FrescoImageView icon;
                public TextView name;

                @Override
                public void onBindViews(View rootView) {
                    super.onBindViews(rootView);
                    icon = (FrescoImageView) rootView.findViewById(R.id.icon);
                    name = (TextView) rootView.findViewById(R.id.name);
                }

                @Override
                public void onUpdateViews(Sound item, int position) {
                    super.onUpdateViews(item, position);
                    // The icon is a local file path turned into a file uri, the same uri that
                    // release evicts.
                    icon.setImageURI(UriUtils.newWithFilePath(item.icon));
                    name.setText(item.name);
                    // Selection is matched by data position, so the highlight depends on
                    // mLastChoice staying in step with the list order; the else branch resets
                    // reused row views.
                    if (mLastChoice == position) {
                        icon.setDraweeHierarchy(R.drawable.c66000000, RoundingParams.asCircle());
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                    } else {
                        icon.setDraweeHierarchy(0, RoundingParams.asCircle());
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                    }
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.sound_item_view;
                }

                @Override
                public void onClickItem(Sound item, int position) {
                    // Redraws all rows so both the old and the new choice update, then hands the
                    // listener the icon path and a File built from fileName.
                    mLastChoice = position;
                    FunnyVoiceRecyclerAdapter.this.notifyDataSetChanged();
                    if (mFunnyVoicesFragmentListener != null) {
                        mFunnyVoicesFragmentListener.onChoiceVoice(item.icon, new File(item.fileName));
                    }
                }

                @Override
                public void onLongClickItem(Sound item, int position) {

                }
            };
        }
    }

    /**
     * onChoiceVoice gets the chosen sound's icon path and audio file, or null for both when the
     * head item is tapped.
     */
    public interface FunnyVoicesFragmentListener {
        public void onChoiceVoice(String icon, File sourceFile);
    }

    public void setFunnyVoicesFragmentListener(FunnyVoicesFragmentListener listener) {
        mFunnyVoicesFragmentListener = listener;
    }
}
