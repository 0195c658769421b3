/*
 * Stand-in for Google Play services' vision BarcodeDetector (com.google.android.gms.vision.barcode),
 * whose decoder lives in the Play services runtime of a device. This one hands the frame's
 * luminance to ZXing (com.google.zxing:core), which really decodes the QR code in it.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.ByteBuffer;

public class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() {
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        int w = frame.getMetadata().getWidth(), h = frame.getMetadata().getHeight();
        ByteBuffer buffer = frame.getGrayscaleImageData();
        byte[] luminance = new byte[buffer.remaining()];
        buffer.duplicate().get(luminance);
        try {
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(luminance, w, h, 0, 0, w, h, false)));
            Result result = new QRCodeReader().decode(image);
            String text = result.getText();
            found.append(0, new Barcode(Barcode.QR_CODE, text,
                    text.startsWith("http://") || text.startsWith("https://") ? Barcode.URL : Barcode.TEXT));
        } catch (NotFoundException | com.google.zxing.ChecksumException | com.google.zxing.FormatException e) {
            // no readable code in this frame
        }
        return found;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /** Only QR codes are decoded here, whatever formats are asked for. */
        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
