/*
 * Moves a visible sprite one step, then passes it to the listener, which must be set first; hidden
 * sprites skip both.
 */
package unnamed;

public class CallbackSprite extends MoveSprite
{
    private Callback callback;

    public void setListener(final Callback listener) {
        this.callback = listener;
    }

    public void stepModel() {
        if (!this.visible) {
            return;
        }
        super.stepModel();
        this.callback.onEvent(this);
    }
}
