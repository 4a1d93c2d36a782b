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
	fetch(url, opt).then(function (r) { return r.text(); }).then(function (t) { owlShow(out, t); });
	return false;
}
function owlShow(out, text) {
	var v = null, rows = null;
	try { v = JSON.parse(text); } catch (e) {}
	if (Array.isArray(v)) rows = v;
	else if (v && typeof v == 'object') for (var k in v) if (Array.isArray(v[k])) rows = v[k];
	out.textContent = !rows ? text : rows == v ? '' : JSON.stringify(v, function (k, x) { return x === rows ? undefined : x; });
	if (rows) out.appendChild(owlTable(rows));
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
owlShow(document.getElementById('owlKettleTask'), JSON.stringify($allKettleTask));
owlShow(document.getElementById('owlKettleStepTask'), JSON.stringify($allKettleStepTask));
owlInit(document);
</script>
