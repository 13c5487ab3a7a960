// Stand-in for the theme engine library's activity theme customizer interface (the library is not
// served here); only getActivityTheme, which BaseActivity applies, is declared.
package com.afollestad.appthemeengine.customizers;

import android.support.annotation.StyleRes;

public interface ATEActivityThemeCustomizer {

    @StyleRes
    int getActivityTheme();
}
