/*
 * Simplifies a tokenized expression held in two parallel lists: symbolRemoveRichText holds plain
 * tokens, and symbol holds the same tokens wrapped as LaTeX for display. optimizeTwoXEquation
 * works in three passes: parenthesized groups without x first, then × and ÷, then + and the "--"
 * minus token. Each pass rewrites both lists in place and refreshes the shown text through
 * setProcessText(bigToE(symbol)). Terms containing x are merged by equationOperation, which
 * returns "NG" when it cannot merge them.
 */
package com.ralbelio.mycalculator;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.ralbelio.mycalculator.policylib.Policy;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements Policy.RuleListener , Policy.PolicyClick, View.OnClickListener {
    /**
     * Must stay index-aligned with symbolRemoveRichText, so every set and remove below is applied
     * to both lists at the same index.
     */
    ArrayList symbol = new ArrayList();
    /**
     * 運算式;
     */
    ArrayList symbolRemoveRichText = new ArrayList();
    /**
     * Buffers the tokens read since the most recent "(", so a closing ")" always sees only the
     * innermost group.
     */
    ArrayList equationPolynomialList = new ArrayList();

    /**
     * 先除乘後加減
     */
    private void optimizeTwoXEquation() {
        int x = 0;
        for (int i = 0; i < symbolRemoveRichText.size(); i++) {
            if ("(".equals(symbolRemoveRichText.get(i))) {
                equationPolynomialList.clear();
                // Remembers the latest "(" so that x + 1 is the index of the group's first token
                // when it is evaluated.
                x = i;
            } else if (")".equals(symbolRemoveRichText.get(i))) {
                String s = String.join("", equationPolynomialList);
                if (s.contains("x")) {
                    Log.i("vito", "equationOptimize: ");
                } else {
                    MathematicalOperation(equationPolynomialList, x + 1);
                    setProcessText(bigToE(symbol));
                    equationPolynomialList.clear();
                    // The group has been collapsed and the list shortened, so the scan restarts;
                    // after the loop increment i is 0. Groups containing x are skipped and the
                    // scan simply continues.
                    i = -1;
                }
            } else {
                equationPolynomialList.add(symbolRemoveRichText.get(i));
            }
        }

        Log.i("vito", "dirtOpenSquareWay: ");
        boolean b = false;
        for (int i = 0; i < symbolRemoveRichText.size(); i++) {
            if ("×".equals(symbolRemoveRichText.get(i)) ||
                    "÷".equals(symbolRemoveRichText.get(i))) {

                // Relies on an operator never being the first or last token, since both neighbours
                // are read unchecked.
                String firstNum = symbolRemoveRichText.get(i - 1).toString();
                String lastNum = symbolRemoveRichText.get(i + 1).toString();

                if (!firstNum.contains("x") && lastNum.contains("x") && "÷".equals(symbolRemoveRichText.get(i))) {
                    // a number divided by an x term is left as it is
                } else if (firstNum.contains("x") || lastNum.contains("x")) {
                    String value = equationOperation(firstNum, lastNum, symbolRemoveRichText.get(i).toString());
                    if (!"NG".equals(value)) {
                        symbolRemoveRichText.set(i - 1, value);
                        symbol.set(i - 1, "$$ \\Large " + value + " $$");
                        // The higher index is removed first so the lower one is not shifted; for
                        // [2x, ×, 3] the result goes to index 0, then indexes 2 and 1 are dropped.
                        symbolRemoveRichText.remove(i + 1);
                        symbolRemoveRichText.remove(i);
                        symbol.remove(i + 1);
                        symbol.remove(i);
                    }
                } else {
                    basicMathematicalOperation(symbolRemoveRichText.get(i).toString(), i);
                    // Restarts the scan from the beginning, and b records that the display needs a
                    // refresh after the loop.
                    i = -1;
                    b = true;
                }
            }
        }
        if (b) {
            setProcessText(bigToE(symbol));
        }

        b = false;
        for (int i = 0; i < symbolRemoveRichText.size(); i++) {
            if ("+".equals(symbolRemoveRichText.get(i)) || "--".equals(symbolRemoveRichText.get(i))) {
                String firstNum = symbolRemoveRichText.get(i - 1).toString();
                String lastNum = symbolRemoveRichText.get(i + 1).toString();
                String add = symbolRemoveRichText.get(i).toString();
                // after a preceding minus the sign of this operation is flipped
                if ((i > 1 && "--".equals(symbolRemoveRichText.get(i - 2).toString())) || (i == 1 && symbolRemoveRichText.get(i - 1).toString().contains("{-"))) {
                    if (!"--".equals(add)) {
                        if ("+".equals(add)) {
                            add = "--";
                        }
                    } else {
                        add = "+";
                    }
                }
                if (firstNum.contains("x") && lastNum.contains("x")) {
                    String value = equationOperation(firstNum, lastNum, symbolRemoveRichText.get(i).toString());
                    // Besides "NG", an empty result also leaves the tokens unchanged.
                    if (!"NG".equals(value) && !"".equals(value)) {
                        symbolRemoveRichText.set(i - 1, value);
                        symbol.set(i - 1, "$$ \\Large " + value + " $$");
                        symbolRemoveRichText.remove(i + 1);
                        symbolRemoveRichText.remove(i);
                        symbol.remove(i + 1);
                        symbol.remove(i);
                    }
                } else if (firstNum.contains("x") || lastNum.contains("x")) {
                    // a number and an x term are left as they are
                } else {
                    basicMathematicalOperation(add, i);
                    i = -1;
                    b = true;
                }
            }
        }
        if (b) {
            setProcessText(bigToE(symbol));
        }
    }

}
