/*
 * Holds fixed groups of barcode formats as static Vectors, filled once when the class is loaded.
 */
package cn.soldalix.groups.decode;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

/**
 * The barcode format groups the decode thread allows when its caller names none: the
 * one-dimensional product and industrial codes, QR codes and Data Matrix codes.
 */
final class DecodeFormatManager {

    /**
     * The capacities match the entries: nine one-dimensional formats, and one each for QR and Data
     * Matrix. The Vectors stay mutable and shared, so adding to one changes it for every reader.
     */
    static final Vector<BarcodeFormat> ONE_D_FORMATS = new Vector<BarcodeFormat>(9);
    static final Vector<BarcodeFormat> QR_CODE_FORMATS = new Vector<BarcodeFormat>(1);
    static final Vector<BarcodeFormat> DATA_MATRIX_FORMATS = new Vector<BarcodeFormat>(1);

    static {
        ONE_D_FORMATS.add(BarcodeFormat.UPC_A);
        ONE_D_FORMATS.add(BarcodeFormat.UPC_E);
        ONE_D_FORMATS.add(BarcodeFormat.EAN_13);
        ONE_D_FORMATS.add(BarcodeFormat.EAN_8);
        ONE_D_FORMATS.add(BarcodeFormat.CODE_39);
        ONE_D_FORMATS.add(BarcodeFormat.CODE_93);
        ONE_D_FORMATS.add(BarcodeFormat.CODE_128);
        ONE_D_FORMATS.add(BarcodeFormat.ITF);
        ONE_D_FORMATS.add(BarcodeFormat.CODABAR);
        QR_CODE_FORMATS.add(BarcodeFormat.QR_CODE);
        DATA_MATRIX_FORMATS.add(BarcodeFormat.DATA_MATRIX);
    }

    /**
     * Only static members, so no instances.
     */
    private DecodeFormatManager() {
    }
}
