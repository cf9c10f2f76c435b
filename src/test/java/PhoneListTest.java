/*
 * After a passed match, adds two numbers through the New form, deletes one, then checks that the
 * next passed match lists only the number left in the record store.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class PhoneListTest extends MidletTestCase {

	@Test
	public void newNumbersAreStoredAndDeleteRemovesTheSelectedOne() throws Exception {
		fire(loadDemo("/demo/matching.jpg"), "FastMatch");
		Displayable phoneList = titled("Match Passed:");
		String title = phoneList.getTitle();
		addNumber(phoneList, "5550100");
		addNumber(phoneList, "5550199");
		// titled(title) waits for the list to be shown again after Done; numbers appear in the
		// order they were added.
		assertEquals(title + "\n5550100\n5550199", text(titled(title)));

		choose(phoneList, "5550100", "Delete");
		assertEquals(title + "\n5550199", text(titled(title)));

		// the next passed match lists what the record store holds
		fire(loadDemo("/demo/matching.jpg"), "FastMatch");
		// replaceFirst drops the title line, so only the listed numbers are compared.
		assertEquals("\n5550199", text(titled("Match Passed:")).replaceFirst("^[^\n]*", ""));
	}

	private static void addNumber(Displayable phoneList, String number) throws Exception {
		fire(phoneList, "New");
		Form newPhone = (Form) titled("New Phone -");
		((TextField) newPhone.get(0)).setString(number);
		fire(newPhone, "Done");
	}

}
