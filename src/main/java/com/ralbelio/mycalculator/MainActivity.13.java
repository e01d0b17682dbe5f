/*
 * Simplifies fractions and bracketed arithmetic held as text and keeps two parallel expression
 * lists in step: symbol holds the display form (\frac{a}{b}, $$ \Large ^n $$), while
 * symbolRemoveRichText holds the plain form where "//" separates numerator from denominator.
 * optimizeFractional splits an entry into numerator and denominator and sends each through the
 * tracked optimizePolynomial until neither holds an operator, then reduces the pair.
 * optimizePolynomial tokenizes into the shared polynomialList, evaluates one bracket group or
 * operator pass per round, and tidies brackets with simplifyResult. After each round it writes the
 * new text into both lists at the same index and refreshes the process text.
 */
package com.ralbelio.mycalculator;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.ralbelio.mycalculator.policylib.Policy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Both lists are indexed together, so the entry at i in symbol and the entry at i in
 * symbolRemoveRichText must describe the same term; every rewrite here updates both at one index.
 */
public class MainActivity extends AppCompatActivity implements Policy.RuleListener, Policy.PolicyClick, View.OnClickListener {
    /**
     * Display form of each term, with LaTeX-style \frac and exponent markup, and with a single "-"
     * for subtraction.
     */
    ArrayList symbol = new ArrayList();
    /**
     * Plain form of each term, with fractions written as "a//b" and subtraction kept as "--".
     */
    ArrayList symbolRemoveRichText = new ArrayList();
    /**
     * Set to true only for the duration of optimizeFractional and cleared at its end.
     */
    boolean optimizeFractionnalEnable = false;
    /**
     * Token list shared by both optimizePolynomial overloads and simplifyResult; each call clears
     * it first, so its content belongs to the most recent call only.
     */
    ArrayList polynomialList = new ArrayList();

    /**
     * Working copy of the fraction being reduced; optimizePolynomial rewrites it in place when
     * called with "Numerator" or "Denominator".
     */
    private String needTooptimizeFractional = null;
    /**
     * Holds the rewritten entry built on the "base" and "index" paths of optimizePolynomial before
     * it is stored back.
     */
    private String needTooptimizeIndex = null;

