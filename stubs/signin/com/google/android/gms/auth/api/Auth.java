/*
 * Stand-in for the Google Sign-In service, which is not rebuilt here. It has only the members that
 * EngineActivity calls; see the README.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth
{
	public static final Auth GoogleSignInApi = new Auth();

	public GoogleSignInResult getSignInResultFromIntent(Intent data)
	{
		return new GoogleSignInResult(data);
	}
}
