/*
 * Runs one data extraction task and records its outcome in a task log row. owlRunTask calls
 * owlRunTaskOrginal, which checks in turn the time limit, the flag file and (optionally)
 * dependencies, then hands over to the subclass's runCore; a failure there is stored on the
 * current Login under OWL_EXTRACT_EXCEPTION, then read back and cleared by owlRunTask to choose
 * which AfterTaskRun callback to fire. Subclasses use the helpers to load date-substituted config
 * text into the shared config, turn "col." keys into FieldInfo lists, and stream rows from a
 * RowExtractor into batched inserts. Rows that fail binding or insert raise invalidRows and go to
 * invalidRowsFile when it is set.
 */
package jes.sys.commons.owl;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jes.context.EventContext;
import jes.ioc.dao.owl.OwlJobMapper;
import jes.ioc.dao.owl.OwlTaskLoggerMapper;
import jes.ioc.s.owl.CheckOkFileStatusService;
import jes.pub.model.ResultMsg;
import jes.pub.runtime.DBType;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.JesDebugException;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.ScheduledTaskResult;
import jes.subsystem.EventPlugin;
import jes.subsystem.PluginCaller;
import jes.subsystem.s.AsynFileService4Download;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.JesMessageService;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.PluginService;
import jes.sys.entity.owl.AfterTaskRun;
import jes.sys.entity.owl.FieldInfo;
import jes.sys.entity.owl.OwlJob;
import jes.sys.entity.owl.OwlJobLogger;
import jes.sys.entity.owl.OwlLoggerKey;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.sys.entity.owl.OwlTask;
import jes.sys.entity.owl.OwlTaskLogger;
import jes.sys.utils.owl.DateConvert;
import jes.sys.utils.owl.TaskStatus;
import jes.tools.TrimedProperties;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.ConnectionCallback;

/**
 * <b>功能：</b>OWL数据抽取父类TASK<br>
 * <b>用法：</b>继承此类可以在OWL中编写数据抽取<br>
 */
public abstract class ExtractTask implements AbstractTask{
		
	/**
	 * Login attribute key: the catch block of owlRunTaskOrginal stores the wrapped failure here,
	 * and owlRunTask reads and clears it to tell a thrown error from a plain check failure.
	 */
	private static final String OWL_EXTRACT_EXCEPTION="OWL_EXTRACT_EXCEPTION";
		
	private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(ExtractTask.class);
	
	/**
	 * Used by owlRunTaskOrginal to fire event plugins; owlRunTask uses its own local instance from
	 * PluginService.getSpringInstance instead.
	 */
	protected PluginService pluginService=(PluginService)JdbcSupportDAO.getServiceBean("jes.subsystem.s.PluginService");
	protected OwlJobMapper jobMapper=(OwlJobMapper)JdbcSupportDAO.getServiceBean("jes.ioc.dao.owl.OwlJobMapper");

	/**
	 * Count of rows that failed to bind or insert. excuteBatchUpdate raises it in single-row mode
	 * and the statement setter raises it in batch mode; this class only reads the writer below and
	 * never opens or closes it.
	 */
	protected long invalidRows=0;
	protected Writer  invalidRowsFile=null;

	/**
	 * Collects every property loaded through getConfigProp; extractAllRows reads
	 * "file.whenKeyIsNull" from here, so that switch only applies once the config text has been
	 * loaded by that method.
	 */
	protected Properties config = new Properties();
		
		protected AsynFileService4Download asynFileService4Download=(AsynFileService4Download)JdbcSupportDAO.getServiceBean("jes.subsystem.s.AsynFileService4Download");
	
	protected void excute(final String fileName,final String forWhat,final String desc,final String ssId,String downloadFileName,String userId){
		asynFileService4Download.excute(fileName, forWhat, desc, ssId, downloadFileName, userId);
	}
	
	protected JesMessageService jesMessageService=(JesMessageService)JdbcSupportDAO.getServiceBean("jes.subsystem.s.JesMessageService");
	
	/**
	 * Date placeholders in the raw text are resolved first with the work calendar and data date,
	 * then the result is parsed as properties, merged into the shared config and also returned on
	 * its own; the reader is closed in finally even if parsing fails.
	 */
	protected Properties getConfigProp(String configInfo,String dataDate,String calendarId ) throws IOException {
		StringReader strIn=null;
		try{
			Properties prop=new TrimedProperties();
			String config = DateConvert.convertDate("OWL", calendarId, configInfo, dataDate);
			strIn = new StringReader(config);
			prop.load(strIn);
			this.config.putAll(prop);
			return prop;
		}
		finally{
			if(strIn!=null){
				strIn.close();
				strIn=null;
			}
		}
	}

