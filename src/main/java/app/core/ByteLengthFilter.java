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
        int countChars = 0;
        for (int index = start; index < end; index++) {
            countChars += source.charAt(index) < 128 ? 1 : 2;
        }
        int spannedLength = dest.length();
        int dstCharCount = 0;
        for (int index = 0; index < spannedLength; index++) {
            if (index < dstart || index >= dend) {
                dstCharCount += dest.charAt(index) < 128 ? 1 : 2;
            }
        }
        int maxBytes = this.maxBytes - dstCharCount;
        if (maxBytes <= 0) {
            return "";
        }
        if (maxBytes >= countChars) {
            return null;
        }
        for (int index = start; index < end; index++) {
            maxBytes -= source.charAt(index) < 128 ? 1 : 2;
            if (maxBytes < 0) {
                return source.subSequence(start, index);
            }
        }
        return null;
    }
}
