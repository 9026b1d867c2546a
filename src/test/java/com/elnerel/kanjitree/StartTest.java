package com.elnerel.kanjitree;

import static org.junit.Assert.assertEquals;

import com.elnerel.engine.NativeEngine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: the launcher activity goes through its lifecycle, and each step reaches the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void lifecycleReachesTheEngine()
	{
		NativeEngine.calls.clear();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		controller.create().start().resume().pause().stop().restart().resume().pause().stop().destroy();
		assertEquals(Arrays.asList("nativeOnCreate", "nativeOnStart", "surfaceView.onResume", "nativeOnResume",
				"surfaceView.onPause", "nativeOnPause", "nativeOnStop", "nativeOnRestart", "nativeOnStart",
				"surfaceView.onResume", "nativeOnResume", "surfaceView.onPause", "nativeOnPause", "nativeOnStop",
				"nativeOnBeforeExit"), NativeEngine.names());
	}
}
