package caldaNor;

/**
 * Words to think of when challenging a friend.
 */
public class Words {
	
	private String[] words = {"sun", "house", "tree", "car", "dog", "boat"};
	
	//Lists the words, e.g. "Words: sun, house, ..."
	public String toString(){
		StringBuffer text = new StringBuffer("Words:");
		for (int i = 0; i < words.length; i++)
			text.append(i == 0 ? " " : ", ").append(words[i]);
		return text.toString();
	}
}
