/*
 * Serves the "runJob" partner request, which starts a job by job id and data date. call reads the
 * parameters, applies the optional shared secret from configuration, asks OwlJobFactoryService to
 * run the job, and wraps the plain-text outcome in a result object. That object's writeResponse
 * writes the outcome as the response body, while checkNotNull reports which required parameters
 * are blank.
 */
package jes.ioc.s.owl;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.annotation.JesPartnerDoc;
import jes.ioc.util.AbstractPartnerSysResult;
import jes.ioc.util.AbstractPartnerSysService;
import jes.pub.runtime.JesConfig;
import jes.utils.MapUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 手动启动job服务
 */
@Service
@JesPartnerDoc(name="启动OWL-JOB",transCode="runJob",
docTitle = "启动OWL-JOB", 
desc="通过任务Id和数据日期启动OWL-JOB", 
requestType={"HTTP Post请求：","http://{ip}:${port}/jes/doPartnerSysRequest.html"},
requestParams={"参数中文描述|参数名称|长度|描述|必填/选填|默认值",
"请求标识|transCode|[1,32]|请求标识：固定值：runJob|必填| ",
"外系统配置Id|sysId|[1,32]|外系统配置Id|必填| ",
"数据内容|token|[17]|数据内容：时间戳[yyyyMMddHHmmssSSS]新请求的时间必须晚于上一次请求|必填| ",
"数据签名|sign|无限制|数据签名：针对token的数据签名（查看“外系统接入配置”功能菜单的“帮助”功能）|必填| ",
"任务Id|jobId|[1,50]|任务Id|必填| ",
"数据日期|dataDate|[10]|数据日期：yyyy-MM-dd格式|必填| ",
"清空历史log|resume|[5]|true：清空该任务的历史执行log，false：不清空该任务的历史执行log|选填|false",
"任务启动密钥|secretKey|[1,200]|如果存在参数配置OWL.SECRET_KEY_FOR_SHELL，则该值需要与配置中的值相同|选填| "},
responseParams={"参数中文描述|参数名称|长度|描述",
"响应状态码|code|[1,3]|响应状态码：-1，无",
"异常描述|msg|不确定|当code等于-1时返回",
 "执行结果|success或failure：...，直接返回内容|不确定|无名称，直接返回内容：success（成功启动任务）failure：...（启动任务失败）"} ,
responseInfo={"响应状态码|描述",
"-1|系统异常，一般为请求参数验签错误或者外部接口配置证书存在问题（msg）",
"success或failure：...|直接为返回内容"})
public class RunJobService implements AbstractPartnerSysService {
	
	@Autowired
	private OwlJobFactoryService jobFactoryService;

	private static final Logger logger = Logger.getLogger(RunJobService.class);
	
	// A secret mismatch, or an exception while starting the job, is reported as a "failure:"
	// message in the result rather than thrown.
	public AbstractPartnerSysResult call(Map<String, String> params) {
		String jobId = params.get("jobId");
		String dataDate = params.get("dataDate");
		Boolean resume = false;
		// Only the exact text "true" after trimming enables resume, so "TRUE", "yes" or an absent
		// key all leave it false.
		if(params.containsKey("resume") && "true".equals(params.get("resume").trim())){
			resume = true;
		}
		String secretKey = params.containsKey("secretKey")?params.get("secretKey"):"";
		String msg = "";
		// A blank configured secret turns the check off and any secretKey is accepted; when one is
		// set, the caller's value must match it exactly, and an absent secretKey compares as "".
		String sysSecretKey = JesConfig.getConfigValue("OWL.SECRET_KEY_FOR_SHELL", "");
		if(StringUtil.isNotBlank(sysSecretKey) && !sysSecretKey.equals(secretKey)) {
			msg = "failure:您不能使用本接口.";
		} else {
			try {
				jobFactoryService.munualRunJob(jobId, resume, dataDate);
				msg = "success";
			}catch(Exception e) {
				logger.error("外部调用任务启动失败", e);
				msg = "failure:启动任务失败";
			}
		}
		// The message is stored under "msg" so writeResponse can read it back through
		// getResultMsg.
		AbstractPartnerSysResult  apsResult =  new AbstractPartnerSysResult(MapUtil.mapAnyString("msg", msg)) {
			@Override
			public void setContentType(HttpServletResponse response) {
				response.setContentType("text/html;charset=UTF-8");
			}
			
			// No extra response headers are added for this request.
			@Override
			public void addHeader(HttpServletResponse response) {
				
			}
			
			@Override
			public void writeResponse(HttpServletResponse response) {
				try {
					// Writes only the bare message, for example "success"; an IOException is
					// printed and not rethrown.
					response.getWriter().write((String) this.getResultMsg().get("msg"));
					response.flushBuffer();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		return apsResult;
	}
	@Override
	public String getTransCode() {
		return "runJob";
	}

	@Override
	public String checkNotNull(Map<String, String> params) {
		// Collects the blank required names, for example "jobId,dataDate" when both are blank or
		// "" when both are present, then strips the trailing comma.
		String notEnptyParams = "";
		if(StringUtil.isBlank(params.get("jobId"))){
			notEnptyParams += "jobId,";
		}
		if(StringUtil.isBlank(params.get("dataDate"))){
			notEnptyParams += "dataDate,";
		}
		if(notEnptyParams.length() > 0) {
			notEnptyParams = notEnptyParams.substring(0, notEnptyParams.length() - 1);
		}
		return notEnptyParams;
	}

}
