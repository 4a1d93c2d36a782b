(function () {
	var keys = ${tableKeys}.join(','), values = ${tableValues}.join(','), sqls = $tableTransSqlMap, sec = document.createElement('div');
	sec.innerHTML = [
		'<h4>Lineage of $!tableName (' + keys + ' = ' + values + ')</h4>',
		'<p>isTechAdmin: $!isTechAdmin | columns: ' + ${storeFilds}.join(', ') + '</p>',
		'<form class="list" action="getTableTree.ajax"><button>source tables</button></form>',
		'<form class="list" action="getTransferTableDataList.ajax">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4"> <button>data</button></form>',
		'<form action="getTransferTableData.ajax">sourceTableName <input name="sourceTableName"> start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4"> <button>source table data</button></form>',
		'<form target="download" method="post" action="downloadTranceDetailData.ajax">tabTransType <select name="tabTransType"><option>base</option><option>table</option></select> sourceTableName <input name="sourceTableName"> <button>export</button></form>'
	].join('\n');
	sec.querySelectorAll('form').forEach(function (f) {
		[['tableName', '$!tableName'], ['tableKeys', keys], ['tableValues', values]].forEach(function (p) {
			var i = f.appendChild(document.createElement('input'));
			i.type = 'hidden';
			i.name = p[0];
			i.value = p[1];
		});
	});
	owlShow(sec.appendChild(document.createElement('div')), JSON.stringify(Object.keys(sqls).map(function (k) { return {table: k, sql: sqls[k]}; })));
	document.body.appendChild(sec);
	owlInit(sec);
})();
