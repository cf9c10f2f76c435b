/*
 * Lists up to five demo image names taken from application properties and lets the user start
 * loading one of them. The constructor builds the list and an info form with this object as their
 * listener, then shows the list rather than this form. Choosing a name that starts with "/" shows
 * the info form as a waiting screen and hands this form to a LoadTask on a new thread. The static
 * accessors give other code taking a DemoForm the selected name, image, canvas, list, display and
 * info form, and let it store an image and canvas here.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class DemoForm
extends
    Form
implements
    CommandListener {

    private Command backCommand = new Command("Back", Command.BACK, 1);
    /**
     * Load has the BACK type like Back; the two are told apart by identity in commandAction, with
     * Load at the lower priority of 2.
     */
    private Command loadCommand = new Command("Load", Command.BACK, 2);
    private Command okCommand = new Command("Ok", Command.OK, 3);

    private Displayable previousDisplayable;
    private Form infoForm;
    private J2MEFaceMatchMidlet midlet;

    private Display display;
    private List demoList;
    private String selectedDemo;
    private Image demoImage;
    private PhotoFrameCanvas faceCanvas;


    public DemoForm(J2MEFaceMatchMidlet midlet, Displayable previousDisplayable) {

        super("Demo Face Match - ");

        this.previousDisplayable = previousDisplayable;

        this.midlet = midlet;

        // Reads the midlet's static display, which startApp sets, so this form must be built only
        // after the midlet has started.
        display = J2MEFaceMatchMidlet.display;

        // Runs after midlet is assigned because it reads the midlet's application properties.
        loadDemoList();

        infoForm = new Form("INFO");
        infoForm.addCommand(okCommand);
        infoForm.setCommandListener(this);

        display.setCurrent(demoList);

    } // End DemoForm


    public final void commandAction (Command command, Displayable displayable)
    {

        if (command == backCommand) {

            display.setCurrent(previousDisplayable);

        } else if (command == List.SELECT_COMMAND || command == loadCommand) {

            // The selected entry's text becomes the name that later code reads through
            // getSelectedDemo.
            selectedDemo = demoList.getString(demoList.getSelectedIndex());

            // A null entry text falls back to the first entry of the list.
            if (selectedDemo == null) {
                selectedDemo = demoList.getString(0);
            }

            // Only names starting with "/" start a load; any other selection leaves the list on
            // screen and does nothing.
            if (selectedDemo.toLowerCase().startsWith("/")) {

                infoForm.deleteAll();
                infoForm.append("Loading, please wait... \n");
                display.setCurrent(infoForm);

                // The load runs on its own thread so this callback returns at once and the waiting
                // form can be drawn.
                LoadTask loadTask = new LoadTask(this);
                Thread thread = new Thread(loadTask);
                thread.start();

            }

        } else if (command == okCommand) {

            // Ok on the info form returns to the demo list.
            display.setCurrent(demoList);

        }

    } // End commandAction


    private void loadDemoList() {

        demoList = new List("DemoFaces", List.IMPLICIT);
        demoList.addCommand(backCommand);
        demoList.addCommand(loadCommand);
        demoList.setCommandListener(this);

        // Reads the keys DemoImage-0 to DemoImage-4 and appends each value in that order.
        for (int i=0; i<5; i++) {
            String key = "DemoImage-" + i;
            String value = midlet.getAppProperty(key);
            demoList.append(value, null);
        }

    } // End loadDemoList


    /**
     * Static accessors let code outside this class read and set its private state through a form
     * reference.
     */
    static void setDemoImage(DemoForm form, Image demoImage) {
        form.demoImage = demoImage;
    }

    static Image getDemoImage(DemoForm form) {
        return form.demoImage;
    }

    static String getSelectedDemo(DemoForm form) {
        return form.selectedDemo;
    }

    static void setFaceCanvas(DemoForm form, PhotoFrameCanvas faceCanvas) {
        form.faceCanvas = faceCanvas;
    }

    static PhotoFrameCanvas getFaceCanvas(DemoForm form) {
        return form.faceCanvas;
    }

    static List getDemoList(DemoForm form) {
        return form.demoList;
    }

    static Display getDisplay(DemoForm form) {
        return form.display;
    }

    static Form getInfoForm(DemoForm form) {
        return form.infoForm;
    }


} // End DemoForm
