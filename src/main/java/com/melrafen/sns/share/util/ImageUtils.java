/*
 * Static helpers that turn bitmaps into JPEG bytes, shrink JPEG bytes toward a byte limit, load
 * bitmaps from a file or an HTTP URL, and save bitmaps as JPEG files. Most failures are logged or
 * printed and give null rather than throwing. saveBitmap writes once at full quality and, if the
 * file reaches 5 MiB, deletes it and writes again through saveBitmapToFile at a quality derived
 * from the first file's size.
 */
package com.melrafen.sns.share.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ImageUtils {

    /**
     * Bitmap转byte[]
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        byte[] bitmapBytes;
        // Returns null without compressing when there is nothing usable to encode.
        if (bitmap == null || bitmap.isRecycled()) {
            LogUtils.logTagged("BitmapUtils", "bitmap2Bytes bitmap == null or bitmap.isRecycled()");
            return null;
        }

        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 100 keeps the most detail, but the output is still JPEG, not raw pixels.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            if (byteArrayOutputStream.toByteArray() == null) {
                LogUtils.logTagged("BitmapUtils", "bitmap2Bytes byteArrayOutputStream toByteArray=null");
            }
            bitmapBytes = byteArrayOutputStream.toByteArray();
            return bitmapBytes;
        } catch (Exception e) {
            LogUtils.logTagged("BitmapUtils", e.toString());
            return null;
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * byte数组进行压缩
     *
     * @param imageBytes 需要被压缩的图片byte数组
     * @param maxSize 指定图片最大的字节大小
     */
    public static byte[] compressToSize(byte[] imageBytes, int maxSize) {
        // 未超过最大值则不进行压缩
        if (imageBytes == null || imageBytes.length <= maxSize) {
            // Returns the same array unchanged when it is null or already within the limit.
            return imageBytes;
        }
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // The input must be decodable image data for the compress call below to work.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        // 先将图片按质量10压缩
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, outStream);
        // 质量10压缩后仍大于指定值，则按比例缩放
        if (outStream.size() > maxSize) {
            // Scales each side by limit divided by size, so the pixel count shrinks by its square;
            // a 400000-byte result with a 100000 limit gives 0.25 per side, a sixteenth of the
            // pixels.
            float scalingRate = (float) maxSize / (float) outStream.size();

            Matrix matrix = new Matrix();
            matrix.postScale(scalingRate, scalingRate);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // 逐步降低质量(100*0.8^n)直到小于指定值，最多25次
        double scalingRate = 0.8;
        boolean needCompress = true;
        int multiples = 1;
        while (needCompress && multiples <= 25) {
            // Quality runs 80, 64, 51, 40 and so on, truncated toward zero; from the twenty-first
            // pass 100 times 0.8 to that power is below 1, so quality becomes 0.
            int quality = (int) (100 * Math.pow(scalingRate, multiples));
            multiples++;
            outStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
            // Stops only when strictly below the limit; output exactly at maxSize leads to another
            // pass.
            if (outStream.size() < maxSize) {
                needCompress = false;
            }
        }

        // Holds the last attempt, which may still be over the limit if all 25 passes failed; that
        // case is logged below.
        imageBytes = outStream.toByteArray();
        if (!bitmap.isRecycled()) {
            // The decoded or scaled bitmap is freed here; the caller receives bytes only.
            bitmap.recycle();
        }
        if (imageBytes.length > maxSize) {
            LogUtils.logTagged("BitmapUtils", "compressBitmap cannot compress to " + maxSize + ", after compress size=" + imageBytes.length);
        }
        return imageBytes;
    }


    /**
     * 本地图片转换成Bitmap
     *
     * @param pathString 图片路径
     */
    public static Bitmap loadBitmapFromFile(String pathString) {
        Bitmap bitmap = null;
        try {
            // A missing file or any thrown exception leaves the result null.
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 网络图片转换成Bitmap
     */
    public static Bitmap downloadBitmap(String path) {
        Bitmap bm = null;
        try {
            URL url = new URL(path);
            URLConnection conn = url.openConnection();
            // The cast assumes an HTTP or HTTPS URL; any other scheme throws, which the catch
            // below turns into a null result.
            int fileLength = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            // 获取到这个图片的输入流
            InputStream inStream = conn.getInputStream();
            // 没有Content-Length时使用默认缓冲区大小
            BufferedInputStream bis = fileLength > 0
                    ? new BufferedInputStream(inStream, fileLength)
                    : new BufferedInputStream(inStream);
            // 转换为Bitmap
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            inStream.close();
        } catch (Exception e) {
            // Any failure while connecting, reading or decoding returns null.
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * 保存Bitmap图片
     */
    public static File saveBitmap(Bitmap bm, String picName) {
        File bmFile = saveBitmapToFile(bm, picName, 100);
        if (bmFile == null) {
            return null;
        }
        long length = bmFile.length();
        // 5 MiB is 5242880 bytes.
        if (length >= 5 * 1024 * 1024) {
            bmFile.delete();
            // The retry overwrites the same path at quality 262144000 divided by the first length:
            // a 10 MiB file gives 25, a 5 MiB file gives 50.
            return saveBitmapToFile(bm, picName, (int) (50 * 5 * 1024 * 1024 / length));
        }
        return bmFile;
    }

    /**
     * Returns null only if opening or compressing throws; otherwise a File for picPath is
     * returned, even when compress() reports failure.
     */
    public static File saveBitmapToFile(Bitmap bm, String picPath, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(picPath);
            bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new File(picPath);
    }

}
