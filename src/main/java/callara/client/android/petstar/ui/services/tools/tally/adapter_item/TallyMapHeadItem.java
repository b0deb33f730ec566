/*
 * Header for the tally report list. Its background is a MultiColorCircleDrawable built from the
 * subclass's getData, the date label calls onDateSelect when tapped, and a total label shows the
 * sum. The owner fills in the date and total through the setters, and each onUpdateViews builds a
 * fresh drawable from the current data.
 */
package callara.client.android.petstar.ui.services.tools.tally.adapter_item;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.tools.tally.MultiColorCircleDrawable;
import callara.client.android.petstar.ui.services.tools.tally.fragment.TallyDetailFragment;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.List;

public abstract class TallyMapHeadItem extends AdapterHeadItem {
    public View background;
    public TextView dateText;
    public TextView totalText;

    public TallyMapHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    public TallyMapHeadItem(Activity activity, ListView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tally_map_head;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        background = root.findViewById(R.id.tally_map_background);
        dateText = (TextView) root.findViewById(R.id.date_text);
        totalText = (TextView) root.findViewById(R.id.total_text);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        dateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onDateSelect();
            }
        });
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // A new drawable is created on every update, so the background always reflects the list
        // that getData returns at that moment.
        MultiColorCircleDrawable multiColorCircleDrawable = new MultiColorCircleDrawable(getData());
        background.setBackgroundDrawable(multiColorCircleDrawable);
    }

    /**
     * Month 0 means a whole year: the year followed by the pet_text_2028 string. Any other month
     * gives year, dash and a two-digit month, so month 7 ends in "-07" and month 12 in "-12".
     */
    public void setDateText(int year, int month) {
        if (month == 0){
            dateText.setText(year + BaseApplication.app.getString(R.string.pet_text_2028));
        }else{
            dateText.setText(year + "-" + (month < 10 ?"0":"") + month);
        }
    }

    /**
     * The total goes through the same money formatter as the list rows, with a "¥ " prefix.
     */
    public void setTotalText(long total) {
        String text = "¥ " + TallyDetailFragment.getMoneyFormatString(String.valueOf(total));
        totalText.setText(text);
    }

    /**
     * Takes a View visibility constant; the line is looked up in the base class's root on every
     * call.
     */
    public void setHeadLineVisible(int visible) {
        View line = root.findViewById(R.id.bottom_line);
        line.setVisibility(visible);
    }

    public abstract List<TallyReportBean> getData();

    public abstract void onDateSelect();
}
