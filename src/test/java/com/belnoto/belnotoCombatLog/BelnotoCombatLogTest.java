/*
 * Drives the plugin end to end through StandInServer console lines and asserts on the printed
 * lines and the saved config file. Each test has its own temp folder and server, which run starts
 * on its first call with players a, b and c joined; later calls clear the captured output first,
 * so each result holds only its own lines. In these lines, "hit x y" makes y damage x, "wait n"
 * advances n seconds and qcl reaches the plugin's command.
 */
package com.belnoto.belnotoCombatLog;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

class BelnotoCombatLogTest {
    @TempDir
    Path dir;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;

    /** Runs console lines, the first after enabling and three joins; returns what was printed. */
    private String run(String... lines) throws Exception {
        if (server == null) {
            server = new StandInServer(dir.toFile(), new PrintStream(output, true, "UTF-8"));
            server.start();
            for (String name : "a b c".split(" ")) server.run("join " + name);
        } else {
            output.reset();
        }
        for (String line : lines) server.run(line);
        return output.toString("UTF-8");
    }

    private Path config() {
        return dir.resolve("plugins/BelnotoCombatLog/config.yml");
    }

    @Test
    void enableKeepsEditedValuesAndDisableCancelsCountdowns() throws Exception {
        Files.createDirectories(config().getParent());
        Files.writeString(config(), "combat:\n  duration: 7\n");
        String out = run("hit a b", "wait 1");
        // One second into a 7-second tag shows 6s, so the edited duration was read on enable.
        assertTrue(out.contains("enabled!") && out.contains("[a action bar] COMBAT » 6s"));
        assertTrue(Files.readString(config()).contains("duration: 7\n  inventory-drop: true"));
        server.stop();
        assertTrue(output.toString("UTF-8").contains("disabled"));
        // Nothing printed ten seconds after disabling means the countdown task stopped.
        assertEquals("", run("wait 10"));
    }

    @Test
    void hitTagsBothWithOneMessageButNeverOneself() throws Exception {
        assertFalse(run("hit a a", "wait 1").contains("[a"));
        String out = run("hit a b", "hit b a");
        assertTrue(out.contains("[a] ⚔ » You have entered combat!") && out.contains("[b] ⚔"));
        // Two ⚔ marks: one entry message each for a and b, although there are two hits.
        assertEquals(2, out.split("⚔").length - 1);
        assertEquals(2, run("wait 10", "hit a b").split("⚔").length - 1, "a fresh entry always gets the message");
    }

    @Test
    void countdownShowsSoonestOpponentAndEndsEachSeparately() throws Exception {
        String out = run("hit a b", "wait 3", "hit a c", "wait 1");
        // At t=4, b's tag has 6s left and c's 9s, so 6s is the soonest one.
        assertTrue(out.contains("[a action bar] COMBAT » 9s") && out.contains("[a action bar] COMBAT » 6s"));
        out = run("wait 6");
        // At t=10 the tag with b ends, freeing b; a stays tagged through c until t=13.
        assertTrue(out.contains("[b] ✔ » You are no longer in combat!") && !out.contains("[a] ✔"));
        assertTrue(run("wait 3").contains("[a] ✔"));
    }

    @Test
    void commandsAreBlockedInCombatUnlessUnblocked() throws Exception {
        String out = run("hit a b", "cmd a /spawn", "cmd a /HELP", "cmd c /spawn");
        assertTrue(out.contains("[a] ✖ » Commands are disabled during combat!") && !out.contains("[a] issued /spawn"));
        // The default config lets help through, matched in any case; c is untagged.
        assertTrue(out.contains("[a] issued /HELP") && out.contains("[c] issued /spawn"));
    }

    @Test
    void combatLogDropsAndKillsOnlyWhenInventoryDropIsOn() throws Exception {
        String out = run("give a diamond 3", "hit a b", "quit a");
        assertTrue(out.contains("[world] dropped 3 DIAMOND") && out.contains("[a] died") && out.contains("[b] ✔"));
        assertTrue(out.contains("[broadcast] ☠ » a has combat logged!"));
        out = run("qcl inventorydrop false", "give c diamond", "hit c b", "quit c");
        assertTrue(out.contains("c has combat logged!") && !out.contains("dropped") && !out.contains("died"));
        assertEquals("", run("join d", "quit d"));
    }

    @Test
    void deathFreesOpponentsWhoFightNobodyElse() throws Exception {
        String out = run("hit a b", "hit c b", "kill a");
        // a's death frees a, but b stays tagged through c until c dies too.
        assertTrue(out.contains("[a] ✔") && !out.contains("[b] ✔"));
        assertTrue(run("kill c").contains("[b] ✔"));
    }

    @Test
    void qclSetsSavesReloadsAndCompletes() throws Exception {
        String out = run("qcl", "qcl foo", "qcl duration x", "qcl inventorydrop x", "tab qcl d", "tab qcl inventorydrop f");
        // Bare qcl and qcl foo return false, so the usage shows twice.
        assertEquals(2, out.split("/qcl <reload").length - 1);
        assertTrue(out.contains("whole number") && out.contains("true or false") && out.contains("[tab] duration\n[tab] false"));
        run("qcl duration 3", "qcl inventorydrop false");
        String saved = Files.readString(config());
        assertTrue(saved.contains("duration: 3\n  inventory-drop: false"));
        // Reload re-reads the hand-edited file: duration 5 shows 4s a second in, /spawn passes and
        // /help is blocked.
        Files.writeString(config(), saved.replace("duration: 3", "duration: 5").replace("- help", "- /spawn"));
        out = run("qcl reload", "hit a b", "wait 1", "cmd a /spawn", "cmd a /help");
        assertTrue(out.contains("COMBAT » 4s") && out.contains("[a] issued /spawn") && out.contains("[a] ✖"));
    }
}
