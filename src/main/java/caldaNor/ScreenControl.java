/*
 * Runs the game's phone side: the login form, the main menu and the forms for a challenge round
 * and for chat. Every screen is built through screen(), so each one sends its commands to
 * commandAction. That method picks a branch by the command's label, or by the menu entry's text,
 * calls into pc and sets the next screen. Login runs on its own thread through run(), which blocks
 * until the connection thread ends. pc and other classes fill the shown items through the getters
 * at the end. chatReturn is the only state kept between commands, and it is set each time the chat
 * opens.
 */
package caldaNor;

import java.io.IOException;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the program's start. It holds the screens and hands the user's commands to
 * ProgramControl, which reaches the screens through the getters below.
 */
public class ScreenControl extends MIDlet implements CommandListener, Runnable {
	
	/**
	 * Package-private, so the tests reach pc directly. It is built with this MIDlet, so it can
	 * reach the screens through the getters.
	 */
	ProgramControl pc = new ProgramControl(this);
	/**
	 * Set each time the chat opens, from the screen that opened it. The menu and both result forms
	 * can open it.
	 */
	private Displayable chatReturn;	//The screen that Back leaves the chat for
	/**
	 * Kept as one instance because removeCommand only removes the very object that was added. A
	 * new Command each time would never be taken off. Its label is "Send", so commandAction routes
	 * it to the chat branch, not the message branch.
	 */
	private Command say = new Command("Send", Command.SCREEN, 0);
	
	private TextField host = new TextField("Host", "xmpp.example", 64, TextField.ANY);
	private TextField port = new TextField("Port", "5222", 5, TextField.NUMERIC);
	private TextField username = new TextField("Username", "test", 64, TextField.ANY);
	private TextField password = new TextField("Password", "", 64, TextField.PASSWORD);
	private TextField resource = new TextField("Resource", "caldanor", 64, TextField.ANY);
	/**
	 * Built during field initialisation in declaration order, so screen() and the listener are
	 * already usable here.
	 */
	private Form loginForm = (Form) screen(new Form("Login", new Item[] {host, port, username, password, resource}), new String[] {"Login", "Exit"});
	
	/**
	 * An IMPLICIT list reports a choice as List.SELECT_COMMAND, and commandAction turns that into
	 * the entry's text. Each entry must therefore match a branch label exactly.
	 */
	private List menu = (List) screen(new List("CaldaNor", List.IMPLICIT, new String[] {"Challenge a friend", "Send a message", "Set status", "Test message", "Messages"}, null), new String[] {"Exit"});
	
	/**
	 * The selected string is passed to pc.setStatus unchanged. The tests pick index 2, "away".
	 */
	private ChoiceGroup show = new ChoiceGroup("Show", Choice.POPUP, new String[] {"available", "chat", "away", "xa", "dnd"}, null);
	private TextField status = new TextField("Status", "", 64, TextField.ANY);
	private TextField priority = new TextField("Priority", "5", 3, TextField.NUMERIC);
	private Form statusForm = (Form) screen(new Form("Status", new Item[] {show, status, priority}), new String[] {"Set", "Back"});
	
	private TextField to = new TextField("To", "test1@xmpp.example", 64, TextField.EMAILADDR);
	private TextField text = new TextField("Text", "", 256, TextField.ANY);
	private Form messageForm = (Form) screen(new Form("Message", new Item[] {to, text}), new String[] {"Send", "Back"});
	
	//The first item of the challenge and guess forms is the picture
	private TextField friend = new TextField("Friend", "test1@xmpp.example", 64, TextField.EMAILADDR);
	private TextField word = new TextField("Your word", "", 32, TextField.ANY);
	/**
	 * Item 0 is an empty placeholder. It is replaced by the viewfinder when the form opens, and by
	 * the captured picture on Capture.
	 */
	private Form challengeForm = (Form) screen(new Form("Challenge", new Item[] {new StringItem(null, null), friend, word}), new String[] {"Capture", "Challenge", "Back"});
	
	private StringItem word1Recieved = new StringItem("First word:", "");
	private StringItem word2Recieved = new StringItem("Second word:", "");
	private StringItem word3Recieved = new StringItem("Third word:", "");
	private StringItem resultRequestString = new StringItem("Result:", "");
	/**
	 * Built with "Chat" and "End". Opening the chat from here adds the say command.
	 */
	private Form resultRequestForm = (Form) screen(new Form("Result", new Item[] {word1Recieved, word2Recieved, word3Recieved, resultRequestString}), new String[] {"Chat", "End"});
	
