/*
 * Reads a compiled script into in-memory tables, either from a packed archive or directly from a
 * class resource, using one binary layout. The tables hold strings, symbols with a value cell
 * each, global flags, names, texts, and functions made of byte chunks. After loading, each
 * string-table entry is registered with ResourceManager as a slot path. newRunner builds
 * DataStream runners carrying the script path, scene id and flags, and findFunction and
 * findCommandId look entries up by name.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class ScriptLoader
{
    /**
     * Shared by every loader, while loadedPath records per instance which pack it was opened from.
     */
    private static ArchiveReader archive;
    private DataInputStream dataStream;
    public ScriptSymbol[] symbolTable;
    public String scriptPath;
    public int sceneId;
    public int globalFlags;
    /**
     * Counts the runners created by newRunner.
     */
    private int instanceCount;
    public String[] stringTable;
    public ValueCache[] valueCells;
    private InputStream stream;
    public String[] nameTable;
    public String[] textTable;
    public ScriptFunction[] functionTable;
    private String loadedPath;

    public ScriptLoader() {
        this.instanceCount = 0;
        this.loadedPath = null;
    }

    /**
     * A path with no '/' after its first character is read from /ss.rc as is. Otherwise every
     * segment but the last forms the pack name plus .rc, and the entry is the last two segments.
     * If split yields data, town, intro, the pack is /data/town.rc and the entry is /town/intro.
     */
    public void loadFromPack(String scriptPath) {
        this.scriptPath = scriptPath;
        String packPath;
        if (scriptPath.indexOf(47, 1) == -1) {
            packPath = "/ss.rc";
        }
        else {
            final String[] split = GameUtils.split(scriptPath, '/');
            packPath = "";
            final int packSegments = split.length - 1;
            for (int i = 0; i < packSegments; ++i) {
                packPath += "/" + split[i];
            }
            packPath += ".rc";
            scriptPath = "/" + split[split.length - 2] + "/" + split[split.length - 1];
        }
        ByteArrayInputStream in = null;
        try {
            try {
                if (ScriptLoader.archive == null) {
                    ScriptLoader.archive = ArchiveReader.open(packPath);
                    this.loadedPath = packPath;
                }
                else if (this.loadedPath != packPath) {
                    ScriptLoader.archive = ArchiveReader.open(packPath);
                    this.loadedPath = packPath;
                }
                if (ScriptLoader.archive != null) {
                    final byte[] entry = ScriptLoader.archive.readEntry(scriptPath);
                    if (entry != null) {
                        System.out.println("ScriptName:" + scriptPath);
                        System.out.println(entry.length);
                    }
                    in = new ByteArrayInputStream(entry);
                    ScriptLoader.archive.close();
                    // The archive is closed, so the next load opens it again.
                    this.loadedPath = null;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            this.dataStream = new DataInputStream(in);
            // in is still null only when the archive could not be opened.
            if (in == null) {
                System.out.println("脚本" + scriptPath + "没有找到");
                return;
            }
            // Layout: a count, then UTF strings; a count, then a label and an int value per
            // symbol; an int of global flags; counted name and text string lists; then a count of
            // functions. Each function is a name, an int index and a chunk count, and each chunk
            // is an int length followed by that many bytes.
            int count = this.dataStream.readInt();
            int i;
            for (this.stringTable = new String[count], i = 0; i < count; ++i) {
                this.stringTable[i] = this.dataStream.readUTF();
            }
            final int symbolCount = this.dataStream.readInt();
            this.valueCells = new ValueCache[symbolCount];
            this.symbolTable = new ScriptSymbol[symbolCount];
            for (int j = 0; j < symbolCount; ++j) {
                // Each symbol gets its own value cell at the same index.
                this.valueCells[j] = new ValueCache();
                (this.symbolTable[j] = new ScriptSymbol(this)).label = this.dataStream.readUTF();
                this.symbolTable[j].value = this.dataStream.readInt();
            }
            this.globalFlags = this.dataStream.readInt();
            count = this.dataStream.readInt();
            this.nameTable = new String[count];
            for (i = 0; i < count; ++i) {
                this.nameTable[i] = this.dataStream.readUTF();
            }
            count = this.dataStream.readInt();
            this.textTable = new String[count];
            for (i = 0; i < count; ++i) {
                this.textTable[i] = this.dataStream.readUTF();
            }
            count = this.dataStream.readInt();
            this.functionTable = new ScriptFunction[count];
            for (i = 0; i < count; ++i) {
                this.functionTable[i] = new ScriptFunction();
                this.functionTable[i].name = this.dataStream.readUTF();
                this.functionTable[i].index = this.dataStream.readInt();
                final int chunkCount = this.dataStream.readInt();
                this.functionTable[i].data = new byte[chunkCount][];
                for (int k = 0; k < chunkCount; ++k) {
                    final int chunkLength = this.dataStream.readInt();
                    this.functionTable[i].data[k] = new byte[chunkLength];
                    for (int l = 0; l < chunkLength; ++l) {
                        this.functionTable[i].data[k][l] = this.dataStream.readByte();
                    }
                }
            }
            // Closing the stream and dropping the reader happen only once every table is built.
            in.close();
            this.dataStream = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after a full read or after an exception caught mid-read; the early returns above
        // skip it. Each string s becomes the slot path /s.s.
        final int length = this.stringTable.length;
        for (int m = 0; m < length; ++m) {
            ResourceManager.findOrCreateSlot("/" + this.stringTable[m] + ".s");
        }
    }

    /**
     * Uses the pack when MapScene.enabled is set. Otherwise it reads the class resource directly,
     * using the same layout.
     */
    public void loadFromResource(final String scriptPath) {
        if (MapScene.enabled) {
            this.loadFromPack(scriptPath);
            return;
        }
        this.scriptPath = scriptPath;
        try {
            // A leading '/' makes the resource path absolute rather than relative to this class's
            // package.
            this.stream = this.getClass().getResourceAsStream(scriptPath);
            this.dataStream = new DataInputStream(this.stream);
            // The null check comes after wrapping, which DataInputStream allows; nothing is read
            // before it.
            if (this.stream == null) {
                System.out.println("脚本" + scriptPath + "没有找到");
                return;
            }
            int count = this.dataStream.readInt();
            int i;
            for (this.stringTable = new String[count], i = 0; i < count; ++i) {
                this.stringTable[i] = this.dataStream.readUTF();
            }
            final int symbolCount = this.dataStream.readInt();
            this.valueCells = new ValueCache[symbolCount];
            this.symbolTable = new ScriptSymbol[symbolCount];
            for (int j = 0; j < symbolCount; ++j) {
                this.valueCells[j] = new ValueCache();
                (this.symbolTable[j] = new ScriptSymbol(this)).label = this.dataStream.readUTF();
                this.symbolTable[j].value = this.dataStream.readInt();
            }
            this.globalFlags = this.dataStream.readInt();
            count = this.dataStream.readInt();
            this.nameTable = new String[count];
            for (i = 0; i < count; ++i) {
                this.nameTable[i] = this.dataStream.readUTF();
            }
            count = this.dataStream.readInt();
            this.textTable = new String[count];
            for (i = 0; i < count; ++i) {
                this.textTable[i] = this.dataStream.readUTF();
            }
            count = this.dataStream.readInt();
            this.functionTable = new ScriptFunction[count];
            for (i = 0; i < count; ++i) {
                this.functionTable[i] = new ScriptFunction();
                this.functionTable[i].name = this.dataStream.readUTF();
                this.functionTable[i].index = this.dataStream.readInt();
                final int chunkCount = this.dataStream.readInt();
                this.functionTable[i].data = new byte[chunkCount][];
                for (int k = 0; k < chunkCount; ++k) {
                    final int chunkLength = this.dataStream.readInt();
                    this.functionTable[i].data[k] = new byte[chunkLength];
                    for (int l = 0; l < chunkLength; ++l) {
                        this.functionTable[i].data[k][l] = this.dataStream.readByte();
                    }
                }
            }
            this.stream.close();
            this.dataStream = null;
            this.stream = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // As in loadFromPack, this runs after success or a caught exception, and the early return
        // skips it.
        final int length = this.stringTable.length;
        for (int m = 0; m < length; ++m) {
            ResourceManager.findOrCreateSlot("/" + this.stringTable[m] + ".s");
        }
    }

    /**
     * Each runner gets the loader's path and scene id before reset(), and globalFlags after it, so
     * the flags are the loader's whatever reset does.
     */
    public DataStream newRunner(final ScriptHost scriptObj) {
        ++this.instanceCount;
        final DataStream dataStream = new DataStream(scriptObj);
        dataStream.scriptPath = this.scriptPath;
        dataStream.sceneId = this.sceneId;
        dataStream.reset();
        dataStream.globalFlags = this.globalFlags;
        return dataStream;
    }

    /**
     * Linear search by function name; returns the table index, or -1 when none matches.
     */
    public int findFunction(final String name) {
        for (int length = this.functionTable.length, i = 0; i < length; ++i) {
            if (this.functionTable[i].name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the matched symbol's value rather than its index, or -1 when no label matches; the
     * first match wins.
     */
    public int findCommandId(final String label) {
        for (int length = this.symbolTable.length, i = 0; i < length; ++i) {
            if (this.symbolTable[i].label.equals(label)) {
                return this.symbolTable[i].value;
            }
        }
        return -1;
    }
}
