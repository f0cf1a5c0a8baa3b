/*
 * Describes one bin as a plain bean: six location strings, an availability flag and three Double
 * quantities, each read or replaced through its getter and setter with no checks or derived
 * values.
 */
package com.talrorel.mobileFoodPOS.Object;

public class BinInfo {

    private String bin = "";
    private String area = "";
    private String binZone = "";
    private String level = "";
    private String type = "";
    private String path = "";
    /**
     * The availability flag is stored separately from the quantities and is not derived from them.
     */
    private Boolean availability = false;
    private Double onHand = 0.0;
    private Double committed = 0.0;
    /**
     * Available is stored as given and is not computed from onHand and committed: with onHand 10.0
     * and committed 4.0, getAvailable still returns whatever was last set, not 6.0.
     */
    private Double available = 0.0;

    public String getBin() {
        return bin;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBinZone() {
        return binZone;
    }

    public void setBinZone(String binZone) {
        this.binZone = binZone;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Boolean getAvailability() {
        return availability;
    }

    public void setAvailability(Boolean availability) {
        this.availability = availability;
    }

    public Double getOnHand() {
        return onHand;
    }

    public void setOnHand(Double onHand) {
        this.onHand = onHand;
    }

    public Double getCommitted() {
        return committed;
    }

    public void setCommitted(Double committed) {
        this.committed = committed;
    }

    public Double getAvailable() {
        return available;
    }

    public void setAvailable(Double available) {
        this.available = available;
    }
}
