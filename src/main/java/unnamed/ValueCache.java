/*
 * asString formats the value chosen by state (int for 0, counter for 1, text for 2), then caches
 * the result as text and sets state to 2.
 */
package unnamed;

public class ValueCache
{
    int state;
    volatile int intValue;
    volatile String text;
    volatile int counterValue;

    public String asString() {
        String string = "";
        if (this.state == 0) {
            string += this.intValue;
        }
        else if (this.state == 1) {
            string += this.counterValue;
        }
        else if (this.state == 2) {
            string += this.text;
        }
        this.state = 2;
        this.text = string;
        return string;
    }
}
