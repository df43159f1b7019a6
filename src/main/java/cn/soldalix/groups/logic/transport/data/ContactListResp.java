/*
 * Contact list payload grouping metadata, contacts, group relations and the group list in clients;
 * every field is public, and the accessors only read or replace whole lists.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ContactListResp  {
	public List<MetaData> metaDatas;
	public List<Contact> contacts;
	public List<GroupRelationInfo> relations;
	/**筷信， grouplist接口*/
	public List<GroupInfo> clients;

	public ContactListResp() {
	}

	public List<Contact> getContacts() {
		return contacts;
	}

	public void setClients(List<GroupInfo> clients) {
		this.clients = clients;
	}

	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}

}
