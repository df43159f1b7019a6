/*
 * Describes one client's address change: the products, ReturnReason id and name pairs, and the old
 * and new addresses, all as public fields.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ClientAddressChange {

    public Long clientId;

    public String clientName;

    public List<ContractDetail.ContractProduct> products;

    public List<ReturnReason> reasons;

    public DeliveryResp.Express oldAddress;

    public DeliveryResp.Express newAddress;

    public static class ReturnReason {
        public Long id;

        public String name;

    }
}
