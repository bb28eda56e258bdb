/*
 * Callback that adapters use to report a clicked row view and its position.
 */
package com.quasanor.VRSport.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
