/*
 * Holds one scene type's logo, name and id; only the id is readable.
 */
package com.quasanor.VRSport.httpbean.scene;

public class VRSceneType {
    private String typeLogo;
    private String typeName;
    private int typeId;

    public int getTypeId() {
        return typeId;
    }
}
