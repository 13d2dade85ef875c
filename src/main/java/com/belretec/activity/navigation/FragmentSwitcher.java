/*
 * Switches between fragments, either by class and arguments or by navigation id.
 */
package com.belretec.activity.navigation;

import android.os.Bundle;

public interface FragmentSwitcher {
    void switchToFragment(Class<?> fragmentClass, Bundle fragmentArgs, boolean addToStack, String tag);

    void switchToNavigationID(int navigationID);
}
