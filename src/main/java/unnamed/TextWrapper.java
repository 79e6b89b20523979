/*
 * Draws text in lines that fit a given width in MainGame's default font, breaking at newlines or
 * before the first character that overflows the width.
 */
package unnamed;

/**
 * Utility for wrapping and rendering multi-line text.
 */
public class TextWrapper {

    /**
     * Returns the offset to cut at: one past a newline, the index of the character that pushes the
     * width over availableWidth, or 0 when the whole text fits.
     */
    public static int findLineBreak(String text, int availableWidth) {
        int requiredWidth = 0;
        for(int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if(ch == '\n') {
                return i + 1;
            }
            int w = MainGame.defaultFont.charWidth(ch);
            requiredWidth += w;
            if(requiredWidth > availableWidth) {
                return i;
            }
        }
        return 0;
    }

    public static void drawWrappedText(ScreenGraphics g, String str, int maxWidth, int x, int y) {
        int offset;
        g.setColor(-1);
        while(true) {
            offset = findLineBreak(str, maxWidth);
            if(offset == 0){
                break;
            }
            String line;
            // When the cut comes after a newline, the newline is dropped from the drawn line.
            if(str.charAt(offset - 1) == '\n') {
                line = str.substring(0, offset - 1);
            }
            else {
                line = str.substring(0, offset);
            }

            g.drawString(line, x, y, 0);
            str = str.substring(offset, str.length());
            y += MainGame.defaultFont.getHeight();
        }
        // The remaining text, which fits, is drawn last on its own line.
        g.drawString(str, x, y, 0);
    }
}
