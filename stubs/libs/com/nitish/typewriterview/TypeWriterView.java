// Stand-in for the TypeWriterView library: a TextView whose animateText types the text out one
// character at a time, at the set character delay, on the main looper.
package com.nitish.typewriterview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TypeWriterView extends AppCompatTextView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long characterDelay = 40;
    private boolean avoidOverflow = true;
    private CharSequence target = "";
    private final StringBuilder typed = new StringBuilder();
    private int index;

    private final Runnable typeNext = new Runnable() {
        @Override
        public void run() {
            if (index >= target.length()) {
                return;
            }
            if (avoidOverflow && startsWord() && !wordFitsOnLine()) {
                typed.append('\n');
            }
            typed.append(target.charAt(index++));
            setText(typed.toString());
            if (index < target.length()) {
                handler.postDelayed(this, characterDelay);
            }
        }
    };

    public TypeWriterView(Context context) {
        super(context);
    }

    public TypeWriterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeWriterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCharacterDelay(long delayMillis) {
        characterDelay = delayMillis;
    }

    /** When on, a word that would not fit on the current line starts on a new line before it is typed. */
    public void avoidTextOverflowAtEdge(boolean avoid) {
        avoidOverflow = avoid;
    }

    /** Clears the view and types text out, replacing any typing still in progress. */
    public void animateText(CharSequence text) {
        handler.removeCallbacks(typeNext);
        target = text == null ? "" : text;
        typed.setLength(0);
        index = 0;
        setText("");
        handler.post(typeNext);
    }

    private boolean startsWord() {
        char c = target.charAt(index);
        return !Character.isWhitespace(c) && (index == 0 || Character.isWhitespace(target.charAt(index - 1)));
    }

    private boolean wordFitsOnLine() {
        Layout layout = getLayout();
        int width = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
        if (layout == null || width <= 0 || typed.length() == 0 || typed.charAt(typed.length() - 1) == '\n') {
            return true;
        }
        int lineStart = layout.getLineStart(layout.getLineCount() - 1);
        if (lineStart >= typed.length()) {
            return true;
        }
        int wordEnd = index;
        while (wordEnd < target.length() && !Character.isWhitespace(target.charAt(wordEnd))) {
            wordEnd++;
        }
        String line = typed.substring(lineStart) + target.subSequence(index, wordEnd);
        return getPaint().measureText(line) <= width;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(typeNext);
        super.onDetachedFromWindow();
    }
}
