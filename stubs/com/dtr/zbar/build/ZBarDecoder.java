/*
 * Stand-in for the ZBar Android build class com.dtr.zbar.build.ZBarDecoder. Hands on to zxing core:
 * the crop of the frame's luminance (Y) plane is binarized and read by every zxing format reader.
 */
package com.dtr.zbar.build;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class ZBarDecoder {

    private final MultiFormatReader reader = new MultiFormatReader();

    /**
     * data: a frame whose first width*height bytes are its Y plane (as in NV21). Returns the text of
     * the code found inside the crop (x, y, cropWidth, cropHeight), or null when none is found or the
     * crop does not fit the frame.
     */
    public String decodeCrop(byte[] data, int width, int height, int x, int y, int cropWidth, int cropHeight) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    x, y, cropWidth, cropHeight, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
