/*
 * Response body with a list of Resource entries, reachable both as the public datas field and
 * through getDatas. A Resource holds a named value with title, extension, type, selection flag and
 * modify time, plus location fields. name, type and isSelect are public and can be written
 * directly, while the other fields are read through getters only.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ResourceListResp extends BaseResp{

	public static class Resource {
		private Long id;
		public String name;
		private String value;
		private String title;
		private String extension;
		public Integer isSelect;
		public String type;
		private String modifyTime;
		/** Where a sign-in record was made: coordinates as text, address and time. */
		private String latitude;
		private String longitude;
		private String address;
		private String createTime;

		public String getLatitude() {
			return latitude;
		}

		public String getLongitude() {
			return longitude;
		}

		public String getAddress() {
			return address;
		}

		public String getCreateTime() {
			return createTime;
		}

		public Long getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getTitle() {
			return title;
		}
		public String getExtension() {
			return extension;
		}
		public String getValue() {
			return value;
		}
		public String getModifyTime() {
			return modifyTime;
		}
	}

	public List<Resource> datas;
	public List<Resource> getDatas() {
		return datas;
	}

}