    /**
     * Expects str of the form "a//b" or "a//b^e", where index selects the entry in both lists that
     * contains it.
     */
    private void optimizeFractional(String str, int index) {
        this.optimizeFractionnalEnable = true;
        // An exponent is cut off here and appended again only after the fraction has been reduced.
        if (str.contains("^")) {
            this.needTooptimizeFractional = str.split("\\^")[0];
        } else {
            this.needTooptimizeFractional = str;
        }
        // Braces around a negative part, as in "{-3}//4", are dropped so the parts parse as plain
        // numbers.
        if (this.needTooptimizeFractional.contains("{-")) {
            this.needTooptimizeFractional = this.needTooptimizeFractional.replace("{", "");
            this.needTooptimizeFractional = this.needTooptimizeFractional.replace("}", "");
        }
        // Each round replaces the numerator or denominator in needTooptimizeFractional with its
        // evaluated text, so the loop ends once neither part still holds +, --, × or ÷.
        while (this.needTooptimizeFractional.matches(".*(\\+|--|×|÷).*")) {
            Log.i("calclog", "optimizeFractional: " + this.needTooptimizeFractional.split("//")[0]);
            String Numerator = this.needTooptimizeFractional.split("//")[0];
            if (Numerator.charAt(0) == '(' && Numerator.charAt(Numerator.length() - 1) == ')') {
                Numerator = Numerator.substring(1, Numerator.length() - 1);
            }
            if (optimizePolynomial(Numerator, index, "Numerator").contains("//")) {
                optimizePolynomial(this.needTooptimizeFractional.split("//.*//")[1], index, "Denominator");
            } else {
                String Denominator = this.needTooptimizeFractional.split("//")[1];
                if (Denominator.charAt(0) == '(' && Denominator.charAt(Denominator.length() - 1) == ')') {
                    Denominator = Denominator.substring(1, Denominator.length() - 1);
                }
                optimizePolynomial(Denominator, index, "Denominator");
            }
        }
        // A lone bracketed integer such as "(12)" is unwrapped, because BigDecimal below cannot
        // parse the brackets.
        if (this.needTooptimizeFractional.split("//")[0].matches("\\(\\d+\\)")) {
            String Numerator2 = this.needTooptimizeFractional.split("//")[0];
            this.needTooptimizeFractional = Numerator2.substring(1, Numerator2.length() - 1) + "//" + this.needTooptimizeFractional.split("//")[1];
        }
        if (this.needTooptimizeFractional.split("//")[1].matches("\\(\\d+\\)")) {
            String Denominator2 = this.needTooptimizeFractional.split("//")[1];
            String Denominator3 = Denominator2.substring(1, Denominator2.length() - 1);
            this.needTooptimizeFractional = this.needTooptimizeFractional.split("//")[0] + "//" + Denominator3;
        }
        // By this point both parts must be plain numbers, or the BigDecimal constructor throws.
        String result = FractionalReduction(new BigDecimal(this.needTooptimizeFractional.split("//")[0]), new BigDecimal(this.needTooptimizeFractional.split("//")[1]));
        // A minus on both parts cancels out, for example "-3//-2" becomes "3//2".
        if (result.contains("//") && "-".equals(String.valueOf(result.split("//")[0].charAt(0))) && "-".equals(String.valueOf(result.split("//")[1].charAt(0)))) {
            result = result.split("//")[0].substring(1, result.split("//")[0].length()) + "//" + result.split("//")[1].substring(1, result.split("//")[1].length());
        }
        Log.i("calclog", "optimizeFractional: " + result.split("//")[0] + "," + this.needTooptimizeFractional.split("//")[0]);
        // The lists are only rewritten when the result is a whole value (no "//") or its numerator
        // differs from the input's; an unchanged numerator is taken to mean nothing was reduced.
        if (!result.contains("//") || !result.split("//")[0].equals(this.needTooptimizeFractional.split("//")[0])) {
            String replace = this.symbolRemoveRichText.get(index).toString().replace(this.needTooptimizeFractional, result);
            this.symbolRemoveRichText.set(index, replace);
            // Rebuilds the display pattern for the old fraction: "6//4" becomes "{6}{4}", which is
            // what follows \frac in symbol.
            String ystr = "{" + this.needTooptimizeFractional.replace("//", "}{") + "}";
            if (ystr.contains("--")) {
                ystr = ystr.replace("--", "-");
            }
            String ystr2 = "";
            // When the result is a single value, the whole "\frac{..}{..}" must be matched so that
            // the \frac prefix disappears with it.
            if (!result.contains("//")) {
                ystr2 = "\\frac" + ystr;
            }
            String replace2 = this.symbol.get(index).toString().replace(result.contains("//") ? ystr : ystr2, result.contains("//") ? "{" + result.replace("//", "}{") + "}" : result);
            if (replace2.contains("--")) {
                replace2 = replace2.replace("--", "-");
            }
            // Any display entry containing a minus is wrapped in parentheses.
            if (replace2.contains("-")) {
                replace2 = "(" + replace2 + ")";
            }
            this.symbol.set(index, replace2);
            // Re-attaches the exponent cut off at the start: "^e" on the plain form and "$$ \Large
            // ^e $$" on the display form.
            if (str.contains("^")) {
                this.symbolRemoveRichText.set(index, this.symbolRemoveRichText.get(index) + "^" + str.split("\\^")[1]);
                this.symbol.set(index, this.symbol.get(index) + "$$ \\Large ^" + str.split("\\^")[1] + " $$");
            }
            setProcessText(bigToE(this.symbol));
        }
        this.optimizeFractionnalEnable = false;
    }

