/*
 * Builds and enqueues the terminal-management server calls for screens, road gates, lockers,
 * cards, boxes, POS units, pads and places. Most methods create a Request with a fixed numeric id
 * and send it, with the TerminalServer call and the caller's listener, through the private
 * enqueueCall. That method also passes this instance to the shared HTTP engine. The remaining
 * methods use an overload that takes the id and a cache key directly: only getVRoadGateList and
 * getVSModeList build a key, from the current user id, the id and their parameters, and the rest
 * pass null. A few methods attach an extra value to the Request that is never sent to the server.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.TerminalServer;
import cn.soldalix.groups.logic.transport.data.CardData;
import cn.soldalix.groups.logic.transport.data.CardHolder;
import cn.soldalix.groups.logic.transport.data.CategoryListResp;
import cn.soldalix.groups.logic.transport.data.ConsumeSetsResp;
import cn.soldalix.groups.logic.transport.data.ModeListReq;
import cn.soldalix.groups.logic.transport.data.RoadGateResp;
import cn.soldalix.groups.logic.transport.data.TerminalResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxAllotsResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxsResp;
import cn.soldalix.groups.logic.transport.data.VPadSpaceResp;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.logic.transport.data.VisualResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class TerminalRequests extends ServiceRequestBase {

    /**
     * Built once in the constructor by createServer and shared by every request method.
     */
    private TerminalServer terminalServer;

    public TerminalRequests(Context context) {
        super(context);
        terminalServer = createServer(TerminalServer.class);
    }

    /**
     * Id 17152; the user id is sent unchanged. The listener gets the reply tagged with this id.
     */
    public void getVScreenSpaces(String user_id, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(17152);
        enqueueCall(terminalServer.getVScreenSpaces(user_id), request, responseListener);
    }

    /**
     * Nothing is sent when the current user id is empty, and the listener is never called.
     * Otherwise the cache key is built from the user id, "18177" and place_id, so the key changes
     * with the user and the place.
     */
    public void getVRoadGateList(String place_id, Response.ResponseListener listener){
        final String userId = UserInfo.getInstance().getUserId();
        if (!StringUtils.isEmpty(userId)) {
            enqueueCall(terminalServer.getVRoadGateList(place_id), 18177, buildCacheKey(userId, Integer.toString(18177), place_id), listener);
        }
    }

    /**
     * The gate writes 18178 to 18181 pass null in the cache-key position. Unlike getVRoadGateList,
     * they do not check the user id.
     */
    public void bindVRoadGate(RoadGateResp roadGateResp, Response.ResponseListener listener){
        enqueueCall(terminalServer.bindVRoadGate(roadGateResp), 18178, null, listener );
    }

    public void modifyBindVRoadGate(RoadGateResp roadGateResp, Response.ResponseListener listener){
        enqueueCall(terminalServer.modifyBindVRoadGate(roadGateResp), 18179, null, listener );
    }

    public void unBindVRoadGate(RoadGateResp roadGateResp, Response.ResponseListener listener){
        enqueueCall(terminalServer.unBindVRoadGate(roadGateResp), 18180, null, listener );
    }

    public void deleteVRoadGate(String place_id, Response.ResponseListener listener){
        enqueueCall(terminalServer.delVRoadGate(place_id), 18181, null, listener );
    }


    /**
     * Id 17162. Space, category and user type go to the server as given, including nulls.
     */
    public void getVScreenTempleSets(Long space_id, Long category_id, String user_type, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(17162);
        enqueueCall(terminalServer.getVScreenTempleSets(space_id, category_id, user_type), request, listener);
    }

    /**
     * Id 17155 reads the category sets for one screen within a space.
     */
    public void getVScreenCategorySets(Long screen_id, Long space_id, Response.ResponseListener l){
        Request request = new Request();
        request.setRequestId(17155);
        enqueueCall(terminalServer.getVScreenCategorySets(screen_id, space_id), request, l);

    }

    /**
     * The category-set, template-set and app updates all take a VScreenCategorySetsResp. They
     * differ only in server call and id: 17159, 17163 and 17160.
     */
    public void modifyVScreenCategorySets(VScreenCategorySetsResp vsets, Response.ResponseListener l){
        Request request = new Request();
        request.setRequestId(17159);
        enqueueCall(terminalServer.modifyVScreenCategorySets(vsets), request, l);
    }

    public void modifyVScreenTempleSets(VScreenCategorySetsResp vsets, Response.ResponseListener l){
        Request request = new Request();
        request.setRequestId(17163);
        enqueueCall(terminalServer.modifyVScreenTempleSets(vsets), request, l);
    }
    public void modifyVScreenApp(VScreenCategorySetsResp vsets, Response.ResponseListener l){
        Request request = new Request();
        request.setRequestId(17160);
        enqueueCall(terminalServer.modifyVScreenApp(vsets), request, l);
    }

    /**
     * Id 17157 lists the categories for a place.
     */
    public void getVScreenCategories(String place_id, Response.ResponseListener l){
        Request request = new Request();
        request.setRequestId(17157);
        enqueueCall(terminalServer.getVScreenCategories(place_id), request, l);
    }

    /**
     * user_id is not sent to the server. It is only stored as the Request data, so the listener
     * can read it back from the request info, as TeacherRequests.onResponse does with its own
     * data.
     */
    public void modifyVScreenType(Object user_id, CategoryListResp resp, Response.ResponseListener l){
        Request request = new Request();
        request.setData(user_id);
        request.setRequestId(17158);
        enqueueCall(terminalServer.modifyVScreenType(resp), request, l);
    }

    /**
     * Id 17156 sends the whole TerminalResp as given.
     */
    public void editVScreen(TerminalResp resp, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(17156);
        enqueueCall(terminalServer.editVScreen(resp), request, responseListener);
    }

    /**
     * Reads the allotments of one locker under 17412. allotVLocker below writes them under 17413.
     */
    public void getVLockerBoxAllot(Long vLocker_id, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(17412);
        enqueueCall(terminalServer.getVLockerBoxAllot(vLocker_id), request, listener);
    }

    public void allotVLocker(VLockerBoxAllotsResp resp, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(17413);
        enqueueCall(terminalServer.allotVLockerToUser(resp), request, listener);
    }

    /**
     * Query and empty-setting use the id-and-key overload with no cache key, ids 17415 and 17417.
     */
    public void queryVLocker(String user_id, Response.ResponseListener listener){
        enqueueCall(terminalServer.queryVLocker(user_id), 17415, null, listener);
    }

    public void setVLockerEmpty(VLockerBoxAllotsResp resp, Response.ResponseListener listener){
        enqueueCall(terminalServer.setVLockerEmpty(resp), 17417, null, listener);
    }

    /**
     * The server call takes a list, so the single box is placed in a new one-element list inside a
     * fresh VLockerBoxsResp. The caller's Box object goes in directly, not as a copy.
     */
    public void addVLockerBox(VLockerBoxsResp.Box boxs, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(17411);
        VLockerBoxsResp resp = new VLockerBoxsResp();
        List<VLockerBoxsResp.Box> list = new ArrayList<>();
        list.add(boxs);
        resp.setBoxs(list);
        enqueueCall(terminalServer.addVLocker(resp), request, listener);
    }

    /**
     * Unlike addVLockerBox, the caller supplies the full VLockerBoxsResp. It is sent as is with no
     * cache key under 17419; setEquipmentType follows under 17418.
     */
    public void modifyVLocker(VLockerBoxsResp resp, Response.ResponseListener listener){
        enqueueCall(terminalServer.modifyVLocker(resp), 17419, null, listener );
    }

    public void setEquipmentType(VLockerBoxAllotsResp resp, Response.ResponseListener listener){
        enqueueCall(terminalServer.setEquipmentType(resp), 17418, null, listener );
    }

    /**
     * Visualization settings are read under 17164 and saved under 17165 by saveVisualize.
     */
    public void getVisualize(String user_id, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(17164);
        enqueueCall(terminalServer.getVisualize(user_id), request, listener);
    }

    public void saveVisualize(VisualResp resp, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(17165);
        enqueueCall(terminalServer.saveVisualize(resp), request, listener);
    }

    /**
     * Consumption settings are read under 16643 and updated under 16644.
     */
    public void getConsumeSettings(String userId, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(16643);
        enqueueCall(terminalServer.getConsumeSettings(userId), request, listener);
    }

    public void updateConsumeSettings(ConsumeSetsResp resp, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(16644);
        enqueueCall(terminalServer.modifyConsumeSettings(resp), request, listener);
    }


    /**
     * Answer cards are listed under 16897 and bound under 16898.
     */
    public void getAnswerCardList(String user_id, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(16897);
        enqueueCall(terminalServer.getAnswerCardList(user_id), request, listener);
    }

    public void bindAnswerCard(CardData resp, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(16898);
        enqueueCall(terminalServer.bindAnswerCard(resp), request, listener);
    }

    /**
     * Sends CardData to delCard, the same server method deleteCard calls with a CardHolder.
     */
    public void deleteAnswerCard(CardData resp, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(16643);
        enqueueCall(terminalServer.delCard(resp), request, listener);
    }

    /**
     * Id 16388 lists the boxes of a place.
     */
    public void getVBoxList(String place_id, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(16388);
        enqueueCall(terminalServer.getVBoxList(place_id), request, listener);
    }

    /**
     * Wraps the info in a new TerminalResp with only vBox set; the POS methods set vPos on the
     * same type instead.
     */
    public void addVBox(TerminalResp.TerminalInfo vBox, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(16385);

        TerminalResp data = new TerminalResp();
        data.vBox = vBox;

        enqueueCall(terminalServer.addBox(data), r, l);
    }

    public void modifyVBox(TerminalResp.TerminalInfo vBox, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(16386);
        TerminalResp data = new TerminalResp();
        data.vBox = vBox;
        enqueueCall(terminalServer.modifyBox(data), r, l);
    }

    /**
     * Only the id is known here, so a TerminalInfo is built from vBoxId alone for the delete.
     */
    public void deleteVBox(Long vBoxId, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(16387);

        TerminalResp data = new TerminalResp();
        data.vBox = new TerminalResp.TerminalInfo(vBoxId);
        enqueueCall(terminalServer.deleteBox(data), r, l);
    }

    /**
     * Card reads: 16640 lists cards for a place and 16641 loads details for a user.
     */
    public void getVCards(String place_id, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(16640);
        enqueueCall(terminalServer.getVCards(place_id), request, listener);
    }

    public void getVCardsDetail(String user_id, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(16641);
        enqueueCall(terminalServer.getVCardsDetail(user_id), request, listener);
    }

    /**
     * Card writes all send the CardHolder as given. Their ids are 16642 add, 16645 recharge, 16647
     * transfer, 16648 delete and 16646 lock.
     */
    public void addCard(CardHolder cardHolder, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(16642);
        enqueueCall(terminalServer.addCard(cardHolder), request, listener);
    }

    public void rechargeVCard(CardHolder cardHolder, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(16645);
        enqueueCall(terminalServer.rechargeVCard(cardHolder), request, listener);
    }

    /**
     * The in flag is not sent to the server. It is stored as the Request data so it comes back
     * with the response info.
     */
    public void addRatingCard(boolean in, CardHolder cardHolder, Response.ResponseListener listener){
        Request request = new Request();
        request.setData(in);
        request.setRequestId(16649);
        enqueueCall(terminalServer.addRatingCard(cardHolder), request, listener);
    }

    public void transferVCard(CardHolder cardHolder, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(16647);
        enqueueCall(terminalServer.transferVCard(cardHolder), request, listener);
    }

    public void deleteCard(CardHolder cardHolder, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(16648);
        enqueueCall(terminalServer.delCard(cardHolder), request, listener);
    }

    public void lockVCard(CardHolder cardHolder, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(16646);
        enqueueCall(terminalServer.lockVCard(cardHolder), request, listener);
    }

    /**
     * Id 16392 lists the POS units of a place.
     */
    public void getVPosList(String place_id, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(16392);
        enqueueCall(terminalServer.getVPosList(place_id), request, listener);
    }

    /**
     * The parameter is named vBox but is stored in vPos, so the server sees a POS entry.
     */
    public void addVPos(TerminalResp.TerminalInfo vBox, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(16389);

        TerminalResp data = new TerminalResp();
        data.vPos = vBox;

        enqueueCall(terminalServer.addPos(data), r, l);
    }

    public void modifyVPos(TerminalResp.TerminalInfo vBox, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(16390);
        TerminalResp data = new TerminalResp();
        data.vPos = vBox;
        enqueueCall(terminalServer.modifyPos(data), r, l);
    }

    /**
     * As with deleteVBox, a TerminalInfo is built from the id alone, here placed in vPos.
     */
    public void deleteVPos(Long vBoxId, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(16391);

        TerminalResp data = new TerminalResp();
        data.vPos = new TerminalResp.TerminalInfo(vBoxId);
        enqueueCall(terminalServer.deletePos(data), r, l);
    }

    /**
     * Always sends the fixed second argument "2". publishCmdToVScreen and publishCmdToVBox do the
     * same with their own ids, 16396 and 16397.
     */
    public void publishCmdToVPos(String vpos_id, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16395);
        enqueueCall(terminalServer.publishCmdToVPos(vpos_id, "2"), r, listener);
    }


    /**
     * The pad methods take a WeakRefResponseListener, which the private enqueueCall accepts as its
     * Response.ResponseListener.
     */
    public void getVPadList(String user_id, WeakRefResponseListener WeakRefResponseListener){
        Request request = new Request();
        request.setRequestId(16398);
        enqueueCall(terminalServer.getVPadList(user_id), request, WeakRefResponseListener);
    }


    public void bindVpad(VPadSpaceResp resp, WeakRefResponseListener listener){
        Request request = new Request();
        request.setRequestId(16399);
        enqueueCall(terminalServer.bindVpad(resp), request, listener);
    }

    /**
     * Sends the pad number with the fixed second argument "1".
     */
    public void getVPadInternetWhiteList(String vpadNum, WeakRefResponseListener WeakRefResponseListener){
        Request request = new Request();
        request.setRequestId(16400);
        enqueueCall(terminalServer.getVPadInternetWhiteList(vpadNum, "1"), request, WeakRefResponseListener);
    }

    public void editVpadInternetWhiteUrl(VPadSpaceResp resp, WeakRefResponseListener WeakRefResponseListener) {
        Request request = new Request();
        request.setRequestId(16401);
        enqueueCall(terminalServer.editVpadInternetWhiteUrl(resp), request, WeakRefResponseListener);
    }


    /**
     * Id 16393 sends both user_id and group_id.
     */
    public void getPlaceList(String user_id, String group_id, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(16393);
        enqueueCall(terminalServer.getPlaceList(user_id, group_id), request, responseListener);
    }

    public void publishCmdToVScreen(String vscreen_id, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16396);
        enqueueCall(terminalServer.publishCmdToVScreen(vscreen_id, "2"), r, listener);
    }

    public void publishCmdToVBox(String vbox_id, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16397);
        enqueueCall(terminalServer.publishCmdToVBox(vbox_id, "2"), r, listener);
    }

    /**
     * The desktop config is read under 16403 and saved under 16402.
     */
    public void getDesktopConfig(String apk_id, WeakRefResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16403);
        enqueueCall(terminalServer.getDesktopConfig(apk_id), r, listener);
    }

    public void saveDesktopConfig(VPadSpaceResp config, WeakRefResponseListener listener) {
        Request r = new Request();
        r.setRequestId(16402);
        enqueueCall(terminalServer.saveDesktopConfig(config), r, listener);
    }

    /**
     * Like getVRoadGateList, this needs a non-empty user id. Here key is also part of the cache
     * key, so each place and key pair gets its own entry.
     */
    public void getVSModeList(String place_id, String key, Response.ResponseListener listener){
        final String userId = UserInfo.getInstance().getUserId();
        if (!StringUtils.isEmpty(userId)) {
            enqueueCall(terminalServer.getVSModeList(place_id, key), 17166, buildCacheKey(userId, Integer.toString(17166), place_id, key), listener);
        }
    }

    /**
     * Checks for a user id even though none is sent. Without one, the save is dropped and the
     * listener is never called.
     */
    public void saveVSMode(ModeListReq modeListReq, Response.ResponseListener listener){
        final String userId = UserInfo.getInstance().getUserId();
        if (!StringUtils.isEmpty(userId)) {
            enqueueCall(terminalServer.saveVSMode(modeListReq), 17167, null, listener );
        }
    }

    /**
     * Only calls whose body type extends BaseResp are accepted. This instance is passed to the
     * engine alongside the caller's listener.
     */
    private void enqueueCall(Call<? extends cn.soldalix.groups.logic.transport.data.BaseResp> call, Request r, Response.ResponseListener l) {
        Context context = getContext();
        httpEngine.enqueue(call, context, r, this, l);
    }

}
