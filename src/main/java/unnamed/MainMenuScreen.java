/*
 * Drives the title menu as a state machine held in the static state field: update() handles keys
 * for the current state and render() draws it, so a state change made in either takes effect on
 * the next frame. A script opened from /start.s calls back into handleCommand, which builds the
 * background and menu sprites, the menu item list and the info text, and can also set the state.
 * Navigation in state 1 picks an item, and selectMenu stores a subState and enters state 2.
 * handleMainMenu later turns that subState into a new state, a script run or a game start. Volume,
 * music choice and save-slot loading go through static fields of MainGame and MenuScreen.
 */
package unnamed;

/**
 * 主菜单场景：处理菜单、音乐与音量设置
 */
public class MainMenuScreen implements ScriptHost {

    MainGame game;

    /**
     * Replaced on every runScript call; handleCommand works on the stream it is given rather than
     * on this field.
     */
    DataStream script;
    Overlay backSprite;
    Overlay menuSprite;

    /**
     * Static, so every instance shares it; values 0 to 11 pick the handler in update and the
     * drawing in render, and state 8 appears only in render.
     */
    public static int state;
    /**
     * Text for the help and about pages, set by script commands; renderHelp and renderAbout draw
     * no text while it is null.
     */
    public static String infoText;

    /**
     * Position in menuItems, kept in 0..menuItems.length-1 by the wrap-around in handleNavigation.
     */
    int selectedIndex;
    /**
     * Frame numbers of the menu sprite, one per item; the script's addMainButton command fills it
     * with 0 to 6, so it must be set before state 1 is handled.
     */
    public int[] menuItems;

    /**
     * Target written by selectMenu and acted on by handleMainMenu; the values used are 2 to 7 and
     * 11.
     */
    public int subState;

    /**
     * Selected save slot on the options page, kept in 0..2 by wrap-around.
     */
    public int optionIndex;

    /**
     * Loaded on first use by renderLogo and cleared by resetSprites.
     */
    GameImage logoImage = null;

    public MainMenuScreen(MainGame game){
        this.game = game;
    }

    public void setScript(DataStream s){
        script = s;
    }

    public void setState(int s){
        state = s;
    }

    public void runScript(String scriptName, boolean bool){
        // The field is cleared first, so /start.s is opened again on every call, with this screen
        // as the command host.
        script = null;
        if(null == script){
            script = MainGame.openScript("/start.s", this);
        }
        script.runScript(scriptName, bool);
    }

    public void update(){
        // Only the states listed here take input; state 8 and any other value do nothing in
        // update.
        switch (state){
            case 0:{
                startGame();
                break;
            }
            case 1:{
                handleNavigation();
                break;
            }
            case 2:{
                handleMainMenu();
                break;
            }
            case 3:{
                handleOptions();
                break;
            }
            case 4:{
                // State 4 runs the moreGame script again on each frame until that script changes
                // the state.
                runScript("moreGame",false);
                break;
            }
            case 5:{
                handleSynopsisConfirm();
                break;
            }
            case 6:{
                handleAboutConfirm();
                break;
            }
            case 7:{
                handleAction();
                break;
            }
            case 9:{
                exitApp();
                break;
            }
            case 10:{
                handleMoreGame();
                break;
            }
            case 11:{
                adjustVolume();
                break;
            }
        }
    }

