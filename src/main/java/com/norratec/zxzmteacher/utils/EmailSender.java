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

	private final Properties properties = new Properties();
	private String from;
	private String fromName;
	private String subject;
	private String content;
	private String[] receivers;

	/** 发信服务器和端口 */
	public void setProperties(String host, String port) {
		properties.put("mail.smtp.host", host);
		properties.put("mail.smtp.port", port);
		properties.put("mail.smtp.auth", "true");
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

	/** 用发件人的用户名和密码登录 host 并发出邮件 */
	public void sendEmail(String host, String user, String password)
			throws MessagingException, UnsupportedEncodingException {
		Session session = Session.getInstance(properties);
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(from, fromName, "UTF-8"));
		InternetAddress[] to = new InternetAddress[receivers.length];
		for (int i = 0; i < receivers.length; i++) {
			to[i] = new InternetAddress(receivers[i]);
		}
		message.setRecipients(Message.RecipientType.TO, to);
		message.setSubject(subject, "UTF-8");
		message.setText(content, "UTF-8");
		message.setSentDate(new Date());
		message.saveChanges();
		Transport transport = session.getTransport("smtp");
		try {
			transport.connect(host, user, password);
			transport.sendMessage(message, message.getAllRecipients());
		} finally {
			transport.close();
		}
	}
}
