/*
 * Turns a speech evaluator's XML text into a BaseResult in one pass with Android's XmlPullParser
 * and a small state machine. inPaper marks being inside rec_paper, totalRead marks that the
 * paper's total score has been taken, and sentence is the open sentence that later word elements
 * join. Attributes are read through helpers that return 0 for a missing or malformed number, so a
 * bad attribute value does not stop the parse.
 */
package cn.soldalix.groups.logic;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

import cn.soldalix.groups.logic.transport.data.BaseResult;
import cn.soldalix.groups.logic.transport.data.SentenceScore;
import cn.soldalix.groups.logic.transport.data.SentenceScore2;

/**
 * Parsers of texts the app gets from outside services.
 */
public final class Parsers {

    private Parsers() {
    }

    /**
     * Reads the speech evaluator's complete XML result (result_level "complete"): the total score
     * of the read text (the first element under rec_paper), its sentences and their words.
     */
    public static class EvaluatorResultParser {

        /** The result, or null when the text is no evaluator result. */
        public BaseResult parse(String xml) {
            if (xml == null || xml.length() == 0) {
                return null;
            }
            BaseResult result = new BaseResult();
            result.sentences = new ArrayList<SentenceScore>();
            // inPaper turns true at rec_paper's start tag and false at its end tag; elements
            // outside it are ignored.
            boolean inPaper = false;
            boolean totalRead = false;
            SentenceScore sentence = null;
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(xml));
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        if ("rec_paper".equals(name)) {
                            inPaper = true;
                        } else if (inPaper && !totalRead) {
                            result.total_score = floatAttr(parser, "total_score");
                            totalRead = true;
                            if ("sentence".equals(name)) {
                                sentence = readSentence(parser);
                                result.sentences.add(sentence);
                            }
                        } else if (inPaper && "sentence".equals(name)) {
                            sentence = readSentence(parser);
                            result.sentences.add(sentence);
                        } else if (inPaper && "word".equals(name) && sentence != null) {
                            SentenceScore2 word = new SentenceScore2();
                            word.beg_pos = intAttr(parser, "beg_pos");
                            word.end_pos = intAttr(parser, "end_pos");
                            word.content = parser.getAttributeValue(null, "content");
                            word.total_score = floatAttr(parser, "total_score");
                            word.dp_message = intAttr(parser, "dp_message");
                            sentence.words.add(word);
                        }
                    } else if (event == XmlPullParser.END_TAG) {
                        // Closing a sentence stops word collection until the next sentence starts.
                        if ("sentence".equals(parser.getName())) {
                            sentence = null;
                        } else if ("rec_paper".equals(parser.getName())) {
                            // Leaving rec_paper stops all collection. A second rec_paper would
                            // resume collection, but totalRead keeps the first total.
                            inPaper = false;
                        }
                    }
                    event = parser.next();
                }
            } catch (Exception e) {
                // Any parser or IO failure, such as malformed XML, gives null instead of a partial
                // result.
                return null;
            }
            // Example: <rec_paper><read_chapter
            // total_score="80.5"><sentence><word/></sentence></read_chapter></rec_paper> gives a
            // total of 80.5 and one sentence holding one word. Text with no element under
            // rec_paper gives null.
            return totalRead ? result : null;
        }

        private static SentenceScore readSentence(XmlPullParser parser) {
            SentenceScore s = new SentenceScore();
            s.beg_pos = intAttr(parser, "beg_pos");
            s.end_pos = intAttr(parser, "end_pos");
            s.index = intAttr(parser, "index");
            s.time_len = intAttr(parser, "time_len");
            s.word_count = intAttr(parser, "word_count");
            s.content = parser.getAttributeValue(null, "content");
            s.total_score = floatAttr(parser, "total_score");
            // Each sentence gets its own new word list, so word tags are added only to the
            // sentence they sit in.
            s.words = new ArrayList<SentenceScore2>();
            return s;
        }

        private static int intAttr(XmlPullParser parser, String name) {
            String v = parser.getAttributeValue(null, name);
            try {
                // trim lets padded values such as " 12 " parse. A missing attribute, or text such
                // as "1.5", gives 0.
                return v == null ? 0 : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        private static float floatAttr(XmlPullParser parser, String name) {
            String v = parser.getAttributeValue(null, name);
            try {
                // Floats follow the same rule: a missing or unreadable value reads as 0f.
                return v == null ? 0f : Float.parseFloat(v.trim());
            } catch (NumberFormatException e) {
                return 0f;
            }
        }
    }
}
