package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Select;

/**
 * The servers registered in the cluster, table jes_cluster_reg.
 */
public interface ClusterRegMapper {

	/** One map {"serverName": name} per registered server. */
	@Select("select SERVER_NAME as serverName from jes_cluster_reg order by SERVER_NAME")
	List<Map<String, String>> getServerNameList();
}
