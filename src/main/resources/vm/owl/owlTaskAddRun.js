$checkDependFunction
var owlPage = document.createElement('div');
owlPage.innerHTML = [
	'<h3>Back-fill a task over a date range</h3>',
	'<p>preTaskId: $!preTaskId</p>',
	'<form class="list" action="listTasks.ajax?f=*.0110">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4">',
	' task id <input name="f.task_id:like" value="$!preTaskId"> (all = every task) <button>tasks</button></form>',
	'<h4>Back-fill (click a task row to fill)</h4>',
	'<form action="taskAddRun.ajax?f=OWL.0110">task <textarea name="json" class="row" rows="3" cols="100"></textarea><br>',
	'startDataDate <input name="startDataDate" size="10"> endDataDate <input name="endDataDate" size="10"> (yyyy-MM-dd) freq <select name="freq"><option>D</option><option>M</option><option>Q</option><option>H</option><option>Y</option></select>',
	' checkDepend <select name="checkDepend"><option>true</option><option>false</option></select> <button>run</button></form>',
	'<form target="_self" onsubmit="return checkDepend(this.elements.taskId.value, this.nextElementSibling)">taskId <input name="taskId"> <button>dependencies</button></form><div></div>',
	'<form action="owlTaskLogger.do" method="get" target="_self"><input type="hidden" name="f" value="OWL.0106">jobId <input name="jobId"> (the addRun... id the run returned) <button>task runs</button></form>',
	'<form action="deleteRunJobByTaskId.ajax?f=OWL.0110">taskIds <input name="taskIds" size="40"> (comma list) <button>delete all run logs of these tasks</button></form>'
].join('\n');
document.body.appendChild(owlPage);
#parse("vm/pub/owlPage.js")
owlInit(owlPage);
