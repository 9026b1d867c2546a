/*
 * Stand-in for the engine's native C++ half, a whole engine and renderer that is not rebuilt here:
 * Robolectric shadows answer the native methods, and NativeEngine records and prints each call.
 * See the README.
 */
package com.elnerel.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(EngineSurfaceView.class)
public class ShadowEngineSurfaceView extends ShadowGLSurfaceView
{
	/** Records that the activity pauses the surface view. */
	@Implementation
	protected void onPause()
	{
		NativeEngine.record("surfaceView.onPause");
	}

	/** Records that the activity resumes the surface view. */
	@Implementation
	protected void onResume()
	{
		NativeEngine.record("surfaceView.onResume");
	}

	@Implementation
	protected static void nativeOnTouchDown(int pointerId, float x, float y)
	{
		NativeEngine.record("nativeOnTouchDown", pointerId, x, y);
	}

	@Implementation
	protected static void nativeOnTouchMove(int pointerId, float x, float y)
	{
		NativeEngine.record("nativeOnTouchMove", pointerId, x, y);
	}

	@Implementation
	protected static void nativeOnTouchUp(int pointerId, float x, float y)
	{
		NativeEngine.record("nativeOnTouchUp", pointerId, x, y);
	}
}
