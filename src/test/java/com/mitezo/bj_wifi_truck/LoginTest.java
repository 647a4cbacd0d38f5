/*
 * Creates a user with a phone and password through Stubs, logs in with them and expects Main to
 * open.
 */
package com.mitezo.bj_wifi_truck;

import com.mitezo.bj_wifi_truck.gui.main.MainActivity;

import org.junit.Test;

import stub.Stubs;

public class LoginTest extends AppTestBase {

    @Test
    public void phoneLoginOpensMain() {
        Stubs.createUser("13900000001", "secret1", 0);
        next(login("13900000001", "secret1"), MainActivity.class);
    }
}
