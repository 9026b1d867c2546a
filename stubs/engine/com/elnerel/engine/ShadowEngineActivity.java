/*
 * Stand-in for the engine's native C++ half, a whole engine and renderer that is not rebuilt here:
 * Robolectric shadows answer the native methods, and NativeEngine records and prints each call.
 * See the README.
 */
package com.elnerel.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(EngineActivity.class)
public class ShadowEngineActivity extends ShadowActivity
{
	@Implementation
	protected static int nativeIsMainMenu()
	{
		NativeEngine.record("nativeIsMainMenu");
		// Answers with whatever a test stored in NativeEngine.mainMenu, which is 0 unless set, not
		// with any engine state. ScreenTest sets it to 1 to make back exit.
		return NativeEngine.mainMenu;
	}

	@Implementation
	protected static void nativeNotifyApp(String command)
	{
		NativeEngine.record("nativeNotifyApp", command);
	}

	@Implementation
	protected static void nativeOnAssetLoaded(byte[] buffer)
	{
		NativeEngine.record("nativeOnAssetLoaded", buffer);
	}

	@Implementation
	protected static void nativeOnBackPressed()
	{
		NativeEngine.record("nativeOnBackPressed");
	}

	@Implementation
	protected static void nativeOnBeforeExit()
	{
		NativeEngine.record("nativeOnBeforeExit");
	}

	@Implementation
	protected static void nativeOnCreate()
	{
		NativeEngine.record("nativeOnCreate");
	}

	@Implementation
	protected static void nativeOnFilePicked(String name, byte[] buffer)
	{
		NativeEngine.record("nativeOnFilePicked", name, buffer);
	}

	@Implementation
	protected static void nativeOnGoogleSignInFinished(String result)
	{
		NativeEngine.record("nativeOnGoogleSignInFinished", result);
	}

	@Implementation
	protected static void nativeOnPause()
	{
		NativeEngine.record("nativeOnPause");
	}

	@Implementation
	protected static void nativeOnPermissionReceived(int result)
	{
		NativeEngine.record("nativeOnPermissionReceived", result);
	}

	@Implementation
	protected static void nativeOnRestart()
	{
		NativeEngine.record("nativeOnRestart");
	}

	@Implementation
	protected static void nativeOnResume()
	{
		NativeEngine.record("nativeOnResume");
	}

	@Implementation
	protected static void nativeOnStart()
	{
		NativeEngine.record("nativeOnStart");
	}

	@Implementation
	protected static void nativeOnStop()
	{
		NativeEngine.record("nativeOnStop");
	}

	@Implementation
	protected static void nativeOnTextEntered(String text)
	{
		NativeEngine.record("nativeOnTextEntered", text);
	}
}
