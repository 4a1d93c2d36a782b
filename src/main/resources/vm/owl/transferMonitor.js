var owlPage = document.createElement('div');
owlPage.innerHTML = [
	'<h3>Transfer monitoring</h3>',
	'<form class="list" action="getTransferTaskList.ajax?f=OWL.0116">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4">',
	' data date <input name="f.tl.DATA_DATE:eq" size="10"> task id <input name="f.tl.TASK_ID:like"> status <input name="f.tl.RUN_STATUS:eq" size="8"> <button>transfer task runs</button></form>',
	'<h4>Task run (click a row to fill)</h4>',
	'<form class="script" action="transferStatusList.do?f=OWL.0116">taskId <input name="taskId"> dataDate <input name="dataDate" size="10"> <button>table status</button></form>',
	'<form action="getTransferRunningBlocks.ajax?f=OWL.0116">tableName <input name="tableName"> dataDate <input name="dataDate" size="10"> <button>running blocks</button></form>',
	'<form target="download" method="post" action="transferRunTimeReport.do?f=OWL.0116">dataDate <input name="dataDate" size="10"> (empty = yesterday) <button>download run report</button></form>'
].join('\n');
document.body.appendChild(owlPage);
#parse("vm/pub/owlPage.js")
owlInit(owlPage);
