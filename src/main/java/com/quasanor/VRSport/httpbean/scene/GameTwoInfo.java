package com.quasanor.VRSport.httpbean.scene;

/**
 * 用户已解锁的VR射击游戏关卡 (request 67): the file name of the scene the level plays in.
 */
public class GameTwoInfo {
    private String fileLocationFileName;

    public String getFileLocationFileName() {
        return fileLocationFileName;
    }
}
