package jes.subsystem.s;

import java.net.InetAddress;
import java.util.List;

import javax.annotation.PostConstruct;

import jes.pub.runtime.Djob;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * This node in the cluster (table jes_cluster_reg) and the djobs issued to nodes (table jes_djob_instance, run by
 * jes.pub.runtime.DjobRunner on the planned node). The node's name is the system property jes.server.name, by default
 * the host name.
 */
@Service
public class ClusterService {
	private static Logger logger = Logger.getLogger(ClusterService.class);

	/** RUN_STATUS of an instance not yet taken by its node. */
	public static final String ISSUED = "ISSUED";

	public static final String RUNNING = "RUNNING";

	public static final String SUCCESS = "SUCCESS";

	public static final String FAILURE = "FAILURE";

	private volatile ClusterReg me;

	@PostConstruct
	public void init() {
		register();
	}

	/** This node, registered at start; null when it could not be registered. */
	public ClusterReg whoAmI() {
		if (me == null) {
			register();
		}
		return me;
	}

	private synchronized void register() {
		if (me != null) {
			return;
		}
		String serverName = System.getProperty("jes.server.name");
		String hostName;
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			hostName = "localhost";
		}
		if (StringUtil.isBlank(serverName)) {
			serverName = hostName;
		}
		String now = DateUtil.getNowTime();
		try {
			int n = JdbcSupportDAO.getJdbcTemplate().update(
					"update jes_cluster_reg set HOST_NAME=?, REG_TIME=?, HEART_TIME=? where SERVER_NAME=?", hostName,
					now, now, serverName);
			if (n == 0) {
				JdbcSupportDAO.getJdbcTemplate().update(
						"insert into jes_cluster_reg (SERVER_NAME, HOST_NAME, REG_TIME, HEART_TIME) values (?,?,?,?)",
						serverName, hostName, now, now);
			}
			me = new ClusterReg(serverName);
			logger.info("cluster node registered: " + serverName);
		} catch (DataAccessException e) {
			logger.warn("cluster node not registered: " + serverName + ", " + e.getMessage());
		}
	}

	/** False while an instance with these keys is issued or running. */
	public boolean canDoDjob(String djobId, String dataDate, String ssId, String runningParams) {
		List<String> status = JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select RUN_STATUS from jes_djob_instance where DJOB_ID=? and SS_ID=? and DATA_DATE=? and RUNNING_PARAMS=?",
				String.class, djobId, ssId, dataDate, StringUtil.nvl(runningParams));
		return status.isEmpty() || !(ISSUED.equals(status.get(0)) || RUNNING.equals(status.get(0)));
	}

	/** Issues the registered djob djobId (jes_djob_reg) to serverName, to start now. */
	public boolean issuedDjob(String djobId, String dataDate, String runningParams, String serverName) {
		List<String> ssIds = JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select SS_ID from jes_djob_reg where DJOB_ID=?", String.class, djobId);
		if (ssIds.isEmpty()) {
			logger.error("djob not registered: " + djobId);
			return false;
		}
		Djob djob = new Djob();
		djob.setDjobId(djobId);
		djob.setSsId(ssIds.get(0));
		djob.setDataDate(dataDate);
		djob.setRunningParams(runningParams);
		djob.setPlanServer(serverName);
		djob.setPlanStart(DateUtil.getNowTime());
		return issuedDjob(djob);
	}

	/**
	 * Records the instance as issued to its plan server (empty: the server of its jes_djob_reg row, else this node),
	 * replacing an earlier instance with the same keys.
	 */
	public boolean issuedDjob(Djob djob) {
		try {
			String server = djob.getPlanServer();
			if (StringUtil.isBlank(server)) {
				server = JdbcSupportDAO.queryForString("select SERVER_NAME from jes_djob_reg where DJOB_ID=?",
						new Object[] { djob.getDjobId() });
			}
			if (StringUtil.isBlank(server) && whoAmI() != null) {
				server = whoAmI().getServerName();
			}
			String params = StringUtil.nvl(djob.getRunningParams());
			JdbcSupportDAO.getJdbcTemplate().update(
					"delete from jes_djob_instance where DJOB_ID=? and SS_ID=? and DATA_DATE=? and RUNNING_PARAMS=?",
					djob.getDjobId(), djob.getSsId(), djob.getDataDate(), params);
			JdbcSupportDAO.getJdbcTemplate().update(
					"insert into jes_djob_instance (DJOB_ID, SS_ID, DATA_DATE, RUNNING_PARAMS, PLAN_SERVER, PLAN_START, RUN_STATUS)"
							+ " values (?,?,?,?,?,?,?)", djob.getDjobId(), djob.getSsId(), djob.getDataDate(), params,
					server, djob.getPlanStart(), ISSUED);
			logger.info("djob issued: " + djob.getDjobId() + " [" + params + "] " + djob.getDataDate() + " to " + server);
			return true;
		} catch (DataAccessException e) {
			logger.error("djob not issued: " + djob.getDjobId(), e);
			return false;
		}
	}

	/** A node of the cluster. */
	public static class ClusterReg {
		private String serverName;

		public ClusterReg(String serverName) {
			this.serverName = serverName;
		}

		public String getServerName() {
			return serverName;
		}
	}
}
