/*
 * Empty support Fragment subclass with no behavior of its own.
 */
package com.bellalix.thememanager;

import android.support.v4.app.Fragment;

public class ThemeFragment extends Fragment {
}
