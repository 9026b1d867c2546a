package com.elnerel.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.elnerel.kanjitree.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.Inflater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Picking a file, loading a sound asset, sending mail, downloading a page, and files and data,
 * from the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTest
{
	private static final String AUTHORITY = "com.elnerel.kanjitree.provider";
	private MainActivity activity;

	@Before
	public void start()
	{
		// FileProvider keeps its roots per authority for the whole sandbox, and each test has a new
		// data folder.
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		activity = Robolectric.setupActivity(MainActivity.class);
		NativeEngine.calls.clear();
	}

	private File write(String name, String text) throws Exception
	{
		File file = new File(activity.getFilesDir(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void pickedFileReachesTheEngineByFileAndContentUri() throws Exception
	{
		File file = write("notes.txt", "kanji");
		activity.openFilePicker("text/plain");
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("text/plain", request.intent.getType());

		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		NativeEngine.Call picked = NativeEngine.last("nativeOnFilePicked");
		assertEquals("notes.txt", picked.args[0]);
		assertArrayEquals("kanji".getBytes(StandardCharsets.UTF_8), (byte[])picked.args[1]);

		Uri content = FileProvider.getUriForFile(activity, AUTHORITY, write("other.txt", "tree"));
		assertEquals("content", content.getScheme());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(content));
		picked = NativeEngine.last("nativeOnFilePicked");
		assertEquals("other.txt", picked.args[0]);
		assertArrayEquals("tree".getBytes(StandardCharsets.UTF_8), (byte[])picked.args[1]);
	}

	@Test
	public void cancelledPickTellsTheEngineNothing()
	{
		activity.openFilePicker("*/*");
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertTrue(NativeEngine.calls.isEmpty());
	}

	@Test
	public void soundAssetReachesTheEngineAndAMissingOneDoesNot() throws Exception
	{
		activity.readAllBytesFromAsset("click");
		byte[] expected = EngineActivity.getBytes(activity.getAssets().open("click.mp3"));
		assertTrue(expected.length > 0);
		assertArrayEquals(expected, (byte[])NativeEngine.last("nativeOnAssetLoaded").args[0]);

		NativeEngine.calls.clear();
		activity.readAllBytesFromAsset("missing");
		assertTrue(NativeEngine.calls.isEmpty());
	}

	@Test
	public void mailCarriesItsFieldsAndAnAttachmentOnlyWhenAPathIsGiven() throws Exception
	{
		File file = write("report.txt", "scores");
		activity.sendEmail("Scores", "<b>text</b>", "player@example.com", file.getPath());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/html", mail.getType());
		assertArrayEquals(new String[] {"player@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Scores", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("<b>text</b>", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(AUTHORITY, attachment.getAuthority());
		byte[] read = EngineActivity.getBytes(activity.getContentResolver().openInputStream(attachment));
		assertEquals("scores", new String(read, StandardCharsets.UTF_8));

		activity.sendEmail("Scores", "text", "player@example.com", "");
		mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void downloadedPageKeepsItsLinesAndAFailureGivesWhatWasRead() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
		{
			byte[] body = "first line\nsecond line\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/page") ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		try
		{
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals("first line\nsecond line\n", activity.downloadPage(base + "/page"));
			assertEquals("", activity.downloadPage(base + "/missing"));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void filesAndData() throws Exception
	{
		File file = write("data.bin", "bytes");
		assertArrayEquals("bytes".getBytes(StandardCharsets.UTF_8), ((EngineActivity)activity).readAllBytes(file.getPath()));
		assertEquals(0, ((EngineActivity)activity).readAllBytes(file.getPath() + ".missing").length);
		assertTrue(file.setLastModified(1594388704000L));
		assertEquals(1594388704000L, activity.getModifiedTime(file.getPath()));
		assertEquals(0, activity.getModifiedTime(file.getPath() + ".missing"));

		assertEquals(activity.getFilesDir().getAbsolutePath() + "/", activity.getPath(1));
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath() + "/", activity.getPath(2));
		assertEquals("", activity.getPath(3));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(1, activity.isExternalMediaWritable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(0, activity.isExternalMediaWritable());

		byte[] data = new byte[10000];
		for (int i = 0; i < data.length; i++)
		{
			data[i] = (byte)(i % 7);
		}
		assertArrayEquals(data, EngineActivity.getBytes(new ByteArrayInputStream(data)));
		byte[] compressed = EngineActivity.compress(data);
		assertTrue(compressed.length < data.length);
		Inflater inflater = new Inflater();
		inflater.setInput(compressed);
		byte[] inflated = new byte[data.length];
		assertEquals(data.length, inflater.inflate(inflated));
		assertTrue(inflater.finished());
		assertArrayEquals(data, inflated);
	}
}
