/*
 * Shows a list of cards as a stacked deck. The CardItemView children are kept top card first, and
 * card i shows data item mShowIndex + i. A sideways drag moves and tilts the top card. On release
 * it is thrown off past a quarter of the width, goes back on a shorter drag, and counts as a click
 * when it never passed the touch slop. When a throw ends, mShowIndex moves on by one and every
 * card is bound again, so the same views show the next items. mVanishing blocks touches for as
 * long as a throw runs.
 */
package callara.client.android.petstar.ui.raise.grow.knowledge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A deck of cards: the CardItemView children of the layout (the last one on top) show the data
 * from the current index on. Dragging the top card sideways past a quarter of the width throws it
 * away to that side and moves the deck on by one; a shorter drag puts it back, a tap is a click.
 */
public class CardSlidePanel extends FrameLayout {

    public static final int VANISH_TYPE_LEFT = 0;
    public static final int VANISH_TYPE_RIGHT = 1;

    public interface CardSwitchListener {
        /** The card of this data index is now on top. */
        void onShow(int index);

        /** The card of this data index was thrown away to the side type names. */
        void onCardVanish(int index, int type);

        void onItemClick(View cardView, int index);
    }

    /**
     * Top card first; the same card views are reused for every data item.
     */
    private final List<CardItemView> mCards = new ArrayList<>();
    private final List<CardDataItem> mDataList = new ArrayList<>();
    private CardSwitchListener mCardSwitchListener;
    /**
     * The data index shown by the top card; once it equals the list size the deck is used up and
     * every card is hidden.
     */
    private int mShowIndex;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    /**
     * True while a throw animation runs; touches are ignored then, so mShowIndex cannot move on
     * twice.
     */
    private boolean mVanishing;
    private final int mTouchSlop;

    public CardSlidePanel(Context context) {
        this(context, null);
    }

    public CardSlidePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardSlidePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Top card first.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof CardItemView) {
                mCards.add((CardItemView) getChildAt(i));
            }
        }
        // The deck is bound once at inflation; with no data yet, every card is hidden.
        bindCards();
    }

    public void setCardSwitchListener(CardSwitchListener listener) {
        mCardSwitchListener = listener;
    }

    public void addData(List<CardDataItem> dataList) {
        // True when all earlier data was already used up; only then does new data change the top
        // card, so onShow fires only in that case.
        boolean wasEmpty = mShowIndex >= mDataList.size();
        mDataList.addAll(dataList);
        bindCards();
        if (wasEmpty && mShowIndex < mDataList.size() && mCardSwitchListener != null) {
            mCardSwitchListener.onShow(mShowIndex);
        }
    }

    private void bindCards() {
        // Each card lower in the deck sits 8 dp further down and 4% smaller; the third card (i=2)
        // is 16 dp down at scale 0.92.
        float step = getResources().getDisplayMetrics().density * 8;
        for (int i = 0; i < mCards.size(); i++) {
            CardItemView card = mCards.get(i);
            int index = mShowIndex + i;
            // A thrown card keeps its offset and tilt, so they are reset before it shows its new
            // data.
            card.setTranslationX(0);
            card.setRotation(0);
            card.setTranslationY(step * i);
            card.setScaleX(1 - 0.04f * i);
            card.setScaleY(1 - 0.04f * i);
            if (index < mDataList.size()) {
                card.setVisibility(View.VISIBLE);
                card.bindView(mDataList.get(index));
            } else {
                // Cards past the end of the data are hidden, not removed.
                card.setVisibility(View.INVISIBLE);
            }
        }
    }

    private CardItemView topCard() {
        // Null when there are no card views or no data left; the touch handlers then let every
        // event pass.
        return mCards.isEmpty() || mShowIndex >= mDataList.size() ? null : mCards.get(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (topCard() == null || mVanishing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a sideways drag is the panel's; an up-down one scrolls inside the card.
                float dx = Math.abs(ev.getX() - mDownX);
                // Only a move past the slop that is more sideways than vertical counts as a drag.
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        // Once it returns true, the rest of the gesture goes to onTouchEvent instead of the child.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CardItemView card = topCard();
        if (card == null || mVanishing) {
            return false;
        }
        // On a down this value is unused, because the down branch sets a new start point.
        float dx = event.getX() - mDownX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down arrives here when no child handled it; the intercept handler saw the same
                // down first.
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Covers drags that began on a part of the card that did not take the down, so
                // that intercepting was never needed.
                mDragging |= Math.abs(dx) > mTouchSlop;
                card.setTranslationX(dx);
                // The tilt grows with the offset: a drag across the full width tilts 10 degrees;
                // the max guards a width of 0 before layout.
                card.setRotation(dx / Math.max(getWidth(), 1) * 10);
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that never moved past the slop is a tap on the top card.
                if (!mDragging) {
                    if (mCardSwitchListener != null) {
                        mCardSwitchListener.onItemClick(card, mShowIndex);
                    }
                } else if (Math.abs(dx) > getWidth() / 4f) {
                    vanish(card, dx < 0 ? VANISH_TYPE_LEFT : VANISH_TYPE_RIGHT);
                } else {
                    card.animate().translationX(0).rotation(0).start();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture always puts the card back.
                card.animate().translationX(0).rotation(0).start();
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    private void vanish(CardItemView card, final int type) {
        mVanishing = true;
        // The index is saved before the animation, so the end action moves on from the card that
        // was thrown.
        final int index = mShowIndex;
        // 1.5 widths carries the card fully off-screen to the chosen side.
        card.animate().translationX(type == VANISH_TYPE_LEFT ? -getWidth() * 1.5f : getWidth() * 1.5f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mVanishing = false;
                        mShowIndex = index + 1;
                        // Rebinding resets the thrown view and gives it the next item, so it
                        // becomes the top card again.
                        bindCards();
                        if (mCardSwitchListener != null) {
                            mCardSwitchListener.onCardVanish(index, type);
                            // onShow is skipped once the last card was thrown; onCardVanish still
                            // fires for it.
                            if (mShowIndex < mDataList.size()) {
                                mCardSwitchListener.onShow(mShowIndex);
                            }
                        }
                    }
                }).start();
    }
}
