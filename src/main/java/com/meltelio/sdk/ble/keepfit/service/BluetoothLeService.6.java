package com.meltelio.sdk.ble.keepfit.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.util.Log;
import com.meltelio.sdk.ble.keepfit.aidl.IServiceCallback;
import com.meltelio.sdk.ble.keepfit.service.utils.CommonUtils;
import com.meltelio.sdk.ble.keepfit.service.utils.CrcUtils;
import com.meltelio.sdk.ble.keepfit.service.utils.HexParser;
import com.meltelio.sdk.ble.keepfit.service.utils.SharedPrefsHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Service that parses device replies and forwards them to the registered IServiceCallback. All
 * parsing in this file works on the space-separated hex text of one frame.
 */
public class BluetoothLeService extends Service {

	public static final String TAG = "BluetoothLeService";
	private static final long TIMEOUT_MS = 15000L;
	private static Runnable sharedRunnable;
	
	private BluetoothManager bluetoothManager ;
	private BluetoothAdapter bluetoothAdapter = null;
	protected IServiceCallback serviceCallback;
	/**
	 * Compared with token 2 of a 12 reply. onSetNotify(1) fires only on an exact match.
	 */
	private int mtuSize;
	private ArrayList<ArrayList<BluetoothGattCharacteristic>> characteristicGroups = new ArrayList<>();
	private boolean isLocked;
	/**
	 * Subtracted from every device timestamp after integer division by 1000. Example: 28800000
	 * removes 28800 seconds.
	 */
	private int timeOffset ;
	/**
	 * frameIndex, frameCount and crcErrors persist across 16 frames. The f0 and aa subframes must
	 * arrive before the a0 frame that checks them.
	 */
	private int frameIndex;
	private int frameCount;
	private int crcErrors;
	/**
	 * Holds the percent-encoded SSID text collected so far, across 54/0x0a frames until the end
	 * flag arrives.
	 */
	private StringBuilder dataBuffer;
	private Runnable backupRunnable;
	private Runnable pendingRunnable2;
	/**
	 * While true, the next 0C reply also starts the firmware update check. It is cleared after one
	 * use.
	 */
	private boolean busy;
	private String deviceAddress;
	private boolean autoConnect = false;


	private boolean enableHeartRateMonitor;

	private int status;

	private Ota ota;

