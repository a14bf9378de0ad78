/*
 * Drives host, host set, domain, domain set, user, CHAP, host agent, domain move, connection and
 * password operations through the managers of the shared api against the array reached over
 * standIn, then waits on what the managers report back. Tests run in their @Order sequence and
 * build on each other's leftovers: hdu_renamed is made in test 1 and removed in test 4, hdu_domain
 * lives from test 5 to test 10, hdu_chap spans tests 11 and 12, and hdu_agenthost spans tests 13
 * and 14. Objects are looked up again by name in every check rather than held, so each check sees
 * the manager's latest view. Running a test alone or out of order breaks those that expect an
 * earlier test's objects.
 */
package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostDescriptors;
import com.zennoro.inform.data.host.op.TPDAddPath;
import com.zennoro.inform.data.host.op.TPDSetHost;
import com.zennoro.inform.data.host.op.TPDSetHostChap;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.objset.op.TPDCreateObjectSet;
import com.zennoro.inform.data.objset.op.TPDSetObjectSet;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.user.TPDObjectsChangeDomain;
import com.zennoro.inform.data.user.TPDUserConnection;
import com.zennoro.inform.data.user.TPDUserRole;
import com.zennoro.inform.data.provisioning.TPDVolume;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The host, host set, domain, domain set and user jobs of the host and user managers, through TPDApi to the stand-in
 * array; each change is looked for at the next poll.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HostDomainUserJobsTest extends StandInTestBase {

    /**
     * Port name added to hdu_renamed as a Fibre Channel path in test 2 and removed again there, so
     * the host ends that test with no paths.
     */
    private static final String WWN = "10000000C9E0E0F1";

    /**
     * Runs once for the class, so every test shares one connection and the one loaded array; the
     * license command has to come before connectAndLoad so the domain and thin volume work below
     * is allowed from the first load.
     */
    @BeforeAll
    static void connectOnce() throws Exception {
        standIn.execute("{setstandinlicense domainsenabled thinprovenabled}"); // domains; the volumes are thin
        connectAndLoad();
    }

    /**
     * Fresh lookup by name on each call; polls compare the result with null to see a host appear
     * or vanish.
     */
    private static TPDHost host(final String name) {
        return api.getHostManager().getHost(array, name);
    }

    /**
     * Sets are found by name and type together, so the host set and domain set lookups below pass
     * the type that matches the name.
     */
    private static TPDObjectSet set(final String name, final TPDObjectSetType type) {
        return api.getObjectSetManager().getObjectSet(array, name, type);
    }

    private static TPDDomain domain(final String name) {
        return api.getUserManager().getDomain(array, name);
    }

    /**
     * Scans the whole user list and gives null when no name matches, which is what lets test 7
     * poll for a removed user.
     */
    private static TPDArrayUser user(final String name) {
        return api.getUserManager().getArrayUsers(array).stream().filter(u -> name.equals(u.getName())).findFirst()
                .orElse(null);
    }

    @Test
    @Order(1)
    void hostIsRenamedAndGetsAnotherPersonaAndOs() throws Exception {
        // Created straight over standIn rather than through the manager; a reply not beginning
        // with "0 " fails the test before any polling.
        assertTrue(standIn.execute("{createhost hdu_host}").startsWith("0 "));
        pollUntil(() -> host("hdu_host") != null);
        // One call renames the host and sets persona 11 and OS "Linux", so the lookup uses the old
        // name and every later check uses the new one.
        api.getHostManager().modifyHost(host("hdu_host"), new TPDSetHost(null, "hdu_renamed", 11,
                new TPDHostDescriptors.Builder().setOs("Linux").build()));
        // The && chain stops at the first false, so the getters are never reached while the
        // renamed host is still missing; all three changes must show before the wait ends.
        pollUntil(() -> host("hdu_renamed") != null && host("hdu_renamed").getPersona() == 11
                && "Linux".equals(host("hdu_renamed").getDescriptors().getOS()));
    }

    @Test
    @Order(2)
    void hostPathIsAddedAndRemoved() throws Exception {
        api.getHostManager().addFCPath(host("hdu_renamed"), new TPDAddPath(null, new String[] {WWN}, false, false), null);
        // Exactly one path is expected, since the host had none before the add.
        pollUntil(() -> api.getHostManager().getHostPaths(host("hdu_renamed")).size() == 1);
        api.getHostManager().removeFCPath(host("hdu_renamed"), new String[] {WWN}, false, null);
        pollUntil(() -> api.getHostManager().getHostPaths(host("hdu_renamed")).isEmpty());
    }

    @Test
    @Order(3)
    void hostSetIsCreatedRenamedAndGetsAMember() throws Exception {
        // Set type translation for host sets, looked up once and passed to both the create and the
        // modify call.
        TPDOpXlatType type = api.getObjectSetManager().findSetTypesOpXlat(array, TPDObjectSetType.HOST.getStateValue());
        api.getObjectSetManager().createObjectSet(array, new TPDCreateObjectSet("hdu_hset", null, type, null, null));
        pollUntil(() -> set("hdu_hset", TPDObjectSetType.HOST) != null);
        // The modify names the set by its current name and gives the new name, the comment and the
        // member list in one go; the poll therefore looks under "hdu_hosts".
        api.getObjectSetManager().modifyObjectSet(set("hdu_hset", TPDObjectSetType.HOST),
                new TPDSetObjectSet("hdu_hset", type, "hdu hosts", "hdu_hosts", new String[] {"hdu_renamed"}, null));
        pollUntil(() -> set("hdu_hosts", TPDObjectSetType.HOST) != null
                && set("hdu_hosts", TPDObjectSetType.HOST).getMembers().equals(List.of("hdu_renamed"))
                && "hdu hosts".equals(set("hdu_hosts", TPDObjectSetType.HOST).getComment()));
    }

    @Test
    @Order(4)
    void forcedRemoveTakesTheHostOutOfItsExportsAndSetsThenTheSetIsRemoved() throws Exception {
        // Volume on CPG_R5 exported to hdu_renamed with LUN 5, so the forced delete has an export
        // to undo as well as a set membership.
        assertTrue(standIn.execute("{createtpvv CPG_R5 hdu_vv 64}").startsWith("0 "));
        assertTrue(standIn.execute("{createvlun hdu_vv 5 hdu_renamed}").startsWith("0 "));
        // Waits until both the export and the host's set names are visible, so the delete starts
        // from a host known to be exported and in a set.
        pollUntil(() -> api.getProvisioningManager().getVluns(array).stream()
                .anyMatch(v -> "hdu_renamed".equals(v.getHostName())) && host("hdu_renamed").getSetNames() != null);
        // The true argument is the force flag from the test's name; the poll then expects the host
        // gone while its set stays behind with no members.
        api.getHostManager().deleteHost(host("hdu_renamed"), true);
        pollUntil(() -> host("hdu_renamed") == null && set("hdu_hosts", TPDObjectSetType.HOST).getMembers().isEmpty());
        // The now empty set is removed separately; the forced host delete leaves it in place.
        api.getObjectSetManager().removeObjectSet(set("hdu_hosts", TPDObjectSetType.HOST));
        pollUntil(() -> set("hdu_hosts", TPDObjectSetType.HOST) == null);
    }

    @Test
    @Order(5)
    void domainIsCreatedAndChanged() throws Exception {
        // Domain created with comment "first" and -1 as its last argument, then renamed in the
        // update below.
        api.getUserManager().createDomain(array, "hdu_dom", "first", -1);
        pollUntil(() -> domain("hdu_dom") != null);
        // Rename, new comment and a retention of 24 in one update; the poll checks all three under
        // the new name.
        api.getUserManager().updateDomain(domain("hdu_dom"), "hdu_domain", "second", 24);
        pollUntil(() -> domain("hdu_domain") != null && "second".equals(domain("hdu_domain").getComments())
                && domain("hdu_domain").getMaxVolumeRetention() == 24);
    }

    @Test
    @Order(6)
    void domainSetIsCreatedWithItsMembers() throws Exception {
        // Unlike the host set in test 3, this set gets its member in the create call itself
        // through the last argument.
        api.getObjectSetManager().createObjectSet(array, new TPDCreateObjectSet("hdu_dset", null,
                api.getObjectSetManager().findSetTypesOpXlat(array, TPDObjectSetType.DOMAIN.getStateValue()), null,
                new String[] {"hdu_domain"}));
        pollUntil(() -> set("hdu_dset", TPDObjectSetType.DOMAIN) != null);
        assertEquals(List.of("hdu_domain"), set("hdu_dset", TPDObjectSetType.DOMAIN).getMembers());
    }

    @Test
    @Order(7)
    void userIsCreatedGivenADomainAndRemoved() throws Exception {
        // Roles are found by name; get() throws if the array has no "browse" or "edit" role,
        // failing the test at once.
        TPDUserRole browse = api.getUserManager().getUserRoles(array).stream()
                .filter(r -> "browse".equals(r.getName())).findFirst().get();
        TPDUserRole edit = api.getUserManager().getUserRoles(array).stream()
                .filter(r -> "edit".equals(r.getName())).findFirst().get();
        // The returned user's name is checked directly, before the poll sees the user in the list.
        assertEquals("hdu_user",
                api.getUserManager().createArrayUser(array, "hdu_user", "secret1", false, null, edit).getName());
        pollUntil(() -> user("hdu_user") != null);
        // The role given at creation shows up as the user's first domain privilege entry.
        assertEquals("edit", user("hdu_user").getDomainPriv().get(0).getUserRole().getName());
        api.getUserManager().setPassword(user("hdu_user"), "secret2");
        // Id taken once into a local so the lambdas below can compare privileges by domain id on
        // every poll.
        long domainId = domain("hdu_domain").getID();
        api.getUserManager().addToArrayUser(user("hdu_user"), domain("hdu_domain"), browse);
        // Waits for a privilege on that domain id with the browse role, added next to the edit
        // entry from creation.
        pollUntil(() -> user("hdu_user").getDomainPriv().stream().anyMatch(p -> p.getDomainID() == domainId
                && "browse".equals(p.getUserRole().getName())));
        api.getUserManager().removeFromArrayUser(user("hdu_user"), domain("hdu_domain"));
        // Only the entry for hdu_domain has to be gone; other privileges may remain.
        pollUntil(() -> user("hdu_user").getDomainPriv().stream().noneMatch(p -> p.getDomainID() == domainId));
        api.getUserManager().removeArrayUser(user("hdu_user"));
        pollUntil(() -> user("hdu_user") == null);
    }

    @Test
    @Order(8)
    void connectLoadsTheSessionsUserAndConnections() {
        assertEquals("admin", api.getUserManager().getCurrentArrayUser(array).getName());
        assertTrue(api.getUserManager().isSuperUser(array));
        // Uses await with a 30 second limit rather than pollUntil; the cached list can still be
        // null, so it is null-checked before streaming, then must hold the current connection as
        // admin with the super role.
        await().atMost(30, TimeUnit.SECONDS).until(() -> api.getUserManager().getCachedUserConnections(array) != null
                && api.getUserManager().getCachedUserConnections(array).stream().anyMatch(c -> c.isCurrent()
                        && "admin".equals(c.getName()) && "super".equals(c.getUserRole().getName())));
    }

    @Test
    @Order(9)
    void refusalAnswerBecomesTheManagersException() {
        // hdu_domain still exists from test 5, so creating it again must fail, and the message
        // must say so; passing the message as the assert message shows it on failure.
        TPDException ex = assertThrows(TPDException.class,
                () -> api.getUserManager().createDomain(array, "hdu_domain", null, -1));
        assertTrue(ex.getMessage().contains("already exists"), ex.getMessage());
    }

    @Test
    @Order(10)
    void domainIsRemovedAndRemovingItAgainThrows() throws Exception {
        // The object is held before removal, since a lookup afterwards gives null; the second
        // remove then uses this stale object.
        TPDDomain gone = domain("hdu_domain");
        api.getUserManager().removeDomain(gone);
        pollUntil(() -> domain("hdu_domain") == null);
        TPDException ex = assertThrows(TPDException.class, () -> api.getUserManager().removeDomain(gone));
        assertTrue(ex.getMessage().contains("does not exist"), ex.getMessage());
    }

    @Test
    @Order(11)
    void initiatorThenTargetChapIsSet() throws Exception {
        // iSCSI host created over standIn, as the CHAP calls below need one.
        assertTrue(standIn.execute("{createhost -iscsi hdu_chap iqn.1998-01.com.example:chap}").startsWith("0 "));
        pollUntil(() -> host("hdu_chap") != null);
        // Initiator secret first, then target secret; the poll needs both enabled with their
        // names.
        api.getHostManager().setInitiatorCHAP(host("hdu_chap"), new TPDSetHostChap(null, false, "chapinit", false, "initsecret12"));
        api.getHostManager().setTargetCHAP(host("hdu_chap"), new TPDSetHostChap(null, false, "chaptarget", false, "targetsecret1"));
        pollUntil(() -> host("hdu_chap").getInitChapEnabled() && "chapinit".equals(host("hdu_chap").getInitChapName())
                && host("hdu_chap").getTargetChapEnabled() && "chaptarget".equals(host("hdu_chap").getTargetChapName()));
    }

    @Test
    @Order(12)
    void chapIsCleared() throws Exception {
        // A single clear call; the poll expects it to switch off both initiator and target CHAP.
        api.getHostManager().clearCHAP(host("hdu_chap"), false);
        pollUntil(() -> !host("hdu_chap").getInitChapEnabled() && !host("hdu_chap").getTargetChapEnabled());
    }

    @Test
    @Order(13)
    void hostAgentsAndTheirFreePathsAreListed() throws Exception {
        // hdu_srv1 reports over the two ports that hdu_agenthost is then given, while hdu_srv2
        // reports over a port no host holds, so only hdu_srv2 counts as available.
        assertTrue(standIn.execute("{createhostagent -os Linux -ip 10.0.12.1 hdu_srv1 10000000C9E0E0A1"
                + " 10000000C9E0E0A3}").startsWith("0 "));
        assertTrue(standIn.execute("{createhostagent -os Linux hdu_srv2 10000000C9E0E0A2}").startsWith("0 "));
        assertTrue(standIn.execute("{createhost hdu_agenthost 10000000C9E0E0A1 10000000C9E0E0A3}").startsWith("0 "));
        // Waits until the host's agent is resolved and exactly one agent is free, so the counts
        // asserted below are stable.
        pollUntil(() -> host("hdu_agenthost") != null && api.getHostManager().getHostAgent(host("hdu_agenthost")) != null
                && api.getHostManager().getAvailHostAgents(array).size() == 1);
        // Both agents are listed, bound or not.
        assertEquals(2, api.getHostManager().getHostAgents(array).size());
        assertEquals("10.0.12.1", api.getHostManager().getHostAgent(host("hdu_agenthost")).getIP());
        assertEquals("hdu_srv2", api.getHostManager().getAvailHostAgents(array).get(0).getName());
        // The one free path is hdu_srv2's port; only its start is matched, so a name carrying more
        // after the port still passes.
        assertEquals(1, api.getHostManager().getAvailHostPaths(array).size());
        assertTrue(api.getHostManager().getAvailHostPaths(array).get(0).getName().startsWith("10000000C9E0E0A2"));
    }

    @Test
    @Order(14)
    void hostAgentsAreClearedToTheLast() throws Exception {
        // The bound agent is cleared through the host first, then the last free one, until no
        // agent is left at all.
        api.getHostManager().clearHostAgent(api.getHostManager().getHostAgent(host("hdu_agenthost")));
        pollUntil(() -> api.getHostManager().getHostAgent(host("hdu_agenthost")) == null);
        api.getHostManager().clearHostAgent(api.getHostManager().getAvailHostAgents(array).get(0));
        pollUntil(() -> api.getHostManager().getHostAgents(array).isEmpty());
    }

    @Test
    @Order(14)
    void hostAgentOverAnotherPathOfTheHostIsClearedThroughTheHost() throws Exception {
        // Agent reports only over the first port, while the host also holds the second.
        assertTrue(standIn.execute("{createhostagent -os Linux hdu_srv3 10000000C9E0E0A4}").startsWith("0 "));
        assertTrue(standIn.execute("{createhost hdu_twopaths 10000000C9E0E0A4 10000000C9E0E0A5}").startsWith("0 "));
        pollUntil(() -> host("hdu_twopaths") != null && api.getHostManager().getHostAgent(host("hdu_twopaths")) != null);
        // the library clears it over the first of the paths it holds for the agent: here the one the agent does not report over
        api.getHostManager().clearHostAgent(api.getHostManager().getHostAgent(host("hdu_twopaths")));
        pollUntil(() -> api.getHostManager().getHostAgent(host("hdu_twopaths")) == null);
    }

    @Test
    @Order(15)
    void volumeIsCheckedMovedToADomainAndRemovedFromIt() throws Exception {
        // Domain, CPG and volume are made first and the poll waits for the domain and the volume
        // before the check runs.
        api.getUserManager().createDomain(array, "hdu_move_dom", null, -1);
        assertTrue(standIn.execute("{createcpg hdu_move_cpg}").startsWith("0 "));
        assertTrue(standIn.execute("{createtpvv hdu_move_cpg hdu_move_vv 64}").startsWith("0 "));
        pollUntil(() -> domain("hdu_move_dom") != null && volume("hdu_move_vv") != null);
        // The check reports what the move would take along: the volume itself and the CPG it was
        // created on.
        TPDObjectsChangeDomain check = api.getUserManager().checkMoveToDomain(domain("hdu_move_dom"), volume("hdu_move_vv"));
        assertEquals(List.of("hdu_move_vv"), check.getVolumeNames());
        assertEquals(List.of("hdu_move_cpg"), check.getCpgNames());
        api.getUserManager().moveToDomain(domain("hdu_move_dom"), volume("hdu_move_vv"));
        pollUntil(() -> "hdu_move_dom".equals(volume("hdu_move_vv").getDomain()));
        // Removal is checked only as the domain no longer being hdu_move_dom, not as any
        // particular new value.
        api.getUserManager().removeFromDomain(volume("hdu_move_vv"));
        pollUntil(() -> !"hdu_move_dom".equals(volume("hdu_move_vv").getDomain()));
    }

    @Test
    @Order(16)
    void userConnectionIsDropped() throws Exception {
        // A second raw session on the standIn port, closed by try-with-resources; the first line
        // read is the server's opening line, and only then is the login command naming client
        // hdu_other sent.
        try (Socket other = new Socket(IP, standIn.getPort())) {
            BufferedReader in = new BufferedReader(new InputStreamReader(other.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(other.getOutputStream(), StandardCharsets.UTF_8);
            in.readLine();
            out.write("{admin admin clear hdu_other}\n");
            out.flush();
            assertTrue(in.readLine().startsWith("0 "));
            // Read direct from the array rather than from the cache, so the session just opened is
            // listed.
            TPDUserConnection conn = api.getUserManager().getUserConnectionsDirectFromArray(array).stream()
                    .filter(c -> "hdu_other".equals(c.getClient())).findFirst().get();
            api.getUserManager().dropUserConnection(conn);
            // readLine giving null shows the server closed the dropped socket.
            assertNull(in.readLine());
            // Matched by pid, because the client name alone is not what the drop removes from the
            // list.
            assertTrue(api.getUserManager().getUserConnectionsDirectFromArray(array).stream()
                    .noneMatch(c -> c.getPid() == conn.getPid()));
        }
    }

    @Test
    @Order(17)
    void passwordIsChecked() throws Exception {
        // One list is shared by both calls, so the index below counts lines from the successful
        // check too, and the last line comes from the failed one.
        List<String> messages = new ArrayList<>();
        assertTrue(api.getUserManager().checkPassword(array, "admin", "admin", messages));
        assertFalse(api.getUserManager().checkPassword(array, "admin", "wrong", messages));
        assertEquals("+ authentication denied: invalid user name or password", messages.get(1), messages.toString());
        assertTrue(messages.get(messages.size() - 1).contains("not authenticated"), messages.toString());
    }

    @Test
    @Order(18)
    void emptyNamesAndUnknownMembersAreRefused() {
        // An empty domain name must be refused with the manager's exception.
        assertThrows(TPDException.class, () -> api.getUserManager().createDomain(array, "", null, -1));
        TPDOpXlatType type = api.getObjectSetManager().findSetTypesOpXlat(array, TPDObjectSetType.HOST.getStateValue());
        // A host set naming a host that does not exist must be refused with a "does not exist"
        // message.
        TPDException ex = assertThrows(TPDException.class, () -> api.getObjectSetManager().createObjectSet(array,
                new TPDCreateObjectSet("hdu_refused_set", null, type, null, new String[] {"hdu_nohost"})));
        assertTrue(ex.getMessage().contains("does not exist"), ex.getMessage());
    }

    @Test
    @Order(19)
    void domainThatHoldsAHostIsNotRemoved() throws Exception {
        // The domain holds a host created into it over standIn, so removal must fail and name that
        // host; both objects stay on the array.
        api.getUserManager().createDomain(array, "hdu_busy_dom", null, -1);
        assertTrue(standIn.execute("{createhost -domain hdu_busy_dom hdu_busy_host}").startsWith("0 "));
        pollUntil(() -> domain("hdu_busy_dom") != null && host("hdu_busy_host") != null);
        TPDException ex = assertThrows(TPDException.class, () -> api.getUserManager().removeDomain(domain("hdu_busy_dom")));
        assertTrue(ex.getMessage().contains("still holds host hdu_busy_host"), ex.getMessage());
    }

    /**
     * Used in polls both to see the volume appear and to read its domain after each move.
     */
    private static TPDVolume volume(final String name) {
        return api.getProvisioningManager().getVolumeByName(array, name);
    }
}
