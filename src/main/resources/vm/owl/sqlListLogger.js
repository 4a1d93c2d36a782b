var owlPage = document.createElement('div');
owlPage.innerHTML = [
	'<h3>SQL list runs</h3>',
	'<form class="list" action="getLoggerList.ajax?f=OWL.0115">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4">',
	' list <select name="f.c.LIST_ID:eq"><option></option>',
#foreach($l in $sqlList)
	'<option value="$!l.LIST_NAME">$!l.LIST_NAME ($!l.LIST_ID)</option>',
#end
	'</select> result <select name="f.c.SQL_RESULT:eq"><option></option>',
#foreach($r in $sqlResults)
	'<option>$!r.SQL_RESULT</option>',
#end
	'</select> data date <input name="f.c.DATADATE:eq" size="10"> <button>runs</button></form>',
	'<h4>Run (click a row to fill)</h4>',
	'<form action="deleteLogger.ajax?f=OWL.0115">listId <input name="listId"> sqlId <input name="sqlId"> datadate <input name="datadate" size="10"> (comma lists, paired) <button>delete run</button></form>'
].join('\n');
document.body.appendChild(owlPage);
#parse("vm/pub/owlPage.js")
// A run log row keys its list by LIST_NAME (the LIST_ID column of owl_sqllist_logger), so a click fills listId with it.
var owlFillRow = owlFill;
owlFill = function (r) { owlFillRow(r); document.querySelector('[name=listId]').value = r.LIST_NAME; };
owlInit(owlPage);
