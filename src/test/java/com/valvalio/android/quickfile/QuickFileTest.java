package com.valvalio.android.quickfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.quickfile.transfer.TransferClientSocket;
import com.valvalio.android.quickfile.transfer.TransferServerSocket;
import com.valvalio.android.quickfile.transfer.TransferUtils;
import com.valvalio.android.quickfile.transfer.WiFiTransferManage;
import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.TestEnv;
import com.valvalio.db.DBUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Wi-Fi file transfer between the app's own client and server on 127.0.0.1, history and Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class QuickFileTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Runnable> cleanup = new ArrayList<Runnable>();
    private ActivityController<MainQuickFileActivity> screen;
    private File dir;

    @Before
    public void setUp() {
        System.setProperty(WiFiTransferManage.HOST_PROPERTY, "127.0.0.1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(Environment.getExternalStorageDirectory(), "quickFile");
        dir.mkdirs();
    }

    /** Stops every socket of the test and waits until port 5000 is free for the next one. */
    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        for (Runnable r : cleanup) {
            r.run();
        }
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
            try (ServerSocket probe = new ServerSocket(5000)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    @Test
    public void receiveSavesResumesRenamesAndListsInHistory() throws Exception {
        File src = new File(context.getCacheDir(), "out");
        byte[] big = new byte[50000];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) (i * 7);
        }
        File a = write(src, "a.bin", big);
        File b = write(src, "b.txt", "bbbbbbbbbb and the rest".getBytes());
        File c = write(src, "c.txt", "new c".getBytes());
        File d = write(src, "d.txt", "new d".getBytes());
        File e = write(src, "e(x).txt", "new e".getBytes());
        // b: a partial file whose temp holds b's MD5 resumes after its 10 bytes (kept as they are)
        write(dir, "b.txt", "XXXXXXXXXX".getBytes());
        write(dir, "b.txt~", TransferUtils.getFileMD5(b).getBytes());
        // c: a finished file of that name (no temp) makes the new one c(0).txt
        write(dir, "c.txt", "old c".getBytes());
        // d: a longer file whose temp holds another MD5 is written anew
        write(dir, "d.txt", "old d, longer than the new one".getBytes());
        write(dir, "d.txt~", "0123".getBytes());
        // e: brackets without a number are kept, and the number is added after them
        write(dir, "e(x).txt", "old e".getBytes());

        MainQuickFileActivity activity = startScreen();
        activity.findViewById(R.id.bt_operation).performClick();
        TestEnv.await(() -> listening(field(MainQuickFileActivity.transferManage, "serverSocket")));

        Queue<String> queue = new ConcurrentLinkedQueue<String>();
        final TransferClientSocket client = new TransferClientSocket(peer(), queue, "127.0.0.1");
        cleanup.add(client::stop);
        for (File f : new File[] {a, b, c, d, e}) {
            final int n = DBUtils.getItemHistory(context).size();
            queue.offer(f.getPath());
            TestEnv.await(() -> DBUtils.getItemHistory(context).size() > n);
        }

        assertTrue(Arrays.equals(big, Files.readAllBytes(new File(dir, "a.bin").toPath())));
        assertEquals("XXXXXXXXXX and the rest", read(new File(dir, "b.txt")));
        assertEquals("old c", read(new File(dir, "c.txt")));
        assertEquals("new c", read(new File(dir, "c(0).txt")));
        assertEquals("new d", read(new File(dir, "d.txt")));
        assertEquals("new e", read(new File(dir, "e(x)(0).txt")));
        assertFalse(new File(dir, "b.txt~").exists() || new File(dir, "d.txt~").exists());
        List<String> paths = new ArrayList<String>();
        for (unnamed.ItemHistory item : DBUtils.getItemHistory(context)) {
            assertEquals(Build.MODEL, item.receiver);
            paths.add(item.filePath);
        }
        assertEquals(Arrays.asList(dir + "/a.bin", dir + "/b.txt", dir + "/c(0).txt", dir + "/d.txt", dir + "/e(x)(0).txt"), paths);
        assertEquals("100", text(activity, R.id.tv_progress));
        assertTrue(activity.findViewById(R.id.tv_progress).isShown()); // the receiving side shows its percent
        assertEquals("5", text(activity, R.id.right_text));
    }

    @Test
    public void sendPicksAFileAndSendsItToTheReceiver() throws Exception {
        File peerDir = new File(context.getCacheDir(), "peer");
        final TransferServerSocket receiver = new TransferServerSocket(peer(), peerDir.getPath());
        cleanup.add(receiver::stop);
        TestEnv.await(() -> listening(receiver));
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ScanResult hotspot = new ScanResult();
        hotspot.SSID = "PeerPhone";
        shadowOf(wifi).setScanResults(Arrays.asList(hotspot));
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("PeerPhone");
        shadowOf(wifi).setConnectionInfo(joined);
        File photo = write(Environment.getExternalStorageDirectory(), "photo.jpg", "a photo".getBytes());

        // a second launch of the screen is not blank
        Robolectric.buildActivity(MainQuickFileActivity.class, new Intent()).setup().destroy();
        final MainQuickFileActivity activity = startScreen();
        activity.findViewById(R.id.bt_operation_send).performClick();
        final ViewGroup rows = (ViewGroup) activity.findViewById(R.id.layout_receiver);
        TestEnv.await(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        TestEnv.await(() -> activity.getString(R.string.button_select).equals(text(activity, R.id.bt_operation_send)));

        activity.findViewById(R.id.bt_operation_send).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        TFileBrowserActivity browser = Robolectric.buildActivity(TFileBrowserActivity.class, pick).setup().get();
        ListView files = (ListView) browser.findViewById(R.id.lv_files);
        for (int i = 0; i < files.getCount(); i++) {
            if ("photo.jpg".equals(files.getItemAtPosition(i))) {
                shadowOf(files).performItemClick(i);
            }
        }
        shadowOf(activity).receiveResult(pick, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        TestEnv.await(() -> DBUtils.getItemHistory(context).size() == 1);

        assertEquals("a photo", read(new File(peerDir, "photo.jpg")));
        unnamed.ItemHistory item = DBUtils.getItemHistory(context).get(0);
        assertEquals(photo.getPath(), item.filePath);
        assertEquals("PeerPhone", item.receiver);
        assertEquals("100", text(activity, R.id.tv_progress));
    }

    @Test
    public void historyOpensAndDeletesAReceivedFile() throws Exception {
        File photo = write(dir, "pic.jpg", "img".getBytes());
        unnamed.ItemHistory row = new unnamed.ItemHistory();
        row.name = "pic.jpg";
        row.filePath = photo.getPath();
        row.sender = "PeerPhone";
        row.receiver = Build.MODEL;
        DBUtils.insertQuickFileMessage(context, row);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, new Intent()).setup().get();
        ListView list = (ListView) history.findViewById(R.id.lv_history);

        shadowOf(list).performItemClick(0);
        clickOk();
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/*", open.getType());
        assertEquals(Uri.fromFile(photo), open.getData());

        shadowOf(list).performItemClick(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);
        clickOk();
        assertFalse(photo.exists());
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(DBUtils.getItemHistory(context).isEmpty());
    }

    @Test
    public void blueListPushesTheOwnPackageToAFoundDevice() throws Exception {
        BlueListActivity blue = Robolectric.buildActivity(BlueListActivity.class, new Intent()).setup().get();
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        TestEnv.await(adapter::isDiscovering);
        BluetoothDevice friend = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(friend).setName("Friend");
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(BluetoothClass.Device.Major.PHONE);
        parcel.setDataPosition(0);
        shadowOf(friend).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        for (int i = 0; i < 2; i++) {
            blue.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, friend));
        }
        blue.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        TestEnv.await(() -> "扫描完毕".equals(text(blue, R.id.tv_name_scan)));
        ListView list = (ListView) blue.findViewById(R.id.lv_blue);
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        android.content.ContentValues sent = shadowOf(blue.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(Uri.fromFile(new File(blue.getPackageResourcePath())).toString(), sent.getAsString("uri"));
        assertEquals("00:11:22:AA:BB:CC", sent.get("destination"));
    }

    @Test
    public void inviteSendsTheOwnPackageThroughTheBluetoothApp() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("*/*");
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "com.android.bluetooth";
        share.activityInfo.name = "com.android.bluetooth.opp.BluetoothOppLauncherActivity";
        share.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        share.activityInfo.applicationInfo.processName = "com.android.bluetooth";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, share);
        MainQuickFileActivity activity = startScreen();

        activity.findViewById(R.id.iv_bluetooth).performClick();
        clickOk();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName("com.android.bluetooth", share.activityInfo.name), started.getComponent());
        assertEquals(Uri.fromFile(new File(activity.getApplicationInfo().sourceDir)),
                started.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static void clickOk() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private MainQuickFileActivity startScreen() {
        screen = Robolectric.buildActivity(MainQuickFileActivity.class, new Intent()).setup();
        return screen.get();
    }

    /** A second phone: a transfer manager of its own, with no screen listening. */
    private WiFiTransferManage peer() throws Exception {
        Constructor<WiFiTransferManage> make = WiFiTransferManage.class.getDeclaredConstructor(Context.class);
        make.setAccessible(true);
        final WiFiTransferManage peer = make.newInstance(context);
        cleanup.add(peer::stop);
        return peer;
    }

    private static boolean listening(Object serverSocket) throws Exception {
        ServerSocket server = (ServerSocket) field(serverSocket, "server");
        return server != null && server.isBound();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static File write(File folder, String name, byte[] data) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
