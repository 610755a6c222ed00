package stubs;

import bsh.Interpreter;
import bsh.util.JConsole;

import jvs.vfs.tools.FileExplorer;

/**
 * REPLACEMENT for bsh.Console, whose desktop does not start on Java 9 and later (BeanShell 2.0b6
 * looks for the boot class path in rt.jar). /bin/bsh runs this class instead: the real BeanShell
 * interpreter on its own Swing console component, in a window on the desktop.
 */
public class BeanShellConsole {

	public static void main(String[] args) {
		JConsole console = new JConsole();
		Interpreter interpreter = new Interpreter(console);
		FileExplorer.showFrame("Bean Shell", console);
		new Thread(interpreter, "bsh").start();
	}
}
