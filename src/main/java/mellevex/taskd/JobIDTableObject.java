package mellevex.taskd;

import java.util.Hashtable;

/**
 * Job Ids are contained in this Hashtable: JobIDTable
 * Job ids and their priority (First Job pri):
 *
 *  <p><table border="1">
 *  <tr><td>Key</td><td>First Job Priority</td></tr>
 *  <tr><td>jobID_1</td><td>10</tr>
 *  <tr><td>jobID_2</td><td>5</tr>
 *  <tr><td>jobID_3</td><td>30</tr>
 *  <tr><td>jobID_4</td><td>4</tr>
 *  </table> (sample)
 *
 */
class JobIDTableObject
{

    private String m_jobName;
    private int m_relPriority;
    private int m_jobNumber;
    private String m_killDateTime;
    // The Hashtable containing the subjobIDTableObjs.
    private Hashtable<String,SubjobIDTableObject> m_subjobIDTable;

    /**
     * Constructor
     * @param jobName job name
     * @param relPriority relative job priority
     */
    JobIDTableObject(String jobName, int relPriority)
    {
        m_jobName = jobName;
        m_relPriority = relPriority;
        // The job number starts at 1. Each countTask call adds one.
        m_jobNumber = 1;
        m_killDateTime = "00000000000000";
        m_subjobIDTable = new Hashtable<String,SubjobIDTableObject>();
    }

    public String getJobName()
    {
        return m_jobName;
    }

    public void setJobName(String jobName)
    {
        m_jobName = jobName;
    }

    public int getRelPriority()
    {
        return m_relPriority;
    }

    public void setRelPriority(int relPriority)
    {
        m_relPriority = relPriority;
    }

    /**
     * Returns null when no subjob was registered under this ID.
     */
    public SubjobIDTableObject getSubjobObj(String subjobID)
    {
        return (m_subjobIDTable.get(subjobID));
    }

    /**
     * Keyed by the task's subjob ID. A second task with the same ID replaces the earlier entry.
     * The new entry holds the task's own resource list object.
     */
    public SubjobIDTableObject createNewSubjobObj(TaskObject taskObj)
    {
        SubjobIDTableObject subjobObj = new SubjobIDTableObject(
                                              taskObj.getResources(),
                                              taskObj.getSubjobName());
        m_subjobIDTable.put(taskObj.getSubjobID(), subjobObj);

        return (subjobObj);
    }

    public void countTask()
    {
       m_jobNumber++;
    }
}
