package mellevex.taskd;

import mellevex.util.Helper;
import mellevex.util.IMScript;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Depending on the task type, the task object will call the scripts which
 * know what resources the requested task can use.
 * Each TaskObject is a job step which may or may not be assigned
 * to be run on a node.
 */
class TaskObject
{

   private int      m_priority;
   private int      m_basePriority;
   private int      m_relPriority;
   private String   m_date;
   private String   m_type;
   private List<String>   m_resources;
   private String   m_command;
   private String   m_jobID;
   private String   m_subjobID;
   private String   m_jobName;
   private String   m_subjobName;
   private String   m_taskID;
   private int      m_retry; // remaining retry
   private String   m_origFileName;

   private String   m_scriptClassName;
   private String[] m_scriptArguments;

   public static final int PRIORITY_UNDEFINED = Integer.MAX_VALUE;

   /*
    * The subjobID for the initial task is zero
    */
   public static final String  SUBJOBID_ZERO = "0";
   /**
    * The runtime class of String[]. It selects the getResources(String[]) and
    * getDisplayName(String[]) overloads by reflection.
    */
   static private final Class<? extends Object> CLASSFORSTRINGARRAY = Array.newInstance(String.class, 0).getClass();

    /*
     * taskObj construction using parsed file name fields.
     */
    public TaskObject(String origFileName, int priority, String date,
    String type, String jobID, String subJobID, int relPriority,
    String taskID, int retry)
    {
	// The following private data are set in the constructor
	m_origFileName = origFileName;
	m_basePriority = priority;
	m_relPriority = relPriority;
	// Computed only here. Later calls to setBasePriority, setRelPriority or the copyFrom methods
	// do not update m_priority. The int sum wraps: base 5 plus PRIORITY_UNDEFINED gives
	// Integer.MIN_VALUE + 4.
	m_priority = m_basePriority + m_relPriority;
	m_date = date;
	m_type = type;
	m_retry = retry;
        m_jobID = jobID;
        m_subjobID = subJobID;
	m_taskID = taskID;

	// The following private data are set later
	m_resources = new ArrayList<String>();
	m_command = null;
	m_jobName = "";
	m_subjobName = "";

        // The following private data are set when parsing the m_command
	m_scriptClassName = "";
	m_scriptArguments = null;

        Helper.DEBUG("NewTaskd", "New TaskObject created");
	debugPrint();
    }

    public int getPriority()
    {
        return m_priority;
    }

    public void setPriority(int priority)
    {
	m_priority = priority;
    }

    public int getBasePriority()
    {
        return m_basePriority;
    }

    public void setBasePriority(int priority)
    {
	m_basePriority = priority;
    }

    public int getRelPriority()
    {
        return m_relPriority;
    }

    public void setRelPriority(int relPriority)
    {
	m_relPriority = relPriority;
    }

    public String getDate()
    {
        return m_date;
    }

    public void setDate(String date)
    {
	m_date = date;
    }

    public String getType()
    {
        return m_type;
    }

    public void setType(String type)
    {
	m_type = type;
    }

    public List<String> getResources()
    {
        return m_resources;
    }

    public void setResources(List<String> resources)
    {
	m_resources = resources;
    }

    public String getCommand()
    {
        return m_command;
    }

    public void setCommand(String command)
    {
	m_command = command;
    }

    public String getJobID()
    {
	return m_jobID;
    }

    public void setJobID(String jobID)
    {
	m_jobID = jobID;
    }

    public String getSubjobID()
    {
	return m_subjobID;
    }

    public void setSubjobID(String subjobID)
    {
	m_subjobID = subjobID;
    }

    public String getJobName()
    {
	return m_jobName;
    }

    public void setJobName(String jobName)
    {
	m_jobName = jobName;
    }

    public String getSubjobName()
    {
	return m_subjobName;
    }

    public void setSubjobName(String subJobName)
    {
	m_subjobName = subJobName;
    }

    public String getTaskID()
    {
	return m_taskID;
    }

    public void setTaskID(String taskID)
    {
	m_taskID = taskID;
    }

    public int getRetry()
    {
	return m_retry;
    }

    public void setRetry(int retry)
    {
	m_retry = retry;
    }

    public String getOrigFileName()
    {
	return m_origFileName;
    }

    public void setOrigFileName(String origFileName)
    {
	m_origFileName = origFileName;
    }

    /**
     * Copy job specific metadata from the <code>JobIDTableObject</code>
     * to this <code>TaskObject</code>.
     * @param jobObj This can delivered from the <code>JobIDTable</code>.
     */
    public void copyFromJobObj(JobIDTableObject jobObj)
    {
	setJobName(jobObj.getJobName());
	// Only the initial task, with subjob ID "0", takes the job's relative priority.
	if (SUBJOBID_ZERO.equals(m_subjobID))
	{
	    setRelPriority(jobObj.getRelPriority());
	}
    }

    /**
     * Copy subjob specific metadata from the <code>SubjobIDTableObject</code>
     * to this <code>TaskObject</code>.
     * @param subjobObj This can delivered from the <code>SubjobIDTable</code>.
     */
    public void copyFromSubjobObj(SubjobIDTableObject subjobObj)
    {
	setSubjobName(subjobObj.getSubjobName());
	// The task and the subjob entry then share one list object.
	setResources(subjobObj.getResources());
	// Skips the unset marker, so the task keeps its current relative priority.
	if (subjobObj.getRelPriority() != PRIORITY_UNDEFINED)
	{
	    setRelPriority(subjobObj.getRelPriority());
	}
    }

