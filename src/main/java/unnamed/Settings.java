package unnamed;

/**
 * Process-wide flight flags: whether the map lets the hero fly, and whether he flies. Both read
 * false until a setter runs.
 */
public class Settings {
    public static void setMapCanFly(boolean mapCanFly) {
        Settings.mapCanFly = mapCanFly;
    }

    public static boolean isMapCanFly() {
        return mapCanFly;
    }

    private static boolean mapCanFly;

    public static boolean isFlying() {
        return flying;
    }

    public static void setFlying(boolean flying) {
        Settings.flying = flying;
    }

    private static boolean flying;
}
