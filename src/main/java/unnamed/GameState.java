/*
 * Holds the game's global script state in static arrays: strings, ints, role names, a colour
 * table, main labels, box flags and self labels. The array sizes are read from /config.ini when
 * the class loads, and reload rebuilds them the same way. Scripts reach the arrays through
 * handleCommand, which pops arguments from a DataStream and pushes results back onto it.
 */
package unnamed;

public final class GameState implements ScriptHost {


    public String getString(int index) { return strings[index]; }

    public int getInt(int index) { return ints[index]; }

    public String getRole(int index) { return roles[index]; }

    public static int getColor(int index) { return colors[index]; }

    /**
     * Dispatches on the method name, and a name that matches no branch leaves the stream
     * untouched. Getters pop an index and push the stored value.
     */
    public void handleCommand(DataStream stream, String method) {
        if(method.equals("getMainEventNum")) {
            stream.pushInt(mainEventNum);
        }
        else if(method.equals("setMainEventNum")) {
            mainEventNum = stream.popInt();
        }
        else if(method.equals("getMainLabel")) {
            int index = stream.popInt();
            System.out.println("index =" + index);
            stream.pushInt(mainLabels[index]);
        }
        else if(method.equals("setMainLabel")) {
            // Setters pop the value first and then the index, so a script must push the index
            // before the value. Pushing 5 and then 1 stores mainLabels[5] = 1.
            int value = stream.popInt();
            int index = stream.popInt();
            mainLabels[index] = value;
        }
        else if(method.equals("getMainLabel")) {
            int index = stream.popInt();
            stream.pushInt(mainLabels[index]);
        }
        else if(method.equals("getBoxLabel")) {
            int index = stream.popInt();
            stream.pushBoolean(boxLabels[index]);
        }
        else if(method.equals("setBoxLabel")) {
            boolean value = stream.popBoolean();
            int index = stream.popInt();
            boxLabels[index] = value;
        }
        else if(method.equals("getIntInformation")) {
            int index = stream.popInt();
            stream.pushInt(ints[index]);
        }
        else if(method.equals("setIntInformation")) {
            int value = stream.popInt();
            int index = stream.popInt();
            ints[index] = value;
        }
        else if(method.equals("setSelfLabel")) {
            int value = stream.popInt();
            int index = stream.popInt();
            selfLabels[index] = value;
        }
        else if(method.equals("getSelfLabel")) {
            int index = stream.popInt();
            stream.pushInt(selfLabels[index]);
        }
    }

    /**
     * Rebuilds every sized array and the colour table, so all string, int, label and flag values
     * are lost. mainEventNum and selfLabels keep their contents.
     */
    public static void reload() {
        String resourcePath = "/config.ini";

        byte[] content = new byte[0];
        // If the archive returns null, the config is parsed from zero bytes.
        byte[][] entries = ArchiveReader.loadEntries(new String[] {resourcePath});
        if (entries != null) {
            content = entries[0];
        }



        IniConfig config = new IniConfig(resourcePath, content);
        // Each size is looked up by key, with 10, 100, 20, 200 and 1000 passed as the getInt
        // defaults.
        strings = new String[config.getInt("STRING_SIZE", 10)];
        ints = new int[config.getInt("INT_SIZE", 100)];
        roles = new String[config.getInt("ROLE_SIZE", 20)];
        // Only role 0 gets a fixed name; the other roles start as null.
        roles[0] = "卫道";
        mainLabels = new int[config.getInt("MAIN_LABEL_SIZE", 200)];
        boxLabels = new boolean[config.getInt("BOX_LABEL_SIZE", 1000)];
        // getColor indexes this table, so valid indexes run from 0 to 7.
        colors = new int[8];
        colors[0] = ScreenGraphics.BLACK;
        colors[1] = ScreenGraphics.YELLOW;
        colors[2] = ScreenGraphics.RED;
        colors[3] = ScreenGraphics.GREEN;
        colors[4] = ScreenGraphics.PINK;
        colors[5] = -9291243;
        colors[6] = ScreenGraphics.BLUE;
        colors[7] = ScreenGraphics.WHITE;
    }



    public static void setMainEventNum(int mainEventNum) {
        GameState.mainEventNum = mainEventNum;
    }

    public static int getMainEventNum() {
        return mainEventNum;
    }

    public GameState() {
        // selfLabels is static, so each new GameState replaces the shared array with 100 fresh
        // zeros, and any labels set earlier are gone.
        selfLabels = new int[100];
    }

    // Static fields.
    private static int mainEventNum;
    public static String[] strings;
    public static int[] ints;
    public static String[] roles;
    public static int[] colors;
    public static int[] mainLabels;
    public static boolean[] boxLabels;
    public static int[] selfLabels;

    // Static initializer.
    static {
        // 读取配置文件.
        String resourcePath = "/config.ini";
        byte[] content = new byte[0];
        byte[][] entries = ArchiveReader.loadEntries(new String[] {resourcePath});
        if (entries != null) {
            content = entries[0];
        }

        // 解析配置文件.
        IniConfig config = new IniConfig(resourcePath, content);

        // 初始化全局数组.
        strings = new String[config.getInt("STRING_SIZE", 10)];
        ints = new int[config.getInt("INT_SIZE", 100)];
        roles = new String[config.getInt("ROLE_SIZE", 20)];
        roles[0] = "卫道";
        mainLabels = new int[config.getInt("MAIN_LABEL_SIZE", 200)];
        boxLabels = new boolean[config.getInt("BOX_LABEL_SIZE", 1000)];
        colors = new int[8];
        colors[0] = ScreenGraphics.BLACK;
        colors[1] = ScreenGraphics.YELLOW;
        colors[2] = ScreenGraphics.RED;
        colors[3] = ScreenGraphics.GREEN;
        colors[4] = ScreenGraphics.PINK;
        colors[5] = -9291243;
        colors[6] = ScreenGraphics.BLUE;
        colors[7] = ScreenGraphics.WHITE;

        // 初始化主要事件序号.
        GameState.mainEventNum = 0;
    }
}
