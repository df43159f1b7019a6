/*
 * One type serves both as the request and the reply for creating a school in the class tree.
 * areaId, name and category are set before sending, and id, name and type are read from the reply;
 * areaId and category have no getter.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A school created in the class tree: its area, name and category code as sent, and the id,
 * name and type of the group the server made.
 */
public class ClassTreeInfo {

    /**
     * Null until the server's reply fills it.
     */
    private Long id;

    private Long areaId;

    private String name;

    private String category;

    private String type;

    public Long getId() {
        return id;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }
}
