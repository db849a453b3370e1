package mellevex.util;

import mellevex.imsession.IMEnv;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Transparent handler for hash-"hashed" subdirectories under a common repository
 * directory.
 */
public class DirHash {

    static {
        System.load(IMEnv.getEnv("CLASSES_HOME")+"/mellevex/util/libDirHashNative.so");
    }

    /**
     * Checks a subdirectory name; currently every name is accepted.
     */
    public static void checkSubdir(String subdir) {
    }

    /**
     * Returns the given path with a trailing slash.
     */
    private static String normalize(String subdir) {
        if (subdir == null) {
            return null;
        } else if (subdir.endsWith("/")) {
            return subdir;
        } else {
            return subdir + "/";
        }
    }

    /**
     * returns the first part of a path
     */
    private static String getFirstPart(String path) {
        if (path == null) {
            return null;
        } else {
            int idx;
            
            idx = path.indexOf('/');
            if (idx < 0) {
                return path;
            } else {
                return path.substring(0, idx);
            }
        }
    }
    
    /**
     * moves the content of the directory, including all its subdirectories,
     * to another location and removes the original directory
     *
     * @param path1 path to the original location
     * @param path2 path to the destination
     *
     * @return A list containing the relative paths of all subdirectories
     *         which have no further subdirectories.
     */
    private static List<String> moveDirContent(String path1, String path2) {
        List<String> leafDirList = new ArrayList<String>();
        File file1 = new File(path1);
        File file2 = new File(path2);
        
        file2.mkdirs(); // create "path2" directory recursively
        
        String fileList[] = file1.list(); // get all files/subdirectories in fileList
        for(int strCounter = 0; strCounter < fileList.length; strCounter++) {
            File file = new File(file1, fileList[strCounter]);
            if(file.isDirectory()) {
                List<String> moveDirList = moveDirContent(file.getPath(), normalize(path2) + fileList[strCounter]);
                if(moveDirList.size() == 0) // no further subdirectories
                    leafDirList.add(fileList[strCounter]);
                else {
                    for(int i = 0; i < moveDirList.size(); i++) {
                        leafDirList.add(normalize(fileList[strCounter]) + moveDirList.get(i).toString());
                    }
                }
            }
            else { // it's a file and no directory; moved across file systems too
                try {
                    Helper.renameTo(file, new File(file2, fileList[strCounter]));
                } catch (IOException e) {
                    Helper.ERRORLOG("DirHash.moveDirContent", Helper.toString(e));
                }
            }
        }

        file1.delete(); // remove the original directory
        return leafDirList;
    }

    /**
     * creates the hash entry for a source path
     *
     * @param sPath1 path of the root data dir
     * @param sPath2 path of the system dir
     * @param source raw directory to be added
     */
    public synchronized static void createDirectory(String sPath1, String sPath2, String source) {
        
        checkSubdir(source);

        {
            // check for existing and return (idempotent)
            File file = new File(normalize(sPath2) + DirHash.getHashed(source));

            if (file.exists()) {
                return;
            }
        }

        if (sPath1 != null) {

            File file = new File(normalize(sPath1) + DirHash.getFirstPart(source));
            
            if (file.exists()) // do all this only if there is a path to be moved
            {
                // create directory
                File newPath = null;

                {
                    String tempRoot = IMEnv.getEnv("TMP") + "/DirHashTemp_";
                    long dirCount;
                    long upper = Long.MAX_VALUE;
                    long lower = Long.MIN_VALUE;

                    dirCount = counter.longValue();

                    newPath = new File(tempRoot + dirCount);
                    while (newPath.exists()) {
                        if (dirCount < upper) {
                            dirCount = dirCount + 1;
                        } else {
                            dirCount = lower;
                        }
                        newPath = new File(tempRoot + dirCount);
                    }

                    // remember the state for the next call
                    counter = new Long(dirCount);

                }

                newPath.mkdirs();

                // get source files
                String firstPart = DirHash.getFirstPart(source);
                File file1 = new File(normalize(sPath1) + firstPart);
                
                // move all subfolders and files to new path
                List<String> moveDirList = moveDirContent(file1.getPath(), newPath.getPath());

                if (moveDirList.isEmpty()) // no subdirectories -> add the whole source path
                    moveDirList.add(source);
                else { // prepend the first path component (we have not removed this)
                    for(int i = 0; i < moveDirList.size(); i++) {
                        moveDirList.set(i, normalize(firstPart) + moveDirList.get(i));
                    }
                }
                // create the hashed subdirectories
                Iterator<String> iter = moveDirList.iterator();
                while (iter.hasNext()) {
                    createDir(normalize(sPath1), normalize(sPath2), normalize(iter.next().toString()));
                }

                // move subfolders/files back
                moveDirContent(newPath.getPath(), normalize(sPath1) + firstPart);
            }
        }
        
        createDir(normalize(sPath1), normalize(sPath2), normalize(source));
    }

    /**
     * removes a source path from hashentry
     * 
     * @param source
     *            raw directory to be removed
     * @param deletehashedsource
     *            true = the hashed directory is deleted recursively as well
     */
    public static void removeDirectory(String sPath1, String sPath2, String source, boolean deletehashedsource) {
        checkSubdir(source);

        {
            File file = new File(normalize(sPath2) + getHashed(source));
            if (!file.exists()) {
                /* if hashed path does not exist, check for source path */
                if (sPath1 != null && (new File(normalize(sPath1) + source)).exists()) {
                    mellevex.util.Helper.removeDirectoryRecursively(normalize(sPath1) + source, false);
                }
                return;
            }
        }

        if (deletehashedsource) {
            // delete hashedsource

            mellevex.util.Helper.removeDirectoryRecursively(normalize(sPath2) + getHashed(source), true);
        }

        removeDir(normalize(sPath1), normalize(sPath2), normalize(source));
    }

    /**
     * transparent entry function
     */
    public static String getHashed(String source) {
        checkSubdir(source);
        return hash(normalize(source));
    }

    // counter used to name temporary directories
    private static Long counter = new Long(0);

    // native functions
    private static native String hash(String sSourcePath);
    private static native void createDir(String sPath1, String sPath2,
            String sSource);
    private static native void removeDir(String sPath1, String sPath2,
            String sSource);
    
}
