package unnamed;

/**
 * Sprite controlled by script commands, which arrive through handleCommand.
 */
public class ScriptActor extends Sprite implements ScriptHost
{
    protected String name2;
    public DataStream pendingCallback;
    public DataStream owner;
    public String imageName;
    public String imageKey;

    public ScriptActor() {
        // Placeholder shown in dialogue lines until a setName command arrives.
        this.name2 = "??";
    }

    public void forwardToOwner(final String s, final boolean b) {
        this.owner.runScript(s, b);
    }

    public String getName2() {
        return this.name2;
    }

    public void setName(final String name2) {
        this.name2 = name2;
    }

    public int getOriginYValue() {
        return this.originY;
    }

    /**
     * Becoming visible releases a waiting callback once; hiding does not.
     */
    public final void setVisible(final boolean aVisible) {
        this.visible = aVisible;
        if (this.pendingCallback != null && aVisible) {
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

    public void paint(final ScreenGraphics screenGraphics, final int n, final int n2) {
        super.paint(screenGraphics, n, n2);
    }

    /**
     * Each command reads its arguments from the stream in a fixed order. Unknown commands read
     * nothing and are ignored.
     */
    public void handleCommand(final DataStream dataStream, final String s) {
        if (s.equals("setName")) {
            this.setName(dataStream.readString());
        }
        else if (s.equals("initSprite")) {
            this.imageName = dataStream.readString();
            this.imageKey = dataStream.readString();
            this.loadSprite(this.imageKey, this.imageName);
        }
        else if (s.equals("setAlive")) {
            this.setVisible(dataStream.readBoolean());
        }
        else if (s.equals("toDialogue")) {
            MainGame.setCurrentScript(dataStream);
            // This value is unused but must be read to keep the stream position.
            dataStream.readInt();
            final int int2 = dataStream.readInt();
            final String string = dataStream.readString();
            // Holds the script until the dialogue finishes.
            dataStream.setFinished(false);
            MainGame.dialogueBox.setText(String.valueOf(this.getName2()) + ":" + string);
            MainGame.dialogueBox.enterWait();
            MainGame.dialogueBox.placeSelector(int2);
            MainGame.dialogueBox.setFinished(false);
            MainGame.setDialogueActive(true);
        }
        else if (s.equals("setLook")) {
            final int int3 = dataStream.readInt();
            final String string2 = dataStream.readString();
            final String string3 = dataStream.readString();
            // Entries come back in request order, so [1] belongs to string3 and [0] to string2.
            byte[][] loadEntries = ArchiveReader.loadEntries(new String[] { string2, string3 });
            if (loadEntries == null) {
                loadEntries = new byte[2][];
            }
            final RepeatingSprite repeatingSprite = new RepeatingSprite();
            repeatingSprite.open(string3, string2, loadEntries[1], loadEntries[0]);
            repeatingSprite.startRepeat(int3);
            this.setOverlay(repeatingSprite);
            this.setOverlayOffset(16, -32);
        }
        else if (s.equals("closeLook")) {
            this.clearOverlay();
        }
        else if (s.equals("setAction")) {
            this.setFrameIfValid(dataStream.readInt());
        }
        else if (s.equals("changeOffset")) {
            final int int4 = dataStream.readInt();
            final int int5 = dataStream.readInt();
            // Arguments arrive as the Y delta, then the X delta.
            this.setOrigin(this.getOriginX() + int5, this.getOriginY() + int4);
        }
        else if (s.equals("colorGray")) {
            // Takes no arguments. It reloads the image by name, and if that image is missing the
            // sprite is left unchanged.
            final PngImage load = PngImage.load(this.imageName);
            if (load == null) {
                return;
            }
            load.toGrayscale();
            this.getModel().setImage(GameImage.fromImage(load.toImage()));
        }
        else if (s.equals("setPngHSL")) {
            final int int6 = dataStream.readInt();
            final int int7 = dataStream.readInt();
            final int int8 = dataStream.readInt();
            final PngImage load2 = PngImage.load(this.imageName);
            if (load2 == null) {
                return;
            }
            // The three values are passed in the reverse of their read order.
            load2.shiftHue(int8, int7, int6);
            this.getModel().setImage(GameImage.fromImage(load2.toImage()));
        }
    }

    public void loadSprite(final String animName, final String modelName) {
        this.setNames(animName, modelName);
        // The arrays stay null if the archive cannot be opened or reading throws. They are empty
        // if readEntries returns null. loadModel runs in every case.
        byte[] array = null;
        byte[] array2 = null;
        try {
            // modelName is requested first, so [0] is model data and [1] is animation data.
            final String[] array3 = { modelName, animName };
            final ArchiveReader open;
            if ((open = ArchiveReader.open(ArchiveReader.resourcePath)) != null) {
                byte[][] array4 = new byte[2][0];
                final byte[][] entries;
                if ((entries = open.readEntries(array3)) != null) {
                    array4 = entries;
                }
                array = array4[0];
                array2 = array4[1];
                open.close();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        super.loadModel(animName, modelName, array2, array);
    }
}
