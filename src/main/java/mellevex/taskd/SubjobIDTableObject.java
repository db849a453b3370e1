package mellevex.taskd;

import java.util.List;

/**
 * Subjob Ids are contained in this Hashtable: SubjobIDTable
 *
 */
class SubjobIDTableObject
{

    private List<String> m_resources;
    private String m_subjobName;
    private int    m_relPriority;

    /**
     * Constructor
     * @param resources resource strings to be passed into TaskObject
     */
    SubjobIDTableObject(List<String> resources, String subjobName)
    {
       m_resources = resources;
       m_subjobName = subjobName;
       // PRIORITY_UNDEFINED marks the priority as unset. TaskObject.copyFromSubjobObj then keeps
       // the task's own relative priority.
       m_relPriority = TaskObject.PRIORITY_UNDEFINED;
    }

    public String getSubjobName()
    {
        return m_subjobName;
    }

    public List<String> getResources()
    {
        return m_resources;
    }

    public int getRelPriority()
    {
        return m_relPriority;
    }

}
