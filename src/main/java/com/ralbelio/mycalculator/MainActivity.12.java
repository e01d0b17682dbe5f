/*
 * Evaluates and rewrites a calculator expression held as two parallel token lists: plain tokens in
 * symbolRemoveRichText and matching display strings in symbol, written as "$$ \Large ... $$"
 * blocks. optimizeSymbolList normalises the plain tokens in ordered passes: it merges leading
 * signs, collapses brackets around a single value, and hands compound fraction and power tokens to
 * helpers such as optimizeFractional, optimizeIndex and calcSingleIndex. After an operation is
 * reduced, modifySymbolList writes its result over the operand-operator-operand triple in both
 * lists, or in polynomialList while optimizeFractionnalEnable is set. FractionalCalc does exact
 * rational arithmetic on BigDecimal numerators and denominators. Both token lists must stay the
 * same length, because every edit uses one index for both.
 */
package com.ralbelio.mycalculator;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.ralbelio.mycalculator.policylib.Policy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the expression state and the rewriting logic; optimizeSymbolList and modifySymbolList
 * change the lists in place, while FractionalCalc only returns a string.
 */
public class MainActivity extends AppCompatActivity implements Policy.RuleListener, Policy.PolicyClick, View.OnClickListener {
    /**
     * Display tokens: each entry is the text rendered for the plain token at the same index in
     * symbolRemoveRichText, e.g. "$$ \Large + $$" for "+".
     */
    ArrayList symbol = new ArrayList();//保持原始符号
    /**
     * Plain tokens used for computing. "--" is subtraction, "{-" marks a negative sign, "a//b" is
     * a fraction, a token with "&" is a mixed number and "^{n}" is a power. Every set or remove
     * here must be mirrored in symbol at the same index.
     */
    ArrayList symbolRemoveRichText = new ArrayList();//去除富文本
    /**
     * Working list that modifySymbolList edits instead of the two token lists while
     * optimizeFractionnalEnable is true.
     */
    ArrayList polynomialList = new ArrayList();
    /**
     * True only while optimizeSymbolList rewrites a power token, so that any modifySymbolList call
     * made during that rewrite edits polynomialList rather than splicing the main token lists.
     */
    boolean optimizeFractionnalEnable=false;
    /**
     * Combines two operands exactly as numerator/denominator pairs, b1/b2 and b3/b4, and returns
     * the result as text. Whole numbers keep a denominator of 1. "×" and "÷" multiply straight or
     * crosswise. Any other optStr works over the least common multiple of the denominators: it
     * adds when optStr is "+" and subtracts otherwise.
     */
    private String FractionalCalc(String orogonal_a, String orogonal_b, String optStr)  {
        BigDecimal b1=BigDecimal.ONE;
        BigDecimal b2=BigDecimal.ONE;
        BigDecimal b3=BigDecimal.ONE;
        BigDecimal b4=BigDecimal.ONE;
        // b5 and b6 receive the result's numerator and denominator; b7 is a constant 1 used only
        // to negate values.
        BigDecimal b5=BigDecimal.ZERO;
        BigDecimal b6=BigDecimal.ZERO;
        BigDecimal b7=BigDecimal.ONE;
        // Decimal operands are first turned into fraction text by decimalToFractional, so the
        // parsing below deals only with integers and "//".
        if(orogonal_a.contains(".")){
            orogonal_a=decimalToFractional(orogonal_a);
        }
        if(orogonal_b.contains(".")){
            orogonal_b=decimalToFractional(orogonal_b);
        }
        if(orogonal_a.contains("//")) {//第一操作数是分数
            if (orogonal_a.contains("&")) {//第一操作数是带分数
                // A mixed number becomes an improper fraction first, so the split on "//" below
                // yields exactly a numerator and a denominator.
                orogonal_a = properToImproperFractional(orogonal_a);

            }
            String a="";
            // A negative operand is wrapped as "{-...}"; the substring starts one past "{" so the
            // minus is kept, e.g. "{-3//4}" gives "-3//4" and numerator -3.
            if(orogonal_a.contains("{-")) {
                a = orogonal_a.substring(orogonal_a.indexOf("{-") + 1, orogonal_a.indexOf("}"));
            }
            else
            {
                a=orogonal_a;
            }
            String[] fractionsPart = a.split("//");
            b1 =  new BigDecimal(fractionsPart[0]);//分子
            b2 =  new BigDecimal(fractionsPart[1]);//分母
        }else if(orogonal_a.contains("{-")){//是负数
            String a = orogonal_a.substring(orogonal_a.indexOf("{-")+1, orogonal_a.indexOf("}"));//取出花括号内带负号的数
            b1 =  new BigDecimal(a);//分子
        }
        else
        {
            // A plain number keeps b2 = 1, so it behaves as n/1 in every branch below.
            b1 =  new BigDecimal(orogonal_a);//分子
        }
        if(orogonal_b.contains("//")){//第二操作数是分数
            if (orogonal_b.contains("&")) {//第二操作数是带分数
                orogonal_b = properToImproperFractional(orogonal_b);

            }
            String b="";
            if(orogonal_b.contains("{-")) {
                b = orogonal_b.substring(orogonal_b.indexOf("{-") + 1, orogonal_b.indexOf("}"));
            }
            else
            {
                b=orogonal_b;
            }
            String[] fractionsPart = b.split("//");
            b3 =  new BigDecimal(fractionsPart[0]);//分子
            b4 =  new BigDecimal(fractionsPart[1]);//分母
        }
        else if(orogonal_b.contains("{-")){//是负数
            String b = orogonal_b.substring(orogonal_b.indexOf("{-")+1, orogonal_b.indexOf("}"));//取出花括号内带负号的数
            b3 =  new BigDecimal(b);//分子
        }
        else
        {
            b3 =  new BigDecimal(orogonal_b);//分子
        }

        // Multiplication: (b1/b2)×(b3/b4) = (b1·b3)/(b2·b4). For example, 2//3 × 3//4 gives 6 over
        // 12 before reduction.
        if("×".equals(optStr)){
                b5=b1.multiply(b3);
                b6=b2.multiply(b4);
        }else if("÷".equals(optStr)){
                // Division multiplies by the reciprocal. A zero second operand makes b6 zero, and
                // the remainder call below then throws ArithmeticException.
                b5=b1.multiply(b4);
                b6=b2.multiply(b3);
        }else{
                // A negative denominator is detected from its text and both parts are negated, so
                // the common multiple is taken of positive denominators. x − x·1 − x·1 equals −x;
                // for example, 3 − 3 − 3 = −3.
                if(String.valueOf(b2).contains("-"))//处理第一个数分母为负数
                {
                    b1=	b1.subtract(b1.multiply(b7)).subtract(b1.multiply(b7));//分子取反
                    b2=b2.subtract(b2.multiply(b7)).subtract(b2.multiply(b7));//分母取反
                }
                if(String.valueOf(b4).contains("-"))//处理第二个数分母为负数
                {
                    b3=	b3.subtract(b3.multiply(b7)).subtract(b3.multiply(b7));//分子取反
                    b4=b4.subtract(b4.multiply(b7)).subtract(b4.multiply(b7));//分母取反
                }
                // b6 must be a multiple of both denominators, because b6.divide(b2) and
                // b6.divide(b4) use BigDecimal.divide without a MathContext, which throws for a
                // non-terminating quotient. Worked case: 1//3 + 2//9 gives b6 = 9 and b5 = 1·3 +
                // 2·1 = 5.
                b6= getMinCommonMultiple(b2,b4);//分3：求最小公倍数
                /*
                 * a/3  b/9 b/9*1=b/9,a/3*多少才能是9呢 a/3*3=a/9,所以b分子直接乘1；a分子需要乘3
                 *
                 * */
                b5="+".equals(optStr)?b1.multiply(b6.divide(b2)).add(b3.multiply(b6.divide(b4))):b1.multiply(b6.divide(b2)).subtract(b3.multiply(b6.divide(b4)));//分4：计算分子,加减操作根据符号添加
        }
        // When the numerator divides evenly, the answer is a whole number from divide; for
        // example, 6 over 3 gives 2. Otherwise FractionalReduction receives the unreduced pair,
        // e.g. 5 and 9.
        if(b5.remainder(b6).equals(BigDecimal.ZERO))//分子可以整除分母
        {
            return	divide(b5.toString(),b6.toString());//分5：相除得到整数
        }
        return FractionalReduction(b5,b6);
    }
    /**
     * Normalises the token lists before evaluation in passes that run in this order: leading-sign
     * merge, sign after "=", bracket collapsing, compound fraction tokens, then power tokens. Each
     * pass edits symbolRemoveRichText and symbol at the same indexes.
     */
    private void optimizeSymbolList(){

        // A leading "{-" token is joined with the number after it, so ["{-","5","+","3"] becomes
        // ["{-5","+","3"]; no closing brace is added here.
        if((this.symbolRemoveRichText.size()>1)&&"{-".equals(symbolRemoveRichText.get(0))){//把负号合并
            symbolRemoveRichText.set(0,(symbolRemoveRichText.get(0).toString()+symbolRemoveRichText.get(1)).toString());
            this.symbol.set(0,(this.symbol.get(0).toString()+this.symbol.get(1)).toString());
            this.symbolRemoveRichText.remove(1);
            this.symbol.remove(1);
        }
        if(String.join("",symbolRemoveRichText).contains("=")){//去掉等号后面的负号冗余
            int index=symbolRemoveRichText.indexOf("=");
            // A subtraction token right after "=" becomes a sign on the following number, so
            // "=","--","4" turns into "=","{-4". Both lists then drop the merged token at index+2.
            if("--".equals(symbolRemoveRichText.get(index+1).toString())){
                symbolRemoveRichText.set(index+1,(symbolRemoveRichText.get(index+1).toString().replace("--","{-")+symbolRemoveRichText.get(index+2)).toString());
                this.symbol.set(index+1,(this.symbol.get(index+1).toString()+this.symbol.get(index+2)).toString());
                this.symbolRemoveRichText.remove(index+2);
                this.symbol.remove(index+2);
            }
        }


        // Bracket pass: tokens after each "(" are collected in stringChar (plain) and html
        // (display). Collection stops at a ")" or an operator token, which shows whether the
        // bracket holds just a signed or single value.
        if(this.symbolRemoveRichText.contains("(")){
            ArrayList stringChar = new ArrayList();

            boolean flag=false;
            String html="";
            int start=0;

            for (int i=0;i<this.symbolRemoveRichText.size();i++){
                // A new "(" discards anything collected so far, so only the most recent open
                // bracket is tracked.
                if("(".equals(symbolRemoveRichText.get(i))){
                    stringChar.clear();
                    flag=true;
                    html="$$ \\Large ( $$";
                    start=i;
                    continue;
                }

                if(flag){
                    // Collection pauses only at ")" or at a token that is exactly an operator;
                    // only then is the collected content inspected.
                    if((")".equals(symbolRemoveRichText.get(i))||symbolRemoveRichText.get(i).toString().matches("(\\+|--|×|÷)"))){

                        Log.i("vito", "generalCala: ()="+String.join("",stringChar)+",--="+stringChar.lastIndexOf("--")+",+="+stringChar.lastIndexOf("+"));
                        // lastIndexOf(...) == 0 means the sign occurs only as the first collected
                        // token, i.e. the bracket opens with a minus, as in "(","--","5".
                        if(stringChar.lastIndexOf("--")==0||stringChar.lastIndexOf("{-")==0){//带符号
                            // Reached an operator after the signed number: the number alone
                            // becomes "{-5}" at start+1 and the tokens between it and the operator
                            // are removed. So ["(","--","5","+","2",")"] becomes
                            // ["(","{-5}","+","2",")"], and the bracket stays open for its
                            // remaining terms.
                            if(symbolRemoveRichText.get(i).toString().matches(".*(\\+|--|×|÷).*")){//不带-但是有运算符
                                symbolRemoveRichText.set(start+1,"{-"+stringChar.get(1)+"}");
                                // The display drops its opening bracket because "(" is still a
                                // separate token. When powers are present, the " $$$$ \Large "
                                // seams are removed so the pieces render as one block.
                                html=html.replace("$$ \\Large ( $$","");
                                if(html.contains("^")){
                                    html=html.replace(" $$$$ \\Large ","");
                                }
                                this.symbol.set(start+1,html);
                                for (int j=start+2;j<i;j++){
                                    this.symbolRemoveRichText.remove(start+2);
                                    this.symbol.remove(start+2);
                                }

                            }
                            else//不带-且没有其它运算符
                            {
                                // Reached ")": the whole bracket becomes one token, so
                                // ["(","--","5",")"] turns into ["{-5}"], while the display keeps
                                // both brackets around the value.
                                html=html+ this.symbol.get(i);
                                symbolRemoveRichText.set(start,"{-"+stringChar.get(1)+"}");
                                this.symbol.set(start,html);
                                for (int j=start+1;j<=i;j++){
                                    this.symbolRemoveRichText.remove(start+1);
                                    this.symbol.remove(start+1);
                                }

                            }
                            // Setting i back to start and clearing flag lets the for loop continue
                            // just past the rewritten token, since the list has shrunk; the
                            // earlier "(" is not revisited.
                            i=start;
                            flag=false;
                        }
                        else if(stringChar.lastIndexOf("+")==0||(")".equals(symbolRemoveRichText.get(i))&&stringChar.size()==1&&(isNumeric(stringChar.get(0).toString())||stringChar.get(0).toString().contains(".")||stringChar.get(0).toString().contains("//")||stringChar.get(0).toString().contains("^")||stringChar.get(0).toString().contains("x")))){//带符号
                            symbolRemoveRichText.set(start,stringChar.get(stringChar.size()-1));
                            this.symbol.set(start,"$$ \\Large "+stringChar.get(stringChar.size()-1)+" $$");
                            for (int j=start+1;j<=i;j++){

                                    this.symbolRemoveRichText.remove(start+1);
                                    this.symbol.remove(start+1);
                            }
                            i=start;
                            flag=false;
                        }else{
                            // An operator inside a bracket whose content is not signed is simply
                            // collected, so a bracket such as (2+3) stays in the list.
                            stringChar.add(symbolRemoveRichText.get(i));
                            html=html+ this.symbol.get(i);
                        }
                    }else{
                        stringChar.add(symbolRemoveRichText.get(i));
                        html=html+ this.symbol.get(i);
                    }
                }
            }
        }




        // Fraction pass: only compound tokens holding "//" together with an operator or bracket,
        // and no power, go to optimizeFractional with their index.
        if(String.join("",symbolRemoveRichText).contains("//")){//如果有分数
            for(int i=0;i<symbolRemoveRichText.size();i++){
                if(symbolRemoveRichText.get(i).toString().contains("//")&&symbolRemoveRichText.get(i).toString().matches(".*(\\+|--|×|÷|\\(|\\)).*")&&(!  symbolRemoveRichText.get(i).toString().contains("^"))){
                        // A token containing ")x" is passed without that marker and without a
                        // leading "(", so "(1//2+1//3)x" is sent as "1//2+1//3".
                        if(symbolRemoveRichText.get(i).toString().contains(")x")){
                            String po= symbolRemoveRichText.get(i).toString().replace(")x","");
                            if("(".equals(String.valueOf(po.charAt(0)))){
                                po=po.substring(1,po.length());
                            }
                            optimizeFractional(po,i);
                        }
                        else {
                            optimizeFractional(symbolRemoveRichText.get(i).toString(),i);
                        }

                }
            }
        }
        if(String.join("",symbolRemoveRichText).contains("^")){
            for(int i=0;i<symbolRemoveRichText.size();i++){

                // Power pass: a token is rewritten when it contains an operator or more than one
                // "^". The exception is a token matching a bracketed expression with x raised to a
                // power.
                if ((symbolRemoveRichText.get(i).toString().matches(".*(\\+|--|×|÷).*")||symbolRemoveRichText.get(i).toString().indexOf("^")!=symbolRemoveRichText.get(i).toString().lastIndexOf("^"))&&!symbolRemoveRichText.get(i).toString().matches(".*\\(.*x.*\\)\\^.*")) {

                    Log.i("vito", "optimizeSymbolList: "+symbolRemoveRichText.get(i).toString().matches("\\(.*x.*\\)\\^"));
                    // While this flag is true, modifySymbolList edits polynomialList instead of
                    // the token lists; the flag is cleared once this token's loop ends.
                    optimizeFractionnalEnable=true;
                    // Each round handles the first "^{...}" in the token. The loop ends only when
                    // the token at i has no "^" left or the fallback branch breaks out, so the
                    // helpers called below must rewrite that token for the loop to progress.
                    while (symbolRemoveRichText.get(i).toString().contains("^")) {

                        Pattern pattern;
                        Matcher matcher;

                        // match everything up to and including the first ^{...}
                        pattern = Pattern.compile("(.*?\\^\\{.*?\\})");

                        Log.i("vito", "optimizeSymbolList: symbolRemoveRichText.get(i).toString()=" + symbolRemoveRichText.get(i).toString());
                        // create a matcher object to match the pattern against the string
                        matcher = pattern.matcher(symbolRemoveRichText.get(i).toString());

                        if (matcher.find()) {
                            Log.i("vito", "optimizeSymbolList: matcher.group(0)" + matcher.group(0));

                            Pattern pattern2;
                            Matcher matcher2;

                            // a fraction raised to a power
                            pattern2 = Pattern.compile("(\\d+//\\d+\\^\\{.*\\})");

                            Log.i("vito", "optimizeSymbolList: symbolRemoveRichText.get(i).toString()=" + matcher.group(0));
                            // create a matcher object to match the pattern against the string
                            matcher2 = pattern2.matcher(matcher.group(0));

                            // A fraction base such as "2//3^{2}" goes to optimizeIndex; the guard
                            // skips matches that still contain an operator.
                            if (matcher2.find()) {
                                Log.i("vito", "optimizeSymbolList: matcher1.group(0)" + matcher2.group(0));
                                if (matcher2.group(0).contains("^") && !matcher2.group(0).matches(".*(\\+|--|×|÷).*")) {
                                    optimizeIndex(matcher2.group(0), i);
                                }
                            } else {
                                Pattern pattern1;
                                Matcher matcher1;

                                // an integer raised to an integer power
                                pattern1 = Pattern.compile("(\\d+\\^\\{\\d+\\})");

                                Log.i("vito", "optimizeSymbolList: symbolRemoveRichText.get(i).toString()=" + matcher.group(0));
                                // create a matcher object to match the pattern against the string
                                matcher1 = pattern1.matcher(matcher.group(0));

                                // An integer raised to an integer, such as "2^{3}", is handed to
                                // calcSingleIndex with the token index.
                                if (matcher1.find()) {
                                    Log.i("vito", "optimizeSymbolList: matcher2.group(0)" + matcher1.group(0));
                                    if (matcher1.group(0).contains("^") && !matcher1.group(0).matches(".*(\\+|--|×|÷).*")) {
                                        calcSingleIndex(matcher1.group(0), i);
                                    }
                                } else {
                                    // Fallback for a bracketed or compound base: sp is narrowed
                                    // toward the bracket the power applies to before optimizeIndex
                                    // handles it.
                                    String sp = matcher.group(0);
                                    // With unbalanced brackets around ")^", sp is cut to start at
                                    // the last "(" found in parts[0].
                                    if(sp.contains(")^")&&(CountChat(sp,'(')!=CountChat(sp,')'))){
                                        String[] parts=sp.split("\\)^");
                                        int n=parts[0].lastIndexOf("(");
                                        sp=sp.substring(n);
                                    }


                                    // replace removes every "(" at once, so this loop runs at most
                                    // once and leaves sp with no opening brackets.
                                    while (CountChat(sp, '(') > CountChat(sp, ')'))//有左括号没有右括号
                                    {
                                        sp=sp.replace("(","");
                                    }

                                    optimizeIndex(sp,i);
                                    // i-- followed by break leaves the while loop, and the flag is
                                    // cleared below. The for loop's i++ then brings i back to the
                                    // same token, which is checked again from scratch.
                                    i--;
                                    break;
                                }
                            }
                        }

                    }
                    optimizeFractionnalEnable=false;
                }


            }
        }
    }

