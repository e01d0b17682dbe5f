/*
 * Rewrites a tokenized algebraic expression by expanding parentheses, keeping two lists in step:
 * symbolRemoveRichText holds plain tokens and symbol holds the rendered "$$ \Large ... $$" form at
 * the same index, so every set, add and remove is applied to both at the same position.
 * removeParentheses expands one group: it multiplies or divides every term by a factor next to it,
 * or fixes the signs for a leading +, -- or =, then drops the parentheses and pushes the new text
 * through setProcessText(bigToE(symbol)). removeTwoParentheses finds two neighbouring groups that
 * contain x and writes a copy of the second after every term of the first, turning a product of
 * groups into single-factor groups. After each rendered removal, preParenthesesLeft and preText
 * record the group position and the shown text.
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
 * An AppCompatActivity that also implements the Policy listener interfaces and
 * View.OnClickListener; the expression state below is shared by the parenthesis-removal methods.
 */
public class MainActivity extends AppCompatActivity implements Policy.RuleListener, Policy.PolicyClick, View.OnClickListener {
    /**
     * Rendered token per position, parallel to symbolRemoveRichText; an operator renders as "$$
     * \Large - $$" or "$$ \Large + $$" and a fraction as "$$ \Large \frac{a}{b} $$".
     */
    ArrayList symbol = new ArrayList();
    /**
     * Plain tokens: "--" is the minus operator while a "-" inside a value is a negative sign, and
     * "//" in a computed value marks a fraction.
     */
    ArrayList symbolRemoveRichText = new ArrayList();
    /**
     * Read as the group's terms and operators, where entry i lines up with the token at
     * leftParentheses + 1 + i; entries containing +, --, × or ÷ are operators and are skipped by
     * the arithmetic loops.
     */
    ArrayList equationPolynomialList = new ArrayList();
    /**
     * True only while removeParentheses runs; both of its exit paths set it back to false.
     */
    boolean isRemoveParentheses = false;
    /**
     * Left index of the last group whose removal was rendered; zero is treated as "no earlier
     * group" in the tests below.
     */
    int preParenthesesLeft = 0;
    /**
     * Rendered text captured right after the last rendered removal.
     */
    String preText = "";
    /**
     * True only during the setProcessText call, and only when the current group starts to the
     * right of the previously recorded one.
     */
    boolean isReplacePreText = false;

