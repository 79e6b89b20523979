/*
 * Adds a follow chain and table-driven loading to a moving sprite. register appends each new
 * sprite to a static registry and links it after the previously registered one, so updateTarget
 * can pass movement down the chain. onLoad loads graphics only when it receives no data, looking
 * up the sprite's name in a table to find portrait and sprite paths. paint draws talkModel in step
 * with this sprite's frame when talkModel is set, and otherwise falls back to the parent's paint.
 */
package unnamed;

import java.util.Vector;

public class NpcSprite extends MoveSprite {
    private NpcSprite previous;
    private Sprite talkModel;
    private int portraitId;
    private String portraitPath;
    private String spritePath;
    private String personName;
    /**
     * Shared by all instances and kept in registration order; register relies on the last element
     * being the newest sprite.
     */
    private static Vector registry=new Vector();

    public static void register(NpcSprite newSprite) {
        int j = registry.size();
        if (j > 0) {
            NpcSprite kmovesprite = (NpcSprite) registry.elementAt(j - 1);
            kmovesprite.next = newSprite;
            newSprite.previous = kmovesprite;
        }
        registry.addElement(newSprite);
    }

    public static Vector getRegistry() {
        return registry;
    }
    /**
     * Moves the follower (next) toward x, y. It first recurses, so the follower's own follower is
     * aimed at the follower's current origin. It then picks the follower's facing by comparing x
     * before y with the follower's origin: a target to the left gives frame 5 even if it is also
     * below. The last sprite in the chain does nothing here.
     */
    public void updateTarget(int x, int y) {
        if(next!=null){
            next.updateTarget(next.getOriginX(), next.getOriginY());
            if(x<next.getOriginX()){
                next.setFrameIfValid(5);
            }
            else if(x>next.getOriginX()){
                next.setFrameIfValid(7);
            }
            else if(y<next.getOriginY()){
                next.setFrameIfValid(6);
            }
            else if(y>next.getOriginY()){
                next.setFrameIfValid(4);
            }
            next.resetAccum();
            next.setTarget(x, y);

            // Copies this sprite's previous link's offset onto the follower; the head of the chain
            // has no previous, so its follower keeps its own offset.
            if (previous!=null){
                next.setOffset(previous.getOffsetX(), previous.getOffsetY());
            }
        }
    }

    /**
     * A non-empty data array is ignored here; only null or empty data triggers the table lookup.
     */
    public void onLoad(String name, byte[] data) {
        if(data==null || data.length<1){
            loadSprite(name);
        }
    }

    private void loadSprite(String name) {
        try {
            TableFile file = TableFile.load(name);
            if (file!=null){
				// Row fields used: 0 is the portrait id, 2 the portrait path and 3 the sprite
				// path; field 1 is not read. A missing row or a non-numeric id ends in the catch
				// with the paths left unset, and loading continues.
				String[] info = file.getRowByKey(personName);
				file.release();
                this.setPortraitId(Integer.parseInt(info[0]));
                this.setPortraitPath(info[2]);
                this.setSpritePath(info[3]);
            }
            else{
                this.setPortraitPath("/1632A.sprite");
                this.setSpritePath("/oldWoman.png");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays as two null entries if the archive read returns null, so loadModel still runs.
        byte[][] data = new byte[2][];
        String[] files=new String[]{getSpritePath(),getPortraitPath()};
        byte[][] loaded = ArchiveReader.loadEntries(files);

        if(loaded!=null){
            data=loaded;
        }

        // The files array puts the sprite at 0 and the portrait at 1, so data[1] goes with the
        // portrait path as animation data and data[0] with the sprite path as image data.
        this.loadModel(this.getPortraitPath(),this.getSpritePath(),data[1],data[0]);
        this.setVisible(true);

    }

	public String getDisplayName() {
		return this.personName;
	}

	public void setName(String name) {
		this.personName=name;
	}

	public void setSpritePath(String spritePath) {
		this.spritePath=spritePath;
	}

	public String getSpritePath() {
		return this.spritePath;
	}

	public void setPortraitPath(String portraitPath) {
		this.portraitPath=portraitPath;		
	}

	public String getPortraitPath() {
		return this.portraitPath;
	}

	public void setPortraitId(int parseInt) {
		this.portraitId=parseInt;
	}

	/**
	 * Here the overlay is drawn at overlayOffsetX and overlayOffsetY alone, not added to i, j as
	 * Sprite.paintOverlay does.
	 */
	public void paint(ScreenGraphics g, int i, int j) {
		if(talkModel!=null){
			talkModel.getModel().setFrame(this.getFrame());
			talkModel.getModel().step();
            talkModel.getModel().draw(g, i, j);
			if(overlayActive==true){
				overlay.update();
				overlay.paintAt(g, super.overlayOffsetX, overlayOffsetY);	
			}
		}
		else{
			super.paint(g, i, j);
		}
	}

}
