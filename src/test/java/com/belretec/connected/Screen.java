package com.belretec.connected;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import static org.junit.Assert.assertNotNull;

/** What a user does on a screen: find a view by its text or id, click it, read what shows. */
public final class Screen {
    private Screen() {
    }

    /** Clicks the drawer entry titled title on the main screen. */
    public static void clickDrawerItem(Activity main, String title) {
        View nav = main.findViewById(R.id.nav_recycler_view);
        View row = withText(nav, title);
        assertNotNull("no drawer item " + title + " in " + PhoneHost.visibleTexts(nav), row);
        while (!row.hasOnClickListeners() && row.getParent() != nav) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Clicks the visible view showing text under root, or its nearest clickable parent. */
    public static void click(View root, String text) {
        View view = withText(root, text);
        assertNotNull("no '" + text + "' in " + PhoneHost.visibleTexts(root), view);
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View && view != root) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The first visible TextView under root whose text is text, or null. */
    public static View withText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The fragment in the main screen's contents frame. */
    public static Fragment content(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_contents_frame);
    }

    public static List<String> texts(Activity activity) {
        return PhoneHost.visibleTexts(activity.getWindow().getDecorView());
    }
}
