/*
 * Serves a job calendar UI: two page endpoints render templates, and AJAX endpoints return job
 * ids, a short job list, and calendars of per-period job entries. The calendar endpoints anchor a
 * Frequence at today for each job's frequency, walk backward with prev(n) and forward with next(n)
 * between date bounds, and build one OwlJobLogger per period date. Past entries are matched
 * against run logs by job id and data date to set begin time, status and a coloured run label.
 * Future entries are only marked as not run. All bound checks compare date strings with compareTo,
 * which orders them correctly only while both sides share the same fixed-width year-month-day
 * form.
 */
package jes.ioc.web.c.owl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.owl.OwlJobLoggerMapper;
import jes.ioc.dao.owl.OwlJobMapper;
import jes.ioc.s.owl.OwlJobCalendarService;
import jes.subsystem.s.MessagesSupport;
import jes.sys.entity.owl.OwlJob;
import jes.sys.entity.owl.OwlJobLogger;
import jes.sys.utils.owl.ComparatorJobLogger;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class OwlJobCalendarController {
	/**
	 * Used by the paged calendar query and by the job-id and job-list endpoints.
	 */
	@Autowired
	private OwlJobCalendarService calendarService;
	/**
	 * Read only by queryOwlJobList, together with owlJobLoggerMapper below.
	 */
	@Autowired
	private OwlJobMapper jobMapper;

	@Autowired
	private OwlJobLoggerMapper owlJobLoggerMapper;

	/** yyyy-MM-dd: the walks back from today end once they pass such a date, so they run only for one. */
	private static final String DATE = "\\d{4}-\\d{2}-\\d{2}";
	
    
	@RequestMapping(value = "owlJobCalendar.do", params = "f=OWL.0107")
	public String forOwlJobCalendar(ModelMap mm){
		// The template is merged with the same model it is then stored in, so it sees only what
		// the model held before this call.
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/owl/owlJobCalendar.vm", mm));
		return "nojsp";
	}
	
	@RequestMapping(value = "owlJobCalendarAdvanced.do", params = "f=OWL.0107")
	public String owlJobCalendarAdvanced(ModelMap mm) {
	    // monthView goes into the model before the script template is merged with that model, so
	    // the template can read it; swapping these two lines would hide it.
	    mm.put("monthView", getMonthView());
	    mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/owl/jobWorkDayConfig.js", mm));
        return "jobWorkDayConfig";
    }
 
    /**
     * Builds 42 day cells, six rows of seven, with ids day1 to day42. Columns one and seven are
     * off-work and wider: 2 × 14.8% + 5 × 14% = 99.6%.
     */
    private String getMonthView() {
        StringBuffer s = new StringBuffer();
        for (int i = 1; i <= 42; i++) {
            s.append("<span id='day").append(i).append("' ");
            // i % 7 is 1 for the first column and 0 for the seventh: i = 7 and i = 8 are both
            // off-work, and i = 9 is a work day.
            if (i % 7 == 0 || i % 7 == 1) {
                s.append("style='width:14.8%;' class='offwork'>  </span>");
            } else {
                s.append("style='width:14%;' class='work'>  </span>");
            }
        }
        return s.toString();
    }
    /**
     * 计算月份的天数
     * @param year 用于 判断闰年
     * @param month (0-11)
     * @return 天数
     */
    public static int getMonthDays(int year, int month) {
        // Month is zero-based, so 0, 2, 4, 6, 7, 9 and 11 are January, March, May, July, August,
        // October and December. Any other value except 1, including ones outside 0-11, returns 30
        // rather than failing.
        if (month == 0 || month == 2 || month == 4 || month == 6 || month == 7 || month == 9 || month == 11) {
            return 31;
        } else if (month == 1) {
            // && binds tighter than ||, so this reads (divisible by 4 and not by 100) or divisible
            // by 400: 1900 gives 28, 2000 gives 29, 2024 gives 29.
            if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                return 29;
            } else {
                return 28;
            }
        } else {
            return 30;
        }
    }
	
    @ResponseBody
    @RequestMapping(value = "queryOwlJobList.ajax", params = "f=OWL.0107.query")
    public HashMap<String, Object> queryOwlJobList (@RequestParam("beforeScope") String beforeScope, @RequestParam("behindScope") String behindScope, @RequestParam("jobIdParam") String jobIdParam) {
		// Returns {"loggers": [...]} with one {date, list} entry per day from beforeScope to
		// behindScope inclusive; each list holds the selected jobs' entries whose data date is
		// that day.
		List<OwlJobLogger> jobLoggers = new LinkedList<>();
		// Ids are split on commas without trimming, so "A, B" yields " B" with a leading space.
		String[] jobIds = jobIdParam.split(",");
		List<OwlJob> owljobs = jobMapper.selectByBeginDateAndJobIds(jobIds);
		// Run logs for all requested jobs are fetched once and scanned for every past entry below.
		List<OwlJobLogger> runjobLoggers = owlJobLoggerMapper.queryJobLoggerByJobIds(jobIds);
		for(OwlJob job : owljobs){
			if(job != null){
				FrequenceType freqType = FrequenceType.getTypeByString(job.getJobFreq());
				// Both walks take their offsets from this anchor.
				Frequence f = Frequence.getInstance(DateUtil.getToday(), freqType);
				
				//获取今天之前的数据日期
                for (int prev = 1; beforeScope.matches(DATE); ++prev) {
                    Frequence fp = f.prev(prev);
                    if (beforeScope.compareTo(fp.getDataDate()) > 0)
                        break;
                    OwlJobLogger prevRun = new OwlJobLogger();
                    prevRun.setJobId(job.getJobId());
                    prevRun.setDataDate(fp.getDataDate());
                    // getDayOffset must not be null here, since shortValue is called on it.
                    prevRun.setPreBeginTime(DateUtil.getOffsetDay(-job.getDayOffset().shortValue(), fp.getDataDate()));
                    // Each past entry starts as red "not run" and turns green only if a log
                    // matches below.
                    prevRun.setIsRun("<div style='color:red'>"+MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobCalendarController.wyx", null, "未运行", null)+"</div>");
                    // There is no break, so when several logs share this job and data date, the
                    // last one in runjobLoggers sets begin time and status.
                    for (OwlJobLogger runjobLogger : runjobLoggers) {
                        if (runjobLogger.getJobId().equals(job.getJobId()) && runjobLogger.getDataDate().equals(fp.getDataDate())) {
                            prevRun.setBeginTime(runjobLogger.getBeginTime());
                            prevRun.setIsRun("<div style='color:green'>"+MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobCalendarController.yyx", null, "已运行", null)+"</div>");
                            prevRun.setRunStatus(runjobLogger.getRunStatus());
                        }
                    }
                    jobLoggers.add(prevRun);
                }
				//获取今天之后的数据日期
                for (int next = 0;; ++next) {
                    Frequence f1 = f.next(next);
                    if (behindScope.compareTo(f1.getDataDate()) < 0)
                        break;
                    OwlJobLogger nextRun = new OwlJobLogger();
                    nextRun.setJobId(job.getJobId());
                    nextRun.setDataDate(f1.getDataDate());
                    nextRun.setPreBeginTime(DateUtil.getOffsetDay(-job.getDayOffset().shortValue(), f1.getDataDate()));
                    nextRun.setIsRun(MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobCalendarController.wyx", null, "未运行", null));
                    jobLoggers.add(nextRun);
                }
				// The sort runs after each job over everything collected so far. The day lists
				// built below keep this order within each date.
				ComparatorJobLogger comparator = new ComparatorJobLogger(); 
				Collections.sort(jobLoggers, comparator);  
			}
		}
		HashMap<String, Object> hashMap = new HashMap<>();
		List<HashMap<String, Object>> listMap = new ArrayList<>();
		// beforeScope is reused as the day cursor and advanced one day per pass by a daily
		// Frequence. If it starts after behindScope, loggers is an empty list.
		while (beforeScope.compareTo(behindScope) <= 0) {
            HashMap<String, Object> map = new HashMap<>();
		    List<OwlJobLogger> nextOwlJobLogger = new LinkedList<>();
		    map.put("date", beforeScope);
	        // Each day rescans the whole entry list, so cost grows with days × entries.
	        for (int i = 0; i < jobLoggers.size(); i++) {
	            if (beforeScope.equals(jobLoggers.get(i).getDataDate())) {
	                nextOwlJobLogger.add(jobLoggers.get(i));
	            }
	        }
	        map.put("list", nextOwlJobLogger);
	        Frequence f = Frequence.getInstance(beforeScope, FrequenceType.day);
	        Frequence fp = f.next(1);
	        beforeScope = fp.getDataDate();
		    listMap.add(map);
		}
		hashMap.put("loggers", listMap);
		return hashMap;
    }
    
    @ResponseBody
    @RequestMapping(value = "getAlljobIds.ajax", params = "f=OWL.0107.list")
    public List<Map<String, String>> getAlljobIds () {
		// Each id is wrapped as {"jobId": id}, in service order.
		List<String> jobIds = calendarService.getAlljobIds();
		List<Map<String, String>> results = new LinkedList<>();
		for(String jobId : jobIds){
			Map<String, String> map = new HashMap<>();
			map.put("jobId", jobId);
			results.add(map);
		}
		return results;
    }
    
    @ResponseBody
	@RequestMapping(value="getAllJob.ajax", params="f=OWL.0107.query")
	public Object getAllJob(){
		List<OwlJob> owljobs = calendarService.getAllJob();
		HashMap<String, Object> hashMap = new HashMap<>();
		// At most the first ten jobs are returned; min(10, size) also covers lists of fewer than
		// ten or an empty list.
		hashMap.put("list", owljobs.subList(0, Math.min(10, owljobs.size())));
		return hashMap;
	}
    
    /**查询日历*/
    @ResponseBody
    @RequestMapping(value = "queryOwlJobCalendar.ajax", params = "f=OWL.0107.query")
    public Object queryOwlJobCalendar(@RequestParam("start")int start,
                                      @RequestParam("limit")int limit,
                                      @RequestParam("beforeScope")String beforeScope,
                                      @RequestParam("behindScope")String behindScope,
                                      @RequestParam("queryType")String queryType,
                                      @RequestParam("condition")String condition){
        // Builds one entry list whose meaning depends on the query type. JOB_ID gives one job's
        // periods between the two bounds. DATA_DATE gives every job's period whose data date
        // equals condition, and BEGIN_TIME gives every job's period whose planned begin time
        // equals condition. The list is then paged with start and limit.
        List<OwlJobLogger> jobLoggers = new LinkedList<>();
        // Takes the text between the first '.' and the first ':', e.g. "t.DATA_DATE:x" gives
        // "DATA_DATE". With no '.', the text before ':' is used; a missing ':' or a ':' before the
        // first '.' makes substring throw.
        String subQueryType = queryType.substring(queryType.indexOf(".")+1, queryType.indexOf(":"));
        List<OwlJobLogger> runjobLoggers = calendarService.queryJobLogger(queryType, condition);//查询运行的日志记录 
        // Any other type leaves the list empty, so the reply has total 0.
        if ("JOB_ID".equals(subQueryType)) {
            // Same backward and forward walks as queryOwlJobList, applied to this single job; a
            // missing job leaves the list empty.
            OwlJob job = calendarService.selectByPrimaryKey(condition);//根据jobId查询业务流对象  
            if(job != null){
                FrequenceType freqType = FrequenceType.getTypeByString(job.getJobFreq());//根据业务流周期 获得枚举类型
                Frequence f = Frequence.getInstance(DateUtil.getToday(), freqType);//获得业务流周期所对应的Frequence
                
                //获取今天之前的数据日期
                for (int prev = 1; beforeScope.matches(DATE); ++prev) {
                    Frequence fp = f.prev(prev);
                    if (beforeScope.compareTo(fp.getDataDate()) > 0)
                        break;
                    OwlJobLogger prevRun = new OwlJobLogger();
                    prevRun.setJobId(job.getJobId());
                    prevRun.setDataDate(fp.getDataDate());
                    prevRun.setPreBeginTime(DateUtil.getOffsetDay(-job.getDayOffset().shortValue(), fp.getDataDate()));
                    prevRun.setIsRun("<div style='color:red'>"+MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobCalendarController.wyx", null, "未运行", null)+"</div>");
                    for (OwlJobLogger runjobLogger : runjobLoggers) {
                        if (runjobLogger.getJobId().equals(job.getJobId()) && runjobLogger.getDataDate().equals(fp.getDataDate())) {
                            prevRun.setBeginTime(runjobLogger.getBeginTime());
                            prevRun.setIsRun("<div style='color:green'>"+MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobCalendarController.yyx", null, "已运行", null)+"</div>");
                            prevRun.setRunStatus(runjobLogger.getRunStatus());
                        }
                    }
                    jobLoggers.add(prevRun);
                }
                //获取今天之后的数据日期
                for (int next = 0;; ++next) {
                    Frequence f1 = f.next(next);
                    if (behindScope.compareTo(f1.getDataDate()) < 0)
                        break;
                    OwlJobLogger nextRun = new OwlJobLogger();
                    nextRun.setJobId(job.getJobId());
                    nextRun.setDataDate(f1.getDataDate());
                    nextRun.setPreBeginTime(DateUtil.getOffsetDay(-job.getDayOffset().shortValue(), f1.getDataDate()));
                    nextRun.setIsRun(MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobCalendarController.wyx", null, "未运行", null));
                    jobLoggers.add(nextRun);
                }
                ComparatorJobLogger comparator = new ComparatorJobLogger(); 
                Collections.sort(jobLoggers, comparator);  
            }
        } else if ("DATA_DATE".equals(subQueryType)) {
            List<OwlJob> owljobs = calendarService.getAllJob();//查询所有的业务流对象
            for(OwlJob job : owljobs){
                FrequenceType freqType = FrequenceType.getTypeByString(job.getJobFreq());//根据业务流周期 获得枚举类型
                Frequence f = Frequence.getInstance(DateUtil.getToday(), freqType);//获得业务流周期所对应的Frequence
                // Jobs whose frequency yields no Frequence are skipped.
                if( f == null) continue;
                
                // The backward walk starts at prev(0). While periods are on or after condition, an
                // equal date is recorded with its run log. At the first earlier period, the
                // forward scan from next(1) records any future period equal to condition, and then
                // both loops end. Example: with condition three periods back, prev(0) to prev(2)
                // are later, prev(3) matches and is recorded, and prev(4) is earlier. next(1) is
                // already later, so nothing more is added. A condition after prev(0) sends the
                // walk straight to the forward scan.
                for (int next = 1, prev = 0; condition.matches(DATE); ++prev) {
                    Frequence fp = f.prev(prev);
                    if (condition.compareTo(fp.getDataDate()) > 0){  //未运行
                        for (int i = next; ; i++) {
                            Frequence f1 = f.next(i);
                            if (condition.compareTo(f1.getDataDate()) < 0)
                                break;
                            // Only exact matches are kept, so a condition falling between two
                            // period dates yields nothing for this job.
                            if (condition.equals(f1.getDataDate())) {
                                OwlJobLogger unRun = new OwlJobLogger();
                                unRun.setJobId(job.getJobId());
                                unRun.setDataDate(f1.getDataDate());
                                unRun.setPreBeginTime(DateUtil.getOffsetDay(-job.getDayOffset().shortValue(), f1.getDataDate()));
                                unRun.setIsRun(MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobCalendarController.wyx", null, "未运行", null));
                                jobLoggers.add(unRun);
                            }
                        }
                        break;
                    }
                    if (condition.equals(fp.getDataDate())) {//已运行
                        OwlJobLogger prevRun = new OwlJobLogger();
                        prevRun.setJobId(job.getJobId());
                        prevRun.setDataDate(fp.getDataDate());
                        prevRun.setPreBeginTime(DateUtil.getOffsetDay(-job.getDayOffset().shortValue(), fp.getDataDate()));
                        prevRun.setIsRun("<div style='color:red'>"+MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobCalendarController.wyx", null, "未运行", null)+"</div>");
                        for (OwlJobLogger runjobLogger : runjobLoggers) {
                            if (runjobLogger.getJobId().equals(job.getJobId()) && runjobLogger.getDataDate().equals(fp.getDataDate())) {
                                prevRun.setBeginTime(runjobLogger.getBeginTime());
                                prevRun.setIsRun("<div style='color:green'>"+MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobCalendarController.yyx", null, "已运行", null)+"</div>");
                                prevRun.setRunStatus(runjobLogger.getRunStatus());
                            }
                        }
                        jobLoggers.add(prevRun);
                    }
                }
            }
        } else if ("BEGIN_TIME".equals(subQueryType)) {
            List<OwlJob> owljobs = calendarService.getAllJob();//查询所有的业务流对象
            for(OwlJob job : owljobs) {
                FrequenceType freqType = FrequenceType.getTypeByString(job.getJobFreq());
                Frequence f = Frequence.getInstance(DateUtil.getToday(), freqType);
                if(f == null){
                    continue;
                }
                for (int next = 1, prev = 0; condition.matches(DATE); ++prev) {
                    Frequence fp = f.prev(prev);
                    // Same walk as DATA_DATE, but each period is compared by its planned begin
                    // time, the data date shifted by the job's day offset, instead of by its data
                    // date.
                    String preBeginTime = DateUtil.getOffsetDay(-job.getDayOffset().shortValue(), fp.getDataDate());
                    if (condition.compareTo(preBeginTime) > 0){  //未运行
                        for (int i = next; ; i++) {
                            Frequence f1 = f.next(i);//数据日期
                            String preBeginTime1 = DateUtil.getOffsetDay(-job.getDayOffset().shortValue(), f1.getDataDate());
                            if (condition.compareTo(preBeginTime1) < 0)
                                break;
                            if (condition.equals(preBeginTime1)) {
                                OwlJobLogger unRun = new OwlJobLogger();
                                unRun.setJobId(job.getJobId());
                                unRun.setDataDate(f1.getDataDate());
                                unRun.setPreBeginTime(preBeginTime1);
                                unRun.setIsRun(MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobCalendarController.wyx", null, "未运行", null));
                                jobLoggers.add(unRun);
                            }
                        }
                        break;
                    }
                    if (condition.equals(preBeginTime)) {//已运行
                        OwlJobLogger prevRun = new OwlJobLogger();
                        prevRun.setJobId(job.getJobId());
                        prevRun.setDataDate(fp.getDataDate());
                        prevRun.setPreBeginTime(preBeginTime);
                        prevRun.setIsRun("<div style='color:red'>"+MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobCalendarController.wyx", null, "未运行", null)+"</div>");
                        // Run logs are still matched by data date, not by begin time.
                        for (OwlJobLogger runjobLogger : runjobLoggers) {
                            if (runjobLogger.getJobId().equals(job.getJobId()) && runjobLogger.getDataDate().equals(fp.getDataDate())) {
                                prevRun.setBeginTime(runjobLogger.getBeginTime());
                                prevRun.setIsRun("<div style='color:green'>"+MessagesSupport.getMessage("owl.src.jes.ioc.c.OwlJobCalendarController.yyx", null, "已运行", null)+"</div>");
                                prevRun.setRunStatus(runjobLogger.getRunStatus());
                            }
                        }
                        jobLoggers.add(prevRun);
                    }
                }
            }
        }
        int count = jobLoggers.size();
        HashMap<String, Object> hashMap = new HashMap<>();
        //分页查询  ：　判断每页的数据是否大于总数 
        hashMap.put("loggers", jobLoggers.subList(Math.min(start, count), ((start+limit) > count)? (count) : (start+limit) ));
        hashMap.put("total", count);
        return hashMap;
    }
}
