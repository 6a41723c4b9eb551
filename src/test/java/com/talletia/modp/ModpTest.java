/*
 * Tests the native MD5, Base64 and AES helpers through fixed digests, round trips and the null
 * they must return for empty or bad input, and drives HttpUpload against an in-process
 * BaoShowServer. Each test gets a fresh server on a free port with its files in a temporary
 * folder. The uploader is stopped before and after every test, so no upload carries over from one
 * test to the next. Upload tests go through uploadAndWait, which registers a listener, starts the
 * upload, may pause and continue it, and blocks until the listener reports a nonzero result. The
 * server's copy under ResumableUpload is then compared byte for byte with the source.
 */
package com.talletia.modp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynetra.bshow.TestServer;
import com.sun.net.httpserver.HttpServer;
import com.talletia.modp.util.algorithm.AES;
import com.talletia.modp.util.algorithm.Base64;
import com.talletia.modp.util.algorithm.MD5;
import com.talletia.modp.util.upload.HttpUpload;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.BaoShowServer;

/** The natives need -Djava.library.path with libmodp-algorithm.so; the uploads go to the in-process BaoShowServer. */
@RunWith(RobolectricTestRunner.class)
public class ModpTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String url;
    private final HttpUpload upload = HttpUpload.getInstance();
    /**
     * The thread that last delivered a listener callback, which the test joins to know that the
     * upload's request has ended; it is volatile because the test thread reads it.
     */
    private volatile Thread uploadThread;
    /**
     * Written on the callback thread and read on the test thread; -1 means that no size has been
     * reported since the pause was taken.
     */
    private volatile long firstSizeAfterPause = -1;

    @Before public void startServer() throws Exception {
        server = BaoShowServer.start(0, tmp.newFolder("server"));
        // Port 0 lets the system pick a free port, which is read back here; /ResumableUpload is
        // the one path that BaoShowServer handles as a raw upload.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ResumableUpload";
        // Stopping before the test, as well as after it, keeps a test from starting on an upload
        // left in the uploader, in case getInstance hands every test the same object.
        upload.stop();
    }

    @After public void stopServer() {
        upload.stop();
        // stop(0) does not wait for open exchanges to finish.
        server.stop(0);
    }

    @Test public void md5OfTextAndFile() throws Exception {
        // The expected digests are lowercase hex: 32 digits for 16 bytes.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.md5Str("abc"));
        File file = tmp.newFile();
        Files.write(file.toPath(), "message digest".getBytes(StandardCharsets.UTF_8));
        assertEquals("f96b697d7cb7938d525a2f31aaf161d0", MD5.md5File(file.getPath()));
    }

    @Test public void base64RoundTrip() {
        // Non-ASCII text must survive encode and decode unchanged.
        assertEquals("5a6d5a6dIGJhYnk=", Base64.encode("宝宝 baby"));
        assertEquals("宝宝 baby", Base64.decode("5a6d5a6dIGJhYnk="));
    }

    @Test public void aesRoundTripAt128192And256() {
        AES aes = AES.getInstance();
        String text = "宝宝 photo";
        byte[] bytes = {0, 1, 2, 3, (byte) 255};
        String hex128 = aes.encrypt128(text, "pwd");
        // 32 upper-case hex digits are 16 bytes, one AES block, so this short text must encrypt to
        // a single block written in capitals.
        assertTrue(hex128.matches("[0-9A-F]{32}"));
        assertEquals(text, aes.decrypt128(hex128, "pwd"));
        assertEquals(text, aes.decrypt192(aes.encrypt192(text, "pwd"), "pwd"));
        assertEquals(text, aes.decrypt256(aes.encrypt256(text, "pwd"), "pwd"));
        // The byte overloads must keep every value, including 0 and (byte) 255, which is -1 as a
        // Java byte.
        assertArrayEquals(bytes, aes.decrypt128(aes.encrypt128(bytes, "pwd"), "pwd"));
        assertArrayEquals(bytes, aes.decrypt192(aes.encrypt192(bytes, "pwd"), "pwd"));
        assertArrayEquals(bytes, aes.decrypt256(aes.encrypt256(bytes, "pwd"), "pwd"));
    }

    @Test public void aesFromTwoThreadsAtOnce() throws Exception {
        // A one-element array lets the lambda set the flag; the join below makes the other
        // thread's write visible to the final check.
        boolean[] wrong = new boolean[1];
        Runnable roundTrips = () -> {
            // Each thread uses its own name ("other" or the runner's) as both the text and the
            // password, so a result that crosses between threads shows up as a mismatch.
            String pwd = Thread.currentThread().getName();
            for (int i = 0; i < 2000; i++) {
                if (!pwd.equals(AES.getInstance().decrypt256(AES.getInstance().encrypt256(pwd, pwd), pwd))) {
                    wrong[0] = true;
                }
            }
        };
        Thread other = new Thread(roundTrips, "other");
        other.start();
        // The test thread runs the same loop while "other" runs, so their 2000 round trips each
        // overlap.
        roundTrips.run();
        other.join();
        assertFalse(wrong[0]);
    }

    @Test public void emptyMissingOrWrongInputGivesNull() throws Exception {
        assertNull(MD5.md5Str(""));
        // An empty file and a file that does not exist must both give null.
        assertNull(MD5.md5File(tmp.newFile().getPath()));
        assertNull(MD5.md5File(new File(tmp.getRoot(), "missing").getPath()));
        assertNull(Base64.encode(null));
        assertNull(Base64.decode("not base64!"));
        AES aes = AES.getInstance();
        assertNull(aes.encrypt128("", "pwd"));
        assertNull(aes.encrypt256(new byte[0], "pwd"));
        // Decrypting with a different password must give null, not garbled text.
        assertNull(aes.decrypt128(aes.encrypt128("text", "pwd"), "other"));
    }

    @Test public void uploadSendsTheFile() throws Exception {
        File file = randomFile("whole.bin", 5000);
        // 5000 bytes with no pause; a result of 1 marks a finished upload.
        assertEquals(1, uploadAndWait(file, 0));
        assertArrayEquals(Files.readAllBytes(file.toPath()), serverCopy(file));
    }

    @Test public void pausedUploadContinuesFromWhatTheServerHolds() throws Exception {
        File file = randomFile("paused.bin", 8000);
        // A pause at 3000 of 8000 bytes: the first size reported after the pause must be past
        // 3000, and the whole file must still reach the server.
        assertEquals(1, uploadAndWait(file, 3000));
        assertTrue(firstSizeAfterPause > 3000);
        assertArrayEquals(Files.readAllBytes(file.toPath()), serverCopy(file));
    }

    @Test public void uploadRefusesBadCallsAndReportsErrors() throws Exception {
        // With nothing initialised, upload() is refused.
        assertFalse(upload.upload());
        assertFalse(upload.init(new File(tmp.getRoot(), "missing").getPath(), url));
        File file = randomFile("refused.bin", 100);
        // An ftp URL must make init fail.
        assertFalse(upload.init(file.getPath(), "ftp://127.0.0.1/ResumableUpload"));
        url = "http://127.0.0.1:" + TestServer.closedPort() + "/ResumableUpload";
        // The failed request must report -1 and leave the uploader in STATE_READY, where
        // continueUpload is refused.
        assertEquals(-1, uploadAndWait(file, 0));
        assertEquals(HttpUpload.STATE_READY, upload.getHttpUploadState().getUploadState());
        assertFalse(upload.continueUpload());
        upload.stop();
        // BaoShowServer answers any other path with 404 for a GET or POST and with 405 for any
        // other method, so this upload must also end with -1.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/NoSuchUpload";
        assertEquals(-1, uploadAndWait(file, 0));
    }

    private File randomFile(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding the generator with the size gives each file the same content on every run.
        new Random(size).nextBytes(data);
        File file = tmp.newFile(name);
        Files.write(file.toPath(), data);
        return file;
    }

    private byte[] serverCopy(File file) throws Exception {
        // BaoShowServer keeps raw uploads in dataDir/ResumableUpload under the file's base name,
        // and its dataDir here is tmp/server.
        return Files.readAllBytes(new File(tmp.getRoot(), "server/ResumableUpload/" + file.getName()).toPath());
    }

    /** Uploads, pausing once pauseAt bytes are sent (0: never) and continuing after the server answered; returns the result. */
    private int uploadAndWait(File file, long pauseAt) throws Exception {
        // paused opens once the pause is taken; done opens at the first callback with a nonzero
        // result.
        CountDownLatch paused = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        // The array is written on the callback thread; done.countDown before done.await returns
        // makes that write visible here.
        int[] result = new int[1];
        assertTrue(upload.init(file.getPath(), url));
        upload.setHttpUploadListener(state -> {
            // Remembered so that the test can join the thread that delivers the callbacks.
            uploadThread = Thread.currentThread();
            // Checked before the pause step, so the callback that triggers the pause does not
            // record its own size.
            if (paused.getCount() == 0 && firstSizeAfterPause < 0) {
                firstSizeAfterPause = state.getUploadedSize();
            }
            // The getCount guard pauses only once: with pauseAt 3000, the first report at or above
            // 3000 bytes pauses, and later reports skip this block.
            if (pauseAt > 0 && paused.getCount() > 0 && state.getUploadedSize() >= pauseAt) {
                upload.pause();
                paused.countDown();
            }
            if (state.getResult() != 0) {
                result[0] = state.getResult();
                done.countDown();
            }
        });
        assertTrue(upload.upload());
        if (pauseAt > 0) {
            assertTrue(paused.await(10, TimeUnit.SECONDS));
            // BaoShowServer answers a request whose body stops arriving only after 3000 ms idle,
            // keeping the bytes received, so this join waits for that answer before continueUpload
            // is called.
            uploadThread.join(10000);
            assertTrue(upload.continueUpload());
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The uploading thread must end soon after the result; if it is still alive, its request
        // never completed.
        uploadThread.join(2000);
        assertFalse("the server still waits for the body", uploadThread.isAlive());
        return result[0];
    }
}
