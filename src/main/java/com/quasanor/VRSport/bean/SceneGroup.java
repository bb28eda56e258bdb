/*
 * Holds up to six ranked items in slots numbered 1 to 6 and reads their names and labels by slot
 * number. setScene fills a slot, getSceneCount reports the highest filled slot, and the name and
 * label readers dereference the slot without a null check, so they need a filled slot.
 */
package com.quasanor.VRSport.bean;

/**
 * 场景项组
 */

public class SceneGroup {

    private RankedItem sceneOne;
    private RankedItem sceneTwo;
    private RankedItem sceneThree;
    private RankedItem sceneFour;
    private RankedItem sceneFive;
    private RankedItem sceneSix;

    /**
     * 获取场景数量
     *
     * @return
     */
    public int getSceneCount() {

        // The count is the highest filled slot, not the number of filled slots: with only slots 1
        // and 3 set it returns 3, though slot 2 is empty.
        if (sceneSix != null)
            return 6;

        if (sceneFive != null)
            return 5;

        if (sceneFour != null)
            return 4;

        if (sceneThree != null)
            return 3;

        if (sceneTwo != null)
            return 2;

        if (sceneOne != null)
            return 1;

        return 0;
    }

    /**
     * 获取对应场景的名称
     *
     * @param i
     * @return
     */
    public String getSceneName(int i) {
        // A number outside 1 to 6 matches no case and returns ""; a number inside the range whose
        // slot is empty throws NullPointerException.
        String sceneName = "";
        switch (i) {
            case 1:
                sceneName = sceneOne.getName();
                break;
            case 2:
                sceneName = sceneTwo.getName();
                break;
            case 3:
                sceneName = sceneThree.getName();
                break;
            case 4:
                sceneName = sceneFour.getName();
                break;
            case 5:
                sceneName = sceneFive.getName();
                break;
            case 6:
                sceneName = sceneSix.getName();
                break;
        }
        return sceneName;
    }

    /**
     * Positions outside 1 to 6 are ignored; passing null empties a slot, which lowers
     * getSceneCount only if it was the highest filled one.
     */
    public void setScene(int position, RankedItem item) {
        switch (position) {
            case 1:
                sceneOne = item;
                break;
            case 2:
                sceneTwo = item;
                break;
            case 3:
                sceneThree = item;
                break;
            case 4:
                sceneFour = item;
                break;
            case 5:
                sceneFive = item;
                break;
            case 6:
                sceneSix = item;
                break;
        }
    }

    /**
     * 获取对应文件
     * @param i
     * @return
     */
    public String getSceneFileName(int i){
        // Same slot rules as getSceneName, but reads each item's label instead of its name.
        String fileLabel = "";
        switch (i) {
            case 1:
                fileLabel = sceneOne.getLabel();
                break;
            case 2:
                fileLabel = sceneTwo.getLabel();
                break;
            case 3:
                fileLabel = sceneThree.getLabel();
                break;
            case 4:
                fileLabel = sceneFour.getLabel();
                break;
            case 5:
                fileLabel = sceneFive.getLabel();
                break;
            case 6:
                fileLabel = sceneSix.getLabel();
                break;
        }
        return fileLabel;
    }
}
