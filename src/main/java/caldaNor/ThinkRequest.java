/*
 * Holds one round of the game: who it is between, the picture as a Base64 string, the secret think
 * word and the three guessed words. ProgramControl builds it, either from its own camera bytes or
 * from an incoming request, and sets the guesses through setWords. It then updates ScreenControl
 * fields to show the guesses and the result. Scoring is a plain string comparison against the
 * think word.
 */
package caldaNor;

import java.io.IOException;

public class ThinkRequest {
	
	
	private ProgramControl pc;
	private String to;
	private String from;
	private String pic;
	private String thinkword;
	private String word1;
	private String word2;
	private String word3;
	/**
	 * Stays false on the receiving side; ProgramControl sets it true when a response arrives, so
	 * sendChatMessage addresses 'to' instead of 'from'.
	 */
	private boolean isInitiator = false;
	
	public ThinkRequest(ProgramControl pc, String to, String from, String pic, String thinkword){

		this.pc = pc;
		this.to = to;
		this.from = from;
		this.pic = pic;
		this.thinkword = thinkword;
	}
	
	public void confirmRequest(){
		
		pc.getSc().get_fromUserString().setText(from);
		pc.getSc().getDisplay().setCurrent(pc.getSc().get_recievedChallengeForm());
	}

	public void requestConfirmed(){
	}
	
	public void sendThinkRequest() throws IOException{
			pc.getJxa().sendThinkRequest(to, from, pic, thinkword);
	}
	
	public void recievedResponse(String word1, String word2, String word3){
		
		// Stored before display so the calculateResult call below compares the words just
		// received.
		setWords(word1,word2,word3);
		
		//Show the received words
		pc.getSc().get_word1Recieved().setLabel("First word:");
		pc.getSc().get_word1Recieved().setText(word1);
		pc.getSc().get_word2Recieved().setLabel("Second word:");
		pc.getSc().get_word2Recieved().setText(word2);
		pc.getSc().get_word3Recieved().setLabel("Third word:");
		pc.getSc().get_word3Recieved().setText(word3);
		
		pc.getSc().get_resultRequestString().setText(calculateResult());
	}
	
	public void makeResultForm()
	{
		String resultTxt = calculateResult();
		pc.getSc().get_theWordRecieverString().setText(thinkword);
		pc.getSc().get_suggestedWordsRecieverString().setText(word1 + " " + word2 +" "+ word3);
		pc.getSc().get_resultRecieverString().setText(resultTxt);
	}
	
	public void makeEndForm(){
		calculateResult();
		pc.getSc().get_initialWordString().setText(thinkword);
		pc.getSc().get_suggestedWordsEndString().setText(word1 + " " + word2 + " " + word3);
	}
	
	public String calculateResult(){
		String resultTxt = "You're soooo far off!";
		// Exact, case-sensitive match against any guess: think word "sun" with guesses "moon",
		// "Sun", "sky" scores far off. thinkword must be non-null; null guesses simply don't
		// match.
		if (thinkword.equals(word1) || thinkword.equals(word2) || thinkword.equals(word3))
			resultTxt = "Yo you rock! and CaldaNor!";
		return resultTxt;
	}
	
	public void sendWords() throws IOException{
		// Sender and receiver swap here: the reply goes back to the challenger in 'from', sent as
		// 'to'.
		pc.getJxa().sendThinkRespond(this.from, this.to, word1, word2, word3);
	}
	
	public void setInitiator(boolean initiator){
		this.isInitiator = initiator;
	}
	public boolean isInitiator(){
		return this.isInitiator;
	}
	public void setWords(String word1, String word2, String word3){
		this.word1 = word1;
		this.word2 = word2;
		this.word3 = word3;
	}
	public String getTo() { return this.to; }
	public String getFrom() { return this.from; }
	public String getPic() { return this.pic; }
	public String getThinkWord() { return this.thinkword; }
	public String getWord1() { return this.word1; }
	public String getWord2() { return this.word2; }
	public String getWord3() { return this.word3; }

}
