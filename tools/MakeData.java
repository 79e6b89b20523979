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
                "addPngLogo 1 1500 '/logo.png'",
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