    /**
     * Collapses a reduced triple into one token at position-1: the operand at position-1, the
     * operator at position and the operand at position+1. Requires position ≥ 1 and position+1
     * within the list. The higher index is always removed first so the lower one still points at
     * the right element.
     */
    private void modifySymbolList(int position,String result){
        // During power rewriting only polynomialList changes; the token lists and their display
        // text are left untouched.
        if(optimizeFractionnalEnable){
            polynomialList.set(position-1,result);
            polynomialList.remove(position+1);
            polynomialList.remove(position);
        }else
        {
            // A negative result after "+" or "--" is stored unsigned and the operator is flipped,
            // so ["7","+","2","--","5"] reduced at position 3 to "-3" gives ["7","--","3"].
            // replace removes every "-", including one in a fraction's denominator.
            if(position>=2&&result.contains("-"))//如果上一个操作符是加减号，则此位置的负号要去掉
            {
                if(symbolRemoveRichText.get(position-2).toString().matches(".*(\\+|--).*")){
                    symbolRemoveRichText.set(position-1,result.replace("-",""));
                    if("+".equals(symbolRemoveRichText.get(position-2))){
                        symbolRemoveRichText.set(position-2,"--");
                    }else if("--".equals(symbolRemoveRichText.get(position-2))){
                        symbolRemoveRichText.set(position-2,"+");
                    }
                }
                else{
                    symbolRemoveRichText.set(position-1,result);

                }

            }else
            {
                symbolRemoveRichText.set(position-1,result);
            }

            symbolRemoveRichText.remove(position+1);
            symbolRemoveRichText.remove(position);
            // indexOf("//") > 0 means the result is a fraction. Its display becomes
            // \frac{numerator}{denominator}, wrapped in brackets when negative.
            if(result.indexOf("//")>0){
                String[] parts = result.split("//");
                if(result.contains("-")){//负数

                    symbol.set(position-1,"$$ \\Large (\\frac{"+parts[0]+"}{"+parts[1]+"}) $$");
                    // The display mirrors the sign flip made on the plain tokens: the "-" and the
                    // brackets are stripped, and the rendered + or − before the result is swapped.
                    if(position>=2&&("$$ \\Large + $$".equals(symbol.get(position-2))||"$$ \\Large - $$".equals(symbol.get(position-2))))//如果上一个操作符是加减号，则此位置的负号要去掉
                    {
                        symbol.set(position-1,symbol.get(position-1).toString().replace("-","").replace("(","").replace(")",""));
                        if("$$ \\Large + $$".equals(symbol.get(position-2))){
                            symbol.set(position-2,"$$ \\Large - $$");
                        }else if("$$ \\Large - $$".equals(symbol.get(position-2))){
                            symbol.set(position-2,"$$ \\Large + $$");
                        }
                    }
                }
                else{
                    symbol.set(position-1,"$$ \\Large \\frac{"+parts[0]+"}{"+parts[1]+"} $$");
                }

            }
            else
            {
                // Whole-number results follow the same rule: a negative value is shown in brackets
                // unless a preceding + or − absorbs the sign.
                if(result.contains("-"))//负数
                {
                    symbol.set(position-1,"$$ \\Large ("+result+") $$");
                    if(position>=2&&("$$ \\Large + $$".equals(symbol.get(position-2))||"$$ \\Large - $$".equals(symbol.get(position-2))))//如果上一个操作符是加减号，则此位置的负号要去掉
                    {
                        symbol.set(position-1,symbol.get(position-1).toString().replace("-","").replace("(","").replace(")",""));
                        if("$$ \\Large + $$".equals(symbol.get(position-2))){
                            symbol.set(position-2,"$$ \\Large - $$");
                        }else if("$$ \\Large - $$".equals(symbol.get(position-2))){
                            symbol.set(position-2,"$$ \\Large + $$");
                        }
                    }
                }
                else {
                    symbol.set(position-1,"$$ \\Large "+result+" $$");
                }

            }
            // Display tokens are removed in the same high-to-low order as the plain ones, so both
            // lists stay aligned.
            symbol.remove(position+1);
            symbol.remove(position);
            // Bracket cleanup: if the result now sits alone between "(" and ")", both brackets go.
            // When a number precedes the "(", it becomes "×" instead, so ["2","(","3","+","4",")"]
            // reduced at position 3 to "7" ends as ["2","×","7"].
            if (String.join("",symbolRemoveRichText).contains("(")&&String.join("",symbolRemoveRichText).contains(")")&&position>=2) {
                if (symbolRemoveRichText.get(position - 2).toString().equals("(")&&symbolRemoveRichText.get(position).toString().equals(")")) {
                    symbolRemoveRichText.remove(position);
                    symbol.remove(position);
                    if(position> 2&&isNumeric(String.valueOf(symbolRemoveRichText.get(position-3)))) {
                        symbolRemoveRichText.set(position - 2, "×");
                        symbol.set(position - 2, "$$ \\Large × $$");
                    }else {
                        symbolRemoveRichText.remove(position - 2);
                        symbol.remove(position - 2);
                    }
                    Log.i("vito", "modifySymbolList: symbolRichText.get(i-2)="+symbolRemoveRichText.get(position - 2));
                    // After the "(" is removed, the result sits at position-2. A negative result
                    // there is made positive and the operator before it flips, e.g. …,"+","-3"
                    // becomes …,"--","3"; this needs more than three tokens left. In the "×" case
                    // position-2 holds "×" and nothing changes.
                    if(String.valueOf(symbolRemoveRichText.get(position - 2)).contains("-")){//如果是负数
                        String chongzu="";
                        // A negative fraction is made positive by negtiveFractionalToPostive; a
                        // plain number keeps the text after its first "-".
                        if(String.valueOf(symbolRemoveRichText.get(position - 2)).contains("//")){
                            chongzu=negtiveFractionalToPostive(String.valueOf(symbolRemoveRichText.get(position - 2)));
                        }
                        else{
                            chongzu= String.valueOf(symbolRemoveRichText.get(position - 2)).split("-")[1];
                        }
                        if(symbolRemoveRichText.size()>3&&"+".equals(symbolRemoveRichText.get(position-3))){
                            symbolRemoveRichText.set(position-3,"--");

                            //将symbolRemoveRichText的chongzu直接设置到--的后面，--表示减号
                            symbolRemoveRichText.set(position-2,chongzu);

                            symbol.set(position-3,"$$ \\Large - $$");
                            if(String.valueOf(symbolRemoveRichText.get(position - 2)).contains("//")){
                                String[] parts=chongzu.split("//");
                                symbol.set(position-2,"$$ \\Large \\frac{"+parts[0]+"}{"+parts[1]+"} $$");
                            }
                            else
                            {
                                symbol.set(position-2,"$$ \\Large "+chongzu+" $$");
                            }

                        }
                        else if(symbolRemoveRichText.size()>3&&"--".equals(symbolRemoveRichText.get(position-3))){
                            symbolRemoveRichText.set(position-3,"+");

                            symbolRemoveRichText.set(position-2,chongzu);

                            symbol.set(position-3,"$$ \\Large + $$");
                            if(String.valueOf(symbolRemoveRichText.get(position - 2)).contains("//")){
                                String[] parts=chongzu.split("//");
                                symbol.set(position-2,"$$ \\Large \\frac{"+parts[0]+"}{"+parts[1]+"} $$");
                            }
                            else
                            {
                                symbol.set(position-2,"$$ \\Large "+chongzu+" $$");
                            }
                        }

                    }

                }

            }
            // When the whole expression has reduced to one negative fraction, a minus in the
            // denominator is moved to the numerator and the display is re-rendered as \frac.
            if(symbolRemoveRichText.size()==1&&String.valueOf(symbolRemoveRichText.get(0)).contains("//")&&String.valueOf(symbolRemoveRichText.get(0)).contains("-")){
                String chongzu="";
                if( String.valueOf(symbolRemoveRichText.get(0)).split("//")[1].contains("-")){//8/-9  ==> -8/9
                    chongzu= negtiveFractionalToNumerator(String.valueOf(symbolRemoveRichText.get(0)));
                }
                else{
                    chongzu= String.valueOf(symbolRemoveRichText.get(0));
                }
                symbolRemoveRichText.set(0,chongzu);

                String[] parts=chongzu.split("//");
                symbol.set(0,"$$ \\Large \\frac{"+parts[0]+"}{"+parts[1]+"} $$");
            }

        }



    }
    /**
     * Simplifies a power expression "base^{exponent}". Bracketed groups in the base are evaluated
     * first with optimizePolynomial tagged "base", then the remaining base, then an exponent
     * holding an operator, tagged "index". orgin must contain "^{", otherwise the [1] split index
     * throws ArrayIndexOutOfBoundsException.
     */
    private void optimizeIndex(String orgin,int i){
        String modifyOrgin=orgin;
        // base is the text before the first "^{", e.g. "(1+2)×3" for "(1+2)×3^{2}".
        String base=orgin.split("\\^\\{")[0];
        // Only a base with an operator needs simplifying; a plain number or fraction base goes
        // straight to the exponent step.
        if(base.matches(".*(\\+|--|×|÷).*")) {
            String r1 = "";
            // One pair of enclosing brackets is dropped only when the base both starts with "("
            // and ends with ")".
            if (base.charAt(0) == '(' && base.charAt(base.length() - 1) == ')') {
                r1 = base.substring(1, base.length() - 1);
            } else {
                r1 = base;
            }

            // create a pattern to match (\d+) or (-\d+)
            Pattern pattern = Pattern.compile("\\(\\d+\\)|\\(-\\d+\\)");

            // create a matcher for the string
            Matcher matcher = pattern.matcher(r1);

            // replace all occurrences of (\d+) or (-\d+) with \d+ or {-\d+
            while (matcher.find()) {
                // Single numbers in brackets are unwrapped: "(5)" becomes "5" and "(-5)" becomes
                // "{-5", marking a sign rather than subtraction. With its brackets gone, such a
                // number is not treated as a group by the loop below.
                String match = matcher.group(0);
                String replacement = match.replace("(", "").replace(")", "");
                if(match.contains("-")){
                    replacement="{"+replacement;
                }
                r1 = r1.replace(match, replacement);
            }
            while(r1.contains("(")){//分2：不断提出括号更新底数
                String r2="";
                // The scan restarts r2 at every "(" and stops at the first ")", so r2 is the group
                // that closes first; "(1+(2×3))" yields "2×3".
                for(int j=0;j<r1.length();j++)
                {
                    if('('==r1.charAt(j))
                    {
                        r2="";
                        continue;
                    }
                    else{
                        if(')'==r1.charAt(j))
                        {
                            break;
                        }else
                        {
                            r2=r2+r1.charAt(j);
                        }

                    }


                }

                String result=optimizePolynomial(r2,i,"base");
                // When modifyOrgin holds the bracketed form, the brackets are replaced together
                // with the contents. That is what shrinks r1 on each round so the while loop can
                // end.
                if(modifyOrgin.contains("("+r2+")")){
                    r2="("+r2+")";
                }
                modifyOrgin=modifyOrgin.replace(r2,result);
                r1=r1.replace(r2,result);
            }
            // After every group is folded, a base that still contains an operator is evaluated
            // whole, with the "{" and "}" sign markers stripped first.
            if(r1.matches(".*(\\+|--|×|÷).*")){//底数是带运算符的的多项式
                if(r1.contains("{")){
                    r1=r1.replace("{","");
                    r1=r1.replace("}","");
                }

                String result=optimizePolynomial(r1,i,"base");
                modifyOrgin=modifyOrgin.replace(r1,result);
                r1=r1.replace(r1,result);
            }
        }


        // The exponent is the text after "^{" including its closing brace, e.g. "2+1}" for
        // "3^{2+1}". It is evaluated, without the brace, only when it holds an operator.
        String index=modifyOrgin.split("\\^\\{")[1];
        if(index.matches(".*(\\+|--|×|÷).*"))
        {
            String r1=index.replace("}","");
            String result=optimizePolynomial(r1,i,"index");
            modifyOrgin=modifyOrgin.replace(r1,result);
            r1=r1.replace(r1,result);
        }
    }

}
