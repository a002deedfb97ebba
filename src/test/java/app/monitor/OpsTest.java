/*
 * Drives OpDispatcher with op codes under Robolectric, each test asserting what one op answers.
 * The ops cover the package and version name, the data directory, asset copies, network requests
 * against a local HTTP server, monitor setup and events, and dispatcher errors; ChunkReader's
 * offset is also checked. setUp starts the SDK through CPManagerTest.start so the shared context
 * is set before any op runs. Monitor effects are checked through the stub monitor's log lines
 * under tag SDKMonitor.
 */
package app.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.bytedance.mobile.cpsdk.CPManagerTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OpsTest {
    /**
     * Its sdk aid is 7, which monitorEnableAndEvent looks for in the "init 7" log line.
     * monitorOpRules empties reportURLs to get a config that isEnabled refuses.
     */
    private static final String MONITOR_CONFIG = "{\"sdk_aid\":\"7\",\"host_aid\":\"8\",\"oversea\":false,"
            + "\"configURLs\":[\"https://config.invalid\"],\"reportURLs\":[\"https://report.invalid\"]}";

    private Application app;
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        CPManagerTest.start();
        app = RuntimeEnvironment.getApplication();
        // The network ops are expected to need INTERNET; networkNeedsInternetPermission denies it
        // again to get null.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // Answers each request with its method and body.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A GET carries no body, so fetch is expected to see "GET:".
            byte[] body = (exchange.getRequestMethod() + ":" + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Port 0 lets the system pick a free port, so the URL is built from the bound address
        // after start.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Every call here passes 0 and 0L for the two middle arguments; group and args are what the
     * ops vary on.
     */
    private static Object dispatch(int opcode, String group, Object args) {
        return OpDispatcher.dispatch(opcode, 0, 0L, group, args);
    }

    /**
     * Network ops answer an Object[] holding the status code and the body bytes, the shape
     * FallbackNetworkBridge returns.
     */
    private static void assertResponse(String body, Object response) {
        Object[] answer = (Object[]) response;
        assertEquals(200, answer[0]);
        assertEquals(body, new String((byte[]) answer[1]));
    }

    /**
     * ShadowLog keeps the Log calls made during the test, so this sees what the monitor stub
     * logged.
     */
    private static boolean logged(String part) {
        return ShadowLog.getLogsForTag("SDKMonitor").stream().anyMatch(item -> item.msg.contains(part));
    }

    @Test
    public void packageName() {
        // Op 65537 is expected to answer the application's package name.
        assertEquals("com.bytedance.mobile.cpsdk", dispatch(65537, null, null));
    }

    @Test
    public void versionName() {
        // The PackageManager shadow lets the test set versionName, which op 65538 must then
        // report.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.1";
        assertEquals("2.1", dispatch(65538, null, null));
    }

    @Test
    public void filesDir() {
        File dir = new File((String) dispatch(65539, null, null));
        // Op 65539 is expected to create a .msdata directory inside the files dir and answer its
        // path.
        assertEquals(new File(app.getFilesDir(), ".msdata"), dir);
        assertTrue(dir.isDirectory());
    }

    @Test
    public void copyAsset() throws Exception {
        File target = new File(app.getCacheDir(), "labels.txt");
        // Op 65540 takes the asset path as group and the target path as args. It answers true
        // after copying and false when the target is null.
        assertEquals(true, dispatch(65540, "model/labels.txt", target.getPath()));
        assertEquals("pass reject\n", new String(Files.readAllBytes(target.toPath())));
        assertEquals(false, dispatch(65540, "model/labels.txt", null));
    }

    @Test
    public void copyAssetDirectory() throws Exception {
        File target = new File(app.getCacheDir(), "model");
        // Copies each file of an asset directory into the target directory; an asset path that
        // does not exist answers false.
        assertTrue(AssetUtils.copyAssets(app, "model", target.getPath()));
        assertEquals("0.5\n", new String(Files.readAllBytes(new File(target, "weights.txt").toPath())));
        assertTrue(new File(target, "labels.txt").isFile());
        assertFalse(AssetUtils.copyAssets(app, "missing", new File(app.getCacheDir(), "x").getPath()));
    }

    @Test
    public void upload() {
        // Upload takes args as {bytes, url}; the echo shows a POST carrying those bytes.
        assertResponse("POST:abc", dispatch(196609, "upload", new Object[]{"abc".getBytes(), url}));
    }

    @Test
    public void fetch() {
        assertResponse("GET:", dispatch(196610, "fetch", url));
    }

    @Test
    public void post() {
        // For post the URL goes in as group, since FallbackNetworkBridge.post uses its label as
        // the address.
        assertResponse("POST:hello", dispatch(196611, url, "hello"));
    }

    @Test
    public void networkNeedsInternetPermission() {
        // hasPermissions must be false when any listed permission is missing; CAMERA is never
        // granted here.
        assertFalse(PermissionChecker.hasPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA));
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        assertNull(dispatch(196610, "fetch", url));
    }

    @Test
    public void monitorEnableAndEvent() {
        // Op 131073 takes the config JSON as group and answers "OK" once the monitor is set up.
        assertEquals("OK", dispatch(131073, MONITOR_CONFIG, null));
        assertTrue(logged("init 7"));
        // Event args are three JSON strings; the stub logs them as metrics, categories and extras,
        // in that order.
        dispatch(131074, "scan", new String[]{"{\"ms\":3}", "{}", "{}"});
        assertTrue(logged("event scan {\"ms\":3}"));
    }

    @Test
    public void requestsAreTimedThroughTheMonitor() {
        // The monitor is enabled first; the fetch is then expected to leave an SLA line with
        // status 200 in the log.
        dispatch(131073, MONITOR_CONFIG, null);
        dispatch(196610, "fetch", url);
        assertTrue(logged("sla fetch success 200"));
        // With the server stopped, the next fetch fails with an IOException, so the bridge answers
        // null and its timer records an API error.
        server.stop(0);
        assertNull(dispatch(196610, "fetch", url));
        assertTrue(logged("apiError fetch"));
    }

    @Test
    public void monitorOpRules() {
        // NoopMonitor answers null for all three ops, yet it still parses the event args: a
        // malformed first JSON string must throw.
        MonitorBase noop = new NoopMonitor();
        assertNull(noop.handle(131073, 0, 0L, MONITOR_CONFIG, null));
        assertNull(noop.handle(131074, 0, 0L, "scan", new String[0]));
        assertNull(noop.handle(131075, 0, 0L, "scan", null));
        try {
            noop.handle(131074, 0, 0L, "scan", new String[]{"{", "{}", "{}"});
            fail("malformed JSON was accepted");
        } catch (RuntimeException expected) {
        }
        // isEnabled is expected to be false for text that is not JSON and for a config with no
        // report URL.
        SdkMonitorBridge bridge = new SdkMonitorBridge();
        assertFalse(bridge.isEnabled("not json"));
        assertFalse(bridge.isEnabled(MONITOR_CONFIG.replace("[\"https://report.invalid\"]", "[]")));
    }

    @Test
    public void dispatcherRules() {
        OpDispatcher.register(900001, new NoopMonitor());
        try {
            OpDispatcher.register(900001, new NoopMonitor());
            fail("an op code was registered twice");
        } catch (RuntimeException expected) {
            // Registering the same code twice must throw; dispatching a code that was never
            // registered throws too.
            assertTrue(expected.getMessage().endsWith("had been register."));
        }
        try {
            dispatch(900002, null, null);
            fail("an unregistered op code was dispatched");
        } catch (RuntimeException expected) {
            assertEquals("op code 900002 is invalid", expected.getMessage());
        }
        // The event op expects an array, so a String here fails inside the handler; dispatch must
        // pass that on as a RuntimeException whose cause is the ClassCastException.
        try {
            dispatch(131074, "scan", "not an array");
            fail("a handler's failure was swallowed");
        } catch (RuntimeException expected) {
            assertTrue(expected.getCause() instanceof ClassCastException);
        }
    }

    @Test
    public void chunkReaderReadsAtOffsetPlus44() throws Exception {
        File file = new File(app.getCacheDir(), "chunk.bin");
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Byte 48 is header.offset 4 plus 44, where ChunkReader is expected to read.
            out.seek(48);
            out.writeLong(0x0102030405060708L);
        }
        BinaryParser.Header header = new BinaryParser.Header();
        header.offset = 4;
        header.entrySize = 16;
        try (FileChannel channel = FileChannel.open(file.toPath())) {
            // writeLong stores big-endian, so the big-endian read gives the value back and the
            // little-endian read gives its bytes reversed, 0x0807060504030201.
            header.bigEndian = true;
            assertEquals(0x0102030405060708L, new ChunkReader(new ByteSource(channel), header).value);
            header.bigEndian = false;
            assertEquals(0x0807060504030201L, new ChunkReader(new ByteSource(channel), header).value);
        }
    }
}
