// Stand-in for the ZBar wrapper's BarcodeResult: the text and symbol type of a decoded barcode.
package net.sourceforge.zbar;

public class BarcodeResult {
    private final String contents;
    private final String symbolType;

    public BarcodeResult(String contents, String symbolType) {
        this.contents = contents;
        this.symbolType = symbolType;
    }

    public String getContents() {
        return contents;
    }

    public String getSymbolType() {
        return symbolType;
    }
}
