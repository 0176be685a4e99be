// Stand-in for the support library's AppCompatDialog, which RatingDialog extends; the library is not served.
package android.support.v7.app;

public class AppCompatDialog extends android.app.Dialog {
    public AppCompatDialog(android.content.Context context) { super(context); }
}
