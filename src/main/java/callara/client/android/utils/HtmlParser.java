/*
 * Converts an HTML string into styled text: Html.fromHtml does the basic conversion, then spans
 * are added for inline span styles, namely font size in px, rgb text and background color,
 * underline and strike-through. fromHtml first turns paragraph text-indent into em-space
 * characters, converts, and trims one trailing newline. parse then scans the HTML for span tags
 * and the text that follows each, and addUnSupportSpans finds each text in the converted result
 * and sets the spans there.
 */
package callara.client.android.utils;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlParser {
    public static final String SPACE = "\u2003";

    /**
     * Matches an opening p tag whose attributes carry text-indent in em, capturing the count; a
     * slash anywhere before the indent stops the match.
     */
    private final static Pattern indentPattern = Pattern.compile("<p\\s[^/]+text-indent:\\s(\\d+)em[^/>]*>");

    /**
     * Group 1 is an opening span tag with attributes, group 2 the text run right after it up to
     * the next tag.
     */
    private final static Pattern regex = Pattern.compile("(<span\\s+[^/]*?>)([^<>]+)");

    private final static Pattern sizePattern = Pattern.compile("font-size:\\s?(\\d+)px;");
    /**
     * Group 1 is color or background-color; needing a space or quote before it keeps the color
     * inside background-color from matching on its own. Group 3 is the raw rgb components.
     */
    private final static Pattern colorPattern = Pattern.compile("[\\s\"]((background-)?color):\\s?rgb\\(([^)]+)\\);");

    public final static String UNDER_LINE = "text-decoration: underline;";
    public final static String LINE_THROUGH = "text-decoration: line-through;";
    public final static String BACKGROUND_COLOR = "background-color";
    public final static String COLOR = "color";

    /**
     * Styles found for one span text run; index is where value is expected in the converted plain
     * text, and a zero size or transparent color means that style is not set.
     */
    public static class Element {
        String value;
        int fontSize;
        int textColor;
        int backgroundColor;
        boolean hasUnderLine;
        boolean hasLineThrough;
        int index;
        @Override
        public String toString() {
            return "value=" + value + "\nfontSize=" + fontSize + "\n"
                    + "textColor=" + textColor + "\n";
        }
    }

    /**
     * Each matched p tag is kept and followed by count em spaces, e.g. text-indent: 2em inserts
     * two, so the indent survives conversion as plain characters. A count of zero, or one too
     * large for an int, leaves the tag unchanged.
     */
    private static String handleIndent(String htmlStr) {
        Matcher matcher = indentPattern.matcher(htmlStr);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            int count = 0;
            try {
                count = Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
            }
            if (count > 0) {
                StringBuilder indent = new StringBuilder();
                for (int i = 0; i < count; i++) {
                    indent.append(SPACE);
                }
                String oldp = matcher.group();
                String newp = oldp + indent;
                matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group().replace(oldp, newp)));
            }
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    private static void parseSpan(Element element, String spanStr) {
        //fontSize
        Matcher m = sizePattern.matcher(spanStr);
        if (m.find()) {
            try {
                element.fontSize =  Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
            }
        }

        //color, backgroudColor
        m = colorPattern.matcher(spanStr);
        while (m.find()) {
            try {
                // E.g. rgb(255, 0, 0) becomes "255,0,0" and then opaque red; any other number of
                // parts gives transparent, which later means no span.
                String group = m.group(3).replace(" ", "");
                String[] temp = group.split(",");
                int color = Color.TRANSPARENT;
                if (temp.length == 3) {
                    color = Color.argb(255, Integer.parseInt(temp[0]), Integer.parseInt(temp[1]), Integer.parseInt(temp[2]));
                }
                String type = m.group(1);
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals(BACKGROUND_COLOR)) {
                        element.backgroundColor = color;
                    } else if (type.equals(COLOR)) {
                        element.textColor = color;
                    }
                }
            } catch (NumberFormatException e) {
            }
        }

        //underline
        element.hasUnderLine = spanStr.contains(UNDER_LINE);
        //delete line
        element.hasLineThrough = spanStr.contains(LINE_THROUGH);
    }

    /**
     * Elements come out in document order, one per span match, even for a span with no recognised
     * style.
     */
    private static List<Element> parse(String htmlStr) {
        List<Element> cache = new ArrayList<Element>();
        StringBuffer sb = new StringBuffer();
        Matcher matcher = regex.matcher(htmlStr);
        String spanStr;
        String value;
        Element element;
        while (matcher.find()) {
            spanStr = matcher.group(1);
            value = matcher.group(2);
            matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group()));

            element = new Element();
            element.value = Html.fromHtml(value).toString();
            // sb holds the HTML up to and including this match, so converting it and taking
            // lastIndexOf points at this run rather than an earlier copy of the same words.
            element.index = Html.fromHtml(sb.toString()).toString().lastIndexOf(element.value);

            if (!TextUtils.isEmpty(spanStr)) {
                parseSpan(element, spanStr);
            }
            cache.add(element);
        }
        return cache;
    }

    private static void addUnSupportSpans(SpannableStringBuilder ssb, List<Element> elements) {
        String html = ssb.toString();
        int start;
        int end;
        if (elements != null) {
            for (Element element : elements) {
                start = element.index;
                end = (start + element.value.length());
                // If the value is not found at this position, fall back to its first occurrence.
                if (end > html.length() || !html.substring(start, end).equals(element.value)) {
                    start = html.indexOf(element.value);
                    end = (start + element.value.length());
                }
                // A value not found at all gives start -1 and gets no spans.
                if (start >= 0 && end <= html.length()) {
                    if (element.fontSize > 0) {
                        //计算比例=像素值/默认像素值14
                        float proportion = (float) (element.fontSize / 14.0);
                        ssb.setSpan(new RelativeSizeSpan(proportion), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (element.textColor != Color.TRANSPARENT) {
                        ForegroundColorSpan span = new ForegroundColorSpan(element.textColor);
                        ssb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (element.backgroundColor != Color.TRANSPARENT) {
                        BackgroundColorSpan span = new BackgroundColorSpan(element.backgroundColor);
                        ssb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (element.hasUnderLine) {
                        ssb.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (element.hasLineThrough) {
                        ssb.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }

    /**
     * Returns null for null or empty input. Spans are set after the newline is trimmed, so their
     * offsets refer to the text the caller receives.
     */
    public static SpannableStringBuilder fromHtml(String htmlStr) {
        SpannableStringBuilder ssb = null;
        if (!TextUtils.isEmpty(htmlStr)) {
            htmlStr = handleIndent(htmlStr);
            ssb = (SpannableStringBuilder) Html.fromHtml(htmlStr);
            // Drops the trailing line break that fromHtml appends for block content.
            if (ssb.length() > 0 && ssb.charAt(ssb.length() - 1) == '\n') {
                ssb.delete(ssb.length() - 1, ssb.length());
            }
            addUnSupportSpans(ssb, parse(htmlStr));
        }
        return ssb;
    }

}
