/*
 * Maps a task type code to a new instance of the matching AbstractTask subclass, creating a fresh
 * object on every call. The code is compared against thirteen fixed codes in order, ignoring case,
 * and the first match wins. A code that matches none ends in a JesDebugException carrying the
 * code. taskType must be non-null, since equalsIgnoreCase is called on it.
 */
package jes.sys.commons.owl;

import jes.pub.runtime.JesDebugException;
import jes.sys.commons.imp.owl.DBExtractTask;
import jes.sys.commons.imp.owl.DjobOwlJobTask;
import jes.sys.commons.imp.owl.ExcelExtractTask;
import jes.sys.commons.imp.owl.FileExportTask;
import jes.sys.commons.imp.owl.FileExtractTask;
import jes.sys.commons.imp.owl.FtpTask;
import jes.sys.commons.imp.owl.JavaTask;
import jes.sys.commons.imp.owl.KettleJobTask;
import jes.sys.commons.imp.owl.ShellTask;
import jes.sys.commons.imp.owl.SqlListTask;
import jes.sys.commons.imp.owl.SqlloaderTask;
import jes.sys.commons.imp.owl.StoreProcedureTask;
import jes.sys.commons.imp.owl.TransferTask;

public class AbstractTaskFactory {

    	
    	/**
   	 * 根据任务类型，创建相应的AbstractTask
   	 * @param taskType
   	 * @return AbstractTask
   	 */
   	public static AbstractTask createTask(String taskType){
   		// Matching ignores case and compares the whole string, so "file" or "File" gives a
   		// FileExtractTask while "FILE_EXP" falls through to its own branch further down.
   		if(taskType.equalsIgnoreCase("FILE")){
   			return new FileExtractTask();
   		}else if(taskType.equalsIgnoreCase("DB")){
   			return new DBExtractTask();
   		}else if(taskType.equalsIgnoreCase("shell")){
   			return new ShellTask();
   		}else if(taskType.equalsIgnoreCase("SQLLDR")){
   			return new SqlloaderTask();
   		}else if(taskType.equalsIgnoreCase("SP")){
   			return new StoreProcedureTask();
   		}else if(taskType.equalsIgnoreCase("java")){
   			return new JavaTask();
   		}else if(taskType.equalsIgnoreCase("Excel")){
   			return new ExcelExtractTask();
   		}else if(taskType.equalsIgnoreCase("KettleJob")){
   			return new KettleJobTask();
   		}else if(taskType.equalsIgnoreCase("djob")){
   		    return new DjobOwlJobTask();
   		}else if(taskType.equalsIgnoreCase("LFF")){
   			// The code "LFF" is the one that yields an FtpTask.
   			return new FtpTask();
   		}else if(taskType.equalsIgnoreCase("sqlList")){
   			return new SqlListTask();
   		}else if(taskType.equalsIgnoreCase("FILE_EXP")){
   			return new FileExportTask();
   		}else if(taskType.equalsIgnoreCase("TRANSFER")){
   			return new TransferTask();
   		}
   		
  		// Reached only when no code matched, for example "CSV" or an empty string; the message
  		// includes the code exactly as passed.
  		throw new JesDebugException("不存在的OWL-TASK_TYPE:"+taskType);
   	}
   	
}
