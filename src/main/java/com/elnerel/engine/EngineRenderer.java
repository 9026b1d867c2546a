/*
 * A GLSurfaceView renderer that forwards each callback to native code. Surface creation passes the
 * stored Context, size changes pass the new width and height in pixels, and each frame calls
 * nativeRender. GLSurfaceView calls these methods on its own rendering thread, so the native side
 * runs there.
 */
package com.elnerel.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EngineRenderer implements GLSurfaceView.Renderer
{
	/**
	 * Kept only so it can be handed to native code in onSurfaceCreated.
	 */
	private Context context;

	public EngineRenderer(Context context)
	{
		super();
		this.context = context;
	}
	
	private static native void nativeOnSurfaceChanged(int width, int height);
	private static native void nativeOnSurfaceCreated(Object context);
	private static native void nativeRender();

	@Override
	public void onDrawFrame(GL10 gl)
	{
		nativeRender();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		nativeOnSurfaceChanged(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		nativeOnSurfaceCreated(context);
	}
}
