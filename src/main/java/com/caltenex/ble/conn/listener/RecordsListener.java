package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.HistoryRecord;

import java.util.List;

/**
 * CommandDispatcher passes the records parsed from frame command 0x21 here.
 */
public interface RecordsListener {
    /**
     * records received.
     *
     * @param recordList records list.
     */
    void onRecordsReceived(List<HistoryRecord> recordList);
}
