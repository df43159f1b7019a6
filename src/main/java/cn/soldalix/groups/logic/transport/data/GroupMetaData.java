/*
 * Bundles a list of group relations with a list of metadata entries; both are filled by setters,
 * and nothing in this class reads them.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class GroupMetaData {
	public void setRelations(List<GroupRelationInfo> relations) {
		this.relations = relations;
	}

	public void setMetaDatas(List<MetaData> metaDatas) {
		this.metaDatas = metaDatas;
	}

	private List<GroupRelationInfo> relations;

	private List<MetaData> metaDatas;

}
