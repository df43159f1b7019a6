/*
 * One scored sentence: its position range, duration, word count, content, total score and per-word
 * scores, with snake_case fields.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;

public class SentenceScore {
	public int beg_pos;
	public int end_pos;
	public int index;
	public int time_len;
	public int word_count;
	public ArrayList<SentenceScore2> words;
	public String content;
	public float total_score;
	public ArrayList<SentenceScore2> getWords(){
		return words;
	}
}
