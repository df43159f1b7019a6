package cn.soldalix.groups.logic.transport.data;

/**
 * TODO
 */
public class FileUploadResp extends BaseResp {


}
