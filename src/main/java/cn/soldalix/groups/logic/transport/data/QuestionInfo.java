/*
 * Models questionnaires with their questions, options, answers and map locations as exchanged in
 * JSON, plus parcelable location data. The outer response holds three Question values
 * (questionnaire, participant and question); each Question owns a list of QuestionItem, and each
 * QuestionItem a list of QuestionOption with optional media, images and files. The parse and
 * fromJson wrappers of Question, QuestionItem, QuestionOption, QuestionGroup, OptionInfo and
 * QuestionType turn any exception into null, as do the toJson methods of the first three.
 * MapInfo's converters and the toJson of OptionInfo and QuestionType let exceptions escape.
 * MapInfo and MapPointInfo move through Parcels with a fixed write and read order.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.soldalix.groups.logic.loader.MediaStoreHelper.MediaItem;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.utils.GsonUtil;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷
 *
 */
@SuppressWarnings("unused")
public class QuestionInfo extends BaseResp {

    /**
     * questionnaire and participant have the same Question type; the question field further down
     * is a third, separate one.
     */
    public Question questionnaire;

    public Question participant;

    public Question getQuestionnaire() {
        return questionnaire;
    }

    public void setParticipant(Question participant) {
        this.participant = participant;
    }

    public void setQuestionnaire(Question questionnaire) {
        this.questionnaire = questionnaire;
    }

    /**
     * The answer a user submits to a message's question: the question, the chosen options and any
     * written content.
     */
    public static class Answer {
        /**
         * questionId is text here, while QuestionItem keeps its question id as a Long, so values
         * must be converted between the two.
         */
        private String questionId;
        private java.util.List<String> optionIds;
        private String content;

        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public java.util.List<String> getOptionIds() {
            return optionIds;
        }

