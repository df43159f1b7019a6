/*
 * Holds assets from the server as models, each with its inventory list. An inventory entry is also
 * a list row: getItemType hands its itemType to the multi-type adapter, so header rows and asset
 * rows share one list and one type.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Assets grouped by model or category (asset borrowing and scrapping screens): each group's
 * name and its inventory items. The screens list them as rows under header rows (itemType 1,
 * the group's name in asseParentName).
 */
public class BorrowList extends BaseResp {

    public List<BorrowModel> modelNames;

    /** A model (or category) of assets and its inventory. */
    public static class BorrowModel {
        public String modelName;
        public String categoryName;
        public List<BorrowInventory> inventorys;

        /** One asset in stock, or a header row (itemType 1) of the list. */
        public static class BorrowInventory implements MultiItemEntity {
            /**
             * Boxed, so a header row built without an id keeps null here.
             */
            public Long id;
            /** 1 for a header row. */
            public int itemType;
            public String asseName;
            public String asseParentName;
            public String modelName;
            public String serialNumber;
            /**
             * Stock counts as ints, so a reply without them leaves 0 rather than null.
             */
            public int currentNumber;
            public int totalNumber;
            /** How many the user entered for this asset. */
            public int count;

            /**
             * Returns the stored type as is, so any value other than 1 is drawn as an asset row;
             * deserialized entries without the key get 0.
             */
            @Override
            public int getItemType() {
                return itemType;
            }
        }
    }
}
