/*
 * Builds SQL text that feeds a select over the source tables into a target clause, returning null
 * when no Transfer was given. Subclasses supply the field list, an extra filter, the group-by text
 * and the target clause. This class lists the source tables with their join text and merges the
 * source filter with the subclass filter. The result is the target clause, a space, then the
 * select.
 */
package jes.owl.transfer;

import java.util.List;

import jes.owl.transfer.entity.Transfer;
import jes.owl.transfer.entity.TransferSource;
import jes.owl.transfer.entity.TransferSourceTable;
import jes.utils.StringUtil;

public abstract class BaseTransferModel {
	private Transfer transfer;
	
	protected abstract String getFieldSql(Transfer transfer);
	protected abstract String getFilterSql(Transfer transfer);
	protected abstract String getGroupBySql(Transfer transfer);
	protected abstract String getTargetSql(Transfer transfer);
	
	public BaseTransferModel(Transfer transfer) {
		this.transfer = transfer;
	}
	
	public String getSql(){
		String sql = null;
		if(null != transfer){
			TransferSource source = transfer.getSource();
			// The text from getFieldSql must end with one spare character, because the next step
			// removes the last character; an empty field list would remove the space after select
			// instead.
			StringBuilder selectSql = new StringBuilder("select ");
			// drop the trailing separator left by the field list
			selectSql.append(getFieldSql(transfer))
			.deleteCharAt(selectSql.length() - 1)
			.append(" from ");
			List<TransferSourceTable> sourceTableList = source.getSourceTableList();
			// Tables are appended in list order: non-blank rel text goes before the name and a
			// non-blank rel filter becomes an on clause, e.g. rel "left join", name T2, alias b,
			// filter "a.id=b.id" appends " left join T2 b on a.id=b.id".
			for(TransferSourceTable sourceTable : sourceTableList){
				String sourceTableRel = sourceTable.getSourceTableRel();
				if(StringUtil.isNotBlank(sourceTableRel)){
					selectSql.append(" ").append(sourceTableRel).append(" ");
				}
				selectSql.append(sourceTable.getSourceTableName()).append(" ").append(sourceTable.getSourceTableAlias());
				String sourceTableRelFilter = sourceTable.getSourceTableRelFilter();
				if(StringUtil.isNotBlank(sourceTableRelFilter)){
					selectSql.append(" on ").append(sourceTableRelFilter);
				}
			}
			String sourceFilter = source.getSourceFilter();
			String filterSql = getFilterSql(transfer);
			// When both filters are non-blank they are joined with and; either one alone becomes
			// the where clause; with neither, no where is written.
			if(StringUtil.isNotBlank(sourceFilter)){
				selectSql.append(" where ").append(sourceFilter);
				if(StringUtil.isNotBlank(filterSql)){
					selectSql.append(" and ").append(filterSql);
				}
			}else if(StringUtil.isNotBlank(filterSql)){
				selectSql.append(" where ").append(filterSql);
			}
			// The group by clause is added only when the subclass returns non-blank text.
			String sourceGroupBy = getGroupBySql(transfer);
			if(StringUtil.isNotBlank(sourceGroupBy)){
				selectSql.append(" group by ").append(sourceGroupBy);
			}
			
			// The target clause comes first, e.g. an insert prefix from the subclass followed by
			// the select built above.
			sql = getTargetSql(transfer) + " " + selectSql.toString();
		}
		
		return sql;
	}

	public Transfer getTransfer() {
		return transfer;
	}

}
