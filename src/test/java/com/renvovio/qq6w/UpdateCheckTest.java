/*
 * Checks the update check the main screen makes when it starts. Each test writes a version.json
 * holding the version, a force flag and the download URL, and serves it through UpdateServer on
 * the port given by the update.port system property. It then opens the main screen and reads the
 * offered dialog from ShadowDialog. Download progress is simulated by setting the status of the
 * Robolectric download request and notifying the downloads URI. The server is stopped after each
 * test.
 */
package com.renvovio.qq6w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renvovio.qq6w.activity.MainActivity;
import com.renvovio.qq6wMyVacBot.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stubs.update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends AppTest {

	private static final String APK_URL = "http://platform.example:81/MyVacBot_v2.apk";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private UpdateServer server;

	@After
	public void stopServer() {
		// The server stays null when a test never offers a version, as in progressPercent.
		if (server != null) {
			server.stop();
		}
	}

	/** MainActivity starts while the update server offers this version. */
	private Dialog offered(int version, int force) throws IOException {
		// The file lives in a TemporaryFolder, so each test gets its own copy.
		File data = folder.newFile("version.json");
		Files.writeString(data.toPath(),
				"{\"version\": " + version + ", \"force\": " + force + ", \"url\": \"" + APK_URL + "\"}");
		server = UpdateServer.start(Integer.getInteger("update.port"), data);
		main = openMain();
		// The app names the download after the version it was offered once it has read the answer.
		waitFor("the update check", 5000,
				() -> !"QQ6.apk".equals(ReflectionHelpers.getField(main, "DOWNLOAD_FILE_NAME")));
		// Returns null when no dialog was shown, as happens for version 1.
		return ShadowDialog.getLatestDialog();
	}

	private static String tip(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.tv_update_tip)).getText().toString();
	}

	private static void status(DownloadManager.Request request, int status, long soFar, long total) {
		shadowOf(request).setStatus(status);
		shadowOf(request).setBytesSoFar(soFar);
		shadowOf(request).setTotalSize(total);
		// Notifying this URI lets the app re-read the download, and idle runs that before the
		// caller checks the dialog.
		context().getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
		idle();
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws IOException {
		Dialog dialog = offered(2, 0);
		assertTrue(dialog.isShowing());
		// An optional offer keeps its cancel button.
		assertEquals(string(R.string.language154), tip(dialog));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());

		dialog.findViewById(R.id.btn_confirm).performClick();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE));
		// Confirming queues exactly one download, whose id the app keeps in downloadId; it fetches
		// the offered URL into a file named after the offered version.
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest((Long) ReflectionHelpers.getField(main, "downloadId"));
		assertEquals(APK_URL, shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/MyVacBot/MyVacBot_v2.apk"));

		// A total of -1 stands for an unknown size, and the progress area is already shown while
		// the download is pending.
		status(request, DownloadManager.STATUS_PENDING, 0, -1);
		assertEquals(string(R.string.language156), tip(dialog));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.lt_progress).getVisibility());
		// Robolectric's download cursor gives sizes only through getLong, and the app reads them with
		// getInt: a running download shows here as one whose size is not known yet.
		status(request, DownloadManager.STATUS_RUNNING, 512 * 1024, 1024 * 1024);
		assertEquals("0M/0M", ((TextView) dialog.findViewById(R.id.tv_size)).getText().toString());
		assertEquals("0%", ((TextView) dialog.findViewById(R.id.tv_scale)).getText().toString());
		// Paused, failed and successful each get their own tip, and success turns the confirm
		// button into language161.
		status(request, DownloadManager.STATUS_PAUSED, 512 * 1024, 1024 * 1024);
		assertEquals(string(R.string.language158), tip(dialog));
		status(request, DownloadManager.STATUS_FAILED, 512 * 1024, 1024 * 1024);
		assertEquals(string(R.string.language160), tip(dialog));
		status(request, DownloadManager.STATUS_SUCCESSFUL, 1024 * 1024, 1024 * 1024);
		assertEquals(string(R.string.language159), tip(dialog));
		assertEquals(string(R.string.language161), ((TextView) dialog.findViewById(R.id.btn_confirm)).getText().toString());
	}

	@Test
	public void anOptionalUpdateCanBeCancelled() throws IOException {
		Dialog dialog = offered(2, 0);
		// Cancelling an optional update only closes the dialog and leaves the main screen running.
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void aForcedUpdateHasNoCancelAndBackEndsTheScreen() throws IOException {
		// With force 1 the cancel button is hidden, and Back on the dialog finishes the main
		// screen.
		Dialog dialog = offered(3, 1);
		assertEquals(string(R.string.language153), tip(dialog));
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void noDialogForTheSameVersion() throws IOException {
		// Version 1 offers nothing, and the main screen keeps running even though force is 1.
		assertNull(offered(1, 1));
		assertFalse(main.isFinishing());
	}

	@Test
	public void progressPercent() {
		// 1 of 3 is truncated to 33%, a count above the total still reads 100%, and a negative
		// total reads 0%.
		assertEquals("33%", MainActivity.getNotiPercent(1, 3));
		assertEquals("100%", MainActivity.getNotiPercent(5, 3));
		assertEquals("0%", MainActivity.getNotiPercent(0, 3));
		assertEquals("0%", MainActivity.getNotiPercent(2, -1));
	}
}