    /**
     * Expands the group between the given "(" and ")" indexes into the surrounding expression. It
     * inspects the token before "(" first: a factor or operator there is applied to each term;
     * failing that, a sign there checks for a factor after ")"; with only a sign, it adjusts signs
     * and deletes the parentheses. When the token before "(" matches neither pattern, for example
     * another "(", only simplifyParentheses runs.
     */
    private void removeParentheses(int leftParentheses, int rightParentheses) {
        // Raised for the whole call so other code can tell a removal is in progress.
        isRemoveParentheses = true;
        // Parentheses that are followed by + or - can simply be dropped
        if(leftParentheses == 0 || "(".equals(symbolRemoveRichText.get(leftParentheses - 1) + "")) {
            // The shortcut applies only when the group is first or nested directly in another "("
            // and the token after ")" contains + or --. The closing index is removed before the
            // opening one so that the left index still points at "(".
            if(symbolRemoveRichText.size() > rightParentheses + 1 && symbolRemoveRichText.get(rightParentheses + 1).toString().matches(".*(\\+|--).*")) {
                symbolRemoveRichText.remove(rightParentheses);
                symbolRemoveRichText.remove(leftParentheses);

                symbol.remove(rightParentheses);
                symbol.remove(leftParentheses);

                isRemoveParentheses = false;
                // The flag is set only for this setProcessText call and cleared right after, so it
                // marks a group that lies to the right of the previous one.
                if(leftParentheses > preParenthesesLeft && preParenthesesLeft != 0) {
                    isReplacePreText = true;
                }
                setProcessText(bigToE(symbol));
                // The group position and rendered text are recorded after the render so the next
                // call can compare against them.
                preParenthesesLeft = leftParentheses;
                preText = bigToE(symbol);
                isReplacePreText = false;
                return;
            }
        }
        // A group at index 0 has nothing before it, so it is handled as if preceded by "+".
        String leftString;
        if(leftParentheses == 0) {
            leftString = "+";
        } else {
            leftString = symbolRemoveRichText.get(leftParentheses - 1) + "";
        }

        // Stays empty when ")" is the last token, so none of the right-side patterns can match.
        String rightString = "";
        if(symbolRemoveRichText.size() > rightParentheses + 1) {
            rightString = symbolRemoveRichText.get(rightParentheses + 1) + "";
        }
        // The closing index is looked up again with findElement, searching from leftParentheses,
        // after simplifyParentheses has run; only the sign-only branches below use it.
        simplifyParentheses(leftParentheses, rightParentheses);
        int theLastRightParentheses = findElement(symbolRemoveRichText, ")", leftParentheses);
        // Matches ×, ÷, a digit run or x, so a coefficient such as "3" or "2x" directly before "("
        // counts as implied multiplication.
        Pattern findMulDiv = Pattern.compile("×|÷|\\d+|x");
        Matcher findMulDivMatcher = findMulDiv.matcher(leftString);
        // A factor before the parenthesis is applied to every term inside it
        if(findMulDivMatcher.find()) {
            // For "a ÷ ( ... )" the dividend is two tokens back, with ÷ at leftParentheses - 1;
            // each term becomes dividend ÷ term.
            if("÷".equals(findMulDivMatcher.group(0))) {
                String leftDrawEquation = symbolRemoveRichText.get(leftParentheses - 2) + "";
                for(int i=0; i<equationPolynomialList.size(); i++) {
                    // Operator entries are skipped so that only values are divided; term i is the
                    // token at leftParentheses + 1 + i.
                    if(!equationPolynomialList.get(i).toString().matches(".*(\\+|--|×|÷).*")) {
                        String rightDrawEquation = symbolRemoveRichText.get(leftParentheses + 1 + i).toString();

                        String result;
                        // Operands containing x go to equationOperation; purely numeric ones go to
                        // basicMathematicalOperation.
                        if (leftDrawEquation.contains("x") || rightDrawEquation.contains("x")){
                            result = equationOperation(leftDrawEquation, rightDrawEquation, "÷");
                        } else {
                            result = basicMathematicalOperation(leftDrawEquation, rightDrawEquation, "÷");
                        }
                        symbolRemoveRichText.set(leftParentheses + 1 + i, result);

                        // A "//" result renders as a fraction: "(3//4)" becomes "{3}{4}" after the
                        // replacements, giving \frac{3}{4}. Without parentheses, outer braces are
                        // added around the same "}{" split.
                        if(result.contains("//")) {
                            result = result.replace("//", "}{");
                            if(result.contains("(")) {
                                result = result.replace("(", "{");
                                result = result.replace(")", "}");
                                symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac" + result + " $$");
                            } else {
                                symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac{" + result + "} $$");
                            }
                        }else {
                            symbol.set(leftParentheses + 1 + i, "$$ \\Large " + result + " $$");
                        }
                    }
                }
                // The ÷ and dividend are removed, higher index first so the lower one is still
                // valid. The parentheses stay in place, and no sign adjustment is made in this
                // branch.
                symbolRemoveRichText.remove(leftParentheses - 1);
                symbolRemoveRichText.remove(leftParentheses - 2);

                symbol.remove(leftParentheses - 1);
                symbol.remove(leftParentheses - 2);

            } else if ("×".equals(findMulDivMatcher.group(0))) {
                // For "a × ( ... )" the multiplier is at leftParentheses - 2; each term becomes
                // multiplier × term.
                String leftDrawEquation = symbolRemoveRichText.get(leftParentheses - 2) + "";
                for(int i = 0; i<equationPolynomialList.size(); i++) {
                    if(equationPolynomialList.get(i).toString().matches(".*(\\+|--|×|÷).*")) {
                        continue;
                    }
                    String rightDrawEquation = symbolRemoveRichText.get(leftParentheses + 1 + i).toString();

                    String result;
                    if (leftDrawEquation.contains("x") || rightDrawEquation.contains("x")){
                        result = equationOperation(leftDrawEquation, rightDrawEquation, "×");
                    } else {
                        result = basicMathematicalOperation(leftDrawEquation, rightDrawEquation, "×");
                    }


                    // Same fraction rendering as in the ÷ branch.
                    if(result.contains("//")) {
                        String fraction = result.replace("//", "}{");
                        if(fraction.contains("(")) {
                            fraction = fraction.replace("(", "{");
                            fraction = fraction.replace(")", "}");
                            symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac" + fraction + " $$");
                        } else {
                            symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac{" + fraction + "} $$");
                        }
                    } else {
                        symbol.set(leftParentheses + 1 + i, "$$ \\Large " + result + " $$");
                    }

                    // A negative result flips the sign in front of the term
                    if(result.contains("-")) {
                        // The token at leftParentheses + i is the operator before term i (for i =
                        // 0 it is "(", which neither test matches). Example: "-2 × ( 3 -- 4 )"
                        // gives -6 for the first term, stored as is; the second gives -8, so "--"
                        // becomes "+" and the value becomes 8.
                        if ("--".equals(symbolRemoveRichText.get(leftParentheses + i))) {
                            symbolRemoveRichText.set(leftParentheses + i, "+");
                            symbolRemoveRichText.set(leftParentheses + 1 + i, result.replace("-", ""));
                            symbol.set(leftParentheses + i, "$$ \\Large + $$");
                            symbol.set(leftParentheses + 1 + i, symbol.get(leftParentheses + 1 + i).toString().replace("-", ""));
                            continue;
                        }
                    }

                    // A negative product after "+" turns that operator into "--" and drops the
                    // sign from the value.
                    if(result.contains("-")) {
                        if ("+".equals(symbolRemoveRichText.get(leftParentheses + i))) {
                            symbolRemoveRichText.set(leftParentheses + i, "--");
                            symbolRemoveRichText.set(leftParentheses + 1 + i, result.replace("-", ""));
                            symbol.set(leftParentheses + i, "$$ \\Large - $$");
                            symbol.set(leftParentheses + 1 + i, symbol.get(leftParentheses + 1 + i).toString().replace("-", ""));
                            continue;
                        }
                    }

                    // Reached only when no sign was moved, so the value keeps any "-" it has.
                    symbolRemoveRichText.set(leftParentheses + 1 + i, result);
                }
                // Removes the × and then the multiplier below it. The × check always holds here,
                // so both tokens always go.
                symbolRemoveRichText.remove(leftParentheses - 1);
                symbol.remove(leftParentheses - 1);
                if("×".equals(findMulDivMatcher.group(0))) {
                    symbolRemoveRichText.remove(leftParentheses - 2);
                    symbol.remove(leftParentheses - 2);
                }
            } else {
                // A coefficient directly before "(", as in "3(x + 1)", is the factor itself at
                // leftParentheses - 1. Only that one token is removed afterwards.
                String leftDrawEquation = symbolRemoveRichText.get(leftParentheses - 1) + "";
                for(int i = 0; i<equationPolynomialList.size(); i++) {
                    String number = equationPolynomialList.get(i).toString();
                    if(number.matches(".*(\\+|--|×|÷).*")) {
                        continue;
                    }
                    String rightDrawEquation = symbolRemoveRichText.get(leftParentheses + 1 + i).toString();

                    String result;
                    if (leftDrawEquation.contains("x") || rightDrawEquation.contains("x")){
                        result = equationOperation(leftDrawEquation, rightDrawEquation, "×");
                    } else {
                        result = basicMathematicalOperation(leftDrawEquation, rightDrawEquation, "×");
                    }

                    if(result.contains("//")) {
                        String fraction = result.replace("//", "}{");
                        if(fraction.contains("(")) {
                            fraction = fraction.replace("(", "{");
                            fraction = fraction.replace(")", "}");
                            symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac" + fraction + " $$");
                        } else {
                            symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac{" + fraction + "} $$");
                        }
                    } else {
                        symbol.set(leftParentheses + 1 + i, "$$ \\Large " + result + " $$");
                    }

                    if(result.contains("-")) {
                        if ("--".equals(symbolRemoveRichText.get(leftParentheses + i))) {
                            symbolRemoveRichText.set(leftParentheses + i, "+");
                            symbolRemoveRichText.set(leftParentheses + 1 + i, result.replace("-", ""));
                            symbol.set(leftParentheses + i, "$$ \\Large + $$");
                            symbol.set(leftParentheses + 1 + i, symbol.get(leftParentheses + 1 + i).toString().replace("-", ""));
                            continue;
                        }
                    }

                    if(result.contains("-")) {
                        if ("+".equals(symbolRemoveRichText.get(leftParentheses + i))) {
                            symbolRemoveRichText.set(leftParentheses + i, "--");
                            symbolRemoveRichText.set(leftParentheses + 1 + i, result.replace("-", ""));
                            symbol.set(leftParentheses + i, "$$ \\Large - $$");
                            symbol.set(leftParentheses + 1 + i, symbol.get(leftParentheses + 1 + i).toString().replace("-", ""));
                            continue;
                        }
                    }

                    symbolRemoveRichText.set(leftParentheses + 1 + i, result);
                }
                // Only the coefficient is dropped; the parentheses around the multiplied terms
                // remain.
                symbolRemoveRichText.remove(leftParentheses - 1);
                symbol.remove(leftParentheses - 1);
            }
        } else {
            // With no factor before the group, the token before "(" is checked for a sign or "=".
            Pattern findAddSub = Pattern.compile("\\+|--|=");
            Matcher findAddSubMatcher = findAddSub.matcher(leftString);
            if (findAddSubMatcher.find()) {
                // Logs where the sign was found in leftString.
                Log.i("CalcLog", "MathematicalOperation: i=" + findAddSubMatcher.start());

                // The token right after ")" is tested with the same factor pattern as the left
                // side.
                Matcher findMulDivRightMatcher = findMulDiv.matcher(rightString);

                // A factor after the parenthesis is applied to every term inside it
                if (symbolRemoveRichText.size() > rightParentheses + 1 && findMulDivRightMatcher.find()) {
                    if ("÷".equals(findMulDivRightMatcher.group(0))) {
                        // For "( ... ) ÷ a" the divisor is at rightParentheses + 2, and each term
                        // becomes term ÷ divisor, with the term as the left operand.
                        String rightDrawEquation = symbolRemoveRichText.get(rightParentheses + 2) + "";

                        for (int i = 0; i < equationPolynomialList.size(); i++) {
                            if(equationPolynomialList.get(i).toString().matches(".*(\\+|--|×|÷).*")) {
                                continue;
                            }
                            String leftDrawEquation = symbolRemoveRichText.get(leftParentheses + 1 + i).toString();

                            String result;
                            if (rightDrawEquation.contains("x") || leftDrawEquation.contains("x")) {
                                result = equationOperation(leftDrawEquation, rightDrawEquation, "÷");
                            } else {
                                result = basicMathematicalOperation(leftDrawEquation, rightDrawEquation, "÷");
                            }
                            symbolRemoveRichText.set(leftParentheses + 1 + i, result);
                            if (result.contains("//")) {
                                result = result.replace("//", "}{");
                                if (result.contains("(")) {
                                    result = result.replace("(", "{");
                                    result = result.replace(")", "}");
                                    symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac" + result + " $$");
                                } else {
                                    symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac{" + result + "} $$");
                                }
                            } else {
                                symbol.set(leftParentheses + 1 + i, "$$ \\Large " + result + " $$");
                            }
                        }
                        // The divisor and ÷ are removed higher index first, leaving the
                        // parentheses.
                        symbolRemoveRichText.remove(rightParentheses + 2);
                        symbolRemoveRichText.remove(rightParentheses + 1);

                        symbol.remove(rightParentheses + 2);
                        symbol.remove(rightParentheses + 1);
                    } else if ("×".equals(findMulDivRightMatcher.group(0))) {
                        // For "( ... ) × a" each term becomes term × multiplier; no sign moving is
                        // done on this side.
                        String rightDrawEquation = symbolRemoveRichText.get(rightParentheses + 2) + "";
                        for (int i = 0; i < equationPolynomialList.size(); i++) {
                            if(equationPolynomialList.get(i).toString().matches(".*(\\+|--|×|÷).*")) {
                                continue;
                            }
                            String leftDrawEquation = symbolRemoveRichText.get(leftParentheses + 1 + i).toString();

                            String result;
                            if (rightDrawEquation.contains("x") || leftDrawEquation.contains("x")) {
                                result = equationOperation(leftDrawEquation, rightDrawEquation, "×");
                            } else {
                                result = basicMathematicalOperation(leftDrawEquation, rightDrawEquation, "×");
                            }
                            symbolRemoveRichText.set(leftParentheses + 1 + i, result);

                            if (result.contains("//")) {
                                result = result.replace("//", "}{");
                                if (result.contains("(")) {
                                    result = result.replace("(", "{");
                                    result = result.replace(")", "}");
                                    symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac" + result + " $$");
                                } else {
                                    symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac{" + result + "} $$");
                                }
                            } else {
                                symbol.set(leftParentheses + 1 + i, "$$ \\Large " + result + " $$");
                            }
                        }
                        // The × test always holds here, so the multiplier and then the × are
                        // removed.
                        if ("×".equals(findMulDivRightMatcher.group(0))) {
                            symbolRemoveRichText.remove(rightParentheses + 2);
                            symbol.remove(rightParentheses + 2);
                        }
                        symbolRemoveRichText.remove(rightParentheses + 1);

                        symbol.remove(rightParentheses + 1);
                    } else {
                        // A coefficient directly after ")", as in "(x + 1)3", is used as the
                        // multiplier and is the only token removed.
                        String rightDrawEquation = symbolRemoveRichText.get(rightParentheses + 1) + "";
                        for (int i = 0; i < equationPolynomialList.size(); i++) {
                            if(equationPolynomialList.get(i).toString().matches(".*(\\+|--|×|÷).*")) {
                                continue;
                            }
                            String leftDrawEquation = symbolRemoveRichText.get(leftParentheses + 1 + i).toString();

                            String result;
                            if (rightDrawEquation.contains("x") || leftDrawEquation.contains("x")) {
                                result = equationOperation(leftDrawEquation, rightDrawEquation, "×");
                            } else {
                                result = basicMathematicalOperation(leftDrawEquation, rightDrawEquation, "×");
                            }
                            symbolRemoveRichText.set(leftParentheses + 1 + i, result);

                            if (result.contains("//")) {
                                result = result.replace("//", "}{");
                                if (result.contains("(")) {
                                    result = result.replace("(", "{");
                                    result = result.replace(")", "}");
                                    symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac" + result + " $$");
                                } else {
                                    symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac{" + result + "} $$");
                                }
                            } else {
                                symbol.set(leftParentheses + 1 + i, "$$ \\Large " + result + " $$");
                            }
                        }
                        symbolRemoveRichText.remove(rightParentheses + 1);

                        symbol.remove(rightParentheses + 1);
                    }
                } else {
                    // Only a sign before the parenthesis: adjust the signs, then drop the parentheses
                    if ("+".equals(findAddSubMatcher.group(0)) || "=".equals(findAddSubMatcher.group(0))) {
                        // Only "+" moves a sign; "=" just drops the parentheses. Example: "+ ( -3
                        // + x )" becomes "-- 3 + x": the operator turns to "--" and the first term
                        // loses its "-" and any braces.
                        if("+".equals(findAddSubMatcher.group(0))) {
                            String equation = equationPolynomialList.get(0).toString();
                            if (equation.contains("-")) {
                                symbolRemoveRichText.set(leftParentheses - 1, "--");
                                symbol.set(leftParentheses - 1, "$$ \\Large - $$");

                                symbolRemoveRichText.set(leftParentheses + 1, symbolRemoveRichText.get(leftParentheses + 1).toString().replace("-", ""));
                                symbolRemoveRichText.set(leftParentheses + 1, symbolRemoveRichText.get(leftParentheses + 1).toString().replace("{", ""));
                                symbolRemoveRichText.set(leftParentheses + 1, symbolRemoveRichText.get(leftParentheses + 1).toString().replace("}", ""));
                                symbol.set(leftParentheses + 1, symbol.get(leftParentheses + 1).toString().replace("$$ \\Large - $$", ""));
                            }
                        }
                        // The closing parenthesis is removed before the opening one so that
                        // leftParentheses stays valid.
                        symbolRemoveRichText.remove(theLastRightParentheses);
                        symbolRemoveRichText.remove(leftParentheses);

                        symbol.remove(theLastRightParentheses);
                        symbol.remove(leftParentheses);
                    } else if("--".equals(findAddSubMatcher.group(0))) {
                        // A negative first term under "--" makes the operator "+" and loses its
                        // sign. The rendered form drops the separate minus piece if it has one,
                        // otherwise the bare "-".
                        String equation = equationPolynomialList.get(0).toString();
                        if(equation.contains("-")) {
                            symbolRemoveRichText.set(leftParentheses - 1, "+");
                            symbol.set(leftParentheses - 1, "$$ \\Large + $$");


                            symbolRemoveRichText.set(leftParentheses + 1, symbolRemoveRichText.get(leftParentheses + 1).toString().replace("-", ""));
                            symbolRemoveRichText.set(leftParentheses + 1, symbolRemoveRichText.get(leftParentheses + 1).toString().replace("{", ""));
                            symbolRemoveRichText.set(leftParentheses + 1, symbolRemoveRichText.get(leftParentheses + 1).toString().replace("}", ""));
                            if(symbol.get(leftParentheses + 1).toString().contains("$$ \\Large - $$")) {
                                symbol.set(leftParentheses + 1, symbol.get(leftParentheses + 1).toString().replace("$$ \\Large - $$", ""));
                            } else {
                                symbol.set(leftParentheses + 1, symbol.get(leftParentheses + 1).toString().replace("-", ""));
                            }
                        }
                        // A minus before the parenthesis flips every sign inside it
                        for (int i = 0; i < equationPolynomialList.size(); i++) {
                            // Every operator inside flips between "+" and "--". Example: "-- ( 2 +
                            // x )" with entries ["2", "+", "x"] becomes "-- 2 -- x". The loop
                            // reads the original entries, so the stripped first term is not seen
                            // again.
                            if("+".equals(equationPolynomialList.get(i).toString())){
                                symbolRemoveRichText.set(leftParentheses + 1 + i, "--");
                                symbol.set(leftParentheses + 1 + i, "$$ \\Large - $$");
                            } else if ("--".equals(equationPolynomialList.get(i).toString())){
                                symbolRemoveRichText.set(leftParentheses + 1 + i, "+");
                                symbol.set(leftParentheses + 1 + i, "$$ \\Large + $$");
                            }
                        }
                        // Removes the parentheses, closing index first.
                        symbolRemoveRichText.remove(theLastRightParentheses);
                        symbolRemoveRichText.remove(leftParentheses);

                        symbol.remove(theLastRightParentheses);
                        symbol.remove(leftParentheses);
                    }
                }
                // Rendering and the pre* bookkeeping happen here only for the sign or "=" cases,
                // not for the factor-before-group branches.
                if(leftParentheses > preParenthesesLeft && preParenthesesLeft != 0) {
                    isReplacePreText = true;
                }
                setProcessText(bigToE(symbol));
                preParenthesesLeft = leftParentheses;
                preText = bigToE(symbol);
                isReplacePreText = false;
            }
        }
        // Cleared on the normal exit as well as in the shortcut path above.
        isRemoveParentheses = false;
    }

