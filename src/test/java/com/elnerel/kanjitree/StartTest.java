/*
 * Drives MainActivity through a whole lifecycle, including a restart, and checks the order of the
 * recorded engine calls. The surface view resumes before nativeOnResume and pauses before
 * nativeOnPause, a restart is followed by nativeOnStart, and destroy ends with nativeOnBeforeExit.
 */
package com.elnerel.kanjitree;

import static org.junit.Assert.assertEquals;

import com.elnerel.engine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher activity goes through its lifecycle, and each step reaches the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void lifecycleReachesTheEngine()
	{
		// calls is static, so calls from earlier tests are cleared first.
		NativeEngine.calls.clear();
		Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop().restart().stop().destroy();
		assertEquals("[nativeOnCreate(), nativeOnStart(), surfaceView.onResume(), nativeOnResume(), "
				+ "surfaceView.onPause(), nativeOnPause(), nativeOnStop(), nativeOnRestart(), nativeOnStart(), nativeOnStop(), "
				+ "nativeOnBeforeExit()]", NativeEngine.calls.toString());
	}
}
