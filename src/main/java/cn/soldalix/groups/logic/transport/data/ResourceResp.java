/*
 * Paged resource response holding AnswerScore resources, CourseSubject subjects, the page number
 * and a ts value, plus ResourceRequest for sending a page, subject id and extension type.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 课程包详情实体
 * 
 *
 */
public class ResourceResp extends BaseResp {
	
	private Integer page;
	
	/**
	 * AnswerScore extends CourseDetailResp.CourseSubject, so each resource can be passed wherever
	 * a subject is expected.
	 */
	private List<AnswerScore> resources;
	
	private List<CourseDetailResp.CourseSubject> subjects;
	
	private Long ts;

	public List<CourseDetailResp.CourseSubject> getSubjects() {
		return subjects;
	}

	public Long getTs() {
		return ts;
	}

	public List<AnswerScore> getResources() {
		return resources;
	}

	public Integer getPage() {
		return page;
	}

	public static class ResourceRequest {
		
		/**
		 * A primitive int, so a page that is never set is sent as 0.
		 */
		private int page;
		
		private String subjectId;
		
		private String extensionType;
		
		public void setPage(int page) {
			this.page = page;
		}
		
		public void setSubjectId(String subjectId) {
			this.subjectId = subjectId;
		}
		
		/**
		 * 资源格式Id 
		 */
		public void setExtensionType(String extensionType) {
			this.extensionType = extensionType;
		}
	}
	
}
