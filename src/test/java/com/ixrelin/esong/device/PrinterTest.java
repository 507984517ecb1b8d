/*
 * Checks the printer commands the page sends through the NaTool JavaScript interface: scanning,
 * connecting, reading the current printer, printing and disconnecting. Each test opens the main
 * page with location granted, takes NaTool straight from the WebView and calls its methods as the
 * page would. Answers are read from the last "javascript:fn('…')" script. A device built by
 * printer() intercepts each GATT connection, offers one writable characteristic and copies each
 * write into received, while scanning works by handing ScanResults to every registered
 * ScanCallback. Print and scan timeouts run on other threads, so some checks poll with bounded
 * sleeps.
 */
package com.ixrelin.esong.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ixrelin.esong.AppRun;
import com.ixrelin.esong.activity.WebActivity;
import com.ixrelin.esong.web.WebConfigClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J21: the page drives a BLE receipt printer through NaTool. Robolectric's Bluetooth shadows play
 * the printer: it advertises during a scan, takes a GATT connection with one writable
 * characteristic, and keeps every write it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    /**
     * Address of the main printer, used by connectPrinter and in the expected JSON.
     */
    private static final String MAC = "00:11:22:33:44:55";
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * page and naTool are set by openPage, which every test reaches, directly or through
     * connectPrinter, before using them.
     */
    private WebActivity page;
    private WebConfigClient.MyJavascriptInterface naTool;
    /**
     * Filled from GATT write callbacks, which may run off the test thread, and read by the test;
     * the copy-on-write list keeps those reads consistent.
     */
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    /** The printer as the page got it from scanSuccess. */
    private String listed;

    @Before
    public void freshPrinterManager() {
        AppRun.reset();
    }

    @Test
    public void scanListsEachNamedPrinterOnceAndEndsAfterItsTimeout() throws Exception {
        openPage();
        BluetoothDevice printer = printer(MAC, "Printer-58");
        BluetoothDevice other = printer("66:77:88:99:AA:BB", "Kitchen-80");
        naTool.startScanBlueTooth("{\"timeout\":1}");
        // The same printer advertised twice, with different RSSI, must still be listed once.
        advertise(printer, -60);
        advertise(printer, -50);
        advertise(other, -70);
        advertise(adapter().getRemoteDevice("12:34:56:78:9A:BC"), -40); // no name: not a printer to list

        JSONArray list = new JSONObject(arg("scanSuccess")).getJSONArray("list");
        assertEquals(list.toString(), 2, list.length());
        // Entries carry state 0 and the MAC, in order of first advertisement.
        assertEquals("{\"name\":\"Printer-58\",\"state\":0,\"mac\":\"" + MAC + "\"}", list.get(0).toString());
        assertEquals("Kitchen-80", list.getJSONObject(1).getString("name"));
        // Up to 150 waits of 20 ms, about three seconds, for the one-unit timeout to remove the
        // scan callback.
        for (int i = 0; i < 150 && !scanCallbacks().isEmpty(); i++) {
            Thread.sleep(20); // the timeout runs on the manager's Timer thread
        }
        assertTrue(scanCallbacks().isEmpty());
    }

    @Test
    public void stopScanBlueToothEndsTheScan() {
        openPage();
        naTool.startScanBlueTooth("{\"timeout\":10}");
        // Starting a scan registers exactly one ScanCallback, and stopping removes it.
        assertEquals(1, scanCallbacks().size());
        naTool.stopScanBlueTooth();
        assertTrue(scanCallbacks().isEmpty());
    }

    @Test
    public void connectPeripheralConnectsTheScannedPrinter() throws Exception {
        BluetoothDevice printer = connectPrinter();
        assertEquals("{\"success\":1,\"errorMsg\":\"\"}", arg("connectPeripheralResult"));
        // Exactly one GATT object was opened for the printer.
        assertEquals(1, shadowOf(printer).getBluetoothGatts().size());
    }

    @Test
    public void getCurrentPeripheralNamesTheConnectedPrinter() throws Exception {
        connectPrinter();
        naTool.getCurrentPeripheral();
        // A connected printer reports state 2, where the scan list showed 0.
        assertEquals("{\"name\":\"Printer-58\",\"state\":2,\"mac\":\"" + MAC + "\"}", arg("currentPeripheral"));
    }

    @Test
    public void sendPrintDataWritesEscPosInitThenTheDataIn20ByteChunks() throws Exception {
        connectPrinter();
        // 45 bytes with values 0xA0 to 0xCC, written as 90 hex digits.
        byte[] data = new byte[45];
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (0xA0 + i);
            hex.append(String.format("%02X", data[i]));
        }
        naTool.sendPrintData("{\"data\":\"" + hex + "\"}");
        // Printing runs on its own thread, so the answer is awaited.
        assertEquals("{\"success\":1,\"errorMsg\":\"\"}", awaitArg("printDataResult"));

        // The first write is the two-byte init 0x1B 0x40. The 45 data bytes then go as 20, 20 and
        // 5, four writes in all.
        assertArrayEquals(new byte[]{0x1B, 0x40}, received.get(0));
        assertEquals(4, received.size());
        assertEquals(20, received.get(1).length);
        assertEquals(20, received.get(2).length);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Joined back together in order, the chunks must equal the original bytes.
        for (byte[] chunk : received.subList(1, 4)) {
            printed.write(chunk);
        }
        assertArrayEquals(data, printed.toByteArray());

        // An odd last hex digit is dropped.
        received.clear();
        naTool.sendPrintData("{\"data\":\"A0A\"}");
        // Waits for two writes: the init plus one data chunk.
        for (int i = 0; i < 150 && received.size() < 2; i++) {
            Thread.sleep(20);
        }
        // "A0A" yields one full byte, 0xA0, and the lone trailing A is dropped.
        assertArrayEquals(new byte[]{(byte) 0xA0}, received.get(1));
    }

    @Test
    public void disconnectPeripheralClosesTheLink() throws Exception {
        BluetoothDevice printer = connectPrinter();
        // Disconnect takes the same JSON the page got from the scan list.
        naTool.disconnectPeripheral(listed);
        assertEquals("{\"success\":1,\"errorMsg\":\"\"}", arg("disconnectPeripheralResult"));
        ShadowBluetoothGatt gatt = Shadow.extract(shadowOf(printer).getBluetoothGatts().get(0));
        assertTrue(gatt.isClosed());
        naTool.getCurrentPeripheral();
        // After disconnecting, getCurrentPeripheral answers an empty string.
        assertEquals("", arg("currentPeripheral"));
    }

    @Test
    public void deniedScanUnknownPrinterAndPrintingUnconnectedFailToThePage() throws Exception {
        openPage();
        // Location is denied after the page opened with it granted, so the scan has to ask for
        // permission again.
        shadowOf(AppRun.app()).denyPermissions(LOCATION);
        naTool.startScanBlueTooth("{\"timeout\":10}");
        // Request code 2 with both permissions denied makes the scan fail with '3', and no scan
        // starts.
        page.onRequestPermissionsResult(2, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("3", arg("scanFailure"));
        assertTrue(scanCallbacks().isEmpty());

        naTool.sendPrintData("{\"data\":\"1B40\"}");
        // Without a connection, printing answers success 0 with an error text.
        assertEquals("{\"success\":0,\"errorMsg\":\"打印失败\"}", awaitArg("printDataResult"));

        // nothing answers at this address: the stack gives up (GATT error 133) and reports it
        naTool.connectPeripheral("{\"identifier\":\"0A:0B:0C:0D:0E:0F\"}");
        shadowOf(adapter().getRemoteDevice("0A:0B:0C:0D:0E:0F")).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        // The failed connect is reported as success 0, and nothing becomes current.
        assertEquals("{\"success\":0,\"errorMsg\":\"连接失败\"}", arg("connectPeripheralResult"));
        naTool.getCurrentPeripheral();
        assertEquals("", arg("currentPeripheral"));
        // No write ever reached a characteristic.
        assertTrue(received.isEmpty());
    }

    @Test
    public void printerOutOfRangeIsNoLongerCurrentAndEachLinkTriedIsClosed() throws Exception {
        BluetoothDevice printer = connectPrinter();
        // the printer goes out of range: the link times out (GATT status 8)
        shadowOf(printer).simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED);
        // A link lost after connecting is reported through the same connectPeripheralResult
        // callback as a failed connect.
        assertEquals("{\"success\":0,\"errorMsg\":\"连接失败\"}", arg("connectPeripheralResult"));
        naTool.getCurrentPeripheral();
        assertEquals("", arg("currentPeripheral"));

        // the page tries the printer again, then gives up before the link comes up
        naTool.connectPeripheral(listed);
        naTool.disconnectPeripheral(listed);
        List<BluetoothGatt> gatts = shadowOf(printer).getBluetoothGatts();
        // Each connect attempt opened its own GATT object, and both must be closed, including the
        // one disconnected before it came up.
        assertEquals(2, gatts.size());
        for (BluetoothGatt gatt : gatts) {
            assertTrue(((ShadowBluetoothGatt) Shadow.extract(gatt)).isClosed());
        }
    }

    /** A phone's adapter, asked to enable, is turning on for a moment before it is on. */
    @Implements(BluetoothAdapter.class)
    public static class TurningOnAdapter extends ShadowBluetoothAdapter {
        /**
         * Leaves the adapter in STATE_TURNING_ON while reporting success, so the adapter never
         * reaches STATE_ON during the test.
         */
        @Implementation
        protected boolean enable() {
            setState(BluetoothAdapter.STATE_TURNING_ON);
            return true;
        }
    }

    @Test
    @Config(shadows = TurningOnAdapter.class)
    public void scanWhileBluetoothIsTurningOnAnswersNoPrinters() throws Exception {
        openPage();
        // The adapter is off and background BLE scanning is unavailable, so the scan must ask the
        // adapter to enable.
        shadowOf(adapter()).setState(BluetoothAdapter.STATE_OFF);
        shadowOf(adapter()).setBleScanAlwaysAvailable(false); // location settings: Bluetooth scanning off
        naTool.startScanBlueTooth("{\"timeout\":10}");
        // The enable request reached the adapter, which is left turning on.
        assertEquals(BluetoothAdapter.STATE_TURNING_ON, adapter().getState());
        // The page is answered with an empty object rather than a failure.
        assertEquals("{}", arg("scanSuccess"));
        // Stopped so that no scan or timer is left running after the test.
        naTool.stopScanBlueTooth();
    }

    @Test
    public void scanWithoutBluetoothAdapterFailsWithCode2() {
        openPage();
        // With no Bluetooth support, the scan fails with '2'.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        naTool.startScanBlueTooth("{\"timeout\":10}");
        assertEquals("2", arg("scanFailure"));
    }

    private void openPage() {
        // Location is granted before the page opens, so scans start without a permission prompt.
        shadowOf(AppRun.app()).grantPermissions(LOCATION);
        page = AppRun.mainPage();
        // NaTool is called directly on the test thread rather than through page JavaScript.
        naTool = (WebConfigClient.MyJavascriptInterface) shadowOf(AppRun.webView(page)).getJavascriptInterface("NaTool");
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) AppRun.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private static java.util.Set<ScanCallback> scanCallbacks() {
        // The callbacks currently registered on the shadowed LE scanner; an empty set means no
        // scan is running.
        return shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks();
    }

    /** A BLE printer in range: one GATT service with a writable characteristic; writes go to received. */
    private BluetoothDevice printer(String mac, String name) {
        BluetoothDevice device = adapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // The interceptor runs when a GATT connection to this device is made.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            // A random-UUID primary service with one writable characteristic is what service
            // discovery will find.
            shadow.addDiscoverableService(service);
            // The app's own callback is kept and wrapped: connection and discovery events pass
            // through, while writes are recorded.
            BluetoothGattCallback app = shadow.getGattCallback();
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    app.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    // The value is cloned so later writes cannot change what was recorded; the
                    // app's own onCharacteristicWrite is not called.
                    received.add(c.getValue().clone());
                }
            });
        });
        return device;
    }

    private static void advertise(BluetoothDevice device, int rssi) {
        for (ScanCallback callback : scanCallbacks()) {
            // Each advertisement goes to every registered callback, with no scan record and the
            // given RSSI.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, rssi, 0));
        }
    }

    /** Scans, picks the printer from the list the page got and connects to it. */
    private BluetoothDevice connectPrinter() throws Exception {
        openPage();
        BluetoothDevice printer = printer(MAC, "Printer-58");
        naTool.startScanBlueTooth("{\"timeout\":10}");
        advertise(printer, -50);
        // The scan is stopped before connecting, and listed keeps the first entry exactly as the
        // page received it.
        naTool.stopScanBlueTooth();
        listed = new JSONObject(arg("scanSuccess")).getJSONArray("list").get(0).toString();
        naTool.connectPeripheral(listed);
        // Reports the link as up, which the code answers with a successful
        // connectPeripheralResult.
        shadowOf(printer).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return printer;
    }

    /** The argument of the last call of the page's global function fn('…'). */
    private String arg(String fn) {
        String js = String.valueOf(AppRun.lastJs(page));
        String prefix = "javascript:" + fn + "('";
        // Fails with the whole script as the message unless it is a single-quoted call of fn.
        assertTrue(js, js.startsWith(prefix) && js.endsWith("')"));
        // Strips the prefix and the trailing "')", e.g. javascript:scanFailure('3') gives 3.
        return js.substring(prefix.length(), js.length() - 2);
    }

    /** As arg, waiting (bounded) for the print thread to answer. */
    private String awaitArg(String fn) throws InterruptedException {
        // Up to 150 polls, 20 ms apart, about three seconds, until the last script is a call of
        // fn; arg then checks its full shape.
        for (int i = 0; i < 150 && !String.valueOf(AppRun.lastJs(page)).startsWith("javascript:" + fn); i++) {
            Thread.sleep(20);
        }
        return arg(fn);
    }
}
