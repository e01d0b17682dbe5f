/*
 * Drives MainActivity through CalculatorScreen, mostly on a fresh screen with the consent already
 * agreed, pressing keys by label and checking the input line, the result and process views, key
 * icons and colours, toasts and the version dialog. Expected results are written in the wrapped
 * "$$ \Large v $$" form that shown() builds, while input() is compared unwrapped. The tests cover
 * entry rules, arithmetic with fractions and powers, error toasts, linear and quadratic equations,
 * the hidden codes on long presses of . and =, and stepping through the automatic test cases.
 */
package com.ralbelio.mycalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The keys, the calculations, the hidden codes and the automatic test. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /**
     * These are the four keys of the automatic test; the tests expect all of them visible while it
     * runs and all of them gone after ESC.
     */
    private static final int[] TEST_KEYS = {R.id.btnESC, R.id.btnPrev, R.id.btnNext, R.id.btnTestResult};

    /**
     * Wraps a value the way the result and process views show each token; for example, shown("3")
     * is "$$ \Large 3 $$".
     */
    private static String shown(String value) {
        return "$$ \\Large " + value + " $$";
    }

    /**
     * Reads, through the Robolectric shadow, the resource id the key's drawable was created from,
     * so a test can tell which fraction or exponent state the key is showing.
     */
    private static int icon(CalculatorScreen screen, int key) {
        return shadowOf(((ImageButton) screen.view(key)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the key's current text colour, which shows whether the 2 key is marked as the only
     * allowed exponent.
     */
    private static int color(CalculatorScreen screen, int key) {
        return ((Button) screen.view(key)).getCurrentTextColor();
    }

    @Test
    public void keyEntryRules() {
        CalculatorScreen screen = CalculatorScreen.agreed();
        assertEquals("0", screen.input());
        // On the initial "0", the keys + × ÷ are refused and the input stays "0".
        assertEquals("0", screen.press("+ × ÷").input());
        // Only - replaces the initial 0, where it acts as a sign.
        assertEquals("-", screen.press("-").input());
        // An operator pressed after another one replaces it, so "1 +" followed by × gives "1×".
        assertEquals("1×", screen.press("C 1 + ×").input());
        // After "(", the + is refused and the - is kept as a sign.
        assertEquals("1×(-", screen.press("( + -").input());
        // After =, the + and the second = add nothing and the - is kept as a sign.
        assertEquals("x=-", screen.press("C x = + = -").input());
        // A dot typed on the initial "0" keeps the zero in front of it.
        assertEquals("0.", screen.press("C .").input());
    }

    @Test
    public void backSpaceRemovesTheLastKeyAndClearEmptiesAll() {
        CalculatorScreen screen = CalculatorScreen.agreed().press("1 2 back");
        assertEquals("1", screen.input());
        // Backspace on a single digit leaves "0", not an empty line.
        assertEquals("0", screen.press("back").input());

        screen.press("1 + 2 calc");
        assertEquals(shown("3"), screen.result());
        screen.press("C");
        assertEquals("0", screen.input());
        // After C the result and the process views differ by one space: "$$ \Large $$" against "$$
        // \Large  $$" with two spaces. Each string is matched exactly.
        assertEquals("$$ \\Large $$", screen.result());
        assertEquals("$$ \\Large  $$", screen.text(R.id.process));
    }

    @Test
    public void fractionAndPowerEntry() {
        // The frac key cycles through three icons: denominator entry, numerator entry, then
        // closed. The first number typed is therefore the denominator, and "frac 4 frac 1 frac"
        // gives 1/4.
        CalculatorScreen screen = CalculatorScreen.agreed().press("frac");
        assertEquals(R.drawable.icon_fraction_denominator, icon(screen, R.id.btnFraction));
        screen.press("4 frac");
        assertEquals(R.drawable.icon_fraction_numerator, icon(screen, R.id.btnFraction));
        screen.press("1 frac");
        assertEquals(R.drawable.icon_fraction, icon(screen, R.id.btnFraction));
        assertEquals("\\frac{1}{4}", screen.input());
        // 1/4 + 1 = 5/4, and the result stays a fraction.
        assertEquals(shown("\\frac{5}{4}"), screen.press("+ 1 calc").result());

        screen = CalculatorScreen.agreed().press("2 index");
        assertEquals(R.drawable.icon_index_n, icon(screen, R.id.btnIndex));
        screen.press("3 index");
        assertEquals(R.drawable.icon_index, icon(screen, R.id.btnIndex));
        // 2^3 + 1 = 9, which shows the second index press closes the exponent before + is typed.
        assertEquals(shown("9"), screen.press("+ 1 calc").result());
        screen = CalculatorScreen.agreed().press("2 index 3 index calc");
        assertEquals(shown("8"), screen.result());
        // The process view's last line is "->" followed by the result.
        assertTrue(screen.text(R.id.process).endsWith("\n->" + shown("8")));
        assertEquals(shown("25"), CalculatorScreen.agreed().press("( 2 + 3 ) index 2 index calc").result());
        // "frac 3 frac 2 frac" is 2/3, because the denominator comes first, and (2/3)^2 = 4/9.
        assertEquals(shown("\\frac{4}{9}"), CalculatorScreen.agreed().press("frac 3 frac 2 frac index 2 index calc").result());
        // Backspace inside an open exponent, then index again, must still lead to a result of 3
        // with these keys.
        assertEquals(shown("3"), CalculatorScreen.agreed().press("2 index back index + 1 calc").result());

        screen = CalculatorScreen.agreed().press("x index");
        int red = screen.activity.getColor(R.color.red);
        // After "x index" only the square is allowed, so the 2 key is marked red.
        assertEquals(red, color(screen, R.id.btn2));
        screen.press("3");
        // A 3 typed in an exponent of x shows this toast and adds nothing to the input.
        assertEquals("本程序最高支持为一元二次方程，所输入已超出范围，此处只能输入2，...", screen.toast());
        screen.press("2");
        assertEquals("x^{2}", screen.input());
        assertEquals(screen.activity.getColor(R.color.white), color(screen, R.id.btn2));
        assertEquals(R.drawable.icon_index, icon(screen, R.id.btnIndex));
    }

    /**
     * Division results are kept as fractions, so 7 ÷ 2 gives 7/2, and = computes like calc when
     * there is no x.
     */
    @Test
    public void arithmeticShowsItsSteps() {
        assertEquals(shown("3.75"), CalculatorScreen.agreed().press("1 . 5 + 2 . 2 5 calc").result());
        assertEquals(shown("\\frac{7}{2}"), CalculatorScreen.agreed().press("7 ÷ 2 =").result());

        // Each pair holds the keys typed before calc and the expected result. For example,
        // ((1+2)×(3+4))^2 = 21^2 = 441, and "frac 3 frac 2 × ( 1 + 1 ) frac" is 4/3, because the
        // denominator 3 is typed first.
        String[][] values = {{"( ( 1 + 2 ) × ( 3 + 4 ) ) index 2 index", "441"}, {"( 1 - 3 ) + 2 + 4", "4"},
                {"frac 3 frac 2 × ( 1 + 1 ) frac", "\\frac{4}{3}"}, {"frac 2 frac ( - 1 + 3 ) frac", "1"},
                {"frac 2 ( 1 + 3 ) frac 1 frac", "\\frac{1}{8}"}, {"1 . 1 index 1 0 index", "2.5937424601"},
                {"frac 7 frac 1 frac index 1 9 index", "\\frac{1}{11398895185373143}"}, {"- 2 frac 3 frac 1 frac + 3", "\\frac{2}{3}"},
                {"frac 3 frac 2 frac index 1 + 1 index", "\\frac{4}{9}"}, {"( frac 3 frac 2 frac index 2 index + 1 ) index 2 index", "\\frac{169}{81}"}};
        for (String[] c : values) {
            // The keys are passed as the assertion message, so a failure names its case.
            assertEquals(c[0], shown(c[1]), CalculatorScreen.agreed().press(c[0] + " calc").result());
        }
        CalculatorScreen screen = CalculatorScreen.agreed().press("( 1 + 2 ) × 3 calc");
        assertEquals(shown("9"), screen.result());
        // Each step is a line that begins with "->", lines are separated by "\n", and each token
        // is wrapped on its own: (1+2)×3, then 3×3, then 9.
        assertEquals("->" + shown("(") + shown("1") + shown("+") + shown("2") + shown(")") + shown("×") + shown("3")
                + "\n->" + shown("3") + shown("×") + shown("3") + "\n->" + shown("9"), screen.text(R.id.process));
    }

    @Test
    public void inputErrorsShowAToastAndNoResult() {
        // Each pair holds the keys, calc included, and the toast they must raise. Unmatched
        // brackets, a trailing operator, a missing or empty side of =, and three factors of x are
        // all rejected.
        String[][] cases = {
                {"1 ÷ 0 calc", "报错：除数不能为0..."},
                {"1 + calc", "格式错误：最后一位为符号 +，应去掉此符号."},
                {"( 1 + 2 calc", "格式错误：左括号 ( 多于右括号 )，两者不匹配，请重新输入..."},
                {"1 + 2 ) calc", "格式错误：左括号 ( 少于右括号 )，两者不匹配，请重新输入..."},
                {"x + 1 calc", "方程式格式错误：没有等号，不能解方程，请重新输入..."},
                {"x + 1 = calc", "方程式格式错误：等号右边没有式子，不能解方程，请重新输入..."},
                {"( x + 1 ) ( x + 2 ) ( x + 3 ) = 0 calc", "超过一元二次方程，本应用最高支持为一元二次方程，请重新输入..."},
        };
        for (String[] c : cases) {
            CalculatorScreen screen = CalculatorScreen.agreed().press(c[0]);
            assertEquals(c[0], c[1], screen.toast());
            // On an error the result view stays an empty string, without the wrapper that C
            // leaves.
            assertEquals(c[0], "", screen.result());
        }
    }

    @Test
    public void linearEquation() {
        CalculatorScreen screen = CalculatorScreen.agreed().press("2 × x + 1 = 7 calc");
        // The answer is three wrapped tokens, x, = and the value: 2x+1=7 gives 2x=6, then x=3.
        assertEquals(shown("x") + shown("=") + shown("3"), screen.result());
        assertTrue(screen.text(R.id.process).contains("\n->" + shown("2x") + shown("=") + shown("6") + "\n"));
        // These cases all have a negative or bracketed x term. For example, -2(x+1)=4 gives
        // -2x-2=4, then -2x=6, then x=-3.
        String[][] negativeX = {{"- 3 x = 9 calc", "-3"}, {"x + 1 = - x + 5 calc", "2"}, {"- x + 3 = 0 calc", "3"},
                {"- 2 x + 3 x = 5 calc", "5"}, {"- x + 3 = 2 x calc", "1"}, {"- ( x + 1 ) = 3 calc", "-4"}, {"- 2 ( x + 1 ) = 4 calc", "-3"},
                {"( - x + 2 ) = 4 calc", "-2"}, {"- frac 2 frac 1 frac x = 3 calc", "-6"}};
        for (String[] c : negativeX) {
            assertEquals(c[0], shown("x") + shown("=") + shown(c[1]), CalculatorScreen.agreed().press(c[0]).result());
        }
        screen = CalculatorScreen.agreed().press("2 + 3 ( 2 × 2 + x ) = 2 0 calc");
        // Removing the join between adjacent wrapped tokens lets the process be searched as plain
        // text: 2+3(2×2+x)=20 expands to 2+12+3x=20, then 3x=20-2-12.
        assertTrue(screen.text(R.id.process).replace(" $$$$ \\Large ", "").contains("3x=20-2-12"));
    }

    /**
     * Each solving path writes its roots in its own exact format: ", " for square-root solving,
     * "," for the formula, " , " in some bracket cases, and "x  = 0" for a double root. The tests
     * pin each string as it is.
     */
    @Test
    public void quadraticEquationsBySquareRootFormulaAndExpansion() {
        assertEquals(shown("x_1=2, x_2=-2"), CalculatorScreen.agreed().press("x index 2 - 4 = 0 calc").result());
        assertEquals(shown("x_1=2, x_2=-2"), CalculatorScreen.agreed().press("- x index 2 + 4 = 0 calc").result());
        assertEquals(shown("x_1=2, x_2=-2"), CalculatorScreen.agreed().press("4 - x index 2 = 0 calc").result());
        assertEquals(shown("x  = 0"), CalculatorScreen.agreed().press("- x index 2 = 0 calc").result());
        assertEquals(shown("x_1=2, x_2=-2"), CalculatorScreen.agreed().press("- 2 x index 2 = - 8 calc").result());
        assertEquals(shown("x_1=\\frac{3}{2} , x_2=-\\frac{3}{2} "),
                CalculatorScreen.agreed().press("- x index 2 + frac 4 frac 9 frac = 0 calc").result());
        assertEquals(shown("x_1=0,x_2=1"), CalculatorScreen.agreed().press("x - x index 2 = 0 calc").result());
        assertEquals(shown("x_1=2,x_2=3"), CalculatorScreen.agreed().press("- x index 2 + 5 x - 6 = 0 calc").result());
        assertEquals(shown("x_1=3,x_2=-2"), CalculatorScreen.agreed().press("- x + x index 2 - 6 = 0 calc").result());
        // 3x²-6x-2=0 has b²-4ac = 36+24 = 60, so x = (6±√60)/6 = (3±√15)/3.
        assertEquals(shown("x_1=\\frac{3+\\sqrt{15}}{3},x_2=\\frac{3-\\sqrt{15}}{3}"),
                CalculatorScreen.agreed().press("3 x index 2 - 6 x - 2 = 0 calc").result());
        assertEquals(shown("x_1=3,x_2=-2"), CalculatorScreen.agreed().press("( x + 2 ) ( x - 3 ) = 0 calc").result());
        assertEquals(shown("x_1=-1,x_2=2"), CalculatorScreen.agreed().press("( - x + 2 ) ( x + 1 ) = 0 calc").result());
        assertEquals(shown("x_1=1,x_2=-2"), CalculatorScreen.agreed().press("- ( - x + 1 ) ( x + 2 ) = 0 calc").result());
        assertEquals(shown("x_1=0,x_2=3"), CalculatorScreen.agreed().press("- ( x - 3 ) x = 0 calc").result());
        CalculatorScreen plusProduct = CalculatorScreen.agreed().press("5 + ( - x + 1 ) ( x + 2 ) = 0 calc");
        // Expanding gives -x²-x+7=0, so a=-1 and b=-1, and x = (1±√29)/(-2) keeps the negative
        // denominator.
        assertEquals(shown("x_1=\\frac{1+\\sqrt{29}}{-2},x_2=\\frac{1-\\sqrt{29}}{-2}"), plusProduct.result());
        // After the token joins are removed, no step may contain a doubled minus sign.
        assertFalse(plusProduct.text(R.id.process).replace(" $$$$ \\Large ", "").contains("--"));
        assertEquals(shown("x_1=-1 , x_2=3"), CalculatorScreen.agreed().press("( - x + 1 ) index 2 = 4 calc").result());
        assertEquals(shown("x_1=3, x_2=-1"), CalculatorScreen.agreed().press("3 ( x - 1 ) index 2 = 1 2 calc").result());
        assertEquals(shown("x_1=3, x_2=-1"), CalculatorScreen.agreed().press("- 3 + 7 + ( x - 1 ) index 2 = 8 calc").result());
        assertEquals(shown("x_1=3, x_2=-1"), CalculatorScreen.agreed().press("- 3 - 1 + ( x - 1 ) index 2 = 0 calc").result());
        CalculatorScreen squareRoot = CalculatorScreen.agreed().press("2 ( x - 3 ) index 2 - 1 8 = 0 calc");
        // 2(x-3)²-18=0 gives (x-3)²=9, so x-3=±3 and the roots are 6 and 0.
        assertEquals(shown("x_1=6, x_2=0"), squareRoot.result());
        assertFalse(squareRoot.text(R.id.process).contains("--"));
        assertEquals(shown("x_1=2, x_2=-2"), CalculatorScreen.agreed().press("1 . 5 x index 2 = 6 calc").result());
        assertEquals(shown("x_1=3, x_2=-1"), CalculatorScreen.agreed().press("frac 2 frac 1 frac ( x - 1 ) index 2 = 2 calc").result());
        assertEquals(shown("x_1=1.5,x_2=0"), CalculatorScreen.agreed().press("x index 2 - 1 . 5 x = 0 calc").result());
        assertEquals(shown("x_1=4,x_2=-2"), CalculatorScreen.agreed().press("frac 2 frac 1 frac x index 2 - x - 4 = 0 calc").result());
        assertEquals(shown("x_1=0.5,x_2=0"), CalculatorScreen.agreed().press("x index 2 - frac 2 frac 1 frac x = 0 calc").result());
        assertEquals(shown("x_1=-2,x_2=4"), CalculatorScreen.agreed().press("- 0 . 5 x index 2 + x + 4 = 0 calc").result());
        assertEquals(shown("x_1=3, x_2=-1"), CalculatorScreen.agreed().press("( - frac 2 frac 1 frac ) ( x - 1 ) index 2 = - 2 calc").result());
        assertEquals(shown("x_1=\\frac{-3+\\sqrt{17}}{2},x_2=\\frac{-3-\\sqrt{17}}{2}"),
                CalculatorScreen.agreed().press("- ( x + 1 ) + ( x + 2 ) index 2 = 5 calc").result());
        // Each pair holds the keys and the exact roots. For (x+1)² = frac 4 frac 9 frac, the right
        // side is 9/4, so x+1=±3/2 gives 1/2 and -5/2.
        String[][] roots = {{"1 0 - x index 2 + 3 x index 2 = 1 8", "x_1=2, x_2=-2"}, {"x index 2 × 2 × 3 = 2 4", "x_1=2, x_2=-2"},
                {"frac 2 frac 1 frac x index 2 + frac 2 frac 3 frac x index 2 = 8", "x_1=2, x_2=-2"},
                {"( 2 x + 2 ) index 2 = 1 6", "x_1=1 , x_2=-3"}, {"( - 3 + x ) index 2 = 4", "x_1=5, x_2=1"},
                {"( x + 1 ) index 2 = frac 4 frac 9 frac", "x_1=\\frac{1}{2}, x_2=\\frac{-5}{2}"},
                {"( x + 1 ) index 2 = frac 4 frac 3 frac", "x_1=\\frac{\\sqrt{3}-2}{2}, x_2=\\frac{-\\sqrt{3}-2}{2}"}};
        for (String[] c : roots) {
            assertEquals(c[0], shown(c[1]), CalculatorScreen.agreed().press(c[0] + " calc").result());
        }
    }

    @Test
    public void hiddenCodesOpenTheVersionDialogAndTheAutomaticTest() {
        CalculatorScreen screen = CalculatorScreen.agreed().press("6 9 5");
        screen.view(R.id.btnDot).performLongClick();
        screen.view(R.id.btnEquel).performLongClick();
        // With the input 695, neither long press opens the version dialog or the test keys.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SettingDialog);
        screen.assertVisibility(View.GONE, R.id.btnTestResult);

        // Appending 0 makes the input 6950, and a long press of . then shows the version dialog.
        screen.press("0").view(R.id.btnDot).performLongClick();
        screen.assertVersionShown();

        // With 6950 still entered, a long press of = starts the automatic test.
        screen.view(R.id.btnEquel).performLongClick();
        screen.assertVisibility(View.VISIBLE, TEST_KEYS);
    }

    @Test
    public void automaticTestPassesEveryCaseAndLeavesWithEsc() {
        CalculatorScreen screen = CalculatorScreen.agreed().press("6 9 5 0");
        screen.view(R.id.btnEquel).performLongClick();
        screen.view(R.id.btnPrev).performClick();
        // Prev on the first case shows the same end toast as the last case, and the first case's
        // result is -8/5.
        assertEquals("已经是最后一条了...", screen.toast());
        assertEquals(shown("\\frac{-8}{5}"), screen.result());
        // The Prev toast is cleared so that the assertNull checks inside the loop see only toasts
        // raised while stepping.
        ShadowToast.reset();
        int white = screen.activity.getColor(R.color.white);
        // Walks all 13 cases, checking that each is marked 正确 in white. Next is pressed only 12
        // times, so the loop stops on the last case.
        for (int item = 0; item < 13; item++) {
            assertEquals("case " + (item + 1), "正确", screen.text(R.id.btnTestResult));
            assertEquals("case " + (item + 1), white, color(screen, R.id.btnTestResult));
            if (item < 12) {
                assertNull(screen.toast());
                screen.view(R.id.btnNext).performClick();
            }
        }
        // Arriving at case 13 already shows the end toast, which is why no toast is expected
        // before each earlier Next.
        assertEquals("已经是最后一条了...", screen.toast());
        assertEquals(shown("x_1=-15+\\sqrt{226},x_2=-15-\\sqrt{226}"), screen.result());

        screen.view(R.id.btnESC).performClick();
        screen.assertVisibility(View.GONE, TEST_KEYS);
        // ESC hides the test keys and resets the input to "0".
        assertEquals("0", screen.input());
    }
}
