/*
 * Turns HTML into spanned text whose link spans call the listener with their URL. The links are
 * colored with the click color and underlined at draw time.
 */
package com.dh.platform.widget.splash;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The agreement line of the sign-in screen: HTML text whose links go to the listener instead of a
 * browser. It carries no check box of its own, so hideCheckBox leaves it as it is.
 */
public class AgreementTextView extends TextView {

    public interface OnLinkClickedListener {
        void onLinkClicked(String link);
    }

    private OnLinkClickedListener mListener;
    private int mClickColor = Color.BLUE;

    public AgreementTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed for the click spans to receive touches at all.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setTextColor(String color) {
        // Color.parseColor throws IllegalArgumentException on text it can't read, such as a name
        // it doesn't know.
        setTextColor(Color.parseColor(color));
    }

    public void setClickTextColor(String color) {
        mClickColor = Color.parseColor(color);
    }

    public void hideCheckBox() {
    }

    /**
     * A String argument picks this overload over TextView's setText(CharSequence), so such text is
     * parsed as HTML.
     */
    public void setText(String html) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            // Positions are read before removal, since a removed span has none.
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // With no listener, a link click does nothing.
                    if (mListener != null) {
                        mListener.onLinkClicked(span.getURL());
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Read when drawn, so a later setClickTextColor shows on the next redraw.
                    ds.setColor(mClickColor);
                    ds.setUnderlineText(true);
                }
            }, start, end, 0);
        }
        super.setText(text);
    }

    public void setOnLinkClickedListener(OnLinkClickedListener listener) {
        mListener = listener;
    }
}
