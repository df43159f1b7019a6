/*
 * Response for an evaluation. It holds a group summary with member records, participants with
 * their content, question items, and several questionnaire references. Location2 turns a location
 * JSON string into QuestionInfo.MapInfo, first through parse and then through toMapInfo.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * 测评组内部分成员
 */
public class EvaluationResp extends BaseResp {
    public Summary summary;
    private Boolean isHaveExplain;
    public String extension;
    private Boolean isEvaluation;
    private List<Participant> participants;
    public List<QuestionInfo.QuestionItem> questions;
    private QuestionInfo.Question questionnaire;
    public String schoolId;

    public QuestionInfo.Question getProject() {
        return project;
    }

    private QuestionInfo.Question project;




    private String userId;
    private QuestionInfo.QuestionItem question;

    private QuestionInfo.Question mQuestionnaire;


    /**
     * Group header with a count and records. count is its own field; nothing here computes it from
     * the size of records.
     */
    public static class Summary {
        public String avatar;
        public String groupId;
        public String name;

        public int count;
        public List<Member> records;


    }

    public List<Participant> getParticipants() {
        return participants;
    }

    public QuestionInfo.Question getQuestionnaire() {
        return questionnaire;
    }

    public static class Member {
        public String haveFeedback;
        public String userId;
        public String name;
        public String avatar;


    }

    /**
     * latitude and longtitude are primitive doubles, so a value absent from the JSON reads as 0.0
     * rather than null.
     */
    public static class Location2 {
        private double latitude;
        private double longtitude;
        private String place;
        private String district;
        private String city;
        private String province;


        /**
         * Returns null without parsing when StringUtils.isNotBlank(data) is false. Malformed JSON
         * is not caught here and propagates from Gson.
         */
        public static Location2 parse(String data) {
            return StringUtils.isNotBlank(data) ? GsonUtil.getGson().fromJson(data, Location2.class) : null;
        }


        /**
         * 将调查返回的位置转换成MapInfo
         *
         * @param data 原始JSON数据
         * @return 转换后的结构
         */
        public static QuestionInfo.MapInfo toMapInfo(String data) {
            Location2 location = parse(data);
            QuestionInfo.MapInfo mapInfo = null;
            // A null location, from blank input, yields a null MapInfo. Otherwise place becomes
            // the title, longtitude goes to point.lng and latitude goes to point.lat. For example,
            // latitude 30.5 and longtitude 114.3 give point.lat 30.5 and point.lng 114.3.
            if (location != null) {
                mapInfo = new QuestionInfo.MapInfo();
                mapInfo.title = location.getPlace();
                mapInfo.point = new QuestionInfo.MapPointInfo();
                mapInfo.point.lng = location.getLongtitude();
                mapInfo.point.lat = location.getLatitude();
            }
            return mapInfo;
        }


        public double getLatitude() {
            return latitude;
        }

        public double getLongtitude() {
            return longtitude;
        }

        public String getPlace() {
            return place;
        }
    }

    /**
     * Non-static inner class, so each instance holds a reference to an enclosing EvaluationResp.
     * Only content and userName have getters.
     */
    public class Participant {
        public Long id;
        public String userId;
        public String userName;
        public String avatar;
        public Long questionnaireId;
        public Long questionId;
        public String content;

        public String getContent() {
            return content;
        }

        public String getUserName() {
            return userName;
        }
    }


}
