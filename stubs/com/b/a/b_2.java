// Small working replacement for the rate dialog called as com.b.a.b_2, with its builder
// com.b.a.b_2.a_2 and listener types a_2.e, f, d, c, a_3, b_3 (not served here in this form).
// The dialog shows the icon, the title in its colour, a RatingBar in its colour, a feedback field
// and the "Rate Us" and "Later" buttons in their texts and colours. Colours are resource ids.
// Which event fires each listener:
//   d   (rating, thankUser)         - every change of the rating;
//   e   (dialog, rating, thankUser) - "Rate Us" when the rating reaches the threshold;
//   f   (dialog, rating, thankUser) - "Rate Us" when the rating is below the threshold;
//   a_3 ()                          - "Later";
//   b_3 ()                          - a tap on the icon (asks for the store page);
//   c   (feedback)                  - the Send key of the feedback field, which shows only while
//                                     the rating is below the threshold.
// thankUser is true when the rating reaches the threshold. Either button also closes the dialog.
// session and playstoreUrl are stored as given.
package com.b.a;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class b_2 extends Dialog {

    private b_2(final a_2 builder) {
        super(builder.context);
        Context context = builder.context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(context);
        icon.setImageDrawable(builder.icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (builder.storeListener != null) {
                    builder.storeListener.a();
                }
            }
        });
        root.addView(icon);

        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setTextColor(ContextCompat.getColor(context, builder.titleColor));
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        root.addView(title);

        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setProgressTintList(ColorStateList.valueOf(
                ContextCompat.getColor(context, builder.ratingBarColor)));
        root.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        final EditText feedback = new EditText(context);
        feedback.setHint("What could be better?");
        feedback.setSingleLine(true);
        feedback.setImeOptions(EditorInfo.IME_ACTION_SEND);
        feedback.setVisibility(View.GONE);
        feedback.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, android.view.KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND && builder.feedbackListener != null) {
                    builder.feedbackListener.a(view.getText().toString());
                    return true;
                }
                return false;
            }
        });
        root.addView(feedback, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                feedback.setVisibility(rating < builder.threshold ? View.VISIBLE : View.GONE);
                if (builder.ratingListener != null) {
                    builder.ratingListener.a(rating, rating >= builder.threshold);
                }
            }
        });

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button negative = new Button(context);
        negative.setText(builder.negativeText);
        negative.setTextColor(ContextCompat.getColor(context, builder.negativeColor));
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (builder.laterListener != null) {
                    builder.laterListener.a();
                }
            }
        });
        buttons.addView(negative);
        Button positive = new Button(context);
        positive.setText(builder.positiveText);
        positive.setTextColor(ContextCompat.getColor(context, builder.positiveColor));
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                float rating = ratingBar.getRating();
                if (rating >= builder.threshold) {
                    if (builder.thresholdPassedListener != null) {
                        builder.thresholdPassedListener.a(b_2.this, rating, true);
                    }
                } else if (builder.thresholdFailedListener != null) {
                    builder.thresholdFailedListener.a(b_2.this, rating, false);
                }
            }
        });
        buttons.addView(positive);
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    public static class a_2 {

        public interface e {
            void a(b_2 dialog, float rate, boolean thankUser);
        }

        public interface f {
            void a(b_2 dialog, float rate, boolean thankUser);
        }

        public interface d {
            void a(float rate, boolean thankUser);
        }

        public interface c {
            void a(String feedback);
        }

        public interface a_3 {
            void a();
        }

        public interface b_3 {
            void a();
        }

        private final Context context;
        private Drawable icon;
        private int session;
        private float threshold;
        private String title;
        private int titleColor;
        private String positiveText;
        private String negativeText;
        private int positiveColor;
        private int negativeColor;
        private int ratingBarColor;
        private String playstoreUrl;
        private e thresholdPassedListener;
        private f thresholdFailedListener;
        private d ratingListener;
        private c feedbackListener;
        private a_3 laterListener;
        private b_3 storeListener;

        public a_2(Context context) {
            this.context = context;
        }

        /** Icon. */
        public a_2 a(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /** Session. */
        public a_2 a(int session) {
            this.session = session;
            return this;
        }

        /** Rating threshold. */
        public a_2 a(float threshold) {
            this.threshold = threshold;
            return this;
        }

        /** Title. */
        public a_2 a(String title) {
            this.title = title;
            return this;
        }

        /** Title colour resource. */
        public a_2 b(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        /** "Rate Us" button text. */
        public a_2 b(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        /** "Later" button text. */
        public a_2 c(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        /** "Rate Us" button colour resource. */
        public a_2 c(int positiveColor) {
            this.positiveColor = positiveColor;
            return this;
        }

        /** "Later" button colour resource. */
        public a_2 d(int negativeColor) {
            this.negativeColor = negativeColor;
            return this;
        }

        /** Rating bar colour resource. */
        public a_2 e(int ratingBarColor) {
            this.ratingBarColor = ratingBarColor;
            return this;
        }

        /** Store page URL. */
        public a_2 d(String playstoreUrl) {
            this.playstoreUrl = playstoreUrl;
            return this;
        }

        public a_2 a(e listener) {
            this.thresholdPassedListener = listener;
            return this;
        }

        public a_2 a(f listener) {
            this.thresholdFailedListener = listener;
            return this;
        }

        public a_2 a(d listener) {
            this.ratingListener = listener;
            return this;
        }

        public a_2 a(c listener) {
            this.feedbackListener = listener;
            return this;
        }

        public a_2 a(a_3 listener) {
            this.laterListener = listener;
            return this;
        }

        public a_2 a(b_3 listener) {
            this.storeListener = listener;
            return this;
        }

        /** Builds the dialog. */
        public b_2 a() {
            return new b_2(this);
        }
    }
}
