/*
 * Runs the launcher activity under Robolectric and checks rendering, touch, back, the text field
 * and device info through the engine calls recorded in NativeEngine.calls. start looks up the
 * surface view and the text field from the layout. It also clears the recorded calls and sets the
 * main-menu answer back to 0, since both are static and shared between tests. touch builds touch
 * events, packing the acting pointer's index into the action as Android does.
 */
package com.elnerel.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.elnerel.kanjitree.MainActivity;
import com.elnerel.kanjitree.R;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Rendering, touch, back, the text field, and device and build info, from the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest
{
	private MainActivity activity;
	private EngineSurfaceView view;
	private EditText field;

	@Before
	public void start()
	{
		activity = Robolectric.setupActivity(MainActivity.class);
		view = activity.findViewById(R.id.surface_view);
		field = activity.findViewById(R.id.text_field);
		NativeEngine.calls.clear();
		NativeEngine.mainMenu = 0;
	}

	@Test
	public void rendererCallbacksReachTheEngine()
	{
		// The view asks for an OpenGL ES 2 context.
		assertEquals(2, (int)ReflectionHelpers.getField(view, "mEGLContextClientVersion"));
		// The public renderer field is the same renderer that was installed with setRenderer.
		assertSame(view.renderer, ReflectionHelpers.getField(view, "mRenderer"));
		// There is no EGL here, so the test calls back as the GL thread would.
		view.renderer.onSurfaceCreated(null, null);
		view.renderer.onSurfaceChanged(null, 640, 480);
		view.renderer.onDrawFrame(null);
		// The created surface hands the activity itself to the engine.
		assertSame(activity, NativeEngine.calls.get(0).args[0]);
		assertEquals("[nativeOnSurfaceCreated(" + activity + "), nativeOnSurfaceChanged(640, 480), nativeRender()]",
				NativeEngine.calls.toString());
	}

	/** A touch event whose pointers have these ids, at x, y pairs; index is the acting pointer. */
	private void touch(int action, int index, int[] ids, float... xy)
	{
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Android keeps the pointer index of POINTER_DOWN and POINTER_UP in the action's upper
		// bits; POINTER_DOWN with index 1 is the second finger.
		action |= index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// After coords come meta and button state, x and y precision of 1, and zeros for device,
		// edge flags, source and flags. The view must report the event as handled.
		assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0)));
	}

	@Test
	public void eachFingerKeepsItsNumberThroughAGesture()
	{
		touch(MotionEvent.ACTION_DOWN, 0, new int[] {0}, 10, 20);
		// The second finger goes down at index 1 and reaches the engine with its id, 1.
		touch(MotionEvent.ACTION_POINTER_DOWN, 1, new int[] {0, 1}, 10, 20, 30, 40);
		// A move reports every pointer in the event, in index order.
		touch(MotionEvent.ACTION_MOVE, 0, new int[] {0, 1}, 11, 21, 31, 41);
		// The first finger lifts first: the second keeps its number at index 0.
		touch(MotionEvent.ACTION_POINTER_UP, 0, new int[] {0, 1}, 11, 21, 31, 41);
		// Index 0 now holds id 1, and the engine still gets 1.
		touch(MotionEvent.ACTION_MOVE, 0, new int[] {1}, 32, 42);
		touch(MotionEvent.ACTION_UP, 0, new int[] {1}, 32, 42);
		// A cancel reaches the engine as an up with id -1 at 0, 0, whatever the event's pointer
		// holds.
		touch(MotionEvent.ACTION_CANCEL, 0, new int[] {0}, 5, 5);
		assertEquals("[nativeOnTouchDown(0, 10.0, 20.0), nativeOnTouchDown(1, 30.0, 40.0), nativeOnTouchMove(0, 11.0, 21.0), "
				+ "nativeOnTouchMove(1, 31.0, 41.0), nativeOnTouchUp(0, 11.0, 21.0), nativeOnTouchMove(1, 32.0, 42.0), "
				+ "nativeOnTouchUp(1, 32.0, 42.0), nativeOnTouchUp(-1, 0.0, 0.0)]", NativeEngine.calls.toString());
	}

	@Test
	public void backGoesToTheEngineOutsideTheMainMenuAndExitsInIt()
	{
		// mainMenu is 0, so back goes to the engine and the activity stays open.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		NativeEngine.mainMenu = 1;
		// In the main menu, the engine is told before exit and the activity finishes.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// Each press asks nativeIsMainMenu first.
		assertEquals("[nativeIsMainMenu(), nativeOnBackPressed(), nativeIsMainMenu(), nativeOnBeforeExit()]",
				NativeEngine.calls.toString());
	}

	@Test
	public void textFieldIsShownFilledReadAndHandedOnWithDone()
	{
		// The arguments are left, top, right, bottom and text. The field is 110-10=100 wide and
		// 70-20=50 high, placed by translation at 10, 20.
		activity.showTextField(10, 20, 110, 70, "kanji");
		assertEquals(View.VISIBLE, field.getVisibility());
		assertEquals(10f, field.getTranslationX(), 0f);
		assertEquals(20f, field.getTranslationY(), 0f);
		assertEquals(100, field.getLayoutParams().width);
		assertEquals(50, field.getLayoutParams().height);
		// The cursor goes to the end of kanji, at 5 characters.
		assertEquals(5, field.getSelectionStart());
		field.append(" tree");
		assertEquals("kanji tree", activity.getTextFieldText());
		// Done hands the field's text to the engine and hides the field.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("[nativeOnTextEntered(kanji tree)]", NativeEngine.calls.toString());
		assertEquals(View.INVISIBLE, field.getVisibility());
	}

	@Test
	public void enterHandsTheTextOnAndOtherKeysDoNot()
	{
		activity.showTextField(0, 0, 10, 10, "word");
		// A key other than Enter is not taken, and the field stays open.
		assertFalse(activity.onEditorAction(field, EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		// An action such as Go comes with no key event.
		assertFalse(activity.onEditorAction(field, EditorInfo.IME_ACTION_GO, null));
		assertEquals(View.VISIBLE, field.getVisibility());
		// Enter hands the text on, hides the field and reports the action as taken.
		assertTrue(activity.onEditorAction(field, EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertEquals("[nativeOnTextEntered(word)]", NativeEngine.calls.toString());
		assertEquals(View.INVISIBLE, field.getVisibility());
	}

	@Test
	public void deviceAndBuildInfoComeFromTheRunningActivity()
	{
		assertEquals("8.9.0", activity.getBuildVersion());
		assertTrue(activity.getBuildTime().contains("2020"));
		assertEquals(Locale.getDefault().getLanguage(), activity.getLanguage());
		// Manufacturer and model are joined by a bar.
		assertEquals(Build.MANUFACTURER + "|" + Build.MODEL, activity.getModelName());
		assertEquals(Build.VERSION.SDK_INT, activity.getOsVersion());
		assertEquals(activity.getResources().getDisplayMetrics().xdpi, activity.getPixelDensityX(), 0f);
		assertEquals(activity.getResources().getDisplayMetrics().ydpi, activity.getPixelDensityY(), 0f);
		// dismissSplashScreen answers with the text field's height.
		assertEquals(field.getHeight(), activity.dismissSplashScreen());
		activity.analyticsOnStartupFinished();
		// analyticsOnStartupFinished reports the activity as fully drawn.
		assertTrue(shadowOf(activity).getReportFullyDrawn());
	}
}
