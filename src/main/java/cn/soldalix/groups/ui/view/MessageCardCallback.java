package cn.soldalix.groups.ui.view;

import java.util.ArrayList;

/**
 * What a message card asks of the screen that shows it beyond its own views: the links and phone
 * numbers tapped in its text, and the hand-over of an approval step to other people.
 */
public interface MessageCardCallback {

    /** A web link in the card's text was tapped. */
    void onUrlClick(String url);

    /** A phone number in the card's text was tapped. */
    void onPhoneClick(String phone);

    /**
     * The approver of step {@code slotId} of approval {@code approvalId} hands it over; the screen
     * lets the user pick who takes it ({@code userIds} are the people already on it).
     */
    void onApprovalTransfer(String approvalId, String slotId, ArrayList<String> userIds);
}