	/**
	 * 检查flag是否匹配
	 * @param owlRuntimeJob
	 * @param task
	 * @return
	 */
	protected CheckFlag checkFlagImpl(final OwlRuntimeJob owlRuntimeJob,final OwlTask task){
		// Anonymous CheckFlag whose fields are filled by init and which returns itself, so the
		// call below yields a ready instance.
		return new CheckFlag() {
			OwlRuntimeJob owlRuntimeJob;
			OwlTask task;
			CheckFlag init(OwlRuntimeJob owlRuntimeJob,OwlTask task){
				this.owlRuntimeJob=owlRuntimeJob;
				this.task=task;
				return this;
			}
			// The calendar id is looked up even when no check is made; a check type starting with
			// "NONE" skips the flag-file service and reports success.
			public ScheduledTaskResult isfindCheckFlag() throws Throwable {
				String calendarId=getWorkCalendarId(owlRuntimeJob.getOwlJobId());
				if(!task.getCheckFlagType().startsWith("NONE")){
					CheckOkFileStatusService checkOkFileService=owlRuntimeJob.getCheckOkFileStatusService();
					return checkOkFileService.check(this.task, owlRuntimeJob.getDataDate(),calendarId);
				}else{
					return new ScheduledTaskResult().setSuccess(true);
				}
			}
		}.init(owlRuntimeJob,task);
	}

	/**
	 * The calendar id is the part after the first underscore of the job's workDayId, e.g. "ab_cd"
	 * gives "cd". It stays null for a missing job, a blank id or the text "NULL"; an id without an
	 * underscore makes the index throw.
	 */
	public String getWorkCalendarId(String owlJobId){
		OwlJob owlJob=this.jobMapper.selectByPrimaryKey(owlJobId);
		String calendarId=null;
		if(null!=owlJob){
			String workDayId=owlJob.getWorkDayId();
			if(StringUtil.isNotBlank(workDayId)&&!"NULL".equals(workDayId)){
				calendarId=workDayId.split("_")[1];
			}
		}
		return calendarId;
	}
	/**
	 * 
	 * 预处理配置文件内容
	 * @param props
	 * @param fieldTypeMap
	 * @return
	 */
	protected LinkedList<FieldInfo> getColInfoFromConfig(Properties props,Map<String,String> fieldTypeMap) throws Throwable{
		// Passing null for the keys leaves every field's primary-key flag null.
		return getColInfoFromConfig(props, fieldTypeMap, null);
	}
	/**
	 * 
	 * 预处理配置文件内容
	 * @param props
	 * @param fieldTypeMap
	 * @param primaryKeys
	 * @return
	 */
	protected LinkedList<FieldInfo> getColInfoFromConfig(Properties props,Map<String,String> fieldTypeMap, HashSet<String> primaryKeys) throws Throwable{
		// Only keys "col.<x>" with exactly two parts produce a field. No sorting is done, so list
		// order follows the property-name set, and callers must line it up with the insert
		// statement's parameter order.
		LinkedList<FieldInfo> fis=new LinkedList<FieldInfo>();
		for (Iterator<String> iterator = props.stringPropertyNames().iterator(); iterator.hasNext();) {
			String key=iterator.next();
			if(key.startsWith("col.")){
				try{
					String[] ss=key.split("[.]");
					String pv = props.getProperty(key);
					String pkFlag = null;
					// pkFlag stays null unless StringUtil.isEmpty reports the set as non-empty;
					// then it is "Y" or "N" by the upper-cased column name, so the set must hold
					// upper-case names.
					if (!StringUtil.isEmpty(primaryKeys)) {
						if (primaryKeys.contains(pv.toUpperCase())) {
							pkFlag = "Y";
						} else {
							pkFlag = "N";
						}
					}
					// "col.<n>" maps file column n to source index n-1, e.g. "col.3" reads element
					// 2. Only two-part keys get here, so the format argument is null. Limits are
					// looked up by column name, as in "col.<name>.maxLength".
					if(StringUtil.isNumeric(ss[1])&&ss.length==2){
						int index=new Integer(ss[1]);
						FieldInfo theFi=new FieldInfo(pv, fieldTypeMap.get(pv.toUpperCase()), index-1,(ss.length>2)?ss[2]:null, pkFlag);
						if(theFi.isStringOfJdbcType()){
							// A maxLength of 0 (the default) turns the length check off in
							// excuteBatchUpdateJdbc; nullable defaults to true.
							theFi.setMaxLength(Integer.parseInt(props.getProperty("col."+pv+".maxLength","0")));
							theFi.setNullable(Boolean.parseBoolean(props.getProperty("col."+pv+".nullable", "true")));
						}else{
							theFi.setMaxValue(Long.parseLong(props.getProperty("col."+pv+".maxValue", "0")));
						}
						fis.add(theFi);
					}else if("dataDate".equalsIgnoreCase(ss[1])&&ss.length==2){
						String f=(props.getProperty(key+".format")!=null)?props.getProperty(key+".format"):"${date1}";
						FieldInfo theFi=new FieldInfo(pv, fieldTypeMap.get(pv.toUpperCase()), -1, f, pkFlag);
						fis.add(theFi);
					}else if(ss.length==2&&ss[1].equals("partFileName")){//自定义值扩展
						FieldInfo pfn = new FieldInfo(pv, fieldTypeMap.get(pv.toUpperCase()), -1, "partFileName", pkFlag);
						pfn.setOptionalValue(props.getProperty("partFileName", ""));
						fis.add(pfn);
					}else if(ss.length==2&&ss[1].equals("defaultValue")){//自定义值扩展
						FieldInfo pfn = new FieldInfo(pv, fieldTypeMap.get(pv.toUpperCase()), -1, "defaultValue", "N");
						pfn.setOptionalValue(props.getProperty("defaultValue", ""));
						fis.add(pfn);
					}
				}catch (Exception e) {
					logger.error("getColInfoFromConfig(Properties, Map<String,String>) - key="+key, e); 
				}
			}
		}
		return fis;
	}
	
