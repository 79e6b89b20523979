/*
 * Drives a full-screen transition and the staged work behind it. Modes 0 and 1 move two bands 8
 * pixels per update; modes 2 to 4 advance offset by 7 per update, running one loading or saving
 * step at fixed offsets while the word image is revealed to that width. Mode 2 prepares a battle,
 * mode 3 loads the game named by headline and mode 4 saves under caption. When a mode finishes,
 * update reports to the listener with screenId. enter must run before update in modes 2 to 4,
 * because those modes read progressImage.
 */
package unnamed;

public class TransitionScreen {
	private int screenId;
	private Dispatcher listener;
	public        static String      headline;
	public               static String      caption;
	private         int mode;
	public         GameImage progressImage;
	public GameImage wordImage;
	
	public static void setHeadline(String s){
		headline = s; 
	}
	
	public static void setCaption(String s){
		caption = s;
	}
	
	public void setScreenId(int id) {
		this.screenId = id;
	}

	public void setListener(Dispatcher listener) {
		this.listener = listener;
	}

	public void enter(int mode) {
		this.mode = mode;
		progressImage = GameUtils.loadImage( "/picture/jindu.png");
		wordImage      =  GameUtils.loadImage("/picture/word.png");
	}

	public void releaseImages() {
		progressImage = null;
		wordImage     =      null;
	}

	/**
	 * Starts at 0 and is set back to 0 when a loading mode finishes; steps fire only at exact
	 * multiples of 7, so another starting value would skip them. resetMode does not clear it.
	 */
	int offset;
	MainGame game;
	
	public TransitionScreen(MainGame game) {
		this.game = game;
	}
	
	public void resetMode(int mode) {
		this.mode = mode;
		shutterTop = 0;
		shutterBottom = 0;
	}

	int shutterTop;
	int shutterBottom;
	
	public void render(ScreenGraphics g) {
		int y = 68;
		g.resetClip();
		g.setColor(0xff011b2c);
		// Number of whole tiles across the screen; one more covers the remainder, e.g. a width of
		// 240 with 64-pixel tiles gives 3 and draws 4 tiles covering 256.
		int ni = MainGame.screenWidth2 / UiResources.movie1Image.getWidth();
		if (mode < 2) {

			switch (mode) {
			case 0:
				g.fillRectAlpha(0, 0, MainGame.screenWidth2, shutterTop);//top
				g.fillRectAlpha(0, MainGame.screenHeight2 - shutterBottom, MainGame.screenWidth2, shutterBottom);//BOTTOM
				for (int z = 0; z < ni + 1; z++) {
					g.drawImage(UiResources.movie1Image, z * UiResources.movie1Image.getWidth(), -UiResources.movie1Image.getHeight() + 1 + shutterTop,
							4 | 0x10);
					g.drawImage(UiResources.movie2Image, z * UiResources.movie2Image.getWidth(), MainGame.screenHeight2 - 1 - shutterBottom,
							4 | 0x10);
				}
				break;

			// Here the fill heights shrink as shutterBottom grows, so the cover opens outward from
			// the middle.
			case 1:
				g.fillRectAlpha(0, 0, MainGame.screenWidth2, MainGame.screenHeight2 / 2 - shutterBottom);
				g.fillRectAlpha(0, MainGame.screenHeight2 / 2 + shutterBottom, MainGame.screenWidth2, MainGame.screenHeight2 / 2 - shutterBottom);
				for (int z = 0; z < ni + 1; z++) {
					g.drawImage(UiResources.movie2Image, z * UiResources.movie2Image.getWidth(), MainGame.screenHeight2 / 2 + shutterTop,
							4 | 0x10);
					g.drawImage(UiResources.movie1Image, z * UiResources.movie1Image.getWidth(), MainGame.screenHeight2 / 2 - UiResources.movie1Image.getHeight() - shutterBottom,
							4 | 0x10);
				}
				break;
			}

		} else {
			g.drawImage(progressImage, 0, y, 0x10 | 4);
			g.fillRectAlpha(0, 0, MainGame.screenWidth2, y);
			g.fillRectAlpha(0, MainGame.screenHeight2 - y, MainGame.screenWidth2, y);
			for (int z = 0; z < ni + 1; z++) {
				g.drawImage(UiResources.movie1Image, z * UiResources.movie1Image.getWidth(), y - UiResources.movie1Image.getHeight() + 4, 4 | 0x10);
				g.drawImage(UiResources.movie2Image, z * UiResources.movie2Image.getWidth(), MainGame.screenHeight2 - y - 4, 4 | 0x10);
			}
			// Clipping to offset pixels wide reveals the word image from the left in step with the
			// loading.
			g.setClip(20, 101, offset, 97);
			g.drawImage(wordImage, 20, 101, 0x10 | 4);
		}
	}

