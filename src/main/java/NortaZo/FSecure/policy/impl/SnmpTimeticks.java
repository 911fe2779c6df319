package NortaZo.FSecure.policy.impl;

/**
 * TimeTicks: hundredths of a second.
 */
public final class SnmpTimeticks {

    private SnmpTimeticks() {
    }

    /**
     * Gives the ticks as days, hours, minutes, seconds and hundredths, for example
     * 9006203 as "1 days 01:01:02.03".
     */
    public static String toString(long ticks) {
        long seconds = ticks / 100;
        return String.format("%d days %02d:%02d:%02d.%02d", seconds / 86400, seconds / 3600 % 24,
                             seconds / 60 % 60, seconds % 60, ticks % 100);
    }
}
