/*
 * Compares a snapshot image with a master face and manages a stored list of phone numbers. The
 * constructor shows this form as a waiting screen, loads the master from the static cachedImage or
 * from the /master0.jpg resource, turns both images into gray matrices indexed [x][y] and, after
 * size checks, starts a MatchTask thread with both matrices. The static accessors expose the
 * search window, threshold, start and end times, phone list, info form, master image and correlate
 * to code outside the class. Phone numbers live in the record store "phone" and are shown in
 * phoneList; New, Done and Delete edit the store and reload the list, and every error is shown on
 * the info form.
 */
import java.io.InputStream;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class FaceMatchForm
extends
    Form
implements
    CommandListener {

    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Command deleteCommand = new Command("Delete", Command.SCREEN, 1);
    private Command newCommand = new Command("New", Command.SCREEN, 1);
    private Command okCommand = new Command("Ok", Command.OK, 3);
    private Command doneCommand = new Command("Done", Command.OK, 3);

    /**
     * Read through getThreshold; it is on the same scale as correlate's scores, so 80 stands for a
     * correlation of 0.8.
     */
    private int threshold = 80;

    private Displayable previousDisplayable;
    private Form infoForm;
    private Form newPhoneForm;
    private Image masterImage;
    private String masterPath;

    private RecordStore recordStore = null;
    private TextField phoneField;

    private List phoneList;
    private Image phoneIcon;

    /**
     * Offset range exposed through the getSearch accessors; set to -10..10 on both axes, or to the
     * single offset 0 when autoSize is true.
     */
    private int searchXMin, searchXMax, searchYMin, searchYMax;

    private Date startTime, endTime;

    /**
     * Shared by all instances; when set, it is used as the master instead of the master resource.
     */
    public static Image cachedImage = null;


    public FaceMatchForm(Image snapshotImage, String previousTitle, Displayable previousDisplayable, boolean autoSize) {

        super("Matching, please wait... ");

        this.previousDisplayable = previousDisplayable;

        // endTime is not set here; it is set later through setEndTime.
        startTime = new Date();

        if (autoSize) {
            searchXMin = 0;
            searchXMax = 0;
            searchYMin = 0;
            searchYMax = 0;
        } else {
            searchXMin = -10;
            searchXMax = 10;
            searchYMin = -10;
            searchYMax = 10;
        }

        phoneList = new List("PhoneNumber", List.IMPLICIT);
        phoneList.addCommand(backCommand);
        phoneList.addCommand(newCommand);
        phoneList.addCommand(deleteCommand);
        phoneList.setCommandListener(this);

        infoForm = new Form("INFO");
        infoForm.addCommand(okCommand);
        infoForm.setCommandListener(this);

        newPhoneForm = new Form("New Phone -");

        // Input is limited to 15 characters under the phone number constraint.
        phoneField= new TextField("New Phone: ", "", 15, TextField.PHONENUMBER);

        newPhoneForm.append(phoneField);

        newPhoneForm.addCommand(doneCommand);
        newPhoneForm.setCommandListener(this);

        this.addCommand(backCommand);
        this.setCommandListener(this);

        // This form stays on screen as the waiting screen while matching runs.
        J2MEFaceMatchMidlet.display.setCurrent(this);

        // The loop runs once, with i = 0, so the master path is "/master0.jpg".
        for (int i=0; i<1; i++) {

            masterPath = "/master" + i + ".jpg";

            try {

                phoneIcon = Image.createImage("/icons/phone.gif");

                if (cachedImage != null) {
                    masterImage = cachedImage;
                } else {
                    masterImage = Image.createImage(masterPath);
                }

                int[][] snapshotGrays = toGrayMatrix(snapshotImage);
                int[][] masterGrays = toGrayMatrix(masterImage);

                // The master resource must report exactly 4245 available bytes or loading stops
                // with an exception; a missing resource gives a null stream, whose exception the
                // catch below also reports.
                InputStream is = this.getClass().getResourceAsStream(masterPath);
                if (is.available() != 4245) {
                    throw new Exception("Invalid master face, please contact author@vendor.example!");
                }

                // Compares width (outer length) and height (inner length); correlate walks the
                // second matrix's size and reads the first at the same indexes.
                if (snapshotGrays.length != masterGrays.length || snapshotGrays[0].length != masterGrays[0].length) {
                    throw new Exception("The length is different between the master face and the snapshot face.");
                }

                // Matching runs off the UI thread so the constructor and the waiting screen return
                // at once.
                MatchTask matchTask = new MatchTask(this, masterGrays, snapshotGrays);
                Thread thread = new Thread(matchTask);
                thread.start();

            } catch (Exception ex) {

                // Any failure replaces the waiting screen with the message; Ok then returns to the
                // previous screen.
                infoForm.deleteAll();
                infoForm.append("Error - Exception:\n" + ex.toString());
                J2MEFaceMatchMidlet.display.setCurrent(infoForm);

            }

        }

    } // End FaceMatchForm


    public final void commandAction (Command command, Displayable displayable) {

        if (command == backCommand) {

            J2MEFaceMatchMidlet.display.setCurrent(previousDisplayable);

        } else if (command == okCommand) {

            J2MEFaceMatchMidlet.display.setCurrent(previousDisplayable);

        } else if (command == doneCommand) {

            // The list is cleared first because loadRecords appends every stored record, so
            // without this the entries would be duplicated.
            phoneList.deleteAll();

            String phoneNumber = phoneField.getString();

            // An empty number gives zero bytes, which saveRecord does not store.
            saveRecord(phoneNumber.getBytes());

            loadRecords();

            J2MEFaceMatchMidlet.display.setCurrent(phoneList);

        } else if (command == newCommand) {

            J2MEFaceMatchMidlet.display.setCurrent(newPhoneForm);

        } else if (command == deleteCommand) {

            // getSelectedIndex gives -1 when nothing is selected, and then nothing is removed.
            if (phoneList.getSelectedIndex() != -1) {
                phoneList.delete(phoneList.getSelectedIndex());
            }

            // The store is rewritten from the remaining entries, then the list is rebuilt from the
            // store so both match.
            saveRecords(phoneList);

            phoneList.deleteAll();

            loadRecords();

            J2MEFaceMatchMidlet.display.setCurrent(phoneList);

        }

    } // End commandAction


    private static int[][] toGrayMatrix(Image image) {

        int w = image.getWidth();
        int h = image.getHeight();

        // getRGB fills the array row by row with scan length w, so pixel (i, j) sits at i + j*w.
        int[] rgb = new int[w*h];

        image.getRGB(rgb, 0, w, 0, 0, w, h);

        int[][] matrix = new int[w][h];

        for (int i=0; i<w; i++) {
            for (int j=0; j<h; j++) {
                int imageRGB =  rgb[i + j*w];
                int R = (imageRGB >> 16) & 0xFF;
                int G = (imageRGB >>  8) & 0xFF;
                int B = (imageRGB      ) & 0xFF;
                // Integer luma with weights per thousand; for example pure red 0xFF0000 gives
                // 299*255/1000 = 76, and white gives 255.
                int gray = (299*R + 587*G + 114*B) /1000;
                matrix[i][j] = gray;
            }
        }

        return matrix;

    } // End toGrayMatrix


    /**
     * Floor integer square root found one bit at a time from 0x8000 down, with b kept equal to 1
     * << shift; for example isqrt(10) takes b = 2 (temp 4, g = 2, remainder 6) and b = 1 (temp 5,
     * g = 3), returning 3.
     */
    private static int isqrt (int num) {
        int shift, g, b, temp;
        shift = 15;
        g = 0;
        b = 0x8000;
        do {
            temp = ((g << 1) + b) << shift--;
            if (num >= temp) {
                g = g + b;
                num = num - temp;
            }
            b = b>>1;
        } while (b > 0);
        return g;
    } // End isqrt


    // Correlation of two gray matrices, scaled by 100; negative values give 0
    int correlate(int[][] first, int[][] second) {

        // Builds the Pearson correlation from five running sums in int arithmetic.
        int firstSize = first.length * first[0].length;
        int secondSize = second.length * second[0].length;

        int w = second.length;
        int h = second[0].length;

        // Sums, in order: cross products, second total, second squares, first total, first
        // squares.
        int[] sums = new int[5];

        for (int i=0; i<w; i++) {
            for (int j=0; j<h; j++) {
                sums[0] += second[i][j] * first[i][j];
                sums[1] += second[i][j];
                sums[2] += second[i][j] * second[i][j];
                sums[3] += first[i][j];
                sums[4] += first[i][j] * first[i][j];
            }
        }

        // Means use integer division, so they round down.
        int firstMean = sums[3] / firstSize;
        int secondMean = sums[1] / secondSize;

        // sqrt(sum of squares - n*mean*mean) is sqrt(n) times the standard deviation, and
        // covariance below is n times the covariance, so the factors of n cancel in the ratio.
        int firstDeviation = isqrt(sums[4] - firstSize * firstMean * firstMean);
        int secondDeviation = isqrt(sums[2] - secondSize * secondMean * secondMean);

        int covariance = sums[0] - firstSize * secondMean * firstMean;

        // Dividing the deviation product by 100 makes the score the coefficient times 100;
        // identical matrices score about 100.
        int denominator = secondDeviation * firstDeviation / 100;
        // A uniform image has zero deviation, and a product under 100 also rounds to 0; both give
        // 0 instead of dividing by zero.
        if (denominator == 0) {
            return 0;
        }

        int score = covariance / denominator;
        if (score < 0) {
            return 0;
        }
        return score;

    } // End correlate


    /**
     * Replaces the whole store with the list's current entries so record IDs again run from 1 to
     * n, which loadRecords relies on.
     */
    private void saveRecords(List list) {
        try {
            String recordName = "phone";
            // A failed delete, such as when the store does not yet exist, is reported but the
            // store is still opened and written.
            if (RecordStore.listRecordStores() != null) {
                try {
                    RecordStore.deleteRecordStore(recordName); // reset db
                } catch (Exception ex) {
                    infoForm.deleteAll();
                    infoForm.append("deleteRMS Error - Exception:\n" + ex.toString());
                    J2MEFaceMatchMidlet.display.setCurrent(infoForm);
                }
            }
            recordStore = RecordStore.openRecordStore(recordName, true);

            String title;
            byte[] rmsBytes;
            for (int i=0; i<list.size(); i++) {
                title = list.getString(i);
                rmsBytes = title.getBytes();
                // Empty entries are skipped, so the store can hold fewer records than the list.
                if (rmsBytes.length > 0) {
                    recordStore.addRecord(rmsBytes, 0, rmsBytes.length);
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            infoForm.deleteAll();
            infoForm.append("saveRMS Error - Exception:\n" + ex.toString());
            J2MEFaceMatchMidlet.display.setCurrent(infoForm);
        }

    } // End saveRecords


    /**
     * Appends one record to the end of the existing store without clearing it.
     */
    private void saveRecord(byte[] rmsBytes) {

        try {

            String recordName = "phone";

            recordStore = RecordStore.openRecordStore(recordName, true);

            if (rmsBytes.length > 0) {
                recordStore.addRecord(rmsBytes, 0, rmsBytes.length);
            }

            recordStore.closeRecordStore();

        } catch (Exception ex) {

            infoForm.deleteAll();
            infoForm.append("writeRMS Error - Exception:\n" + ex.toString());
            J2MEFaceMatchMidlet.display.setCurrent(infoForm);

        }

    } // End saveRecord


    /**
     * Appends every record to phoneList without clearing it, reading record IDs 1 to getNumRecords
     * in order.
     */
    private void loadRecords() {
        try {
            // Each record must fit in 50 bytes; the phone field allows 15 characters.
            byte[] rmsData = new byte[50];
            recordStore = RecordStore.openRecordStore("phone", true);
            for (int i=1; i<=recordStore.getNumRecords(); i++) {
                int count = recordStore.getRecord(i, rmsData, 0);
                phoneList.append(new String(rmsData, 0, count), phoneIcon);
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            infoForm.deleteAll();
            infoForm.append("readRMS Error - Exception:\n" + ex.toString());
            J2MEFaceMatchMidlet.display.setCurrent(infoForm);
        }

    } // End loadRecords


    static int getSearchXMin(FaceMatchForm form) {
        return form.searchXMin;
    }

    static int getSearchXMax(FaceMatchForm form) {
        return form.searchXMax;
    }

    static int getSearchYMin(FaceMatchForm form) {
        return form.searchYMin;
    }

    static int getSearchYMax(FaceMatchForm form) {
        return form.searchYMax;
    }

    static int computeMatch(FaceMatchForm form, int[][] first, int[][] second) {
        return form.correlate(first, second);
    }

    static void setEndTime(FaceMatchForm form, Date endTime) {
        form.endTime = endTime;
    }

    static Date getEndTime(FaceMatchForm form) {
        return form.endTime;
    }

    static Date getStartTime(FaceMatchForm form) {
        return form.startTime;
    }

    static int getThreshold(FaceMatchForm form) {
        return form.threshold;
    }

    static List getPhoneList(FaceMatchForm form) {
        return form.phoneList;
    }

    /**
     * Appends the stored records to the current list; callers clear the list first if it already
     * holds entries.
     */
    static void refreshPhoneList(FaceMatchForm form) {
        form.loadRecords();
    }

    static Form getInfoForm(FaceMatchForm form) {
        return form.infoForm;
    }

    static Image getMasterImage(FaceMatchForm form) {
        return form.masterImage;
    }


}
