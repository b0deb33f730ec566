/*
 * Inflates a card with a title and an address and renders it into a Bitmap at its natural size.
 * Set the texts before calling getBitmap, because the bitmap reflects the view as measured at that
 * moment.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.ScreenUtils;

import dravidor.client.android.R;

public class LocationMarkerView extends LinearLayout {

    private LinearLayout mRootLayout;
    private TextView mTitleView;
    private TextView mAddressView;

    public LocationMarkerView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.localtion_marker, this);

        mRootLayout = (LinearLayout) findViewById(R.id.root_layout);
        // The title is found by the support library's shared title id, so the layout's title view
        // has to use that id.
        mTitleView = (TextView) findViewById(android.support.v4.R.id.title);
        mAddressView = (TextView) findViewById(R.id.address);
    }

    /**
     * null is shown as an empty address.
     */
    public void setAddress(String address) {
        if (address == null) {
            address = "";
        }
        mAddressView.setText(address);
    }

    /**
     * Showing a title also pads the address 10dp on the left, right and bottom, with no top
     * padding.
     */
    public void setTitle(String title) {
        if (title == null) {
            title = "";
        }
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);

        int padding = ScreenUtils.dp2px(getContext(), 10.0f);
        mAddressView.setPadding(padding, 0, padding, padding);
    }

    /**
     * UNSPECIFIED specs let the root take the size its content wants. That width and height are
     * then passed, with this view, to BitmapUtils.makeViewBitmap.
     */
    public Bitmap getBitmap() {
        int deskW = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int deskH = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mRootLayout.measure(deskW, deskH);
        int height = mRootLayout.getMeasuredHeight();
        return BitmapUtils.makeViewBitmap(this, mRootLayout.getMeasuredWidth(), height);
    }

}
