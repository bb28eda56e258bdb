/*
 * Callback that receives one SummaryRecord each time one arrives.
 */
package com.jaldero.sdk.band.callback;

import com.jaldero.sdk.band.data.SummaryRecord;

public interface RecordCallback {

    void onRecordReceived(SummaryRecord record);
}
