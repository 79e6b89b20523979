/*
 * Single-method listener handed the CallbackSprite that raised the event.
 */
package unnamed;

public interface Callback {
    void onEvent(CallbackSprite sprite);
}
