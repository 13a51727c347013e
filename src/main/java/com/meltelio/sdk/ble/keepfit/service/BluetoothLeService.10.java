package com.meltelio.sdk.ble.keepfit.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import android.util.Log;
import com.meltelio.sdk.ble.keepfit.aidl.ContactInfo;
import com.meltelio.sdk.ble.keepfit.aidl.ContactInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.ECardInfo;
import com.meltelio.sdk.ble.keepfit.aidl.ECardInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.IServiceCallback;
import com.meltelio.sdk.ble.keepfit.aidl.SmsRspInfo;
import com.meltelio.sdk.ble.keepfit.aidl.SmsRspInfoItem;
import com.meltelio.sdk.ble.keepfit.service.utils.ByteConverter;
import com.meltelio.sdk.ble.keepfit.service.utils.ScanRecordParser;
import com.meltelio.sdk.ble.keepfit.service.utils.SharedPrefsHelper;
import com.meltelio.sdk.ble.keepfit.service.utils.CommonUtils;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import lombok.SneakyThrows;

/**
 * Every command packet is a 20-byte array. Java zero-fills it, so any byte not set is sent as 0.
 */
public class BluetoothLeService extends Service {

	public static final String TAG = "BluetoothLeService";

	private String deviceAddress;
	private String deviceName;

	private int callbackDelayMs;

	private Handler mainHandler;

	private static Runnable connectTimeoutRunnable;
	private static final long CONNECT_TIMEOUT_MS = 15000L;

	protected IServiceCallback serviceCallback;

	private int defaultResult;

	private BluetoothManager bluetoothManager = null;

	private boolean debugLogEnabled = false;


	private int dataIndex;

	private boolean autoReconnect = true;

	private ArrayList<ArrayList<BluetoothGattCharacteristic>> characteristicGroups = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();

	private boolean closed = false;

	private long lastActivityTime = 0;
	private Ota ota;

	private boolean autoConnect = false;

	/**
	 * Any exception while handling a scan result, including a short scanRecord or a null scanName,
	 * is caught and only logged.
	 */
	private void onScanResult2(BluetoothDevice device, int rssi, byte[] scanRecord) {
		try {
			if (ScanRecordParser.isValidRecord(scanRecord, null, false)) {
				String name = ScanRecordParser.parseName(scanRecord);
				byte[] bytes = this.extractScanData(device.getAddress(), scanRecord);
				String scanName = name != null && !name.isEmpty() ? name : device.getName();
				if (serviceCallback != null && serviceCallback.asBinder().isBinderAlive()) {
					// Each pair is read high byte second, so bytes {0x34, 0x12} are shown as
					// "1234".
					String b0_1 = ByteConverter.byteToHex(bytes[1]) + ByteConverter.byteToHex(bytes[0]);
					String b2_3 = ByteConverter.byteToHex(bytes[3]) + ByteConverter.byteToHex(bytes[2]);
					String b4_5 = ByteConverter.byteToHex(bytes[5]) + ByteConverter.byteToHex(bytes[4]);
					String b6_7 = ByteConverter.byteToHex(bytes[7]) + ByteConverter.byteToHex(bytes[6]);
					String b8 = ByteConverter.byteToHex(bytes[8]);
					String battery = ByteConverter.byteToHex(scanRecord[5]) + ByteConverter.byteToHex(scanRecord[6]);
					serviceCallback.onScanCallback(scanName, device.getAddress(), rssi, b0_1,
							b2_3, b4_5, b6_7, b8, battery);
				}
				// In OTA mode a device is matched by its advertised name: the stored address
				// without colons when otaStarted, or deviceName when noMacFilter.
				if ((ota.otaStarted && scanName.equalsIgnoreCase(deviceAddress.replace(":", "")))
						|| (ota.noMacFilter && scanName.equalsIgnoreCase(deviceName))) {
					// 比对通过，可以立即OTA了
					logInfoSafely(TAG, "connect ota device " + device.getAddress());
					// Scanning is stopped before startOta, so this match cannot fire again for the
					// same device.
					scanLeDevice(false);
					String productCode = (String) SharedPrefsHelper.get("PRODUCT_CODE", "");
					String binPath = this.getApplicationContext().getExternalFilesDir(AppConfig.S).getPath() + "/" + productCode + AppConfig.Q;
					ota.startOta(Ota.MODE_FULL, binPath, device);
				}
				// Seeing the target address during a pending connect triggers reconnectDevice.
				if (connectInProgress && device.getAddress().equals(this.deviceAddress)) {
					reconnectDevice(false);
					logInfoSafely(TAG, "b133 reconnectDevice " + queuedCount + " times");
				}
			}

		} catch (Exception e) {
			logErrorSafely(TAG, "onLeScan " + e.toString());
		}
	}

