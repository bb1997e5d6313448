/*
 * Maps the touch point to a character offset in the laid-out text and dispatches the click to the
 * ClickableSpan found there.
 */
package app.util;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Lets the ClickableSpans of a TextView's text be tapped without a movement method: on touch up,
 * the span under the finger gets onClick.
 */
public class ClickableSpanTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView textView = (TextView) v;
        Spanned text = (Spanned) textView.getText();
        int action = event.getAction();
        // Moves and cancels return false and fall through to the view's own handling.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        Layout layout = textView.getLayout();
        // The layout is null until the view has been laid out, so no offset can be computed yet.
        if (layout == null) {
            return false;
        }
        // Turns view coordinates into layout coordinates by removing padding and adding scroll;
        // for example x 50 with left padding 10 and no scroll gives 40.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = text.getSpans(offset, offset, ClickableSpan.class);
        if (spans.length == 0) {
            return false;
        }
        // Down returns true over a span so that the following up reaches this listener; only up
        // fires the click, on the first span found.
        if (action == MotionEvent.ACTION_UP) {
            spans[0].onClick(textView);
        }
        return true;
    }
}
