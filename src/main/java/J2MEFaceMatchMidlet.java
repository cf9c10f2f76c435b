/*
 * Entry point of the application: shows the options menu once activation passes and dispatches the
 * menu choices. startApp stores the device display in the static field that other forms read, then
 * checks the record store "J2MEFaceMatch" to pick between the options list and the activation
 * form. Snapshot and Demo construct CameraForm and DemoForm with the options list as the screen to
 * return to; About builds an information form that includes a hyperlink and a platform report. The
 * activation form requires an 8-character code, checks it with checkCode and saves it with a
 * timestamp before showing the menu.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class J2MEFaceMatchMidlet
extends
    MIDlet
implements
    CommandListener,
    ItemCommandListener {

    /**
     * Set in startApp and cleared in destroyApp; DemoForm and FaceMatchForm read it to change
     * screens.
     */
    public static Display display;

    private RecordStore recordStore = null;

    private Command activateCommand = new Command("Activate", Command.ITEM, 2);
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);
    private Command backCommand = new Command("Back", Command.BACK, 2);
    private Command linkCommand = new Command("Link", Command.ITEM, 2);
    /**
     * Also set as the list's select command, so picking an entry fires it in commandAction.
     */
    private Command selectCommand;

    private List optionList;

    private Form activationForm;

    private String statusText;

    private TextField activationCodeField;

    public J2MEFaceMatchMidlet() {
        try {

            Image snapshotIcon = Image.createImage("/icons/command.png");
            Image demoIcon = Image.createImage("/icons/demo.png");
            Image aboutIcon = Image.createImage("/icons/about.png");

            // Menu
            selectCommand = new Command("Select", Command.ITEM, 1);
            optionList = new List("OPTIONS", List.IMPLICIT);
            optionList.append("Snapshot", snapshotIcon);
            optionList.append("Demo", demoIcon);
            optionList.append("About", aboutIcon);
            optionList.setSelectCommand(selectCommand);
            optionList.setCommandListener(this);
            optionList.addCommand(selectCommand);
            optionList.addCommand(exitCommand);

            // Activation
            activationForm = new Form("Activation");
            // Accepts up to 10 characters, but activation requires exactly 8.
            activationCodeField = new TextField("Activation Code: ", "", 10, TextField.EMAILADDR);
            activationForm.append(activationCodeField);
            activationForm.append("You can get the activation code at http://www.vendor.example/j2me.php?url=getCode.php&product=J2MEFaceMatch for this application.\n");
            activationForm.addCommand(activateCommand);
            activationForm.setCommandListener(this);

        } catch (Exception ex) {

        }

    } // End J2MEFaceMatchMidlet


    /**
     * Only the characters at indexes 1, 3, 5 and 7 are checked, against T, M, C and F; the input
     * must be at least 8 characters long or substring throws.
     */
    private boolean checkCode(String activationCode) {

        boolean correct = false;

        String char1 = activationCode.substring(1, 2);
        String char2 = activationCode.substring(3, 4);
        String char3 = activationCode.substring(5, 6);
        String char4 = activationCode.substring(7, 8);

        activationCode = char1 + char2 + char3 + char4;

        if (char1.equals("T") && char2.equals("M") && char3.equals("C") && char4.equals("F")) {
            correct = true;
        }

        return correct;

    } // End checkCode


    /**
     * Replaces the whole store with one record holding the code, the separator ":-:" and the
     * current time as text.
     */
    private void saveActivation(String newActivation) {

        try {

            String recordName = "J2MEFaceMatch";

            if (RecordStore.listRecordStores() != null) {
                try {
                    RecordStore.deleteRecordStore(recordName); // reset db
                } catch (Exception ex) { }
            }

            // The timestamp is also kept in statusText.
            statusText = Calendar.getInstance().getTime().toString();

            recordStore = RecordStore.openRecordStore(recordName, true);

            newActivation = newActivation + ":-:" + statusText;

            byte[] rmsBytes = newActivation.getBytes();

            recordStore.addRecord(rmsBytes, 0, rmsBytes.length);

            String msg = newActivation + " size: " + rmsBytes.length;

            recordStore.closeRecordStore();

        } catch (Exception ex) {

        }

    } // End saveActivation


    /**
     * The result starts true and changes only when the store holds exactly one record; a caught
     * exception leaves the current value.
     */
    private boolean isActivated() {

        boolean activated = true;

        try {

            // The stored record starts with the code itself, so checkCode sees the code's
            // characters at indexes 1 to 7 even with the timestamp appended.
            byte[] rmsBytes = new byte[100];

            recordStore = RecordStore.openRecordStore("J2MEFaceMatch", true);

            String msg = "ACTIVATION_TYPE" + " has: " + recordStore.getNumRecords() + " record";

            if (recordStore.getNumRecords() == 1) {

                for (int i=1; i<=recordStore.getNumRecords(); i++) {
                    int count = recordStore.getRecord(i, rmsBytes, 0);
                    String strRecord = new String(rmsBytes, 0, count);
                    msg = "Record #" + i + ": " + strRecord;
                    activated = checkCode(strRecord);
                }

            } else {
                // When the store holds no record or several, it is reset with the code 00000000.
                saveActivation("00000000");
            }

            recordStore.closeRecordStore();

        } catch (Exception ex) { }

        return activated;

    } // End isActivated


    public void startApp() {

        // The display is fetched once and kept across later startApp calls until destroyApp clears
        // it.
        if (display == null) {

            display = Display.getDisplay(this);

        }

        // The activation check runs on every startApp call.
        if (isActivated()) {

            display.setCurrent(optionList);

        } else {

            display.setCurrent(activationForm);

        }

    } // End startApp


    public void pauseApp() { }


    public void destroyApp(boolean unconditional) {
        display = null;
    } // End destroyApp


    /**
     * Handles the hyperlink's default command; a failed platform request is ignored, and the
     * application exits either way.
     */
    public void commandAction(Command command, Item item) {

        if (command == linkCommand) {
            try {
                platformRequest("http://www.vendor.example");
            } catch (Exception ex) { }
            destroyApp(true);
            notifyDestroyed();
        }

    } // End commandAction


    public void commandAction(Command command, Displayable displayable) {

        if (command == selectCommand) {

            // Choices are dispatched on the entry text, so the labels here must match those
            // appended in the constructor.
            String option = optionList.getString(optionList.getSelectedIndex());

            if ("Snapshot".equals(option)) {

                // Each form receives the options list as the screen to return to.
                new CameraForm(optionList);

            } else if ("Demo".equals(option)) {

                new DemoForm(this, optionList);

            } else if ("About".equals(option)) {

                Form aboutForm = new Form("About");

                StringItem itemAppName = new StringItem(" J2ME FaceMatch v1.3 ", null);
                itemAppName.setLayout(Item.LAYOUT_CENTER);
                aboutForm.append(itemAppName);

                StringItem itemAuthor = new StringItem("Author: ", "Jane Doe\n");
                aboutForm.append(itemAuthor);

                StringItem itemDate = new StringItem("Date: ", "June 30, 2007\n");
                aboutForm.append(itemDate);

                StringItem itemEmail = new StringItem("Email: ", "author@vendor.example\n");
                aboutForm.append(itemEmail);

                StringItem itemLinkHolder = new StringItem(null, "http://www.vendor.example\n", Item.HYPERLINK);
                itemLinkHolder.setItemCommandListener(this);
                itemLinkHolder.setDefaultCommand(linkCommand);
                aboutForm.append(itemLinkHolder);

                StringItem itemSplit = new StringItem(null, "=================\n");
                aboutForm.append(itemSplit);

                StringItem itemPlatform = new StringItem("Mobile Info:\n", getPlatformInfo());
                aboutForm.append(itemPlatform);

                aboutForm.addCommand(backCommand);
                aboutForm.setCommandListener(this);

                display.setCurrent(aboutForm);
            }

        } else if (command == backCommand) {
            display.setCurrent(optionList);
        } else if (command == exitCommand) {
            destroyApp(false);
            notifyDestroyed();
        } else if (command == activateCommand) {

            // size() counts the characters typed; a wrong length shows a 3-second alert, after
            // which the display returns to the current screen.
            if (activationCodeField.size() != 8) {
                Alert alertWrongCode = new Alert("Activation Code", "Activation Code should be 8 digits", null, AlertType.ERROR);
                alertWrongCode.setTimeout(3000);
                display.setCurrent(alertWrongCode);
            } else if (checkCode(activationCodeField.getString())) {
                saveActivation(activationCodeField.getString());
                display.setCurrent(optionList);
            } else {
                Alert alertWrongCode = new Alert("Activation Code", "Invalid activation code", null, AlertType.ERROR);
                alertWrongCode.setTimeout(2000);
                display.setCurrent(alertWrongCode);
            }

        }

    } // End commandAction


    /**
     * Builds a text report of media content types, protocols, the platform property and camera
     * capture support.
     */
    private static String getPlatformInfo() {
        StringBuffer tmpBuffer = new StringBuffer("");
        tmpBuffer.append("getSupportedContentTypes:\n");
        // A null argument asks for the types of all protocols; the protocol query below likewise
        // uses null for all types.
        String[] typeArr = Manager.getSupportedContentTypes(null);
        for (int i=0; i<typeArr.length; i++) {
            tmpBuffer.append(typeArr[i] + " ");
        }
        tmpBuffer.append("\ngetSupportedProtocols:\n");
        String[] protocolArr = Manager.getSupportedProtocols(null);
        for (int i=0; i<protocolArr.length; i++) {
            tmpBuffer.append(protocolArr[i] + " ");
        }
        tmpBuffer.append("\nmicroedition.platform:\n");
        String platform = System.getProperty("microedition.platform");
        tmpBuffer.append(platform + "\n");
        String captureTip = "capture://image is supported.\n";
        // Capture is probed by creating and closing a player; only when image capture fails is
        // video capture probed.
        try {
            Player p = Manager.createPlayer("capture://image");
            p.close();
        } catch (Exception ex) {
            captureTip = "capture://image is not supported.\n";
            try {
                Player p = Manager.createPlayer("capture://video");
                p.close();
                tmpBuffer.append("capture://video is supported.\n");
            } catch (Exception ex1) {
                tmpBuffer.append("capture://video is not supported.\n");
            }
        }
        // The image capture line is appended last, after any video capture line.
        tmpBuffer.append(captureTip);

        return tmpBuffer.toString();

    } // End getPlatformInfo


}
