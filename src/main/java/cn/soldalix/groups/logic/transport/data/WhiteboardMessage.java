/*
 * One message exchanged as JSON, carrying a command plus the payload it needs: drawing points with
 * paint and background, persons, a question, a video, screen data, sizes and sender details. parse
 * and toJson both use the shared Gson from GsonUtil and, on any exception, print the stack trace
 * and return null instead of throwing. Nested static types hold the payload pieces; every number
 * in them and in the message is boxed, so an absent value stays null.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class WhiteboardMessage {
    private String msgId;

    /**
     * Free text; nothing in this class checks that the payload fields match it.
     */
    private String command;
    private String canvas;
    private String contentTxt;
    /**
     * Held as raw JSON text, not parsed objects, so toJson writes them as escaped strings inside
     * its output.
     */
    private String extensionJson;
    private String msgJson;
    /**
     * Getter only, so within this class it is filled only from JSON parsing.
     */
    private MessageContent content;
    private Paint paint;
    private Background background;
    private Video video;

    public String groupId;
    public String appType;

    /**
     * Public with no accessor; set and read directly or through JSON.
     */
    public Screen screen;

    public void setTeam(Integer team) {
        this.team = team;
    }

    public static class Screen {

        public String flv;
        public String rtmp;
        public String m3u8;
        public String type;
    }




    public void setScreenWidth(Integer screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(Integer screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * Boxed, so getScreenWidth and getScreenHeight return null when absent; unboxing them then
     * throws NullPointerException.
     */
    private Integer screenWidth;
    private Integer screenHeight;
    private List<Point> points;
    /**
     * Declared as ArrayList, so setUserIds and getUserIds take and return that concrete type
     * rather than any List.
     */
    private ArrayList<String> userIds;
    /**
     * A list of persons and a single person are kept apart; setting one leaves the other
     * unchanged.
     */
    private List<Person> persons;
    private Person person;

    private Integer team;

    public Integer getTeam() {
        return team;
    }

    public Person getPerson() {
        return person;
    }

    private Question question;

    /**
     * Getter only, so within this class it is filled only from JSON parsing.
     */
    private Integer onlineCount;

    /**
     * Question payload; answers and answerJson are separate strings, and answerJson, url and
     * isPublic are never read back except through JSON output.
     */
    public static class Question {

        private String answerJson;

        public String getAnswerJson() {
            return answerJson;
        }

        private Integer index;
        private String isPublic;
        private String answers;
        private String url;

        public Integer getIndex() {
            return index;
        }

        /**
         * Takes an int that autoboxes into the Integer field, while getIndex can still return null
         * when neither this nor JSON set it.
         */
        public void setIndex(int index) {
            this.index = index;
        }

        public void setIsPublic(String isPublic) {
            this.isPublic = isPublic;
        }

        public String getAnswers() {
            return answers;
        }

        public void setAnswers(String answers) {
            this.answers = answers;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    /**
     * Belongs to Question; getter only and boxed, so null when the JSON omits it.
     */
    private Integer position;

    public Integer getPosition() {
        return position;
    }
}

    public void setQuestion(Question question) {
        this.question = question;
    }

    public Question getQuestion() {
        return question;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * Video payload; getStatus and getLocation read back what the setters or JSON stored, while
     * id, fileId and name have setters only.
     */
    public static class Video {
        private Long id;
        private String fileId;
        private String location;
        private String name;
        private String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public Video getVideo() {
        return video;
    }

    public List<Person> getPersons() {
        return persons;
    }

    public void setPersons(List<Person> persons) {
        this.persons = persons;
    }

    public Integer getScreenWidth() {
        return screenWidth;
    }

    public Integer getScreenHeight() {
        return screenHeight;
    }

    /**
     * userId is a Long here, while the outer message's userId is a String.
     */
    public static class Person {
        private Long userId;
        private String name;

        public Long getUserId() {
            return userId;
        }

        /** The person's id, which is the user id. */
        public Long getId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Drawing paint; size is boxed, so getSize returns null when unset.
     */
    public static class Paint {
        private String color;
        private Integer size;

        public String getColor() {
            return color;
        }

        public void setSize(Integer size) {
            this.size = size;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public Integer getSize() {
            return size;
        }
    }

    /**
     * Coordinates are boxed Floats, so a point missing x or y returns null, and unboxing that
     * throws NullPointerException.
     */
    public static class Point {
        private Float x;
        private Float y;

        public Float getX() {
            return x;
        }

        public void setX(Float x) {
            this.x = x;
        }

        public Float getY() {
            return y;
        }

        public void setY(Float y) {
            this.y = y;
        }
    }

    /**
     * The one-argument constructor sets only index, leaving color and picture null; color has no
     * accessor here.
     */
    public static class Background {
        private String color;
        private String picture;
        private Integer index;

        public Background() {
        }

        public Background(Integer index) {
            this.index = index;
        }

        public String getPicture() {
            return picture;
        }

        public void setIndex(Integer index) {
            this.index = index;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public Integer getIndex() {
            return index;
        }
    }

    public List<Point> getPoints() {
        return points;
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }

    /**
     * The annotation silences unused-field warnings because the three fields have no accessors;
     * their values move only through JSON conversion.
     */
    @SuppressWarnings("unused")
    public static class MessageContent {
        private String type;
        private String msgId;
        private String groupId;
    }

    private String title;

    private String userName;

    private String role;

    private String userId;

    private String userType;

    private String userAvatar;

    private String logo;

    private String fileId;

    private String remark;

    /**
     * Boxed Float, so getScore returns null when absent.
     */
    private Float score;

    public Float getScore() {
        return score;
    }

    public String getLogo() {
        return logo;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setContentTxt(String contentTxt) {
        this.contentTxt = contentTxt;
    }

    public void setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getContentTxt() {
        return contentTxt;
    }

    public String getTitle() {
        return title;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getCanvas() {
        return canvas;
    }

    public void setCanvas(String canvas) {
        this.canvas = canvas;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getExtensionJson() {
        return extensionJson;
    }

    public void setExtensionJson(String extensionJson) {
        this.extensionJson = extensionJson;
    }

    public Paint getPaint() {
        return paint;
    }

    public Background getBackground() {
        return background;
    }

    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public Integer getOnlineCount() {
        return onlineCount;
    }

    /**
     * Returns null after printing the stack trace when json cannot be parsed; Gson also returns
     * null for null or empty input, so callers must null-check before using the result.
     */
    public static WhiteboardMessage parse(String json) {
        WhiteboardMessage message = null;
        try {
            message = GsonUtil.getGson().fromJson(json, WhiteboardMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Returns null rather than throwing when serialization fails, after printing the stack trace.
     */
    public String toJson() {
        String jsonString = null;
        try {
            jsonString = GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Getter-only fields filled from JSON; avatar is separate from userAvatar, and height and
     * width from screenHeight and screenWidth, each getter returning only its own field.
     */
    private String avatar;
    private String classId;
    private String data;
    private String fromCreator;
    private Integer height;
    private String modeType;
    private String pushId;
    private Integer width;

    public String getAvatar() {
        return avatar;
    }

    public String getClassId() {
        return classId;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getData() {
        return data;
    }

    public String getFromCreator() {
        return fromCreator;
    }

    public Integer getHeight() {
        return height;
    }

    public String getModeType() {
        return modeType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getPushId() {
        return pushId;
    }

    public Integer getWidth() {
        return width;
    }

    private String name;
    /**
     * Setter only and raw JSON text; read back only as an escaped string in toJson output.
     */
    private String mediaJson;

    public String getName() {
        return name;
    }

    public void setMediaJson(String mediaJson) {
        this.mediaJson = mediaJson;
    }
}
