/*
 * Simplifies an equation held as parallel token lists, one level of the expression at a time.
 * symbolRemoveRichText holds the plain tokens, symbol holds the same tokens wrapped as LaTeX for
 * display, and equationPolynomialList holds a working copy of the span being simplified.
 * simplifyParentheses first folds every × and ÷, then sorts the span, then merges + and -- pairs
 * of like terms. Each fold replaces the left operand with the result and removes the operator and
 * right operand, so all lists must stay index-aligned.
 */
package com.ralbelio.mycalculator;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.ralbelio.mycalculator.policylib.Policy;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Besides the simplifier, the activity listens for policy rule and click events and for view
 * clicks.
 */
public class MainActivity extends AppCompatActivity implements Policy.RuleListener, Policy.PolicyClick, View.OnClickListener {
    ArrayList symbol = new ArrayList<>();//儲存原公式
    ArrayList symbolRemoveRichText = new ArrayList<>();//儲存去掉RichText公式
    /**
     * Working copy of the tokens inside the span; it is rebuilt from symbolRemoveRichText at the
     * end of every simplifyParentheses call.
     */
    ArrayList equationPolynomialList = new ArrayList<>();
    boolean isRemoveParentheses = false;//是否為刪除()後的公式,預設不是

    /**
     * 該方法用於多項式化簡
     *
     * @param start 起始位置
     * @param end   結束位置
     */
    private void simplifyParentheses(int start, int end) {
        //判斷是否有 × ÷的情況
        Pattern patternMAndD = Pattern.compile("×|÷");
        // Set once any fold happens, so the display is refreshed through setProcessText.
        boolean isX = false;
        String mathematical = "";
        int index = 0;
        // The loop ends only when every × and ÷ has been folded away, because each pass removes
        // one operator.
        while (equationPolynomialList.contains("×") || equationPolynomialList.contains("÷")) {
            Matcher matcher = patternMAndD.matcher(String.join("", equationPolynomialList));
            if (matcher.find()) {
                if ("×".equals(matcher.group(0))) {
                    index = equationPolynomialList.indexOf("×");
                    mathematical = "×";
                } else if ("÷".equals(matcher.group(0))) {
                    index = equationPolynomialList.indexOf("÷");
                    mathematical = "÷";
                }
                //index 為在 equationPolynomialList 中的位置, textIndex 為在 symbolRemoveRichText 中的位置
                int textIndex;
                if (isRemoveParentheses) {
                    isX = true;
                    // The working list starts just after the token at start, so list position 0
                    // maps to start + 1 in symbolRemoveRichText; for example, with start 2, index
                    // 1 maps to textIndex 4.
                    textIndex = index + start + 1;
                } else {
                    isX = true;
                    textIndex = index;
                }
                String xGroup2 = symbolRemoveRichText.get(textIndex - 1).toString();
                String xGroup4 = symbolRemoveRichText.get(textIndex + 1).toString();
                // Two plain numbers are evaluated by basicMathematicalOperation, while a pair
                // holding x is combined symbolically through equationOperation.
                if (!xGroup2.contains("x") && !xGroup4.contains("x")) {
                    basicMathematicalOperation(mathematical, textIndex);
                    equationPolynomialList.set(index - 1, symbolRemoveRichText.get(index - 1));
                    equationPolynomialList.remove(((index) + 1));//移除第三個
                    equationPolynomialList.remove(((index)));//移除第二個
                } else {//捕捉到有x的情況
                    String result = equationOperation(xGroup2, xGroup4, mathematical);
                    symbolRemoveRichText.set((textIndex - 1), result);
                    symbol.set((textIndex - 1), "$$ \\Large " + result + " $$");
                    equationPolynomialList.set(index - 1, result);
                    // The higher index is removed first so that the lower index still points at
                    // the operator.
                    symbolRemoveRichText.remove((textIndex + 1));//移除第三個
                    symbolRemoveRichText.remove((textIndex));//移除第二個
                    symbol.remove((textIndex + 1));//移除第三個
                    symbol.remove((textIndex));//移除第二個
                    equationPolynomialList.remove(((index) + 1));//移除第三個
                    equationPolynomialList.remove(((index)));//移除第二個
                }
                // Three tokens collapsed into one, so the span end moves left by two.
                end = end - 2;
            }

        }
        if (isX) {
            setProcessText(bigToE(symbol));
        }
        if (isRemoveParentheses) {
            // The span is sorted only when it holds more than a single operation between its
            // bounds.
            if (end - start > 4) {
                if (equationSort(start + 1, end - 1)) {
                    Log.i("vito", "simplifyParentheses: ");
                }
            }
        } else {
            if (equationSort(start, end)) {
                setProcessText(bigToE(symbol));
            }
            // Without parentheses, the whole equation is the span.
            end = symbolRemoveRichText.size();
        }

        int index1 = 0;
        //這個後面加起來是為了整理過後更方便計算
        for (int i = start + 1; i < end; i++) {
            // Addition and subtraction are scanned after all multiplication and division are gone,
            // and "--" is the token used for minus.
            Pattern patternPAndM = Pattern.compile("\\+|--");
            Matcher matcher;
            if (isRemoveParentheses) {
                // A new matcher is built on every pass because the lists shrink after each merge,
                // which makes earlier match positions stale.
                matcher = patternPAndM.matcher(String.join("", symbolRemoveRichText.subList(start + 1, end)));
            } else {
                matcher = patternPAndM.matcher(String.join("", symbolRemoveRichText));
            }
            //下一次查找運算符的起始位置
            int searchFrom = 0;
            while (matcher.find()) {
                Log.i("vito", "MathematicalOperation: i=" + matcher.start());
                if ("+".equals(matcher.group(0))) {
                    if (isRemoveParentheses) {
                        // findElement returns a position inside the sublist, so start + 1 is added
                        // to turn it back into an index in symbolRemoveRichText.
                        index1 = findElement(symbolRemoveRichText.subList(start + 1, end), "+", searchFrom) + start + 1;
                    } else {
                        index1 = findElement(symbolRemoveRichText, "+", searchFrom);
                    }
                    mathematical = "+";
                } else if ("--".equals(matcher.group(0))) {
                    if (isRemoveParentheses) {
                        index1 = findElement(symbolRemoveRichText.subList(start + 1, end), "--", searchFrom) + start + 1;
                    } else {
                        index1 = findElement(symbolRemoveRichText, "--", searchFrom);
                    }
                    mathematical = "--";
                }
                String xGroup2 = symbolRemoveRichText.get(index1 - 1).toString();
                searchFrom = index1 + 1;
                String xGroup4 = symbolRemoveRichText.get(index1 + 1).toString();
                // When the left operand is itself subtracted, or it is a leading negative term,
                // the operation is flipped: for a -- b + c, b and c are combined as b -- c,
                // because a - b + c equals a - (b - c).
                if ((index1 > 1 && "--".equals(symbolRemoveRichText.get((index1 - 2)).toString())) || (index1 == 1 && symbolRemoveRichText.get(index1 - 1).toString().contains("{-"))) {
                    if ("--".equals(mathematical)) {
                        mathematical = "+";
                    } else if ("+".equals(mathematical)) {
                        mathematical = "--";
                    }
                }
                // Two squared terms are merged as like terms.
                if (xGroup2.contains("x^{2}") && xGroup4.contains("x^{2}")) {
                    String result = equationOperation(xGroup2, xGroup4, mathematical);
                    symbolRemoveRichText.set(index1 - 1, result);
                    // A result containing "//" is shown as a fraction; for example, "3//4" becomes
                    // "3}{4" and is displayed as \frac{3}{4}.
                    if (result.contains("//")) {
                        String fraction = result.replace("//", "}{");
                        if (fraction.contains("(")) {
                            String bracedFraction = fraction.replace("(", "{").replace(")", "}");
                            symbol.set((index1 - 1), "$$ \\Large \\frac" + bracedFraction + " $$");
                        } else {
                            symbol.set((index1 - 1), "$$ \\Large \\frac{" + fraction + "} $$");
                        }
                    } else {
                        symbol.set((index1 - 1), "$$ \\Large " + result + " $$");
                    }
                    symbolRemoveRichText.remove((index1 + 1));//移除第三個
                    symbolRemoveRichText.remove((index1));//移除第二個
                    symbol.remove((index1 + 1));//移除第三個
                    symbol.remove((index1));//移除第二個
                } else if (xGroup2.contains("x") && xGroup4.contains("x")
                        && !xGroup2.matches(".*(x|\\(x\\)|\\(.*x.*\\))\\^\\{2\\}.*") && !xGroup4.matches(".*(x|\\(x\\)|\\(.*x.*\\))\\^\\{2\\}.*")) {
                    String result = equationOperation(xGroup2, xGroup4, mathematical);
                    if (result.contains("//")) {
                        String fraction = result.replace("//", "}{");
                        if (fraction.contains("(")) {
                            String bracedFraction = fraction.replace("(", "{").replace(")", "}");
                            symbol.set((index1 - 1), "$$ \\Large \\frac" + bracedFraction + " $$");
                        } else {
                            symbol.set((index1 - 1), "$$ \\Large \\frac{" + fraction + "} $$");
                        }
                    } else {
                        symbol.set((index1 - 1), "$$ \\Large " + result + " $$");
                    }
                    // A negative result after a minus becomes a positive term after a plus, so a
                    // -- (-2x) is shown as a + 2x. Every "-" in the result is removed.
                    if (index1 > 1 && result.contains("-") && "--".equals(symbolRemoveRichText.get((index1 - 2)))) {
                        symbolRemoveRichText.set((index1 - 2), "+");
                        symbolRemoveRichText.set((index1 - 1), result.replace("-", ""));
                        symbol.set((index1 - 2), "$$ \\Large + $$");
                        symbol.set((index1 - 1), symbol.get(index1 - 1).toString().replace("-", ""));
                    } else if (index1 > 1 && result.contains("-") && "+".equals(symbolRemoveRichText.get((index1 - 2)))) {
                        symbolRemoveRichText.set((index1 - 2), "--");
                        symbolRemoveRichText.set((index1 - 1), result.replace("-", ""));
                        symbol.set((index1 - 2), "$$ \\Large - $$");
                        symbol.set((index1 - 1), symbol.get(index1 - 1).toString().replace("-", ""));
                    } else {
                        symbolRemoveRichText.set((index1 - 1), result);
                    }
                    symbolRemoveRichText.remove((index1 + 1));//移除第三個
                    symbolRemoveRichText.remove((index1));//移除第二個
                    symbol.remove((index1 + 1));//移除第三個
                    symbol.remove((index1));//移除第二個
                } else if ((xGroup2.contains("x") && !xGroup4.contains("x")) || (!xGroup2.contains("x") && xGroup4.contains("x"))
                        || (xGroup2.contains("x^{2}") && !xGroup4.contains("x^{2}")) || (!xGroup2.contains("x^{2}") && xGroup4.contains("x^{2}"))) {
                    //無法合併,繼續查找下一個運算符
                    if (isRemoveParentheses) {
                        // The search position is relative to the sublist here, unlike the absolute
                        // index1 + 1 set above.
                        searchFrom = index1 - start + 1;
                    }
                    continue;
                } else if (!xGroup2.contains("x") && !xGroup4.contains("x") && !xGroup2.contains("x^{2}") && !xGroup4.contains("x^{2}")) {//不是X,沒有X^{2}
                    // Both operands are plain numbers, so they are evaluated directly.
                    basicMathematicalOperation(mathematical, index1);
                }
                // After any merge, the span shrinks by two and the while loop is left with break.
                // The outer loop then rescans the changed lists from the start.
                end = end - 2;
                i = start + 1;
                isX = true;
                break;
            }
        }
        if (isX) {
            //檢查特殊情況,如= -(100)刪除"(  )"
            if (symbol.size() == 3 && symbol.get(0).toString().contains("x") && symbol.get(1).toString().contains("=") && symbol.get(2).toString().contains("(-")) {
                String xGroup2 = symbol.get(2).toString().replace("(", "");
                xGroup2 = xGroup2.replace(")", "");
                symbol.set(2, xGroup2);
            }
            setProcessText(bigToE(symbol));
        }
        // Only the tokens strictly between start and the updated end are copied back, so the
        // working list reflects the simplified span.
        equationPolynomialList.clear();//清空存儲式子
        for (int j = start + 1; j < end; j++) {//遍歷
            equationPolynomialList.add(symbolRemoveRichText.get(j));
        }
    }

}
