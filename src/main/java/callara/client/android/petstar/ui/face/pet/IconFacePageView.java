/*
 * The face pages are built once when the view is constructed and are resized later through
 * setSize. A click in a grid reaches mOnIconFaceItemClickedListener, which splits backspace from
 * faces and forwards to the listener set by the caller. The static input and backspace helpers are
 * what such a listener can use to edit an EditText. input inserts a face's name, and backspace
 * removes a drawn face as one unit.
 */
package callara.client.android.petstar.ui.face.pet;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of pet icon face grids built from IconFaceHandler.DATA (6 x 3 cells, the last one a
 * backspace), with a circle indicator.
 */
public class IconFacePageView extends FrameLayout {

    /**
     * Set through setOnIconFaceListener. A face click passes the chosen item, and the backspace
     * cell calls its own method.
     */
    public interface OnIconFaceListener {

        void onIconFaceClicked(IconFaceItem item);

        void onIconFaceBackspaceClicked();
    }

    /**
     * May be null, in which case clicks are ignored.
     */
    private OnIconFaceListener mOnIconFaceListener;
    private IconFacePagerAdapter mIconFacePagerAdapter;
    private int mWidth;
    private int mHeight;

    private IconFaceGridView.OnIconFaceItemClickedListener mOnIconFaceItemClickedListener = new IconFaceGridView.OnIconFaceItemClickedListener() {
        @Override
        public void onIconFaceItemClicked(IconFaceItem item) {
            if (mOnIconFaceListener == null) {
                return;
            }
            // Compared by identity, so only the shared BACKSPACE instance counts as backspace.
            if (item == IconFaceHandler.BACKSPACE) {
                mOnIconFaceListener.onIconFaceBackspaceClicked();
            } else {
                mOnIconFaceListener.onIconFaceClicked(item);
            }
        }
    };

    public IconFacePageView(Context context, int width, int height) {
        super(context);
        mWidth = width;
        // 20 dp is taken off the height, and the result is clamped at 0 so a small height cannot
        // give a negative cell size.
        mHeight = Math.max(0, height - ScreenUtils.dp2px(getContext(), 20));
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.emojicons, this);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setFillColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
        indicator.setPageColor(ContextCompat.getColor(BaseApplication.app, R.color.f4f4f4));
        ViewPager pager = (ViewPager) findViewById(R.id.face_pager);

        List<IconFaceGridView> views = new ArrayList<>();
        // 17 faces padded with nulls, then the backspace: 18 cells, 6 columns by 3 rows
        int itemPageCount = 17;
        IconFaceItem[] faces = IconFaceHandler.DATA;
        // Worked example: 17 faces give one page, because the loop runs for i = 0 only. If there
        // were 20 faces, a second page would hold 3 faces, 14 null slots and the backspace.
        for (int i = 0; i < faces.length; i += itemPageCount) {
            IconFaceItem[] pageData = new IconFaceItem[itemPageCount + 1];
            for (int j = 0; j < itemPageCount && i + j < faces.length; j++) {
                pageData[j] = faces[i + j];
            }
            // The backspace always sits in the last slot, index 17, whatever the page holds.
            pageData[itemPageCount] = IconFaceHandler.BACKSPACE;
            views.add(new IconFaceGridView(getContext(), pageData, mOnIconFaceItemClickedListener));
        }
        mIconFacePagerAdapter = new IconFacePagerAdapter(views);
        pager.setAdapter(mIconFacePagerAdapter);
        // The indicator needs the page count before it is bound to the pager.
        indicator.setCount(views.size());
        indicator.setViewPager(pager);
        // Cells are width / 6 by height / 3 with integer division. For example, a width of 1080
        // gives cells 180 wide.
        mIconFacePagerAdapter.setItemSize(mWidth / 6, mHeight / 3);
    }

    public void setSize(int width, int height) {
        mWidth = width;
        // Uses the same height rule as the constructor, so the cell size stays consistent after a
        // resize.
        mHeight = Math.max(0, height - ScreenUtils.dp2px(getContext(), 20));
        if (mIconFacePagerAdapter != null) {
            mIconFacePagerAdapter.setItemSize(mWidth / 6, mHeight / 3);
        }
    }

    public void setOnIconFaceListener(OnIconFaceListener listener) {
        mOnIconFaceListener = listener;
    }

    /**
     * Puts the face's name at the cursor, replacing any selection; appends it with no cursor.
     */
    public static void input(EditText editText, IconFaceItem item) {
        if (editText == null || item == null) {
            return;
        }
        // start can be greater than end after a backward selection, and min/max put them in order.
        // A negative start means there is no cursor.
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            editText.append(item.name);
        } else {
            // The name goes in as plain text. An IconFaceEditText then draws it as an icon in its
            // updateText pass.
            editText.getText().replace(Math.min(start, end), Math.max(start, end), item.name, 0, item.name.length());
        }
    }

    /**
     * Deletes the face drawn just before the cursor as a whole; else sends one delete key.
     */
    public static void backspace(EditText editText) {
        Editable text = editText.getText();
        int cursor = editText.getSelectionStart();
        // Works only with a collapsed cursor. getSpans returns spans overlapping the char before
        // the cursor, and the end check deletes a span only when it ends exactly at the cursor.
        // For example, with "[smile]" at 0–7 and the cursor at 7, chars 0 to 7 are deleted.
        if (cursor > 0 && cursor == editText.getSelectionEnd()) {
            for (ImageSpan span : text.getSpans(cursor - 1, cursor, ImageSpan.class)) {
                if (text.getSpanEnd(span) == cursor) {
                    text.delete(text.getSpanStart(span), cursor);
                    return;
                }
            }
        }
        // Otherwise a key-down DEL is dispatched, so the editor deletes as a keyboard would.
        // FLAG_KEEP_TOUCH_MODE keeps the view from leaving touch mode.
        KeyEvent event = new KeyEvent(
                0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0,
                0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(event);
    }

    /**
     * Holds the prebuilt page views. instantiateItem adds the same view that destroyItem removes,
     * so pages are reused, never rebuilt.
     */
    private static class IconFacePagerAdapter extends PagerAdapter {
        private List<IconFaceGridView> views;

        IconFacePagerAdapter(List<IconFaceGridView> views) {
            this.views = views;
        }

        void setItemSize(int itemWidth, int itemHeight) {
            for (IconFaceGridView v : views) {
                v.setItemSize(itemWidth, itemHeight);
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key, so identity is enough here.
            return view == object;
        }
    }
}
