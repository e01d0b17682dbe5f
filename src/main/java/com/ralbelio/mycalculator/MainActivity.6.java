/*
 * Solves a quadratic equation by taking square roots directly, and records every step for display.
 * The work happens on two parallel lists that share slot positions: 0 is the left side, 1 is "=",
 * and 2 is the right side. symbolRemoveRichText holds plain working text in its own notation:
 * "a//b" for a fraction, "[a,-a]" for a plus/minus pair, and "sqrt{n}" for a root. symbol holds
 * the matching LaTeX for each slot. After each change, bigToE and setProcessText redisplay symbol.
 * The steps run in this order: move terms so only the square stays on the left, divide by its
 * coefficient, check the sign, take the root, move the constant across, divide by the coefficient
 * of x, and then build x_1 and x_2 into slot 0 of symbol.
 */
package com.ralbelio.mycalculator;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daquexian.flexiblerichtextview.FlexibleRichTextView;
import com.ralbelio.mycalculator.policylib.Policy;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Acts as a listener for Policy rules and clicks and for view clicks. The quadratic solving shown
 * here works only on the two lists and the two text views.
 */
public class MainActivity extends AppCompatActivity implements Policy.RuleListener, Policy.PolicyClick, View.OnClickListener {
    /**
     * Heading above the rendered working; the no-solution paths set it to a message saying a
     * negative number has no square root.
     */
    private TextView resultText;
    /**
     * Renders the LaTeX strings that bigToE builds from symbol. The no-solution paths set it
     * directly.
     */
    private FlexibleRichTextView result;
    /**
     * LaTeX form of each equation slot, with each entry wrapped as "$$ \Large ... $$". Its indices
     * must stay aligned with symbolRemoveRichText until the final step folds everything into slot
     * 0.
     */
    ArrayList symbol = new ArrayList<>();
    /**
     * Plain-text form of the same slots, which the solving steps parse and rewrite. Fractions are
     * "n//d", plus/minus pairs are "[a,-a]" and roots are "sqrt{n}".
     */
    ArrayList symbolRemoveRichText = new ArrayList<>();
    boolean isRemoveParentheses = false;
    /**
     * Set to false when the equation has no real solution, so callers can tell a failed solve from
     * a finished one.
     */
    boolean isCalcSucess = true;
    
