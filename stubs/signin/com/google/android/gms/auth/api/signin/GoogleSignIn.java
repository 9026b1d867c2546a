/*
 * Stand-in for the Google Sign-In service, which is not rebuilt here. It has only the members that
 * EngineActivity calls; see the README.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn
{
	/** Set by a successful GoogleSignInResult, cleared by GoogleSignInClient.n(). */
	static volatile GoogleSignInAccount lastSignedInAccount;

	public static GoogleSignInAccount getLastSignedInAccount(Context context)
	{
		return lastSignedInAccount;
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
	{
		return new GoogleSignInClient();
	}
}
