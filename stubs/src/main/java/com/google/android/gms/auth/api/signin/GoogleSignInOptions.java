// Stand-in for Google Sign-In's options: what the sign-in screen is asked for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInOptions {
    /**
     * Asks only for the id here; Google Sign-In's default also requests the basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().build();

    final List<String> scopes = new ArrayList<>();
    boolean idRequested;
    boolean emailRequested;
    String idTokenClientId;
    String serverAuthCodeClientId;

    public static final class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        private Builder() {
        }

        public Builder(GoogleSignInOptions from) {
            options.scopes.addAll(from.scopes);
            options.idRequested = from.idRequested;
            options.emailRequested = from.emailRequested;
            options.idTokenClientId = from.idTokenClientId;
            options.serverAuthCodeClientId = from.serverAuthCodeClientId;
        }

        Builder requestId() {
            options.idRequested = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            options.scopes.add(scope.getScopeUri());
            for (Scope s : scopes) {
                options.scopes.add(s.getScopeUri());
            }
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            options.idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            options.serverAuthCodeClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            options.emailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            GoogleSignInOptions built = new GoogleSignInOptions();
            built.scopes.addAll(options.scopes);
            built.idRequested = options.idRequested;
            built.emailRequested = options.emailRequested;
            built.idTokenClientId = options.idTokenClientId;
            built.serverAuthCodeClientId = options.serverAuthCodeClientId;
            return built;
        }
    }
}