	/**
	 * 获取配置文本中的日期列格式定义信息
	 * @param props
	 * @param fieldTypeMap
	 * @return
	 */
	protected Map<Integer,String> getDateColFromConfig(Properties props,Map<String, String> fieldTypeMap) throws Throwable{
		// Gathers "col.<n>.format" entries keyed by n-1, e.g. "col.3.format" becomes key 2.
		Map<Integer,String> map=new HashMap<Integer,String>();
		for (Iterator<String> iterator = props.stringPropertyNames().iterator(); iterator.hasNext();) {
			String key=iterator.next();
			if(key.startsWith("col.")){
				try{
					String[] ss=key.split("[.]");
					if(StringUtil.isNumeric(ss[1])&&ss.length==3&&"format".equals(ss[2])){
						int index=new Integer(ss[1]);
						map.put(index-1, props.getProperty(key));
					}
				}catch (Exception e) {
					logger.error("getColInfoFromConfig(Properties, Map<String,String>) - key="+key, e); 
				}
			}
		}
		return map;
	}
	
	/**
	 * Reads key column names through JDBC metadata; column 4 of that result is COLUMN_NAME. MySQL
	 * is queried with a lower-case table name, DB2 and SQL Server with upper case and no catalog
	 * or schema, and any other database with the connection catalog, the configured schema and
	 * upper case.
	 */
	protected static HashSet<String> getPrimaryKeys(final String tableName) throws SQLException{
		return JdbcSupportDAO.getJdbcTemplate().execute(new ConnectionCallback<HashSet<String>>() {
			public HashSet<String> doInConnection(Connection cn) throws SQLException, DataAccessException {
				HashSet<String> set=new HashSet<String>(); 
				ResultSet rs=null;
				if (DBType.mysql.equals(JdbcSupportDAO.getDbType())) {
					rs=cn.getMetaData().getPrimaryKeys(null, null, tableName.toLowerCase());
				} else if (DBType.db2.equals(JdbcSupportDAO.getDbType())||DBType.sqlserver.equals(JdbcSupportDAO.getDbType())) {
					rs=cn.getMetaData().getPrimaryKeys(null, null, tableName.toUpperCase());
				} else {
					rs=cn.getMetaData().getPrimaryKeys(cn.getCatalog(), JdbcSupportDAO.getDatabaseInfo().getSchema(), tableName.toUpperCase());
				}
				while(rs.next()){
					set.add(rs.getString(4));
				}
				rs.close();
				return set;
			}
		});
		
	}
	
