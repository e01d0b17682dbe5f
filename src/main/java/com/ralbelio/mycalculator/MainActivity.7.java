/*
 * Solves equations in x whose terms are held as token lists, rewriting them step by step and
 * showing every step. symbolRemoveRichText holds plain tokens such as "3x^{2}", "+", "=" or "0".
 * symbol holds LaTeX display strings at the same positions, and equationPolynomialList is a
 * scratch buffer for the tokens inside one pair of parentheses. equationOptimize collapses
 * parentheses and integer products first, calaOneXEquation solves a reduced "kx = c" form, and
 * calaTwoXEquation handles the squared case. After each rewrite, bigToE(symbol) goes to
 * setProcessText, so every intermediate form is displayed.
 */
package com.ralbelio.mycalculator;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daquexian.flexiblerichtextview.FlexibleRichTextView;
import com.ralbelio.mycalculator.policylib.Policy;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements Policy.RuleListener, Policy.PolicyClick, View.OnClickListener {

    /**
     * resultText receives the explanatory label and result receives the rich-text value, as in the
     * negative-discriminant branch of twoXFormulaWay.
     */
    private TextView resultText;
    private FlexibleRichTextView result;
    /**
     * Turned false when the discriminant is negative and the equation is reported as having no
     * solution.
     */
    boolean isCalcSucess=true;
    /**
     * Set true only around the optimizePolynomial calls in twoXFormulaWay and reset right after
     * them, so every other call sees it false.
     */
    boolean optimizeFractionnalEnable=false;

    /**
     * Every removal or replacement here must be matched by the same change in
     * symbolRemoveRichText, or later index-based edits hit the wrong token.
     */
    ArrayList symbol = new ArrayList();
    ArrayList symbolRemoveRichText=new ArrayList();
    ArrayList equationPolynomialList=new ArrayList();
    /**
     * Reads coefficients a, b and c from the tokens, then walks the quadratic formula: general
     * fraction, fraction with the discriminant, the case chosen by the discriminant's sign, and a
     * reduced result. Each stage overwrites symbol and is shown before the next one starts.
     */
    private void twoXFormulaWay() {
        ArrayList cala = new ArrayList();

        //提取二次项系数a、一次项系数b、常数项c
        String a = "";
        String b = "";
        // c starts as "0", so an equation with no constant term gets c = 0.
        String c = "0";
        for (int i=0;i<symbolRemoveRichText.size();i++){
            // The x^{2} term gives a, with a bare "x^{2}" meaning 1; "3x^{2}" gives "3".
            if (symbolRemoveRichText.get(i).toString().contains("x^{2}")){
                if ("x^{2}".equals(symbolRemoveRichText.get(i))) {
                    a="1";
                }else {
                    a = symbolRemoveRichText.get(i).toString().replace("x^{2}", "");
                }
            }else if (symbolRemoveRichText.get(i).toString().contains("x")){
                if ("x".equals(symbolRemoveRichText.get(i))){
                    b="1";
                }else {
                    b=symbolRemoveRichText.get(i).toString().replace("x","").replace("{","");
                }
                if (i > 0) {
                    // A preceding "--" token marks subtraction, so the sign moves into the
                    // coefficient: "--" followed by "5x" makes b "-5".
                    if ("--".equals(symbolRemoveRichText.get(i - 1)) && !(b.contains("-"))) {
                        b = "-" + b;
                    }
                }

            }else if (!(symbolRemoveRichText.get(i).toString().matches("\\(|\\+|-|--|×|÷|\\)|\\{|\\}|=|0"))){
                c=symbolRemoveRichText.get(i).toString();
                if (i > 0) {
                    if ("--".equals(symbolRemoveRichText.get(i - 1)) && !(c.contains("-"))) {
                        c = "-" + c;
                    }
                }
            }
        }
        // Negative coefficients are wrapped in parentheses, so that concatenation yields
        // "(-5)^{2}" and "×(-2)" rather than sign runs.
        if (a.contains("-"))a="("+a.replace("{","")+")";
        if (b.contains("-"))b="("+b+")";
        if (c.contains("-"))c="("+c+")";

        optimizeFractionnalEnable=true;
        cala.clear();
        // With a=1, b=(-5) and c=6, the string passed on is calcSingleIndex("(-5)^{2}") followed
        // by "-4×1×6". deltaStr must parse as a BigDecimal for the comparisons below.
        cala.add(calcSingleIndex(b + "^{2}") + "-4×" + a + "×" + c);
        String deltaStr = optimizePolynomial((String) cala.get(0));

        optimizeFractionnalEnable=false;

        symbol.set(0,"$$ \\Large x $$");
        symbol.set(1,"$$ \\Large = $$");


        String function = "-" + b + "\\pm\\sqrt{" + b + "^{2}-4×" + a + "×" + c + "}";
        String dem = "2×" + a;
        symbol.set(1, "$$ \\Large = $$");
        symbol.set(2, "$$ \\Large \\frac{" + function + "}{" + dem + "} $$");
        int size = symbol.size();
        // Slots past the fraction are removed from the end backward, so the indices still to be
        // removed stay valid.
        for (int i = size - 1; i >= 3; i--) {
            symbol.remove(i);
        }
        setProcessText(bigToE(symbol));

        String fun0 = "";
        // For a wrapped negative b such as "(-5)", the text between "-" and ")" is -b, giving
        // "5\\pm\\sqrt{...}". A positive "3" gives "-3\\pm...".
        if (b.contains("-")) {
            fun0 = b.substring(b.indexOf("-") + 1, b.indexOf(")"));
            fun0 = fun0 + "\\pm\\sqrt{" + deltaStr + "}";
        } else {
            fun0 = "-" + b + "\\pm\\sqrt{" + deltaStr + "}";
        }
        String dem0 = basicMathematicalOperation("2", a, "×");

        //化简根号部分
        symbol.set(2, "$$ \\Large \\frac{" + fun0 + "}{" + dem0 + "} $$");
        setProcessText(bigToE(symbol));

        //单根/双根/无解
        if (new BigDecimal(deltaStr).compareTo(BigDecimal.ZERO) == 0) {
            //单根
            String fun1 = fun0.replace("\\sqrt{" + deltaStr + "}", "{0}");
            symbol.set(2, "$$ \\Large \\frac{" + fun1 + "}{" + dem0 + "} $$");
            setProcessText(bigToE(symbol));


            String numResult1 = fun1.replace("\\pm{0}", "");
            numResult1 = numResult1.replace("{", "");
            String resultTem = "x_1=x_2=\\frac{" + numResult1 + "}{" + dem0 + "}";
            symbol.set(0, "$$ \\Large " + resultTem + ", $$");
            // Index 2 is removed before index 1 so that the second removal still targets the "="
            // slot.
            symbol.remove(2);
            symbol.remove(1);
            setProcessText(bigToE(symbol));

            String op = basicMathematicalOperation(numResult1, dem0, "÷");
            // A "//" in the quotient separates numerator and denominator and is rendered as a
            // \\frac.
            if (op.contains("//")) {
                resultTem = "x_1=x_2=\\frac{" + op.split("//")[0] + "}{" + op.split("//")[1] + "}";
            } else {
                resultTem = "x_1=x_2=" + op;
            }
            symbol.set(0, "$$ \\Large " + resultTem + " $$");
            setProcessText(bigToE(symbol));
        } else if (new BigDecimal(deltaStr).compareTo(BigDecimal.ZERO) > 0) {
            //两根
            cala.clear();
            // The two entries are used as the factor outside the root and the radicand left
            // inside. A remaining radicand of "1" means the discriminant is a perfect square.
            String sqrt = sqrtN(new BigDecimal(deltaStr)).get(0).toString();
            String num = sqrtN(new BigDecimal(deltaStr)).get(1).toString();
            if ("1".equals(num)) {
                //无根号，正整数
                String fun1 = fun0.replace("\\sqrt{" + deltaStr + "}", sqrt);
                symbol.set(2, "$$ \\Large \\frac{" + fun1 + "}{" + dem0 + "} $$");
                setProcessText(bigToE(symbol));
                String resultTem = "x_1=\\frac{" + fun1.replace("\\pm", "+") + "}{" + dem0 + "}";
                String resultTem2 = "x_2=\\frac{" + fun1.replace("\\pm", "-") + "}{" + dem0 + "}";
                symbol.set(0, "$$ \\Large " + resultTem + "," + resultTem2 + " $$");
                symbol.remove(2);
                symbol.remove(1);
                setProcessText(bigToE(symbol));

                optimizeFractionnalEnable=true;
                String op = optimizePolynomial(fun1.replace("\\pm", "+"));
                String op2 = optimizePolynomial(fun1.replace("\\pm", "-"));
                resultTem = "x_1=\\frac{" + op + "}{" + dem0 + "}";
                resultTem2 = "x_2=\\frac{" + op2 + "}{" + dem0 + "}";

                optimizeFractionnalEnable=false;
                symbol.set(0, "$$ \\Large " + resultTem + "," + resultTem2 + " $$");
                setProcessText(bigToE(symbol));


                op = basicMathematicalOperation(op, dem0, "÷");
                op2 = basicMathematicalOperation(op2, dem0, "÷");
                if (op.contains("//")) {
                    resultTem = "x_1=\\frac{" + op.split("//")[0] + "}{" + op.split("//")[1] + "}";
                } else {
                    resultTem = "x_1=" + op;
                }

                if (op2.contains("//")) {
                    resultTem2 = "x_2=\\frac{" + op2.split("//")[0] + "}{" + op2.split("//")[1] + "}";
                } else {
                    resultTem2 = "x_2=" + op2;
                }

                symbol.set(0, "$$ \\Large " + resultTem + "," + resultTem2 + " $$");
                setProcessText(bigToE(symbol));
            } else {
                //有根号，非平方
                if (!("1".equals(sqrt))) {
                    fun0 = fun0.replace("\\sqrt{" + deltaStr + "}", sqrt + "\\sqrt{" + num + "}");
                    symbol.set(2, "$$ \\Large \\frac{" + fun0 + "}{" + dem0 + "} $$");
                    setProcessText(bigToE(symbol));
                }
                String resultTem1 = "x_1=\\frac{" + fun0.replace("\\pm", "+") + "}{" + dem0 + "}";
                String resultTem2 = "x_2=\\frac{" + fun0.replace("\\pm", "-") + "}{" + dem0 + "}";
                symbol.set(0, "$$ \\Large " + resultTem1 + "," + resultTem2 + " $$");
                symbol.remove(2);
                symbol.remove(1);
                setProcessText(bigToE(symbol));

                // The literal "\\pm" needs four backslashes as a regex. t1 is the -b part and t2
                // is the signed radical part.
                String t1 = fun0.split("\\\\pm")[0];
                String t2 = fun0.split("\\\\pm")[1];

                // The terms are reduced only when -b, the outer factor and 2a are all integers.
                // For example, t1 "4", outer factor "2" and dem0 "2" share 2, which gives x = 2 ±
                // \\sqrt{num}.
                boolean isAllBigMath=isInteger(t1)&&isInteger(sqrt)&&isInteger(dem0);
                if (isAllBigMath){
                    String gcd3=maxGcd3(new BigInteger(t1),new BigInteger(sqrt),new BigInteger(dem0));
                    if (!("1".equals(gcd3))){

                        String t1Final = divide(t1,gcd3);
                        String t2Final ;
                        // A reduced outer factor of ±1 is stripped from t2 by replaceFirst,
                        // leaving the bare radical.
                        if (("1".equals(divide(sqrt,gcd3)))||"-1".equals(divide(sqrt,gcd3))){
                            t2Final =t2.replaceFirst(sqrt,"");
                        }else {
                            t2Final =t2.replaceFirst(sqrt,divide(sqrt,gcd3));
                        }
                        if ("1".equals(divide(dem0,gcd3))){
                            resultTem1="x_1="+t1Final+"\\pm"+t2Final;
                            resultTem2="x_2="+t1Final+"\\pm"+t2Final;

                            resultTem1=resultTem1.replace("\\pm","+");
                            resultTem2=resultTem2.replace("\\pm","-");
                        }else if ("-1".equals(divide(dem0,gcd3))){
                            String temp;
                            if (t1Final.contains("-")){
                                temp=t1Final.replace("-","");
                                resultTem1="x_1="+temp+"\\pm"+t2Final;
                                resultTem2="x_2="+temp+"\\pm"+t2Final;
                            }else {
                                resultTem1="x_1=-"+t1Final+"\\pm"+t2Final;
                                resultTem2="x_2=-"+t1Final+"\\pm"+t2Final;
                            }
                            resultTem1=resultTem1.replace("\\pm","+");
                            resultTem2=resultTem2.replace("\\pm","-");
                        }else {
                            // Any other reduced denominator keeps the fraction form over the
                            // divided denominator.
                            resultTem1 = "x_1=\\frac{" + (t1Final + "\\pm" + t2Final).replace("\\pm","+") + "}{" + dem0.replace(dem0, divide(dem0, gcd3)) + "}";
                            resultTem2 = "x_2=\\frac{" + (t1Final + "\\pm" + t2Final).replace("\\pm","-") + "}{" + dem0.replace(dem0, divide(dem0, gcd3)) + "}";
                        }

                        symbol.set(0, "$$ \\Large " + resultTem1 + "," + resultTem2 + " $$");
                        setProcessText(bigToE(symbol));
                    }
                }
            }
        } else if (new BigDecimal(deltaStr).compareTo(BigDecimal.ZERO) < 0) {
            //无解
            symbol.set(0, "$$ \\Large 此方程无解 $$");
            symbol.remove(2);
            symbol.remove(1);
            setProcessText(bigToE(symbol));
            resultText.setText("结果：由于b^2-4ac为负数,所以此方程无解:");
            result.setText("$$ \\Large (" + deltaStr + ") $$");
            isCalcSucess=false;
            Log.i("vito", "twoXFormulaWay: ");
        }
    }

    /**
     * The two checks are independent, so when both hold, both solving paths write to the display
     * one after the other.
     */
    private void calaTwoXEquation() {
        if (canOpenSquare()) {
            dirtOpenSquareWay();
        }
        if (isSimplestTwoXEquation()) {
            twoXFormulaWay();
        }
    }

    /**
     * Solves only an exact three-token form "kx", "=", c where the first token is not a bare "x".
     * It divides c by k and writes x and the quotient back into both lists.
     */
    private void calaOneXEquation() {
        for (int i = 0; i < symbolRemoveRichText.size(); i++) {
            Object X = symbolRemoveRichText.get(i);
            if (!(X.toString().contains("x"))) {
                X.toString().contains("=");
            }
        }
        if (symbolRemoveRichText.size() == 3) {
            boolean isxEQ3 = symbolRemoveRichText.get(0).toString().contains("x");
            if (isxEQ3 && ("=".equals(symbolRemoveRichText.get(1))) && !("x".equals(symbolRemoveRichText.get(0)))) {

                String xTem = symbolRemoveRichText.get(0).toString();
                String xTem2=null;
                // "-x" gives coefficient -1. Otherwise x is removed, so "4x" gives "4".
                if (("-x".equals(symbolRemoveRichText.get(0)))){
                    xTem2="-1";
                }else {
                    //获得x的系数
                    if(xTem.contains("x//")){
                        // A fractional coefficient such as "x//3" has x as its numerator, so x
                        // becomes "1" and gives "1//3" instead of an empty numerator.
                        if("x".equals(xTem.split("//")[0])){
                            xTem2 =xTem.replace("x","1");
                        }else {
                            xTem2=xTem.replace("x", "");
                        }
                    }else {
                        xTem2=xTem.replace("x", "");
                    }
                }

                //右侧常数除以x的系数
                String XTem3 = symbolRemoveRichText.get(2).toString();
                // With "4x" and "6", this divides "6" by "4". A result containing "//" is rendered
                // as a fraction.
                XTem3 = basicMathematicalOperation(XTem3, xTem2, "÷");
                symbolRemoveRichText.set(0, "x");
                symbolRemoveRichText.set(2, XTem3);
                symbol.set(0, "$$ \\Large x $$");
                if (XTem3.contains("//")) {
                    symbol.set(2, "$$ \\Large \\frac{" + XTem3.split("//")[0] + "}{" + XTem3.split("//")[1] + "} $$");
                } else {
                    symbol.set(2, "$$ \\Large " + XTem3 + " $$");
                }
                setProcessText(bigToE(symbol));
            }
        }
    }

    /**
     * Collapses parentheses that hold no x, and integer × or ÷ pairs, restarting the scan after
     * each rewrite because the lists have changed. The loop ends on a full pass with no rewrite.
     */
    private void preOptimize() {
        int left0 = 0;
        for (int i = 0; i < symbolRemoveRichText.size(); i++) {
            // Each "(" clears the buffer, so at the matching ")" the buffer holds only the
            // innermost group.
            if ("(".equals(symbolRemoveRichText.get(i))) {
                equationPolynomialList.clear();
                left0 = i;
            } else if (")".equals(symbolRemoveRichText.get(i)) && !(")".equals(symbolRemoveRichText.get(i - 1)))) {
                // A group containing x is left in place. The scan goes on without restarting, and
                // its tokens are dropped from the buffer.
                if (String.join("", equationPolynomialList).contains("x")) {
                    //含x的括号留待后续处理，不重新扫描
                    Log.i("vito", "preOptimize: ");
                    equationPolynomialList.clear();
                    continue;
                }
                // The group is evaluated in place, starting at the first token after "(".
                MathematicalOperation(equationPolynomialList, left0 + 1);
                setProcessText(bigToE(symbol));
                equationPolynomialList.clear();
                i = -1;
            } else {
                // The product or quotient is computed only when both neighbours are integers. The
                // operator's index tells basicMathematicalOperation where to rewrite.
                if (("×".equals(symbolRemoveRichText.get(i))) || "÷".equals(symbolRemoveRichText.get(i))) {
                    if (isInteger(symbolRemoveRichText.get(i - 1).toString()) && isInteger(symbolRemoveRichText.get(i + 1).toString())) {
                        basicMathematicalOperation(symbolRemoveRichText.get(i).toString(), i);
                        setProcessText(bigToE(symbol));
                        i = -1;
                        continue;
                    }
                }
                equationPolynomialList.add(symbolRemoveRichText.get(i));
            }
        }
        Log.i("vito", "generalCala: ()=" + String.join("", equationPolynomialList));
    }


    /**
     * Runs preOptimize, then keeps removing parentheses until none are left: groups with x are
     * expanded by removeParentheses and the rest are evaluated. Finally the whole token list is
     * handed to simplifyParentheses.
     */
    private void equationOptimize() {
        preOptimize();

        // The loop repeats while any "(" token remains, so each pass has to remove at least one
        // pair.
        while (symbolRemoveRichText.contains("(")) {
            int left = 0;
            for (int i = 0; i < symbolRemoveRichText.size(); i++) {
                if ("(".equals(symbolRemoveRichText.get(i))) {
                    equationPolynomialList.clear();
                    left = i;
                } else if (")".equals(symbolRemoveRichText.get(i))) {
                    if (String.join("", equationPolynomialList).contains("x")) {
                        Log.i("vito", "equationOptimize: ");
                        removeParentheses(left, i);
                    } else {
                        MathematicalOperation(equationPolynomialList, left + 1);
                        setProcessText(bigToE(symbol));
                    }
                    equationPolynomialList.clear();
                    // Restarting at -1 makes the next iteration begin at index 0 on the rewritten
                    // list.
                    i = -1;
                } else {
                    equationPolynomialList.add(symbolRemoveRichText.get(i));
                }
            }
            Log.i("vito", "generalCala: ()=" + String.join("", equationPolynomialList));
        }
        equationPolynomialList.clear();
        // After the loop the buffer is rebuilt as a copy of the full token list, so
        // simplifyParentheses can work over its whole range.
        for (Object X : symbolRemoveRichText) {
            equationPolynomialList.add(X);
        }
        simplifyParentheses(0, equationPolynomialList.size() - 1);
    }

}
