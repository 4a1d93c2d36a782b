var owlPage = document.createElement('div');
owlPage.innerHTML = [
	'<h3>Server directories</h3>',
	'<p>manager: $manager</p>',
	'<form class="list" action="getFilePathList.ajax?f=OWL.0109">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4"> <button>list</button></form>',
	'<h4>Directory (click a row to fill)</h4>',
	'<form action="addFilePath.ajax?f=OWL.0109.add">filePathId <input name="filePathId"> realFilePath <input name="realFilePath" size="50">',
	' <button>add</button> <button formaction="updateFilePath.ajax?f=OWL.0109.update">update</button></form>',
	'<form action="removeFilePath.ajax?f=OWL.0109.romove">filePathId <input name="filePathId" size="40"> (comma list) <button>remove</button></form>',
	'<h4>Files</h4>',
	'<form action="getLogFileInfo.ajax?f=OWL.0109">pathId <input name="pathId"> <button>files</button></form>',
#if($manager)
	'<form action="uploadMultFile.ajax?f=OWL.0109" enctype="multipart/form-data">pathId <input name="pathId"> <input type="file" name="files" multiple> <button>upload</button></form>',
	'<form action="deleteFile.ajax?f=OWL.0109">pathId <input name="pathId"> fileName <input name="fileName"> <button>delete file</button></form>',
	'<form action="modifyFile.ajax?f=OWL.0109">pathId <input name="pathId"> fileName <input name="fileName"> newFileName <input name="newFileName"> <button>rename file</button></form>',
#end
	''
].join('\n');
document.body.appendChild(owlPage);
#parse("vm/pub/owlPage.js")
owlInit(owlPage);
