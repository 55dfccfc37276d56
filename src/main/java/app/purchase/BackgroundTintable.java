/*
 * Declares getters and setters for a background tint list and the Porter-Duff mode used to blend
 * it.
 */
package app.purchase;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface BackgroundTintable {
    ColorStateList getSupportBackgroundTintList();

    PorterDuff.Mode getSupportBackgroundTintMode();

    void setSupportBackgroundTintList(ColorStateList tintList);

    void setSupportBackgroundTintMode(PorterDuff.Mode tintMode);
}
