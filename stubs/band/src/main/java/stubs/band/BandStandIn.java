// Stand-in for the fitness band (not the device itself): it lives on Robolectric's Bluetooth shadows, advertises as the band, answers the SDK's 20-byte frames from its own state and takes the OTA transfers.
package stubs.band;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lanratra.ibraceletplus.aigoband.ota.Uuid;
import com.meltelio.sdk.ble.keepfit.aidl.IRemoteService;
import com.meltelio.sdk.ble.keepfit.service.BluetoothLeService;
import com.meltelio.sdk.ble.keepfit.service.bean.SampleGattAttributes;
import com.meltelio.sdk.ble.keepfit.service.utils.CrcUtils;
import com.meltelio.sdk.ble.keepfit.service.utils.SharedPrefsHelper;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import static org.robolectric.Shadows.shadowOf;

/**
 * The band: it advertises (name, MAC, the F5FE service list and the "JY" manufacturer data with version, cid, did and
 * bind flags), serves its GATT service to every link the SDK opens once it has been connected behind the licence check
 * ({@link #connect}), and answers each command frame written to TX through notifications on RX. Its day history is a
 * seeded per-minute record (steps, sleep, heart rate, SpO2, temperature), so a test can compare what the app stored
 * with {@link #steps}, {@link #stepsToday} and the other readers. Everything it is sent stays readable in its fields.
 */
