/*
 * Holds a message template as public fields, with the whole template message nested as a Message
 * object.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A message template of one message type (appType): its title, icon (logo) and the message it
 * fills in. Type "1" marks a template nobody may edit; status "d" sent back deletes it.
 */
public class Template {
    public String id;
    public String type;
    public String userId;
    public String appType;
    public String groupId;
    public String status;
    public String title;
    public String logo;
    public Message message;
}
