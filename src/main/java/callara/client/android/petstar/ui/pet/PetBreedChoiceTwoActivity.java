/*
 * Shows a three-column grid of popular breeds for one race and returns the tapped breed to the
 * caller as a "result" extra with RESULT_OK. The race id and name come in as intent extras set by
 * launch. The breed request starts in onSafePostCreate, and its cached and network callbacks
 * refill the shared mPetBreedBeans list, which the adapter reads directly. A text link opens
 * PetBreedChoiceThreeActivity for the full list. When that screen returns RESULT_OK, its data is
 * passed straight back up and this screen closes.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetHotPetBreedsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class PetBreedChoiceTwoActivity extends PetstarActivity {
    private int mRaceId;
    private String mRaceName;
    /**
     * The request in flight, kept so it can be cancelled before a retry and when the activity is
     * released.
     */
    private Controller mLastController;
    private LoadingView mLoadingView;
    private BreedsRecyclerAdapter mBreedsRecyclerAdapter;

    /**
     * Backing list for the grid adapter. Only the listener callbacks replace its contents, and it
     * is emptied on destroy.
     */
    private final List<PetBreedBean> mPetBreedBeans = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    /**
     * Lets onSafeActivityResult recognise the answer from the full breed list screen.
     */
    private static final int REQUEST_CODE_CHOICE_THREE = 32770;

    /**
     * Starts this screen for a result and ignores a null activity. The caller receives the chosen
     * PetBreedBean under "result" when the result code is RESULT_OK.
     */
    public static void launch(Activity activity, int requestCode, int raceId, String raceName) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PetBreedChoiceTwoActivity.class)
                    .putExtra("raceId", raceId)
                    .putExtra("raceName", raceName)
                    , requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mRaceName = getIntent().getStringExtra("raceName");
        // The -1 default marks a missing extra.
        mRaceId = getIntent().getIntExtra("raceId", -1);

        // A negative id leaves no race to query, so the screen finishes and returns before any
        // layout or views are set up.
        if (mRaceId < 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_pet_breed_choice_two);
        initTitleBar();
        mLayoutInflater = LayoutInflater.from(this);
        TextView otherBreedView = (TextView) findViewById(R.id.other_breed);
        // The format string's placeholder is filled with the race name, so the link names the
        // current race.
        otherBreedView.setText(String.format(PetStringUtil.getString(R.string.all_bread_format), mRaceName));
        otherBreedView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The chosen breed comes back through onSafeActivityResult under
                // REQUEST_CODE_CHOICE_THREE.
                PetBreedChoiceThreeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_THREE, mRaceId, mRaceName, false, true);
            }
        });
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        GridView breedRecyclerView = (GridView) findViewById(R.id.breed_recycler_view);
        breedRecyclerView.setNumColumns(3);
        mBreedsRecyclerAdapter = new BreedsRecyclerAdapter();
        breedRecyclerView.setAdapter(mBreedsRecyclerAdapter);
        breedRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem reads mPetBreedBeans by position. The null check skips a null entry in
                // the server list instead of returning it.
                PetBreedBean petBreedBean = (PetBreedBean) parent.getAdapter().getItem(position);
                if (petBreedBean != null) {
                    Intent intent = new Intent();
                    intent.putExtra("result", petBreedBean);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
    /**
     * Loading starts only after onSafeCreate has bound the views and the adapter that the
     * callbacks update.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancelling here stops a late response from touching views after release.
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        mPetBreedBeans.clear();
    }

    /**
     * Cancels any earlier request before registering the new one. A retry from the failure view
     * therefore leaves a single active request in mLastController.
     */
    private void initData() {
        cancelController(mLastController);
        registController(mLastController = PetController.getInstance().getHotPetRaces(getLoginAccount(), true, mRaceId, new Listener<GetHotPetBreedsBean>() {

            @Override
            public void onStart(Controller controller) {

            }

            @Override
            public void onCacheComplete(Controller controller, GetHotPetBreedsBean result) {
                // The list is cleared and the grid invalidated before refilling. If breeds is
                // null, the grid ends up empty instead of showing stale cells.
                mPetBreedBeans.clear();
                mBreedsRecyclerAdapter.notifyDataSetInvalidated();
                if (result.breeds != null) {
                    mPetBreedBeans.addAll(result.breeds);
                    mBreedsRecyclerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With nothing cached, a loading state shows until onNext or onError arrives.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, GetHotPetBreedsBean result) {
                // The network result replaces whatever the cache put in the list.
                mPetBreedBeans.clear();
                mBreedsRecyclerAdapter.notifyDataSetInvalidated();

                if (result.breeds != null) {
                    mPetBreedBeans.addAll(result.breeds);
                    mBreedsRecyclerAdapter.notifyDataSetChanged();
                }
                // An empty network result swaps the spinner for the no-data message.
                if (!mPetBreedBeans.isEmpty()) {
                    mLoadingView.setLoading(false);
                } else {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_1390));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The error takes over the screen with a retry only when nothing is displayed.
                // Tapping the failure view calls initData again. When breeds are already shown,
                // they stay and the error appears as a toast.
                if (mPetBreedBeans.isEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        }));
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // Back arrow on the left, no right action.
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_90));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only a successful pick from the full list is forwarded. A cancelled one leaves this
        // screen open so the grid can still be used.
        if (requestCode == REQUEST_CODE_CHOICE_THREE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private class BreedsRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPetBreedBeans.size();
        }

        @Override
        public PetBreedBean getItem(int position) {
            return mPetBreedBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0. The click handler works by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BreedViewHolder holder;
            // Inflates only when no recycled view is offered. The holder is stored in the view's
            // tag, so reused cells skip the view lookups.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.pet_breed_choice_two_list_item, parent, false);
                holder = new BreedViewHolder(convertView);
                // Forces square icons.
                holder.icon.setAspectRatio(1.0f);
                convertView.setTag(holder);
            } else {
                holder = (BreedViewHolder) convertView.getTag();
            }
            PetBreedBean petBreedBean = mPetBreedBeans.get(position);
            // The icon field is turned into a WebP URL by ImageDisplayer.getWebP320PicUrl and
            // parsed into a Uri for Fresco.
            holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(petBreedBean.icon)));
            holder.name.setText(petBreedBean.name);
            return convertView;
        }
    }

    /**
     * Caches the icon and name views of one grid cell.
     */
    private class BreedViewHolder {
        public FrescoImageView icon;
        public TextView name;

        public BreedViewHolder(View itemView) {
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
