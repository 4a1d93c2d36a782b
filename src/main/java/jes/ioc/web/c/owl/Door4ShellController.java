/*
 * Lets scripts outside the web UI start a job for a data date and then poll its outcome. launchJob
 * checks the caller's address against the OWL.IP_FOR_SHELL list, then checks secretKey against
 * OWL.SECRET_KEY_FOR_SHELL, skipping either check when its setting is blank. Only after both
 * checks does it ask OwlJobFactoryService to run the job. checkJob and getJobState read the result
 * back by jobId and dataDate. Responses are plain strings, and refusals and errors are prefixed
 * failure:.
 */
package jes.ioc.web.c.owl;

import javax.servlet.http.HttpServletRequest;

import jes.ioc.dao.owl.OwlJobLoggerMapper;
import jes.ioc.s.owl.OwlJobFactoryService;
import jes.pub.runtime.JesConfig;
import jes.sys.entity.owl.OwlJobLogger;
import jes.sys.entity.owl.OwlLoggerKey;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 脚本专用接口
 */
@Controller
public class Door4ShellController {

    /**
     * 日志
     */
    private static final Logger logger = Logger.getLogger(Door4ShellController.class);

    /**
     * 任务工厂
     */
    @Autowired
    private OwlJobFactoryService jobFactoryService;

    /**
     * 任务日志Mapper
     */
    @Autowired
    private OwlJobLoggerMapper loggerMapper;

    /**
     * 外部触发任务
     *
     * @param jobId
     * @param dataDate
     * @param resume
     * @param secretKey
     * @param request
     * @return
     */
    @ResponseBody
    @RequestMapping("runJob.html")
    public String launchJob(@RequestParam("jobId") String jobId, @RequestParam("dataDate") String dataDate,
                            @RequestParam(value = "resume", required = false, defaultValue = "false") Boolean resume,
                            @RequestParam(value = "secretKey", required = false, defaultValue = "") String secretKey,
                            HttpServletRequest request) {
        // 主机校验 (ips 为空 不要校验ip)
        String clientIp = request.getRemoteAddr();
        // The address check runs before the key check, so a caller from an unlisted address gets
        // the address message even with the right key.
        String ips = JesConfig.getConfigValue("OWL.IP_FOR_SHELL", "");
        if (StringUtil.isNotBlank(ips) && !containsIp(ips, clientIp)) {
            return "failure:您不能使用本接口，your ip:" + clientIp;
        }

        // 密码校验
        String sysSecretKey = JesConfig.getConfigValue("OWL.SECRET_KEY_FOR_SHELL", "");
        if (StringUtil.isNotBlank(sysSecretKey) && !sysSecretKey.equals(secretKey)) {
            return "failure:您不能使用本接口.";
        }

        // 触发
        try {
            // When omitted, resume defaults to false and secretKey to an empty string. Any
            // exception from the launch is logged, and its message is returned after failure:
            // instead of propagating.
            jobFactoryService.munualRunJob(jobId, resume, dataDate);
            return "success";
        } catch (Exception e) {
            logger.error("外部调用任务启动失败", e);
            return "failure:" + e.getMessage();
        }
    }

    /**
     * 判断ip是否在配置的ip列表中（逐个完整比较）
     *
     * @param ips
     * @param clientIp
     * @return
     */
    private static boolean containsIp(String ips, String clientIp) {
        if (clientIp == null) {
            return false;
        }
        // The list may use any separator that is not a hex digit, dot or colon, such as commas,
        // spaces or semicolons: a1, b2;c3 splits into a1, b2 and c3. Each entry must equal the
        // client address exactly; there is no range or prefix matching.
        for (String ip : ips.split("[^0-9A-Fa-f.:]+")) {
            if (ip.equals(clientIp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断任务是否成功
     *
     * @param jobId
     * @param dataDate
     * @return "succes"为成功 ，"failure"为失败
     */
    @ResponseBody
    @RequestMapping("checkJobSucces.html")
    public String checkJob(@RequestParam("jobId") String jobId, @RequestParam("dataDate") String dataDate) {
        // Callers must compare against the literal succes returned here.
        return jobFactoryService.isSuccess(jobId, dataDate) ? "succes" : "failure";
    }

    /**
     * 获取任务状态
     *
     * @param jobId
     * @param dataDate
     * @return noJob表示作业不存在，否则为任务运行状态
     */
    @ResponseBody
    @RequestMapping("getJobState.html")
    public String getJobState(@RequestParam("jobId") String jobId, @RequestParam("dataDate") String dataDate) {
        // A missing logger row for the jobId and dataDate pair yields noJob; otherwise the stored
        // run status string is returned as is.
        OwlJobLogger log = loggerMapper.selectByPrimaryKey(new OwlLoggerKey(jobId, dataDate));
        if (null == log)
            return "noJob";
        return log.getRunStatus();
    }


}
