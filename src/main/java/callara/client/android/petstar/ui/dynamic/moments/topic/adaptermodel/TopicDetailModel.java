/*
 * Fills one full-width header item with a topic's details: the join button state, heat and post
 * counts, title, icon, expired flag, date range, optional media and an intro that can collapse.
 * bind reads the stored bean into the holder's views. setTopicIntro parses the intro HTML and
 * measures it with getLineCount to decide whether to clamp it to three lines. When the topic has a
 * redirect URL, it also appends a tappable link row. The isExpand flag is shared between
 * setTopicIntro and the expand button listener in the holder. Join and link taps go to abstract
 * callbacks that a subclass must supply.
 */
package callara.client.android.petstar.ui.dynamic.moments.topic.adaptermodel;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TopicDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.view.TopicVideoView;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.HtmlParser;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class TopicDetailModel extends YCEpoxyModelWithHolder<TopicDetailModel.TopicDetailHolder> {
    /**
     * Read on every bind, and replaced through setup. When it is null, bind does nothing beyond
     * the superclass bind.
     */
    private TopicDetailBean topicDetailBean;
    /**
     * True while the intro shows in full. setTopicIntro sets it only on a measuring pass, and the
     * expand button flips it.
     */
    private boolean isExpand;

    @Override
    protected TopicDetailHolder createNewHolder() {
        return new TopicDetailHolder();
    }

    public TopicDetailModel(TopicDetailBean topicDetailBean) {
        this.topicDetailBean = topicDetailBean;
    }

    /**
     * Swaps the bean without touching the views, so the new data appears only at the next bind.
     */
    public void setup(TopicDetailBean topicDetailBean) {
        this.topicDetailBean = topicDetailBean;
    }

    @Override
    public void bind(TopicDetailHolder holder) {
        super.bind(holder);

        // With no bean, every view keeps whatever it showed before.
        if (topicDetailBean == null) {
            return;
        }

        // A joined topic shows grey liked text. Otherwise the button shows the like icon and text
        // in color vi. Both states use the same stroked background.
        if (topicDetailBean.isJoin()) {
            holder.likeBtn.setTextGrey(PetStringUtil.getString(R.string.liked), R.drawable.corners_stroke_cccccc_transparent_bg);
        } else {
            holder.likeBtn.setText(R.drawable.topic_like_icon, PetStringUtil.getString(R.string.like), R.color.vi, R.drawable.corners_stroke_cccccc_transparent_bg);

        }

        holder.memberNum.setText(String.format(PetStringUtil.getString(R.string.heat_count_format), topicDetailBean.activityCount));
        holder.postNum.setText(String.format(PetStringUtil.getString(R.string.moments_detail_item_postnum), topicDetailBean.postCount));

        // Without a topic, the title, icon, intro and flag are not updated, but the media view and
        // the date row are hidden.
        if (topicDetailBean.topic != null) {
            setTopicIntro(holder);
            holder.name.setText(topicDetailBean.topic.title);
            holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(topicDetailBean.topic.icon)));
            // Only an isOver value of exactly 1 shows the expired flag.
            holder.overdueFlag.setVisibility(topicDetailBean.topic.isOver == 1 ? View.VISIBLE : View.GONE);

            // The date row needs both times to be positive, so a start of 0 hides it even when an
            // end time is set. Both times go into the date_range template as yyyy-MM-dd.
            if (topicDetailBean.topic.startTime > 0 && topicDetailBean.topic.endTime > 0) {
                holder.validTimeLayout.setVisibility(View.VISIBLE);
                holder.validTime.setText(String.format(PetStringUtil.getString(R.string.date_range), PetTimeUtils.timeFormat("yyyy-MM-dd", topicDetailBean.topic.startTime), PetTimeUtils.timeFormat("yyyy-MM-dd", topicDetailBean.topic.endTime)));
            } else {
                holder.validTimeLayout.setVisibility(View.GONE);
            }

            if (topicDetailBean.topic.hasMedia()) {
                holder.topicVideoView.setVisibility(View.VISIBLE);
                holder.topicVideoView.setup(topicDetailBean.topic);
            } else {
                holder.topicVideoView.setVisibility(View.GONE);
            }
        } else {
            holder.topicVideoView.setVisibility(View.GONE);
            holder.validTimeLayout.setVisibility(View.GONE);
        }
    }

    private void setTopicIntro(final TopicDetailHolder holder) {

        SpannableStringBuilder spannableText = HtmlParser.fromHtml(topicDetailBean.topic.getContent());

        // Measuring happens only while the intro view is still empty, which in practice means the
        // first bind of that view. Later binds keep the clamp and isExpand chosen then.
        if (holder.introTextView.getText().length() == 0) {
            int lineCount = getLineCount(holder.introTextView, spannableText);
            // For example, 5 measured lines clamps the view to 3 and shows the expand button. A
            // count of 3 allows up to 100 lines and hides the button.
            if (lineCount > 3) {
                isExpand = false;
                holder.introTextView.setMaxLines(3);
                holder.expandBtn.setVisibility(View.VISIBLE);
            } else {
                isExpand = true;
                holder.introTextView.setMaxLines(100);
                holder.expandBtn.setVisibility(View.GONE);
            }
        }

        // setText replaces any link row appended on an earlier bind, so the link is never added
        // twice.
        holder.introTextView.setText(spannableText);

        if (!StringUtils.isEmpty(topicDetailBean.topic.redirectUrl)) {
            // The ImageSpan below covers the "[img]" placeholder characters, so the link icon is
            // drawn in their place, ahead of linkContent.
            String string = "[img]" + topicDetailBean.topic.linkContent;
            SpannableString spannableString = new SpannableString(string);

            Drawable drawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.topic_link_icon);
            // An ImageSpan draws nothing useful until its drawable has bounds. Here they are the
            // drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, "[img]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // The color spans the whole string, placeholder included, so the icon and the text
            // form one link.
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)), 0, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Tapping the icon or the text calls onClickTopicLink with the current bean.
            // updateDrawState removes the default underline.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    onClickTopicLink(topicDetailBean);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.introTextView.append(spannableString);
            // Without LinkMovementMethod, the TextView would not route taps to the ClickableSpan.
            holder.introTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Lays the text out off-screen with the view's own paint. The width is taken as screen width
     * minus 86dp rather than the view's measured width, so the count is available before layout.
     */
    private int getLineCount(TextView textView, CharSequence text) {
        TextPaint paint = textView.getPaint();
        int textViewWidth = ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 86f);
        // Uses line spacing multiplier 1.0, no extra spacing and no font padding, so the count
        // depends only on the text, the paint and the width.
        StaticLayout staticLayout = new StaticLayout(text, paint, textViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        return staticLayout.getLineCount();
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.topic_detail_item;
    }

    public abstract void onClickJoinButton();

    public abstract void onClickTopicLink(TopicDetailBean topicDetailBean);

    /**
     * An inner class, not static, so its listeners can read isExpand and call the model's abstract
     * callbacks.
     */
    public class TopicDetailHolder extends YCEpoxyHolder {
        public View topLayout;
        private FrescoImageView icon;
        public View overdueFlag;
        private TextView introTextView;
        private TextView name;
        private TextView memberNum;
        private TextView postNum;
        private CornersTextView likeBtn;
        private TopicVideoView topicVideoView;
        private TextView expandBtn;
        private TextView validTime;
        private View validTimeLayout;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            topLayout = view.findViewById(R.id.top_layout);
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            memberNum = (TextView) view.findViewById(R.id.member_num);
            postNum = (TextView) view.findViewById(R.id.post_num);
            overdueFlag = view.findViewById(R.id.overdue_flag);
            introTextView = (TextView) view.findViewById(R.id.intro);
            likeBtn = (CornersTextView) view.findViewById(R.id.like_btn);
            topicVideoView = (TopicVideoView) view.findViewById(R.id.media_view);
            expandBtn = (TextView) view.findViewById(R.id.expand_btn);
            validTime = (TextView) view.findViewById(R.id.valid_time);
            validTimeLayout = view.findViewById(R.id.valid_time_layout);
            likeBtn.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // When interceptVistor returns true, the tap is dropped and onClickJoinButton
                    // is not called.
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    onClickJoinButton();
                }
            });
            expandBtn.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Toggles between the 3-line clamp and 100 lines. The label and arrow icon are
                    // swapped to match the new state.
                    if (!isExpand) {
                        isExpand = true;
                        introTextView.setMaxLines(100);
                        expandBtn.setText(PetStringUtil.getString(R.string.pack_up));
                        expandBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(BaseApplication.app, R.drawable.moment_expand_top_icon), null);
                    } else {
                        isExpand = false;
                        introTextView.setMaxLines(3);
                        expandBtn.setText(PetStringUtil.getString(R.string.unfold));
                        expandBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(BaseApplication.app, R.drawable.moment_expand_down_icon), null);
                    }
                }
            });
        }
    }
}
