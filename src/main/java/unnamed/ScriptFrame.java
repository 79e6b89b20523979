package unnamed;

/**
 * One callScript call: the parked caller and the called script, whose host this frame is. No
 * command is ever sent to it.
 */
public class ScriptFrame implements ScriptHost {
	public DataStream caller;
	public DataStream script;

	public void handleCommand(DataStream script, String command) {
	}
}
