/*
 * Spring MVC controller that manages configured server directories (owl_file_path records) and the
 * files inside them; each endpoint is selected by its URL together with the value of the "f"
 * request parameter. The record endpoints pass straight to OwlFilePathService. The file endpoints
 * first look up real_file_path by file_path_id and then list, upload, delete or rename files under
 * that directory. Before writing or removing anything they check the target with isInFolder.
 * Uploads, deletes and renames each add an AuditLog row through auditLogMapper, tagged with the
 * current login from LoginManager.
 */
package jes.ioc.web.c.owl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jes.exception.JesRuntimeException;
import jes.ioc.s.owl.OwlFilePathService;
import jes.pub.entity.AuditLog;
import jes.pub.model.ResultMsg;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.SysSpringJdbcDAO;
import jes.subsystem.dao.AuditLogMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.MessagesSupport;
import jes.sys.entity.owl.OwlFilePath;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.StringUtil;
import jes.utils.StringUtils;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@Controller
public class OwlFilePathController {

    private static final Logger logger = Logger.getLogger(OwlFtpServerController.class);

    @Autowired
    private OwlFilePathService owlFilePathService;

    @Autowired
    private SysSpringJdbcDAO sysSpringJdbcDAO;

    @Autowired
    AuditLogMapper auditLogMapper;

