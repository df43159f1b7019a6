/*
 * Holds usage figures for one client and project, each as a boxed Long, along with the ids of
 * related records. Values come in through parse or setters and go out through toJson, toJson21 or
 * serialize. The figures are read through getters, while the second group of ids has setters only.
 * clone produces an independent copy.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

/**
 *  使用发送统计
 *
 */
public class UsageStatistics implements Cloneable {

    /**
     * id and the figure fields are boxed Longs, so each reads null when unset or absent from the
     * JSON. Before summing or displaying them, check for null, for example treating null as 0
     * explicitly.
     */
    private Long id;

    private Long clientId;      // 客户Id

    private String clientName;  // 客户名称

    private Long projectId;     // 归属项目Id

    private String projectName; // 归属项目名称

    private Long enteringAccount;
    
    private Long collectStudentReview; // 收集学生评语数

    private Long collectClassReview; // 收集班级评语数

    private Long openWebsite; // 开放学校网站数

    private Long collectVScreen;

    private Long collectMaterial;    // 收集素材数

    private Long collectHistoryScore;// 收集历史成绩数

    private Long vscreenWiring;

    private Long vscreenInstall;

    private Long vcardPrinting;     // V卡打印数

    private Long teachResource;     // 提供教学资源条数

    private Long teachExercises;    // 教学练习条数

    private Long readingResource;   // 阅读资源条数

    private Long classificationReading; // 分级阅读条数

    private Long teacherTraining;       // 教师培训次数

    /**
     * Returns null, after printing the stack trace, when the text is not valid JSON for this
     * shape. A field missing from the JSON stays null.
     */
    public static UsageStatistics parse(String response) {
        UsageStatistics d = null;
        try {
            d = GsonUtil.getGson().fromJson(response, UsageStatistics.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Serializes through GsonUtil and returns null after printing the stack trace on failure.
     * toJson21 and serialize instead let the exception propagate.
     */
    public String toJson() {
        String json = null;
        try {
            json = GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientName() {
        return clientName;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * Object.clone copies the fields shallowly, but every field is an immutable Long or String, so
     * the copy shares no mutable state with the original. Because the class implements Cloneable,
     * the declared CloneNotSupportedException is never thrown here, though callers still have to
     * catch or declare it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getProjectName() {
        return projectName;
    }

    /**
     * Each setter in this run overwrites one figure. Passing null clears it, and a cleared figure
     * is left out of default Gson output.
     */
    public void setEnteringAccount(Long enteringAccount) {
        this.enteringAccount = enteringAccount;
    }

    public Long getEnteringAccount() {
        return enteringAccount;
    }

    public void setCollectStudentReview(Long collectStudentReview) {
        this.collectStudentReview = collectStudentReview;
    }

    public Long getCollectStudentReview() {
        return collectStudentReview;
    }

    public void setCollectClassReview(Long collectClassReview) {
        this.collectClassReview = collectClassReview;
    }

    public Long getCollectClassReview() {
        return collectClassReview;
    }

    public void setOpenWebsite(Long openWebsite) {
        this.openWebsite = openWebsite;
    }

    public Long getOpenWebsite() {
        return openWebsite;
    }

    public void setCollectVScreen(Long collectVScreen) {
        this.collectVScreen = collectVScreen;
    }

    public Long getCollectVScreen() {
        return collectVScreen;
    }

    public void setCollectMaterial(Long collectMaterial) {
        this.collectMaterial = collectMaterial;
    }

    public Long getCollectMaterial() {
        return collectMaterial;
    }

    public void setCollectHistoryScore(Long collectHistoryScore) {
        this.collectHistoryScore = collectHistoryScore;
    }

    public Long getCollectHistoryScore() {
        return collectHistoryScore;
    }

    public void setVscreenWiring(Long vscreenWiring) {
        this.vscreenWiring = vscreenWiring;
    }

    public Long getVscreenWiring() {
        return vscreenWiring;
    }

    public void setVscreenInstall(Long vscreenInstall) {
        this.vscreenInstall = vscreenInstall;
    }

    public Long getVscreenInstall() {
        return vscreenInstall;
    }

    public void setVcardPrinting(Long vcardPrinting) {
        this.vcardPrinting = vcardPrinting;
    }

    public Long getVcardPrinting() {
        return vcardPrinting;
    }

    public void setTeachResource(Long teachResource) {
        this.teachResource = teachResource;
    }

    public Long getClientId() {
        return clientId;
    }

    public void setTeachExercises(Long teachExercises) {
        this.teachExercises = teachExercises;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setReadingResource(Long readingResource) {
        this.readingResource = readingResource;
    }

    public Long getTeachResource() {
        return teachResource;
    }

    public void setClassificationReading(Long classificationReading) {
        this.classificationReading = classificationReading;
    }

    public Long getTeachExercises() {
        return teachExercises;
    }

    public void setTeacherTraining(Long teacherTraining) {
        this.teacherTraining = teacherTraining;
    }

    public Long getReadingResource() {
        return readingResource;
    }

    public Long getClassificationReading() {
        return classificationReading;
    }

    public Long getTeacherTraining() {
        return teacherTraining;
    }

    /**
     * These record ids have setters only and leave the object only through serialization. With
     * toJson21 or serialize, which use a default Gson, any id that stays null is left out of the
     * output.
     */
    private Long accountId;
    private Long bookColumnId;
    private Long classEvaluateId;
    private Long classificationReadingId;
    private Long evaluateId;
    private Long readingResourceId;
    private Long teachExercisesId;
    private Long teachResourceId;
    private Long teacherTrainingId;
    private Long vsInstallId;
    private Long vsLineId;
    private Long vsPrintId;
    private Long webSiteId;

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public void setBookColumnId(Long bookColumnId) {
        this.bookColumnId = bookColumnId;
    }

    public void setClassEvaluateId(Long classEvaluateId) {
        this.classEvaluateId = classEvaluateId;
    }

    public void setClassificationReadingId(Long classificationReadingId) {
        this.classificationReadingId = classificationReadingId;
    }

    public void setEvaluateId(Long evaluateId) {
        this.evaluateId = evaluateId;
    }

    public void setReadingResourceId(Long readingResourceId) {
        this.readingResourceId = readingResourceId;
    }

    public void setTeachExercisesId(Long teachExercisesId) {
        this.teachExercisesId = teachExercisesId;
    }

    public void setTeachResourceId(Long teachResourceId) {
        this.teachResourceId = teachResourceId;
    }

    public void setTeacherTrainingId(Long teacherTrainingId) {
        this.teacherTrainingId = teacherTrainingId;
    }

    public void setVsInstallId(Long vsInstallId) {
        this.vsInstallId = vsInstallId;
    }

    public void setVsLineId(Long vsLineId) {
        this.vsLineId = vsLineId;
    }

    public void setVsPrintId(Long vsPrintId) {
        this.vsPrintId = vsPrintId;
    }

    public void setWebSiteId(Long webSiteId) {
        this.webSiteId = webSiteId;
    }
    /**
     * Builds a new default Gson on each call, so the output can differ from toJson if GsonUtil's
     * instance is configured differently. Exceptions reach the caller.
     */
    public String toJson21() {
        return new com.google.gson.Gson().toJson(this);
    }
    /**
     * Produces the same output as toJson21, through the same kind of new default Gson.
     */
    public String serialize() {
        return new com.google.gson.Gson().toJson(this);
    }
}
