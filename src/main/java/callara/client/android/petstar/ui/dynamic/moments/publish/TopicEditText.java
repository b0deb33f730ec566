/*
 * An EditText that keeps a run of "#topic#" tags at the start of its text, tracked in
 * mRObjectsList in the order they were added. addTopic wraps a name in '#' and inserts it after
 * the previous tag. A TextWatcher recolors each tag after every edit, and the selection hook keeps
 * the cursor out of the tags. An input filter intercepts backspace at the tag boundary and either
 * removes the last tag whole or blocks the deletion. getTopics and getContentText split the text
 * back into tags and body.
 */
package callara.client.android.petstar.ui.dynamic.moments.publish;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.PetstarEditText;
import callara.client.android.uilibrary.utils.EditTextUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicEditText extends PetstarEditText {

    private static final int FOREGROUND_COLOR = Color.parseColor("#FF8C00");

    private int mForegroundColor = FOREGROUND_COLOR;

    /**
     * Tags in insertion order. Their summed text lengths give the offset where the body begins,
     * which assumes the tags sit back to back from index 0.
     */
    private final List<TopicModel> mRObjectsList = new ArrayList<>();

    /**
     * When false, a backspace at the tag boundary is swallowed; when true, it removes the last
     * tag.
     */
    private boolean isCanDeleteTopic;

    private OnDeleteObjectListener onDeleteObjectListener;

    public interface OnDeleteObjectListener {
        void onDelete(List<TopicModel> topicList);
    }

    public TopicEditText(Context context) {
        super(context);
        init(context, null);
    }

    public TopicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TopicEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopicEditText);
            // Index 0 is the first attribute of the TopicEditText styleable.
            mForegroundColor = a.getColor(0, FOREGROUND_COLOR);
            a.recycle();
        }

        initView();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (mRObjectsList == null || mRObjectsList.isEmpty()) {
            return;
        }

        // A cursor moved to before the tag end is snapped back. With tags "#a#" and "#bc#", a
        // selection at 2 jumps to 7.
        int topicEnd = getTopicEnd();
        if (selStart < topicEnd) {
            setSelection(topicEnd);
        }
    }

    private int getTopicEnd() {
        int topicEnd = 0;
        if (mRObjectsList != null) {
            for (TopicModel rObject : mRObjectsList) {
                topicEnd += rObject.getTopicText().length();
            }
        }
        return topicEnd;
    }

    private void initView() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshEditTextUI(s.toString());
            }
        });


        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, final int dstart, final int dend) {
                // Matches only a one-character deletion (source empty) whose end is exactly the
                // tag end, that is, a backspace right after the last tag.
                if (mRObjectsList != null && mRObjectsList.size() > 0 && !TextUtils.isEmpty(dest) && (TextUtils.isEmpty(source) && dend == getTopicEnd() && dend - dstart == 1)) {
                    if (TopicEditText.this.isCanDeleteTopic) {
                        // Measures the tag end before and after dropping the last tag. For
                        // "#a##bc#" this gives 7, then 3, so chars 3 to 7 are removed.
                        final int deleteStart = getTopicEnd();
                        mRObjectsList.remove(mRObjectsList.size() - 1);
                        final int deleteEnd = getTopicEnd();

                        // Deferred with post so the text is changed after the filter returns
                        // rather than during it.
                        TopicEditText.this.post(new Runnable() {
                            @Override
                            public void run() {
                                getText().delete(deleteEnd, deleteStart);
                            }
                        });
                        if (onDeleteObjectListener != null) {
                            onDeleteObjectListener.onDelete(mRObjectsList);
                        }
                    }
                    // Returning the replaced text puts the character back, which cancels the
                    // single-character delete in both cases. The posted task then removes the
                    // whole tag.
                    return dest.subSequence(dstart, dend);
                }
                return null;
            }
        }});
    }

    private void refreshEditTextUI(String content) {
        if (mRObjectsList == null || mRObjectsList.isEmpty()) {
            return;
        }

        // Clearing the field drops all tags.
        if (TextUtils.isEmpty(content)) {
            mRObjectsList.clear();
            return;
        }

        Editable spannable = getText();
        for (int i = 0; i < mRObjectsList.size(); i++) {
            TopicModel rObject = mRObjectsList.get(i);

            String contentText = rObject.getTopicText();
            // indexOf takes the first occurrence of the tag text; a tag that is not found is left
            // uncolored.
            int spanStart = content.indexOf(contentText);

            if (spanStart != -1) {
                spannable.setSpan(new ForegroundColorSpan(mForegroundColor), spanStart, spanStart + contentText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public void addTopic(TopicModel topic) {
        if (topic == null) {
            return;
        }

        String topicText = topic.getTopicText();
        if (TextUtils.isEmpty(topicText)) {
            return;
        }

        String text = new StringBuilder().append("#").append(topicText).append("#").toString();
        // The stored model is changed here: its text now includes the '#' marks, which getTopics
        // strips again.
        topic.setTopicText(text);
        mRObjectsList.add(topic);

        int start, end;
        if (mRObjectsList.size() > 1) {

            // The new tag goes directly after the previous one, which is located by searching for
            // its text.
            String lastText = mRObjectsList.get(mRObjectsList.size() - 2).getTopicText();
            start = getText().toString().indexOf(lastText);
            end = start + lastText.length();

            if (start >= 0 && end >= 0) {
                getText().insert(end, text);
                setSelection(getSelectionStart());
            }

        } else {
            start = 0;
            getText().insert(start, text);
            setSelection(getSelectionStart());
        }

    }

    /**
     * Returns new models with '#' removed, so callers do not hold the stored tag objects.
     */
    public List<TopicModel> getTopics() {
        List<TopicModel> topics = new ArrayList<>();
        if (mRObjectsList == null || mRObjectsList.isEmpty()) {
            return topics;
        }

        for (int i = 0; i < mRObjectsList.size(); i++) {
            TopicModel topic = mRObjectsList.get(i);
            TopicModel tmpTopic = new TopicModel(topic.getId(), topic.getTopicText().replace("#", ""));
            tmpTopic.setTopicLinkBean(topic.getTopicLinkBean());
            topics.add(tmpTopic);
        }

        return topics;
    }

    public int getTopicTextCount() {
        int count = 0;
        if (mRObjectsList != null && !mRObjectsList.isEmpty()) {
            for (int i = 0; i < mRObjectsList.size(); i++) {
                // Each tag counts as half its EditTextUtil length, rounded up; a length of 7 gives
                // 4. AutoLimitLengthTextWatcher doubles this back when widening its limit.
                count += (int) Math.ceil(EditTextUtil.calculateLength(mRObjectsList.get(i).getTopicText(), true) / 2.0f);
            }
        }
        return count;
    }

    public String getContentText() {
        String content = getText().toString();
        if (mRObjectsList == null || mRObjectsList.isEmpty()) {
            return content;
        }

        // The body is whatever follows the last tag, trimmed. If nothing follows the tag (spanEnd
        // equals the length) or the tag is missing, the whole text is returned.
        String contentText = mRObjectsList.get(mRObjectsList.size() - 1).getTopicText();
        int spanStart = content.indexOf(contentText);
        int spanEnd = spanStart + contentText.length();

        if (spanStart >= 0 && spanEnd > spanStart && spanEnd < content.length()) {
            return content.substring(spanEnd, content.length()).trim();
        }
        return content;
    }

    public void setIsCanDeleteTopic(boolean isCanDeleteTopic) {
        this.isCanDeleteTopic = isCanDeleteTopic;
    }

    public void setOnDeleteObjectListener(OnDeleteObjectListener listener) {
        this.onDeleteObjectListener = listener;
    }
}
