/*
 * onSafeCreate sets up the title bar and list, then asks the location module for the current
 * position. onGetClientLocation stores that position and requests an address for it. When the
 * address arrives, the list is replaced by that single address and it is chosen at once. The Send
 * button calls send, which combines the stored position with the chosen row's address.
 * mChoicePosition is shared between the activity and its row items, which read it when they are
 * bound and set it on a click.
 */
package callara.client.android.petstar.ui.location;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.POIBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Location;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.location.adapteritem.LocationItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Picks the user's current place to send in a chat. Returns a Location under "data" with
 * RESULT_OK.
 */
public class ChoiceLocationActivity extends PetstarActivity {
    /**
     * The list starts empty and is refilled only from the address reply.
     */
    private LocationAdapter mAdapter;
    private ClientLocation mClientLocation;
    /**
     * -1 means nothing is chosen, and send ignores taps until a row exists and is chosen.
     */
    private int mChoicePosition = -1;

    public static void launch(PetstarActivity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ChoiceLocationActivity.class), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_location);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.choice_location_title));
        titleBar.setRightView(PetStringUtil.getString(R.string.choice_location_send));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                send();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.location_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter = new LocationAdapter());
        // The outcome comes back through onGetClientLocation or onGetClientLocationError below.
        getLocationModule().getClientLocation(false, true, false, true);
    }

    @Override
    public void onGetClientLocation(ClientLocation location, boolean isChange) {
        mClientLocation = location;
        // The stored coordinates are divided by 1E06 for the address request. For example,
        // 39904200 becomes 39.9042.
        registController(BusinessControllers.getInstance().getAddress(getLoginAccount(),
                location.getLongLat() / 1E06, location.getLongLng() / 1E06, new Listener<String>() {
                    @Override
                    public void onNext(Controller controller, String address) {
                        // The one address string fills both name and address.
                        POIBean poi = new POIBean();
                        poi.name = address;
                        poi.address = address;
                        // Clearing first means each new position leaves exactly one row. Choosing
                        // row 0 lets Send work without a tap.
                        mAdapter.clearDatas();
                        mAdapter.addData(poi);
                        mChoicePosition = 0;
                        // Redraws row 0 so it shows as chosen.
                        mAdapter.updateItem(0);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                }));
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        ToastUtils.show(getContext(), e.getDetail());
    }

    private void send() {
        // Skips if there is no position yet, nothing is chosen, or the index lies outside the
        // current rows.
        if (mClientLocation == null || mChoicePosition < 0 || mChoicePosition >= mAdapter.getDataCount()) {
            return;
        }
        Location location = new Location();
        // Location gets the raw stored values, not the divided ones sent with the address request.
        location.lat = mClientLocation.getLongLat();
        location.lng = mClientLocation.getLongLng();
        location.address = mAdapter.getItem(mChoicePosition).address;
        Intent data = new Intent();
        data.putExtra("data", location);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is handed back for release when the activity is destroyed.
        releaseCommonAdapter(mAdapter);
    }

    private class LocationAdapter extends CommonRcvAdapter<POIBean> {
        LocationAdapter() {
            super(new ArrayList<POIBean>());
        }

        @Override
        public AdapterItem<POIBean> onCreateItem(int type) {
            // Each row reads mChoicePosition when it is bound. A click stores the new position and
            // redraws every row, so the old choice loses its mark.
            return new LocationItem() {
                @Override
                public int getChoicePosition() {
                    return mChoicePosition;
                }

                @Override
                public void onClickItem(POIBean poi, int position) {
                    mChoicePosition = position;
                    notifyDataSetChanged();
                }
            };
        }
    }
}
