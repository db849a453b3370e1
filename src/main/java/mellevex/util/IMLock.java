package mellevex.util;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;

import java.io.File;
import java.util.Properties;

/**
 * A named lock held by a user, kept as a file in $VAR/locks whose lines are the owner and the
 * time it was taken. A study lock is named by the study UID.
 */
public class IMLock {
    String m_name;
    IMSession m_session;

    public IMLock(String lockName, IMSession session) {
        m_name = lockName;
        m_session = session;
    }

    public static IMLock createLocalStudyLock(String studyUid, IMSession session) {
        return new IMLock(studyUid, session);
    }

    File getFile() {
        return new File(IMEnv.getEnv("VAR") + "/locks/" + m_name);
    }

    /** {owner, time} of the lock, or null when nobody holds it. */
    String[] read() {
        String s = Helper.readTextFile(getFile().getPath());
        return (s == null) ? null : s.split("\n");
    }

    boolean take() {
        Helper.writeTextFile(getFile().getPath(), m_session.regID + "\n" + System.currentTimeMillis());
        return getFile().exists();
    }

    /** True when the session's user holds the lock; a free lock is taken. */
    public boolean checkLock() {
        synchronized (IMLock.class) {
            String[] lock = read();
            if (lock == null)
                return take();
            return lock[0].equals(m_session.regID);
        }
    }

    /** Puts the owner (IMLockOwner) and the age in seconds (IMLockAge) of a held lock. */
    public void getLockInfo(Properties out) {
        String[] lock = read();
        if (lock == null)
            return;
        out.setProperty("IMLockOwner", lock[0]);
        out.setProperty("IMLockAge", "" + (System.currentTimeMillis() - Long.parseLong(lock[1])) / 1000);
    }

    /** Releases the lock if the session's user holds it. */
    public void unlock() {
        synchronized (IMLock.class) {
            String[] lock = read();
            if (lock != null && lock[0].equals(m_session.regID))
                getFile().delete();
        }
    }

    /**
     * IsLocked: IMLock is "OK" with the owner and age when the study is locked, else "NOTLOCKED".
     * Break: the session's user takes the lock. Unlock: the lock of the session's user is
     * released. IMLock is "OK" when that succeeded, "FAILED" otherwise; null when the lock cannot
     * be handled.
     */
    public static Object lockStudy(IMSession session, String studyUid, String op, Properties result) {
        IMLock lock = createLocalStudyLock(studyUid, session);
        synchronized (IMLock.class) {
            try {
                boolean ok;
                if ("IsLocked".equals(op)) {
                    lock.getLockInfo(result);
                    result.setProperty("IMLock", lock.read() == null ? "NOTLOCKED" : "OK");
                    return lock;
                } else if ("Break".equals(op)) {
                    ok = lock.take();
                } else if ("Unlock".equals(op)) {
                    lock.unlock();
                    ok = lock.read() == null;
                } else
                    return null;
                result.setProperty("IMLock", ok ? "OK" : "FAILED");
                return ok ? lock : null;
            } catch (Throwable t) {
                return null;
            }
        }
    }
}
