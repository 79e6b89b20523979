/*
 * Keeps an ordered list of Actor items with one selected item and a cursor index, and paints them
 * according to mode. moveUp and moveDown step the cursor one item and scroll a window of
 * visibleCount rows that starts at topIndex. scrollForward and scrollBackward step by button code
 * and page a longer list in fixed steps, shifting every actor through Actor.setGlobalOffset. Each
 * move goes through setSelected, so the new item is activated before it becomes selected.
 * lastIndex and visibleCount are public and are not set in this class. lastIndex is used as an
 * item index, so it must stay below items.size().
 */
package unnamed;

import java.util.Vector;

public abstract class ListMenu {

    public Vector items = new Vector();
    protected Actor selected;
    protected MenuListener listener;

    public void setListener(MenuListener callback) {
        this.listener = callback;
    }

    public void setSelected(Actor actor) {
        if(actor == null) {
            this.selected = null;
        }
        else {
            // Activation happens on every selection, including when the current item is selected
            // again.
            actor.activate();
            this.selected = actor;
        }

    }

    public int getSelectedIndex() {
        int i = 0;
        int result;
        while(i < this.items.size()) {
            // Returns 0 both for the first item and when nothing matches, which includes a null
            // selection.
            if(this.items.elementAt(i).equals(this.selected)) {
                result = i;
                return result;
            }

            ++i;
        }

        result = 0;
        return result;
    }

