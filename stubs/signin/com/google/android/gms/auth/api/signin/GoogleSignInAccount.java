/*
 * Stand-in for the Google Sign-In service, which is not rebuilt here. It has only the members that
 * EngineActivity calls; see the README.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount
{
	private final String h;
	private final String d;
	private final String e;
	private final String j;

	GoogleSignInAccount(String h, String d, String e, String j)
	{
		this.h = h;
		this.d = d;
		this.e = e;
		this.j = j;
	}

	public String h()
	{
		return h;
	}

	public String d()
	{
		return d;
	}

	public String e()
	{
		return e;
	}

	public String j()
	{
		return j;
	}
}
