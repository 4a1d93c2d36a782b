package jes.pub.runtime.dao;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Runs the statements of a BatchHandler as one JDBC batch in one transaction.
 */
@Repository
public class MybatisBatchDAO {
	private static Logger logger = Logger.getLogger(MybatisBatchDAO.class);

	@Autowired
	private SqlSessionFactory sqlSessionFactory;

	/** Calls handler.doIt for each item through a batch session, then commits; false (rolled back) on an error. */
	public <M, T> boolean execute(Class<M> mapperType, BatchHandler<M, T> handler) {
		SqlSession session = sqlSessionFactory.openSession(ExecutorType.BATCH, false);
		try {
			M mapper = session.getMapper(mapperType);
			for (T data : handler.getDatas()) {
				handler.doIt(mapper, data);
			}
			session.flushStatements();
			session.commit();
			return true;
		} catch (Exception e) {
			logger.error("batch of " + mapperType.getName() + " failed", e);
			session.rollback();
			return false;
		} finally {
			session.close();
		}
	}
}
