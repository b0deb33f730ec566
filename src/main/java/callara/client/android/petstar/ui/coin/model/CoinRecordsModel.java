/*
 * Shows one row of a coin history list. The model holds a UserCoinHistoryBean and a flag that says
 * whether the row's date column shows. The nested holder looks up the row's views once per
 * inflated view. bind then fills them from the bean: icon and task name, a signed amount coloured
 * by its sign and currency type, a currency badge, and a date label that reads as a year with a
 * date, today, yesterday or a formatted date.
 */
package callara.client.android.petstar.ui.coin.model;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserCoinHistoryBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;
import callara.client.android.utils.java.UriUtils;

public class CoinRecordsModel extends YCEpoxyModelWithHolder<CoinRecordsModel.CordRecordsHolder> {

    /**
     * Source of every value that bind shows; set once in the constructor.
     */
    UserCoinHistoryBean mHistoryBean;

    /**
     * When false, the date column is set INVISIBLE rather than GONE, so it still keeps its space
     * in the row.
     */
    boolean mShowDate;

    public CoinRecordsModel(UserCoinHistoryBean bean, boolean showDate) {
        mHistoryBean = bean;
        mShowDate = showDate;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.score_statement_list_item;
    }

    @Override
    protected CordRecordsHolder createNewHolder() {
        return new CordRecordsHolder();
    }

    @Override
    public void bind(CordRecordsHolder holder) {
        super.bind(holder);

        holder.icon.setImageURI(UriUtils.parseUri(mHistoryBean.icon));
        holder.name.setText(mHistoryBean.taskName);

        // Zero counts as a gain, so a count of 0 shows "+0" in gain colours. A count of -5 shows
        // "-5", because the minus sign comes from the number itself.
        if (mHistoryBean.coinCount >= 0) {
            holder.scoreChange.setText("+" + mHistoryBean.coinCount);
            holder.name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));

            // For gains, currency type 2 picks a different amount colour from every other type.
            // Losses use one colour for both name and amount, whatever the type.
            if (mHistoryBean.currencyType == 2) {
                holder.scoreChange.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
            } else {
                holder.scoreChange.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ffa632));
            }

        } else {
            holder.scoreChange.setText(mHistoryBean.coinCount + "");
            holder.name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ff5555));
            holder.scoreChange.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ff5555));
        }

        // The same currency type test picks the badge: type 2 gets the diamond drawable, and any
        // other value gets the other icon.
        if (mHistoryBean.currencyType == 2) {

            holder.coinType.setImageResource(R.drawable.gift_diamond_icon);

        } else {
            holder.coinType.setImageResource(R.drawable.icon_god);
        }

        holder.dateLayout.setVisibility(mShowDate ? View.VISIBLE : View.INVISIBLE);
        // The dot background is reset on every bind because the today branch below swaps it for
        // the blue variant, and a recycled holder would otherwise keep that.
        holder.date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app,R.drawable.corners_point_gray));

        // Rows flagged to show the year put the year above the formatted date, on two lines, and
        // skip the today and yesterday checks.
        if(mHistoryBean.isDisplayYear()){
            String dateTime =  TimeUtils.getYear(mHistoryBean.getDate()) + "\n" + PetTimeUtils.timeFormat7(mHistoryBean.getDate());
            holder.tallyDate.setText(dateTime);
            holder.tallyDate.setTextColor(0xff999999);
        }else{
            // Compares the current time with the record's date by calendar day.
            if (DateUtils.isSameDay(DateUtils.now().getTime(), mHistoryBean.getDate())) {
                String text = PetStringUtil.getString(R.string.pet_text_624);
                holder.tallyDate.setText(text);
                holder.tallyDate.setTextColor(0xff507daf);
                holder.date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app,R.drawable.corners_point_gray_blue));
            } else if (DateUtils.isYesToday(mHistoryBean.getDate())) {
                String text = PetStringUtil.getString(R.string.yesterday);
                holder.tallyDate.setText(text);
                holder.tallyDate.setTextColor(0xff999999);
            } else {
                String dateTime = TimeUtils.getMonth(mHistoryBean.getDate()) + "-" + TimeUtils.getDay(mHistoryBean.getDate());
                holder.tallyDate.setText(PetTimeUtils.timeFormat7(mHistoryBean.getDate()));
                holder.tallyDate.setTextColor(0xff999999);
            }
        }
    }

    class CordRecordsHolder extends YCEpoxyHolder {
        public FrescoImageView icon;

        public TextView name;

        public TextView scoreChange;

        public View line;

        public View dateLayout;

        public View date;

        public TextView tallyDate;

        public ImageView coinType;

        /**
         * Runs once per inflated view; bind only writes into these cached references.
         */
        @Override
        protected void bindView(View view) {
            super.bindView(view);
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            scoreChange = (TextView) view.findViewById(R.id.scoreChange);
            line = view.findViewById(R.id.line);

            coinType = (ImageView) view.findViewById(R.id.coinType);

            dateLayout = view.findViewById(R.id.date_layout);
            date = view.findViewById(R.id.date_icon);
            tallyDate = (TextView) view.findViewById(R.id.date_text);
            dateLayout = view.findViewById(R.id.date_layout);
        }
    }
}
