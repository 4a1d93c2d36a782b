function onlineLogWindow(threadId, url) {
	var box = document.getElementById('onlineLog') || document.body.appendChild(document.createElement('pre'));
	box.id = 'onlineLog';
	box.textContent = threadId + ': started\n';
	var state = document.createElement('b'), read = 0;
	box.appendChild(state);
	var timer = setInterval(function () {
		fetch('getOnlineLog.ajax?threadId=' + encodeURIComponent(threadId) + '&start=' + read, {credentials: 'same-origin'}).then(function (r) { return r.json(); }).then(function (log) {
			log.lines.forEach(function (l) { box.insertBefore(document.createTextNode(l.time + ' ' + l.level + ' ' + l.msg + '\n'), state); });
			read += log.lines.length;
		});
		fetch(url, {credentials: 'same-origin'}).then(function (r) { return r.text(); }).then(function (t) {
			state.textContent = t + ' (' + new Date().toLocaleTimeString() + ')';
			if (t == 'END') clearInterval(timer);
		});
	}, 2000);
}
