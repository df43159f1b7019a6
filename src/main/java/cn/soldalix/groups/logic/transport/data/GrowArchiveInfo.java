/*
 * Response holding one growth archive and its history entries. baseInfo and the history items stay
 * untyped Objects, and no field has an accessor.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

@SuppressWarnings("unused")
public class GrowArchiveInfo extends BaseResp {

    private GrowArchive growArchives;

    private List<Object> historys;

    public static class GrowArchive {

        private Long id;

        private String title;

        private String season;

        private String year;

        private String startTime;
        private String endTime;

        private Integer isOpen;

        private Integer isEdit;

        private List<Object> baseInfo;
    }
}
