/*
 * Lets the user pick or type a camera device and returns it, with a chosen protocol and channel,
 * to the calling activity as the "data" extra. onCreate reads the launch arguments, and
 * onViewCreated builds the header rows (protocol, channel, IP and device id inputs, list title).
 * onActivityCreated requests the bound device list and the protocol accounts, then joins a UDP
 * multicast group and starts two io-thread loops: one sends a search packet every 5 seconds, the
 * other parses replies into foundDevices. Both handleResponse and the receive loop refresh the
 * list from foundDevices, so it shows discovered devices that are not already known. onDestroyView
 * stops the loops and closes the socket.
 */
package cn.soldalix.architecture.vvision;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VisionManager;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.PreferenceListFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

@FragmentName(value = "VVisionDeviceListFragment")
public class VVisionDeviceListFragment extends PreferenceListFragment<VVisionResp.Device> implements OptionsDialog.OnItemSelectListener {

    private TextView protocolValue;
    private EditText channelInput;
    /**
     * Whole channel row; setProtocol hides it for VXCN by changing only its visibility, so
     * channelInput keeps any text it already holds.
     */
    private View channelItem;
    private EditText ipInput;
    private EditText deviceIdInput;

    /**
     * Null until the protocol account response arrives; until then, tapping the protocol row only
     * shows a loading toast.
     */
    private OptionsDialog protocolPicker;
    /**
     * Current selection; null means none chosen, which validateInput rejects, and both result
     * paths read its id and name after validation.
     */
    private VVisionResp.ProtocolAccount protocol;
    /**
     * Device being edited, from the "data" argument; null when adding a new one, in which case
     * onLeftButtonClick builds it from the typed IP.
     */
    VVisionResp.Device device;

    /**
     * Both the joined group and the search packet's destination use this address with
     * multicastPort.
     */
    public String multicastAddress = "239.255.255.251";
    public int multicastPort = 8005;
    private MulticastSocket socket;

    /**
     * Loop flag for both io-thread tasks; only onDestroyView sets it, and each loop checks it once
     * per pass.
     */
    private boolean stopped;
    private Disposable searchTask;
    private Disposable receiveTask;
    /**
     * Devices already known: those from the "datas" argument plus those in the device list
     * response. Replies equal to one of them are skipped; it stays null if neither source supplies
     * any.
     */
    public ArrayList<VVisionResp.Device> devices;
    /**
     * Devices discovered over multicast, written by the receive thread and copied into the
     * adapter; being a set, a reply equal to an existing entry adds no new row.
     */
    private HashSet<VVisionResp.Device> foundDevices = new HashSet<>();
    private String schoolId;
    private String groupNumber;

