/*
 * Shows dialog text one character at a time inside a framed box and moves the dialog through
 * numbered states. updateState acts on the current state: 1 reveals more characters, 2 waits for a
 * key once the box is full, 3 scrolls the text up one line, 4 waits for a key to close, and 5
 * waits on the option menu. Leaving typing depends on paint, because paintText is where wrapping,
 * the full-box pause and the end of the text are detected. loadConfig must run before use, since
 * it creates the option menu and the wait sprite these states rely on.
 */
package unnamed;

public final class TypewriterText {

	//位置
    private int posX;
    private int posY;
    private int width;
    private int height;
    
    //控制-状态
    private boolean paused;    
    private SkinBorder skin;
    
    //控制-文本
    private boolean active;
    private String text;
    private char[] textChars;
    //控制-字符
    private int visibleCount;
    /**
     * Fixed per-character advance and line step in pixels. A line wraps once charsOnLine times
     * charWidth reaches showMaxLength.
     */
    public short charWidth;
    public short lineHeight;
    //控制-颜色
    private int textColor;
    private int fontColor;
    
    //控制-速度
    private static int scrollSpeedX;
    /**
     * Static, so every instance uses the speeds from the last loadConfig. Both are in hundredths:
     * scrollOffset and scrollAccum gain this much per update, and 100 stands for one character or
     * one pixel.
     */
    private static int scrollSpeedY;
    //控制-行
    private int scrollOffset;
    private int showMaxLength;
    private int showMaxLine;
    //控制-坐标
    private int drawX;
    private int drawY;
    //控制-缓冲
    private int currentLine;    
    /**
     * Highest line index reached since the last reset. Only a wrap onto a new line at or past
     * showMaxLine pauses, so redrawing lines already shown never pauses again.
     */
    private int maxLineReached;
    private int charsOnLine;
    private int beginX;    
    /**
     * Text origin relative to posX and posY. Scrolling lowers beginY, and initialY restores it
     * when the dialog closes.
     */
    private int beginY;
    private int initialY;
    private int upX, upY;
    private int middleX, middleY;
    private int downX, downY;
    
    //控制-实例
    private GameState dictionary;
    private int scrollAccum;
    private int scrollTarget;
    /**
     * Starts at 0, which updateState ignores, so nothing advances until enterWait sets state 1.
     */
    private int state;
       
    //控制-坐标
    private int waitBeginX, waitBeginY;
    private boolean selectionMade;
    private boolean finished;
    private int stateCode;
    private Dispatcher listener;
    DataStream script;
    /**
     * Counts paints in state 5.
     */
    int idleTicks = 0;
    
    //静态
    private static GameImage background;
    private Overlay waitSprite;
    
    //坐标
    private int selectBeginX, selectBeginY;
    private OptionMenu selectBox;
   
    
	public void setBackground(GameImage image) {
		background = image;
	}
	public static void clearBackground() {
		background = null;
	}
	public void setScript(DataStream l) {
		script = l;
	}
	public void setListener(Dispatcher c) {
		listener = c;
	}

	public void setStateCode(int code) {
		stateCode = code;
	}

	public void setFinished(boolean f) {
		finished = f;
	}

	/**
	 * Marks that the end of the text opens the menu in state 5 rather than waiting in state 4.
	 */
	public void select(String text) {
		selectBox.parseOptions(text);
		selectionMade = true;
	}

	/**
	 * Moves the whole dialog, not only the menu, to one of the configured positions; any index
	 * other than 1 or 2 means the down position. The menu is then placed at that position plus the
	 * SELECT_BEGIN offset.
	 */
	public void placeSelector(int index) {
		switch (index) {
		case 1:
			posX = upX;
			posY = upY;
			break;
		case 2:
			posX = middleX;
			posY = middleY;
			break;
		default:
			posX = downX;
			posY = downY;
			break;
		}
		selectBox.setPosition(selectBeginX + posX, selectBeginY + posY);
	}

