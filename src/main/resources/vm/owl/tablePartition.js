<h3>Partitioned tables</h3>
<form class="list" action="getTablePartitionList.ajax?f=OWL.0114">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4">
table <input name="f.TABLE_ID:like"> <button>list</button></form>
<form action="synchro.ajax?f=OWL.0114"><button>read all partitioned tables of the database</button></form>
<h4>Table (click a row to fill)</h4>
<form action="updatePartition.ajax?f=OWL.0114">tableId <input name="tableId"> fieldType <input name="fieldType" size="10"> partitionType <input name="partitionType" size="6"> keepKinds <input name="keepKinds" size="6">
partitionField <input name="partitionField"> workFlag <select name="workFlag"><option>Y</option><option>N</option></select> namingRules <input name="namingRules"><br>
dicSql <textarea name="dicSql" rows="2" cols="80"></textarea> <button>save</button></form>
<form action="changWorkFlag.ajax?f=OWL.0114">tableId <input name="tableId"> workFlag <select name="workFlag"><option>Y</option><option>N</option></select> <button>set work flag</button></form>
<form action="searchTables.ajax?f=OWL.0114">query <input name="query"> <button>find tables</button></form>
<form action="searchColumns.ajax?f=OWL.0114">tableName <input name="tableName"> <button>columns</button></form>
<script>
#parse("vm/pub/owlPage.js")
owlInit(document);
</script>
