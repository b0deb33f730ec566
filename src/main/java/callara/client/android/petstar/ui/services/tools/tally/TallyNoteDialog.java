/*
 * A note-editing dialog: the caller sets an OnNoteListener and calls show(note) to prefill the
 * text. OK dismisses the dialog and hands the edited text to the listener, while cancel only
 * dismisses it. A touch outside does not close the dialog, and its window asks for the soft
 * keyboard to be visible when shown.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import callara.client.android.library.bean.PetEventBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

public class TallyNoteDialog extends Dialog {
    private OnNoteListener mOnNoteListener;
    public List<PetEventBean> mPetEvents = new ArrayList<>();

    private EditText mNoteEdit;

    public TallyNoteDialog(Context context) {
        super(context);
    }

    public TallyNoteDialog(Context context, int theme) {
        super(context, theme);
    }

    protected TallyNoteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog can only be left through the two buttons or the back key, never by tapping
        // outside it.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.tally_note_dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        initView();
    }

    public void setOnNoteListener(OnNoteListener onNoteListener) {
        mOnNoteListener = onNoteListener;
    }

    private void initView() {
        View cancel = findViewById(R.id.cancel);
        View ok = findViewById(R.id.ok);
        mNoteEdit = (EditText) findViewById(R.id.tally_note_edit);
        mNoteEdit.setCursorVisible(true);
        ok.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The dialog is dismissed before the callback runs; the EditText still holds its
                // text, so the listener gets the typed value, or an empty string if nothing was
                // typed.
                dismiss();
                if (mOnNoteListener != null){
                    mOnNoteListener.onNoteSave(mNoteEdit.getText().toString());
                }
            }
        });

        cancel.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
    }

    /**
     * super.show() has to come first: on the first show it runs onCreate, which creates mNoteEdit,
     * so calling setText before it would hit a null field.
     */
    public void show(String note) {
        super.show();
        mNoteEdit.setText(note);
        // TextUtils.isEmpty also accepts null, which keeps note.length() from being called on a
        // null note; for non-empty text the cursor moves to the end.
        if (!TextUtils.isEmpty(note)) {
            mNoteEdit.setSelection(note.length());
        }
    }

    public interface OnNoteListener{
        void onNoteSave(String note);
    }
}
