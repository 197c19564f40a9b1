/*
 * Checks that the default uncaught-exception handler installed by the application mails a crash
 * report and then exits the process with status 1. The test points the mail sender at a local stub
 * server through system properties. It swaps in a security manager that turns the exit into an
 * exception, so the test survives the exit. It then parses the captured mail as MIME to check the
 * subject and the body.
 */
package com.norratec.zxzmteacher;

import static com.norratec.zxzmteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norratec.zxzmteacher.utils.CrashHandler;
import com.norratec.zxzmteacher.utils.EmailSender;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.MailServer;

/** The crash log: the application installs CrashHandler, which mails the uncaught exception and exits. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void uncaughtExceptionIsMailedThenTheAppExits() throws Exception {
		// Port 0 lets the stub pick a free port, which port() then reads back for the server
		// property.
		MailServer mail = MailServer.start(0);
		System.setProperty(EmailSender.MAIL_SERVER, "127.0.0.1:" + mail.port());
		System.setProperty(EmailSender.MAIL_USER, "noreply@mailer.example");
		System.setProperty(EmailSender.MAIL_PASSWORD, "secret");
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashHandler);

		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				// Throwing here unwinds the handler's exit call back into the try below, carrying
				// the status in the message.
				throw new SecurityException("exit " + status);
			}

			// An empty checkPermission lets every other check pass, so only exiting is blocked.
			@Override
			public void checkPermission(Permission permission) {
			}
		});
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("课表加载失败"));
			fail("the app goes on after a crash");
		} catch (SecurityException exit) {
			assertEquals("exit 1", exit.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}

		// The assertions below need the first captured message, so this polls until the stub holds
		// at least one.
		waitFor(() -> !mail.messages().isEmpty());
		// the report, which names the user's phone, goes over TLS only
		assertEquals(List.of(true), mail.encrypted());
		// An empty session is enough to decode headers and content from the raw text.
		MimeMessage report = new MimeMessage(Session.getInstance(new Properties()),
				new ByteArrayInputStream(mail.messages().get(0).getBytes(StandardCharsets.UTF_8)));
		assertEquals("Android_teacher_crash", report.getSubject());
		String text = String.valueOf(report.getContent());
		assertTrue(text, text.contains("java.lang.IllegalStateException: 课表加载失败"));
		assertTrue(text, text.contains("发生异常时间："));
	}
}
