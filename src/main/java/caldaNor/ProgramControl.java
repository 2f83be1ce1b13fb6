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

/**
 * This class controls the processes, and therfor has references 
 * to many other classes like: Words, ScreenControl, Jxa and more..
 */
public class ProgramControl implements XmppListener{
	
	
	private Words words;
	private ThinkRequest thinkRequest;
	private Jxa jxa;
	private ScreenControl sc;

	private Player mPlayer;
	private VideoControl mVideoControl;
	
	
	//Settings for logging in:
	private String host = "xmpp.example";
	private String port = "5222";
	private String username = "test";
	private String password = "PASSWORD";
	private String resource = "caldanor";
	private int priority = 5;
	
	private String replyMessage;	//The message to go in the Alert box
	
	private String chatlog = ""; //Used in the chatclient

	private byte[] rawImage = null;
	private Image image = null;

	
	
	/**
	 * Words is created here, while the Jxa connection is made only later in connect().
	 */
	public ProgramControl(ScreenControl sc){
		this.sc = sc;
		this.words = new Words();
	}
	
	//Makes a new server connection using the Jxa library.
	public boolean connect() throws IOException{
		// Login values take effect only here, so setLoginParameters must run before connect(); the
		// priority field stays unchanged.
		jxa = new Jxa(this.host, this.port, this.username, this.password, this.resource, this.priority);
		// Registering this object routes all XMPP callbacks (the on... methods below) to it.
		jxa.addListener(this);
		//A new try forgets the failure of the last one
		replyMessage = null;
		jxa.start();
		return true;
	}

	//Sends a message to a user. Calls the corresponding method in the Jxa library.
	public boolean sendMessage(String user, String msg){
		jxa.sendMessage(user, msg);
		return false;
	}
	
	//Sends a test message containing words.toString(). Used while debugging.
	public boolean sendTulleMelding(){
		jxa.sendMessage("test1@xmpp.example", words.toString());
		return false;
	}

	//Set the logged in users status.
	public boolean setStatus(String show, String status, int priority){
		jxa.setStatus(show, status, priority);
		return false;
	}

	//Takes in login parameters
	public void setLoginParameters(String host, String port, String username, String password, String resource){
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.resource = resource;
	}

	//Getters.
	public Words getWords(){
		return words;
	}
	public String getReplyMessage() { return replyMessage; }
	public ScreenControl getSc() { return sc; }
	public Jxa getJxa() { return jxa; }
	public ThinkRequest getThinkRequest() { return thinkRequest; }

	//Clears a current active CaldaNor-session.
	public void clearCaldaNorSession(){
		// After this, sendChatMessage and setWords need a new request from makeThinkRequest or
		// onThinkEvent.
		this.thinkRequest = null;
		this.chatlog = "";
	}
	
	//This method creates a ThinkRequest-object.
	//If a picture String is given, it is decoded and used.
	//If not, the current, local byte array is encoded and sent with the request.
	public void makeThinkRequest(String to, String from, String pic, String thinkword){
		
		//No sender given: use the logged in user
		if(from == null)
			from = username;
		
		// Sending side: encodes the picture taken by captureImage, so captureImage should have run
		// first.
		if (pic == null){
			this.thinkRequest = new ThinkRequest(this,to,from,Base64.encode(rawImage), thinkword);
		}
		else{
			System.out.println("Dette er lengden på mottatt pic String" + pic.length());
			this.rawImage = Base64.decode(pic);
			image = Image.createImage(rawImage, 0, rawImage.length);
			this.thinkRequest = new ThinkRequest(this,username,from,pic, thinkword);
			System.out.println("Dette er bredden på bildet som er mottat: " + image.getWidth());
		}
	}
	
	//Send a chat message to partner (the challenger or the challenged friend).
	//The message is appended to the chat log kept in the instance variable chatlog.
	public void sendChatMessage(){
		
		//The initiator sends to 'to', the receiver sends back to 'from'
		if (thinkRequest.isInitiator()) 
		    jxa.sendMessage(thinkRequest.getTo(),sc.get_chatField().getString());
		else
		    jxa.sendMessage(thinkRequest.getFrom(),sc.get_chatField().getString());
		// The field is read before it is cleared, so the log gets the sent text, e.g. "test:
		// hi\n".
		this.chatlog = chatlog + username + ": " + sc.get_chatField().getString() + "\n";
		sc.get_chatField().setString("");
		sc.get_chatString().setText(this.chatlog);
	}
	
