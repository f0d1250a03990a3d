package com.evleno.passcode.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evleno.R;

import app.ui.ColorCompat;
import app.ui.ThemeTinter;
import app.ui.WeakHandler;

/**
 * Shows a numeric keyboard for entering a numeric passcode.
 */
public class PasscodeView extends LinearLayout implements View.OnClickListener {
    /**
     * These fields are set by the view binding during ButterKnife.bind and set to null again on
     * unbind.
     */
    @BindView(R.id.button_passcode_del)
    ImageView deleteButton;
    @BindView(R.id.button_passcode_done)
    ImageView doneButton;
    @BindView(R.id.textview_passcode)
    public TextView textViewPin;
    /**
     * This defaults to 0, so until it is set any pin, even an empty one, counts as long enough.
     */
    private int minKeyLength;
    private OnPasscodeEnteredListener listener;
    private final Handler handler;

    /**
     * Instantiates a new {@link PasscodeView}.
     *
     * @param context The context to instantiate the {@link PasscodeView} on.
     */
    public PasscodeView(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new {@link PasscodeView}.
     *
     * @param context The context to instantiate the {@link PasscodeView} on.
     * @param attrs   The {@link AttributeSet} to pass down to {@link #PasscodeView(Context, AttributeSet, int)}.
     */
    public PasscodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new {@link PasscodeView}.
     *
     * @param context The context to instantiate the {@link PasscodeView} on.
     * @param attrs   The {@link AttributeSet} to instantiate the {@link PasscodeView} with.
     * @param defStyle    The style to use.
     */
    public PasscodeView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // The handler reaches the view only through its reference. A pending submit finds nothing
        // once the view is gone.
        handler = new PasscodeHandler(this);

        inflate(context, R.layout.view_passcode, this);
        // Binding must follow inflate because it looks up the inflated children. Until then the
        // bound fields used below are null.
        ButterKnife.bind(this);

        final PasscodeView passcodeView = this;

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        final int padding = getResources().getDimensionPixelSize(R.dimen.padding_large);
        setPadding(padding, padding, padding, padding);

        textViewPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The done button is shown only once the pin reaches minKeyLength. Otherwise it is
                // made INVISIBLE, which keeps its layout space so the keypad does not shift.
                if (s.length() >= minKeyLength) {
                    if (passcodeView.doneButton != null && passcodeView.doneButton.getVisibility() != View.VISIBLE) {
                        passcodeView.doneButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (passcodeView.doneButton != null && passcodeView.doneButton.getVisibility() != View.INVISIBLE) {
                        passcodeView.doneButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        int tintColor = ThemeTinter.getViewColor(this);

        Drawable drawable = ColorCompat.getDrawable(getContext(), R.drawable.ic_backspace_black_24dp);

        deleteButton.setImageDrawable(ThemeTinter.tintDrawableWithColor(drawable, tintColor));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap removes the last character, and an empty pin is left as it is.
                String pin = passcodeView.textViewPin.getText() == null ? "" : passcodeView.textViewPin.getText().toString();
                int pinLength = pin.length();
                if (pinLength > 0) {
                    pin = pin.substring(0, pinLength - 1);
                    passcodeView.textViewPin.setText(pin);
                }
            }
        });

        drawable = ColorCompat.getDrawable(getContext(), R.drawable.ic_done_white_24dp);
        doneButton.setImageDrawable(ThemeTinter.tintDrawableWithColor(drawable, tintColor));

        passcodeView.textViewPin.setTextColor(tintColor);

        // onClick appends each button's label text, so the label is exactly the digit entered.
        Button b0 = (Button) findViewById(R.id.button_passcode_0);
        b0.setTextColor(ThemeTinter.getViewColor(this));
        b0.setOnClickListener(this);
        Button b1 = (Button) findViewById(R.id.button_passcode_1);
        b1.setTextColor(ThemeTinter.getViewColor(this));
        b1.setOnClickListener(this);
        Button b2 = (Button) findViewById(R.id.button_passcode_2);
        b2.setTextColor(ThemeTinter.getViewColor(this));
        b2.setOnClickListener(this);
        Button b3 = (Button) findViewById(R.id.button_passcode_3);
        b3.setTextColor(ThemeTinter.getViewColor(this));
        b3.setOnClickListener(this);
        Button b4 = (Button) findViewById(R.id.button_passcode_4);
        b4.setTextColor(ThemeTinter.getViewColor(this));
        b4.setOnClickListener(this);
        Button b5 = (Button) findViewById(R.id.button_passcode_5);
        b5.setTextColor(ThemeTinter.getViewColor(this));
        b5.setOnClickListener(this);
        Button b6 = (Button) findViewById(R.id.button_passcode_6);
        b6.setTextColor(ThemeTinter.getViewColor(this));
        b6.setOnClickListener(this);
        Button b7 = (Button) findViewById(R.id.button_passcode_7);
        b7.setTextColor(ThemeTinter.getViewColor(this));
        b7.setOnClickListener(this);
        Button b8 = (Button) findViewById(R.id.button_passcode_8);
        b8.setTextColor(ThemeTinter.getViewColor(this));
        b8.setOnClickListener(this);
        Button b9 = (Button) findViewById(R.id.button_passcode_9);
        b9.setTextColor(ThemeTinter.getViewColor(this));
        b9.setOnClickListener(this);
    }

    /**
     * Sets the minimum acceptable length of the passcode.
     *
     * @param minKeyLength The minimum allowed key length (inclusive).
     */
    public void setMinKeyLength(final int minKeyLength) {
        // Done visibility is only recomputed when the text changes, so a new minimum takes effect
        // on the next keypress.
        this.minKeyLength = minKeyLength;
    }

    /**
     * When the done button is clicked, submit the passcode with a short delay if it is long enough.
     */
    @OnClick(R.id.button_passcode_done)
    void onDoneClicked() {
        // A pin shorter than minKeyLength, or a missing listener, is dropped without any submit.
        final String pin = textViewPin.getText() == null ? "" : textViewPin.getText().toString();
        if (pin.length() < minKeyLength) {
            return;
        }

        if (listener == null) {
            return;
        }
        // The handler reads the pin again when the message runs 100 ms later, so digits typed in
        // between are included. A later tap replaces a submit that is still pending.
        handler.removeMessages(WHAT_SUBMIT);
        handler.sendEmptyMessageDelayed(WHAT_SUBMIT, 100);
    }

    /**
     * Sets the listener for {@link OnPasscodeEnteredListener}.
     *
     * @param listener The listener.
     */
    public void setOnPasscodeEnteredListener(final OnPasscodeEnteredListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only TextViews, including Buttons, append text. The appended text is the view's label.
        if (!(v instanceof TextView)) {
            return;
        }

        TextView button = (TextView) v;
        String text = button.getText().toString();
        textViewPin.append(text);
    }

    /**
     * This is the only message code PasscodeHandler acts on.
     */
    private static final int WHAT_SUBMIT = 1;

    /**
     * The {@link Handler} managing submit with a delay.
     */
    final static class PasscodeHandler extends WeakHandler<PasscodeView> {
        public PasscodeHandler(PasscodeView referent) {
            super(referent);
        }

        @Override
        public final void handleMessage(final Message msg) {
            PasscodeView passcodeView = null;
            // The message is dropped if the view is gone, the code is unknown, or the listener was
            // cleared after posting.
            if (reference != null) {
                passcodeView = reference.get();
            }
            if (passcodeView == null || msg.what != WHAT_SUBMIT || passcodeView.listener == null) {
                return;
            }

            String pin = passcodeView.textViewPin.getText() == null ? "" : passcodeView.textViewPin.getText().toString();
            if (pin.length() < passcodeView.minKeyLength) {
                return;
            }
            passcodeView.listener.onPasscodeEntered(pin);
        }
    }

    /**
     * Interface for receiving callbacks for passcodes entered.
     */
    public interface OnPasscodeEnteredListener {
        /**
         * Triggered when a passcode is entered.
         *
         * @param passcode The passcode that was entered.
         */
        void onPasscodeEntered(final String passcode);
    }
}
