/*
 * Displays one installed app's icon at full size and, on a button tap, renders that drawable into
 * a bitmap and writes it out as a PNG file in a folder on external storage. The app is read from
 * the static DataUtil.mAppBeanNow, once in onCreate and again on each save, so that field must be
 * set before the screen starts. Tapping the title bar's back item finishes the screen.
 */
package com.lanvezo.xjcapktool.Activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvezo.xjcapktool.R;
import com.lanvezo.xjcapktool.Util.DataUtil;
import com.youyi.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.youyi.yyviewsdklibrary.View.TitleBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the icon of the app held in DataUtil.mAppBeanNow and saves it as a PNG.
 */
public class AppIconActivity extends AppCompatActivity implements View.OnClickListener {
    private TitleBarView mIdTitleBar;
    private ImageView mIdImg;
    private TextView mBtSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_icon);
        initView();
        mIdImg.setImageDrawable(DataUtil.mAppBeanNow.getAppIcon());
    }

    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mIdImg = findViewById(R.id.id_img);
        mBtSave = findViewById(R.id.bt_save);
        mBtSave.setOnClickListener(this);
        // Only the back item acts; menu and title taps do nothing.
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // bt_save is the only id handled, so clicks from any other view fall through the
            // switch unhandled.
            case R.id.bt_save://保存图标
                saveIcon();
                break;
        }
    }

    /**
     * 保存图标到 "/storage/emulated/0/AAA888/<应用名>.png"
     */
    private void saveIcon() {
        Drawable icon = DataUtil.mAppBeanNow.getAppIcon();
        // The bitmap takes the drawable's intrinsic size, not the ImageView's size. A drawable
        // that reports no intrinsic size (-1) makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        // The ImageView shows the same drawable: draw at the bitmap's size, then give its bounds back.
        Rect bounds = icon.copyBounds();
        // Example: a 192x192 icon that the ImageView laid out at 0,0-480,480 is drawn at
        // 0,0-192,192, so it fills the bitmap exactly.
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        icon.setBounds(bounds);
        File dir = new File(Environment.getExternalStorageDirectory() + "/AAA888");
        // mkdirs returns false both when the folder already exists and when it cannot be made, and
        // the result is not checked; a folder that cannot be made shows up as the IOException
        // below.
        dir.mkdirs();
        // Slashes in the app name become underscores, so the name stays a single file name: "A/B"
        // is saved as "A_B.png". An existing file of that name is overwritten.
        File file = new File(dir, DataUtil.mAppBeanNow.getAppName().replace("/", "_") + ".png");
        // The try-with-resources block closes the stream on every path. FileNotFoundException is
        // an IOException, so a path that cannot be written reaches the error toast.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            ToastUtil.success("图标已保存到：" + file.getAbsolutePath());
        } catch (IOException e) {
            ToastUtil.err("图标保存失败");
        }
    }
}
