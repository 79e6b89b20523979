/*
 * Sprite that a script drives through named commands read from a DataStream: naming, image
 * loading, visibility, dialogue, overlays, frames, origin offsets and recolouring. Becoming
 * visible can release a runner waiting in pendingCallback. stepModel signals the listener once an
 * armed animation reaches its end frame. loadSprite reads model and animation bytes from the
 * resource archive before handing them to loadModel.
 */
package unnamed;

public class ScriptActor extends Sprite implements ScriptHost
{
    protected String displayName;
    public DataStream pendingCallback;
    public DataStream owner;
    public String imageName;
    public String imageKey;

    public ScriptActor() {
        this.displayName = "??";
    }

    public void forwardToOwner(final String function, final boolean unused) {
        // Passes the call to the owning runner unchanged; owner must be set through setOwner
        // first.
        this.owner.runScript(function, unused);
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setName(final String displayName) {
        this.displayName = displayName;
    }

    public int getOriginYValue() {
        return this.originY;
    }

    public final void setVisible(final boolean visible) {
        this.visible = visible;
        // Only a change to visible releases the waiting runner, and only once, since the reference
        // is then cleared.
        if (this.pendingCallback != null && visible) {
            this.pendingCallback.setFinished(true);
            this.pendingCallback = null;
        }
    }

    public void setOwner(final DataStream owner) {
        this.owner = owner;
    }

    public void stepModel() {
        if (!this.visible) {
            return;
        }
        if (this.model != null) {
            this.model.step();
            // Signals the listener once when the model's frame index reaches frame - 1. For
            // example, with frame 5 it fires at frame index 4.
            if (this.changed && this.model.getFrameIndex() + 1 >= this.frame) {
                this.listener.setFinished(true);
                this.changed = false;
            }
        }
    }

    public void paint(final ScreenGraphics screenGraphics, final int x, final int y) {
        super.paint(screenGraphics, x, y);
    }

    public void handleCommand(final DataStream dataStream, final String command) {
        if (command.equals("setName")) {
            this.setName(dataStream.readString());
        }
        else if (command.equals("initSprite")) {
            this.imageName = dataStream.readString();
            this.imageKey = dataStream.readString();
            this.loadSprite(this.imageKey, this.imageName);
        }
        else if (command.equals("setAlive")) {
            this.setVisible(dataStream.readBoolean());
        }
        else if (command.equals("toDialogue")) {
            // Makes this runner current, skips one int, then reads the selector index and text.
            // The runner is marked unfinished so that it waits on the dialogue. The text shows as
            // name, colon, text, so name Guard and text Hi give Guard:Hi.
            MainGame.setCurrentScript(dataStream);
            dataStream.readInt();
            final int selectorIndex = dataStream.readInt();
            final String text = dataStream.readString();
            dataStream.setFinished(false);
            MainGame.dialogueBox.setText(this.getDisplayName() + ":" + text);
            MainGame.dialogueBox.enterWait();
            MainGame.dialogueBox.placeSelector(selectorIndex);
            MainGame.dialogueBox.setFinished(false);
            MainGame.setDialogueActive(true);
        }
        else if (command.equals("setLook")) {
            final int action = dataStream.readInt();
            final String imagePath = dataStream.readString();
            final String spritePath = dataStream.readString();
            // Entries come back in request order, so [1] belongs to spritePath and [0] to imagePath.
            byte[][] loadEntries = ArchiveReader.loadEntries(new String[] { imagePath, spritePath });
            if (loadEntries == null) {
                // With no entries, both byte arrays passed to open are null.
                loadEntries = new byte[2][];
            }
            final RepeatingSprite repeatingSprite = new RepeatingSprite();
            repeatingSprite.open(spritePath, imagePath, loadEntries[1], loadEntries[0]);
            repeatingSprite.startRepeat(action);
            this.setOverlay(repeatingSprite);
            // The overlay offset is (16, -32) relative to the sprite.
            this.setOverlayOffset(16, -32);
        }
        else if (command.equals("closeLook")) {
            this.clearOverlay();
        }
        else if (command.equals("setAction")) {
            this.setFrameIfValid(dataStream.readInt());
        }
        else if (command.equals("changeOffset")) {
            // The stream holds the Y delta before the X delta; both are added to the current
            // origin.
            final int deltaY = dataStream.readInt();
            final int deltaX = dataStream.readInt();
            this.setOrigin(this.getOriginX() + deltaX, this.getOriginY() + deltaY);
        }
        else if (command.equals("colorGray")) {
            // Reloads the image named by the last initSprite; if it cannot be loaded, the command
            // does nothing.
            final PngImage image = PngImage.load(this.imageName);
            if (image == null) {
                return;
            }
            image.toGrayscale();
            this.getModel().setImage(GameImage.fromImage(image.toImage()));
        }
        else if (command.equals("setPngHSL")) {
            // Read as lightness, saturation, hue, but passed to shiftHue as hue, saturation,
            // lightness.
            final int lightnessShift = dataStream.readInt();
            final int saturationShift = dataStream.readInt();
            final int hueShift = dataStream.readInt();
            final PngImage image = PngImage.load(this.imageName);
            if (image == null) {
                return;
            }
            image.shiftHue(hueShift, saturationShift, lightnessShift);
            this.getModel().setImage(GameImage.fromImage(image.toImage()));
        }
    }

    /**
     * Archive names go model first, so data[0] holds the model bytes and data[1] the animation
     * bytes. If readEntries returns null, both become empty arrays. If the archive cannot be
     * opened, or reading throws before they are assigned, they stay null. loadModel is called in
     * every case.
     */
    public void loadSprite(final String animName, final String modelName) {
        this.setPaths(animName, modelName);
        byte[] modelData = null;
        byte[] animData = null;
        try {
            final String[] names = { modelName, animName };
            final ArchiveReader archive;
            if ((archive = ArchiveReader.open(ArchiveReader.resourcePath)) != null) {
                byte[][] data = new byte[2][0];
                final byte[][] entries;
                if ((entries = archive.readEntries(names)) != null) {
                    data = entries;
                }
                modelData = data[0];
                animData = data[1];
                archive.close();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        super.loadModel(animName, modelName, animData, modelData);
    }
}
