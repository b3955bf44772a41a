/*
 * Encodes a text into a QR code with ZXing and paints the module matrix into an ARGB bitmap. It
 * can center a logo scaled to a fifth of the code's width, then writes the result to a file as
 * JPEG at quality 100. createQrCodeFile drives the whole path and reports success as a boolean,
 * while overlayLogo only composes the two bitmaps.
 */
package com.cyralin.mopnovel.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QrCodeGenerator {

    /** 生成二维码并保存为JPEG文件
     * @param content the content
     * @param qrWidth the qr width
     * @param qrHeight the qr height
     * @param logoBitmap the logo bitmap
     * @param savePath the save path
     * @param QR_MARGIN the QR_MARGIN<br/>
     * 二维码图片边框
     */
    public static boolean createQrCodeFile(String content, int qrWidth,
                                           int qrHeight, Bitmap logoBitmap, String savePath, int QR_MARGIN) {

        boolean result = false;
        try {
            // Null or empty content ends early with false, before any encoding is done.
            if (content == null || "".equals(content)) {
                return false;
            }

            // 配置参数
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            //设置字符集编码
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //设置误差校正
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //设置边距
            hints.put(EncodeHintType.MARGIN, QR_MARGIN);
            // 生成二维码
            BitMatrix bitMatrix = new QRCodeWriter()
                    .encode(content, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);

            // 开始画二维码

            int[] mPixels = new int[qrWidth * qrHeight];
            // Pixels are stored row by row, so the module at column c and row r lands at index r *
            // qrWidth + c. Set modules get an opaque colour and the rest opaque white. For a 300
            // by 300 code, row 2 and column 5 map to index 605.
            for (int r = 0; r < qrHeight; r++) {
                for (int c = 0; c < qrWidth; c++) {
                    if (bitMatrix.get(c, r)) {
                        mPixels[r * qrWidth + c] = 0xff29cae6;
                    } else {
                        mPixels[r * qrWidth + c] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(mPixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);

            // 加入logo
            if (logoBitmap != null)
                bitmap = overlayLogo(bitmap, logoBitmap);

            // overlayLogo can return null, and in that case nothing is written and result stays
            // false.
            if (bitmap != null) {
                FileOutputStream fos = new FileOutputStream(savePath);
                // The method's result is the value compress returns, so a false from the encoder
                // also reaches the caller.
                result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }

        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** 添加logo图片
     * @param qrBitmap the qr bitmap
     * @param logoBitmap the logo bitmap
     */
    private static Bitmap overlayLogo(Bitmap qrBitmap, Bitmap logoBitmap) {

        if (qrBitmap == null)
            return null;
        if (logoBitmap == null)
            return qrBitmap;

        int qrBitmapWidth = qrBitmap.getWidth();
        int qrBitmapHeight = qrBitmap.getHeight();
        int logoBitmapWidth = logoBitmap.getWidth();
        int logoBitmapHeight = logoBitmap.getHeight();

        // A zero-sized code yields null, while a zero-sized logo leaves the code unchanged.
        if (qrBitmapWidth == 0 || qrBitmapHeight == 0)
            return null;
        if (logoBitmapWidth == 0 || logoBitmapHeight == 0)
            return qrBitmap;

        // logo大小为二维码整体大小的1/5
        float ratio = qrBitmapWidth * 1.0f / 5 / logoBitmapWidth;
        Bitmap bitmap = Bitmap.createBitmap(qrBitmapWidth, qrBitmapHeight,
                Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(qrBitmap, 0, 0, null);
            // The logo is drawn at its own size, centered in unscaled coordinates, and the canvas
            // is scaled by ratio around the code's center. For example, a 500 pixel code and a 200
            // pixel logo give a ratio of 0.5. The logo is placed at 150..350, and the scaling maps
            // that to 200..300, a 100 pixel logo centered in the code.
            canvas.scale(ratio, ratio, qrBitmapWidth / 2, qrBitmapHeight / 2);
            canvas.drawBitmap(logoBitmap, (qrBitmapWidth - logoBitmapWidth) / 2,
                    (qrBitmapHeight - logoBitmapHeight) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            // Any drawing failure makes the method return null, which createQrCodeFile treats as
            // nothing to save.
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;

    }

}
