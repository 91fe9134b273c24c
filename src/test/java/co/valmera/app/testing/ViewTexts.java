/*
 * Each TextView contributes its text and a line break, even when empty. An invisible view yields
 * "" for itself and its whole subtree, and ViewGroups are walked depth first in child order.
 */
package co.valmera.app.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * What a screen shows: the texts of a view and its visible children, one a line.
 */
public final class ViewTexts {

    private ViewTexts() {
    }

    public static String shown(View view) {
        StringBuilder out = new StringBuilder();
        // Returning early hides the whole subtree, whatever its children's visibility.
        if (view.getVisibility() != View.VISIBLE) return "";
        // An empty TextView still adds an empty line, unlike AppStart's collectText.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
