(function () {
	var sec = document.createElement('div');
	sec.innerHTML = [
		'<h4>Transfer blocks of $!tableName (asc $!asc)</h4>',
		'<form class="list" action="getTransferTableBlocks.ajax?f=OWL.0116">tableName <input name="tableName" value="$!tableName"> asc <input name="asc" value="$!asc" size="2"> showReport <select name="showReport"><option>N</option><option>Y</option></select> <button>blocks</button></form>',
		'<form class="list" action="getTransferColMapping.ajax?f=OWL.0116">tableName <input name="tableName" value="$!tableName"> asc <input name="asc" value="$!asc" size="2"> <button>column mapping</button></form>'
	].join('\n');
	document.body.appendChild(sec);
	owlInit(sec);
})();
