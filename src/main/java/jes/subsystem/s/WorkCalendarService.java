package jes.subsystem.s;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.springframework.stereotype.Service;

/**
 * Work calendars, table jes_work_calendar: one row (SS_ID, CALENDAR_ID, CALENDAR_NAME, WORK_DATE) per work day of a
 * calendar; a day without a row is a holiday. Without a calendar id every day is a work day. Dates are yyyy-MM-dd.
 */
@Service
public class WorkCalendarService {

	/** How far back getFirstWorkDay4BeforeHolidays looks. */
	private static final int MAX_HOLIDAYS = 31;

	private static WorkCalendarService instance;

	@PostConstruct
	public void init() {
		instance = this;
	}

	public static WorkCalendarService getInstance() {
		return instance;
	}

	public boolean judgeWorkDay(String ssId, String calendarId, String date) {
		if (StringUtil.isBlank(calendarId)) {
			return true;
		}
		Integer n = JdbcSupportDAO.getJdbcTemplate().queryForObject(
				"select count(1) from jes_work_calendar where SS_ID=? and CALENDAR_ID=? and WORK_DATE=?", Integer.class,
				ssId, calendarId, date);
		return n != null && n > 0;
	}

	/** The last work day on or before date; date itself when there is none or no calendar. */
	public String getLastWorkDay(String ssId, String calendarId, String date) {
		if (StringUtil.isBlank(calendarId)) {
			return date;
		}
		String d = JdbcSupportDAO.queryForString(
				"select max(WORK_DATE) from jes_work_calendar where SS_ID=? and CALENDAR_ID=? and WORK_DATE<=?",
				new Object[] { ssId, calendarId, date });
		return d == null ? date : d;
	}

	/**
	 * The holidays just before the first work day date (from date itself back when date is a holiday), latest
	 * first: the run days that were deferred to that work day.
	 */
	public List<String> getFirstWorkDay4BeforeHolidays(String ssId, String calendarId, String date) {
		List<String> days = new ArrayList<String>();
		if (StringUtil.isBlank(calendarId)) {
			return days;
		}
		String d = judgeWorkDay(ssId, calendarId, date) ? DateUtil.getOffsetDay(1, date) : date;
		while (days.size() < MAX_HOLIDAYS && !judgeWorkDay(ssId, calendarId, d)) {
			days.add(d);
			d = DateUtil.getOffsetDay(1, d);
		}
		return days;
	}

	/** The calendars of a subsystem: workDayId (ssId_calendarId, the value a job stores), calendarId, calendarName. */
	public List<Map<String, Object>> getWorkCalendars(String ssId) {
		List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select CALENDAR_ID as calendarId, max(CALENDAR_NAME) as calendarName from jes_work_calendar"
						+ " where SS_ID=? group by CALENDAR_ID order by CALENDAR_ID", ssId);
		for (Map<String, Object> m : list) {
			m.put("workDayId", ssId + "_" + m.get("calendarId"));
		}
		return list;
	}
}
