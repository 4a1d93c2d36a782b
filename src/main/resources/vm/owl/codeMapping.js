var owlPage = document.createElement('div');
owlPage.innerHTML = [
	'<h3>Code mappings</h3>',
	'<form class="list" action="getCodeMappingList.ajax?f=OWL.0116">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4"> name <input name="name"> <button>list</button></form>',
	'<h4>Mapping (click a row to fill)</h4>',
	'<form action="addCodeMapping.ajax?f=OWL.0116">cmId <input name="cmId"> cmName <input name="cmName"> cmDesc <input name="cmDesc" size="40">',
	' <button>add</button> <button formaction="updateCodeMapping.ajax?f=OWL.0116">update</button></form>',
	'<form action="deleteCodeMapping.ajax?f=OWL.0116">cmId <input name="cmId"> <button>delete with its details</button></form>',
	'<h4>Details of a mapping (click a row to fill)</h4>',
	'<form action="listPageCodeMappingDetail.ajax?f=OWL.0116">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4"> cmId <input name="cmId"> <button>details</button></form>',
	'<form action="addCodeMappingDetail.ajax?f=OWL.0116">detailId <input name="detailId"> cmId <input name="cmId"> paramValue <input name="paramValue"> paramExt <input name="paramExt"> returnValue <input name="returnValue"><br>',
	'v1 <input name="v1"> v2 <input name="v2"> v3 <input name="v3"> <button>add</button> <button formaction="updateCodeMappingDetail.ajax?f=OWL.0116">update</button></form>',
	'<form action="deleteCodeMappingDetail.ajax?f=OWL.0116">detailId <input name="detailId"> cmId <input name="cmId"> <button>delete detail</button></form>'
].join('\n');
document.body.appendChild(owlPage);
#parse("vm/pub/owlPage.js")
owlInit(owlPage);
