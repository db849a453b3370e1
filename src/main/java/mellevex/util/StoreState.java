package mellevex.util;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * The state of a stored study, kept as properties in .info/storestate of its DATA folder:
 * DontEdit, StudyOwner, OwnerDevice and SourceStudy (the study it was sent from by a
 * Source/Target send).
 */
public class StoreState {
    String m_dir;
    Properties m_state = new Properties();

    /** The state of a study, given by its UID or by its store folder. */
    public StoreState(String studyUidOrStoreDir) {
        m_dir = (studyUidOrStoreDir.indexOf('/') > -1) ? studyUidOrStoreDir
            : RepositoryHandler.getLocation(RepositoryHandler.DATA, studyUidOrStoreDir);
    }

    File getFile() {
        return new File(m_dir + "/.info/storestate");
    }

    /** Reads the state; IMException when the study has none. */
    public void load() throws IMException {
        try(InputStream in = new FileInputStream(getFile())) {
            m_state.clear();
            m_state.load(in);
        } catch (IOException e) {
            throw new IMException("No store state for " + m_dir);
        }
    }

    public String getAttribute(String name) {
        return m_state.getProperty(name);
    }

    public String getAttribute(String name, String dflt) {
        return m_state.getProperty(name, dflt);
    }

    /**
     * The study the stored one came from by a Source/Target send; without one, null, or the study
     * itself when all is set.
     */
    public String getSourceStudy(boolean all) {
        String source = m_state.getProperty("SourceStudy");
        if (source == null && all)
            return new File(m_dir).getName();
        return source;
    }

    /**
     * Changes the state: "--setowner DEVICE" makes DEVICE the owner (StudyOwner is "yes" when it
     * is this server). False for an unknown change or when the state cannot be written.
     */
    public boolean modify(Vector args) throws IMException {
        if (args.size() != 2 || !"--setowner".equals(args.get(0)))
            return false;
        String device = (String) args.get(1);
        m_state.setProperty("OwnerDevice", device);
        boolean self = device.equals(IMEnv.getDotcomConfig().getSelfDevice().getID());
        m_state.setProperty("StudyOwner", self ? "yes" : "no");
        IMProperties p = new IMProperties();
        p.putAll(m_state);
        p.recWrite(getFile().getPath());
        return getFile().exists();
    }
}
