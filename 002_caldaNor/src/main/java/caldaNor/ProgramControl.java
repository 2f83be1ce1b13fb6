package caldaNor;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import net.sourceforge.jxa.Jxa;
import net.sourceforge.jxa.XmppListener;

public class ProgramControl implements XmppListener {
	private Words words;
	private ThinkRequest thinkRequest;
	private Jxa jxa;
	private ScreenControl sc;
	private Player mPlayer; // In initilizaCamera and captureImage
	private VideoControl mVideoControl; // In initilizaCamera and captureImage
	
	private String host = "chat.example", port = "5222", username = "test", password="PASSWORD_PLACEHOLDER", resource = "caldanor";
	private int priority = 5;
	private String replyMessage;
	private String chatlog = "";
	private byte[] rawImage = null;
	private Image image = null;
	
	//Constructor
	public ProgramControl(ScreenControl sc) { 
		this.sc = sc;
		this.words = new Words();
	}
	
	public boolean connect() throws IOException {
		// Reads the login fields at this moment, so setLoginParameters has to be called before
		// connect.
		this.jxa = new Jxa(host, port, username, password, resource, priority);
		jxa.addListener(this);
		return true;
	}
	
	public boolean sendMessage(String to, String message) {
		jxa.sendMessage(to, message);
		
		return false;
	}
	
	public boolean sendTulleMelding() {
		
		jxa.sendMessage("test1@chat.example", words.toString());
		
		return false;
	}
	
	public boolean setStatus(String show, String status, int priority) {
		jxa.setStatus(show, status, priority);
		return false;
	}
	
