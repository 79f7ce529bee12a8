/*
 * Runs FileDownloadThread against a local HttpServer that serves a 20000-byte patterned body,
 * resuming a file that already holds the first 5000 bytes. Each test sets the server's mode before
 * calling download, which builds the thread for the inclusive range 5000 to 19999, starts it and
 * waits for it. The three modes exercise a 206 range answer, a 200 answer that ignores the Range
 * header, and a 404. The tests then read back the file, the thread's finished, error and position
 * state, and, for the range case, the last update the DownloadService made through the content
 * resolver.
 */
package com.calronia.sh.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;

import com.calronia.sh.service.moreServer.DownloadService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDownloadThreadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Filled in startServer with i * 7 cut to a byte, a non-constant pattern, so bytes written at
	 * a shifted offset mostly differ from the expected ones.
	 */
	private final byte[] body = new byte[20000];
	private HttpServer server;
	/** "range" serves Range with 206, "whole" ignores it, "missing" answers 404. */
	private volatile String mode = "range";

	@Before
	public void startServer() throws IOException {
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) (i * 7);
		}
		// Port 0 lets the system pick a free port; url() reads it back from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/apk.action", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// String.valueOf turns a missing Range header into the text "null", which fails
				// the match, so such a request falls to the whole-body branch.
				Matcher m = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(
						String.valueOf(ex.getRequestHeaders().getFirst("Range")));
				if ("missing".equals(mode)) {
					// A length of -1 sends the 404 with no body.
					ex.sendResponseHeaders(404, -1);
				} else if ("range".equals(mode) && m.matches()) {
					int from = Integer.parseInt(m.group(1));
					int to = Integer.parseInt(m.group(2));
					// The range is inclusive: bytes=5000-19999 gives 19999 - 5000 + 1 = 15000
					// bytes.
					ex.sendResponseHeaders(206, to - from + 1);
					OutputStream out = ex.getResponseBody();
					out.write(body, from, to - from + 1);
					out.close();
				} else {
					// Sends the whole body with 200 even when a range was asked, so the thread
					// must write from offset 0 and not append at 5000.
					ex.sendResponseHeaders(200, body.length);
					OutputStream out = ex.getResponseBody();
					out.write(body);
					out.close();
				}
				ex.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private URL url() throws IOException {
		return new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/apk.action");
	}

	/** The file already holds the first 5000 bytes, as after a pause. */
	private File partFile() throws IOException {
		File file = tmp.newFile("1.1.tmp");
		Files.write(file.toPath(), Arrays.copyOf(body, 5000));
		return file;
	}

	private FileDownloadThread download(File file) throws Exception {
		DownloadService ds = new DownloadService(RuntimeEnvironment.getApplication());
		// The start 5000 matches the bytes partFile holds; the end body.length - 1 is 19999, the
		// last index.
		FileDownloadThread fdt = new FileDownloadThread(url(), file, 5000, body.length - 1, ds);
		fdt.start();
		// The timeout lets join return if the thread hangs, so the assertions then fail instead of
		// the test blocking.
		fdt.join(10000);
		return fdt;
	}

	@Test
	public void resumesTheRangeAndRecordsTheAbsolutePosition() throws Exception {
		File file = partFile();
		FileDownloadThread fdt = download(file);

		assertTrue(fdt.isFinished());
		assertFalse(fdt.isError());
		// The position is absolute: the 5000 bytes already present plus the 15000 downloaded give
		// 20000.
		assertEquals(body.length, fdt.getCurPosition());
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		List<ShadowContentResolver.UpdateStatement> updates =
				shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getUpdateStatements();
		// Only the last update is checked: it must record the full length, selected by the
		// arguments "1" and the URL.
		ShadowContentResolver.UpdateStatement last = updates.get(updates.size() - 1);
		ContentValues values = last.getContentValues();
		assertEquals(Integer.valueOf(body.length), values.getAsInteger("downloadlength"));
		assertArrayEquals(new String[] { "1", url().toString() }, last.getSelectionArgs());
	}

	@Test
	public void writesFromTheStartWhenTheServerIgnoresRange() throws Exception {
		mode = "whole";
		File file = partFile();
		FileDownloadThread fdt = download(file);

		assertTrue(fdt.isFinished());
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void reportsAnErrorWhenTheServerRefuses() throws Exception {
		mode = "missing";
		FileDownloadThread fdt = download(partFile());

		assertTrue(fdt.isError());
		assertFalse(fdt.isFinished());
		// With a 404 nothing is written and the position stays at the starting 5000.
		assertEquals(5000, fdt.getCurPosition());
	}
}
