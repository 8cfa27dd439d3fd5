// Stand-in for the Login with Amazon authorization manager. No sign-in service is contacted: authorize()
// answers at once on the main thread with a random authorization code, a fixed client id and a redirect URI.
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.Base64;

public class AmazonAuthorizationManager {
    private static final String CLIENT_ID = "wifierduo-standin-client";

    private final String packageName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AmazonAuthorizationManager(Context context, Bundle options) {
        this.packageName = context.getPackageName();
    }

    /**
     * options holds the speaker's "productId", "dsn", "codeChallenge" and "codeChallengeMethod".
     * Answers onSuccess with "authorizationCode", "clientId" and "redirectUri", or onError when
     * codeChallenge or productId is missing.
     */
    public void authorize(Bundle options, AuthorizationListener listener) {
        if (options == null || TextUtils.isEmpty(options.getString("codeChallenge"))
                || TextUtils.isEmpty(options.getString("productId"))) {
            mainHandler.post(() -> listener.onError(new IllegalArgumentException("codeChallenge or productId missing")));
            return;
        }
        byte[] random = new byte[24];
        new SecureRandom().nextBytes(random);
        Bundle response = new Bundle();
        response.putString("authorizationCode", Base64.getUrlEncoder().withoutPadding().encodeToString(random));
        response.putString("clientId", CLIENT_ID);
        response.putString("redirectUri", "amzn://" + packageName);
        mainHandler.post(() -> listener.onSuccess(response));
    }
}
