// Small working replacement for the rate dialog library RatingDialog (com.codemybrainsout.ratingdialog),
// with its Builder and listener types. The registry here serves it only as 1.0.8, which is built on
// the old support library and has neither the "Later" nor the icon listener that the app sets; the
// names of the other members are those of that release.
// The dialog shows the icon, the title in its colour, a RatingBar in its colour, a feedback field
// and the "Rate Us" and "Later" buttons in their texts and colours. Colours are resource ids.
// Which event fires each listener:
//   RatingDialogListener           (rating, thresholdCleared)         - every change of the rating;
//   RatingThresholdClearedListener (dialog, rating, thresholdCleared) - "Rate Us" when the rating
//                                                                        reaches the threshold;
//   RatingThresholdFailedListener  (dialog, rating, thresholdCleared) - "Rate Us" when the rating is
//                                                                        below the threshold;
//   RatingDialogNegativeListener   ()                                 - "Later";
//   RatingDialogIconListener       ()                                 - a tap on the icon (asks for
//                                                                        the store page);
//   RatingDialogFormListener       (feedback)                         - the Send key of the feedback
//                                     field, which shows only while the rating is below the threshold.
// thresholdCleared is true when the rating reaches the threshold. Either button also closes the
// dialog. session and playstoreUrl are stored as given.
package com.codemybrainsout.ratingdialog;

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

public class RatingDialog extends Dialog {

    private RatingDialog(final Builder builder) {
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
                if (builder.iconListener != null) {
                    builder.iconListener.onIconClicked();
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
        // The hint is fixed in this stub and there is no setter for it. The library shows feedback
        // in its own form, with Submit and Cancel buttons, in place of this single field.
        feedback.setHint("What could be better?");
        feedback.setSingleLine(true);
        feedback.setImeOptions(EditorInfo.IME_ACTION_SEND);
        feedback.setVisibility(View.GONE);
        feedback.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, android.view.KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND && builder.formListener != null) {
                    builder.formListener.onFormSubmitted(view.getText().toString());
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
                    builder.ratingListener.onRatingSelected(rating, rating >= builder.threshold);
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
                if (builder.negativeListener != null) {
                    builder.negativeListener.onNegativeButtonClicked();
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
                // In the library the threshold listeners fire as soon as the rating is set. Here
                // they fire only when "Rate Us" is pressed, using the rating at that moment.
                if (rating >= builder.threshold) {
                    if (builder.thresholdClearedListener != null) {
                        builder.thresholdClearedListener.onThresholdCleared(RatingDialog.this, rating, true);
                    }
                } else if (builder.thresholdFailedListener != null) {
                    builder.thresholdFailedListener.onThresholdFailed(RatingDialog.this, rating, false);
                }
            }
        });
        buttons.addView(positive);
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    public static class Builder {

        public interface RatingThresholdClearedListener {
            void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean thresholdCleared);
        }

        public interface RatingThresholdFailedListener {
            void onThresholdFailed(RatingDialog ratingDialog, float rating, boolean thresholdCleared);
        }

        public interface RatingDialogListener {
            void onRatingSelected(float rating, boolean thresholdCleared);
        }

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        public interface RatingDialogNegativeListener {
            void onNegativeButtonClicked();
        }

        public interface RatingDialogIconListener {
            void onIconClicked();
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
        private RatingThresholdClearedListener thresholdClearedListener;
        private RatingThresholdFailedListener thresholdFailedListener;
        private RatingDialogListener ratingListener;
        private RatingDialogFormListener formListener;
        private RatingDialogNegativeListener negativeListener;
        private RatingDialogIconListener iconListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /**
         * The library counts launches and shows the dialog only when the count matches session.
         * This stub never reads the value, so the dialog opens every time show() is called.
         */
        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleTextColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        /** "Rate Us" button text. */
        public Builder positiveButtonText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        /** "Later" button text. */
        public Builder negativeButtonText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder positiveButtonTextColor(int positiveColor) {
            this.positiveColor = positiveColor;
            return this;
        }

        public Builder negativeButtonTextColor(int negativeColor) {
            this.negativeColor = negativeColor;
            return this;
        }

        public Builder ratingBarColor(int ratingBarColor) {
            this.ratingBarColor = ratingBarColor;
            return this;
        }

        /**
         * When the threshold is cleared and no listener is set, the library opens this URL in the
         * store. This stub never uses it, so nothing opens in that case.
         */
        public Builder playstoreUrl(String playstoreUrl) {
            this.playstoreUrl = playstoreUrl;
            return this;
        }

        public Builder onThresholdCleared(RatingThresholdClearedListener listener) {
            this.thresholdClearedListener = listener;
            return this;
        }

        public Builder onThresholdFailed(RatingThresholdFailedListener listener) {
            this.thresholdFailedListener = listener;
            return this;
        }

        public Builder onRatingChanged(RatingDialogListener listener) {
            this.ratingListener = listener;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener listener) {
            this.formListener = listener;
            return this;
        }

        public Builder onNegativeButtonClicked(RatingDialogNegativeListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder onIconClicked(RatingDialogIconListener listener) {
            this.iconListener = listener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
