/*
 * Builds and sends one plain-text UTF-8 email over SMTP with STARTTLS and a login. State is set in
 * steps on one instance: setProperties fills the JavaMail session properties, and setMessage and
 * setReceiver store the sender, subject, body and recipient addresses. sendEmail then builds a
 * session from those properties, assembles a MimeMessage and sends it through a transport that it
 * closes afterwards. sendEmail must come last because it reads every stored field; a null
 * receivers array makes it throw.
 */
package com.norratec.zxzmteacher.utils;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 用 SMTP 发一封纯文本邮件：setProperties、setMessage、setReceiver 之后 sendEmail
 */
public class EmailSender {

	/** 发信服务器设置：系统属性 mail.server（如 127.0.0.1:2525）设定时，邮件都发到这里 */
	public static final String MAIL_SERVER = "mail.server";
	/** 发件人登录发信服务器的用户名和密码：系统属性 mail.user、mail.password，不写在程序里 */
	public static final String MAIL_USER = "mail.user";
	public static final String MAIL_PASSWORD = "mail.password";

	private final Properties properties = new Properties();
	private String from;
	private String fromName;
	private String subject;
	private String content;
	private String[] receivers;

	/** 发信服务器和端口 */
	public void setProperties(String host, String port) {
		String server = System.getProperty(MAIL_SERVER);
		if (server != null && server.length() > 0) {
			host = server.substring(0, server.lastIndexOf(':'));
			port = server.substring(server.lastIndexOf(':') + 1);
			// 本机的发信服务器用自签名证书
			properties.put("mail.smtp.ssl.trust", host);
		}
		properties.put("mail.smtp.host", host);
		properties.put("mail.smtp.port", port);
		// Authentication is switched on because sendEmail connects with a user name and password.
		properties.put("mail.smtp.auth", "true");
		// 登录和邮件只走 STARTTLS 加密后的连接
		properties.put("mail.smtp.starttls.enable", "true");
		// With STARTTLS required, the connection fails rather than continuing unencrypted when the
		// server does not offer STARTTLS. TLS is limited to version 1.2, and the host name in the
		// server certificate is checked.
		properties.put("mail.smtp.starttls.required", "true");
		properties.put("mail.smtp.ssl.protocols", "TLSv1.2");
		properties.put("mail.smtp.ssl.checkserveridentity", "true");
	}

	/** 发件人地址、发件人显示名、标题、正文 */
	public void setMessage(String from, String fromName, String subject, String content) {
		this.from = from;
		this.fromName = fromName;
		this.subject = subject;
		this.content = content;
	}

	/** 收件人地址 */
	public void setReceiver(String[] receivers) {
		this.receivers = receivers;
	}

	/** 用发件人的用户名和密码登录发信服务器（setProperties 所设）并发出邮件 */
	public void sendEmail(String host, String user, String password)
			throws MessagingException, UnsupportedEncodingException {
		Session session = Session.getInstance(properties);
		MimeMessage message = new MimeMessage(session);
		// The display name is encoded as UTF-8 so Chinese sender names survive in the header; this
		// step can throw UnsupportedEncodingException.
		message.setFrom(new InternetAddress(from, fromName, "UTF-8"));
		// Each address is parsed separately; a malformed one throws AddressException before
		// anything is sent.
		InternetAddress[] to = new InternetAddress[receivers.length];
		for (int i = 0; i < receivers.length; i++) {
			to[i] = new InternetAddress(receivers[i]);
		}
		message.setRecipients(Message.RecipientType.TO, to);
		message.setSubject(subject, "UTF-8");
		message.setText(content, "UTF-8");
		message.setSentDate(new Date());
		// Brings the message headers in line with the fields set above before the transport sends
		// it.
		message.saveChanges();
		Transport transport = session.getTransport("smtp");
		try {
			// Connects to the host stored by setProperties, which already reflects any mail.server
			// override.
			transport.connect(properties.getProperty("mail.smtp.host"), user, password);
			transport.sendMessage(message, message.getAllRecipients());
		} finally {
			// Closing in finally releases the connection even when connect or sendMessage throws.
			transport.close();
		}
	}
}
