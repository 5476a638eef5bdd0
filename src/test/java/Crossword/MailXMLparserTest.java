/*
 * Feeds MailXMLparser a reply holding an auth element, a sponsor and messages, then checks the
 * fields it fills and the text it builds for one message. A second parse on the same parser shows
 * which fields an auth element without counts resets and which it leaves as they were.
 */
package Crossword;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class MailXMLparserTest {
    private static final String REPLY = "<?xml version='1.0'?><reply>"
            + "<auth st='created' i='2' c='7' m='Welcome' l='1700000100'/>"
            + "<sp n='Acme'/>"
            + "<msg u='ann' g='club' ts='1700000000' m='Hi there'/>"
            + "<msg u='bob' g='chess' ts='1700086400' m='-!-'>Move e4</msg>"
            + "<msg u='cy' ts='1700000000' m='no group'/>"
            + "</reply>";

    @Test
    public void parseMailReadsAuthSponsorsAndMessages() throws Exception {
        MailXMLparser parser = new MailXMLparser();
        // Three msg elements give a count of 2; the one not counted is the only one without a g
        // attribute.
        assertEquals(2, parser.ParseMail(REPLY.getBytes()));
        assertTrue(parser.statusok);
        assertTrue(parser.statuscreated);
        assertEquals(2, parser.num_invites);
        assertEquals(7, parser.num_sms_credits);
        assertEquals("Welcome", parser.error_message);
        assertTrue(parser.LastMsgUpdate());
        assertEquals("Acme", parser.Sponsors);
        assertEquals("ann", parser.getUser(0));
        assertEquals("Hi there", parser.getMsg(0));
        assertEquals("chess", parser.getGroup(1));
        assertEquals("1700086400", parser.getTS(1));
        // The text comes from the element's content when it has one, not from its m attribute.
        assertEquals("Move e4", parser.getMsg(1));
        // The expected date is formatted here with the same pattern and the default time zone, so
        // the check holds in any zone; ts is in seconds, hence the three added zeros.
        String day = new SimpleDateFormat("dd/MM/yyyy").format(new Date(1700086400000L));
        assertEquals("From : bob chess\nDate : " + day + "\n\nMove e4\n", parser.getMessage(1));
        // Header numbers messages from 1.
        assertEquals("2 : bob chess " + day, parser.Header(1));
    }

    @Test
    public void authWithoutCountsResetsThemAndPlainOkIsNotCreated() throws Exception {
        MailXMLparser parser = new MailXMLparser();
        parser.ParseMail(REPLY.getBytes());
        parser.ParseMail("<?xml version='1.0'?><reply><auth st='ok'/></reply>".getBytes());
        assertTrue(parser.statusok);
        assertFalse(parser.statuscreated);
        // Missing i and c reset the counts to 0 and -1, while a missing m keeps the earlier
        // message; st ok is ok but not created, and denied is not ok.
        assertEquals(0, parser.num_invites);
        assertEquals(-1, parser.num_sms_credits);
        assertEquals("Welcome", parser.error_message);
        parser.ParseMail("<?xml version='1.0'?><reply><auth st='denied'/></reply>".getBytes());
        assertFalse(parser.statusok);
    }
}
