/*
 * Runs the Taskd daemon in a child JVM over a scratch queue tree and counts lines in its log. It
 * also calls Taskd.getTaskObjectFromDir directly to check how queue file names are parsed and
 * where files that cannot be claimed go. Further tests check how job and subjob data pass between
 * task objects, and run a queued study synchronisation end to end.
 */
package mellevex.taskd;

import static org.junit.jupiter.api.Assertions.*;

import dotcom.StudySynchronizerTask;
import mellevex.dotcom.StudySynchronizer;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.IMScript;
import otherserver.OtherServer;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TaskdTest {

	/**
	 * All scratch files live under the directory named by the TMP environment variable.
	 */
	private static final File BASE = new File(System.getenv("TMP"), "taskd-test");

	private static void write(File f, String content) {
		Helper.writeTextFile(f.getPath(), content + "\n");
	}

	/**
	 * Splitting with limit -1 keeps trailing empty parts, so "a;b;" split on ";" gives three
	 * parts, which means two occurrences.
	 */
	private static int count(String s, String part) {
		return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void daemonClaimsAndLoadsQueuedTasks() throws Exception {
		File var = new File(BASE, "var");
		// Starting from an empty var keeps files from an earlier run out of the queues.
		Helper.removeDirectoryRecursively(var.getPath());
		File queue = new File(var, "taskqueue");
		write(new File(queue, ".scheduled/0001-20240101000000Jleft.class"), "cases.SqlTables Dcstudy");
		// a second task of the same job takes the job's data: its own command is never read
		write(new File(queue, "0002-20240101000000Jleft.class"), "no.such.Script");
		// Tasks also wait in the separate net and cpu queues. The quoted argument -s"a b" becomes
		// the subjob name "-sa b".
		write(new File(var, "taskd.net/0003-20240101000000Jnet.class"), "cases.SqlTables Dcobject");
		write(new File(var, "taskd.cpu/.scheduled/0004-20240101000000Jcpu.class"), "cases.SqlTables -s\"a b\"");
		// A class that does not exist must be logged once as a ClassNotFoundException.
		write(new File(queue, "0005-20240101000000Jbad.class"), "no.such.Script");
		Helper.startTask("cases.SqlTables Dcreport", "0060", "class", queue.getPath());

		File log = new File(BASE, "taskd.log");
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), "mellevex.taskd.Taskd");
		// The child reads its queue paths from these variables, so it works only on the scratch
		// tree.
		pb.environment().put("VAR", var.getPath());
		pb.environment().put("TASKD_NET_QUEUE", var.getPath() + "/taskd.net");
		pb.environment().put("TASKD_CPU_QUEUE", var.getPath() + "/taskd.cpu");
		Process p = pb.redirectErrorStream(true).redirectOutput(log).start();
		String out = "";
		try {
			// Polls the log every 100 ms, up to 300 times, until the Dcreport task has been
			// loaded.
			for (int i = 0; i < 300 && !out.contains("m_subjobName: Dcreport"); i++) {
				Thread.sleep(100);
				out = Helper.readTextFile(log.getPath());
			}
		} finally {
			// The daemon is stopped even if polling is interrupted, and is waited for before the
			// log is checked.
			p.destroy();
			p.waitFor();
		}
		// The trailing newline makes each name match whole, so one name cannot match as a prefix
		// of a longer one.
		for (String name : new String[] { "Dcstudy", "Dcobject", "-sa b", "Dcreport" })
			assertEquals(1, count(out, "m_subjobName: " + name + "\n"), name);
		assertEquals(1, count(out, "ClassNotFoundException: no.such.Script"));
		// The test expects six files in .scheduled, none left in the queue root, and the net and
		// cpu queue directories removed.
		assertEquals(6, Helper.getFileNamesNotDirectories(queue + "/.scheduled").length);
		assertEquals(0, Helper.getFileNamesNotDirectories(queue.getPath()).length);
		assertFalse(new File(var, "taskd.net").exists());
		assertFalse(new File(var, "taskd.cpu").exists());
	}

	/** Queues one file in a folder of its own and lets Taskd claim it. */
	private static TaskObject claim(String name) {
		// Each claim gets a fresh folder, so the one file in it is the one claimed.
		File dir = new File(BASE, "in");
		Helper.removeDirectoryRecursively(dir.getPath());
		write(new File(dir, name), "cases.SqlTables");
		// Claiming moves the file into SCHEDULEDDIR or FAILEDDIR, so both must exist.
		new File(Taskd.SCHEDULEDDIR).mkdirs();
		new File(Taskd.FAILEDDIR).mkdirs();
		TaskObject t = Taskd.getTaskObjectFromDir(dir.getPath());
		assertFalse(new File(dir, name).exists(), name);
		// File.delete returns true only if the file was there, so a failed copy must exist exactly
		// when no task is returned.
		assertEquals(t == null, new File(Taskd.FAILEDDIR, name).delete(), name);
		new File(Taskd.SCHEDULEDDIR, name).delete();
		return t;
	}

	@Test
	void fileNamesOfEachShape() throws Exception {
		// The name holds base priority 5, retry 3, job Jfoo, subjob S1, task T2 and relative
		// priority 4. The priority is 5 + 4 = 9, and the type is sh.
		TaskObject t = claim("0005-20240101000000_3.Jfoo.S1.T2.R4.sh");
		assertEquals(Arrays.asList(5, "20240101000000", 3, "Jfoo", "S1", "T2", 4, 9, "sh"),
			Arrays.asList(t.getBasePriority(), t.getDate(), t.getRetry(), t.getJobID(), t.getSubjobID(),
				t.getTaskID(), t.getRelPriority(), t.getPriority(), t.getType()));
		// Without a J, the job becomes Lfoo with subjob "0", an empty task id, zero relative
		// priority and retry, and type sh.
		t = claim("0007-20240102000000foo");
		assertEquals(Arrays.asList(7, "Lfoo", "0", "", 0, 0, "sh"), Arrays.asList(t.getBasePriority(),
			t.getJobID(), t.getSubjobID(), t.getTaskID(), t.getRelPriority(), t.getRetry(), t.getType()));
		t = claim("0008-20240103000000Jbar.R12");
		assertEquals(Arrays.asList("Jbar", 12, "sh"), Arrays.asList(t.getJobID(), t.getRelPriority(), t.getType()));
		// too short a name, and a file that cannot be moved to .scheduled, go to .failed, out of the
		// way of the files after them
		assertNull(claim("0001-2024"));
		// A directory of the same name in SCHEDULEDDIR keeps the file from being moved there.
		File blocker = new File(Taskd.SCHEDULEDDIR, "0002-20240101000000Jx.class/x");
		write(blocker, "");
		assertNull(claim("0002-20240101000000Jx.class"));
		Helper.removeDirectoryRecursively(blocker.getParent());
	}

	/** A later task of a known job and subjob takes the subjob's name; the job keeps its own. */
	@Test
	void laterTaskOfAKnownSubjob() throws Throwable {
		TaskObject first = new TaskObject("0001-a", 1, "20240101000000", "class", "Jjob", "0", 0, "", 0);
		first.setCommand("cases.SqlTables Dcstudy");
		// Taking the subjob name Dcstudy from the command lets the job's new subjob "0" carry it.
		first.generateTaskSpecificData();
		JobIDTableObject job = new JobIDTableObject("the job", 0);
		job.createNewSubjobObj(first);
		TaskObject later = new TaskObject("0002-a", 1, "20240101000000", "class", "Jjob", "0", 0, "", 0);
		// Job data is copied first and subjob data after, as in the daemon.
		later.copyFromJobObj(job);
		later.copyFromSubjobObj(job.getSubjobObj("0"));
		assertEquals(Arrays.asList("the job", "Dcstudy"), Arrays.asList(later.getJobName(), later.getSubjobName()));
	}

	@Test
	void queuedStudySynchronisationRuns() throws Throwable {
		// A nanoTime suffix keeps the study uid apart from earlier runs.
		String uid = "taskd.sync." + System.nanoTime(), net = IMEnv.getEnv("TASKD_NET_QUEUE");
		Statement st = IMEnv.getDB().createStatement();
		st.executeUpdate("insert into Dctargets (ID, HOST, TYPE, DBONLY) values ('TDPARENT', 'localhost', 'P', 'Y')");
		PreparedStatement ps = IMEnv.getDB().prepareStatement("insert into Dcstudy (STYIUID, FOLDER) values (?, 'F1')");
		ps.setString(1, uid);
		ps.executeUpdate();
		try {
			File rows = new File(OtherServer.get().getRoot(), "sync/" + uid + "/Dcstudy");
			// Emptying the net queue makes the synchronisation task the only file claimed from it.
			Helper.removeDirectoryRecursively(net);
			StudySynchronizer.startTask(uid, false);
			new File(Taskd.SCHEDULEDDIR).mkdirs();
			TaskObject t = Taskd.getTaskObjectFromDir(net);
			// The command is read from the copy moved into SCHEDULEDDIR, which is deleted once the
			// task data is built.
			t.generateDataFromFile(Taskd.SCHEDULEDDIR);
			t.generateTaskSpecificData();
			new File(Taskd.SCHEDULEDDIR, t.getOrigFileName()).delete();
			assertEquals("-s" + uid, t.getSubjobName());
			String[] cmd = IMScript.parseCommandLine(t.getCommand());
			// -f alone makes the task return nonzero.
			assertNotEquals(0, new StudySynchronizerTask().run(new String[] { "-f" }, 0));
			// The queued command line, without its first word, makes the task succeed.
			assertEquals(0, new StudySynchronizerTask().run(Arrays.copyOfRange(cmd, 1, cmd.length), 0));
			// The rows file under the other server's root must hold the study's uid and folder.
			assertTrue(Files.readString(rows.toPath()).contains("\n'" + uid + "','F1'"));
		} finally {
			// The target and the study are removed even when an assertion fails.
			st.executeUpdate("delete from Dctargets where ID='TDPARENT'");
			ps = IMEnv.getDB().prepareStatement("delete from Dcstudy where STYIUID=?");
			ps.setString(1, uid);
			ps.executeUpdate();
		}
	}
}
