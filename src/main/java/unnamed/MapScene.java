/*
 * Runs the field map: a TileMap loaded by name reports each placed object back through
 * handleEvent, and the scene sorts those objects into typed vectors (npcs, walkers, triggers,
 * route npcs, enemies, sites, script tiles, static sprites). Each frame update steps them
 * according to mode, moves the player one tile at a time with collision and sliding rules, and
 * scrolls the view either to keep the player inside a box or toward a script-chosen target.
 * Drawing goes through allSprites, a flat array that must be rebuilt after the vectors change,
 * which the map's layer callback depth-sorts by origin Y. Scripts drive the scene through
 * handleCommand, and a script that must wait is parked in pendingScript (or on a sprite) with
 * setFinished(false) until the camera, curtain or sprite releases it. Map and global state are
 * saved to and restored from RecordFile stores with matching write and read orders.
 */
package unnamed;

import java.util.Vector;

public class MapScene implements EventHandler, Renderable, Comparer, Callback, MapBounds, Filter, ScriptHost {
    public static boolean enabled = true;
    /**
     * Frame mode read by update and render. Modes 1 and 3 are free walking, 2 and 4 drive the
     * camera toward a target, and mode 1 also freezes player input because updateHero returns
     * right after stepping the model. Any value outside 1 to 4 makes update do nothing and render
     * draw only the black fill.
     */
    public int mode = 0;
    /**
     * Tile map that holds the loaded map, its layers and the view offset used as the camera; it
     * calls back into this scene for each map object while loading and for sprite drawing during
     * its own render.
     */
    private TileMap mapView;
    private String mapName;
    /**
     * Player sprite. rebuildSpritesWithPlayer takes it from element 0 of the NpcSprite registry,
     * and loadMapData creates one when it is null. The stepping, collision and most script
     * commands read it directly, so it must be set before they run.
     */
    public NpcSprite player;
    /**
     * Sprite whose origin updateCamera centres on; only setFocusToNpc and setFocusToPlayer assign
     * it, and both also switch to mode 4.
     */
    private MoveSprite cameraFocus;
    /**
     * Player action read by updateHero: 1 waits for key input, 2 moves the player toward the pixel
     * target one tile away and calls handleHeroAction on arrival.
     */
    public int action;
    /**
     * Script stream suspended with setFinished(false) while the camera scrolls or a curtain or
     * text box animates; whichever routine sees the job done calls setFinished(true) and, for the
     * camera, clears it.
     */
    public DataStream pendingScript;
    /**
     * Mode to return to once updateScrollAndRestore reaches the target; saved only by the focus
     * commands that wait.
     */
    private int savedMode;
    /**
     * The four bounds form a box in screen pixels that the player's origin may move inside before
     * clampCamera scrolls the view; loadMapData sets it to 16 pixels either side of the screen
     * centre.
     */
    private int boundLeft;
    private int boundRight;
    private int boundTop;
    private int boundBottom;
    /**
     * Ordinary npcs. Visible ones block movement, and they are looked up by display name in
     * findNpc.
     */
    private Vector npcs;
    /**
     * Walkers ask onEvent for a new one-tile route whenever they stop routing.
     */
    private Vector walkers;
    /**
     * Touch triggers, told the player's tile each time a step ends.
     */
    private Vector triggers;
    private Vector sprites;
    /**
     * Route walkers; their route arrays and progress are saved with the map, unlike walkers and
     * triggers.
     */
    private Vector routeNpcs;
    /**
     * Script tiles: each entry's text names a script that runs when the player finishes a step on
     * its tile.
     */
    private Vector scriptTiles;
    /**
     * Sites are tile-only actors with no drawn sprite; they take part only through hasSiteAt and
     * stepIntoObject.
     */
    private Vector sites;
    /**
     * Enemies; in mode 3 checkHeroTouch steps them and runs a touch script when one shares the
     * player's tile.
     */
    private Vector enemies;
    /**
     * Flat array of every drawable object, built by rebuildAllSprites or rebuildSpritesWithPlayer.
     * Objects added to the vectors are not drawn or depth-sorted until one of those runs again;
     * reset sets it to null, which makes the sprite render pass return early.
     */
    private Sprite[] allSprites;
    /**
     * Largest number of pixels the view may move per frame on each axis while scrolling toward a
     * target.
     */
    private int scrollStepX;
    private int scrollStepY;
    /**
     * Target view offset in pixels; setTargetScroll caps it at the map's far edge and callers
     * floor it at zero.
     */
    private int targetX;
    private int targetY;
    /**
     * While false, handleKeys ignores movement, exit and pause keys; the pause key and the
     * setControlAble command both clear it.
     */
    public boolean controlEnabled;
    MainGame game;
    /**
     * Set to 1 by setFocusPlayerFly when flight starts and 0 when it is ended.
     */
    public static int flyMode;
    /**
     * True while paused; it also stops checkHeroTouch in mode 3, so enemies neither move nor touch
     * the player during a pause.
     */
    public boolean pauseHeld;
    /**
     * Counts pause presses; handleKeys accepts the resume keys only when it is exactly 1.
     */
    public int pressCount;
    /**
     * Copy of MainGame.mapShaking taken when pausing, written back on resume, so shaking stops for
     * the length of the pause.
     */
    boolean savedControlFlag;
    /**
     * Frame counter for the shake; it only advances while MainGame.mapShaking is set.
     */
    public int blinkTick;
    public static long timestamp;
    /**
     * Whole seconds left on the countdown, recomputed on every timer render call.
     */
    public static int remainingTime;
    /**
     * Number of timer render calls so far; every 10 calls count as one second off the countdown.
     */
    public static int frameCount = 0;
    /**
     * How many characters of the text box are drawn; updateEffects raises it by one every fourth
     * call and caps it at the text length.
     */
    int visibleChars;
    /**
     * Counts updateEffects calls between character reveals.
     */
    int frameTick;
    /**
     * Counts updateEffects calls between particle spawns; reset to 0 at each spawn.
     */
    int spawnTimer;
    /**
     * False until the first periodic spawn; spawnSnow uses it to choose between a spread-out or an
     * above-the-screen starting height.
     */
    boolean snowing;
    /**
     * Characters of the text last drawn by renderTextBox; updateEffects compares visibleChars
     * against its length.
     */
    char[] textChars;
    /**
     * Overlay shared by the particles; spawnSnow reloads it for every particle and renderTextBox
     * clears it when the text box closes.
     */
    public static Overlay fengYeSprite;
    /**
     * Shared particle list. renderTextBox and updateEffects read it without a null check, so it
     * needs a Vector before either runs.
     */
    public static Vector particles;
    /**
     * Set once all text is shown and a continue key is pressed; the text box bars then grow until
     * it closes.
     */
    public boolean textFinished;
    /**
     * Extra pixels added to the text box bars after the text is finished; both reset to 0 when
     * they reach 100.
     */
    int fadeTop;
    int fadeBottom;
    /**
     * Heights in pixels of the top and bottom curtain bars drawn by renderCurtain.
     */
    public int curtainTop;
    public int curtainBottom;
    /**
     * Curtain phase: 0 opens to the movie sizes, 1 is open, 2 closes to half the screen height, 3
     * is closed.
     */
    public int curtainState;

    public NpcSprite getPlayer() {
        return this.player;
    }

    public MapScene(final MainGame game) {
        // A default step of 4 pixels per frame on each axis; loadMapData sets the same value
        // again.
        this.scrollStepX = 4;
        this.scrollStepY = 4;
        this.controlEnabled = true;
        this.savedControlFlag = false;
        this.game = game;
        this.npcs = new Vector();
        this.walkers = new Vector();
        this.triggers = new Vector();
        this.sprites = new Vector();
        this.routeNpcs = new Vector();
        this.scriptTiles = new Vector();
        this.sites = new Vector();
        this.enemies = new Vector();
        (this.mapView = new TileMap()).setObjectFactory(this);
        // The map reports its objects and its layer draws back to this scene through the two hooks
        // set here, so they must be in place before setMapName loads a map.
        this.mapView.setRenderListener(this);
    }

    public void addRouteNpc(final RouteWalker routeWalker) {
        this.routeNpcs.addElement(routeWalker);
    }

    /**
     * Caps the target at the largest offset that still keeps the screen inside the map; the lower
     * bound of zero is applied by the callers. With 16-pixel tiles, a 40-column map and a
     * 240-pixel screen, maxWidth is 640 - 240 = 400, so a target of 500 becomes 400 and a target
     * of 120 stays 120.
     */
    public void setTargetScroll(final int targetX, final int targetY) {
        final int maxWidth = this.mapView.getColumns() * Sprite.defaultWidth - MainGame.getScreenWidth();
        final int maxHeight = this.mapView.getRows() * Sprite.defaultHeight - MainGame.getScreenHeight();
        final int minX = Math.min(maxWidth, targetX);
        final int minY = Math.min(maxHeight, targetY);
        this.targetX = minX;
        this.targetY = minY;
    }

    /**
     * Sets how many pixels per frame updateCamera and updateScrollAndRestore may move the view on
     * each axis.
     */
    public void setScrollStep(final int scrollStep, final int scrollStep2) {
        this.scrollStepX = scrollStep;
        this.scrollStepY = scrollStep2;
        this.scrollStepY = scrollStep2;
    }

    public void setMode(final int mode) {
        this.mode = mode;
    }

    /**
     * Builds the combined draw array without the player registry. The order is npcs, walkers,
     * triggers, route npcs, enemies. Flying uses this version, so the player is drawn only by its
     * separate paint call in render.
     */
    public void rebuildAllSprites() {
        final int npcCount = this.npcs.size();
        final int walkerCount = this.walkers.size();
        final int triggerCount = this.triggers.size();
        final int routeNpcCount = this.routeNpcs.size();
        final int enemyCount = this.enemies.size();
        this.allSprites = new Sprite[npcCount + walkerCount + triggerCount + routeNpcCount + enemyCount];
        for (int i = 0; i < npcCount; ++i) {
            this.allSprites[i] = (Sprite) this.npcs.elementAt(i);
        }
        for (int j = 0; j < walkerCount; ++j) {
            this.allSprites[j + npcCount] = (Sprite) this.walkers.elementAt(j);
        }
        for (int k = 0; k < triggerCount; ++k) {
            this.allSprites[k + npcCount + walkerCount] = (Sprite) this.triggers.elementAt(k);
        }
        for (int l = 0; l < routeNpcCount; ++l) {
            this.allSprites[l + npcCount + walkerCount + triggerCount] = (Sprite) this.routeNpcs.elementAt(l);
        }
        for (int m = 0; m < enemyCount; ++m) {
            this.allSprites[m + npcCount + walkerCount + triggerCount + routeNpcCount] = (Sprite) this.enemies.elementAt(m);
        }
    }

    /**
     * Builds allSprites with the registry members first, element 0 also becoming the player, then
     * npcs, walkers, triggers, route npcs and enemies. Walking uses this version so the player and
     * the members after it take part in the depth sort. With an empty registry no slots are
     * reserved and the player field keeps its old value.
     */
    public void rebuildSpritesWithPlayer() {
        final Vector registry = NpcSprite.getRegistry();
        final int memberCount = registry.size();
        final int npcCount = this.npcs.size();
        final int walkerCount = this.walkers.size();
        final int triggerCount = this.triggers.size();
        final int routeNpcCount = this.routeNpcs.size();
        final int enemyCount = this.enemies.size();
        this.allSprites = new Sprite[npcCount + walkerCount + triggerCount + routeNpcCount + enemyCount + memberCount];
        if (registry.size() > 0) {
            this.player = (NpcSprite) registry.elementAt(0);
            this.allSprites[0] = this.player;
        }
        // Starts at 1 because slot 0 was filled with the player just above.
        for (int i = 1; i < memberCount; ++i) {
            final NpcSprite poolMember = (NpcSprite) registry.elementAt(i);
            this.allSprites[i] = poolMember;
        }
        for (int j = 0; j < npcCount; ++j) {
            this.allSprites[j + memberCount] = (Sprite) this.npcs.elementAt(j);
        }
        for (int k = 0; k < walkerCount; ++k) {
            this.allSprites[k + npcCount + memberCount] = (Sprite) this.walkers.elementAt(k);
        }
        for (int l = 0; l < triggerCount; ++l) {
            this.allSprites[l + npcCount + walkerCount + memberCount] = (Sprite) this.triggers.elementAt(l);
        }
        for (int m = 0; m < routeNpcCount; ++m) {
            this.allSprites[m + npcCount + walkerCount + triggerCount + memberCount] = (Sprite) this.routeNpcs.elementAt(m);
        }
        for (int p = 0; p < enemyCount; ++p) {
            this.allSprites[p + npcCount + walkerCount + triggerCount + routeNpcCount + memberCount] = (Sprite) this.enemies.elementAt(p);
        }
    }

    public void addNpc(final MoveSprite moveSprite) {
        this.npcs.addElement(moveSprite);
    }

    public void addWalker(final CallbackSprite walker) {
        this.walkers.addElement(walker);
    }

    public void addTrigger(final TouchButton trigger) {
        this.triggers.addElement(trigger);
    }

    public void addSprite(final Sprite sprite) {
        this.sprites.addElement(sprite);
    }

    public void setScrollBounds(final int boundTop, final int boundBottom, final int boundLeft, final int boundRight) {
        this.boundTop = boundTop;
        this.boundBottom = boundBottom;
        this.boundLeft = boundLeft;
        this.boundRight = boundRight;
    }

    public void setMapName(final String mapName) {
        this.mapName = mapName;
        this.mapView.loadMap(mapName, ArchiveReader.resourcePath);
    }

    public String getMapName() {
        return this.mapName;
    }

    public void setViewport(final int x, final int y, final int width, final int height) {
        this.mapView.setView(x, y, width, height);
    }

    public void setAction(final int action) {
        this.action = action;
    }

