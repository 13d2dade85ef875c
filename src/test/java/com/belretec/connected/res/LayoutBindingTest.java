/*
 * Inflates every layout file in the module's layout folder under Robolectric with the app theme,
 * then binds through DataBindingUtil each layout whose root carries a "layout/" tag. Every failure
 * is recorded by layout name, so a single assertion reports all of them together.
 */
package com.belretec.connected.res;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belretec.connected.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LayoutBindingTest {
    /**
     * Every layout of the app inflates with the app theme, and each one whose root carries a
     * binding tag binds through DataBindingUtil with all the views its binding class maps.
     */
    @Test
    public void everyLayoutInflatesAndBinds() {
        // Wrapping the application in the app theme lets the layouts' theme attributes resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<>();
        File[] files = new File("src/main/res/layout").listFiles();
        for (File file : files) {
            String name = file.getName().replace(".xml", "");
            // Dropping ".xml" gives the resource name, so "main.xml" is looked up as layout
            // "main". An unknown name yields 0, which makes inflate throw.
            int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
            try {
                // Passing a parent without attaching lets the root's layout parameters resolve.
                View root = inflater.inflate(id, new FrameLayout(context), false);
                Object tag = root.getTag();
                if (tag instanceof String && ((String) tag).startsWith("layout/")) {
                    ViewDataBinding binding = DataBindingUtil.bind(root);
                    if (binding == null) {
                        failures.add(name + ": no binding for tag " + tag);
                    }
                }
            } catch (RuntimeException e) {
                // The loop keeps going after a failure, so later layouts are still checked.
                failures.add(name + ": " + e);
            }
        }
        assertTrue(files.length + " layouts, failing: " + failures, failures.isEmpty());
    }
}
