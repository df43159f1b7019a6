/*
 * Wraps one monthly plan, holding goals and counts for a month plus its projects, and turns it
 * into JSON with the shared Gson, returning null if that throws. There is no parse method, and the
 * wrapper's plan has a setter but no getter.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

public class MonthlyPlanResp {

    private MonthlyPlan plan;

    public String toJson() {
        String result = null;
        try {
            Gson gson = GsonUtil.getGson();
            result = gson.toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setPlan(MonthlyPlan plan) {
        this.plan = plan;
    }

    /**
     * All fields are public and boxed, so unset values stay null. projects, operationalCount and
     * signAgentCount have no setters and are assigned directly.
     */
    public static class MonthlyPlan {

        public List<ProjectResp.ProjectInfo> projects;

        /**
         * Amounts are Floats, which hold about seven significant digits, so for example 12345678.9
         * is stored as 12345679.
         */
        public Float goalAmount;

        public Integer signProjectCount;

        public Float backpayAmount;

        public Integer addClientCount;

        public Integer addAgentCount;

        public Integer visitClientCount;

        public Integer visitAgentCount;

        public Integer deployCount;

        public Integer operationalCount;

        public Integer signAgentCount;

        /**
         * The month is a plain string, and no format is checked here.
         */
        public String month;

        public void setGoalAmount(Float goalAmount) {
            this.goalAmount = goalAmount;
        }

        public void setSignProjectCount(Integer signProjectCount) {
            this.signProjectCount = signProjectCount;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public void setBackpayAmount(Float backpayAmount) {
            this.backpayAmount = backpayAmount;
        }

        public void setAddClientCount(Integer addClientCount) {
            this.addClientCount = addClientCount;
        }

        public void setAddAgentCount(Integer addAgentCount) {
            this.addAgentCount = addAgentCount;
        }

        public void setVisitClientCount(Integer visitClientCount) {
            this.visitClientCount = visitClientCount;
        }

        public void setVisitAgentCount(Integer visitAgentCount) {
            this.visitAgentCount = visitAgentCount;
        }

        public void setDeployCount(Integer deployCount) {
            this.deployCount = deployCount;
        }
    }
}
