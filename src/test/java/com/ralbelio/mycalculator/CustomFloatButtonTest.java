package com.ralbelio.mycalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The floating button and its four items, hit by Util.getDistance and Util.isInside. */
@RunWith(RobolectricTestRunner.class)
public class CustomFloatButtonTest {

    private CalculatorScreen screen;
    private View floatBtn;

    private void start() {
        screen = CalculatorScreen.agreed();
        floatBtn = screen.view(R.id.floatBtn);
    }

    /** A tap, down then up; true when the floating button took it. */
    private boolean tap(float x, float y) {
        boolean taken = floatBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        floatBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        screen.idle();
        return taken;
    }

    private float dp(float value) {
        return value * floatBtn.getResources().getDisplayMetrics().density;
    }

    /** The round button: 28dp in radius, 8dp from the right edge and from the top. */
    private boolean tapButton() {
        return tap(floatBtn.getWidth() - dp(36), dp(36));
    }

    /** Item n: 120dp by 44dp with 4dp between, in a column 4dp left of the button, 8dp below the top. */
    private boolean tapItem(int n) {
        float x = floatBtn.getWidth() - dp(36 + 28 + 4 + 60);
        float y = dp(8 + n * 48 + 22);
        return tap(x, y);
    }

    @Test
    public void eachItemOpensItsPageOrTheAutomaticTest() {
        start();
        int[] pageItems = {0, 2, 3};
        String[] pages = {"FuctionNote", "userAgreement", "privacy"};
        for (int i = 0; i < pageItems.length; i++) {
            assertTrue(tapButton());
            assertTrue(tapItem(pageItems[i]));
            screen.assertOpened(pages[i]);
        }

        assertTrue(tapButton());
        assertTrue(tapItem(1));
        screen.assertVisibility(View.VISIBLE, R.id.btnESC, R.id.btnPrev, R.id.btnNext, R.id.btnTestResult);
        assertEquals("正确", screen.text(R.id.btnTestResult));
        assertEquals("$$ \\Large \\frac{-8}{5} $$", screen.result());
    }

    @Test
    public void touchesOffTheButtonAndItemsChangeNothing() {
        start();
        assertFalse(tap(dp(10), dp(10)));
        assertFalse(tapItem(0));
        assertNull(screen.nextStarted());

        assertTrue(tapButton());
        assertFalse(tap(dp(10), dp(10)));
        assertTrue(tapButton());
        assertFalse(tapItem(0));
        assertNull(screen.nextStarted());
        screen.assertVisibility(View.GONE, R.id.btnTestResult);
    }

    /** On the default screen, with text measured as a device measures it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFingerNearTheTopOfTheCloseKeyReachesIt() {
        start();
        View close = screen.view(R.id.btnESC2);
        int[] at = new int[2];
        close.getLocationInWindow(at);
        float x = at[0] + close.getWidth() - dp(10);
        float y = at[1] + dp(6);
        screen.activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        screen.idle();
        screen.assertVisibility(View.GONE, R.id.btnVersion, R.id.btnServerAgreement, R.id.btnPrivacy, R.id.btnESC2);
    }
}
