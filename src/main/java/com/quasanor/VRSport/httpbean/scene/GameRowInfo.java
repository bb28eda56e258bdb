package com.quasanor.VRSport.httpbean.scene;

/**
 * 用户已解锁的VR划船游戏关卡 (request 68): the file name of the scene the level plays in.
 */
public class GameRowInfo {
    private String fileLocationFileName;

    public String getFileLocationFileName() {
        return fileLocationFileName;
    }
}
