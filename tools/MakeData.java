import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Writes the game's binary data into src/main/resources from the plain definitions below:
 * script packs (.rc) holding compiled scripts (.s), tables (.db) and blank placeholder art (.png).
 * The scripts the engine tests run go to src/test/resources.
 * Run from the project root: java tools/MakeData.java
 */
public class MakeData {
    static final String OUT = "src/main/resources";
    static final String TEST_OUT = "src/test/resources";

    /** Script packs: pack path, then for each script its entry name and its source. */
    static final Map<String, Map<String, String[]>> PACKS = new LinkedHashMap<>();

    static void script(String path, String... source) {
        // "/x.s" lives in /ss.rc; "/dir/x.s" lives in /dir.rc (ScriptLoader.loadFromPack).
        int slash = path.indexOf('/', 1);
        String pack = slash < 0 ? "/ss.rc" : path.substring(0, slash) + ".rc";
        PACKS.computeIfAbsent(pack, k -> new LinkedHashMap<>()).put(path, source);
    }

    static void scripts() {
        // Each function starts with "name:"; "@label:" marks a jump target. A line is a command
        // "[$var =] [host.]command args", "set $var value", "goto @label",
        // "if a op b @label" or "end". Arguments are numbers, true/false, 'text' or $variables.
        script("/logo.s",
                "main:",
                "setLogoBgColor 0 0 0",
                "addPngLogo 0 1500 '/logo.png'",
                "selectMusic",
                "addPngLogo 1 1000 '/logo.png'",
                "end");
        script("/start.s",
                "main:",
                "addMainBack '/picture/mainBack.png' '/picture/mainBack.sprite'",
                "addMainMenu '/picture/mainMenu.png' '/picture/mainMenu.sprite'",
                "addMainButton",
                "end",
                "help:",
                "main.helpword '方向键或2、4、6、8键行走，走到人物面前便与他交谈。/n左软键或1键打开菜单，7键暂停。'",
                "help ''",
                "state 5",
                "end",
                "about:",
                "about '林风传 1.0/n一个手机角色扮演游戏。'",
                "state 6",
                "end",
                "moreGame:",
                "more false 'http://localhost/'",
                "end");
    }

    /** Scripts of the engine tests: their commands go to the test's hosts. */
    static void testScripts() {
        script("/test/engine.s",
                "main:",
                "$r = ask 1 'two' true",
                "if $r == 7 @seven",
                "note 'other'",
                "end",
                "@seven:",
                "named.pair 3 4",
                "park",
                "note 'resumed'",
                "temp.callScript '/test/sub.s'",
                "note 'back'",
                "end");
        script("/test/sub.s",
                "main:",
                "named.note 'sub'",
                "temp.returnScript",
                "end");
    }

    static void tables() throws IOException {
        // Column 0 is the key. allRole.db: key (read as coins), name, HP, experience, bars and
        // critical, strength and defence, resist and bonus damage, speed magic luck, agility
        // attack evasion, turn order, skill cooldown and range, skill max, max MP.
        table("/allRole.db",
                new String[] {"101", "林风", "120", "100", "10", "12", "8", "6", "9", "1", "1", "5", "40"});
    }

    static void images() throws IOException {
        png("/logo.png", 120, 60, 0x3060A0);
        png("/logo_5.png", 120, 60, 0x3060A0);
        png("/picture/kuang.png", 24, 24, 0xC8A050);
        // The pictures UiResources loads; strips of cells are cut by clip rectangles.
        png("/picture/sure.png", 30, 16, 0x40A040);
        png("/picture/cancel.png", 30, 16, 0xA04040);
        png("/picture/movie1.png", 240, 24, 0x202020);
        png("/picture/movie2.png", 240, 24, 0x202020);
        png("/picture/selecFrame.png", 36, 36, 0xE0E040);
        for (int i = 1; i <= 5; i++) {
            png("/picture/" + i + ".png", 32, 32, 0x8080C0);
        }
        png("/picture/biaoti.png", 100, 20, 0x604020);
        png("/picture/nameFrame.png", 40, 16, 0x604020);
        png("/picture/lvFrame.png", 40, 16, 0x604020);
        png("/picture/hmFrame.png", 40, 30, 0x604020);
        png("/picture/HP.png", 70, 7, 0xD03030);
        png("/picture/MP.png", 70, 7, 0x3050D0);
        png("/picture/zi1.png", 25, 13 * 20, 0xE0C080);
        png("/picture/zi2.png", 25, 13 * 20, 0xE0C080);
        png("/picture/zi3.png", 37, 13 * 20, 0xE0C080);
        png("/picture/shuzi1.png", 6 * 10, 7, 0xFFFFFF);
        png("/picture/shuzi2.png", 6 * 10, 7, 0xFFFFFF);
        png("/picture/baoshi.png", 14, 14, 0x40C0C0);
        png("/picture/money.png", 14, 14, 0xE0C040);
        png("/picture/skillBack.png", 220, 120, 0x403020);
        png("/picture/skillZi.png", 40, 16 * 12, 0xE0C080);
        png("/picture/skillSelect.png", 40, 16, 0xE0E040);
        png("/picture/skilled.png", 16, 16, 0x40C040);
        png("/picture/equip.png", 23 * 8, 19, 0xA08060);
        png("/picture/blueKuang.png", 12, 12, 0x4060E0);
        png("/picture/deal.png", 24 * 10, 11, 0xA08060);
        png("/picture/actorName.png", 35 * 15, 13 * 15, 0xE0C080);
        png("/picture/changtiao1.png", 200, 18, 0x806040);
        png("/picture/changtiao2.png", 200, 18, 0xA08060);
        png("/picture/sign.png", 12 * 2, 12, 0xE0E0E0);
        png("/picture/sound1.png", 100, 110, 0x40C040);
        png("/picture/sound2.png", 100, 110, 0x305030);
        png("/picture/yellowArrow.png", 7, 8, 0xE0E040);
        png("/picture/loseBlood.png", 8 * 10, 10, 0xE04040);
        png("/picture/jindu.png", 150, 12, 0x40A040);
        png("/picture/word.png", 150, 16, 0xE0E0E0);
        sprite("/picture/shuangArrow", 12, 8, 0xE0E040, 1, -6, -4);
        // The pause menu: 8 entries; each action shows the entry's box.
        sprite("/picture/menuMain", 48, 16, 0xC8A050, 8, -24, -16);
        // The title: a back picture and a menu whose action n shows the bar of entry n (0..6)
        // and action n + 7 the same bar pressed.
        sprite("/picture/mainBack", 240, 320, 0x283848, 1, -120, -320);
        int[][][] menu = new int[14][][];
        for (int i = 0; i < 14; i++) {
            menu[i] = new int[][] {{0, 0, 120, 18, -60 + i / 7, -150 + 21 * (i % 7) + i / 7, 1}};
        }
        sprite("/picture/mainMenu.sprite", "/picture/mainMenu.png", 120, 150, 0x8C6E3C, menu);
    }

