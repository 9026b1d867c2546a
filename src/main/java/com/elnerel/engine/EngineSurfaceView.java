package com.elnerel.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EngineSurfaceView extends GLSurfaceView
{
	EngineRenderer renderer;

	public EngineSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Must precede setRenderer; the view uses an OpenGL ES 2.0 context.
		setEGLContextClientVersion(2);
	    setRenderer(renderer = new EngineRenderer(context));
	}

	private static native void nativeOnTouchDown(int pointerId, float x, float y);
	private static native void nativeOnTouchMove(int pointerId, float x, float y);
	private static native void nativeOnTouchUp(int pointerId, float x, float y);

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The masked action removes the pointer index bits.
		final int action = event.getActionMasked();
		switch (action)
		{
			// The first finger always has pointer id 0.
			case MotionEvent.ACTION_DOWN:
			{
				nativeOnTouchDown(0, event.getX(), event.getY());
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				// The pointer index can shift between events, so the finger is reported by its
				// pointer id, which stays the same across a gesture.
				int index = event.getActionIndex();
				nativeOnTouchDown(event.getPointerId(index), event.getX(index), event.getY(index));
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				nativeOnTouchUp(event.getPointerId(0), event.getX(), event.getY());
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
			{
				int index = event.getActionIndex();
				nativeOnTouchUp(event.getPointerId(index), event.getX(index), event.getY(index));
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				// One move event carries every active pointer, so each is reported.
				int count = event.getPointerCount();
				for (int index = 0; index < count; index++)
				{
					nativeOnTouchMove(event.getPointerId(index), event.getX(index), event.getY(index));
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			{
				// Id -1 with zero coordinates marks a cancelled gesture rather than a single
				// finger.
				nativeOnTouchUp(-1, 0, 0);
				break;
			}
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
