package cn.soldalix.groups.logic;

import android.support.annotation.Keep;

import cn.soldalix.groups.logic.transport.ServerUrls;

/**
 * 常量定义.
 */
@Keep
public interface Constants {

    /**
     * Avatar output size in pixels; 640 by 640 keeps avatars square.
     */
    int AVATAR_OUT_WIDTH = 640;
    int AVATAR_OUT_HEIGHT = 640;
    
	// 关于前缀 自动推送
	String CODE_AUTOMATIC_PUSH = "101";

    // 分页查询的一页数量
    int PAGE_COUNT = 20;

    // 默认星级数
    int DEFAULT_STAR_NUMBER = 5;

    // 群消息是否是私信
    String MESSAGE_IS_PRIVATE = "1";

    interface Marker2 {
    }

    /**
     * 启用标记.
     */
    interface EnableFlag {
        Integer ENABLED = 1;
        Integer DISABLED = 0;
    }

    /**
     * 页面模式.
     */
    /** Yes/no flags as the server sends them (1 yes, 0 no). */
    interface YesNoFlag {
        Integer YES = 1;
        Integer NO = 0;
        Integer ENABLED = YES;
        Integer DISABLED = NO;
    }

    interface Flag {
        Integer YES = YesNoFlag.YES;
        Integer NO = YesNoFlag.NO;
        Integer ENABLED = YesNoFlag.YES;
    }

    interface State {
        Integer ON = ToggleState.ON;
        Integer OFF = ToggleState.OFF;
    }

    /** An option marked as the right answer. */
    interface AnswerFlag {
        Integer RIGHT = 1;
    }

    /**
     * Flags of the find page and the traffic (report-in) settings: yes/no, the default of the
     * "show find page" setting, an allowed and an unconfirmed status, and the role type that
     * has no member list.
     */
    interface FindInterfaceFlags {
        Integer YES = YesNoFlag.YES;
        Integer NO = YesNoFlag.NO;
        Integer ENABLED = YesNoFlag.YES;
        Integer flag = YesNoFlag.YES;
        Integer ALLOWED = YesNoFlag.YES;
        Integer UNCONFIRMED = 0;
        Integer WITHOUT_MEMBERS = 0;
    }

    interface PageMode {
        Integer FIRST = 1;
        Integer SECOND = 2;
    }
	
    /** Sex values as the server sends them (1 male, 2 female), as the band screens read them. */
    interface Gender {
        Integer MALE = 1;
        Integer FEMALE = 2;
    }

    /** The isSelect flag of a checkable setting (subjects of a grade setting). */
    interface CheckState {
        int UNCHECKED = 0;
        int CHECKED = 1;
    }

    /** The two teams of a live class's score mode; the score maps are keyed by these. */
    interface TeamType {
        int RED = 1;
        int GREEN = 2;
    }

    interface ToggleState {
        Integer OFF = 0;
        Integer ON = 1;
    }

    interface SyncState {
        Integer IDLE = 0;
        Integer ACTIVE = 1;
        Integer CLOSED = 2;
    }

    /** Where a group app comes from: built into the platform (1) or added by the school (0). */
    interface AppSource {
        Integer ADDED = 0;
        Integer BUILT_IN = 1;
    }

    /** How a contact card was reached; DEFAULT when opened without a particular source. */
    interface ContactSource {
        Integer DEFAULT = 0;
    }

    /** Whether a list reply has more pages to load (1) or not (0). */
    interface LoadFlag {
        Integer NONE = 0;
        Integer MORE = 1;
    }

    //裁剪 封面的比例
    int SHOW_COVER_PAGE_ASPECT_X = 16;
    int SHOW_COVER_PAGE_ASPECT_Y = 10;

    /**
     * Crop ratio is 64:45, so it differs from the display ratio above; a width of 640 crops to a
     * height of 450.
     */
    int CROP_COVER_PAGE_ASPECT_X = 64;
    int CROP_COVER_PAGE_ASPECT_Y = 45;

    /*作业模板在列表中的显示 图片高度的比例*/
    float COMMEND_TEMPLATE_HEIGHT_SCALE = 0.60F;

    String MESSAGE_REDO = "redo";
    /**
     * Evaluated once, when the interface is first initialized, so later changes in ServerUrls are
     * not seen here.
     */
    String PRAXIS_CLASS_PATH = ServerUrls.getPraxisCssUrl();

    //我的联系人当中含有官方 或者系统公告的时候 ，userId =0
    String CONTACT_STUFF_USER_ID = "0";
    //我的联系人当中含有官方 或者系统公告的时候 ，avatar
    String CONTACT_STUFF_USER_AVATAR = "f0dbvdof0rnrbhjffb23qif6";
}
