/*
 * Shows the list of pet races fetched from PetController, first from cache and then from the
 * network, and lets the user pick one to go on to the breed screens. A tap opens
 * PetBreedChoiceTwoActivity when the "showHot" extra is true or absent, and
 * PetBreedChoiceThreeActivity otherwise. When either screen returns RESULT_OK, this screen passes
 * the same result Intent back to its caller and closes. The rows read from mPetRaceBeans, which
 * the request callbacks replace and onSafeDestroy clears.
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
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class PetBreedChoiceOneActivity extends PetstarActivity {

    /**
     * Request codes for the two follow-up screens; onSafeActivityResult compares against them to
     * decide which result to forward.
     */
    private static final int REQUEST_CODE_CHOICE_TWO = 0x8001;
    private static final int REQUEST_CODE_CHOICE_THREE = 0x8002;

    private LayoutInflater mLayoutInflater;
    private BreedsRecyclerAdapter mBreedsRecyclerAdapter;

    /**
     * Backing list shared by the adapter and the request listener; each callback clears and
     * refills it, then tells the adapter to redraw.
     */
    private final List<PetRaceBean> mPetRaceBeans = new ArrayList<PetRaceBean>();
    /**
     * Handle of the latest race request, kept so initData can cancel an earlier one and finish can
     * cancel one still running.
     */
    private Controller mLastController;

    /**
     * Starts the screen with the hot step enabled, so a tapped race leads to
     * PetBreedChoiceTwoActivity.
     */
    public static void launch(Activity activity, int requestCode) {
        launch(activity, requestCode, true);
    }

    /**
     * Opens this screen for a result under the caller's requestCode; a null activity does nothing.
     * The caller later receives whatever Intent the chosen follow-up screen returned.
     */
    public static void launch(Activity activity, int requestCode, boolean showHot) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PetBreedChoiceOneActivity.class).putExtra("showHot", showHot), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_breed_choice_one);
        initTitleBar();
        mLayoutInflater = LayoutInflater.from(this);

        // Despite the variable name this is a plain ListView fed by a BaseAdapter, with dividers
        // set to zero height.
        ListView recyclerView = (ListView) findViewById(R.id.breed_recycler_view);
        recyclerView.setDividerHeight(0);
        mBreedsRecyclerAdapter = new BreedsRecyclerAdapter();
        recyclerView.setAdapter(mBreedsRecyclerAdapter);
        recyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up by position, so the constant 0 from getItemId never
                // matters here.
                PetRaceBean petRaceBean = (PetRaceBean) parent.getAdapter().getItem(position);
                // A missing extra defaults to true, which matches the two-argument launch. With
                // showHot false the race goes straight to the breed list, with the "all" row
                // hidden and the other row shown.
                if (getIntent() != null && getIntent().getBooleanExtra("showHot", true)) {
                    PetBreedChoiceTwoActivity.launch(getActivity(), REQUEST_CODE_CHOICE_TWO, petRaceBean.id, petRaceBean.name);
                } else {
                    PetBreedChoiceThreeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_THREE, petRaceBean.id, petRaceBean.name,
                            false, true);
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Loading waits until after creation so the adapter and title bar exist before any
        // callback arrives.
        initData();
    }

    @Override
    public void finish() {
        // Cancelling after super.finish stops a pending race request from delivering results to a
        // screen that is closing.
        super.finish();
        if (mLastController != null) {
            mLastController.cancelController();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        mPetRaceBeans.clear();
    }

    private void initData() {
        // Drops any earlier request before starting a new one, so only one set of callbacks can
        // fill the list.
        cancelController(mLastController);

        // The cached result arrives first through onCacheComplete and the fresher one through
        // onNext. Both replace the list wholesale, so the network result overwrites the cached one
        // rather than adding to it.
        mLastController = PetController.getInstance().getPetRaces(getLoginAccount(), true, new Listener<GetPetRacesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPetRacesBean result) {
                mPetRaceBeans.clear();
                if (result.races != null) {
                    mPetRaceBeans.addAll(result.races);
                    mBreedsRecyclerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNext(Controller controller, GetPetRacesBean result) {
                mPetRaceBeans.clear();
                if (result.races != null) {
                    mPetRaceBeans.addAll(result.races);
                    mBreedsRecyclerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // Errors only show a toast; any rows already listed stay.
                ToastUtils.show(getContext(), exception.getDetail());
            }
        });

        registController(mLastController);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_649));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Both follow-up screens are handled alike: on RESULT_OK their Intent is passed up
        // unchanged and this screen closes, so the original caller sees the final pick directly.
        // Cancelled or other results leave this screen open.
        if (requestCode == REQUEST_CODE_CHOICE_TWO && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (requestCode == REQUEST_CODE_CHOICE_THREE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Caches the row's views in the row's tag so getView does not search the layout each time a
     * row is reused.
     */
    private class BreedViewHolder {
        public FrescoImageView icon;
        public TextView name;

        public BreedViewHolder(View view) {
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    private class BreedsRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPetRaceBeans.size();
        }

        @Override
        public PetRaceBean getItem(int position) {
            return mPetRaceBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its holder in the tag; only a freshly inflated row
            // needs one created.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.pet_breed_choice_one_list_item, parent, false);
                BreedViewHolder viewHolder = new BreedViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            BreedViewHolder viewHolder = (BreedViewHolder) convertView.getTag();
            PetRaceBean petRaceBean = mPetRaceBeans.get(position);
            // ImageDisplayer turns the icon address into a 160 WebP picture address before it is
            // parsed into a Uri.
            viewHolder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(petRaceBean.icon)));
            viewHolder.name.setText(petRaceBean.name);
            return convertView;
        }
    }
}
