/*
 * Shows a level as "Lv" plus the number, on a background that changes every six levels.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import dravidor.client.android.R;

public class LevelView extends LinearLayout {
    private TextView mTextView;

    public LevelView(Context context) {
        super(context);
        init();
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates view_level into this layout, keeps its level_txt text view and starts at level 1.
     */
    private void init() {
        setGravity(Gravity.CENTER);
        LayoutInflater.from(getContext()).inflate(R.layout.view_level, this);
        mTextView = (TextView) findViewById(R.id.level_txt);
        setLevel(1);
    }

    public void setLevel(int level) {
        mTextView.setText("Lv" + level);
        // Levels 6 and below, including zero and negatives, share the first background, and 25 and
        // above share the last. For example, 14 falls in the 13–18 range.
        if (level <= 6) {
            mTextView.setBackgroundResource(R.drawable.level_bg_1_6);
        } else if (level >= 7 && level <= 12) {
            mTextView.setBackgroundResource(R.drawable.level_bg_7_12);
        } else if (level >= 13 && level <= 18) {
            mTextView.setBackgroundResource(R.drawable.level_bg_13_18);
        } else if (level >= 19 && level <= 24) {
            mTextView.setBackgroundResource(R.drawable.level_bg_19_24);
        } else if (level >= 25) {
            mTextView.setBackgroundResource(R.drawable.level_bg_25_30);
        }
    }
}
