/*
 * Supplies two app typefaces, default and focus, each loaded from assets with a path from
 * SystemConfig on its first request and kept in a static field afterwards. When AppConfig asks for
 * the system typeface it returns null, which TextView and Paint treat as the default face.
 */
package com.gartera.ui.view.century;

import android.content.Context;
import android.graphics.Typeface;

import com.gartera.config.AppConfig;
import com.gartera.config.SystemConfig;

public class CenturyTypefaces {

    /**
     * Once created, each face is reused for the rest of the process; the Context only serves to
     * read the asset on that first load.
     */
    private static Typeface defaultTypeface;
    private static Typeface focusTypeface;


    public static Typeface getTypeface(Context context, boolean focus) {
        // null keeps the system typeface
        if (AppConfig.getInstance().isUserSystemTypeface()) {
            return null;
        } else {
            Typeface target = null;
            // The flag picks one cached face, and the other stays unloaded until it is asked for.
            if (focus) {
                if (focusTypeface != null) {
                    target = focusTypeface;
                } else {
                    focusTypeface = Typeface.createFromAsset(context.getAssets(), SystemConfig.getInstance().getTextTypefaceFocus());
                    target = focusTypeface;
                }
            } else {
                if (defaultTypeface != null) {
                    target = defaultTypeface;
                } else {
                    defaultTypeface = Typeface.createFromAsset(context.getAssets(), SystemConfig.getInstance().getTextTypefaceDefault());
                    target = defaultTypeface;
                }
            }
            return target;
        }
    }
}
