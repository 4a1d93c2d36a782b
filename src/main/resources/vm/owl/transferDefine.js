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
owlPage.querySelectorAll('select.tplType').forEach(function (s) {
#foreach($k in $tplTypeMap.keySet())
	s.add(new Option('$k', '$k'));
#end
});
owlInit(owlPage);
