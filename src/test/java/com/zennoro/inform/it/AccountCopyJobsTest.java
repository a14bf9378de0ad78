package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.data.user.TPDArrayUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The authentication parameter (LDAP) jobs of the user manager, and copying users and the LDAP configuration from one
 * stand-in array to a second one, through TPDApi.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AccountCopyJobsTest extends StandInTestBase {

    @BeforeAll
    static void connectBoth() throws Exception {
        // Creates the user that test 1 copies; its password copypass1 is what the second array
        // must then accept. A reply starting with "0 " is taken as success.
        assertTrue(standIn.execute("{createuser -c copypass1 ac_copied all browse}").startsWith("0 "));
        startSecond();
        connectAndLoad();
        connectSecondAndLoad();
    }

    @Test
    @Order(1)
    void usersAreCopiedWithTheirPassword() throws Exception {
        TPDArrayUser user = api.getUserManager().getArrayUsers(array).stream()
                .filter(u -> "ac_copied".equals(u.getName())).findFirst().get();
        api.getUserManager().copyUsers(array, array2, List.of(user), false);
        assertTrue(api.getUserManager().checkPassword(array2, "ac_copied", "copypass1", new ArrayList<>()));
    }

    @Test
    @Order(2)
    void authParamsAreSetAndReadAsTheLdapConfig() throws Exception {
        api.getUserManager().setAuthParam(array, "ldap-server", "10.0.12.9");
        api.getUserManager().setAuthParam(array, "super-map", List.of("ac_admins", "ac_ops"));
        api.getUserManager().setAuthParam(array, "ldap-port", "636");
        // The LDAP configuration may not show at once, so this waits up to 40 s until it exists
        // and names the server just set; the null check keeps the second call from failing.
        await().atMost(40, TimeUnit.SECONDS).until(() -> api.getUserManager().getLdapConfig(array) != null
                && "10.0.12.9".equals(api.getUserManager().getLdapConfig(array).getLdapServer()));
        // Each parameter comes back as a list, a single value as a one-element list.
        assertEquals(Map.of("ldap-server", List.of("10.0.12.9"), "super-map", List.of("ac_admins", "ac_ops"),
                "ldap-port", List.of("636")), api.getUserManager().getAuthParams(array));
    }

    @Test
    @Order(3)
    void ldapConfigIsCopied() throws Exception {
        api.getUserManager().copyLDAPConfig(array, array2);
        String copied = standIn2.execute("getauthparam");
        assertTrue(copied.contains("{ldap-server {10.0.12.9}}") && copied.contains("{super-map {ac_admins ac_ops}}")
                && copied.contains("{ldap-port {636}}"), copied);
    }

    @Test
    @Order(4)
    void authParamIsCleared() throws Exception {
        api.getUserManager().clearAuthParam(array, "ldap-port");
        await().atMost(40, TimeUnit.SECONDS).until(() -> !api.getUserManager().getAuthParams(array).containsKey("ldap-port"));
        assertTrue(api.getUserManager().getAuthParams(array).containsKey("ldap-server"));
    }

    @Test
    @Order(5)
    void ldapConfigIsCleared() throws Exception {
        api.getUserManager().clearLdapConfig(array);
        // Only ldap-port was cleared before, so the empty reply shows clearLdapConfig also removed
        // ldap-server and super-map.
        assertEquals("0 {}", standIn.execute("getauthparam"));
    }

    @Test
    @Order(6)
    void allAuthParamsAreCleared() throws Exception {
        api.getUserManager().clearAllAuthParams(array2);
        assertEquals("0 {}", standIn2.execute("getauthparam"));
    }
}
