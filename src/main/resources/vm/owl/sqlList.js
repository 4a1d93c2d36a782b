var owlPage = document.createElement('div');
owlPage.innerHTML = [
	'<h3>SQL lists</h3>',
	'<form class="list" action="getSqlList.ajax?f=OWL.0115">name <input name="selectname"> <button>search</button></form>',
	'<form action="addSqlList.ajax?f=OWL.0115">listName <input name="listName"> listDesc <input name="listDesc" size="40"> <button>add list</button></form>',
	'<form action="delSqlList.ajax?f=OWL.0115">listId <input name="listId"> <button>delete list</button></form>',
	'<h4>Statements of a list (click a row to fill)</h4>',
	'<form action="getSqls.ajax?f=OWL.0115">listId <input name="listId"> <button>statements</button></form>',
	'<form action="addSql.ajax?f=OWL.0115">listId <input name="listId"> sqlId <input name="sqlId"> (empty = new) sort <input name="sort" size="4"> precondition <input name="precondition"><br>',
	'sql <textarea name="sql" rows="3" cols="60"></textarea> preSql <textarea name="preSql" rows="3" cols="40"></textarea> <button>save statement</button></form>',
	'<form action="delSql.ajax?f=OWL.0115">listId <input name="listId"> sqlId <input name="sqlId"> <button>delete statement</button></form>'
].join('\n');
document.body.appendChild(owlPage);
#parse("vm/pub/owlPage.js")
// A statement row holds its text as sqlContent; a click puts it into the sql field.
var owlFillRow = owlFill;
owlFill = function (r) { owlFillRow(r); if ('sqlContent' in r) document.querySelector('[name=sql]').value = r.sqlContent; };
owlInit(owlPage);