	// 解析设备返回的命令并分发回调
	private void handleCommand(String resultData) {
		if(resultData != null){
			try {
				String[] byteArry = resultData.split(" "); //解析命令
				// A frame with a single token gets an empty command. It matches no branch, so it
				// reaches "unknown command".
				String command = byteArry.length > 1 ? byteArry[0] : ""; //0B命令不打印日志
				// Battery replies (0B) are the only ones left out of this log line.
				if(!command.equalsIgnoreCase("0B")) {
					logInfoSafely(TAG, "get cmd : " + resultData);
				}
				// Every branch below reads indexes up to 19. Shorter frames leave before dispatch
				// and do not clear the command queue.
				if(byteArry.length < 20){ //不少于20字节才处理
					return;
				}
				if (command.equalsIgnoreCase("01")) {
					// The language is sent before time success is reported to the callback.
					sendLanguage();
					if(serviceCallback != null){
						serviceCallback.onSetDeviceTime(1);
					}
				} else if (command.equalsIgnoreCase("81")) {
					if(serviceCallback != null){
						serviceCallback.onSetDeviceTime(0);
					}
				} else if (command.equalsIgnoreCase("02")) { //设置用户信息成功
					logInfoSafely(TAG, "onSetUserInfo: success");
					if(serviceCallback != null){
						serviceCallback.onSetUserInfo(1);
					}
				} else if (command.equalsIgnoreCase("82")) { //设置用户信息失败
					logInfoSafely(TAG, "onSetUserInfo: failed");
					if(serviceCallback != null){
						serviceCallback.onSetUserInfo(0);
					}
				} else if (command.equalsIgnoreCase("03")) { //获取实时运动数据成功
					logInfoSafely(TAG, "ongetcursportdata: success");
					// The four bytes are parsed as an int. Values above 7FFFFFFF throw, and the
					// subtraction is done in int before widening to long.
					long time = Integer.parseInt(byteArry[4]+byteArry[3]+byteArry[2]+byteArry[1],16)-timeOffset/1000;
					int step = Integer.parseInt(byteArry[8]+byteArry[7]+byteArry[6]+byteArry[5],16);
					int distance = Integer.parseInt(byteArry[12]+byteArry[11]+byteArry[10]+byteArry[9],16) ;
					int calories = Integer.parseInt(byteArry[16]+byteArry[15]+byteArry[14]+byteArry[13],16);
					int exerciseTime = Integer.parseInt(byteArry[19] + byteArry[18] + byteArry[17], 16);
					if(serviceCallback != null){
						serviceCallback.onGetCurSportData(0,time,step,distance,calories, exerciseTime, 0, 0);
					}
				} else if (command.equalsIgnoreCase("13")) { //获取实时运动数据成功
					logInfoSafely(TAG, "ongetcursportdata: success");
					int time = Integer.parseInt(byteArry[4]+byteArry[3]+byteArry[2]+byteArry[1],16)-timeOffset/1000;
					int heartRate = Integer.parseInt(byteArry[8]+byteArry[7]+byteArry[6]+byteArry[5],16);
					int spo2 = Integer.parseInt(byteArry[12]+byteArry[11]+byteArry[10]+byteArry[9],16) ;
					int temperature = Integer.parseInt(byteArry[16]+byteArry[15]+byteArry[14]+byteArry[13],16);
					if(serviceCallback != null){
						serviceCallback.onGetCurSportData(1, time,heartRate,0,0,0, (spo2), temperature);
					}
				} else if (command.equalsIgnoreCase("83")) { //获取实时运动数据失败
					logInfoSafely(TAG, "ongetcursportdata: failed");
				} else if (command.equalsIgnoreCase("04")) { //震动命令发送成功
					logInfoSafely(TAG, "sendVibrationSignal: success");
					if(serviceCallback != null){
						serviceCallback.onSendVibrationSignal(1);
					}
				} else if (command.equalsIgnoreCase("84")) { //震动命令发送失败
					logInfoSafely(TAG, "sendVibrationSignal: failed");
					if(serviceCallback != null){
						serviceCallback.onSendVibrationSignal(0);
					}
				} else if (command.equalsIgnoreCase("06")) { //获取手环按键功能
					logInfoSafely(TAG, "onGetDeviceAction ");
					int action = Integer.parseInt(byteArry[1], 16);
					if(serviceCallback != null){
						serviceCallback.onGetDeviceAction(action);
					}
				} else if (command.equalsIgnoreCase("07")) { //发送拍照命令成功
					logInfoSafely(TAG, "setphotomode success");
					if(serviceCallback != null){
						serviceCallback.onSetPhontMode(1);
					}
				} else if (command.equalsIgnoreCase("87")) { //发送拍照命令失败
					logInfoSafely(TAG, "setphotomode failed");
					if(serviceCallback != null){
						serviceCallback.onSetPhontMode(0);
					}
				} else if (command.equalsIgnoreCase("08")) {  //设置锁屏时间成功
					logInfoSafely(TAG, "setidletime success");
					if(serviceCallback != null){
						serviceCallback.onSetIdleTime(1);
					}
				} else if (command.equalsIgnoreCase("88")) { //设置锁屏时间失败
					logInfoSafely(TAG, "setidletime failed");
					if(serviceCallback != null){
						serviceCallback.onSetIdleTime(0);
					}
				} else if (command.equalsIgnoreCase("09")) { //设置睡眠时间段成功
					logInfoSafely(TAG, "setsleeptime success");
					if(serviceCallback != null){
						serviceCallback.onSetSleepTime(1);
					}
				} else if (command.equalsIgnoreCase("89")) {//设置睡眠时间段失败
					logInfoSafely(TAG, "setsleeptime failed");
					if(serviceCallback != null){
						serviceCallback.onSetSleepTime(0);
					}
				} else if (command.equalsIgnoreCase("0B")) {//获取电量成功
					int batteryVal = Integer.parseInt(byteArry[1], 16);
					int batteryState = Integer.parseInt(byteArry[2], 16);
					if(serviceCallback != null){
						serviceCallback.onGetDeviceBatery(batteryVal,batteryState);
					}
				} else if (command.equalsIgnoreCase("8b")) {
					logInfoSafely(TAG, "read battery failed");
				} else if (command.equalsIgnoreCase("0C")) {//获取设备信息成功
					logInfoSafely(TAG, "read deviceinfo success");
					int deviceMemory = Integer.parseInt(byteArry[2]+byteArry[1], 16);
					String deviceMac = byteArry[3]+byteArry[4]+byteArry[5]+byteArry[6]+byteArry[7]+byteArry[8];
					logInfoSafely(TAG, "mac " + deviceMac);
					String productCode1 = byteArry[10]+byteArry[9];
					String productCode2 = byteArry[12]+byteArry[11];
					String returnCrc = byteArry[19]+byteArry[18]+byteArry[17]+byteArry[16];
					long crc1 = Long.parseLong(byteArry[1], 16);
					long crc2 = Long.parseLong(byteArry[2], 16);
					long crc3 = Long.parseLong(byteArry[3], 16);
					long crc4 = Long.parseLong(byteArry[4], 16);
					long crc5 = Long.parseLong(byteArry[5], 16);
					long crc6 = Long.parseLong(byteArry[6], 16);
					long crc7 = Long.parseLong(byteArry[7], 16);
					long crc8 = Long.parseLong(byteArry[8], 16);
					long crc9 = Long.parseLong(byteArry[9], 16);
					long crc10 = Long.parseLong(byteArry[10], 16);
					long crc11 = Long.parseLong(byteArry[11], 16);
					long crc12 = Long.parseLong(byteArry[12], 16);
					long crc13 = Long.parseLong(byteArry[13], 16);
					long crc14 = Long.parseLong(byteArry[14], 16);
					long crc15 = Long.parseLong(byteArry[15], 16);
					long[] crcValues = {crc1,crc2,crc3,crc4,crc5,crc6,crc7,crc8,crc9,crc10,crc11,crc12,crc13,crc14,crc15};
					// CRC over tokens 1 to 15 with a constant seed. It is checked against tokens
					// 16 to 19 read little-endian. Long parsing keeps the full unsigned 32-bit
					// range.
					long crcData = CrcUtils.computeCrc(1247391573L, crcValues);
					boolean checkRet = false;
					if(crcData == Long.valueOf(returnCrc,16).longValue()){
						checkRet =  true;
					}
					logInfoSafely(TAG, "cal crc " + crcData + " return crc " + Long.valueOf(returnCrc,16) + " result " + checkRet);
					if(serviceCallback != null){
						serviceCallback.onGetDeviceInfo(deviceMemory, deviceMac, productCode1, productCode2, checkRet?1:0);
						// The OTA path runs only when busy was set before this reply. It also
						// needs serviceCallback, since it sits inside the null check.
						if (busy) {
							SharedPrefsHelper.put("PRODUCT_CODE", productCode1 +  productCode2);
							logInfoSafely(TAG, "fetch ota device : " + deviceAddress);
							// getRemoteDevice throws IllegalArgumentException for a malformed
							// address. That ends in the catch block after onGetDeviceInfo has
							// already fired.
							BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
							ota.setDevice(device);
							ota.checkFirmwareUpdate(deviceMac, productCode1 +  productCode2, deviceMemory);
							busy = false;
							// noMacFilter is set only after checkFirmwareUpdate has been called.
							ota.noMacFilter = deviceMemory == 100;
						}
					}
				} else if (command.equalsIgnoreCase("8c")) {
					logInfoSafely(TAG, "read battery failed");
				} else if (command.equalsIgnoreCase("0D")) {
					logInfoSafely(TAG, "set alarm id success");
					if(serviceCallback != null){
						serviceCallback.onSetAlarm(1);
					}
				} else if (command.equalsIgnoreCase("8D")) { //设置闹钟失败
					logInfoSafely(TAG, "set alarm id failed");
					if(serviceCallback != null){
						serviceCallback.onSetAlarm(0);
					}
				} else if (command.equalsIgnoreCase("1C")) { //设置闹钟名称成功
					logInfoSafely(TAG, "set alarm name success");
				} else if (command.equalsIgnoreCase("9C")) { //设置闹钟名称失败
					logInfoSafely(TAG, "set alarm name failed");
				} else if (command.equalsIgnoreCase("0E")) { //设置手环模式（单位：公里还是英里）成功
					logInfoSafely(TAG, "setdevicemode success");
					if(serviceCallback != null){
						serviceCallback.onSetDeviceMode(1);
					}
				} else if (command.equalsIgnoreCase("8E")) { //设置手环模式（单位：公里还是英里）失败
					logInfoSafely(TAG, "setdevicemode failed");
					if(serviceCallback != null){
						serviceCallback.onSetDeviceMode(0);
					}
				} else if (command.equalsIgnoreCase("10")) { //分天获取运动数据成功
					logInfoSafely(TAG, "getdayabyday success " + timeOffset);
					long sportDataTime = Integer.parseInt(byteArry[4]+byteArry[3]+byteArry[2]+byteArry[1],16)-timeOffset/1000;
					Date sportDataDate = new Date(sportDataTime*1000);
					SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					formatter.format(sportDataDate);
					// Tokens 5 to 19 are 15 per-minute values. The first uses the header time, and
					// each later one is 60 seconds later.
					for (int i = 0; i < 15; i++) {
						if(serviceCallback != null){
							serviceCallback.onGetDataByDay(1,sportDataTime, Integer.parseInt(byteArry[5+i], 16),0);
							logInfoSafely(TAG, "getdayabyday sport " + sportDataTime + " " + formatter.format(new Date(sportDataTime * 1000L)) + " step " + Integer.parseInt(byteArry[5+i], 16));
						}
						sportDataTime += 60;
					}
					// Called after all 15 values have been delivered.
					scheduleGetDataByDayEnd(byteArry, true);
				} else if (command.equalsIgnoreCase("11")) { //分天获取睡眠数据成功
					logInfoSafely(TAG, "getdayabyday success");
					long sleepDataTime = Integer.parseInt(byteArry[4]+byteArry[3]+byteArry[2]+byteArry[1],16)-timeOffset/1000;
					Date sleepDataTimeDate = new Date(sleepDataTime*1000);
					SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					for (int i = 0; i < 15; i++) {
						if(serviceCallback != null){
							// Same layout as command 10, reported with type 2 instead of 1.
							serviceCallback.onGetDataByDay(2,sleepDataTime,Integer.parseInt(byteArry[5+i], 16),0);
							logInfoSafely(TAG, "getdayabyday sleep " + formatter.format(new Date(sleepDataTime*1000)) + " step " + Integer.parseInt(byteArry[5+i], 16));
						}
						sleepDataTime += 60;
					}
					scheduleGetDataByDayEnd(byteArry, true);
				} else if (command.equalsIgnoreCase("90")) { //分天获取运动数据失败
					logInfoSafely(TAG, "getdayabyday failed");
					if(serviceCallback != null){
						serviceCallback.onGetDataByDayEnd(1,0);
					}
				} else if (command.equalsIgnoreCase("14")) { //开启心率检测或者血氧检测成功
					long time = Integer.parseInt(byteArry[4]+byteArry[3]+byteArry[2]+byteArry[1],16)-timeOffset/1000;
					int heartRate = Integer.parseInt(byteArry[5], 16);
					int checkState = Integer.parseInt(byteArry[6], 16);
					if(serviceCallback != null){
						serviceCallback.onGetSenserData(1,time,heartRate,checkState);
					}
				} else if (command.equalsIgnoreCase("94")) { //开启心率检测或者血氧检测失败
					logInfoSafely(TAG, "open hearttest failed");
					if(serviceCallback != null){
						serviceCallback.onGetSenserData(0,0,0,0);
					}
				} else if (command.equalsIgnoreCase("15")) { //关闭心率检测或者血氧检测成功
					logInfoSafely(TAG, "close hearttest success");

					if(serviceCallback != null){
						serviceCallback.onGetSenserData(1,0,0,0);
					}
				} else if (command.equalsIgnoreCase("95")) { //关闭心率检测或者血氧检测失败
					logInfoSafely(TAG, "close hearttest failed");
					if(serviceCallback != null){
						serviceCallback.onGetSenserData(0,0,0,0);
					}
				} else if (command.equalsIgnoreCase("16")) { //获取心率详情成功
					logInfoSafely(TAG, "getheartdata detail success");
					// Token 1 selects the subframe. ff ends the transfer, f0 and aa set counters,
					// and a0 carries data.
					if(byteArry[1].equalsIgnoreCase("ff")){
						if(serviceCallback != null){
							serviceCallback.onGetDataByDayEnd(3, 0);
						}
					} else if(byteArry[1].equalsIgnoreCase("f0")){
						// Only updates state. No callback fires for this subframe.
						frameIndex = Integer.parseInt(byteArry[7]+byteArry[6], 16);
					}else if(byteArry[1].equalsIgnoreCase("aa")){
						frameCount = Integer.parseInt(byteArry[2], 16);
						crcErrors = Integer.parseInt(byteArry[8]+byteArry[7], 16);
					}else if (byteArry[1].equalsIgnoreCase("a0")){ //通知发送数据，告诉命令码、时间、1-12分钟的心率
						// In a0 frames the timestamp moves to tokens 2 to 5, because token 1 holds
						// the subframe code.
						long sportDataTime = Integer.parseInt(byteArry[5]+byteArry[4]+byteArry[3]+byteArry[2],16)-timeOffset/1000;
						// Six samples from tokens 8 to 13 are averaged and rounded. Example:
						// 70,72,71,73,70,74 sums to 430, and 430/6 = 71.67 rounds to 72.
						int heartRate = Math.round((Integer.parseInt(byteArry[8], 16)
								+Integer.parseInt(byteArry[9], 16)+Integer.parseInt(byteArry[10], 16)
								+Integer.parseInt(byteArry[11], 16)+Integer.parseInt(byteArry[12], 16)+Integer.parseInt(byteArry[13], 16))/6.0F);
						if(serviceCallback != null){
							serviceCallback.onGetDataByDay(3,sportDataTime,0,heartRate);
						}
						sportDataTime += 60;
						// The second average uses tokens 14 to 19 and is reported one minute after
						// the first.
						heartRate = Math.round((Integer.parseInt(byteArry[14], 16)
								+Integer.parseInt(byteArry[15], 16)+Integer.parseInt(byteArry[16], 16)
								+Integer.parseInt(byteArry[17], 16)+Integer.parseInt(byteArry[18], 16)+Integer.parseInt(byteArry[19], 16))/6.0F);

						if(serviceCallback != null){
							serviceCallback.onGetDataByDay(3,sportDataTime,0,heartRate);
						}

						int curFrameIndex = Integer.parseInt(byteArry[7]+byteArry[6], 16);
						// The end is reported only when both stored counters line up with this
						// frame's index. It carries the second sample's time.
						if(frameCount == frameIndex && crcErrors == curFrameIndex + 1) {
							if(serviceCallback != null) {
								serviceCallback.onGetDataByDayEnd(3, sportDataTime);
							}
						}
					}
				} else if (command.equalsIgnoreCase("96")) { //获取心率详情失败
					logInfoSafely(TAG, "getheartdata detail failed");
					if(serviceCallback != null){
						serviceCallback.onGetDataByDayEnd(3,0);
					}
				} else if (command.equalsIgnoreCase("19")) { //绑定手环， 开启心率、血氧自动检测成功
					logInfoSafely(TAG, "autohearttest success");
					if(serviceCallback != null){
						serviceCallback.setAutoHeartMode(1);
					}
				} else if (command.equalsIgnoreCase("99")) { //绑定手环， 开启心率、血氧自动检测失败
					logInfoSafely(TAG, "autohearttest failed");
					if(serviceCallback != null){
						serviceCallback.setAutoHeartMode(0);
					}
				} else if (command.equalsIgnoreCase("1B")) {   //设置个人信息成功
					if(serviceCallback != null){
						serviceCallback.onSetDeviceInfo(1);
					}
				} else if (command.equalsIgnoreCase("9B")) {
					if(serviceCallback != null){
						serviceCallback.onSetDeviceInfo(0);
					}
				} else if (command.equalsIgnoreCase("1D")) { //设置手环时间制（12小时还是24小时制）成功
					logInfoSafely(TAG, "onSetHourFormat success");
					if(serviceCallback != null){
						serviceCallback.onSetHourFormat(1);
					}
				} else if (command.equalsIgnoreCase("21")) { //设置语言成功
					logInfoSafely(TAG, "setLanguage success");
					if(serviceCallback != null){
						serviceCallback.onSetLanguage(1);
					}
				} else if (command.equalsIgnoreCase("A1")) { //设置语言失败
					logInfoSafely(TAG, "setLanguage failed");
					if(serviceCallback != null){
						serviceCallback.onSetLanguage(0);
					}
				} else if (command.equalsIgnoreCase("9D")) { //设置手环时间制（12小时还是24小时制）失败
					logInfoSafely(TAG, "onSetHourFormat failed");
					if(serviceCallback != null){
						serviceCallback.onSetHourFormat(0);
					}
				} else if (command.equalsIgnoreCase("1F")) { //获取设备授权码成功
					logInfoSafely(TAG, "onGetDeviceCode success");
					if(serviceCallback != null){
						byte[] mSN = new byte[18];
						// With 20 tokens this copies tokens 1 to 18 into all 18 bytes. The last
						// token is never read.
						for (int n = 1; n < byteArry.length-1; n++) {
							if(n<19){
								mSN[n-1] = (byte) Integer.parseInt(byteArry[n], 16);
							}
						}
						serviceCallback.onGetDeviceCode(mSN);
					}
				} else if (command.equalsIgnoreCase("9F")) {   //获取授权码失败
					logInfoSafely(TAG, "onGetDeviceCode failure");
					if(serviceCallback != null){
						byte[] mSN = new byte[18];
						// On failure the callback still gets an 18-byte array, left all zero.
						serviceCallback.onGetDeviceCode(mSN);
					}
				} else if (command.equalsIgnoreCase("1E")) { //写入授权码成功
					logInfoSafely(TAG, "onSetDeviceCode success");
					if(serviceCallback != null){
						serviceCallback.onSetDeviceCode(1);
					}
				} else if (command.equalsIgnoreCase("9E")) { //写入授权码失败
					logInfoSafely(TAG, "onSetDeviceCode failure");
					if(serviceCallback != null){
						serviceCallback.onSetDeviceCode(0);
					}
				} else if (command.equalsIgnoreCase("12")) { //开启传感器数据通知成功
					int mtu = Integer.parseInt(byteArry[2], 16);
					// A mismatch produces no callback at all, neither success nor failure.
					if(mtuSize == mtu) {
						if(serviceCallback != null){
							serviceCallback.onSetNotify(1);
						}
					}
				} else if (command.equalsIgnoreCase("92")) { //开启传感器数据通知失败
					if(serviceCallback != null){
						serviceCallback.onSetNotify(0);
					}
				} else if (command.equalsIgnoreCase("20")) { //获取手环功能成功
					int bandfun1 = Integer.parseInt(byteArry[1], 16);
					int bandfun2 = Integer.parseInt(byteArry[2], 16);
					int bandfun3 = Integer.parseInt(byteArry[3], 16);
					int bandfun4 = Integer.parseInt(byteArry[4], 16);
					int bandfun5 = Integer.parseInt(byteArry[5], 16);
					int bandfun6 = Integer.parseInt(byteArry[6], 16);
					int bandfun7 = Integer.parseInt(byteArry[7], 16);
					int bandfun8 = Integer.parseInt(byteArry[8], 16);
					int bandfun9 = Integer.parseInt(byteArry[9], 16);
					int bandfun10 = Integer.parseInt(byteArry[10], 16);
					int bandfun11 = Integer.parseInt(byteArry[11], 16);
					int bandfun12 = Integer.parseInt(byteArry[12], 16);
					if(serviceCallback != null){
						// Each of the 12 feature bytes is expanded to flags, and the flags are
						// joined in token order.
						boolean [] boolean1 = CommonUtils.bitsOf(bandfun1);
						boolean [] boolean2 = CommonUtils.bitsOf(bandfun2);
						boolean [] boolean3 = CommonUtils.bitsOf(bandfun3);
						boolean [] boolean4 = CommonUtils.bitsOf(bandfun4);
						boolean [] boolean5 = CommonUtils.bitsOf(bandfun5);
						boolean [] boolean6 = CommonUtils.bitsOf(bandfun6);
						boolean [] boolean7 = CommonUtils.bitsOf(bandfun7);
						boolean [] boolean8 = CommonUtils.bitsOf(bandfun8);
						boolean [] boolean9 = CommonUtils.bitsOf(bandfun9);
						boolean [] boolean10 = CommonUtils.bitsOf(bandfun10);
						boolean [] boolean11 = CommonUtils.bitsOf(bandfun11);
						boolean [] boolean12 = CommonUtils.bitsOf(bandfun12);
						boolean[][] booleanArr = {boolean1,boolean2,boolean3,boolean4,boolean5,
								boolean6,boolean7,boolean8,boolean9,boolean10,boolean11,boolean12, };
						boolean[] bandBoolValue = CommonUtils.concatBitsAll(booleanArr);
						serviceCallback.onGetBandFunction(1,bandBoolValue);
					}
				} else if (command.equalsIgnoreCase("A0")) { //获取手环功能失败
					if(serviceCallback != null){
						// Failure passes an empty flag array, never null.
						boolean [] booleans = {};
						serviceCallback.onGetBandFunction(0,booleans);
					}
				} else if (command.equalsIgnoreCase("22")) { //表示手环从待机状态唤醒
					if(serviceCallback != null){
						serviceCallback.onGetDeviceAction(5);
					}
				} else if (command.equalsIgnoreCase("05")) { //防丢开关设置成功
					if(serviceCallback != null){
						serviceCallback.onSetAntiLost(1);
					}
				} else if (command.equalsIgnoreCase("85")) { //防丢开关设置失败
					if(serviceCallback != null){
						serviceCallback.onSetAntiLost(0);
					}
				} else if (command.equalsIgnoreCase("23")) { //开关血压成功
					if(serviceCallback != null){
						serviceCallback.onSetBloodPressureMode(1);
					}
				} else if (command.equalsIgnoreCase("A3")) { //开关血压失败
					if(serviceCallback != null){
						serviceCallback.onSetBloodPressureMode(0);
					}
				} else if (command.equalsIgnoreCase("24")) { //采集数据包返回
					int state = Integer.parseInt(byteArry[1], 16);
					int result = Integer.parseInt(byteArry[2], 16);
					int dataLen = Integer.parseInt(byteArry[3], 16);
					int offset = Integer.parseInt(byteArry[4], 16);
					int type = Integer.parseInt(byteArry[5], 16);
					if(serviceCallback != null){
						serviceCallback.onReceiveSensorData(state,result, dataLen,offset,type);
					}
				} else if (command.equalsIgnoreCase("3E")) { //开关血氧成功回调
					int isSuccess = Integer.parseInt(byteArry[1], 16);
					if(serviceCallback != null){
						serviceCallback.onSetBloodOxygenMode(isSuccess);
					}
				} else if (command.equalsIgnoreCase("3F")) {//开关血氧收到的数据包
					int result = Integer.parseInt(byteArry[1], 16);
					if(serviceCallback != null){
						serviceCallback.onReceiveSensorOxygenData(result);
					}
				} else if (command.equalsIgnoreCase("25")) { //血压数据返回
					if(serviceCallback != null){
						// Every 25 frame reports blood pressure mode success before delivering its
						// samples.
						serviceCallback.onSetBloodPressureMode(1);
						int bloodval2 = Integer.parseInt(byteArry[17], 16);
						int bloodval3 = Integer.parseInt(byteArry[18], 16);
						int bloodval4 = Integer.parseInt(byteArry[19], 16);
						long time = Integer.parseInt(byteArry[4] + byteArry[3] + byteArry[2] + byteArry[1],16)-timeOffset/1000;
						SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						// Six samples one minute apart. Tokens 5 to 16 form pairs, and tokens 17
						// to 19 each supply high nibbles for two samples.
						for(int i=0;i<6;i++){
							String dateTime=formatter.format(new Date(time*1000 + 60000*i));
							int bloodVal = Integer.parseInt(byteArry[5 + (2 * i)], 16);
							int heartRate = Integer.parseInt(byteArry[6 + (2 * i)], 16);
							int bloodValHigh = Integer.parseInt(byteArry[5 + (2 * i)], 16);
							int heartRateHigh = Integer.parseInt(byteArry[6 + (2 * i)], 16);
							switch (i) {
								case 0:
									// Low nibble from the pair's first byte, high nibble from the
									// shared byte. Example: token 5 = 5A and token 17 = 70 gives
									// 0x7A = 122.
									bloodValHigh = (bloodValHigh&0xf) + (bloodval2&0xf0);
									break;
								case 1:
									bloodValHigh = (bloodValHigh&0xf) + ((bloodval2&0xf)<<4);
									break;
								case 2:
									bloodValHigh = (bloodValHigh&0xf) + (bloodval3&0xf0);
									break;
								case 3:
									bloodValHigh = (bloodValHigh&0xf) + ((bloodval3&0xf)<<4);
									break;
								case 4:
									bloodValHigh = (bloodValHigh&0xf) + (bloodval4&0xf0);
									break;
								case 5:
									bloodValHigh = (bloodValHigh&0xf) + ((bloodval4&0xf)<<4);
									break;
								default:break;
							}
							// The first byte's upper nibble becomes the low bits. Example: token 5
							// = 5A and token 6 = 04 gives 0x5 + 0x40 = 0x45 = 69.
							heartRateHigh = (bloodVal>>4) + (heartRate<<4);
							if(serviceCallback != null){
								serviceCallback.onGetMultipleSportData(1,dateTime,bloodValHigh,heartRateHigh);
							}
						}
						// Called once, after all six samples.
						scheduleGetMultipleSportData(byteArry, true);
					}
				} else if (command.equalsIgnoreCase("A5")) { //获取血压trends数据失败
					// Only a token 1 of ff is reported. Other A5 frames just clear the queue.
					if(byteArry[1].equalsIgnoreCase("ff")){
						if(serviceCallback != null){
							serviceCallback.onGetMultipleSportData(0,"",0,0);
						}
					}
				} else if (command.equalsIgnoreCase("1A")) { //设置计步目标步数成功
					if(serviceCallback != null){
						serviceCallback.onSetGoalStep(1);
					}
				} else if (command.equalsIgnoreCase("9A")) { //设置计步目标步数失败
					if(serviceCallback != null){
						serviceCallback.onSetGoalStep(0);
					}
				} else if (command.equalsIgnoreCase("26")) { //设置心率区间 成功
					if(serviceCallback != null){
						serviceCallback.onSetDeviceHeartRateArea(1);
					}
				} else if (command.equalsIgnoreCase("A6")) { //设置心率区间 失败
					if(serviceCallback != null){
						serviceCallback.onSetDeviceHeartRateArea(0);
					}
				} else if (command.equalsIgnoreCase("27")) { //传感器状态变化
					if(serviceCallback != null){
						serviceCallback.onSensorStateChange(1, 0);
					}
				} else if (command.equalsIgnoreCase("28")) { //传感器状态变化
					if(serviceCallback != null){
						serviceCallback.onSensorStateChange(2, 0);
					}
				} else if (command.equalsIgnoreCase("29")) { //获取当前运动 步数 卡路里 距离
					if(serviceCallback != null){
						int type = Integer.parseInt(byteArry[1], 16);
						// Token 1 is the type here, so the timestamp is tokens 2 to 5 and the
						// values follow from token 6.
						long time = Integer.parseInt(byteArry[5]+byteArry[4]+byteArry[3]+byteArry[2],16)-timeOffset/1000;
						SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						String dateTime=formatter.format(new Date(time*1000));
						int value = Integer.parseInt(byteArry[9]+byteArry[8]+byteArry[7]+byteArry[6],16);
						int value2 = Integer.parseInt(byteArry[13]+byteArry[12]+byteArry[11]+byteArry[10],16);
						serviceCallback.onReadCurrentSportData(type,dateTime,value,value2);
					}
				} else if (command.equalsIgnoreCase("2a")) { //打开心图模式 成功
					if(serviceCallback != null){
						int type = Integer.parseInt(byteArry[1], 16);
						serviceCallback.onSetEcgMode(1,type);
					}
				} else if (command.equalsIgnoreCase("9a")) { //打开心图模式 失败
					if(serviceCallback != null){
						serviceCallback.onSetEcgMode(0,0);
					}
				} else if (command.equalsIgnoreCase("2b")) { //获取心图数据
					if(serviceCallback != null){
						int type = Integer.parseInt(byteArry[1], 16);
						int [] ecgData = new int[12];

						// Three bytes unpack into two 12-bit samples over tokens 2 to 19. Example:
						// 34 12 AB gives 0x234 = 564 and 0xAB1 = 2737.
						for(int i=0; i<6; i++){
							int ecgData1 = Integer.parseInt(byteArry[2 + 3*i], 16);
							int ecgData2 = Integer.parseInt(byteArry[3 + 3*i], 16);
							int ecgData0 = ((ecgData2&0xf)<<8)+ecgData1;
							int ecgData3 = Integer.parseInt(byteArry[4 + 3*i], 16);
							ecgData[2*i] = ecgData0;
							ecgData[2*i+1] = ((ecgData2&0xf0)>>4)+(ecgData3<<4);
						}
						serviceCallback.onGetEcgValue(type, ecgData);
					}
				} else if (command.equalsIgnoreCase("2c")) { //获取心图检测信息
					if(serviceCallback != null){
						// Unlike other commands, this uses the time zone's raw offset, which
						// ignores daylight saving, instead of timeOffset. Long parsing avoids int
						// overflow.
						long time = Long.parseLong(byteArry[4]+byteArry[3]+byteArry[2]+byteArry[1],16)-TimeZone.getDefault().getRawOffset() / 1000;
						int len = Integer.parseInt(byteArry[5], 16);
						serviceCallback.onGetEcgHistory(time, len);
					}
				} else if (command.equalsIgnoreCase("2d")) { //获取心电检测具体信息
					if(serviceCallback != null){
						int type = Integer.parseInt(byteArry[1], 16);
						int readerLen = Integer.parseInt(byteArry[2], 16);
						long time = Long.parseLong(byteArry[6]+byteArry[5]+byteArry[4]+byteArry[3],16)-TimeZone.getDefault().getRawOffset() / 1000;
						serviceCallback.onGetEcgStartEnd(type,readerLen, time);
					}
				} else if (command.equalsIgnoreCase("2e")) { //获取一个心电数据
					if(serviceCallback != null){
						int readId = Integer.parseInt(byteArry[1], 16);

						int [] fData = new int[12];
						// Same three-byte to two-sample packing as command 2b.
						for(int i=0; i<6; i++){
							int ecgData1 = Integer.parseInt(byteArry[2 + 3*i], 16);
							int ecgData2 = Integer.parseInt(byteArry[3 + 3*i], 16);
							int ecgData0 = ((ecgData2&0xf)<<8)+ecgData1;
							int ecgData3 = Integer.parseInt(byteArry[4 + 3*i], 16);
							fData[2*i] = ecgData0;
							fData[2*i+1] = ((ecgData2&0xf0)>>4)+(ecgData3<<4);
						}

						serviceCallback.onGetEcgHistoryData(readId, fData);
					}
				}  else if (command.equalsIgnoreCase("30")) { //设置蓝牙名称
					if(serviceCallback != null){
						serviceCallback.onSetDeviceName(1);
					}
				}   else if (command.equalsIgnoreCase("31")) { //提醒开关
					if (serviceCallback != null) {
						serviceCallback.onSetReminder(1);
					}
				}   else if (command.equalsIgnoreCase("32")) {
					if (serviceCallback != null) {
						serviceCallback.onSetReminderText(1);
					}
				}   else if (command.equalsIgnoreCase("33")) { //设置血压校准
					if (serviceCallback != null) {
						serviceCallback.onSetBPAdjust(1);
					}
				}   else if (command.equalsIgnoreCase("3a")) {
					// The reply is sent before the stored app id is pushed and before the callback
					// fires.
					sendTestCmdReply();
					String appId = (String) SharedPrefsHelper.get("DEVICE_APP_ID", "");
					setAppId2(appId);
					if (serviceCallback != null) {
						serviceCallback.onDeviceTestCmd();
					}
				}   else if (command.equalsIgnoreCase("37")) {
					int status = Integer.parseInt(byteArry[1], 16);
					if (serviceCallback != null) {
						serviceCallback.onSetTemperatureMode(status);
					}
				} else if (command.equalsIgnoreCase("38")) { //获取当前温度
					// Integer part from tokens 1 and 2, fractional part from tokens 3 and 4, each
					// little-endian.
					int intTemperature = Integer.parseInt(byteArry[2] + byteArry[1], 16);
					int decimalTemperature = Integer.parseInt(byteArry[4] + byteArry[3], 16);
					if (serviceCallback != null) {
						serviceCallback.onGetTemperatureData(intTemperature, decimalTemperature);
					}
				} else if (command.equalsIgnoreCase("39")) { //温度数据
					logInfoSafely(TAG, "getdayabyday success " + timeOffset);
					long sportDataTime = Integer.parseInt(byteArry[4] + byteArry[3] + byteArry[2] + byteArry[1], 16) - timeOffset / 1000;
					Date sportDataDate = new Date(sportDataTime * 1000);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					formatter.format(sportDataDate);
					// Three pairs of two-byte values from tokens 5 to 16. Each pair is five
					// minutes after the previous one.
					for (int i = 0; i < 3; i++) {
						if (serviceCallback != null) {
							int temp1 = Integer.parseInt(byteArry[6 + 4 * i] + byteArry[5 + 4 * i], 16);
							int temp2 = Integer.parseInt(byteArry[8 + 4 * i] + byteArry[7 + 4 * i], 16);
							serviceCallback.onGetDataByDay(12, sportDataTime, temp1, temp2);
							logInfoSafely(TAG, "onGetTemperatureData temp " + temp1 + ", " + temp2);
						}
						sportDataTime += 5 * 60;
					}
					scheduleDayDataEnd(byteArry, true);
				} else if (command.equalsIgnoreCase("b9")) {//温度数据读完
					logInfoSafely(TAG, "getdayabyday failed");
					if (serviceCallback != null) {
						serviceCallback.onGetDataByDayEnd(12, 0);
					}
				}  else if (command.equalsIgnoreCase("3b")) {
					int status = Integer.parseInt(byteArry[1], 16);
					if (serviceCallback != null) {
						serviceCallback.onTemperatureModeChange(status);
					}
				} else if (command.equalsIgnoreCase("34")) { //表盘信息
					StringBuilder stringBuilder = new StringBuilder();
					// Both codes stay as hex text, high byte first, and are not parsed as numbers.
					stringBuilder.append(byteArry[2]).append(byteArry[1]);
					StringBuilder stringBuilder2 = new StringBuilder();
					stringBuilder2.append(byteArry[4]).append(byteArry[3]);
					int version = Integer.parseInt(byteArry[6] + byteArry[5], 16);
					int id = Integer.parseInt(byteArry[8] + byteArry[7], 16);
					int baseVersion = Integer.parseInt(byteArry[10] + byteArry[9], 16);
					int type = Integer.parseInt(byteArry[11], 16);
					int count = Integer.parseInt(byteArry[12], 16);
					int wallPagerVersion = Integer.parseInt(byteArry[14] + byteArry[13], 16);
					int wallPagerId = Integer.parseInt(byteArry[16] + byteArry[15], 16);
					int wallPagerBaseVersion = Integer.parseInt(byteArry[18] + byteArry[17], 16);
					int wallPagerCount = Integer.parseInt(byteArry[19], 16);
					if (serviceCallback != null) {
						serviceCallback.onGetDeviceDial(stringBuilder.toString(), stringBuilder2.toString(), version, id, baseVersion,
								type, count, wallPagerVersion, wallPagerId, wallPagerBaseVersion, wallPagerCount);
					}
				} else if (command.equalsIgnoreCase("35")) { //表盘信息
					if (serviceCallback != null) {
						serviceCallback.onSetDeviceDialState();
					}
				} else if (command.equalsIgnoreCase("36")) { //表盘信息
					if (serviceCallback != null) {
						serviceCallback.onSetDeviceWallpaperState();
					}
				} else if (command.equalsIgnoreCase("41")) { //编辑自定义表盘
					if (serviceCallback != null) {
						serviceCallback.onEditDeviceDialCustom();
					}
				} else if (command.equalsIgnoreCase("42")) { //编辑自定义表盘返回
					int customModeCmd = Integer.parseInt(byteArry[1], 16);
					int customSysEventCmd = Integer.parseInt(byteArry[2], 16);
					int customMode = Integer.parseInt(byteArry[3], 16);
					int deviceDialId = Integer.parseInt(byteArry[4], 16);
					if (serviceCallback != null) {
						serviceCallback.onGetDeviceDialCustom(customModeCmd, customSysEventCmd, customMode, deviceDialId);
					}
				} else if (command.equalsIgnoreCase("44")) { //女生经期提醒
					if (serviceCallback != null) {
						serviceCallback.onSetFemaleReminder();
					}
				} else if (command.equalsIgnoreCase("45")) { //BT通知
					if (serviceCallback != null) {
						int whichCmd = Integer.parseInt(byteArry[1], 16);
						if (whichCmd == 0) {
							int uMajorOsVersion = Integer.parseInt(byteArry[2], 16);
							int uMinorOsVersion = Integer.parseInt(byteArry[3], 16);
							StringBuilder str1 = new StringBuilder();
							// Tokens 4 to 9 and then 10 to 15 are joined as raw hex text. The loop
							// never reaches the last token.
							for (int i = 4; i < byteArry.length - 1; i++) {
								if (i <= 9) {
									str1.append(byteArry[i]);
								}
							}
							StringBuilder str2 = new StringBuilder();
							for (int j = 10; j < byteArry.length - 1; j++) {
								if (j <= 15) {
									str2.append(byteArry[j]);
								}
							}
							serviceCallback.onNotifyClassicBtInfo(uMajorOsVersion, uMinorOsVersion, str1.toString(), str2.toString());
						} else if (whichCmd == 1) {
							StringBuilder str1 = new StringBuilder();
							// Each token from 2 up to the second-to-last becomes one char. A 00
							// token becomes a NUL char and is kept.
							for (int i = 2; i < byteArry.length - 1; i++) {
								if (i <= 19) {
									str1.append(Character.toString((char) Integer.parseInt(byteArry[i], 16)));
								}
							}
							serviceCallback.onNotifyClassicBtName(str1.toString());
						} else if (whichCmd == 2) {
							StringBuilder str1 = new StringBuilder();
							for (int i = 2; i < byteArry.length - 1; i++) {
								if (i <= 19) {
									str1.append(Character.toString((char) Integer.parseInt(byteArry[i], 16)));
								}
							}
							serviceCallback.onNotifyAppId(str1.toString());
						} else {
							logInfoSafely(TAG, "unknown bt cmd : " + command);
						}
					}
				} else if (command.equalsIgnoreCase("46")) { //BT通知
					if (serviceCallback != null) {
						StringBuilder str1 = new StringBuilder();
						// Tokens 1 to 4, each converted to one char.
						for (int i = 1; i < byteArry.length - 1; i++) {
							if (i <= 4) {
								str1.append(Character.toString((char) Integer.parseInt(byteArry[i], 16)));
							}
						}
						serviceCallback.onNotifyContactCrc(str1.toString());
					}
				} else if (command.equalsIgnoreCase("49")) { //设备触发获取手机音量
					if (serviceCallback != null) {
						serviceCallback.onGetPhoneVolume();
					}
				} else if (command.equalsIgnoreCase("4b")) { //APP通知绑定结果
					logInfoSafely(TAG, "onNotifyBindedInfo success");
					if (serviceCallback != null) {
						int event = Integer.parseInt(byteArry[1], 16);
						int errorCode = Integer.parseInt(byteArry[2], 16);
						serviceCallback.onNotifyBindedInfo(event, errorCode);
					}
				} else if (command.equalsIgnoreCase("3d")) {
					// Bit 0 is charging, bit 1 is wifi and bit 2 is bt. Example: 05 gives charge
					// and bt.
					boolean charge = (Integer.parseInt(byteArry[1], 16) & 0x01) == 1;
					boolean wifi = ((Integer.parseInt(byteArry[1], 16) & 0x02) >> 1) == 1;
					boolean bt = ((Integer.parseInt(byteArry[1], 16) & 0x04) >> 2) == 1;
					if (serviceCallback != null) {
						serviceCallback.onGetDeviceState(charge, wifi, bt);
					}
				} else if (command.equalsIgnoreCase("4c")) { //APP通知eCARD需要更新
					logInfoSafely(TAG, "onNotifyECardNeedUpdate success");
					if (serviceCallback != null) {
						int event = Integer.parseInt(byteArry[1], 16);
						logInfoSafely(TAG, "onNotifyECardNeedUpdate: " + event);
						if (event == 3) {
							byte[] deviceCode = new byte[18];
							// Tokens 2 to 18 fill indexes 0 to 16. The final array element stays
							// 0.
							for (int n = 2; n < byteArry.length - 1; n++) {
								if (n < 19) {
									deviceCode[n - 2] = (byte) Integer.parseInt(byteArry[n], 16);
								}
							}
							serviceCallback.onNotifyECardNeedUpdate(deviceCode);
						}
					}
				} else if (command.equalsIgnoreCase("4d")) { //APP返回结果
					logInfoSafely(TAG, "onNotifySmsRspNeedUpdate success");
					if (serviceCallback != null) {
						int event = Integer.parseInt(byteArry[1], 16);
						logInfoSafely(TAG, "onNotifySmsRspNeedUpdate: " + event);
						if (event == 3) {
							byte[] deviceCode = new byte[18];
							for (int n = 2; n < byteArry.length - 1; n++) {
								if (n < 19) {
									deviceCode[n - 2] = (byte) Integer.parseInt(byteArry[n], 16);
								}
							}
							serviceCallback.onNotifySmsRspNeedUpdate(deviceCode);
						} else if (event == 6) {
							int spkNumber = Integer.parseInt(byteArry[2], 16);
							int msgLength = Integer.parseInt(byteArry[3], 16);
							StringBuilder str1 = new StringBuilder();
							for (int i = 4; i < byteArry.length - 1; i++) {
								// Takes tokens 4 through msgLength+4, cut off at the
								// second-to-last token.
								if (i <= msgLength+4) {
									str1.append(Character.toString((char) Integer.parseInt(byteArry[i], 16)));
								}
							}
							serviceCallback.onNotifySmsRspSend(spkNumber, str1.toString());
						}
					}
				} else if (command.equalsIgnoreCase("4e")) { //ChatGPT动作
					logInfoSafely(TAG, "onGetChatgptAction ");
					int action = Integer.parseInt(byteArry[1], 16);
					serviceCallback.onGetChatgptAction(action);
				} else if (command.equalsIgnoreCase("50")) { //老化数据返回
					logInfoSafely(TAG, "onGetFactoryTestData ");
					byte[] bytes = new byte[20];
					// The array starts with the command byte itself at index 0. With 20 tokens the
					// last element stays 0.
					for (int n = 0; n < byteArry.length - 1; n++) {
						if (n < 20) {
							bytes[n] = (byte) Integer.parseInt(byteArry[n], 16);
						}
					}
					serviceCallback.onGetFactoryTestData(bytes);
				} else if (command.equalsIgnoreCase("51")) { // 获取步数
					int stepCount = Integer.parseInt(byteArry[4] + byteArry[3] +byteArry[2]+ byteArry[1] , 16);
					if (serviceCallback != null) {
						serviceCallback.onGetSportSteps(stepCount);
					}
				} else if (command.equalsIgnoreCase("53")) { //传递EQ信息
					if (serviceCallback != null) {
						int whichCmd = Integer.parseInt(byteArry[1], 16);
						logInfoSafely(TAG, "recv eq type: " + whichCmd);
						int enable = Integer.parseInt(byteArry[2], 16); // 是否启用
						int pageId = Integer.parseInt(byteArry[3], 16);
						int totalNum = Integer.parseInt(byteArry[4], 16); // 数据项个数
						// Values are cast to byte before being stored, so FF becomes -1. Slots
						// past token 18 or past totalNum stay 0.
						int[] data = new int[totalNum];
						for (int i = 5; i < byteArry.length - 1; i++) {
							if (i < 5+totalNum && i < 19) {
								data[i-5] = (byte) Integer.parseInt(byteArry[i], 16);
							}
						}
						if(whichCmd == 0){
							serviceCallback.onSetEqInfo2(enable, pageId, totalNum, data);
						} else {
							serviceCallback.onGetEqInfo2(enable, pageId, totalNum, data);
						}
					}
				} else if (command.equalsIgnoreCase("54")) { //wifi包
					if (serviceCallback != null) {
						int which = Integer.parseInt(byteArry[1], 16);
						if(which == 0x04){
							int snId = Integer.parseInt(byteArry[2], 16);
							StringBuilder str1 = new StringBuilder();
							// Tokens 3 to 6 are kept as raw hex. This raw string is what
							// onGetWifiState receives.
							for (int i = 3; i < byteArry.length - 1; i++) {
								if (i <= 6) {
									str1.append(byteArry[i]);
								}
							}
							String deviceIpAddr = str1.toString();
							logInfoSafely(TAG,"call onGetWifiState connectState: " + snId + " , deviceIpAddr: " + deviceIpAddr);
							serviceCallback.onGetWifiState(snId, deviceIpAddr, "bk7258", "123456", 21);
							if (snId == 0x02) {
								// Example: "C0A80001" becomes "C0:A8:00:01:", and the trailing
								// colon is then dropped before the split.
								deviceIpAddr = deviceIpAddr.replaceAll("(.{2})", "$1:");
								deviceIpAddr = deviceIpAddr.substring(0, deviceIpAddr.length() - 1);
								logInfoSafely(TAG, "ipaddr: " + deviceIpAddr);
								String[] split = deviceIpAddr.split(":");
								List<String> ip = new ArrayList<>();
								for (String s : split) {
									// Each two-digit group goes through
									// CommonUtils.hexToDecimalString, and the results are joined
									// with dots.
									ip.add(CommonUtils.hexToDecimalString(s));
								}
								deviceIpAddr = String.join(".", ip);
								startFtpDownload(deviceIpAddr,
										"bk7258",
										"123456",
										21, getExternalFilesDir(AppConfig.FILES_DIR).getPath() + "/", 3);
							}
						} else if(which == 0x06){
							int fileCount = Integer.parseInt(byteArry[5]+byteArry[4]+byteArry[3]+byteArry[2], 16);
							logInfoSafely(TAG, "call onGetDeviceFileState fileCount : " + fileCount);
							serviceCallback.onGetDeviceFileState(fileCount);
						} else if(which == 0x09){
							int ssidCount = Integer.parseInt(byteArry[2], 16);
							logInfoSafely(TAG, "call onGetWifiSsidCount ssidCount : " + ssidCount);
							serviceCallback.onGetWifiSsidCount(ssidCount);
						} else if(which == 0x0a){
							byte ssidValue = (byte) Integer.parseInt(byteArry[2], 16);
							// Bit 7 is the end flag, bit 6 partId, and bits 0 to 5 curId. Example:
							// 85 gives end 1, part 0, id 5.
							int endFlag = (ssidValue & 0x80) >> 7;
							int partId = (ssidValue & 0x40) >> 6;
							int curId = ssidValue & 0x3f;
							// Byte cast makes values of 80 and above negative. Example: C4 gives
							// -60.
							byte signal = (byte)Integer.parseInt(byteArry[3],16);
							String [] ssidContent = new String[16];
							// Up to 16 SSID bytes from tokens 4 to 19. Fewer tokens leave null
							// slots.
							for(int i=4; i<byteArry.length; i++){
								if (i < 20) {
									ssidContent[i-4] = byteArry[i];
								}
							}
							StringBuilder ssid = new StringBuilder();
							if (this.dataBuffer != null && this.dataBuffer.length() > 0) {
								// Reuses the same builder instance, so appending here also grows
								// the stored buffer.
								ssid = this.dataBuffer;
								logInfoSafely(TAG, "onGetWifiSsid old ssid = " + ssid.toString());
							}

							for(int i = 0; i < 16; i++){
								// Each byte is written as %XX, so URLDecoder can rebuild UTF-8
								// characters even when they span frames. Copying stops at the
								// first 00 or empty slot.
								if(ssidContent[i] != null && !Objects.equals(ssidContent[i], "00")){
									ssid.append("%");
									ssid.append(ssidContent[i]);
								} else {
									break;
								}
							}
							logInfoSafely(TAG, "onGetWifiSsid new ssid = " + ssid.toString());
							String content  = "";
							if (endFlag == 1) {
								// The buffer is cleared before decoding, so the next SSID starts
								// empty.
								this.dataBuffer = null;
								logInfoSafely(TAG, "onGetWifiSsid total ssid: " + ssid.toString());
								try {
									// If decoding throws, content stays "" and the callback still
									// fires.
									content = URLDecoder.decode(ssid.toString(), "utf-8");
								}catch (Exception e){
									e.getMessage();
								}
								logInfoSafely(TAG, "call onGetWifiSsid endFlag = " + endFlag + " , partId = " + partId + " , curId = " + curId + " , signal = " + (int) signal + " , ssidContent = " + content);
								serviceCallback.onGetWifiSsid(endFlag, partId, curId, signal, content);
							} else {
								// Non-final frames are only buffered. No callback fires until the
								// end flag is set.
								this.dataBuffer = ssid;
								logInfoSafely(TAG, "onGetWifiSsid save ssid = " + ssid.toString());
							}
						} else if(which == 0x12){
							int systemState = Integer.parseInt(byteArry[2],16);
							logInfoSafely(TAG, "call onNotifyDeviceStateInfo device State : " + systemState);
							serviceCallback.onNotifyDeviceSystemStateInfo(systemState);
						} else if(which == 0x13){
							int wifiApState = Integer.parseInt(byteArry[2],16);
							logInfoSafely(TAG, "call onNotifyDeviceWifiApState device State : " + wifiApState);
							serviceCallback.onNotifyDeviceWifiApState(wifiApState);
							if (wifiApState == 0x01) {
								//根据设备名和设备地址后4位生成将要连接的ssid
								String deviceName = (String)SharedPrefsHelper.get("DEVICE_NAME", "");
								logInfoSafely(TAG, "deviceName : " + deviceName + ", mDeviceAddress: "+ deviceAddress);
								// Needs deviceAddress to be set. Example: "AA:BB:CC:DD:EE:FF"
								// keeps "EEFF", giving deviceName-EEFF.
								String localAddr = deviceAddress.replace(":", "");
								String ssid = deviceName + "-" + localAddr.substring(localAddr.length() - 4);
								logInfoSafely(TAG, "connectToWifi ssid : " + ssid);
								connectToWifi(ssid, "12345678", 0);
							}
						} else if(which == 0x14){
							int ainMethod = Integer.parseInt(byteArry[2],16);
							logInfoSafely(TAG, "call onNotifyAiConnectionMethod : " + ainMethod);
							serviceCallback.onNotifyAiConnectionMethod(ainMethod);
						} else {
							logInfoSafely(TAG, "unknown wifi cmd : " + command);
						}
					}
				} else if (command.equalsIgnoreCase("78")) { //传感器数据
					if (serviceCallback != null) {
						int floatCount = Integer.parseInt(byteArry[1], 16);
						// Token 1 values 3, 7, 8 and 9 have their own layouts. Any other value is
						// treated as sensor data.
						if (floatCount == 3) {  //离线识别模式
							int everSwitch = Integer.parseInt(byteArry[2], 16); // 开关值
							serviceCallback.onGetOfflineSpeechRecognitionMode(everSwitch);
						} else if (floatCount == 7) {
							int worshipTime = Integer.parseInt(byteArry[2], 16);
							int worshipClothes = Integer.parseInt(byteArry[3], 16);
							serviceCallback.onGetWorshipInfo(worshipTime, worshipClothes);
						} else if (floatCount == 8) {
							int worshipCount = Integer.parseInt(byteArry[5] + byteArry[4] +byteArry[3] + byteArry[2],16);
							serviceCallback.onGetWorshipTimesData(worshipCount);
						}  else if (floatCount == 9) {
							int touchMode = Integer.parseInt(byteArry[2], 16);
							serviceCallback.onGetTouchMode(touchMode);
						} else {
							int[] sensorDatas = new int[9];
							for (int i = 0; i < sensorDatas.length; i++) {
								// Nine 16-bit values from token pairs 2/3 through 18/19, with the
								// higher-index token first.
								sensorDatas[i] = HexParser.parseHexShort(byteArry[i * 2 + 3] + byteArry[i * 2 + 2]);
							}
							serviceCallback.onGetGSensorData(floatCount, sensorDatas);
						}
					}
				} else if (command.equalsIgnoreCase("40")) { //离线血氧数据
					if (serviceCallback != null) {
						long oxygenStartTime = Integer.parseInt(byteArry[4] + byteArry[3] + byteArry[2] + byteArry[1], 16) - timeOffset / 1000;
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						long oxygenTime = oxygenStartTime;
						boolean foundEnd = false;
						// 15 per-minute values from tokens 5 to 19.
						for (int i = 0; i < 15; i++) {
							Date date = new Date(oxygenTime * 1000L);
							String dateTime = formatter.format(date);
							// Date getters use the default time zone. Any sample landing on
							// 23:45:00 local time marks the final frame.
							if (date.getHours() == 23 && date.getMinutes() == 45 && date.getSeconds() == 0) {
								foundEnd = true;
							}
							int oxygenValue = Integer.parseInt(byteArry[5+i], 16);
							if (serviceCallback != null) {
								logInfoSafely(TAG, "onGetOxygenOfflineData " + dateTime + " -> " + oxygenValue);
								serviceCallback.onGetOxygenOfflineData(oxygenTime, oxygenValue);
							}
							oxygenTime += 60;
						}
						if (foundEnd) { //判断是否结束
							if (serviceCallback != null) {
								// The end time is the last of the 15 samples: start plus 14
								// minutes.
								long endTime = oxygenStartTime + 14 * 60;
								try {
									logInfoSafely(TAG, "onGetOxygenOfflineDataEnd " + formatter.format(new Date(endTime * 1000L)));
									serviceCallback.onGetOxygenOfflineDataEnd(endTime);
								} catch (Exception e) {
									logWarnSafely(TAG,  "exception: " +  e.getMessage());
								}
							}
						} else { //如没有结束，继续获取
							// Without the 23:45 sample, the next frame is requested instead of
							// reporting the end.
							scheduleOxygenEnd(byteArry, true);
						}
					}
				} else {
					// Returns without clearing the command queue, unlike every handled command.
					Log.i(TAG, "unknown command");
					return;
				}
				// Reached only after a recognized command has been handled.
				clearCommandQueue(false);
			} catch (Exception e) {
				// The queue is also cleared on a parse or callback failure, so a bad frame does
				// not stall it.
				clearCommandQueue(false);
				StringWriter errors = new StringWriter();
				PrintWriter pw = new PrintWriter(errors);
				e.printStackTrace(pw);
				logErrorSafely(TAG, "read exception: " + errors.toString());
				pw.close();
				// When isLocked, history sync is restarted: first with false, then with true.
				if (isLocked) {
					syncHistoryData(false);
					syncHistoryData(true);
				}
			}
		}
	}
}
