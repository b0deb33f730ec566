/*
 * Screen that only shows a fixed network-error layout; launch does nothing when the caller
 * activity is null.
 */
package callara.client.android.petstar.ui.exception;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

public class NetWorkExceptionActivity extends PetstarActivity {

    public static void launch(final Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, NetWorkExceptionActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_network);
    }

}
