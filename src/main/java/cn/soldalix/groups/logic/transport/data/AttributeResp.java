/*
 * Read-only response holding a ts value and a list of Attribute2 entries, each a name, value and
 * type string exposed through getters with no setters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 作业和考试返回信息对象 
 *
 */
public class AttributeResp extends BaseResp {
	
	private Long ts;
	
	private List<Attribute2> datas;
	
	public Long getTs() {
		return ts;
	}



	public List<Attribute2> getDatas() {
		return datas;
	}


	public class Attribute2 {
		private String name;
		
		private String value;
		
		private String type;

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public String getType() {
			return type;
		}
		
	}

	
}
