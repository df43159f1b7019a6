package cn.soldalix.groups.logic.transport.data;

/**
 * TODO
 */
public class CrmContractResp extends BaseResp {

    public static class ContractItem {

    private String backAmount;
    private String content;
    private String extension;
    private String id;
    private String name;
    private String number;
    private String totalAmount;

    public String getBackAmount() {
        return backAmount;
    }

    public String getContent() {
        return content;
    }

    public String getExtension() {
        return extension;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getTotalAmount() {
        return totalAmount;
    }
    // OTHER #id [[None, 'contract.id = contractId;']]
    // OTHER #name [[None, 'contract.name = string;']]
    // OTHER #extension [[None, 'contract.extension = getString(R.string.crm_totalAmout,double1);']]
    public static CrmContractResp parse(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, CrmContractResp.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
}
}
