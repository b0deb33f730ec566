/*
 * Timeline row for a TallyBean: a dot, a date label and the entry name. The label follows a fixed
 * order of choices. The year flag comes first and gives the year over a timeFormat7 date.
 * Otherwise today gives the pet_text_624 string in blue with a blue dot, yesterday gives the
 * yesterday string, and any other day gives timeFormat7. Taps and long presses do nothing.
 */
package callara.client.android.petstar.ui.services.tools.tally.adapter_item;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.SampleDataItem;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;

public class TallyMoneyItem extends SampleDataItem<TallyBean> {

    private TextView tallyText;
    private View date;
    private TextView tallyDate;

    @Override
    public int getLayoutResId() {
        return R.layout.tally_money_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        tallyText = (TextView) root.findViewById(R.id.text);
        date = root.findViewById(R.id.date_icon);
        tallyDate = (TextView) root.findViewById(R.id.date_text);
    }

    @Override
    public void onUpdateViews(TallyBean model, int position) {
        super.onUpdateViews(model, position);
        // The dot is reset to gray on every bind because only the today branch swaps it to blue;
        // without the reset a reused row could keep a blue dot.
        date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray));
        // The year flag is checked first, so it wins even for an entry created today.
        if (model.isDisplayYear()){
            String time = TimeUtils.getYear(model.createTime) + "\n" + PetTimeUtils.timeFormat7(model.createTime);
            tallyDate.setText(time);
            tallyDate.setTextColor(0xff999999);
        }else{
            // Today is decided by comparing createTime with the current time from DateUtils.now().
            if (DateUtils.isSameDay(DateUtils.now().getTime(), model.createTime)){
                tallyDate.setText(PetStringUtil.getString(R.string.pet_text_624));
                tallyDate.setTextColor(0xff507daf);
                date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray_blue));
            }else if(DateUtils.isYesToday(model.createTime)){
                tallyDate.setText(PetStringUtil.getString(R.string.yesterday));
                tallyDate.setTextColor(0xff999999);
            }else{
                tallyDate.setText(PetTimeUtils.timeFormat7(model.createTime));
                tallyDate.setTextColor(0xff999999);
            }
        }
        tallyText.setText(model.name);
    }

    @Override
    public void onClickItem(TallyBean model, int position) {

    }

    @Override
    public void onLongClickItem(TallyBean model, int position) {

    }
}