	private StringItem fromUserString = new StringItem("Challenge from", "");
	/**
	 * No branch here shows this form. Other code reaches it through get_recievedChallengeForm.
	 */
	private Form recievedChallengeForm = (Form) screen(new Form("Challenged!", new Item[] {fromUserString}), new String[] {"Accept"});
	
	private TextField thinkOfWord1 = new TextField("First word", "", 32, TextField.ANY);
	private TextField thinkOfWord2 = new TextField("Second word", "", 32, TextField.ANY);
	private TextField thinkOfWord3 = new TextField("Third word", "", 32, TextField.ANY);
	/**
	 * Item 0 is replaced with the received picture on Accept.
	 */
	private Form guessForm = (Form) screen(new Form("Guess the word", new Item[] {new StringItem(null, null), thinkOfWord1, thinkOfWord2, thinkOfWord3}), new String[] {"Answer"});
	
	private StringItem theWordRecieverString = new StringItem("The word:", "");
	private StringItem suggestedWordsRecieverString = new StringItem("Your words:", "");
	private StringItem resultRecieverString = new StringItem("Result:", "");
	/**
	 * Shares the title "Result" with resultRequestForm. The tests tell them apart only by which
	 * phone shows them.
	 */
	private Form resultRecieverForm = (Form) screen(new Form("Result", new Item[] {theWordRecieverString, suggestedWordsRecieverString, resultRecieverString}), new String[] {"Chat", "End"});
	
	private StringItem chatString = new StringItem(null, "");
	private TextField chatField = new TextField("Say", "", 256, TextField.ANY);
	/**
	 * Starts with Back only. say is added or removed each time the chat opens.
	 */
	private Form chatForm = (Form) screen(new Form("Chat", new Item[] {chatString, chatField}), new String[] {"Back"});
	
	private StringItem initialWordString = new StringItem("The word:", "");
	private StringItem suggestedWordsEndString = new StringItem("Guesses:", "");
	private Form endForm = (Form) screen(new Form("Round over", new Item[] {initialWordString, suggestedWordsEndString}), new String[] {"Done"});
	
	//Gives the screen its commands and this as their listener
	private Displayable screen(Displayable screen, String[] commands){
		// Uses the index as the priority, so earlier labels get the lower value and with it the
		// higher priority.
		for (int i = 0; i < commands.length; i++)
			screen.addCommand(new Command(commands[i], Command.SCREEN, i));
		// All screens share this single listener, which is why the labels must be unique except
		// for the handled Send case.
		screen.setCommandListener(this);
		return screen;
	}
	
	public void startApp(){
		// Also called on each resume from pause, so a resumed MIDlet shows the login form again.
		getDisplay().setCurrent(loginForm);
	}
	
	public void pauseApp(){}
	
	public void destroyApp(boolean unconditional){}
	
