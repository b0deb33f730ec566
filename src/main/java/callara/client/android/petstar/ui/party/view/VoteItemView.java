/*
 * Shows one vote option as a row of content text plus either a progress bar with a count or an
 * option icon. Callers pick a state: setProgress for results, setProgressIsVoted for results on
 * the option the user chose, or setNoVote to hide the results and show the icon. The static
 * accuracy helper turns a count and a total into a whole-number percentage.
 */
package callara.client.android.petstar.ui.party.view;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class VoteItemView extends LinearLayout {
    private View mIconLayout;
    private VoteProgressBar mProgressBar;
    private View mProgressContent;
    private TextView mProgressText;
    private TextView mProgressPercent;
    private FrescoImageView mIcon;
    private TextView mContent;

    public VoteItemView(Context context) {
        super(context);
        initView();
    }

    public VoteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VoteItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.vote_item_layout, this);
        mIconLayout = findViewById(R.id.icon_layout);
        mProgressBar = (VoteProgressBar) findViewById(R.id.progress);
        mProgressContent = findViewById(R.id.percent_content);
        mProgressText = (TextView) findViewById(R.id.progress_text);
        mProgressPercent = (TextView) findViewById(R.id.progress_percent);
        mIcon = (FrescoImageView) findViewById(R.id.icon);
        mContent = (TextView) findViewById(R.id.content);
    }

    /**
     * Result state: hides the icon, shows the percent block and uses the c666666 colors; the text
     * shows the progress value as given.
     */
    public void setProgress(int progress) {
        mProgressContent.setVisibility(VISIBLE);
        mIcon.setVisibility(GONE);
        mProgressBar.setProgressColor();
        mProgressBar.setProgress(progress);
        mProgressText.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
        mProgressPercent.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
        mContent.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
        mProgressText.setText(String.valueOf(progress));
    }

    /**
     * Same as setProgress but with the voted bar color and c6786f4 text, marking the user's
     * choice.
     */
    public void setProgressIsVoted(int progress) {
        mProgressContent.setVisibility(VISIBLE);
        mIcon.setVisibility(GONE);
        mProgressBar.setVotedProgressColor();
        mProgressBar.setProgress(progress);
        mProgressText.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c6786f4));
        mProgressPercent.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c6786f4));
        mContent.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c6786f4));
        mProgressText.setText(String.valueOf(progress));
    }

    /**
     * Before voting: the percent block is hidden, and the icon string is always passed through
     * ImageDisplayer.getWebP160PicUrl.
     */
    public void setNoVote(String icon) {
        mProgressContent.setVisibility(GONE);
        mIcon.setVisibility(VISIBLE);
        mIcon.setImageURI(Uri.parse(ImageDisplayer.getWebP160PicUrl(icon)));
        mContent.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
    }

    /**
     * Limits the content to maxLines with an ellipsis at the end; the one-argument overload leaves
     * any earlier limit in place.
     */
    public void setContent(String content, int maxLines) {
        mContent.setMaxLines(maxLines);
        mContent.setEllipsize(TextUtils.TruncateAt.END);
        mContent.setText(content);
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    /**
     * Only the icon layout becomes clickable through this; the rest of the row gets no listener
     * here.
     */
    public void setIconOnClickListener(OnNotFastClickListener listener) {
        mIconLayout.setOnClickListener(listener);
    }

    /**
     * Returns num/total as a percentage rounded half up to an integer: 1 of 3 gives 33, 2 of 3
     * gives 67, and 1 of 8 (12.5) gives 13.
     */
    public static int accuracy(double num, double total) {
        // A zero or negative count or total returns 0 before dividing, so no NaN or infinity
        // reaches the formatter.
        if (num <= 0 || total <= 0) return 0;
        int result = 0;
        try {
            NumberFormat numberFormat = NumberFormat.getInstance();
            // Zero fraction digits with HALF_UP rounding make format produce a whole-number string
            // for parseInt.
            numberFormat.setMaximumFractionDigits(0);
            DecimalFormat df = (DecimalFormat) numberFormat;
            df.setRoundingMode(RoundingMode.HALF_UP);
            double percent = num / total * 100;
            result = Integer.parseInt(df.format(percent));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }
}
