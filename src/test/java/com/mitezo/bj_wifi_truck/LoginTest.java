package com.mitezo.bj_wifi_truck;

import android.app.Activity;

import com.mitezo.bj_wifi_truck.gui.main.MainActivity;

import org.junit.Test;

import stub.Stubs;

public class LoginTest extends AppTestBase {

    @Test
    public void phoneLoginOpensMain() {
        Stubs.createUser("13900000001", "secret1", 0);
        Activity login = launch();
        type(login, R.id.editTxtPhoneNumber, "13900000001");
        type(login, R.id.editTxtPassword, "secret1");
        click(login, R.id.btnLogin);
        next(login, MainActivity.class);
    }
}
