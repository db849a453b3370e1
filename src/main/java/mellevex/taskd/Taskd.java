package mellevex.taskd;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.TreeSet;

public class 
Taskd 
{
	public static final String TASKDIR = IMEnv.getEnv("VAR") + "/taskqueue";
	public static final String SCHEDULEDDIR = TASKDIR + "/.scheduled";
	public static final String RETRYDIR = TASKDIR + "/.retry";
	public static final String FAILEDDIR = TASKDIR + "/.failed";
	
	private static Hashtable<String, TreeSet<TaskObject>> 	m_treeHash;
	private static TreeSet<TreeSet<TaskObject>> 			m_scheduledTrees;
	private static Hashtable<String, JobIDTableObject>		m_jobIDTable;
	
	// construct a comparator that compares by priority
	private static final Comparator<TaskObject> COMPARATORPRI = new Comparator<TaskObject>()
	{ public int compare(TaskObject a1, TaskObject a2) {return a1.compareByPriority(a2);} };
				
	/**
	 * Empty trees sort after all others. Non-empty trees are ordered by their first task. The
	 * ordering key is the tree's first element, so a tree must be taken out of m_scheduledTrees
	 * before its contents change and put back afterwards.
	 */
	private static final Comparator<TreeSet<TaskObject>> COMPARATORTREEPRI = new Comparator<TreeSet<TaskObject>>()
	{ 
		public int compare(TreeSet<TaskObject> a1, TreeSet<TaskObject> a2) 
		{
			if(a1.isEmpty() && a2.isEmpty())
				return 0;
			if(a1.isEmpty())
				return 1;
			if(a2.isEmpty())
				return -1;
			return a1.first().compareByPriority(a2.first());
		}
	};
	
	private static void
	handleLegacy(String legacyDir)
	{
		// Moves an older queue layout into the current directories. On IOException the remaining
		// steps are skipped, so legacyDir is kept rather than deleted.
		if(new File(legacyDir).exists())
		{
			try
			{
				Helper.renameAllFiles(legacyDir + "/.scheduled", SCHEDULEDDIR);
				Helper.renameAllFiles(legacyDir + "/.retry", RETRYDIR);
				Helper.renameAllFiles(legacyDir + "/.failed", FAILEDDIR);
				Helper.renameAllFiles(legacyDir, TASKDIR);
				Helper.removeDirectoryRecursively(legacyDir);
			}
			catch(IOException a_err)
			{
				Helper.DEBUG("Taskd.handleLegacy", "EXCEPTION: " + Helper.toString(a_err));
			}
		}
	}
	
	/*
	 * moves a task file that can't be claimed to FAILEDDIR, so that the files after it are taken
	 */
	private static TaskObject
	failTaskFile(String a_dir, String a_file)
	{
		new File(a_dir + "/" + a_file).renameTo(new File(FAILEDDIR + "/" + a_file));
		return null;
	}

	/*
	 * this function gets a taskobject from a taskfile - or null if there is nothing to be done
	 */
	public static TaskObject
	getTaskObjectFromDir(String a_dir)
	{	
		// Each call takes only the first file listed. The name layout is a 4-digit priority, one
		// skipped character, a 14-character date, then optional "_retry.", job ID, "S..",
		// "T.." and "R<n>" segments and the extension. For example,
		// "0005-12345678901234_3.Jfoo.S1.T2.R4.sh" gives priority 5, retry 3, job ID "Jfoo",
		// subjob ID "S1", task ID "T2", relative priority 4 and extension "sh".
		String files[] = Helper.getFileNamesNotDirectories(a_dir);
			
		if(files != null && files.length >= 1)
		{
			String filename = files[0];
			Helper.DEBUG("NewTaskd", "Filename: " + filename);
	
			// A name that is too short returns null and moves the file to FAILEDDIR.
			if(filename.length() < 5)
				return failTaskFile(a_dir, files[0]);
			String priorStr = filename.substring(0, 4);
			int pri = 0;
			try
			{
				// A non-numeric priority is taken as 0; the retry count and relative priority below
				// behave the same way.
				pri = Integer.parseInt(priorStr);
			}
			catch(Throwable err) {}
				
			filename = filename.substring(5);
			if(filename.length() < 14)
				return failTaskFile(a_dir, files[0]);
			String date = filename.substring(0, 14);
			filename = filename.substring(14);
			
			int retry = 0;
			if(filename.startsWith("_"))
			{
				int position = filename.indexOf('.');
				if(position != -1)
				{
					String retryStr = filename.substring(1, position);
					try
					{
						retry = Integer.parseInt(retryStr);
					}
					catch(Throwable err) {}
					filename = filename.substring(position + 1);
				}
			}
				
			String jobID = "";
			if(!"".equals(filename))
			{
				int position = filename.indexOf('.');
				// A job ID not starting with "J" gets an "L" prefix, so "foo" becomes "Lfoo".
				if(!filename.startsWith("J"))
					jobID = "L";
				if(position == -1)
				{
					jobID = jobID + filename;
					filename = "";
				}
				else
				{
					jobID = jobID + filename.substring(0, position);
					filename = filename.substring(position + 1);
				}
			}
					
			String subjobID = "0";
			if(filename.startsWith("S"))
			{
			    int position = filename.indexOf('.');
			    if (position == -1) 
			    {
				subjobID = filename;
				filename = "";
			    } else 
			    {
				subjobID = filename.substring(0, position);
				filename = filename.substring(position + 1);
			    }
			}
			
			String taskID = "";
			if(filename.startsWith("T"))
			{
			    int position = filename.indexOf('.');
			    if (position == -1) 
			    {
				taskID = filename;
				filename = "";
			    } else 
			    {
				taskID = filename.substring(0, position);
				filename = filename.substring(position + 1);
			    }
			}
		    
			int relPriority = 0;
			if(filename.startsWith("R"))
			{
			    int position = filename.indexOf('.');
			    String relPriorityStr = "";
			    if (position == -1) 
			    {
					// The leading "R" is dropped here, while the "S" and "T" segments keep their
					// letter.
					relPriorityStr = filename.substring(1);
					filename = "";
			    } else 
			    {
					relPriorityStr = filename.substring(1, position);
					filename = filename.substring(position + 1);
			    }
				Helper.DEBUG("NewTaskd", "relPriorStr: " + relPriorityStr);
				try
				{
					relPriority = Integer.parseInt(relPriorityStr);
				}
				catch(Throwable err) {}
			}
			
			// The extension is whatever follows the last remaining dot, and it defaults to "sh"
			// when nothing is left.
			String ext = "sh";
			int i = filename.indexOf(".");
			while(i != -1)
			{
				filename = filename.substring(i + 1);
				i = filename.indexOf(".");
			}
			if(!"".equals(filename))
			{
				ext = filename;
			}
			
			TaskObject newTaskObj = new TaskObject(files[0], pri, date, ext, jobID, subjobID, relPriority, taskID, retry);
			
			// Renaming into SCHEDULEDDIR claims the file, and main later reads the task data from
			// there. If the rename fails, null is returned and the file goes to FAILEDDIR, so a file
			// that was not moved is never handed to the caller.
			File oldFile = new File(a_dir + "/" + files[0]);
			File newFile = new File(SCHEDULEDDIR + "/" + files[0]);
			if(!oldFile.renameTo(newFile))
			{
				Helper.ERRORLOG
				(
					"ERROR in NewTaskd.getTaskObjectFromDir", 
					"couldn't rename " + a_dir + "/" + files[0] + " to " + SCHEDULEDDIR + "/" + files[0]
				);
				return failTaskFile(a_dir, files[0]);
			}
			
			return newTaskObj;
		}
		
		return null;
	}
    	
	public static void
	main(String a_args[])
	{ 
		m_treeHash = new Hashtable<String, TreeSet<TaskObject>>();
		m_scheduledTrees = new TreeSet<TreeSet<TaskObject>>(COMPARATORTREEPRI);
		m_jobIDTable = new Hashtable<String, JobIDTableObject>();
		
		Helper.DEBUG("NewTaskd.main", "Runs");
		File queueDir = new File(SCHEDULEDDIR);
		queueDir.mkdirs();
		queueDir = new File(RETRYDIR);
		queueDir.mkdirs();
		queueDir = new File(FAILEDDIR);
		queueDir.mkdirs();
		
		handleLegacy(IMEnv.getEnv("TASKD_NET_QUEUE"));
		handleLegacy(IMEnv.getEnv("TASKD_CPU_QUEUE"));
		
		try
		{
			// Tasks left in .scheduled by an earlier run go back into the queue to be picked up
			// again. This must run after handleLegacy, which also moves files into .scheduled.
			Helper.renameAllFiles(SCHEDULEDDIR, TASKDIR);
		}
		catch(IOException a_err)
		{
			Helper.ERRORLOG("NewTaskd.main (copy from .scheduled)", "EXCEPTION: " + Helper.toString(a_err));
		}
		
		while (true)
		{
		    try
		    {
				TaskObject newTaskObj;
				while((newTaskObj = getTaskObjectFromDir(TASKDIR)) != null)
				{
					// Only the first task seen for a job ID loads the job data. Later tasks copy
					// it, and a command file is read once per new subjob ID.
					JobIDTableObject jobObj = m_jobIDTable.get(newTaskObj.getJobID());
					if(jobObj == null)
					{
						// nur wenn dieser Job bisher nicht existiert - Generieren der Kommandos
						newTaskObj.generateDataFromFile(SCHEDULEDDIR);
						newTaskObj.generateTaskSpecificData();
						jobObj = new JobIDTableObject(newTaskObj.getJobName(), newTaskObj.getRelPriority());
						jobObj.createNewSubjobObj(newTaskObj);
						m_jobIDTable.put(newTaskObj.getJobID(), jobObj);
					} else
					{
						// wenn dieser Job schon existiert
						newTaskObj.copyFromJobObj(jobObj);
						jobObj.countTask();
						SubjobIDTableObject subjobObj = jobObj.getSubjobObj(newTaskObj.getSubjobID());
						if(subjobObj == null)
						{
							newTaskObj.generateCommandFromFile(SCHEDULEDDIR);
							newTaskObj.generateTaskSpecificData();
							jobObj.createNewSubjobObj(newTaskObj);
						}
						else
						{
							newTaskObj.copyFromSubjobObj(subjobObj);
						}
					}
				}
			}
		    catch(Throwable err)
		    {
				// Any error is logged and the outer loop continues, so main never returns.
				Helper.ERRORLOG("NewTaskd.main loop", "EXCEPTION: " + Helper.throwable2String(err));
		    }
		    
		} 
	
	}
   
    
}
