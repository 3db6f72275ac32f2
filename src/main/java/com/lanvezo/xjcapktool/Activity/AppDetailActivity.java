/*
 * Shows details for the app held in DataUtil.mAppBeanNow and offers actions on its installed APK.
 * onCreate fills in the name, version, package and icon. It then opens the APK found through
 * getApkPath and shows the uppercase MD5 of its signing certificate, keeping that value in mMd5
 * for the copy button. onClick routes each button: save and share require VIP and copy the APK
 * with copyFile, either into a chosen folder or into private storage before a share chooser; save
 * and icon first ask for storage permission, and the QR button needs Wi-Fi.
 */
package com.lanvezo.xjcapktool.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvezo.xjcapktool.AD.MyApp;
import com.lanvezo.xjcapktool.R;
import com.lanvezo.xjcapktool.ShareFile.FileShareSDK;
import com.lanvezo.xjcapktool.Util.DataUtil;
import com.lanvezo.xjcapktool.Util.LogUtil;
import com.lanvezo.xjcapktool.wxapi.YYPaySDK;
import com.youyi.yyfilepickerlibrary.SDK.YYPickSDK;
import com.youyi.yypermissionlibrary.SDK.OnPerListener;
import com.youyi.yypermissionlibrary.SDK.YYPerUtils;
import com.youyi.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.youyi.yyviewsdklibrary.View.TitleBarView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import net.dongliu.apk.parser.ApkFile;
import net.dongliu.apk.parser.bean.ApkSigner;
import net.dongliu.apk.parser.bean.CertificateMeta;

/**
 * Acts as the single click listener for every button registered in initView; onClick tells them
 * apart by view id.
 */