	public void setLoginParameters(String host, String port,
			String username, String password, String resource) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.resource = resource;
	}
	
	//getters and setters
	public Words getWords() {
		return this.words;
	}
	
	public String getReplyMessage() {
		return this.replyMessage;
	}
	
	public ScreenControl getSc() {
		return sc;
	}
	
	public Jxa getJxa() {
		return jxa;
	}

	public ThinkRequest getThinkRequest() {
		return thinkRequest;
	}

	/**
	 * Keeps rawImage and image, so the last picture is reused unless a new one is captured.
	 */
	public void clearCaldaNorSession() {
		thinkRequest = null;
		chatlog = "";
	}
	
	// This function is called "manually" when the user wants to challenge another.
	// Also called automatically when recieving a challenge from another user/jid
	public void makeThinkRequest(String to, String from, String pic, String thinkword) { 
		if (from == null) { // Indicates that the user wants to challenge another
			from = this.username;
		}
		
		if (pic == null) {
			
			// Uses the bytes left by captureImage, so a picture must be captured before
			// challenging.
			 
			this.thinkRequest = new ThinkRequest(this,to, from, Base64.encode(rawImage), thinkword);

		} else { // If this is a challenge recieved from another - make sure to send a picture, or it will be null (to be null is not good)
			System.out.println("Dette er lengden p\u00e5 mottatt pic String" + pic.length());
			// Replaces any locally captured picture with the challenger's picture.
			rawImage = Base64.decode(pic);
			image = Image.createImage(rawImage, 0, rawImage.length); 
			// The local user is the recipient here, so the passed-in "to" is not used.
			this.thinkRequest = new ThinkRequest(this, this.username, from, pic, thinkword);
			System.out.println("Dette er bredden p\u00e5 bildet som er mottat: " + image.getWidth());
		}	
	}
	
	public void sendChatMessage() { 
		// Sends to the other party: the initiator stored them in "to", a recipient in "from".
		if (thinkRequest.isInitiator()) {
			jxa.sendMessage(thinkRequest.getTo(), sc.get_chatField().getString() ); 
		}else {
			jxa.sendMessage(thinkRequest.getFrom(), sc.get_chatField().getString() );
		}
		
		// The field is read here for the log before it is cleared on the next line.
		chatlog = chatlog + this.username + ": " + sc.get_chatField().getString() + "\n";
		sc.get_chatField().setString("");
		sc.get_chatString().setText(chatlog);
	}
	
	public void initilizaCamera() { 
		
		try {
			mPlayer = Manager.createPlayer("capture://video");
			mPlayer.realize();
			mPlayer.start();
			mVideoControl = (VideoControl) mPlayer.getControl("VideoControl");
		} catch (MediaException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	public Item getCameraItem() {
		
		// With a null argument USE_GUI_PRIMITIVE gives an Item for a Form.
		// initilizaCamera must run first; null when it found no camera.
		if (mVideoControl == null) {
			return null;
		}
		return (Item) mVideoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null);
	}
	
	public void captureImage() {
		
		try {
		rawImage = mVideoControl.getSnapshot(null);
		image = Image.createImage(rawImage, 0, rawImage.length);  
		System.out.println("Dette er lenden p\u00e5 byten...: " + rawImage.length);
		System.out.println("Dette er bredden p\u00e5 bildet i image: " +image.getWidth());
		// The player is closed after one snapshot, so initilizaCamera must run again before the
		// next capture or getCameraItem. If the snapshot fails, the player stays open.
		mPlayer.close(); 
		mPlayer = null;
		mVideoControl = null;
		} catch (MediaException me) {
			System.out.println("*error* capturing image, error message: " + me.toString());
		}
	

	}
	
	public Image getImage() {
		if (image != null) {
			return image;
		}
		return null;
	}
	
	public void setWords() {
		thinkRequest.setWords(sc.get_thinkOfWord1().getString(), sc.get_thinkOfWord2().getString(), sc.get_thinkOfWord3().getString());
	}
	
	//XmppListener interface methods
	public void onConnFailed(){
		System.out.println("*debug* connection failed");
		replyMessage = "Connection failed";
	}
	
	public void onAuth(){
		System.out.println("*debug* authorized");
	}
	
	public void onAuthFailed(String message){
		System.out.println("*debug* authorization failed with message:" + message);
	}
	
        

	public void onMessageEvent(String from, String body){
		// Incoming messages are added to the same log as sent ones.
		this.chatlog = this.chatlog + from + ": " + body + "\n";
		sc.get_chatString().setText(chatlog);
	}
		
	public void onContactEvent(String jid, String name, String group, String subscription){

	}
	
	public void onContactRemoveEvent(String jid){

	}
	
	public void onStatusEvent(String jid, String show, String status){

	}
	
	public void onSubscribeEvent(String jid){

	}
	
	public void onUnsubscribeEvent(String jid){

	}
	
	public void onThinkEvent(String thinktype, String from, String pic, String thinkword, 
			String word1, String word2, String word3) { 
	
		if (thinktype.equals("thinkrequest")) { // If the type of thinkevent recieved is a thinkrequest
			// Must run before the two calls below, since it replaces thinkRequest with the new
			// one.
			this.makeThinkRequest( this.username ,from, pic, thinkword); // Create a thinkrequest from the incoming info...
			
			
			System.out.println("*debug* rett f\u00f8r confirmRequest blir kj\u00f8rt i onThinkEvent");
			thinkRequest.setInitiator(false);
			thinkRequest.confirmRequest(); // ...and send a confirmation
			sc.get_fromUserString().setText(from);
			sc.getDisplay().setCurrent(sc.get_recievedChallengeForm());

		} else if (thinktype.equals("thinkresponse") && thinkRequest != null) { // If thinkevent was a response, pass words to thinkrequest
			// Needs the thinkRequest made by our earlier challenge; a response after
			// clearCaldaNorSession finds it null and is ignored.
			thinkRequest.recievedResponse(word1, word2, word3);
			thinkRequest.setInitiator(true);
			System.out.println("*debug* recieved respons from challenged friend. words are" + word1 + " "  + word2 + " "  + word3);
		}
	}

}
