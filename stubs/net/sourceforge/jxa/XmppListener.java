// Stand-in for the XMPP library's listener interface (net.sourceforge.jxa), written from its
// caller caldaNor.ProgramControl: Jxa calls these as the connection reports events.
package net.sourceforge.jxa;

public interface XmppListener {
	void onConnFailed();
	void onAuth();
	void onAuthFailed(String message);
	void onMessageEvent(String from, String body);
	void onContactRemoveEvent(String jid);
	void onContactEvent(String jid, String name, String group, String subscription);
	void onStatusEvent(String jid, String show, String status);
	void onSubscribeEvent(String jid);
	void onUnsubscribeEvent(String jid);
	void onThinkEvent(String thinkType, String from, String pic, String thinkword, String word1, String word2, String word3);
}