    /**
     * Read the command from the first line of the task file,
     * unless a command is already set.
     * @param dir This is the SpoolFileDirQueue.
     */
    public void generateCommandFromFile(String dir)
    {
	String buf;
	// An existing command is kept. generateDataFromFile, by contrast, always overwrites it.
	if (getCommand() == null)
	{
	    String taskFileName = dir + "/" + getOrigFileName();
	    buf = Helper.readTextFile(taskFileName);
	    if (buf == null)
		return;

	    // StringTokenizer skips empty tokens, so leading blank lines are ignored. A trailing "\r"
	    // from CRLF files stays in the command.
	    StringTokenizer st = new StringTokenizer(buf, "\n");
	    if (!st.hasMoreTokens())
		return;

            buf = st.nextToken();
	    setCommand(buf);
	}
    }

    /**
     * This generates the data needed when the TaskObject
     * is constructed from the spool file.
     * This retrieves command and job name in the command file.
     * m_jobName is set to m_jobID just after the command is read.
     * If there is a comment line at any line after the command line,
     * the job name is set to the comment without its leading '#';
     * the last such line wins.
     * @param dir This is the SpoolFileDirQueue.
     */
    public void generateDataFromFile(String dir)
    {
	String buf;
	String taskFileName = dir + "/" + getOrigFileName();
	buf = Helper.readTextFile(taskFileName);
	if (buf == null)
	    return;

	StringTokenizer st = new StringTokenizer(buf, "\n");
	if (!st.hasMoreTokens())
	    return;

	buf = st.nextToken();
	setCommand(buf);
        // This default is set only after a command line was read. An unreadable or empty file
        // leaves the job name as it was.
        m_jobName = m_jobID;

	while (st.hasMoreTokens())
	{
	    buf = st.nextToken();
	    // For lines "cmd", "#A", "x", "#B", the job name becomes "B". A bare "#" gives an empty
	    // name.
	    if (buf != null && buf.startsWith("#"))
	    {
		m_jobName = buf.substring(1);
	    }
	}
    }

    /**
     * This retrieves the resources (node names) that are specific to the task type.
     * This requires generateCommandFromFile() to be called to get the actual
     * command.<p>
     * You may use this method only if you know that the command is properly set.
     * If it is not, the returned list of resources may be uncertain.
     */
    public void generateTaskSpecificData() throws Throwable
    {
	// Needs a command from generateCommandFromFile, generateDataFromFile or setCommand.
	if (m_command == null)
	    throw new Throwable("m_command == null in generateTaskSpecificData");

	String[] revisedCmd = IMScript.parseCommandLine(m_command);

	if (null == revisedCmd || 0 == revisedCmd.length || null == revisedCmd[0])
	    throw new Throwable("Error when parsing commandline.");

	m_scriptClassName = revisedCmd[0];

	// With only a class name, m_scriptArguments is not reset. It stays null, or keeps the array
	// from an earlier call, and that is what the script receives.
	if (revisedCmd.length >= 2)
	{
	    m_scriptArguments = new String[revisedCmd.length - 1];
	    for (int i = 1; i < revisedCmd.length; ++i)
		m_scriptArguments[i-1] = revisedCmd[i];
	}

	/*
	 * Retrieve the resources and subjobName from the script class files.
	 */
	Class cl = Class.forName(m_scriptClassName);
	// invoke with a null target requires both methods to be static. Wrapping the array in Object[]
	// passes it as the single String[] argument instead of spreading it. A return value that is
	// not a List fails with ClassCastException.
	m_resources = (List) cl.getMethod("getResources", CLASSFORSTRINGARRAY).invoke(null, new Object[]{m_scriptArguments});
	m_subjobName = (String) cl.getMethod("getDisplayName", CLASSFORSTRINGARRAY).invoke(null, new Object[]{m_scriptArguments});

        Helper.DEBUG("NewTaskd", "m_resources: " + m_resources);
        Helper.DEBUG("NewTaskd", "m_subjobName: " + m_subjobName);
    }

    private void debugPrint()
    {
        Helper.DEBUG("NewTaskd", "m_origFileName: " + m_origFileName);
        Helper.DEBUG("NewTaskd", "m_basePriority: " + m_basePriority);
        Helper.DEBUG("NewTaskd", "m_relPriority: " + m_relPriority);
        Helper.DEBUG("NewTaskd", "m_priority: " + m_priority);
        Helper.DEBUG("NewTaskd", "m_date: " + m_date);
        Helper.DEBUG("NewTaskd", "m_type: " + m_type);
        Helper.DEBUG("NewTaskd", "m_jobID: " + m_jobID);
        Helper.DEBUG("NewTaskd", "m_subJobID: " + m_subjobID);
	Helper.DEBUG("NewTaskd", "m_taskID: " + m_taskID);
        Helper.DEBUG("NewTaskd", "m_retry: " + m_retry);
    }

    /**
     * This comparison method is consistent with equalsByPriority().
     */
    public int compareByPriority(TaskObject taskObj)
    {
	// A lower value orders first. Only m_priority is compared, so tasks with equal sums compare as
	// 0 whatever their other fields.
	if (m_priority == taskObj.m_priority)
	    return (0);
	else
	if (m_priority < taskObj.m_priority)
	    return (-1);
	else
	    return (1);
    }

    /**
     * Compares the combined priority only, not identity or any other field.
     */
    public boolean equalsByPriority(TaskObject taskObj)
    {
	return ((m_priority == taskObj.m_priority));
    }
}
