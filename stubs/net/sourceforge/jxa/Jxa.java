// Stand-in for the XMPP library's connection (net.sourceforge.jxa), written from its caller
// caldaNor.ProgramControl; Smack does the XMPP work. It serves the host's domain and connects to
// the address that the setting jxa.address names (the host by default). A challenge and its answer
// travel as messages holding a <think/> element with one child for each part that is set.
package net.sourceforge.jxa;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

public class Jxa extends Thread {
	private static final String NS = "caldanor:think";
	private static final String[] PARTS = {"type", "pic", "thinkword", "word1", "word2", "word3"};
	private final List<XmppListener> listeners = new CopyOnWriteArrayList<>();
	private final XMPPTCPConnection connection;
	private final int priority;

	public Jxa(String host, String port, String username, String password, String resource, int priority) throws IOException {
		this.priority = priority;
		connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain(host)
				.setHost(System.getProperty("jxa.address", host))
				.setPort(Integer.parseInt(port))
				.setUsernameAndPassword(username, password)
				.setResource(resource)
				.setSecurityMode(SecurityMode.disabled)
				.setSendPresence(false)
				.build());
		connection.addSyncStanzaListener(s -> received((Message) s), StanzaTypeFilter.MESSAGE);
		connection.addSyncStanzaListener(s -> received((Presence) s), StanzaTypeFilter.PRESENCE);
	}

	public void addListener(XmppListener listener) {
		listeners.add(listener);
	}

	// Connects, logs in and sends presence with the priority; tells the listeners how it went.
	public void run() {
		try {
			connection.connect();
		} catch (Exception e) {
			for (XmppListener l : listeners) l.onConnFailed();
			return;
		}
		try {
			connection.login();
			send(StanzaBuilder.buildPresence().setPriority(priority));
		} catch (Exception e) {
			connection.disconnect();
			for (XmppListener l : listeners) l.onAuthFailed(e.getMessage());
			return;
		}
		for (XmppListener l : listeners) l.onAuth();
	}

	public void sendMessage(String to, String body) {
		try {
			send(StanzaBuilder.buildMessage().ofType(Message.Type.chat).to(to).setBody(body));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setStatus(String show, String status, int priority) {
		try {
			send(StanzaBuilder.buildPresence().setMode(Presence.Mode.fromString(show)).setStatus(status).setPriority(priority));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// The sender is left out: the server stamps it on the message.
	public void sendThinkRequest(String to, String from, String pic, String thinkword) throws IOException {
		sendThink(to, new String[] {"thinkrequest", pic, thinkword, null, null, null});
	}

	public void sendThinkRespond(String to, String from, String word1, String word2, String word3) throws IOException {
		sendThink(to, new String[] {"thinkresponse", null, null, word1, word2, word3});
	}

	private void sendThink(String to, String[] values) throws IOException {
		StandardExtensionElement.Builder think = StandardExtensionElement.builder("think", NS);
		for (int i = 0; i < PARTS.length; i++)
			if (values[i] != null) think.addElement(PARTS[i], values[i]);
		send(StanzaBuilder.buildMessage().to(to).addExtension(think.build()));
	}

	private void send(StanzaBuilder<?> stanza) throws IOException {
		try {
			connection.sendStanza(stanza.build());
		} catch (InterruptedException | RuntimeException | org.jivesoftware.smack.SmackException e) {
			throw new IOException(e);
		}
	}

	private void received(Message message) {
		String from = message.getFrom().asBareJid().toString();
		StandardExtensionElement think = message.getExtension("think", NS);
		String[] values = new String[PARTS.length];
		for (int i = 0; think != null && i < PARTS.length; i++) {
			StandardExtensionElement part = think.getFirstElement(PARTS[i]);
			values[i] = part == null ? null : part.getText();
		}
		for (XmppListener l : listeners) {
			if (think != null) l.onThinkEvent(values[0], from, values[1], values[2], values[3], values[4], values[5]);
			else if (message.getBody() != null) l.onMessageEvent(from, message.getBody());
		}
	}

	private void received(Presence presence) {
		String jid = presence.getFrom().asBareJid().toString();
		for (XmppListener l : listeners) {
			switch (presence.getType()) {
			case subscribe: l.onSubscribeEvent(jid); break;
			case unsubscribe: l.onUnsubscribeEvent(jid); break;
			case available: l.onStatusEvent(jid, presence.getMode().name(), presence.getStatus()); break;
			case unavailable: l.onStatusEvent(jid, "unavailable", presence.getStatus()); break;
			default:
			}
		}
	}
}
