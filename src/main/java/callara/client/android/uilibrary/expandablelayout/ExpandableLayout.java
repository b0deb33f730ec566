/*
 * Builds a vertical layout of two frames, a header above a content area, and fills each from a
 * layout resource named in XML attributes. The content switches between VISIBLE and GONE. A header
 * click calls show or hide depending on mOpened, and show and hide are the only places that set
 * that flag. The flag and the content's visibility therefore agree as long as callers switch the
 * content through show and hide.
 */
package callara.client.android.uilibrary.expandablelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import dravidor.client.android.library.uilibrary.R;

/**
 * A header with a content part under it that opens and closes. The header and content layouts
 * come from the el_headerLayout and el_contentLayout attributes; the content starts closed.
 */
public class ExpandableLayout extends LinearLayout {

    private final FrameLayout mHeaderLayout;
    private final FrameLayout mContentLayout;
    private boolean mOpened;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeaderLayout = new FrameLayout(context);
        mContentLayout = new FrameLayout(context);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mContentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        // A resource id of 0 means the attribute was not given; that frame then stays empty.
        int headerId = a.getResourceId(R.styleable.ExpandableLayout_el_headerLayout, 0);
        int contentId = a.getResourceId(R.styleable.ExpandableLayout_el_contentLayout, 0);
        a.recycle();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (headerId != 0) {
            // Inflated with attachToRoot true, so the inflated views become children of the frame.
            inflater.inflate(headerId, mHeaderLayout, true);
        }
        if (contentId != 0) {
            inflater.inflate(contentId, mContentLayout, true);
        }
        // The content starts closed; while GONE it takes no room in the layout.
        mContentLayout.setVisibility(GONE);
        mHeaderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOpened) {
                    hide();
                } else {
                    show();
                }
            }
        });
    }

    public FrameLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    public FrameLayout getContentLayout() {
        return mContentLayout;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void show() {
        mOpened = true;
        mContentLayout.setVisibility(VISIBLE);
    }

    public void hide() {
        mOpened = false;
        mContentLayout.setVisibility(GONE);
    }
}