	/**
	 * 提取所有的行数据到库中<br>通用<br>
	 * @param fis 这份定义并非根据config中的col分组定义.其按照数据库列索引排序.
	 * @param rowExtractor
	 * @param insertSql
	 * @param dataDate
	 * @throws Throwable 
	 */
	protected void extractAllRows(JdbcSupportDAO jdbcDao,final LinkedList<FieldInfo> fis,RowExtractor rowExtractor,String insertSql,final String dataDate,String calendarId) throws Throwable{
		// Rows are pulled until getNextRow returns null. A full batch is flushed before the new
		// row is added, so with a size of 2000 the 2001st row starts the next batch. The final
		// null flushes the remainder, which may be empty.
		List<List<String>> batchs=new ArrayList<List<String>>();
		// excuteBatchUpdate reads this key again on its own, so single-row mode needs it to be 1
		// for both.
		long batchCount = JesConfig.getConfigValue("OWL.OWL_FILE_BATCHAUDATE", 2000L);
		int insetCount=0;
		long keyNullSkips=0;
		while(true){
			List<String> sections=rowExtractor.getNextRow();
			
			// An empty row is dropped and never counted.
			if(sections!=null&&sections.size()==0){//排除空行
				continue;
			}
			//遇到主键为空的行预处预处理,跳过
			if(sections!=null&&"skip".equals(config.get("file.whenKeyIsNull"))){
				boolean continueFlag=false;
				for (FieldInfo fi : fis) {
				 	// Fields with source index -1 are derived rather than read from the file, so
				 	// they are never checked for blank keys. A row too short to hold the key has
				 	// a blank key.
				 	if(!fi.isPk()||fi.getSourceIndex()==-1)continue;
					String v=fi.getSourceIndex()<sections.size()?sections.get(fi.getSourceIndex()):null;
					if(StringUtil.isBlank(v)){
						continueFlag=true;
						keyNullSkips++;
						break;
					}
				}
				if(continueFlag)continue;
			}
			
			// A batch of exactly batchCount rows is flushed here; the log line shows the range,
			// e.g. "1——>2000" for the first batch.
			if(batchs.size()==batchCount||sections==null){
				excuteBatchUpdate(jdbcDao,fis, insertSql, dataDate, batchs,calendarId);
				logger.info("已经处理数据条数："+(insetCount+1)+"——>"+(insetCount+batchs.size()) );
				insetCount+=batchs.size();
				
				batchs.clear();
				if(sections==null){
					if(keyNullSkips>0) {
						logger.warn("当前任务跳过了("+keyNullSkips+")条KeyIsNull的数据,insertSql:"+insertSql);
					}
					return;
				}
			}
			batchs.add(sections);
		}
	}
	
	/**
	 * 通用的批量插入
	 * @param jdbcDao
	 * @param fis
	 * @param insertSql
	 * @param dataDate
	 * @param batchs
	 * @param calendarId
	 */
	protected  void excuteBatchUpdate(JdbcSupportDAO jdbcDao,
			final LinkedList<FieldInfo> fis, String insertSql,
			final String dataDate, final List<List<String>> batchs,
			final String calendarId) {
		// Each failed attempt sleeps for the retry interval. In batch mode there are up to
		// retryTimes+1 attempts (2 by default), and then the last DataAccessException is rethrown.
		// Any other exception escapes at once.
		DataAccessException theException=null;;
		long retryTimes=JesConfig.getConfigValue("OWL.SQL_Batch_Exception_Retry_Times", 1L);
		long batchCount = JesConfig.getConfigValue("OWL.OWL_FILE_BATCHAUDATE", 2000L);
		
		// In single-row mode the loop below returns after the first failure and its sleep, so one
		// bad row is recorded and skipped rather than failing the task.
		if(batchCount==1){
			retryTimes=1;
		}
		for(int i=0;i<=retryTimes;i++){
			try {
				excuteBatchUpdateJdbc(jdbcDao,fis, insertSql, dataDate, batchs,calendarId);
				return;
			} catch (DataAccessException e) {
				theException=e;
				logger.error("batchUpdate excute ("+i+") times. sql:"+insertSql+" \nfirst-data:"+((batchs.size()>0)?batchs.get(0):""),e);	
			}
			try {
				Thread.sleep(JesConfig.getConfigValue("OWL.SQL_Batch_Exception_Retry_Interval", 1000L));
			} catch (InterruptedException e) {
			}
			if(batchCount==1){
				invalidRows++;
				if(invalidRowsFile!=null){
					try {
						if(batchs.size()>0){
							invalidRowsFile.append(batchs.get(0).toString()).append('\n');
						}else{
							// Writing only happens when a file is set; an empty batch then raises
							// JesDebugException instead.
							throw new JesDebugException("未预料的空记录."+insertSql);
						}
					} catch (IOException e1) {
						logger.error("写入无效数据文件时失败："+batchs.get(0));
					}
				}
				return;
			}
		}
		throw theException;
	}
	
