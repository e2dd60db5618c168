package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for Material Dialogs 0.9 (served only with a support library that clashes with
 * AndroidX): a dialog with a title, a content text and two buttons, in the builder's colours. A
 * button runs its callback, then closes the dialog.
 */
public class MaterialDialog extends Dialog {

    private MaterialDialog(final Builder builder) {
        super(builder.context);
        Context context = builder.context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Every colour resource is looked up without a check, so an unset one (0) makes
        // ContextCompat.getColor throw, where Material Dialogs falls back to theme colours.
        layout.setBackgroundColor(ContextCompat.getColor(context, builder.backgroundColorRes));
        layout.addView(text(builder.title, builder.titleColorRes));
        layout.addView(text(context.getString(builder.contentRes), builder.contentColorRes));
        // Both buttons are always added, even with no text set, unlike Material Dialogs, which
        // hides a button that has no text.
        layout.addView(button(builder.positiveText, builder.onPositive, DialogAction.POSITIVE));
        layout.addView(button(builder.negativeText, builder.onNegative, DialogAction.NEGATIVE));
        setContentView(layout);
    }

    private TextView text(CharSequence value, int colorRes) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        view.setPadding(32, 24, 32, 8);
        return view;
    }

    private Button button(CharSequence label, final SingleButtonCallback callback, final DialogAction action) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(v -> {
            if (callback != null) {
                callback.onClick(this, action);
            }
            dismiss();
        });
        return button;
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        private final Context context;
        private int backgroundColorRes, titleColorRes, contentRes, contentColorRes;
        private CharSequence title, positiveText, negativeText;
        private SingleButtonCallback onPositive, onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder backgroundColorRes(int colorRes) {
            backgroundColorRes = colorRes;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder titleColorRes(int colorRes) {
            titleColorRes = colorRes;
            return this;
        }

        public Builder content(int contentRes) {
            this.contentRes = contentRes;
            return this;
        }

        public Builder contentColorRes(int colorRes) {
            contentColorRes = colorRes;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
