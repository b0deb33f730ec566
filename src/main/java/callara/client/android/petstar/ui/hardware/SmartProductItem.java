/*
 * Binds one smart product row: its icon, name and introduction, plus either a point marker or an
 * enter button, chosen by urlType. Subclasses decide what happens through two abstract callbacks:
 * onClickItem for whole-row taps on urlType 1 rows, and onComeInOnclick for the enter button on
 * every other row.
 */
package callara.client.android.petstar.ui.hardware;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.SmartProductBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class SmartProductItem extends AdapterItem<SmartProductBean> {
    public FrescoImageView icon;
    public TextView name;
    public TextView introduce;
    public TextView comeInBtn;
    public TextView point;

    @Override
    public int getLayoutResId() {
        return R.layout.item_smart_product;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        introduce = (TextView) root.findViewById(R.id.introduce);
        comeInBtn = (TextView) root.findViewById(R.id.come_in_btn);
        point = (TextView) root.findViewById(R.id.point);
    }

    @Override
    public void onUpdateViews(final SmartProductBean model, int position) {
        super.onUpdateViews(model, position);
        // The icon value is first passed through ImageDisplayer.getWebP160PicUrl, and the result
        // is parsed into a Uri for the image view.
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)));
        name.setText(model.name);
        introduce.setText(model.introduce);
        // Both branches set the visibility of both views and the button listener, so a reused row
        // never keeps the state of the product it showed before. The urlType 1 branch clears the
        // listener so the hidden button cannot fire onComeInOnclick.
        if (model.urlType == 1) {
            point.setVisibility(View.VISIBLE);
            comeInBtn.setVisibility(View.GONE);
            comeInBtn.setOnClickListener(null);
        }else {
            point.setVisibility(View.GONE);
            comeInBtn.setVisibility(View.VISIBLE);
            comeInBtn.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    onComeInOnclick(model);
                }
            });
        }
    }

    @Override
    public void onClickItem(SmartProductBean model, int position) {
        // Only urlType 1 rows react to a row tap; other rows are entered through the button wired
        // in onUpdateViews.
        if (model.urlType == 1) {
            onClickItem(model);
        }
    }

    @Override
    public void onLongClickItem(SmartProductBean model, int position) {

    }

    /**
     * Called only from the row-click override, and only for urlType 1 rows.
     */
    public abstract void onClickItem(SmartProductBean model);

    public abstract void onComeInOnclick(SmartProductBean model);
}
