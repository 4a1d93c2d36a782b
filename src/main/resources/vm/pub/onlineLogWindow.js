function onlineLogWindow(threadId, url) {
	var box = document.getElementById('onlineLog') || document.body.appendChild(document.createElement('pre'));
	box.id = 'onlineLog';
	box.textContent = threadId + ': started';
	var timer = setInterval(function () {
		fetch(url, {credentials: 'same-origin'}).then(function (r) { return r.text(); }).then(function (t) {
			box.textContent = threadId + ': ' + t + ' (' + new Date().toLocaleTimeString() + ')';
			if (t == 'END') clearInterval(timer);
		});
	}, 2000);
}
