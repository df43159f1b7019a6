/*
 * Reply for word study: a page of words or a single word, a user's record for a word, counts of
 * raw and learned words, and paging fields.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class WordListResp extends BaseResp {
    public List<WordItem> words;
    public UserWordRecord userWord;
    /**
     * currentPage and hasNextPage are ints, so both read as 0 when the reply omits them.
     */
    public int currentPage;
    public int hasNextPage;
    public WordStats data;
    public WordItem word;

    public static class WordItem {
        public Long id;
        public String word;
        public String explain;
        public String soundmark;
        public String flag;
        public String translation;
        public Integer spendTime;//学习用时
        public String audio;

        public String getAudio() {
            return audio;
        }
    }
    /**
     * Unlike WordItem, UserWordRecord and WordStats are inner classes, so code outside must create
     * them through a WordListResp.
     */
    public class UserWordRecord {
        public Long userId;
        public Long wordId;
        public int isMastered;//是否掌握
        public Integer previousLevel;//先前水平
        public String isNew;

    }

    public class WordStats {
        public int rawWord;
        public int learnedWord;
    }

}
