/*
 * Shows a fixed list of affective-state options, marks the account's current one, and on a tap
 * records the choice and closes. The stored value is 1-based: list position plus one. The pending
 * value lives only in mAffcetive until onSafePause, which sends it to the server only when it
 * differs from the value the account holds.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class EditAffectiveActivity extends PetstarActivity {
    /**
     * The order sets the stored values: index i is value i + 1, so index 2 is value 3.
     */
    public static final int[] sAffectiveStr = {
            R.string.pet_text_1099,
            R.string.pet_text_573,
            R.string.pet_text_408,
            R.string.pet_text_450,
            R.string.pet_text_523,
            R.string.pet_text_840,
            R.string.pet_text_1392,};

    private LayoutInflater mLayoutInflater;

    private AffectiveAdapter mAdappter = new AffectiveAdapter();
    /**
     * Pending choice, starting from the account's value; a tap changes it and onSafePause sends
     * it.
     */
    private int mAffcetive;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditAffectiveActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_affective);
        mLayoutInflater = LayoutInflater.from(this);
        initTitleBar();
        mAffcetive = getLoginAccount().getAffective();
        ((ListView) findViewById(R.id.recycler_view)).setAdapter(mAdappter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_697));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        // Runs on every pause, including the one caused by finish after a tap. Nothing is sent
        // when the value is unchanged, and a failure only shows the error detail in a toast.
        if (mAffcetive != getLoginAccount().getAffective()) {
            registController(UserController.getInstance().updateAffective(getLoginAccount(), mAffcetive, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException clientException) {
                    super.onError(controller, clientException);
                    ToastUtils.show(getContext(), clientException.getDetail());
                }
            }));
        }

    }

    private class AffectiveAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sAffectiveStr.length;
        }

        @Override
        public String getItem(int position) {
            // Turns the resource id at this position into display text.
            return PetStringUtil.getString(sAffectiveStr[position]);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.activity_affective_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            String text = getItem(position);
            viewHolder.name.setText(text);
            // Example: a stored value of 1 marks position 0; 0 or any value past the list length
            // marks no row.
            if (mAffcetive == position + 1) {
                viewHolder.chooseIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.chooseIcon.setVisibility(View.GONE);
            }
            // The listener is set again on every bind because it captures this row's final
            // position, and a recycled view must not keep an older one.
            viewHolder.chooseLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Stores the 1-based value, redraws the mark, and closes; the closing pause
                    // then sends the update.
                    mAffcetive = position + 1;
                    notifyDataSetChanged();
                    finish();
                }
            });

            return convertView;
        }

    }

    /**
     * Holds the row's label, check icon and clickable layout, found once per inflated row.
     */
    private class ViewHolder {

        public TextView name;
        public ImageView chooseIcon;
        public RelativeLayout chooseLayout;

        public ViewHolder(View itemView) {
            this.name = (TextView) itemView.findViewById(R.id.name);
            this.chooseIcon = (ImageView) itemView.findViewById(R.id.choose_icon);
            this.chooseLayout = (RelativeLayout) itemView.findViewById(R.id.choose_layout);
        }

    }
}
