// Stand-in for Google Sign-In's account: the signed-in user as the sign-in screen returned it (plain fields, Gson-friendly).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private String id;
    private String idToken;
    private String email;
    private String displayName;
    private String photoUrl;
    private String serverAuthCode;

    GoogleSignInAccount(String id, String idToken, String email, String displayName, String photoUrl, String serverAuthCode) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
