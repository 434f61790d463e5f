/*
 * Builds a DnsServerModel from an InetAddress list and another from JSON with an "ips" array, and
 * expects each new instance to report itself valid.
 */
package com.framework.models;

import static org.junit.Assert.assertTrue;

import com.m4399.framework.BaseApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DnsServerModelTest {

    // A fresh result is valid for its TTL, whichever resolver built it.
    @Test
    public void freshResultsAreValid() throws Exception {
        // A literal IP address is parsed without a DNS query, so the test needs no network.
        InetAddress address = InetAddress.getByName("127.0.0.1");
        assertTrue(new DnsServerModel("h", Collections.singletonList(address)).isValid());
        // The JSON form carries the same address under the "ips" key.
        assertTrue(new DnsServerModel("h", new JSONObject("{\"ips\":[\"127.0.0.1\"]}")).isValid());
    }
}