	private int deviceState;

	/**
	 * Checked reflection exceptions are rethrown unchecked. getDeclaredField only finds fields
	 * declared on the runtime class itself, not inherited ones.
	 */
	@SneakyThrows
	public Object getFieldValue(Object instance, String fieldName) {
		Class<?> clazz = instance.getClass();
		Field field = clazz.getDeclaredField(fieldName);
		field.setAccessible(true);
		return field.get(instance);
	}

	private int getTimeZoneOffsetMs(long epochMs) {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis());
	}

	private boolean connectInProgress;

	private int queuedCount;

	private boolean otaRequested;

	private int timeOffset;

	private int sendIdleTime(int startHour, int startMin, int endHour, int endMin, int endIndicator) {
		if (!isServiceReady("setIdleTime"))
			return defaultResult;
		byte[] cmd = new byte[20];
		byte[] minutes = ByteConverter.intToBytes(startHour);
		cmd[0] = (byte) 0x08;
		cmd[1] = minutes[0];
		cmd[2] = minutes[1];
		cmd[3] = minutes[2];
		cmd[4] = minutes[3];
		cmd[5] = (byte) startMin;
		cmd[6] = (byte) endHour;
		cmd[7] = (byte) endMin;
		cmd[8] = (byte) endIndicator;
		writeBleCmd(cmd);
		return defaultResult;
	}

	private int sendSleepTime(int smartSleepFlag, int startHour, int startMin, int endHour, int endMin, int sleepQuality, int sleepTime, int awakeTime) {
		if (!isServiceReady("setSleepTime"))
			return defaultResult;
		byte[] cmd = new byte[20];
		cmd[0] = (byte) 0x09;
		cmd[1] = (byte) smartSleepFlag;
		cmd[2] = (byte) startHour;
		cmd[3] = (byte) startMin;
		cmd[4] = (byte) endHour;
		cmd[5] = (byte) endMin;
		cmd[6] = (byte) sleepQuality;
		cmd[7] = (byte) sleepTime;
		cmd[8] = (byte) awakeTime;
		writeBleCmd(cmd);
		return defaultResult;
	}

	/**
	 * For a type other than 1, 2 or 12, byte 0 stays 0.
	 */
	private int requestDataByDay(int type, int dayOffset) {
		if (!isServiceReady("getDataByDay2"))
			return defaultResult;
		byte[] cmd = new byte[20];
		if (type == 1) {
			cmd[0] = (byte) 0x10;
		} else if (type == 2) {
			cmd[0] = (byte) 0x16;
		} else if (type == 12) {
			cmd[0] = (byte) 0x39;
		}
		cmd[1] = (byte) dayOffset;
		writeBleCmd(cmd);
		return defaultResult;
	}

	private int sendAutoHeartMode(boolean enabled, int startHour, int startMin, int endHour, int endMin, int interval, int repeatDays) {
		if (!isServiceReady("setAutoHeartMode2"))
			return defaultResult;
		byte[] cmd = new byte[20];
		cmd[0] = (byte) 0x19;
		cmd[1] = (byte) startHour;
		cmd[2] = (byte) startMin;
		cmd[3] = (byte) endHour;
		cmd[4] = (byte) endMin;
		if (enabled) {
			cmd[5] = 0x01;
		} else {
			cmd[5] = 0x00;
		}
		cmd[6] = (byte) (interval % 255);
		cmd[7] = (byte) 0x01;
		writeBleCmd(cmd);
		return defaultResult;
	}

	private int sendHeartRateArea(boolean enabled, int lowerAlarm, int upperAlarm) {
		if (!isServiceReady("setHeartRateArea"))
			return defaultResult;
		byte[] cmd = new byte[20];
		cmd[0] = (byte) 0x26;
		cmd[1] = (byte) (enabled ? 1 : 0);
		cmd[2] = (byte) lowerAlarm;
		cmd[3] = (byte) upperAlarm;
		writeBleCmd(cmd);
		return defaultResult;
	}

	private int sendDeviceCode(byte[] deviceCode) {
		if (!isServiceReady("setDeviceCode0"))
			return defaultResult;
		byte[] cmd = new byte[20];
		cmd[0] = (byte) 0x1e;
		// Codes longer than 19 bytes are cut to fit after the command byte.
		for (int i = 0; i < deviceCode.length && i < 19; i++) {
			cmd[1 + i] = deviceCode[i];
		}
		writeBleCmd(cmd);
		return defaultResult;
	}

	private int sendEcgMode(boolean enabled, int diseaseAlert) {
		if (!isServiceReady("setEcgMode0"))
			return defaultResult;
		byte[] cmd = new byte[20];
		cmd[0] = (byte) 0x2a;
		// When disabled, byte 1 keeps its zero fill.
		if (enabled) {
			cmd[1] = (byte) 0x01;
		}
		cmd[2] = (byte) diseaseAlert;
		writeBleCmd(cmd);
		return defaultResult;
	}

	private int sendReminder(int reminderId, int year, int month, int day, int hour, int min, int enabled) {
		if (!isServiceReady("setReminder0"))
			return defaultResult;
		byte[] cmd = new byte[20];
		byte[] id = ByteConverter.intToBytes(reminderId);
		cmd[0] = (byte) 0x31;
		cmd[1] = id[0];
		cmd[2] = id[1];
		cmd[3] = id[2];
		cmd[4] = id[3];
		cmd[5] = (byte) year;
		cmd[6] = (byte) month;
		cmd[7] = (byte) day;
		cmd[8] = (byte) hour;
		cmd[9] = (byte) min;
		cmd[10] = (byte) enabled;
		writeBleCmd(cmd);
		return defaultResult;
	}

	private void scheduleOxygenEnd(String[] timestampParts, boolean fromSdk) {
		if (this.backupRunnable != null) {
			this.mainHandler.removeCallbacks(this.backupRunnable);
		}
		// A new call cancels the pending end callback, so a burst of calls yields one callback,
		// callbackDelayMs after the last one. When fromSdk is false the earlier callback is
		// cancelled and nothing is posted.
		this.backupRunnable = new Runnable() {

			@Override
			public void run() {
				if (serviceCallback != null) {
					try {
						// Parts 1 to 4 hold the time with part 1 least significant: {_, "4d",
						// "3c", "2b", "1a"} parses "1a2b3c4d". A value above 7fffffff throws
						// NumberFormatException, which is caught and logged.
						int timestamp = Integer.parseInt(
								timestampParts[4] + timestampParts[3] + timestampParts[2] + timestampParts[1], 16);
						// timeOffset is in milliseconds, so it is divided by 1000 before being
						// subtracted from seconds. 840 seconds (14 minutes) are then added, which
						// the day-data end callback does not do.
						long timestamp1 = timestamp - timeOffset / 1000 + 14 * 60;
						DateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						String timeStr = d.format(new Date(timestamp1 * 1000));
						logInfoSafely(TAG, "onGetOxygenOfflineDataEnd " + timeStr);
						serviceCallback.onGetOxygenOfflineDataEnd(timestamp1);
					} catch (Exception e) {
						logWarnSafely(TAG, "exception: " + e.getMessage());
					}
				}
			}
		};
		if (fromSdk) {
			mainHandler.postDelayed(this.backupRunnable, (long) this.callbackDelayMs);
		}
	}

	private int sendDialCustom(int bgColor, int scrollColor, int textColor, int themeIndex) {
		if (!isServiceReady("editDeviceDialCustom0"))
			return defaultResult;
		byte[] cmd = new byte[20];
		cmd[0] = 0x41;
		cmd[1] = (byte) bgColor;
		cmd[2] = (byte) scrollColor;
		cmd[3] = (byte) textColor;
		cmd[4] = (byte) themeIndex;
		writeBleCmd(cmd);
		return defaultResult;
	}

	private int sendFemaleReminder(boolean enabled, int cycleLength, int pregnantBleed, int pregnantHighPot, int menstrualCycle, int ovulationCycle) {
		if (!isServiceReady("setFemaleReminder0"))
			return defaultResult;
		byte[] cmd = new byte[20];
		// Only the first two of the four bytes from intToBytes are sent.
		byte[] mensDate = ByteConverter.intToBytes(cycleLength);
		cmd[0] = (byte) 0x44;
		cmd[1] = mensDate[0];
		cmd[2] = mensDate[1];
		cmd[3] = (byte) pregnantBleed;
		cmd[4] = (byte) pregnantHighPot;
		cmd[5] = (byte) menstrualCycle;
		cmd[6] = (byte) ovulationCycle;
		if (enabled) {
			cmd[7] = (byte) 0x01;
		} else {
			cmd[7] = (byte) 0x00;
		}
		writeBleCmd(cmd);
		return defaultResult;
	}

	private int sendContactInfo(ContactInfo contactInfo) {
		if (!isServiceReady("setContactInfo0")) {
			return defaultResult;
		}

		List<ContactInfoItem> contactInfoItems = new ArrayList<>();
		contactInfoItems = contactInfo.getItemsContact();

		for (int index = 0; index < contactInfoItems.size(); index++) {
			logWarnSafely(TAG, "setContactItem index: " + index);
			ContactInfoItem item = contactInfoItems.get(index);
			// Only the final item is flagged as last, which sets the list-end bits in its last
			// name packet.
			sendContactItem(item, index == contactInfoItems.size() - 1);
		}

		return defaultResult;
	}

	private int sendContactItem(ContactInfoItem contactInfoItem, boolean isLast) {
		if (!isServiceReady("setContactItem0")) {
			return defaultResult;
		}

		// The id is kept below 16 so that it fits the high nibble of byte 1.
		int contactId = contactInfoItem.getContactId() % 16;
		String phoneNum = contactInfoItem.getPhoneNum();
		String contactName = contactInfoItem.getContactName();

		logWarnSafely(TAG, "phoneNum: " + phoneNum + " \uff0c contactName: " + contactName);

		byte[] cmd = new byte[20];
		cmd[0] = 0x47;
		cmd[1] = (byte) ((byte) contactId << 4);

		// The number uses the platform default charset, and at most 18 bytes follow the two header
		// bytes. This packet has 0 in the low nibble, and name packets count from 1.
		byte[] phoneNum1 = phoneNum.getBytes();
		for (int i = 0; i < phoneNum1.length && i < 18; i++) {
			cmd[i + 2] = phoneNum1[i];
		}
		writeBleCmd(cmd);

		try {
			byte[] contactName1 = contactName.getBytes(StandardCharsets.UTF_8);
			// Up to three 18-byte packets, so names are cut at 54 bytes. A 36-byte name gives 3
			// packets, the last one empty.
			int totalPackets = contactName1.length / 18 + 1;
			for (int index = 0; index < totalPackets && index < 3; index++) {
				byte[] cmd1 = new byte[20];
				cmd1[0] = 0x47;
				// the last packet of a name carries an end flag, plus a list-end flag for the last contact
				if (index == totalPackets - 1 || index == 2) {
					if (isLast) {
						cmd1[1] = (byte) ((byte) contactId << 4 | (byte) (index + 1) | (byte) 0xc);
					} else {
						cmd1[1] = (byte) ((byte) contactId << 4 | (byte) (index + 1) | (byte) 0x4);
					}
				} else {
					cmd1[1] = (byte) ((byte) contactId << 4 | (byte) (index + 1));
				}
				int length = (contactName1.length - index * 18) > 18 ? 18 : (contactName1.length - index * 18);
				System.arraycopy(contactName1, index * 18, cmd1, 2, length);
				writeBleCmd(cmd1);
			}
		} catch (Exception e) {
			logWarnSafely(TAG, "exception: " + e.getMessage());
		}
		return defaultResult;
	}

	private int sendECardInfo(ECardInfo eCardInfo) {
		if (!isServiceReady("setECardInfoContent0")) {
			return defaultResult;
		}

		List<ECardInfoItem> EcardItems = new ArrayList<>();
		EcardItems = eCardInfo.getItemsECard();

		for (int i = 0; i < EcardItems.size(); i++) {
			ECardInfoItem item = (ECardInfoItem) EcardItems.get(i);
			// Each card sends its content first, then the item packets.
			sendECardItemContent(item, i == EcardItems.size() - 1);
			item = (ECardInfoItem) EcardItems.get(i);
			sendECardItem(item, i == EcardItems.size() - 1);

		}

		return defaultResult;
	}

	private int sendECardItem(ECardInfoItem eCardItem, boolean isLast) {
		if (!isServiceReady("setECardItemContent0")) {
			return defaultResult;
		}
		int eCardId = eCardItem.getEcardId() % 16;
		String content = eCardItem.getContent();
		if (content == null || content.isEmpty()) {
			return defaultResult;
		}
		try {
			byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
			// The 330-byte cap only limits the packet count: 330 / 15 + 1 = 23 packets, 345 bytes.
			// A length that is a multiple of 15 ends with a packet that has no payload, e.g. 30
			// bytes gives 3 packets.
			int maxLength = bytes.length > 330 ? 330 : bytes.length;
			int totalParts = maxLength / 15 + 1;
			for (int partIndex = 0; partIndex < totalParts; partIndex++) {
				byte[] cmd = new byte[20];
				cmd[0] = 0x4c;
				cmd[1] = 5;
				cmd[2] = (byte) eCardId;
				cmd[3] = (byte) totalParts;
				cmd[4] = (byte) (partIndex + 1);
				int copyLength = bytes.length - partIndex * 15 > 15 ? 15 : bytes.length - partIndex * 15;
				System.arraycopy(bytes, partIndex * 15, cmd, 5, copyLength);
				writeBleCmd(cmd);
			}
		} catch (Exception e) {
			logWarnSafely(TAG, "exception: " + e.getMessage());
		}
		return defaultResult;
	}

	private int sendSmsRspInfo(SmsRspInfo smsRspInfo) {
		if (!isServiceReady("setSmsRspInfoContent0")) {
			return defaultResult;
		}
		List<SmsRspInfoItem> smsRspInfoItems = new ArrayList<>();
		smsRspInfoItems = smsRspInfo.getItems();
		for (int index = 0; index < smsRspInfoItems.size(); index++) {
			SmsRspInfoItem item = smsRspInfoItems.get(index);
			sendSmsRspItem(item, index == smsRspInfoItems.size() - 1);
		}
		return defaultResult;
	}

	private int sendSmsRspItem(SmsRspInfoItem smsRspItem, boolean isLast) {
		if (!isServiceReady("setSmsRspItem0")) {
			return defaultResult;
		}

		int id = smsRspItem.getSmsRspId() % 16;
		String content = smsRspItem.getContent();
		if (content == null || content.isEmpty()) {
			return defaultResult; // 没有内容
		}

		try {
			byte[] msgBytes = content.getBytes(StandardCharsets.UTF_8);
			// Capped at 120 bytes in 15-byte chunks after a 5-byte header. 40 bytes gives 3
			// packets of 15, 15 and 10.
			int totalLen = msgBytes.length > 120 ? 120 : msgBytes.length;

			int pkgCount = (totalLen / 15) + 1;
			for (int i = 0; i < pkgCount; i++) {
				byte[] pkt = new byte[20];
				pkt[0] = 0x4d;
				pkt[1] = 4;
				pkt[2] = (byte) id;
				pkt[3] = (byte) pkgCount;
				pkt[4] = (byte) (i + 1);
				int len = msgBytes.length - i * 15 > 15 ? 15 : msgBytes.length - i * 15;
				System.arraycopy(msgBytes, i * 15, pkt, 5, len);
				writeBleCmd(pkt);
			}
		} catch (Exception e) {
			logWarnSafely(TAG, "exception: " + e.getMessage());
		}

		return defaultResult;
	}

	private int sendIdleSwitch(boolean enabled) {
		if (!isServiceReady("setIdleTime"))
			return defaultResult;
		byte[] cmd = new byte[20];
		cmd[0] = (byte) 0x23;
		cmd[1] = (byte) (enabled ? 1 : 0);
		// Unlike the other setters, this write passes true as the second argument.
		writeBleCmd(cmd, true);
		return defaultResult;
	}


	private Runnable dayDataEndTask;

	private void scheduleDayDataEnd(String[] timestampParts, boolean fromSdk) {
		if (this.dayDataEndTask != null) {
			this.mainHandler.removeCallbacks(this.dayDataEndTask);
		}
		this.dayDataEndTask = new Runnable() {

			@Override
			public void run() {
				if (serviceCallback != null) {
					try {
						int timestamp = Integer.parseInt(
								timestampParts[4] + timestampParts[3] + timestampParts[2] + timestampParts[1], 16);
						// The device time is shifted by timeOffset (milliseconds, so divided by
						// 1000) and reported with type 12.
						long timestamp1 = timestamp - timeOffset / 1000;
						serviceCallback.onGetDataByDayEnd(12, timestamp1);
					} catch (Exception e) {
						logWarnSafely(TAG, "exception: " + e.getMessage());
					}
				}
			}
		};
		if (fromSdk) {
			mainHandler.postDelayed(this.dayDataEndTask, (long) this.callbackDelayMs);
		}
	}

	public void logDebug(String tag, String message) {
		Log.d(tag, message);
		if (debugLogEnabled) {
			// Logcat always gets the message. The file copy is written only when debugLogEnabled.
			CommonUtils.appendLog(this, "[debug]" + tag + ":" + message, AppConfig.S, AppConfig.P);
		}
	}

	private String buildOtaString(String mode, String a, String b, int c, int d, int e, int f, int g, int h, int i, int j, int k, int l, int m, int n, int o) {
		// g is passed after h and i rather than in declaration order. Keep this order when
		// changing the signature.
		return this.ota.translateBmpToBin(mode, a, b, c, d, e, f, h, i, g, j, k, l, m, n, o);
	}

	private int sendAiServerNotification(boolean enable) {
		if (!isServiceReady("connectAiServerNotification0")) {
			return defaultResult;
		}
		byte[] cmd = new byte[20];
		cmd[0] = 0x01;
		cmd[1] = 0x00;
		cmd[2] = 0x01;
		cmd[3] = 0x00;
		cmd[4] = 0x01;
		cmd[5] = 0x00;
		cmd[6] = 0x01;
		cmd[7] = 0x00;
		cmd[8] = (byte) (enable ? 0x02 : 0x04);
		// This command goes through writeRawCommand, not writeBleCmd. Byte 8 is 0x02 to enable and
		// 0x04 to disable.
		writeRawCommand(cmd);
		return defaultResult;
	}

	private int sendChatgptContent(int mode, String b) {
		if (!isServiceReady("setChatgptContent"))
			return defaultResult;
		if (b == null || b.isEmpty()) {
			return defaultResult;
		}
		try {
			// Mode 1 allows 1600 bytes. Any other mode allows 384. A 1600-byte text gives 95
			// packets, so the packet number still fits in byte 2.
			int maxLen = 384;
			if (mode == 1) {
				maxLen = 1600;
			} else if (mode == 2) {
				maxLen = 384;
			}
			byte[] msgBytes = b.getBytes(StandardCharsets.UTF_8);
			int totalLen = msgBytes.length > maxLen ? maxLen : msgBytes.length;

			// 17-byte chunks start at byte 3. 34 bytes gives 3 packets, the last one empty,
			// followed by the end marker.
			int pkgCount = (totalLen / 17) + 1;
			for (int i = 0; i < pkgCount; i++) {
				byte[] pkt = new byte[20];
				pkt[0] = 0x4f;
				pkt[1] = (byte) mode;
				pkt[2] = (byte) (i + 1);
				int len = msgBytes.length - i * 17 > 17 ? 17 : msgBytes.length - i * 17;
				System.arraycopy(msgBytes, i * 17, pkt, 3, len);
				writeBleCmd(pkt);

				// after the last data packet an end marker packet follows
				if (i + 1 == pkgCount) {
					byte[] pktEnd = new byte[20];
					pktEnd[0] = 0x4f;
					pktEnd[1] = (byte) mode;
					pktEnd[2] = (byte) 0xff;
					writeBleCmd(pktEnd);
					break;
				}
			}
		} catch (Exception e) {
			logWarnSafely(TAG, "exception: " + e.getMessage());
		}
		return defaultResult;
	}

	private Runnable pendingRunnable2;

	private void sendECardsTotalCrc(int cardCount, int ecardCrc) {
		logInfoSafely(TAG, "setECardsTotalCrc start: " + Integer.toHexString(ecardCrc));
		byte[] cmd = new byte[20];
		cmd[0] = 0x4c;
		cmd[1] = 0x01;
		// The count sent is capped at 10.
		cmd[2] = (byte) (cardCount > 10 ? 10 : cardCount);
		// The CRC's hex digits are turned into bytes and reversed. At most four of them are copied
		// into bytes 3 to 6.
		byte[] crc = ByteConverter.hexToBytes(Integer.toHexString(ecardCrc));
		crc = ByteConverter.reverseBytes(crc, crc.length);
		for (int i = 0; i < crc.length && i < 4; i++) {
			cmd[i + 3] = crc[i];
		}
		logInfoSafely(TAG, "setECardsTotalCrc end: " + CommonUtils.bytesToHex(cmd));
		writeBleCmd(cmd);
	}

	private Runnable backupRunnable;

	private int requestOxygenOfflineData(int dayOffset) {
		if (!isServiceReady("getOxygenOfflineDataByDay"))
			return defaultResult;
		byte[] cmd = new byte[20];
		cmd[0] = 0x40;
		cmd[1] = (byte) dayOffset;
		writeBleCmd(cmd);
		return defaultResult;
	}

	private void noopVoid() {
	}

	private int noopIntInput(int value) {
		return 0;
	}

	private void noopStringInput(String value) {
	}

	private int queryZero() {
		return 0;
	}

	private int readZero() {
		return 0;
	}

	private int sendPlaceholder(String type, String arg1, String arg2, int arg3) {
		return 0;
	}

	public interface ArgsRunnable extends Runnable {
		ArgsRunnable withArgs(String... strings);
	}

}
