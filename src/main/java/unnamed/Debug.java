/*
 * Prints debug lines to standard output with a Debug: prefix; the private constructor reports used
 * heap instead.
 */
package unnamed;

public class Debug {
    private Debug() {
        // Collecting first brings total minus free closer to live data. The division by 1024
        // truncates, so 2,560,000 bytes prints 2500.
        System.gc();
        long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        StringBuffer buffer = new StringBuffer();
        buffer.append("kdebug() useMemory:");
        buffer.append(usedMemory / 1024L);
        System.out.println(buffer.toString());
    }

    public static final void log(String text) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Debug:");
        buffer.append(text);
        String message = buffer.toString();
        System.out.println(message);
    }

    public static final void logValue(int value) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Debug:");
        buffer.append(value);
        String message = buffer.toString();
        System.out.println(message);
    }
}
