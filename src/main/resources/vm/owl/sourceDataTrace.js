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
function owlInit(root) {
	root.querySelectorAll('form').forEach(function (f) {
		if (!f.target) f.onsubmit = function (ev) { return owlSend(f, ev.submitter); };
		if (f.classList.contains('list')) owlSend(f);
	});
}
function owlSend(f, btn) {
	var url = (btn && btn.getAttribute('formaction')) || f.getAttribute('action'), data = new FormData(f), opt = {method: 'POST', credentials: 'same-origin'};
	if (f.elements.json) {
		data.delete('json');
		url += (url.indexOf('?') < 0 ? '?' : '&') + new URLSearchParams(data);
		opt.body = f.elements.json.value;
	} else if (f.classList.contains('json')) {
		var o = {};
		data.forEach(function (v, k) { o[k] = v; });
		opt.body = JSON.stringify(o);
	} else {
		opt.body = f.enctype == 'multipart/form-data' ? data : new URLSearchParams(data);
	}
	if (typeof opt.body == 'string') opt.headers = {'Content-Type': 'application/json'};
	var out = f.owlOut || (f.owlOut = f.parentNode.insertBefore(document.createElement('div'), f.nextSibling));
	out.textContent = '...';
	fetch(url, opt).then(function (r) { return r.text(); }).then(function (t) { if (f.classList.contains('script')) { var s = document.createElement('script'); s.text = t; document.body.appendChild(s); t = ''; } owlShow(out, t); });
	return false;
}
function owlShow(out, text) {
	var v = null, rows = null;
	try { v = JSON.parse(text); } catch (e) {}
	if (Array.isArray(v)) rows = v;
	else if (v && typeof v == 'object') for (var k in v) if (Array.isArray(v[k])) rows = v[k];
	out.textContent = !rows ? text : rows == v ? '' : JSON.stringify(v, function (k, x) { return x === rows ? undefined : x; });
	if (rows) out.appendChild(owlTable(owlFlat(rows, [], 0)));
}
function owlTable(rows) {
	var t = document.createElement('table'), h = t.createTHead().insertRow(), b = t.createTBody(), cols = [];
	rows = rows.map(function (r) { return r && typeof r == 'object' ? r : {value: r}; });
	rows.forEach(function (r) { for (var k in r) if (cols.indexOf(k) < 0) cols.push(k); });
	cols.forEach(function (c) { h.appendChild(document.createElement('th')).textContent = c; });
	rows.forEach(function (r) {
		var tr = b.insertRow();
		tr.onclick = function () { owlFill(r); };
		cols.forEach(function (c) { var x = r[c]; tr.insertCell().textContent = x == null ? '' : typeof x == 'object' ? JSON.stringify(x) : x; });
	});
	return t;
}
function owlFill(r) {
	var m = {}, key = function (s) { return s.replace(/_/g, '').toLowerCase(); };
	for (var k in r) m[key(k)] = r[k];
	document.querySelectorAll('form [name]').forEach(function (e) {
		var x = m[key(e.name)];
		if (e.name == 'json' && e.classList.contains('row')) e.value = JSON.stringify(r);
		else if (key(e.name) in m && e.type != 'file' && e.type != 'hidden' && (x == null || typeof x != 'object')) e.value = x == null ? '' : x;
	});
}
function owlFlat(rows, list, depth) {
	rows.forEach(function (r) {
		var c = r && r.children;
		if (Array.isArray(c)) { r = Object.assign({depth: depth}, r); delete r.children; }
		list.push(r);
		if (Array.isArray(c)) owlFlat(c, list, depth + 1);
	});
	return list;
}
var owlTableSql = $tableSqlMap;
owlShow(document.getElementById('owlTableSql'), JSON.stringify(Object.keys(owlTableSql).map(function (k) { return {table: k, sql: owlTableSql[k]}; })));
owlInit(owlPage);