    /**
     * fractionalStatus picks which strings are rewritten after every round: "Numerator" or
     * "Denominator" update needTooptimizeFractional and both lists, "base" or "index" update both
     * lists through needTooptimizeIndex, and any other value updates none.
     */
    private String optimizePolynomial(String test, int needTooptimizeIndex2, String fractionalStatus) {
        String index_value = test;
        Log.i("calclog", "generalCala: test = " + test);
        ArrayList temp = new ArrayList();
        this.polynomialList.clear();
        // Without an operator or bracket there is nothing to evaluate; the text comes back
        // unchanged and polynomialList is left empty.
        if (!test.matches(".*(\\+|--|×|÷|\\(|\\)).*")) {
            return test;
        }
        String proc = null;
        for (int i = 0; i < test.length(); i++) {
            // The values 215 and 247 are the × and ÷ characters used in the patterns above, so
            // every operator and bracket becomes a one-character token.
            if (test.charAt(i) == '(' || test.charAt(i) == ')' || test.charAt(i) == '+' || test.charAt(i) == 215 || test.charAt(i) == 247) {
                this.polynomialList.add(String.valueOf(test.charAt(i)));
            } else if (test.charAt(i) == '-' && i != 0) {
                // a subtraction is stored as "--", skipping the sign that follows it
                this.polynomialList.add("--");
                i++;
            } else {
                // Digits and other characters accumulate into one number token; proc is reset
                // after each operator, so "12+3" tokenizes as ["12","+","3"].
                if (proc == null) {
                    proc = String.valueOf(test.charAt(i));
                } else {
                    proc = proc + String.valueOf(test.charAt(i));
                }
                if (proc.length() == 1) {
                    this.polynomialList.add(proc);
                } else {
                    this.polynomialList.set(this.polynomialList.size() - 1, proc);
                }
                continue;
            }
            proc = null;
        }
        // Each round reduces the list until only one token, the final value, remains.
        while (this.polynomialList.size() > 1) {
            if (String.join("", this.polynomialList).contains("(")) {
                temp.clear();
                int index = 0;
                int i2 = 0;
                // A "(" resets temp and the scan stops at the first ")", so temp holds the first
                // group that closes, which contains no nested brackets; index remembers where its
                // "(" sits.
                while (true) {
                    if (i2 < this.polynomialList.size()) {
                        if ("(".equals(this.polynomialList.get(i2))) {
                            temp.clear();
                            index = i2;
                        } else if (")".equals(this.polynomialList.get(i2))) {
                            break;
                        } else {
                            temp.add(this.polynomialList.get(i2));
                        }
                        i2++;
                    } else {
                        break;
                    }
                }
                Log.i("calclog", "generalCala: ()=" + String.join("", temp));
                MathematicalOperation(temp, index + 1);
                // When a group has collapsed to one token, the brackets are removed. A negative
                // value becomes "{-3}" in the "(" slot; otherwise the value takes the "(" slot and
                // the later ")" and duplicate are removed, higher position first.
                if (this.polynomialList.subList(this.polynomialList.indexOf("(") + 1, this.polynomialList.indexOf(")")).size() == 1) {
                    String result = (String) this.polynomialList.subList(this.polynomialList.indexOf("(") + 1, this.polynomialList.indexOf(")")).get(0);
                    if (result.contains("-")) {
                        this.polynomialList.set(this.polynomialList.indexOf(result) - 1, "{" + result + "}");
                        this.polynomialList.remove(this.polynomialList.indexOf(result) + 1);
                        this.polynomialList.remove(this.polynomialList.indexOf(result));
                    } else {
                        this.polynomialList.set(this.polynomialList.indexOf(result) - 1, result);
                        this.polynomialList.remove(this.polynomialList.indexOf(result) + 2);
                        this.polynomialList.remove(this.polynomialList.indexOf(result) + 1);
                    }
                }
            } else {
                MathematicalOperation(this.polynomialList, 0);
            }
            simplifyResult();
            if ("Numerator".equals(fractionalStatus) || "Denominator".equals(fractionalStatus)) {
                // index_value is the text from before this round; replacing it with the joined
                // tokens advances needTooptimizeFractional and the plain list by one step.
                this.needTooptimizeFractional = this.needTooptimizeFractional.replace(index_value, String.join("", this.polynomialList));
                String replace = this.symbolRemoveRichText.get(needTooptimizeIndex2).toString().replace(index_value, String.join("", this.polynomialList));
                this.symbolRemoveRichText.set(needTooptimizeIndex2, replace);
                // The display list writes subtraction with a single minus, so the search text is
                // converted the same way before matching symbol.
                if (index_value.contains("--")) {
                    index_value = index_value.replace("--", "-");
                }
                String replace2 = this.symbol.get(needTooptimizeIndex2).toString().replace(index_value, String.join("", this.polynomialList));
                if (replace2.contains("--")) {
                    replace2 = replace2.replace("--", "-");
                }
                this.symbol.set(needTooptimizeIndex2, replace2);
                // Storing the new text lets the next round find exactly what it must replace.
                index_value = String.join("", this.polynomialList);
            } else if ("base".equals(fractionalStatus) || "index".equals(fractionalStatus)) {
                // A single non-negative result that appears bracketed in the entry, as in "(2+3)",
                // replaces the brackets too, leaving "5" rather than "(5)".
                if (this.polynomialList.size() == 1 && !String.join("", this.polynomialList).contains("-") && this.symbolRemoveRichText.get(needTooptimizeIndex2).toString().contains("(" + index_value + ")")) {
                    this.needTooptimizeIndex = this.symbolRemoveRichText.get(needTooptimizeIndex2).toString().replace("(" + index_value + ")", String.join("", this.polynomialList));
                } else {
                    this.needTooptimizeIndex = this.symbolRemoveRichText.get(needTooptimizeIndex2).toString().replace(index_value, String.join("", this.polynomialList));
                }
                this.symbolRemoveRichText.set(needTooptimizeIndex2, this.needTooptimizeIndex);
                if (index_value.contains("--")) {
                    index_value = index_value.replace("--", "-");
                }
                // The display form shows fractions as \frac{a}{b}, so any "a//b" in the search
                // text is converted first so that it matches symbol.
                if (index_value.contains("//")) {
                    Matcher matcher = Pattern.compile("\\d+//\\d+").matcher(index_value);
                    while (matcher.find()) {
                        Log.i("calclog", "getResult: index=" + matcher.start() + ",value=" + matcher.group(0));
                        String input = matcher.group(0);
                        String res = "\\frac{" + input.split("//")[0] + "}{" + input.split("//")[1] + "}";
                        index_value = index_value.replace(matcher.group(0), res);
                    }
                    String output;
                    if (String.join("", this.polynomialList).contains("//")) {
                        String res2 = "";
                        for (Object split : this.polynomialList) {
                            if (split.toString().contains("//")) {
                                Log.i("calclog", "optimizePolynomial: test=" + split.toString().split("//")[0] + "}{" + split.toString().split("//")[1]);
                                // A fraction token with a negative numerator is rendered inside
                                // parentheses; negative tokens carry braces such as "{-3}", and
                                // the doubled braces this produces are collapsed.
                                String frac = split.toString().split("//")[0].contains("-") ? "(\\frac{" + split.toString().split("//")[0] + "}{" + split.toString().split("//")[1] + "})" : "\\frac{" + split.toString().split("//")[0] + "}{" + split.toString().split("//")[1] + "}";
                                if (frac.contains("{{")) {
                                    frac = frac.replace("{{", "{");
                                }
                                if (frac.contains("}}")) {
                                    frac = frac.replace("}}", "}");
                                }
                                res2 = res2 + frac;
                            } else {
                                res2 = res2 + split;
                            }
                        }
                        output = res2;
                    } else {
                        output = String.join("", this.polynomialList);
                    }
                    this.needTooptimizeIndex = this.symbol.get(needTooptimizeIndex2).toString().replace(index_value, output);
                } else if (this.polynomialList.size() == 1 && !String.join("", this.polynomialList).contains("-") && this.symbol.get(needTooptimizeIndex2).toString().contains("(" + index_value + ")")) {
                    this.needTooptimizeIndex = this.symbol.get(needTooptimizeIndex2).toString().replace("(" + index_value + ")", String.join("", this.polynomialList));
                } else {
                    this.needTooptimizeIndex = this.symbol.get(needTooptimizeIndex2).toString().replace(index_value, String.join("", this.polynomialList));
                }
                if (this.needTooptimizeIndex.contains("--")) {
                    this.needTooptimizeIndex = this.needTooptimizeIndex.replace("--", "-");
                }
                this.symbol.set(needTooptimizeIndex2, this.needTooptimizeIndex);
                index_value = String.join("", this.polynomialList);
            }
            // The process text is refreshed after every round, so each intermediate step is shown.
            setProcessText(bigToE(this.symbol));
            // A lone trailing ")" after the value is dropped so the loop can reach a single token.
            if (this.polynomialList.size() == 2 && ")".equals(this.polynomialList.get(1))) {
                this.polynomialList.remove(1);
            }
        }
        return String.join("", this.polynomialList);
    }

