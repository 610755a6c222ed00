package jvs.telnet.server;

import bsh.Interpreter;
import bsh.util.Sessiond;

/**
 * Telnet server: each connection gets a BeanShell prompt that evaluates Java statements.
 */
public class TelnetServer {

	public static void main(String argv[]) {
		int port = 23;
		for (int i = 0; i < argv.length; i++) {
			if (argv[i].equals("-port")) {
				port = Integer.parseInt(argv[++i]);
			}
		}
		try {
			new Sessiond(new Interpreter().getNameSpace(), port).start();
			System.out.println("Telnet Server (BeanShell). Port: " + port);
		} catch (Exception e) {
			System.err.println("Telnet Server: port " + port + ": " + e.getMessage());
		}
	}
}
