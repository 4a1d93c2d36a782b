var owlPage = document.createElement('div');
owlPage.innerHTML = [
	'<h3>Source data trace</h3>',
	'<p>contextKey: $!contextKey | isTechAdmin: $!isTechAdmin<br>columns: ' + ${storeFilds}.join(', ') + '</p>',
	'<details><summary>SQL of each table</summary><div id="owlTableSql"></div></details>',
	'<form class="list" action="getSourceDataBaseTree.ajax"><input type="hidden" name="contextKey" value="$!contextKey"><button>tables and fields</button></form>',
	'<form class="list" action="getSourceDataList.ajax"><input type="hidden" name="contextKey" value="$!contextKey">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4">',
	' addCols <input name="addCols" size="30"> (alias.column, comma list) <button>data</button></form>',
	'<form target="download" method="post" action="downloadContextDetailData.ajax"><input type="hidden" name="contextKey" value="$!contextKey">tabType <select name="tabType"><option>base</option><option>table</option></select> tableName <input name="tableName"> addCols <input name="addCols"> <button>export</button></form>',
	'<h4>One table (click a row to fill)</h4>',
	'<form action="getSourceDataTableInfo.ajax"><input type="hidden" name="contextKey" value="$!contextKey">tableName <input name="tableName"> <button>table info</button></form>',
	'<form action="getSourceDataTableData.ajax"><input type="hidden" name="contextKey" value="$!contextKey">tableName <input name="tableName"> start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4"> <button>table data</button></form>',
	'<form class="script" action="transferTableBlocksPub.do">tableName <input name="tableName"> asc <select name="asc"><option>Y</option><option>N</option></select> <button>transfer blocks</button></form>',
	'<form class="script" action="sourceDataTable.do">tableName <input name="tableName"> tableKeys <input name="tableKeys"> tableValues <input name="tableValues"> (comma lists) <button>lineage of a row</button></form>'
].join('\n');
document.body.appendChild(owlPage);
#parse("vm/pub/owlPage.js")
var owlTree = true;
var owlTableSql = $tableSqlMap;
owlShow(document.getElementById('owlTableSql'), JSON.stringify(Object.keys(owlTableSql).map(function (k) { return {table: k, sql: owlTableSql[k]}; })));
owlInit(owlPage);
