/*
 * A base list row for beans that carry a date, drawing a dot icon and a date label above content
 * that subclasses fill in. On each update it picks one of four label forms: a year-plus-date form
 * for beans flagged to show the year, otherwise "today", "yesterday" or a plain date. The dot and
 * the label turn blue only for today.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.BaseDateBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;

public abstract class SampleDataItem<T extends BaseDateBean> extends AdapterItem<T> {

    private View date;// 日期标志
    private TextView tallyDate;// 日期文字
    /**
     * This layout is protected so subclasses can hide it or fill it with their own content.
     */
    protected View dateLayout;// 新的一天或者自定义内容填充

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        //加载控件
        date = view.findViewById(R.id.date_icon);
        tallyDate = (TextView) view.findViewById(R.id.date_text);
        dateLayout = view.findViewById(R.id.date_layout);
    }

    @Override
    public void onUpdateViews(T bean, int position) {
        super.onUpdateViews(bean, position);
        // The grey dot is set on every update before the branches run, because only the today
        // branch changes it to blue; without this reset, a row that once showed today would keep
        // the blue dot.
        date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray));
        // The year flag is checked first, so a bean flagged to show its year never gets the today
        // or yesterday label, whatever its date.
        if (bean.isDisplayYear()) {//未在本年显示年份
            String dateStr = TimeUtils.getYear(bean.getDate()) + "\n" + PetTimeUtils.timeFormat7(bean.getDate());
            tallyDate.setText(dateStr);
            tallyDate.setTextColor(0xff999999);
        } else {
            // The bean's date is compared with the current time on each update, so the same bean
            // can read "today" on one bind and "yesterday" on a later one.
            boolean isToDay = DateUtils.isSameDay(DateUtils.now().getTime(), bean.getDate());
            if (isToDay) {//等于当前显示今天
                tallyDate.setText(PetStringUtil.getString(R.string.pet_text_624));
                tallyDate.setTextColor(0xff507daf);
                date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray_blue));
            } else {
                if (DateUtils.isYesToday(bean.getDate())){//等于当前显示昨天
                    tallyDate.setText(PetStringUtil.getString(R.string.yesterday));
                    tallyDate.setTextColor(0xff999999);
                }else {
                    tallyDate.setText(PetTimeUtils.timeFormat7(bean.getDate()));
                    tallyDate.setTextColor(0xff999999);
                }
                
            }
        }

    }
}
