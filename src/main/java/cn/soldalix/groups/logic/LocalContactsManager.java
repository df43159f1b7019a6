/*
 * Reads the device's contacts and turns them into a selectable, sectioned list of people with
 * 11-digit numbers. getContactsForGroup takes either every contact (group id -1) or one contact
 * group's members. getContactsByGroupId first resolves the group to contact ids and then queries
 * them in chunks. readContacts builds one entity per contact, and for contacts flagged as having
 * numbers, attachPhoneNumbers replaces them with one entity per kept number. The entities are
 * passed to IndexedListBuilder with the three section functions built in the constructor, and
 * filterContacts reuses those functions to index a search result the same way. getAllGroups lists
 * the non-deleted groups that have members.
 */
package cn.soldalix.groups.logic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.IndexedListBuilder;
import cn.soldalix.groups.utils.IndexedListBuilder.ItemLabelFunction;
import cn.soldalix.groups.utils.IndexedListBuilder.ItemLabelWithContextFunction;
import cn.soldalix.groups.utils.IndexedListBuilder.SectionKeyProvider;
import cn.soldalix.groups.utils.RichTextConverter;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class LocalContactsManager {
	/**
	 * Used for every content resolver query and for the rich-text conversion of names. It is also
	 * handed to UndefinedSectionLabeler for its string resource.
	 */
	private Context context;

	/**
	 * 通过构造函数实现上下文的传递
	 */
	public LocalContactsManager(Context context) {
		// getContactsForGroup and filterContacts share these three function instances; only the
		// last one needs the context, to read its resource string.
		this.context = context;
		this.sortKeyFunction = new ContactSortKeyFunction();
		this.sectionLabeler = new ContactNameLabeler();
		this.sectionLabelerWithContext = new UndefinedSectionLabeler(context); 
	}
	
	/**
	 * Puts Latin-initial keys before all others by prefixing them with "60", and prefixes
	 * everything else, including an empty key, with "80". For example, "ZHANG" becomes "60ZHANG",
	 * and a key starting with a Chinese character becomes "80" plus that key. The sort key must
	 * not be null; readContacts and attachPhoneNumbers always set one.
	 */
	private static class ContactSortKeyFunction implements SectionKeyProvider<ContactEntity> {
        @Override
        public String getSectionKey(ContactEntity item){
        	String key = item.getSortKey();
        	
        	 if(key.length() < 1){
             	return "80" + key;
             }
             char sectionLabel = key.charAt(0);
             if( (sectionLabel >= 'A'  && sectionLabel <= 'Z') || (sectionLabel >= 'a' && sectionLabel <= 'z')){
             	return "60" + key;
             }
             return "80" + key;
        }
    }
	
	 /**
	  * Uses "80" as the section text for every non-Latin key, so they share one section. Otherwise
	  * it returns the third character, which is the key's own first letter, so "60ZHANG" gives
	  * "Z".
	  */
	 private static class ContactNameLabeler implements ItemLabelFunction<ContactEntity>{
	        @Override
	        public String getSectionText(ContactEntity item, String sortKey){
	            String prefix = getPrefix(sortKey);
	            return "80".equals(prefix) ? prefix : getThirdChar(sortKey);
	        }
	    }
	 private static class UndefinedSectionLabeler 
	 		implements ItemLabelWithContextFunction<ContactEntity>{

		 private Context context;
		 public UndefinedSectionLabeler(Context context){
			 this.context = context;
		 }
	     @Override
	     public String getExtraSection(ContactEntity item, 
	        		String sortKey, String fragment) {
	         // Gives the catch-all "80" section the localized resource text in place of its raw
	         // prefix; Latin sections keep the fragment passed in.
	         return "80".equals(getPrefix(sortKey)) ? 
	        		context.getString(R.string.import_from_local_contacts_list_section_undefined_py) :
	        		fragment;
	     }
	 }
	 
	private SectionKeyProvider<ContactEntity> sortKeyFunction;
	private ItemLabelFunction<ContactEntity> sectionLabeler;
	private ItemLabelWithContextFunction<ContactEntity> sectionLabelerWithContext;
	/**
	 * Expects at least two characters, which every key from ContactSortKeyFunction has.
	 */
	public static String getPrefix(String s){
		return s.substring(0, 2);
	}	
	 public static String getThirdChar(String s){
	        // Index 2 exists for "60" keys, because that branch is only taken when the original
	        // key has at least one character. ContactNameLabeler returns before calling this for
	        // "80" keys.
	        char c = s.charAt(2);
	        return String.valueOf(c);
	    }
	/**
	 * 联系人比较对象
	 */
	public static class ContactEntity implements Parcelable {
		private String label;// 标签
		private String remark;// 备注
		private String extraInfo;// 可存扩展信息
		/**
		 * Holds the upper-cased display name after rich-text conversion. It is not parceled, so an
		 * entity read from a parcel has a null key until it is set again.
		 */
		private String sortKey;
		/**
		 * Not parceled; getContactsForGroup sets it to 1 for every entry it keeps.
		 */
		private int selected;// 选中为1，未选中为0
		/**
		 * For entities made by attachPhoneNumbers, this is the provider id followed by the number,
		 * not the bare provider id.
		 */
		private String contactId;// 联系人Id
		private String displayName;// 显示名称
		private String phone;// 手机号
		private String fullPinyin; // 全拼

		private Integer type;

		public ContactEntity() {
		}

		private ContactEntity(Parcel in) {
			readFromParcel(in);
		}
		
		public String getPhone(){
			return phone;
		}
		public void setSelected(int selected) {
			this.selected = selected;
		}

		/**
		 * Reads the fields in exactly the order writeToParcel writes them, so adding or moving a
		 * field means changing both methods. A null type comes back as -1, the marker written for
		 * it.
		 */
		protected void readFromParcel(Parcel in) {
			type = in.readInt();
			contactId = in.readString();
			displayName = in.readString();
			fullPinyin = in.readString();
			phone = in.readString();
			label = in.readString();
			remark = in.readString();
			extraInfo = in.readString();
			avatar = in.readString();
			groupNumber = in.readString();
		}

		public void setType(Integer type) {
			this.type = type;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getContactId() {
			return contactId;
		}

		public void setContactId(String contactId) {
			this.contactId = contactId;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public String getSortKey() {
			return sortKey;
		}

		public void setSortKey(String sortKey) {
			this.sortKey = sortKey;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public Integer getType() {
			return type;
		}

		public void setFullPinyin(String fullPinyin) {
			this.fullPinyin = fullPinyin;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			ContactEntity that = (ContactEntity) o;

			if (contactId == null || contactId.equals(that.contactId)) {
				return super.equals(o);
			}

			return false;
		}

		/**
		 * createFromParcel and newArray hand off to create and createArray.
		 */
		public static final Creator<ContactEntity> CREATOR = new Creator<ContactEntity>() {
			 public ContactEntity create(Parcel in) {
			  return new ContactEntity(in);
			 }

			 public ContactEntity[] createArray(int size) {
			  return new ContactEntity[size];
			 }

			@Override
			public ContactEntity createFromParcel(Parcel source) {
				return create(source);
			}

			@Override
			public ContactEntity[] newArray(int size) {
				return createArray(size);
			}			
		};

		public String getFullPinyin() {
			return fullPinyin;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public String getRemark() {
			return remark;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		public void setExtraInfo(String extraInfo) {
			this.extraInfo = extraInfo;
		}

		public String getExtraInfo() {
			return extraInfo;
		}

		private String avatar;// 头像
		private String groupNumber;// 来源群

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getAvatar() {
			return avatar;
		}

		/** The group the contact was picked from. */
		public void setGroupNumber(String groupNumber) {
			this.groupNumber = groupNumber;
		}

		public String getGroupNumber() {
			return groupNumber;
		}

		

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// type is an Integer, so the -1 marker is what a reader gets back in place of null.
			dest.writeInt(type == null ? -1 : type); // 用-1作为null标示
			dest.writeString(contactId);
			// A null name is written as an empty string and a non-null one is trimmed, so the copy
			// can differ from this entity.
			dest.writeString(
					displayName == null ? "" : displayName.trim());
			dest.writeString(fullPinyin == null ? "" : fullPinyin);
			// Removes inner spaces before writing, and this also rewrites this entity's own phone
			// field. A null phone stays null, while the other null strings below become empty.
			if(!StringUtils.isEmpty(phone) && phone.contains(" ")){
				phone = Utility.removeWhitespace(phone).trim();
			}
			dest.writeString(phone == null ? phone :phone.trim());
			dest.writeString(label == null ? "" : label);
			dest.writeString(remark == null ? "" : remark);
			dest.writeString(extraInfo == null ? "" : extraInfo);
			dest.writeString(avatar);
			dest.writeString(groupNumber);
		}
	}
	
	/**
	 * readContacts reads these by position: 0 is the id, 1 the display name, 2 the has-phone flag.
	 * Reordering them breaks that method.
	 */
	private static final String[] CONTACT_COLUMNS = {
        ContactsContract.Contacts._ID,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.Contacts.HAS_PHONE_NUMBER,
	};
	
	/**
	 * The contact id of each group membership row; getContactsByGroupId later looks these up as
	 * Contacts._ID.
	 */
	private static final String[] RAW_CONTACT_COLUMNS = {
        Data.CONTACT_ID
    };
	/**
	 * getAllGroups reads these by position: 0 is the id, 1 the title, 2 the member count.
	 */
	private static final String[] GROUP_COLUMNS = {
        Groups._ID,
        Groups.TITLE,
        Groups.SUMMARY_COUNT
	};
	
	 /**
	  * attachPhoneNumbers reads these by position: 0 is the contact id, 1 the number.
	  */
	 private static final String[] PHONE_COLUMNS = {
	        Phone.CONTACT_ID,
	        Phone.NUMBER,
	    };
	
	/**
	 * Id and title of one contact group from getAllGroups; the id is the value getContactsForGroup
	 * accepts.
	 */
	public static class GroupSummary{
		private long id;
		private String title;
		public long getId() {
			return this.id;
		}
		public void setId(long id) {
			this.id = id;
		}
		public void setTitle(String title){
			this.title = title;
		}
		public String getTitle(){
			return this.title;
		}
	}
	/**
	 * Returns a raw list whose first element is the section index from IndexedListBuilder,
	 * followed by the ContactEntity items. It returns an empty list when no contact has a number.
	 * Contacts whose number is in existsUsers are skipped, and every contact kept is marked
	 * selected.
	 */
	public List getContactsForGroup(long groupId, ArrayList<String> existsUsers) {
        HashMap<String, ContactEntity> contacts;

        if (groupId == -1) {
            contacts =  getAllContacts();
        } else {
            contacts =  getContactsByGroupId(groupId);
        }
        
        // A null or empty existsUsers turns off the exclusion check.
        boolean isEmpty = existsUsers == null || existsUsers.isEmpty();
        
        List<ContactEntity> temp = null;
        if (contacts != null && !contacts.isEmpty()) {
        	temp = new ArrayList<ContactEntity>();
            Iterator<Entry<String, ContactEntity>> iterator = contacts.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, ContactEntity> entry = iterator.next();
                ContactEntity value = entry.getValue();
               String phone = value.getPhone();
                if ((!isEmpty && existsUsers.contains(phone))) {
                    continue;
                }
               // Entries without a number are dropped here. readContacts leaves name-only entries
               // in place when no contact in the cursor has a number.
               if(!StringUtils.isEmpty(phone)){
            	   value.setSelected(1); // 默认选中
            	   temp.add(value);
               }
            }
            contacts.clear();
        }
		
		//语言进行排序
		List<Object> result = new ArrayList<Object>();
		if(temp != null && !temp.isEmpty()){
			// The index is built from temp and placed before the items, so callers read element 0
			// as the index and the rest as entries.
			Object indexedListRet = IndexedListBuilder.createSectionIndex(temp, 
					sortKeyFunction, 
					sectionLabeler,
					sectionLabelerWithContext, true);		
			result.add(indexedListRet);
			result.addAll(temp);
		}
		return result;
		
	}	

	/**
	 * Returns null when the query yields no rows or throws. Groups with a SUMMARY_COUNT of zero or
	 * less are left out, so the list can also come back empty.
	 */
	public List<GroupSummary> getAllGroups() {
		Cursor cursor = null;
		List<GroupSummary> result = null;
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.Groups.CONTENT_SUMMARY_URI, GROUP_COLUMNS,
					"deleted=?", new String[] { "0" }, null);

			if (cursor != null && cursor.getCount() > 0) {
				result = new ArrayList<GroupSummary>();
				while (cursor.moveToNext()) {
					GroupSummary group = new GroupSummary();
					long groupId = cursor.getLong(0);
					String title = cursor.getString(1);
					group.setId(groupId);
					group.setTitle(title);
					int countGroup = cursor.getInt(2);
					if (countGroup <= 0)
						continue;
					result.add(group);
				}
			}
		} catch (Exception e) {
			FileLogger.logError("LocalContactsManager", "getAllGroupList error",
					e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Reads every contact, ordered by display name with localized collation, and returns
	 * readContacts' map. Returns null for an empty cursor or a failed query.
	 */
	public HashMap<String, ContactEntity> getAllContacts() {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI,
					CONTACT_COLUMNS,
					null,
					null,
					ContactsContract.Contacts.DISPLAY_NAME
							+ " COLLATE LOCALIZED ASC");
			return readContacts(cursor, null);
		} catch (Exception e) {
			FileLogger.logError("LocalContactsManager", "getAllContacts error",
					e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	/**
	 * 根据组Id获取联系人列表
	 * 
	 * @param groupId
	 */
	public HashMap<String, ContactEntity> getContactsByGroupId(long groupId) {
		Cursor cursor = null;
		ArrayList<String> rawContactIdles = null;
		try {
			String sourceid = "";
			final ContentResolver resolver = context.getContentResolver();
			// Membership rows store the group's row id in data1, so this selects every membership
			// of groupId; only the contact id column is read.
			String groupMemberShip = "data1=?" + " AND " + Data.MIMETYPE
					+ "=?";
			String[] params = new String[] { String.valueOf(groupId),
					ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE };

			cursor = resolver.query(
					ContactsContract.Data.CONTENT_URI,
					RAW_CONTACT_COLUMNS,
					groupMemberShip,
					params,
					"data1 ASC");
			if (cursor != null && cursor.getCount() > 0) {
				rawContactIdles = new ArrayList<String>();
				// Each row adds one id; if a contact appears twice, it is queried twice, and the
				// result map keeps one copy.
				while (cursor.moveToNext()) {
					long RawcontactId = cursor.getLong(0);
					sourceid = String.valueOf(RawcontactId);
					rawContactIdles.add(sourceid);
				}
			}
		} catch (Exception e) {
			FileLogger.logError("LocalContactsManager",
					"getContactByGroupId error", e);
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		// Stays null when the group has no members or every lookup fails.
		HashMap<String, ContactEntity> result = null;
		if (rawContactIdles != null && !rawContactIdles.isEmpty()) {
			int size = rawContactIdles.size();
			int page = MAX_IN_CLAUSE_SIZE;
			// The number of chunks of at most MAX_IN_CLAUSE_SIZE ids; for example, 2000 ids give
			// ceil(2000 / 900) = 3 chunks.
			int pageSize = (int) Math.ceil(size / Float.parseFloat(page
					+ ""));
			String[] rawIds = rawContactIdles
					.toArray(new String[rawContactIdles.size()]);
			for (int k = 0; k < pageSize; k++) {
				cursor = null;
				int rawId = 0;
				// The last chunk takes whatever remains. With 2000 ids, chunk 2 holds 2000 - 2 *
				// 900 = 200 ids, and the other chunks hold 900 each.
				if (k == pageSize - 1) {
					rawId = size - k * page;
				} else {
					rawId = page;
				}
				StringBuilder where = new StringBuilder();
				where.append(ContactsContract.Contacts._ID);
				ContentQueries.appendInClause(rawId, where);
				String[] params = new String[rawId];
				// Copies this chunk's slice of ids, starting at k * page, as the query arguments;
				// their count matches the count given to appendInClause.
				System.arraycopy(rawIds, k * page, params, 0, rawId);

				try {
					cursor = context.getContentResolver().query(
							ContactsContract.Contacts.CONTENT_URI,
							CONTACT_COLUMNS,
							where.toString(),
							params,
							ContactsContract.Contacts.DISPLAY_NAME
									+ " COLLATE LOCALIZED ASC");
					// Each chunk goes through readContacts, which also attaches numbers. The first
					// non-null chunk becomes the result and later chunks merge into it, so a
					// failing chunk drops only its own contacts.
					HashMap<String, ContactEntity> chunk = readContacts(cursor, null);
					if (chunk != null) {
						if (result == null) {
							result = chunk;
						} else {
							result.putAll(chunk);
						}
					}
				} catch (Exception e) {
					FileLogger.logError("LocalContactsManager",
							"getContactByGroupId error", e);
				} finally {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}
			}
			rawContactIdles.clear();
		}
		return result;
	}
	
	/**
	 * Builds one entity per row, keyed by contact id. If any row's has-phone flag is positive, it
	 * returns attachPhoneNumbers' map in place of that one, which drops the name-only contacts. A
	 * null or empty cursor returns the passed map unchanged, possibly null. The cursor is closed
	 * here.
	 */
	public HashMap<String, ContactEntity> readContacts(Cursor c,
			HashMap<String, ContactEntity> hashMap) {
		if (c != null && c.getCount() > 0) {
			if (hashMap == null) {
				hashMap = new HashMap<String, ContactEntity>();
			}
			ArrayList<String> typeLabel = new ArrayList<String>();
			final int idColumnIndex = 0;
			final int displayNameColumnIndex = 1;
			final int typeColumnIndex = 2;
			while (c.moveToNext()) {
				ContactEntity entity = new ContactEntity();
				final String contactId = c.getString(idColumnIndex);
				final String displayName = c.getString(displayNameColumnIndex);
				entity.setDisplayName(displayName);
				String sortKey = null;
				// An empty name gets an empty sort key, which lands in the "80" section. Otherwise
				// the trimmed name goes through RichTextConverter, and the trimmed name is kept
				// when the converter returns null.
				if (!StringUtils.isEmpty(displayName)) {
					sortKey = displayName.trim();
					String sortKeyTemp = RichTextConverter.parseRichText(this.context, sortKey);
					sortKey = sortKeyTemp != null ? sortKeyTemp : sortKey;
				} else {
					sortKey = "";
				}
				// Upper-casing lets filterContacts compare the key directly against its
				// upper-cased query.
				entity.setSortKey(sortKey.toUpperCase());

				if (c.getInt(typeColumnIndex) > 0) {
					typeLabel.add(contactId);
				}
				entity.setContactId(contactId);
				hashMap.put(contactId, entity);
			}
			c.close();
			if (!typeLabel.isEmpty()) {
				hashMap = attachPhoneNumbers(hashMap, typeLabel);
			}
		}
		return hashMap;
	}

	/**
	 * The largest number of ids put in one IN selection; getContactsByGroupId and
	 * attachPhoneNumbers both split longer id lists into chunks of this size.
	 */
	private static final int MAX_IN_CLAUSE_SIZE = 900;

	/**
	 * Returns a new map with one entity per kept number, keyed and identified by the contact id
	 * followed by the number. Each entity copies its name and sort key from the matching contact,
	 * so contact "12" with two numbers gives two entries, each "12" plus a number. Contacts with
	 * no kept number are absent. A null or empty map, or a null or empty id list, is returned
	 * unchanged.
	 */
	public HashMap<String, ContactEntity> attachPhoneNumbers(
			HashMap<String, ContactEntity> contacts, List<String> contactIdles) {
		if (contacts == null || contacts.isEmpty()) {
			return contacts;
		}

		HashMap<String, ContactEntity> result = null;

		if (contactIdles != null && !contactIdles.isEmpty()) {
			result = new HashMap<String, ContactEntity>();
			int size = contactIdles.size();

			// Above the limit, the ids are split into sublists, and each sublist goes back through
			// this method, which then takes the single-query branch. For example, 1000 ids give
			// ceil(1000 / 900) = 2 calls, for ids 0-899 and 900-999, and their maps are merged.
			if (size > MAX_IN_CLAUSE_SIZE) {
				int page = (int) Math.ceil(size / Float.parseFloat(MAX_IN_CLAUSE_SIZE
						+ ""));
				for (int i = 0; i < page; i++) {
					List<String> nContactIdles = null;
					if (i == page - 1) {
						nContactIdles = contactIdles.subList(i
								* MAX_IN_CLAUSE_SIZE, size);
					} else {
						nContactIdles = contactIdles.subList(i * MAX_IN_CLAUSE_SIZE,
								(i + 1) * MAX_IN_CLAUSE_SIZE);
					}
					result.putAll(attachPhoneNumbers(contacts, nContactIdles));
				}
			} else {
				StringBuilder where = new StringBuilder();
				where.append(Phone.CONTACT_ID);
				ContentQueries.appendInClause(size, where);
				String[] parameters = contactIdles
						.toArray(new String[size]);
				Cursor c = null;
				try {
					c = context.getContentResolver().query(
							Phone.CONTENT_URI,
							PHONE_COLUMNS,
							where.toString(),
							parameters,
							null);
					if (c != null) {
						final int idColumnIndex = 0;
						final int phoneColumnIndex = 1;
						while (c.moveToNext()) {
							String contactId = c.getString(idColumnIndex);
							String phone = c.getString(phoneColumnIndex);
							// Spaces are removed, the result goes through
							// Utility.extractPhoneNumber, and only values exactly 11 characters
							// long are kept.
							if(phone.contains(" ")){
								phone = Utility.removeWhitespace(phone).trim();
							}
							phone = Utility.extractPhoneNumber(phone);
							if (phone == null || phone.length() != 11
									|| StringUtils.isEmpty(phone)) {
								continue;
							}
							// A number whose contact is not in the map produces no entry.
							if (!contacts.containsKey(contactId)) {
								 continue;
							 }
								

							ContactEntity contact = contacts.get(contactId);

							ContactEntity entity = new ContactEntity();
							// The same number listed twice under one contact yields a single
							// entry, because the key repeats.
							String key = contactId + phone;
							entity.setContactId(key);
							entity.setPhone(phone);
							entity.setSortKey(contact.getSortKey());
							entity.setDisplayName(contact.getDisplayName());

							result.put(key, entity);
						}
					}
				} catch (Exception e) {
					// After a failed query, the result holds only what was read before the
					// failure, and it still replaces the input map.
					FileLogger.logError("LocalContactsManager",
							"getPhoneNumbers error", e);
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}
			// 每个号码一条记录, 替换原联系人表
			contacts = result;
		}

		return contacts;
	}
	
	/**
	 * Keeps the ContactEntity items whose sort key, upper-cased display name or number contains
	 * the upper-cased match. Other objects, such as the index at the head of a list from
	 * getContactsForGroup, are skipped. Returns the input unchanged for an empty match or list,
	 * and null when nothing matches. Otherwise it returns a fresh index followed by the matches,
	 * the same shape getContactsForGroup returns.
	 */
	public List filterContacts(List contacts, String match){
		if(StringUtils.isEmpty(match) || 
				contacts == null || 
				contacts.isEmpty()){
			return contacts;
		}
		match = match.toUpperCase();
		List<ContactEntity> matchList = new ArrayList<ContactEntity>();
		for(Object temp : contacts){
			if(!(temp instanceof ContactEntity)){
				continue;
			}
			ContactEntity entity = (ContactEntity)temp;
			String sortKey = entity.getSortKey();
			// The first of the three checks that matches moves on to the next item, so each entity
			// is added at most once.
			if(sortKey != null && sortKey.contains(match)){
				matchList.add(entity);
				continue;
			}
			String displayName = entity.getDisplayName();
			if(displayName != null && displayName.toUpperCase().contains(match)){
				matchList.add(entity);
				continue;
			}
			String phone = entity.getPhone();
			if(!StringUtils.isEmpty(phone) && phone.contains(match)){
				matchList.add(entity);
				continue;
			}
		}
		if(matchList.isEmpty()){
			return null;
		}
		List<Object> result = new ArrayList<Object>();
		Object indexedListRet = IndexedListBuilder.createSectionIndex(matchList, 
				sortKeyFunction, 
				sectionLabeler,
				sectionLabelerWithContext, true);				
		result.add(indexedListRet);
		result.addAll(matchList);
		return result;
	}
}
