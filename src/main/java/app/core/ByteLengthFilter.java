/*
 * Caps an edit field by a byte count in which chars below 128 cost 1 and all others cost 2. The
 * budget left is the max minus the bytes of the text outside the range being replaced. When
 * nothing is left the insert is rejected. When the insert fits it is accepted unchanged.
 */
package app.core;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 字节长度过滤器，ASCII字符计1字节，其余字符计2字节
 */
public class ByteLengthFilter implements InputFilter {
    private int maxBytes;

    public ByteLengthFilter(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int sourceBytes = 0;
        for (int index = start; index < end; index++) {
            sourceBytes += source.charAt(index) < 128 ? 1 : 2;
        }
        int spannedLength = dest.length();
        int keptBytes = 0;
        for (int index = 0; index < spannedLength; index++) {
            if (index < dstart || index >= dend) {
                keptBytes += dest.charAt(index) < 128 ? 1 : 2;
            }
        }
        int remaining = this.maxBytes - keptBytes;
        if (remaining <= 0) {
            return "";
        }
        if (remaining >= sourceBytes) {
            return null;
        }
        // Only part of the insert fits, so it is cut at the first char that overdraws the budget.
        // Example: max 10 with "abcd" kept leaves 6; inserting four 2-byte chars gives 4, 2, 0,
        // then -2 at the fourth, so the first three chars are returned.
        for (int index = start; index < end; index++) {
            remaining -= source.charAt(index) < 128 ? 1 : 2;
            if (remaining < 0) {
                return source.subSequence(start, index);
            }
        }
        return null;
    }
}
