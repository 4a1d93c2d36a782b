<h3>Sample scripts</h3>
<form class="list" action="getScriptSample.ajax?f=OWL.0110">name <input name="selectname"> <button>search</button></form>
<form target="_self" onsubmit="return false">script (click a row to show) <br><textarea name="SCRIPT_CONTENT" rows="20" cols="120" readonly></textarea></form>
<script>
#parse("vm/pub/owlPage.js")
owlInit(document);
</script>
