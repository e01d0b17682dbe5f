/*
 * Stand-in for the CodeView library's code classifier, which no registry reachable here serves.
 * The real init(Context) trains a language classifier; with no classifier here it has nothing to do.
 */
package io.github.kbiakov.codeview.classifier;

import android.content.Context;

public class CodeProcessor {

    public static void init(Context context) {
    }
}
