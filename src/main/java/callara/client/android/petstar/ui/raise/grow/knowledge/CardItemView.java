package callara.client.android.petstar.ui.raise.grow.knowledge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One card of a CardSlidePanel: it inflates getLayoutId() into itself, hands the view to newView
 * once, and shows a CardDataItem in bindView each time the panel gives it one.
 */
public abstract class CardItemView extends FrameLayout {

    public CardItemView(Context context) {
        this(context, null);
    }

    public CardItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View view = LayoutInflater.from(context).inflate(getLayoutId(), this, false);
        addView(view);
        newView(view);
    }

    public abstract int getLayoutId();

    public abstract void newView(View view);

    public abstract void bindView(CardDataItem cardDataItem);
}
