// Stand-in: sign-in is not rebuilt; the login comes from the HTTP session or the setting jes.login.user (default admin).
package jes.pub.runtime;

import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Stand-in login manager: sign-in is not rebuilt here. The login of a request is the one in its HTTP session (made for
 * the default user on first use); any other thread has its own login: a copy of its parent thread's login, one
 * installed by setLogin, or else one for the default user. The default user is the system property jes.login.user
 * (default admin).
 */
public class LoginManager {

	public static final String SESSION_KEY = "jes.login";

	private static final InheritableThreadLocal<Login> THREAD_LOGIN = new InheritableThreadLocal<Login>() {
		@Override
		protected Login childValue(Login parent) {
			return parent == null ? null : new Login(parent.getUserId());
		}
	};

	/** The login of the current request or thread; never null. */
	public static Login getLogin() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes instanceof ServletRequestAttributes) {
			HttpSession session = ((ServletRequestAttributes) attributes).getRequest().getSession();
			Login login = (Login) session.getAttribute(SESSION_KEY);
			if (login == null) {
				login = new Login(defaultUserId());
				session.setAttribute(SESSION_KEY, login);
			}
			THREAD_LOGIN.set(login);
			return login;
		}
		Login login = THREAD_LOGIN.get();
		if (login == null) {
			login = new Login(defaultUserId());
			THREAD_LOGIN.set(login);
		}
		return login;
	}

	public static String getUserId() {
		return getLogin().getUserId();
	}

	/** Installs a login on the current thread. */
	public static void setLogin(Login login) {
		THREAD_LOGIN.set(login);
	}

	private static String defaultUserId() {
		return System.getProperty("jes.login.user", "admin");
	}
}
