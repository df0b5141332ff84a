// Stand-in for Google Sign-In's entry point: the client, and the account read from the sign-in screen's result Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    // status the screen reports when it hands back no account and names no other code (the user left it)
    static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            int status = data == null ? SIGN_IN_CANCELLED : data.getIntExtra("statusCode", SIGN_IN_CANCELLED);
            return new Outcome(null, new ApiException(status, "sign-in returned no account"));
        }
        return new Outcome(new GoogleSignInAccount(id, data.getStringExtra("idToken"), data.getStringExtra("email"),
                data.getStringExtra("displayName"), data.getStringExtra("photoUrl"), data.getStringExtra("serverAuthCode")), null);
    }

    private static final class Outcome extends Task<GoogleSignInAccount> {
        private final GoogleSignInAccount account;
        private final ApiException exception;

        Outcome(GoogleSignInAccount account, ApiException exception) {
            this.account = account;
            this.exception = exception;
        }

        @Override
        public <X extends Throwable> GoogleSignInAccount getResult(Class<X> exceptionType) throws X {
            if (exception == null) {
                return account;
            }
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            // Other failures become IllegalStateException here; Play services' Task throws
            // RuntimeExecutionException for an exception of another type.
            throw new IllegalStateException(exception);
        }
    }
}
