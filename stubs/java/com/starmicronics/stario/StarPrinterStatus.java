package com.starmicronics.stario;

/** Stand-in for the Star printer SDK's status: the stand-in printer is online with paper. */
public class StarPrinterStatus {
    public boolean offline = false;
    public boolean coverOpen = false;
    public boolean receiptPaperEmpty = false;
}
