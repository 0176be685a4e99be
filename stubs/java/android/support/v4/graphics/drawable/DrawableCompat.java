// Stand-in for the support library's DrawableCompat, as RatingDialog calls it; the library is not served.
package android.support.v4.graphics.drawable;

public class DrawableCompat {
    public static void setTint(android.graphics.drawable.Drawable drawable, int tint) { drawable.setTint(tint); }
}
