/*
 * Holds the unread message total that the server returns; it can only be read, through its getter.
 */
package com.quasanor.VRSport.httpbean.message;

/**
 * 未读消息总数 (request 117)
 */
public class NoReadMsgCountInfo {
    private int sumCount;

    public int getSumCount() {
        return sumCount;
    }
}