	protected void excuteBatchUpdateJdbc(JdbcSupportDAO jdbcDao,
			final LinkedList<FieldInfo> fis, String insertSql,
			final String dataDate, final List<List<String>> batchs,
			final String calendarId) {
		// Parameters are bound in fis order starting at position 1, so the list order must match
		// the placeholders in insertSql.
		jdbcDao.batchUpdate(insertSql, new BatchPreparedStatementSetter() {
			// Index of the last row already counted as invalid, so a row with several bad fields
			// is counted and written once.
			int currentI=-1;
			public void setValues(PreparedStatement ps, int i) throws SQLException {					
				int findex=0;
				for (FieldInfo fi : fis) {
					findex++;
					String cellValue=null;
					try{
						// A row too short for this field binds NULL only for a nullable non-key
						// field; otherwise it becomes a field error. Derived fields (index -1)
						// never take this branch.
						if(batchs.get(i).size()<=fi.getSourceIndex()){
							if(fi.isNullable()&&!fi.isPk()){
								ps.setString(findex, null);
								continue;
							}
							Object[] args = {batchs.get(i),fi.getName()}; 
							throw new Exception(MessagesSupport.getLoggerMessage("owl.src.jes.sys.commons.owl.ExtractTask.sjgscwbyxwk", args));
						}
						if(fi.getSourceIndex()!=-1){
							cellValue=batchs.get(i).get(fi.getSourceIndex());
						}
						
						if(fi.isStringOfJdbcType()){
							if(fi.getSourceIndex()!=-1){
								// A blank key or a blank non-nullable value is an error; any other
								// blank binds NULL.
								if(StringUtil.isBlank(cellValue)&&(!fi.isNullable()||fi.isPk())){
									Object[] args = {batchs.get(i),fi.getName()}; 
									throw new Exception(MessagesSupport.getLoggerMessage("owl.src.jes.sys.commons.owl.ExtractTask.sjgscwbyxwk", args));
								}
								if(StringUtil.isNotBlank(cellValue)&&fi.getMaxLength()>0&&cellValue.length()>fi.getMaxLength()){
									Object[] args = {batchs.get(i),fi.getName(),cellValue,fi.getMaxLength()}; 
									throw new Exception(MessagesSupport.getLoggerMessage("owl.src.jes.sys.commons.owl.ExtractTask.sjgscwzdgc", args));
								}
								if(StringUtil.isBlank(cellValue)){
									ps.setString(findex, null);
								}else{
									ps.setString(findex, cellValue);
								}
							}else{
								// Derived text fields take the stored optional value for
								// partFileName and defaultValue; any other expression is resolved
								// as a date against the data date and calendar.
								if("partFileName".equals(fi.getValueExp())){
									ps.setString(findex, fi.getOptionalValue());
								}else if("defaultValue".equals(fi.getValueExp())){
									ps.setString(findex, fi.getOptionalValue());
								}else{
									// A date expression that fails to convert is only logged, and
									// this parameter is set to NULL.
									try{//去除无效的时间组合容错
										ps.setString(findex, DateConvert.convertDate("OWL",calendarId,fi.getValueExp(),dataDate));
									}catch (Exception e) {
										logger.warn("$BatchPreparedStatementSetter.setValues(PreparedStatement, int) - exception ignored", e);
										ps.setString(findex, null);
									}
								}
							}
						}else{
							//decimalType
							String deci=cellValue;
							if(StringUtil.isNotBlank(deci)){
								// Grouping commas are removed, e.g. "1,234.50" becomes "1234.50".
								deci=StringUtil.trim(deci).replaceAll(",","");//这里作了兼容处理
								// 支持百分比
								if(deci.endsWith("%")) {
									// A percent is scaled down, e.g. "12.5%" becomes 12.5 × 0.01 =
									// "0.125".
									deci=deci.replace("%","");
									BigDecimal bigDecimal=new BigDecimal(deci);
									deci=bigDecimal.multiply(new BigDecimal("0.01")).toString();
								}
								BigDecimal bigDecimal=new BigDecimal(deci);
								// A value above a non-zero maxValue is an error, which the catch
								// below turns into 0.
								if(fi.getMaxValue()!=0&&bigDecimal.compareTo(new BigDecimal(fi.getMaxValue()))>0)throw new Exception("这条数据{"+batchs.get(i)+"}格式错误:字段["+fi.getName()+"]值过大，输入值是["+cellValue+"],最大允许值:"+fi.getMaxValue()+",该值将以0抽取。");
								ps.setBigDecimal(findex, bigDecimal);
							}else{
								// Blank numbers bind NULL only when
								// OWL.EXTRACT_TASK_NUMBER_VALUE_SET_NULL is Y, otherwise 0.
								if(StringUtil.isY(JesConfig.getConfigValue("OWL.EXTRACT_TASK_NUMBER_VALUE_SET_NULL", "N"))) {
									ps.setBigDecimal(findex, null);
								} else {
									ps.setBigDecimal(findex, BigDecimal.ZERO);
								}
								
							}
						}
					}catch (Exception e) {
						// Any field error binds "X" for text or 0 for numbers and the row is still
						// inserted. In batch mode the row is also counted and written as invalid;
						// in single-row mode it is counted only if the insert itself fails.
						if(e instanceof NumberFormatException){
							logger.warn("这条数据{"+batchs.get(i)+"}格式错误:字段["+fi.getName()+"]是数值类型，但输入值是["+cellValue+"],该值将以0抽取。");
						}else
							logger.warn(e.getMessage(),e);
						
						if(fi.isStringOfJdbcType()){
							ps.setString(findex, "X");
						}else {
							ps.setBigDecimal(findex, BigDecimal.ZERO);
						}
						
						if(currentI!=i){
							currentI=i;
							long batchCount = JesConfig.getConfigValue("OWL.OWL_FILE_BATCHAUDATE", 2000L);
							if(batchCount!=1){
								invalidRows++;
								if(invalidRowsFile!=null){
									try {
										invalidRowsFile.append(batchs.get(i).toString()).append('\n');
									} catch (IOException e1) {
										logger.error("写入无效数据文件时失败："+batchs.get(i));
									}
								}	
							}
						}
					}
				}
			}
			// One statement per buffered row.
			public int getBatchSize() {
				return batchs.size();
			}
		});
	}

