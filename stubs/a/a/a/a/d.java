// Small working replacement for the tooltip popup called as a.a.a.a.d, with its builder
// a.a.a.a.d.a_2 (not served here). It is a PopupWindow that shows the inflated content layout on
// the given background colour beside the anchor: above it for gravity Gravity.TOP (48), below it
// for any other gravity. A touch outside dismisses it. The builder's text and its four boolean
// settings are accepted and change nothing: the content layout is the whole tooltip.
package a.a.a.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class d {

    private final PopupWindow popupWindow;
    private final View anchor;
    private final View content;
    private final int gravity;

    private d(a_2 builder) {
        anchor = builder.anchor;
        gravity = builder.gravity;
        content = LayoutInflater.from(builder.context).inflate(builder.layoutId, null);
        content.setBackgroundColor(builder.backgroundColor);
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    /** Finds a view in the content layout. */
    public View a(int id) {
        return content.findViewById(id);
    }

    /** Shows the popup beside the anchor, centred on it. */
    public void a() {
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        int y = gravity == Gravity.TOP ? location[1] - content.getMeasuredHeight()
                : location[1] + anchor.getHeight();
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    /** Dismisses the popup. */
    public void b() {
        popupWindow.dismiss();
    }

    public static class a_2 {

        private final Context context;
        private View anchor;
        private int gravity;
        private int layoutId;
        private int backgroundColor;

        public a_2(Context context) {
            this.context = context;
        }

        /** Anchor view. */
        public a_2 a(View anchor) {
            this.anchor = anchor;
            return this;
        }

        /** Text: unused, the content layout is shown instead. */
        public a_2 a(String text) {
            return this;
        }

        /** Gravity relative to the anchor. */
        public a_2 b(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Content layout resource. */
        public a_2 a(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /** Background colour (a colour value, not a resource). */
        public a_2 c(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public a_2 a(boolean value) {
            return this;
        }

        public a_2 b(boolean value) {
            return this;
        }

        public a_2 c(boolean value) {
            return this;
        }

        public a_2 d(boolean value) {
            return this;
        }

        /** Builds the popup. */
        public d a() {
            return new d(this);
        }
    }
}
