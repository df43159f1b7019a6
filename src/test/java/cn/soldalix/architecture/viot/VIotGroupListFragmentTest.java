package cn.soldalix.architecture.viot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.data.VIotPlacesResp;
import cn.soldalix.groups.utils.GsonUtil;

import org.junit.Test;

import java.util.List;

/**
 * The place list shows each place group as a header followed by its places.
 */
public class VIotGroupListFragmentTest {

    @Test
    public void placesAreListedUnderTheirGroup() {
        String json = "{\"code\":1,\"vIotPlaces\":["
                + "{\"name\":\"Building A\",\"placeList\":[{\"id\":1,\"name\":\"Room 101\"},{\"id\":2,\"name\":\"Room 102\"}]},"
                + "{\"name\":\"Building B\"}]}";
        VIotPlacesResp resp = GsonUtil.getGson().fromJson(json, VIotPlacesResp.class);

        List<SectionWrapper> rows = VIotGroupListFragment.toSections(resp.getVIotPlaces());

        assertEquals(4, rows.size());
        assertTrue(rows.get(0).isHeader);
        assertEquals("Building A", rows.get(0).header);
        assertFalse(rows.get(1).isHeader);
        assertEquals("Room 102", ((VIotPlacesResp.VIotPlace) rows.get(2).t).getName());
        // A group without places still shows its header.
        assertEquals("Building B", rows.get(3).header);
    }
}