	@Override
	public final ResultMsg owlRunTask(final OwlRuntimeJob owlRuntimeJob,final OwlTask task,final boolean checkDepend) {
		final PluginService pluginService=PluginService.getSpringInstance();
		final ResultMsg r = owlRunTaskOrginal(owlRuntimeJob, task, checkDepend);
		
		final Exception e=(Exception) LoginManager.getLogin().getAttribute(OWL_EXTRACT_EXCEPTION);
		// Cleared before plugins run, so a later call reading the same Login does not pick up this
		// run's exception.
		LoginManager.getLogin().clearAttributes(OWL_EXTRACT_EXCEPTION);
		
		pluginService.forEach(AfterTaskRun.class, new PluginCaller<AfterTaskRun>() {
			@Override
			public void call(AfterTaskRun plugin) {
				if(plugin==null)return;
				try{
					if(r.isSuccess()){
						plugin.afterSuccess(owlRuntimeJob.getOwlJobId(), task.getTaskId(),owlRuntimeJob.getDataDate());
					}else if(null==e&&r.getMessage()!=null&&((String)r.getMessage()).startsWith(TaskStatus.checkFail.toString())){
						plugin.afterFailCheck(owlRuntimeJob.getOwlJobId(), task.getTaskId(), owlRuntimeJob.getDataDate(), r);
					}else{
						plugin.afterFail(owlRuntimeJob.getOwlJobId(), task.getTaskId(), owlRuntimeJob.getDataDate(),r,e);
					}
				}catch (Exception e) {
					logger.error("$PluginCaller<AfterTaskRun>.call(AfterTaskRun) plugin:"+plugin.getClass().getName(), e);
				}
			}
		});
		return r;
	}
	
