/*
 * A panel that offers two kinds of record to add, plus a cancel. Tapping dynamic or event sends
 * RecordType.RECORD_DYNAMIC or RecordType.RECORD_EVENT to the registered listener, logs a
 * statistics event with that type as its value, and hides the panel. Tapping the shadow or cancel
 * hides a visible panel and logs the value 3. Showing and hiding only switch the view's
 * visibility.
 */
package callara.client.android.petstar.ui.pet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;

public class PetRecordAddPanel extends LinearLayout {

    private View mShaderView;
    private View mDynamic;
    private View mEvent;
    private View mCancel;

    /**
     * While this is null, taps on dynamic or event do nothing, and the panel is not hidden.
     */
    private OnAddRecordListener mListener;

    public PetRecordAddPanel(Context context) {
        super(context);
        initView();
    }

    public void setOnAddRecordListener(OnAddRecordListener listener) {
        this.mListener = listener;
    }

    public PetRecordAddPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PetRecordAddPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this, so the layout is always inflated into the panel itself. A
     * single listener serves all four views and tells them apart by view id.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.pet_record_add_pop_layout, this);

        mShaderView = findViewById(R.id.shadow);
        mDynamic = findViewById(R.id.dynamic);
        mEvent = findViewById(R.id.event);
        mCancel = findViewById(R.id.cancel);

        OnNotFastCommonClickListener onNotFastCommonClickListener = new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View view) {
                switch (view.getId()) {
                    case R.id.dynamic:
                        if (mListener != null) {
                            mListener.onAddRecord(RecordType.RECORD_DYNAMIC);
                            // The event value is the record type, 1 or 2; cancel uses 3 under the
                            // same event id.
                            UmengStatistics.addStatisticEvent(37014006, (long)RecordType.RECORD_DYNAMIC);
                            hide();
                        }
                        break;

                    case R.id.event:
                        if (mListener != null) {
                            mListener.onAddRecord(RecordType.RECORD_EVENT);
                            UmengStatistics.addStatisticEvent(37014006, (long)RecordType.RECORD_EVENT);
                            hide();
                        }
                        break;

                    case R.id.shadow:
                    case R.id.cancel:
                        // The visibility check means a cancel tap is logged only while the panel
                        // is visible.
                        if (isShowing()) {
                            hide();
                            UmengStatistics.addStatisticEvent(37014006, 3L);
                        }
                        break;
                }
            }
        };
        mShaderView.setOnClickListener(onNotFastCommonClickListener);
        mDynamic.setOnClickListener(onNotFastCommonClickListener);
        mEvent.setOnClickListener(onNotFastCommonClickListener);
        mCancel.setOnClickListener(onNotFastCommonClickListener);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Receives RecordType.RECORD_DYNAMIC or RecordType.RECORD_EVENT.
     */
    public interface OnAddRecordListener {
        void onAddRecord(int type);
    }

    /**
     * Values passed to OnAddRecordListener and sent as statistics values.
     */
    public static class RecordType {
        public static final int RECORD_DYNAMIC = 1;
        public static final int RECORD_EVENT = 2;
    }
}
