package com.torrinia.freewifi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torrinia.freewifi.ServerJobs;
import com.torrinia.freewifi.Version;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BizUtilTest extends ServerJobs {

    @Test
    public void passwordsSurviveEncodingWithSeparatorsInside() {
        NameValuePair pair = BizUtil.decodePwd(BizUtil.encodePwd("a|b", "p|w"));
        assertEquals("a|b", pair.getName());
        assertEquals("p|w", pair.getValue());
        assertEquals("", BizUtil.decodePwd(BizUtil.encodePwd("Open", "")).getValue());
        assertNull(BizUtil.encodePwd("", "pw"));
    }

    @Test
    public void undecodablePasswordsGiveNull() {
        assertNull(BizUtil.decodePwd("not base64!"));
        assertNull(BizUtil.decodePwd(EncryptUtil.encryptWithAES("another key", "4|Home|pw")));
        assertNull(BizUtil.decodePwd(EncryptUtil.encryptWithAES(SysUtil.UUID_KEY, "no separator")));
        assertNull(BizUtil.decodePwd(EncryptUtil.encryptWithAES(SysUtil.UUID_KEY, "0|Home|pw")));
    }

    @Test
    public void versionStringMarksDebugBuilds() {
        assertEquals("1.2 debug", new Version("1.2", 3, Version.Type.DEBUG).getVersionStr());
        assertEquals("1.2", new Version("1.2", 3, Version.Type.RELEASE).getVersionStr());
        assertEquals("1.0.0", new Version("", 1, Version.Type.RELEASE).getVersionStr());
    }
}
