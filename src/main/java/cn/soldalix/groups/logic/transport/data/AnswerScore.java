package cn.soldalix.groups.logic.transport.data;

/**
 * 科目实体
 * 
 *
 */
public class AnswerScore extends CourseResp.CourseSubject {
	
	private Integer isAnswer;
	
	private Integer totalScore;

	public Integer getIsAnswer() {
		return isAnswer;
	}

	public Integer getTotalScore() {
		return totalScore;
	}
	
	

}
