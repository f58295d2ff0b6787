// Small working replacement for the tooltip popup library SimpleTooltip
// (io.github.douglasjunior.androidSimpleTooltip, not served here), with only the members MainActivity
// calls. It is a PopupWindow that shows the inflated content layout on the given background colour
// beside the anchor: above it for gravity Gravity.TOP, below it for any other gravity. A touch
// outside dismisses it, a touch inside goes to its views, the screen behind is not darkened and takes
// no touches while it shows: the text and the four boolean settings are accepted and change nothing,
// since MainActivity asks for just that behaviour.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class SimpleTooltip {

    private final PopupWindow popupWindow;
    private final View anchor;
    private final View content;
    private final int gravity;

    private SimpleTooltip(Builder builder) {
        anchor = builder.anchor;
        gravity = builder.gravity;
        content = LayoutInflater.from(builder.context).inflate(builder.layoutId, null);
        content.setBackgroundColor(builder.backgroundColor);
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public View findViewById(int id) {
        return content.findViewById(id);
    }

    /** Shows the popup beside the anchor, centred on it. */
    public void show() {
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        // Gravity.START or END also lands below the anchor, whereas the library places the tooltip
        // on that side.
        int y = gravity == Gravity.TOP ? location[1] - content.getMeasuredHeight()
                : location[1] + anchor.getHeight();
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class Builder {

        private final Context context;
        private View anchor;
        private int gravity;
        private int layoutId;
        private int backgroundColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchor) {
            this.anchor = anchor;
            return this;
        }

        /** Unused: the content layout is shown instead. */
        public Builder text(String text) {
            return this;
        }

        /** Side of the anchor. */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Content layout resource. */
        public Builder contentView(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /** A colour value, not a resource. */
        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            return this;
        }

        public Builder modal(boolean modal) {
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
