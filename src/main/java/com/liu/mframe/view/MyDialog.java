/*
 * Builds the app's confirm dialog from mydialog_layout. Builder collects a title, a message, an
 * optional content view and up to two buttons. create inflates the layout, shows only the parts
 * that were set, wires each button through setButton and sizes the window to 80% of the screen
 * width. setButton reports whether its button is shown, and create uses both answers to choose
 * which divider lines to show.
 */
package com.liu.mframe.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.liu.mframe.R;

/**
 * The app's confirm dialog, made with MyDialog.Builder. A button does not close the dialog by
 * itself: its listener gets the dialog and dismisses it when it is done; a button set with a null
 * listener just closes the dialog.
 */
public class MyDialog extends Dialog {

    /**
     * theme is the dialog style; create passes R.style.Dialog.
     */
    public MyDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter stores its value and returns the builder for chaining; nothing is used until
     * create, so the last call of a setter wins.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A view shown below the message, e.g. a picker or an input field.
         */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public MyDialog create() {
            // Each call makes a new dialog and inflates a new layout, so create can run again on
            // the same builder; only contentView is shared, and it moves to the newest dialog.
            final MyDialog dialog = new MyDialog(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.mydialog_layout, null);

            TextView tvTitle = (TextView) layout.findViewById(R.id.text_mydialog_title);
            // The title and message views are made visible only when their text was set; otherwise
            // they keep the visibility given in the layout.
            if (title != null) {
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            }
            TextView tvMessage = (TextView) layout.findViewById(R.id.text_mydialog_message);
            if (message != null) {
                tvMessage.setText(message);
                tvMessage.setVisibility(View.VISIBLE);
            }
            if (contentView != null) {
                FrameLayout content = (FrameLayout) layout.findViewById(R.id.frame_mydialog_content);
                // A view can have only one parent, and addView throws when it already has one, so
                // the view is first taken out of its old parent, for example the layout of an
                // earlier dialog built by this builder.
                if (contentView.getParent() != null) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                content.addView(contentView);
                content.setVisibility(View.VISIBLE);
            }

            boolean positive = setButton(dialog, (TextView) layout.findViewById(R.id.text_mydialog_positive),
                    positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            boolean negative = setButton(dialog, (TextView) layout.findViewById(R.id.text_mydialog_negative),
                    negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            // The line between the two buttons is shown only when both buttons are shown.
            if (positive && negative) {
                layout.findViewById(R.id.view_mydialog_buttonline).setVisibility(View.VISIBLE);
            }
            // With no button, both the line above the button row and the row itself are removed,
            // so the dialog ends after its content.
            if (!positive && !negative) {
                layout.findViewById(R.id.view_mydialog_line).setVisibility(View.GONE);
                layout.findViewById(R.id.lin_mydialog_buttons).setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            // getWindow can return null; the size is set only when there is a window.
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // For example, a 1080-pixel-wide screen gives an 864-pixel-wide dialog; the height
                // follows the content.
                params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
            return dialog;
        }

        /**
         * Shows the button when it was set (text null keeps the layout's default text).
         *
         * @return whether the button is shown
         */
        private boolean setButton(final MyDialog dialog, TextView button, String text,
                                  final DialogInterface.OnClickListener listener, final int which) {
            // A button counts as set when it has text or a listener; with neither, it stays hidden
            // and false is returned.
            if (text == null && listener == null) {
                return false;
            }
            if (text != null) {
                button.setText(text);
            }
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can tell
                        // the two buttons apart.
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return true;
        }
    }
}
