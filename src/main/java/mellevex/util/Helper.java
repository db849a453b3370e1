package mellevex.util;

import mellevex.exception.IMException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Static utilities: logging, encoders, text files, directories, commands and task spooling.
 */
public class Helper {

    private static long m_counter = 0;

    /** Result of runCommandEx: the exit code and the output of a command. */
    public static class CommandResult {
        int m_exitCode;
        String m_output;

        CommandResult(int exitCode, String output) {
            m_exitCode = exitCode;
            m_output = output;
        }

        public int getExitCode() {
            return m_exitCode;
        }

        public String getOutput() {
            return m_output;
        }
    }

    public static void DEBUG(String where, String msg) {
        System.err.println("DEBUG " + where + ": " + msg);
    }

    public static void ERRORLOG(String where, String msg) {
        System.err.println("ERROR " + where + ": " + msg);
    }

    /** The stack trace of t as text. */
    public static String throwable2String(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /** The class and message of t. */
    public static String toString(Throwable t) {
        return t.toString();
    }

    public static String URLEncode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Escapes & < > and " for HTML text and attributes; null gives "". */
    public static String htmlEncode(String s) {
        if (s == null)
            return "";
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /** Escapes backslashes and quotes for a '...' SQL literal; null gives "". */
    public static String sqlEncode(String s) {
        if (s == null)
            return "";
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    /** Replaces every occurrence of from by to. */
    public static String replace(String s, String from, String to) {
        if (s == null || from == null || from.length() == 0)
            return s;
        return s.replace(from, to);
    }

    /**
     * True when every character of s is allowed by charSpec, a list of single characters and
     * ranges such as "0..9" or "a..zA..Z_".
     */
    public static boolean containsOnly(String s, String charSpec) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = false;
            for (int j = 0; j < charSpec.length() && !ok; j++) {
                if (j + 3 < charSpec.length() && charSpec.startsWith("..", j + 1)) {
                    ok = charSpec.charAt(j) <= c && c <= charSpec.charAt(j + 3);
                    j += 3;
                } else
                    ok = charSpec.charAt(j) == c;
            }
            if (!ok)
                return false;
        }
        return true;
    }

    /** The current time as CCYYMMDDhhmmss. */
    public static String getTimeDate() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** A number unique in this process, for temporary file names. */
    public static synchronized long getCounter() {
        return ++m_counter;
    }

    /** The whole file, or null if it cannot be read. */
    public static String readTextFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Writes the file; a null content deletes it. */
    public static void writeTextFile(String path, String content) {
        writeTextFile(path, content, StandardCharsets.UTF_8);
    }

    public static void writeTextFileISO(String path, String content) throws IOException {
        writeTextFile(path, content, StandardCharsets.ISO_8859_1);
    }

    private static void writeTextFile(String path, String content, Charset cs) {
        File f = new File(path);
        try {
            if (content == null) {
                f.delete();
                return;
            }
            if (f.getParentFile() != null)
                f.getParentFile().mkdirs();
            Files.write(f.toPath(), content.getBytes(cs));
        } catch (IOException e) {
            ERRORLOG("Helper.writeTextFile", path + ": " + toString(e));
        }
    }

    /** The sorted names of the plain files in dir, or null if it cannot be listed. */
    public static String[] getFileNamesNotDirectories(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null)
            return null;
        List<String> names = new ArrayList<String>();
        for (File f : files)
            if (f.isFile())
                names.add(f.getName());
        String[] result = names.toArray(new String[0]);
        Arrays.sort(result);
        return result;
    }

    /** Moves every plain file of fromDir into toDir; a missing fromDir moves nothing. */
    public static void renameAllFiles(String fromDir, String toDir) throws IOException {
        String[] names = getFileNamesNotDirectories(fromDir);
        if (names == null)
            return;
        new File(toDir).mkdirs();
        for (String name : names)
            renameTo(new File(fromDir, name), new File(toDir, name));
    }

    public static void removeDirectoryRecursively(String dir) {
        removeDirectoryRecursively(dir, false);
    }

    /**
     * Removes dir and all it holds. A symbolic link is removed as a link; with followLinks the
     * folder it leads to is removed as well.
     */
    public static void removeDirectoryRecursively(String dir, boolean followLinks) {
        remove(new File(dir), followLinks);
    }

    private static void remove(File f, boolean followLinks) {
        boolean isLink = Files.isSymbolicLink(f.toPath());
        if (isLink && followLinks) {
            try {
                remove(f.toPath().toRealPath().toFile(), true);
            } catch (IOException e) {
            }
        }
        if (!isLink && Files.isDirectory(f.toPath(), LinkOption.NOFOLLOW_LINKS)) {
            File[] files = f.listFiles();
            if (files != null)
                for (File g : files)
                    remove(g, followLinks);
        }
        f.delete();
    }

    /** Moves a file, replacing the target; IOException on failure. */
    public static void renameTo(File from, File to) throws IOException {
        Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Runs a command line (split at blanks) and returns its output. */
    public static String runCommand(String cmd) {
        return runCommandEx(cmd.trim().split("\\s+"), null).getOutput();
    }

    /** Runs a command with the given environment (null: this process's) and returns its output. */
    public static String runCommand(String[] cmd, String[] env) {
        return runCommandEx(cmd, env).getOutput();
    }

    /** Runs a command and waits for it; a command that cannot start gives exit code -1. */
    public static CommandResult runCommandEx(String[] cmd, String[] env) {
        try {
            ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
            if (env != null) {
                pb.environment().clear();
                for (String e : env) {
                    int idx = e.indexOf('=');
                    pb.environment().put(e.substring(0, idx), e.substring(idx + 1));
                }
            }
            Process p = pb.start();
            String output = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
            return new CommandResult(p.waitFor(), output);
        } catch (Throwable t) {
            return new CommandResult(-1, toString(t));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /**
     * Spools a task for the task daemon: a file "PPPP-CCYYMMDDhhmmssJ<job>.<type>" in queueDir
     * whose first line is the command. Each call makes a job of its own.
     */
    public static void startTask(String command, String priority, String type, String queueDir)
        throws IMException {
        String name = priority + "-" + getTimeDate() + "J" + System.currentTimeMillis() + "x"
            + ProcessHandle.current().pid() + "x" + getCounter() + "." + type;
        try {
            File dir = new File(queueDir);
            dir.mkdirs();
            File tmp = File.createTempFile(".task", null, dir.getParentFile());
            Files.write(tmp.toPath(), (command + "\n").getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), new File(dir, name).toPath(), StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IMException("Task could not be queued: " + e.getMessage());
        }
    }
}
