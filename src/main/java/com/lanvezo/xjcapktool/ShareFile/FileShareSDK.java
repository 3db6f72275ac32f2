package com.lanvezo.xjcapktool.ShareFile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Shares a file over Wi-Fi: a small HTTP server on this device serves the file, and a dialog shows
 * a QR code of its URL, for a phone on the same Wi-Fi to scan and download it.
 */
public class FileShareSDK {
    private static final int QR_SIZE = 600;
    private static FileShareSDK sInstance;
    private NanoHTTPD mServer;
    private volatile File mFile;
    private volatile String mFileName;

    public static synchronized FileShareSDK getInstance() {
        if (sInstance == null) {
            sInstance = new FileShareSDK();
        }
        return sInstance;
    }

    /**
     * Starts the server on a free port; while it runs, a further call does nothing.
     */
    public synchronized void startHttpServer() throws IOException {
        if (mServer == null) {
            NanoHTTPD server = new NanoHTTPD(0) {
                @Override
                public Response serve(IHTTPSession session) {
                    return serveFile(session.getUri());
                }
            };
            server.start();
            mServer = server;
        }
    }

    /**
     * Serves the file at path under "name.apk" and shows the QR code of its URL.
     */
    public void shareFile(Activity activity, String name, String path) throws WriterException {
        mFile = new File(path);
        mFileName = name + ".apk";
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String url = "http://" + Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress())
                + ":" + mServer.getListeningPort() + "/" + Uri.encode(mFileName);
        ImageView qrView = new ImageView(activity);
        qrView.setImageBitmap(qrCode(url));
        new AlertDialog.Builder(activity)
                .setTitle(name)
                .setMessage(url)
                .setView(qrView)
                .setPositiveButton("关闭", null)
                .show();
    }

    private NanoHTTPD.Response serveFile(String uri) {
        File file = mFile;
        if (file != null && uri.equals("/" + mFileName)) {
            try {
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
                        "application/vnd.android.package-archive", new FileInputStream(file), file.length());
            } catch (FileNotFoundException e) {
                // answered below as not found
            }
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not Found");
    }

    private static Bitmap qrCode(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
    }
}
