/*
 * Runs the launcher activity under Robolectric and checks how it opens links, store pages and
 * another app's handler, and how Google sign-in results reach the engine. Each test sets up
 * Robolectric's package manager to decide which intents resolve. onlyTheWebStoreAnswers turns on
 * the check that makes unresolved intents throw and registers a browser for the web store page
 * alone. Sign-in is driven by saving an account in the library's storage and by feeding results
 * into the activity as the library's sign-in activity would.
 */
package com.elnerel.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import com.elnerel.kanjitree.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashSet;

/**
 * Opening a link, handing over to another app, and Google sign-in, from the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest
{
	private static final String OTHER = "com.elnerel.other";
	private static final String PLAY = "com.elnerel.other.PLAY";
	/**
	 * The https store page for OTHER, used as the fallback when the market: link finds no app.
	 */
	private static final String WEB_STORE = "https://play.google.com/store/apps/details?id=" + OTHER;
	private MainActivity activity;
	private ShadowActivity shadow;

	@Before
	public void start()
	{
		activity = Robolectric.setupActivity(MainActivity.class);
		shadow = shadowOf(activity);
		NativeEngine.calls.clear();
	}

	/** From here on startActivity throws when nothing answers; only the web store page answers. */
	private void onlyTheWebStoreAnswers()
	{
		// checkActivities(true) makes startActivity throw ActivityNotFoundException when no
		// activity resolves the intent.
		shadowOf(activity.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "Browser"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_STORE)), browser);
	}

	@Test
	public void linkOpensAndAPackageOpensItsStorePage()
	{
		activity.launchBrowser("https://example.com/kanji");
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/kanji", intent.getDataString());

		activity.launchBrowser(OTHER);
		assertEquals("market://details?id=" + OTHER, shadow.getNextStartedActivity().getDataString());

		onlyTheWebStoreAnswers();
		activity.launchBrowser(OTHER);
		assertEquals(WEB_STORE, shadow.getNextStartedActivity().getDataString());
		// A link that no app answers is dropped.
		activity.launchBrowser("https://example.com/kanji");
		// No exception escapes launchBrowser, and no started activity is recorded.
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void handlerIsFoundAndStartedWithItsExtra()
	{
		// Nothing in the package manager answers PLAY for OTHER yet.
		assertFalse(activity.canHandle(OTHER, PLAY));
		ComponentName handler = new ComponentName(OTHER, OTHER + ".Handler");
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		packageManager.addActivityIfNotPresent(handler);
		IntentFilter filter = new IntentFilter(PLAY);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		// From here, OTHER's Handler activity answers PLAY with both categories.
		packageManager.addIntentFilterForActivity(handler, filter);
		assertTrue(activity.canHandle(OTHER, PLAY));

		// The extra string splits at its first '=', giving key level and value 3=a, so any later
		// '=' stays in the value.
		assertTrue(activity.launchHandler(OTHER, PLAY, "level=3=a"));
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(PLAY, intent.getAction());
		assertEquals(OTHER, intent.getPackage());
		assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals("3=a", intent.getStringExtra("level"));
		// level has no '=' and =3 has an empty key, so neither call adds an extra.
		for (String extra : new String[] {"level", "=3"})
		{
			activity.launchHandler(OTHER, PLAY, extra);
			assertNull(shadow.getNextStartedActivity().getExtras());
		}
	}

	@Test
	public void handlerFallsBackToTheStoreAndAnErrorIsReadOnce()
	{
		onlyTheWebStoreAnswers();
		// No handler answers, so launchHandler opens the store page and still returns true. An
		// empty extra sets no error.
		assertTrue(activity.launchHandler(OTHER, PLAY, ""));
		assertEquals(WEB_STORE, shadow.getNextStartedActivity().getDataString());
		assertNull(activity.getLastError());

		// A null extra makes launchHandler return false and leave an error that names the extra.
		assertFalse(activity.launchHandler(OTHER, PLAY, null));
		assertTrue(activity.getLastError().contains("extra"));
		// getLastError clears what it returns, so a second read gives null.
		assertNull(activity.getLastError());
	}

	@Test
	public void signInResultReachesTheEngineAndSignOutForgetsIt()
	{
		// The library's own factory for an account, as its sign-in activity returns one.
		GoogleSignInAccount account = GoogleSignInAccount.zaa("id", null, "player@example.com", "Player", null, null,
				Uri.parse("https://example.com/p.png"), 0L, "obfuscated", new HashSet<Scope>());
		// As the library's sign-in activity keeps it, before the library first looks.
		Storage.getInstance(activity).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
		// An account already in storage counts as signed in.
		assertTrue(activity.googleIsSignedIn());
		activity.googleSignOut();
		assertFalse(activity.googleIsSignedIn());

		// googleRequestSignIn starts the library's sign-in activity for a result.
		activity.googleRequestSignIn();
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		// A cancelled result carries its Status under googleSignInStatus, and the engine gets the
		// name of the status code.
		Intent cancelled = new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.CANCELED));
		shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, cancelled);
		assertEquals("[nativeOnGoogleSignInFinished(CANCELED)]", NativeEngine.calls.toString());
		assertFalse(activity.googleIsSignedIn());

		// A successful result carries the account under googleSignInAccount.
		shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
		// The engine gets one newline-separated string: status, id, display name, email and photo
		// Uri.
		assertEquals("OK\nid\nPlayer\nplayer@example.com\nhttps://example.com/p.png", NativeEngine.calls.get(1).args[0]);
		// After the successful result, the activity reports signed in again, following the earlier
		// sign-out.
		assertTrue(activity.googleIsSignedIn());
	}
}
