/*
 * Carries one article response: the Article itself with its questions, one note, a list of notes,
 * and the paging values currentPage and hasNextPage. Article questions are QuestionnaireQuestion
 * objects, and each holds its options as AnswerDetail entries. Data therefore nests as article,
 * then question, then option.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.logic.loader.MediaStoreHelper;
import cn.soldalix.groups.logic.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章响应
 */
@SuppressWarnings({"unused", "CanBeFinal"})
public class ArticleResp extends BaseResp {

    public Article article;

    public String msgId;
    public String studentId;
    public ArticleComment note;
    public List<ArticleComment> notes;
    public int currentPage;
    // Held as an int rather than a boolean, so callers compare it to a number.
    public int hasNextPage;




    // Plain public-field holder. noteCount and readed are strings, not numbers or flags, so
    // callers convert them themselves.
    public static class Article {
        public String articleLevel;
        public String picture;
        public String hardWords;
        public String noteCount;
        public long id;
        public String msgId;
        public String readed;
        public String content;
        public List<QuestionnaireQuestion> questions;
        public String title;
        public String theme;
    }


    // A question inside an article. Only content, options and id have accessors here, and
    // setOptions replaces the whole option list with the reference given.
    public static class QuestionnaireQuestion {

        private List<Media> medias;
        private String isCorrect;
        private String selected ;
        private String type;
        private Long id;
        private Long questionId;
        private Integer score;
        private List<AnswerDetail> options;
        private Long questionnaireId;
        private String optionId;
        private Integer selfAppraisalScore;
        private Integer avgScore;
        private String title;
        public String serialNumber;
        private Integer joinCount;
        private String content;

        public String getContent() {
            return content;
        }

        public void setOptions(List<AnswerDetail> options) {
            this.options = options;
        }

        public List<AnswerDetail> getOptions() {
            return options;
        }


        public void setId(Long id) {
            this.id = id;
        }

        public Long getId() {
            return id;
        }
    }

    // One option of a QuestionnaireQuestion. isCorrect and selected are strings, not booleans, and
    // only four fields have getters.
    public static class AnswerDetail {
        private ArrayList<MediaStoreHelper.MediaItem> fileInfos;
        private Integer score;
        private String selected;
        private String serialNumber;
        private List<Media> medias;
        private String isCorrect;
        private ArrayList<Image> images;
        private String answerContent;
        private String type;
        private Long id;
        private Long questionId;
        private Integer joinCount;
        private String content;
        private Integer proportion;
        private String percentage;
        private Integer startValue;
        private Integer endValue;
        private String unit;
        private String numeralOrder;

        public String getIsCorrect() {
            return isCorrect;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getSelected() {
            return selected;
        }

        public String getContent() {
            return content;
        }
    }

}
