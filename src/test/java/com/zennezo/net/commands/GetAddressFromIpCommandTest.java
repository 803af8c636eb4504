package com.zennezo.net.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/**
 * The geo-IP lookup that the address prompt and the privacy links rest on: the app asks the
 * geo host for the caller's state and country and reads its "state,country" answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GetAddressFromIpCommandTest {
    @ClassRule
    public static TemporaryFolder data = new TemporaryFolder();

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(data.getRoot());
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void callerAddressGivesStateAndCountry() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle result = new GetAddressFromIpCommand().call(context);
        GetAddressFromIpCommand.AddressResponse address = GetAddressFromIpCommand.getAddress(result);
        assertNotNull(address);
        // This machine's loopback address is in New York in the server's table.
        assertEquals("NY", address.getState());
        assertEquals("US", address.getCountry());
    }
}
