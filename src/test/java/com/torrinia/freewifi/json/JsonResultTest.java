package com.torrinia.freewifi.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrinia.freewifi.ServerJobs;
import com.torrinia.freewifi.util.EncryptUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonResultTest extends ServerJobs {

    @Test
    public void objectResultOnGoodPartialAndBrokenJson() {
        JsonObjectResult good = new JsonObjectResult();
        good.setRawResponse("{\"errCode\":0,\"msg\":\"ok\",\"data\":{\"a\":1}}");
        assertEquals(0, good.getErrCode());
        assertEquals("ok", good.getErrMsg());
        assertEquals(1, good.data.optInt("a"));

        JsonObjectResult partial = new JsonObjectResult();
        partial.setRawResponse("{\"errCode\":-5}");
        assertEquals(-5, partial.getErrCode());
        assertEquals("", partial.getErrMsg());
        assertNull(partial.data);

        JsonObjectResult broken = new JsonObjectResult();
        broken.setRawResponse("<html>");
        assertEquals(-2, broken.getErrCode());
        assertEquals("<html>", broken.getRawResponse());
    }

    @Test
    public void userResultReadsPointsAndDetails() {
        UserJsonObjectResult user = new UserJsonObjectResult();
        user.setRawResponse("{\"errCode\":0,\"data\":{\"userId\":\"u\",\"points\":11,\"shareCount\":1,"
                + "\"scoreDetails\":[{\"points\":10,\"date\":5,\"description\":\"Shared\"},7]}}");
        assertEquals("u", user.getId());
        assertEquals(11, user.getPoints());
        assertEquals(1, user.getShareCount());
        assertEquals(0, user.getConnectCount());
        assertEquals(1, user.getPointsDetail().size());
        assertEquals("Shared", user.getPointsDetail().get(0).getDesc());
        assertEquals(5L, user.getPointsDetail().get(0).getDate());

        UserJsonObjectResult error = new UserJsonObjectResult();
        error.setRawResponse("{\"errCode\":3,\"msg\":\"no user\"}");
        assertEquals(3, error.getErrCode());
        assertNull(error.getPointsDetail());
    }

    @Test
    public void passwordResultDecryptsCompleteEntries() {
        String encrypted = EncryptUtil.encryptWithAES("YOUR_PASSWORD_KEY", "espresso");
        PasswordJsonObjectResult result = new PasswordJsonObjectResult();
        result.setRawResponse("{\"errCode\":0,\"data\":[{\"ssid\":\"Cafe\",\"password\":\"" + encrypted + "\"},"
                + "{\"ssid\":\"\",\"password\":\"" + encrypted + "\"},{\"ssid\":\"NoPwd\"},3]}");
        assertEquals(1, result.getPwdMap().size());
        assertEquals("espresso", result.getPassword("Cafe"));
        assertNull(result.getPassword("NoPwd"));

        PasswordJsonObjectResult notArray = new PasswordJsonObjectResult();
        notArray.setRawResponse("{\"errCode\":0,\"data\":{}}");
        assertTrue(notArray.getPwdMap().isEmpty());
    }

    static CheckUpdateJsonObjectResult update(String data) {
        CheckUpdateJsonObjectResult result = new CheckUpdateJsonObjectResult();
        result.setRawResponse("{\"errCode\":0,\"data\":" + data + "}");
        return result;
    }

    @Test
    public void checkUpdateFlags() {
        assertTrue(update("{\"flag\":0}").noUpdate());
        CheckUpdateJsonObjectResult suggested = update("{\"flag\":1,\"url\":\"u\",\"fileSize\":9,\"tips\":\"t\"}");
        assertTrue(suggested.needUpdate());
        assertFalse(suggested.needForceUpdate());
        assertEquals("u", suggested.getUrl());
        assertEquals(9L, suggested.getFileSize());
        assertTrue(update("{\"flag\":2}").needForceUpdate());
        assertTrue(update("{\"flag\":3}").needForceUpdate());
        assertTrue(update("null").noUpdate());
    }
}
