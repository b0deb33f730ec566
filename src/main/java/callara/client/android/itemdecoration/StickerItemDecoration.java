/*
 * Draws a sticky header for a RecyclerView: onDrawOver takes the first attached child, asks the
 * adapter for the id of a header view inside that item, and paints that view at the top of the
 * list. As a touch listener it never intercepts, but rewrites the y of touches on the painted
 * header so they reach the real header view inside the scrolled item, with hasDown linking those
 * rewrites across one gesture.
 */
package callara.client.android.itemdecoration;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class StickerItemDecoration extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener{
    /**
     * True when the last down landed on the drawn header; later events in the band are rewritten
     * only then.
     */
    private boolean hasDown;
    private StickyRecyclerHeadersAdapter mAdapter;

    public StickerItemDecoration(StickyRecyclerHeadersAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        //获取可见视图
        View child = parent.getChildAt(0);
        if (child == null) {
            return;
        }

        //获取第一个可见view的位置
        int adapterPosition = parent.getLayoutManager().getPosition(child);
        if (adapterPosition < 0) {
            return;
        }

        // The header must be a descendant of the item; if the id is not found nothing is drawn.
        View headerView = child.findViewById(mAdapter.getStickerHeaderViewId(adapterPosition));
        if (headerView != null) {
            int viewBottom = child.getBottom();
            int top = headerView.getHeight();
            c.save();//保存画布当前的状态
            // Example: header 100 px high, item bottom at 60 gives a shift of -40, so the header's
            // bottom stays on the item's bottom and is pushed out as the item leaves.
            if (viewBottom < top) {
                //第一个item盖住了刚刚推上去的
                c.translate(0, viewBottom - top);//负值是向上滚动 Y值移动，当viewBottom =  top 时刚刚好，移动效果刚刚开始
            }
            // draw paints the view at the canvas origin, so the header appears at the list top
            // wherever it lies inside the item.
            headerView.draw(c);
            c.restore();//恢复画布到之前保存的状态
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        //获取可见视图
        View child = rv.getChildAt(0);
        if (child == null) {
            return false;
        }

        //获取第一个可见view的位置
        int adapterPosition = rv.getLayoutManager().getPosition(child);

        // Every position is handled, since even position 0 may have its header drawn over the top.
        if (adapterPosition < 0) {
            return false;
        }

        View headerView = child.findViewById(mAdapter.getStickerHeaderViewId(adapterPosition));
        if (headerView != null) {
            int viewBottom = child.getBottom();
            int top = headerView.getHeight();
            if (viewBottom < top) {
                // The touch band is the visible part of the drawn header: its height, or less once
                // the item bottom pushes it up.
                top = viewBottom;
            }

            if (e.getY() > 0 && e.getY() < top) {
                //在范围区域内分发事件
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    hasDown = true;
                    //让其在我们设置的范围区域的之后 当再次有效拦截这个手势的时候按下时的向上的向下的位置没变
                    e.setLocation(e.getX(), e.getY() + child.getTop());
                } else {
                    if (hasDown) {
                        e.setLocation(e.getX(), e.getY() + child.getTop());
                    }
                }
            } else {
                //范围外按下时重置
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    hasDown = false;
                }
            }
        }

        // Always false: events still go to the children, now with the changed coordinates.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
}