    /**
     * 用直接开平方法解一元二次方程
     */
    private void dirtOpenSquareWay() {
        ArrayList open = new ArrayList();
        // When canOpenSquare is false, the method does nothing and leaves both lists untouched.
        if (canOpenSquare()) {
            //优化开根数据格式
            optimizeTwoXEquation();
            isRemoveParentheses = false;
            //把不含平方式的项移到右边
            while (isHaveLableOnLeft()) {
                // equationSort runs over the whole token range. Its result decides whether
                // anything changed, so the working is redisplayed only when it returns true.
                if (equationSort(0, symbolRemoveRichText.size() - 1)) {
                    //每次重新计算后重新显示过程
                    setProcessText(bigToE(symbol));
                }
                //除数为0时直接返回
                if (isDivisorEqualZero()) {
                    return;
                }
                // Normalizes again after each move so that isHaveLableOnLeft checks the rewritten
                // form. Without this the loop could keep seeing a term that is already gone.
                optimizeTwoXEquation();
            }
            //左边为平方式而右边为负数时，此方程无解，直接返回结果
            if (symbolRemoveRichText.size() == 3) {
                // Runs only for the bracketed-square form with exactly one "=" slot. isRE ends up
                // true when the left side cannot be negative but the right side is.
                if (symbolRemoveRichText.get(0).toString().matches(".*\\(.*x.*\\)\\^\\{2\\}.*") && "=".equals(symbolRemoveRichText.get(1))) {
                    boolean isRE = false;
                    if (symbolRemoveRichText.get(2).toString().contains("-")) {
                        // Inside this branch the sign of the whole left side comes from the
                        // coefficient. For "3x^{2}" the text left after removing x^{2} is "3",
                        // which has no minus sign, so the left side is non-negative.
                        if (symbolRemoveRichText.get(0).toString().matches(".*x\\^\\{2\\}.*")) {
                            //不带括号的形式，看x^{2}前系数的符号
                            if (symbolRemoveRichText.get(0).toString().replace("x^{2}", "").contains("-")) {
                                //系数为负数，两边同号，所以isRE是false
                                isRE = false;
                            } else {
                                //系数非负，左边非负而右边为负数，所以isRE是true
                                isRE = true;
                            }
                        } else {
                            //带括号的形式如-(x+5)^{2}，看括号前系数的符号
                            if (symbolRemoveRichText.get(0).toString().matches(".*\\(.*x.*\\)\\^\\{2\\}.*")
                                    && symbolRemoveRichText.get(0).toString().replaceAll("\\(.*x.*\\)\\^\\{2\\}", "").contains("-")) {
                                //系数为负数，两边同号，所以isRE是false
                                isRE = false;
                            } else {
                                //系数为非负数，所以isRE是true
                                isRE = true;
                            }
                        }
                        // A right side still holding a power is evaluated first, because a minus
                        // sign inside "^" text does not prove the value is negative. If the result
                        // has no minus sign, the no-solution flag is cleared.
                        if (symbolRemoveRichText.get(2).toString().contains("^")) {
                            String newSymbolTwo = calcSingleIndex(symbolRemoveRichText.get(2).toString());
                            //算出幂后右边不再是负数
                            if (!newSymbolTwo.contains("-")) {
                                isRE = false;
                            }
                            symbolRemoveRichText.set(2, newSymbolTwo);
                            // Both lists are updated together so that slot 2 keeps the same value
                            // in plain and LaTeX form.
                            symbol.set(2, "$$ \\Large " + newSymbolTwo + " $$");
                            //每次重新计算后重新显示过程
                            setProcessText(bigToE(symbol));
                        }
                        if (isRE) {
                            // The joined tokens are split on "=" to get the left-side text for the
                            // message. The message then reports that there is no solution.
                            Toast t = Toast.makeText(MainActivity.this, String.join("", symbolRemoveRichText).split("=")[0]
                                    + "为负数" + symbolRemoveRichText.get(2) + "，所以此方程无解...", Toast.LENGTH_LONG);
                            t.show();
                            resultText.setText("结果:负数不能开方, 此方程无解:");
                            result.setText(bigToE(symbol));
                            isCalcSucess = false;
                            return;
                        }
                    }
                }
            }
            //左边是 a(x+b)^{2} 或 ax^{2} 时，两边同除以系数a
            String canOpenSquareEquation_value0 = "";
            // Normalized coefficient used as the divisor, such as "-2", "-1" or "1".
            String canOpenSquareEquation_term = ""; //2或者-3
            if (symbolRemoveRichText.get(0).toString().contains("x") && symbolRemoveRichText.get(0).toString().contains("^{2}")) {
                boolean isCanOpenSquareEquation = true;
                // Unbracketed form. For "(-2)x^{2}", removing x^{2} leaves "(-2)", which becomes
                // the term "-2" once the brackets are stripped.
                if (symbolRemoveRichText.get(0).toString().matches(".*x\\^\\{2\\}.*")) {
                    //不带括号的形式，取x^{2}前的系数
                    String temp = symbolRemoveRichText.get(0).toString().replace("x^{2}", "");
                    // An empty remainder means the coefficient is 1, so no division step is shown.
                    if ("".equals(temp)) {
                        //系数为1，不需要除
                        canOpenSquareEquation_term = "1";
                        isCanOpenSquareEquation = false;
                    } else {
                        // These spellings are all treated as a coefficient of -1, so they go
                        // through divide instead of FractionalCalc.
                        if ("-".equals(temp) || "(-1)".equals(temp) || "--1".equals(temp) || "(--1)".equals(temp)) {
                            canOpenSquareEquation_term = "-1";
                        } else {
                            canOpenSquareEquation_term = temp.replace("(", "").replace(")", "");
                        }
                    }
                    canOpenSquareEquation_value0 = temp;
                } else {
                    //带括号的形式如-(x+5)^{2}，取括号前的系数
                    if (symbolRemoveRichText.get(0).toString().matches(".*\\(.*x.*\\)\\^\\{2\\}.*")) {
                        // Bracketed form. For "2(x-1)^{2}" the regex removes "(x-1)^{2}", and the
                        // remainder "2" becomes the coefficient.
                        String temp = symbolRemoveRichText.get(0).toString().replaceAll("\\(.*x.*\\)\\^\\{2\\}", "");
                        if ("".equals(temp)) {
                            //系数为1，不需要除
                            canOpenSquareEquation_term = "1";
                            isCanOpenSquareEquation = false;
                        } else {
                            if ("-".equals(temp) || "(-1)".equals(temp) || "--1".equals(temp) || "(--1)".equals(temp)) {
                                canOpenSquareEquation_term = "-1";
                            } else {
                                canOpenSquareEquation_term = temp.replace("(", "").replace(")", "");
                            }
                        }
                        canOpenSquareEquation_value0 = temp;
                    }
                }
                // The flag is false only when the coefficient was found to be 1.
                if (isCanOpenSquareEquation) {
                    // Dividing by -1 removes the sign text from the left and flips the sign of the
                    // right side.
                    if ("-1".equals(canOpenSquareEquation_term)) {
                        //系数为-1时，两边同除以-1
                        symbolRemoveRichText.set(0, symbolRemoveRichText.get(0).toString().replaceFirst(canOpenSquareEquation_value0, ""));
                        String rightValue = divide(symbolRemoveRichText.get(2).toString(), canOpenSquareEquation_term);
                        symbolRemoveRichText.set(2, rightValue);
                        symbol.set(0, "$$ \\Large " + symbolRemoveRichText.get(0).toString().replaceFirst(canOpenSquareEquation_value0, "") + " $$");
                        symbol.set(2, "$$ \\Large " + rightValue + " $$");
                        setProcessText(bigToE(symbol));
                    } else if (isNumeric(canOpenSquareEquation_term) || isNumeric(canOpenSquareEquation_term.replace("-", ""))) {
                        symbolRemoveRichText.set(0, symbolRemoveRichText.get(0).toString().replaceFirst(canOpenSquareEquation_value0, ""));
                        // The "÷" operation keeps an exact fraction. Its "n//d" result is shown as
                        // \frac{n}{d}. For example, if 8 ÷ 3 returns "8//3", the display becomes
                        // \frac{8}{3}.
                        String rightValue = FractionalCalc(symbolRemoveRichText.get(2).toString(), canOpenSquareEquation_term, "÷");
                        symbolRemoveRichText.set(2, rightValue);
                        symbol.set(0, "$$ \\Large " + symbolRemoveRichText.get(0) + " $$");
                        //结果是分数时用\\frac显示
                        if (rightValue.contains("//")) {
                            symbol.set(2, "$$ \\Large \\frac{"+rightValue.split("//")[0]+"}{"+rightValue.split("//")[1]+"} $$");
                        }else{
                            symbol.set(2, "$$ \\Large " + rightValue + " $$");
                        }
                        setProcessText(bigToE(symbol));
                    }
                }
            }
            //左边只有含x的一项而右边为0时，解为x=0，直接返回结果
            if (symbolRemoveRichText.size() == 3) {
                if (!symbolRemoveRichText.get(0).toString().matches(".*(\\+|--).*") && symbolRemoveRichText.get(0).toString().contains("x")) {
                    if ("=".equals(symbolRemoveRichText.get(1)) && "0".equals(symbolRemoveRichText.get(2))) {
                        symbol.set(0, "$$ \\Large x  = 0 $$");
                        // Slot 2 is removed before slot 1 so that index 1 still points at "=" when
                        // it is removed.
                        symbol.remove(2);
                        symbol.remove(1);
                        setProcessText(bigToE(symbol));
                        return;
                    }
                }
            }
            //=右边的数字如果是负数则无解
            String rightNumber = String.join("", symbolRemoveRichText).split("=")[1];
            //右边分数开方后的分子和分母
            String numerator = "";
            String denominator2 = "";
            // Any minus sign here means the square equals a negative number, so the solve stops
            // with no real solution.
            if (rightNumber.contains("-")) {
                Toast t = Toast.makeText(MainActivity.this, String.join("", symbolRemoveRichText).split("=")[0]
                        + "为负数" + rightNumber + "，所以此方程无解...", Toast.LENGTH_LONG);
                t.show();
                resultText.setText("结果:负数不能开方, 此方程无解:");
                result.setText(bigToE(symbol));
                isCalcSucess = false;
                return;
            } else {
                //1.右边是数字时，直接开方
                String sqrtNumber;
                String waitString = "";
                // Integers and decimals are rooted directly with BigDecimal. A fraction "n//d" is
                // handled by the later branch.
                if (isNumeric(rightNumber) || rightNumber.contains(".")) {
                    sqrtNumber = rightNumber;
                    waitString = bigDecimalSqrt(new BigDecimal(sqrtNumber));
                    //如果开方结果是一个整数
                    if (isNumeric(waitString)) {
                        // Removes the square and its outer brackets from the left, so "(x+5)^{2}"
                        // becomes "x+5". Only the first "(" and the last ")" are removed, so inner
                        // brackets stay.
                        String leftValue = symbolRemoveRichText.get(0).toString().replace("^{2}", "").replaceFirst("\\(", "");
                        leftValue = replaceLast(leftValue,"\\)","");
                        symbolRemoveRichText.set(0, leftValue);
                        // A root of 0 gives one value, so the "[0,-0]" pair is not built.
                        if ("0".equals(waitString)) {
                            //右边是0，取消 [0,-0]这种格式
                            symbolRemoveRichText.set(2, "0");
                        } else {
                            //正负平方根
                            symbolRemoveRichText.set(2, "[" + waitString + ",-" + waitString + "]");
                        }
                        leftValue = symbol.get(0).toString().replace("^{2}", "").replaceFirst("\\(", "");
                        leftValue = replaceLast(leftValue,"\\)","");
                        symbol.set(0, leftValue);
                        if ("0".equals(waitString)) {
                            //右边是0，取消 [0,-0]这种格式
                            symbol.set(2, "$$ \\Large 0 $$");
                        } else {
                            symbol.set(2, "$$ \\Large \\pm" + waitString + " $$");
                        }
                        //每次重新计算后重新显示过程
                        setProcessText(bigToE(symbol));
                    } else if (waitString.contains(".")) {
                        //2.开不尽时保留根号
                        String leftValue = symbolRemoveRichText.get(0).toString().replace("^{2}", "").replaceFirst("\\(", "");
                        leftValue = replaceLast(leftValue,"\\)","");
                        symbolRemoveRichText.set(0, leftValue);
                        //正负平方根
                        symbolRemoveRichText.set(2, "[sqrt{" + rightNumber + "}]");
                        leftValue = symbol.get(0).toString().replace("^{2}", "").replaceFirst("\\(", "");
                        leftValue = replaceLast(leftValue,"\\)","");
                        symbol.set(0, leftValue);
                        //正负平方根
                        symbol.set(2, "$$ \\Large \\pm\\sqrt{" + rightNumber + "} $$");
                        //每次重新计算后重新显示过程
                        setProcessText(bigToE(symbol));
                    }
                } else if (rightNumber.contains("//")) {
                    //3.右边是分数时，分子、分母分别开方
                    String numeratorValue = rightNumber.split("//")[0];
                    String denominatorValue = rightNumber.split("//")[1];
                    numerator = bigDecimalSqrt(new BigDecimal(numeratorValue));
                    // An irrational root is rewritten in a\sqrt{b} form using the coefficient and
                    // radicand pair that sqrtN returns. A coefficient of 1 is not written.
                    if (numerator.contains(".")) {
                        //开不尽时化为 a\sqrt{b} 的形式
                        String coefficient = sqrtN(new BigDecimal(numeratorValue)).get(0).toString();
                        String radicand = sqrtN(new BigDecimal(numeratorValue)).get(1).toString();
                        if (!"1".equals(coefficient)) {
                            numerator = coefficient + "\\sqrt{" + radicand + "}";
                        } else {
                            numerator = "\\sqrt{" + radicand + "}";
                        }
                    }
                    denominator2 = bigDecimalSqrt(new BigDecimal(denominatorValue));
                    if (denominator2.contains(".")) {
                        //开不尽时化为 a\sqrt{b} 的形式
                        String coefficient = sqrtN(new BigDecimal(denominatorValue)).get(0).toString();
                        String radicand = sqrtN(new BigDecimal(denominatorValue)).get(1).toString();
                        if (!"1".equals(coefficient)) {
                            denominator2 = coefficient + "\\sqrt{" + radicand + "}";
                        } else {
                            denominator2 = "\\sqrt{" + radicand + "}";
                        }
                    }
                    String leftValue = symbolRemoveRichText.get(0).toString().replace("^{2}", "").replaceFirst("\\(", "");
                    leftValue = replaceLast(leftValue,"\\)","");
                    symbolRemoveRichText.set(0, leftValue);
                    leftValue = symbol.get(0).toString().replace("^{2}", "").replaceFirst("\\(", "");
                    leftValue = replaceLast(leftValue,"\\)","");
                    symbol.set(0, leftValue);
                    //正负平方根
                    symbolRemoveRichText.set(2, "[" + numerator + "//" + denominator2 + ",-" + numerator + "//" + denominator2 + "]");
                    symbol.set(2, "$$ \\Large \\pm\\frac{" + numerator + "}{" + denominator2 + "} $$");
                    //每次重新计算后重新显示过程
                    setProcessText(bigToE(symbol));
                    // Rationalizes the denominator. Multiplying c\sqrt{r} by \sqrt{r} gives c×r,
                    // so the new denominator is coefficient × radicand. The numerator is
                    // multiplied by \sqrt{r} as well.
                    if (denominator2.contains("sqrt")) {
                        //分母有根号时，分子分母同乘以分母的根号部分
                        String denominatorCoefficient = sqrtN(new BigDecimal(denominatorValue)).get(0).toString();
                        String denominatorRadicand = sqrtN(new BigDecimal(denominatorValue)).get(1).toString();
                        denominator2 = basicMathematicalOperation(denominatorCoefficient, denominatorRadicand, "×");
                        // An irrational numerator takes the extra factor inside its own root, so
                        // its radicand is multiplied by r. A whole numerator just has \sqrt{r}
                        // appended.
                        if (numerator.contains("sqrt")) {
                            String numeratorCoefficient = sqrtN(new BigDecimal(numeratorValue)).get(0).toString();
                            String numeratorRadicand = basicMathematicalOperation(denominatorRadicand,
                                    sqrtN(new BigDecimal(numeratorValue)).get(1).toString(), "×");
                            if (!"1".equals(numeratorCoefficient)) {
                                numerator = numeratorCoefficient + "\\sqrt{" + numeratorRadicand + "}";
                            } else {
                                numerator = "\\sqrt{" + numeratorRadicand + "}";
                            }
                        } else {
                            numerator = numerator + "\\sqrt{" + denominatorRadicand + "}";
                        }
                        symbolRemoveRichText.set(2, "[" + numerator + "//" + denominator2 + ",-" + numerator + "//" + denominator2 + "]");
                        symbol.set(2, "$$ \\Large \\pm\\frac{" + numerator + "}{" + denominator2 + "} $$");
                        //每次重新计算后重新显示过程
                        setProcessText(bigToE(symbol));
                    }
                }
            }
            
            Log.i("vito", "dirtOpenSquareWay: ");
            //把左边的常数项移到右边
            String leftMold = symbolRemoveRichText.get(0).toString();
            String plusIndex = "";
            //逐字符拆分左边各项
            for (int i = 0; i < leftMold.length(); i++) {
                // At a "+" that follows the x-term, the term after the "+" is taken. For a left of
                // "x+3" and a right of "[2,-2]", the right becomes "[2,-2]-3" and the left becomes
                // "x".
                if (leftMold.charAt(i) == '+') {
                    //+号在x后面时，取+号后的项
                    if (plusIndex.contains("x")) {
                        plusIndex = leftMold.split("\\+")[1];
                    }
                    //移项后变号
                    if (plusIndex.contains("-")) {
                        // When the right side is exactly 0, the moved term replaces it, so the
                        // result is "-3" rather than "0-3".
                        if ("0".equals(symbolRemoveRichText.get(2))) {
                            symbolRemoveRichText.set(2, plusIndex.replace("-", ""));
                            symbol.set(2, "$$ \\Large " + plusIndex.replace("-", "") + " $$");
                        } else {
                            symbolRemoveRichText.set(2, symbolRemoveRichText.get(2) + "+" + plusIndex.replace("-", ""));
                            symbol.set(2, symbol.get(2) + "$$ \\Large +" + plusIndex.replace("-", "") + " $$");
                        }
                    } else {
                        if ("0".equals(symbolRemoveRichText.get(2))) {
                            symbolRemoveRichText.set(2, "-" + plusIndex);
                            symbol.set(2, "$$ \\Large -" + plusIndex + " $$");
                        } else {
                            symbolRemoveRichText.set(2, symbolRemoveRichText.get(2) + "-" + plusIndex);
                            symbol.set(2, symbol.get(2) + "$$ \\Large -" + plusIndex + " $$");
                        }
                    }
                    //从左边去掉该项
                    leftMold = leftMold.replace(plusIndex, "").replace("+", "");
                    symbolRemoveRichText.set(0, leftMold);
                    String symbolLeft = symbol.get(0).toString().replace(plusIndex, "").replace("+", "");
                    symbol.set(0, symbolLeft);
                    // Resetting to null marks that no term is being collected. The next "-" then
                    // starts a new negative term.
                    plusIndex = null;
                    //每次重新计算后重新显示过程
                    setProcessText(bigToE(symbol));
                } else if (leftMold.charAt(i) == '-') {
                    // A "-" that starts a term, or that follows "{", opens a new negative term
                    // instead of closing one.
                    if ((plusIndex == null) || ("{".equals(plusIndex))) {
                        plusIndex = "-";
                    } else {
                        // After the x-term, "--" means subtracting a negative value. The part
                        // after "--" is moved to the right as a positive term, and the last
                        // occurrence is removed from the left.
                        if (plusIndex.contains("x")) {
                            //x后面出现连续-号时，取--后的项
                            plusIndex = leftMold.split("--")[1];
                            if (plusIndex.contains("-")) {
                                symbolRemoveRichText.set(2, symbolRemoveRichText.get(2) + "+" + plusIndex.replace("-", ""));
                                symbol.set(2, symbol.get(2) + "$$ \\Large +" + plusIndex.replace("-", "") + " $$");
                            } else {
                                symbolRemoveRichText.set(2, symbolRemoveRichText.get(2) + "+" + plusIndex);
                                symbol.set(2, symbol.get(2) + "$$ \\Large +" + plusIndex + " $$");
                            }
                            leftMold = replaceLast(leftMold, plusIndex, "").replace("--", "");
                            symbolRemoveRichText.set(0, leftMold);
                            String symbolLeft = replaceLast(replaceLast(symbol.get(0).toString(), plusIndex, ""), "-", "");
                            symbol.set(0, symbolLeft);
                        } else {
                            //x前面的项
                            if (plusIndex.contains("-")) {
                                symbolRemoveRichText.set(2, symbolRemoveRichText.get(2) + "+" + plusIndex.replace("-", ""));
                                symbol.set(2, symbol.get(2) + "$$ \\Large +" + plusIndex.replace("-", "") + " $$");
                            } else {
                                symbolRemoveRichText.set(2, symbolRemoveRichText.get(2) + "-" + plusIndex);
                                symbol.set(2, symbol.get(2) + "$$ \\Large -" + plusIndex + " $$");
                            }
                            leftMold = leftMold.replaceFirst(plusIndex, "").replace("--", "-");
                            symbolRemoveRichText.set(0, leftMold);
                            String symbolLeft = symbol.get(0).toString().replaceFirst(plusIndex, "");
                            symbol.set(0, symbolLeft);
                        }
                        plusIndex = null;
                        //每次重新计算后重新显示过程
                        setProcessText(bigToE(symbol));
                    }
                } else {
                    //累积当前项的字符
                    if (plusIndex == null) {
                        plusIndex = String.valueOf(leftMold.charAt(i));
                    } else {
                        plusIndex = plusIndex + leftMold.charAt(i);
                    }
                }
            }
            Log.i("vito", "dirtOpenSquareWay: ");
            //左边不是单独的x时，两边同除以x的系数
            while (!"x".equals(symbolRemoveRichText.get(0).toString())) {
                String d = symbolRemoveRichText.get(0).toString().replace("x", "").replace("(", "").replace(")", "");
                symbolRemoveRichText.set(2, symbolRemoveRichText.get(2) + "//" + d);
                symbolRemoveRichText.set(0, "x");
                // The existing right-side LaTeX is stripped of its "$" signs and \Large so it can
                // go inside \frac as plain content.
                String formula1 = symbol.get(2).toString().replaceAll("\\$", "").replaceAll("\\\\Large", "");
                symbol.set(2, "$$ \\Large \\frac{" + formula1 + "}{" + d + "} $$");
                symbol.set(0, "$$ \\Large x $$");
                //每次重新计算后重新显示过程
                setProcessText(bigToE(symbol));
            }
            
            Log.i("vito", "dirtOpenSquareWay: ");
            // Set by branches that rewrite the answer without redisplaying it, or that need one
            // last redisplay. The check at the end of the method uses it.
            boolean isNeedShowMore = false;
            //整理方程的解x1, x2
            String rightValueStr = symbolRemoveRichText.get(2).toString();
            // A "//" means a division by the coefficient of x is still pending, or the root came
            // from a fraction.
            if (rightValueStr.contains("//")) {
                // This case is "[a,-a]b//d", with integer roots and no fractional right side. For
                // "[3,-3]+1//2": nnn is "3,-3", addValStr is "+1" and div is "2".
                if (!rightValueStr.contains("sqrt") && !rightNumber.contains("//")) {
                    //正负a
                    String nnn = rightValueStr.substring(rightValueStr.indexOf("[") + 1, rightValueStr.indexOf("]"));
                    //加的数
                    String addValStr = rightValueStr.substring(rightValueStr.indexOf("]") + 1, rightValueStr.indexOf("//"));
                    //除数
                    String div = rightValueStr.split("//")[1];
                    //分子
                    String newX1 = nnn.split(",")[0] + addValStr;
                    String newX2 = nnn.split(",")[1] + addValStr;
                    symbol.set(0, "$$ \\Large x_1=\\frac{" + newX1 + "}{" + div + "} , x_2=\\frac{" + newX2 + "}{" + div + "} $$");
                    symbol.remove(2);
                    symbol.remove(1);
                    //每次重新计算后重新显示过程
                    setProcessText(bigToE(symbol));
                    //没有加的数且右边为0时，解为x=0
                    if ("".equals(addValStr) && "0".equals(rightNumber)) {
                        symbol.set(0, "$$ \\Large x=0 $$");
                        //每次重新计算后重新显示过程
                        setProcessText(bigToE(symbol));
                        return;
                    }
                    // The "+" is removed before the value is parsed. A "-" stays, so the
                    // BigDecimal sum subtracts correctly.
                    if (addValStr.contains("+")) {
                        addValStr = addValStr.replace("+", "");
                    }
                    //算出分子
                    if (!"".equals(addValStr)) {
                        
                        // For the example above, 3+1 gives 4 and -3+1 gives -2, so the roots show
                        // as \frac{4}{2} and \frac{-2}{2}.
                        newX1 = new BigDecimal(nnn.split(",")[0]).add(new BigDecimal(addValStr)).stripTrailingZeros().toPlainString();
                        newX2 = new BigDecimal(nnn.split(",")[1]).add(new BigDecimal(addValStr)).stripTrailingZeros().toPlainString();
                        //加减操作后重新显示
                        symbol.set(0, "$$ \\Large x_1=\\frac{" + newX1 + "}{" + div + "} , x_2=\\frac{" + newX2 + "}{" + div + "} $$");
                        //每次重新计算后重新显示过程
                        setProcessText(bigToE(symbol));
                    } else {
                        
                        newX1 = new BigDecimal(nnn.split(",")[0]).stripTrailingZeros().toPlainString();
                        newX2 = new BigDecimal(nnn.split(",")[1]).stripTrailingZeros().toPlainString();
                        //加减操作后重新显示
                        symbol.set(0, "$$ \\Large x_1=\\frac{" + newX1 + "}{" + div + "} , x_2=\\frac{" + newX2 + "}{" + div + "} $$");
                        //每次重新计算后重新显示过程
                        setProcessText(bigToE(symbol));
                    }
                    
                    //能算出结果的解直接显示结果，否则保留分数
                    if (isNumeric(divide(newX1, div)) || divide(newX1, div).contains("-")) {
                        if (isNumeric(divide(newX2, div)) || divide(newX2, div).contains("-")) {
                            symbol.set(0, "$$ \\Large x_1=" + divide(newX1, div) + " , x_2=" + divide(newX2, div) + " $$");
                            isNeedShowMore = true;
                        } else {
                            symbol.set(0, "$$ \\Large x_1=" + divide(newX1, div) + " , x_2=\\frac{" + newX2 + "}{" + div + "} $$");
                            isNeedShowMore = true;
                        }
                    } else {
                        if (isNumeric(divide(newX2, div)) || divide(newX2, div).contains("-")) {
                            symbol.set(0, "$$ \\Large x_1=\\frac{" + newX1 + "}{" + div + "} , x_2=" + divide(newX2, div) + " $$");
                            isNeedShowMore = true;
                        }
                    }
                } else {
                    // The default sign for the added term. It is reassigned only in the
                    // sqrt-with-fraction branch.
                    String plusOrMinus = "-";
                    //[sqrt,-sqrt]加了常数项
                    if (rightValueStr.contains("sqrt") && !rightNumber.contains("//")) {
                        isNeedShowMore = true;
                        //正负sqrt
                        String denominator = rightValueStr.substring(rightValueStr.indexOf("[") + 1, rightValueStr.indexOf("]"));
                        //加的数
                        String addValStr = rightValueStr.substring(rightValueStr.indexOf("]") + 1, rightValueStr.indexOf("//"));
                        //除数
                        String div = rightValueStr.split("//")[1];
                        //分子
                        String newX1 = "\\" + denominator + addValStr;
                        String newX2 = "-\\" + denominator + addValStr;
                        symbol.set(0, "$$ \\Large x_1=\\frac{" + newX1 + "}{" + div + "} , x_2=\\frac{" + newX2 + "}{" + div + "} $$");
                        symbol.remove(2);
                        symbol.remove(1);
                    }
                    //右边是分数开方得到的结果
                    else if (rightNumber.contains("//")) {
                        // Nothing was added or divided after the root. The text after "\pm" in the
                        // LaTeX is reused as it is, and the +3 skips those three characters.
                        if (rightValueStr.matches("\\[.*\\]")) {
                            //取symbol第3项\\pm后到最后的$$前的部分
                            String haveFraction = symbol.get(2).toString();
                            String rightNumber2 = haveFraction.substring(haveFraction.indexOf("\\pm") + 3, haveFraction.lastIndexOf("$$"));
                            //直接输出正负结果
                            symbol.set(0, "$$ \\Large x_1=" + rightNumber2 + ", x_2=-" + rightNumber2 + " $$");
                            symbol.remove(2);
                            symbol.remove(1);
                            //每次重新计算后重新显示过程
                            setProcessText(bigToE(symbol));
                        }
                        else if (!rightValueStr.contains("sqrt")) {
                            //正负a
                            String denominator = rightValueStr.substring(rightValueStr.indexOf("[") + 1, rightValueStr.indexOf("]"));
                            //加的数
                            String addValStr = rightValueStr.substring(rightValueStr.indexOf("]") + 1, rightValueStr.lastIndexOf("//"));
                            //除数
                            String div = rightValueStr.substring(rightValueStr.lastIndexOf("//") + 2);

                            //取symbol第3项从\\frac到最后的$$前的部分，把\\pm拆成正负两个解
                            String haveFraction = symbol.get(2).toString();
                            String haveFraction2 = haveFraction.substring(haveFraction.indexOf("\\frac"), haveFraction.lastIndexOf("$$"));
                            String newX1 = haveFraction2.replace("\\pm", "");
                            String newX2 = haveFraction2.replace("\\pm", "-");

                            symbol.set(0, "$$ \\Large x_1=" + newX1 + ", x_2=" + newX2 + " $$");
                            symbol.remove(2);
                            symbol.remove(1);
                            //每次重新计算后重新显示过程
                            setProcessText(bigToE(symbol));

                            if (addValStr.contains("+")) {
                                addValStr = addValStr.replace("+", "");
                            }

                            //算加常数后的分数
                            String sumX1 = FractionalCalc(denominator.split(",")[0], addValStr, "+");
                            String sumX2 = FractionalCalc(denominator.split(",")[1], addValStr, "+");
                            newX1 = "\\frac{"+sumX1.split("//")[0]+"}{"+sumX1.split("//")[1]+"}";
                            newX2 = "\\frac{"+sumX2.split("//")[0]+"}{"+sumX2.split("//")[1]+"}";

                            //加常数后所得的分数替换展示
                            symbol.set(0, "$$ \\Large x_1=\\frac{" + newX1 + "}{" + div + "} , x_2=\\frac{" + newX2 + "}{" + div + "} $$");
                            //每次重新计算后重新显示过程
                            setProcessText(bigToE(symbol));

                            //再除以除数,最后展示
                            newX1 = FractionalCalc(sumX1, div, "÷");
                            newX2 = FractionalCalc(sumX2, div, "÷");
                            newX1 = "\\frac{"+newX1.split("//")[0]+"}{"+newX1.split("//")[1]+"}";
                            newX2 = "\\frac{"+newX2.split("//")[0]+"}{"+newX2.split("//")[1]+"}";
                            symbol.set(0, "$$ \\Large x_1="+newX1+", x_2="+newX2+" $$");
                            //每次重新计算后重新显示过程
                            setProcessText(bigToE(symbol));
                        } else {
                            //[sqrt,-sqrt]+b的情况
                            String denominator = rightValueStr.substring(rightValueStr.indexOf("[") + 1, rightValueStr.indexOf("]"));
                            //加的数
                            String addValStr;
                            //除数
                            String div = "";
                            // The constant may or may not have a divisor after it. Without "//"
                            // after "]", everything after the bracket is the added term and div
                            // stays empty.
                            if (rightValueStr.split("]")[1].contains("//")) {
                                addValStr = rightValueStr.substring(rightValueStr.indexOf("]") + 1, rightValueStr.lastIndexOf("//"));
                                div = rightValueStr.substring(rightValueStr.lastIndexOf("//") + 2);
                            } else {
                                addValStr = rightValueStr.substring(rightValueStr.indexOf("]") + 1);
                            }
                            //把symbol第3项的\\pm拆成正负两个解
                            String haveFraction = symbol.get(2).toString();
                            String haveFraction2 = "$$ \\Large x_1= $$" + haveFraction.replace("\\pm", "");
                            String showX2 = "$$ \\Large x_2= $$" + haveFraction.replace("\\pm", "-");

                            symbol.set(0, haveFraction2 + showX2);
                            symbol.remove(2);
                            symbol.remove(1);
                            //每次重新计算后重新显示过程
                            setProcessText(bigToE(symbol));

                            // The sign is recorded and removed from the constant. With neither "+"
                            // nor "-", plusOrMinus becomes empty, so no operator is written into
                            // the numerator.
                            if (addValStr.contains("+")) {
                                addValStr = addValStr.replace("+", "");
                                plusOrMinus = "+";
                            } else if (addValStr.contains("-")) {
                                addValStr = addValStr.replace("-", "");
                            } else {
                                plusOrMinus = "";//没有加减项
                            }
                            String aaa = denominator.split(",")[0];
                            //带根号时，先化简根号部分
                            if (aaa.contains("sqrt")) {
                                // numerator and denominator2 still hold the strings left by the
                                // fraction-root step. They choose how the first root entry aaa is
                                // rewritten before the constant is added.
                                if (numerator.contains(".") && denominator2.contains(".")) {
                                    aaa = "sqrt{" + basicMathematicalOperation(aaa.split("//")[0].replace("sqrt{", ""), aaa.split("//")[1].replace("}", ""), "×") + "}//" + aaa.split("//")[1].replace("}", "");
                                } else if (!numerator.contains(".") && denominator2.contains(".")) {
                                    String xxbs = aaa.split("//")[1].replace("sqrt{", "").replace("}", "");
                                    if ("1".equals(aaa.split("//")[0])) {
                                        aaa = aaa.split("//")[1] + "//" + xxbs;
                                    } else {
                                        aaa = aaa.split("//")[0] + aaa.split("//")[1] + "//" + xxbs;
                                    }
                                }
                            }
                            // Adds b to num/f over a common denominator: (num ± b·f)/f. For aaa
                            // "sqrt{6}//3" plus "+1", bbb becomes "sqrt{6}+3//3" if the
                            // multiplication returns "3".
                            String bbb = basicMathematicalOperation(addValStr, aaa.split("//")[1], "×"); //b*f
                            bbb = aaa.split("//")[0] + plusOrMinus + bbb + "//" + aaa.split("//")[1];

                            String newX1,newX2;
                            if (denominator2.contains(".")) {
                                // The plain "sqrt" text is turned into LaTeX \sqrt only on this
                                // path.
                                bbb = bbb.replace("sqrt", "\\sqrt");
                                newX1 = "\\frac{" + bbb.split("//")[0] + "}{" + bbb.split("//")[1] + "}";
                                //在分子前面拼接-号
                                newX2 = "\\frac{" + "-" + bbb.split("//")[0] + "}{" + bbb.split("//")[1] + "}";
                            }else{
                                newX1 = "\\frac{" + bbb.split("//")[0] + "}{" + bbb.split("//")[1] + "}";
                                //在分子前面拼接-号
                                newX2 = "\\frac{" + "-" + bbb.split("//")[0] + "}{" + bbb.split("//")[1] + "}";
                            }
                            // An empty div means there was no coefficient division, so the
                            // combined fraction is already the answer.
                            if ("".equals(div)) {
                                //没有除数，直接显示
                                symbol.set(0, "$$ \\Large x_1=" + newX1 + ", x_2=" + newX2 + "} $$");
                                //每次重新计算后重新显示过程
                                setProcessText(bigToE(symbol));
                            } else {
                                symbol.set(0, "$$ \\Large x_1=\\frac{" + newX1 + "}{" + div + "} , x_2=\\frac{" + newX2 + "}{" + div + "} $$");
                                //每次重新计算后重新显示过程
                                setProcessText(bigToE(symbol));
                                //两层分母相乘
                                String commonDiv = basicMathematicalOperation(div, bbb.split("//")[1], "×");
                                if (denominator2.contains(".")) {
                                    newX1 = "\\frac{" + bbb.split("//")[0] + "}{" + commonDiv + "}";
                                    //在分子前面拼接-号
                                    newX2 = "\\frac{" + "-" + bbb.split("//")[0] + "}{" + commonDiv + "}";
                                    symbol.set(0, "$$ \\Large x_1=" + newX1 + " , x_2=" + newX2 + " $$");
                                }else{
                                    newX1 = "\\frac{" + bbb.split("//")[0] + "}{" + commonDiv + "}";
                                    //在分子前面拼接-号
                                    newX2 = "\\frac{" + "-" + bbb.split("//")[0] + "}{" + commonDiv + "}";
                                    symbol.set(0, "$$ \\Large x_1=" + newX1 + " , x_2=" + newX2 + " $$");
                                }
                                //每次重新计算后重新显示过程
                                setProcessText(bigToE(symbol));
                            }
                        }
                    }
                }
                
            } else {
                // No pending division. A plain number on the right is already the final x, so the
                // method returns without the final redisplay.
                if (!rightValueStr.contains("sqrt")) {
                    if (isNumeric(rightValueStr) || isNumeric(rightValueStr.replace("-", ""))) {
                        return;
                    }else{
                        // This case is "[a,-a]b". For "[2,-2]-3", the roots become 2+(-3) = -1 and
                        // -2+(-3) = -5. With nothing added, the pair is already final and the
                        // method returns.
                        if(rightValueStr.contains("]")){
                            String nnn = rightValueStr.substring(rightValueStr.indexOf("[")+1,rightValueStr.indexOf("]"));
                            String addValStr = rightValueStr.substring(rightValueStr.indexOf("]")+1);
                            String newX1 = nnn.split(",")[0]+addValStr;
                            String newX2 = nnn.split(",")[1]+addValStr;
                            symbol.set(0, "$$ \\Large x_1="+newX1+ ", x_2="+newX2+" $$");
                            symbol.remove(2);
                            symbol.remove(1);
                            //每次重新计算后重新显示过程
                            setProcessText(bigToE(symbol));
                            if("".equals(addValStr)){
                                return;
                            }
                            if (addValStr.contains("+")) {
                                addValStr = addValStr.replace("+", "");
                            }
                            //算出加上常数项后的值
                            newX1 = new BigDecimal(nnn.split(",")[0]).add(new BigDecimal(addValStr)).stripTrailingZeros().toPlainString();
                            newX2 = new BigDecimal(nnn.split(",")[1]).add(new BigDecimal(addValStr)).stripTrailingZeros().toPlainString();
                            //加减操作后重新显示
                            symbol.set(0, "$$ \\Large x_1="+newX1+ ", x_2="+newX2+" $$");
                            //每次重新计算后重新显示过程
                            setProcessText(bigToE(symbol));
                        }
                    }
                } else {
                    //正负sqrt
                    String nnn = rightValueStr.substring(rightValueStr.indexOf("[") + 1, rightValueStr.indexOf("]"))
                            + rightValueStr.substring(rightValueStr.indexOf("]") + 1);
                    nnn = nnn.replace("sqrt", "\\sqrt");
                    String newX1 = nnn;
                    String newX2 = "-" + nnn;
                    symbol.set(0, "$$ \\Large x_1=" + newX1 + ", x_2=" + newX2 + " $$");
                    symbol.remove(2);
                    symbol.remove(1);
                    //每次重新计算后重新显示过程
                    setProcessText(bigToE(symbol));
                }
            }
            
            //只有结果又被改写过，才再显示一次
            if(isNeedShowMore){
                //每次重新计算后重新显示过程
                setProcessText(bigToE(symbol));
            }
            
            
        }
    }
}
