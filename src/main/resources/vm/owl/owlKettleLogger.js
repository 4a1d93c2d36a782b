<h3>Kettle logs</h3>
<details><summary>all transformations</summary><div id="owlKettleTask"></div></details>
<details><summary>all steps</summary><div id="owlKettleStepTask"></div></details>
<form class="list" action="getKettlelogList.ajax?f=OWL.0108">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4">
transformation <input name="f.TRANSNAME:like"> status <input name="f.STATUS:eq" size="8"> logged from <input name="LOGDATE_START" size="19"> to <input name="LOGDATE_END" size="19"> (yyyy-MM-dd HH:mm:ss) <button>transformation logs</button></form>
<form action="getKettleSteplogList.ajax?f=OWL.0109">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4">
batch id <input name="f.ID_BATCH:eq" size="8"> transformation <input name="f.TRANSNAME:like"> step <input name="f.STEPNAME:like"> <button>step logs</button></form>
<h4>Log text of a transformation run (click a row to fill)</h4>
<form action="getKettleLogField.ajax?f=OWL.0108">idBatch <input name="idBatch" size="8"> channelId <input name="channelId"> transname <input name="transname"> status <input name="status" size="8"> errors <input name="errors" size="4"><br>
startdate <input name="startdate" size="19"> enddate <input name="enddate" size="19"> logdate <input name="logdate" size="19"> <button>log text</button></form>
<script>
#parse("vm/pub/owlPage.js")
owlShow(document.getElementById('owlKettleTask'), JSON.stringify($allKettleTask));
owlShow(document.getElementById('owlKettleStepTask'), JSON.stringify($allKettleStepTask));
owlInit(document);
</script>
