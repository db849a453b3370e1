/*
 * Turns the command-line options into properties and has StudySynchronizer.syncQuery send one
 * study to this server's parent device, with "force" when -f was given; main runs it through
 * IMScript.run and throws when the result is not 0.
 */
package dotcom;

import mellevex.dotcom.StudySynchronizer;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.IMScript;

import java.util.Properties;

/**
 * The task that StudySynchronizer.startTask queues: synchronises one study (-s"UID") to the
 * parent server of this server; -f sends it even when it has not changed.
 */
public class StudySynchronizerTask extends IMScript
{
	protected boolean parseArguments(String[] args, Properties prop) {
		for (int i = 0; args != null && i < args.length; i++) {
			if (args[i].equals("-f")) prop.setProperty("force", "on");
			else if (args[i].startsWith("-s")) prop.setProperty("study", args[i].substring(2));
		}
		// An argument of just "-s", or no -s at all, leaves the study empty and fails here.
		if ("".equals(prop.getProperty("study", ""))) {
			Helper.ERRORLOG("StudySynchronizerTask", "The study is missing: -s\"UID\"");
			return false;
		}
		return true;
	}

	protected int runCommand(Properties prop, int mode) {
		try {
			StudySynchronizer.syncQuery(IMEnv.getDotcomConfig().getSelfDevice().getParent(),
				prop.getProperty("study"), prop.containsKey("force"));
			return 0;
		} catch (Throwable t) {
			Helper.ERRORLOG("StudySynchronizerTask", "Study " + prop.getProperty("study") + ": " + t);
			return -1;
		}
	}

	public static void main(String[] args) {
		int runCommand = (new StudySynchronizerTask()).run(args, 0);
		Helper.DEBUG("StudySynchronizerTask", "Return " + runCommand);
		// A nonzero result becomes an exception so that whoever started main sees the failure.
		if (runCommand != 0) throw new RuntimeException();
	}
}
