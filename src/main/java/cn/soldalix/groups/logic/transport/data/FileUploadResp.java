package cn.soldalix.groups.logic.transport.data;

/**
 * The answer to a log file upload.
 */
public class FileUploadResp extends BaseResp {


}