	//Logs in away from the screen's thread; the connection ends by failing or by logging in
	public void run(){
		// Reads the fields when the thread runs, so the values typed before pressing Login are
		// used.
		pc.setLoginParameters(host.getString(), port.getString(), username.getString(), password.getString(), resource.getString());
		try {
			pc.connect();
			// Blocks until the connection thread ends. Only then is the reply message final.
			pc.getJxa().join();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A non-null reply message means the login failed. The two-argument setCurrent shows the
		// alert, then goes back to loginForm once it is dismissed.
		if (pc.getReplyMessage() != null)
			getDisplay().setCurrent(new Alert("Error", pc.getReplyMessage(), null, AlertType.ERROR), loginForm);
		else
			getDisplay().setCurrent(menu);
	}
	
	public void commandAction(Command c, Displayable d){
		// For example, choosing "Set status" in the menu gives action "Set status". Pressing Send
		// on a form gives "Send".
		String action = c == List.SELECT_COMMAND ? menu.getString(menu.getSelectedIndex()) : c.getLabel();
		try {
			// Connecting blocks, so it runs on a new thread to keep the event thread free.
			if (action.equals("Login"))
				new Thread(this).start();
			else if (action.equals("Exit"))
				notifyDestroyed();
			else if (action.equals("Back"))
				getDisplay().setCurrent(d == chatForm ? chatReturn : menu);
			else if (action.equals("Challenge a friend")){
				// A null item leads to the alert. setCurrent with an alert alone returns to the
				// screen that was current, here the menu.
				pc.initilizaCamera();
				Item camera = pc.getCameraItem();
				if (camera == null)
					getDisplay().setCurrent(new Alert("Error", "No camera", null, AlertType.ERROR));
				else {
					challengeForm.set(0, camera);
					getDisplay().setCurrent(challengeForm);
				}
			}
			else if (action.equals("Send a message"))
				getDisplay().setCurrent(messageForm);
			else if (action.equals("Set status"))
				getDisplay().setCurrent(statusForm);
			else if (action.equals("Test message"))
				pc.sendTulleMelding();
			else if (action.equals("Messages") || action.equals("Chat")){
				//Chat lines go to the partner of a round, so Send is there only in one
				if (d == menu)
					chatForm.removeCommand(say);
				else
					chatForm.addCommand(say);
				// Back on chatForm returns to this screen. Any other Back goes to the menu.
				chatReturn = d;
				getDisplay().setCurrent(chatForm);
			}
			else if (action.equals("Set")){
				// Integer.parseInt runs here, on the text typed in the numeric field.
				pc.setStatus(show.getString(show.getSelectedIndex()), status.getString(), Integer.parseInt(priority.getString()));
				getDisplay().setCurrent(menu);
			}
			else if (action.equals("Send") && d == messageForm){
				pc.sendMessage(to.getString(), text.getString());
				getDisplay().setCurrent(menu);
			}
			else if (action.equals("Send"))
				pc.sendChatMessage();
			else if (action.equals("Capture")){
				pc.captureImage();
				challengeForm.set(0, new ImageItem(null, pc.getImage(), Item.LAYOUT_CENTER, "picture"));
			}
			else if (action.equals("Challenge")){
				// The two nulls fill the middle arguments. The request is created before
				// sendThinkRequest reads it through getThinkRequest.
				pc.makeThinkRequest(friend.getString(), null, null, word.getString());
				pc.getThinkRequest().sendThinkRequest();
				// Clears the words of an earlier round, so the result form shows only this round's
				// answer.
				word1Recieved.setText("");
				word2Recieved.setText("");
				word3Recieved.setText("");
				resultRequestString.setText("Waiting for the answer");
				getDisplay().setCurrent(resultRequestForm);
			}
			else if (action.equals("Accept")){
				guessForm.set(0, new ImageItem(null, pc.getImage(), Item.LAYOUT_CENTER, "picture"));
				getDisplay().setCurrent(guessForm);
			}
			else if (action.equals("Answer")){
				// The words must be set before sendWords and makeResultForm use them.
				pc.setWords();
				pc.getThinkRequest().sendWords();
				pc.getThinkRequest().makeResultForm();
				getDisplay().setCurrent(resultRecieverForm);
			}
			else if (action.equals("End")){
				pc.getThinkRequest().makeEndForm();
				getDisplay().setCurrent(endForm);
			}
			else if (action.equals("Done")){
				// After this getThinkRequest returns null, as GameTest checks.
				pc.clearCaldaNorSession();
				getDisplay().setCurrent(menu);
			}
		} catch (IOException e) {
			// Only IOException is caught. The alert has no next screen, so it returns to the
			// screen that was current.
			getDisplay().setCurrent(new Alert("Error", e.getMessage(), null, AlertType.ERROR));
		}
	}
	
	//Getters for ProgramControl and ThinkRequest
	public Display getDisplay() { return Display.getDisplay(this); }
	/**
	 * These return the live items, so text set through them shows on the forms at once.
	 */
	public TextField get_chatField() { return chatField; }
	public TextField get_thinkOfWord1() { return thinkOfWord1; }
	public TextField get_thinkOfWord2() { return thinkOfWord2; }
	public TextField get_thinkOfWord3() { return thinkOfWord3; }
	public StringItem get_chatString() { return chatString; }
	public StringItem get_fromUserString() { return fromUserString; }
	public StringItem get_word1Recieved() { return word1Recieved; }
	public StringItem get_word2Recieved() { return word2Recieved; }
	public StringItem get_word3Recieved() { return word3Recieved; }
	public StringItem get_resultRequestString() { return resultRequestString; }
	public StringItem get_theWordRecieverString() { return theWordRecieverString; }
	public StringItem get_suggestedWordsRecieverString() { return suggestedWordsRecieverString; }
	public StringItem get_resultRecieverString() { return resultRecieverString; }
	public StringItem get_initialWordString() { return initialWordString; }
	public StringItem get_suggestedWordsEndString() { return suggestedWordsEndString; }
	public Form get_recievedChallengeForm() { return recievedChallengeForm; }
}
