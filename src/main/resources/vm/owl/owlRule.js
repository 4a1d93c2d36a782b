var owlPage = document.createElement('div');
owlPage.innerHTML = [
	'<h3>Data-quality rules</h3>',
	'<details><summary>subsystems, rule types, verify types, warn types</summary><div id="owlValues"></div></details>',
	'<form target="download" action="owlRuleExcel.do?f=OWL.0109" method="post"><button>export rules to Excel</button></form>',
	'<form class="list" action="owlListRule.ajax?f=OWL.0109"><button>rules</button></form>',
	'<form action="owlChangRule.ajax?f=OWL.0109">ruleId <input name="ruleId"> isUse <select name="isUse"><option>Y</option><option>N</option></select> <button>set rule in use</button></form>',
	'<form action="getOwlDataTables.ajax?f=OWL.0109">sysSubsystem <input name="sysSubsystem"> <button>tables</button></form>',
	'<form action="owlListTemplateColumn.ajax?f=OWL.0109">templateId <input name="templateId"> <button>columns</button></form>',
	'<h4>Rule instances</h4>',
	'<form class="list" action="owlRuleVerifyConfigList.ajax?f=OWL.0109">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4">',
	' table <input name="f.t.TEMPLATE_ID:eq"> rule <input name="f.t.RULE_ID:eq"> <button>list</button></form>',
	'<form action="owlAddVerifyConfig.ajax?f=OWL.0109">(click a row to fill)<br>',
	['ruleImpId', 'ssId', 'templateId', 'templateName', 'tableName', 'colId', 'colName', 'ruleId', 'ruleDes', 'ruleType', 'regType', 'enable', 'errorLevel', 'ruleGroupId',
		'batchNo', 'orderNum', 'businessType', 'tabsVerifyFlag', 'verId', 'infoValue', 'para1', 'para2', 'para3', 'para4', 'para5'].map(function (n) { return n + ' <input name="' + n + '" size="10">'; }).join(' '),
	'<br>filterSql <textarea name="filterSql" rows="2" cols="50"></textarea> filterJava <textarea name="filterJava" rows="2" cols="50"></textarea>',
	'<br>traceSql <textarea name="traceSql" rows="2" cols="50"></textarea> jsCode <textarea name="jsCode" rows="2" cols="50"></textarea><br>',
	'<button>add</button> <button formaction="owlUpdateVerifyConfig.ajax?f=OWL.0109">update</button>',
	' <button formaction="owlViewVerifyConfigSql.ajax?f=OWL.0109">view SQL</button> <button formaction="owlTestVerifyConfigInfo.ajax?f=OWL.0109">test</button></form>',
	'<form action="owlChangRuleVerifyConfig.ajax?f=OWL.0109">ruleImpId <input name="ruleImpId"> enable <select name="enable"><option>Y</option><option>N</option></select>',
	' <button>enable or disable</button> <button formaction="owlGetVerifySqlView.ajax?f=OWL.0109">SQL</button></form>',
	'<form action="owlChangRuleVerifyConfigs.ajax?f=OWL.0109">ruleImpIds <textarea name="json" rows="1" cols="50">[]</textarea> (JSON list) enable <select name="enable"><option>Y</option><option>N</option></select> <button>enable or disable all</button></form>'
].join('\n');
document.body.appendChild(owlPage);
#parse("vm/pub/owlPage.js")
// A row of the column list fills only colId and colName (its empty template fields would clear the table).
var owlFillRow = owlFill;
owlFill = function (r) { owlFillRow('COLUMN_ID' in r ? {colId: r.COLUMN_ID, colName: r.COLUMN_NAME || r.COLUMN_ID} : r); };
function owlRows(v) {
	return v && typeof v == 'object' && !Array.isArray(v) ? Object.keys(v).map(function (k) { return Object.assign({key: k}, typeof v[k] == 'object' ? v[k] : {value: v[k]}); }) : v;
}
var owlValues = {sysSubsystems: $sysSubsystems, ruleType: $ruleType, verifyTypeMap: $verifyTypeMap, warnVerifyType: $warnVerifyType};
for (var owlK in owlValues) {
	var owlV = document.getElementById('owlValues').appendChild(document.createElement('div'));
	owlV.appendChild(document.createElement('b')).textContent = owlK;
	owlShow(owlV.appendChild(document.createElement('div')), JSON.stringify(owlRows(owlValues[owlK])));
}
owlInit(owlPage);
