/*
 * Stand-in for the Android port of JLaTeXMath, which no registry reachable here serves. The real
 * init(Context) loads the LaTeX renderer's fonts; with no renderer here it has nothing to do.
 */
package org.scilab.forge.jlatexmath.core;

import android.content.Context;

public class AjLatexMath {

    public static void init(Context context) {
    }
}