    /**
     * Evaluates the expression the same way as the tracked overload but changes neither list nor
     * the display, only returning the joined final tokens.
     */
    private String optimizePolynomial(String test) {
        Log.i("calclog", "generalCala: test = " + test);
        ArrayList temp = new ArrayList();
        this.polynomialList.clear();
        // Unlike the tracked overload, a single minus counts as an operator here.
        if (!test.matches(".*(\\+|-|×|÷|\\(|\\)).*")) {
            return test;
        }
        String proc = null;
        for (int i = 0; i < test.length(); i++) {
            if (test.charAt(i) == '(' || test.charAt(i) == ')' || test.charAt(i) == '+' || test.charAt(i) == 215 || test.charAt(i) == 247) {
                this.polynomialList.add(String.valueOf(test.charAt(i)));
            } else if (test.charAt(i) == '-' && i != 0 && i > 0 && test.charAt(i - 1) != '(' && test.charAt(i - 1) != '{') {
                // a minus that does not open a group is a subtraction, stored as "--"
                this.polynomialList.add("--");
            } else {
                if (proc == null) {
                    proc = String.valueOf(test.charAt(i));
                } else {
                    proc = proc + String.valueOf(test.charAt(i));
                }
                if (proc.length() == 1) {
                    this.polynomialList.add(proc);
                } else {
                    this.polynomialList.set(this.polynomialList.size() - 1, proc);
                }
                continue;
            }
            proc = null;
        }
        while (this.polynomialList.size() > 1) {
            if (String.join("", this.polynomialList).contains("(")) {
                temp.clear();
                int start = 0;
                int i2 = 0;
                while (true) {
                    if (i2 < this.polynomialList.size()) {
                        if ("(".equals(this.polynomialList.get(i2))) {
                            temp.clear();
                            start = i2;
                        } else if (")".equals(this.polynomialList.get(i2))) {
                            break;
                        } else {
                            temp.add(this.polynomialList.get(i2));
                        }
                        i2++;
                    } else {
                        break;
                    }
                }
                Log.i("calclog", "generalCala: ()=" + String.join("", temp));
                MathematicalOperation(temp, start + 1);
                if (this.polynomialList.subList(this.polynomialList.indexOf("(") + 1, this.polynomialList.indexOf(")")).size() == 1) {
                    String result = (String) this.polynomialList.subList(this.polynomialList.indexOf("(") + 1, this.polynomialList.indexOf(")")).get(0);
                    if (result.contains("-")) {
                        this.polynomialList.set(this.polynomialList.indexOf(result) - 1, "{" + result + "}");
                        this.polynomialList.remove(this.polynomialList.indexOf(result) + 1);
                        this.polynomialList.remove(this.polynomialList.indexOf(result));
                    } else {
                        this.polynomialList.set(this.polynomialList.indexOf(result) - 1, result);
                        this.polynomialList.remove(this.polynomialList.indexOf(result) + 2);
                        this.polynomialList.remove(this.polynomialList.indexOf(result) + 1);
                    }
                }
            } else {
                MathematicalOperation(this.polynomialList, 0);
            }
            simplifyResult();
            if (this.polynomialList.size() == 2 && ")".equals(this.polynomialList.get(1))) {
                this.polynomialList.remove(1);
            }
        }
        return String.join("", this.polynomialList);
    }

