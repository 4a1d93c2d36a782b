var owlPage = document.createElement('div');
owlPage.innerHTML = [
	'<h3>Validation results</h3>',
	'<details><summary>verify types, warn types</summary><div id="owlValues"></div></details>',
	'<form class="list" action="owlValidateResultList.ajax?f=OWL.0109">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4">',
	' data date <input name="f.v.DATA_DATE:eq" size="10"> table <input name="f.t.TEMPLATE_ID:eq"> rule instance <input name="f.t.RULE_IMP_ID:eq"> <button>results</button></form>',
	'<h4>Failing rows of a result (click a row to fill)</h4>',
	'<form action="owlRuleVerifyConfigResultDetailList.ajax?f=OWL.0109">start <input name="start" value="0" size="4"> limit <input name="limit" value="20" size="4">',
	' dataDate <input name="dataDate" size="10"> ruleImpId <input name="ruleImpId"> <button>rows</button> <button formaction="owlRuleVerifyResultDetailFields.ajax?f=OWL.0109">fields</button></form>',
	'<form target="download" method="post" action="exportRuleVerifyResultExcel.do?f=BSYS.0302">ssId <input name="ssId" value="OWL" size="6"> dataDate <input name="dataDate" size="10">',
	' filter: data date <input name="f.v.DATA_DATE:eq" size="10"> table <input name="f.t.TEMPLATE_ID:eq"> <button>export results to Excel</button></form>'
].join('\n');
document.body.appendChild(owlPage);
#parse("vm/pub/owlPage.js")
function owlRows(v) {
	return v && typeof v == 'object' && !Array.isArray(v) ? Object.keys(v).map(function (k) { return Object.assign({key: k}, typeof v[k] == 'object' ? v[k] : {value: v[k]}); }) : v;
}
var owlValues = {verifyType: $verifyType, verifyTypeMap: $verifyTypeMap, warnVerifyType: $warnVerifyType};
for (var owlK in owlValues) {
	var owlV = document.getElementById('owlValues').appendChild(document.createElement('div'));
	owlV.appendChild(document.createElement('b')).textContent = owlK;
	owlShow(owlV.appendChild(document.createElement('div')), JSON.stringify(owlRows(owlValues[owlK])));
}
owlInit(owlPage);
