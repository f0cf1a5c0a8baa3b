package com.starmicronics.stario;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Star receipt printer SDK's port (no printer here). Every byte written to a port
 * is appended to a file named after the port in the folder the system property "starprinter.dir"
 * names, or else in the system temp folder, so a printed receipt can be read back. The printer is
 * always online with paper and its cover closed. Its model is the one the system property
 * "starprinter.model" names, SM-T300 when unset.
 */
public class StarIOPort {
    private final String portName;
    private final String portSettings;

    private StarIOPort(String portName, String portSettings) {
        this.portName = portName;
        this.portSettings = portSettings;
    }

    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context)
            throws StarIOPortException {
        return new StarIOPort(portName, portSettings);
    }

    public static void releasePort(StarIOPort port) throws StarIOPortException {
    }

    /** The file that receives what is written to the named port. */
    public static File getOutputFile(String portName) {
        String dir = System.getProperty("starprinter.dir", System.getProperty("java.io.tmpdir"));
        return new File(dir, portName.replaceAll("[^A-Za-z0-9]", "_") + ".prn");
    }

    public String getPortName() {
        return portName;
    }

    public String getPortSettings() {
        return portSettings;
    }

    public Map<String, String> getFirmwareInformation() throws StarIOPortException {
        Map<String, String> info = new HashMap<>();
        info.put("ModelName", System.getProperty("starprinter.model", "SM-T300"));
        info.put("FirmwareVersion", "1.0");
        return info;
    }

    public void writePort(byte[] data, int offset, int length) throws StarIOPortException {
        try (FileOutputStream out = new FileOutputStream(getOutputFile(portName), true)) {
            out.write(data, offset, length);
        } catch (IOException e) {
            throw new StarIOPortException(e.getMessage());
        }
    }

    public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
        return new StarPrinterStatus();
    }

    public void setEndCheckedBlockTimeoutMillis(int timeoutMillis) {
    }

    public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
        return new StarPrinterStatus();
    }
}
