/*
 * A base activity that bridges an Android app to a native engine. Lifecycle callbacks, the back
 * key, typed text, picked files, loaded assets and sign-in outcomes are forwarded through static
 * native methods. Public methods answer device queries, read files, assets and web pages, and
 * start UI actions such as a floating text field, browser, store and email intents. Methods that
 * touch views post their work with runOnUiThread, so callers on other threads can use them.
 * Subclasses must supply the views through setSurfaceView and setEditText, and errors from the
 * intent helpers are kept in a static lastError that getLastError reads once.
 */
package com.elnerel.engine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.zip.Deflater;

public abstract class EngineActivity extends Activity implements TextView.OnEditorActionListener
{
	/**
	 * Static, so it is shared by every instance. It holds the message of the last failure caught
	 * by canHandle or launchHandler until getLastError takes it.
	 */
	private static String lastError;
	private GLSurfaceView surfaceView;
	private EditText editText;
	/**
	 * Cached account. It is filled by a successful sign-in or by googleIsSignedIn, and cleared by
	 * googleSignOut.
	 */
	public GoogleSignInAccount signedInAccount;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult dispatches only on
	 * RESULT_PICK_FILE and REQUEST_CODE_SIGN_IN.
	 */
	private final static int RESULT_PICK_FILE = 1;
	private final static int RESULT_PICK_DIR = 2;
	private final static int RESULT_CHECK_TTS = 3;
	private final static int RESULT_REQUEST_PERMISSION = 4;
	private static final int REQUEST_CODE_SIGN_IN = 5;
	
	private void TryAddExtra(Intent intent, String extra)
	{
		// The text is split at the first '=', so "mode=fast" adds key "mode" with value "fast",
		// and "a=b=c" adds key "a" with value "b=c". Text with no '=', or with an empty key or
		// value such as "=x" or "k=", adds nothing.
		int pos = extra.indexOf('=');
		if (pos != -1)
		{
			String key = extra.substring(0, pos);
			String value = extra.substring(pos + 1);
			if (!key.isEmpty() && !value.isEmpty())
			{
				intent.putExtra(key, value);
			}
		}
	}

	/**
	 * Returns false only when no activity matches the intent; any other exception from
	 * startActivity propagates to the caller.
	 */
	private boolean TryStartActivity(Intent intent)
	{
		try
		{
			startActivity(intent);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
	}
	/**
	 * Compress the given buffer using the DEFLATE algorithm
	 * @param data The data to compress
	 * @return A new compressed buffer containing the data
	 * @throws IOException If the data cannot be compressed
	 */
	public static byte[] compress(byte[] data) throws IOException
	{
		// Uses the default compression level. finish() is called before the loop, so deflate keeps
		// emitting output until the whole stream, trailer included, has been written.
		Deflater deflater = new Deflater();
	    deflater.setInput(data);

	    // The input length is only the initial capacity; the stream grows if the compressed output
	    // turns out larger.
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);

	    deflater.finish();
	    byte[] buffer = new byte[1024];
	    while (!deflater.finished()) 
	    {
	        int count = deflater.deflate(buffer);
	        outputStream.write(buffer, 0, count);
	    }
        outputStream.close();
        return outputStream.toByteArray();
	}

	/**
	 * Reads 4096-byte chunks until end of stream. On an IOException the bytes read so far are
	 * returned. The stream is not closed here; the caller owns it.
	 */
	public static byte[] getBytes(InputStream inputStream)
	{
	    byte[] buffer = new byte[4096];
	    ByteArrayOutputStream os = new ByteArrayOutputStream();

	    try
	    {
		    while (true)
		    {
		        int read = inputStream.read(buffer);
		        if (read == -1)
		            break;
		        os.write(buffer, 0, read);
	        }
		}
	    catch (IOException e)
	    {
			e.printStackTrace();
		}
	    return os.toByteArray();
	}

