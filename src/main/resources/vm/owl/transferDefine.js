var owlPage = document.createElement('div');
owlPage.innerHTML = [
	'<h3>Transfer definitions</h3>',
	'<p>template types:#foreach($t in $tplTypeList) $t.name ($t.text)#end</p>',
	'<form class="list" action="getTransferList.ajax?f=OWL.0116">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4">',
	' transfer id <input name="f.t.TRANSFER_ID:like"> target table <input name="f.tt.TARGET_TABLE_NAME:like"> <button>list</button></form>',
	'<form target="download" method="post" action="exportTransferTemplate.do?f=OWL.0116">type <select name="type" class="tplType"></select> <button>download empty template</button></form>',
	'<form action="addTransferDefine.do?f=OWL.0116" enctype="multipart/form-data">tplType <select name="tplType" class="tplType"></select> <input type="file" name="upload_file"> <button>upload new definition</button></form>',
	'<h4>Definition (click a row to fill)</h4>',
	'<form action="uploadTemplateFile.do?f=OWL.0116" enctype="multipart/form-data">transferId <input name="transferId"> tplType <select name="tplType" class="tplType"></select> <input type="file" name="upload_file"> <button>upload again</button></form>',
	'<form target="download" method="post" action="downloadTemplateFile.do?f=OWL.0116">transferId <input name="transferId"> <button>download its file</button></form>',
	'<form action="deleteTransfer.ajax?f=OWL.0116">transferId <input name="transferId"> <button>delete</button></form>',
	'<h4>Lineage of a table</h4>',
	'<form class="script" action="transferTableBlocks.do?f=OWL.0116">tableName <input name="tableName"> asc <select name="asc"><option value="Y">Y (its sources)</option><option value="N">N (what it feeds)</option></select> <button>open</button></form>',
	'<form action="getImpactType.ajax?f=OWL.0116">table <input name="table"> <button>impact type</button></form>',
	'<form action="getImpactTables.ajax?f=OWL.0116">table <input name="table"> isReport <select name="isReport"><option>N</option><option>Y</option></select> <button>impacted tables</button></form>',
	'<form action="getImpactReports.ajax?f=OWL.0116">table <input name="table"> node <input name="node" value="root"> isReport <select name="isReport"><option>N</option><option>Y</option></select> <button>impacted reports</button></form>',
	'<form action="getIndexBaseValueInfo.ajax?f=OWL.0116">reportId <input name="reportId"> rowId <input name="rowId"> colId <input name="colId"> <button>base value info</button></form>'
].join('\n');
document.body.appendChild(owlPage);
#parse("vm/pub/owlPage.js")
var owlTree = true;
owlPage.querySelectorAll('select.tplType').forEach(function (s) {
#foreach($k in $tplTypeMap.keySet())
	s.add(new Option('$k', '$k'));
#end
});
owlInit(owlPage);
