/*
 * Stand-in for the Google Sign-In service, which is not rebuilt here. It has only the members that
 * EngineActivity calls; see the README.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInClient
{
	/** Nothing here answers this intent; a test hands the activity its result. */
	public Intent getSignInIntent()
	{
		return new Intent(GoogleSignInClient.class.getName() + ".SIGN_IN");
	}

	/** Signs out: getLastSignedInAccount returns null again. */
	public void n()
	{
		GoogleSignIn.lastSignedInAccount = null;
	}
}
