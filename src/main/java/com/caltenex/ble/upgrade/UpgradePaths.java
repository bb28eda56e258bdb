/*
 * The firmware directory (files dir plus crp/firmware) is computed once, on first use, so
 * TextLogger's context must be set by then.
 */
package com.caltenex.ble.upgrade;

import com.caltenex.ble.util.TextLogger;

import java.io.File;

public interface UpgradePaths {
    /**
     * 升级文件路径
     */
    String firmwarePath = TextLogger.getContext().getFilesDir().getAbsolutePath()
            + File.separator + "crp" + File.separator + "firmware";
}
