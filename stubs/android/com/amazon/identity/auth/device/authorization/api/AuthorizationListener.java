// Stand-in for the Login with Amazon listener interface: the answer to AmazonAuthorizationManager.authorize.
package com.amazon.identity.auth.device.authorization.api;

import android.os.Bundle;

public interface AuthorizationListener {
    void onSuccess(Bundle response);
    void onError(Exception error);
}
