// Stand-in for Facebook's GameRequestDialog: the request id and recipients come as the result's "request" and
// "to" extras.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public GameRequestDialog(Activity activity) { super(activity, 0xfacf); }

    @Override
    protected Result toResult(Intent data) {
        return new Result(data.getStringExtra("request"), data.getStringArrayListExtra("to"));
    }

    public static class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() { return requestId; }

        public List<String> getRequestRecipients() { return requestRecipients; }
    }
}
