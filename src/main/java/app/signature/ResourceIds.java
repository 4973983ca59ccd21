/*
 * Exposes the app theme's style resource id as a constant.
 */
package app.signature;

import com.alleto.newelements.R;

public final class ResourceIds {
    public static final int themeId = R.style.AppTheme;
}
