/*
 * Shows a video as a horizontal strip of thumbnail cells, one cell per started second, with
 * spacers half a screen wide before and after them so the screen's horizontal center marks the
 * current time. loadThumb sets the one-cell-per-second list at once, then clears cached thumbnails
 * for the logged-in account and only after that requests the new ones, rebinding cells as each
 * arrives. getScrollOffsetWithTime and scrollOffsetWithTime convert between scroll position and
 * milliseconds at THUMB_WIDTH pixels per second. An item decoration labels every fifth second, and
 * release cancels whichever request is pending.
 */
package callara.client.android.petstar.ui.media.video.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.VideoController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoThumbRecyclerView extends RecyclerView {

    /**
     * Pixel width of one second of video; every time-to-pixel conversion below depends on it.
     */
    private static final int THUMB_WIDTH = ScreenUtils.dp2px(BaseApplication.app, 30);
    private String mVideoPath;
    private ThumbAdapter mThumbAdapter;
    private int mProgress;
    /**
     * Holds the clear request first and the thumbnail request once that completes, so release
     * cancels whichever is current.
     */
    private Controller mLoadThumbController;
    /**
     * Video length in milliseconds; it decides which cell is partial and how wide that cell is.
     */
    private int mDuration;
    private LinearLayoutManager mLayoutManager;

    private TextPaint mTimePaint;

    public VideoThumbRecyclerView(Context context) {
        super(context);
        initView();
    }

    public VideoThumbRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoThumbRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {

        mTimePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTimePaint.setTextSize(ScreenUtils.sp2px(getContext(), 10));
        mTimePaint.setColor(getContext().getResources().getColor(R.color.c999999));

        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
        };
        setLayoutManager(mLayoutManager);

        setHorizontalScrollBarEnabled(false);

        addItemDecoration(new ItemDecoration() {
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, State state) {
                super.onDrawOver(c, parent, state);
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    // The head spacer takes adapter position 0, so decrementing gives the second a
                    // thumb cell starts at; position 6 becomes 5 and gets "5s" centered on its
                    // left edge. The head gives -1, and -1 % 5 is -1 in Java, so it gets no label.
                    int position = mLayoutManager.getPosition(child);
                    position--;
                    if (position % 5 == 0) {
                        String text = String.valueOf(position) + "s";
                        float w = mTimePaint.measureText(text);
                        // The baseline sits half a thumb width plus 12dp below half the child's
                        // bottom coordinate.
                        int h = child.getBottom() / 2 + THUMB_WIDTH / 2 + ScreenUtils.dp2px(getContext(), 12);
                        c.drawText(text, child.getLeft() - w / 2, h, mTimePaint);
                    }
                }
            }
        });
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Horizontal flings keep a third of their speed and the vertical part is dropped.
        return super.fling(velocityX / 3, 0);
    }

    /**
     * Returns the start of each started second: 2500 ms gives [0, 1000, 2000]; a duration of 0 or
     * less gives an empty list.
     */
    private List<Integer> getPreviewMills(int videoDuration) {
        List<Integer> previewFrames = new ArrayList<>();
        for (int i = 0; i < videoDuration; i += 1000) {
            previewFrames.add(i);
        }
        return previewFrames;
    }

    /**
     * The adapter is set before any thumbnail exists, so cells first bind with an empty image. The
     * thumbnail request is issued only in the clear request's completion callback, and each value
     * it emits is passed to updateItem to rebind a cell.
     */
    public void loadThumb(final String videoPath, int videoDuration) {
        mVideoPath = videoPath;
        mDuration = videoDuration;
        final List<Integer> previewFrames = getPreviewMills(videoDuration);
        mThumbAdapter = new ThumbAdapter(previewFrames);
        setAdapter(mThumbAdapter);

        mLoadThumbController = VideoController.getInstance().clearAllVideoThumbs(AccountManager.getInstance().getLoginAccount(), new Listener<Boolean>() {
            @Override
            public void onComplete(Controller controller) {
                mLoadThumbController = VideoController.getInstance().getVideoThumbs(AccountManager.getInstance().getLoginAccount(), videoPath, getThumbList(previewFrames), new Listener<Integer>() {
                    @Override
                    public void onNext(Controller controller, Integer integer) {
                        mThumbAdapter.updateItem(integer);
                    }
                });
            }
        });
    }

    /**
     * Converts millisecond offsets to whole seconds (2000 becomes 2), the same key onUpdateViews
     * uses when it looks up a thumbnail file.
     */
    private List<Integer> getThumbList(List<Integer> previewMills) {
        List<Integer> thumbList = new ArrayList<>();
        for (Integer mill : previewMills) {
            thumbList.add(mill / 1000);
        }
        return thumbList;
    }

    /**
     * Does nothing before loadThumb has run.
     */
    public void release() {
        if (mLoadThumbController != null) {
            mLoadThumbController.cancelController();
        }
    }

    private class ThumbAdapter extends CommonRcvAdapter<Integer> {

        ThumbAdapter(List<Integer> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, Integer item) {
            // Marks the last cell as partial when under a second is left: duration 2500 with item
            // 2000 leaves 500, giving type 2. For 3000, item 2000 leaves exactly 1000 and stays a
            // full cell.
            if (mDuration - item < 1000) {
                return 2;
            }

            return 1;
        }

        @Override
        public AdapterItem<Integer> onCreateItem(int type) {
            return new ThumbItem(type);
        }


        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // The view's context must be an Activity, or these casts throw.
            return new ThumbHeadItem((Activity) getContext(), VideoThumbRecyclerView.this);
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new ThumbFootItem((Activity) getContext(), VideoThumbRecyclerView.this);
        }

        @Override
        public boolean hasFootView() {
            // Head and foot are always present, so the cell for second s sits at adapter position
            // s + 1; the decoration and both scroll conversions rely on that shift.
            return true;
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }
    }

    private class ThumbItem extends AdapterItem<Integer> {

        private int viewType;
        FrescoImageView imageView;

        ThumbItem(int viewType) {
            super();
            this.viewType = viewType;
        }

        @Override
        public void onBindViews(View root) {
            super.onBindViews(root);
            imageView = (FrescoImageView) root.findViewById(R.id.icon);
            ViewGroup.LayoutParams params = root.getLayoutParams();
            // Every cell is forced to one thumb width when its views are bound; reSize may narrow
            // it afterwards.
            params.width = THUMB_WIDTH;
            root.setLayoutParams(params);
        }

        @Override
        public void onUpdateViews(Integer data, int position) {
            super.onUpdateViews(data, position);
            // Looks up the cached thumbnail by whole second; while it is missing the cell shows an
            // empty image until the load updates it.
            File f = VideoController.getInstance().getVideoThumb(AccountManager.getInstance().getLoginAccount(), mVideoPath, data / 1000);
            if (f != null && f.exists()) {
                imageView.setImageURI(Uri.fromFile(f));
            } else {
                imageView.setImageURI(Uri.EMPTY);
            }

            // Runs on every update, but only type 2 cells change, and view types are kept apart,
            // so a narrowed view is never reused as a full cell.
            reSize();
        }

        private void reSize() {
            if (viewType == 2) {
                ViewGroup.LayoutParams p = root.getLayoutParams();
                // For a 2500 ms video, 2500 % 1000 = 500 gives half a thumb width, matching the
                // half second the cell covers.
                p.width = (int) (THUMB_WIDTH * (mDuration % 1000) / 1000f);
                root.setLayoutParams(p);
            }
        }

        @Override
        public void onClickItem(Integer data, int position) {

        }

        @Override
        public void onLongClickItem(Integer data, int position) {

        }

        @Override
        public int getLayoutResId() {
            return R.layout.video_thumb_item_layout;
        }
    }

    private class ThumbHeadItem extends AdapterHeadItem {

        public ThumbHeadItem(Activity context, RecyclerView parentView) {
            super(context, parentView);
        }

        @Override
        public void onBindViews(View root) {
            super.onBindViews(root);
            ViewGroup.LayoutParams p = root.getLayoutParams();
            // Half the screen width lets the first thumb start at the screen center when the strip
            // is scrolled to its start; the foot does the same for the end.
            p.width = ScreenUtils.getScreenWidth(root.getContext()) / 2;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.video_thumb_space_layout;
        }
    }

    private class ThumbFootItem extends AdapterFootItem {

        public ThumbFootItem(Activity context, RecyclerView parentView) {
            super(context, parentView);
        }

        @Override
        public void onBindViews(View root) {
            super.onBindViews(root);
            ViewGroup.LayoutParams p = root.getLayoutParams();
            p.width = ScreenUtils.getScreenWidth(root.getContext()) / 2;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.video_thumb_space_layout;
        }
    }

    /**
     * Finds the cell under the screen center and returns milliseconds: its second plus the
     * fraction of a thumb width the center lies past its left edge. With position 3 and the center
     * half a thumb past its left, that is 2 × 1000 + 500 = 2500. Returns 0 when nothing is laid
     * out.
     */
    public int getScrollOffsetWithTime() {
        if (getChildCount() > 0) {
            int screenWidth = ScreenUtils.getScreenWidth(getContext());

            // The probe's y of half a thumb width lies inside the cell row.
            View child = findChildViewUnder(screenWidth / 2, THUMB_WIDTH / 2);
            int position = mLayoutManager.getPosition(child);
            // 落在尾部占位上时取前一项
            if (getChildViewHolder(child) instanceof CommonRcvAdapter.RcvAdapterFootItem) {
                position--;
            }

            // Fetched again because the position may have been moved back from the foot.
            child = mLayoutManager.findViewByPosition(position);

            if (position == 1) {
                return 1000 * (screenWidth / 2 - child.getLeft()) / THUMB_WIDTH;
            } else {
                return (int) ((position - 1) * 1000 + 1000f * (screenWidth / 2 - child.getLeft()) / THUMB_WIDTH);
            }
        }
        return 0;
    }

    /**
     * Inverse of getScrollOffsetWithTime. With a 90 px thumb and a 1080 px screen, 8000 ms is 720
     * px, at least half the screen; taking off 540 leaves 180, which is cell 2 with remainder 0.
     * Position 3 is then placed at the left edge, which puts second 8 at the center. Offsets under
     * half a screen shift the head spacer instead.
     */
    public void scrollOffsetWithTime(int time) {
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        float offSet = time / 1000f * THUMB_WIDTH;
        if (offSet < screenWidth / 2) {
            mLayoutManager.scrollToPositionWithOffset(0, -(int) (offSet));
        } else {
            offSet -= screenWidth / 2;
            int position = (int) (offSet / THUMB_WIDTH);
            offSet = offSet % THUMB_WIDTH;
            mLayoutManager.scrollToPositionWithOffset(position + 1, -(int) (offSet));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The event always reaches RecyclerView first; the result then reports down and up as
        // unhandled and every other action as handled.
        super.onTouchEvent(e);
        if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_UP) {
            return false;
        }
        return true;
    }
}
