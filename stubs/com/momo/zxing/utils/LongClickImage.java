package com.momo.zxing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the com.momo.zxing library, which no registry serves: reads a picture's QR code with ZXing.
 */
public class LongClickImage {

    public interface LongClickResult {
        void getResult(String content);
    }

    public LongClickImage(Context context, final String imgUrl, final LongClickResult result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(imgUrl).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    int width = bitmap.getWidth(), height = bitmap.getHeight();
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    final String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                            new RGBLuminanceSource(width, height, pixels)))).getText();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            result.getResult(text);
                        }
                    });
                } catch (Exception e) {
                    // no picture, or no QR code in it
                }
            }
        }).start();
    }
}
