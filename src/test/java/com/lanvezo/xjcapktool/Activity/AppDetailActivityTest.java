/*
 * Drives AppDetailActivity end to end under Robolectric with native graphics. Each test opens the
 * details by tapping the app in the launcher grid, then checks the shown text, the clipboard,
 * uninstall, VIP-gated save and share, the icon screen and the Wi-Fi QR share. setUp builds one
 * real APK, signed with the JDK's keytool and jarsigner, so the signature MD5 shown can be
 * compared with one computed from the key store. Permission prompts are answered by feeding a
 * result intent back to the activity.
 */
package com.lanvezo.xjcapktool.Activity;

import static com.lanvezo.xjcapktool.Activity.AppFragmentTest.install;
import static com.lanvezo.xjcapktool.Activity.AppFragmentTest.item;
import static com.lanvezo.xjcapktool.Activity.AppFragmentTest.launch;
import static com.lanvezo.xjcapktool.Activity.AppFragmentTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanvezo.xjcapktool.R;
import com.lanvezo.xjcapktool.wxapi.YYPaySDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDetailActivityTest {
    private static final String PACKAGE = "com.sample.notes";
    /**
     * This is the toast expected whenever a user without VIP taps a VIP-only button.
     */
    private static final String VIP_PROMPT = "此功能需要会员才可以支持哦！";
    /**
     * Static, so the APK and its MD5 are built once per JVM and reused by every test; setUp only
     * installs the package again.
     */
    private static File sApk;
    private static String sMd5;

    /** An APK signed with a new key, made once, and the upper-case MD5 of its certificate. */
    @Before
    public void setUp() throws Exception {
        // Reset first because YYPaySDK keeps the flag in a static field, so a VIP flag set by an
        // earlier test would otherwise carry over.
        YYPaySDK.setVipForTest(false);
        if (sApk == null) {
            File dir = Files.createTempDirectory("apk").toFile();
            // The JDK running the tests supplies keytool and jarsigner from java.home/bin.
            String bin = System.getProperty("java.home") + "/bin/", keyStore = dir + "/key.p12";
            sApk = new File(dir, "notes.apk");
            // A zip holding one tiny dex entry is enough for jarsigner to sign; its content is
            // never run.
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(sApk))) {
                zip.putNextEntry(new ZipEntry("classes.dex"));
                zip.write(new byte[]{1, 2, 3});
            }
            // Makes an RSA key pair under alias k in the key store file. A non-zero exit code
            // fails the setup.
            assertEquals(0, new ProcessBuilder(bin + "keytool", "-genkeypair", "-keystore", keyStore, "-storepass",
                    "secret", "-alias", "k", "-keyalg", "RSA", "-dname", "CN=Notes").inheritIO().start().waitFor());
            // Signs the APK in place with that key, so the file carries the certificate whose MD5
            // the detail screen must show.
            assertEquals(0, new ProcessBuilder(bin + "jarsigner", "-keystore", keyStore, "-storepass", "secret",
                    sApk.getPath(), "k").inheritIO().start().waitFor());
            // The MD5 is taken over the certificate's encoded bytes.
            byte[] certificate = KeyStore.getInstance(new File(keyStore), "secret".toCharArray()).getCertificate("k").getEncoded();
            // Signum 1 makes BigInteger read the 16 digest bytes as unsigned, and %032X pads to 32
            // upper-case hex digits. A digest that starts with 0x0A therefore gives "0A..." rather
            // than "A...".
            sMd5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(certificate)));
        }
        // Installed again before every test, because each test starts with fresh package manager
        // state.
        install("Notes", PACKAGE, sApk);
    }

    /** Opens the details the way a user does: a tap on the app in the launcher's grid. */
    private static AppDetailActivity open(String packageName) {
        GridView grid = launch();
        item(grid, packageName).performClick();
        // Under Robolectric the tap only records the intent; the helper takes it here and checks
        // that it targets AppDetailActivity.
        Intent next = shadowOf((Activity) grid.getContext()).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the launcher's own
        // intent.
        AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class, next).setup().get();
        // Runs anything posted to the main thread during startup before the test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Answers the storage permission request the way the system does. */
    private static void answerPermission(Activity activity, boolean grant) {
        // The permission request goes out as a started intent; taking it here lets receiveResult
        // below match it.
        Intent request = shadowOf(activity).getNextStartedActivity();
        // Granting in the shadow matters as well as sending the answer: later permission checks
        // must see the permission as held.
        if (grant) shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Builds the result that the system's permission dialog returns, with names and results at
        // matching indexes.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Delivers the answer to the part that made the request. The permission fragment then
        // reports pass or fail to its listener.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailsShowAppAndSignatureMd5() {
        View root = open(PACKAGE).getWindow().getDecorView();
        assertEquals("Notes", text(root, R.id.id_app_name));
        assertEquals("版本：2.1", text(root, R.id.id_app_version));
        assertEquals("包名：" + PACKAGE, text(root, R.id.id_app_packname));
        // The fake install sets no signatures, so this value can only come from the signed APK at
        // sourceDir.
        assertEquals("签名：" + sMd5, text(root, R.id.id_app_sign));
    }

    @Test
    public void copyButtonsPutTextOnClipboard() {
        AppDetailActivity activity = open(PACKAGE);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        activity.findViewById(R.id.bt_copy_packname).performClick();
        assertEquals(PACKAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.bt_copy_sign).performClick();
        assertEquals(sMd5, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void uninstallStartsDeleteAndBackCloses() {
        AppDetailActivity activity = open(PACKAGE);
        activity.findViewById(R.id.bt_uninstall).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:" + PACKAGE), delete.getData());
        ((ViewGroup) activity.findViewById(R.id.id_title_bar)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveAndShareNeedVip() {
        AppDetailActivity activity = open(PACKAGE);
        activity.findViewById(R.id.bt_save).performClick();
        assertEquals(VIP_PROMPT, ShadowToast.getTextOfLatestToast());
        // Cleared so that the second check cannot pass on the toast left by the first tap.
        ShadowToast.reset();
        activity.findViewById(R.id.bt_share).performClick();
        assertEquals(VIP_PROMPT, ShadowToast.getTextOfLatestToast());
        // Without VIP, neither button may start anything or ask for a permission.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void saveCopiesApkAfterPermissionAndFolderChoice() throws Exception {
        YYPaySDK.setVipForTest(true);
        AppDetailActivity activity = open(PACKAGE);
        activity.findViewById(R.id.bt_save).performClick();
        // A denied permission must not open the folder dialog.
        answerPermission(activity, false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The second tap asks again because the permission is still not held.
        activity.findViewById(R.id.bt_save).performClick();
        answerPermission(activity, true);
        // Item 0 of the folder picker is the external storage root itself, so the APK must land at
        // its top level as <label>.apk.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File saved = new File(Environment.getExternalStorageDirectory(), "Notes.apk");
        // Compares byte for byte with the signed APK.
        assertArrayEquals(Files.readAllBytes(sApk.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals("安装包已保存到：" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsFileProviderUriOfCopiedApk() throws Exception {
        YYPaySDK.setVipForTest(true);
        AppDetailActivity activity = open(PACKAGE);
        // With VIP on, sharing needs no permission step: it goes straight to a chooser.
        activity.findViewById(R.id.bt_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("分享到", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The URI must come from a FileProvider whose authority is the app's package name plus
        // ".fileprovider".
        assertEquals(activity.getPackageName() + ".fileprovider", stream.getAuthority());
        // Reading through the content resolver proves that the provider really serves the copy.
        assertArrayEquals(Files.readAllBytes(sApk.toPath()), activity.getContentResolver().openInputStream(stream).readAllBytes());
        // The copy is kept in the app's files folder as <label>.apk.
        assertTrue(new File(activity.getFilesDir(), "Notes.apk").exists());
    }

    @Test
    public void iconScreenOpensAfterPermissionAndSavesPng() {
        AppDetailActivity activity = open(PACKAGE);
        activity.findViewById(R.id.bt_img).performClick();
        answerPermission(activity, false);
        // A denial must not start the icon screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.bt_img).performClick();
        answerPermission(activity, true);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The started intent is used as it is. AppIconActivity reads its app from
        // DataUtil.mAppBeanNow, which the detail screen must have set.
        AppIconActivity icon = Robolectric.buildActivity(AppIconActivity.class, next).setup().get();
        Drawable shown = ((ImageView) icon.findViewById(R.id.id_img)).getDrawable();
        icon.findViewById(R.id.bt_save).performClick();
        File png = new File(Environment.getExternalStorageDirectory(), "AAA888/Notes.png");
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        // The saved PNG keeps the drawable's intrinsic size, not the size of the ImageView.
        assertEquals(shown.getIntrinsicWidth(), saved.getWidth());
        assertEquals(shown.getIntrinsicHeight(), saved.getHeight());
        assertEquals("图标已保存到：" + png.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    /** Shares by QR code and returns what an HTTP GET of the code's URL path on 127.0.0.1 gives. */
    private static byte[] shareByQrAndDownload(String packageName) throws Exception {
        AppDetailActivity activity = open(packageName);
        // Marks Wi-Fi as connected so that sharing is allowed. The last test shows that a null
        // Wi-Fi network blocks it.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.bt_zxing).performClick();
        // The dialog's custom view is the ImageView that holds the QR bitmap.
        Bitmap qr = ((BitmapDrawable) ((ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Decodes the QR pixels with ZXing to get the URL back, as a phone scanning the code
        // would.
        URL url = new URL(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        assertTrue(url.getPath().endsWith(".apk"));
        // The host in the code is the device's reported Wi-Fi address, so only the port and path
        // are kept and the download goes to the local machine. The server listens on all
        // interfaces there.
        try (InputStream download = new URL("http", "127.0.0.1", url.getPort(), url.getFile()).openStream()) {
            return download.readAllBytes();
        }
    }

    @Test
    public void qrShareServesEachSharedApk() throws Exception {
        // A second APK with known bytes and a non-ASCII label, whose file name must survive URL
        // encoding in the QR code and the server's decoding.
        File other = Files.createTempFile("camera", ".apk").toFile();
        Files.write(other.toPath(), new byte[]{9, 8, 7});
        install("相机", "org.example.cam", other);
        // Sharing twice in one test checks that the second share serves its own file, not the one
        // kept from the first share.
        assertArrayEquals(Files.readAllBytes(sApk.toPath()), shareByQrAndDownload(PACKAGE));
        assertArrayEquals(new byte[]{9, 8, 7}, shareByQrAndDownload("org.example.cam"));
    }

    @Test
    public void qrShareWithWifiOffAsksForWifi() {
        AppDetailActivity activity = open(PACKAGE);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null Wi-Fi network info means Wi-Fi is off.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        activity.findViewById(R.id.bt_zxing).performClick();
        assertEquals("请先打开Wi-Fi再分享", ShadowToast.getTextOfLatestToast());
        // No QR dialog may appear.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
