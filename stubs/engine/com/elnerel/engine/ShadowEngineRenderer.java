/*
 * Stand-in for the engine's native C++ half, a whole engine and renderer that is not rebuilt here:
 * Robolectric shadows answer the native methods, and NativeEngine records and prints each call.
 * See the README.
 */
package com.elnerel.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EngineRenderer.class)
public class ShadowEngineRenderer
{
	@Implementation
	protected static void nativeOnSurfaceChanged(int width, int height)
	{
		NativeEngine.record("nativeOnSurfaceChanged", width, height);
	}

	@Implementation
	protected static void nativeOnSurfaceCreated(Object context)
	{
		NativeEngine.record("nativeOnSurfaceCreated", context);
	}

	@Implementation
	protected static void nativeRender()
	{
		NativeEngine.record("nativeRender");
	}
}
