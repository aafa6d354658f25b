/*
 * Checks how the app's item store is filled: a first start loads the bundled backgrounds, sabers,
 * hilts and sounds, and a later start syncs with a content server reached through the API URL kept
 * in the preferences. Each test calls start() once so the bundled items exist, then points the API
 * URL at a local HTTP endpoint and starts again. Those servers answer on their own threads or
 * processes, so the tests poll with idle() and short sleeps until the expected state appears, then
 * assert on the lists read back from MainActivity.db.
 */
package io.cyneria.apps.lightsaber.Handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.cyneria.apps.lightsaber.AppTest;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopBackgroundItems;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopSaberItems;
import io.cyneria.apps.lightsaber.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ItemsTest extends AppTest {

    /**
     * Turns items into their names so whole lists can be compared; anything that is not a
     * ShopSaberItems is cast to ShopBackgroundItems, so a list holding any third type would throw
     * ClassCastException.
     */
    private static List<String> names(List<? extends Object> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add(item instanceof ShopSaberItems ? ((ShopSaberItems) item).name : ((ShopBackgroundItems) item).name);
        }
        return names;
    }

    @Test
    public void firstStartLoadsTheBundledItems() {
        start();
        // The first start must clear the first-use flag.
        assertFalse(prefs.getUserFirstUse());
        assertEquals(2, MainActivity.db.getBackgrounds().size());
        assertEquals(3, MainActivity.db.getSabers().size());
        assertEquals(3, MainActivity.db.getHilts().size());
        assertEquals("default", MainActivity.db.getBackgroundSounds().get(0).name);
        assertEquals(2, MainActivity.db.getHilt("hilt_triple.png").typeHilt);
        assertEquals(1, MainActivity.db.getSaber("saber_orange.png").isWide);
        ShopSaberItems saber = MainActivity.db.getSaber("saber_purple.png");
        // The purple saber's image file must be non-empty and its shadow and preview files must
        // exist, so a bundled item is present on disk as well as in the store.
        assertTrue(new File(saber.url).length() > 0 && new File(saber.urlShadow).exists() && new File(saber.urlPreview).exists());
    }

    @Test
    public void laterStartWithoutNetworkChangesNothing() {
        start();
        // The API URL now points at a local port; the second start must leave the two backgrounds
        // and three sabers exactly as bundled.
        prefs.setDefaults_apiUrl("http://127.0.0.1:9/");
        start();
        assertEquals(2, MainActivity.db.getBackgrounds().size());
        assertEquals(3, MainActivity.db.getSabers().size());
    }

    /** A port that nothing listens on. */
    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port, and closing the socket on return releases it,
        // so a connection to it is refused unless something else binds it in between.
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /** Answers the background list with the given JSON and every other list with a server error. */
    private static ServerSocket failingServer(String backgrounds, AtomicInteger answered) throws Exception {
        // Bound to the loopback address with a backlog of 50; connections are served one at a time
        // on a single thread.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (!server.isClosed()) {
                // Once the server is closed, accept() throws; that failure and any broken request
                // are swallowed, and the loop then stops on isClosed().
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    // Only the request line decides the answer: a line containing
                    // functie=getBackgrounds gets 200 with the given body, and any other gets 500
                    // with "server error".
                    boolean list = in.readLine().contains("functie=getBackgrounds");
                    // The header lines are read up to the blank line so the whole request is
                    // consumed before the reply goes out.
                    while (!in.readLine().isEmpty()) { }
                    String body = list ? backgrounds : "server error";
                    // Content-Length is body.length(), a count of chars, which equals the byte
                    // count only for ASCII bodies such as the JSON passed in here.
                    s.getOutputStream().write(("HTTP/1.1 " + (list ? "200 OK" : "500 Internal Server Error")
                            + "\r\nContent-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
                    // Counted only after the reply is written, so the test can wait on the number
                    // of finished answers.
                    answered.incrementAndGet();
                } catch (Exception closed) {
                }
            }
        }).start();
        return server;
    }

    @Test
    public void aFailedListOrDownloadKeepsWhatIsStoredAndRecordsNothing() throws Exception {
        start();
        // bg_lost.png is listed, but its url points at a port from freePort() where nothing
        // listens, so its download must fail and no file may appear at this path.
        File lost = new File(MainActivity.resourceFilesPath + "/Backgrounds/bg_lost.png");
        AtomicInteger answered = new AtomicInteger();
        // The list keeps bg_dark_red.png with the hash of its bundled copy and adds bg_lost.png;
        // bg_dark_blue.png is left out, so the sync should drop it.
        try (ServerSocket server = failingServer("{\"rezultate\":[{\"name\":\"bg_dark_red.png\",\"url\":\"x\",\"hash_nume\":\"bundled-bg-red\",\"priceCategory\":0},"
                + "{\"name\":\"bg_lost.png\",\"url\":\"http://127.0.0.1:" + freePort() + "/bg_lost.png\",\"hash_nume\":\"lost\",\"priceCategory\":0}]}", answered)) {
            prefs.setDefaults_apiUrl("http://127.0.0.1:" + server.getLocalPort() + "/");
            setNetwork(true);
            start();
            // the list drops bg_dark_blue, and in the same step records bg_lost.png
            for (int i = 0; i < 100 && !(answered.get() == 4 && MainActivity.db.getBackground("bg_dark_blue.png").name.equals("null")
                    && MainActivity.db.getBackground("bg_lost.png").name.equals("null")); i++) {
                // At most 100 rounds of about 50 ms; a missing item reads back from getBackground
                // with the name "null", which the condition uses for both backgrounds.
                idle();
                Thread.sleep(50);
            }
            // A last idle runs main-looper work posted after the condition became true, before the
            // server closes at the end of the try block.
            idle();
        }
        assertEquals(List.of("bg_dark_red.png"), names(MainActivity.db.getBackgrounds()));
        assertFalse("a failed download is not recorded", lost.exists());
        // The saber, hilt and sound lists were answered with 500, so they must stay as bundled,
        // and the green saber's file must stay on disk.
        assertEquals(3, MainActivity.db.getSabers().size());
        assertEquals(3, MainActivity.db.getHilts().size());
        assertEquals(List.of("default"), names(MainActivity.db.getBackgroundSounds()));
        assertTrue(new File(MainActivity.db.getSaber("saber_green.png").url).exists());
    }

    @Test
    public void laterStartSyncsWithTheContentServer() throws Exception {
        start();
        // The blue background's path is taken before the sync, because the file must be deleted
        // once the server's list drops it.
        File blue = new File(MainActivity.db.getBackground("bg_dark_blue.png").url);
        int port = freePort();
        // Runs the content server script on the chosen port with its output in
        // target/content-server.log; the process is destroyed in the finally block.
        Process server = new ProcessBuilder("python3", "stubs/content-server/server.py", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/content-server.log")).start();
        try {
            // Tries up to 100 times, 100 ms apart, until a connection succeeds; if none does, the
            // loop just ends and the assertions below fail.
            for (int i = 0; i < 100; i++) {
                try (Socket s = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception notYet) {
                    Thread.sleep(100);
                }
            }
            prefs.setDefaults_apiUrl("http://127.0.0.1:" + port + "/");
            setNetwork(true);
            start();

            File cyan = new File(MainActivity.resourceFilesPath + "/Sabers/saber_cyan.png");
            File calm = new File(MainActivity.resourceFilesPath + "/Sounds/sound_calm.wav");
            // Up to 200 rounds, waiting until the downloaded cyan saber and calm sound files are
            // non-empty and the backgrounds number two.
            for (int i = 0; i < 200 && !(cyan.length() > 0 && calm.length() > 0
                    && MainActivity.db.getBackgrounds().size() == 2); i++) {
                idle();
                Thread.sleep(50);
            }
            assertTrue(cyan.length() > 0 && calm.length() > 0);
            // A downloaded saber is stored with the absolute path of its file as url.
            assertEquals(cyan.getAbsolutePath(), MainActivity.db.getSaber("saber_cyan.png").url);
            assertTrue(names(MainActivity.db.getSabers()).contains("saber_green.png"));
            assertEquals(List.of("bg_dark_red.png", "bg_stars.png"), names(MainActivity.db.getBackgrounds()));
            assertEquals(List.of("default", "sound_calm.wav"), names(MainActivity.db.getBackgroundSounds()));
            assertFalse(blue.exists());
        } finally {
            server.destroy();
        }
    }
}
