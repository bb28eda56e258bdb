/*
 * Plain holder for a firmware version number and the paths of its file, init, hash and dat files,
 * set one field at a time.
 */
package com.caltenex.ble.upgrade.model;

public class FirmwareInfo {
    /**
     * Stays 0 until setVersion is called.
     */
    private int version;

    private String filePath;

    /**
     * 初始化文件路径
     */
    private String initPath;

    /**
     * 哈希校验值储存文件路径
     */
    private String hashPath;

    /**
     * 升级包文件路径
     */
    private String datPath;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setInitPath(String initPath) {
        this.initPath = initPath;
    }

    public String getDatPath() {
        return this.datPath;
    }

    public void setHashPath(String hashPath) {
        this.hashPath = hashPath;
    }

    public void setDatPath(String datPath) {
        this.datPath = datPath;
    }
}