	//Creates and starts the camera player and gets its video control.
	public void initilizaCamera(){
		try {
            // The player must be realized before getControl can return the VideoControl, and
            // started so the viewfinder shows live video.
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
	
	//Returns the camera view as an Item that can be added to a form
	public Item getCameraItem(){
		// Call after initilizaCamera; null when it found no camera. With a null argument the GUI
		// primitive is an LCDUI Item, which a Form can hold.
		if (mVideoControl == null)
			return null;
		return (Item) mVideoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE,null);
	}
	
	//Puts the Image from the camera in a byte[], and creates the image from
	//that byte[].
	public void captureImage(){
		
        try {
        	// A null encoding asks for the device's default snapshot format.
        	rawImage = mVideoControl.getSnapshot(null);
        	image = Image.createImage(rawImage,0, rawImage.length);
	        System.out.println("Dette er lenden på byten...: " + rawImage.length);
	        System.out.println("Dette er bredden på bildet i image: " + image.getWidth());
	        //Close the Player and release resource.
            mPlayer.close();
            // The camera is released after each snapshot, so initilizaCamera must run again before
            // the next capture. On MediaException the player stays open and rawImage keeps its old
            // value.
            mPlayer = null;
            mVideoControl = null;
        } catch (MediaException me) {
            System.out.println( "*error* capturing image, error message: " +me.toString());
        }
		
	}
	
	public Image getImage(){
		if (this.image != null)
			return this.image;
		else
			return null;
	}
	
	//Passes the three words from the screen to the setWords method in ThinkRequest.
	public void setWords(){
		thinkRequest.setWords(sc.get_thinkOfWord1().getString(),sc.get_thinkOfWord2().getString(),sc.get_thinkOfWord3().getString());
	}
	
	
	//Method implemented from Xmpp handler
	public void onConnFailed() {
		System.out.println("*debug* connection failed");
		// Kept for the alert text read through getReplyMessage.
		replyMessage = "Connection failed";
	}

	//Method implemented from Xmpp handler
	public void onAuth() {
		System.out.println("*debug* authorized");
	}

	//Method implemented from Xmpp handler
	public void onAuthFailed(String message) {
		System.out.println("*debug* authorization failed with message:" + message);
	}
	
	//Method implemented from Xmpp handler
	//Appends an incoming message to the chat log.
	public void onMessageEvent(String from, String body) {
		this.chatlog = this.chatlog + from + ": " + body + "\n";
		sc.get_chatString().setText(this.chatlog);
	}

	//Method implemented from Xmpp handler
	public void onContactRemoveEvent(String jid) {}

	//Method implemented from Xmpp handler
	public void onContactEvent(String jid, String name, String group, String subscription) {}

	//Method implemented from Xmpp handler
	public void onStatusEvent(String jid, String show, String status) {}

	//Method implemented from Xmpp handler
	public void onSubscribeEvent(String jid){}

	//Method implemented from Xmpp handler
	public void onUnsubscribeEvent(String jid){}
	
	//Method implemented from Xmpp handler. Handles incoming think requests
	//and responses.
	public void onThinkEvent(String thinkType, String from, String pic, String thinkword, String word1, String word2, String word3){
		
		// Any other thinkType is ignored, and thinkType must not be null.
		if (thinkType.equals("thinkrequest")){
			//Make a ThinkRequest-object
			makeThinkRequest(this.username,from,pic,thinkword);
			
			System.out.println("*debug* rett før confirmRequest blir kjørt i onThinkEvent");
			sc.get_fromUserString().setText(from);
			sc.getDisplay().setCurrent(sc.get_recievedChallengeForm());
		}
		else if (thinkType.equals("thinkresponse") && thinkRequest != null){
			// Uses the ThinkRequest made earlier by this side; a response with none (after
			// clearCaldaNorSession) is ignored. Marking it as initiator makes sendChatMessage send to 'to'.
			thinkRequest.recievedResponse(word1, word2, word3);
			thinkRequest.setInitiator(true);
			System.out.println("*debug* recieved respons from challenged friend. words are"+word1+" "+word2+" "+word3);
		}
		
	}








	
}
