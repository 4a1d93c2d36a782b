<h3>Data retention rules</h3>
<form class="list" action="getDataMaintenanceList.ajax?f=OWL.0130">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4">
table <input name="f.TABLE_NAME:like"> <button>list</button></form>
<h4>Rule (click a row to fill)</h4>
<form action="addMaintenanceData.ajax?f=OWL.0130">tableId <input name="tableId"> tableName <input name="tableName"> datadateField <input name="datadateField"> fieldType <input name="fieldType" size="10"> (date pattern)<br>
maintenanceType <select name="maintenanceType"><option value="B">B (back up first)</option><option value="D">D (delete)</option></select>
keepFrequency <input name="keepFrequency" size="4"> keepKinds <select name="keepKinds"><option>Y</option><option>M</option><option>W</option><option>D</option></select>
transientTable <input name="transientTable"> blockField <input name="blockField"> workFlag <select name="workFlag"><option>Y</option><option>N</option></select><br>
runFlag <input name="runFlag" size="4"> datadateLast <input name="datadateLast" size="10"> timeLast <input name="timeLast" size="19">
<button>add</button> <button formaction="updateMaintenance.ajax?f=OWL.0130">update</button></form>
<form action="deleteMaintenanceData.ajax?f=OWL.0130">tableId <input name="tableId" size="40"> (comma list) <button>delete</button></form>
<form action="changWorkFlag.ajax?f=OWL.0130">tableId <input name="tableId"> workFlag <select name="workFlag"><option>Y</option><option>N</option></select> <button>set work flag</button></form>
<form action="searchTables.ajax?f=OWL.0130">query <input name="query"> <button>find tables</button></form>
<form action="searchColumns.ajax?f=OWL.0130">tableName <input name="tableName"> <button>columns</button></form>
<script>
#parse("vm/pub/owlPage.js")
owlInit(document);
</script>
