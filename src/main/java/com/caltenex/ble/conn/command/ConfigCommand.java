/*
 * Packs the four ConfigBean fields, each cast to one byte, into a command-18 packet; a null bean
 * yields null instead of a packet.
 */
package com.caltenex.ble.conn.command;

import com.caltenex.ble.conn.bean.ConfigBean;

public class ConfigCommand {

    public static byte[] buildConfig(ConfigBean configBean) {
        if (configBean == null) {
            return null;
        }

        int second = configBean.getSecond();
        return PacketBuilder.buildPacket(18, new byte[]{
                (byte) configBean.getFirst(),
                (byte) second,
                (byte) configBean.getThird(),
                (byte) configBean.getFourth()
        });
    }
}
