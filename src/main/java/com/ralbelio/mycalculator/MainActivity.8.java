/*
 * Rearranges an equation held as tokens so that unknown terms gather on the left of "=" and
 * constants move to the right, or, for some x^{2} equations, so that every term sits on the left
 * ordered as x^{2} terms, x terms, then constants, followed by "= 0". Two lists travel together:
 * one holds the plain tokens used for matching ("+", "--" for subtraction, "=", "÷", "×", and
 * terms such as "3" or "{-2x}"), and the other holds the display string for the same position.
 * Every insert, remove, swap or set on one list is mirrored on the other at the same index, so the
 * two lists must be equal in length and aligned before and after each call. The
 * isRemoveParentheses flag chooses between regrouping a bracketed span and rearranging the whole
 * equation.
 */
package com.ralbelio.mycalculator;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.ralbelio.mycalculator.policylib.Policy;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds the equation state that equationSort reads and rewrites: two parallel raw lists and a mode
 * flag.
 */
public class MainActivity extends AppCompatActivity implements Policy.RuleListener, Policy.PolicyClick, View.OnClickListener {

    /**
     * Display form of each token, wrapped as "$$ \Large ... $$"; index k here is meant to describe
     * the same token as index k in symbolRemoveRichText.
     */
    ArrayList symbol = new ArrayList();
    /**
     * Plain tokens the sorter matches on; a lone "--" marks subtraction, which keeps it apart from
     * a "-" that belongs to a negative term such as "{-3}".
     */
    ArrayList symbolRemoveRichText = new ArrayList();
    /**
     * When true, equationSort only regroups x terms inside the span from indexOPtype to
     * indexFirstNumber; when false it rearranges the whole equation around "=".
     */
    boolean isRemoveParentheses = false;

