function checkDepend(taskId, out) {
	out.textContent = '...';
	fetch('getDependInfoList.ajax?f=OWL.0104.getDependInfoList&taskId=' + encodeURIComponent(taskId), {credentials: 'same-origin'})
		.then(function (r) { return r.json(); })
		.then(function (list) {
			out.textContent = taskId + ' depends on: ' + (list.length ? list.map(function (d) { return d.dependType + ' ' + d.flagId; }).join(', ') : 'nothing');
		});
	return false;
}
