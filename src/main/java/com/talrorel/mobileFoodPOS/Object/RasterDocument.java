package com.talrorel.mobileFoodPOS.Object;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The settings of one Star raster print job and the commands that open and close it. The raster
 * lines (StarBitmap.getImageRasterDataForPrinting) go between BeginDocumentCommandData and
 * EndDocumentCommandData.
 */
public class RasterDocument {

    /**
     * Print speed, sent as ESC * r Q n NUL.
     */
    public enum RasSpeed {
        Full(0), Medium(1), Low(2);

        private final int code;

        RasSpeed(int code) {
            this.code = code;
        }
    }

    /**
     * What the printer does at the end of a page (ESC * r F n NUL) or of the document
     * (ESC * r E n NUL).
     */
    public enum RasPageEndMode {
        Default(0), None(1), FeedToCutter(2), FeedAndFullCut(9), FeedAndPartialCut(13);

        private final int code;

        RasPageEndMode(int code) {
            this.code = code;
        }
    }

    /**
     * Top margin, sent as ESC * r T n NUL.
     */
    public enum RasTopMargin {
        Default(0), Small(1), Standard(2);

        private final int code;

        RasTopMargin(int code) {
            this.code = code;
        }
    }

    private RasSpeed speed;
    private RasPageEndMode pageEndMode;
    private RasPageEndMode documentEndMode;
    private RasTopMargin topMargin;
    private int leftMargin;
    private int pageLength;
    private int rightMargin;

    /**
     * A pageLength of 0 means continuous paper.
     */
    public RasterDocument(RasSpeed speed, RasPageEndMode pageEndMode, RasPageEndMode documentEndMode,
                          RasTopMargin topMargin, int leftMargin, int pageLength, int rightMargin) {
        this.speed = speed;
        this.pageEndMode = pageEndMode;
        this.documentEndMode = documentEndMode;
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
        this.pageLength = pageLength;
        this.rightMargin = rightMargin;
    }

    /**
     * Initializes and enters raster mode (ESC * r R, ESC * r A), then sends the speed, top margin,
     * page length, left and right margins and the page-end and document-end modes.
     */
    public byte[] BeginDocumentCommandData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        raster(out, "R");
        raster(out, "A");
        raster(out, "Q" + speed.code + "\0");
        raster(out, "T" + topMargin.code + "\0");
        raster(out, "P" + pageLength + "\0");
        raster(out, "ml" + leftMargin + "\0");
        raster(out, "mr" + rightMargin + "\0");
        raster(out, "F" + pageEndMode.code + "\0");
        raster(out, "E" + documentEndMode.code + "\0");
        return out.toByteArray();
    }

    /**
     * Ends the document (ESC FF EOT, which carries out the document-end mode) and quits raster
     * mode (ESC * r B).
     */
    public byte[] EndDocumentCommandData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1b, 0x0c, 0x04}, 0, 3);
        raster(out, "B");
        return out.toByteArray();
    }

    /**
     * Writes ESC * r followed by the command letters and parameters as ASCII.
     */
    private static void raster(ByteArrayOutputStream out, String command) {
        byte[] bytes = ("\u001b*r" + command).getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }
}
