/*
 * Loads /picture/<id>.png through GameUtils, so id 7 reads /picture/7.png; id 0 means no picture
 * and returns null.
 */
package unnamed;

public class PictureLoader {
    public static GameImage loadPicture(int id) {
        Object result = null;
        if (id == 0) {
            return null;
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append("/picture/");
            buffer.append(id);
            buffer.append(".png");
            String path = buffer.toString();
            return GameUtils.loadImage(path);
        }
    }
}
