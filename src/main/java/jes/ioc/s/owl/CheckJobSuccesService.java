/*
 * Partner-system endpoint that reports whether an OWL job succeeded for a given data date.
 * checkNotNull names any blank jobId or dataDate. call does no such check itself: it passes both
 * values straight to OwlJobFactoryService.isSuccess. It then returns a result whose writeResponse
 * writes the bare word succes or failure as the response body. getTransCode supplies the code used
 * to route requests to this service.
 */
package jes.ioc.s.owl;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.annotation.JesPartnerDoc;
import jes.ioc.util.AbstractPartnerSysResult;
import jes.ioc.util.AbstractPartnerSysService;
import jes.utils.MapUtil;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@JesPartnerDoc(name = "检查OWL-JOB是否执行成功",
        transCode = "checkJobSucces",
        docTitle = "检查OWL-JOB是否执行成功",
        desc = "通过任务Id和数据日期检查OWL-JOB是否执行成功",
        requestType = {
                "HTTP Post请求：", "http://{ip}:${port}/jes/doPartnerSysRequest.html"
        },
        requestParams = {"参数中文描述|参数名称|长度|描述|必填/选填|默认值",
                "请求标识|transCode|[1,32]|请求标识：固定值：checkJobSucces|必填| ",
                "外系统配置Id|sysId|[1,32]|外系统配置Id|必填| ",
                "数据内容|token|[17]|数据内容：时间戳[yyyyMMddHHmmssSSS]新请求的时间必须晚于上一次请求|必填| ",
                "数据签名|sign|无限制|数据签名：针对token的数据签名（查看“外系统接入配置”功能菜单的“帮助”功能）|必填| ",
                "任务Id|jobId|[1,50]|任务Id|必填| ",
                "数据日期|dataDate|[10]|数据日期：yyyy-MM-dd格式|必填| "
        },
        responseParams = {"参数中文描述|参数名称|长度|描述",
                "响应状态码|code|[1,3]|响应状态码：-1，无",
                "异常描述|msg|不确定|当code等于-1时返回",
                "是否执行成功|succes或failure，直接返回内容|不确定|无名称，直接返回内容：succes（成功），failure（任务不存在或者不为成功状态）",
        },
        responseInfo = {
                "响应状态码|描述",
                "-1|系统异常，一般为请求参数验签错误或者外部接口配置证书存在问题（msg）",
                "succes或failure|直接为返回内容"
        }
)
public class CheckJobSuccesService implements AbstractPartnerSysService {

    @Autowired
    private OwlJobFactoryService jobFactoryService;

    @SuppressWarnings("Duplicates")
    @Override
    public AbstractPartnerSysResult call(Map<String, String> params) {
        String msg;
        // As the response docs above state, failure covers both an unknown job and one that is not
        // in a success state.
        if(jobFactoryService.isSuccess(params.get("jobId"), params.get("dataDate"))){
            msg = "succes";
        }else {
            msg = "failure";
        }
        // The result map holds only the msg entry; the anonymous subclass decides how that entry
        // reaches the client.
        AbstractPartnerSysResult apsResult = new AbstractPartnerSysResult(
                MapUtil.mapAnyString(
                        new String[]{"msg", msg}
                )
        ) {
            // This override and addHeader are left empty, so this result sets no content type and
            // no extra headers.
            @Override
            public void setContentType(HttpServletResponse response) {
            }

            @Override
            public void addHeader(HttpServletResponse response) {
            }

            @Override
            public void writeResponse(HttpServletResponse response) {
                try {
                    // Writes only the text, e.g. succes, with no wrapper; flushBuffer then commits
                    // the response.
                    response.getWriter().write((String) getResultMsg().get("msg"));
                    response.flushBuffer();
                } catch (IOException e) {
                    // An IOException is printed to stderr and not rethrown.
                    e.printStackTrace();
                }
            }
        };
        return apsResult;
    }

    @Override
    public String getTransCode() {
        // Must equal the transCode value that clients send, checkJobSucces, as documented above.
        return "checkJobSucces";
    }

    @SuppressWarnings("Duplicates")
    @Override
    public String checkNotNull(Map<String, String> params) {
        // Collects the names of blank parameters into a comma list; an empty string means both are
        // present.
        String notEnptyParams = "";
        if (StringUtil.isBlank(params.get("jobId")))
            notEnptyParams += "jobId,";
        if (StringUtil.isBlank(params.get("dataDate")))
            notEnptyParams += "dataDate,";
        if (notEnptyParams.length() > 0) {
            // Drops the trailing comma, so jobId,dataDate, becomes jobId,dataDate.
            notEnptyParams = notEnptyParams.substring(0, notEnptyParams.length() - 1);
        }
        return notEnptyParams;
    }

}
