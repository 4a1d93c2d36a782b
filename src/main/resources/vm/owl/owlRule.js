var owlPage = document.createElement('div');
owlPage.innerHTML = [
	'<h3>Data-quality rules</h3>',
	'<details><summary>subsystems, rule types, verify types, warn types</summary><div id="owlValues"></div></details>',
	'<form target="download" action="owlRuleExcel.do?f=OWL.0109" method="post"><button>export rules to Excel</button></form>',
	'<form class="list" action="owlListRule.ajax?f=OWL.0109"><button>rules</button></form>',
	'<form action="owlChangRule.ajax?f=OWL.0109">ruleId <input name="ruleId"> isUse <select name="isUse"><option>Y</option><option>N</option></select> <button>set rule in use</button></form>',
	'<form action="getOwlDataTables.ajax?f=OWL.0109">sysSubsystem <input name="sysSubsystem"> <button>tables</button></form>',
	'<form action="owlListTemplateColumn.ajax?f=OWL.0109">templateId <input name="templateId"> <button>columns</button></form>',
	'<h4>Rule instances</h4>',
	'<form class="list" action="owlRuleVerifyConfigList.ajax?f=OWL.0109">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4">',
	' table <input name="f.t.TEMPLATE_ID:eq"> rule <input name="f.t.RULE_ID:eq"> <button>list</button></form>',
	'<form action="owlAddVerifyConfig.ajax?f=OWL.0109">(click a row to fill)<br>',
	['ruleImpId', 'ssId', 'templateId', 'templateName', 'tableName', 'colId', 'colName', 'ruleId', 'ruleDes', 'ruleType', 'regType', 'enable', 'errorLevel', 'ruleGroupId',
		'batchNo', 'orderNum', 'businessType', 'tabsVerifyFlag', 'verId', 'infoValue', 'para1', 'para2', 'para3', 'para4', 'para5'].map(function (n) { return n + ' <input name="' + n + '" size="10">'; }).join(' '),
	'<br>filterSql <textarea name="filterSql" rows="2" cols="50"></textarea> filterJava <textarea name="filterJava" rows="2" cols="50"></textarea>',
	'<br>traceSql <textarea name="traceSql" rows="2" cols="50"></textarea> jsCode <textarea name="jsCode" rows="2" cols="50"></textarea><br>',
	'<button>add</button> <button formaction="owlUpdateVerifyConfig.ajax?f=OWL.0109">update</button>',
	' <button formaction="owlViewVerifyConfigSql.ajax?f=OWL.0109">view SQL</button> <button formaction="owlTestVerifyConfigInfo.ajax?f=OWL.0109">test</button></form>',
	'<form action="owlChangRuleVerifyConfig.ajax?f=OWL.0109">ruleImpId <input name="ruleImpId"> enable <select name="enable"><option>Y</option><option>N</option></select>',
	' <button>enable or disable</button> <button formaction="owlGetVerifySqlView.ajax?f=OWL.0109">SQL</button></form>',
	'<form action="owlChangRuleVerifyConfigs.ajax?f=OWL.0109">ruleImpIds <textarea name="json" rows="1" cols="50">[]</textarea> (JSON list) enable <select name="enable"><option>Y</option><option>N</option></select> <button>enable or disable all</button></form>'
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
function owlRows(v) {
	return v && typeof v == 'object' && !Array.isArray(v) ? Object.keys(v).map(function (k) { return Object.assign({key: k}, typeof v[k] == 'object' ? v[k] : {value: v[k]}); }) : v;
}
var owlValues = {sysSubsystems: $sysSubsystems, ruleType: $ruleType, verifyTypeMap: $verifyTypeMap, warnVerifyType: $warnVerifyType};
for (var owlK in owlValues) {
	var owlV = document.getElementById('owlValues').appendChild(document.createElement('div'));
	owlV.appendChild(document.createElement('b')).textContent = owlK;
	owlShow(owlV.appendChild(document.createElement('div')), JSON.stringify(owlRows(owlValues[owlK])));
}
owlInit(owlPage);
