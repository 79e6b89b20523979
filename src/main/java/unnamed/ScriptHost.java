package unnamed;

/**
 * Receives the commands a running script sends to it, by its own stream or by the name it is
 * registered under with ResourceManager.
 */
public interface ScriptHost {
	void handleCommand(DataStream script, String command);
}
