/*
 * Stand-in for the Google Sign-In service, which is not rebuilt here. It has only the members that
 * EngineActivity calls; see the README.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult
{
	private final GoogleSignInAccount account;
	private final Status status;

	/**
	 * Succeeds when the result intent carries an account, as the string array extra "account" of
	 * its four fields, and remembers it as the signed-in account; fails as CANCELED otherwise.
	 */
	public GoogleSignInResult(Intent data)
	{
		String[] fields = data == null ? null : data.getStringArrayExtra("account");
		account = fields == null ? null : new GoogleSignInAccount(fields[0], fields[1], fields[2], fields[3]);
		status = new Status(account == null ? CommonStatusCodes.CANCELED : CommonStatusCodes.SUCCESS);
		if (account != null)
		{
			GoogleSignIn.lastSignedInAccount = account;
		}
	}

	public boolean isSuccess()
	{
		return status.isSuccess();
	}

	public GoogleSignInAccount getSignInAccount()
	{
		return account;
	}

	public Status getStatus()
	{
		return status;
	}
}
