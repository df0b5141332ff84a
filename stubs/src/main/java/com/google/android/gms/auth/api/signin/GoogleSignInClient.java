// Stand-in for Google Sign-In's client: makes the Intent that opens the sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.setPackage("com.google.android.gms");
        intent.putExtra("packageName", context.getPackageName());
        intent.putStringArrayListExtra("scopes", new ArrayList<>(options.scopes));
        intent.putExtra("idRequested", options.idRequested);
        intent.putExtra("emailRequested", options.emailRequested);
        intent.putExtra("idTokenClientId", options.idTokenClientId);
        intent.putExtra("serverAuthCodeClientId", options.serverAuthCodeClientId);
        return intent;
    }
}
