/*
 * Abstract list row for one TallyBean: a name with a formatted amount, an optional category icon,
 * an optional thumbnail, and a note line. Views are found once in onBindViews, the thumbnail tap
 * is wired in onSetViews, and onUpdateViews refills the content each time the row is bound.
 * Subclasses decide what a thumbnail tap does through onClickPic, while taps and long presses on
 * the row itself do nothing.
 */
package callara.client.android.petstar.ui.services.tools.tally.adapter_item;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.bean.TallyBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.tools.tally.fragment.TallyDetailFragment;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class TallyItem extends AdapterItem<TallyBean> {

    private TextView tallyText;
    private TextView tallyNote;
    private FrescoImageView icon;
    private FrescoImageView pic;
    private RelativeLayout mPicLayout;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        tallyText = (TextView) root.findViewById(R.id.tally_text);
        tallyNote = (TextView) root.findViewById(R.id.tally_note);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        pic = (FrescoImageView) root.findViewById(R.id.tally_pic);
        mPicLayout = (RelativeLayout) root.findViewById(R.id.tally_pic_layout);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        mPicLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickPic();
            }
        });
    }

    @Override
    public void onUpdateViews(TallyBean model, int position) {
        super.onUpdateViews(model, position);
        // The label is the name, two spaces, a yen sign, then the money value's decimal string
        // passed through TallyDetailFragment.getMoneyFormatString.
        String text = model.name + "  ¥" + TallyDetailFragment.getMoneyFormatString(String.valueOf(model.money));
        tallyText.setText(text);
        // The icon is only set when a URI is present; when it is empty the view keeps whatever
        // image it already shows.
        if(!TextUtils.isEmpty(model.icon)){
            icon.setImageURI(UriUtils.parseUri(model.icon));
        }
        if(!TextUtils.isEmpty(model.url)){
            mPicLayout.setVisibility(View.VISIBLE);
            pic.setImageURI(UriUtils.parseUri(ImageDisplayer.getS100PicUrl(model.url)));
        }else{
            // INVISIBLE rather than GONE keeps the picture area's space, so the row layout does
            // not shift between rows with and without a picture.
            mPicLayout.setVisibility(View.INVISIBLE);
        }
        if (model.hasNote()){
            tallyNote.setText(model.content);
        }else{
            tallyNote.setText("");
        }
    }

    public abstract void onClickPic();

    @Override
    public void onClickItem(final TallyBean model, int position) {

    }

    @Override
    public void onLongClickItem(final TallyBean model, int position) {

    }
}
