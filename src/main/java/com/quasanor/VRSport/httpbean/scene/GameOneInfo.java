package com.quasanor.VRSport.httpbean.scene;

/**
 * 用户已解锁的VR赛车游戏关卡 (request 66): the file name of the scene the level plays in.
 */
public class GameOneInfo {
    private String fileLocationFileName;

    public String getFileLocationFileName() {
        return fileLocationFileName;
    }
}
