/*
 * Turns a list of data items into item views for a MarqueeView and keeps each view with its item
 * and index in a holder. setData rebuilds every holder, wires each view's click to the listener,
 * then asks the attached MarqueeView to re-add the views, which it reads back through
 * getMarqueeViews. Later setData calls reach the screen only once attachedToMarqueeView has run,
 * which MarqueeView.setMarqueeFactory does.
 */
package callara.client.android.uilibrary.publicview.MarqueeView;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes one view (V) per data item (E) for a MarqueeView; setting data refreshes the view it is
 * attached to. A click on an item view reports its holder.
 */
public abstract class MarqueeFactory<V extends View, E> {

    protected final Context mContext;
    private final List<ViewHolder<V, E>> mHolders = new ArrayList<ViewHolder<V, E>>();
    private OnItemClickListener<V, E> mOnItemClickListener;
    private MarqueeView mMarqueeView;

    public MarqueeFactory(Context context) {
        mContext = context;
    }

    public abstract V generateMarqueeItemView(E data);

    public interface OnItemClickListener<V extends View, E> {
        void onItemClickListener(ViewHolder<V, E> holder);
    }

    public static class ViewHolder<V extends View, E> {
        public V mView;
        public E data;
        public int position;

        public ViewHolder(V view, E data, int position) {
            this.mView = view;
            this.data = data;
            this.position = position;
        }
    }

    public void setData(List<E> datas) {
        mHolders.clear();
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                // Position is the index in the given list, so a clicked holder says which item was
                // tapped; duplicate items still get separate holders and views.
                final ViewHolder<V, E> holder = new ViewHolder<V, E>(generateMarqueeItemView(datas.get(i)), datas.get(i), i);
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so one set after setData still
                        // receives clicks.
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClickListener(holder);
                        }
                    }
                });
                mHolders.add(holder);
            }
        }
        // Before the factory is attached nothing is refreshed; setMarqueeFactory then reads the
        // holders itself.
        if (mMarqueeView != null) {
            mMarqueeView.refreshChildViews();
        }
    }

    public void setOnItemClickListener(OnItemClickListener<V, E> listener) {
        mOnItemClickListener = listener;
    }

    /**
     * A new list on each call, in data order; it is empty after setData got null or an empty list.
     */
    List<V> getMarqueeViews() {
        List<V> views = new ArrayList<V>();
        for (ViewHolder<V, E> holder : mHolders) {
            views.add(holder.mView);
        }
        return views;
    }

    void attachedToMarqueeView(MarqueeView marqueeView) {
        mMarqueeView = marqueeView;
    }
}
