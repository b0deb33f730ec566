/*
 * Shows twelve horoscope names in a list, marks the account's current one, and saves a new pick
 * when the screen pauses. mHoroscope starts from the account and is the state shared by the
 * adapter and onSafePause. Its values run from 1 to 12, one more than the list position. Tapping a
 * row stores that row's value, redraws the list and closes the screen, and the resulting pause
 * sends an update only if the value differs from the account's.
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

public class EditHoroscopeActivity extends PetstarActivity {
    private HoroscopeAdapter mAdappter = new HoroscopeAdapter();
    private LayoutInflater mLayoutInflater;

    /**
     * String resource ids in list order. Entry i is shown at position i and stands for the stored
     * value i + 1, so reordering the array changes which value each name saves.
     */
    public final static int[] sHoroscopeStr = new int[]{
            R.string.pet_text_1107,
            R.string.pet_text_555,
            R.string.pet_text_384,
            R.string.pet_text_535,
            R.string.pet_text_1364,
            R.string.pet_text_118,
            R.string.pet_text_999,
            R.string.pet_text_474,
            R.string.pet_text_985,
            R.string.pet_text_964,
            R.string.pet_text_260,
            R.string.pet_text_431,
    }; // 1-12
    /**
     * 1-based horoscope value. A value outside 1 to 12, such as 0, leaves every row unmarked.
     */
    private int mHoroscope;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditHoroscopeActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_horosdcope);
        // The adapter inflates its rows with this, so it must be set before the list is attached.
        mLayoutInflater = LayoutInflater.from(this);

        initTitleBar();

        // Read before the adapter is attached, so the first draw marks the stored horoscope.
        mHoroscope = getLoginAccount().getHoroscope();
        ListView recType = (ListView) findViewById(R.id.recycler_view);
        recType.setAdapter(mAdappter);
    }


    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_790));

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        // Compares against the account on every pause, so leaving without choosing a different
        // value sends no request.
        if (mHoroscope != getLoginAccount().getHoroscope()) {
            // On failure, a toast shows the exception's detail. mHoroscope is not changed back.
            registController(UserController.getInstance().updateHoroscope(getLoginAccount(), mHoroscope, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException exception) {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }));
        }
    }

    private class HoroscopeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sHoroscopeStr.length;
        }

        @Override
        public String getItem(int position) {
            // Resolves the string id to text each time a row is drawn.
            return PetStringUtil.getString(sHoroscopeStr[position]);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are recycled. A new row is inflated, and its views are cached in a ViewHolder
            // tag, only when no old view is passed in.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.activity_horoscope_list_item, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            String title = getItem(position);
            viewHolder.name.setText(title);

            // Sets the icon to either visible or gone on every bind, so a recycled row does not
            // keep the mark from its previous position.
            if (mHoroscope == position + 1) {
                viewHolder.chooseIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.chooseIcon.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind so it captures this row's position. For
            // example, the third row (position 2) stores 3.
            viewHolder.chooseLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    mHoroscope = position + 1;
                    notifyDataSetChanged();
                    finish();
                }
            });
            return view;
        }
    }

    /**
     * Caches a row's three child views so each bind skips the findViewById lookups.
     */
    private class ViewHolder {
        public TextView name;
        public ImageView chooseIcon;
        public RelativeLayout chooseLayout;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
            chooseIcon = (ImageView) view.findViewById(R.id.choose_icon);
            chooseLayout = (RelativeLayout) view.findViewById(R.id.choose_layout);
        }
    }
}
