// Stand-in for the support library's ContextCompat, as RatingDialog calls it; the library is not served.
package android.support.v4.content;

public class ContextCompat {
    public static int getColor(android.content.Context context, int id) { return context.getColor(id); }
}
