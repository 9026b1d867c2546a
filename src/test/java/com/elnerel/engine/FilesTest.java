/*
 * Runs the launcher activity under Robolectric and checks its file, asset, mail, download and data
 * helpers by what reaches the shadowed native engine or what the helpers return. Each test starts
 * the activity anew in start and then clears NativeEngine.calls, so the recorded calls are those
 * the test itself causes. write puts files into the activity's files folder, and read reads a Uri
 * back through the content resolver.
 */
package com.elnerel.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
	private MainActivity activity;
	private ShadowActivity shadow;

	@Before
	public void start()
	{
		// FileProvider keeps its roots per authority for the whole sandbox, and each test has a new
		// data folder.
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		// setupActivity runs create, start and resume, which already reach the engine, hence the
		// clear below.
		activity = Robolectric.setupActivity(MainActivity.class);
		shadow = shadowOf(activity);
		NativeEngine.calls.clear();
	}

	private File write(String name, String text) throws Exception
	{
		// Returns the written file so callers can use its path or Uri. An existing file of that
		// name is overwritten.
		return Files.write(new File(activity.getFilesDir(), name).toPath(), text.getBytes()).toFile();
	}

	private String read(Uri uri) throws Exception
	{
		return new String(EngineActivity.getBytes(activity.getContentResolver().openInputStream(uri)));
	}

	@Test
	public void pickedFileReachesTheEngineByFileAndContentUriAndACancelDoesNot() throws Exception
	{
		// Starts an ACTION_GET_CONTENT request for a result, with the MIME type as the intent's
		// type.
		activity.openFilePicker("text/plain");
		Intent request = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("text/plain", request.getType());
		// A cancel with no data intent must not reach the engine.
		shadow.receiveResult(request, Activity.RESULT_CANCELED, null);
		assertTrue(NativeEngine.calls.isEmpty());

		shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(write("notes.txt", "kanji"))));
		Uri content = FileProvider.getUriForFile(activity, "com.elnerel.kanjitree.provider", write("other.txt", "tree"));
		shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(content));
		assertEquals("[nativeOnFilePicked(notes.txt, byte[5]), nativeOnFilePicked(other.txt, byte[4])]",
				NativeEngine.calls.toString());
		// Call.toString shows a byte array only by its length, so the bytes themselves are checked
		// here.
		assertEquals("tree", new String((byte[])NativeEngine.calls.get(1).args[1]));
	}

	@Test
	public void soundAssetReachesTheEngineAndAMissingOneDoesNot() throws Exception
	{
		// An asset that does not exist sends nothing, as the single recorded call below shows.
		activity.readAllBytesFromAsset("missing");
		activity.readAllBytesFromAsset("click");
		// The call took the bare name click, and the engine's bytes must equal those of click.mp3.
		byte[] expected = EngineActivity.getBytes(activity.getAssets().open("click.mp3"));
		assertTrue(expected.length > 0);
		assertEquals(1, NativeEngine.calls.size());
		assertArrayEquals(expected, (byte[])NativeEngine.calls.get(0).args[0]);
	}

	@Test
	public void mailCarriesItsFieldsAndAnAttachmentOnlyWhenAPathIsGiven() throws Exception
	{
		// The arguments are subject, HTML body, one recipient and an attachment path, in the order
		// the assertions below read them back.
		activity.sendEmail("Scores", "<b>text</b>", "player@example.com", write("report.txt", "scores").getPath());
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// sendEmail wraps its ACTION_SEND intent in a chooser, where it sits under EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/html", mail.getType());
		assertArrayEquals(new String[] {"player@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Scores", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("<b>text</b>", mail.getStringExtra(Intent.EXTRA_TEXT));
		// The read grant lets the chosen mail app open the attachment's Uri.
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The attachment arrives as a Uri that the resolver opens to the file's text.
		assertEquals("scores", read(mail.getParcelableExtra(Intent.EXTRA_STREAM)));

		// An empty path must leave EXTRA_STREAM unset.
		activity.sendEmail("Scores", "text", "player@example.com", "");
		mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void downloadedPageKeepsItsLineBreaksAndAFailureGivesWhatWasRead() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back below to build the URLs.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
		{
			byte[] body = "first line\nsecond line\n".getBytes();
			// Every path gets the same body, with status 200 for /page and 404 for any other path.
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
			// downloadPage answers the 404 with an empty string, not with the body the server
			// sent.
			assertEquals("", activity.downloadPage(base + "/missing"));
		}
		finally
		{
			// This sits in finally, so a failed assertion still frees the port. A delay of 0 means
			// stop does not wait for open exchanges.
			server.stop(0);
		}
	}

	@Test
	public void filesAndData() throws Exception
	{
		String path = write("data.bin", "bytes").getPath();
		assertEquals("bytes", new String(((EngineActivity)activity).readAllBytes(path)));
		// A missing file gives an empty array rather than null or an exception.
		assertEquals(0, ((EngineActivity)activity).readAllBytes(path + ".missing").length);
		assertTrue(new File(path).setLastModified(1594388704000L));
		// The modification time comes back in the same milliseconds that File.setLastModified
		// takes.
		assertEquals(1594388704000L, activity.getModifiedTime(path));
		// A missing file gives 0.
		assertEquals(0, activity.getModifiedTime(path + ".missing"));

		// getPath(1) is the internal files folder and getPath(2) the external one, each with a
		// trailing slash. getPath(3) gives an empty string.
		assertEquals(activity.getFilesDir() + "/", activity.getPath(1));
		assertEquals(activity.getExternalFilesDir(null) + "/", activity.getPath(2));
		assertEquals("", activity.getPath(3));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Writability comes as an int: 1 when the storage state is mounted and 0 when it is
		// unmounted.
		assertEquals(1, activity.isExternalMediaWritable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(0, activity.isExternalMediaWritable());

		// Longer than getBytes' and compress' buffers.
		String text = "kanji tree ".repeat(500);
		// 11 characters times 500 gives 5500 bytes.
		byte[] data = text.getBytes();
		assertArrayEquals(data, EngineActivity.getBytes(new ByteArrayInputStream(data)));
		Inflater inflater = new Inflater();
		// A default Inflater reads zlib-wrapped data, so compress must produce that format.
		inflater.setInput(EngineActivity.compress(data));
		// With one spare byte, inflate returning exactly 5500 shows that nothing beyond the data
		// comes out.
		byte[] inflated = new byte[data.length + 1];
		assertEquals(data.length, inflater.inflate(inflated));
		// finished confirms that the stream's end was reached, not merely that the buffer filled.
		assertTrue(inflater.finished());
		assertEquals(text, new String(inflated, 0, data.length));
	}
}
