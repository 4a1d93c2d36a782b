/*
 * Builds the SQL text for the @SelectProvider methods of OwlTableInfoMapper. Each method reads its
 * inputs from the condition map, passes them through escapeSql, and splices them into a literal
 * SQL string. It then hands that string and the same map to JdbcUtil.makeSqlCondition, whose
 * return value is the statement MyBatis runs. The methods come in list and count pairs built from
 * identical FROM and WHERE text. No state is kept, and a new string is built on every call.
 */
package jes.ioc.dao.owl;

import java.util.Map;

import jes.utils.JdbcUtil;

/**
 * Has no fields; MyBatis creates an instance of it to call the methods named in the mapper
 * annotations.
 */
public class OwlTableInfoProvider {

    // 转义单引号和反斜杠,防止拼接进SQL的参数破坏语句
    private static String escapeSql(String value) {
        // A null value stays null, and string concatenation then writes it as the text null, so a
        // missing SYS_SUBSYSTEM compares against the literal 'null'.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, then single quotes, so O'Brien becomes O''Brien and a\b
        // becomes a\\b. The LIKE wildcards % and _ are left untouched, so inside a pattern they
        // still match any run of text or any single character.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Matches a table when its TABLE_NAME contains aboutInfo as one run, or when its
     * TABLE_CHINESIZE_NAME holds the characters of aboutInfo in order with anything between them.
     */
    public String getAboutTable(Map<String, String> mp) {
        // If the map has no aboutInfo, split below throws NullPointerException.
        String aboutInfo = mp.get("aboutInfo");
        StringBuilder about = new StringBuilder();
        // split("") yields one element per char, so "ab" gives a and b, about becomes %a%b, and
        // the pattern '%a%b%' also matches aXXb. An empty aboutInfo splits to a single empty
        // string, giving about = % and patterns that match every non-null name.
        String[] split = aboutInfo.split("");
        // 每个字符前加%,中文名按字符模糊匹配
        for (int i = 0; i < split.length; i++) {
            about.append("%").append(split[i]);
        }
        // The two tests are joined by OR, so a table that passes either test appears once.
        String str = "select * from owl_data_table  where TABLE_NAME like '%" + escapeSql(aboutInfo)
                + "%' or TABLE_CHINESIZE_NAME like '" + escapeSql(about.toString()) + "%' order by TABLE_NAME";

        return JdbcUtil.makeSqlCondition(mp, str);
    }

    /**
     * Same spread pattern and WHERE clause as getAboutTable, counting the rows instead; a missing
     * aboutInfo fails the same way.
     */
    public String getAboutTableCount(Map<String, String> mp) {
        String aboutInfo = mp.get("aboutInfo");
        StringBuilder about = new StringBuilder();
        String[] split = aboutInfo.split("");
        for (int i = 0; i < split.length; i++) {
            about.append("%").append(split[i]);
        }
        String str = "select count(*) from owl_data_table  where TABLE_NAME like '%" + escapeSql(aboutInfo)
                + "%' or TABLE_CHINESIZE_NAME like '" + escapeSql(about.toString()) + "%' order by TABLE_NAME";

        return JdbcUtil.makeSqlCondition(mp, str);
    }

    public String getAboutTableColumn(Map<String, String> mp) {
        String aboutInfo = mp.get("aboutInfo");
        StringBuilder about = new StringBuilder();
        String[] split = aboutInfo.split("");
        for (int i = 0; i < split.length; i++) {
            about.append("%").append(split[i]);
        }
        String str = "select * from owl_table_column  where  TABLE_NAME like '" + escapeSql(about.toString())
                + "%' or TABLE_COLUMN_ID like '" + escapeSql(about.toString()) + "%' or TABLE_COLUMN_NAME like '"
                + escapeSql(about.toString()) + "%' order by TABLE_COLUMN_ID";

        return JdbcUtil.makeSqlCondition(mp, str);
    }

    /**
     * Counts the rows getAboutTableColumn lists, using the identical WHERE clause.
     */
    public String getAboutTableColumnCount(Map<String, String> mp) {
        String aboutInfo = mp.get("aboutInfo");
        StringBuilder about = new StringBuilder();
        String[] split = aboutInfo.split("");
        for (int i = 0; i < split.length; i++) {
            about.append("%").append(split[i]);
        }
        String str = "select count(*) from owl_table_column  where  TABLE_NAME like '" + escapeSql(about.toString())
                + "%' or TABLE_COLUMN_ID like '" + escapeSql(about.toString()) + "%' or TABLE_COLUMN_NAME like '"
                + escapeSql(about.toString()) + "%' order by TABLE_COLUMN_ID";

        return JdbcUtil.makeSqlCondition(mp, str);
    }

    /**
     * Finds column ids that are used under more than one column name within the tables of one
     * subsystem.
     */
    public String getMeanDiffData(Map<String, String> mp) {
        String sysSubsystem = escapeSql(mp.get("SYS_SUBSYSTEM"));
        // x and y are the same set: the columns of tables whose SYS_SUBSYSTEM matches. Pairing
        // them on equal id and unequal name keeps only ids with two or more names, and DISTINCT on
        // the id with y's name lists each name once. Example: CUST_NO named Customer No in T1 and
        // Client No in T2 gives both pairs, and the outer query returns both column rows. z is not
        // filtered by subsystem, so a table outside it with the same id and name is returned too.
        String str = "select * from owl_table_column z ,("
                + " SELECT DISTINCT "
                + "   x.TABLE_COLUMN_ID, "
                + "   y.TABLE_COLUMN_NAME"
                + " FROM "
                + "    (select b.SYS_SUBSYSTEM, a.* from owl_table_column a, owl_data_table b where a.TABLE_NAME = b.TABLE_NAME and b.SYS_SUBSYSTEM = '" + sysSubsystem + "') x, "
                + "   (select b.SYS_SUBSYSTEM, a.* from owl_table_column a, owl_data_table b where a.TABLE_NAME = b.TABLE_NAME and b.SYS_SUBSYSTEM = '" + sysSubsystem + "') y"
                + " WHERE "
                + "    x.TABLE_COLUMN_ID = y.TABLE_COLUMN_ID AND x.TABLE_COLUMN_NAME!=y.TABLE_COLUMN_NAME "
                + " ORDER BY "
                + "    x.TABLE_COLUMN_ID) zz "
                + "where z.TABLE_COLUMN_ID = zz.TABLE_COLUMN_ID and z.TABLE_COLUMN_NAME = zz.TABLE_COLUMN_NAME order by z.TABLE_COLUMN_ID";

        return JdbcUtil.makeSqlCondition(mp, str);
    }

    /**
     * Counts the column rows getMeanDiffData returns, built from the same subquery.
     */
    public String getMeanDiffDataCount(Map<String, String> mp) {
        String sysSubsystem = escapeSql(mp.get("SYS_SUBSYSTEM"));
        String str = "select count(*) from owl_table_column z ,("
                + " SELECT DISTINCT "
                + "   x.TABLE_COLUMN_ID, "
                + "   y.TABLE_COLUMN_NAME"
                + " FROM "
                + "   (select b.SYS_SUBSYSTEM, a.* from owl_table_column a, owl_data_table b where a.TABLE_NAME = b.TABLE_NAME and b.SYS_SUBSYSTEM = '" + sysSubsystem + "') x, "
                + "   (select b.SYS_SUBSYSTEM, a.* from owl_table_column a, owl_data_table b where a.TABLE_NAME = b.TABLE_NAME and b.SYS_SUBSYSTEM = '" + sysSubsystem + "') y"
                + " WHERE "
                + "   x.TABLE_COLUMN_ID = y.TABLE_COLUMN_ID AND x.TABLE_COLUMN_NAME!=y.TABLE_COLUMN_NAME"
                + " ORDER BY "
                + "   x.TABLE_COLUMN_ID) zz "
                + "where z.TABLE_COLUMN_ID = zz.TABLE_COLUMN_ID and z.TABLE_COLUMN_NAME = zz.TABLE_COLUMN_NAME order by z.TABLE_COLUMN_ID";

        return JdbcUtil.makeSqlCondition(mp, str);
    }

    /**
     * Mirror of getMeanDiffData with the roles swapped: it keeps column names shared by two or
     * more ids, such as Amount under AMT in T1 and TXN_AMT in T2. It then returns every column row
     * carrying one of those id and name pairs, sorted by id.
     */
    public String getNameDiffData(Map<String, String> mp) {
        String sysSubsystem = escapeSql(mp.get("SYS_SUBSYSTEM"));
        String str = "select * from owl_table_column z ,("
                + " SELECT DISTINCT "
                + "   x.TABLE_COLUMN_ID, "
                + "   x.TABLE_COLUMN_NAME"
                + " FROM "
                + "   (select b.SYS_SUBSYSTEM, a.* from owl_table_column a, owl_data_table b where a.TABLE_NAME = b.TABLE_NAME and b.SYS_SUBSYSTEM = '" + sysSubsystem + "') x, "
                + "   (select b.SYS_SUBSYSTEM, a.* from owl_table_column a, owl_data_table b where a.TABLE_NAME = b.TABLE_NAME and b.SYS_SUBSYSTEM = '" + sysSubsystem + "') y"
                + " WHERE "
                + "   x.TABLE_COLUMN_ID != y.TABLE_COLUMN_ID AND x.TABLE_COLUMN_NAME=y.TABLE_COLUMN_NAME"
                + " ORDER BY "
                + "   x.TABLE_COLUMN_NAME) zz "
                + "where z.TABLE_COLUMN_ID = zz.TABLE_COLUMN_ID and z.TABLE_COLUMN_NAME = zz.TABLE_COLUMN_NAME order by z.TABLE_COLUMN_ID";

        return JdbcUtil.makeSqlCondition(mp, str);
    }

    /**
     * Counts the rows getNameDiffData returns, using the same subquery and join.
     */
    public String getNameDiffDataCount(Map<String, String> mp) {
        String sysSubsystem = escapeSql(mp.get("SYS_SUBSYSTEM"));
        String str = "select count(*) from owl_table_column z ,("
                + " SELECT DISTINCT "
                + "   x.TABLE_COLUMN_ID, "
                + "   x.TABLE_COLUMN_NAME"
                + " FROM "
                + "   (select b.SYS_SUBSYSTEM, a.* from owl_table_column a, owl_data_table b where a.TABLE_NAME = b.TABLE_NAME and b.SYS_SUBSYSTEM = '" + sysSubsystem + "') x, "
                + "   (select b.SYS_SUBSYSTEM, a.* from owl_table_column a, owl_data_table b where a.TABLE_NAME = b.TABLE_NAME and b.SYS_SUBSYSTEM = '" + sysSubsystem + "') y"
                + " WHERE "
                + "   x.TABLE_COLUMN_ID != y.TABLE_COLUMN_ID AND x.TABLE_COLUMN_NAME=y.TABLE_COLUMN_NAME"
                + " ORDER BY "
                + "   x.TABLE_COLUMN_NAME) zz "
                + "where z.TABLE_COLUMN_ID = zz.TABLE_COLUMN_ID and z.TABLE_COLUMN_NAME = zz.TABLE_COLUMN_NAME order by z.TABLE_COLUMN_ID";

        return JdbcUtil.makeSqlCondition(mp, str);
    }

    /**
     * Pairs columns on equal id but keeps only ids whose VALUE_TYPE differs, such as CUST_NO typed
     * VARCHAR in one table and INT in another. The outer join matches on id and type, so every row
     * with one of the clashing types is returned, whatever its column name.
     */
    public String getTypeDiffData(Map<String, String> mp) {
        String sysSubsystem = escapeSql(mp.get("SYS_SUBSYSTEM"));
        String str = "select * from owl_table_column z ,("
                + " SELECT DISTINCT "
                + "   x.TABLE_COLUMN_ID, "
                + "   x.VALUE_TYPE"
                + " FROM "
                + "   (select b.SYS_SUBSYSTEM, a.* from owl_table_column a, owl_data_table b where a.TABLE_NAME = b.TABLE_NAME and b.SYS_SUBSYSTEM = '" + sysSubsystem + "') x, "
                + "   (select b.SYS_SUBSYSTEM, a.* from owl_table_column a, owl_data_table b where a.TABLE_NAME = b.TABLE_NAME and b.SYS_SUBSYSTEM = '" + sysSubsystem + "') y"
                + " WHERE "
                + "   x.TABLE_COLUMN_ID = y.TABLE_COLUMN_ID AND x.VALUE_TYPE!=y.VALUE_TYPE"
                + " ORDER BY "
                + "   x.TABLE_COLUMN_ID) zz "
                + "where z.TABLE_COLUMN_ID = zz.TABLE_COLUMN_ID and z.VALUE_TYPE = zz.VALUE_TYPE order by z.TABLE_COLUMN_ID ";

        return JdbcUtil.makeSqlCondition(mp, str);
    }

    /**
     * Counts the rows getTypeDiffData returns, using the same subquery and join.
     */
    public String getTypeDiffDataCount(Map<String, String> mp) {
        String sysSubsystem = escapeSql(mp.get("SYS_SUBSYSTEM"));
        String str = "select COUNT(*) from owl_table_column z ,("
                + " SELECT DISTINCT "
                + "   x.TABLE_COLUMN_ID, "
                + "   x.VALUE_TYPE"
                + " FROM "
                + "   (select b.SYS_SUBSYSTEM, a.* from owl_table_column a, owl_data_table b where a.TABLE_NAME = b.TABLE_NAME and b.SYS_SUBSYSTEM = '" + sysSubsystem + "') x, "
                + "   (select b.SYS_SUBSYSTEM, a.* from owl_table_column a, owl_data_table b where a.TABLE_NAME = b.TABLE_NAME and b.SYS_SUBSYSTEM = '" + sysSubsystem + "') y"
                + " WHERE "
                + "   x.TABLE_COLUMN_ID = y.TABLE_COLUMN_ID AND x.VALUE_TYPE!=y.VALUE_TYPE"
                + " ORDER BY "
                + "   x.TABLE_COLUMN_ID) zz "
                + "where z.TABLE_COLUMN_ID = zz.TABLE_COLUMN_ID and z.VALUE_TYPE = zz.VALUE_TYPE order by z.TABLE_COLUMN_ID ";

        return JdbcUtil.makeSqlCondition(mp, str);
    }

    /**
     * 检查表名重复问题
     */
    public String checkTableName(Map<String, String> mp) {
        // Returns every table row whose TABLE_CHINESIZE_NAME is shared with at least one other
        // row. Three tables with the same name give three rows, placed next to each other by the
        // order by. Rows with a null name are left out.
        String str = "SELECT"
                + " * "
                + "FROM"
                + " owl_data_table"
                + " where TABLE_CHINESIZE_NAME in (select TABLE_CHINESIZE_NAME from owl_data_table  group by TABLE_CHINESIZE_NAME having count(*) > 1) and TABLE_CHINESIZE_NAME is not null"
                + " ORDER by TABLE_CHINESIZE_NAME ";

        return JdbcUtil.makeSqlCondition(mp, str);
    }

    /**
     * Counts the same rows, so three tables sharing one name add 3 to the total.
     */
    public String checkTableNameCount(Map<String, String> mp) {
        String str = "SELECT"
                + " count(*) "
                + "FROM"
                + " owl_data_table"
                + " where TABLE_CHINESIZE_NAME in (select TABLE_CHINESIZE_NAME from owl_data_table  group by TABLE_CHINESIZE_NAME having count(*) > 1) and TABLE_CHINESIZE_NAME is not null"
                + " ORDER by TABLE_CHINESIZE_NAME ";

        return JdbcUtil.makeSqlCondition(mp, str);
    }

    /**
     * 检查表内字段定义重复问题
     */
    public String checkTableColumnName(Map<String, String> mp) {
        // The self-join pairs each column with every other column of the same table that has the
        // same name and a different id, so a row appears once per partner. Three same-named
        // columns in one table give each row twice, 6 rows in all.
        String str ="select o1.* from owl_table_column o1, owl_table_column o2"
                + " where o1.TABLE_NAME=o2.TABLE_NAME and o1.TABLE_COLUMN_NAME = o2.TABLE_COLUMN_NAME"
                + " and o1.TABLE_COLUMN_ID !=o2.TABLE_COLUMN_ID"
                + " order by o1.TABLE_NAME, o1.TABLE_COLUMN_NAME ";

        return JdbcUtil.makeSqlCondition(mp, str);
    }

    /**
     * Counts pairs rather than distinct columns, so it equals the row total of
     * checkTableColumnName.
     */
    public String checkTableColumnNameCount(Map<String, String> mp) {
        String str ="select count(*) from owl_table_column o1, owl_table_column o2"
                + " where o1.TABLE_NAME=o2.TABLE_NAME and o1.TABLE_COLUMN_NAME = o2.TABLE_COLUMN_NAME"
                + " and o1.TABLE_COLUMN_ID !=o2.TABLE_COLUMN_ID"
                + " order by o1.TABLE_NAME, o1.TABLE_COLUMN_NAME ";

        return JdbcUtil.makeSqlCondition(mp, str);
    }

    /**
     * 检查系统用键重复
     */
    public String checkReSystemKey(Map<String, String> mp) {
        // Lists dictionary rows whose DICT_KEY is also used under another of the types
        // SOURCE_SYSTEM, JES_MODEL and SUB_SYSTEM. A d1 row repeats once for each other type that
        // shares its key: a key in two types gives 2 rows, and a key in all three gives 6.
        // OLD_DICT_KEY returns DICT_KEY a second time under its own column name.
        String str ="select d1.*, d1.DICT_KEY as OLD_DICT_KEY  from jes_dictionary d1,jes_dictionary d2"
                + " where d1.DICT_KEY = d2.DICT_KEY and d1.DICT_TYPE!=d2.DICT_TYPE"
                + " and d1. DICT_TYPE in ( 'SOURCE_SYSTEM','JES_MODEL','SUB_SYSTEM')"
                + " and d2. DICT_TYPE in ( 'SOURCE_SYSTEM','JES_MODEL','SUB_SYSTEM')"
                + " order by d1.DICT_TYPE ";

        return JdbcUtil.makeSqlCondition(mp, str);
    }

    /**
     * Counts the same joined pairs, so it equals the row total of checkReSystemKey.
     */
    public String checkReSystemKeyCount(Map<String, String> mp) {
        String str ="select count(*) from jes_dictionary d1,jes_dictionary d2"
                + " where d1.DICT_KEY = d2.DICT_KEY and d1.DICT_TYPE!=d2.DICT_TYPE"
                + " and d1. DICT_TYPE in ( 'SOURCE_SYSTEM','JES_MODEL','SUB_SYSTEM')"
                + " and d2. DICT_TYPE in ( 'SOURCE_SYSTEM','JES_MODEL','SUB_SYSTEM')"
                + " order by d1.DICT_TYPE ";

        return JdbcUtil.makeSqlCondition(mp, str);
    }
}