    /**
     * Scans the plain tokens for two neighbouring groups that both contain x and merges them by
     * placing a copy of the second group after each term of the first. After each merge the scan
     * restarts from index 0, so three or more groups fold together over several passes; the text
     * is re-rendered only if at least one merge happened.
     */
    private void removeTwoParentheses() {
        boolean isRemovePara = false;
        boolean startRemove = false;
        boolean isMaybeParentheses = false;
        boolean isFirstIndex = true;
        // Number of groups collected for the current pair: 0, 1, or 2, at which point they are
        // merged.
        int paraCounter = 0;
        // Index of the last ")", × or ÷, used to test whether the next "(" directly follows it.
        int firstRightParaCounter = 0;
        int secondLeftParaIndex = 0;
        int secondRightParaIndex = 0;
        int firstLeftParaIndex = 0;
        int firstRightParaIndex = 0;
        // Tokens since the most recent "(", including that "(", used to test for x and as the copy
        // of the second group.
        ArrayList symbolParentheses = new ArrayList();
        for (int i = 0; i < symbolRemoveRichText.size(); i++) {
            if ("(".equals(symbolRemoveRichText.get(i))) {
                startRemove = true;
                // && binds tighter than ||, so isFirstIndex alone qualifies. Otherwise "(" must
                // come right after the last ")", × or ÷, and the previous group's tokens must
                // contain x.
                if(i - firstRightParaCounter == 1 && String.join("", symbolParentheses).contains("x") || isFirstIndex) {
                    if(paraCounter == 0) {
                        firstLeftParaIndex = i;
                    } else if(paraCounter == 1) {
                        secondLeftParaIndex = i;
                        startRemove = true;
                    }
                } else {
                    // A "(" that doesn't continue a pair resets all pair tracking.
                    startRemove = false;
                    paraCounter = 0;
                    secondLeftParaIndex = 0;

                    firstLeftParaIndex = 0;
                }
                // Cleared so the list holds only this group; the "(" itself is appended at the
                // bottom of the loop.
                symbolParentheses.clear();

                isFirstIndex = false;
                isMaybeParentheses = true;
            } else if (")".equals(symbolRemoveRichText.get(i)) && !")".equals(symbolRemoveRichText.get(i - 1))) {
                // A ")" counts only while a pair is in progress and its group contains x. A ")"
                // right after another ")" falls through and is only appended.
                if ((startRemove || paraCounter == 1) && String.join("", symbolParentheses).contains("x")) {
                    if (paraCounter == 0) {
                        firstRightParaIndex = i;
                    } else if (paraCounter == 1) {
                        secondRightParaIndex = i;
                    }
                    // Two neighbouring groups: drop the second one, insert its terms into the first and rescan
                    if (++paraCounter == 2) {
                        // Adding the ")" makes symbolParentheses a complete copy "( ... )" of the
                        // second group.
                        symbolParentheses.add(symbolRemoveRichText.get(i));
                        // The second group is deleted from both lists from its right end down so
                        // the indexes don't shift.
                        for (int j = secondRightParaIndex; j >= secondLeftParaIndex; j--) {
                            symbolRemoveRichText.remove(j);
                            symbol.remove(j);
                        }
                        // Walking the first group downward, the copy is inserted before each +, --
                        // or closing ")", so it ends up after every term. Example: "(x + 1)(x +
                        // 2)" becomes "(x (x + 2) + 1 (x + 2))". Going downward means insertions
                        // never move the positions still to be visited.
                        for (int j = firstRightParaIndex; j >= firstLeftParaIndex; j--) {
                            if (symbolRemoveRichText.get(j).toString().matches("\\+|--|\\)")){
                                for (int k = symbolParentheses.size() - 1; k >= 0; k--) {
                                    symbolRemoveRichText.add(j, symbolParentheses.get(k));
                                    // The copy is inserted from its last token to its first at the
                                    // same index, which leaves it in its original order.
                                    if ("--".equals(symbolParentheses.get(k))) {
                                        symbol.add(j, "$$ \\Large - $$");
                                    } else {
                                        symbol.add(j, "$$ \\Large " + symbolParentheses.get(k) + " $$");
                                    }
                                }
                            }
                        }
                        // Setting i to -1 and continuing restarts the scan at 0 and skips the
                        // append at the bottom, so the ")" is not added twice.
                        isRemovePara = true;
                        symbolParentheses.clear();
                        firstRightParaCounter = i;
                        i = -1;
                        paraCounter = 0;
                        continue;
                    }
                } else {
                    // A group without x, or outside a pair, clears the stored right index.
                    firstRightParaIndex = 0;
                }
                // Leaving a group records its ")" as the adjacency marker and marks the scan as
                // outside parentheses.
                firstRightParaCounter = i;
                isMaybeParentheses = false;
            } else if("×".equals(symbolRemoveRichText.get(i)) || "÷".equals(symbolRemoveRichText.get(i))) {
                // A × or ÷ also moves the marker, so "( ... ) × ( ... )" counts as neighbouring
                // groups as well.
                firstRightParaCounter = i;
            } else if("+".equals(symbolRemoveRichText.get(i)) || "--".equals(symbolRemoveRichText.get(i))) {
                // A + or -- outside parentheses ends any pair, and the next "(" may start a new
                // one.
                if(!isMaybeParentheses) {
                    paraCounter = 0;
                    isFirstIndex = true;
                }
            }
            // Every token not handled by a restart is collected for the x tests and the group
            // copy.
            symbolParentheses.add(symbolRemoveRichText.get(i));
        }
        // Renders only when at least one merge changed the lists.
        if(isRemovePara) {

            setProcessText(bigToE(symbol));
        }
    }

}
