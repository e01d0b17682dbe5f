/*
 * Keeps an equation calculator's input as three parallel token lists: the typed LaTeX-style
 * tokens, the display tokens, and plain tokens for computing. It classifies the plain list by
 * pattern matching: linear, quadratic, higher degree, perfect square, divide by zero, and which
 * operators appear. It also has a BigDecimal square root by Newton iteration and a
 * replace-last-match helper, and it switches on an automatic test mode. The checks only read
 * `symbolRemoveRichText`, except `isDivisorEqualZero`, which can reorder `symbol` and
 * `symbolRemoveRichText` together, so their indexes must stay in step.
 */
package com.ralbelio.mycalculator;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.ralbelio.mycalculator.policylib.Policy;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity implements Policy.RuleListener, Policy.PolicyClick, View.OnClickListener {
    /**
     * Holds the raw tokens exactly as typed, each wrapped as a LaTeX string such as the `$$ \Large
     * ( $$` token the bracket checks search for.
     */
    ArrayList inputSymbol = new ArrayList(); //输入字符
    ArrayList symbol = new ArrayList(); //显示字符，带富文本，四则运算是 / ×；
    //可以编辑删除符号，但计算方法，存储和读取依赖他

    ArrayList symbolRemoveRichText = new ArrayList(); //用于处理计算的符号，去除了富文本，四则运算是 ÷ ×

    /**
     * Set to false by `isDivisorEqualZero` after it has rewritten and shown the process text
     * itself.
     */
    boolean isNeedFlashRusult = true;

    /**
     * Says whether the most recent bracketed group holds a plain x that is not followed by a
     * `^{2}` token. It gives false unless the last token contains ")", and it expects at least one
     * token. The scan runs from the last "(" token up to the next-to-last token, so `i + 1` never
     * goes past the end. When no "(" exists the index is -1, and the `leftBracketIndex >= 0` test
     * short-circuits before `get(-1)` is reached.
     */
    private boolean isIncludeOneX() {
        if (!inputSymbol.get(inputSymbol.size() - 1).toString().contains(")")) {
            return false;
        }

        int leftBracketIndex = inputSymbol.lastIndexOf("$$ \\Large ( $$");
        for (int i = leftBracketIndex; i < inputSymbol.size() - 1; i++) {
            if (leftBracketIndex >= 0 && "$$ \\Large x $$".equals(this.inputSymbol.get(i))) {
                if (!"$$ \\Large ^{2} $$".equals(this.inputSymbol.get(i + 1))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Mirror of `isIncludeOneX`: true when an x token inside the most recent bracketed group is
     * directly followed by the `^{2}` token.
     */
    private boolean isIncludeTwoX() {
        if (!inputSymbol.get(inputSymbol.size() - 1).toString().contains(")")) {
            return false;
        }

        int leftBracketIndex = inputSymbol.lastIndexOf("$$ \\Large ( $$");
        for (int i = leftBracketIndex; i < inputSymbol.size() - 1; i++) {
            if (leftBracketIndex >= 0 && "$$ \\Large x $$".equals(this.inputSymbol.get(i))) {
                if ("$$ \\Large ^{2} $$".equals(this.inputSymbol.get(i + 1))) {
                    return true;
                }
            }
        }

        return false;
    }

    //判断是否为简单一元二次方程式 -+ ((-)n)x^\{2\} ((-)n)x (-)n
    private boolean isSimplestTwoXEquation() {
        // A term counts only when neither neighbour is × or ÷, so a factor in a product is
        // ignored. For example, ["2x^{2}","+","3x","--","5","=","0"] counts one x² term, one x
        // term and one number ("5"), and the token "0" is never counted.
        int countX2Item = 0, countXItem = 0, countNumberItem = 0;
        for (int i = 0; i < symbolRemoveRichText.size(); i++) {
            //计算一个x² 项为1，x为1，剩下为数字为1个数
            if (symbolRemoveRichText.get(i).toString().matches("\\{-\\d+x\\^\\{2\\}|\\d+x\\^\\{2\\}|-\\d+x\\^\\{2\\}|x\\^\\{2\\}")) {
                if (i == 0 && !symbolRemoveRichText.get(i + 1).toString().matches("×|÷") ||
                        (i != 0 && i != symbolRemoveRichText.size() - 1) &&
                                (!symbolRemoveRichText.get(i - 1).toString().matches("×|÷") &&
                                        !symbolRemoveRichText.get(i + 1).toString().matches("×|÷")) ||
                        (i == symbolRemoveRichText.size() - 1) &&
                                !symbolRemoveRichText.get(i - 1).toString().matches("×|÷")) {
                    countX2Item++;
                }
            } else if (symbolRemoveRichText.get(i).toString().matches("\\{-\\d+x|\\d+x|-\\d+x|x")) {
                if (i == 0 && !symbolRemoveRichText.get(i + 1).toString().matches("×|÷") ||
                        (i != 0 && i != symbolRemoveRichText.size() - 1) &&
                                (!symbolRemoveRichText.get(i - 1).toString().matches("×|÷") &&
                                        !symbolRemoveRichText.get(i + 1).toString().matches("×|÷")) ||
                        (i == symbolRemoveRichText.size() - 1) &&
                                !symbolRemoveRichText.get(i - 1).toString().matches("×|÷")) {
                    countXItem++;
                }
            } else {
                if (!"0".equals(symbolRemoveRichText.get(i)) &&
                        symbolRemoveRichText.get(i).toString().matches("\\{-\\d+|\\{-\\d+\\}|\\d+|-\\d+|\\d+.\\d+|\\d+//\\d+|\\d+\\^\\{\\d+\\}|\\{-\\d+\\^\\{\\d+\\}\\}|\\(\\{-\\d+\\)\\^\\{\\d+\\}")) {
                    countNumberItem++;
                }
            }
        }
        // Needs exactly one free x² term, at most one x term and at most one nonzero number, and
        // the expression must end in the token "0", which is the "= 0" form.
        if (countX2Item == 1 && countXItem <= 1 &&
                countNumberItem <= 1 && "0".equals(symbolRemoveRichText.get(symbolRemoveRichText.size() - 1))) {
            return true;
        }
        return false;
    }

    //判断是否为简单一元二次方程式 -+ ((-)n)x^\{2\} ((-)n)x (-)n
    private boolean isSimplestTwoXEquation(List lists) {
        int countX2Item = 0, countXItem = 0, countNumberItem = 0;
        for (int i = 0; i < lists.size(); i++) {
            //计算一个x² 项为1，x为1，剩下为数字为1个数
            if (lists.get(i).toString().matches("\\{-\\d+x\\^\\{2\\}|\\d+x\\^\\{2\\}|-\\d+x\\^\\{2\\}|x\\^\\{2\\}")) {
                if (i == 0 && !lists.get(i + 1).toString().matches("×|÷") ||
                        (i != 0 && i != lists.size() - 1) &&
                                (!lists.get(i - 1).toString().matches("×|÷") &&
                                        !lists.get(i + 1).toString().matches("×|÷")) ||
                        (i == lists.size() - 1) &&
                                !lists.get(i - 1).toString().matches("×|÷")) {
                    countX2Item++;
                }
            } else if (lists.get(i).toString().matches("\\{-\\d+x|\\d+x|-\\d+x|x")) {
                if (i == 0 && !lists.get(i + 1).toString().matches("×|÷") ||
                        (i != 0 && i != lists.size() - 1) &&
                                (!lists.get(i - 1).toString().matches("×|÷") &&
                                        !lists.get(i + 1).toString().matches("×|÷")) ||
                        (i == lists.size() - 1) &&
                                !lists.get(i - 1).toString().matches("×|÷")) {
                    countXItem++;
                }
            } else {
                if (!"0".equals(lists.get(i)) &&
                        lists.get(i).toString().matches("\\{-\\d+|\\{-\\d+\\}|\\d+|-\\d+|\\d+.\\d+|\\d+//\\d+|\\d+\\^\\{\\d+\\}|\\{-\\d+\\^\\{\\d+\\}\\}|\\(\\{-\\d+\\)\\^\\{\\d+\\}")) {
                    countNumberItem++;
                }
            }
        }
        // Same counting as the no-argument version, but on any list and without requiring a
        // trailing "0".
        if (countX2Item == 1 && countXItem <= 1 && countNumberItem <= 1) {
            return true;
        }
        return false;
    }

    /**
     * True when every squared item has the same squared text, either (…x…)^{2} or x^{2}, and no
     * other token contains x. Example: ["(x+1)^{2}","=","4"] gives one squared part "(x+1)^{2}",
     * and the leftovers "=4" have no x, so it returns true. ["x^{2}","(x+1)^{2}"] returns false
     * because the two squared parts differ.
     */
    private boolean canOpenSquare() {
        ArrayList minusOrPlusList = new ArrayList();
        String value = "1"; //初始为1，兼容一个x²的情况
        String prev = "";
        boolean has = false;
        for (Object l : symbolRemoveRichText) {
            if (l.toString().matches(".*\\(.*x.*\\)\\^\\{2\\}") || l.toString().matches(".*x\\^\\{2\\}.*")) {
                Matcher m = null;
                // The outer test guarantees one of these two branches assigns `m`, so `m.find()`
                // is not reached with `m` null.
                if (l.toString().matches(".*\\(.*x.*\\)\\^\\{2\\}")) {
                    Pattern pattern = Pattern.compile("\\(.*x.*\\)\\^\\{2\\}");
                    m = pattern.matcher(l.toString());
                } else if (l.toString().matches(".*x\\^\\{2\\}.*")) {
                    Pattern pattern = Pattern.compile("x\\^\\{2\\}");
                    m = pattern.matcher(l.toString());
                }
                if (m.find()) {
                    value = m.group(0);
                    if (!"".equals(prev) && !value.equals(prev)) {
                        return false;
                    }
                }
                prev = value;
                has = true;
            } else {
                minusOrPlusList.add(l);
            }
        }
        Log.i("vito", "canOpenSquare: " + String.join("", minusOrPlusList));
        if (has && !String.join("", minusOrPlusList).matches(".*x.*")) {
            return true;
        }

        return false;
    }


    //判断是否有x² ((.*x.*)\\^\\{2\\})|(x\\^\\{2\\})
    private boolean isTwoXEquation() {
        // A standalone x² token settles it at once. Otherwise the joined text is searched for
        // products of two x factors, such as "x×(x+1)" or "xx".
        for (int i = 0; i < symbolRemoveRichText.size(); i++) {
            if (symbolRemoveRichText.get(i).toString().matches("\\{-\\d+x\\^\\{2\\}|\\d+x\\^\\{2\\}|-\\d+x\\^\\{2\\}|x\\^\\{2\\}")) {
                return true;
            }
        }

        //判断是否有x² ((.*x.*)\\^\\{2\\})|(x\\^\\{2\\})
        Pattern pattern = Pattern.compile("\\(.*x.*\\)\\^\\{2\\}" +
                "|\\(.*x" +
                ".*\\)\\(" +
                ".*x.*\\)|x\\(.*x.*\\)|x×\\(.*x.*\\)|\\(.*x.*\\)x|\\(.*x.*\\)×x|\\(.*x.*\\)×\\d+x|xx");
        Matcher matcher = pattern.matcher(String.join("", symbolRemoveRichText));
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    //判断是否超过二等方程
    private boolean isOverTwoXEquation() {
        // Catches degree-three-or-higher products in the joined text, such as "x(x+1)^{2}", "xxx"
        // or "x×x×x".
        Pattern pattern = Pattern.compile("x\\(.*x.*\\)\\^\\{2\\}|x×\\(.*x.*\\)\\^\\{2\\}" +
                "|\\(.*x.*\\)\\^\\{2\\}x|\\(.*x.*\\)\\^\\{2\\}×x|\\(.*x.*\\)\\^\\{2\\}×\\d+x|\\(.*x.*\\)\\^\\{2\\}\\(.*x.*\\)" +
                "|\\(.*x.*\\)\\(.*x.*\\)\\^\\{2\\}|\\(.*x\\^\\{2\\}" +
                ".*\\)\\(" +
                ".*x.*\\)" +
                "|\\(.*x" +
                ".*\\)\\(" +
                ".*x\\^\\{2\\}" +
                ".*\\)" +
                "|x\\^\\{2\\}\\(.*x.*\\)|x\\^\\{2\\}×\\(.*x.*\\)" +
                "|\\(.*x\\^\\{2\\}.*\\)x|\\(.*x.*\\)x\\^\\{2\\}|\\(.*x\\^\\{2\\}.*\\)×x" +
                "|\\(.*x.*\\)×\\d+x\\^\\{2\\}|\\(.*x.*\\)×x\\^\\{2\\}|\\(.*x\\^\\{2\\}.*\\)×\\d+x" +
                "|xxx|x×x×x|x×\\d+x×\\d+x");
        Matcher matcher = pattern.matcher(String.join("", symbolRemoveRichText));

        if (matcher.find()) {
            Log.i("vito", "optimizeSymbolList: matcher.group(0)" + matcher.group(0));
            return true;
        }


        // The token scan catches products the regex misses. Example:
        // ["2x","×","(","x","+","1",")","×","x"]. At index 0, "2x" sets xCount to 1. At "(", the
        // previous × sits directly before it and the items so far hold x, so the group is kept. At
        // ")", the group holds x, so xCount becomes 2. The final "x" directly follows × and makes
        // 3, so the method returns true.
        ArrayList items = new ArrayList(); //单个项集合
        // Starts true, so the first "(" always keeps the running count. It is set again after each
        // top-level + or "--".
        boolean isHaveX = true;
        boolean isNeedKeep = false; //true 记录x项
        boolean isInBrack = false;
        int xCount = 0; //(x·x)xx + 统计x的个数，用于判断二元方程
        // An x term adds to the count only when it sits one step after this index, that is,
        // directly after ×, ")" or another x term. Otherwise the count restarts at 1.
        int proIndex = 0; //记录x项对应的前一个符号的位置

        for (int i = 0; i < symbolRemoveRichText.size(); i++) {
            if ("(".equals(symbolRemoveRichText.get(i))) {
                if ((i - proIndex == 1 && String.join("", items).contains("x")) || isHaveX) {
                    isNeedKeep = true;
                } else {
                    isNeedKeep = false;
                    xCount = 0;
                }
                items.clear(); //左括号清空list
                isHaveX = false;
                isInBrack = true;
            } else if (")".equals(symbolRemoveRichText.get(i))) {
                if (isNeedKeep || xCount == 2) {
                    if (String.join("", items).contains("x")) {
                        xCount += 1;
                    }
                }
                proIndex = i;
                isInBrack = false;
            } else if (("x".equals(symbolRemoveRichText.get(i)) || symbolRemoveRichText.get(i).toString().matches("\\d+x")) && !isInBrack) {
                if (i - proIndex != 1 && i != 0) { //x不紧跟前一个符号时重新计数
                    xCount = 1;
                } else {
                    xCount += 1;
                }
                proIndex = i;
            } else if ("×".equals(symbolRemoveRichText.get(i))) {
                proIndex = i;
            } else if (("+".equals(symbolRemoveRichText.get(i)) || "--".equals(symbolRemoveRichText.get(i))) && !isInBrack){
                xCount = 0;
                isHaveX = true;
            }
            // The current token is added after the branch, so after a "(" the list restarts with
            // "(" itself.
            items.add(symbolRemoveRichText.get(i));
            if (xCount >= 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strips the squared part and round brackets and returns the rest as the coefficient text. For
     * example, "-3x^{2}" gives "-3" and "2(x+1)^{2}" gives "2". It returns "" when no squared part
     * is present.
     */
    private String getValueBeforeX2(String value) {
        String result = "";
        if (value.matches(".*x\\^\\{2\\}.*")) {
            result = value.replace("x^{2}", "").replace("(", "").replace(")", "");
        } else if (value.matches(".*\\(.*x.*\\)\\^\\{2\\}.*")) {
            result = value.replaceAll("\\(.*x.*\\)\\^\\{2\\}", "").replace("(", "").replace(")", "");
        }
        return result;
    }

    //判断除数是0，根据型假设出一个x，再进行符号变换检查
    private boolean isDivisorEqualZero() {
        //直接检查
        if (symbolRemoveRichText.size() > 1 && String.join("", symbolRemoveRichText).contains("÷")
                && String.join("", symbolRemoveRichText).contains("0")) {
            // Only the first ÷ token is examined, and it is flagged only when the very next token
            // is "0".
            int divisorIndex = symbolRemoveRichText.indexOf("÷");
            if ("0".equals(symbolRemoveRichText.get(divisorIndex + 1))) {
                Toast.makeText(MainActivity.this, "报错：除数不能为0...", Toast.LENGTH_LONG).show();
                return true;
            }
        }

        //间接检查2/x=0类型
        if (symbolRemoveRichText.size() == 5
                && isNumeric(symbolRemoveRichText.get(0).toString()) && !"0".equals(symbolRemoveRichText.get(0))
                && "÷".equals(symbolRemoveRichText.get(1))
                && symbolRemoveRichText.get(2).toString().contains("x")
                && "=".equals(symbolRemoveRichText.get(3))
                && "0".equals(symbolRemoveRichText.get(4))) {
            // The two moves turn [n,÷,x,=,0] into [n,÷,0,x,=] and then into [n,÷,0,=,x]. The same
            // moves are applied to `symbol`, which must share this five-token layout, so the shown
            // process reads n÷0=x.
            symbolRemoveRichText.add(2, symbolRemoveRichText.remove(4));
            symbolRemoveRichText.add(4, symbolRemoveRichText.remove(3));
            symbol.add(2, symbol.remove(4));
            symbol.add(4, symbol.remove(3));
            setProcessText(bigToE(symbol));
            isNeedFlashRusult = false;
            Toast.makeText(MainActivity.this, "报错：除数不能为0...", Toast.LENGTH_LONG).show();
            return true;
        }

        return false;
    }

    //判断是否有+-号
    private boolean isHavePlusAndSub() {
        // Looks only at expressions containing "=", and counts + or "--" on either side.
        if (String.join("", symbolRemoveRichText).contains("=")) {
            for (Object i : symbolRemoveRichText) {
                if ("+".equals(i) || "--".equals(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops at the first "=", so only operators on the left side count.
     */
    private boolean isHaveLableOnLeft() {
        if (String.join("", symbolRemoveRichText).contains("=")) {
            for (Object i : symbolRemoveRichText) {
                if ("+".equals(i) || "--".equals(i) || "×".equals(i) || "÷".equals(i)) {
                    return true;
                }
                if ("=".equals(i)) {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * One Newton (Heron) step, (t + tar/t)/2, with each division rounded to 34 significant digits
     * by DECIMAL128.
     */
    private BigDecimal sqrtIteration(BigDecimal temp, BigDecimal tar) {
        return temp.add(tar.divide(temp, MathContext.DECIMAL128)).divide(new BigDecimal("2"), MathContext.DECIMAL128);
    }

    /**
     * Returns "-1" for a negative input and "0" for zero. Otherwise it starts from tar/2 and
     * repeats the step until two successive guesses differ by at most 1e-22. For example, tar=9
     * goes 4.5, 3.25, about 3.0096, and so on, ending as "3" once trailing zeros are stripped.
     */
    public String bigDecimalSqrt(BigDecimal tar) {
        if (tar.compareTo(BigDecimal.ZERO) < 0) {
            return "-1"; //负数
        } else if (tar.compareTo(BigDecimal.ZERO) == 0) {
            return "0";
        }
        //收敛误差精度
        BigDecimal error = new BigDecimal("0.0000000000000000000001");

        BigDecimal temp = tar.divide(new BigDecimal("2"), MathContext.DECIMAL128);
        //直接后一个-前一个<error
        while (true) {
            BigDecimal next = sqrtIteration(temp, tar);
            if (temp.subtract(next).abs().compareTo(error) <= 0) {
                return next.stripTrailingZeros().toPlainString();
            } else {
                temp = next;
            }
        }

    }

    /**
     * The negative lookahead accepts a match only when no later match follows, and (?s) lets it
     * look past line breaks. For example, replaceLast("a+b+c", "\\+", "-") gives "a+b-c".
     */
    public static String replaceLast(String text, String regex, String replacement) {
        return text.replaceFirst("(?s)" + regex + "(?!.*?" + regex + ")", replacement);
    }

    // start automatic test
    private Button btnESC;
    private Button btnNext;
    private Button btnPrev;
    private Button btnTestResult;
    boolean isAutoTest = true;

    /**
     * The four test buttons must already be bound, since each is made visible here. `autoTestInit`
     * is called before `autoTest`.
     */
    private void entryAutoTest() {
        btnESC.setVisibility(View.VISIBLE);
        btnPrev.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        btnTestResult.setVisibility(View.VISIBLE);
        isAutoTest = true;
        autoTestInit();
        autoTest();
    }
}