    /**
     * Retargets on the focus sprite each frame, half a screen up and left of its origin and
     * floored at 0, then moves the view at most one scroll step per axis. With a step of 4, a view
     * Y of 100 and a target of 110, the view moves 4, then 4, then 2.
     */
    public void updateCamera() {
        this.setTargetScroll(Math.max(this.cameraFocus.getOriginX() - MainGame.getScreenWidth() / 2, 0), Math.max(this.cameraFocus.getOriginY() - MainGame.getScreenHeight() / 2, 0));
        boolean doneY = false;
        boolean doneX = false;
        // Each axis is tested before it moves, so done means the view was already on target when
        // this call began; the release therefore comes one call after the view arrives, and this
        // method does not change mode.
        if (this.mapView.getViewY() != this.targetY) {
            if (this.mapView.getViewY() < this.targetY) {
                this.mapView.scrollView(0, Math.min(this.scrollStepY, this.targetY - this.mapView.getViewY()));
            } else {
                this.mapView.scrollView(0, Math.max(-this.scrollStepY, this.targetY - this.mapView.getViewY()));
            }
        } else {
            doneY = true;
        }
        if (this.mapView.getViewX() != this.targetX) {
            if (this.mapView.getViewX() < this.targetX) {
                this.mapView.scrollView(Math.min(this.scrollStepX, this.targetX - this.mapView.getViewX()), 0);
            } else {
                this.mapView.scrollView(Math.max(-this.scrollStepX, this.targetX - this.mapView.getViewX()), 0);
            }
        } else {
            doneX = true;
        }
        // Releases a waiting script but leaves the scene in mode 4, so the camera keeps following
        // the focus afterwards.
        if (doneX && doneY && this.pendingScript != null) {
            this.pendingScript.setFinished(true);
            this.pendingScript = null;
        }
    }

    /**
     * mapView.disposeTilesets runs at the start of every frame, except in mode 4 where updateCamera goes
     * first. Modes 1 and 3 run the same updates. Mode 3 also checks enemy contact unless the game
     * is paused. Modes 2 and 4 skip walkers, static sprites and clampCamera because the camera is
     * being driven toward a target.
     */
    public void update() {
        switch (this.mode) {
            case 1: {
                this.mapView.disposeTilesets();
                this.updateNpcs();
                this.updateWalkers();
                this.clampCamera();
                this.updateHero();
                this.updateSprites();
                this.updateRouteNpcs();
                break;
            }
            case 2: {
                this.mapView.disposeTilesets();
                this.updateScrollAndRestore();
                this.updateNpcs();
                this.updateHero();
                this.updateRouteNpcs();
                break;
            }
            case 3: {
                this.mapView.disposeTilesets();
                this.updateNpcs();
                this.updateWalkers();
                this.clampCamera();
                this.updateHero();
                this.updateSprites();
                this.updateRouteNpcs();
                if (!this.pauseHeld) {
                    this.checkHeroTouch();
                    break;
                }
                break;
            }
            case 4: {
                // Mode 4 scrolls twice per frame: updateCamera moves toward the focus, then
                // updateScrollAndRestore moves again toward the same target. Whichever of the two
                // first sees the view already on target releases pendingScript; only
                // updateScrollAndRestore also switches back to savedMode.
                this.updateCamera();
                this.mapView.disposeTilesets();
                this.updateScrollAndRestore();
                this.updateNpcs();
                this.updateHero();
                this.updateRouteNpcs();
                break;
            }
        }
    }

    /**
     * Steps every enemy. The first visible enemy on the player's tile triggers contact, unless
     * Settings.isFlying() is true; enterFlyMode and setFocusPlayerFly set that flag. Contact runs
     * the enemy's touch script, stops input, hides and resets the enemy, and snaps the player to
     * its tile. The return means enemies after it in the list are not stepped this frame.
     */
    public void checkHeroTouch() {
        for (int size = this.enemies.size(), i = 0; i < size; ++i) {
            final Enemy enemy = (Enemy) this.enemies.elementAt(i);
            enemy.stepModel();
            if (this.player != null && enemy.isVisible() && !Settings.isFlying() && enemy.tileX == this.player.getOffsetX() && enemy.tileY == this.player.getOffsetY()) {
                enemy.owner.runScript("touchScript");
                // Mode 1 keeps the player model stepping but stops key input, which hands control
                // to the touch script just started.
                this.mode = 1;
                enemy.setVisible(false);
                enemy.resetState();
                final int column = this.player.getOffsetX();
                final int row = this.player.getOffsetY();
                // Re-applies the current tile and snaps the pixel origin to it, which drops any
                // step in progress. Origins sit at the bottom centre of a 16-pixel tile: column 3,
                // row 5 gives (56, 96).
                this.player.setOffset(column, row);
                this.player.setOrigin(16 * column + 8, 16 * row + 16);
                // Action 1 makes the player wait for keys instead of resuming the interrupted move
                // once mode changes back.
                this.action = 1;
                this.player.updateDirection();
                return;
            }
        }
    }

    public void updateRouteNpcs() {
        for (int size = this.routeNpcs.size(), i = 0; i < size; ++i) {
            ((RouteWalker) this.routeNpcs.elementAt(i)).stepModel();
        }
    }

    public void updateSprites() {
        for (int size = this.sprites.size(), i = 0; i < size; ++i) {
            ((Sprite) this.sprites.elementAt(i)).stepModel();
        }
    }

    /**
     * Moves the view toward the stored target by at most one step per axis, the same way as
     * updateCamera but without retargeting. When both axes were already on target at the start of
     * the call and a script waits, it releases the script and restores savedMode. setFocusToSite
     * without waiting only sets the target, so in modes 1 and 3 nothing here runs and the view
     * stays under clampCamera.
     */
    public void updateScrollAndRestore() {
        boolean doneY = false;
        boolean doneX = false;
        if (this.mapView.getViewY() != this.targetY) {
            if (this.mapView.getViewY() < this.targetY) {
                this.mapView.scrollView(0, Math.min(this.scrollStepY, this.targetY - this.mapView.getViewY()));
            } else {
                this.mapView.scrollView(0, Math.max(-this.scrollStepY, this.targetY - this.mapView.getViewY()));
            }
        } else {
            doneY = true;
        }
        if (this.mapView.getViewX() != this.targetX) {
            if (this.mapView.getViewX() < this.targetX) {
                this.mapView.scrollView(Math.min(this.scrollStepX, this.targetX - this.mapView.getViewX()), 0);
            } else {
                this.mapView.scrollView(Math.max(-this.scrollStepX, this.targetX - this.mapView.getViewX()), 0);
            }
        } else {
            doneX = true;
        }
        if (doneX && doneY && this.pendingScript != null) {
            this.pendingScript.setFinished(true);
            this.setMode(this.savedMode);
            this.pendingScript = null;
        }
    }

    public void updateNpcs() {
        for (int size = this.npcs.size(), i = 0; i < size; ++i) {
            ((ScriptActor) this.npcs.elementAt(i)).stepModel();
        }
    }

    public void updateWalkers() {
        for (int size = this.walkers.size(), i = 0; i < size; ++i) {
            ((CallbackSprite) this.walkers.elementAt(i)).stepModel();
        }
    }