    @RequestMapping(params = "f=OWL.0109", value = "owlFilePath.do")
    public String forOwlFilePath(ModelMap m) {
        LoginManager.getLogin().getUserId();
        this.sysSpringJdbcDAO.getSsAdminList("OWL");//管理员查询
        String sql = "select  m.USER_ID from jes_ss_admin m inner join jes_sub_system ss on m.ss_id = ss.ss_id inner join jes_user u on u.user_id = m.user_id where ss.SS_ID = 'OWL'";
        List<String> listUser = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, String.class);
        // The page flag "manager" is true when the current user id is in the OWL admin list from
        // the query above, or when the id is literally "admin".
        m.put("manager", (listUser.contains(LoginManager.getUserId())) || ("admin".equals(LoginManager.getUserId())));
        // The template is merged with m after "manager" is stored, so the generated script can
        // read that flag; moving this line above the put would render without it.
        m.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/owl/owlFilePath.js", m));
        return "nojsp4js";
    }

    @ResponseBody
    @RequestMapping(value = "getFilePathList.ajax", params = "f=OWL.0109")
    public HashMap<String, Object> getFilePathList(@RequestParam("start") int start,
                                                   @RequestParam("limit") int limit) {
        // Returns one page of records starting at offset start with at most limit rows. The total
        // below is counted separately so the client can page through the whole list.
        List<OwlFilePath> filePath = this.owlFilePathService.selectFilePath(start, limit);
        int count = this.owlFilePathService.getCount();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("FilePathList", filePath);
        hashMap.put("FilePathCount", count);
        return hashMap;
    }

    @ResponseBody
    @RequestMapping(value = "addFilePath.ajax", params = {"f=OWL.0109.add"})
    public Object addFilePath(OwlFilePath FilePath) {
        Map<String, Object> m = new HashMap<>();
        String filePathId = FilePath.getFilePathId();
        OwlFilePath findFilePath = this.owlFilePathService.selectByPrimaryKey(filePathId);
        // A non-empty lookup result means a record with this id already exists, so the insert is
        // refused before it is attempted.
        if (!(StringUtil.isEmpty(findFilePath))) {
            m.put("failure", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFilePathController.ycz", null, "此文件路径已经存在", null));
            return m;
        }
        try {
            int result = this.owlFilePathService.insert(FilePath);
            // Only exactly one inserted row counts as success; any other count is reported as a
            // save failure.
            if (result == 1) {
                m.put("success", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFilePathController.bccg", null, "文件路径保存成功", null));
            } else {
                m.put("failure", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFilePathController.bcsb", null, "文件路径保存失败", null));
            }
        } catch (Exception e) {
            logger.error("Save local path error：保存本地路径失败", e);
            // Reports the underlying cause when the exception wraps one, otherwise the exception
            // itself, so the client sees the root error text.
            String errStr = e.getCause() != null ? e.getCause().toString() : e.toString();
            m.put("failure", errStr);
        }
        return m;
    }

    @ResponseBody
    @RequestMapping(value = "removeFilePath.ajax", params = {"f=OWL.0109.romove"})
    public Object removeTask(@RequestParam("filePathId") String filePathId) {
        try {
            int ok = 0;
            // Accepts a comma-separated id list, e.g. "a,b" removes a and then b. The loop stops
            // at the first negative result, and removals already done are not undone here.
            String[] files = filePathId.split(",");
            for (String file : files) {
                ok = this.owlFilePathService.removeFilePath(file);
                if (ok < 0) {
                    return MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFilePathController.scsb", null, "删除失败", null);
                }
            }
            return MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFilePathController.sccg", null, "删除成功", null);
        } catch (Exception e) {
            logger.error("delete error-删除本地路径失败", e);
            String errStr = e.getCause() != null ? e.getCause().toString() : e.toString();
            return errStr;
        }
    }

    @ResponseBody
    @RequestMapping(value = "updateFilePath.ajax", params = {"f=OWL.0109.update"})
    public Object updateFilePath(OwlFilePath FilePath) {
        Map<String, Object> m = new HashMap<>();
        try {
            int result = this.owlFilePathService.updteFilePath(FilePath);
            // Any positive row count is success, so an update that matched no row (count 0) is
            // reported as a failure.
            if (result > 0) {
                m.put("success", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFilePathController.xgcg", null, "文件路径修改成功", null));
            } else {
                m.put("failure", MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlFilePathController.xgsb", null, "文件路径修改失败", null));
            }
        } catch (Exception e) {
            logger.error("update error-修改本地路径失败", e);
            String errStr = e.getCause() != null ? e.getCause().toString() : e.toString();
            m.put("failure", errStr);
        }
        return m;
    }

    @ResponseBody
    @RequestMapping(params = "f=OWL.0109", value = "getLogFileInfo.ajax")
    public List<Map<String, String>> getFileInfo(@RequestParam("pathId") String pathId) throws IOException {
        List<Map<String, String>> list = new ArrayList<>();
        String path = JdbcSupportDAO.queryForString("select real_file_path from owl_file_path where file_path_id =?", new Object[]{pathId});
        try {
            // A NullPointerException from the listing is logged and swallowed, so the caller gets
            // an empty list instead of an error.
            list = FileUtil.getFilesFromPath(path);
        } catch (NullPointerException e) {
            logger.error("getFileInfo(@RequestParam(\"pathId\") String pathId)", e);
        }
        return list;
    }

    @ResponseBody
    @RequestMapping(params = "f=OWL.0109", value = "uploadMultFile.ajax")
    public ResultMsg uploadMultFile(@RequestParam Map<String, String> map, HttpServletRequest request) {
        String pathId = map.get("pathId");
        String folderPath = JdbcSupportDAO.queryForString("select real_file_path from owl_file_path where file_path_id =?", new Object[]{pathId});
        File dir = new File(folderPath);
        // mkdir creates only the last directory level, so if a parent is missing the folder is not
        // created and the writes below fail inside the try.
        if (!dir.isDirectory()) {
            dir.mkdir();
        }
        int renameFilesCount = 0;
        try {
            CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver(request.getSession().getServletContext());
            if (multipartResolver.isMultipart(request)) {
                //判断 request 是否有文件上传,即多部分请求
                MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
                Iterator<String> iter = multiRequest.getFileNames();
                while (iter.hasNext()) {
                    //取得上传文件
                    List<MultipartFile> multipartFiles = multiRequest.getFiles(iter.next());
                    for (MultipartFile multipartFile : multipartFiles) {
                        String fileOriginalName = multipartFile.getOriginalFilename();
                        // Parts without a file name are skipped entirely: nothing is written and
                        // no audit row is added.
                        if (StringUtil.isNotBlank(fileOriginalName)) {
                            File writeFile = new File(folderPath + File.separator + fileOriginalName);
                            // A name such as "../x" resolves outside the folder. The exception
                            // thrown here is caught below and returned as a failed result, while
                            // files written earlier in the same request stay on disk.
                            if (!isInFolder(folderPath, writeFile)) {
                                throw new JesRuntimeException("文件名不合法：" + fileOriginalName);
                            }
                            // An existing file is renamed to a backup instead of being
                            // overwritten. For example "app.log" becomes "app-" plus a 17-digit
                            // timestamp plus ".log.bak", and "README" without a dot becomes
                            // "README-" plus the timestamp plus ".bak".
                            if (writeFile.exists()) {
                                //已存在的同名文件先改名备份
                                int dotIndex = fileOriginalName.lastIndexOf(".");
                                String baseName = dotIndex >= 0 ? fileOriginalName.substring(0, dotIndex) : fileOriginalName;
                                String extension = dotIndex >= 0 ? fileOriginalName.substring(dotIndex) : "";
                                boolean renameOK = writeFile.renameTo(
                                        new File(folderPath + File.separator +
                                                baseName
                                                + "-" + DateUtil.getNow("yyyyMMddHHmmssSSS")
                                                + extension
                                                + ".bak"));
                                if (!renameOK) {
                                    throw new JesRuntimeException("文件备份失败，请清理文件后重试。");
                                }
                                // Counts the backups so the success message can report how many
                                // existing files were renamed.
                                renameFilesCount++;
                            }
                            //文件名不为空才会被上传
                            if (StringUtils.isNotEmpty(fileOriginalName)) {
                                //上传文件
                                multipartFile.transferTo(new File(folderPath + File.separator + fileOriginalName));
                            }
                            //插入审计表记录
                            insertAuditLog(folderPath, fileOriginalName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("文件写入出错");
            e.printStackTrace();
            return new ResultMsg(false, "上传失败：" + e.getMessage());
        }
        // The count is appended only when it is positive; otherwise the message just ends with a
        // period.
        return new ResultMsg(true, "上传成功" + (renameFilesCount > 0 ?
                StringUtil.toString(",[{0}]个文件被改名.", new Object[]{renameFilesCount}) : "."));
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. The
     * base gets a trailing separator so that a sibling such as "/data/logs2/x" does not match base
     * "/data/logs". An empty name resolves to the base itself, which lacks that separator, so it
     * also fails.
     */
    private static boolean isInFolder(String folderPath, File target) throws IOException {
        String base = new File(folderPath).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.getCanonicalPath().startsWith(prefix);
    }

    private void insertAuditLog(String folderPath, String newFileName) {
        AuditLog auditLog = new AuditLog();
        auditLog.setSsId("OWL");
        auditLog.setAutitDateTime(DateUtil.getToday());
        auditLog.setUserCname(LoginManager.getLogin().getUser().getUserName());
        auditLog.setOperType("上传");//操作类型
        auditLog.setOperObject("文件");
        // The object key joins folder and file name with no separator between them, the same way
        // deleteFile and modifyFile build theirs.
        auditLog.setOperObjectKey(folderPath + newFileName);
        auditLog.setOperDateTime(DateUtil.getNowTime());
        auditLog.setOperUser(LoginManager.getUserId());
        //目录,上传文件
        auditLog.setOperContent("目录：" + folderPath + "；上传文件：" + newFileName);
        auditLogMapper.insert(auditLog);
    }

    @ResponseBody
    @RequestMapping(value = "deleteFile.ajax", params = {"f=OWL.0109"})
    public ResultMsg deleteFile(@RequestParam Map<String, String> map) {
        String pathId = map.get("pathId");
        String folderPath = JdbcSupportDAO.queryForString("select real_file_path from owl_file_path where file_path_id =?", new Object[]{pathId});
        String fileName = map.get("fileName");
        try {
            File target = new File(folderPath + File.separator + fileName);
            // A name that resolves outside the folder is refused with the same generic message
            // used for I/O errors.
            if (!isInFolder(folderPath, target)) {
                return new ResultMsg(false, "删除失败");
            }
            FileUtil.forceDelete(target);
        } catch (IOException e) {
            logger.error("删除失败", e);
            e.printStackTrace();
            return new ResultMsg(false, "删除失败");
        }
        // The audit row is written only after forceDelete returned without an IOException.
        AuditLog auditLog = new AuditLog();
        auditLog.setSsId("OWL");
        auditLog.setAutitDateTime(DateUtil.getToday());
        auditLog.setUserCname(LoginManager.getLogin().getUser().getUserName());
        auditLog.setOperType("删除");//操作类型
        auditLog.setOperObject("文件");
        auditLog.setOperObjectKey(folderPath + fileName);
        auditLog.setOperDateTime(DateUtil.getNowTime());
        auditLog.setOperUser(LoginManager.getUserId());
        //目录,删除文件
        auditLog.setOperContent("目录：" + folderPath + "；删除文件：" + fileName);
        auditLogMapper.insert(auditLog);
        return new ResultMsg(true, "删除成功");
    }

    @ResponseBody
    @RequestMapping(value = "modifyFile.ajax", params = {"f=OWL.0109"})
    public ResultMsg modifyFile(@RequestParam Map<String, String> map) {

        String pathId = map.get("pathId");
        String folderPath = JdbcSupportDAO.queryForString("select real_file_path from owl_file_path where file_path_id =?", new Object[]{pathId});
        String fileName = map.get("fileName");
        String newFileName = map.get("newFileName");
        File file = new File(folderPath + File.separator + fileName);
        File newFile = new File(folderPath + File.separator + newFileName);
        try {
            // Both the old and the new name must resolve inside the folder, so a rename cannot
            // move a file out of the directory.
            if (!isInFolder(folderPath, file) || !isInFolder(folderPath, newFile)) {
                return new ResultMsg(false, "重命名失败");
            }
        } catch (IOException e) {
            logger.error("重命名失败", e);
            return new ResultMsg(false, "重命名失败");
        }
        boolean bo = true;
        // When the source file is missing, the request fails without an audit row. When it exists,
        // the audit row is written even if renameTo returns false, and only the returned result
        // shows the failure.
        if (file.exists()) {
            bo = file.renameTo(newFile);
            //记录重命名审计日志
            AuditLog auditLog = new AuditLog();
            auditLog.setSsId("OWL");
            auditLog.setAutitDateTime(DateUtil.getToday());
            auditLog.setUserCname(LoginManager.getLogin().getUser().getUserName());
            auditLog.setOperType("重命名");//操作类型
            auditLog.setOperObject("文件");
            auditLog.setOperObjectKey(folderPath + newFileName);
            auditLog.setOperDateTime(DateUtil.getNowTime());
            auditLog.setOperUser(LoginManager.getUserId());
            //目录,重命名文件
            auditLog.setOperContent("目录：" + folderPath + "，" + fileName + " 重命名为：" + newFileName);
            auditLogMapper.insert(auditLog);
            return bo ? new ResultMsg(true, "重命名成功") : new ResultMsg(false, "重命名失败");
        }
        return new ResultMsg(false, "重命名失败");
    }
}
