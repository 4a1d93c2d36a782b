/*
 * Read-only queries that return rows as maps: subsystem key/value pairs for selection lists, and
 * the column mapping of one transfer along with its source and target details.
 */
package jes.ioc.dao.owl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;

/**
 * 数据流的dao层操作
 */
public interface OwlTransferTableJobDao {

    /**
     * The inner query finds subsystems whose subject is 'GROUP'; the outer query keeps those whose
     * subject is one of those ids, one level below the groups, ordered by SS_ORDER.
     */
    @Select("select SS_ID ,SS_NAME from  jes_sub_system t where t.SS_SUBJECT in (select t.SS_ID from jes_sub_system t where t.SS_SUBJECT = 'GROUP' ) ORDER BY t.SS_ORDER")
    @Results({
            // Each row becomes a map with SS_ID under "key" and SS_NAME under "value".
            @Result(id = true,property = "key", column = "SS_ID" ),
            @Result(id = true,property = "value",column = "SS_NAME")
    })
    List<HashMap<String,String>> getServiceSubSystem();

    @Select("select m.SOURCE_COLUMN , m.TARGET_COLUMN , ts.SOURCE_FROM , ts.SOURCE_GROUP_BY  , tt.TARGET_TABLE_NAME " +
            "	from owl_trans_mapping m " +
            "		left JOIN owl_transfer t on m.TRANSFER_ID = t.TRANSFER_ID  left JOIN owl_transfer_target tt on t.TARGET_ID = tt.TARGET_ID " +
            "	left join owl_transfer_source ts on ts.SOURCE_ID = t.SOURCE_ID  " +
            "	where m.TRANSFER_ID = #{transferId,jdbcType=VARCHAR} ")
    List<Map<String,Object>> queryTransferMapping(@Param("transferId") String transferId);


}
