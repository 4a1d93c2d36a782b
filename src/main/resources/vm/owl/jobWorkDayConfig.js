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
#parse("vm/pub/owlPage.js")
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