    // Reorders the terms of the equation (x terms and constants) in both symbolRemoveRichText and symbol.
    // Returns true when something was moved.
    private boolean equationSort(int indexOPtype, int indexFirstNumber) {
        // Both lists are changed in place. In span mode indexOPtype and indexFirstNumber bound the
        // examined tokens inclusively; in whole-equation mode indexFirstNumber is never read and
        // indexOPtype serves as a working insertion point. nextIndex is where the next moved x
        // term and its operator will land.
        int nextIndex = indexOPtype;
        boolean hasChanged = false;
        if (isRemoveParentheses) {
            // The span is joined into one string only to test for a squared x; if one is present
            // and isSimplestTwoXEquation accepts the span, nothing moves and false is returned.
            String sub = String.join("", symbolRemoveRichText.subList(indexOPtype, indexFirstNumber + 1));
            if (sub.matches(".*x\\^\\{2\\}.*|.*x\\)\\^\\{2\\}.*") && isSimplestTwoXEquation(symbolRemoveRichText.subList(indexOPtype, indexFirstNumber + 1))) {
                return false;
            }

            // Each x term after the span's first token is pulled forward together with the
            // operator before it. remove(i) takes the term, and inserting it at a lower index
            // pushes the operator back onto index i, so the second remove(i) takes the operator
            // and puts it ahead of the term.
            for (int i = indexOPtype; i <= indexFirstNumber; i++) {
                if (symbolRemoveRichText.get(i).toString().contains("x") && i != indexOPtype) {
                    int step;
                    // If the token at nextIndex is already an x term, the pair goes right after it
                    // and nextIndex advances past both tokens.
                    if (symbolRemoveRichText.get(nextIndex).toString().contains("x")) {
                        symbolRemoveRichText.add(nextIndex + 1, symbolRemoveRichText.remove(i));
                        symbolRemoveRichText.add(nextIndex + 1, symbolRemoveRichText.remove(i));
                        symbol.add(nextIndex + 1, symbol.remove(i));
                        symbol.add(nextIndex + 1, symbol.remove(i));
                        step = 2;
                    } else {
                        // Otherwise the pair goes in front of the non-x token at nextIndex, e.g.
                        // [3, +, 2x] with nextIndex 0 and i 2 becomes [+, 2x, 3].
                        symbolRemoveRichText.add(nextIndex, symbolRemoveRichText.remove(i));
                        symbolRemoveRichText.add(nextIndex, symbolRemoveRichText.remove(i));
                        symbol.add(nextIndex, symbol.remove(i));
                        symbol.add(nextIndex, symbol.remove(i));

                        // A pair placed at the very start of the span has nothing to its left, so
                        // its operator is folded into the term: "--" becomes a "{-...}" wrapper,
                        // with the minus display prefixed to the term's display, while "+" is
                        // dropped. Only one token then precedes the old nextIndex, hence step 1.
                        if (nextIndex == indexOPtype && symbolRemoveRichText.get(indexOPtype).toString().contains("-")) {
                            symbolRemoveRichText.remove(nextIndex);
                            symbolRemoveRichText.set(nextIndex, "{-" + symbolRemoveRichText.get(indexOPtype) + "}");
                            symbol.set(nextIndex + 1, symbol.get(nextIndex).toString() + symbol.get(nextIndex + 1));
                            symbol.remove(nextIndex);
                            step = 1;
                        } else if (nextIndex == indexOPtype && symbolRemoveRichText.get(indexOPtype).toString().contains("+")) {
                            symbolRemoveRichText.remove(nextIndex);
                            symbol.remove(nextIndex);
                            step = 1;
                        } else {
                            step = 2;
                        }

                        //這邊要補符號 例如括號前是負號開括號後第一個數沒有符號要補上
                        if (nextIndex == indexOPtype) {
                            if (symbolRemoveRichText.get(nextIndex + 1).toString().contains("{-")) {
                                symbolRemoveRichText.add(nextIndex + 1, "--");
                                symbolRemoveRichText.set(nextIndex + 2, symbolRemoveRichText.get(nextIndex + 2).toString().replace("-", "").replace("{", "").replace("}", ""));
                                symbol.add(nextIndex + 1, "$$ \\Large - $$");
                                symbol.set(nextIndex + 2, symbol.get(nextIndex + 2).toString().replace("$$ \\Large - $$", ""));
                            } else {
                                symbolRemoveRichText.add(nextIndex + 1, "+");
                                symbol.add(nextIndex + 1, "$$ \\Large + $$");
                            }
                        }
                    }
                    nextIndex += step;
                    hasChanged = true;
                }
            }
        } else {
            // Squared equations that canOpenSquare rejects are brought to the form "... = 0": the
            // right side is negated and joined onto the left, then the terms are ordered by power.
            if (String.join("", symbolRemoveRichText).contains("x^{2}") && !canOpenSquare()) {
                int index = symbolRemoveRichText.indexOf("=");
                for (int i = index; i < symbolRemoveRichText.size(); i++) {
                    //如果又是減號 要變成放在x^{2}前面
                    if (i == index && symbolRemoveRichText.get(index + 1).toString().contains("-")) {
                        symbolRemoveRichText.set(index, "+");
                        symbolRemoveRichText.set(index + 1, symbolRemoveRichText.get(index + 1).toString().replace("-", ""));
                        symbol.set(index, "$$ \\Large + $$");
                        symbol.set(index + 1, symbol.get(index + 1).toString().replace("-", ""));
                        continue;
                    }

                    if (i == index) {
                        //x^2 將負號放到 = 的位置
                        symbolRemoveRichText.set(index, "--");
                        symbol.set(index, "$$ \\Large - $$");
                    } else if ("+".equals(symbolRemoveRichText.get(i))) {
                        symbolRemoveRichText.set(i, "--");
                        symbol.set(i, "$$ \\Large - $$");
                    } else if ("--".equals(symbolRemoveRichText.get(i))) {
                        symbolRemoveRichText.set(i, "+");
                        symbol.set(i, "$$ \\Large + $$");
                    }

                }

                //右邊將0補上去
                symbolRemoveRichText.add("=");
                symbolRemoveRichText.add("0");
                symbol.add("$$ \\Large = $$");
                symbol.add("$$ \\Large 0 $$");

                //依據符號排序 排序符號變成 ＋, -(實型數) / x
                for (int i = 0; i < (symbolRemoveRichText.size()); i++) {
                    for (int j = 0; j < symbolRemoveRichText.size() - i; j++) {
                        if ("+".equals(symbolRemoveRichText.get(j)) || "--".equals(symbolRemoveRichText.get(j))) {
                            String op1 = symbolRemoveRichText.get(j - 1).toString();
                            String op2 = symbolRemoveRichText.get(j + 1).toString();
                            //將平方符號與數字交換
                            if ((!op1.contains("x^{2}") && op2.contains("x^{2}")) || (!op1.contains("x") && op2.contains("x"))) {
                                // At j == 1 the first term has no operator before it, so its sign
                                // lives inside the token and has to move with the swap: "-3 -- x"
                                // becomes "{-x -- 3", "3 -- x" becomes "{-x + 3", "-3 + x" becomes
                                // "x -- 3", and "3 + x" is a plain swap.
                                if (j == 1) {
                                    if ("--".equals(symbolRemoveRichText.get(1)) && symbolRemoveRichText.get(0).toString().contains("-")) {
                                        symbolRemoveRichText.set(0, symbolRemoveRichText.get(0).toString().replace("-", ""));
                                        symbolRemoveRichText.set(2, "{-" + symbolRemoveRichText.get(2));
                                        Collections.swap(symbolRemoveRichText, 0, 2);
                                        symbol.set(0, symbol.get(0).toString().replace("$$ \\Large - $$", ""));
                                        symbol.set(2, "$$ \\Large - $$" + symbol.get(2));
                                        Collections.swap(symbol, 0, 2);

                                    } else if ("--".equals(symbolRemoveRichText.get(1)) && !symbolRemoveRichText.get(0).toString().contains("-")) {
                                        symbolRemoveRichText.set(1, "+");
                                        symbolRemoveRichText.set(2, "{-" + symbolRemoveRichText.get(2));
                                        Collections.swap(symbolRemoveRichText, 0, 2);
                                        symbol.set(1, "$$ \\Large + $$");
                                        symbol.set(2, "$$ \\Large - $$" + symbol.get(2));
                                        Collections.swap(symbol, 0, 2);
                                    } else if ("+".equals(symbolRemoveRichText.get(1)) && symbolRemoveRichText.get(0).toString().contains("-")) {
                                        symbolRemoveRichText.set(0, symbolRemoveRichText.get(0).toString().replace("-", ""));
                                        symbolRemoveRichText.set(1, "--");
                                        Collections.swap(symbolRemoveRichText, 0, 2);
                                        symbol.set(0, symbol.get(0).toString().replace("$$ \\Large - $$", ""));
                                        symbol.set(1, "$$ \\Large - $$");
                                        Collections.swap(symbol, 0, 2);
                                    } else {
                                        Collections.swap(symbolRemoveRichText, j - 1, j + 1);
                                        Collections.swap(symbol, j - 1, j + 1);
                                    }
                                } else {
                                    // Further in, the two terms swap and then their operators at
                                    // j-2 and j swap too, so each term keeps its own sign: "a + b
                                    // -- x" becomes "a -- x + b".
                                    Collections.swap(symbolRemoveRichText, j - 1, j + 1);
                                    Collections.swap(symbolRemoveRichText, j - 2, j);
                                    Collections.swap(symbol, j - 1, j + 1);
                                    Collections.swap(symbol, j - 2, j);
                                }
                            }
                        }
                    }
                }
                // This path always reports a change, because "=" has been rewritten and "= 0"
                // appended even if the terms were already in order.
                hasChanged = true;
            } else {
                // Linear path. After every move i is reset to -1 so the scan restarts on the
                // reshaped list, and the position of "=" is looked up again on each step for the
                // same reason.
                for (int i = 0; i < (symbolRemoveRichText.size()); i++) {
                    int index = symbolRemoveRichText.indexOf("=");
                    // indexOPtype is reused as the slot of the last x term seen left of "=". Until
                    // one is seen it still holds the value passed in, and terms moved over from
                    // the right are inserted just after it.
                    if (symbolRemoveRichText.get(i).toString().contains("x") && i < index) {
                        //表示不用變號, 記下左邊x項的位置
                        indexOPtype = i;
                    } else if (symbolRemoveRichText.get(i).toString().contains("x") && i > index) {
                        // An x term on the right of "=" changes side, so its operator flips
                        // between "+" and "--". A term directly after "=" has no operator, so a
                        // "--" is inserted before it and i steps back onto the term.
                        if ("+".equals(symbolRemoveRichText.get(i - 1).toString())) {
                            symbolRemoveRichText.set(i - 1, "--"); //這邊直接添加負號就好或是等級一起整理時在弄
                            symbol.set(i - 1, symbol.get(i - 1).toString().replace("+", "-"));
                        } else if ("--".equals(symbolRemoveRichText.get(i - 1).toString())) {
                            symbolRemoveRichText.set(i - 1, "+"); //這邊直接添加負號就好或是等級一起整理時在弄
                            symbol.set(i - 1, symbol.get(i - 1).toString().replace("-", "+"));
                        } else if ("=".equals(symbolRemoveRichText.get(i - 1).toString())) {
                            //表示前面不是運算符號
                            //那符號要變成負號
                            symbolRemoveRichText.add(i, "--");
                            symbol.add(i, "$$ \\Large - $$");
                            i++;
                        }
                        //轉負號的項目要放在 = 前面 最後再看要不要移到 = 後面
                        symbolRemoveRichText.add(indexOPtype + 1, symbolRemoveRichText.remove(i));
                        symbolRemoveRichText.add(indexOPtype + 1, symbolRemoveRichText.remove(i));
                        symbol.add(indexOPtype + 1, symbol.remove(i));
                        symbol.add(indexOPtype + 1, symbol.remove(i));
                        indexOPtype += 2;
                        hasChanged = true;
                        i = -1; //索引移項後重新從頭判斷
                    } else if (i < index) {
                        // Only tokens left of "=" that look like constants are moved: numeric per
                        // isNumeric, or containing ".", "//", "^", or a single "-" that marks a
                        // negative term rather than the "--" operator.
                        if ((isNumeric(symbolRemoveRichText.get(i).toString()) || symbolRemoveRichText.get(i).toString().contains(".") || symbolRemoveRichText.get(i).toString().contains("//") || symbolRemoveRichText.get(i).toString().contains("^") || (symbolRemoveRichText.get(i).toString().contains("-") && !symbolRemoveRichText.get(i).toString().contains("--")))) {
                            Log.i("vito", "equationSort: " + "=" + isNumeric(symbolRemoveRichText.get(i).toString()));
                            // A constant at index 0 has its sign inside the token, so how it moves
                            // depends on that sign and on the token after it.
                            if (i == 0) { //i = 0 的情況可能符號為加 減
                                if (symbolRemoveRichText.get(i).toString().contains("-")) {
                                    // When isHavePlusAndSub reports no "+" or "--" and the next
                                    // token is "×" or not an operator, the negative coefficient
                                    // becomes a divisor of the right side, with its display
                                    // wrapped in parentheses. list.size() - 1 is evaluated before
                                    // remove(i) shrinks the list, so that index equals the new
                                    // size and the coefficient is appended after the new "÷".
                                    if (symbolRemoveRichText.size() > 1 && (!symbolRemoveRichText.get(1).toString().matches(".*(\\+|--|×|÷).*") || "×".equals(symbolRemoveRichText.get(1))) && !isHavePlusAndSub()) {
                                        symbolRemoveRichText.add(symbolRemoveRichText.size(), "÷");
                                        symbolRemoveRichText.set(i, symbolRemoveRichText.get(i).toString().replace("{", ""));
                                        symbolRemoveRichText.add(symbolRemoveRichText.size() - 1, symbolRemoveRichText.remove(i));
                                        symbol.add(symbol.size(), "$$ \\Large ÷ $$");
                                        symbol.set(i, "$$ \\Large (" + (symbol.get(i)).toString().replaceAll("\\$", "").replaceAll("\\\\Large", "") + ") $$");
                                        symbol.add(symbol.size() - 1, symbol.remove(i));
                                        hasChanged = true;
                                        i = -1;
                                    } else if (symbolRemoveRichText.size() > 1 && "÷".equals(symbolRemoveRichText.get(1)) && !isHavePlusAndSub()) {
                                        symbolRemoveRichText.add(symbolRemoveRichText.size() - 2, symbolRemoveRichText.remove(i));
                                        symbolRemoveRichText.add(symbolRemoveRichText.size() - 2, symbolRemoveRichText.remove(i));
                                        symbol.set(i, "$$ \\Large (" + (symbol.get(i)).toString().replaceAll("\\$", "").replaceAll("\\\\Large", "") + ") $$");
                                        symbol.add(symbolRemoveRichText.size() - 2, symbol.remove(i));
                                        symbol.add(symbolRemoveRichText.size() - 2, symbol.remove(i));

                                        //第二個數也要補括號
                                        if (symbolRemoveRichText.get(symbolRemoveRichText.size() - 1).toString().contains("-")) {
                                            symbol.set(symbolRemoveRichText.size() - 1, "$$ \\Large (" + (symbol.get(symbolRemoveRichText.size() - 1)).toString().replaceAll("\\$", "").replaceAll("\\\\Large", "") + ") $$");
                                        }
                                        hasChanged = true;
                                        i = -1;
                                    } else {
                                        // Negative constant followed by "--": it leaves for the
                                        // right side without its sign and behind a "+", so "-3 --
                                        // x = 5" ends as "-x = 5 + 3" once the leading "--" is
                                        // folded in below.
                                        if (symbolRemoveRichText.size() > 1 && "--".equals(symbolRemoveRichText.get(1))) {
                                            symbolRemoveRichText.add("+");
                                            symbol.add("$$ \\Large + $$");
                                            String positive = symbolRemoveRichText.get(i).toString().replace("-", "").replace("{", "").replace("}", "");
                                            symbolRemoveRichText.set(i, positive);
                                            symbolRemoveRichText.add(symbolRemoveRichText.size() - 1, symbolRemoveRichText.remove(i));
                                            symbol.set(i, "$$ \\Large " + positive + "$$");
                                            symbol.add(symbol.size() - 1, symbol.remove(i));
                                            hasChanged = true;
                                            i = -1;
                                        } else if (symbolRemoveRichText.size() > 1 && "+".equals(symbolRemoveRichText.get(1))) {
                                            symbolRemoveRichText.add(symbolRemoveRichText.size(), "+");
                                            symbolRemoveRichText.add(symbolRemoveRichText.size(), symbolRemoveRichText.get(i).toString().replace("{-", ""));
                                            symbolRemoveRichText.remove(i);
                                            symbol.add(symbol.size(), "$$ \\Large + $$");
                                            symbol.add(symbol.size(), symbol.get(i).toString().replace("-", ""));
                                            symbol.remove(i);
                                            hasChanged = true;
                                            i = -1;

                                        }
                                    }
                                } else {
                                    Log.i("vito", "equationSort: " + !symbolRemoveRichText.get(1).toString().matches(".*(\\+|--|×|÷).*") + ", x=" + symbolRemoveRichText.get(1).toString());

                                    // Positive coefficient with no "+" or "--" left: the token at
                                    // index 1 is dropped and the coefficient becomes a divisor, so
                                    // "2 × x = 6" becomes "x = 6 ÷ 2".
                                    if (symbolRemoveRichText.size() > 1 && (!symbolRemoveRichText.get(1).toString().matches(".*(\\+|--|×|÷).*") || "×".equals(symbolRemoveRichText.get(1))) && !isHavePlusAndSub()) {
                                        //這邊是常數與未知數相乘且只剩兩個項目的情況 要變成除法  e.g. 2x
                                        symbolRemoveRichText.add(symbolRemoveRichText.size(), "÷");
                                        symbolRemoveRichText.remove(1);
                                        symbolRemoveRichText.add(symbolRemoveRichText.size() - 1, symbolRemoveRichText.remove(i));
                                        symbol.add(symbol.size(), "$$ \\Large ÷ $$");
                                        symbol.remove(1);
                                        symbol.add(symbol.size() - 1, symbol.remove(i));
                                        hasChanged = true;
                                        i = -1;
                                    } else if (symbolRemoveRichText.size() > 1 && "÷".equals(symbolRemoveRichText.get(1)) && !isHavePlusAndSub()) {
                                        symbolRemoveRichText.add(symbolRemoveRichText.size() - 2, symbolRemoveRichText.remove(i));
                                        symbolRemoveRichText.add(symbolRemoveRichText.size() - 2, symbolRemoveRichText.remove(i));
                                        symbol.add(symbolRemoveRichText.size() - 2, symbol.remove(i));
                                        symbol.add(symbolRemoveRichText.size() - 2, symbol.remove(i));
                                        hasChanged = true;
                                        i = -1;

                                    } else if (symbolRemoveRichText.size() > 1 && "--".equals(symbolRemoveRichText.get(1))) {
                                        symbolRemoveRichText.add("--");
                                        symbol.add("$$ \\Large - $$");
                                        symbolRemoveRichText.add(symbolRemoveRichText.size() - 1, symbolRemoveRichText.remove(i));
                                        symbol.add(symbol.size() - 1, symbol.remove(i));
                                        hasChanged = true;
                                        i = -1;
                                    } else if (symbolRemoveRichText.size() > 1 && "+".equals(symbolRemoveRichText.get(1))) {
                                        //add "-"
                                        symbolRemoveRichText.add(symbolRemoveRichText.size(), "--");
                                        symbolRemoveRichText.add(symbolRemoveRichText.size() - 1, symbolRemoveRichText.remove(i));
                                        symbol.add(symbol.size(), "$$ \\Large - $$");
                                        symbol.add(symbol.size() - 1, symbol.remove(i));
                                        hasChanged = true;
                                        i = -1;
                                    }
                                }
                            } else {
                                //i>0
                                if ("+".equals(symbolRemoveRichText.get(i - 1).toString())) {
                                    symbolRemoveRichText.set(i - 1, "--"); //這邊直接添加負號就好或是等級一起整理時在弄
                                    symbol.set(i - 1, symbol.get(indexOPtype + 1).toString().replace("+", "-"));

                                } else if ("--".equals(symbolRemoveRichText.get(i - 1).toString())) {
                                    symbolRemoveRichText.set(i - 1, "+"); //這邊直接添加負號就好或是等級一起整理時在弄
                                    symbol.set(i - 1, symbol.get(i - 1).toString().replace("-", "+"));

                                }
                                symbolRemoveRichText.add(symbolRemoveRichText.size() - 1, symbolRemoveRichText.remove(i - 1));
                                symbolRemoveRichText.add(symbolRemoveRichText.size() - 1, symbolRemoveRichText.remove(i - 1));
                                symbol.add(symbol.size() - 1, symbol.remove(i - 1));
                                symbol.add(symbol.size() - 1, symbol.remove(i - 1));
                                hasChanged = true;
                                i = -1;
                            }
                        }
                    }
                }
            }

            //如果開始是加號就拿掉
            if ("+".equals(symbolRemoveRichText.get(0))) {
                symbolRemoveRichText.remove(0);
                symbol.remove(0);
            }
            if ("--".equals(symbolRemoveRichText.get(0))) {
                symbolRemoveRichText.set(1, "-" + symbolRemoveRichText.get(1));
                symbolRemoveRichText.remove(0);
                symbol.set(1, symbol.get(0).toString() + symbol.get(1));
                symbol.remove(0);
            }
            // "=" is located again because the removals above may have shifted it.
            int index = symbolRemoveRichText.indexOf("=");
            if ("+".equals(symbolRemoveRichText.get(index + 1))) {
                symbolRemoveRichText.remove(index + 1);
                symbol.remove(index + 1);
            }
            if ("--".equals(symbolRemoveRichText.get(index + 1))) {
                symbolRemoveRichText.set(index + 2, "-" + symbolRemoveRichText.get(index + 2));
                symbolRemoveRichText.remove(index + 1);
                symbol.set(index + 2, symbol.get(index + 1).toString() + symbol.get(index + 2));
                symbol.remove(index + 1);
            }

            // If the first term has no x but the second does, the two are merged through
            // equationOperation with "×". The result replaces both tokens in each list, and its
            // display is rebuilt from the plain text.
            if (!symbolRemoveRichText.get(0).toString().contains("x")) {
                if (symbolRemoveRichText.get(1).toString().contains("x")) {
                    String equal = equationOperation(symbolRemoveRichText.get(0).toString(), symbolRemoveRichText.get(1).toString(), "×");
                    symbolRemoveRichText.set(0, equal);
                    symbolRemoveRichText.remove(1);
                    symbol.set(0, "$$ \\Large " + equal + " $$");
                    symbol.remove(1);
                }
            }
        }
        return hasChanged;
    }
}
