(function () {
	var sec = document.createElement('div');
	sec.innerHTML = [
		'<h4>Table status of task $!taskId on $!dataDate</h4>',
		'<form class="list" action="getTransferStatusList.ajax?f=OWL.0116">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4">',
		' taskId <input name="taskId" value="$!taskId"> dataDate <input name="dataDate" value="$!dataDate" size="10"> <button>status</button></form>'
	].join('\n');
	document.body.appendChild(sec);
	owlInit(sec);
})();
