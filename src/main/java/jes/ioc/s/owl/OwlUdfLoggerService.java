/*
 * Pages and counts OwlUdfLogger records by passing the condition map to OwlUdfLoggerMapper. Paired
 * with getOwlUdfLoggerCount on the same map, a page and its total agree.
 */
package jes.ioc.s.owl;

import java.util.List;
import java.util.Map;

import jes.ioc.dao.owl.OwlUdfLoggerMapper;
import jes.sys.entity.owl.OwlUdfLogger;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OwlUdfLoggerService {

	@Autowired
	private OwlUdfLoggerMapper owlUdfLoggerMapper;

	/**
	 * RowBounds takes start as the row offset and limit as the row count.
	 */
	public List<OwlUdfLogger> queryOwlUdfLogger(int start, int limit, Map<String, String> conditionMap) {
		return owlUdfLoggerMapper.queryOwlUdfLogger(new RowBounds(start, limit), conditionMap);
	}

	public int getOwlUdfLoggerCount(Map<String, String> conditionMap) {
		return owlUdfLoggerMapper.getOwlUdfLoggerCount(conditionMap);
	}
}
