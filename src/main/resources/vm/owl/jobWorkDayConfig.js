var owlPage = document.createElement('div');
owlPage.innerHTML = [
	'<h3>Job calendar: month view</h3>',
	'<p><a href="owlJobCalendar.do?f=OWL.0107">list view</a></p>',
	'<form id="owlMonth" target="_self">month <input name="month" size="7"> (yyyy-MM) jobIdParam <input name="jobIdParam" size="30"> (comma list) <button>show</button></form>',
	'<form class="list" action="getAlljobIds.ajax?f=OWL.0107.list"><button>job ids</button></form>',
	'<div>' + ['Sun', 'Mon', 'Tue', 'Wed', 'Thu', 'Fri', 'Sat'].map(function (d) { return '<span style="display:inline-block;width:14%">' + d + '</span>'; }).join('') + '</div>',
	"<div>$monthView</div>"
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
function owlDate(d) {
	return d.getFullYear() + '-' + ('0' + (d.getMonth() + 1)).slice(-2) + '-' + ('0' + d.getDate()).slice(-2);
}
function owlMonth(form) {
	var ym = form.elements.month.value.split('-'), first = new Date(+ym[0], ym[1] - 1, 1), last = new Date(+ym[0], +ym[1], 0), cells = {};
	for (var i = 1; i <= 42; i++) {
		var cell = document.getElementById('day' + i), day = new Date(+ym[0], ym[1] - 1, i - first.getDay());
		cell.textContent = day.getMonth() == first.getMonth() ? day.getDate() : '';
		if (cell.textContent) cells[owlDate(day)] = cell;
	}
	var q = new URLSearchParams({beforeScope: owlDate(first), behindScope: owlDate(last), jobIdParam: form.elements.jobIdParam.value});
	fetch('queryOwlJobList.ajax?f=OWL.0107.query', {method: 'POST', body: q, credentials: 'same-origin'}).then(function (r) { return r.json(); }).then(function (v) {
		v.loggers.forEach(function (day) {
			day.list.forEach(function (run) {
				if (!cells[day.date]) return;
				var line = cells[day.date].appendChild(document.createElement('div'));
				line.textContent = run.jobId + ' ' + (run.runStatus || run.isRun.replace(/<[^>]*>/g, ''));
			});
		});
	});
	return false;
}
var owlForm = document.getElementById('owlMonth');
owlForm.elements.month.value = owlDate(new Date()).substring(0, 7);
owlForm.onsubmit = function () { return owlMonth(owlForm); };
owlInit(owlPage);
owlMonth(owlForm);