	public void update() {
		if (mode == 0 || mode == 1) {// close the shutters
			shutterTop += 8;
			shutterBottom += 8;
			if (shutterTop >= MainGame.screenHeight2 / 2) {
				shutterTop = MainGame.screenHeight2 / 2;
			}
			if (shutterBottom >= MainGame.screenHeight2 / 2) {
				shutterBottom = MainGame.screenHeight2 / 2;
			}

			// Once both bands reach half the screen height the listener gets the current mode, and
			// this repeats on every update until the mode changes.
			if (shutterTop == MainGame.screenHeight2 / 2 && shutterBottom == MainGame.screenHeight2 / 2) {
				listener.dispatch(screenId, mode, 0, 0, null, null);
			}
		} else if (mode == 2) {

			SpeechBubble.timeLeft = 0;
			offset = offset + 7;
			if (offset == 7) {
			}
			if (offset == 14) {
				game.initEffectPlayer();
				UiResources.loadFightImages();
				
			} else if (offset == 21) {
				game.battleScene.init();
				game.bindEffects();
			}
			else if (offset == 28) {
				game.showBackground(game.fightBackground);
			} else if (offset == 35) { 
				switch (game.fightMode) {
				case 1:
					game.startRandomBattle("/enemy.db",
							game.fightArg4,
							game.fightArg3,
							game.fightArg2,
							game.fightArg1);
					break;
				case 2:
					game.startBattle("/enemy.db",
							game.bossArg4,
							game.bossArg3,
							game.bossArg2,
							game.bossArg1);
					break;
				default:
					break;
				}
			} else if (offset == 42) {
				SkillController.loadImages();
			} else if (offset == 49) {
				SkillManager.loadSprites();
			} else if (offset == 56) {
				game.playMusic("/music/zhandou.mid");		
			} else if (offset > progressImage.getWidth()) {
				offset = 0;
				releaseImages();
				listener.dispatch(screenId, 0, 0, 0, null, null);
			}
	
		} else if (mode == 3) {
			offset += 7;
			if (offset == 21) {			
				// The map loads before its story labels, then the actors, goods, hires and options, in
				// that order.
				game.clearScriptState(null);
				game.mapScene.loadMapData(headline);
			} else if (offset == 42) {				
				game.mapScene.loadSlot(headline);
			} else if (offset == 56) {				
				game.rebindAll();				
			    game.saveStore.loadActors(headline);
			} else if (offset == 70) {
				game.saveStore.loadGoods(headline);
			} else if (offset == 105) {
				game.saveStore.loadHires(headline);
			} else if (offset == 140) {
				game.saveStore.loadOptions(headline);
			} else if (offset > progressImage.getWidth()) {
				// The sound and the current script's music restart only when a sound index is set.
				if (game.soundIndex != 0) {
					game.playSound(game.soundIndex);
					game.playMusic(game.currentScriptName);
				}
				offset = 0;
				releaseImages();
				listener.dispatch(screenId, 0, 0, 0, null, null);
			}
		} else if (mode == 4) {
			offset = offset + 7;
			if (offset == 14) {
				// Steps run in order: settings, map data, map slot, save store binding, then
				// actors, goods, hires and options, each written under caption.
				game.pauseMenu.saveSettings();
			}
			if (offset == 35) {
				game.mapScene.saveMapData(caption);
			} else if (offset == 49) {
				game.mapScene.saveSlot(caption);
			} else if (offset == 56) {
				game.bindSaveStore();
			} else if (offset == 63) {
				game.saveStore.saveActors(caption);
			} else if (offset == 70) {
				game.saveStore.saveGoods(caption);
			} else if (offset == 77) {
				game.saveStore.saveHires(caption);
			} else if (offset == 84) {
				game.saveStore.saveOptions(caption);
			} else if (offset > progressImage.getWidth()) {
				offset = 0;
				releaseImages();
				listener.dispatch(screenId, 0, 0, 0, null, null);
			}
		}
	}
}
