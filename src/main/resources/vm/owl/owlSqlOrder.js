<h3>SQL orders</h3>
<form class="list" action="getActionSqlList.ajax?f=OWL.0120">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4"> <button>list</button></form>
<h4>SQL order (click a row to fill)</h4>
<form action="addSqlOrder.ajax?f=OWL.0120">groupId <input name="groupId"> sn <input name="sn" size="4"> description <input name="description" size="40"><br>
actionSql <textarea name="actionSql" rows="3" cols="80"></textarea><br>
<button>add</button> <button formaction="updateSqlOrder.ajax?f=OWL.0120">update</button></form>
<form action="deleteSql.ajax?f=OWL.0120">groupId <input name="groupId"> sn <input name="sn" size="8"> (comma lists, paired) <button>delete</button></form>
<form action="executeSql.ajax?f=OWL.0120">groupId <input name="groupId"> dataDate <input name="dataDate" size="10"> <button>run the group</button></form>
<h4>Run log</h4>
<form class="list" action="getLoggerList.ajax?f=OWL.0120">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4">
group <input name="f.GROUP_ID:eq"> data date <input name="f.DATADATE:eq" size="10"> <button>log</button></form>
<form action="deleteLogger.ajax?f=OWL.0120">groupId <input name="groupId"> sn <input name="sn" size="8"> datadate <input name="datadate" size="10"> (comma lists, paired) <button>delete log</button></form>
<script>
#parse("vm/pub/owlPage.js")
owlInit(document);
</script>