    /**
     * The extra keys set here are the ones onCreate reads back from getArguments, so both must
     * change together.
     */
    public static final Intent newIntent(Context context, ArrayList<VVisionResp.Device> devices, String schoolId
            , VVisionResp.Device device, String groupNumber) {
        Intent intent = createActivityIntent(context, VVisionDeviceListFragment.class);
        intent.putParcelableArrayListExtra("datas", devices);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("data", device);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * Stores the protocol and shows its name; the channel row is visible for every protocol except
     * one named VXCN in any case, e.g. "vxcn" hides it. p must be non-null, since p.name is read.
     */
    private void setProtocol(VVisionResp.ProtocolAccount p) {
        protocol = p;
        protocolValue.setText(protocol.name);
        channelItem.setVisibility(!"VXCN".equalsIgnoreCase(protocol.name) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);


        // Header rows are inflated in this order: protocol, channel, IP and device id inputs, then
        // the list title.
        View protocolView = inflateHeaderView(R.layout.pref_item_a);
        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // protocolPicker is built only in handleResponse, once the protocol accounts have
                // loaded.
                if (protocolPicker != null) {
                    protocolPicker.show();
                } else {
                    showLongToastRes(R.string.loading_data);
                }
            }
        });
        ((TextView) protocolView.findViewById(R.id.key)).setText(R.string.protocol);
        protocolValue = ((TextView) protocolView.findViewById(R.id.value));

        channelItem = inflateHeaderView(R.layout.pref_item_edit_text);
        ((TextView) channelItem.findViewById(R.id.key)).setText(R.string.vvision_channel);
        channelInput = ((EditText) channelItem.findViewById(R.id.value));
        channelInput.setHint(R.string.hint_should);

        protocolValue.setHint(R.string.hint_should);

        View input = inflateHeaderView(R.layout.header_vision_input_device_info);
        ipInput = ((EditText) input.findViewById(R.id.key));
        deviceIdInput = ((EditText) input.findViewById(R.id.value));
        ipInput.setHint(R.string.please_input_ip);
        deviceIdInput.setHint(R.string.please_device_id);

        View searchingHint = inflateHeaderView(R.layout.list_section_searching_vvision);
        TextView listTitle = (TextView) searchingHint.findViewById(R.id.section_title);
        listTitle.setText(R.string.vision_select_devices_list);

        setTitleRes(R.string.select_camera);

        // When editing an existing device, the IP, channel and protocol are pre-filled; null
        // fields become empty text.
        if (device != null) {
            ipInput.setText(StringUtils.nullToEmpty(device.localAddress));
            channelInput.setText(StringUtils.nullToEmpty(device.channel));

            // protocolId must parse as a long, e.g. "12" gives id 12, or Long.valueOf throws.
            // Because protocol is then non-null, the later protocol response does not replace it
            // with VXCN.
            if (StringUtils.isNotBlank(device.protocolId)) {
                protocol = new VVisionResp.ProtocolAccount();
                protocol.name = device.protocolName;
                protocol.id = Long.valueOf(device.protocolId);
                setProtocol(protocol);
            }
        }
    }

    /**
     * Passes when a protocol is selected and it is VXCN, or when any channel text has been entered
     * for it. Callers then read protocol.id.
     */
    public boolean validateInput() {
        if (protocol != null && ("VXCN".equalsIgnoreCase(protocol.name)
                || !StringUtils.isEmpty(channelInput.getText().toString()))) {
            return true;
        }
        showLongToastRes(R.string.please_select_protocol_and_input_channel);
        return false;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected void onLeftButtonClick(View view, int id) {
        // Confirm path: after validation it needs a non-empty IP, then updates or creates the
        // device and returns it through the activity result.
        if (!validateInput()) {
            return;
        }
        String ip = ipInput.getText().toString();
        if (StringUtils.isEmpty(ip)) {
            showLongToastRes(R.string.please_input_ip);
            return;
        }

        if (device == null) {
            // A new device gets no device id, only the typed IP.
            device = new VVisionResp.Device(null, ip);
        } else {
            device.localAddress = ip;
        }
        // The channel is copied even when its row is hidden for VXCN, so it may be empty or hold
        // stale text.
        device.channel = channelInput.getText().toString();
        device.protocolId = String.valueOf(protocol.id);
        device.protocolName = protocol.name;
        Intent intent = new Intent();
        intent.putExtra("data", device);
        setResultAndFinish(intent);
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Item data is the ProtocolAccount attached through addItemWithData in handleResponse.
        VVisionResp.ProtocolAccount p = (VVisionResp.ProtocolAccount) item.getData();
        setProtocol(p);
    }

    @Override
    protected void handleResponse(Response response) {
        // Ids not listed below fall through to the base handler.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Handles the response carrying resp.devices: they are appended to devices, matching
            // entries are removed from foundDevices, and the list is reset to what remains.
            case 65540:
                dismissProgress();
                VVisionResp resp = (VVisionResp) response.getData();
                if (Utility.isNotEmpty(resp.devices)) {
                    if (devices == null) {
                        devices = new ArrayList<>(resp.devices.size());
                    }
                    // Appending keeps the devices from the arguments, and a repeated response adds
                    // its entries again.
                    devices.addAll(resp.devices);
                    if (Utility.isNotEmpty(foundDevices)) {
                        // drop discovered devices that are already bound
                        for (Iterator<VVisionResp.Device> iterator = foundDevices.iterator(); iterator.hasNext(); ) {
                            VVisionResp.Device foundDevice = iterator.next();
                            for (VVisionResp.Device deviceItem : devices) {
                                if (StringUtils.nullToEmpty(deviceItem.localAddress).equals(foundDevice.localAddress)) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                    }
                    // If the response carries no devices, this is skipped and the list stays as it
                    // was.
                    adapter.setNewData(new ArrayList(foundDevices));
                }
                break;
            // Protocol accounts: the picker is rebuilt with one item per account, using the list
            // index as the item id. The first VXCN account is selected when nothing is selected
            // yet.
            case 65554:
                dismissProgress();
                resp = (VVisionResp) response.getData();
                List<VVisionResp.ProtocolAccount> list = resp.visionCameraProtocolAccounts;
                if (Utility.isNotEmpty(list)) {
                    protocolPicker = OptionsDialog.create(getActivity());
                    for (int i = 0; i < list.size(); i++) {
                        VVisionResp.ProtocolAccount p = list.get(i);
                        if (protocol == null && "VXCN".equalsIgnoreCase(p.name)) {
                            setProtocol(p);
                        }
                        protocolPicker.addItemWithData(i, p.name, p);
                    }
                    protocolPicker.setItemListener(this);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both response branches dismiss this, so whichever response arrives first closes it.
        showProgressCancelable(R.string.loading_data);
        initHandler();
        VisionManager visionManager = new VisionManager(getAppContext());
        visionManager.getAllBindVisionDeviceList(schoolId, new WeakRefResponseListener(this));
        visionManager.loadProtocolAccount(groupNumber, new WeakRefResponseListener(this));
        // If the address lookup or socket creation fails, socket stays null and neither loop
        // starts. A failed joinGroup leaves a socket, and both loops still run.
        try {
            InetAddress addr = InetAddress.getByName(multicastAddress);
            socket = new MulticastSocket(multicastPort);
            socket.joinGroup(addr); // 加入组播组
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (socket != null) {
            // periodically broadcasts the search packet
            receiveTask = Schedulers.io().scheduleDirect(new Runnable() {
                // Built once in the initializer; it stays null if the address lookup failed, and
                // then the loop only sleeps.
                DatagramPacket searchPacket;

                {
                    InetAddress addr;
                    try {
                        addr = InetAddress.getByName(multicastAddress);
                        searchPacket = new DatagramPacket(new byte[1024], 1024);
                        searchPacket.setPort(multicastPort);
                        searchPacket.setAddress(addr);
                        // setData also sets the packet length to the byte count of this string, so
                        // only the message is sent, not 1024 bytes.
                        searchPacket.setData(("SEARCH * UPGRADE Client ID:CLIENT_ID_PLACEHOLDER").getBytes());
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void run() {
                    // One send every 5 seconds until stopped; send errors are logged and the loop
                    // carries on.
                    while (!stopped) {
                        if (socket != null && searchPacket != null) {
                            try {
                                socket.send(searchPacket);
                                Log.d("hhh", "sendPacket");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // receives the devices' replies
            searchTask = Schedulers.io().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    try {
                        // One buffer is reused for every packet. Each reply is decoded from it
                        // before the next receive, using only packet.getLength() bytes, so bytes
                        // left over from a longer earlier packet are ignored; replies over 1024
                        // bytes are cut off.
                        byte[] buf = new byte[1024]; // 用来存储接收到的UDP包
                        while (!stopped) {//不断循环接收数据包
                            DatagramPacket packet = new DatagramPacket(buf, buf.length);
                            Log.d("hhh", "startReceive: ");
                            // receive blocks here; closing the socket in onDestroyView makes it
                            // throw, which ends this loop through the catch below.
                            socket.receive(packet); // 接收UDP包
                            if (packet != null) {
                                String result = new String(packet.getData(), 0, packet.getLength(), Charset.forName("utf-8"));
                                Log.d("hhh", "receive: " + result);
                                String deviceId = null;
                                String localAddress = null;
                                String[] split = result.split("\r\n");
                                if (split != null) {
                                    for (int i = 0; i < split.length; i++) {
                                        String s = split[i];
                                        if (StringUtils.isNotBlank(s)) {
                                            if (i == 0) {
                                                s.contains("OK");
                                            } else if (i > 0 && i < 3) {
                                                String[] s1 = s.split(":");
                                                if (s1[0].equalsIgnoreCase("Device ID")) {
                                                    deviceId = s1[1];
                                                }
                                            } else {
                                                String[] s1 = s.split("=");
                                                if (s1[0].equalsIgnoreCase("IP")) {
                                                    localAddress = s1[1];
                                                }
                                            }
                                        }
                                    }
                                }
                                // Only replies with both fields become devices; any other reply is
                                // ignored.
                                if (StringUtils.isNotBlank(deviceId)
                                        && StringUtils.isNotBlank(localAddress)) {
                                    final VVisionResp.Device device = new VVisionResp.Device(deviceId, localAddress);
                                    // Known devices are skipped when devices contains an equal
                                    // Device, unlike the address-only match in handleResponse.
                                    if (devices != null && devices.contains(device)) {
                                        continue;
                                    }
                                    foundDevices.add(device);
                                    // The receive loop runs on an io thread, so the adapter update
                                    // is posted to the RecyclerView to run on the main thread.
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.setNewData(new ArrayList(foundDevices));
                                        }
                                    });
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments must be present; the keys match those written in newIntent.
        devices = args.getParcelableArrayList("datas");
        schoolId = args.getString("school_id");
        device = args.getParcelable("data");
        groupNumber = args.getString("group_number");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing the tasks, closing the socket and setting stopped together end both loops. The
        // receive loop ends through the socket error, the send loop at its next stopped check.
        if (searchTask != null) {
            searchTask.dispose();
        }
        if (receiveTask != null) {
            receiveTask.dispose();
        }
        if (socket != null) {
            socket.close();
        }
        stopped = true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Picking a listed device returns it with the current channel and protocol; the adapter's
        // own item is modified before it is returned.
        if (!validateInput()) {
            return;
        }
        VVisionResp.Device device = (VVisionResp.Device) adapter.getItem(position);
        device.channel = channelInput.getText().toString();
        device.protocolId = String.valueOf(protocol.id);
        device.protocolName = protocol.name;
        Intent intent = new Intent();
        intent.putExtra("data", device);
        setResultAndFinish(intent);
    }
}
