package com.talrorel.mobileFoodPOS.Object;

/**
 * One local table in the data download detail list: its name, a description, the time stamp of
 * its last row, its row count and the download category (sync type) it belongs to.
 */
public class DataSyncSummary {

    private String tableName;
    private String tableDesc;
    private String timeStamp;
    private long totalCount;
    private String syncType;

    public DataSyncSummary(String tableName, String tableDesc, String timeStamp, long totalCount,
                           String syncType) {
        this.tableName = tableName;
        this.tableDesc = tableDesc;
        this.timeStamp = timeStamp;
        this.totalCount = totalCount;
        this.syncType = syncType;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableDesc() {
        return tableDesc;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public String getSyncType() {
        return syncType;
    }
}