    public void addItem(Actor item) {

        // The item gets a back link to this menu before it joins the list.
        item.setMenu(this);
        this.items.addElement(item);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public abstract void drawText(int x, int y, int color, String text);

    public void paint(ScreenGraphics g) {
        switch(this.mode) {
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 15:
            case 18:
            case 22:
            case 23:
            case 26:
            case 30:
            case 33:
            case 36:
            case 999:
                // All other items are drawn first with renderAlt, and the selected one is drawn
                // last with renderCursor, so the cursor lands on top.
                int size = this.items.size();

                int k;
                for(k = 0; k < size; ++k) {
                    Actor item = (Actor)this.items.elementAt(k);
                    if(item != this.selected) {
                        item.renderAlt(g, this.mode);
                    }
                }

                if(this.selected != null) {
                    this.selected.renderCursor(g, this.mode);
                }

                g.resetClip();
                break;
            case 14:
            case 19:
            case 20:
            case 21:
            case 24:
            case 25:
            case 27:
            case 28:
            case 29:
            case 34:
            case 35:
                // Draws rows from topIndex up to topIndex+visibleCount-1, never past lastIndex-1,
                // each rowHeight below the previous one. With originY 40, rowHeight 20 and
                // topIndex 2, item 3 draws at y 60. Nothing is drawn while no item is selected.
                for(k = this.topIndex; k < this.topIndex + this.visibleCount && k <= this.lastIndex - 1; ++k) {
                    Actor item = (Actor)this.items.elementAt(k);
                    if(this.selected != null) {
                        if(item != this.selected) {
                            item.renderAltAt(g, this.originX, this.originY + (k - this.topIndex) * this.rowHeight, this.mode);
                        }
                        else {
                            item.renderAt(g, this.originX, this.originY + (k - this.topIndex) * this.rowHeight, this.mode);
                        }
                    }
                }
                break;
            case 31:
            case 32:
                // Same window as above, but each actor draws at its own position, moved up by the
                // rows the window has scrolled past (Actor.globalOffset).
                g.translate(0, Actor.globalOffset);
                for(k = this.topIndex; k < this.topIndex + this.visibleCount && k <= this.lastIndex - 1; ++k) {
                    if(this.lastIndex > this.visibleCount && this.cursor == this.visibleCount - 1) {
                        ;
                    }

                    Actor item = (Actor)this.items.elementAt(k);
                    if(this.selected != null) {
                        if(item != this.selected) {
                            item.renderAlt(g, this.mode);
                        }
                        else {
                            this.selected.renderCursor(g, this.mode);
                        }
                    }
                }
                // The translation is undone so that later drawing is not shifted.
                g.translate(0, -Actor.globalOffset);
                break;
            default:
                break;
        }

    }

    public void moveDown() {
        if(this.cursor < this.lastIndex) {
            this.cursor++;
            this.setSelected((Actor)this.items.elementAt(this.cursor));
            // The window follows the cursor one row at a time. With visibleCount 4 and topIndex 0,
            // moving the cursor to 4 gives 4-0 > 3, so topIndex becomes 1.
            if(this.cursor - this.topIndex > this.visibleCount - 1) {
                this.topIndex++;
            }
        }

    }

    public void moveUp() {
        // moveUp stops at 0, while moveDown can reach lastIndex itself.
        if(this.cursor > 0) {
            this.cursor--;
            this.setSelected((Actor)this.items.elementAt(this.cursor));
            if(this.cursor < this.topIndex) {
                this.topIndex = this.cursor;
            }
        }

    }

    public void scrollForward(int button, int buttonCount) {
        // The cursor only moves while it is at least two below lastIndex. Button 16896 adds two
        // and then clamps by the parity of the option count and by buttonCount. Button 65664 adds
        // one. Other codes leave the cursor as it is but still reselect the item.
        if(this.cursor < this.lastIndex - 1) {
            switch(button) {
                case 16896:
                    this.cursor += 2;
                    if((this.options.length % 2 == 0)) {
                        if((buttonCount == 0)) {
                            if(this.options.length > 2) {
                                // With six options and buttonCount 0, cursor 3 becomes 5, which is
                                // past 4, so it clamps to 4.
                                if(this.cursor > this.options.length - 2) {
                                    this.cursor = this.options.length - 2;
                                }
                            }
                            else {
                                this.cursor = this.options.length - 1;
                            }
                        }
                        else if((buttonCount == 1) && (this.cursor > this.options.length - 1)) {
                            this.cursor = this.options.length - 1;
                        }
                    }
                    else if((buttonCount == 0)) {
                        if(this.cursor > this.options.length - 1) {
                            this.cursor = this.options.length - 1;
                        }
                    }
                    else if((buttonCount == 1)) {
                        if(this.options.length > 2) {
                            if(this.cursor > this.options.length - 2) {
                                this.cursor = this.options.length - 2;
                            }
                        }
                        else {
                            this.cursor = this.options.length - 1;
                        }
                    }
                    break;
                case 65664:
                    this.cursor++;
                default:
            }

            this.setSelected((Actor)this.items.elementAt(this.cursor));
            // Lists longer than six items page in two fixed steps. A cursor of 6 or 7 shows the
            // list from item 2, shifted up one line; a cursor of 8 or more shows it from item 4,
            // shifted up two lines.
            if(this.items.size() > 6) {
                if(this.cursor > 5 && this.cursor < 8) {
                    this.topIndex = 2;
                    Actor.setGlobalOffset(-MainGame.lineHeight);
                }

                if(this.cursor > 7) {
                    this.topIndex = 4;
                    Actor.setGlobalOffset(-MainGame.lineHeight * 2);
                }
            }
        }

    }

    public void scrollBackward(int button, int buttonCount) {
        if(this.cursor > 0) {
            switch(button) {
                case 8200:
                    this.cursor -= 2;
                    // With buttonCount 0 the cursor stops at 0. With buttonCount 1 and more than
                    // one option, it stops at 1.
                    if(buttonCount == 0) {
                        if(this.cursor < 0) {
                            this.cursor = 0;
                        }
                    }
                    else if(buttonCount == 1 && this.options.length > 1 && this.cursor < 1) {
                        this.cursor = 1;
                    }
                    break;
                case 32800:
                    this.cursor--;
                    break;
            }

            this.setSelected((Actor)this.items.elementAt(this.cursor));
            if(this.items.size() > 6) {
                // Both checks run in turn. When topIndex is 4 and the cursor drops below 2,
                // topIndex passes through 2 and ends at 0 with no offset, all in one call.
                if(this.cursor < this.topIndex && this.topIndex == 4) {
                    this.topIndex = 2;
                    Actor.setGlobalOffset(-MainGame.lineHeight);
                }

                if(this.cursor < this.topIndex && this.topIndex == 2) {
                    this.topIndex = 0;
                    Actor.setGlobalOffset(0);
                }
            }
        }

    }

    public int mode;
    public int anchor;
    public int lastIndex;
    public int visibleCount;
    public int topIndex;
    public int cursor;
    public int originX;
    public int originY;
    public int rowHeight;
    public String[] options;
}
