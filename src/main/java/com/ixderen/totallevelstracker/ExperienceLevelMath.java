package com.ixderen.totallevelstracker;

/**
 * Converts a lifetime XP total into the level it reaches on the piecewise
 * level curve.
 */
final class ExperienceLevelMath {

    private ExperienceLevelMath() {
    }

    /** Highest whole level the given lifetime total XP has reached. */
    static int levelForTotalXp(long total) {
        // The curve has three pieces meeting at totals 352 and 1507. A total of 0 gives sqrt(9) -
        // 3 = 0, and 352 gives sqrt(361) - 3 = 16.
        if (total <= 352) {
            return (int) Math.floor(Math.sqrt(total + 9) - 3);
        } else if (total <= 1507) {
            return (int) Math.floor(8.1 + Math.sqrt(0.4 * (total - 195.975)));
        }
        return (int) Math.floor(18.055555555555557 + Math.sqrt(0.2222222222222222 * (total - 752.9861111111111)));
    }
}
