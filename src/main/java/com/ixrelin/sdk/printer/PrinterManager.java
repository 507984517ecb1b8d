/*
 * Manages one Bluetooth LE printer link as a lazily created singleton: it scans for named devices,
 * opens a single GATT client, collects the writable characteristics found by service discovery,
 * and streams print bytes to the first of them. init must run first, because every public method
 * checks Bluetooth through checkBluetoothAdapter or checkBluetooth, and those fail while no
 * BluetoothManager is stored. Control runs from connectDevice to the GATT callback, which sets
 * curConnectAddress and starts discovery. Discovery fills bluetoothGattCharacteristicList, and
 * print reads that list on a background thread. Scans run until stopScanDevice is called, either
 * by the caller or by a Timer started from startScanDevice.
 */
package com.ixrelin.sdk.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixrelin.sdk.printer.callback.DeviceConnectChangeCallback;
import com.ixrelin.sdk.printer.callback.PrintResultCallback;
import com.ixrelin.sdk.printer.callback.ScanDeviceCallback;
import com.ixrelin.sdk.printer.constants.PrintCommand;
import com.ixrelin.sdk.printer.entity.DeviceInfo;
import com.ixrelin.sdk.printer.utils.CommonUtils;
import com.ixrelin.sdk.printer.utils.PicPrintUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PrinterManager {

    /**
     * Created on the first getInstance call and then returned to every caller, so all callers
     * share the scan, connection and characteristic state below.
     */
    private static PrinterManager instance;

    /**
     * Set by init and used to open GATT connections, load failure strings and show toasts; most
     * methods dereference it, so init has to come first.
     */
    private Context context;
    /**
     * Stays null until init; both check methods report failure through CommonUtils.initFail while
     * it is null.
     */
    private BluetoothManager bluetoothManager;
    /**
     * Resolved lazily by the check methods, from the manager first and then from the default
     * adapter, and cached after that.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The one GATT client; connectDevice replaces it after disconnectDevice has closed the old
     * one, and every characteristic write goes through it.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * 支持写的特征服务列表
     */
    private List<BluetoothGattCharacteristic> bluetoothGattCharacteristicList = new ArrayList<>();

    /**
     * 扫描结果回调
     */
    private ScanDeviceCallback scanDeviceCallback;
    /**
     * 连接状态变化
     */
    private DeviceConnectChangeCallback deviceConnectChangeCallback;
    /**
     * 已经连接的设备
     */
    private String curConnectAddress;
    /**
     * 扫描的设备集合
     */
    private List<DeviceInfo> deviceInfos = new ArrayList<>();

    /**
     * 扫描停止倒计时
     */
    private TimerTask scanTimerTask;
    /**
     * Both the timer and its task are created fresh for each scan and dropped by
     * stopScanCountdown, because a cancelled Timer or TimerTask cannot be scheduled again.
     */
    private Timer scanTimer;

    private PrinterManager() {

    }

    public static PrinterManager getInstance() {
        if (instance == null) {
            instance = new PrinterManager();
        }

        return instance;
    }

    /**
     * Must be called before any other method; without it the check methods return false and the
     * operations report failure or do nothing.
     */
    public void init(Context context) {
        this.context = context;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /**
     * 扫描蓝牙
     *
     * @param scanTime           扫描时间 毫秒
     */
    public void startScanDevice(long scanTime, ScanDeviceCallback scanDeviceCallback) {
        // When Bluetooth is unavailable, or has no LE scanner yet (the adapter is still turning
        // on), the scan callback receives null instead of a list.
        if (!checkBluetoothAdapter() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && bluetoothAdapter.getBluetoothLeScanner() == null) {
            // The callback may be null, and then the failure is not reported at all.
            if (scanDeviceCallback != null) {
                scanDeviceCallback.scanDevice(null);
            }
            return;
        }

        // Clearing the list makes each scan report only devices seen in this scan;
        // handleScanDevice checks new results against the list for duplicates.
        if (deviceInfos != null) {
            deviceInfos.clear();
        }
        this.scanDeviceCallback = scanDeviceCallback;
        // Before Lollipop the adapter's legacy scan is used, otherwise the LE scanner; the same
        // callback objects are passed when stopping, so each stop call matches the scan that was
        // started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            bluetoothLeScanner.startScan(scanCallback);
        }
        //停止扫描计时
        startScanCountdown(scanTime);
    }

    /**
     * 停止扫描
     */
    public void stopScanDevice() {
        if (!checkBluetoothAdapter()) {
            return;
        }
        // Cancelling the countdown first keeps a pending timer from calling stopScanDevice a
        // second time; when the timer task itself calls this, it cancels its own timer.
        stopScanCountdown();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        } else {
            BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            // The scanner can be null if Bluetooth was switched off during the scan.
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(scanCallback);
            }
        }
    }

    /**
     * 连接设备
     */
    public void connectDevice(String mac, DeviceConnectChangeCallback connectChangeCallback) {
        // The callback is stored before any check, so every early exit below can report its
        // failure through handleConnectFail.
        this.deviceConnectChangeCallback = connectChangeCallback;

        if (!checkBluetoothAdapter()) {
            handleConnectFail(R.string.connect_fail_connect);
            return;
        }
        //判断mac地址
        if (TextUtils.isEmpty(mac)) {
            handleConnectFail(R.string.connect_fail_mac_no);
            return;
        }
        // Asking for the address that is already connected counts as a failure; the existing link
        // is kept and no reconnect happens.
        if (mac.equals(curConnectAddress)) {
            handleConnectFail(R.string.connect_fail_connect);
            return;
        }
        // The previous client is closed and its characteristics cleared before the new connection,
        // so only one GATT client is ever open.
        disconnectDevice();

        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(mac);
        if(bluetoothDevice == null) {
            handleConnectFail(R.string.connect_fail);
            return;
        }
        // autoConnect is false, so this is a direct connection attempt. From M onward LE transport
        // is forced. The outcome arrives in bluetoothGattCallback, not here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetoothGatt = bluetoothDevice.connectGatt(context, false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothGatt = bluetoothDevice.connectGatt(context, false, bluetoothGattCallback);
        }
    }

    /**
     * 断开连接
     */
    public void disconnectDevice() {
        // Unlike checkBluetoothAdapter, this check never enables the adapter and returns false
        // when Bluetooth is off, so nothing is closed or cleared in that case.
        if (!checkBluetooth()) {
            return;
        }

        // Any GATT client is closed, whether it connected, failed or is still connecting.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        curConnectAddress = null;

        if (bluetoothGattCharacteristicList != null) {
            bluetoothGattCharacteristicList.clear();
        }
    }

    /**
     * 获取绑定设备
     */
    public DeviceInfo getCurDevice() {
        if (!checkBluetoothAdapter()) {
            return null;
        }

        DeviceInfo deviceInfo = null;
        // A device is returned only when the client's address equals curConnectAddress, which is
        // set only on STATE_CONNECTED; a client that is still connecting yields null.
        if (bluetoothGatt != null && bluetoothGatt.getDevice() != null &&
                bluetoothGatt.getDevice().getAddress().equals(curConnectAddress)) {
            deviceInfo = new DeviceInfo();
            deviceInfo.setMacAdress(bluetoothGatt.getDevice().getAddress());
            deviceInfo.setName(bluetoothGatt.getDevice().getName());
            deviceInfo.setState(BluetoothProfile.STATE_CONNECTED);
        }

        return deviceInfo;
    }

    /**
     * 打印图片
     */
    public synchronized void printPic(Bitmap bitmap, PrintResultCallback printResultCallback) {
        if (!checkBluetoothAdapter()) {
            if (printResultCallback != null) {
                printResultCallback.printFail(context.getString(R.string.print_fail));
            }
            return;
        }
        // A null bitmap returns without calling the callback.
        if (bitmap == null) {
            return;
        }

        // The bitmap is compressed, converted to print bytes by PicPrintUtils, and sent without a
        // style.
        print(PicPrintUtils.draw2PxPoint(PicPrintUtils.compressPic(bitmap)), printResultCallback);
    }

    /**
     * 字符串打印
     */
    public synchronized void print(byte[] data, PrintResultCallback printCompleteCallback) {
        print(data, null, printCompleteCallback);
    }

    /**
     * 字符串打印 字符串带样式
     */
    public synchronized void print(byte[] data, PrintStyle style, PrintResultCallback printCompleteCallback) {
        if (!checkBluetoothAdapter()) {
            if (printCompleteCallback != null) {
                printCompleteCallback.printFail(context.getString(R.string.print_fail));
            }
            return;
        }
        if (data == null || data.length == 0) {
            if (printCompleteCallback != null) {
                printCompleteCallback.printFail(context.getString(R.string.print_fail_content_no));
            }
            return;
        }
        // If no writable characteristic has been found yet, failure is reported and a new
        // discovery starts, so a later print may find characteristics.
        if (bluetoothGattCharacteristicList == null || bluetoothGattCharacteristicList.isEmpty()) {
            if (printCompleteCallback != null) {
                printCompleteCallback.printFail(context.getString(R.string.print_fail));
            }
            discoverServices();
            return;
        }

        if (style != null) {
            startPrint(addStyle(data, style), printCompleteCallback);
        } else {
            startPrint(data, printCompleteCallback);
        }
    }

    /**
     * The lock covers only starting the thread; the chunked writes and the callbacks run
     * afterwards on that new thread.
     */
    private synchronized void startPrint(final byte[] data, final PrintResultCallback printCompleteCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Because of the break at the end of the body, only the first writable
                    // characteristic is used.
                    for (BluetoothGattCharacteristic gattCharacteristic : bluetoothGattCharacteristicList) {
                        //打印初始化指令
                        setDataAndPrint(PrintCommand.initBytes, gattCharacteristic);

                        // Data is cut into 20-byte chunks. For 45 bytes, 45 % 20 = 5, so count is
                        // 3 and the chunks are 20, 20 and 45 - 40 = 5 bytes. For 40 bytes, count
                        // is 2 and the last chunk is 40 - 20 = 20 bytes.
                        if (data.length > 20) {
                            int count;
                            if (data.length % 20 != 0) {
                                count = data.length / 20 + 1;
                            } else {
                                count = data.length / 20;
                            }
                            for (int i = 0; i < count; i++) {
                                byte[] subByt;
                                if (i == (count - 1)) {
                                    subByt = new byte[data.length - 20 * (i)];
                                    System.arraycopy(data, 20 * (i), subByt, 0, data.length - 20 * (i));
                                } else {
                                    subByt = new byte[20];
                                    System.arraycopy(data, 20 * (i), subByt, 0, 20);
                                }

                                // No write-completion callback is awaited, so this 20 ms pause
                                // before each chunk is the only spacing between writes.
                                Thread.sleep(20);
                                //分段打印
                                setDataAndPrint(subByt, gattCharacteristic);

                                // Completion is reported once the last chunk has been handed to
                                // writeCharacteristic, not when the printer confirms it.
                                if (i == count - 1 && printCompleteCallback != null) {
                                    printCompleteCallback.printComplete();
                                }
                            }
                        } else {//单次打印
                            setDataAndPrint(data, gattCharacteristic);
                            if (printCompleteCallback != null) {
                                printCompleteCallback.printComplete();
                            }
                        }
                        break;
                    }

                } catch (Exception e) {
                    // Any exception, including an interrupted sleep, is reported as a failure;
                    // chunks already written are not taken back.
                    if (printCompleteCallback != null) {
                        printCompleteCallback.printFail(context.getString(R.string.print_fail));
                    }
                }
            }
        }).start();
    }

    /**
     * A null array or characteristic is skipped silently, and the boolean result of
     * writeCharacteristic is ignored.
     */
    private void setDataAndPrint(byte[] data, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        if (data != null && bluetoothGattCharacteristic != null) {
            bluetoothGattCharacteristic.setValue(data);
            bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
        }
    }

    /**
     * Puts the style bytes in front of the data. With 3 style bytes and 5 data bytes, copyOf gives
     * 8 bytes with the style at 0..2 and zeros after; the loop then fills 3..7 with the data.
     */
    private byte[] addStyle(byte[] originByt, PrintStyle style) {
        if (style == null || style.getStyleData() == null || style.getStyleData().length == 0) {
            return originByt;
        }
        byte[] styleByt = style.getStyleData();

        int begin = styleByt.length;
        byte[] byteData = Arrays.copyOf(styleByt, originByt.length + begin);
        for (int i = 0; i < originByt.length; i++) {
            byteData[i + begin] = originByt[i];
        }
        return byteData;
    }

    /**
     * Legacy scan callback used below Lollipop; it passes each device to handleScanDevice.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
            if (bluetoothDevice == null) {
                return;
            }

            handleScanDevice(bluetoothDevice);
        }
    };

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (result == null) {
                return;
            }

            // ScanResult.getDevice is available only from Lollipop on, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothDevice bluetoothDevice = result.getDevice();
                handleScanDevice(bluetoothDevice);
            }
        }
    };

    /**
     * Discovery results arrive later in onServicesDiscovered.
     */
    private void discoverServices() {
        if (bluetoothGatt != null) {
            bluetoothGatt.discoverServices();
        }
    }

    /**
     * The list is rebuilt from scratch after each discovery. Discovery can run twice after a
     * connection, and again from print, so clearing first keeps characteristics from being added
     * twice.
     */
    private void handleWriteService() {
        bluetoothGattCharacteristicList.clear();
        List<BluetoothGattService> bluetoothGattServices = bluetoothGatt.getServices();
        if (bluetoothGattServices == null || bluetoothGattServices.isEmpty()) {
            return;
        }
        for (BluetoothGattService bluetoothGattService : bluetoothGattServices) {
            handleCharacteristic(bluetoothGattService);
        }
    }

    private void handleCharacteristic(BluetoothGattService bluetoothGattService) {
        if (bluetoothGattService == null) {
            return;
        }
        List<BluetoothGattCharacteristic> gattCharacteristics = bluetoothGattService.getCharacteristics();
        if (gattCharacteristics == null || gattCharacteristics.isEmpty()) {
            return;
        }

        for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
            // A characteristic is kept only if its PROPERTY_WRITE bit is set; notification is
            // enabled locally on each one kept.
            if ((gattCharacteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE)) > 0) {
                bluetoothGattCharacteristicList.add(gattCharacteristic);
                bluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
            }
        }
    }

    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // A status of 2 is dropped before newState is read: neither callback fires and no
            // state changes.
            if (status == 2) {
                return;
            }
            // On connect, connectSuc is called before curConnectAddress is set, so getCurDevice
            // still returns null inside that callback.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                if (deviceConnectChangeCallback != null) {
                    deviceConnectChangeCallback.connectSuc();
                }
                curConnectAddress = gatt.getDevice().getAddress();
                // Discovery is requested at once and again after a 1 s sleep on the callback
                // thread; since handleWriteService clears the list, the later result replaces the
                // earlier one.
                discoverServices();
                try {
                    Thread.sleep(1000);
                    discoverServices();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // The link failed or dropped: the address is no longer connected and its
                // characteristics are gone.
                curConnectAddress = null;
                bluetoothGattCharacteristicList.clear();
                handleConnectFail(R.string.connect_fail);
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            // Runs whatever the status is; with no services the list is simply left empty.
            handleWriteService();
            Log.e("PrinterManager", "服务数量：" + gatt.getServices().size());
        }
    };

    /**
     * Only devices with both an address and a name are kept. Duplicates are detected through
     * DeviceInfo's equals. On each new device the callback receives the whole list gathered so
     * far, as the same list object each time.
     */
    private void handleScanDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice != null && !TextUtils.isEmpty(bluetoothDevice.getAddress()) && !TextUtils.isEmpty(bluetoothDevice.getName())) {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setMacAdress(bluetoothDevice.getAddress());
            deviceInfo.setName(bluetoothDevice.getName());
            if (deviceInfos.contains(deviceInfo)) {
                return;
            }

            deviceInfos.add(deviceInfo);

            if (scanDeviceCallback != null) {
                scanDeviceCallback.scanDevice(deviceInfos);
            }
        }
    }

    /**
     * If no callback was registered, the failure is not reported at all.
     */
    private void handleConnectFail(int desId) {
        if (deviceConnectChangeCallback != null) {
            deviceConnectChangeCallback.connectFail(context.getString(desId));
        }
    }

    /**
     * 开始扫描倒计时
     */
    private void startScanCountdown(long scanTime) {
        // Cancelling first lets a repeated startScanDevice restart the countdown. A scanTime of
        // zero or less means the scan runs until stopScanDevice is called.
        stopScanCountdown();
        if (scanTime <= 0) {
            return;
        }

        if (scanTimerTask == null) {
            scanTimerTask = new TimerTask() {
                @Override
                public void run() {
                    stopScanDevice();
                }
            };
        }
        if (scanTimer == null) {
            scanTimer = new Timer();
        }
        // After scanTime milliseconds the timer's own thread calls stopScanDevice.
        scanTimer.schedule(scanTimerTask, scanTime);
    }

    private void stopScanCountdown() {
        if (scanTimerTask != null) {
            scanTimerTask.cancel();
            scanTimerTask = null;
        }
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    /**
     * If the adapter is disabled, this requests enabling and still returns true, so callers carry
     * on while it may still be off; startScanDevice handles that through its null-scanner check.
     */
    private boolean checkBluetoothAdapter() {
        if (bluetoothManager == null) {
            CommonUtils.initFail(context);
            return false;
        }

        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        }

        if (bluetoothAdapter == null) {
            Toast.makeText(context, "设备不支持蓝牙功能！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
        }

        return true;
    }

    /**
     * Public variant that only reports the state: true only when an adapter exists and is enabled,
     * and it never tries to enable one.
     */
    public boolean checkBluetooth() {
        if (bluetoothManager == null) {
            CommonUtils.initFail(context);
            return false;
        }

        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        }

        if (bluetoothAdapter == null) {
            Toast.makeText(context, "设备不支持蓝牙功能！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return bluetoothAdapter.isEnabled();
        }
    }
}
