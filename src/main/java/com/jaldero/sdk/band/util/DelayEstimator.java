/*
 * Estimates a timeout for a device command from a fixed base value per command code and a
 * caller-supplied group count.
 */
package com.jaldero.sdk.band.util;

import java.util.Random;

public class DelayEstimator {
    /**
     * Codes not listed, including unknown ones, fall back to 7.
     */
    private static int getCommandDuration(int command) {
        switch (command) {
            case 1:
            case 2:
            case 3:
                return 9;

            case 10:
                return 7;

            case 11:
                return 6;

            case 12:
                return 9;

            case 13:
                return 280;

            case 14:
            case 15:
                return 38;

            case 20:
            case 21:
                return 8;

            case 25:
                return 7;

            //同步时间
            case 30:
                return 6;

            case 40:
            case 41:
                return 46;

            case 42:
                return 192;

            case 50:
                return 8;

            case 100:
                return 10;

            case 105:
                return 7;

            case 107:
                return 17;

            case 110:
                return 10;

            default:
                return 7;
        }
    }

    // grows with the larger of the group count and the command's base value, plus random jitter
    public static int estimateTimeout(int command, int groupCount) {
        // Integer division means values below 20 add nothing. Command 10 with groupCount 5 gives
        // 200 plus 0 to 99, while command 13 with groupCount 0 gives 200 + (280/20)*60 = 1040 plus
        // 0 to 99.
        return 200 + (Math.max(groupCount, getCommandDuration(command)) / 20) * 60 + new Random().nextInt(100);
    }
}
