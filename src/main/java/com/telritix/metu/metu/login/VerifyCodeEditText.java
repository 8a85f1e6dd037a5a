/*
 * Shows a six-box verification code entry backed by one EditText. The typed text lives in
 * codeInput, and a TextWatcher copies its characters into the six digit TextViews and moves the
 * cursor marker to the next empty box. An RxJava interval on the main thread blinks the cursor at
 * index codeLength every 800 ms; it is started during construction, disposed on detach and
 * restarted on reattach. Owners receive every edit through InputListener.onCodeChanged and the
 * full text through onCodeComplete once it reaches six characters, and read the current text with
 * getCodes.
 */
package com.telritix.metu.metu.login;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.telritix.metu.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class VerifyCodeEditText extends FrameLayout {
    private String TAG = "VerifyCodeEditText";
    private LinearLayout codesLayout;
    private EditText codeInput;
    private TextView digit0, digit1, digit2, digit3, digit4, digit5;
    private View cursor0, cursor1, cursor2, cursor3, cursor4, cursor5;
    /**
     * Flipped on every blink tick; the cursor at codeLength is shown when this is false and hidden
     * when it is true.
     */
    private boolean cursorVisible = true;
    /**
     * Length of the typed text, written by the TextWatcher and read by the blink ticks. A value of
     * 6 hides every cursor, and larger values leave the cursors as they were.
     */
    private int codeLength = 0;
    /**
     * May be null; every call through it is null-checked.
     */
    private InputListener inputListener;
    private Disposable cursorBlinkDisposable;

    public VerifyCodeEditText(Context context) {
        super(context);
        initView();
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates directly into this FrameLayout; the fourteen views looked up below are assumed
        // present, and a missing id would leave its field null.
        View view = inflater.inflate(R.layout.edittext_verification_code, this);
        codesLayout = view.findViewById(R.id.ll_codes);
        codeInput = view.findViewById(R.id.v_edit_codeNum);

        digit0 = view.findViewById(R.id.tv_code0);
        digit1 = view.findViewById(R.id.tv_code1);
        digit2 = view.findViewById(R.id.tv_code2);
        digit3 = view.findViewById(R.id.tv_code3);
        digit4 = view.findViewById(R.id.tv_code4);
        digit5 = view.findViewById(R.id.tv_code5);

        cursor0 = view.findViewById(R.id.v_cursor0);
        cursor1 = view.findViewById(R.id.v_cursor1);
        cursor2 = view.findViewById(R.id.v_cursor2);
        cursor3 = view.findViewById(R.id.v_cursor3);
        cursor4 = view.findViewById(R.id.v_cursor4);
        cursor5 = view.findViewById(R.id.v_cursor5);

        // Runs last because the listeners and the blink timer use the views found above.
        setupListeners();
    }

    private void startCursorBlink() {
        // Ticks every 800 ms and delivers on the main thread, so the view calls inside run on the
        // UI thread; the Disposable is kept so that detaching can stop it.
        cursorBlinkDisposable = Observable.interval(800, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // Each case lets only the cursor at the current length blink and hides the other
                // five. For example, with 2 characters typed, cursor2 alternates while the rest
                // stay gone.
                switch (codeLength) {
                    case 0:
                        cursor0.setVisibility(cursorVisible ? View.GONE : View.VISIBLE);
                        cursor1.setVisibility(View.GONE);
                        cursor2.setVisibility(View.GONE);
                        cursor3.setVisibility(View.GONE);
                        cursor4.setVisibility(View.GONE);
                        cursor5.setVisibility(View.GONE);
                        break;
                    case 1:
                        cursor0.setVisibility(View.GONE);
                        cursor1.setVisibility(cursorVisible ? View.GONE : View.VISIBLE);
                        cursor2.setVisibility(View.GONE);
                        cursor3.setVisibility(View.GONE);
                        cursor4.setVisibility(View.GONE);
                        cursor5.setVisibility(View.GONE);
                        break;
                    case 2:
                        cursor0.setVisibility(View.GONE);
                        cursor1.setVisibility(View.GONE);
                        cursor2.setVisibility(cursorVisible ? View.GONE : View.VISIBLE);
                        cursor3.setVisibility(View.GONE);
                        cursor4.setVisibility(View.GONE);
                        cursor5.setVisibility(View.GONE);
                        break;
                    case 3:
                        cursor0.setVisibility(View.GONE);
                        cursor1.setVisibility(View.GONE);
                        cursor2.setVisibility(View.GONE);
                        cursor3.setVisibility(cursorVisible ? View.GONE : View.VISIBLE);
                        cursor4.setVisibility(View.GONE);
                        cursor5.setVisibility(View.GONE);
                        break;
                    case 4:
                        cursor0.setVisibility(View.GONE);
                        cursor1.setVisibility(View.GONE);
                        cursor2.setVisibility(View.GONE);
                        cursor3.setVisibility(View.GONE);
                        cursor4.setVisibility(cursorVisible ? View.GONE : View.VISIBLE);
                        cursor5.setVisibility(View.GONE);
                        break;
                    case 5:
                        cursor0.setVisibility(View.GONE);
                        cursor1.setVisibility(View.GONE);
                        cursor2.setVisibility(View.GONE);
                        cursor3.setVisibility(View.GONE);
                        cursor4.setVisibility(View.GONE);
                        cursor5.setVisibility(cursorVisible ? View.GONE : View.VISIBLE);
                        break;
                    case 6:
                        cursor0.setVisibility(View.GONE);
                        cursor1.setVisibility(View.GONE);
                        cursor2.setVisibility(View.GONE);
                        cursor3.setVisibility(View.GONE);
                        cursor4.setVisibility(View.GONE);
                        cursor5.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                // Toggling after the switch makes the next tick show the opposite state.
                cursorVisible = !cursorVisible;
            }
        });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setupListeners already started a subscription at construction, so this only starts one
        // when none is live, such as after an earlier detach disposed it.
        if (cursorBlinkDisposable == null || cursorBlinkDisposable.isDisposed()) {
            startCursorBlink();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (cursorBlinkDisposable != null) {
            // Stops the interval so it no longer changes the cursors while the view is detached.
            cursorBlinkDisposable.dispose();
        }
        super.onDetachedFromWindow();
    }

    private void setupListeners() {
        // 自动显示键盘
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
            }
        }, 500);

        // Tapping the boxes gives focus back to the hidden input and reopens the keyboard.
        codesLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                showSoftInput();
            }
        });

        //光标闪烁动画
        startCursorBlink();

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //c[0]就是输入的最后一位字符,转成字符数组
                codeLength = s.length();
                // codeLength is stored just above, so the next blink tick places the cursor after
                // the last character.
                if (s.length() > 0) {
                    String codes = s.toString();
                    char c[] = {codes.charAt(s.length() - 1)};
                    char[] codeChars = codes.toCharArray();
                    TextView[] digits = {digit0, digit1, digit2, digit3, digit4, digit5};
                    // Copies every character except the last into its box, capped at six boxes;
                    // the switch handles the last one. For "123" this fills boxes 0 and 1, and
                    // case 3 then fills box 2. If the text runs past six characters, the first six
                    // fill the boxes and the switch falls to default.
                    for (int i = 0; i < codeChars.length - 1 && i < digits.length; i++) {
                        digits[i].setText(String.valueOf(codeChars[i]));
                    }
                    // Each case also clears the box after the last character and shows its cursor,
                    // which erases a deleted character: going from "1234" to "123" empties digit3.
                    switch (codes.length()) {
                        case 1:
                            if (("" + codeChars[0]) != null) {
                                digit0.setText(String.valueOf(codeChars[0]));
                                digit1.setText("");
                                cursor0.setVisibility(View.GONE);
                                cursor1.setVisibility(View.VISIBLE);
                                cursor2.setVisibility(View.GONE);
                            }
                            break;
                        case 2:
                            if (("" + codeChars[1]) != null) {
                                digit1.setText(String.valueOf(codeChars[1]));
                                digit2.setText("");
                                cursor1.setVisibility(View.GONE);
                                cursor2.setVisibility(View.VISIBLE);
                                cursor3.setVisibility(View.GONE);
                            }
                            break;
                        case 3:
                            if (("" + codeChars[2]) != null) {
                                digit2.setText(String.valueOf(codeChars[2]));
                                digit3.setText("");
                                cursor2.setVisibility(View.GONE);
                                cursor3.setVisibility(View.VISIBLE);
                                cursor4.setVisibility(View.GONE);
                            }
                            break;
                        case 4:
                            if (("" + codeChars[3]) != null) {
                                digit3.setText(String.valueOf(codeChars[3]));
                                digit4.setText("");
                                cursor3.setVisibility(View.GONE);
                                cursor4.setVisibility(View.VISIBLE);
                                cursor5.setVisibility(View.GONE);
                            }
                            break;
                        case 5:
                            if (("" + codeChars[4]) != null) {
                                digit4.setText(String.valueOf(codeChars[4]));
                                digit5.setText("");
                                cursor4.setVisibility(View.GONE);
                                cursor5.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 6:
                            // Completion is reported only here, when the length is exactly six,
                            // and before onCodeChanged below.
                            if (("" + codeChars[5]) != null) {
                                digit5.setText(String.valueOf(codeChars[5]));
                                cursor5.setVisibility(View.GONE);
                                if (inputListener != null) {
                                    inputListener.onCodeComplete(codes);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                } else {
                    //若删除完了,则焦点回到第一位
                    digit0.setText("");
                    // Hides cursor1 as well, since a length of one left it showing.
                    cursor0.setVisibility(View.VISIBLE);
                    cursor1.setVisibility(View.GONE);
                }
                // Called on every change, empty text included, after the boxes are updated, so a
                // getCodes call from the listener sees the same text.
                if (inputListener != null) {
                    inputListener.onCodeChanged(s, start, before, count);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void showSoftInput() {
        if (codeInput != null) {
            // Focus is moved to codeInput first because showSoftInput acts on the focused view.
            codeInput.setFocusable(true);
            codeInput.setFocusableInTouchMode(true);
            codeInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(codeInput, 0);
        }
    }

    public String getCodes() {
        // Returns the raw text, which may be empty or shorter than six characters.
        return codeInput.getText().toString();
    }

    /**
     * onCodeChanged passes on the onTextChanged arguments unchanged; onCodeComplete receives the
     * whole six-character text.
     */
    public interface InputListener {
        void onCodeChanged(CharSequence s, int start, int before, int count);

        void onCodeComplete(String code);
    }

}
