package com.quavatro.ingkee.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.quavatro.ingkee.InKeApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具: resource strings, null-safe checks, and styled text for chat and info rows.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * The resource string with its format arguments filled in, read from the application.
     */
    public static String getString(int resId, Object... args) {
        Context context = InKeApplication.getInstance();
        return args == null || args.length == 0 ? context.getString(resId) : context.getString(resId, args);
    }

    public static String formatString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String getStringRes(int resId) {
        return getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        return getString(resId, args);
    }

    /**
     * Only the digits of the input, e.g. "1,234 " gives "1234". A text with no digits (or null) gives "0", so callers can always parse it.
     */
    public static String filterDigits(String s) {
        String digits = s == null ? "" : s.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? "0" : digits;
    }

    public static String replace(String text, String search, String replacement) {
        if (isEmpty(text) || isEmpty(search) || replacement == null) {
            return text;
        }
        return text.replace(search, replacement);
    }

    /**
     * Splits on any of the separator characters and drops empty pieces: "#a##b#" gives [a, b].
     * Null gives an empty array.
     */
    public static String[] split(String text, String separatorChars) {
        List<String> parts = new ArrayList<String>();
        if (text != null) {
            StringBuilder current = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (separatorChars.indexOf(c) >= 0) {
                    if (current.length() > 0) {
                        parts.add(current.toString());
                    }
                    current.setLength(0);
                } else {
                    current.append(c);
                }
            }
            if (current.length() > 0) {
                parts.add(current.toString());
            }
        }
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * The first four numeric parts of a version, three digits each, missing parts as 0:
     * "2.9.50" gives 2009050000 and "3.0" gives 3000000000, so a larger value is a newer
     * version. Non-digits separate parts; null or empty gives 0.
     */
    public static long parseVersion(String version) {
        String[] parts = split(version == null ? "" : version.replaceAll("[^0-9]", "."), ".");
        long value = 0;
        for (int i = 0; i < 4; i++) {
            String part = i < parts.length ? parts[i] : "0";
            value = value * 1000 + Long.parseLong(part.length() > 3 ? part.substring(0, 3) : part);
        }
        return value;
    }

    /**
     * A phone line number without spaces and dashes; null gives "".
     */
    public static String normalize(String s) {
        return s == null ? "" : s.replaceAll("[\\s-]", "");
    }

    public static String removeLineBreaks(String s) {
        return s == null ? "" : s.replaceAll("[\\r\\n]", "");
    }

    /**
     * True when the text holds only #topic# parts and nothing else.
     */
    public static boolean isTopicOnly(String text) {
        return !isEmpty(text) && text.replaceAll("#[^#]*#", "").trim().length() == 0;
    }

    /**
     * Colors start..end, with bold and an sp size when given (size 0 keeps the view's size).
     */
    private static SpannableString styled(CharSequence text, int start, int end, int color, boolean bold, int sizeSp) {
        SpannableString span = new SpannableString(text);
        start = Math.max(0, Math.min(start, text.length()));
        end = Math.max(start, Math.min(end, text.length()));
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (bold) {
            span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (sizeSp > 0) {
            span.setSpan(new AbsoluteSizeSpan(sizeSp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * Puts the bitmap in place of the one placeholder character at index.
     */
    private static void icon(Context context, SpannableString span, Bitmap bitmap, int index) {
        if (bitmap == null || index < 0 || index >= span.length()) {
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void setColoredText(Context context, TextView view, String text, int start, int end, int color, boolean bold, int sizeSp) {
        view.setText(styled(text, start, end, color, bold, sizeSp));
    }

    public static void setStyledText(Context context, TextView view, String text, int start, int end, int color, boolean bold, int sizeSp) {
        setColoredText(context, view, text, start, end, color, bold, sizeSp);
    }

    public static void setHighlightText(Context context, TextView view, String text, int start, int end, int color, boolean bold, int sizeSp) {
        setColoredText(context, view, text, start, end, color, bold, sizeSp);
    }

    public static void highlightText(Context context, TextView view, String text, int start, int end, int color, boolean bold, int sizeSp) {
        setColoredText(context, view, text, start, end, color, bold, sizeSp);
    }

    /**
     * text starts with a one-character placeholder that becomes the level icon.
     */
    public static void setLevelIconText(Context context, Bitmap level, TextView view, String text, int start, int end, int color, boolean bold, int sizeSp) {
        SpannableString span = styled(text, start, end, color, bold, sizeSp);
        icon(context, span, level, 0);
        view.setText(span);
    }

    public static void appendLevelBitmap(Context context, Bitmap level, TextView view, String text, int start, int end, int color, boolean bold, int sizeSp) {
        setLevelIconText(context, level, view, text, start, end, color, bold, sizeSp);
    }

    /**
     * text ends with a one-character placeholder that becomes the heart icon.
     */
    public static void setHeartText(Context context, Bitmap heart, TextView view, String text, int start, int end, int color, boolean bold, int sizeSp) {
        SpannableString span = styled(text, start, end, color, bold, sizeSp);
        icon(context, span, heart, text.length() - 1);
        view.setText(span);
    }

    /**
     * Placeholders at both ends: the level icon first, the heart last.
     */
    public static void setLevelAndHeartText(Context context, Bitmap level, Bitmap heart, TextView view, String text, int start, int end, int color, boolean bold, int sizeSp) {
        SpannableString span = styled(text, start, end, color, bold, sizeSp);
        icon(context, span, level, 0);
        icon(context, span, heart, text.length() - 1);
        view.setText(span);
    }

    /**
     * The first character of text becomes the icon; a null bitmap leaves the text plain.
     */
    public static void setTextWithIcon(Context context, Bitmap bitmap, TextView view, String text) {
        SpannableString span = new SpannableString(text);
        icon(context, span, bitmap, 0);
        view.setText(span);
    }

    /**
     * Formats the resource with the number and colors the number where it appears.
     */
    public static void setColoredText(TextView view, int resId, int number, int color) {
        String value = String.valueOf(number);
        String text = getString(resId, number);
        int start = Math.max(0, text.indexOf(value));
        view.setText(styled(text, start, start + value.length(), color, false, 0));
    }

    public static void setContributionText(TextView view, int resId, int number, int color) {
        setColoredText(view, resId, number, color);
    }

    public static void setColoredNumberText(TextView view, int resId, int number, int color) {
        setColoredText(view, resId, number, color);
    }

    public static void setFormattedText(TextView view, int resId, int number, int color) {
        setColoredText(view, resId, number, color);
    }
}