    private void handleSignInResult(int resultCode, Intent intent) {
		// resultCode is not consulted; success or failure is taken from the result parsed out of
		// the intent.
		GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
		Log.i("ENGINE", "result={" + result.toString() + "}");

		String info;
        if (result.isSuccess())
        {
        	signedInAccount = result.getSignInAccount();
            Log.i("ENGINE", "signedInAccount={" + signedInAccount + "}");
            if (signedInAccount == null)
            {
            	info = "Failed to get account";
            }
            else
            {
		    	// A success string has five lines: "OK", then the id, display name, email and
		    	// photo URL. A field that is null appears as the text "null".
		    	info = "OK\n" + signedInAccount.getId() + "\n" + signedInAccount.getDisplayName() + "\n" + signedInAccount.getEmail() + "\n" + signedInAccount.getPhotoUrl();
            }
        }
        else
        {
        	Status status = result.getStatus();
        	String message = status.getStatusMessage();
        	// When the status carries no message, the name of its status code is sent instead, so
        	// native code always receives some text.
        	if (message == null)
        	{
        		message = CommonStatusCodes.getStatusCodeString(status.getStatusCode());
        	}
        	info = message;
        }
        nativeOnGoogleSignInFinished(info);
    }
	public static native int nativeIsMainMenu();
	public static native void nativeNotifyApp(String command);
	public static native void nativeOnAssetLoaded(byte[] buffer);
	public static native void nativeOnBackPressed();
	public static native void nativeOnBeforeExit();
	public static native void nativeOnCreate();
	public static native void nativeOnFilePicked(String name, byte[] buffer);
    public static native void nativeOnGoogleSignInFinished(String result);
	public static native void nativeOnPause();
	public static native void nativeOnPermissionReceived(int result);
	public static native void nativeOnRestart();
	public static native void nativeOnResume();
	public static native void nativeOnStart();
	public static native void nativeOnStop();
	public static native void nativeOnTextEntered(String text);

