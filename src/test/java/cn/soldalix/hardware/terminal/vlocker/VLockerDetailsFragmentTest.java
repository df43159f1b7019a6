/*
 * Binds a VLockerBoxAllotsResp.Allot into an inflated locker cell through the static
 * VLockerDetailsFragment.bindAllot, then reads the cell's texts. With the mode "2", a compartment
 * whose value is "0" shows the no-equipment tip and keeps its name. With the mode "3", a read-only
 * compartment shows the read-only tip, and its number slot shows the group name instead of the box
 * number. AppResources is initialised before any cell is bound, and every test gets a new cell.
 */
package cn.soldalix.hardware.terminal.vlocker;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VLockerBoxAllotsResp;
import cn.soldalix.groups.utils.AppResources;

import com.chad.library.adapter.base.BaseViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The locker grid's cells: an equipment compartment whose equipment is gone is flagged, and a
 * read-only compartment says so whatever else it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VLockerDetailsFragmentTest {

    /**
     * The application and cell are rebuilt before each test, so no text carries over between
     * tests.
     */
    private Application app;
    private BaseViewHolder cell;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AppResources is initialised with the application and its package name before any binding
        // happens.
        AppResources.init(app, app.getPackageName());
        // The cell layout is inflated with no parent, and the holder gives the binder and the
        // reads access to its views.
        cell = new BaseViewHolder(LayoutInflater.from(app).inflate(R.layout.iten_vlocker_cell, null));
    }

    private String text(int id) {
        return ((TextView) cell.getView(id)).getText().toString();
    }

    @Test
    public void equipmentCompartmentWithoutEquipmentIsFlagged() {
        VLockerBoxAllotsResp.Allot allot = new VLockerBoxAllotsResp.Allot();
        allot.boxnum = 3L;
        allot.value = "0";
        allot.name = "Ball";

        // The third argument picks how the compartment is shown; with "2" and value "0", the tip
        // flags missing equipment.
        VLockerDetailsFragment.bindAllot(cell, allot, "2");

        assertEquals("3", text(R.id.numberTextView));
        assertEquals(app.getString(R.string.nothing_equipment), text(R.id.tipsTextView));
        // The equipment's name still shows in the user-name slot.
        assertEquals("Ball", text(R.id.userNameTextView));
    }

    @Test
    public void readOnlyCompartmentSaysSoOverAssignedGroup() {
        VLockerBoxAllotsResp.Allot allot = new VLockerBoxAllotsResp.Allot();
        allot.boxnum = 5L;
        allot.gname = "Class 1";
        allot.uname = "Teacher";
        allot.readonly = true;

        VLockerDetailsFragment.bindAllot(cell, allot, "3");

        // In this mode the number slot carries the group name, not box number 5.
        assertEquals("Class 1", text(R.id.numberTextView));
        assertEquals(app.getString(R.string.v_locker_read_only), text(R.id.tipsTextView));
    }
}
