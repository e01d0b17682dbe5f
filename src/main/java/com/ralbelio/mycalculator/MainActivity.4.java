/*
 * Parses and evaluates a calculator entry that arrives as a list of rich-text tokens, each wrapped
 * as "$$ \Large … $$". getResult copies inputSymbol into symbol, then inputSymbolExplain builds
 * symbolRemoveRichText, a parallel list of plain tokens, by merging digit fragments, powers, x
 * terms and fractions so that symbol[i] always renders symbolRemoveRichText[i]. Equation mode
 * checks grammar before parsing, both modes check it after, and the plain list is then reduced by
 * generalCala for arithmetic or by equationCala, which rewrites the equation and picks a solver by
 * its degree. All steps share these lists and flags as instance state, so they rely on the call
 * order that getResult sets.
 */
package com.ralbelio.mycalculator;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.ralbelio.mycalculator.policylib.Policy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener and as the Policy rule and click listener, so input handling and
 * evaluation share the fields below.
 */
public class MainActivity extends AppCompatActivity
        implements Policy.RuleListener, Policy.PolicyClick, View.OnClickListener {
    /**
     * Raw key tokens in entry order; getResult and inputSymbolExplain only read it, so each
     * evaluation can restart from it.
     */
    ArrayList inputSymbol=new ArrayList<String>();
    /**
     * Rendered tokens, refilled from inputSymbol on each evaluation and shrunk in step with
     * symbolRemoveRichText; while parsing, the token being read sits at index
     * symbolRemoveRichText.size() until a plain entry is added for it.
     */
    ArrayList symbol=new ArrayList<String>();
    /**
     * Plain tokens: "--" marks a binary minus, "{-" a leading negative sign, "a//b" a fraction,
     * "n&a//b" a mixed number, and "^{…}" a power appended to its base.
     */
    ArrayList symbolRemoveRichText=new ArrayList<String>();
    /**
     * Reset to null at the start of getResult, before the first step is recorded with
     * setProcessText.
     */
    String processText;
    /**
     * Turns on the grammar check on raw tokens and sends evaluation to equationCala instead of
     * generalCala.
     */
    boolean isEquationEnable=false;
    /**
     * Cleared at the start of every getResult.
     */
    boolean isNeedFlashRusult2 =false;
    /**
     * Walks the raw tokens once, appending to symbolRemoveRichText or merging into its last entry,
     * and removes from symbol every token whose text was merged so both lists stay index-aligned.
     * After the walk, numeric coefficients are multiplied into the x terms that follow them.
     */
    protected void inputSymbolExplain(ArrayList inputSymbol){
        ArrayList variableString=new ArrayList<String>();//存放一個完整數字的各個片段（ex:12,23,33）
        variableString.clear();
        // One-based position of the number now being typed; an operator moves it past itself so
        // the next digit opens a new entry. For "1","2","+","3": "1" is appended, "2" rewrites
        // index 0 to "12", "+" sets it to 3, and "3" is appended at index 2 because size 2 is
        // below 3.
        int lastSymboleIndex=1;
        for(Object s :inputSymbol){
            Log.i("vito","getResult: s="+s);
            // Power tokens never reach the regex scan further down, so an exponent is always
            // attached to whatever precedes it.
            if(s.toString().contains("^")){
                //當程式執行到這邊時，代表有次方算式
                String n=s.toString().replace("$$ \\Large ","").replace(" $$","");//將富文本字串轉換成正常字串
                Log.i("vito","getResult: n = "+n);
                // Because && binds tighter than ||, this reads: the list is empty, or the last
                // entry is neither a number nor a fraction and has no x.
                if(symbolRemoveRichText.size()<1||!(isNumeric(String.valueOf(symbolRemoveRichText.get(symbolRemoveRichText.size()-1))) || String.valueOf(symbolRemoveRichText.get(symbolRemoveRichText.size()-1)).contains("//")) && !symbolRemoveRichText.get(symbolRemoveRichText.size()-1).toString().contains("x")){
                    //當數列中的最後一項不是數字、分數或含x的項時，會執行此判斷式
                    //判斷式中會判斷次方算式的左邊有沒有小括號
                    if(symbolRemoveRichText.size()<1||!")".equals(String.valueOf(symbolRemoveRichText.get(symbolRemoveRichText.size()-1)))){
                        //次方算式左邊不是小括號時，直接加入次方
                        if(n.contains("-")){
                            // Minus signs inside the exponent take the doubled form used for
                            // binary minus, so "^{-2}" is stored as "^{--2}".
                            symbolRemoveRichText.add(n.replace("-","--"));
                        }else{
                            symbolRemoveRichText.add(n);
                        }

                    }else{
                        //當次方算式左邊為小括號時，會將整個小括號與次方合併
                        int startIndex=symbolRemoveRichText.lastIndexOf("(");//找出小括號開始的位置
                        int endIndex=symbolRemoveRichText.lastIndexOf(")");//找出小括號結束的位置
                        ArrayList indexValue=new ArrayList<String>();//保存內容
                        ArrayList tempSymbol=new ArrayList<String>();//保存對應的$$...$$
                        Log.i("vito","getResult: text ="+symbolRemoveRichText.subList(startIndex,endIndex));
                        // Both counts cover only the entries strictly between the last "(" and the
                        // last ")"; while closing parentheses outnumber opening ones, the loop
                        // below walks left to earlier "(" entries to reach the group the final ")"
                        // closes.
                        int countRightParentheses=this.CountChat(symbolRemoveRichText.subList(startIndex+1,endIndex).toString(),')');//計算小括號內的右小括號有幾個
                        int countLeftParentheses=this.CountChat(symbolRemoveRichText.subList(startIndex+1,endIndex).toString(),'(');//計算小括號內的左小括號有幾個
                        while (countRightParentheses-countLeftParentheses > 0){
                            for(int i=startIndex-1;i>=0;i--){
                                //從startIndex往前找，若找到左小括號，startIndex將被設定為i
                                if("(".equals(symbolRemoveRichText.get(i))){
                                    countRightParentheses--;
                                    startIndex=i;
                                    if(countRightParentheses==0)
                                        break;
                                }
                            }
                        }
                        for(int i=startIndex;i<=endIndex;i++){//將小括號內的所有文字放進indexValue、$$..$$放進tempSymbol
                            indexValue.add(symbolRemoveRichText.get(i));
                            tempSymbol.add(symbol.get(i).toString().replace("$$ \\Large ","").replace(" $$",""));
                        }
                        String valueString=String.join("",indexValue);//將indexValue內的字做合併
                        Log.i("vito","getResult: indexValue="+valueString+",tempSymbol="+String.join("",tempSymbol));
                        // Every entry of the group is unwrapped and the whole group is rewrapped
                        // once with the exponent, so "(1+2)" with "^{2}" renders as one token.
                        symbol.set(startIndex,"$$ \\Large "+String.join("",tempSymbol)+n+" $$");//$$...$$
                        // A group holding "(--" is rewritten in brace form, with every ")"
                        // becoming "}", e.g. "(--3)" gives "{-3}", before the exponent is
                        // appended.
                        if(valueString.contains("(--")){
                            String temp=valueString.replace("(--","{-").replace(")","}");
                            if(n.contains("-")){
                                symbolRemoveRichText.set(startIndex,temp+n.replace("-","--"));
                            }else{
                                symbolRemoveRichText.set(startIndex,temp+n);
                            }
                        }else{
                            if(n.contains("-")){
                                symbolRemoveRichText.set(startIndex,valueString+n.replace("-","--"));
                            }else{
                                symbolRemoveRichText.set(startIndex,valueString+n);
                            }
                        }
                        // No plain entry was added for the power token, so it still sits at index
                        // symbolRemoveRichText.size() in symbol and is removed there to keep the
                        // lists aligned.
                        symbol.remove(symbolRemoveRichText.size());//刪除多餘步驟
                        // Deleting from endIndex downward keeps the lower indices valid;
                        // startIndex stays because it now holds the merged group.
                        for(;endIndex>startIndex;endIndex--){//刪除小括號內的文字(內容已合併到startIndex)
                            symbol.remove(endIndex);
                            symbolRemoveRichText.remove(endIndex);
                        }
                    }
                }else{
                    //當數列中的最後一項是數字、分數或含x的項時，將次方直接接在後面
                    symbol.set(symbolRemoveRichText.size()-1,"$$ \\Large "+symbolRemoveRichText.get(symbolRemoveRichText.size()-1)+n+" $$");//$$...$$
                    symbol.remove(symbolRemoveRichText.size());//刪除多餘的步驟
                    if(n.contains("-")){
                        n=n.replace("-","--");
                    }
                    symbolRemoveRichText.set(symbolRemoveRichText.size()-1,symbolRemoveRichText.get(symbolRemoveRichText.size()-1) +n);
                }
            }else{
                // Only a bare x token takes this path; the regex scan that follows finds nothing
                // in this token, so x is never split into pieces.
                if("$$ \\Large x $$".equals(s.toString())){
                    //當程式執行到這邊時，代表輸入的是x
                    String n=s.toString().replace("$$ \\Large ","").replace(" $$","");
                    Log.i("vito","getResult: n = "+n);
                    if(symbolRemoveRichText.size()>=1&&(symbolRemoveRichText.get(symbolRemoveRichText.size()-1).toString().contains("^") || symbolRemoveRichText.get(symbolRemoveRichText.size()-1).toString().contains("//") || isNumeric(String.valueOf(symbolRemoveRichText.get(symbolRemoveRichText.size()-1))) || symbolRemoveRichText.get(symbolRemoveRichText.size()-1).toString().contains("."))){
                        //當數列中的最後一項是數字、分數、小數或次方算式時，將x接在後面當係數
                        if(symbolRemoveRichText.get(symbolRemoveRichText.size()-1).toString().contains("-")){
                            // A previous entry containing a minus is wrapped in parentheses before
                            // x is appended, keeping the sign with the coefficient.
                            symbolRemoveRichText.set(symbolRemoveRichText.size()-1,"("+symbolRemoveRichText.get(symbolRemoveRichText.size()-1)+")" +n);
                        }else{
                            symbolRemoveRichText.set(symbolRemoveRichText.size()-1,symbolRemoveRichText.get(symbolRemoveRichText.size()-1) +n);

                        }
                        // Here the existing rendering is kept and a separately wrapped x is
                        // appended to it, instead of rebuilding from plain text.
                        symbol.set(symbolRemoveRichText.size()-1,symbol.get(symbolRemoveRichText.size()-1)+"$$ \\Large "+n+" $$");//$$...$$
                        symbol.remove(symbolRemoveRichText.size());//刪除多餘步驟
                    }else if(symbolRemoveRichText.size()>=1&&")".equals(String.valueOf(symbolRemoveRichText.get(symbolRemoveRichText.size()-1)))){
                        //當x左邊為小括號時，會將整個小括號與x合併
                        int startIndex=symbolRemoveRichText.lastIndexOf("(");//找出小括號開始的位置
                        int endIndex=symbolRemoveRichText.lastIndexOf(")");//找出小括號結束的位置
                        ArrayList indexValue=new ArrayList<String>();//保存內容
                        ArrayList tempSymbol=new ArrayList<String>();//保存對應的$$...$$
                        Log.i("vito","getResult: text ="+symbolRemoveRichText.subList(startIndex,endIndex));
                        int countRightParentheses=this.CountChat(symbolRemoveRichText.subList(startIndex+1,endIndex).toString(),')');//計算小括號內的右小括號有幾個
                        int countLeftParentheses=this.CountChat(symbolRemoveRichText.subList(startIndex+1,endIndex).toString(),'(');//計算小括號內的左小括號有幾個
                        while (countRightParentheses-countLeftParentheses > 0){
                            for(int i=startIndex-1;i>=0;i--){
                                //從startIndex往前找，若找到左小括號，startIndex將被設定為i
                                if("(".equals(symbolRemoveRichText.get(i))){
                                    countRightParentheses--;
                                    startIndex=i;
                                    if(countRightParentheses==0)
                                        break;
                                }
                            }
                        }
                        for(int i=startIndex;i<=endIndex;i++){//將小括號內的所有文字放進indexValue、$$..$$放進tempSymbol
                            indexValue.add(symbolRemoveRichText.get(i));
                            tempSymbol.add(symbol.get(i).toString().replace("$$ \\Large ","").replace(" $$",""));
                        }
                        String valueString=String.join("",indexValue);//將indexValue內的字做合併
                        Log.i("vito","getResult: indexValue="+valueString+",tempSymbol="+String.join("",tempSymbol));
                        symbol.set(startIndex,"$$ \\Large "+String.join("",tempSymbol)+n+" $$");//$$...$$
                        if(valueString.contains("(--")){
                            String temp=valueString.replace("(--","{-").replace(")","}");
                            symbolRemoveRichText.set(startIndex,temp+n);
                        }else{
                            symbolRemoveRichText.set(startIndex,valueString+n);
                        }
                        symbol.remove(symbolRemoveRichText.size());//刪除多餘步驟
                        for(;endIndex>startIndex;endIndex--){//刪除小括號內的文字(內容已合併到startIndex)
                            symbol.remove(endIndex);
                            symbolRemoveRichText.remove(endIndex);
                        }
                    }else if(symbolRemoveRichText.size() >=1&&symbolRemoveRichText.get(symbolRemoveRichText.size()-1).toString().matches("x|\\d+x|-\\d+x")){
                        //前一項為x、2x、-3x時，再乘上x會變成x^{2}
                        String n2=symbolRemoveRichText.get(symbolRemoveRichText.size()-1).toString().replace("x","x^{2}");
                        symbolRemoveRichText.set(symbolRemoveRichText.size()-1,n2);
                        symbol.set(symbolRemoveRichText.size()-1,"$$ \\Large "+n2+" $$");
                        symbol.remove(symbolRemoveRichText.size());
                    }else{
                        // After an operator, or at the start, x opens a new entry and its symbol
                        // token stays where it is.
                        symbolRemoveRichText.add(n);
                    }
                }

                // Each match is one piece of the token: an operator, a decimal point, a whole
                // \frac{…}{…} block taken greedily, or a run of digits; the wrapper text matches
                // nothing.
                Pattern pattern = Pattern.compile("\\+|-|×|÷|=|\\.|\\(|\\)|frac\\{.*\\}\\{.*\\}|[0-9]+");
                Matcher matcher = pattern.matcher(s.toString());
                while (matcher.find()){
                    Log.i("vito","getResult: index="+matcher.start()+",value="+matcher.group(0));
                    if(matcher.group(0).contains("frac")){
                        //將分數轉換成 分子//分母 的形式
                        String n=matcher.group(0).replace("frac{","").replace("}{","//").replace("}","");
                        String[] temp=n.split("//");
                        if(temp[0].matches(".*(\\+|-|×|÷).*")){
                            n="(" + n.replace("//",")//");
                        }
                        if(temp[1].matches(".*(\\+|-|×|÷).*")){
                            n=n.replace("//","//(") + ")";
                        }
                        Log.i("vito","getResult: frac = "+n);
                        // A fraction directly after a whole number becomes a mixed number, e.g.
                        // "2" then one third gives "2&1//3", and the two rendered tokens are
                        // joined into one.
                        if(symbolRemoveRichText.size()>=1&&isNumeric(String.valueOf(symbolRemoveRichText.get(symbolRemoveRichText.size()-1))) ){
                            //前一項為整數時，組成帶分數(整數&分數)
                            String.valueOf(symbolRemoveRichText.get(symbolRemoveRichText.size()-1));
                            symbol.set(symbolRemoveRichText.size()-1,""+symbol.get(symbolRemoveRichText.size()-1)+symbol.get(symbolRemoveRichText.size()));
                            symbol.remove(symbolRemoveRichText.size());
                            symbolRemoveRichText.set(symbolRemoveRichText.size()-1,symbolRemoveRichText.get(symbolRemoveRichText.size()-1) +"&"+ n);
                        }else if(n.contains("-")){
                            // Every minus except a leading one or one right after "/" is doubled,
                            // so "(3-1)//2" becomes "(3--1)//2" while "-1//2" keeps its sign.
                            String temp1="";
                            for(int i=0;i<n.length();i++){
                                if("-".equals(String.valueOf(n.charAt(i))) && !(i==0) && !"/".equals(String.valueOf(n.charAt(i-1)))){
                                    temp1=temp1+"--";
                                }else{
                                    temp1=temp1+String.valueOf(n.charAt(i));
                                }
                            }
                            symbolRemoveRichText.add(temp1);
                        }else{
                            symbolRemoveRichText.add(n);
                        }
                    }else{
                        if("+".equals(matcher.group(0))||"-".equals(matcher.group(0))||"×".equals(matcher.group(0))||"÷".equals(matcher.group(0)) || "(".equals(matcher.group(0)) ||")".equals(matcher.group(0)) ||"=".equals(matcher.group(0))){
                            if("-".equals(matcher.group(0))){
                                //開頭或左括號後的負號記為{-，其餘記為--
                                if(symbolRemoveRichText.size()==0||"(".equals(symbolRemoveRichText.get(symbolRemoveRichText.size()-1))){
                                    symbolRemoveRichText.add("{-");

                                }else {
                                    symbolRemoveRichText.add("--");

                                }
                            }else{
                                symbolRemoveRichText.add(matcher.group(0));
                            }
                            // Moving lastSymboleIndex past the operator and emptying
                            // variableString makes the next digit start a new number instead of
                            // extending the previous one.
                            lastSymboleIndex=symbolRemoveRichText.size()+1;
                            variableString.clear();
                        }else{
                            // A digit after an x term opens a new entry rather than joining the
                            // coefficient, so "x" then "2" gives "x" and "2".
                            if(symbolRemoveRichText.size()>0 && symbolRemoveRichText.get(symbolRemoveRichText.size()-1).toString().contains("x")){
                                variableString.clear();
                                variableString.add(matcher.group(0));

                                symbolRemoveRichText.add(matcher.group(0));
                            }else{
                                //將連續的數字片段合併成一個數字
                                variableString.add(matcher.group(0));
                                // The decimal point also reaches this branch, so "3", ".", "14"
                                // build "3." and then "3.14" in one entry; the token just read is
                                // removed from symbol because its text now lives in the merged
                                // entry.
                                if(!(symbolRemoveRichText.size()==0) && symbolRemoveRichText.size()>=lastSymboleIndex){
                                    symbolRemoveRichText.set(lastSymboleIndex-1,String.join("",variableString));
                                    symbol.set(lastSymboleIndex-1,"$$ \\Large "+String.join("",variableString)+" $$");
                                    symbol.remove(lastSymboleIndex);

                                }else{
                                    symbolRemoveRichText.add(String.join("",variableString));

                                }
                            }
                        }
                    }
                }
            }
        }
        //將x前面的數字係數與x相乘合併
        for(int i=0;i<symbolRemoveRichText.size();i++){
            // The scan starts at index 2, so an x term at index 1 is left as is; a numeric entry
            // before an x term, with or without a leading minus, is combined with it through
            // equationOperation using "×" and entry i is dropped from both lists.
            if(i>1 && symbolRemoveRichText.get(i).toString().contains("x")){
                Log.i("vito","inputSymbolExplain: "+isNumeric(symbolRemoveRichText.get(i-1).toString())+", 2="+isNumeric(symbolRemoveRichText.get(i-1).toString().replaceFirst("-","")));
                if(i-1 >=0 && (isNumeric(symbolRemoveRichText.get(i-1).toString()) || isNumeric(symbolRemoveRichText.get(i-1).toString().replaceFirst("-","")))){
                    String temp=equationOperation(symbolRemoveRichText.get(i-1).toString(),symbolRemoveRichText.get(i).toString(),"×");
                    symbolRemoveRichText.set(i-1,temp);
                    symbolRemoveRichText.remove(i);
                    // The rendered form turns the stored "--" back into a single minus.
                    symbol.set(i-1,"$$ \\Large "+temp.replace("--","-")+" $$");
                    symbol.remove(i);
                }
            }
        }
    }
    /**
     * Rebuilds all parse state from inputSymbol on each call. Returns false whenever checkGrammar
     * returns true, which this code treats as a rejected entry, and true once evaluation has run.
     */
    protected boolean getResult(){
        new ArrayList<String>();
        isNeedFlashRusult2=false;


        // symbol must be refilled because a previous parse shrank it as tokens merged.
        symbol.clear();
        for(Object s:inputSymbol){
            symbol.add(s);

        }
        processText=null;
        // The unparsed entry is recorded as the first process step.
        setProcessText(String.join("",symbol));
        symbolRemoveRichText.clear();
        // Only equation mode checks the raw tokens; both modes check the parsed list after
        // inputSymbolExplain.
        if(isEquationEnable && checkGrammar()){

            return false;
        }
        //處理次方的問題，並將算式拆成正確的區塊
        inputSymbolExplain(inputSymbol);


        if(checkGrammar()){//再次檢查算式
            return false;
        }

        // Runs only on a parsed list that has passed the second grammar check.
        optimizeSymbolList();

        //開始計算算式
        if(isEquationEnable){//如果是方程式模式，會執行此區塊
            equationCala();
        }else{
            generalCala();
        }
        if(Collections.binarySearch(symbol,"×")>0){
            Collections.binarySearch(symbol,"×");
        }
        return true;
    }
    /**
     * Reduces symbolRemoveRichText to a final value, handling one innermost parenthesised group
     * per pass before the remaining flat expression.
     */
    private void generalCala(){
        // The only exits are one token left or the two-token case below, so each pass must shrink
        // symbolRemoveRichText.
        while(symbolRemoveRichText.size()>1){
            Log.i("vito","generalCala: test = "+symbolRemoveRichText.contains("("));
            if(symbolRemoveRichText.contains("(")){//執行括號內的運算
                //確認哪些物件在區間內
                ArrayList tempSymbol=new ArrayList<String>();
                int leftSymboleIndex=0;
                // Each "(" resets the collected tokens and the scan stops at the first ")", so the
                // innermost group is taken: in "(1+(2×3))" it collects 2, ×, 3 with
                // leftSymboleIndex 3.
                for(int i=0 ;i<symbolRemoveRichText.size();i++){
                    if("(".equals(symbolRemoveRichText.get(i))){
                        //如果在座標i找到左括號，會重置tempSymbol(確保可以找到最內層的括號)
                        tempSymbol.clear();
                        leftSymboleIndex=i;
                    }else if(")".equals(symbolRemoveRichText.get(i))){
                        break;
                    }else{
                        tempSymbol.add(symbolRemoveRichText.get(i));
                    }
                }
                //把括號內的算式依照解題順序運算
                Log.i("vito","generalCala: ()="+String.join("",tempSymbol));
                // leftSymboleIndex+1 is the list index of the group's first token.
                MathematicalOperation(tempSymbol,leftSymboleIndex+1);
            }else{
                //執行解題順序運算
                MathematicalOperation(symbolRemoveRichText,0);
            }
            // The loop stops once two entries remain; if the second holds a power, e.g. "5" and
            // "^{2}", it is joined into "5^{2}" in both lists and handed to calcSingleIndex.
            if(symbolRemoveRichText.size()==2){
                if(symbolRemoveRichText.get(1).toString().contains("^")){//若最後可以再次執行指數運算，則執行此區塊
                    symbolRemoveRichText.set(0,symbolRemoveRichText.get(0).toString()+symbolRemoveRichText.get(1));
                    symbol.set(0,symbol.get(0).toString()+symbol.get(1));
                    symbolRemoveRichText.remove(1);
                    symbol.remove(1);
                    calcSingleIndex(symbolRemoveRichText.get(0).toString(),0);
                }
                break;
            }else{//還有括號或多餘的算式，執行此區塊
                // Each unfinished pass records the current rendered list, through bigToE, as one
                // more process step.
                setProcessText(bigToE(symbol));
            }

        }
    }
    /**
     * Rewrites the equation only when it can neither be solved by taking a square root nor is
     * already in simplest quadratic form, then picks a solver from the powers of x in the joined
     * plain list.
     */
    private void equationCala(){
        //判斷是否可以開平方，或是否已是最簡的二次方程式
        if(!canOpenSquare() && !isSimplestTwoXEquation()){
            // Reached only when canOpenSquare and isSimplestTwoXEquation both return false.
            if(isTwoXEquation()){
                //處理有兩種x的方程式

                preOptimize();

                // Matches a product or quotient of two parenthesised x groups, e.g. "(x+1)(x--2)";
                // the matcher runs over a string built once, so removeTwoParentheses is called
                // once per match found in that snapshot.
                Pattern pattern2 = Pattern.compile("\\(.*x.*\\)\\(.*x.*\\)|\\(.*x.*\\)×\\(.*x.*\\)|\\(.*x.*\\)÷\\(.*x.*\\)");
                Matcher matcher2 = pattern2.matcher(String.join("", symbolRemoveRichText));
                while (matcher2.find()){
                    removeTwoParentheses();

                    Log.i("vito", "equationOptimize: " + matcher2.group(0));
                }

                // Matches squared binomials such as "(2x+3)^{2}" or "({-x--1)^{2}": an optionally
                // signed first term, then "+" or "--", then a term with x or a number.
                pattern2=Pattern.compile("\\((x|\\d+x|-x|-\\d+x|\\{-x|\\{-\\d+x|\\d+)(\\+|--)(x|\\d+x|\\d+)\\)\\^\\{2\\}");
                matcher2 = pattern2.matcher(String.join("", symbolRemoveRichText));
                while (matcher2.find()){//處理(ax+b)^{2}形式的平方項
                    int matchSymbal=-1;
                    // Only the first entry containing the squared term is used.
                    for(int i=0;i<symbolRemoveRichText.size();i++){
                        //找出含有此平方項的物件
                        if(symbolRemoveRichText.get(i).toString().contains(matcher2.group(0))){
                            matchSymbal=i;
                            break;
                        }
                    }
                    if(matchSymbal!=-1){
                        if(matcher2.group(0).equals(symbolRemoveRichText.get(matchSymbal))){
                            twoXFactorization(matchSymbal, matcher2.group(0));//展開平方項
                        }else{
                            //物件中除了平方項還有其他內容時，先將其他內容拆成獨立的物件
                            String result1=symbolRemoveRichText.get(matchSymbal).toString().replace(matcher2.group(0),"");
                            symbolRemoveRichText.add(matchSymbal,result1);
                            symbol.add(matchSymbal,"$$ \\Large "+result1.replace("{","")+" $$");
                            ++matchSymbal;

                            twoXFactorization(matchSymbal, matcher2.group(0));//展開平方項
                        }
                    }
                    Log.i("vito", "equationOptimize: " + matcher2.group(0));
                }
                equationOptimize();

            }else{
                //處理只有一種x的方程式
                equationOptimize();
            }


        }
        //判斷是幾次方的方程式，並選擇對應的解法
        if(String.join("",symbolRemoveRichText).contains("xxx") || String.join("",symbolRemoveRichText).contains("x^3")){
            // Tested before the quadratic case because "xxx" also contains "xx".
            calaThreeXEquation();
        }else if(String.join("",symbolRemoveRichText).contains("xx")|| String.join("",symbolRemoveRichText).contains("x^{2}")|| canOpenSquare()){
            calaTwoXEquation();
        }else if(String.join("",symbolRemoveRichText).contains("x")){
            // Reached only with no cubic or quadratic marker; if the list holds no x at all, no
            // solver runs.
            calaOneXEquation();
        }
    }

}