    /**
     * 调节音量
     */
    private void adjustVolume() {
        // Either key code leaves volume mode: the menu sprite goes back to the current item's
        // plain frame and state 1 resumes.
        if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
            menuSprite.setFrame(this.menuItems[this.selectedIndex]);
            setState(1);
        	  return;
        }else{
             // This step raises gauge by one, up to 5, and lowers soundIndex by 20, down to 0; for
             // gauge 3 and soundIndex 40 the result is gauge 4 and soundIndex 20.
             if ((BaseCanvas.isPressed(16384) || BaseCanvas.isPressed(512)) ){
            	 MenuScreen.gauge++;
   			      if (MenuScreen.gauge >= 5) {  
   			        MenuScreen.gauge = 5;                  
   			      }
   			      MainGame.soundIndex -= 20;
   			      if (MainGame.soundIndex <= 0) {
   			        MainGame.soundIndex = 0;
   			      }
   			      MainGame.playSound(MainGame.soundIndex);
             }else if ((BaseCanvas.isPressed(8192) || BaseCanvas.isPressed(8)) ){
            	 MenuScreen.gauge--;
            	 if (MenuScreen.gauge <= 0) {  
     			        MenuScreen.gauge = 0;                  
     			      }
            	 MainGame.soundIndex += 20;
   			      if (MainGame.soundIndex >= 100) {
   			        MainGame.soundIndex = 100;
   			      }
   			      // After the step up, a soundIndex that started at 0 is now 20, so the music URL
   			      // is cleared before playMusic starts the current script's music.
   			      if (MainGame.soundIndex <= 20) {
   			    	MainGame.soundManager.musicUrl=null;
   			      }
   			      MainGame.playSound(MainGame.soundIndex);			      
   			      MainGame.playMusic(MainGame.currentScriptName);
             }
        }
    }

    /**
     * Exit confirmation (state 7): one key pair returns to the menu; the other stops the music
     * player and moves to the logo page of state 10.
     */
    public void handleAction() {
        if ((BaseCanvas.isPressed(262144)) || (BaseCanvas.isPressed(4))) {
          this.menuSprite.setFrame(this.menuItems[this.selectedIndex]);
          setState(1);
          return;
        }
        if ((BaseCanvas.isPressed(524288)) || 
          (BaseCanvas.isPressed(16))) {
          MusicPlayer.getInstance().stop();
          setState(10);
        }
      }

      /**
       * Logo page (state 10): one key pair runs the moreGame script and the other calls game.exit.
       */
      public void handleMoreGame() {
        if ((BaseCanvas.isPressed(262144)) || (BaseCanvas.isPressed(4))) {
          runScript("moreGame", false);
        }else{
        	 if ((BaseCanvas.isPressed(524288)) || 
        	          (BaseCanvas.isPressed(16))) {
        		 this.game.exit();
        	 } 
        }
             
      }

    /**
     * Drops the sprites and the logo so they are rebuilt later by script commands or by
     * renderLogo; called before the menu hands over to the game or a save load.
     */
    public void resetSprites(){
        backSprite = null;
        menuSprite = null;
        logoImage = null;
    }

    /**
     * The two key groups are checked in separate chains, so a frame with keys from both groups
     * pressed can move the selection twice. With 7 items, stepping back from 0 wraps to 6, and
     * stepping on from 6 wraps to 0.
     */
    public void handleNavigation(){
    	if ((BaseCanvas.isPressed(8192)) || (BaseCanvas.isPressed(8))) {
    		this.selectedIndex -= 1;
    		if (this.selectedIndex < 0) {
    				this.selectedIndex = (this.menuItems.length - 1);
    			}
    			this.menuSprite.setFrame(this.menuItems[this.selectedIndex]);
    		} 
        else if ((BaseCanvas.isPressed(16384)) || (BaseCanvas.isPressed(512))) {
          this.selectedIndex += 1;
          if (this.selectedIndex > this.menuItems.length - 1) {
            this.selectedIndex = 0;
          }
          this.menuSprite.setFrame(this.menuItems[this.selectedIndex]);
        }

        if ((BaseCanvas.isPressed(32768)) || (BaseCanvas.isPressed(32))) {
          this.selectedIndex -= 1;
          if (this.selectedIndex < 0) {
            this.selectedIndex = (this.menuItems.length - 1);
          }
          this.menuSprite.setFrame(this.menuItems[this.selectedIndex]);
        }
        else if ((BaseCanvas.isPressed(65536)) || 
          (BaseCanvas.isPressed(128))) {
          this.selectedIndex += 1;
          if (this.selectedIndex > this.menuItems.length - 1) {
            this.selectedIndex = 0;
          }
          this.menuSprite.setFrame(this.menuItems[this.selectedIndex]);
        }
        else if ((BaseCanvas.isPressed(131072)) || 
          (BaseCanvas.isPressed(64))) {
          // The pressed look uses the frame offset by the item count; item 2 of 7 shows frame 9.
          // Every way back to state 1 restores the plain frame.
          this.menuSprite.setFrame(this.menuItems[this.selectedIndex] + this.menuItems.length);
          selectMenu(this.menuItems[this.selectedIndex]);
        }
      }

    /**
     * Music prompt (state 0): both answers go to state 1 and start the same tune. One answer plays
     * at sound level 100; the other plays at 0 and sets the volume gauge to 5.
     */
    public void startGame(){
      if ((BaseCanvas.isPressed(262144)) || 
        (BaseCanvas.isPressed(4))) {
        setState(1);
        this.game.playSound(100);              
        this.game.playMusic("/music/bmap.mid");
      }
      else if ((BaseCanvas.isPressed(524288)) || 
        (BaseCanvas.isPressed(16))) {
        setState(1);
        MenuScreen.gauge = 5;
        this.game.playSound(0); 
        this.game.playMusic("/music/bmap.mid");
      }
    }

    /**
     * Runs every frame in state 2 and acts only once messageTimer reports ready after select(1).
     * Until then the screen stays in state 2.
     */
    public void handleMainMenu(){
        UiResources.messageTimer.tick();
        UiResources.messageTimer.setPeriod(1);
        if (UiResources.messageTimer.isExpired()) {
            // Cases match the subState values written by selectMenu. States 3, 4, 7 and 11 are
            // handled by update from the next frame, and the help and about pages are left to
            // their scripts.
            switch (this.subState) {
              case 2:
            	resumeGame(); 
            	break;
              case 3:
            	setState(3);
  	      		break;
              case 4:
              	setState(4);
              	break; 
              case 5:
                // Cleared so the page stays blank until the script's help or about command sets
                // new text.
                this.infoText = null;
                runScript("help",false);
                break;
              case 6:
                this.infoText = null;
                runScript("about",false);
                break;
              case 7:
                setState(7);
                break;
              case 11:
                setState(11);
                break;
            }
        }
    }

    /**
     * Leaves the menu for the game: the sprites are released and the menu sound stopped before the
     * begin script starts and screen 2 is made current.
     */
    public void resumeGame(){
        resetSprites();
        this.game.soundManager.stop();
        this.game.startBeginScript();
        this.game.setCurrentScreen(2);
    }

    public void handleOptions() {
        if ((BaseCanvas.isPressed(8192)) || (BaseCanvas.isPressed(8))) {
          this.optionIndex -= 1;
          if (this.optionIndex < 0) {
            this.optionIndex = 2;
          }
        }
        else if ((BaseCanvas.isPressed(16384)) || 
          (BaseCanvas.isPressed(512))) {
          this.optionIndex += 1;
          if (this.optionIndex > 2) {
            this.optionIndex = 0;
          }
        }
        else if ((BaseCanvas.isPressed(131072)) || (BaseCanvas.isPressed(64)) || 
          (BaseCanvas.isPressed(262144))) {
          // Confirming a slot whose name is empty or whose count is 0 shows the no-save message of
          // state 8 instead; otherwise the slot's name and index go to openOption.
          switch (this.optionIndex) {
            case 0:
              if ((this.game.pauseMenu.saveNames[0].equals("")) || 
                (this.game.pauseMenu.saveCounts[0] == 0)) {
                setState(8);
              }
              else
                openOption("one", 0);
              break;
            case 1:
              if ((this.game.pauseMenu.saveNames[1].equals("")) || 
                (this.game.pauseMenu.saveCounts[1] == 0)) {
                setState(8);
              }
              else
                openOption("two", 1);
              break;
            case 2:
              if ((this.game.pauseMenu.saveNames[2].equals("")) || 
                (this.game.pauseMenu.saveCounts[2] == 0)) {
                setState(8);
              }
              else
                openOption("three", 2);
          }
        }
        else if ((BaseCanvas.isPressed(524288)) || 
          (BaseCanvas.isPressed(16))) {
          // Going back resets the choice to the first slot and restores the plain menu frame.
          this.optionIndex = 0;
          this.menuSprite.setFrame(this.menuItems[this.selectedIndex]);
          setState(1);
        }
      }
    
    /**
     * Releases the menu sprites and sets the sound to 0 before pauseMenu loads the chosen record.
     */
    public void openOption(String optionName, int index) {
        resetSprites();
        this.game.playSound(0);
        this.game.pauseMenu.loadRecord(optionName, index);
      }

    /**
     * Help and about pages (states 5 and 6) react to one key pair only, which returns to the menu
     * with its plain frame.
     */
    public void handleSynopsisConfirm(){
        if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
            this.menuSprite.setFrame(this.menuItems[this.selectedIndex]);
            setState(1);
        }
    }

    public void handleAboutConfirm(){
        if (BaseCanvas.isPressed(524288) || BaseCanvas.isPressed(16)) {
            this.menuSprite.setFrame(this.menuItems[this.selectedIndex]);
            setState(1);
        }
    }

    /**
     * Called on each update while state is 9, which the script's end command sets.
     */
    public void exitApp(){
        this.game.resetGame();
    }

    /**
     * States 0, 7 and 10 first clear the whole screen to black. States 1 and 2 share the menu
     * drawing, so the menu stays visible while state 2 waits for its timer.
     */
    public void render(ScreenGraphics screen){
        switch (state){
            case 0:{
                screen.resetClip();
                screen.setColorRgb(0, 0, 0);
                screen.fillRectAlpha(0, 0, MainGame.getScreenWidth(), MainGame.getScreenHeight());
                renderMusicPrompt(screen);
                break;
            }
            case 1:
            case 2:{
                renderMenuSprites(screen);
                break;
            }
            case 3:{
                renderOptions(screen);
                break;
            }
            case 5:{
                renderHelp(screen);
                break;
            }
            case 6:{
                renderAbout(screen);
                break;
            }
            case 7:{
                screen.resetClip();
                screen.setColorRgb(0, 0, 0);
                screen.fillRectAlpha(0, 0, MainGame.getScreenWidth(), MainGame.getScreenHeight());
                renderExitConfirm(screen);
                break;
            }
            case 8:{
                renderSave(screen);
                break;
            }
            case 10:{
                screen.resetClip();
                screen.setColorRgb(0, 0, 0);
                screen.fillRectAlpha(0, 0, MainGame.getScreenWidth(), MainGame.getScreenHeight());
                renderLogo(screen);
                break;
            }
            case 11:{
                renderMoreGame(screen);
                break;
            }
        }
    }

    public void renderFrame(ScreenGraphics screen){
        // Draws the panel background and border, then the confirm icon on all pages except help,
        // about and volume; the cancel icon is drawn in every state.
        UiResources.fillRectColor(screen, -10609920, 0, 0, MainGame.screenWidth2, MainGame.screenHeight2);
        UiResources.drawFrame1(screen, -1, -1, MainGame.screenWidth2 + 2, MainGame.screenHeight2 + 2);
        if (state != 5&&state != 6) {   
          if(state != 11){
              UiResources.drawConfirm(screen, 0, 
                  MainGame.screenHeight2 - UiResources.confirmImage.getHeight());
          }
        }
        UiResources.drawCancel(screen, MainGame.screenWidth2 - UiResources.cancelImage.getWidth(), 
            MainGame.screenHeight2 - UiResources.cancelImage.getHeight());
    }

    public static void renderYesNo(ScreenGraphics screen) {
        screen.drawString("否", 5, MainGame.screenHeight2 - 4, 0x20 | 4);
        screen.drawString("是", MainGame.screenWidth2 - 5, MainGame.screenHeight2 - 4, 0x20 | 8);
      }

    public void renderMusicPrompt(ScreenGraphics screen){
        screen.setColor(-1);
        screen.drawString("是否开启音乐", MainGame.screenWidth2/2, MainGame.screenHeight2/2, 0x20 | 1);
        renderYesNo(screen);
    }

    /**
     * Each sprite is stepped and drawn only after the script's addMainBack or addMainMenu command
     * has set it; resetSprites clears both again.
     */
    public void renderMenuSprites(ScreenGraphics screen){
        if(backSprite != null){
            backSprite.step();
            backSprite.draw(screen, BaseCanvas.getScreenWidth()/2, BaseCanvas.getScreenHeight());
        }
        if(menuSprite != null){
            menuSprite.step();
            menuSprite.draw(screen, MainGame.screenWidth2/2, MainGame.screenHeight2 - menuSprite.getHeight()/3 + 5);
        }
    }

    /**
     * Draws the load-slot list with optionIndex marked; renderSave reuses it under its message.
     */
    public void renderOptions(ScreenGraphics screen){
        renderFrame(screen);
        	MenuScreen.drawSystemBackground(screen, 6, false);
        	screen.resetClip();
        	this.game.pauseMenu.drawLoadSlots(screen, this.optionIndex, MenuScreen.offsetX);
    }

    /**
     * Exits the game, then stores the URL and raises urlPending for BaseCanvas to handle.
     */
    public final void openDialog(String url ,boolean flag) {
        this.game.exit();
        BaseCanvas.url = url;
        BaseCanvas.urlPending = true;
      }

    public void renderMoreGame(ScreenGraphics screen){
    	renderFrame(screen);
    	 UiResources.drawSignIcon(screen, 95 + MenuScreen.offsetX, 202, 1);
         UiResources.drawSignIcon(screen, 95 + MenuScreen.offsetX, 102, 0);
         screen.drawImage(UiResources.soundOffImage, 110 + MenuScreen.offsetX, 100, 
            20);
         // The clip hides 21 more rows of the on-image for each gauge step: gauge 0 shows rows 102
         // to 209, and gauge 5 starts at row 207 and leaves a 3-row strip.
         screen.setClip(112 + MenuScreen.offsetX, 
           102 + MenuScreen.gauge * 21, 
           17, 
           108 - MenuScreen.gauge * 21);
         screen.drawImage(UiResources.soundOnImage, 
           112 + MenuScreen.offsetX, 
           102, 
           20);
         screen.resetClip();
    }

    public void renderHelp(ScreenGraphics screen){
        renderFrame(screen);
        if(infoText != null){
            drawWrappedText(screen, infoText, 15, 15, 225);
        }

    }

    public void renderAbout(ScreenGraphics screen){
        renderFrame(screen);
        if(infoText != null){
            drawWrappedText(screen, infoText, 20, 20, 220);
        }

    }

    /**
     * State 8 has no update handler, so this draw call is what leaves it. It switches back to
     * state 3 once messageTimer is ready after select(4).
     */
    public void renderSave(ScreenGraphics screen){
        // The slot list stays drawn behind the message.
        renderOptions(screen);
        UiResources.messageTimer.tick();
        UiResources.messageTimer.setPeriod(4);
        if(!UiResources.messageTimer.isExpired()){
            MainGame.drawTextBox(screen, "没有存档");
        }
        else {
            setState(3);
        }

    }

    public void renderExitConfirm(ScreenGraphics screen){
        screen.setColor(-1);
        screen.drawString("确认退出", MainGame.screenWidth2/2, MainGame.screenHeight2/2, 0x20 | 1);
        screen.drawString("否", 5, MainGame.screenHeight2 - 4, 0x20 | 4);
        screen.drawString("是", MainGame.screenWidth2 - 5, MainGame.screenHeight2 - 4, 0x20 | 8);
    }

    public void renderLogo(ScreenGraphics screen){
        if(logoImage == null){
            try {
                // Loaded once. If loading throws, the trace is printed and the load is tried again
                // on the next frame.
                logoImage = GameImage.fromPath("/logo_" + 5 + ".png");
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
        screen.drawImage(logoImage, MainGame.screenWidth2/2, MainGame.screenHeight2/2, 1 | 2);
        screen.setColor(-1);
        int y = MainGame.screenHeight2/2 - 20;
        screen.drawString("更多精彩游戏", MainGame.screenWidth2/2, y, 0x20 | 1);
        y += MainGame.lineHeight;
        screen.drawString("尽在游戏频道", MainGame.screenWidth2/2, y, 0x20 | 1);
        y += MainGame.lineHeight;
        screen.drawString("mobile-games.example", MainGame.screenWidth2/2, y, 0x20 | 1);
        screen.drawString("确认", 5, MainGame.screenHeight2 - 4, 0x20 | 4);
        screen.drawString("退出", MainGame.screenWidth2 - 5, MainGame.screenHeight2 - 4, 0x20 | 8);
    }

    /**
     * Maps the chosen menu entry to a subState and enters state 2. An index outside 0..6 leaves
     * subState unchanged but still enters state 2.
     */
    public void selectMenu(int index){
        switch (index){
            case 0:{
                subState = 2; //开始游戏
                break;
            }
            case 1:{
                subState = 3; //存档
                break;
            }
            case 2:{
                subState = 4; //推荐游戏
                break;
            }
            case 3:{
                subState = 11; // 音量
                break;
            }
            case 4:{
                subState = 5; // 游戏帮助
                break;
            }
            case 5:{
                subState = 6; //关于
                break;
            }
            case 6:{
                subState = 7; //退出
                break;
            }
        }
        setState(2);
    }

    /**
     * Each command reads its arguments from the stream in a fixed order, so it must consume
     * exactly what the script wrote for it.
     */
    public void handleCommand(DataStream stream, String command){
        if (command.equals("state")) {
            setState(stream.readInt());
          } else
            if (command.equals("synopsis")) {
            this.infoText = stream.readString();
          } else if (command.equals("help")) {
        	    // The script's string is read only to move past it; MainGame.helpText is shown
        	    // instead.
        	    stream.readString();
              this.infoText = MainGame.helpText;
            } else if (command.equals("about")) {
            this.infoText = stream.readString();
          } else
            if (command.equals("more")) {
            // Reads a flag and then a URL, the same layout as the ended command.
            boolean flag = stream.readBoolean();
            String url = stream.readString();
            openDialog(url,flag);
            } else
            if (command.equals("addMainBack")) {	
              // The image name comes first in the stream and the sprite path second, while
              // loadSprite takes them in the opposite order.
              String imageName = stream.readString();
              this.backSprite = MapScene.loadSprite(stream.readString(), imageName);
            } else
              if (command.equals("addMainMenu")) {
              	String imageName = stream.readString();
              	this.menuSprite = MapScene.loadSprite(stream.readString(), imageName);
              } else
                if (command.equals("xuanze")) {
                // Seven entries, all frame 0.
                this.menuItems = new int[7];
              } else
                if (command.equals("addMainButton")) {
                this.menuItems = new int[] { 0, 1, 2, 3, 4, 5, 6 };
              } else if (command.equals("end")) {
              // Ends the menu: the speech-bubble timer is cleared, screen 1 is made current with
              // the current script's music, and state 9 makes the next update call resetGame.
              SpeechBubble.timeLeft = 0;
              this.game.setCurrentScreen(1);
              this.game.playMusic(MainGame.currentScriptName);
              setState(9);
            } else if (command.equals("ended")) {
                boolean flag =  stream.readBoolean();
               String  url = stream.readString();
                openDialog(url,flag);
            }
    }

    /**
     * 按最大宽度自动换行绘制文本，"/n" 表示强制换行
     */
    public static void drawWrappedText(ScreenGraphics screen, String text, int x, int y, int maxWidth){
        int textLength = text.length();
        // textCount is a y offset in pixels that grows by one line height plus one for each line.
        int lineOffset = MainGame.lineHeight + 1;
        int textWidth = 0;
        int lastX = 0;
        int textCount = 0;
        screen.setColor(-1);
        for(int i = 0; i < textLength; i++){
            if(i < textLength -2){
                // A "/n" pair draws the text before it and skips both characters; the pair is only
                // matched when at least one character follows it, because the check needs i <
                // length-2.
                if(text.substring(i, i+2).equals("/n")){
                    screen.drawSubstring(text, lastX, i - lastX, x, y + textCount, 0);
                    i += 2;
                    lastX = i;
                    textCount += lineOffset;
                    textWidth = 0;
                }
            }
            // The width includes the current character. Once it reaches maxWidth, the line ends
            // before that character, which then starts the next line with its own width. With
            // maxWidth 225 and 12-pixel characters, the 19th character reaches 228, so 18 are
            // drawn and the 19th begins the next line.
            textWidth += MainGame.defaultFont.stringWidth(text.substring(i, i+1));
            if(textWidth >= maxWidth){
                screen.drawSubstring(text, lastX, i - lastX, x, y + textCount, 0);
                lastX = i;
                textCount += lineOffset;
                textWidth = MainGame.defaultFont.stringWidth(text.substring(i, i+1));
            }
            // The last character flushes the rest of the text, from lastX through the end.
            if(i == textLength - 1){
                screen.drawSubstring(text, lastX, i - lastX + 1, x, y + textCount, 0);
            }
        }
    }
}