	/**
	 * Native code is called only when the picker returned RESULT_OK with a URI that opened; an
	 * IOException ends the call silently.
	 */
	private void onFilePicked(int resultCode, Intent intent)
	{
		if (resultCode == RESULT_OK)
		{
			// The document selected by the user won't be returned in the intent.
			// Instead, a URI to that document will be contained in the return intent
			// provided to this method as a parameter.
			// Pull that URI using "intent.getData()"
			Uri uri = intent.getData();
			if (uri != null)
			{
				// try-with-resources closes the stream that getBytes leaves open.
				try (InputStream inputStream = getContentResolver().openInputStream(uri))
				{
					byte[] bytes = getBytes(inputStream);
					String name = UriUtils.getFileName(uri, this);
					nativeOnFilePicked(name, bytes);
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	private void viewGooglePlayApp(String packageName)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packageName));
		if (!TryStartActivity(intent))
		{
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			TryStartActivity(intent);
		}
	}

    public void analyticsOnStartupFinished()
    {
        try
        {
            // reportFullyDrawn is only called on KitKat (API 19) and later; any exception it
            // throws is swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                reportFullyDrawn();
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Builds the same intent as launchHandler (action, package and BROWSABLE category) and reports
     * whether an activity would resolve it, without starting anything.
     */
    public boolean canHandle(String packageName, String actionName)
	{
		try
		{
			PackageManager packageManager = getPackageManager();
			Intent intent = new Intent(actionName);
			intent.setPackage(packageName);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			ComponentName componentName = intent.resolveActivity(packageManager);
			if (componentName != null)
			{
				return true;
			}
			return false;
		}
		catch (Exception e)
		{
			lastError = e.getLocalizedMessage();
			return false;
		}
	}

	public int dismissSplashScreen()
	{
		return editText.getHeight();
	}

	/**
	 * readLine drops line terminators, so each line's newline is appended again. On any failure
	 * this returns what was read so far, possibly "".
	 */
	public String downloadPage(String pageUrl)
	{
		StringBuilder sb = new StringBuilder();
		InputStream inputStream = null;
		try
		{
			URL url = new URL(pageUrl);
			inputStream = url.openStream();
			// InputStreamReader uses the platform default charset, which is UTF-8 on Android.
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			while(true)
			{
				String line = br.readLine();
				if (line == null) break;
				sb.append(line).append('\n');
			}
		}
		//  Catches both checked exceptions and unchecked ones.
		catch (Exception e)
		{
			Log.e("ENGINE", "downloadPage(" + pageUrl + ") failed! : " + e.getMessage());
		}
		finally
		{
			try
			{
				if(inputStream != null)
				{
					inputStream.close();
				}
			}
			catch(Exception e)
			{
				Log.e("ENGINE", "inputStream.close() failed! : " + e.getMessage());
			}
		}
		return sb.toString();
	}


	public String getBuildTime()
	{
		// Formats a fixed epoch-millisecond constant with the device's default locale and time
		// zone.
		Date date = new Date(1594388704704L);
		return DateFormat.getDateTimeInstance().format(date);
	}

	public String getBuildVersion()
	{
		return "8.9.0";
	}

	public String getLanguage()
	{
		return Resources.getSystem().getConfiguration().locale.getLanguage();
	}

	/**
	 * Read-and-clear: a second call with no new failure in between returns null.
	 */
	public String getLastError()
	{
		String errorMessage = lastError;
		lastError = null;
		return errorMessage;
	}

	public String getModelName()
	{
		return Build.MANUFACTURER + "|" + Build.MODEL;
	}

	public long getModifiedTime(String path)
	{
		File file = new File(path);
		// File.lastModified gives milliseconds since the epoch; a missing file reports 0.
		return file.exists() ? file.lastModified() : 0;
	}

	public int getOsVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Type 1 gives the internal files directory and type 2 the app-specific external directory.
	 * Any other type, or an external directory that is unavailable (null), gives "". The trailing
	 * "/" lets callers append a file name directly, for example getPath(1) + "save.dat".
	 */
	public String getPath(int pathType)
	{
		File file = null;
		switch (pathType)
		{
		// Internal storage.
		case 1:
			file = getFilesDir();
			break;
		case 2:
			file = getExternalFilesDir(null);
			break;
		}
		return file != null ? file.getAbsolutePath() + "/" : "";
	}

	public float getPixelDensityX()
	{
	    // Physical pixels per inch along the x axis, which can differ from the density bucket and
	    // from the y value.
	    return getResources().getDisplayMetrics().xdpi;
	}

	public float getPixelDensityY()
	{
	    return getResources().getDisplayMetrics().ydpi;
	}

	public String getTextFieldText()
	{
		return editText.getText().toString();
	}

	public boolean googleIsSignedIn()
	{
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        if (signedInAccount == null)
        {
        	signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        }
        return signedInAccount != null;
	}

    public void googleRequestSignIn()
    {
        // Requests the email scope on top of the default sign-in. The outcome comes back to
        // onActivityResult under REQUEST_CODE_SIGN_IN and reaches native code through
        // handleSignInResult.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        GoogleSignInClient gsc = GoogleSignIn.getClient(this, gso);
        // Start the sign-in process.
        startActivityForResult(gsc.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    public void googleSignOut()
    {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        GoogleSignInClient gsc = GoogleSignIn.getClient(this, gso);

        // The cache is cleared at once without waiting for signOut to finish, so googleIsSignedIn
        // may still find the last account through GoogleSignIn while sign-out is pending.
        gsc.signOut();
        signedInAccount = null;
    }

	public void hideTextField()
	{
		// Views may only be changed on the UI thread, so the work is posted there; INVISIBLE keeps
		// the field's layout space.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				editText.setVisibility(View.INVISIBLE);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
			}
		});
	}
	
	public int isExternalMediaWritable()
	{
		// Returns an int (1 or 0) rather than a boolean; 1 means the external storage state is
		// MEDIA_MOUNTED.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? 1 : 0;
	}

	public void launchBrowser(final String url)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// A "url" with this fixed package prefix is treated as a package name and opens
				// its store listing; anything else is opened as a URI with ACTION_VIEW.
				if (url.startsWith("com.elnerel"))
				{
					viewGooglePlayApp(url);
				}
				else
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					TryStartActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Returns true even when the fallback store page was opened instead; it returns false only
	 * when building or starting the intent threw, with the message left in lastError.
	 */
	public boolean launchHandler(String packageName, String actionName, String extra)
	{
		try
		{
			Intent intent = new Intent(actionName);
			intent.setPackage(packageName);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			TryAddExtra(intent, extra);
			if (!TryStartActivity(intent))
			{
				viewGooglePlayApp(packageName);
			}
			return true;
		}
		catch (Exception e)
		{
			lastError = e.getLocalizedMessage();
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	    super.onActivityResult(requestCode, resultCode, intent);
	    
	    // Request codes other than these two are ignored.
	    switch (requestCode)
	    {
		    case REQUEST_CODE_SIGN_IN:
		    	handleSignInResult(resultCode, intent);
		    	break;
		    case RESULT_PICK_FILE:
		    	onFilePicked(resultCode, intent);
		    	break;
	    }
	}

	@Override
	public void onBackPressed()
	{
        // nativeIsMainMenu returning 0 means the engine handles back itself. Otherwise native code
        // is told about the exit, and the default behaviour finishes the activity.
        if (nativeIsMainMenu() == 0)
        {
        	nativeOnBackPressed();
        }
        else
        {
        	nativeOnBeforeExit();
        	super.onBackPressed();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The surface and text views are supplied by subclasses through setSurfaceView and
		// setEditText. onPause and onResume dereference surfaceView, so it must be set before the
		// first resume.
		nativeOnCreate();
    }

	@Override
	protected void onDestroy()
	{
		nativeOnBeforeExit();
		super.onDestroy();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent)
	{
		boolean result = false;
		// The action ids are tested first, so keyEvent is not read for SEARCH or DONE; other actions
		// may come with no key event.
		if (actionId == EditorInfo.IME_ACTION_SEARCH ||
			actionId == EditorInfo.IME_ACTION_DONE ||
			keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
		{
			nativeOnTextEntered(editText.getText().toString());
			hideTextField();
			result = true;
		}
		// Returning true marks the action as consumed, so the editor does not apply its default
		// handling.
		return result;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// GLSurfaceView must be told of pause and resume, which stops and restarts its rendering
		// thread.
		surfaceView.onPause();
		nativeOnPause();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		nativeOnRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		surfaceView.onResume();
		nativeOnResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		nativeOnStart();
	}

	@Override
	protected void onStop()
	{
		// Native code is notified before the framework stop, the reverse of onStart, where it runs
		// after.
		nativeOnStop();
		super.onStop();
	}

	public void openFilePicker(String mimeType)
	{
    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    	intent.setType(mimeType);
    	startActivityForResult(intent, RESULT_PICK_FILE);
	}

	byte[] readAllBytes(String filename)
	{
		File file = new File(filename);
		// A missing file has length 0 and gives an empty array. On a read error, or when the file
		// ends early, the unread tail stays zero.
		int size = (int)file.length();
		// The size is cast from long to int before the array is allocated.
		byte[] bytes = new byte[size];
		try
		{
			BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
			int bytesRead = 0;
			int bytesRemaining = size;
			while (bytesRemaining > 0)
			{
				int change = bufferedInputStream.read(bytes, bytesRead, bytesRemaining);
				if (change == -1)
				{
					break;
				}
				if (change > 0)
				{
					bytesRead += change;
					bytesRemaining -= change;
				}
			}
			bufferedInputStream.close();
		}
		catch (IOException exception)
		{
		}
      return bytes;
	}
	public void readAllBytesFromAsset(String name)
	{
		try
		{
			// openNonAssetFd resolves names from the package root, not the assets folder, so the
			// prefix is added; for example "click" becomes "assets/click.mp3".
			String path = "assets/" + name + ".mp3";
			AssetFileDescriptor assetFileDescriptor = getAssets().openNonAssetFd(path);
			InputStream inputStream = assetFileDescriptor.createInputStream();
			// Sized from the descriptor length and filled whole. On an IOException, a short stream
			// included, native code is never called.
			byte[] buffer = new byte[(int)assetFileDescriptor.getLength()];
			new DataInputStream(inputStream).readFully(buffer);
			inputStream.close();
			assetFileDescriptor.close();
			nativeOnAssetLoaded(buffer);
		}
		catch (IOException exception)
		{
		}
		
	}
	public void sendEmail(final String subject, final String text, final String to, final String path)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { to });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
				// An empty path sends the mail with no attachment. Otherwise the file is shared
				// through a FileProvider content URI with read permission granted to the receiving
				// app.
				if (!path.isEmpty())
				{
					File file = new File(path);
					Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.elnerel.kanjitree.provider", file);
					emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
				    // setFlags replaces any flags already on the intent rather than adding to
				    // them.
				    emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				emailIntent.setType("text/html");
				startActivity(Intent.createChooser(emailIntent, "Send mail"));
			}
		});
	}
	protected void setEditText(EditText newEditText)
	{
		editText = newEditText;
		// Registers this activity as the listener, so IME actions on the field reach
		// onEditorAction.
		editText.setOnEditorActionListener(this);
	}

	protected void setSurfaceView(EngineSurfaceView newSurfaceView)
	{
		surfaceView = newSurfaceView;
	}

	public void showTextField(final int left, final int top, final int right, final int bottom, final String text)
	{
		runOnUiThread(new Runnable()
        {
			@Override
			public void run()
			{
				editText.setVisibility(View.VISIBLE);
				// The field is placed by translation, and its size comes from the rectangle; for
				// example left 100 and right 400 give a width of 300 pixels.
				editText.setTranslationX(left);
				editText.setTranslationY(top);
				ViewGroup.LayoutParams params = editText.getLayoutParams();
				params.width = right - left;
				params.height = bottom - top;
				editText.setLayoutParams(params);
				editText.setText(text);
				// Moves the cursor to the end of the preset text.
				editText.setSelection(text.length());
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_FORCED keeps the soft keyboard open even when it was not requested by the
				// user; hideTextField closes it.
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
        });
	}
}
