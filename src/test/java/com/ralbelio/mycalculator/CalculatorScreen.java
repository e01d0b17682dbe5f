package com.ralbelio.mycalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity started by Robolectric and used as a person uses it: the consent dialog, keys and views. */
class CalculatorScreen {

    private static final Map<String, Integer> KEYS = new HashMap<>();

    static {
        int[] digits = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        for (int i = 0; i < digits.length; i++) {
            KEYS.put(String.valueOf(i), digits[i]);
        }
        String[] labels = {"+", "-", "×", "÷", "(", ")", ".", "=", "x", "frac", "index", "calc", "back", "C"};
        int[] ids = {R.id.btnAdd, R.id.btnSub, R.id.btnMul, R.id.btnDiv, R.id.btnBracketsL, R.id.btnBracketsR, R.id.btnDot,
                R.id.btnEquel, R.id.btnX, R.id.btnFraction, R.id.btnIndex, R.id.btnCalc, R.id.btnBackSpace, R.id.btnClean};
        for (int i = 0; i < labels.length; i++) {
            KEYS.put(labels[i], ids[i]);
        }
    }

    final MainActivity activity;

    private CalculatorScreen(MainActivity activity) {
        this.activity = activity;
    }

    /** The activity as the launcher starts it, with the consent dialog still open. */
    static CalculatorScreen start() {
        ShadowToast.reset();
        return new CalculatorScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Started, with the consent dialog agreed to. */
    static CalculatorScreen agreed() {
        CalculatorScreen screen = start();
        screen.consent().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.idle();
        return screen;
    }

    AlertDialog consent() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses keys named by their labels, separated by spaces: digits, + - × ÷ ( ) . = x, frac, index, calc, back, C. */
    CalculatorScreen press(String keys) {
        for (String key : keys.split(" ")) {
            view(KEYS.get(key)).performClick();
        }
        idle();
        return this;
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The input view's text with each "$$ \Large t $$" block shown as t. */
    String input() {
        return text(R.id.input).replace("$$ \\Large ", "").replace(" $$", "");
    }

    String result() {
        return text(R.id.result);
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The last action opened textActivity on the page named by the extra "main". */
    void assertOpened(String page) {
        Intent started = nextStarted();
        assertEquals(textActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(page, started.getStringExtra("main"));
    }

    void assertVisibility(int visibility, int... keys) {
        for (int key : keys) {
            assertEquals(visibility, view(key).getVisibility());
        }
    }

    /** The version dialog is showing V1.0. */
    Dialog assertVersionShown() {
        idle();
        Dialog version = ShadowDialog.getLatestDialog();
        assertTrue(version instanceof SettingDialog && version.isShowing());
        assertEquals("V1.0", ((TextView) version.findViewById(R.id.message)).getText().toString());
        return version;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
