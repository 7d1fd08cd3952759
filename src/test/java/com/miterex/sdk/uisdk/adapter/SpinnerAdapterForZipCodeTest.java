/*
 * Opens the SDK login screen, switches to the phone login with "MyChat", and checks the zip-code
 * spinner. It checks the adapter type, that there are more than 100 codes, and that Myanmar is
 * preselected. The selected item is the bare code "95"; the closed spinner shows it as "+95", and
 * the drop-down row shows the country name with the code.
 */
package com.miterex.sdk.uisdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.activity.LoginActivity;
import com.telrorix.landofmagic.AppTest;

import org.junit.Test;

public class SpinnerAdapterForZipCodeTest extends AppTest {

    @Test
    public void phoneLoginSpinnerReadsTheShippedTableAndSelectsMyanmar() {
        LoginActivity login = openLogin();
        press(login, "MyChat");
        Spinner zip = login.findViewById(R.id.spinerZip);
        assertTrue(zip.getAdapter() instanceof SpinnerAdapterForZipCode);
        // More than 100 rows means the full code table was read, not a short default list.
        assertTrue(zip.getCount() > 100);
        assertEquals("95", zip.getSelectedItem());
        assertEquals("+95", ((TextView) zip.getSelectedView()).getText().toString());
        SpinnerAdapterForZipCode adapter = (SpinnerAdapterForZipCode) zip.getAdapter();
        assertEquals("Myanmar (+95)", ((TextView) adapter.getDropDownView(zip.getSelectedItemPosition(), null, zip)).getText().toString());
    }
}
