package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A running script: one function of the ScriptLoader in its slot at a time. Each chunk of a
 * function is one instruction, and the program counter is a chunk index. Instructions start with
 * an opcode byte:
 * 1 CALL host(UTF) command(UTF) argc(u1) args resultVar(s2, -1 none): an empty host is the
 *   stream's own, any other name goes through ResourceManager.dispatch;
 * 2 SET var(s2) arg; 3 GOTO chunk(s2); 4 IF a op(u1: == != &lt; &gt; &lt;= &gt;=) b chunk(s2); 5 END.
 * An argument is a tag byte and its value: 0 int, 1 boolean, 2 UTF string, 3 variable(s2).
 * The variables are the loader's symbols, starting at their values.
 */
public class DataStream {
	public String scriptPath;
	public int sceneId;
	public int globalFlags;
	public boolean waitingForTarget;
	public int currentX, currentY, currentZ, targetX, targetY, targetZ;
	public Object targetLock = new Object();

	/** Instructions run by one tick at most, so a looping script cannot hold the frame. */
	private static final int TICK_LIMIT = 1000;

	private ScriptHost host;
	private ScriptLoader loader;
	private int track;
	private int slot;
	private Object[] variables;
	private byte[][] code;
	private int pc;
	private boolean go;
	private boolean running;
	private Object[] args;
	private int first;
	private int last;
	private Object result;

	public DataStream(ScriptHost host) {
		this.host = host;
	}

	public void reset() {
		code = null;
		pc = 0;
		args = null;
		result = null;
		globalFlags = 0;
		go = true;
	}

	public void setTrackIndex(int track) {
		this.track = track;
	}

	public void setSlotIndex(int slot) {
		this.slot = slot;
		loader = ResourceManager.slots[slot];
		int n = loader.symbolTable == null ? 0 : loader.symbolTable.length;
		variables = new Object[n];
		for (int i = 0; i < n; i++) {
			variables[i] = new Integer(loader.symbolTable[i].value);
		}
	}

	public int getTrack() {
		return track;
	}

	public int getSlot() {
		return slot;
	}

	/** false parks the script after the command that is running; true lets it go on. */
	public void setFinished(boolean finished) {
		go = finished;
	}

	public void runScript(String name) {
		runScript(name, false);
	}

	/**
	 * Starts the named function and runs it at once until it waits or ends. An unknown name does
	 * nothing. Called from inside this stream's own run, it only moves the stream to the function.
	 */
	public void runScript(String name, boolean unused) {
		int f = loader == null || loader.functionTable == null ? -1 : loader.findFunction(name);
		if (f < 0) {
			return;
		}
		code = loader.functionTable[f].data;
		pc = 0;
		go = true;
		run();
	}

	/** Resumes a script that was woken, once each update. */
	public void tick() {
		run();
	}

	private void run() {
		if (running) {
			return;
		}
		running = true;
		try {
			for (int n = 0; go && code != null && n < TICK_LIMIT; n++) {
				if (pc >= code.length) {
					code = null;
				} else {
					step(new DataInputStream(new ByteArrayInputStream(code[pc++])));
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			code = null;
		} finally {
			running = false;
		}
	}

	private void step(DataInputStream in) throws IOException {
		switch (in.readByte()) {
		case 1:
			String hostName = in.readUTF();
			String command = in.readUTF();
			Object[] values = new Object[in.readByte()];
			for (int i = 0; i < values.length; i++) {
				values[i] = readValue(in);
			}
			int variable = in.readShort();
			args = values;
			first = 0;
			last = values.length;
			result = null;
			if (hostName.length() == 0) {
				if (host != null) {
					host.handleCommand(this, command);
				}
			} else {
				ResourceManager.getInstance().dispatch(this, hostName, command);
			}
			if (variable >= 0) {
				variables[variable] = result == null ? new Integer(0) : result;
			}
			break;
		case 2:
			int target = in.readShort();
			variables[target] = readValue(in);
			break;
		case 3:
			pc = in.readShort();
			break;
		case 4:
			Object a = readValue(in);
			int op = in.readByte();
			Object b = readValue(in);
			int to = in.readShort();
			if (compare(a, op, b)) {
				pc = to;
			}
			break;
		default:
			code = null;
		}
	}

	private Object readValue(DataInputStream in) throws IOException {
		switch (in.readByte()) {
		case 0:
			return new Integer(in.readInt());
		case 1:
			return new Boolean(in.readBoolean());
		case 2:
			return in.readUTF();
		default:
			return variables[in.readShort()];
		}
	}

	private static boolean compare(Object a, int op, Object b) {
		if (a instanceof String && b instanceof String && op < 2) {
			return a.equals(b) == (op == 0);
		}
		int x = toInt(a);
		int y = toInt(b);
		switch (op) {
		case 0:
			return x == y;
		case 1:
			return x != y;
		case 2:
			return x < y;
		case 3:
			return x > y;
		case 4:
			return x <= y;
		default:
			return x >= y;
		}
	}

	private static int toInt(Object value) {
		if (value instanceof Integer) {
			return ((Integer) value).intValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1 : 0;
		}
		try {
			return Integer.parseInt((String) value);
		} catch (Exception ex) {
			return 0;
		}
	}

	/** The command's arguments in order; a missing one reads as 0, "" or false. */
	public int readInt() {
		return first < last ? toInt(args[first++]) : 0;
	}

	public String readString() {
		return first < last ? String.valueOf(args[first++]) : "";
	}

	public boolean readBoolean() {
		if (first >= last) {
			return false;
		}
		Object value = args[first++];
		return "true".equals(value) || toInt(value) != 0;
	}

	/** The command's arguments from the end. */
	public int popInt() {
		return first < last ? toInt(args[--last]) : 0;
	}

	public boolean popBoolean() {
		return popInt() != 0;
	}

	/** The command's result, kept in the variable the script names. */
	public void returnInt(int value) {
		result = new Integer(value);
	}

	public void returnBoolean(boolean value) {
		result = new Boolean(value);
	}

	public void returnString(String value) {
		result = value;
	}

	public void pushInt(int value) {
		returnInt(value);
	}

	public void pushBoolean(boolean value) {
		returnBoolean(value);
	}
}
