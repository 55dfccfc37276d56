package app.purchase;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Sign-in callback whose handlers all do nothing.
 */
public class SignInCallback extends BaseSignInCallback {
    public SignInCallback() {

    }

    /**
     * All handlers are final, so subclasses cannot override them and every event stays ignored.
     */
    @Override
    public final void onSignIn(Status status, GoogleSignInAccount account) {

    }

    @Override
    public final void onSignOut(Status status) {

    }

    @Override
    public final void onCompleted(com.google.android.gms.common.lCLG2Hh8l8tVJLLRYFLE4esFWBv2 storageKey, SignInData account) {

    }

    @Override
    public final void onRevokeAccess(Status status) {

    }


}
