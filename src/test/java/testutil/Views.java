/*
 * Searches a view tree depth first, parent before children, and returns the first match or null.
 */
package testutil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds a shown view as a person would: by its text or hint. */
public class Views {

    public static <T extends TextView> T byText(View root, Class<T> type, String text) {
        // Children are searched even when this view is hidden, though a hidden ancestor makes
        // isShown false for them too.
        if (type.isInstance(root) && root.isShown()) {
            TextView view = (TextView) root;
            if (text.contentEquals(view.getText()) || (view.getHint() != null && text.contentEquals(view.getHint()))) {
                return type.cast(view);
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = byText(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
