package unnamed;

import java.util.Vector;

public final class OptionMenu implements Dispatcher
{
    private static int menuEventId;
    private SkinBorder inputHandler;
    public int state;
    public View view;
    private int menuX;
    private int menuY;
    private int selectedIndex;
    private Vector options;
    private int itemHeight;
    private int itemSpacing;
    private int fontColor;
    private MenuItem[] items;

    static {
        OptionMenu.menuEventId = 3;
    }

    public OptionMenu() {
        this.options = new Vector();
        this.view = new View();
        this.view.setListener(this);
        this.view.setEventId(OptionMenu.menuEventId);
    }

    public void setFontColor(final int fontColor) {
        this.fontColor = fontColor;
    }

    public boolean isDone() {
        if (this.state == 2) {
            return true;
        }
        return false;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setInputHandler(final SkinBorder inputHandler) {
        this.inputHandler = inputHandler;
    }

    public void setItemHeight(final int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setItemSpacing(final int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    public void setPosition(final int menuX, final int menuY) {
        this.menuX = menuX;
        this.menuY = menuY;
    }

    public void addOption(final String option) {
        this.options.addElement(option);
    }

    public void reset() {
        this.options.removeAllElements();
        this.view = null;
        this.view = new View();
        this.state = 0;
    }

    public void parseOptions(final String text) {
        final char[] charArray = text.toCharArray();
        // options are separated by the \u0007 character
        for (int length = charArray.length, start = 0, i = 0; i < length; ++i) {
            if (charArray[i] == '\u0007') {
                if (i > start) {
                    this.addOption(new String(charArray, start, i - start));
                }
                start = i + 1;
            }
            else if (i == length - 1) {
                this.addOption(new String(charArray, start, charArray.length - start));
            }
        }
        this.layoutItems();
    }

    public void attachView() {
        View.current = this.view;
    }

    public void layoutItems() {
        final int size = this.options.size();
        this.view.setPosition(this.menuX, this.menuY, 0, 0);
        this.view.setEventId(OptionMenu.menuEventId);
        this.view.setListener(this);
        this.state = 1;
        this.items = new MenuItem[size];
        for (int i = 0; i < size; ++i) {
            (this.items[i] = new MenuItem()).init(this.view, 0, 0, (0 - i) * this.itemSpacing, this.itemHeight, this.itemSpacing);
            this.items[i].setText((String)this.options.elementAt(i));
            this.items[i].setFontColor(this.fontColor);
            this.items[i].setBorder(this.inputHandler);
            this.items[i].setIndex(i);
        }
        this.items[0].select();
    }

    public void draw(final ScreenGraphics screenGraphics) {
        if (this.state == 1) {
            this.view.draw(screenGraphics);
        }
    }

    public void dispatch(final int eventId, final int type, final int code, final int selectedIndex, final String text, final Object source) {
        if (eventId == OptionMenu.menuEventId) {
            if (type == 1) {
                if (code == 3) {
                    if (selectedIndex < this.items.length - 1) {
                        this.items[selectedIndex + 1].select();
                    }
                    else {
                        this.items[0].select();
                    }
                }
                else if (code == 2) {
                    if (selectedIndex > 0) {
                        this.items[selectedIndex - 1].select();
                    }
                    else {
                        this.items[this.items.length - 1].select();
                    }
                }
            }
            else if (type == 2) {
                this.selectedIndex = selectedIndex;
                this.state = 2;
            }
        }
    }
}
