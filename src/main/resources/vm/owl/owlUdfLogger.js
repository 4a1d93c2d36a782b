<h3>UDF logs</h3>
<form class="list" action="queryOwlUdfLogger.ajax?f=OWL.0109.queryOwlUdfLogger">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4">
task id <input name="f.task_id:like"> data date <input name="f.data_date:eq" size="10"> status <input name="f.run_status:eq" size="8"> <button>list</button></form>
<script>
#parse("vm/pub/owlPage.js")
owlInit(document);
</script>