    /**
     * Picks a walker's next one-tile move when it is not on a route. Frames 0 to 3 face down,
     * left, up and right, and 4 to 7 are the walking versions; the walker keeps its current
     * direction when possible, then tries the others in a fixed order for that direction. For
     * frame 1 or 5 the order is left, up, down, right. If all four neighbours are refused it stays
     * where it is.
     */
    public void onEvent(final CallbackSprite walker) {
        if (!walker.isRouting()) {
            switch (walker.getFrame()) {
                case 0:
                case 4: {
                    // canWalkTo refuses the player's tile and any tile that isWalkable rejects, so
                    // walkers never step onto the player.
                    if (this.canWalkTo(walker, walker.getOffsetX(), walker.getOffsetY() + 1)) {
                        walker.setFrameIfValid(4);
                        walker.startRoute("D1");
                    } else if (this.canWalkTo(walker, walker.getOffsetX() + 1, walker.getOffsetY())) {
                        walker.setFrameIfValid(7);
                        walker.startRoute("R1");
                    } else if (this.canWalkTo(walker, walker.getOffsetX() - 1, walker.getOffsetY())) {
                        walker.setFrameIfValid(5);
                        walker.startRoute("L1");
                    } else if (this.canWalkTo(walker, walker.getOffsetX(), walker.getOffsetY() - 1)) {
                        walker.setFrameIfValid(6);
                        walker.startRoute("U1");
                    }
                    break;
                }
                case 1:
                case 5: {
                    if (this.canWalkTo(walker, walker.getOffsetX() - 1, walker.getOffsetY())) {
                        walker.setFrameIfValid(5);
                        walker.startRoute("L1");
                    } else if (this.canWalkTo(walker, walker.getOffsetX(), walker.getOffsetY() - 1)) {
                        walker.setFrameIfValid(6);
                        walker.startRoute("U1");
                    } else if (this.canWalkTo(walker, walker.getOffsetX(), walker.getOffsetY() + 1)) {
                        walker.setFrameIfValid(4);
                        walker.startRoute("D1");
                    } else if (this.canWalkTo(walker, walker.getOffsetX() + 1, walker.getOffsetY())) {
                        walker.setFrameIfValid(7);
                        walker.startRoute("R1");
                    }
                    break;
                }
                case 2:
                case 6: {
                    if (this.canWalkTo(walker, walker.getOffsetX(), walker.getOffsetY() - 1)) {
                        walker.setFrameIfValid(6);
                        walker.startRoute("U1");
                    } else if (this.canWalkTo(walker, walker.getOffsetX() + 1, walker.getOffsetY())) {
                        walker.setFrameIfValid(7);
                        walker.startRoute("R1");
                    } else if (this.canWalkTo(walker, walker.getOffsetX() - 1, walker.getOffsetY())) {
                        walker.setFrameIfValid(5);
                        walker.startRoute("L1");
                    } else if (this.canWalkTo(walker, walker.getOffsetX(), walker.getOffsetY() + 1)) {
                        walker.setFrameIfValid(4);
                        walker.startRoute("D1");
                    }
                    break;
                }
                case 3:
                case 7: {
                    if (this.canWalkTo(walker, walker.getOffsetX() + 1, walker.getOffsetY())) {
                        walker.setFrameIfValid(7);
                        walker.startRoute("R1");
                    } else if (this.canWalkTo(walker, walker.getOffsetX(), walker.getOffsetY() - 1)) {
                        walker.setFrameIfValid(6);
                        walker.startRoute("U1");
                    } else if (this.canWalkTo(walker, walker.getOffsetX(), walker.getOffsetY() + 1)) {
                        walker.setFrameIfValid(4);
                        walker.startRoute("D1");
                    } else if (this.canWalkTo(walker, walker.getOffsetX() - 1, walker.getOffsetY())) {
                        walker.setFrameIfValid(5);
                        walker.startRoute("L1");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Scrolls just enough to bring the player's screen position back inside the bounds box, one
     * axis and edge at a time. With boundBottom 96, a player origin Y of 300 and a view Y of 200,
     * the screen Y is 100, so the view scrolls down by 4. The view is not capped at the map edges
     * here.
     */
    public void clampCamera() {
        if (this.player == null) {
            return;
        }
        if (this.player.getOriginY() - this.mapView.getViewY() < this.boundTop) {
            this.mapView.scrollView(0, this.player.getOriginY() - this.mapView.getViewY() - this.boundTop);
        }
        if (this.player.getOriginY() - this.mapView.getViewY() > this.boundBottom) {
            this.mapView.scrollView(0, this.player.getOriginY() - this.mapView.getViewY() - this.boundBottom);
        }
        if (this.player.getOriginX() - this.mapView.getViewX() < this.boundLeft) {
            this.mapView.scrollView(this.player.getOriginX() - this.mapView.getViewX() - this.boundLeft, 0);
        }
        if (this.player.getOriginX() - this.mapView.getViewX() > this.boundRight) {
            this.mapView.scrollView(this.player.getOriginX() - this.mapView.getViewX() - this.boundRight, 0);
        }
    }

    /**
     * Steps the player model every call, then acts only when the mode is not 1 and the player is
     * not on a scripted route.
     */
    public synchronized void updateHero() {
        if (this.player == null) {
            return;
        }
        this.player.stepModel();
        if (this.mode == 1) {
            return;
        }
        if (this.player.routing) {
            return;
        }
        switch (this.action) {
            case 1: {
                if (this.mode == 1 || this.player.routing) {
                    return;
                }
                this.handleKeys();
                break;
            }
            case 2: {
                // On arrival handleHeroAction handles the tile reached and may call a step method,
                // which sets a new target, so the accumulate and move calls below start the next
                // step in the same frame without a pause.
                if (this.player.atTarget()) {
                    this.player.resetAccum();
                    this.handleHeroAction();
                }
                this.player.accumulate();
                this.player.moveTowardTarget();
                break;
            }
        }
    }

    /**
     * True when the tile map has an object placed at that tile.
     */
    public boolean hasMapObjectAt(final int column, final int row) {
        final MapObject object = this.mapView.findObject(column, row);
        return object != null;
    }

    /**
     * Runs each time the player finishes a step. Triggers always hear about the new tile first. A
     * map object on the tile wins: its script is loaded, movement stops and the script's main
     * entry runs. Otherwise script tiles on the tile run, and then walking continues if the
     * direction key is still held.
     */
    public void handleHeroAction() {
        this.notifyTriggers(this.player.getOffsetX(), this.player.getOffsetY());
        if (this.hasMapObjectAt(this.player.getOffsetX(), this.player.getOffsetY())) {
            final MapObject object = this.mapView.findObject(this.player.getOffsetX(), this.player.getOffsetY());
            object.script = MainGame.loadScript(object.getName(), object);
            this.action = 1;
            this.mode = 1;
            this.player.updateDirection();
            object.script.runScript("main");
            return;
        }
        this.triggerScriptTile(this.player.getOffsetX(), this.player.getOffsetY());
        // Frames 4 to 7 are the walking frames set by stepDown, stepLeft, stepUp and stepRight.
        // Each case tests the same key mask that handleKeys uses for that direction, so holding a
        // key chains steps, while releasing it stops the player and sets action 1.
        switch (this.player.getFrame()) {
            case 4: {
                if (BaseCanvas.isHeld(16896)) {
                    this.stepDown();
                    break;
                }
                this.setAction(1);
                this.player.updateDirection();
                break;
            }
            case 5: {
                if (BaseCanvas.isHeld(32800)) {
                    this.stepLeft();
                    break;
                }
                this.setAction(1);
                this.player.updateDirection();
                break;
            }
            case 6: {
                if (BaseCanvas.isHeld(8200)) {
                    this.stepUp();
                    break;
                }
                this.setAction(1);
                this.player.updateDirection();
                break;
            }
            case 7: {
                if (BaseCanvas.isHeld(65664)) {
                    this.stepRight();
                    break;
                }
                this.setAction(1);
                this.player.updateDirection();
                break;
            }
        }
    }

    public void notifyTriggers(final int column, final int row) {
        for (int size = this.triggers.size(), i = 0; i < size; ++i) {
            ((TouchButton) this.triggers.elementAt(i)).checkTouch(column, row);
        }
    }

    /**
     * Handles one frame of input while the player stands still. Resume is checked before the
     * controlEnabled gate so it works while paused. Direction keys are tested left, right, down,
     * up, so only the first held one counts, and then the exit and pause presses.
     */
    public void handleKeys() {
        // Resume needs pressCount to be exactly 1, so control switched off by the setControlAble
        // command, where pressCount stays 0, cannot be turned back on from the keyboard.
        if (this.pressCount == 1 && !this.controlEnabled && (BaseCanvas.isPressed(256) || BaseCanvas.isPressed(524288))) {
            this.pauseHeld = false;
            this.controlEnabled = true;
            this.pressCount = 0;
            MainGame.mapShaking = this.savedControlFlag;
            return;
        }
        if (!this.controlEnabled) {
            return;
        }
        if (BaseCanvas.isHeld(32800)) {
            this.stepLeft();
        } else if (BaseCanvas.isHeld(65664)) {
            this.stepRight();
        } else if (BaseCanvas.isHeld(16896)) {
            this.stepDown();
        } else if (BaseCanvas.isHeld(8200)) {
            this.stepUp();
        } else if (BaseCanvas.isPressed(262144) || BaseCanvas.isPressed(4)) {
            this.exitToTitle();
        } else if (BaseCanvas.isPressed(256)) {
            this.pauseHeld = true;
            ++this.pressCount;
            this.controlEnabled = false;
            this.savedControlFlag = MainGame.mapShaking;
            MainGame.mapShaking = false;
        }
    }

    //quit
    public void exitToTitle() {
        // Leaves the map for the pause menu: the menu is bound and started before screen 3 is set.
        this.game.bindBattle();
        MainGame.pauseMenu.start();
        MainGame.setCurrentScreen(3);
    }

    /**
     * Swaps the player to the flying model while keeping its facing frame, and rebuilds allSprites
     * without the registry members. Unlike the setFocusPlayerFly command it neither checks whether
     * the map allows flight nor sets flyMode.
     */
    public void enterFlyMode() {
        final int frame = this.player.getFrame();
        this.rebuildAllSprites();
        this.player.loadModel("/fly.sprite", "/fly.png", null, null);
        this.player.setFrameIfValid(frame);
        Settings.setFlying(true);
        this.player.setMoveSpeed(4000, 4000);
    }

    /**
     * Writes the global progress to the store named "save" plus the slot, deleting any old store
     * of that name first. The layout is whatever writeGlobals produces, and loadSlot reads it back
     * through readGlobals. An exception is printed and the store is still closed.
     */
    public void saveSlot(final String slot) {
        final RecordFile dataFile = new RecordFile();
        RecordFile.delete(new StringBuffer().append("save").append(slot).toString());
        dataFile.open(new StringBuffer().append("save").append(slot).toString(), 6);
        try {
            this.writeGlobals(dataFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dataFile.close();
    }

    /**
     * Record layout in the store named "mapMessage" plus the slot: map name, player column and
     * row, the writeState sections, mode, player frame, sound index and current script name.
     * loadMapData reads the fields back in exactly this order, so both must change together.
     */
    public void saveMapData(final String slot) {
        final RecordFile dataFile = new RecordFile();
        RecordFile.delete(new StringBuffer().append("mapMessage").append(slot).toString());
        dataFile.open(new StringBuffer().append("mapMessage").append(slot).toString(), 6);
        try {
            dataFile.writeString(MainGame.getMapName());
            dataFile.writeInt(this.player.getOffsetX());
            dataFile.writeInt(this.player.getOffsetY());
            this.writeState(dataFile);
            dataFile.writeInt(this.mode);
            dataFile.writeInt(this.player.getFrame());
            dataFile.writeInt(MainGame.soundIndex);
            dataFile.writeString(MainGame.currentScriptName);
            dataFile.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Section order must match readState: npcs, route npcs, static sprites, enemies, script tiles.
     * Walkers, triggers and sites are not written; on load they come from the map itself.
     */
    public void writeState(final RecordFile dataStream) {
        this.writeNpcs(dataStream);
        this.writeRouteNpcs(dataStream);
        this.writeSprites(dataStream);
        this.writeEnemies(dataStream);
        this.writeScriptTiles(dataStream);
    }

    /**
     * Each section starts with its count; here every entry is followed by its text, then column
     * and row, as readScriptTiles expects.
     */
    public void writeScriptTiles(final RecordFile dataStream) {
        try {
            final int size = this.scriptTiles.size();
            dataStream.writeInt(size);
            for (int i = 0; i < size; ++i) {
                final TextEntry scriptTile = (TextEntry) this.scriptTiles.elementAt(i);
                dataStream.writeString(scriptTile.getText());
                dataStream.writeInt(scriptTile.getOffsetX());
                dataStream.writeInt(scriptTile.getOffsetY());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void readScriptTiles(final RecordFile dataStream) {
        try {
            for (int count = dataStream.readInt(), i = 0; i < count; ++i) {
                final TextEntry scriptTile = new TextEntry();
                scriptTile.setText(dataStream.readString());
                scriptTile.setOffset(dataStream.readInt(), dataStream.readInt());
                this.addScriptTile(scriptTile);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Per npc: label, display name, animation path, image path, visible flag, tile column and row,
     * origin X and Y, frame. readNpcs reads them in this order.
     */
    public void writeNpcs(final RecordFile dataStream) {
        try {
            final int size = this.npcs.size();
            dataStream.writeInt(size);
            for (int i = 0; i < size; ++i) {
                final MoveSprite moveSprite = (MoveSprite) this.npcs.elementAt(i);
                dataStream.writeString(moveSprite.label);
                dataStream.writeString(moveSprite.getDisplayName());
                dataStream.writeString(moveSprite.getAnimPath());
                dataStream.writeString(moveSprite.getImagePath());
                dataStream.writeBoolean(moveSprite.isVisible());
                dataStream.writeInt(moveSprite.getOffsetX());
                dataStream.writeInt(moveSprite.getOffsetY());
                dataStream.writeInt(moveSprite.getOriginX());
                dataStream.writeInt(moveSprite.getOriginY());
                dataStream.writeInt(moveSprite.getFrame());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Per route walker: label, tile, origin, frame, routeIndex, mode, savedStep, then the route
     * length and one (x, y) pair per route step.
     */
    public void writeRouteNpcs(final RecordFile dataStream) {
        try {
            final int size = this.routeNpcs.size();
            dataStream.writeInt(size);
            for (int i = 0; i < size; ++i) {
                final RouteWalker routeWalker = (RouteWalker) this.routeNpcs.elementAt(i);
                dataStream.writeString(routeWalker.label);
                dataStream.writeInt(routeWalker.getOffsetX());
                dataStream.writeInt(routeWalker.getOffsetY());
                dataStream.writeInt(routeWalker.getOriginX());
                dataStream.writeInt(routeWalker.getOriginY());
                dataStream.writeInt(routeWalker.getFrame());
                dataStream.writeInt(routeWalker.routeIndex);
                dataStream.writeInt(routeWalker.mode);
                dataStream.writeInt(routeWalker.savedStep);
                dataStream.writeInt(routeWalker.route.length);
                for (int length = routeWalker.route.length, j = 0; j < length; ++j) {
                    dataStream.writeInt(routeWalker.route[j][0]);
                    dataStream.writeInt(routeWalker.route[j][1]);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static sprites keep no label or script, only their two resource paths, origin and frame.
     */
    public void writeSprites(final RecordFile dataStream) {
        try {
            final int size = this.sprites.size();
            dataStream.writeInt(size);
            for (int i = 0; i < size; ++i) {
                final Sprite sprite = (Sprite) this.sprites.elementAt(i);
                dataStream.writeString(sprite.getAnimPath());
                dataStream.writeString(sprite.getImagePath());
                dataStream.writeInt(sprite.getOriginX());
                dataStream.writeInt(sprite.getOriginY());
                dataStream.writeInt(sprite.getFrame());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Per enemy: label, home tile, spawn pixel origin, frame and the four range values; the
     * current tile is not saved, and readEnemies puts the enemy back on its home tile.
     */
    public void writeEnemies(final RecordFile dataStream) {
        try {
            final int size = this.enemies.size();
            dataStream.writeInt(size);
            for (int i = 0; i < size; ++i) {
                final Enemy enemy = (Enemy) this.enemies.elementAt(i);
                dataStream.writeString(enemy.label);
                dataStream.writeInt(enemy.homeX);
                dataStream.writeInt(enemy.homeY);
                dataStream.writeInt(enemy.spawnX);
                dataStream.writeInt(enemy.spawnY);
                dataStream.writeInt(enemy.getFrame());
                dataStream.writeInt(enemy.rangeLeft);
                dataStream.writeInt(enemy.rangeRight);
                dataStream.writeInt(enemy.rangeUp);
                dataStream.writeInt(enemy.rangeDown);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Layout: the main event number, two length-prefixed int arrays both taken from
     * GameState.mainLabels, and the length-prefixed boolean box array. readGlobals reads the same
     * layout back.
     */
    public void writeGlobals(final RecordFile dataStream) {
        try {
            dataStream.writeInt(GameState.getMainEventNum());
            final int mainCount = GameState.mainLabels.length;
            dataStream.writeInt(mainCount);
            for (int i = 0; i < mainCount; ++i) {
                dataStream.writeInt(GameState.mainLabels[i]);
            }
            final int secondCount = GameState.mainLabels.length;
            dataStream.writeInt(secondCount);
            for (int i = 0; i < secondCount; ++i) {
                dataStream.writeInt(GameState.mainLabels[i]);
            }
            final int boxCount = GameState.boxLabels.length;
            dataStream.writeInt(boxCount);
            for (int j = 0; j < boxCount; ++j) {
                dataStream.writeBoolean(GameState.boxLabels[j]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each array is reallocated at the stored length before it is filled, so a save made with a
     * different array size still loads. After the second int array is read it is the one left in
     * GameState.mainLabels.
     */
    public void readGlobals(final RecordFile dataStream) {
        try {
            GameState.setMainEventNum(dataStream.readInt());
            GameState.mainLabels = new int[dataStream.readInt()];
            for (int length = GameState.mainLabels.length, i = 0; i < length; ++i) {
                GameState.mainLabels[i] = dataStream.readInt();
            }
            GameState.mainLabels = new int[dataStream.readInt()];
            for (int length = GameState.mainLabels.length, j = 0; j < length; ++j) {
                GameState.mainLabels[j] = dataStream.readInt();
            }
            GameState.boxLabels = new boolean[dataStream.readInt()];
            for (int boxCount = GameState.boxLabels.length, k = 0; k < boxCount; ++k) {
                GameState.boxLabels[k] = dataStream.readBoolean();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A store that cannot be opened leaves the global state untouched.
     */
    public void loadSlot(final String slot) {
        final RecordFile dataFile = new RecordFile();
        if (!dataFile.open(new StringBuffer().append("save").append(slot).toString(), 1)) {
            return;
        }
        try {
            this.readGlobals(dataFile);
            dataFile.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restores a map save. The scene is cleared and the saved map loaded first, which repopulates
     * every vector through handleEvent; readState then empties npcs, route npcs, sprites, enemies
     * and script tiles and refills them from the save, while walkers, triggers and sites keep what
     * the map load created. The mode is held at 3 during the restore and set to the saved one at
     * the end.
     */
    public void loadMapData(final String slot) {
        final RecordFile dataFile = new RecordFile();
        if (!dataFile.open(new StringBuffer().append("mapMessage").append(slot).toString(), 1)) {
            return;
        }
        try {
            final String savedMap = dataFile.readString();
            final int column = dataFile.readInt();
            final int row = dataFile.readInt();
            this.reset();
            Overlay.releaseAll();
            this.setMapName(savedMap);
            MainGame.mapName = savedMap;
            this.setScrollStep(4, 4);
            this.setViewport(0, 0, BaseCanvas.getScreenWidth(), BaseCanvas.getScreenHeight());
            // The bounds box is 32 pixels square around the screen centre: on a 240 by 320 screen
            // top 144, bottom 176, left 104, right 136.
            this.setScrollBounds(BaseCanvas.getScreenHeight() / 2 - 16, BaseCanvas.getScreenHeight() / 2 + 16, BaseCanvas.getScreenWidth() / 2 - 16, BaseCanvas.getScreenWidth() / 2 + 16);
            this.mode = 3;
            // A player is created only when none exists; the registry is emptied first so the new
            // player becomes its only member and element 0.
            if (this.player == null) {
                NpcSprite.getRegistry().removeAllElements();
                final NpcSprite player = new NpcSprite();
                player.setName("卫道");
                player.onLoad("/person.db", (byte[]) null);
                this.player = player;
                NpcSprite.register(player);
            }
            this.player.setOffset(column, row);
            this.player.setOrigin(16 * column + 8, 16 * row + 16);
            this.setAction(1);
            this.clampCamera();
            this.player.setVisible(true);
            this.readState(dataFile);
            final int savedMode = dataFile.readInt();
            // The saved player frame is read only to keep the stream in step and is not applied.
            dataFile.readInt();
            MainGame.soundIndex = dataFile.readInt();
            MainGame.currentScriptName = dataFile.readString();
            System.out.println(new StringBuffer().append("load Main.volume    ").append(MainGame.soundIndex).toString());
            this.mode = savedMode;
            dataFile.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every section list is emptied before its read so the saved objects replace, not add to, what
     * the map load created; allSprites is then rebuilt with the player registry whatever the
     * flying state.
     */
    public void readState(final RecordFile dataStream) {
        this.npcs.removeAllElements();
        this.readNpcs(dataStream);
        this.routeNpcs.removeAllElements();
        this.readRouteNpcs(dataStream);
        this.sprites.removeAllElements();
        this.readSprites(dataStream);
        this.enemies.removeAllElements();
        this.readEnemies(dataStream);
        this.scriptTiles.removeAllElements();
        this.readScriptTiles(dataStream);
        this.rebuildSpritesWithPlayer();
    }

    /**
     * Each npc reopens its script from the saved label before the model is loaded; init is not
     * forwarded to the script here, unlike handleEvent.
     */
    public void readNpcs(final RecordFile dataStream) {
        try {
            for (int count = dataStream.readInt(), i = 0; i < count; ++i) {
                final MoveSprite moveSprite = new MoveSprite();
                moveSprite.label = dataStream.readString();
                moveSprite.setOwner(MainGame.openScript(moveSprite.label, moveSprite));
                moveSprite.setName(dataStream.readString());
                moveSprite.loadSprite(dataStream.readString(), dataStream.readString());
                moveSprite.setVisible(dataStream.readBoolean());
                final int column = dataStream.readInt();
                final int row = dataStream.readInt();
                final int originX = dataStream.readInt();
                final int originY = dataStream.readInt();
                final int action = dataStream.readInt();
                moveSprite.setOffset(column, row);
                moveSprite.setOrigin(originX, originY);
                moveSprite.setFrameIfValid(action);
                this.addNpc(moveSprite);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike npcs, route walkers forward init to their script, and the saved tile, route and
     * progress are applied after it.
     */
    public void readRouteNpcs(final RecordFile dataStream) {
        try {
            for (int count = dataStream.readInt(), i = 0; i < count; ++i) {
                final RouteWalker routeWalker = new RouteWalker();
                routeWalker.setMap(this);
                routeWalker.label = dataStream.readString();
                routeWalker.setOwner(MainGame.openScript(routeWalker.label, routeWalker));
                routeWalker.forwardToOwner("init", false);
                final int column = dataStream.readInt();
                final int row = dataStream.readInt();
                final int originX = dataStream.readInt();
                final int originY = dataStream.readInt();
                final int action = dataStream.readInt();
                routeWalker.setOffset(column, row);
                routeWalker.setOrigin(originX, originY);
                // Sets the movement target to the walker's own tile, bottom centre, so it does not
                // walk from its saved origin to some old target.
                routeWalker.setTarget(column * Sprite.defaultWidth + 8, row * Sprite.defaultHeight + 16);
                routeWalker.setFrameIfValid(action);
                routeWalker.routeIndex = dataStream.readInt();
                routeWalker.mode = dataStream.readInt();
                routeWalker.savedStep = dataStream.readInt();
                final int routeLength = dataStream.readInt();
                routeWalker.route = new int[routeLength][2];
                for (int j = 0; j < routeLength; ++j) {
                    routeWalker.route[j][0] = dataStream.readInt();
                    routeWalker.route[j][1] = dataStream.readInt();
                }
                this.addRouteNpc(routeWalker);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static sprites always come back visible, whatever their state when saved.
     */
    public void readSprites(final RecordFile dataStream) {
        try {
            for (int count = dataStream.readInt(), i = 0; i < count; ++i) {
                final Sprite sprite = new Sprite();
                sprite.loadModel(dataStream.readString(), dataStream.readString(), null, null);
                sprite.setOrigin(dataStream.readInt(), dataStream.readInt());
                sprite.setFrameIfValid(dataStream.readInt());
                sprite.setVisible(true);
                this.addSprite(sprite);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The enemy is placed on its home tile with its pixel origin at the saved spawn point and
     * movement stopped, then its script is opened and init forwarded, the same order addNpcAt
     * uses.
     */
    public void readEnemies(final RecordFile dataStream) {
        try {
            for (int count = dataStream.readInt(), i = 0; i < count; ++i) {
                final Enemy enemy = new Enemy();
                enemy.label = dataStream.readString();
                final int homeX = dataStream.readInt();
                final int homeY = dataStream.readInt();
                final int spawnX = dataStream.readInt();
                final int spawnY = dataStream.readInt();
                final int action = dataStream.readInt();
                enemy.rangeLeft = dataStream.readInt();
                enemy.rangeRight = dataStream.readInt();
                enemy.rangeUp = dataStream.readInt();
                enemy.rangeDown = dataStream.readInt();
                enemy.homeX = homeX;
                enemy.homeY = homeY;
                enemy.tileX = enemy.homeX;
                enemy.tileY = enemy.homeY;
                enemy.spawnX = spawnX;
                enemy.spawnY = spawnY;
                enemy.setOrigin(enemy.spawnX, enemy.spawnY);
                enemy.stopMovement();
                enemy.setFrameIfValid(action);
                enemy.setListener(this);
                enemy.setOwner(MainGame.openScript(enemy.label, enemy));
                enemy.forwardToOwner("init", false);
                this.addEnemy(enemy);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties every vector, then clears the model of each allSprites entry except the player, so
     * the player keeps its graphics across map changes while registry members and all map objects
     * release theirs. allSprites is set to null, so nothing is drawn until it is rebuilt, and the
     * map is disposed.
     */
    public void reset() {
        this.clearAll();
        if (this.allSprites != null) {
            for (int length = this.allSprites.length, i = 0; i < length; ++i) {
                if (this.allSprites[i] != this.player) {
                    this.allSprites[i].clearModel();
                }
            }
            this.allSprites = null;
        }
        this.mapView.dispose();
    }

    /** The old map's renderer and tileset images. */
    public void releaseMap() {
        this.mapView.dispose();
    }

    /**
     * Empties all eight vectors without touching the objects' models.
     */
    public void clearAll() {
        this.npcs.removeAllElements();
        this.walkers.removeAllElements();
        this.triggers.removeAllElements();
        this.routeNpcs.removeAllElements();
        this.sites.removeAllElements();
        this.scriptTiles.removeAllElements();
        this.sprites.removeAllElements();
        this.enemies.removeAllElements();
    }

    /**
     * Clears the screen to black, then lets the tile map draw; the map calls render with layer
     * arguments, which draws the sprites between layers. Modes 1 to 4 all draw the same way.
     */
    public void render(final ScreenGraphics graphics) {
        graphics.setColorRgb(0, 0, 0);
        graphics.fillRectAlpha(0, 0, MainGame.getScreenWidth(), MainGame.getScreenHeight());
        switch (this.mode) {
            case 1: {
                this.drawHeroBlink(graphics);
                this.mapView.render(graphics);
                break;
            }
            case 2: {
                this.drawHeroBlink(graphics);
                this.mapView.render(graphics);
                break;
            }
            case 3: {
                this.drawHeroBlink(graphics);
                this.mapView.render(graphics);
                break;
            }
            case 4: {
                this.drawHeroBlink(graphics);
                this.mapView.render(graphics);
                break;
            }
        }
    }

    /**
     * While MainGame.mapShaking is set, one frame in three is drawn shifted by (-2, 2), which
     * makes the map shake; blinkTick counts only shaking frames.
     */
    public void drawHeroBlink(final ScreenGraphics graphics) {
        if (MainGame.mapShaking) {
            ++this.blinkTick;
            if (this.blinkTick % 3 == 0) {
                graphics.translate(-2, 2);
            } else {
                graphics.translate(0, 0);
            }
        }
    }

    // Map object types: 44 enemy, 0 npc, 33 route npc, 77 walker, 55 trigger, 11 site
    public boolean handleEvent(final int type, final int objectId, final int column, final int row, final String label, final int position) {
        // TileMap calls this for each map object while loading. Column and row arrive in pixels
        // and are divided by the tile size. An npc or route npc with an empty label is skipped.
        // The result is always true.
        final String trim = label.trim();
        // Enemies go through addNpcAt with no callback, so map loading never makes a script wait.
        if (type == 44) {
            this.addNpcAt(null, trim, column / Sprite.defaultWidth, row / Sprite.defaultHeight);
        } else if (type == 0) {
            final MoveSprite moveSprite = new MoveSprite();
            if (trim == null || trim.length() < 1) {
                return true;
            }
            moveSprite.label = trim;
            moveSprite.setOwner(MainGame.openScript(trim, moveSprite));
            moveSprite.forwardToOwner("init", false);
            final int x = column / Sprite.defaultWidth;
            final int y = row / Sprite.defaultHeight;
            // The origin is the bottom centre of the tile: with 16-pixel tiles, a pixel position
            // of (50, 70) becomes tile (3, 4) and origin (56, 80).
            moveSprite.setOrigin(x * Sprite.defaultWidth + 8, y * Sprite.defaultHeight + 16);
            moveSprite.setOffset(x, y);
            this.addNpc(moveSprite);
        } else if (type == 33) {
            final RouteWalker routeWalker = new RouteWalker();
            if (trim == null || trim.length() < 1) {
                return true;
            }
            routeWalker.label = trim;
            routeWalker.setMap(this);
            routeWalker.setOwner(MainGame.openScript(trim, routeWalker));
            routeWalker.forwardToOwner("init", false);
            final int x = column / Sprite.defaultWidth;
            final int y = row / Sprite.defaultHeight;
            routeWalker.setOrigin(x * Sprite.defaultWidth + 8, y * Sprite.defaultHeight + 16);
            routeWalker.setOffset(x, y);
            this.addRouteNpc(routeWalker);
        } else if (type == 77) {
            // Unlike npcs and route walkers, walkers and triggers are created even when the label
            // is empty.
            final CallbackSprite walker = new CallbackSprite();
            walker.setListener(this);
            walker.setOwner(MainGame.openScript(trim, walker));
            walker.forwardToOwner("init", false);
            final int x = column / Sprite.defaultWidth;
            final int y = row / Sprite.defaultHeight;
            walker.setOrigin(x * Sprite.defaultWidth + 8, y * Sprite.defaultHeight + 16);
            walker.setOffset(x, y);
            this.addWalker(walker);
        } else if (type == 55) {
            final TouchButton trigger = new TouchButton();
            trigger.setOwner(MainGame.openScript(trim, trigger));
            trigger.forwardToOwner("init", false);
            final int x = column / Sprite.defaultWidth;
            final int y = row / Sprite.defaultHeight;
            trigger.setOrigin(x * Sprite.defaultWidth + 8, y * Sprite.defaultHeight + 16);
            trigger.setOffset(x, y);
            this.addTrigger(trigger);
        } else if (type == 11) {
            // A site gets only a tile and a script, with no origin or model, since it is never
            // drawn.
            final ScriptActor site = new ScriptActor();
            site.label = trim;
            site.setOwner(MainGame.openScript(trim, site));
            site.setOffset(column / Sprite.defaultWidth, row / Sprite.defaultHeight);
            this.addSite(site);
        }
        return true;
    }

    /**
     * Draws static sprites at their origins relative to the view, in list order and without depth
     * sorting.
     */
    public void drawSprites(final ScreenGraphics graphics) {
        for (int size = this.sprites.size(), i = 0; i < size; ++i) {
            final Sprite sprite = (Sprite) this.sprites.elementAt(i);
            sprite.paint(graphics, sprite.getOriginX() - this.mapView.getViewX(), sprite.getOriginY() - this.mapView.getViewY());
        }
    }

    /**
     * TileMap calls this during rendering. Sprites are drawn when the arguments are (1, any, >0),
     * (1, ≤0, -1) or (100, 100, 100), and overlays when all three are -1. Static sprites go first
     * so they end up underneath.
     */
    public void render(final ScreenGraphics graphics, final int layer, final int lastPriority, final int priority, final TileMap mapView) {
        // allSprites is checked before the player is painted, so after reset nothing, not even the
        // player, is drawn until one of the rebuild methods runs.
        if ((layer == 1 && priority > 0) || (layer == 1 && priority == -1 && lastPriority <= 0) || (layer == 100 && lastPriority == 100 && priority == 100)) {
            if (this.allSprites == null || this.allSprites.length < 1) {
                return;
            }
            this.drawSprites(graphics);

            this.player.paint(graphics, this.player.getOriginX() - mapView.getViewX(), this.player.getOriginY() - mapView.getViewY());

            // Sorts the whole array in ascending origin Y using compareSprites with key 100, so
            // sprites lower on the screen are painted later and overlap those above them.
            GameUtils.sort(this.allSprites, 0, this.allSprites.length - 1, false, 100, this);
            for (int length = this.allSprites.length, i = 0; i < length; ++i) {
                this.allSprites[i].paint(graphics, this.allSprites[i].getOriginX() - mapView.getViewX(), this.allSprites[i].getOriginY() - mapView.getViewY());
            }
            graphics.restoreState();
        }
        if (layer == -1 && lastPriority == -1 && priority == -1) {
            // Overlay pass for the whole array, drawing any overlays such as the face icons set by
            // setNpcFace on top of all layers.
            for (int length = this.allSprites.length, i = 0; i < length; ++i) {
                this.allSprites[i].paintOverlay(graphics, this.allSprites[i].getOriginX() - mapView.getViewX(), this.allSprites[i].getOriginY() - mapView.getViewY());
            }
        }
    }

    /**
     * Only key 100 compares anything. descending reverses the order. An invisible or model-less
     * sprite compares equal to every other, so its position after sorting is not fixed.
     */
    public int compareSprites(final Object first, final Object second, final int key, final boolean descending) {
        if (key == 100) {
            final Sprite sprite = (Sprite) first;
            final Sprite sprite2 = (Sprite) second;
            if (!sprite.isVisible() || !sprite2.isVisible()) {
                return 0;
            }
            if (sprite.getModelRef() == null || sprite2.getModelRef() == null) {
                return 0;
            }
            // Two visible sprites with models at origin Y 80 and 96 compare as -1 ascending and 1
            // descending; equal Y gives 0.
            if (sprite.getOriginYValue() < sprite2.getOriginYValue()) {
                if (descending) {
                    return 1;
                }
                return -1;
            } else if (sprite.getOriginYValue() > sprite2.getOriginYValue()) {
                if (descending) {
                    return -1;
                }
                return 1;
            }
        }
        return 0;
    }

    /**
     * Dispatches one script command by name. Arguments are read from scriptArgs in a fixed order
     * per command, so the reads here must match the order the script writes them. A command that
     * waits calls setFinished(false) and leaves the stream with the scene, the player or an npc,
     * which calls setFinished(true) when done.
     */
    public void handleCommand(final DataStream scriptArgs, final String command) {
        if (command.equals("hideEnemy")) {
            for (int size = this.enemies.size(), i = 0; i < size; ++i) {
                ((Enemy) this.enemies.elementAt(i)).setVisible(false);
            }
        } else if (command.equals("showEnemy")) {
            for (int count = this.enemies.size(), j = 0; j < count; ++j) {
                final Enemy enemy = (Enemy) this.enemies.elementAt(j);
                // An enemy whose getMode() returns 3 stays hidden when the others are shown.
                if (enemy.getMode() != 3) {
                    enemy.setVisible(true);
                }
            }
        } else if (command.equals("hideRouteNpc")) {
            for (int count = this.routeNpcs.size(), k = 0; k < count; ++k) {
                ((RouteWalker) this.routeNpcs.elementAt(k)).setVisible(false);
            }
        } else if (command.equals("showRouteNpc")) {
            for (int count = this.routeNpcs.size(), l = 0; l < count; ++l) {
                ((RouteWalker) this.routeNpcs.elementAt(l)).setVisible(true);
            }
        } else if (command.equals("addArrow")) {
            // Arguments: frame, row, column, image path, sprite path. The arrow is placed at the
            // centre of its tile, not the bottom-centre origin used for npcs.
            final int action = scriptArgs.readInt();
            final int row = scriptArgs.readInt();
            final int column = scriptArgs.readInt();
            final String imagePath = scriptArgs.readString();
            final String spritePath = scriptArgs.readString();
            final String[] array = new String[2];
            array[0] = imagePath;
            array[1] = spritePath;
            byte[][] data = new byte[2][];
            final byte[][] entries = ArchiveReader.loadEntries(array);
            // When loadEntries returns null the data array keeps two null rows, so the model is
            // loaded with null data for both paths.
            if (entries != null) {
                data = entries;
            }
            final Sprite sprite = new Sprite();
            sprite.loadModel(array[1], array[0], data[1], data[0]);
            sprite.setOrigin(column * Sprite.defaultWidth + Sprite.defaultWidth / 2, row * Sprite.defaultHeight + Sprite.defaultHeight / 2);
            sprite.setFrameIfValid(action);
            sprite.setVisible(true);
            this.addSprite(sprite);
        } else if (command.equals("setMapCanFly")) {
            Settings.setMapCanFly(scriptArgs.readBoolean());
        } else if (command.equals("getMapCanFly")) {
            scriptArgs.returnBoolean(Settings.isMapCanFly());
        } else if (command.equals("setFocusPlayerFly")) {
            // Flight starts only on maps where setMapCanFly(true) was called. Leaving flight
            // resets flyMode, but the walking model comes back only if the current tile passes
            // canFocusAt; otherwise the player keeps flying.
            if (scriptArgs.readBoolean()) {
                // Flight swaps the player to the flying model and rebuilds allSprites without the
                // registry, like enterFlyMode, but also sets flyMode; the current frame is not
                // carried over.
                if (Settings.isMapCanFly()) {
                    this.rebuildAllSprites();
                    this.player.loadModel("/fly.sprite", "/fly.png", null, null);
                    Settings.setFlying(true);
                    this.player.setMoveSpeed(4000, 4000);
                    MapScene.flyMode = 1;
                }
            } else {
                MapScene.flyMode = 0;
                if (this.canFocusAt(this.player.getOffsetX(), this.player.getOffsetY())) {
                    this.rebuildSpritesWithPlayer();
                    this.player.loadModel("/zhujue1.sprite", "/zhujue1.png", null, null);
                    Settings.setFlying(false);
                    this.player.setMoveSpeed(4000, 4000);
                }
            }
        } else if (command.equals("setControlAble")) {
            // Clearing this blocks key input until the command sets it again; the pause resume
            // keys do not undo it.
            this.controlEnabled = scriptArgs.readBoolean();
        } else if (command.equals("setFocusPlayerLook")) {
            // Same face overlay as setHeroLook: the face model is loaded from the archive, set to
            // the given mode and repeated on the given frame, 5 pixels above the player.
            final int action = scriptArgs.readInt();
            final int mode = scriptArgs.readInt();
            final String imagePath = "/npcface.png";
            final String spritePath = "/npcface.sprite";
            final String[] array = new String[2];
            array[0] = imagePath;
            array[1] = spritePath;
            byte[][] data = new byte[2][];
            final byte[][] entries = ArchiveReader.loadEntries(array);
            if (entries != null) {
                data = entries;
            }
            final RepeatingSprite npcLook = new RepeatingSprite();
            npcLook.init(spritePath, imagePath, data[1], data[0], 0, 0);
            npcLook.setMode(mode);
            npcLook.startRepeat(action);
            this.player.setOverlay(npcLook);
            this.player.setOverlayOffset(0, -5);
        } else if (command.equals("closeFocusPlayerLook")) {
            this.player.clearOverlay();
        } else if (command.equals("setFocusPlayerSpeed")) {
            // Speeds are read Y first, then X, and passed to setMoveSpeed as X, Y.
            final int speedY = scriptArgs.readInt();
            final int speedX = scriptArgs.readInt();
            this.player.setMoveSpeed(speedX, speedY);
        }
        if (command.equals("showFocusPlayer")) {
            this.player.setVisible(true);
        } else if (command.equals("hideFocusPlayer")) {
            this.player.setVisible(false);
        } else if (command.equals("setFocusPlayerRoute")) {
            // Arguments: direction, wait flag, route string. With wait the player holds the script
            // until the route ends; setPendingNotify tells it whether to notify.
            final int direction = scriptArgs.readInt();
            final boolean wait = scriptArgs.readBoolean();
            if (wait) {
                this.player.setListener(scriptArgs);
                scriptArgs.setFinished(false);
            }
            this.player.setSavedDirection(direction);
            this.player.setPendingNotify(wait);
            this.player.startRoute(scriptArgs.readString());
        } else if (command.equals("setFocusPlayerAction")) {
            final int action = scriptArgs.readInt();
            this.player.setFrameIfValid(action);
        } else if (command.equals("getFocusPlayerAction")) {
            scriptArgs.returnInt(this.player.getFrame());
        } else if (command.equals("getFocusPlayerSiteX")) {
            scriptArgs.returnInt(this.player.getOffsetX());
        } else if (command.equals("getFocusPlayerSiteY")) {
            scriptArgs.returnInt(this.player.getOffsetY());
        } else if (command.equals("setFocusPlayerSite")) {
            // Arguments are row then column. Every registry member is moved to the player's tile
            // and origin as well, so party members start from the same spot.
            final int row = scriptArgs.readInt();
            final int column = scriptArgs.readInt();
            this.player.setOffset(column, row);
            this.player.setOrigin(16 * column + 8, 16 * row + 16);
            this.player.setVisible(true);
            for (int count = NpcSprite.getRegistry().size(), i = 0; i < count; ++i) {
                final NpcSprite poolMember = (NpcSprite) NpcSprite.getRegistry().elementAt(i);
                poolMember.setOffset(this.player.getOffsetX(), this.player.getOffsetY());
                poolMember.setOrigin(this.player.getOriginX(), this.player.getOriginY());
            }
            this.player.syncNext();
        } else if (command.equals("setNpcRoute")) {
            // Arguments: direction, wait flag, route string, npc name; the waiting version hands
            // scriptArgs to the npc as its listener.
            final int direction = scriptArgs.readInt();
            final boolean wait = scriptArgs.readBoolean();
            final String route = scriptArgs.readString();
            final String name = scriptArgs.readString();
            if (!wait) {
                this.startNpcRoute(name, route, direction);
            } else {
                this.startNpcRoutePlay(name, route, direction, scriptArgs);
            }
        } else if (command.equals("setNpcMoveSpeed")) {
            final int speedY = scriptArgs.readInt();
            final int speedX = scriptArgs.readInt();
            // Nothing happens when no npc has that display name.
            final MoveSprite npc = this.findNpc(scriptArgs.readString());
            if (npc != null) {
                npc.setMoveSpeed(speedX, speedY);
            }
        } else if (command.equals("setNpcAction")) {
            final int action = scriptArgs.readInt();
            this.setNpcAction(scriptArgs.readString(), action);
        } else if (command.equals("setNpcActionPlay")) {
            // The script is put to wait before the npc lookup; setFrameWithListener gives the
            // stream to the npc for release when the action ends.
            scriptArgs.setFinished(false);
            final int action = scriptArgs.readInt();
            this.playNpcAction(scriptArgs.readString(), action, scriptArgs);
        } else if (command.equals("setNpcLook")) {
            // Arguments: frame, mode, npc name; setNpcFace does nothing if no npc matches.
            final int action = scriptArgs.readInt();
            final int mode = scriptArgs.readInt();
            this.setNpcFace(scriptArgs.readString(), "/npcface.sprite", "/npcface.png", action, mode);
        } else if (command.equals("closeNpcLook")) {
            this.findNpc(scriptArgs.readString()).clearOverlay();
        } else if (command.equals("setNpcAlive")) {
            final boolean alive = scriptArgs.readBoolean();
            this.findNpc(scriptArgs.readString()).setVisible(alive);
        } else if (command.equals("setNpcSite")) {
            final int row = scriptArgs.readInt();
            final int column = scriptArgs.readInt();
            final ScriptActor npc = this.findNpc(scriptArgs.readString());
            npc.setOffset(column, row);
            npc.setOrigin(16 * column + 8, 16 * row + 16);
        } else if (command.equals("setFocusToSite")) {
            // Arguments: wait flag, row, column. The view target puts the tile's top-left pixel at
            // the screen centre, floored at 0: tile (20, 10) with 16-pixel tiles on a 240 by 320
            // screen gives target (200, 0). Only the waiting form switches to mode 2, where the
            // view actually scrolls.
            final boolean wait = scriptArgs.readBoolean();
            final int row = scriptArgs.readInt();
            final int column = scriptArgs.readInt();
            final int targetY = row * Sprite.defaultHeight;
            final int targetX = column * Sprite.defaultWidth;
            this.setTargetScroll(Math.max(targetX - MainGame.getScreenWidth() / 2, 0), Math.max(targetY - MainGame.getScreenHeight() / 2, 0));
            if (wait) {
                this.pendingScript = scriptArgs;
                this.savedMode = this.mode;
                scriptArgs.setFinished(false);
                this.setMode(2);
            }
        } else if (command.equals("setFocusToNpc")) {
            // The camera follows the npc in mode 4 whether or not the script waits; savedMode is
            // stored only when waiting, so only then does updateScrollAndRestore switch modes
            // back.
            final boolean wait = scriptArgs.readBoolean();
            final MoveSprite npc = this.findNpc(scriptArgs.readString());
            if (npc != null) {
                if (wait) {
                    this.pendingScript = scriptArgs;
                    this.savedMode = this.mode;
                    scriptArgs.setFinished(false);
                }
                this.cameraFocus = npc;
                this.setMode(4);
            }
        } else if (command.equals("setFocusToPlayer")) {
            final boolean wait = scriptArgs.readBoolean();
            if (this.player != null) {
                if (wait) {
                    this.pendingScript = scriptArgs;
                    this.savedMode = this.mode;
                    scriptArgs.setFinished(false);
                }
                this.cameraFocus = this.player;
                this.setMode(4);
            }
        } else if (command.equals("setCameraMoveSpeed")) {
            // Step Y is read before step X, matching setFocusPlayerSpeed.
            final int stepY = scriptArgs.readInt();
            this.scrollStepX = scriptArgs.readInt();
            this.scrollStepY = stepY;
        } else if (command.equals("setState")) {
            // Switching state also re-enables control and reloads the game state and UI frames.
            this.setMode(scriptArgs.readInt());
            this.controlEnabled = true;
            GameState.reload();
            UiResources.updateFrames();
        } else if (command.equals("addNpc")) {
            // Arguments are row, column, name, type. Types follow handleEvent: 44 enemy, 0 npc, 33
            // route npc, 11 site. Npc and route npc make the script wait on the new object's
            // pendingCallback.
            final int row = scriptArgs.readInt();
            final int column = scriptArgs.readInt();
            final String name = scriptArgs.readString();
            final int type = scriptArgs.readInt();
            if (type == 44) {
                // Enemies make the script wait only if the enemy releases pendingCallback;
                // addNpcAt sets it up.
                this.addNpcAt(scriptArgs, name, column, row);
            } else if (type == 0) {
                scriptArgs.setFinished(false);
                final MoveSprite moveSprite = new MoveSprite();
                moveSprite.pendingCallback = scriptArgs;
                moveSprite.label = name;
                moveSprite.setOwner(MainGame.openScript(name, moveSprite));
                moveSprite.setOrigin(column * Sprite.defaultWidth + 8, row * Sprite.defaultHeight + 16);
                moveSprite.setOffset(column, row);
                moveSprite.forwardToOwner("init", false);
                this.addNpc(moveSprite);
            } else if (type == 33) {
                scriptArgs.setFinished(false);
                final RouteWalker routeWalker = new RouteWalker();
                routeWalker.pendingCallback = scriptArgs;
                routeWalker.label = name;
                routeWalker.setOwner(MainGame.openScript(name, routeWalker));
                routeWalker.setOrigin(column * Sprite.defaultWidth + 8, row * Sprite.defaultHeight + 16);
                routeWalker.setOffset(column, row);
                routeWalker.setMap(this);
                routeWalker.forwardToOwner("init", false);
                this.addRouteNpc(routeWalker);
            } else if (type == 11) {
                final ScriptActor site = new ScriptActor();
                site.label = name;
                site.setOwner(MainGame.openScript(name, site));
                site.setOffset(column, row);
                this.addSite(site);
            }
        } else if (command.equals("resetNpc")) {
            // Rebuilds allSprites with the player registry, for scripts that add objects and need
            // them drawn.
            this.rebuildSpritesWithPlayer();
        } else if (command.equals("addScriptTile")) {
            // Arguments: row, column, script name; the script is loaded lazily the first time the
            // tile fires.
            final int row = scriptArgs.readInt();
            final int column = scriptArgs.readInt();
            final String name = scriptArgs.readString();
            final TextEntry scriptTile = new TextEntry();
            scriptTile.setText(name);
            scriptTile.setOffset(column, row);
            this.addScriptTile(scriptTile);
        } else if (command.equals("deleteScriptTile")) {
            this.removeScriptTile(scriptArgs.readString());
        } else if (command.equals("deleteNpc")) {
            // The npc is hidden before removal, then the draw array is rebuilt to match the flying
            // state, so the npc stops being drawn at once.
            final ScriptActor npc = this.findNpc(scriptArgs.readString());
            npc.setVisible(false);
            this.npcs.removeElement(npc);
            if (Settings.isFlying()) {
                this.rebuildAllSprites();
            } else {
                this.rebuildSpritesWithPlayer();
            }
        } else if (command.equals("deleteEnemy")) {
            // Removes every enemy, not only one, then rebuilds allSprites the same way as
            // deleteNpc.
            this.enemies.removeAllElements();
            if (Settings.isFlying()) {
                this.rebuildAllSprites();
            } else {
                this.rebuildSpritesWithPlayer();
            }
        }
    }

    /**
     * Puts a repeating face overlay 5 pixels above the player; the same steps as the
     * setFocusPlayerLook command.
     */
    public void setHeroLook(final int action, final int mode) {
        final String imagePath = "/npcface.png";
        final String spritePath = "/npcface.sprite";
        final String[] array = new String[2];
        array[0] = imagePath;
        array[1] = spritePath;
        byte[][] data = new byte[2][];
        final byte[][] entries = ArchiveReader.loadEntries(array);
        if (entries != null) {
            data = entries;
        }
        final RepeatingSprite npcLook = new RepeatingSprite();
        npcLook.init(spritePath, imagePath, data[1], data[0], 0, 0);
        npcLook.setMode(mode);
        npcLook.startRepeat(action);
        this.player.setOverlay(npcLook);
        this.player.setOverlayOffset(0, -5);
    }

    /**
     * Kind 0 looks the name up among npcs; any other value looks among route walkers.
     */
    public void setNpcFaceAt(final String name, final int action, final int mode, final int kind) {
        if (kind == 0) {
            this.setNpcFace(name, "/npcface.sprite", "/npcface.png", action, mode);
        } else {
            this.setRouteNpcFace(name, "/npcface.sprite", "/npcface.png", action, mode);
        }
    }

    /**
     * Returns the index in enemies of the first enemy whose getScriptName() is the same String
     * object as name (compared with ==), or -1.
     */
    public int indexOfNpc(final String name) {
        for (int size = this.enemies.size(), i = 0; i < size; ++i) {
            if (((Enemy) this.enemies.elementAt(i)).getScriptName() == name) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Creates an enemy on the tile with its origin at the tile's bottom centre, copies that origin
     * as the spawn point, opens its script and forwards init. With a callback the script waits
     * until the enemy releases it. Both branches add an enemy; when indexOfNpc finds a match, the
     * new one does not get homeX, homeY, tileX or tileY set.
     */
    public void addNpcAt(final DataStream pendingCallback, final String name, final int column, final int row) {
        if (this.indexOfNpc(name) == -1) {
            final Enemy enemy = new Enemy();
            enemy.homeX = column;
            enemy.homeY = row;
            enemy.tileX = column;
            enemy.tileY = row;
            enemy.setOrigin(column * Sprite.defaultWidth + 8, row * Sprite.defaultHeight + 16);
            enemy.spawnX = enemy.getOriginX();
            enemy.spawnY = enemy.getOriginY();
            enemy.stopMovement();
            enemy.setImage(name);
            if (pendingCallback != null) {
                pendingCallback.setFinished(false);
            }
            enemy.label = name;
            enemy.setOwner(MainGame.openScript(name, enemy));
            enemy.pendingCallback = pendingCallback;
            enemy.forwardToOwner("init", false);
            enemy.setVisible(true);
            enemy.setListener(this);
            enemy.stopMovement();
            this.addEnemy(enemy);
        } else {
            final Enemy enemy2 = new Enemy();
            enemy2.label = name;
            enemy2.setOrigin(column * Sprite.defaultWidth + 8, row * Sprite.defaultHeight + 16);
            enemy2.spawnX = enemy2.getOriginX();
            enemy2.spawnY = enemy2.getOriginY();
            enemy2.stopMovement();
            enemy2.setImage(name);
            if (pendingCallback != null) {
                pendingCallback.setFinished(false);
            }
            enemy2.setOwner(MainGame.openScript(name, enemy2));
            enemy2.pendingCallback = pendingCallback;
            enemy2.forwardToOwner("init", false);
            enemy2.setVisible(true);
            enemy2.setListener(this);
            enemy2.stopMovement();
            this.addEnemy(enemy2);
        }
    }

    /**
     * Looks the npc up by display name and does nothing when none matches; otherwise the same
     * overlay setup as setHeroLook with the given paths.
     */
    public void setNpcFace(final String name, final String spritePath, final String imagePath, final int action, final int mode) {
        final MoveSprite npc = this.findNpc(name);
        if (npc != null) {
            final String[] array = new String[2];
            array[0] = imagePath;
            array[1] = spritePath;
            byte[][] data = new byte[2][];
            final byte[][] entries = ArchiveReader.loadEntries(array);
            if (entries != null) {
                data = entries;
            }
            final RepeatingSprite npcLook = new RepeatingSprite();
            npcLook.init(spritePath, imagePath, data[1], data[0], 0, 0);
            npcLook.setMode(mode);
            npcLook.startRepeat(action);
            npc.setOverlay(npcLook);
            npc.setOverlayOffset(0, -5);
        }
    }

    public void setRouteNpcFace(final String name, final String spritePath, final String imagePath, final int action, final int mode) {
        final MoveSprite routeNpc = this.findRouteNpc(name);
        if (routeNpc != null) {
            final String[] array = new String[2];
            array[0] = imagePath;
            array[1] = spritePath;
            byte[][] data = new byte[2][];
            final byte[][] entries = ArchiveReader.loadEntries(array);
            if (entries != null) {
                data = entries;
            }
            final RepeatingSprite npcLook = new RepeatingSprite();
            npcLook.init(spritePath, imagePath, data[1], data[0], 0, 0);
            npcLook.setMode(mode);
            npcLook.startRepeat(action);
            routeNpc.setOverlay(npcLook);
            routeNpc.setOverlayOffset(0, -5);
        }
    }

    public void setNpcAction(final String name, final int action) {
        final ScriptActor npc = this.findNpc(name);
        if (npc != null) {
            npc.setFrameIfValid(action);
        }
    }

    public void playNpcAction(final String name, final int action, final DataStream scriptArgs) {
        final ScriptActor npc = this.findNpc(name);
        if (npc != null) {
            npc.setFrameWithListener(action, scriptArgs);
        }
    }

    /**
     * Starts the route without notification, so no script waits on it.
     */
    public void startNpcRoute(final String name, final String route, final int savedDirection) {
        final MoveSprite npc = this.findNpc(name);
        if (npc != null) {
            npc.setSavedDirection(savedDirection);
            npc.startRoute(route);
            npc.setPendingNotify(false);
        }
    }

    /**
     * Same as startNpcRoute, but the npc notifies the listener at the end of the route and the
     * listener waits until then; if no npc matches, the listener is left as it was.
     */
    public void startNpcRoutePlay(final String name, final String route, final int savedDirection, final DataStream listener) {
        final MoveSprite npc = this.findNpc(name);
        if (npc != null) {
            npc.setSavedDirection(savedDirection);
            npc.startRoute(route);
            npc.setPendingNotify(true);
            npc.setListener(listener);
            listener.setFinished(false);
        }
    }

    /**
     * Returns the first npc whose getDisplayName matches, or null if none does.
     */
    public MoveSprite findNpc(final String name) {
        for (int size = this.npcs.size(), i = 0; i < size; ++i) {
            final MoveSprite moveSprite = (MoveSprite) this.npcs.elementAt(i);
            if (moveSprite.getDisplayName().equals(name)) {
                return moveSprite;
            }
        }
        return null;
    }

    /**
     * Same lookup as findNpc over the route walkers, returning null when none matches.
     */
    public MoveSprite findRouteNpc(final String name) {
        for (int size = this.routeNpcs.size(), i = 0; i < size; ++i) {
            final MoveSprite moveSprite = (MoveSprite) this.routeNpcs.elementAt(i);
            if (moveSprite.getDisplayName().equals(name)) {
                return moveSprite;
            }
        }
        return null;
    }

    public void addScriptTile(final TextEntry scriptTile) {
        this.scriptTiles.addElement(scriptTile);
    }

    /**
     * Runs every script tile on the given tile, not just the first. Each one stops the player and
     * sets mode 1, loads its script on first use and keeps it in view, so later visits reuse the
     * loaded script.
     */
    public void triggerScriptTile(final int column, final int row) {
        for (int i = 0; i < this.scriptTiles.size(); ++i) {
            final TextEntry scriptTile = (TextEntry) this.scriptTiles.elementAt(i);
            if (scriptTile.getOffsetX() == column && scriptTile.getOffsetY() == row) {
                this.action = 1;
                this.mode = 1;
                this.player.updateDirection();
                if (scriptTile.view == null) {
                    scriptTile.view = MainGame.loadScript(scriptTile.getText(), scriptTile);
                }
                scriptTile.view.runScript("main");
            }
        }
    }

    /**
     * Walks backwards so removing an element does not skip the next one; every tile with that text
     * is removed.
     */
    public void removeScriptTile(final String name) {
        for (int i = this.scriptTiles.size() - 1; i >= 0; --i) {
            if (((TextEntry) this.scriptTiles.elementAt(i)).getText().equals(name)) {
                this.scriptTiles.removeElementAt(i);
            }
        }
    }

    public void addSite(final ScriptActor site) {
        this.sites.addElement(site);
    }

    public void addEnemy(final Enemy enemy) {
        this.enemies.addElement(enemy);
    }

    /**
     * Filter test that refuses a tile occupied by any entry of allSprites, visible or not;
     * allSprites must be built before it is called.
     */
    public boolean accept(final int column, final int row) {
        for (int length = this.allSprites.length, i = 0; i < length; ++i) {
            if (this.allSprites[i].getOffsetX() == column && this.allSprites[i].getOffsetY() == row) {
                return false;
            }
        }
        return true;
    }

    /**
     * Used for walkers: the player's own tile is refused first, then isWalkable decides.
     */
    public boolean canWalkTo(final CallbackSprite walker, final int column, final int row) {
        if (this.player.getOffsetX() == column && this.player.getOffsetY() == row) {
            return false;
        }
        if (!this.isWalkable(column, row)) {
            return false;
        }
        return true;
    }

    /**
     * Only visible npcs block; hidden ones can be walked through.
     */
    public boolean isNpcFreeAt(final int column, final int row) {
        for (int size = this.npcs.size(), i = 0; i < size; ++i) {
            final ScriptActor site = (ScriptActor) this.npcs.elementAt(i);
            if (site.getOffsetX() == column && site.getOffsetY() == row && site.isVisible()) {
                return false;
            }
        }
        return true;
    }

    public boolean isRouteNpcFreeAt(final int column, final int row) {
        for (int size = this.routeNpcs.size(), i = 0; i < size; ++i) {
            final RouteWalker routeWalker = (RouteWalker) this.routeNpcs.elementAt(i);
            if (routeWalker.getOffsetX() == column && routeWalker.getOffsetY() == row && routeWalker.isVisible()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tiles outside the map are refused. Any disabled tile on any layer blocks, and null tiles are
     * ignored. Solid tiles count only while TileMap.mapBufBg2 is set. Only visible npcs block.
     */
    public boolean canMoveTo(final int column, final int row) {
        if (column < 0 || row < 0 || column > this.mapView.getColumns() - 1 || row > this.mapView.getRows() - 1) {
            return false;
        }
        for (int layerCount = this.mapView.getLayerCount(), i = 0; i < layerCount; ++i) {
            final PackedFrames tile = this.mapView.getTile(i, column, row);
            if (tile != null && !tile.isEnabled()) {
                return false;
            }
        }
        // Solid tiles only block while TileMap.mapBufBg2 is set; canFocusAt checks them whatever
        // the flag.
        if (TileMap.mapBufBg2 && this.hasSolidAt(column, row)) {
            return false;
        }
        if (!this.isNpcFreeAt(column, row)) {
            return false;
        }
        return true;
    }

    /**
     * Adds route walkers to the canMoveTo checks, so it is the test used for actual player steps.
     */
    public boolean isWalkable(final int column, final int row) {
        if (column < 0 || row < 0 || column > this.mapView.getColumns() - 1 || row > this.mapView.getRows() - 1) {
            return false;
        }
        if (!this.canMoveTo(column, row)) {
            return false;
        }
        if (!this.isNpcFreeAt(column, row)) {
            return false;
        }
        if (!this.isRouteNpcFreeAt(column, row)) {
            return false;
        }
        return true;
    }

    /**
     * A tile counts as solid when any layer has a tile at that spot with a capacity above zero;
     * positions outside the map count as not solid.
     */
    public boolean hasSolidAt(final int column, final int row) {
        if (column < 0 || row < 0 || column > this.mapView.getColumns() - 1 || row > this.mapView.getRows() - 1) {
            return false;
        }
        for (int layerCount = this.mapView.getLayerCount(), i = 0; i < layerCount; ++i) {
            final PackedFrames tile = this.mapView.getTile(i, column, row);
            if (tile != null && tile.getCapacity() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires a movable, non-solid tile with no visible npc; used to decide whether the player
     * may land when flight ends.
     */
    public boolean canFocusAt(final int column, final int row) {
        final boolean canMoveTo = this.canMoveTo(column, row);
        return !this.hasSolidAt(column, row) && canMoveTo && this.isNpcFreeAt(column, row);
    }

    // Checks the tile in front of the player and the one behind it for something to talk to.
    public void moveHeroStep() {
        // Only the standing frames 0 to 3 are handled; a walking frame returns without doing
        // anything.
        final int frame = this.player.getFrame();
        int column;
        int row;
        int farColumn;
        int farRow;
        switch (frame) {
            case 0: {
                column = this.player.getOffsetX();
                row = this.player.getOffsetY() + 1;
                farColumn = column;
                farRow = row + 1;
                break;
            }
            case 1: {
                column = this.player.getOffsetX() - 1;
                row = this.player.getOffsetY();
                farColumn = column - 1;
                farRow = row;
                break;
            }
            case 2: {
                column = this.player.getOffsetX();
                row = this.player.getOffsetY() - 1;
                farColumn = column;
                farRow = row - 1;
                break;
            }
            case 3: {
                column = this.player.getOffsetX() + 1;
                row = this.player.getOffsetY();
                farColumn = column + 1;
                farRow = row;
                break;
            }
            default: {
                return;
            }
        }
        // The near tile is checked for an npc, then a route walker, then a site, each running that
        // object's touch script.
        if (!this.isNpcFreeAt(column, row)) {
            this.handleBlocked(column, row, frame);
            return;
        }
        if (!this.isRouteNpcFreeAt(column, row)) {
            this.blockedByRoute(column, row, frame);
            return;
        }
        if (this.hasSiteAt(column, row)) {
            this.stepIntoObject(column, row, frame);
            return;
        }
        // The far tile counts only when the near tile cannot be walked on, which lets the player
        // talk across a counter. Facing down from (5, 5) onto a blocked (5, 6) reaches an npc at
        // (5, 7).
        if (!this.isNpcFreeAt(farColumn, farRow) && !this.isWalkable(column, row)) {
            this.handleBlocked(farColumn, farRow, frame);
            return;
        }
        if (!this.isRouteNpcFreeAt(farColumn, farRow) && !this.isWalkable(column, row)) {
            this.blockedByRoute(farColumn, farRow, frame);
            return;
        }
    }

    /**
     * Every site on the tile runs its touch script, and the scene switches to mode 1 so input
     * stops while it runs.
     */
    public void stepIntoObject(final int column, final int row, final int facing) {
        for (int size = this.sites.size(), i = 0; i < size; ++i) {
            final ScriptActor site = (ScriptActor) this.sites.elementAt(i);
            if (site.getOffsetX() == column && site.getOffsetY() == row) {
                site.owner.runScript("touchScript");
                this.mode = 1;
            }
        }
    }

    public boolean hasSiteAt(final int column, final int row) {
        for (int size = this.sites.size(), i = 0; i < size; ++i) {
            final ScriptActor site = (ScriptActor) this.sites.elementAt(i);
            if (site.getOffsetX() == column && site.getOffsetY() == row) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the npc on the tile, turns it to face the player and runs its touch script in mode 1.
     * A player facing down (0) makes the npc face up (2); left (1) gives right (3), and so on.
     */
    public void handleBlocked(final int column, final int row, final int facing) {
        final int size = this.npcs.size();
        MoveSprite moveSprite = null;
        for (int i = 0; i < size; ++i) {
            moveSprite = (MoveSprite) this.npcs.elementAt(i);
            if (moveSprite.getOffsetX() == column && moveSprite.getOffsetY() == row) {
                break;
            }
        }
        switch (facing) {
            case 0: {
                moveSprite.setFrameIfValid(2);
                break;
            }
            case 1: {
                moveSprite.setFrameIfValid(3);
                break;
            }
            case 2: {
                moveSprite.setFrameIfValid(0);
                break;
            }
            case 3: {
                moveSprite.setFrameIfValid(1);
                break;
            }
        }
        moveSprite.owner.runScript("touchScript");
        this.mode = 1;
    }

    /**
     * Same as handleBlocked for route walkers, but the walker first saves its start and has
     * setFacing(2) applied before being turned toward the player.
     */
    public void blockedByRoute(final int column, final int row, final int facing) {
        final int size = this.routeNpcs.size();
        RouteWalker routeWalker = null;
        for (int i = 0; i < size; ++i) {
            routeWalker = (RouteWalker) this.routeNpcs.elementAt(i);
            if (routeWalker.getOffsetX() == column && routeWalker.getOffsetY() == row) {
                break;
            }
        }
        routeWalker.saveStart();
        routeWalker.setFacing(2);
        switch (facing) {
            case 0: {
                routeWalker.setFrameIfValid(2);
                break;
            }
            case 1: {
                routeWalker.setFrameIfValid(3);
                break;
            }
            case 2: {
                routeWalker.setFrameIfValid(0);
                break;
            }
            case 3: {
                routeWalker.setFrameIfValid(1);
                break;
            }
        }
        routeWalker.owner.runScript("touchScript");
        this.mode = 1;
    }

    /**
     * Standing actions 0 to 3 face down, left, up and right. The walking actions are those plus 4.
     * A visible npc ahead makes the player face it, and talks only when BaseCanvas.touchScriptType is exactly
     * 1. A walkable tile starts a step: the tile offset changes at once, so collision checks see
     * the new tile, and the pixel target is one tile away with action 2.
     */
    public void stepUp() {
        if (!this.isNpcFreeAt(this.player.getOffsetX(), this.player.getOffsetY() - 1)) {
            this.player.setFrameIfValid(2);
            this.setAction(1);
            if (BaseCanvas.touchScriptType == 1) {
                this.moveHeroStep();
            }
        } else if (this.isWalkable(this.player.getOffsetX(), this.player.getOffsetY() - 1)) {
            // The current origin and tile are recorded on the player before the tile offset
            // changes, then the offset moves at once and the pixel target is set one tile away.
            this.player.updateTarget(this.player.getOriginX(), this.player.getOriginY());
            this.player.moveNext(this.player.getOffsetX(), this.player.getOffsetY());
            this.player.setFrameIfValid(6);
            this.player.setOffset(this.player.getOffsetX(), this.player.getOffsetY() - 1);
            this.player.setTarget(this.player.getOriginX(), this.player.getOriginY() - Sprite.defaultHeight);
            this.setAction(2);
        } else if (this.isWalkable(this.player.getOffsetX() - 1, this.player.getOffsetY() - 1) && this.isWalkable(this.player.getOffsetX() + 1, this.player.getOffsetY() - 1)) {
            final int frame = this.player.getFrame();
            if (frame != 6) {
                this.player.setFrameIfValid(2);
                if (BaseCanvas.touchScriptType == 1) {
                    this.moveHeroStep();
                }
            }
        } else if (!this.canMoveTo(this.player.getOffsetX(), this.player.getOffsetY() - 1) && this.isWalkable(this.player.getOffsetX() - 1, this.player.getOffsetY()) && this.isWalkable(this.player.getOffsetX() - 1, this.player.getOffsetY() - 1)) {
            this.stepLeft();
        } else if (!this.canMoveTo(this.player.getOffsetX(), this.player.getOffsetY() - 1) && this.isWalkable(this.player.getOffsetX() + 1, this.player.getOffsetY()) && this.isWalkable(this.player.getOffsetX() + 1, this.player.getOffsetY() - 1)) {
            this.stepRight();
        } else {
            this.player.setFrameIfValid(2);
            this.setAction(1);
            if (BaseCanvas.touchScriptType == 1) {
                this.moveHeroStep();
            }
        }
    }

    /**
     * Mirror of stepUp for moving down: standing frame 0, walking frame 4, and sliding left or
     * right around a blocked tile below.
     */
    public void stepDown() {
        if (!this.isNpcFreeAt(this.player.getOffsetX(), this.player.getOffsetY() + 1)) {
            this.player.setFrameIfValid(0);
            this.setAction(1);
            if (BaseCanvas.touchScriptType == 1) {
                this.moveHeroStep();
            }
        } else if (this.isWalkable(this.player.getOffsetX(), this.player.getOffsetY() + 1)) {
            this.player.updateTarget(this.player.getOriginX(), this.player.getOriginY());
            this.player.moveNext(this.player.getOffsetX(), this.player.getOffsetY());
            this.player.setFrameIfValid(4);
            this.player.setOffset(this.player.getOffsetX(), this.player.getOffsetY() + 1);
            this.player.setTarget(this.player.getOriginX(), this.player.getOriginY() + Sprite.defaultHeight);
            this.setAction(2);
        } else if (this.isWalkable(this.player.getOffsetX() - 1, this.player.getOffsetY() + 1) && this.isWalkable(this.player.getOffsetX() + 1, this.player.getOffsetY() + 1)) {
            final int frame = this.player.getFrame();
            if (frame != 4) {
                this.player.setFrameIfValid(0);
                if (BaseCanvas.touchScriptType == 1) {
                    this.moveHeroStep();
                }
            }
        } else if (!this.canMoveTo(this.player.getOffsetX(), this.player.getOffsetY() + 1) && this.isWalkable(this.player.getOffsetX() - 1, this.player.getOffsetY()) && this.isWalkable(this.player.getOffsetX() - 1, this.player.getOffsetY() + 1)) {
            this.stepLeft();
        } else if (!this.canMoveTo(this.player.getOffsetX(), this.player.getOffsetY() + 1) && this.isWalkable(this.player.getOffsetX() + 1, this.player.getOffsetY()) && this.isWalkable(this.player.getOffsetX() + 1, this.player.getOffsetY() + 1)) {
            this.stepRight();
        } else {
            this.player.setFrameIfValid(0);
            this.setAction(1);
            if (BaseCanvas.touchScriptType == 1) {
                this.moveHeroStep();
            }
        }
    }

    /**
     * Mirror of stepUp for moving left: standing frame 1, walking frame 5, sliding up or down
     * around a blocked tile to the left.
     */
    public void stepLeft() {
        if (!this.isNpcFreeAt(this.player.getOffsetX() - 1, this.player.getOffsetY())) {
            this.player.setFrameIfValid(1);
            this.setAction(1);
            if (BaseCanvas.touchScriptType == 1) {
                this.moveHeroStep();
            }
        } else if (this.isWalkable(this.player.getOffsetX() - 1, this.player.getOffsetY())) {
            this.player.updateTarget(this.player.getOriginX(), this.player.getOriginY());
            this.player.moveNext(this.player.getOffsetX(), this.player.getOffsetY());
            this.player.setFrameIfValid(5);
            this.player.setOffset(this.player.getOffsetX() - 1, this.player.getOffsetY());
            this.player.setTarget(this.player.getOriginX() - Sprite.defaultWidth, this.player.getOriginY());
            this.setAction(2);
        } else if (this.isWalkable(this.player.getOffsetX() - 1, this.player.getOffsetY() - 1) && this.isWalkable(this.player.getOffsetX() - 1, this.player.getOffsetY() + 1)) {
            final int frame = this.player.getFrame();
            if (frame != 5) {
                this.player.setFrameIfValid(1);
                if (BaseCanvas.touchScriptType == 1) {
                    this.moveHeroStep();
                }
            }
        } else if (!this.canMoveTo(this.player.getOffsetX() - 1, this.player.getOffsetY()) && this.isWalkable(this.player.getOffsetX(), this.player.getOffsetY() - 1) && this.isWalkable(this.player.getOffsetX() - 1, this.player.getOffsetY() - 1)) {
            this.stepUp();
        } else if (!this.canMoveTo(this.player.getOffsetX() - 1, this.player.getOffsetY()) && this.isWalkable(this.player.getOffsetX(), this.player.getOffsetY() + 1) && this.isWalkable(this.player.getOffsetX() - 1, this.player.getOffsetY() + 1)) {
            this.stepDown();
        } else {
            this.player.setFrameIfValid(1);
            this.setAction(1);
            if (BaseCanvas.touchScriptType == 1) {
                this.moveHeroStep();
            }
        }
    }

    /**
     * Mirror of stepUp for moving right: standing frame 3, walking frame 7, sliding up or down
     * around a blocked tile to the right.
     */
    public void stepRight() {
        if (!this.isNpcFreeAt(this.player.getOffsetX() + 1, this.player.getOffsetY())) {
            this.player.setFrameIfValid(3);
            this.setAction(1);
            if (BaseCanvas.touchScriptType == 1) {
                this.moveHeroStep();
            }
        } else if (this.isWalkable(this.player.getOffsetX() + 1, this.player.getOffsetY())) {
            this.player.updateTarget(this.player.getOriginX(), this.player.getOriginY());
            this.player.moveNext(this.player.getOffsetX(), this.player.getOffsetY());
            this.player.setFrameIfValid(7);
            this.player.setOffset(this.player.getOffsetX() + 1, this.player.getOffsetY());
            this.player.setTarget(this.player.getOriginX() + Sprite.defaultWidth, this.player.getOriginY());
            this.setAction(2);
        } else if (this.isWalkable(this.player.getOffsetX() + 1, this.player.getOffsetY() - 1) && this.isWalkable(this.player.getOffsetX() + 1, this.player.getOffsetY() + 1)) {
            final int frame = this.player.getFrame();
            if (frame != 7) {
                this.player.setFrameIfValid(3);
                if (BaseCanvas.touchScriptType == 1) {
                    this.moveHeroStep();
                }
            }
        } else if (!this.canMoveTo(this.player.getOffsetX() + 1, this.player.getOffsetY()) && this.isWalkable(this.player.getOffsetX(), this.player.getOffsetY() - 1) && this.isWalkable(this.player.getOffsetX() + 1, this.player.getOffsetY() - 1)) {
            this.stepUp();
        } else if (!this.canMoveTo(this.player.getOffsetX() + 1, this.player.getOffsetY()) && this.isWalkable(this.player.getOffsetX(), this.player.getOffsetY() + 1) && this.isWalkable(this.player.getOffsetX() + 1, this.player.getOffsetY() + 1)) {
            this.stepDown();
        } else {
            this.player.setFrameIfValid(3);
            this.setAction(1);
            if (BaseCanvas.touchScriptType == 1) {
                this.moveHeroStep();
            }
        }
    }

    /**
     * Draws the top and bottom curtain bars, then grows them by one frame's amount. Phase 0 grows
     * top by movieSpeed and bottom by movieFrames until they reach movieStartY and movieStartX;
     * phase 2 grows both by 5 up to half the screen height. Reaching either end releases
     * pendingScript, which must be set at that moment, and moves to the next phase.
     */
    public void renderCurtain(final ScreenGraphics graphics) {
        graphics.setColor(-16704724);
        graphics.fillRectAlpha(0, 0, MainGame.screenWidth2, this.curtainTop);
        graphics.fillRectAlpha(0, MainGame.screenHeight2 - this.curtainBottom, MainGame.screenWidth2, this.curtainBottom);
        // Enough copies of the edge images to cover the width, one extra for a partial tile: a
        // 240-pixel screen with 64-pixel images draws 240 / 64 + 1 = 4 copies.
        for (int width = MainGame.screenWidth2 / UiResources.movie1Image.getWidth(), i = 0; i < width + 1; ++i) {
            graphics.drawImage(UiResources.movie1Image, i * UiResources.movie1Image.getWidth(), -UiResources.movie1Image.getHeight() + 4 + this.curtainTop, 4 | 0x10);
            graphics.drawImage(UiResources.movie2Image, i * UiResources.movie2Image.getWidth(), MainGame.screenHeight2 - 4 - this.curtainBottom, 4 | 0x10);
        }
        if (this.curtainState == 0) {
            this.curtainTop += MainGame.movieSpeed;
            this.curtainBottom += MainGame.movieFrames;
            if (this.curtainTop >= MainGame.movieStartY) {
                this.curtainTop = MainGame.movieStartY;
            }
            if (this.curtainBottom >= MainGame.movieStartX) {
                this.curtainBottom = MainGame.movieStartX;
            }
            if (this.curtainTop == MainGame.movieStartY && this.curtainBottom == MainGame.movieStartX) {
                this.pendingScript.setFinished(true);
                this.curtainState = 1;
            }
        } else if (this.curtainState == 2) {
            this.curtainTop += 5;
            this.curtainBottom += 5;
            if (this.curtainTop >= MainGame.screenHeight2 / 2) {
                this.curtainTop = MainGame.screenHeight2 / 2;
            }
            if (this.curtainBottom >= MainGame.screenHeight2 / 2) {
                this.curtainBottom = MainGame.screenHeight2 / 2;
            }
            if (this.curtainTop == MainGame.screenHeight2 / 2 && this.curtainBottom == MainGame.screenHeight2 / 2) {
                this.pendingScript.setFinished(true);
                this.curtainState = 3;
            }
        }
    }

    /**
     * Draws a letterbox text box: 68-pixel bars plus fade growth, the background image, falling
     * particles and the text revealed character by character. Once the text is finished the bars
     * grow 5 pixels a frame; at 100 each it releases pendingScript, switches to screen 2 and
     * resets all text and particle state for the next use.
     */
    public void renderTextBox(final ScreenGraphics graphics, final String text, final int x, final int y, final int columnStep, final int color) {
        final int barHeight = 68;
        graphics.setColor(-16704724);
        graphics.drawImage(UiResources.backgroundImage, 0, barHeight, 0x10 | 4);
        graphics.fillRectAlpha(0, 0, MainGame.screenWidth2, barHeight + this.fadeTop);
        graphics.fillRectAlpha(0, MainGame.screenHeight2 - barHeight - this.fadeBottom, MainGame.screenWidth2, barHeight + this.fadeBottom);
        for (int width = MainGame.screenWidth2 / UiResources.movie1Image.getWidth(), i = 0; i < width + 1; ++i) {
            graphics.drawImage(UiResources.movie1Image, i * UiResources.movie1Image.getWidth(), barHeight - UiResources.movie1Image.getHeight() + 4 + this.fadeTop, 4 | 0x10);
            graphics.drawImage(UiResources.movie2Image, i * UiResources.movie2Image.getWidth(), MainGame.screenHeight2 - barHeight - 4 - this.fadeBottom, 4 | 0x10);
        }
        if (this.textFinished) {
            this.fadeBottom += 5;
            this.fadeTop += 5;
        }
        if (this.fadeBottom >= 100 && this.fadeTop >= 100) {
            this.pendingScript.setFinished(true);
            MainGame.setCurrentScreen(2);
            UiResources.backgroundImage = null;
            this.frameTick = 0;
            this.spawnTimer = 0;
            this.visibleChars = 0;
            this.snowing = false;
            MapScene.fengYeSprite = null;
            this.textFinished = false;
            this.fadeBottom = 0;
            this.fadeTop = 0;
        }
        if (MapScene.particles.size() > 0) {
            for (int index = 0; index < MapScene.particles.size(); ++index) {
                final Particle particle = (Particle) MapScene.particles.elementAt(index);
                particle.paint(graphics);
            }
        }
        if (!this.textFinished) {
            graphics.setColor(color);
            this.textChars = text.toCharArray();
            int line = 0;
            int column = 0;
            // Text runs in vertical columns. Each "/" starts a new column columnStep to the left,
            // and characters step down by lineHeight starting one line below y. Example: "ab/c"
            // puts a and b at x and c at x minus columnStep.
            for (int k = 0; k < this.visibleChars; ++k) {
                // The line count rises before drawing, so the first character of each column is
                // drawn one line below y.
                if (String.valueOf(this.textChars[k]).equals("/")) {
                    ++column;
                    line = 0;
                } else {
                    ++line;
                }
                if (!String.valueOf(this.textChars[k]).equals("/")) {
                    graphics.drawChar(this.textChars[k], x - column * columnStep, y + line * MainGame.lineHeight, 0x10 | 4);
                }
            }
        }
        // Once every character is visible a continue prompt is drawn at the bottom centre of the
        // screen.
        if (this.visibleChars == this.textChars.length) {
            graphics.setColor(-1);
            graphics.drawString("按确定键或5键继续", MainGame.screenWidth2 / 2, MainGame.screenHeight2, 0x20 | 0x01);
        }
    }

    /**
     * Advances the text box animation by one frame: moves particles and drops those more than 25
     * pixels below the screen, reveals one more character every fourth call, spawns particles
     * every 70 calls, and marks the text finished when a continue key is pressed with the whole
     * text shown.
     */
    public void updateEffects() {
        if (MapScene.particles.size() > 0) {
            for (int i = 0; i < MapScene.particles.size(); ++i) {
                final Particle particle = (Particle) MapScene.particles.elementAt(i);
                particle.update();
                if (((Particle) MapScene.particles.elementAt(i)).posY >= MainGame.screenHeight2 + 25) {
                    MapScene.particles.removeElement(MapScene.particles.elementAt(i));
                }
            }
        }
        // frameTick counts 1, 2, 3, 4 and reveals on the fourth call, so a 10-character text takes
        // 40 calls to show in full.
        if (++this.frameTick > 3) {
            ++this.visibleChars;
            this.frameTick = 0;
        }
        if (++this.spawnTimer % 70 == 0) {
            this.snowing = true;
            this.spawnSnow(GameUtils.randomRange(1, 1));
            this.spawnTimer = 0;
        }
        if (this.textChars != null) {
            if (this.visibleChars >= this.textChars.length) {
                this.visibleChars = this.textChars.length;
            }
            // The continue keys count only once the whole text is visible, so an early press does
            // not skip the reveal.
            if (this.visibleChars == this.textChars.length && (BaseCanvas.isPressed(131072) || BaseCanvas.isPressed(64))) {
                this.textFinished = true;
            }
        }
    }

    /**
     * Each particle gets a random X between 25 and 185, speed 1, and a random style of 0 or 1;
     * style 0 sets direction 3, style 1 direction 2. With snowing set, particles start 10 to 15
     * pixels above the screen; otherwise at a random multiple of the loop index, so the first one
     * starts at 0.
     */
    public void spawnSnow(final int count) {
        for (int i = 0; i < count; ++i) {
            final Particle particle = new Particle();
            MapScene.fengYeSprite = loadSprite("/picture/fengYe.sprite", "/picture/fengYe.png");
            particle.setSprite(MapScene.fengYeSprite);
            int direction = 2;
            particle.setSpeed(1);
            final int x = GameUtils.randomRange(25, 185);
            int y;
            if (!this.snowing) {
                y = GameUtils.randomRange(20, 200) * i;
            } else {
                y = -GameUtils.randomRange(10, 15);
            }
            particle.setPosition(x, y);
            particle.setPosition2(x, y);
            final int style = GameUtils.randomRange(0, 1);
            if (style == 0) {
                direction = 3;
            }
            particle.direction = direction;
            particle.setStyle(style);
            MapScene.particles.addElement(particle);
        }
    }

    /**
     * Player tile for the MapBounds interface; 0 on both axes when there is no player.
     */
    public int getColumn() {
        if (this.player != null) {
            return this.player.getOffsetX();
        }
        return 0;
    }

    public int getRow() {
        if (this.player != null) {
            return this.player.getOffsetY();
        }
        return 0;
    }

    /**
     * Entries are requested as image then sprite. If the store is missing or reading fails, both
     * byte arrays stay null when Overlay is built.
     */
    public static Overlay loadSprite(final String spritePath, final String imagePath) {
        byte[] imageData = null;
        byte[] spriteData = null;
        final String[] array = new String[2];
        array[0] = imagePath;
        array[1] = spritePath;
        try {
            final ArchiveReader open = ArchiveReader.open(ArchiveReader.resourcePath);
            byte[][] entries = new byte[2][0];
            if (open != null) {
                final byte[][] read = open.readEntries(array);
                if (read != null) {
                    entries = read;
                }
                imageData = entries[0];
                spriteData = entries[1];
                open.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new Overlay(spritePath, imagePath, spriteData, imageData);
    }

    /**
     * Reports finished whenever the player is not flying.
     */
    public boolean isFinished() {
        return !Settings.isFlying();
    }

    // Draws the countdown timer; when it runs out, the escape-failed script is started.
    public void render(ScreenGraphics g, int iTimeNum, int x, int y, int width, int height, int textX, int textY) {
        int iTimeHour = 0;
        int iTimeMinute;
        int iInitSecond = iTimeNum;
        // Every 10 calls take one second off the starting value: with iTimeNum 90 and frameCount
        // 250, 90 - 25 leaves 65 seconds.
        MapScene.remainingTime = iInitSecond - MapScene.frameCount++ / 10;
        int iNowSecond = MapScene.remainingTime;
        // Above 60 seconds, iTimeHour holds whole minutes and iTimeMinute the leftover seconds; at
        // 60 or less all the time goes to iTimeMinute.
        if (iInitSecond > 60) {
            if (iInitSecond / 60 == 0) {
                iTimeHour = (iNowSecond / 60) - 1;
                iTimeMinute = 60;
            } else {
                iTimeHour = iNowSecond / 60;
                iTimeMinute = iNowSecond % 60;
            }
        } else {
            iTimeMinute = iNowSecond;
        }
        // When time runs out the timer flag is cleared, any battle screen is left for screen 2 and
        // a fixed script is loaded through MainGame.engine with this scene as host and started at
        // main.
        if (MapScene.remainingTime <= 0) {
            MainGame.mapTimerOn = false;
            if (MainGame.battleScene != null) {
                MainGame.setCurrentScreen(2);
                SkillController.turnIndex = 0;
                MainGame.battleScene = null;
            }
            MainGame.currentScript = null;
            MainGame.currentScript = MainGame.engine.load("/ceshi/taopao.s", this);//加载脚本
            MainGame.clearScriptState(MainGame.currentScript);
            MainGame.currentScript.runScript("main", false);
        }
        UiResources.fillRectColor(g, -13168380, x, y, width, height);
        UiResources.frameBoxB.paintByStyle(g, x, y, width, height);
        // Each field is split into tens and units digits: 65 seconds gives 1 and 5, drawn as 0,
        // 1:, 0 and 5 at offsets 0, 15, 40 and 55 from textX.
        int TimeHour = iTimeHour / 10;
        int Timep = iTimeHour % 10;
        int TimeMinute = (iTimeMinute / 10);
        int TimeMS = iTimeMinute % 10;

        UiResources.drawImageText(g, UiResources.loseBloodImage, String.valueOf(TimeHour), textX, textY, 14, 14);
        UiResources.drawImageText(g, UiResources.loseBloodImage, (new StringBuffer()).append(String.valueOf(Timep)).append(":").toString(), textX + 15, textY, 14, 14);
        UiResources.drawImageText(g, UiResources.loseBloodImage, String.valueOf(TimeMinute), textX + 40, textY, 14, 14);
        UiResources.drawImageText(g, UiResources.loseBloodImage, String.valueOf(TimeMS), textX + 55, textY, 14, 14);
    }

}
