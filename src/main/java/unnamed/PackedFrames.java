/*
 * Holds int values with a current index, and reads each value as two 16-bit halves. It also keeps
 * five settings in one byte each and a timestamp set by the caller.
 */
package unnamed;

public class PackedFrames {

    public PackedFrames(final int enabled, final int capacity, int group, final int unit, int extra, int[] data) {
        // Only the low 8 bits are kept. getCapacity masks again, so 200 reads back as 200, not
        // -56.
        this.enabled = (byte)(enabled & 0xFF);
        this.capacity = (byte) (capacity & 0xFF);
        this.group = (byte) (group & 0xFF);
        this.unit = (byte) (unit & 0xFF);
        this.extra = (byte) (extra & 0xFF);
        this.data = data;
    }

    public final boolean isEnabled() {
        return enabled != 0;
    }

    public final int getCapacity() {
        return capacity & 0xFF;
    }

    public int getLength() {
        return data == null ? 0 : data.length;
    }

    public int getValue(int index) {
        if(index < 0 || index > getLength()) {
            throw new IndexOutOfBoundsException();
        }
        return data[index];
    }


    public int getHighWord() {
        // A value of 0x00030002 gives a high word of 3 and a low word of 2.
        int v = getValue(this.index) >> 16;
        return v & 0xFFFF;
    }

    public int getLowWord() {
        int v = getValue(this.index) >> 0;
        return v & 0xFFFF;
    }


    public void setIndex(int idx) {
        this.index = idx;
    }

    public void setTimestamp(long time) {
        this.timestamp = time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void advance() {
        // With length 4, index 3 wraps to 0. With no data, the modulo by zero throws
        // ArithmeticException.
        this.index = (this.index + 1) % getLength();
    }

    byte enabled;
    byte capacity;
    byte group;
    byte unit;
    byte extra;
    int[] data;
    int index;
    long timestamp;
}
