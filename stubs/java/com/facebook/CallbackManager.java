// Stand-in for Facebook's CallbackManager: hands an activity result on to the dialog registered with it.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;

public class CallbackManager {
    private FacebookDialogBase<?, ?> dialog;

    public void register(FacebookDialogBase<?, ?> dialog) { this.dialog = dialog; }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return dialog != null && dialog.onActivityResult(requestCode, resultCode, data);
    }

    public static class Factory {
        public static CallbackManager create() { return new CallbackManager(); }
    }
}