    /**
     * The patterns run over a snapshot of the joined tokens, so removing tokens inside the loops
     * does not disturb the matchers.
     */
    private void simplifyResult() {
        Matcher matcherDoubleFractional = Pattern.compile("\\(\\d+//\\d+\\)").matcher(String.join("", this.polynomialList));
        Log.i("calclog", "simplifyResult: " + String.join("", this.polynomialList));
        while (matcherDoubleFractional.find()) {
            Log.i("calclog", "getResult: index=" + matcherDoubleFractional.start() + ",value=" + matcherDoubleFractional.group(0));
            // "(3//4)" is matched and the token "3//4" is searched for; the ")" after it is
            // removed before the "(" before it, so the first removal does not shift the second
            // position.
            int newIndex = this.polynomialList.indexOf(matcherDoubleFractional.group(0).replace("(", "").replace(")", ""));
            if (newIndex > 0 && ")".equals(this.polynomialList.get(newIndex + 1))) {
                this.polynomialList.remove(newIndex + 1);
            }
            if (newIndex > 0 && "(".equals(this.polynomialList.get(newIndex - 1))) {
                this.polynomialList.remove(newIndex - 1);
            }
        }
        // Bracketed non-negative integers are unwrapped the same way: ["2","×","(","3",")"] joins
        // to "2×(3)", and removing positions 4 and then 2 leaves ["2","×","3"].
        Matcher matcherPostiveInteger = Pattern.compile("\\(\\d+\\)").matcher(String.join("", this.polynomialList));
        while (matcherPostiveInteger.find()) {
            Log.i("calclog", "getResult: index=" + matcherPostiveInteger.start() + ",value=" + matcherPostiveInteger.group(0));
            int newIndex2 = Collections.binarySearch(this.polynomialList, matcherPostiveInteger.group(0).replace("(", "").replace(")", ""));
            if (")".equals(this.polynomialList.get(newIndex2 + 1))) {
                this.polynomialList.remove(newIndex2 + 1);
            }
            if ("(".equals(this.polynomialList.get(newIndex2 - 1))) {
                this.polynomialList.remove(newIndex2 - 1);
            }
        }
    }

    /**
     * Drops a minus from either part by keeping the text after it, so "-3//4" gives "3//4"; input
     * without "//" gives "1//1".
     */
    private static String negtiveFractionalToPostive(String test) {
        String Denominator;
        String Numerator = "1";
        if (test.contains("//")) {
            Numerator = test.split("//")[0];
            if (Numerator.contains("-")) {
                Numerator = Numerator.split("-")[1];
            }
            String Denominator2 = test.split("//")[1];
            Denominator = Denominator2.contains("-") ? Denominator2.split("-")[1] : Denominator2;
        } else {
            Denominator = "1";
        }
        return Numerator + "//" + Denominator;
    }

    /**
     * Moves the denominator's minus to the numerator, so "3//-4" gives "-3//4"; the denominator
     * must contain a minus for the split to have a second part, and input without "//" gives
     * "1//1".
     */
    private static String negtiveFractionalToNumerator(String test) {
        String Denominator;
        String Numerator = "1";
        if (test.contains("//")) {
            Numerator = test.split("//")[0];
            Numerator = "-" + Numerator;
            Denominator = test.split("//")[1].split("-")[1];
        } else {
            Denominator = "1";
        }
        return Numerator + "//" + Denominator;
    }
}
