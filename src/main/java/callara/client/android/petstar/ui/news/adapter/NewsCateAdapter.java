/*
 * Drives a staggered-grid editor for news categories, laid out as a title row, the user's added
 * categories, a second title row, then the categories not yet added. The setters copy both lists
 * in, and adapter positions are mapped onto them through mFirstUnAddItemPosition, which
 * getItemCount recomputes, so the position maps hold only after the RecyclerView has asked for the
 * count. A long press on an added item turns on edit mode, where a touch starts a drag and delete
 * buttons show. Taps on not-added items and on delete buttons call move to shift beans between the
 * lists. Callers read the result through getAddItems and hasChange, and checkAndCancel leaves edit
 * mode.
 */
package callara.client.android.petstar.ui.news.adapter;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.dragsortadapter.DragSortAdapter;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsCateAdapter extends DragSortAdapter<DragSortAdapter.ViewHolder> {
    public static final String TAG = "NewsCateAdapter";

    public static final int TYPE_TITLE = 1;
    public static final int TYPE_ITEM = 2;
    /**
     * Categories shown between the two titles, in display order; position p in that block maps to
     * index p - 1.
     */
    private List<NewsCatesBean> mAddItems = new ArrayList<>();
    /**
     * Categories shown after the second title; position p maps to index p -
     * mFirstUnAddItemPosition.
     */
    private List<NewsCatesBean> mUnAddItems = new ArrayList<>();
    private RecyclerView mRecyclerView;
    /**
     * Adapter position of the first not-added item, equal to mAddItems.size() + 2; it is refreshed
     * only in getItemCount, so right after a move it keeps the old value until the next count.
     */
    private int mFirstUnAddItemPosition;
    /**
     * When true, draggable added items show their delete button and ignore taps; a long press sets
     * it and checkAndCancel clears it.
     */
    private boolean mEditMode = false;
    /**
     * Set by every move and never reset, so it reports whether any reorder, add or removal
     * happened since construction.
     */
    private boolean mHasChange = false;
    /**
     * Category id drawn highlighted in red among the added items.
     */
    private long mCurrentCategoryId;
    private OnCatesListener mOnCatesListener;
    /**
     * Time in milliseconds of the last drag start, used to allow at most one drag start per
     * second.
     */
    private long mLastDragTime;

    /**
     * Passes the RecyclerView to the drag-sort base and keeps it so onLongClick can install an
     * item animator.
     */
    public NewsCateAdapter(RecyclerView recyclerView, long currentCategoryId) {
        super(recyclerView);
        this.mRecyclerView = recyclerView;
        this.mCurrentCategoryId = currentCategoryId;
    }

    public void setOnCatesListener(OnCatesListener onCatesListener) {
        this.mOnCatesListener = onCatesListener;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter; null
     * yields an empty list. It does not notify the adapter.
     */
    public void setAddItems(List<NewsCatesBean> addItems) {
        if (addItems == null) {
            mAddItems = new ArrayList<NewsCatesBean>();
        } else {
            mAddItems = new ArrayList<NewsCatesBean>(addItems);
        }
    }

    /**
     * Returns the live internal list, which reflects moves made in the adapter, so the edited
     * order can be read back from it.
     */
    public List<NewsCatesBean> getAddItems() {
        return mAddItems;
    }

    public void setUnAddItems(List<NewsCatesBean> unAddItems) {
        if (unAddItems == null) {
            mUnAddItems = new ArrayList<NewsCatesBean>();
        } else {
            mUnAddItems = new ArrayList<NewsCatesBean>(unAddItems);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 added items mFirstUnAddItemPosition is 5, so positions 0 and 4 are titles and
        // every other position is an item.
        if (position == 0 || position == (mFirstUnAddItemPosition - 1)) {
            return TYPE_TITLE;
        }
        return TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_cates_list_item, parent, false);
            return new ItemViewHolder(this, itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_cates_list_title_item, parent, false);
        return new TitleViewHolder(this, itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bindData(position);
        } else if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).bindData(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Titles fall through to -1; position mFirstUnAddItemPosition - 1 is excluded by the
        // strict upper bound in the second branch.
        if (position >= mFirstUnAddItemPosition) {
            return mUnAddItems.get(position - mFirstUnAddItemPosition).categoryId;
        } else if (position > 0 && position < (mFirstUnAddItemPosition - 1)) {
            return mAddItems.get(position - 1).categoryId;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // Layout: title, added items, title, not-added items
        mFirstUnAddItemPosition = mAddItems.size() + 2;
        // Drags are confined to position 2 through the last added item.
        getDragManager().setDragSpace(2, mFirstUnAddItemPosition - 2);
        // Two empty lists give no rows at all, not even titles; otherwise the count is both lists
        // plus two titles, e.g. 3 + 4 + 2 = 9.
        return mAddItems.size() == 0 && mUnAddItems.size() == 0 ? 0 : mAddItems.size() + mUnAddItems.size() + 2;
    }

    public class TitleViewHolder extends ViewHolder {
        TextView title;
        TextView secondTitle;

        public TitleViewHolder(DragSortAdapter<?> adapter, View itemView) {
            super(adapter, itemView);
            // Full-span params make each title cover every column of the staggered grid instead of
            // taking one cell.
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            itemView.setLayoutParams(params);
            title = (TextView) itemView.findViewById(R.id.text1);
            secondTitle = (TextView) itemView.findViewById(R.id.text2);
        }

        public void bindData(int position) {
            if (position == 0) {
                title.setText(PetStringUtil.getString(R.string.pet_text_1161));
                secondTitle.setText(PetStringUtil.getString(R.string.pet_text_1003));
            } else {
                title.setText(PetStringUtil.getString(R.string.pet_text_982));
                secondTitle.setText(PetStringUtil.getString(R.string.pet_text_1240));
            }
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            // The first title gets only a 10 dp bottom margin; the second gets 10 dp above and
            // below to separate the two blocks.
            if (position == 0) {
                layoutParams.setMargins(0, 0, 0, ScreenUtils.dp2px(itemView.getContext(), 10));
            } else {
                layoutParams.setMargins(0, ScreenUtils.dp2px(itemView.getContext(), 10), 0, ScreenUtils.dp2px(itemView.getContext(), 10));
            }
            itemView.setLayoutParams(layoutParams);
        }
    }

    public class ItemViewHolder extends ViewHolder implements View.OnTouchListener, View.OnLongClickListener {
        View delete;
        ViewGroup container;
        TextView text;
        View background;

        public ItemViewHolder(DragSortAdapter<?> adapter, View itemView) {
            super(adapter, itemView);
            container = (ViewGroup) itemView.findViewById(R.id.container);
            text = (TextView) itemView.findViewById(R.id.text);
            delete = itemView.findViewById(R.id.delete);
            background = itemView.findViewById(R.id.background);
        }

        public void bindData(int position) {
            final NewsCatesBean bindBean;
            // Same position mapping as getItemId; a title position gives no bean and leaves the
            // view untouched.
            if (position >= mFirstUnAddItemPosition) {
                bindBean = mUnAddItems.get(position - mFirstUnAddItemPosition);
            } else if (position > 0 && position < (mFirstUnAddItemPosition - 1)) {
                bindBean = mAddItems.get(position - 1);
            } else {
                bindBean = null;
            }
            if (bindBean == null) {
                return;
            }

            // Hidden by default and shown only for draggable added items in edit mode; the delete
            // listener below is attached to every item but can only be tapped where the button is
            // visible.
            delete.setVisibility(View.GONE);
            // Added items from position 2 on are draggable, matching the drag space set in
            // getItemCount.
            if (position > 1 && position < (mFirstUnAddItemPosition - 1)) {
                text.setOnTouchListener(this);
                itemView.setOnLongClickListener(this);
                if (mEditMode) {
                    delete.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(null);
                } else {
                    itemView.setOnClickListener(new OnNotFastCommonClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            if (mOnCatesListener != null) {
                                mOnCatesListener.onCatesClick(bindBean.categoryId);
                            }
                        }
                    });
                }
                // Both branches clear the compound drawable so a recycled view that showed the add
                // icon drops it.
                if (mCurrentCategoryId != bindBean.categoryId) {
                    text.setTextColor(0xff666666);
                    background.setBackgroundResource(R.drawable.corners_cccccc_2_stroke_ffffff);
                    text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    text.setTextColor(0xfff2473d);
                    background.setBackgroundResource(R.drawable.corners_f2473d_2_stroke_ffffff);
                    text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else if (position == 1) {
                text.setOnTouchListener(null);
                if (mEditMode) {
                    background.setBackgroundResource(R.drawable.corners_cccccc_2_stroke_ffffff);
                    text.setTextColor(0xffcccccc);
                    itemView.setOnClickListener(null);
                } else {
                    itemView.setOnClickListener(new OnNotFastCommonClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            if (mOnCatesListener != null) {
                                mOnCatesListener.onCatesClick(bindBean.categoryId);
                            }
                        }
                    });
                    if (mCurrentCategoryId == bindBean.categoryId) {
                        text.setTextColor(0xfff2473d);
                        background.setBackgroundResource(R.drawable.corners_f2473d_2_stroke_ffffff);
                    } else {
                        text.setTextColor(0xff666666);
                        background.setBackgroundResource(R.drawable.corners_cccccc_2_stroke_ffffff);
                    }
                }
            } else if (position > 1) {
                background.setBackgroundResource(R.drawable.corners_507daf_2_stroke_ffffff_bg);
                text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_breed, 0, 0, 0);
                text.setTextColor(0xff507daf);
                text.setOnTouchListener(null);
                itemView.setOnLongClickListener(null);
                itemView.setOnClickListener(new OnNotFastCommonClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        // The position is looked up from the id at click time rather than at bind
                        // time, since earlier moves may have shifted it. Moving to
                        // mFirstUnAddItemPosition - 1 appends to the end of the added list: with 3
                        // added items that is position 4, inserted at index 3.
                        int pos = getPositionForId(bindBean.categoryId);
                        move(pos, mFirstUnAddItemPosition - 1);
                        notifyItemMoved(pos, mFirstUnAddItemPosition - 1);
                        // notifyDataSetChanged after notifyItemMoved rebinds every row, so titles,
                        // listeners and colours follow the new split between the lists.
                        notifyDataSetChanged();
                        UmengStatistics.addStatisticEvent(12207, bindBean.categoryId);
                    }
                });
            }

            delete.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    int pos = getPositionForId(bindBean.categoryId);
                    // Moving to mFirstUnAddItemPosition takes the last branch of move, which
                    // inserts the bean at the front of the not-added list.
                    move(pos, mFirstUnAddItemPosition);
                    notifyItemMoved(pos, mFirstUnAddItemPosition);
                    notifyDataSetChanged();
                    UmengStatistics.addStatisticEvent(12208, bindBean.categoryId);
                }
            });

            text.setText(bindBean.categoryName);
            // The row whose id is being dragged keeps its space but hides its content while the
            // drag is in progress.
            container.setVisibility(getDraggingId() == bindBean.categoryId ? View.INVISIBLE : View.VISIBLE);
            container.postInvalidate();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consumes every ACTION_DOWN in edit mode, even when the one-second throttle skips
            // starting a drag; outside edit mode the event passes on.
            if (mEditMode && event.getAction() == MotionEvent.ACTION_DOWN) {
                if (System.currentTimeMillis() - mLastDragTime > 1000) {
                    startDrag();
                    mLastDragTime = System.currentTimeMillis();
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onLongClick(View v) {
            // Entering edit mode rebinds all rows so delete buttons appear and taps stop calling
            // the listener; a default animator is added if the RecyclerView has none so later
            // moves animate.
            mEditMode = true;
            if (mRecyclerView != null && mRecyclerView.getItemAnimator() == null) {
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            }
            notifyDataSetChanged();
            return true;
        }
    }

    @Override
    public int getPositionForId(long id) {
        // Inverse of getItemId: index + 1 for added items, index + mFirstUnAddItemPosition for
        // not-added ones, -1 if the id is in neither list.
        for (NewsCatesBean addBean : mAddItems) {
            if (addBean.categoryId == id) {
                return mAddItems.indexOf(addBean) + 1;
            }
        }

        for (NewsCatesBean unAddBean : mUnAddItems) {
            if (unAddBean.categoryId == id) {
                return mUnAddItems.indexOf(unAddBean) + mFirstUnAddItemPosition;
            }
        }
        return -1;
    }

    @Override
    public boolean move(int fromPosition, int toPosition) {
        mHasChange = true;
        // Both positions inside the added block give a plain reorder, each shifted by one for the
        // leading title.
        if (fromPosition < (mFirstUnAddItemPosition - 1) && toPosition < (mFirstUnAddItemPosition - 1)) {
            mAddItems.add(toPosition - 1, mAddItems.remove(fromPosition - 1));
        } else if (fromPosition >= mFirstUnAddItemPosition) {
            // From the not-added block into the added block at index toPosition - 1.
            mAddItems.add(toPosition - 1, mUnAddItems.remove(fromPosition - mFirstUnAddItemPosition));
        } else {
            // Any other case moves an added item out; position 1 is guarded so the first added
            // item never leaves, while the call still returns true and sets mHasChange.
            if (fromPosition > 1) {
                mUnAddItems.add(0, mAddItems.remove(fromPosition - 1));
            }
        }
        return true;
    }

    public boolean checkAndCancel() {
        // Returns true only when it actually left edit mode, so callers can tell whether the call
        // handled anything.
        if (mEditMode) {
            mEditMode = false;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public boolean hasChange() {
        return mHasChange;
    }

    /**
     * Receives the category id of a tapped added item when edit mode is off.
     */
    public interface OnCatesListener {
        void onCatesClick(long categoryId);
    }
}