	/**
	 * Missing keys default to 0, except X_SPEED and Y_SPEED, which default to 100. The menu skin
	 * is loaded into a new SkinBorder and handed to the menu. An exception while loading it is
	 * printed, and the remaining settings are still read.
	 */
	public void loadConfig(String name) {
		String[] files = new String[1];
        files[0] = name;
        byte[][] data = new byte[1][];
        byte[][] loaded = ArchiveReader.loadEntries(files);
        if (loaded != null) {
            data = loaded;
        }
        IniConfig info = new IniConfig(name, data[0]);
		String dialogImg = info.getString("SELECT_SKIN", "");
		SkinBorder sknTmp = null;
		try {
			setActive(true);
			sknTmp = new SkinBorder();
			sknTmp.loadSkin(dialogImg);
			setSkin(skin);
			setActive(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.upX = info.getInt("UP_X", 0);
		this.upY = info.getInt("UP_Y", 0);
		this.middleX = info.getInt("MIDDLE_X", 0);
		this.middleY = info.getInt("MIDDLE_Y", 0);
		this.downX = info.getInt("DOWN_X", 0);
		this.downY = info.getInt("DOWN_Y", 0);
		this.width = info.getInt("WIDTH", 0);
		this.height = info.getInt("HEIGHT", 0);
		this.textColor = info.getInt("WORDS_COLOR", 0);
		setFontColor(textColor);		
		this.beginX = info.getInt("WORDS_BEGIN_X", 0);
		this.beginY = info.getInt("WORDS_BEGIN_Y", 0);
		this.initialY = this.beginY;
		charWidth = (short)info.getInt("WORDS_WIDTH", 0);
        lineHeight = (short)info.getInt("WORDS_HEIGHT", 0);
		showMaxLength = info.getInt("WORDS_SHOW_MAX_LENGTH", 0);
		showMaxLine = info.getInt("WORDS_SHOW_MAX_LINE", 0);
		scrollSpeedX = info.getInt("X_SPEED", 100);
		scrollSpeedY = info.getInt("Y_SPEED", 100);
		String[] names = new String[2];
        names[0] = info.getString("WAIT_SPRITE", "");
        names[1] = info.getString("WAIT_PNG", "");
        String pathSprite = names[0];
        String pathPng = names[1];
        byte[][] bytes = new byte[2][];
        // Both entries come from one archive call: entry 0 holds the sprite data and entry 1 the
        // image data.
        byte[][] loaded1 = ArchiveReader.loadEntries(names);
        if (loaded1 != null) {
            bytes = loaded1;
        }
        setWaitSprite(pathSprite, pathPng, bytes[0], bytes[1]);
        this.waitBeginX = info.getInt("WAIT_BEGIN_X", 0);
        this.waitBeginY = info.getInt("WAIT_BEGIN_Y", 0);
        selectBeginX = info.getInt("SELECT_BEGIN_X", 0);
        selectBeginY = info.getInt("SELECT_BEGIN_Y", 0);
        selectBox = new OptionMenu();
        selectBox.setItemHeight(info.getInt("SELECT_WIDTH", 0));
        selectBox.setItemSpacing(info.getInt("SELECT_HEIGHT", 0));
        selectBox.setFontColor(textColor);
        selectBox.setInputHandler(sknTmp);
        sknTmp = null;
	}

	public void setWaitSprite(String pathSprite, String pathPng, byte[] bytes, byte[] bytes2) {
		waitSprite = new Overlay(pathSprite, pathPng, bytes, bytes2);
	}

	public void setDictionary(GameState dictionary) {
		this.dictionary = dictionary;
	}

	/**
	 * Must come before tick and paint, which read textChars. It leaves visibleCount and
	 * scrollOffset unchanged.
	 */
	public void setText(String text) {
		this.text = text;
		this.textChars = text.toCharArray();
	}

	public void setSkin(SkinBorder skin) {
		this.skin = skin;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}
	
	public void tick() {
		advanceText();
	}
	
	public void enterWait() {
		state = 1;
	}
	
	public void updateWait() {
		if (BaseCanvas.anyPressed()) {
			enterScrollOut();
		}
		waitSprite.step();
	}
	
	public void enterPause() {
		state = 2;
	}
	
	/**
	 * Once scrollAccum passes 100, beginY moves toward scrollTarget. The accumulator is not
	 * cleared while moving, so the step grows: with Y_SPEED 60 it reads 60, 120, 180, 240, and
	 * beginY moves 0, 1, 1 and then 2 pixels. At the target the accumulator is cleared and typing
	 * resumes.
	 */
	public void updateScroll() {
		scrollAccum += scrollSpeedY;
		if (scrollAccum > 100) {
			if (beginY > scrollTarget) {
				beginY = Math.max(scrollTarget, beginY - (scrollAccum / 100));
			} else {
				scrollAccum = 0;
				enterWait();
			}
		}
	}
	
	/**
	 * Targets one lineHeight above the current origin, which makes room for exactly one new line.
	 */
	public void enterScrollOut() {
		state = 3;
		scrollAccum = 0;
		scrollTarget = beginY - lineHeight;
	}
	
	public void enterSelect() {
		state = 5;
		selectBox.attachView();
	}
	
	/**
	 * Clears the global View focus, then waits in state 4 for a closing key.
	 */
	public void stopTyping() {
		View.focused = null;
		selectionMade = false;
		state = 4;
	}
	
	public void updateState() {
	    if (finished) {
	    	return;
	    }
	    switch (state) {
	        case 4:
	        	toStateEnd();
	            break;
	        case 1:
	        	tick();
	            break;
	        case 5:
	        	toStateSelect();
	            break;
	        case 2:
	        	updateWait();
	            break;
	        case 3:
	        	updateScroll();
	        	break;
	    }
	}
	
	/**
	 * A key press resets typing and marks the dialog finished, after which updateState does
	 * nothing. listener must be set.
	 */
	public void toStateEnd() {
		if (BaseCanvas.anyPressed()) {
			scrollOffset = 0;
			visibleCount = 0;					
			selectBox.reset();
			currentLine = 0;
			selectionMade = false;
			paused = false;
			finished = true;
			beginY = initialY;
	    	maxLineReached = 0;
	    	// The second argument is 0 here; toStateSelect passes the chosen index in its place.
	    	listener.dispatch(stateCode, 0, 1, 0, "toStateEndLogic()", null);
			if (script != null) {
				script.setFinished(true);
			}
		}
	}
	
	public void toStateSelect() {
		// The menu must have been painted more than once in state 5 before a finished choice
		// closes the dialog. listener must be set; script may be null.
		if (selectBox.isDone() && idleTicks > 1) {
			idleTicks = 0;
			scrollOffset = 0;
			visibleCount = 0;
			selectBox.reset();				
			stopTyping();
			currentLine = 0;	
			selectionMade = false;
			paused = false;
			finished = true;
			beginY = initialY;
		    maxLineReached = 0;
		    if (script != null) {
		    	script.setFinished(true);
			}
		    listener.dispatch(stateCode, selectBox.getSelectedIndex(), 1, 0, "toStateSelectLogic()", null);
		}
	}
	
	/**
	 * Example: with X_SPEED 50, one character appears every two ticks. scrollOffset keeps growing
	 * after visibleCount reaches the text length.
	 */
	public void advanceText() {
		scrollOffset += scrollSpeedX;
        visibleCount = Math.min(scrollOffset / 100, textChars.length);
	}
	
	/**
	 * The background image sits directly above the box. In state 5 the menu is drawn before the
	 * text clip is set. The clip then limits text to showMaxLine lines starting 5 pixels below the
	 * box top, which hides scrolled lines, and it stays set afterwards.
	 */
	public void paint(ScreenGraphics sg) {
		if (finished) {
			return;
		}
		//绘制背景.
		if (background != null) {
			sg.drawImage(background, posX, posY - background.getHeight(), 0);
		}
		//绘制基础框体.
		UiResources.fillRectColor(sg, 0xFF371104, posX, posY, MainGame.screenWidth2, height);
		UiResources.drawFrame2(sg, posX, posY, MainGame.screenWidth2, height);
		//绘制选项框.
		if (state == 5) {
			sg.resetClip();
			selectBox.draw(sg);
			idleTicks++;
		}
		//设置裁切区域.
		sg.setClip(posX, posY + 5, width, lineHeight * showMaxLine);
		//绘制文本.
		paintText(sg);
	}
	
	/**
	 * Redraws every visible character from the start on each call. Codes of the form control
	 * character, '[', number, ']' are expanded: 1 a dictionary string, 2 a dictionary integer, 3 a
	 * role name, 4 a colour (-1 restores fontColor), 5 a line break. The end-of-text transition
	 * fires again on every paint while the whole text is visible.
	 */
	public void paintText(ScreenGraphics graphics) {
        graphics.setColor(fontColor);
        drawX = beginX + posX;
        drawY = beginY + posY + 1;
        charsOnLine = 0;
        currentLine = 0;
        for (int behind = 0; behind < visibleCount; behind++) {
            switch (textChars[behind]) {
                case 1:
                    int endIndex = text.indexOf(']', behind);
                    // A missing closing bracket ends the pass and hides the rest of the text; a
                    // non-numeric key makes parseInt throw.
                    if (endIndex == -1) {
                        return;
                    }
                    int nameKey = Integer.parseInt(text.substring(behind + 2, endIndex).trim());
                    char[] parsedChars = dictionary.getString(nameKey).toCharArray();
                    int len = parsedChars.length;
                    for (int i = 0; i < len; i++) {
                        // Inserted text is revealed as if its characters stood where the code is.
                        // Example: a code at 10 with visibleCount 13 draws two characters, then
                        // ends the whole pass. Once the whole text is visible, an insertion longer
                        // than its code is drawn to its end. An empty insertion leaves behind on
                        // the code, so the bracket text is drawn as plain characters.
                        if (i + behind == visibleCount - 1 && visibleCount < textChars.length) {
                            return;
                        }
                        if (i == len - 1) {
                            behind = endIndex;
                        }
                        graphics.drawChar(parsedChars[i], drawX, drawY, 4 | 16);
                        drawX += charWidth;
                        charsOnLine++;
                        // Wrapping is checked here because the check after the switch runs only
                        // once per source position.
                        if (charsOnLine * charWidth >= showMaxLength) {
                            drawY += lineHeight;
                            charsOnLine = 0;
                            drawX = beginX + posX;
                            currentLine++;
                            if (currentLine > maxLineReached) {
                                if (currentLine >= showMaxLine) {
                                    enterPause();
                                }
                                maxLineReached = currentLine;
                            }
                        }
                    }
                    break;
                // Same reveal and wrap rules as case 1, with the integer written in decimal.
                case 2:
                    endIndex = text.indexOf(']', behind);
                    if (endIndex == -1) {
                        return;
                    }
                    nameKey = Integer.parseInt(text.substring(behind + 2, endIndex).trim());
                    int intValue = dictionary.getInt(nameKey);
                    parsedChars = new StringBuffer().append("").append(intValue).toString().toCharArray();
                    len = parsedChars.length;
                    for (int i = 0; i < len; i++) {
                        if (i + behind == visibleCount - 1 && visibleCount < textChars.length) {
                            return;
                        }
                        if (i == len - 1) {
                            behind = endIndex;
                        }
                        graphics.drawChar(parsedChars[i], drawX, drawY, 4 | 16);
                        drawX += charWidth;
                        charsOnLine++;
                        if (charsOnLine * charWidth >= showMaxLength) {
                            drawY += lineHeight;
                            charsOnLine = 0;
                            drawX = beginX + posX;
                            currentLine++;
                            if (currentLine > maxLineReached) {
                                if (currentLine >= showMaxLine) {
                                    enterPause();
                                }
                                maxLineReached = currentLine;
                            }
                        }
                    }
                    break;
                case 3:
                    endIndex = text.indexOf(']', behind);
                    if (endIndex == -1) {
                        return;
                    }
                    nameKey = Integer.parseInt(text.substring(behind + 2, endIndex).trim());
                    parsedChars = dictionary.getRole(nameKey).toCharArray();
                    len = parsedChars.length;
                    for (int i = 0; i < len; i++) {
                        if (i + behind == visibleCount - 1 && visibleCount < textChars.length) {
                            return;
                        }
                        if (i == len - 1) {
                            behind = endIndex;
                        }
                        graphics.drawChar(parsedChars[i], drawX, drawY, 4 | 16);
                        drawX += charWidth;
                        charsOnLine++;
                        if (charsOnLine * charWidth >= showMaxLength) {
                            drawY += lineHeight;
                            charsOnLine = 0;
                            drawX = beginX + posX;
                            currentLine++;
                            if (currentLine > maxLineReached) {
                                if (currentLine >= showMaxLine) {
                                    enterPause();
                                }
                                maxLineReached = currentLine;
                            }
                        }
                    }
                    break;
                case 4:
                    endIndex = text.indexOf(']', behind);
                    if (endIndex == -1) {
                        return;
                    }
                    nameKey = Integer.parseInt(text.substring(behind + 2, endIndex).trim());
                    // When the code's first character is the newest one revealed, scrollOffset
                    // jumps by the code's length so the next tick reveals past it at once.
                    // Example: a code spanning 5 to 9 adds 500.
                    if (behind == visibleCount - 1) {
                        scrollOffset += (endIndex - behind + 1) * 100;
                    }
                    behind = endIndex;
                    if (nameKey == -1) {
                    	graphics.setColor(fontColor);
                    	break;
                    }
                    graphics.setColor(GameState.getColor(nameKey));
                    break;
                case 5:
                	// On a non-empty line, setting charsOnLine to 100 makes the width check below
                	// start a new line, provided showMaxLength is at most 100 character widths.
                	if (charsOnLine != 0) {
                		charsOnLine = 100;
                        drawX = beginX + posX;
                    }
                	break;
                default:
                    graphics.drawChar(textChars[behind], drawX, drawY, 4 | 16);
                    drawX += (int)charWidth;
                    charsOnLine++;
                    break;
            }
            // A code whose closing bracket is the last character also ends the text, since behind
            // has been moved onto that bracket.
            if (behind == textChars.length - 1) {
                if (selectionMade) {
                	enterSelect();
                } else {
                	stopTyping();
                }
            } else if (charsOnLine * charWidth >= showMaxLength) {
                drawY += lineHeight;
                charsOnLine = 0;
                drawX = beginX + posX;
                currentLine++;
                if (currentLine > maxLineReached) {
                    if (currentLine >= showMaxLine) {
                    	enterPause();
                    }
                    maxLineReached = currentLine;
                }
            }
        }       
    }
}
