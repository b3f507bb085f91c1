/*
 * Robolectric tests that drive the app through the plug-in's actions, as the page calls them, and
 * check what reaches Android: the WeChat share screen and mini program request, permission
 * requests, the downloaded update and its installer intent, and the launcher icon aliases. WeChat
 * is absent, so the WeChat tests can only show that the SDK was handed a request and declined it.
 * Each test gets a fresh host, after the provider's cached roots are cleared.
 */
package cn.fenranor.h5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.fenranor.h5.wxapi.WXEntryActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Host host;

    @Before
    public void setUp() throws Exception {
        Host.clearFileProviderCache();
        host = new Host();
    }

    /** WeChat is absent, so the SDK declines each request it is handed. */
    private static boolean sdkDeclined() {
        // Matches the SDK's exact log text, so if the SDK rewords that message the WeChat tests
        // fail.
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.equals("sendReq failed for wechat app signature check failed"));
    }

    @Test
    public void shareReadsTheThumbnailHandsTheSdkItsRequestAndFinishes() throws Exception {
        // A local file URI lets the share read its three-byte thumbnail without a network.
        File thumbnail = File.createTempFile("thumb", ".png");
        Files.write(thumbnail.toPath(), new byte[] {1, 2, 3});
        host.call("xcxToShare", "0", "Title", thumbnail.toURI().toString(), "pages/index", "gh_1", "https://h5");
        // Builds the share screen from the intent the plug-in started; its onCreate then reads the
        // thumbnail on a worker thread.
        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class,
                shadowOf(host.activity).getNextStartedActivity()).setup().get();
        // await keeps running the main looper until the posted send runs and the screen finishes.
        assertTrue(Host.await(screen::isFinishing));
        assertTrue(sdkDeclined());
    }

    @Test
    public void miniProgramRequestReachesTheSdk() {
        MainActivity.launchMiniProgram(host.activity, "pages/course?id=1");
        assertTrue(sdkDeclined());
    }

    @Test
    public void permissionsAskedOnlyWhenMissing() throws Exception {
        host.call("checkPermission");
        // Nothing is granted yet, so all three are asked for, in the order Utils lists them.
        assertArrayEquals(new String[] {CAMERA, READ, WRITE},
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(host.activity.getApplication()).grantPermissions(CAMERA);
        host.call("checkPermission");
        assertArrayEquals(new String[] {READ, WRITE},
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);

        // Both hosts share the test's application, so CAMERA stays granted from above; with READ
        // and WRITE added nothing is missing, so no request is made.
        Host granted = new Host();
        shadowOf(granted.activity.getApplication()).grantPermissions(READ, WRITE);
        granted.call("checkPermission");
        assertNull(shadowOf(granted.activity).getLastRequestedPermission());
    }

    @Test
    public void updateDownloadsAndStartsTheInstaller() throws Exception {
        // Port 0 picks a free local port; the server answers the three bytes "APK" for /app.apk
        // only.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("APK".getBytes());
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            host.call("installAPK", base + "/app.apk");
            Intent[] install = new Intent[1];
            // The download runs on a worker thread and the installer starts from a posted task, so
            // the looper is run until an activity is started.
            assertTrue(Host.await(() -> (install[0] = shadowOf(host.activity).getNextStartedActivity()) != null));
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // Reading back through the content URI shows that the FileProvider maps it to the
            // downloaded file.
            try (InputStream in = host.activity.getContentResolver().openInputStream(install[0].getData())) {
                assertEquals("APK", new String(in.readAllBytes()));
            }

            // A path with no handler gets an error status, so the download fails, is logged, and
            // starts nothing.
            host.call("installAPK", base + "/missing.apk");
            assertTrue(Host.await(() -> ShadowLog.getLogsForTag("update").stream()
                    .anyMatch(log -> log.msg.startsWith("download failed"))));
            assertNull(shadowOf(host.activity).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void switchIconEnablesOneLauncherAlias() throws Exception {
        PackageManager packages = host.activity.getPackageManager();
        ComponentName defaultLogo = new ComponentName(host.activity, "cn.fenranor.h5.default_logo");
        ComponentName newLogo = new ComponentName(host.activity, "cn.fenranor.h5.new_logo");
        // Icon 1 enables the new alias and disables the default one; icon 2 reverses this.
        host.call("switchIcon", 1);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(newLogo));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(defaultLogo));
        host.call("switchIcon", 2);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(newLogo));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(defaultLogo));
    }
}