    /** A model of actions with one frame each, the whole picture drawn at the offset. */
    static void sprite(String name, int width, int height, int rgb, int actions, int offsetX, int offsetY)
            throws IOException {
        int[][][] frames = new int[actions][][];
        for (int a = 0; a < actions; a++) {
            frames[a] = new int[][] {{0, 0, width, height, offsetX, offsetY, 1}};
        }
        sprite(name + ".sprite", name + ".png", width, height, rgb, frames);
    }

    /** The .sprite layout Overlay reads: per action its frames (source x, y, w, h, offset x, y, ticks). */
    static void sprite(String path, String pngPath, int width, int height, int rgb, int[][][] actions)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(actions.length);
        for (int[][] frames : actions) {
            out.writeShort(frames.length);
            for (int[] frame : frames) {
                for (int v : frame) {
                    out.writeShort(v);
                }
            }
        }
        write(OUT + path, bytes.toByteArray());
        png(pngPath, width, height, rgb);
    }

    public static void main(String[] args) throws IOException {
        scripts();
        writePacks(OUT);
        testScripts();
        writePacks(TEST_OUT);
        tables();
        images();
    }

    static void writePacks(String out) throws IOException {
        for (Map.Entry<String, Map<String, String[]>> pack : PACKS.entrySet()) {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            for (Map.Entry<String, String[]> s : pack.getValue().entrySet()) {
                entries.put(s.getKey(), compile(s.getKey(), s.getValue()));
            }
            write(out + pack.getKey(), pack(entries));
        }
        PACKS.clear();
    }

    // ---- script compiler: the layout ScriptLoader reads, the instructions DataStream runs ----

    static final int CALL = 1, SET = 2, GOTO = 3, IF = 4, END = 5;
    static final List<String> OPS = List.of("==", "!=", "<", ">", "<=", ">=");

    static byte[] compile(String path, String[] source) throws IOException {
        List<String> vars = new ArrayList<>();
        Map<String, List<String>> functions = new LinkedHashMap<>();
        List<String> body = null;
        for (String line : source) {
            line = line.trim();
            if (line.endsWith(":") && !line.startsWith("@")) {
                functions.put(line.substring(0, line.length() - 1), body = new ArrayList<>());
            } else if (!line.isEmpty()) {
                body.add(line);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        List<byte[][]> code = new ArrayList<>();
        for (Map.Entry<String, List<String>> f : functions.entrySet()) {
            code.add(function(path, f.getValue(), vars));
        }
        out.writeInt(0); // imported scripts
        out.writeInt(vars.size());
        for (String v : vars) {
            out.writeUTF(v);
            out.writeInt(0);
        }
        out.writeInt(0); // global flags
        out.writeInt(0); // names
        out.writeInt(0); // texts
        out.writeInt(functions.size());
        int i = 0;
        for (String name : functions.keySet()) {
            out.writeUTF(name);
            out.writeInt(i);
            byte[][] chunks = code.get(i++);
            out.writeInt(chunks.length);
            for (byte[] chunk : chunks) {
                out.writeInt(chunk.length);
                out.write(chunk);
            }
        }
        return bytes.toByteArray();
    }

    /** One chunk an instruction; jumps name the chunk index of their label. */
    static byte[][] function(String path, List<String> lines, List<String> vars) throws IOException {
        Map<String, Integer> labels = new LinkedHashMap<>();
        List<String> code = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("@") && line.endsWith(":")) {
                labels.put(line.substring(0, line.length() - 1), code.size());
            } else {
                code.add(line);
            }
        }
        byte[][] chunks = new byte[code.size()][];
        for (int i = 0; i < chunks.length; i++) {
            List<String> t = tokens(code.get(i));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            String op = t.get(0);
            if (op.equals("end")) {
                out.writeByte(END);
            } else if (op.equals("goto")) {
                out.writeByte(GOTO);
                out.writeShort(label(path, labels, t.get(1)));
            } else if (op.equals("set")) {
                out.writeByte(SET);
                out.writeShort(var(vars, t.get(1)));
                arg(out, vars, t.get(2));
            } else if (op.equals("if")) {
                out.writeByte(IF);
                arg(out, vars, t.get(1));
                out.writeByte(OPS.indexOf(t.get(2)));
                arg(out, vars, t.get(3));
                out.writeShort(label(path, labels, t.get(4)));
            } else {
                int result = -1;
                if (t.size() > 2 && t.get(1).equals("=")) {
                    result = var(vars, op);
                    t = t.subList(2, t.size());
                }
                String command = t.get(0);
                int dot = command.indexOf('.');
                out.writeByte(CALL);
                out.writeUTF(dot < 0 ? "" : command.substring(0, dot));
                out.writeUTF(command.substring(dot + 1));
                out.writeByte(t.size() - 1);
                for (String a : t.subList(1, t.size())) {
                    arg(out, vars, a);
                }
                out.writeShort(result);
            }
            chunks[i] = bytes.toByteArray();
        }
        return chunks;
    }

    static int label(String path, Map<String, Integer> labels, String name) {
        Integer at = labels.get(name);
        if (at == null) {
            throw new IllegalArgumentException(path + ": no label " + name);
        }
        return at;
    }

    static int var(List<String> vars, String name) {
        if (!vars.contains(name)) {
            vars.add(name);
        }
        return vars.indexOf(name);
    }

    static void arg(DataOutputStream out, List<String> vars, String a) throws IOException {
        if (a.startsWith("'")) {
            out.writeByte(2);
            out.writeUTF(a.substring(1, a.length() - 1));
        } else if (a.startsWith("$")) {
            out.writeByte(3);
            out.writeShort(var(vars, a));
        } else if (a.equals("true") || a.equals("false")) {
            out.writeByte(1);
            out.writeBoolean(a.equals("true"));
        } else {
            out.writeByte(0);
            out.writeInt(Integer.parseInt(a));
        }
    }

    static List<String> tokens(String line) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < line.length();) {
            char c = line.charAt(i);
            if (c == ' ') {
                i++;
            } else if (c == '\'') {
                int end = line.indexOf('\'', i + 1);
                t.add(line.substring(i, end + 1));
                i = end + 1;
            } else {
                int end = line.indexOf(' ', i);
                end = end < 0 ? line.length() : end;
                t.add(line.substring(i, end));
                i = end;
            }
        }
        return t;
    }

    // ---- .rc pack, the layout ArchiveReader reads ----

    static byte[] pack(Map<String, byte[]> entries) throws IOException {
        int n = entries.size();
        int[] hashes = new int[n];
        byte[][] data = new byte[n][];
        boolean[] used = new boolean[n];
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            int hash = e.getKey().toUpperCase().hashCode();
            int slot = (hash & 0x7FFFFFFF) % n;
            while (used[slot]) {
                slot = (slot + 1) % n;
            }
            used[slot] = true;
            hashes[slot] = hash;
            data[slot] = e.getValue();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0x5243);
        out.writeByte(1);
        out.writeByte(1);
        out.writeInt(16);
        out.writeInt(16 + 4 * n);
        out.writeInt(n);
        for (int h : hashes) {
            out.writeInt(h);
        }
        int offset = 0;
        for (byte[] d : data) {
            out.writeInt(offset);
            out.writeInt(d.length);
            out.writeInt(0);
            offset += d.length;
        }
        for (byte[] d : data) {
            out.write(d);
        }
        return bytes.toByteArray();
    }

    // ---- .db table, the layout TableFile reads: every column a string, column 0 the key ----

    static void table(String path, String[]... rows) throws IOException {
        int columns = rows[0].length;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0x4442);
        out.writeByte(1);
        out.writeByte(1);
        out.writeInt(0);
        out.writeByte(0);
        out.writeByte(columns);
        out.writeShort(rows.length);
        for (int c = 0; c < columns; c++) {
            out.writeByte(4);
            utf16(out, "c" + c);
        }
        for (String[] row : rows) {
            for (String cell : row) {
                utf16(out, cell);
            }
        }
        write(OUT + path, bytes.toByteArray());
    }

    static void utf16(DataOutputStream out, String s) throws IOException {
        out.writeShort(s.length() * 2);
        out.writeChars(s);
    }

    // ---- placeholder art ----

    static void png(String path, int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        write(OUT + path, bytes.toByteArray());
    }

    static void write(String path, byte[] data) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