public class AppDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Tag for the log line written when saving the APK fails.
     */
    private static final String TAG = "AppDetailActivity";

    private TitleBarView mIdTitleBar;
    private ImageView mIdImg;
    private TextView mIdAppName;
    private TextView mIdAppVersion;
    private TextView mIdAppPackname;
    private TextView mBtSave;
    private TextView mBtShare;
    private TextView mBtImg;
    private TextView mBtZxing;
    private TextView mBtUninstall;
    private ImageView mBtCopyPackname;//复制包名
    private TextView mIdAppSign;
    private ImageView mBtCopySign;//复制签名
    /**
     * Uppercase hex MD5 of the signing certificate. It stays null when the APK can't be read or
     * lists no certificate, and then the copy-signature button reports failure instead of copying.
     */
    private String mMd5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);
        initView();

        // DataUtil.mAppBeanNow must be set before launch; AppFragment.detailMethod stores it right
        // before starting this activity.
        mIdAppName.setText(DataUtil.mAppBeanNow.getAppName());
        mIdAppVersion.setText("版本：" + DataUtil.mAppBeanNow.getVersionName());
        mIdAppPackname.setText("包名：" + DataUtil.mAppBeanNow.getPackageName());
        // getApkPath returns null for an unknown package; new File(null) then throws inside the
        // try below, so the signature line stays blank.
        String sourceDir = getApkPath(this, DataUtil.mAppBeanNow.getPackageName());
        // try-with-resources closes the ApkFile; any parse error is swallowed and only leaves the
        // signature unset.
        try (ApkFile apkFile = new ApkFile(new File(sourceDir))) {
            List<ApkSigner> apkSigners = apkFile.getApkSingers();
            if (null != apkSigners && apkSigners.size() > 0) {
                for (ApkSigner signer : apkSigners) {
                    List<CertificateMeta> certificateMetas = signer.getCertificateMetas();
                    if (null != certificateMetas && certificateMetas.size() > 0) {
                        for (CertificateMeta certificateMeta : certificateMetas) {
                            // Each certificate overwrites mMd5 and the label, so with several
                            // signers or certificates the last one listed is what is shown and
                            // copied.
                            mMd5 = md5DigestAsHex(certificateMeta.getData()).toUpperCase();
                            mIdAppSign.setText("签名：" + mMd5);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        Glide.with(this)
                .load(DataUtil.mAppBeanNow.getAppIcon())
                .into(mIdImg);
    }

    /**
     * BigInteger(1, digest) reads the 16 digest bytes as a positive number, and %032x zero-pads it
     * to 32 lowercase hex digits. For example, a digest starting with byte 0x0A still yields a
     * string starting with "0a" instead of losing the leading zero. Returns null if the MD5
     * algorithm is unavailable.
     */
    public String md5DigestAsHex(byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(bytes);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The view fields are only assigned here, which is why onCreate calls this before touching any
     * of them.
     */
    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mIdImg = findViewById(R.id.id_img);
        mIdAppName = findViewById(R.id.id_app_name);
        mIdAppVersion = findViewById(R.id.id_app_version);
        mIdAppPackname = findViewById(R.id.id_app_packname);
        mBtSave = findViewById(R.id.bt_save);
        mBtShare = findViewById(R.id.bt_share);
        mBtImg = findViewById(R.id.bt_img);
        mBtZxing = findViewById(R.id.bt_zxing);
        mBtUninstall = findViewById(R.id.bt_uninstall);

        mBtSave.setOnClickListener(this);
        mBtShare.setOnClickListener(this);
        mBtImg.setOnClickListener(this);
        mBtZxing.setOnClickListener(this);
        mBtUninstall.setOnClickListener(this);
        // Only the back action is handled; it closes the activity.
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onMenuClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }
        });

        //复制包名
        mBtCopyPackname = findViewById(R.id.bt_copy_packname);
        //签名
        mIdAppSign = findViewById(R.id.id_app_sign);
        //复制签名
        mBtCopySign = findViewById(R.id.bt_copy_sign);
        mBtCopyPackname.setOnClickListener(this);
        mBtCopySign.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_save://保存
                // Non-VIP users get the prompt from checkVIP and the action stops; share below is
                // gated the same way.
                if (!YYPaySDK.getVip(MyApp.getContext())) {
                    YYPaySDK.checkVIP(this, "此功能需要会员才可以支持哦！");
                    return;
                }
                saveApk();
                break;
            case R.id.bt_share://分享
                if (!YYPaySDK.getVip(MyApp.getContext())) {
                    YYPaySDK.checkVIP(this, "此功能需要会员才可以支持哦！");
                    return;
                }
                shareApk();
                break;
            case R.id.bt_img://图标
                saveIcon();
                break;
            case R.id.bt_zxing://二维码
                shareZxing();
                break;
            case R.id.bt_uninstall://卸载
                // Passes the activity itself, so uninstallAPK adds no NEW_TASK flag.
                uninstallAPK(this, DataUtil.mAppBeanNow.getPackageName());
                break;
            case R.id.bt_copy_packname://复制包名
                setCopyText(this, DataUtil.mAppBeanNow.getPackageName());
                ToastUtil.success("已复制到剪切板");
                break;
            case R.id.bt_copy_sign://复制签名
                // mMd5 is null when onCreate could not read any certificate.
                if (mMd5 == null) {
                    ToastUtil.err("复制失败");
                    break;
                }
                setCopyText(this, mMd5);
                ToastUtil.success("已复制到剪切板");
                break;
        }
    }

    /**
     * 复制文本
     */
    public void setCopyText(Context context, String data) {
        // Failures are only printed and are not reported to the caller.
        try {
            //创建ClipboardManager对象
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            //创建ClipData对象
            ClipData clipData = ClipData.newPlainText("Label", data);
            //添加ClipData对象到ClipboardManager中
            clipboard.setPrimaryClip(clipData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享二维码
     */
    private void shareZxing() {
        // Sharing needs a Wi-Fi connection. The SDK's HTTP server is started first, then the app
        // name and APK path are handed over, and an exception from either step shows an error
        // toast.
        if (isWifiConnected(MyApp.getContext())) {
            try {
                FileShareSDK.getInstance().startHttpServer();
                String shareFile = getApkPath(MyApp.getContext(), DataUtil.mAppBeanNow.getPackageName());
                FileShareSDK.getInstance().shareFile(this, DataUtil.mAppBeanNow.getAppName(), shareFile);
            } catch (Exception e) {
                ToastUtil.err("分享失败");
            }
        } else {
            ToastUtil.warning("请先打开Wi-Fi再分享");
        }
    }

    /**
     * 判断Wifi是否打开
     *
     * @param context 上下文
     * @return true Wifi已打开，false Wifi已关闭
     */
    public static boolean isWifiConnected(Context context) {
        // A null context, or a device that reports no Wi-Fi network info, counts as not connected.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetworkInfo != null) {
                return wifiNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * 依据包名卸载一个App程序
     *
     * @param packageName app的包名
     */
    private void uninstallAPK(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DELETE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI names the app for the system uninstall screen, for example
        // package:com.example.notes.
        intent.setData(Uri.parse("package:" + packageName));
        // Starting an activity from the application context, not from an Activity, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof MyApp) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 分享apk
     */
    private void shareApk() {
        try {
            String sourceDir = getApkPath(this, DataUtil.mAppBeanNow.getPackageName());
            File sourceFile = new File(sourceDir);//源文件
            // The copy goes into the app's private files directory before being handed to
            // shareFile. Slashes in the app name become underscores so it stays one file name,
            // turning "A/B" into "A_B.apk". An earlier copy with the same name is overwritten by
            // copyFile.
            File send = new File(MyApp.getContext().getFilesDir(), DataUtil.mAppBeanNow.getAppName().replace("/", "_") + ".apk");//目标文件
            if (!send.exists()) {
                File parentDir = new File(send.getParent());
                parentDir.mkdirs();
            }
            // The chooser opens only after the whole copy succeeded.
            if (copyFile(sourceFile, send)) {
                shareFile(this, send.getAbsolutePath());
            } else {
                ToastUtil.err("安装包提取失败");
            }
        } catch (Exception e) {
            ToastUtil.err("安装包提取失败");
        }
    }

    /**
     * 分享文件
     */
    private void shareFile(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            ToastUtil.err("分享失败！");
        } else {
            Uri fileUri = Uri.fromFile(new File(filePath));
            //判断是否是AndroidN以及更高的版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // The wildcard type lets any app that accepts a stream appear in the chooser.
            shareIntent.setType("*/*");
            if (context instanceof MyApp) {
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(Intent.createChooser(shareIntent, "分享到"));
        }
    }

    /**
     * 拷贝文件到其他文件夹
     *
     * @param srcFile  :源文件
     * @param destFile :目标文件
     * @return 是否拷贝成功
     */
    public static boolean copyFile(File srcFile, File destFile) {
        // Returns true only after every byte is written and flushed. A missing source, a parent
        // directory that can't be created or any I/O error yields false.
        if (!srcFile.exists()) {
            LogUtil.d("copyFile", "file not exist:" + srcFile.getAbsolutePath());
            return false;
        }

        // Both callers build destFile inside a directory, so a parent is always present here.
        File dstDir = destFile.getParentFile();
        if (!dstDir.isDirectory()) {
            boolean bRet = dstDir.mkdirs();
            if (!bRet) {
                LogUtil.d("copyFile", "mkdir failed:" + destFile.getParent());
                return false;
            }
        }

        BufferedInputStream bufInput = null;
        BufferedOutputStream bufOutput = null;

        try {
            bufInput = new BufferedInputStream(new FileInputStream(srcFile));
            bufOutput = new BufferedOutputStream(new FileOutputStream(destFile));

            byte[] buf = new byte[4096];
            int len = 0;
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while ((len = bufInput.read(buf, 0, buf.length)) != -1) {
                if (len > 0) bufOutput.write(buf, 0, len);
            }
            bufOutput.flush();
            // The finally block still closes both streams before this value reaches the caller.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written destination is removed, so a failed copy leaves no truncated APK
            // behind.
            destFile.delete();
        } finally {
            if (bufInput != null) {
                try {
                    bufInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufOutput != null) {
                try {
                    bufOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 保存
     */
    private void saveApk() {
        // Runs in order: storage permission, then the folder picker, then the copy. A denied
        // permission or a cancelled picker ends silently.
        YYPerUtils.sdThree(this, "本地存储权限申请目的：\n保证安装包文件到本地、文件分享、文件保存", new OnPerListener() {
            @Override
            public void result(boolean pass, String message) {
                if (pass) {
                    YYPickSDK.getInstance(AppDetailActivity.this).choseFolder(new YYPickSDK.OnFolderListener() {
                        @Override
                        public void result(boolean chose, String absolutePath, String fileName) {
                            if (chose) {
                                try {
                                    String sourceDir = getApkPath(AppDetailActivity.this, DataUtil.mAppBeanNow.getPackageName());
                                    File sourceFile = new File(sourceDir);//源文件
                                    //保存的目录:选择的文件夹
                                    File newFile = new File(absolutePath);
                                    if (!newFile.exists()) {
                                        newFile.mkdirs();
                                    }
                                    // Named the same way as shareApk's copy; a file of that name
                                    // already in the folder is overwritten.
                                    File send = new File(newFile, DataUtil.mAppBeanNow.getAppName().replace("/", "_") + ".apk");//目标文件
                                    if (!send.exists()) {
                                        File parentDir = new File(send.getParent());
                                        parentDir.mkdirs();
                                        // The empty file created here is replaced by copyFile's
                                        // output stream.
                                        send.createNewFile();
                                    }
                                    if (copyFile(sourceFile, send)) {
                                        ToastUtil.success("安装包已保存到：" + send.getAbsolutePath());
                                    } else {
                                        ToastUtil.err("安装包提取失败");
                                    }
                                } catch (Exception e) {
                                    LogUtil.d(TAG, "ToastUtil=" + e.getMessage());
                                    ToastUtil.err("安装包提取失败");
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取apk路径
     *
     * @param context     上下文
     * @param packageName apk packagename
     * @return apk路径
     */
    public String getApkPath(Context context, String packageName) {
        // sourceDir is the path of the installed base APK; an unknown package gives null, which
        // callers pass on to new File.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return info.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存图标
     */
    private void saveIcon() {
        // AppIconActivity opens only when storage permission is granted; a denial does nothing.
        YYPerUtils.sdThree(this, "本地存储权限申请目的：\n保存图标到本地、文件分享、文件保存", new OnPerListener() {
            @Override
            public void result(boolean pass, String message) {
                if (pass) {
                    startActivity(new Intent(AppDetailActivity.this, AppIconActivity.class));
                }
            }
        });
    }
}
