/*
 * Robolectric tests that drive SampleBleService through the IRemoteService binder it returns from
 * onBind, using the same calls an outside caller would make. Each test starts the server and band
 * objects, creates the service, binds it and registers a recording callback with credentials that
 * the licence check refuses. Tests that need a working link call band.connect(service) or take a
 * checked caller from band.behindCheck(service). Every SDK callback is logged into one shared list
 * as its method name followed by its arguments. Tests poll that list through last and count inside
 * BandStandIn.runUntil, or inside download while FTP work is running.
 */
package com.lanratra.ibraceletplus.aigoband;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;

import com.lanratra.ibraceletplus.aigoband.ota.Uuid;
import com.lanratra.ibraceletplus.aigoband.service.SampleBleService;
import com.meltelio.sdk.ble.keepfit.aidl.IRemoteService;
import com.meltelio.sdk.ble.keepfit.aidl.IServiceCallback;
import com.meltelio.sdk.ble.keepfit.service.Ota;
import com.meltelio.sdk.ble.keepfit.service.bean.SampleGattAttributes;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.band.BandStandIn;
import stubs.server.ServerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's calls that no screen makes, run through the bound service's IRemoteService as a caller would: the caller
 * registers its callback with its own credentials (registerCallback2, refused by the licence check), the band is
 * connected behind the check, and each call's frames reach the band stand-in and its answers reach the callback.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SdkCallsTest {
    /**
     * The Robolectric application. It provides the system services (Bluetooth, connectivity,
     * Wi-Fi) that the assertions inspect through shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** Every callback the SDK made: the method name, then its arguments. */
    private final List<Object[]> calls = new CopyOnWriteArrayList<>();
    /**
     * Dynamic proxy that implements every IServiceCallback method by recording it. A handler must
     * not return null for a primitive return type, because the proxy would throw a
     * NullPointerException when unboxing. That is why int methods get 0, boolean methods get false
     * and all others get null.
     */
    private final IServiceCallback callback = (IServiceCallback) Proxy.newProxyInstance(IServiceCallback.class.getClassLoader(),
            new Class<?>[]{IServiceCallback.class}, (proxy, m, args) -> {
                // Proxy passes args as null, not as an empty array, for methods with no
                // parameters. For such a method the entry is just the name, so call[1] would be
                // out of range.
                Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                call[0] = m.getName();
                if (args != null) {
                    System.arraycopy(args, 0, call, 1, args.length);
                }
                // The list is copy-on-write because callbacks can arrive on service threads while
                // last or count iterates it. Iteration works on a snapshot, so a concurrent add
                // never throws ConcurrentModificationException.
                calls.add(call);
                return m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null;
            });
    /**
     * Set up again for each test in bind, so no band, service or binder state carries over between
     * tests.
     */
    private BandStandIn band;
    private SampleBleService service;
    private IRemoteService binder;

    /**
     * The order matters: the server starts first, then the band is created, then the service is
     * created and bound, and only then is the callback registered. Registering last means the
     * licence result is recorded by this test's proxy.
     */
    @Before
    public void bind() throws Exception {
        ServerStandIn.start();
        band = new BandStandIn(app, "AigoBand", "C0:11:22:33:44:77", 11);
        service = Robolectric.buildService(SampleBleService.class).create().get();
        // onBind is called directly rather than through a real bind, and asInterface wraps the
        // returned IBinder as the caller-side interface.
        binder = IRemoteService.Stub.asInterface(service.onBind(new Intent(app, SampleBleService.class)));
        binder.registerCallback2(callback, "vid-7", "app-7", "secret-7");
    }

    /**
     * Unregisters the proxy so a service that outlives the test stops delivering callbacks to it.
     */
    @After
    public void unbind() throws Exception {
        binder.unregisterCallback(callback);
    }

    @Test
    public void registerCallback2IsRefusedByTheLicenceCheckAndSoAreConnectAndScan() throws Exception {
        // The licence answer can take a while, so this waits up to 20 seconds. Index 1 is the
        // callback's first argument, the result code.
        assertTrue(BandStandIn.runUntil(() -> last("onAuthSdkResult") != null, 20000));
        int refused = (int) last("onAuthSdkResult")[1];
        assertEquals(ServerStandIn.LICENCE_REFUSED, refused);
        // isAuthrize, connectBt, scanDevice and setScanMode all return that same refusal code to
        // an unchecked caller.
        assertEquals(refused, binder.isAuthrize());
        assertEquals(refused, binder.connectBt(band.name, band.address));
        assertEquals(refused, binder.scanDevice(true));
        assertEquals(refused, binder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY));
        // With the refusal in place, no BLE scan was started and no GATT link was opened to the
        // band's address.
        assertTrue(shadowOf(app.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner())
                .getActiveScans().isEmpty());
        assertTrue(shadowOf(app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(band.address))
                .getBluetoothGatts().isEmpty());
    }

    @Test
    public void scanModeConnectedDeviceAndCloseConnection() throws Exception {
        // The low-power mode is set through the unchecked binder before the link is made. The
        // assertion below reads it back from the scan that the checked caller starts.
        binder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
        band.connect(service);
        IRemoteService caller = band.behindCheck(service);
        caller.scanDevice(true);
        ShadowBluetoothLeScanner scanner = shadowOf(app.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner());
        // get(0) is the first active scan, the one scanDevice(true) just started.
        assertEquals(ScanSettings.SCAN_MODE_LOW_POWER, scanner.getActiveScans().get(0).scanSettings().getScanMode());
        caller.scanDevice(false);

        assertEquals(band.address, binder.getConnectedDevice());
        binder.closeConnection();
        // The wait's own result is not asserted. The next line checks that the last connect state
        // reported is 0.
        BandStandIn.runUntil(() -> last("onConnectStateChanged") != null && (int) last("onConnectStateChanged")[1] == 0, 5000);
        assertEquals(0, last("onConnectStateChanged")[1]);
        assertFalse(binder.isConnectBt());
        assertNull(binder.getConnectedDevice());
        // and the caller can link it again
        caller.connectBt(band.name, band.address);
        // After closeConnection the checked caller can connect again, and within 10 seconds the
        // binder reports the band's address as connected.
        assertTrue(BandStandIn.runUntil(() -> binder.isConnectBt() && band.address.equals(binder.getConnectedDevice()), 10000));
    }

    @Test
    public void setUuidMapsAndNotifiesExtraCharacteristicsForWriteCharacteristic() throws Exception {
        String memory = Uuid.SPOTA_MEM_DEV_UUID.toString(), status = Uuid.SPOTA_SERV_STATUS_UUID.toString();
        // setUuid is given the status characteristic as notify and the memory characteristic as
        // write. It is called before connect, and the descriptor read below comes from the link
        // that connect opens.
        binder.setUuid(new String[]{status}, new String[]{memory}, true);
        band.connect(service);
        List<BluetoothGatt> links = shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()
                .getRemoteDevice(band.address)).getBluetoothGatts();
        // The shadow keeps every GATT opened to this address, so the last entry is the link just
        // made.
        BluetoothGatt gatt = links.get(links.size() - 1);
        BluetoothGattDescriptor notify = gatt.getService(Uuid.SPOTA_SERVICE_UUID).getCharacteristic(Uuid.SPOTA_SERV_STATUS_UUID)
                .getDescriptor(java.util.UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, notify.getValue());

        // a raw command on TX is answered as any other: the battery
        binder.writeCharacteristic(SampleGattAttributes.HJT_IBRACELETPLUS_TX, Arrays.copyOf(new byte[]{0x0B}, 20));
        assertTrue(BandStandIn.runUntil(() -> last("onGetDeviceBatery") != null, 5000));
        assertEquals(band.battery, last("onGetDeviceBatery")[1]);
        // the extra characteristic: the band's memory word, its status notified back
        binder.writeCharacteristic(memory, new byte[]{0, 0, 0, 0x13});
        assertTrue(BandStandIn.runUntil(() -> last("onCharacteristicChanged") != null
                && status.equals(last("onCharacteristicChanged")[1]), 5000));
        // The four bytes {0, 0, 0, 0x13} arrive at the band as the word 0x13000000, so the lowest
        // byte is written first.
        assertEquals(0x13000000, band.suotaMemory);
        assertArrayEquals(new byte[]{0x10}, (byte[]) last("onCharacteristicChanged")[2]);
        // a characteristic it was not given is not written
        assertEquals(1, binder.writeCharacteristic(Uuid.SPOTA_GPIO_MAP_UUID.toString(), new byte[4]));
    }

    @Test
    public void aiSettingsReachTheBand() throws Exception {
        band.connect(service);
        binder.setAILang("en-US");
        binder.setAiChatState(true);
        binder.setChatgptContent(1, "The weather is fine today, 21 degrees.");
        binder.setAiConnectionMethod(2);
        binder.getDeviceSystemStateInfo();
        // The wait covers both callbacks because they come back separately. Index 1 is each
        // callback's first argument.
        assertTrue(BandStandIn.runUntil(() -> last("onNotifyAiConnectionMethod") != null
                && last("onNotifyDeviceSystemStateInfo") != null, 5000));
        assertEquals(2, last("onNotifyAiConnectionMethod")[1]);
        assertEquals(band.systemState, last("onNotifyDeviceSystemStateInfo")[1]);
        assertEquals("en-US", band.aiLanguage);
        assertEquals(1, band.aiChat);
        assertEquals(2, band.aiConnection);
        assertEquals("The weather is fine today, 21 degrees.", band.chatgptText);

        // the raw channel: the AI server link, an extra action, and the band's AI button coming back
        binder.connectAiServerNotification(true);
        binder.setAiExtraAction(6);
        // Both values arrive on the band's side, and no callback confirms them, so the wait polls
        // the band's fields.
        assertTrue(BandStandIn.runUntil(() -> band.aiServer && band.aiExtraAction == 6, 5000));
        band.aiAction(3);
        assertTrue(BandStandIn.runUntil(() -> last("onGetAiAction") != null, 5000));
        assertEquals(3, last("onGetAiAction")[1]);
    }

    @Test
    public void fileOtaSendsTheFileToTheBand() throws Exception {
        // A 300-byte image whose bytes vary. Each byte is (byte)(i * 7), so i = 40 gives 280,
        // which wraps to 24.
        byte[] firmware = new byte[300];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        File file = new File(app.getFilesDir(), "firmware.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(firmware);
        }
        band.connect(service);
        binder.startFileOta(Ota.MODE_FULL, file.getPath());
        // Waits up to 30 seconds for the band to apply the image. The band's copy must then match
        // byte for byte.
        assertTrue(BandStandIn.runUntil(() -> band.otaApplied, 30000));
        assertArrayEquals(firmware, band.otaFile);
        // subList(1, 3) takes the first two callback arguments: the progress state and 100
        // percent.
        assertEquals(Arrays.asList(Ota.STATE_PROGRESS, 100), Arrays.asList(last("onGetOtaUpdate")).subList(1, 3));
    }

    @Test
    public void eqWorshipOfflineSpeechAndFactoryTest() throws Exception {
        band.connect(service);
        int[] levels = {1, 2, 3, 4, 5, -1, -2, -3, -4, -5};
        // The third argument, 10, equals the number of levels passed in.
        binder.setEqInfo2(1, 2, 10, levels);
        assertTrue(BandStandIn.runUntil(() -> last("onSetEqInfo2") != null, 5000));
        // subList(1, 4) takes the first three arguments, which are echoed back unchanged. Argument
        // 4 is the levels array.
        assertEquals(Arrays.asList(1, 2, 10), Arrays.asList(last("onSetEqInfo2")).subList(1, 4));
        assertArrayEquals(levels, (int[]) last("onSetEqInfo2")[4]);
        binder.getEqInfo();
        assertTrue(BandStandIn.runUntil(() -> last("onGetEqInfo2") != null, 5000));
        assertArrayEquals(levels, (int[]) last("onGetEqInfo2")[4]);

        binder.setWorshipInfo(1, 15);
        binder.setOfflineSpeechRecognitionState(true);
        binder.startFactoryTestMode(true);
        // The three answers arrive independently, so the wait polls for all of them before any
        // assertion.
        assertTrue(BandStandIn.runUntil(() -> last("onGetWorshipTimesData") != null
                && last("onGetOfflineSpeechRecognitionMode") != null && last("onGetFactoryTestData") != null, 5000));
        assertEquals(Arrays.asList(1, 15), Arrays.asList(last("onGetWorshipInfo")).subList(1, 3));
        assertEquals(band.worshipTimes, last("onGetWorshipTimesData")[1]);
        assertEquals(1, last("onGetOfflineSpeechRecognitionMode")[1]);
        byte[] test = (byte[]) last("onGetFactoryTestData")[1];
        // test[0] is a byte and widens for the comparison, so this holds only if the first byte is
        // exactly 0x50.
        assertEquals(0x50, test[0]);
        assertEquals(band.battery, test[2]);
        assertTrue(band.factoryTest);
    }

    @Test
    public void accessPointJoinedAndTheBandsMediaFetchedOverFtp() throws Exception {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Places one 8×8 JPEG in the band's media directory. getMediaFileState should then report
        // a count of 1.
        try (FileOutputStream out = new FileOutputStream(new File(band.media, "IMG_0001.jpg"))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Started before the link so that the band's FTP address already answers when the sync
        // begins. The finally block stops it so port 21 is free for the next test.
        FtpServer ftp = ftpServer(band);
        try {
            band.connect(service);
            binder.getMediaFileState();
            assertTrue(BandStandIn.runUntil(() -> last("onGetDeviceFileState") != null, 5000));
            assertEquals(1, last("onGetDeviceFileState")[1]);

            binder.openWifiApMode();
            // the host's Wi-Fi: the SDK asks for the band's AP; the network comes up
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            // The SDK's request for the band's access point shows up as a registered network
            // callback. The SSID is read from the Wi-Fi network suggestion with its quotes
            // removed.
            assertTrue(BandStandIn.runUntil(() -> !shadowOf(connectivity).getNetworkCallbacks().isEmpty(), 5000));
            assertEquals(1, last("onNotifyDeviceWifiApState")[1]);
            assertEquals("AigoBand-4477", app.getSystemService(WifiManager.class).getNetworkSuggestions().get(0).getSsid().replace("\"", ""));
            Network network = ShadowNetwork.newInstance(7);
            // The host does not bring the network up by itself, so the test fires onAvailable on
            // every registered callback. The SDK should then bind the process to that network.
            for (ConnectivityManager.NetworkCallback c : shadowOf(connectivity).getNetworkCallbacks()) {
                c.onAvailable(network);
            }
            assertEquals(network, connectivity.getBoundNetworkForProcess());

            // The wait runs through download because the FTP task's broadcasts can trip the host's
            // "already finished" error. State 0 means not yet finished.
            assertTrue(download(() -> last("onNotifyFtpStateInfo") != null
                    && (int) last("onNotifyFtpStateInfo")[1] != 0 && band.mediaSynced, 30000));
            assertEquals(1, last("onNotifyFtpStateInfo")[1]);
            assertEquals(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, last("onNotifyNewMediaInfo")[1]);
            assertNotEquals("", last("onNotifyNewMediaInfo")[2]);
            // The band's media directory is empty after the fetch, so the file was removed from
            // the server.
            assertEquals(0, band.media.list().length);

            // the caller's own FTP call fetches the next one
            try (FileOutputStream out = new FileOutputStream(new File(band.media, "IMG_0002.jpg"))) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The count is taken before connectFtp so that exactly one new media callback can be
            // checked.
            int fetched = count("onNotifyNewMediaInfo");
            binder.connectFtp(band.ip, "bk7258", "123456", 21);
            assertTrue(download(() -> count("onNotifyNewMediaInfo") == fetched + 1 && band.media.list().length == 0, 30000));
        } finally {
            ftp.stop();
        }
    }

    @Test
    public void hotspotAndWifiScanAndAFailedDownloadEndsTheSync() throws Exception {
        band.connect(service);
        binder.scanWifi();
        // Two SSIDs are reported. Index 5 of the last one is the fifth argument of that callback.
        assertTrue(BandStandIn.runUntil(() -> count("onGetWifiSsid") == 2, 5000));
        assertEquals(2, last("onGetWifiSsidCount")[1]);
        assertEquals("Office-5G", last("onGetWifiSsid")[5]);

        binder.setWifiHotSpotInfo("Phone hotspot of the owner", "pass-12345");
        assertTrue(BandStandIn.runUntil(() -> last("onGetWifiState") != null, 5000));
        assertEquals("Phone hotspot of the owner", band.hotspotSsid);
        assertEquals("pass-12345", band.hotspotPassword);
        assertEquals(2, last("onGetWifiState")[1]);
        // no FTP server on the band: the download is tried again, then given up and the band told
        assertTrue(BandStandIn.runUntil(() -> last("onNotifyFtpStateInfo") != null && band.mediaSynced, 60000));
        assertEquals(-1, last("onNotifyFtpStateInfo")[1]);
    }

    /**
     * Runs the main looper while the FTP task works. The task sends ordered broadcasts from its own thread, and the host
     * (Robolectric) sets an ordered broadcast's pending result on the receiver at once, on that thread: when a second
     * broadcast comes before the looper has run the first, the receiver's onReceive runs for both and only the host's
     * finish() of the shared pending result complains afterwards ("Broadcast already finished").
     */
    private static boolean download(BandStandIn.Check check, long timeoutMs) throws Exception {
        // The deadline is fixed once. Each retry gets only the time that remains, so the swallowed
        // errors cannot stretch the total wait.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!check.holds() && System.currentTimeMillis() < end) {
            try {
                BandStandIn.runUntil(check, end - System.currentTimeMillis());
            } catch (IllegalStateException e) {
                // Only this exact message is tolerated, and looping resumes the looper after it.
                // Any other IllegalStateException still fails the test.
                if (!"Broadcast already finished".equals(e.getMessage())) {
                    throw e;
                }
            }
        }
        // The condition is read again at the end, so a timeout returns false rather than throwing.
        return check.holds();
    }

    private static FtpServer ftpServer(BandStandIn band) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // Listens on the band's address at port 21, the same host and port the tests pass to
        // connectFtp.
        listener.setServerAddress(band.ip);
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("bk7258");
        user.setPassword("123456");
        user.setHomeDirectory(band.media.getPath());
        // Without WritePermission the server refuses delete and store requests, and the media
        // directory would not empty as the tests expect.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    /**
     * Returns the most recent recorded call with this name, because later matches overwrite
     * earlier ones. It returns null if there is none, which the polling conditions test for.
     */
    private Object[] last(String name) {
        Object[] found = null;
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                found = call;
            }
        }
        return found;
    }

    /**
     * Counts the recorded calls with this name, so a test can wait for one more than a count taken
     * earlier.
     */
    private int count(String name) {
        int n = 0;
        for (Object[] call : calls) {
            n += call[0].equals(name) ? 1 : 0;
        }
        return n;
    }
}
