/*
 * Builds one JavaMail Session in the constructor, with SMTP auth switched on and an Authenticator
 * that returns the user and password it was given. send makes a plain-text MimeMessage on that
 * session and hands it to Transport.send, which connects, logs in, sends and closes. Host and port
 * come from the system properties only at construction time.
 */
package com.pelbezo.diary.mail;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail over SMTP, logged in as the given user. The server is taken from the
 * system properties "diary.smtp.host" (default "localhost") and "diary.smtp.port" (default 25).
 */
public class MailSender {
    private final Session session;

    public MailSender(final String user, final String password) {
        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty("diary.smtp.host", "localhost"));
        props.put("mail.smtp.port", System.getProperty("diary.smtp.port", "25"));
        props.put("mail.smtp.auth", "true");
        // getInstance makes a new Session for these properties rather than reusing a shared
        // default one.
        session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });
    }

    /**
     * Any failure, such as a bad address, a refused connection or rejected login, is thrown to the
     * caller and nothing is retried.
     */
    public void send(String subject, String body, String sender, String recipients) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        // parse accepts a comma-separated list, e.g. "a@x, b@y" gives two TO recipients.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject);
        message.setText(body);
        Transport.send(message);
    }
}
