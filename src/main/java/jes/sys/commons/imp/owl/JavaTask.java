/*
 * Runs a task's configInfo as an MVEL script and turns its return value into task success or
 * failure. The target-table text, after date conversion, becomes a parameter map, and configInfo
 * is date-converted with owlJobId and owlTaskId as extra values. The script is then compiled
 * against one static ParserContext shared by all instances, and run with the parameter map as its
 * variables. Compilation is synchronized on that context. The static test, test2 and main methods
 * are standalone experiments that do not use runCore.
 */
package jes.sys.commons.imp.owl;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import jes.pub.runtime.LoginManager;
import jes.sys.commons.owl.ExtractTask;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.sys.entity.owl.OwlTask;
import jes.sys.exception.owl.OwlTaskRuntimeException;
import jes.sys.utils.owl.DateConvert;
import jes.sys.utils.owl.ScriptFunction;
import jes.tools.EasyMap;
import jes.utils.ExceptionUtils;
import jes.utils.MapUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.mvel2.MVEL;
import org.mvel2.ParserContext;
import org.mvel2.optimizers.OptimizerFactory;

public class JavaTask extends ExtractTask {
	private static final Logger logger = Logger.getLogger(JavaTask.class);
	/**
	 * Holds the script imports for every JavaTask, so compilation must stay inside the
	 * synchronized block in runCore.
	 */
	private static ParserContext pc = new ParserContext();
	static AtomicLong count;
	static {
		// MVEL keeps the default optimizer globally, so this choice applies to all MVEL use in the
		// JVM once the class loads.
		OptimizerFactory.setDefaultOptimizer("reflective");
		// A public ScriptFunction method named _foo becomes callable in scripts as foo(); methods
		// without the leading underscore are not imported.
		for (Method m : ScriptFunction.class.getMethods()) {
			if (m.getName().startsWith("_"))
				pc.addImport(m.getName().substring(1), m);
		}
		pc.addPackageImport("java.lang");
		pc.addPackageImport("java.util");
		pc.addVariable("__jes_no_context", String.class);
		count = new AtomicLong(0);
	}

	@Override
	public void runCore(OwlRuntimeJob owlRuntimeJob, OwlTask owlTask)
			throws Throwable {
		if (logger.isDebugEnabled())
			logger.debug("runCore(OwlRuntimeJob, OwlTask) 开始java脚本任务-taskId="
					+ owlTask.getTaskId() + "@" + owlRuntimeJob.getDataDate());

		// The target-table field carries the script parameters rather than a table name; its date
		// placeholders are converted first, then MapUtil.arrayToMap parses it.
		String paramStr = StringUtil.trim(owlTask.getTargetTable());
		String calendarId = getWorkCalendarId(owlRuntimeJob.getOwlJobId());
		if (!StringUtil.isEmpty(paramStr))
			paramStr = DateConvert.convertDate("OWL", calendarId, paramStr,
					owlRuntimeJob.getDataDate());

		// Stays an empty map when there are no parameters, so execution still gets a variable map.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		if (!StringUtil.isEmpty(paramStr))
			paramMap = MapUtil.arrayToMap(paramStr);

		String configInfo = DateConvert.convertDate("OWL",
				calendarId,
				owlTask.getConfigInfo(),
				owlRuntimeJob.getDataDate(),
				MapUtil.mapAnyString("owlJobId", owlRuntimeJob.getOwlJobId(),
						"owlTaskId", owlTask.getTaskId()));
		if (logger.isDebugEnabled())
			logger.debug("runCore(OwlRuntimeJob, OwlTask) 编译java脚本任务-taskId="
					+ owlTask.getTaskId() + "@" + owlRuntimeJob.getDataDate());

		// These attributes are set on the current login before compilation and execution, so
		// anything the script calls that reads the login sees this job and task.
		LoginManager.getLogin().setAttribute("owlJobId",
				owlRuntimeJob.getOwlJobId());
		LoginManager.getLogin().setAttribute("owlTaskId", owlTask.getTaskId());
		Object ex = null;
		synchronized (pc) {
			ex = MVEL.compileExpression(configInfo, pc);
		}
		if (logger.isDebugEnabled())
			logger.debug("runCore(OwlRuntimeJob, OwlTask) 准备执行java脚本任务-taskId="
					+ owlTask.getTaskId() + "@" + owlRuntimeJob.getDataDate());
		// A null compile result counts as a failure, and the converted script is logged in full to
		// help diagnose it.
		if (ex == null) {
			logger.error("runCore(OwlRuntimeJob, OwlTask)  java脚本编译失败-taskId="
					+ owlTask.getTaskId()
					+ "@"
					+ owlRuntimeJob.getDataDate()
					+ "\n\n" + configInfo);
			throw new OwlTaskRuntimeException(owlTask.getTaskId(),
					owlRuntimeJob.getDataDate(), "java脚本任务["
							+ owlTask.getTaskId() + "]编译失败.");
		}
		Object r = null;
		try {

			r = MVEL.executeExpression(ex, paramMap);
		} catch (Throwable e) {
			logger.error("", e);
			// Rethrows the innermost cause, so callers see the script's own error instead of MVEL
			// wrappers.
			throw ExceptionUtils.getRootThrowable(e);
		}

		if (logger.isDebugEnabled())
			logger.debug("runCore(OwlRuntimeJob, OwlTask) 执行java脚本任务完成-taskId="
					+ owlTask.getTaskId() + "@" + owlRuntimeJob.getDataDate()
					+ ";返回值:" + r);

		// For example, a script returning 3 stores the message 返回值:3 and still succeeds, while
		// null or Boolean.TRUE stores nothing.
		if ((!(r == null))
				&& (!Boolean.TRUE.equals(r))) {
			LoginManager.getLogin().setAttribute("owl.exctractTask.exmsg",
					"返回值:" + r);
		}
		// Only Boolean.FALSE or the exact string false fails the task; "FALSE" or 0 does not.
		if (("false".equals(r)) || (Boolean.FALSE.equals(r))) {
			throw new OwlTaskRuntimeException(owlTask.getTaskId(),
					owlRuntimeJob.getDataDate(), "java脚本任务["
							+ owlTask.getTaskId() + "]没有成功.");
		}
	}

	/**
	 * Builds a private context importing test2 and runs it once through a compiled call.
	 */
	public static void test() {
		ParserContext c = new ParserContext();
		try {
			c.addImport("test2", JavaTask.class.getMethod("test2"));
		} catch (SecurityException e1) {
			System.out.println("test2异常");
		} catch (NoSuchMethodException e1) {
			System.out.println("test2异常");
		}
		Object x = MVEL.compileExpression("test2()", c);
		MVEL.executeExpression(x);
	}

	public static void test2() {
		Object exp = MVEL
				.compileExpression("Thread.sleep(10);System.out.println(Thread.currentThread().getName()+ \"--\" +System.currentTimeMillis());");
		// Runs the same compiled script ten times and bumps the shared counter each pass.
		for (int i = 1; i <= 10; i++) {
			MVEL.executeExpression(exp);
			count.incrementAndGet();
			Thread.yield();// 主动发出让权申请

		}
	}

	public static void main(String[] args) throws SecurityException,
			NoSuchMethodException, InterruptedException {
		// With P=500000 and C=10000, abs(490000)/10000 = 49, which is not above 10000, so this
		// prints false.
		System.out.println(MVEL.eval(
				"Math.abs(P-C)/Math.min(P,C) >10000 ",
				new EasyMap()
						.putValue("P", new Double(500000))
						.putValue("C", new Double(10000))));

	}
}
