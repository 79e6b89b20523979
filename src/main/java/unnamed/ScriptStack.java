/*
 * Lets one script call another and later return: callScript pauses the caller's stream, opens the
 * named script with a frame recording that caller, pushes the frame and runs the callee's main.
 * returnScript pops the latest frame and marks its caller finished so it resumes. Calls therefore
 * nest last-in, first-out.
 */
package unnamed;

import java.util.Vector;

public class ScriptStack implements ScriptHost {
	/** 调用栈 */
	public static Vector stack;

	public ScriptStack() {
		// stack is static, so all instances share it, and each new instance replaces it with an
		// empty Vector.
		this.stack = new Vector();

	}

	public ScriptFrame pop() {
		int len = this.stack.size();
		if (len < 1) {
			return null;
		}
		Debug.log("Temp length :" + len);
		ScriptFrame frame = (ScriptFrame) this.stack.elementAt(len - 1);
		this.stack.removeElementAt(len - 1);
		return frame;
	}

	public void push(ScriptFrame frame) {
		if (frame == null) {
			System.out.print("addTemp() null");
			return;
		}
		this.stack.addElement(frame);
	}

	public void handleCommand(DataStream in, String msg) {
		Debug.log(msg);
		if (msg.equals("callScript")) {

			String scriptName = in.readString();
			// 暂停当前脚本
			in.setFinished(false);

			ScriptFrame t = new ScriptFrame();
			t.caller = in;
			// 打开一个新的脚本实例，并保存调用者信息。
			t.script = MainGame.openScript(scriptName, t);
			// The frame is pushed before main runs, so a returnScript handled while main is
			// running can already pop it.
			this.push(t);
			// 运行新脚本的主函数。
			t.script.runScript("main");

		} else if (msg.equals("returnScript")) {
			// 恢复之前暂停的调用者脚本。
			ScriptFrame frame = this.pop();
			// A returnScript with no pending call finds an empty stack and does nothing.
			if (frame != null) {
				frame.caller.setFinished(true);
			}
		}
	}
}
