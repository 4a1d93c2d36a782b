/*
 * Runs an sqlldr load for one task. It writes the task's config text to a timestamped .ctl control
 * file in a date-resolved directory and builds an sqlldr command from the task's parameter string.
 * It then clears the target table and runs the command as an external process, failing when the
 * process exits non-zero. The parameter string may carry a password between its first two '#'
 * characters; this is decrypted before use and masked in the logged command. Two gobbler threads
 * drain the process output while the method waits for it to exit.
 */
package jes.sys.commons.imp.owl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;

import jes.pub.runtime.JesConfig;
import jes.sys.commons.owl.ExtractTask;
import jes.sys.entity.owl.OwlFilePath;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.sys.entity.owl.OwlTask;
import jes.sys.utils.owl.ClearDBTool;
import jes.sys.utils.owl.DateConvert;
import jes.sys.utils.owl.DirectoryTool;
import jes.tools.StreamGobbler;
import jes.utils.SafeUtil;
import jes.utils.third.DESEncrypter;

import org.apache.log4j.Logger;

/**
 * sqlloader task;
 */
public class SqlloaderTask extends ExtractTask
{
    private static final Logger logger = Logger.getLogger(SqlloaderTask.class);

    public void runCore(OwlRuntimeJob owlRuntimeJob, OwlTask owlTask) throws Throwable
    {
        StringReader strIn = null;
        BufferedReader bufr = null;
        BufferedWriter bufw = null;

        try
        {
            String configInfo = owlTask.getConfigInfo();
            OwlFilePath owlFilePath = owlRuntimeJob.getOwlFilePathMapper()
                    .selectByPrimaryKey(owlTask.getLocalDir());
            // The millisecond timestamp gives each run its own control file name, so runs sharing
            // a directory collide only when started in the same millisecond.
            String fileName = "owl" + System.currentTimeMillis() + ".ctl";

            String calendarId = getWorkCalendarId(owlRuntimeJob.getOwlJobId());

            // The directory comes from the file-path record keyed by the task's local dir, with
            // date placeholders resolved against the job's work calendar and data date.
            String controlPath = DirectoryTool.completePath(
                    DateConvert.convertDate("OWL", calendarId, owlFilePath
                            .getRealFilePath(), owlRuntimeJob.getDataDate()),
                    fileName);
            File controlFile = new File(controlPath);

            if (!controlFile.exists())
            {
                controlFile.createNewFile();
            }

            strIn = new StringReader(configInfo);
            bufr = new BufferedReader(strIn);
            bufw = new BufferedWriter(new FileWriter(controlFile));

            String line = null;

            // Each line is rewritten with a CRLF ending, whatever line endings the config text
            // used.
            while ((line = bufr.readLine()) != null)
            {
                bufw.write(line);
                bufw.write("\r\n");
                bufw.flush();
            }
            String paras=owlTask.getFileName();
            // Example: for "u/#X#@db" the first '#' is at index 2 and the second at 4, so password
            // is "X"; with fewer than two '#' the password is empty.
            int passwordEnd = paras.indexOf("#",  paras.indexOf("#") + 1);
            String password = passwordEnd < 0 ? "" : paras.substring((paras.indexOf("#")+1), passwordEnd);
            String decrypt=DESEncrypter.decrypt(password);
            // When decryption yields null, the text between the '#' marks is used unchanged.
            if(decrypt==null){decrypt=password;}
            String deParas=paras.replace("#"+password+"#", decrypt);
            Runtime runtime = Runtime.getRuntime();
            
            // Clearing runs before the load, and a false result only skips the log line; the load
            // still goes ahead.
            if (ClearDBTool.exClearDB(owlTask.getClearDataSql(), owlRuntimeJob
                    .getJdbcSupportDAO(), owlRuntimeJob.getDataDate(),
                    calendarId))
                logger.info("清理目标表:" + owlTask.getTargetTable() + "成功");
            // OWL.SQLLDR_HOME defaults to empty, in which case the bare sqlldr name must resolve
            // on the process path.
            String theCommand = JesConfig.getConfigValue("OWL.SQLLDR_HOME", "")
                    + "sqlldr " + DirectoryTool.changeSeparator(deParas)
                    + " control=" + controlPath;
            // 日志中隐藏解密后的口令
            String logCommand = decrypt.isEmpty() ? theCommand
                    : theCommand.replace(decrypt, "******");
            logger.info("owlTask[" + owlTask.getCheckFlagType()
                    + "],准备执行命令:" + logCommand);
            Process proc = runtime.exec(theCommand);
            // Both pipes are read on separate threads, since an unread pipe can fill up and stall
            // sqlldr before it exits.
            StreamGobbler errorGobbler = new StreamGobbler(proc
                    .getErrorStream(), "owlShellTask-ERROR["
                    + owlTask.getTaskId() + "]", 2000, "WARN",null);
            StreamGobbler outputGobbler = new StreamGobbler(proc
                    .getInputStream(), "owlShellTask[" + owlTask.getTaskId()
                    + "]", 2000, "INFO",null);

            errorGobbler.start();
            outputGobbler.start();
            bufw.close();
            // The exit code of proc.waitFor() comes back through SafeUtil.executeQuietly, and any
            // non-zero code fails the task.
            int exitCode = (Integer) SafeUtil.executeQuietly(
                    "proc.waitFor();", new Object[]
                    { "proc", proc });
            if (0 != exitCode)
                throw new Exception("SQLLOADER抽取数据失败");

        } finally
        {
            // Closing in finally releases the reader and writer even when writing, clearing or the
            // process fails.
            if (strIn != null)
                strIn.close();
            if (bufr != null)
                bufr.close();
            if (bufw != null)
                bufw.close();
        }
    }
}
