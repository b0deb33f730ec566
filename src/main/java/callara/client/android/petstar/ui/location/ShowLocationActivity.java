/*
 * Shows one LocationBean passed under the "location" extra and finishes at once if it is missing.
 * It hosts ShowLocationMapFragment and hands it the same bean under the "location" argument key.
 */
package callara.client.android.petstar.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import callara.client.android.library.bean.LocationBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

public class ShowLocationActivity extends PetstarActivity {
    private LocationBean mLocationBean;
    private Bundle mBundle;

    public static void launch(Activity activity,LocationBean locationBean){
        if(activity == null){
            return;
        }
        activity.startActivity(new Intent(activity,ShowLocationActivity.class).putExtra("location",locationBean));
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mLocationBean = (LocationBean) getIntent().getSerializableExtra("location");
        if(mLocationBean == null){
            finish();
            return;
        }
        setContentView(R.layout.activity_show_location);
        init();
    }

    private void init(){
        mBundle = new Bundle();
        mBundle.putSerializable("location",mLocationBean);
        initFragment();
    }

    private void initFragment (){
        ShowLocationMapFragment showLocationMapFragment = ShowLocationMapFragment.newInstance();
        showLocationMapFragment.setArguments(mBundle);
        // commitAllowingStateLoss lets the replace run even if the activity state has already been
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_view,showLocationMapFragment).commitAllowingStateLoss();
    }
}