public class BandStandIn {
    private static final UUID TX = UUID.fromString(SampleGattAttributes.HJT_IBRACELETPLUS_TX);
    private static final UUID RX = UUID.fromString(SampleGattAttributes.HJT_IBRACELETPLUS_RX);
    private static final UUID CCC = UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);

    public final String name;
    public final String address;
    public final long seed;
    public int version = 100;
    public int cid = 0x0A01;
    public int did = 0x0B02;
    public int bindFlag = 0;
    public int bindState = 0;
    public int battery = 80;
    public boolean charging;
    /** Feature bytes of the 20 reply (bit i of byte k is flag 8k+i): weather, time, blood pressure, heart rate, sport, dials. */
    public byte[] features = {0x6E, (byte) 0xE8, 0x1B, (byte) 0xC7, 0x07, (byte) 0xBE, 0, 0, 0, 0, 0, 0};
    /** The band's record ends at the local minute it was made, its last walk with it. */
    public final long recordedUntil;

    /** Every frame written to the band, in order, and the latest one of each opcode (settings stored as sent). */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    public final Map<Integer, byte[]> latest = new ConcurrentHashMap<>();
    public volatile long clockLocal;
    public volatile long clockSetAt;
    public volatile int height, goal, hourFormat;
    public volatile boolean antiLost, cameraMode;
    public final Map<Integer, byte[]> alarms = new ConcurrentHashMap<>();
    public final Map<Integer, String> alarmTexts = new ConcurrentHashMap<>();
    /** Drink (1) and pill (2) reminders (31 frames) by kind. */
    public final Map<Integer, byte[]> reminders = new ConcurrentHashMap<>();
    public volatile String appId = "";
    public volatile byte[] deviceCode = new byte[18];
    /** Device mode frames (0E: OTA, low power, restart, factory reset) and the vibrations asked (04, 5 = find band). */
    public final List<byte[]> deviceModes = new CopyOnWriteArrayList<>();
    public final List<Integer> vibrations = new CopyOnWriteArrayList<>();
    /** Messages pushed by the phone: {category, title, content}. */
    public final List<String[]> notifications = new CopyOnWriteArrayList<>();
    public final Map<Integer, byte[]> weather = new ConcurrentHashMap<>();
    /** Bind handshake events the app sent (4B a b c). */
    public final List<byte[]> bindEvents = new CopyOnWriteArrayList<>();
    public volatile boolean heartRateOn, bloodPressureOn, temperatureOn, ecgOn, oxygenOn;
    /** What its sensors read while it measures: the pulse (14 samples) and the heart rate of its ECG waveform (2B). */
    public volatile int pulse = 75, ecgRate = 75;
    /** The sport the phone started (14 with a heart-rate mode in byte 5: 1 walk, 2 run, 3 ride …) and its steps so far (51). */
    public volatile int sportMode, sportSteps;
    private long ecgDue, ecgSent;
    /** The dial shown (34 reply); OTA mode (after 35 01/02 or 0E mode 1): the band then advertises its MAC as its name. */
    public volatile int dial = 1;
    public volatile boolean otaMode;
    /** Wi-Fi and media (54 frames): the phone hotspot it was given, its address there (this machine as the hosts file
     *  names it), the Wi-Fi networks it sees, its media folder (served over FTP by the test) and its sync. */
    public volatile String hotspotSsid = "", hotspotPassword = "", ip;
    public volatile boolean mediaSynced;
    public final List<String> nearbyWifi = new CopyOnWriteArrayList<>(Arrays.asList("HomeNet", "Office-5G"));
    public final java.io.File media;
    /** AI (54 0F/10/14, 4F), EQ (53), factory test (50): as the phone set them; the worship times the band reports (78 08). */
    public volatile String aiLanguage = "", chatgptText = "";
    public volatile boolean aiServer;
    public volatile int aiExtraAction, aiChat, aiConnection, worshipTimes = 5, systemState = 1;
    public volatile byte[] eq = new byte[18];
    public volatile boolean factoryTest;

    /** SDK OTA (F0-F3 frames on TX): the file received, whether its CRC matched, whether it was applied. */
    public volatile byte[] otaFile;
    public volatile boolean otaComplete, otaApplied;
    /** SUOTA transfer of the app's own OTA screens: the bytes received, the memory word and the reboot. */
    public final ByteArrayOutputStream suotaFile = new ByteArrayOutputStream();
    public volatile int suotaMemory;
    public volatile boolean suotaRebooted;

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Links answered, or settled because nobody answered them. */
    private final Set<BluetoothGatt> settled = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private volatile boolean answering;
    private volatile Link mainLink;
    private final List<byte[]> messagePackets = new ArrayList<>();
    private int suotaBlockSize, suotaBlockFill;
    private boolean ticking;

    public BandStandIn(Context context, String name, String address, long seed) {
        this.name = name;
        this.address = address;
        this.seed = seed;
        recordedUntil = (System.currentTimeMillis() / 1000 + zoneOffset()) / 60;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        shadowAdapter.setEnabled(true);
        shadowAdapter.setState(BluetoothAdapter.STATE_ON);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        try {
            ip = java.net.InetAddress.getByName("localhost").getHostAddress();
            media = java.nio.file.Files.createTempDirectory("band-media").toFile();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The advert: flags, the 16-bit service list F5FE, the "JY" manufacturer data and the name (the MAC in OTA mode). */
    public byte[] advert() {
        byte[] nameBytes = (otaMode ? address.replace(":", "") : name).getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[26 + 2 + nameBytes.length];
        byte[] head = {2, 1, 6, 3, 3, (byte) 0xF5, (byte) 0xFE, 18, (byte) 0xFF, 0x4A, 0x59};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(macBytes(), 0, record, 11, 6);
        putLe(record, 17, version, 2);
        putLe(record, 19, cid, 2);
        putLe(record, 21, did, 2);
        putLe(record, 23, bindFlag, 2);
        record[25] = (byte) bindState;
        record[26] = (byte) (nameBytes.length + 1);
        record[27] = 0x09;
        System.arraycopy(nameBytes, 0, record, 28, nameBytes.length);
        return record;
    }

    /** Advertises once to every running LE scan (and to scans started later). */
    public void advertise(int rssi) {
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advert()), rssi, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * Connects the service to the band behind the licence check: waits (running the main looper) until the check has
     * answered, ends the link attempts the band never answered (status 133, as Android reports them), then runs the
     * code the binder's connectBt runs once the check has passed, and waits until the link is ready for commands.
     */
    public void connect(BluetoothLeService service) throws Exception {
        final IRemoteService binder = IRemoteService.Stub.asInterface(service.onBind(new Intent()));
        if (!runUntil(() -> isRefused(binder), 20000)) {
            throw new IllegalStateException("the licence check did not answer");
        }
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            if (settled.add(gatt)) {
                shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            }
        }
        aim(service, name, address);
        // as a phone does, an attempt the service's own threads cut short is made again
        for (int attempt = 0; attempt < 4; attempt++) {
            // a link attempt the service made to the address before the band was there never answers: Android ends
            // it with status 133, and the service may try again
            Field stray = BluetoothLeService.class.getDeclaredField("bluetoothGatt");
            stray.setAccessible(true);
            BluetoothGatt gatt = (BluetoothGatt) stray.get(service);
            if (gatt != null && !shadowOf(device).getBluetoothGatts().contains(gatt) && settled.add(gatt)) {
                Field callback = BluetoothLeService.class.getDeclaredField("gattCallback");
                callback.setAccessible(true);
                ((BluetoothGattCallback) callback.get(service)).onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                ShadowLooper.idleMainLooper();
            }
            call(service, "reconnectDevice", new Class<?>[]{boolean.class}, false);
            if (runUntil(() -> mainLink != null && binder.isConnectBt(), 5000)) {
                return;
            }
        }
        throw new IllegalStateException("the service did not connect to the band");
    }

    /**
     * The service's binder as the app holds it, for tests that begin behind the licence check: the three calls the
     * check refuses (connectBt, scanDevice, setOption) run the service's code that follows the check; every other call
     * goes to the binder unchanged. The check itself still answers as before (isAuthrize stays refused).
     */
    public IRemoteService behindCheck(final BluetoothLeService service) {
        final IRemoteService binder = IRemoteService.Stub.asInterface(service.onBind(new Intent()));
        return (IRemoteService) java.lang.reflect.Proxy.newProxyInstance(IRemoteService.class.getClassLoader(),
                new Class<?>[]{IRemoteService.class}, (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "connectBt":
                            aim(service, args[0], args[1]);
                            call(service, "reconnectDevice", new Class<?>[]{boolean.class}, false);
                            return 200;
                        case "scanDevice":
                            call(service, "scanLeDevice", new Class<?>[]{boolean.class}, args[0]);
                            return 200;
                        case "setOption":
                            return call(service, "applyOption", new Class<?>[]{com.meltelio.sdk.ble.keepfit.aidl.BleClientOption.class}, args[0]);
                        default:
                            try {
                                return m.invoke(binder, args);
                            } catch (java.lang.reflect.InvocationTargetException e) {
                                throw e.getCause();
                            }
                    }
                });
    }

    /** What connectBt does after the check before it links: the device to link, kept, and the service's state reset. */
    private void aim(BluetoothLeService service, Object deviceName, Object deviceAddress) throws Exception {
        answering = true;
        set(service, "userDisconnected", false);
        set(service, "connectionState", -1);
        set(service, "deviceName", deviceName);
        set(service, "deviceAddress", deviceAddress);
        SharedPrefsHelper.put("DEVICE_NAME", deviceName);
        SharedPrefsHelper.put("DEVICE_ADDRESS", deviceAddress);
        set(service, "autoConnect", true);
    }

    private static Object call(BluetoothLeService service, String name, Class<?>[] types, Object... args) throws Exception {
        Method method = BluetoothLeService.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(service, args);
    }

    private static boolean isRefused(IRemoteService binder) {
        try {
            return binder.isAuthrize() != 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper (and its clock) in small steps until the condition holds or the real time runs out. */
    public static boolean runUntil(Check check, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        return true;
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    private static void set(Object target, String field, Object value) throws Exception {
        Field f = BluetoothLeService.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    // ---------------------------------------------------------------- GATT

    private void onNewGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SampleGattAttributes.HJT_IBRACELETPLUS_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(TX, BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(characteristic(RX, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        service.addCharacteristic(characteristic(UUID.fromString(SampleGattAttributes.RAW_DATA_TX), BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(characteristic(UUID.fromString(SampleGattAttributes.RAW_DATA_RX), BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        BluetoothGattService suota = new BluetoothGattService(Uuid.SPOTA_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        suota.addCharacteristic(characteristic(Uuid.SPOTA_MEM_DEV_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE));
        suota.addCharacteristic(characteristic(Uuid.SPOTA_GPIO_MAP_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE));
        suota.addCharacteristic(characteristic(Uuid.SPOTA_MEM_INFO_UUID, BluetoothGattCharacteristic.PROPERTY_READ));
        suota.addCharacteristic(characteristic(Uuid.SPOTA_PATCH_LEN_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE));
        suota.addCharacteristic(characteristic(Uuid.SPOTA_PATCH_DATA_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        suota.addCharacteristic(characteristic(Uuid.SPOTA_SERV_STATUS_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        for (BluetoothGattService s : new BluetoothGattService[]{service, suota}) {
            shadow.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                shadow.allowCharacteristicNotification(c);
            }
        }
        Link link = new Link(gatt, shadow.getGattCallback(), service, suota);
        shadow.setGattCallback(link);
        if (answering) {
            settled.add(gatt);
            // answered once connectGatt has returned the link to its caller
            main.post(() -> shadowOf(gatt).notifyConnection(address));
        }
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        int permissions = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, permissions);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    /** One link: passes every event on to the caller's callback and sees each written frame. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback sdk;
        final BluetoothGattService service, suota;

        Link(BluetoothGatt gatt, BluetoothGattCallback sdk, BluetoothGattService service, BluetoothGattService suota) {
            this.gatt = gatt;
            this.sdk = sdk;
            this.service = service;
            this.suota = suota;
        }

        /** Runs on the main looper: a whole reply goes out in one turn, before the SDK's deferred end of it runs. */
        void notify(BluetoothGattCharacteristic characteristic, List<byte[]> frames) {
            for (byte[] frame : frames) {
                characteristic.setValue(frame);
                sdk.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            sdk.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            sdk.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            sdk.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            final UUID uuid = c.getUuid();
            final byte[] value = c.getValue().clone();
            // the band works on the main looper, as the SDK parses there
            main.post(() -> receive(this, uuid, value));
            sdk.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            sdk.onCharacteristicChanged(g, c);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getCharacteristic().getUuid().equals(RX)) {
                mainLink = this;
            }
            sdk.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            sdk.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            sdk.onMtuChanged(g, mtu, status);
        }
    }

    private void receive(Link link, UUID uuid, byte[] value) {
        if (uuid.equals(TX)) {
            received.add(value);
            int op = value[0] & 0xff;
            if (op >= 0xF0 && op <= 0xF3) {
                otaFrame(value);
            } else {
                latest.put(op, value);
                link.notify(link.service.getCharacteristic(RX), answer(link, value));
            }
        } else if (uuid.equals(Uuid.SPOTA_MEM_DEV_UUID) || uuid.equals(Uuid.SPOTA_GPIO_MAP_UUID)
                || uuid.equals(Uuid.SPOTA_PATCH_LEN_UUID) || uuid.equals(Uuid.SPOTA_PATCH_DATA_UUID)) {
            Integer status = suota(uuid, value);
            if (status != null) {
                List<byte[]> frames = new ArrayList<>();
                frames.add(new byte[]{(byte) (int) status});
                link.notify(link.suota.getCharacteristic(Uuid.SPOTA_SERV_STATUS_UUID), frames);
            }
        } else {
            received.add(value);
            if (uuid.toString().equals(SampleGattAttributes.RAW_DATA_TX) && value[0] == 1) {
                aiServer = value[8] == 2;
            } else if (uuid.toString().equals(SampleGattAttributes.RAW_DATA_TX) && value[0] == 4) {
                aiExtraAction = value[8];
            }
        }
    }

    /** The band's AI button: its action goes out on the raw channel (01 … action) while the AI server link is on. */
    public void aiAction(int action) {
        Link link = mainLink;
        if (aiServer) {
            byte[] f = frame(0x01, 0, 1, 0, 1, 0, 1, 0, action);
            link.notify(link.service.getCharacteristic(UUID.fromString(SampleGattAttributes.RAW_DATA_RX)), Collections.singletonList(f));
        }
    }

    // ---------------------------------------------------------------- commands

    private List<byte[]> answer(Link link, byte[] v) {
        List<byte[]> out = new ArrayList<>();
        int op = v[0] & 0xff;
        switch (op) {
            case 0x01:
                clockLocal = le(v, 1, 4);
                clockSetAt = System.currentTimeMillis() / 1000;
                out.add(frame(0x01));
                break;
            case 0x02:
                height = v[2] & 0xff;
                out.add(frame(0x02));
                break;
            case 0x03:
                out.add(currentActivity());
                break;
            case 0x04:
                vibrations.add((int) v[1]);
                out.add(frame(0x04));
                break;
            case 0x05:
                antiLost = v[1] != 0;
                out.add(frame(0x05));
                break;
            case 0x07:
                cameraMode = v[1] != 0;
                out.add(frame(0x07));
                break;
            case 0x0B:
                out.add(frame(0x0B, battery, charging ? 1 : 0));
                break;
            case 0x0C:
                out.add(deviceInfo());
                break;
            case 0x0D:
                alarms.put((int) v[1], v);
                out.add(frame(0x0D));
                break;
            case 0x1C:
                alarmTexts.put(v[1] & 0x0f, text(v, 2));
                out.add(frame(0x1C));
                break;
            case 0x0E:
                deviceModes.add(v);
                otaMode |= v[1] == 0x12;
                out.add(frame(0x0E));
                break;
            case 0x34: {
                byte[] f = frame(0x34);
                putLe(f, 1, cid, 2);
                putLe(f, 3, did, 2);
                putLe(f, 5, version, 2);
                putLe(f, 7, dial, 2);
                putLe(f, 9, 1, 2);
                f[12] = 1;
                out.add(f);
                break;
            }
            case 0x35: case 0x36: case 0x41:
                otaMode |= op == 0x35 && (v[1] == 1 || v[1] == 2);
                out.add(frame(op));
                break;
            case 0x42:
                out.add(frame(0x42, 0, 0, 0, dial));
                break;
            case 0x10:
                history(out, day(v[1]));
                if (v[1] == 0) {
                    out.add(currentActivity());
                }
                break;
            case 0x12:
                message(v, out);
                break;
            case 0x14:
                heartRateOn = true;
                sportSteps = sportMode == 0 ? 0 : sportSteps;
                sportMode = v[5];
                out.add(heartSample());
                break;
            case 0x15:
                heartRateOn = false;
                sportMode = 0;
                out.add(frame(0x15));
                break;
            case 0x16:
                heartHistory(out, day(v[1]));
                break;
            case 0x1A:
                goal = (int) le(v, 1, 4);
                out.add(frame(0x1A));
                break;
            case 0x1D:
                hourFormat = v[1];
                out.add(frame(0x1D));
                break;
            case 0x1E:
                deviceCode = Arrays.copyOfRange(v, 1, 19);
                out.add(frame(0x1E));
                break;
            case 0x1F: {
                byte[] f = frame(0x1F);
                System.arraycopy(deviceCode, 0, f, 1, 18);
                out.add(f);
                break;
            }
            case 0x20: {
                byte[] f = frame(0x20);
                System.arraycopy(features, 0, f, 1, 12);
                out.add(f);
                break;
            }
            case 0x22:
                weather.put((int) v[1], v);
                break;
            case 0x23:
                bloodPressureOn = v[1] != 0;
                out.add(frame(0x23));
                break;
            case 0x25:
                multiSport(out, day(v[1]));
                break;
            case 0x2A:
                ecgOn = v[1] != 0;
                ecgDue = ecgSent = 0;
                out.add(frame(0x2A, 1));
                break;
            case 0x08: case 0x09: case 0x19: case 0x1B: case 0x21: case 0x26:
            case 0x30: case 0x31: case 0x32: case 0x33: case 0x44:
                if (op == 0x31) {
                    reminders.put((int) v[9], v);
                }
                out.add(frame(op));
                break;
            case 0x37:
                temperatureOn = v[1] != 0;
                out.add(frame(0x37, v[1]));
                break;
            case 0x39:
                temperatureHistory(out, day(v[1]));
                break;
            case 0x3E:
                oxygenOn = v[1] != 0;
                out.add(frame(0x3E, 1));
                break;
            case 0x40:
                // fifteen minutes a frame where there are readings, always ending with the 23:45 frame
                quarters(out, day(v[1]), 0x40, this::oxygen);
                break;
            case 0x48:
                appId = text(v, 1);
                break;
            case 0x4F:
                chatgptText = (v[2] == 1 ? "" : chatgptText) + (v[2] == (byte) 0xFF ? "" : text(v, 3));
                break;
            case 0x50:
                factoryTest = v[1] != 0;
                out.add(frame(0x50, v[1], battery, version & 0xff, version >> 8));
                break;
            case 0x53: {
                if (v[1] == 0) {
                    eq = Arrays.copyOfRange(v, 2, 20);
                }
                byte[] f = frame(0x53, v[1]);
                System.arraycopy(eq, 0, f, 2, 18);
                out.add(f);
                break;
            }
            case 0x54:
                wifi(v, out);
                break;
            case 0x78:
                if (v[1] == 3) {
                    out.add(frame(0x78, 3, v[2]));
                } else if (v[1] == 7) {
                    out.add(frame(0x78, 7, v[2], v[3]));
                    out.add(frame(0x78, 8, worshipTimes));
                }
                break;
            case 0x4B:
                bindEvents.add(v);
                if (v[1] == 1) {
                    out.add(frame(0x4B, 2, 0));
                } else if (v[1] == 4) {
                    out.add(frame(0x4B, 4, 0));
                } else if (v[1] == 5) {
                    out.add(frame(0x4B, 3, 0));
                }
                break;
            default:
                break;
        }
        if (heartRateOn || bloodPressureOn || temperatureOn || ecgOn || oxygenOn) {
            startLive(link);
        }
        return out;
    }

    /** 54: hotspot SSID/password pieces (joined once the last password piece is in: 54 04 02 and its address), media
     *  count (06), sync done (07), Wi-Fi scan (09 count, 0a one SSID each), AI chat/language, system state (12),
     *  its own AP (13, then its address there), AI connection method (14). */
    private void wifi(byte[] v, List<byte[]> out) {
        switch (v[1]) {
            case 0x01: case 0x02: {
                String piece = text(v, 3);
                if (v[1] == 1) {
                    hotspotSsid = ((v[2] & 0x7f) == 0 ? "" : hotspotSsid) + piece;
                } else {
                    hotspotPassword = ((v[2] & 0x7f) == 0 ? "" : hotspotPassword) + piece;
                    if ((v[2] & 0x80) != 0) {
                        out.add(address());
                    }
                }
                break;
            }
            case 0x05: {
                String[] files = media.list();
                byte[] f = frame(0x54, 0x06);
                putLe(f, 2, files == null ? 0 : files.length, 4);
                out.add(f);
                break;
            }
            case 0x07:
                mediaSynced = true;
                break;
            case 0x08:
                out.add(frame(0x54, 0x09, nearbyWifi.size()));
                for (int i = 0; i < nearbyWifi.size(); i++) {
                    byte[] ssid = nearbyWifi.get(i).getBytes(StandardCharsets.UTF_8);
                    byte[] f = frame(0x54, 0x0A, 0x80 | i, -50 - 5 * i);
                    System.arraycopy(ssid, 0, f, 4, Math.min(16, ssid.length));
                    out.add(f);
                }
                break;
            case 0x0F:
                aiChat = v[2];
                break;
            case 0x10:
                aiLanguage = text(v, 2);
                break;
            case 0x11:
                out.add(frame(0x54, 0x12, systemState));
                break;
            case 0x13:
                out.add(frame(0x54, 0x13, v[2]));
                if (v[2] == 1) {
                    out.add(address());
                }
                break;
            case 0x14:
                aiConnection = v[2];
                out.add(frame(0x54, 0x14, v[2]));
                break;
            default:
                break;
        }
    }

    /** 54 04 02 a b c d: on Wi-Fi, at this address. */
    private byte[] address() {
        byte[] f = frame(0x54, 0x04, 0x02);
        String[] parts = ip.split("\\.");
        for (int i = 0; i < 4; i++) {
            f[3 + i] = (byte) Integer.parseInt(parts[i]);
        }
        return f;
    }

    /** A frame the band sends on its own: a button action (06 a), a wake-up (22), the phone volume asked (49), classic-Bluetooth
     *  info (45 …), the end of a measurement (27 heart rate, 28 blood pressure, 3b 00 temperature). */
    public void push(int op, int... values) {
        Link link = mainLink;
        List<byte[]> frames = new ArrayList<>();
        frames.add(frame(op, values));
        link.notify(link.service.getCharacteristic(RX), frames);
    }

    private void message(byte[] v, List<byte[]> out) {
        int total = v[1], index = v[2];
        if (index == 1) {
            messagePackets.clear();
        }
        messagePackets.add(v);
        if (index == total && messagePackets.size() == total) {
            StringBuilder content = new StringBuilder();
            for (int i = 2; i < total; i++) {
                content.append(text(messagePackets.get(i), 3));
            }
            notifications.add(new String[]{String.valueOf(messagePackets.get(0)[4]),
                    total > 1 ? text(messagePackets.get(1), 3) : "", content.toString()});
            out.add(frame(0x12, 1, total));
        }
    }

    private byte[] deviceInfo() {
        byte[] f = frame(0x0C);
        putLe(f, 1, version, 2);
        System.arraycopy(macBytes(), 0, f, 3, 6);
        putLe(f, 9, cid, 2);
        putLe(f, 11, did, 2);
        long[] tokens = new long[15];
        for (int i = 0; i < 15; i++) {
            tokens[i] = f[i + 1] & 0xff;
        }
        putLe(f, 16, (int) CrcUtils.computeCrc(1247391573L, tokens), 4);
        return f;
    }

    private byte[] currentActivity() {
        int steps = 0, minutes = 0;
        for (long m = localNow() / 86400 * 1440; m < recordedUntil; m++) {
            int walked = steps(m);
            steps += walked;
            minutes += walked > 0 ? 1 : 0;
        }
        byte[] f = frame(0x03);
        putLe(f, 1, (int) localNow(), 4);
        putLe(f, 5, steps, 4);
        putLe(f, 9, steps * 7 / 10, 4);
        putLe(f, 13, steps / 25, 4);
        putLe(f, 17, minutes, 3);
        return f;
    }

    private byte[] heartSample() {
        byte[] f = frame(0x14);
        putLe(f, 1, (int) localNow(), 4);
        f[5] = (byte) pulse;
        return f;
    }

    // ---------------------------------------------------------------- live samples

    private void startLive(final Link link) {
        if (ticking) {
            return;
        }
        ticking = true;
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<byte[]> frames = new ArrayList<>();
                long minute = localNow() / 60;
                if (heartRateOn) {
                    frames.add(heartSample());
                }
                if (heartRateOn && sportMode != 0) {
                    // a run takes 3 steps a second, a ride none, other sports 2
                    sportSteps += sportMode == 2 ? 3 : sportMode == 3 ? 0 : 2;
                    byte[] f = frame(0x51);
                    putLe(f, 1, sportSteps, 4);
                    frames.add(f);
                }
                if (bloodPressureOn) {
                    frames.add(frame(0x24, 75, 118 + (int) (hash(minute, 8) % 10), 78, 97, 30));
                }
                if (temperatureOn) {
                    byte[] f = frame(0x38);
                    temperature(f, 1, minute);
                    frames.add(f);
                }
                if (oxygenOn) {
                    frames.add(frame(0x3F, 95 + (int) (hash(minute, 11) % 5)));
                }
                // ECG: 256 samples a second, 12 a frame (two 12-bit samples in three bytes), a flat baseline with
                // an R peak of 5 samples ecgRate times a minute
                for (ecgDue += ecgOn ? 256 : 0; ecgOn && ecgSent + 12 <= ecgDue; ecgSent += 12) {
                    byte[] f = frame(0x2B, 1);
                    for (int i = 0; i < 12; i += 2) {
                        int a = ecgSample(ecgSent + i), b = ecgSample(ecgSent + i + 1);
                        f[2 + 3 * i / 2] = (byte) a;
                        f[3 + 3 * i / 2] = (byte) ((a >> 8) | (b << 4));
                        f[4 + 3 * i / 2] = (byte) (b >> 4);
                    }
                    frames.add(f);
                }
                ticking = !frames.isEmpty();
                link.notify(link.service.getCharacteristic(RX), frames);
                if (ticking) {
                    main.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    private int ecgSample(long n) {
        return n * ecgRate % (256 * 60) < 5L * ecgRate ? 2648 : 2048;
    }

    // ---------------------------------------------------------------- history

    /** Steps recorded in one local minute (minutes since the epoch in the band's local time). */
    public int steps(long minute) {
        return walking(minute) ? 40 + (int) (hash(minute, 1) % 80) : 0;
    }

    /** Sleep value of a minute (from 02:00 to 03:00). */
    public int sleep(long minute) {
        int m = (int) (minute % 1440);
        return m >= 120 && m < 180 && minute < recordedUntil ? (hash(minute, 2) % 3 == 0 ? 0x63 : 0x28) : 0;
    }

    public int heartRate(long minute) {
        return walking(minute) ? 85 + (int) (hash(minute, 3) % 40) : 0;
    }

    public int oxygen(long minute) {
        return walking(minute) ? 95 + (int) (hash(minute, 4) % 5) : 0;
    }

    /** Today's steps: what its current-activity reply (03) reports. */
    public int stepsToday() {
        int total = 0;
        for (long m = localNow() / 86400 * 1440; m < recordedUntil; m++) {
            total += steps(m);
        }
        return total;
    }

    /** Two walks a day (a quarter hour each, morning and evening) and the last one, up to the end of the record. */
    private boolean walking(long minute) {
        if (minute >= recordedUntil) {
            return false;
        }
        long day = minute / 1440;
        int m = (int) (minute % 1440);
        int morning = (int) (28 + hash(day, 5) % 8) * 15, evening = (int) (68 + hash(day, 6) % 8) * 15;
        return (m >= morning && m < morning + 15) || (m >= evening && m < evening + 15)
                || minute >= recordedUntil - 15;
    }

    private long day(byte offset) {
        return localNow() / 86400 - offset;
    }

    /** 10 day: the sleep frames (11), then the step frames (10), one per quarter hour that holds data; 90 when none. */
    private void history(List<byte[]> out, long day) {
        quarters(out, day, 0x11, this::sleep);
        quarters(out, day, 0x10, this::steps);
        if (out.isEmpty()) {
            out.add(frame(0x90));
        }
    }

    /** A frame of op with the minutes' values for each quarter hour of the day that holds one (and for 40, the 23:45 one always). */
    private void quarters(List<byte[]> out, long day, int op, java.util.function.LongToIntFunction values) {
        for (long q = day * 96; q < day * 96 + 96; q++) {
            byte[] f = frame(op);
            boolean any = false;
            for (int i = 0; i < 15; i++) {
                int value = values.applyAsInt(q * 15 + i);
                f[5 + i] = (byte) value;
                any |= value > 0;
            }
            if (any || (op == 0x40 && q == day * 96 + 95)) {
                putLe(f, 1, (int) (q * 900), 4);
                out.add(f);
            }
        }
    }

    /** 16 day: the counters (f0, aa), then two minutes a frame (six samples each), or 16 ff when there are none. */
    private void heartHistory(List<byte[]> out, long day) {
        List<byte[]> data = new ArrayList<>();
        for (long m = day * 1440; m < day * 1440 + 1440; m += 2) {
            if (heartRate(m) == 0 && heartRate(m + 1) == 0) {
                continue;
            }
            byte[] f = frame(0x16, 0xA0);
            putLe(f, 2, (int) (m * 60), 4);
            putLe(f, 6, data.size(), 2);
            Arrays.fill(f, 8, 14, (byte) heartRate(m));
            Arrays.fill(f, 14, 20, (byte) heartRate(m + 1));
            data.add(f);
        }
        if (data.isEmpty()) {
            out.add(frame(0x16, 0xFF));
            return;
        }
        byte[] head = frame(0x16, 0xF0);
        putLe(head, 6, data.size(), 2);
        byte[] count = frame(0x16, 0xAA, data.size());
        putLe(count, 7, data.size(), 2);
        out.add(head);
        out.add(count);
        out.addAll(data);
    }

    /** 25 day: six minutes a frame, mode 1 (walk) with the steps; a frame of zeros when the day has none. */
    private void multiSport(List<byte[]> out, long day) {
        for (long m = day * 1440; m < day * 1440 + 1440; m += 6) {
            byte[] f = frame(0x25);
            boolean any = false;
            for (int i = 0; i < 6; i++) {
                int value = steps(m + i), mode = value > 0 ? 1 : 0;
                any |= value > 0;
                f[5 + 2 * i] = (byte) ((mode & 0x0f) | ((value & 0x0f) << 4));
                f[6 + 2 * i] = (byte) (value >> 4);
                f[17 + i / 2] |= (byte) (i % 2 == 0 ? mode & 0xf0 : (mode >> 4) & 0x0f);
            }
            if (any) {
                putLe(f, 1, (int) (m * 60), 4);
                out.add(f);
            }
        }
        if (out.isEmpty()) {
            byte[] f = frame(0x25);
            putLe(f, 1, (int) (day * 86400), 4);
            out.add(f);
        }
    }

    /** 39 day: three readings (surface, body, hundredths) five minutes apart a frame; b9 when none. */
    private void temperatureHistory(List<byte[]> out, long day) {
        for (long m = day * 1440; m < day * 1440 + 1440; m += 15) {
            if (!walking(m)) {
                continue;
            }
            byte[] f = frame(0x39);
            putLe(f, 1, (int) (m * 60), 4);
            for (int i = 0; i < 3; i++) {
                temperature(f, 5 + 4 * i, m + 5 * i);
            }
            out.add(f);
        }
        if (out.isEmpty()) {
            out.add(frame(0xB9));
        }
    }

    /** The surface and body temperatures of a minute in hundredths of a degree, two bytes each from offset. */
    private void temperature(byte[] f, int offset, long minute) {
        putLe(f, offset, 3300 + (int) (hash(minute, 9) % 100), 2);
        putLe(f, offset + 2, 3640 + (int) (hash(minute, 10) % 30), 2);
    }

    // ---------------------------------------------------------------- OTA

    private void otaFrame(byte[] v) {
        switch (v[0] & 0xff) {
            case 0xF0:
                otaFile = new byte[(int) le(v, 1, 4)];
                otaComplete = otaApplied = false;
                break;
            case 0xF1: {
                int offset = (int) le(v, 1, 2) * 17;
                if (otaFile != null && offset < otaFile.length) {
                    System.arraycopy(v, 3, otaFile, offset, Math.min(17, otaFile.length - offset));
                }
                break;
            }
            case 0xF2: {
                CRC32 crc = new CRC32();
                crc.update(otaFile);
                otaComplete = (int) crc.getValue() == (int) le(v, 3, 4);
                break;
            }
            default:
                otaApplied = otaComplete;
                break;
        }
    }

    /** One SUOTA write; returns the status the band notifies, if any. */
    private Integer suota(UUID uuid, byte[] v) {
        if (uuid.equals(Uuid.SPOTA_MEM_DEV_UUID)) {
            int word = (int) le(v, 0, 4);
            if (word == 0xfe000000) {
                return 0x02;
            } else if (word == 0xfd000000) {
                suotaRebooted = true;
                return null;
            }
            suotaMemory = word;
            suotaFile.reset();
            suotaRebooted = false;
            return 0x10;
        } else if (uuid.equals(Uuid.SPOTA_GPIO_MAP_UUID)) {
            // the pin map: nothing to answer
        } else if (uuid.equals(Uuid.SPOTA_PATCH_LEN_UUID)) {
            suotaBlockSize = (int) le(v, 0, 2);
            suotaBlockFill = 0;
        } else {
            suotaFile.write(v, 0, v.length);
            suotaBlockFill += v.length;
            if (suotaBlockFill >= suotaBlockSize) {
                suotaBlockFill = 0;
                return 0x02;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    /** The band's local clock in seconds: as set by the last 01 frame, else the phone's. */
    public long localNow() {
        long now = System.currentTimeMillis() / 1000;
        return clockSetAt == 0 ? now + zoneOffset() : clockLocal + now - clockSetAt;
    }

    private static long zoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    private long hash(long value, int salt) {
        long h = (value * 0x9E3779B97F4A7C15L) ^ (seed + salt * 0xBF58476D1CE4E5B9L);
        h ^= h >>> 31;
        h *= 0x94D049BB133111EBL;
        h ^= h >>> 29;
        return h & Long.MAX_VALUE;
    }

    private byte[] macBytes() {
        String[] parts = address.split(":");
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return mac;
    }

    private static byte[] frame(int op, int... values) {
        byte[] f = new byte[20];
        f[0] = (byte) op;
        for (int i = 0; i < values.length; i++) {
            f[1 + i] = (byte) values[i];
        }
        return f;
    }

    private static void putLe(byte[] f, int offset, int value, int length) {
        for (int i = 0; i < length; i++) {
            f[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private static long le(byte[] f, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (f[offset + i] & 0xff);
        }
        return value;
    }

    private static String text(byte[] f, int from) {
        int end = from;
        while (end < f.length && f[end] != 0) {
            end++;
        }
        return new String(f, from, end - from, StandardCharsets.UTF_8);
    }
}
