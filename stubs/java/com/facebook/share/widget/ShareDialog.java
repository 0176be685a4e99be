// Stand-in for Facebook's ShareDialog: the post id comes as the result's "postId" extra.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;

public class ShareDialog extends FacebookDialogBase<Object, Sharer.Result> {
    public ShareDialog(Activity activity) { super(activity, 0xface); }

    public static boolean canShow(Class<?> contentType) { return true; }

    @Override
    protected Sharer.Result toResult(Intent data) { return new Sharer.Result(data.getStringExtra("postId")); }
}
