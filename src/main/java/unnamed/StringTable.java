/*
 * Looks up rows of a table file by key and returns one cell or a range of cells, keeping only the
 * most recently used file loaded in static fields. A request for a different path drops the cached
 * table, so the lookup reloads it.
 */
package unnamed;

/**
 *字符串表 负责加载字符串
 */
public class StringTable {

    public static TableFile textBundle;
    static String bundleName;

    /**
     * Returns null when the key has no row, when the load fails or when column is outside the row,
     * since any exception is caught here.
     */
    public static String getString(String filePath, String key, int column){
        String text = null;
        if(bundleName != null && !bundleName.equals(filePath)){
            textBundle = null;
        }
        try {
            if(textBundle == null){
                // The path is recorded before loading; if the load throws, textBundle stays null
                // and the next call tries again.
                bundleName = filePath;
                textBundle = TableFile.load(filePath);
            }
            if( textBundle != null){
                String[] value = textBundle.getRowByKey(key);
                if(value != null){
                    text = value[column];
                }
            }
        }
        catch (Exception ex){
            text = null;
        }
        return text;
    }

    /**
     * Copies cells indexFrom through indexTo inclusive, so 2 to 4 gives three cells. indexTo must
     * be at least indexFrom-1 because the array is sized first, and an index beyond the row throws
     * out of this method because the copy runs outside the try.
     */
    public static String[] getStrings(String filePath, String key, int indexFrom, int indexTo){
        String[] strings = null;
        String[] subStrings = new String[indexTo - indexFrom + 1];
        if(filePath != null && key != null){
            if(bundleName != null && !bundleName.equals(filePath)){
                textBundle = null;
            }
            try {
                if(textBundle == null){
                    bundleName = filePath;
                    textBundle = TableFile.load(filePath);
                }
                if(textBundle != null){
                    strings = textBundle.getRowByKey(key);
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            if(strings != null){
                for(int i = indexFrom; i <= indexTo; i++){
                    subStrings[i - indexFrom] = strings[i];
                }
                return subStrings;
            }
            else {
                return null;
            }

        }
        else {
            return null;
        }
    }
}