        public void setOptionIds(java.util.List<String> optionIds) {
            this.optionIds = optionIds;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * The answering rule of a question message as the server keeps it: which rule (type), its
     * value and until when it applies.
     */
    public static class Rule {
        /**
         * All three values are plain text and nothing here parses or checks them, so a malformed
         * endTime passes through unchanged.
         */
        private String type;
        private String value;
        private String endTime;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }

    /**
     * A questionnaire as decoded from JSON: header fields, score totals, join state and its list
     * of QuestionItem, plus presentation flags.
     */
    public static class Question {

        public void setRefId(String refId) {
            this.refId = refId;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        /**
         * targetId is public and also has a setter; both routes write the same field.
         */
        public Long targetId;
        private Long id;
        private String userId;
        /**
         * Boxed Booleans and Integers stay null when the JSON leaves them out. The getters that
         * must yield a number or a flag map that null to 0 or false, while getCreator,
         * getFullScore and getScore return it as it is.
         */
        private Boolean isCreator;
        private Long msgId;
        private Integer isAnonymous;
        private String title;
        private String expirationDate;
        private String explain;
        private Integer fullScore;
        private Integer score;
        private Integer answerCount;
        private Integer correntCount;
        /**
         * May be null when there are no questions; getQuestions and its aliases return it without
         * substituting an empty list.
         */
        private List<QuestionItem> questions;
        private Boolean joinFlag;
        private Integer joinCount;

        public Integer anonymous;
        public Boolean display;
        private Integer totalQuestionCount;

        /**
         * Any exception during decoding, such as malformed JSON, is printed and turned into null,
         * so callers must check the result.
         */
        public static Question parse(String line) {
            try {
                return GsonUtil.getGson().fromJson(line, Question.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public Boolean getCreator() {
            return isCreator;
        }

        public void setIsAnonymous(Integer isAnonymous) {
            this.isAnonymous = isAnonymous;
        }

        public void setQuestions(List<QuestionItem> questions) {
            this.questions = questions;
        }

        public void setTargetId(Long targetId) {
            this.targetId = targetId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        /**
         * Tests only presence: a display of false still yields true, and only a missing value
         * yields false.
         */
        public Boolean hasDisplay() {
            return display != null;
        }

        public void setAnonymous(Integer anonymous) {
            this.anonymous = anonymous;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setExpirationDate(String expirationDate) {
            this.expirationDate = expirationDate;
        }

        /**
         * A missing value reads as 0, so callers can compare it without a null check.
         */
        public Integer getIsAnonymous() {
            return isAnonymous == null ? 0 : isAnonymous;
        }

        public void setMsgId(Long msgId) {
            this.msgId = msgId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Long getId() {
            return id;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public Long getMsgId() {
            return msgId;
        }

        public String getTitle() {
            return title;
        }

        /**
         * null gives 0; otherwise the value is turned into text and parsed back, which returns the
         * same number, e.g. 12 to "12" to 12.
         */
        public int getJoinCount() {
            return joinCount == null ? 0 : Integer.parseInt(String.valueOf(joinCount));
        }

        /**
         * null gives false; otherwise the value's text is parsed, so true becomes "true" and then
         * true.
         */
        public boolean hasJoined() {
            return joinFlag != null && Boolean.parseBoolean(String.valueOf(joinFlag));
        }

        public Integer getFullScore() {
            return fullScore;
        }

        public Integer getScore() {
            return score;
        }

        public List<QuestionItem> getQuestions() {
            return questions;
        }

        public String getExpirationDate() {
            return expirationDate;
        }

        public String getExplain() {
            return explain;
        }

        /**
         * Serialises the question together with its nested items and options; any failure is
         * printed and null is returned.
         */
        public String toJson() {
            try {
                return GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

    /**
     * More presentation fields of a Question: the boxed ones may be null, and the primitive
     * booleans are false until set.
     */
    private Boolean chartEnabled;
    private Integer count;
    private String refId;
    private boolean showPercent;
    private boolean showResult;
    private String subTitle;
    private Integer type;
    private boolean closed;
    private boolean multiSelect;
    private boolean readOnly;
    private boolean special;

    public Boolean getChartEnabled() {
        return chartEnabled;
    }

    public Integer getCount() {
        return count;
    }

    /**
     * Another name for getExpirationDate; both read expirationDate.
     */
    public String getEndTime() {
        return expirationDate;
    }

    /**
     * getItems, setItems and getQuestionItems work on the same questions list as getQuestions and
     * setQuestions, so a list set through one is seen through all of them.
     */
    public java.util.List<cn.soldalix.groups.logic.transport.data.QuestionInfo.QuestionItem> getItems() {
        return questions;
    }

    public void setItems(java.util.List<cn.soldalix.groups.logic.transport.data.QuestionInfo.QuestionItem> items) {
        this.questions = items;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.QuestionInfo.QuestionItem> getQuestionItems() {
        return questions;
    }

    public String getRefId() {
        return refId;
    }

    public boolean getShowPercent() {
        return showPercent;
    }

    /**
     * getShowResult and isShowResult return the same field.
     */
    public boolean getShowResult() {
        return showResult;
    }

    public boolean isShowResult() {
        return showResult;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public Integer getType() {
        return type;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isSpecial() {
        return special;
    }
}

    /**
     * One question of a questionnaire: its title, content, type, score, options and media, the
     * statistics of its results (average score, counts) and the answer in three forms.
     */
    public static class QuestionItem {
        private Long id;
        private String content;
        private String type;

        private Integer score;
        public String remark;
        private String title;
        /**
         * options and medias are returned as held and may be null; no getter copies them, so
         * changing a returned list changes this item.
         */
        private List<QuestionOption> options;

        public Boolean select;

        private List<Media> medias;

        private Double avgScore;
        /**
         * Text here, while QuestionOption keeps its optionId as a Long.
         */
        private String optionId;
        private Long questionId;
        private Long questionnaireId;
        public Long defaultId;
        private String isCorrect;
        public Integer isDefault;
        private String selected;
        public Integer chartType;
        public Integer participanCount;
        private Integer joinCount;
        private Integer selfAppraisalScore;

        /**
         * Same pattern as Question.parse: an exception is printed and null is returned.
         */
        public static QuestionItem parse(String line) {
            try {
                return GsonUtil.getGson().fromJson(line, QuestionItem.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /** The question's number in the questionnaire. */
        private Integer index;

        public Integer getIndex() {
            return index;
        }

        /** The question's name, its title. */
        public String getName() {
            return title;
        }

        /**
         * setQuestionType and setType both write type.
         */
        public void setQuestionType(String type) {
            this.type = type;
        }

        /** The answerer's own appraisal score. */
        public Integer getAppraisal() {
            return selfAppraisalScore;
        }

        public Integer getJoinCount() {
            return joinCount;
        }

        public void setScore(Integer score) {
            this.score = score;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setOptions(List<QuestionOption> options) {
            this.options = options;
        }

        public Double getAvgScore() {
            return avgScore;
        }

        public void setMedias(List<Media> medias) {
            this.medias = medias;
        }

        public void setOptionId(String optionId) {
            this.optionId = optionId;
        }

        /**
         * Returns the same field as getAppraisal.
         */
        public Integer getSelfAppraisalScore() {
            return selfAppraisalScore;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        /**
         * A missing score reads as 0, unlike getAvgScore, which passes null through.
         */
        public Integer getScore() {
            return score == null ? 0 : score;
        }

        public Long getQuestionId() {
            return questionId;
        }

        public void setQuestionId(Long questionId) {
            this.questionId = questionId;
        }

        /** The answer given to this question: as text, its shown text, or a number. */
        private String answer;
        /**
         * answerText and answerNumber are separate fields with setters only; setAnswer never
         * touches them.
         */
        private String answerText;
        private Integer answerNumber;

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        /** A numeric answer (an appraisal option's value) is sent as its decimal text. */
        public void setAnswer(Integer answer) {
            // The null check keeps null as null, because String.valueOf would otherwise produce
            // the text "null"; for example 5 becomes "5".
            this.answer = answer == null ? null : String.valueOf(answer);
        }

        public void setAnswerText(String answerText) {
            this.answerText = answerText;
        }

        public void setAnswerNumber(Integer answerNumber) {
            this.answerNumber = answerNumber;
        }

        public List<QuestionOption> getOptions() {
            return options;
        }

        public List<Media> getMedias() {
            return medias;
        }

        public String getType() {
            return type;
        }

        /**
         * A failure is printed and null is returned.
         */
        public String toJson() {
            try {
                return GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * One answer option with its label, text, score range, media and result counts, and, when used
     * as an answer, the chosen option id, text or value.
     */
    public static class QuestionOption {
        public String percent;
        private Long id;
        private Long questionId;
        private String content;
        private String answerContent;
        private String numeralOrder;
        private Integer proportion;
        private Integer isCorrent;
        private String serialNumber;
        private Integer score;
        private String remark;
        private String unit;
        private String type;
        /**
         * fileInfos and images are ArrayLists and medias a List; each is a separate collection
         * with its own setter.
         */
        private ArrayList<MediaItem> fileInfos;
        private ArrayList<Image> images;
        private List<Media> medias;
        /**
         * startValue and endValue bound the option's score range; the setters accept any values,
         * including an end below the start.
         */
        private Integer startValue;
        private Integer endValue;
        private Boolean selected;
        private Integer joinCount;
        private String percentage;
        /** The option's label ("A", "B" ...), its serial number. */
        public String getIndex() {
            return serialNumber;
        }

        /**
         * Same value as getIndex and getSerialNumber.
         */
        public String getLabel() {
            return serialNumber;
        }

        /** The option's text. */
        public String getKey() {
            return content;
        }

        /** The top of the option's score range. */
        public Integer getMaxScore() {
            return endValue;
        }

        /** The option's place in the list (its numeral order), as text. */
        public String getPosition() {
            return numeralOrder;
        }

        public void setPosition(String position) {
            this.numeralOrder = position;
        }

        /** How many chose this option. */
        public Integer getPersonCount() {
            return joinCount;
        }

        /** How many answered the question this option belongs to. */
        private Integer total;

        public Integer getTotal() {
            return total;
        }

        /** The option's pictures (the images field). */
        public ArrayList<Image> getImageData() {
            return images;
        }

        /** The option's files (the fileInfos field). */
        public ArrayList<MediaItem> getFileData() {
            return fileInfos;
        }
        /**
         * An exception is printed and null is returned.
         */
        public static QuestionOption parse(String line) {
            try {
                return GsonUtil.getGson().fromJson(line, QuestionOption.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Kept beside the text constructor so an option can start empty and be filled through
         * setters.
         */
        public QuestionOption() {
        }

        /**
         * Sets only the text; every other field stays null.
         */
        public QuestionOption(String content) {
            this.content = content;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        /** An answer to this option: the option chosen, the text given, or the number given. */
        private Long optionId;
        private String answer;
        private Integer value;

        public Long getOptionId() {
            return optionId;
        }

        public void setOptionId(Long optionId) {
            this.optionId = optionId;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public Integer getValue() {
            return value;
        }

        public void setValue(Integer value) {
            this.value = value;
        }

        public Integer getScore() {
            return score;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }

        public void setStartValue(Integer startValue) {
            this.startValue = startValue;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setFileInfos(ArrayList<MediaItem> fileInfos) {
            this.fileInfos = fileInfos;
        }

        public void setMedias(List<Media> medias) {
            this.medias = medias;
        }

        public String getType() {
            return type;
        }

        public void setImages(ArrayList<Image> images) {
            this.images = images;
        }

        public void setEndValue(Integer endValue) {
            this.endValue = endValue;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public ArrayList<MediaItem> getFileInfos() {
            return fileInfos;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public ArrayList<Image> getImages() {
            return images;
        }

        public Boolean getSelected() {
            return selected;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public Long getId() {
            return id;
        }

        public Integer getProportion() {
            return proportion;
        }

        public String getContent() {
            return content;
        }

        public Integer getIsCorrent() {
            return isCorrent;
        }

        public Long getQuestionId() {
            return questionId;
        }

        public Integer getStartValue() {
            return startValue;
        }

        /**
         * Same value as getMaxScore.
         */
        public Integer getEndValue() {
            return endValue;
        }

        public String getUnit() {
            return unit;
        }

        public List<Media> getMedias() {
            return medias;
        }

        /**
         * Maps a missing count to 0, whereas getPersonCount returns the same field unchanged and
         * may give null.
         */
        public Integer getJoinCount() {
            return joinCount == null ? 0 : joinCount;
        }

        public String getNumeralOrder() {
            return numeralOrder;
        }

        public String toJson() {
            try {
                return GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public String getRemark() {
            return remark;
        }
    }

    /**
     * A location holding point coordinates, an address, a title, a map LatLng position, a school
     * flag and a user name and avatar, carried either as a Parcelable or as JSON.
     */
    public static class MapInfo implements Parcelable{
        public MapPointInfo point;
        public String address;
        public String title;

        private LatLng mPosition;
        public Boolean isSchool;
        public String userName;
        public String avatar;

        /**
         * Reads in the order writeToParcel writes. point and mPosition need their class loaders to
         * rebuild the nested Parcelables, and isSchool uses readValue so that null survives.
         */
        protected MapInfo(Parcel in) {
            point = in.readParcelable(MapPointInfo.class.getClassLoader());
            address = in.readString();
            title = in.readString();
            mPosition = in.readParcelable(LatLng.class.getClassLoader());
            isSchool = (Boolean) in.readValue(Boolean.class.getClassLoader());
            userName = in.readString();
            avatar = in.readString();
        }

        public static final Creator<MapInfo> CREATOR = new Creator<MapInfo>() {
            @Override
            public MapInfo createFromParcel(Parcel in) {
                return new MapInfo(in);
            }

            @Override
            public MapInfo[] newArray(int size) {
                return new MapInfo[size];
            }
        };

        public MapInfo() {

        }

        /**
         * Unlike the other parsers here, a decoding exception reaches the caller instead of
         * becoming null.
         */
        public static MapInfo fromJson(String line) {
            return GsonUtil.getGson().fromJson(line, MapInfo.class);
        }

        public String toJson() {
            return GsonUtil.getGson().toJson(this);
        }

        /**
         * The position is private with no getter, so it leaves the object only through
         * writeToParcel and toJson.
         */
        public void setPosition(LatLng position) {
            mPosition = position;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * writeParcelable records each nested object's class before its data, which readParcelable
         * in the constructor needs; a null point or position is written as null and read back as
         * null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(point, flags);
            dest.writeString(address);
            dest.writeString(title);
            dest.writeParcelable(mPosition, flags);
            dest.writeValue(isSchool);
            dest.writeString(userName);
            dest.writeString(avatar);
        }
    }

    /**
     * A longitude and latitude pair, parcelled as boxed Doubles so that a missing coordinate stays
     * null.
     */
    public static class MapPointInfo implements Parcelable{

        public Double lng;//经度
        public Double lat;//纬度

        protected MapPointInfo(Parcel in) {
            lng = (Double) in.readValue(Double.class.getClassLoader());
            lat = (Double) in.readValue(Double.class.getClassLoader());
        }

        public static final Creator<MapPointInfo> CREATOR = new Creator<MapPointInfo>() {
            @Override
            public MapPointInfo createFromParcel(Parcel in) {
                return new MapPointInfo(in);
            }

            @Override
            public MapPointInfo[] newArray(int size) {
                return new MapPointInfo[size];
            }
        };

        public MapPointInfo() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * lng goes before lat, as the constructor reads them; changing the order on one side only
         * would swap the coordinates.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(lng);
            dest.writeValue(lat);
        }
    }

    /**
     * The response's third Question, separate from questionnaire and participant.
     */
    private Question question;

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }
    /**
     * A titled group of questions (a data-collection form), sent as JSON.
     */
    public static class QuestionGroup {
        private String title;
        private String type;
        private List<QuestionItem> items;

        /** Returns null when the JSON does not parse. */
        public static QuestionGroup fromJson(String json) {
            // Unlike Question.parse, the failure is swallowed without printing anything.
            try {
                return GsonUtil.getGson().fromJson(json, QuestionGroup.class);
            } catch (Exception e) {
                return null;
            }
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<QuestionItem> getItems() {
            return items;
        }

        public void setItems(List<QuestionItem> items) {
            this.items = items;
        }
    }

    /**
     * An answer option being edited: its text and media, passed between screens as JSON.
     */
    public static class OptionInfo {
        private String text;
        private List<Media> medias;

        /** Returns null when the JSON does not parse. */
        public static OptionInfo parse(String json) {
            try {
                return GsonUtil.getGson().fromJson(json, OptionInfo.class);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Not guarded: an exception during serialisation reaches the caller.
         */
        public String toJson() {
            return GsonUtil.getGson().toJson(this);
        }

        public String getText() {
            return text;
        }

        public List<Media> getMedias() {
            return medias;
        }
    }

    /**
     * A questionnaire or answer sheet as a publish screen builds it: title, explanation,
     * closing time, anonymity and visibility flags (Constants.YesNoFlag) and its questions; sent
     * as JSON in the message.
     */
    public static class QuestionType {
        private String title;
        private String content;
        private String endTime;
        public Integer anonymous;
        private Integer visible;
        private List<QuestionItem> questions;
        /** 1 once the teacher has encouraged the answers of this question message. */
        private Integer encouraged;

        /** Returns null when the JSON does not parse. */
        public static QuestionType fromJson(String json) {
            try {
                return GsonUtil.getGson().fromJson(json, QuestionType.class);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Not guarded, unlike fromJson above: an exception during serialisation reaches the
         * caller.
         */
        public String toJson() {
            return GsonUtil.getGson().toJson(this);
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setAnonymous(Integer anonymous) {
            this.anonymous = anonymous;
        }

        public Integer getVisible() {
            return visible;
        }

        public void setVisible(Integer visible) {
            this.visible = visible;
        }

        public List<QuestionItem> getQuestions() {
            return questions;
        }

        public void setQuestions(List<QuestionItem> questions) {
            this.questions = questions;
        }

        /**
         * A missing value is false, and so is any value other than 1, such as 0 or 2.
         */
        public boolean isEncouraged() {
            return encouraged != null && encouraged.intValue() == 1;
        }
    }
}
