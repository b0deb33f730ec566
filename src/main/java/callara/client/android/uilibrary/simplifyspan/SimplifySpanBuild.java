/*
 * Collects text and spans in one SpannableStringBuilder, which build returns. When appending, each
 * unit's text is added at the end and styled over exactly that range. With a template, the
 * constructor copies the template once and styles the places where each unit's text occurs: the
 * first, the last or all of them, as its convert mode says. applyUnit turns a text unit into
 * color, size, bold and click spans, and an image unit into an ImageSpan over its one-space text.
 * Clickable units also give their TextView a movement method and a highlight color.
 */
package callara.client.android.uilibrary.simplifyspan;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.uilibrary.simplifyspan.unit.BaseSpecialUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;

/**
 * Builds styled text piece by piece: plain strings and special units (colored or clickable text,
 * inline images) are appended in order. With a template text, each unit styles the occurrences of
 * its text in the template instead, as its convert mode says.
 */
public class SimplifySpanBuild {

    /**
     * build returns this same builder, so later appends change a text that was already returned.
     */
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();

    public SimplifySpanBuild() {
    }

    public SimplifySpanBuild(String text, BaseSpecialUnit... units) {
        // A null template gives an empty builder and ignores every unit.
        if (text == null) {
            return;
        }
        mBuilder.append(text);
        for (BaseSpecialUnit unit : units) {
            // Units with empty text are skipped: indexOf of an empty string matches at every
            // position, so under ALL the search would never move on.
            if (unit == null || unit.getText().length() == 0) {
                continue;
            }
            String target = unit.getText();
            int mode = unit.getConvertMode();
            if (mode == BaseSpecialUnit.CONVERT_MODE_LAST) {
                // LAST styles only the final occurrence; if the text does not occur, nothing is
                // styled.
                int start = text.lastIndexOf(target);
                if (start >= 0) {
                    applyUnit(unit, start, start + target.length());
                }
                continue;
            }
            // Any mode other than LAST and ALL stops after the first match. ALL resumes past each
            // match, so matches never overlap: "aa" in "aaaa" marks 0 to 2 and 2 to 4.
            int start = text.indexOf(target);
            while (start >= 0) {
                applyUnit(unit, start, start + target.length());
                if (mode != BaseSpecialUnit.CONVERT_MODE_ALL) {
                    break;
                }
                start = text.indexOf(target, start + target.length());
            }
        }
    }

    public SimplifySpanBuild append(String text) {
        if (text != null) {
            mBuilder.append(text);
        }
        return this;
    }

    public SimplifySpanBuild append(BaseSpecialUnit unit) {
        if (unit == null) {
            return this;
        }
        // The start is taken before appending, so the span covers exactly the unit's own text.
        int start = mBuilder.length();
        mBuilder.append(unit.getText());
        applyUnit(unit, start, mBuilder.length());
        return this;
    }

    public SpannableStringBuilder build() {
        return mBuilder;
    }

    private void applyUnit(BaseSpecialUnit unit, int start, int end) {
        if (unit instanceof SpecialTextUnit) {
            SpecialTextUnit textUnit = (SpecialTextUnit) unit;
            // A color of 0 counts as unset and adds no span; a size of 0 or less is skipped the
            // same way.
            if (textUnit.getTextColor() != 0) {
                mBuilder.setSpan(new ForegroundColorSpan(textUnit.getTextColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (textUnit.getTextSize() > 0) {
                // The second argument true makes the size density-independent; the cast truncates,
                // so 15.5 becomes 15.
                mBuilder.setSpan(new AbsoluteSizeSpan((int) textUnit.getTextSize(), true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (textUnit.isTextBold()) {
                mBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (textUnit.getClickableUnit() != null) {
                setClickable(textUnit, start, end);
            }
        } else if (unit instanceof SpecialImageUnit) {
            SpecialImageUnit imageUnit = (SpecialImageUnit) unit;
            // Without a bitmap the placeholder space stays as plain text.
            if (imageUnit.getBitmap() == null) {
                return;
            }
            BitmapDrawable drawable = new BitmapDrawable(imageUnit.getContext().getResources(), imageUnit.getBitmap());
            // The bounds set the drawn size, which may differ from the bitmap's own size.
            drawable.setBounds(0, 0, imageUnit.getWidth(), imageUnit.getHeight());
            // Only GRAVITY_BOTTOM maps to ALIGN_BOTTOM; TOP, CENTER and any other value give
            // ALIGN_BASELINE.
            int align = imageUnit.getGravity() == SpecialImageUnit.GRAVITY_BOTTOM
                    ? ImageSpan.ALIGN_BOTTOM : ImageSpan.ALIGN_BASELINE;
            mBuilder.setSpan(new ImageSpan(drawable, align), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void setClickable(final SpecialTextUnit textUnit, int start, int end) {
        final SpecialClickableUnit clickableUnit = textUnit.getClickableUnit();
        // The view is taken at build time; the listener gets this view, not the widget passed to
        // onClick.
        final TextView textView = clickableUnit.getCurTextView();
        mBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickableUnit.getOnClickListener() != null) {
                    clickableUnit.getOnClickListener().onClick(textView, textUnit.getText());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the unit's own color; underlined only when asked.
                if (textUnit.getTextColor() != 0) {
                    ds.setColor(textUnit.getTextColor());
                }
                ds.setUnderlineText(clickableUnit.isShowUnderline());
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (textView != null) {
            // A ClickableSpan only receives taps when the TextView has a movement method; one that
            // is already set is kept.
            if (textView.getMovementMethod() == null) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // The press color defaults to 0, a fully transparent highlight.
            textView.setHighlightColor(clickableUnit.getPressBgColor());
        }
    }
}