	/**
	 * Steps run in a fixed order: log row, timeout, flag file, dependencies, runCore. Each failing
	 * check records its status in the log row and returns early; anything thrown lands in the
	 * catch below.
	 */
	private final ResultMsg owlRunTaskOrginal(OwlRuntimeJob owlRuntimeJob,OwlTask task,boolean checkDepend){
		final String taskId=task.getTaskId();
		OwlTaskLoggerMapper taskLogMapper=owlRuntimeJob.getOwlTaskLoggerMapper();
		final String dataDate=owlRuntimeJob.getDataDate();
		final String owlJobId=owlRuntimeJob.getOwlJobId();
		
		OwlTaskLogger taskLog=new OwlTaskLogger(owlJobId, taskId, dataDate);
		ResultMsg result=null;
		try{
			logger.debug("OWL任务运行中，写数据库运行日志---owlTaskId:"+task.getTaskId()+",dataDate:"+dataDate);
			taskLog.setServerName(StringUtil.isEmpty(owlRuntimeJob.getServerName())?owlRuntimeJob.getClusterService().whoAmI().getServerName():owlRuntimeJob.getServerName());
			taskLog.setRunStatus(TaskStatus.running.toString());
			taskLog.setBeginTime(DateUtil.getNowTime());
			// A new run inserts the log row. An existing row is updated by updateWhenCheckFail,
			// and if no row changes the task reports checkFail at once, which owlRunTask treats as
			// a check failure.
			if(StringUtil.isEmpty(taskLogMapper.selectByPrimaryKey(taskLog)))
				taskLogMapper.insertSelective(taskLog);
			else{
				int r=taskLogMapper.updateWhenCheckFail(taskLog);
				if(r==0){
					return new ResultMsg(false, TaskStatus.checkFail.toString()+
								MessagesSupport.getLoggerMessage("owl.src.jes.sys.commons.owl.ExtractTask.yqtxczzzx", null));
				}
				
			}
				
			
			// On timeout the job-check timeout event is sent and the row marked fail. The message
			// does not start with checkFail, so owlRunTask sends afterFail.
			result = getTimeOutResult(owlRuntimeJob, task, dataDate, owlJobId);
			if(!result.isSuccess()) {
				// One EventContext is shared and refilled with the same values for every plugin.
				pluginService.forEach(EventPlugin.class, new PluginCaller<EventPlugin>() {
					EventContext eventContext=EventContext.getInstance();
					@Override
					public void call(EventPlugin plugin) {
						eventContext.put("ssId","OWL");
						eventContext.setEventCode("JOB_DEPEND_CHECK_TIMEOUT");
						eventContext.put("jobId",owlJobId);
						eventContext.put("taskId",taskId);
						eventContext.put("dataDate",dataDate);
						plugin.jesEvent(eventContext);
					}
				});
				taskLog.setRunStatus(TaskStatus.fail.toString());
				taskLog.setErrorMsg((String) result.getMessage());
				taskLogMapper.updateByPrimaryKeySelective(taskLog);
				return result;
			}
			
			
			result=new ResultMsg();
			logger.debug("OWL任务运行中，检查OK文件---owlTaskId:"+task.getTaskId()+",dataDate:"+dataDate+",fileFlagName:"+task.getFileFlagName());
			ScheduledTaskResult okResult = checkFlagImpl(owlRuntimeJob, task).isfindCheckFlag();
			
			// The message is prefixed with checkFail, so the run is reported as a check failure
			// and not an error.
			if(!okResult.isSuccess()){//不成功
				
				taskLog.setRunStatus(TaskStatus.checkFail.toString());
				String errorMsg=MessagesSupport.getLoggerMessage("owl.src.jes.sys.commons.owl.ExtractTask.bzwzd", null)+okResult.getMessage();
				taskLog.setErrorMsg(errorMsg);
				taskLogMapper.updateByPrimaryKeySelective(taskLog);
				result.setSuccess(false);
				result.setMessage(TaskStatus.checkFail.toString()+errorMsg);
				logger.debug("OWL任务运行中，OK文件未找到---owlTaskId:"+task.getTaskId()+",dataDate:"+dataDate+",fileFlagName:"+task.getFileFlagName());
				return result;
			}
			
			
			// Dependencies are checked only when the caller asks for it.
			if(checkDepend){	
				logger.debug("OWL任务运行中，检查依赖---owlTaskId:"+task.getTaskId()+",dataDate:"+dataDate);
				if(!owlRuntimeJob.getDependService().checkDepend(taskId, dataDate, "OWL", "TASK")){
					taskLog.setRunStatus(TaskStatus.checkFail.toString());
					taskLog.setErrorMsg(MessagesSupport.getLoggerMessage("owl.src.jes.sys.commons.owl.ExtractTask.jcrwylsb", null));
					taskLogMapper.updateByPrimaryKeySelective(taskLog);
					result.setSuccess(false);
					result.setMessage(TaskStatus.checkFail.toString()+":"+MessagesSupport.getLoggerMessage("owl.src.jes.sys.commons.owl.ExtractTask.jcrwylsb", null));
					logger.debug("OWL任务运行中，依赖检查不通过---owlTaskId:"+task.getTaskId()+",dataDate:"+dataDate);
					return result;
				}
				logger.debug("OWL任务运行中，完成检查依赖---owlTaskId:"+task.getTaskId()+",dataDate:"+dataDate);
			}
			
			logger.debug("OWL任务运行中，执行核心抽取---owlTaskId:"+task.getTaskId()+",dataDate:"+dataDate);
			Login login=LoginManager.getLogin();
			// runCore may leave a message under this attribute; it is reset first so an earlier
			// run's text is not reported. Non-empty text is added to the log and becomes the
			// result message.
			login.setAttribute("owl.exctractTask.exmsg", "");
			runCore(owlRuntimeJob,task);
			logger.debug("OWL任务运行中，核心抽取完成---owlTaskId:"+task.getTaskId()+",dataDate:"+dataDate);
			
			taskLog.setRunStatus(TaskStatus.success.toString());
			if(StringUtil.isEmpty(login.getAttribute("owl.exctractTask.exmsg"))){
				taskLog.setErrorMsg(MessagesSupport.getLoggerMessage("owl.src.jes.sys.commons.owl.ExtractTask.rwwc", null));
			}else {
				taskLog.setErrorMsg(MessagesSupport.getLoggerMessage("owl.src.jes.sys.commons.owl.ExtractTask.rwwcdyjg", null)+login.getAttribute("owl.exctractTask.exmsg"));
				result.setMessage(login.getAttribute("owl.exctractTask.exmsg"));
			}	
			
			taskLog.setEndTime(DateUtil.getNowTime());
			taskLogMapper.updateByPrimaryKeySelective(taskLog);
			result.setSuccess(true);
			return result;
		}catch(Throwable e){
			
			pluginService.forEach(EventPlugin.class, new PluginCaller<EventPlugin>() {
				EventContext eventContext=EventContext.getInstance();
				@Override
				public void call(EventPlugin plugin) {
					eventContext.put("ssId","OWL");
					eventContext.setEventCode("JOB_EXECUTE_FAIL");
					eventContext.put("jobId",owlJobId);
					eventContext.put("taskId",taskId);
					eventContext.put("dataDate",dataDate);
					eventContext.put("logTime",DateUtil.getNowTime());
					plugin.jesEvent(eventContext);
				}
			});
			
			logger.error("ExtactTask的方法owlRunTask()抛出异常---owlTaskId:"+task.getTaskId()+",dataDate:"+dataDate, e);
			// The result is still null if the failure came before the timeout check returned.
			if(result==null){
				result=new ResultMsg();
			}
			result.setSuccess(false);
			
			// Stored fail count plus one. With task retry times 2, the second failure still reads
			// checkFail and the third marks fail.
			int failTimes=taskLogMapper.getTaskFailCount(taskLog)+1;
			
			if(failTimes>task.getRetryTimes()){
				taskLog.setRunStatus(TaskStatus.fail.toString());
				result.setMessage(MessagesSupport.getLoggerMessage("owl.src.jes.sys.commons.owl.ExtractTask.rwcc", null)+e.getMessage());
				taskLog.setErrorMsg(MessagesSupport.getLoggerMessage("owl.src.jes.sys.commons.owl.ExtractTask.rwcc", null)+e.getMessage());
			}else{
				taskLog.setRunStatus(TaskStatus.checkFail.toString());
				result.setMessage(TaskStatus.checkFail.toString());
				Object[] args = {failTimes};
				taskLog.setErrorMsg(MessagesSupport.getLoggerMessage("owl.src.jes.sys.commons.owl.ExtractTask.rwccwyy", args)+e.getMessage());
			}
			taskLog.setEndTime(DateUtil.getNowTime());
			taskLog.setFailTimes(failTimes);
			
			// Each log write is guarded on its own, so a failure here still lets the exception be
			// stored and the result returned.
			try {
				taskLog.setErrorStackInfo(StringUtil.getErrorStackString(e));
			} catch (Exception e1) {
				logger.error("taskLog获取异常信息出错：", e1);
			}
			try{
				taskLogMapper.updateByPrimaryKeySelective(taskLog);
			}catch(Exception e1){
				logger.error("", e1);
			}
			// Stored wrapped for owlRunTask; its presence makes even a checkFail message go to
			// afterFail.
			LoginManager.getLogin().setAttribute(OWL_EXTRACT_EXCEPTION, new Exception(e.getMessage(),e));
			return result;
		}
		
	}
	
