/*
 * Holds the JSON body for putting assets into storage or lending them, as public fields that are
 * set directly.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The JSON of assets put into storage or lent (assets app): the goods' category and its parent,
 * fixed ("1") or consumable ("2") asset type, serial number and model (fixed assets, one each)
 * or the amount, who entered it and for which group; or, for a loan, the inventory ids lent.
 */
public class StorageGoods {

    public String type;
    public String groupId;
    public String asseType;
    public String fromUserId;
    public Long categoryId;
    public String categoryName;
    /** Name of the category's parent. */
    public String pName;
    public String serialNumber;
    public String modelName;
    /**
     * Primitive, so an unset amount is serialized as 0 rather than being left out.
     */
    public int applyAmount;
    public List<Long> inventoryIds;
}
