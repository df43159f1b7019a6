/*
 * Holds the fields sent as a maintenance reply's extension; the server reads the agreement, the
 * reason and the two sets of ratings from them.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * The extension JSON of a maintenance work-order reply (message type 1302): agree/disagree
 * with the reason's code and remarks, or the acceptance ratings (worker stars and tag codes,
 * service stars and tag codes). Fields left null are not sent.
 */
public class MaintenanceReplyPayload {

    /** "agree" or "disagree". */
    public String flag;
    public String refuseCode;
    public String remarks;
    /**
     * Star levels and tag codes are kept as strings, just as they are sent.
     */
    public String starLevel;
    public String evaluateStr;
    /**
     * The 2by fields hold the second rating set, the service one, beside the worker's starLevel
     * and evaluateStr.
     */
    public String starLevel2by;
    public String evaluateStr2by;
}
