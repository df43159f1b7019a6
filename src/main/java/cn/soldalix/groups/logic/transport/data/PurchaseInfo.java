/*
 * Holds a purchase date together with the purchased components and products as contract product
 * lists.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 已购买信息
 */
public class PurchaseInfo {

    public List<ContractDetail.ContractProduct> components;
    public List<ContractDetail.ContractProduct> products;
    public String purchaseDate;
}