	/**
	 * The limit is measured from today for "addRun" jobs, otherwise from the date part of the job
	 * log's begin time; a missing job log row throws here, and the caller counts that as a task
	 * failure.
	 */
	protected ResultMsg getTimeOutResult(OwlRuntimeJob owlRuntimeJob, OwlTask task,
			String dataDate, String owlJobId) {
		String startDate=DateUtil.getToday();
		
		if(!owlJobId.startsWith("addRun")){
			OwlJobLogger jobLogger=owlRuntimeJob.getLoggerMapper().selectByPrimaryKey(new OwlLoggerKey(owlJobId,dataDate));
			startDate=jobLogger.getBeginTime().split(" ")[0];
		}
		// A timeout of "d:HH:mm" offsets d days from the start date, "HH:mm" uses the start date
		// itself, and any other form falls back to 23:45 that day.
		String _timeOutStr=startDate+" 23:45";
		String[] timeArray=task.getTimeOut().split(":");
		if(timeArray.length==3) {
			_timeOutStr=DateUtil.getNextOffsetDay(Integer.valueOf(timeArray[0]),startDate)+" "+timeArray[1]+":"+timeArray[2];
		} else if(timeArray.length==2) {
			_timeOutStr=startDate+" "+timeArray[0]+":"+timeArray[1];
		}
		
		String nowTime=DateUtil.getNowTimeMillisecond();
		String outTime=_timeOutStr;
		logger.debug("OWL任务运行中，检查超时时间---owlTaskId:"+task.getTaskId()+",dataDate:"+dataDate+",outTime:"+outTime+",nowTime:"+nowTime);
		// The comparison is on text, so it relies on both strings sharing the same date-time
		// layout.
		boolean timeout = nowTime.compareTo(outTime) > 0;
		if(timeout){//超时
			String msg=" nowTime:"+nowTime+" outTime:"+outTime;
			ResultMsg result=new ResultMsg();
			result.setSuccess(false);
			result.setMessage(MessagesSupport.getLoggerMessage("owl.src.jes.sys.commons.owl.ExtractTask.rwcsbzzx", null)+msg);
			
			logger.debug("OWL任务运行中,已超时---owlTaskId:"+task.getTaskId()+",dataDate:"+dataDate+",outTime:"+outTime+",nowTime:"+nowTime);
			return result;
		}
		
		ResultMsg result=new ResultMsg();
		result.setSuccess(true);
		
		return result;
	}
	
	/**
	 * 执行核心抽取
	 * @param owlRuntimeJob
	 * @param task
	 */
	public abstract void runCore(final OwlRuntimeJob owlRuntimeJob,final OwlTask task) throws Throwable;
}
